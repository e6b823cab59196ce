/*
 * Calls VolleyRestClient directly, with no activity, to check the global members list: its tag
 * filter, its date paging and the login the client runs when it has no token. get waits for one
 * answer and returns its rows as JSON objects.
 */
package com.velsavo.BiggerCity.server

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Session
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CitizensListTest {
    @get:Rule
    val server = StandInServerRule()
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun get(query: String): List<JSONObject> {
        var answer: Pair<Int, JSONArray>? = null
        // The handler records the status and array; await polls until it has run, and the status
        // must be 1.
        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.GET, query, null, true, false,
            object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    answer = Pair(status, jsonArray)
                }
            })
        val (status, list) = server.await { answer }!!
        assertEquals(1, status)
        return (0 until list.length()).map { list.getJSONObject(it) }
    }

    @Test
    fun globalListWithoutTokenLogsInThenFiltersAndPages() {
        // No jwt yet: the server answers 401, Session logs in with the stored credentials and
        // replays the call.
        val auth = Authentication(context)
        auth.username = "bearhug"
        auth.password = "honey123"
        Session.lastLogin = 0
        Session.queueArray.clear()
        val first = get("users/global?top=5&tag=chubs|bears")
        // The next page is asked for with the last row's onlineTime as lsDate.
        val last = first.last().getString("onlineTime")
        val second = get("users/global?top=5&lsDate=$last&tag=chubs|bears")
        val names = (first + second).map { it.getString("username") }
        // Seven names over two calls of top 5 means a full page of 5 then 2, with no name
        // repeated.
        assertEquals(listOf("torontocub", "cubby", "oakbear", "newbie", "mapleted", "bigted", "londonbear"), names)
        assertEquals(setOf("Chub", "Bear"), (first + second).map { it.getJSONObject("stats").getString("identAs") }.toSet())
        // The login on the way stored bearhug's member id.
        assertEquals(1001, auth.memberId)
    }
}
