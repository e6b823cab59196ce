/*
 * Checks Session.loginUser against the server: a right password stores the member and fresh
 * tokens, a wrong one clears them, and a call after a failed login logs in again. login sets the
 * stored credentials with a "stale" token, clears lastLogin so the login is not skipped, and waits
 * for the callback.
 */
package com.velsavo.BiggerCity.server

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.velsavo.BiggerCity.ClientRegisterCallback
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Session
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val server = StandInServerRule()
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun login(username: String, password: String): Authentication {
        val auth = Authentication(context)
        auth.username = username
        auth.password = password
        // A non-empty token is stored first, so each test can see whether the login replaced or
        // cleared it.
        auth.jwt = "stale"
        Session.lastLogin = 0
        var done = false
        Session.loginUser(context, object : ClientRegisterCallback() {
            override fun callback() {
                done = true
            }
        })
        server.await { if (done) true else null }
        return auth
    }

    @Test
    fun rightPasswordStoresTheMemberAndItsTokens() {
        val auth = login("bearhug", "honey123")
        assertEquals(1001, auth.memberId)
        assertEquals(10, auth.memberLevel)
        assertNotEquals("stale", auth.jwt)
        // A good login leaves a 64-character token in place of "stale".
        assertEquals(64, auth.jwt.length)
    }

    @Test
    fun wrongPasswordRemovesTheToken() {
        val auth = login("bearhug", "honey12")
        assertEquals("", auth.jwt)
        assertEquals(0, auth.memberId)
    }

    @Test
    fun afterAFailedLoginTheNextStaleCallLogsInAgain() {
        val auth = Authentication(context)
        auth.username = "bearhug"
        auth.password = "honey12"
        auth.jwt = "stale"
        Session.lastLogin = 0
        var status: Int? = null
        // The first call logs in with the wrong stored password, and the wait ends when the token
        // has been cleared.
        Session.loginUser(context, VolleyRestClient.RequestMethod.POST, VolleyRestClient.RequestType.string,
            "user/stats", JSONObject(), true, false, object : VolleyResponseHandler() {}, null)
        server.await { if (auth.jwt.isEmpty()) true else null }
        // With the stored password corrected, the next call logs in again and sends user/stats,
        // whose status must come back as 1.
        auth.password = "honey123"
        Session.loginUser(context, VolleyRestClient.RequestMethod.POST, VolleyRestClient.RequestType.string,
            "user/stats", JSONObject(), true, false, object : VolleyResponseHandler() {
                override fun onResponse(s: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    status = s
                }
            }, null)
        assertEquals(1, server.await { status })
        assertEquals(1001, auth.memberId)
    }
}
