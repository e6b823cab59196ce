package com.velsavo.BiggerCity.enotes

import android.content.ComponentName
import android.content.Intent
import android.view.View
import androidx.room.MultiInstanceInvalidationService
import org.robolectric.Shadows.shadowOf
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.server.StandInServerRule
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Session
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class EnotesJobTest {
    @get:Rule
    val server = StandInServerRule()

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** One call to the stand-in server as another member would make it; gives the envelope. */
    private fun call(method: String, path: String, jwt: String?, body: JSONObject? = null): JSONObject {
        val c = URL(StandInServerRule.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        if (jwt != null) c.setRequestProperty("Authorization", "Bearer $jwt")
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        return JSONObject(c.inputStream.bufferedReader().readText())
    }

    private fun jwtOf(username: String, password: String): String =
        call("POST", "account/login", null, JSONObject().put("username", username).put("password", password))
            .getJSONObject("results").getJSONObject("tokens").getString("jwt")

    private fun send(jwt: String, to: Int, text: String): JSONObject =
        call("POST", "messages", jwt, JSONObject().put("toMemberId", "$to").put("message", text)
            .put("photosList", "").put("msgType", 0).put("sendingTime", "1"))

    @OptIn(androidx.room.ExperimentalRoomApi::class)
    /** Starts the app with the member's credentials stored, waits for the start's login, opens MSG. */
    private fun openMessagesAs(username: String, password: String): MainActivity {
        val auth = Authentication(RuntimeEnvironment.getApplication())
        auth.username = username
        auth.password = password
        // a returning member: the stale token's 401 makes the start log in again
        auth.jwt = "stale"
        Session.lastLogin = 0
        Session.queueArray.clear()
        // Room's invalidation service, bound as the device would bind it
        val app = RuntimeEnvironment.getApplication()
        val room = Robolectric.setupService(MultiInstanceInvalidationService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MultiInstanceInvalidationService::class.java),
            room.onBind(Intent(app, MultiInstanceInvalidationService::class.java)))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = server.await {
            views(activity.window.decorView).filterIsInstance<BottomNavigationView>().firstOrNull()
                ?.takeIf { Authentication(activity).jwt.isNotEmpty() }
        }!!
        nav.selectedItemId = R.id.menuMessages
        return activity
    }

    private fun list(activity: MainActivity): RecyclerView = server.await {
        views(activity.window.decorView).filterIsInstance<RecyclerView>()
            .firstOrNull { it.id == R.id.recyclerEnotes && it.isShown && (it.adapter?.itemCount ?: 0) > 0 }
    }!!

    private fun texts(v: View, id: Int) = views(v).filter { it.id == id }.map { (it as TextView).text.toString() }

    @Test
    fun readAThreadAndAnswerIt() {
        val cubby = jwtOf("cubby", "pass1234")
        send(cubby, 1001, "Hi bear")
        val activity = openMessagesAs("bearhug", "honey123")
        val rows = list(activity)
        rows.getChildAt(0).performClick()
        val thread = server.await {
            views(activity.window.decorView).filterIsInstance<RecyclerView>()
                .firstOrNull { it.id == R.id.recyclerMessages && (it.adapter?.itemCount ?: 0) > 0 }
        }!!
        assertTrue(views(thread).any { it is TextView && it.text.toString() == "Hi bear" })
        val input = activity.findViewById<TextView>(R.id.etMessage)
        input.text = "Hello cubby"
        activity.findViewById<View>(R.id.btnSend).performClick()
        val held = server.await {
            call("GET", "messages/inbox/1001?top=20", cubby).getJSONArray("results")
                .takeIf { it.length() == 2 }
        }!!
        assertEquals("Hello cubby", held.getJSONObject(0).getString("message"))
        assertEquals(1001, held.getJSONObject(0).getInt("frMemberId"))
        server.await { if (thread.adapter!!.itemCount == 2) true else null }
    }
}
