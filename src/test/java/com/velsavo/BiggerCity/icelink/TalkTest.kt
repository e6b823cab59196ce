/*
 * Tests voice and video calls between members against the test server. start() logs one member in
 * through Session, grants the audio, Bluetooth and camera permissions and opens MainActivity.
 * api() and login() play the other member's side straight over HTTP with that member's own token.
 * Outgoing calls go through a message thread's call menu, while incoming ones show as an alert
 * once the activity's wsClient is connected and the other side asks for a talk status. Call
 * history is checked both in CallHistoryFragment and through talk/history. Waits use server.await,
 * except while the incoming-call alert is up, where step() drives the main looper by hand.
 */
package com.velsavo.BiggerCity.icelink

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.velsavo.BiggerCity.ClientRegisterCallback
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.enotes.EnoteItem
import com.velsavo.BiggerCity.enotes.EnotesThreadFrag
import com.velsavo.BiggerCity.events.ServerStore
import com.velsavo.BiggerCity.navigation.MainNavigationFragment
import com.velsavo.BiggerCity.server.StandInServerRule
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Session
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class TalkTest {
    @get:Rule
    val server = StandInServerRule()
    private val app = RuntimeEnvironment.getApplication()

    /** Logs the member in as the app does and starts the app on the main navigation. */
    private fun start(username: String, password: String): MainActivity {
        // A non-empty stale token and a zero lastLogin make loginUser fetch a new token with the
        // stored username and password.
        val auth = Authentication(app)
        auth.username = username
        auth.password = password
        auth.jwt = "stale"
        Session.lastLogin = 0
        var done = false
        Session.loginUser(app, object : ClientRegisterCallback() {
            override fun callback() {
                done = true
            }
        })
        server.await { if (done) true else null }
        // Granted before the activity is built, so call code that checks these permissions finds
        // them already held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // start returns only once MainNavigationFragment fills mainFragHook.
        server.await { top(activity) as? MainNavigationFragment }
        return activity
    }

    /**
     * The fragment in mainFragHook is the screen on top; each test follows its flow by checking
     * this fragment's type.
     */
    private fun top(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.mainFragHook)

    /** Another member's side of the call, straight over HTTP. */
    private fun api(method: String, path: String, jwt: String = "", body: String? = null): JSONObject {
        val c = URL(StandInServerRule.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        if (jwt.isNotEmpty()) c.setRequestProperty("Authorization", "Bearer $jwt")
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        return JSONObject(c.inputStream.bufferedReader().readText())
    }

    /**
     * Returns the results object: tests take the other member's token from tokens.jwt and the
     * saved call setup from talk.setupId.
     */
    private fun login(username: String, password: String) =
        api("POST", "account/login", body = """{"username":"$username","password":"$password"}""").getJSONObject("results")

    /**
     * History as seen by the member who owns jwt; the tests read username, callStatus and callOut
     * from its rows.
     */
    private fun history(jwt: String): JSONArray = api("GET", "talk/history?top=20", jwt).getJSONArray("results")

    /**
     * Like server.await, one main-looper task at a time: while the talk alert is up, its global
     * layout listener sets the window attributes on every layout, and under Robolectric each of
     * those lays the window out again, so the looper never goes idle.
     */
    private fun <T> step(result: () -> T?): T {
        // Each round runs at most one queued message, then checks the result, so the alert's
        // endless re-layout cannot starve the check.
        val looper = shadowOf(Looper.getMainLooper())
        repeat(5000) {
            if (!looper.isIdle) looper.runOneTask()
            result()?.let { return it }
            // Sleeps 20 ms when the looper is idle, giving server threads time to post, and 1 ms
            // when work is queued; 5000 rounds cap the wait at roughly 100 s of sleeping.
            Thread.sleep(if (looper.isIdle) 20 else 1)
        }
        throw AssertionError("no answer from the stand-in server")
    }

    /** The incoming-call alert once it shows. */
    private fun talkAlert(before: Dialog?): AlertDialog =
        step { ShadowDialog.getLatestDialog()?.takeIf { it !== before && it.isShowing } } as AlertDialog

    /** A new dialog shown after the one given. */
    private fun nextDialog(before: Dialog?): Dialog =
        server.await { ShadowDialog.getLatestDialog()?.takeIf { it !== before && it.isShowing } }!!

    private fun message(dialog: Dialog) = dialog.findViewById<TextView>(android.R.id.message).text.toString()

    /** Opens the thread with a member as the inbox does and picks video call from its menu. */
    private fun callFromThread(activity: MainActivity, memberId: Int, username: String): Dialog? {
        // A minimal inbox item carrying the member id as text, enough for onThreadSelected to open
        // that member's thread.
        val item = EnoteItem().apply {
            this.memberId = memberId.toString()
            this.username = username
            statusId = 1
            folder = "inbox"
        }
        activity.onThreadSelected(item, 0, ArrayList(), null)
        val thread = server.await { top(activity) as? EnotesThreadFrag }!!
        // Captured before the menu action, so nextDialog waits for the call-type choice and not an
        // older dialog.
        val before = ShadowDialog.getLatestDialog()
        thread.onOptionsItemSelected(RoboMenuItem(R.id.menuCall))
        val choice = nextDialog(before) as AlertDialog
        // Clicks item 0 of the choice list; the dialog latest after that click, if any, is
        // returned so callers can read a refusal or a notice.
        choice.listView.performItemClick(null, 0, 0)
        return ShadowDialog.getLatestDialog()
    }

    private fun callScreen(activity: MainActivity): CallFragment = server.await { top(activity) as? CallFragment }!!

    private fun shownName(call: CallFragment) = call.requireView().findViewById<TextView>(R.id.tvUsername).text.toString()

    @Test
    fun callFromAThreadRingsTheCalleeAndHangUpEndsIt() {
        // The callee's token is taken over HTTP so that member's history can be read while the app
        // is logged in as the caller.
        val cubby = login("cubby", "pass1234").getJSONObject("tokens").getString("jwt")
        val activity = start("bearhug", "honey123")
        callFromThread(activity, 1002, "cubby")
        val call = callScreen(activity)
        assertEquals("cubby", shownName(call))
        // The callee's newest row names the caller, with callStatus 0 while ringing and callOut
        // false because the call came in.
        val ringing = history(cubby).getJSONObject(0)
        assertEquals("bearhug", ringing.getString("username"))
        assertEquals(0, ringing.getInt("callStatus"))
        assertFalse(ringing.getBoolean("callOut"))
        // Hanging up must bring the app back to the thread the call was placed from.
        call.requireView().findViewById<View>(R.id.ivHangup).performClick()
        server.await { top(activity) as? EnotesThreadFrag }
    }

    @Test
    fun incomingCallAnsweredOpensTheCallScreen() {
        val activity = start("bearhug", "honey123")
        // The incoming call reaches the app only over wsClient, so the other side calls only after
        // it is connected.
        server.await { if (activity.wsClient?.isConnected == true) true else null }
        val before = ShadowDialog.getLatestDialog()
        val cubby = login("cubby", "pass1234").getJSONObject("tokens").getString("jwt")
        // Requesting the app member's talk status is what rings the app; the server answers status
        // 1.
        assertEquals(1, api("GET", "talk/1001/status", cubby).getJSONObject("results").getInt("status"))
        // step is used because the alert's layout listener keeps the looper from going idle.
        val alert = talkAlert(before)
        assertEquals("cubby", alert.findViewById<TextView>(R.id.tvUsernameTitle)!!.text.toString())
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("cubby", shownName(step { top(activity) as? CallFragment }))
        // Answering moves the call to callStatus 1 in the caller's history.
        assertEquals(1, history(cubby).getJSONObject(0).getInt("callStatus"))
    }

    @Test
    fun incomingCallIgnoredTellsTheServerAndOpensNothing() {
        val activity = start("bearhug", "honey123")
        server.await { if (activity.wsClient?.isConnected == true) true else null }
        val before = ShadowDialog.getLatestDialog()
        val cubby = login("cubby", "pass1234").getJSONObject("tokens").getString("jwt")
        // callType=1 makes the alert show the voice-call title.
        api("GET", "talk/1001/status?callType=1", cubby)
        val alert = talkAlert(before)
        assertEquals(app.getString(R.string.voice_call), alert.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        // The neutral button ignores the call: the caller's row reaches callStatus 3, and the app
        // stays on the main navigation.
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        step { if (history(cubby).getJSONObject(0).getInt("callStatus") == 3) true else null }
        assertTrue(top(activity) is MainNavigationFragment)
    }

    @Test
    fun enablingOwnCallsSavesTheSetupAndPlacesTheCall() {
        login("cubby", "pass1234")
        val activity = start("chaserjoe", "joejoe99")
        // talkSetupId 0 means calls are not set up for this member, so calling shows
        // caller_disabled; the positive button then saves setup 1 on both the device and the
        // server and places the call.
        assertEquals(0, Authentication(app).talkSetupId)
        val disabled = callFromThread(activity, 1002, "cubby")!!
        assertEquals(app.getString(R.string.caller_disabled), message(disabled))
        (disabled as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("cubby", shownName(callScreen(activity)))
        assertEquals(1, Authentication(app).talkSetupId)
        assertEquals(1, login("chaserjoe", "joejoe99").getJSONObject("talk").getInt("setupId"))
    }

    @Test
    fun callHistoryListsDeletesOneAndDeletesAll() {
        val activity = start("bearhug", "honey123")
        activity.openCallHistory()
        // Waits until rows are laid out, not just until the fragment is present, so getChildAt(0)
        // finds a row.
        val list = server.await {
            (top(activity) as? CallHistoryFragment)?.view?.findViewById<RecyclerView>(R.id.recyclerCallHistory)
                ?.takeIf { it.childCount > 0 }
        }!!
        val fragment = top(activity) as CallHistoryFragment
        val adapter = fragment.adapter!!
        // The three fixture calls, in the order the adapter holds them.
        assertEquals(listOf("torontocub", "oakbear", "cubby"), (0 until adapter.itemCount).map { adapter.getItem(it).username })
        assertEquals("torontocub", list.getChildAt(0).findViewById<TextView>(R.id.tvUsernameTitle).text.toString())

        var before = ShadowDialog.getLatestDialog()
        // A long press on a row asks to delete that call; confirming removes it from the list and
        // from the server.
        list.getChildAt(0).findViewById<View>(R.id.layoutCitizen).performLongClick()
        (nextDialog(before) as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        server.await { if (list.adapter?.itemCount == 2) true else null }
        val jwt = Authentication(app).jwt
        assertEquals(listOf("oakbear", "cubby"), (0 until 2).map { history(jwt).getJSONObject(it).getString("username") })

        before = ShadowDialog.getLatestDialog()
        // Delete-all comes from the fragment's menu item and has its own confirm dialog.
        fragment.onMenuItemSelected(RoboMenuItem(R.id.menuDeleteFlirts))
        (nextDialog(before) as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        server.await { if (list.adapter?.itemCount == 0) true else null }
        // With no rows left, the empty-state layout is visible.
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.layoutNoneFound).visibility)
        assertEquals(0, history(jwt).length())
        // Deleting clears the caller's own history only.
        val cubby = login("cubby", "pass1234").getJSONObject("tokens").getString("jwt")
        // Row 1 of the other member's history still names this member.
        assertEquals("bearhug", history(cubby).getJSONObject(1).getString("username"))
    }

    @Test
    fun deleteAllStaysOfferedWhenTheNextPageOfTheCallHistoryComesBackEmpty() {
        // 17 more calls with cubby make bearhug's history exactly one full page of 20.
        for (i in 0 until 17) {
            // Rows are added to the store before start(), so the first page loads with them;
            // callId and sessionId 100 to 116 keep each one distinct.
            ServerStore.add("calls", """{"callId": ${100 + i}, "sessionId": "s${100 + i}", "frMemberId": 1001, "toMemberId": 1002,
                "callType": 0, "status": 2, "minutesAgo": ${2000 + i}, "secondsLong": 60}""")
        }
        val activity = start("bearhug", "honey123")
        activity.openCallHistory()
        val list = server.await {
            (top(activity) as? CallHistoryFragment)?.view?.findViewById<RecyclerView>(R.id.recyclerCallHistory)
                ?.takeIf { it.adapter?.itemCount == 20 && it.childCount > 0 }
        }!!
        val fragment = top(activity) as CallHistoryFragment
        // Scrolling down asks for the next page, which holds no calls.
        list.scrollBy(0, 100000)
        var turns = 0
        // No condition to meet: the lambda just counts more than 100 polls, which gives the empty
        // next page time to arrive and be handled.
        server.await { if (++turns > 100) true else null }
        assertEquals(20, list.adapter?.itemCount)
        // A PopupMenu supplies an empty Menu; onCreateMenu then onPrepareMenu fill it in the order
        // the menu host calls them.
        val menu = PopupMenu(activity, list).menu
        fragment.onCreateMenu(menu, activity.menuInflater)
        fragment.onPrepareMenu(menu)
        assertTrue(menu.findItem(R.id.menuDeleteFlirts).isEnabled)
    }

    @Test
    fun calleeRulesRefuseTheCallWithTheirReason() {
        login("cubby", "pass1234")
        // lakeguy's call keeps cubby ringing: busy for anyone else.
        val lakeguy = login("lakeguy", "shore555").getJSONObject("tokens").getString("jwt")
        // This other member's call leaves the callee ringing, so a later call from the app to that
        // member is refused as busy.
        assertEquals(1, api("GET", "talk/1002/status", lakeguy).getJSONObject("results").getInt("status"))
        val activity = start("bearhug", "honey123")
        val from = app.getString(R.string.allow_calls_from)
        val generic = app.getString(R.string.api_generic_error)
        // Each triple holds a member id, a username and the expected message. Five members refuse
        // by their allow-calls-from rule, shown as name, label and rule. The rest, including the
        // busy member, get the generic API error.
        val cases = listOf(
            Triple(1003, "chaserjoe", "chaserjoe: $from ${app.getString(R.string.no_one)}"),
            Triple(1005, "oakbear", "oakbear: $from ${app.getString(R.string.premium_citizens_only)}"),
            Triple(1004, "bigted", "bigted: $from ${app.getString(R.string.favorites)}"),
            Triple(1009, "quietone", "quietone: $from ${app.getString(R.string.keys)}"),
            Triple(1012, "mapleted", "mapleted: $from ${app.getString(R.string.favs_and_keys)}"),
            Triple(1010, "denvercub", generic),
            Triple(1008, "londonbear", generic),
            Triple(1002, "cubby", generic))
        for ((id, name, expected) in cases) {
            val before = ShadowDialog.getLatestDialog()
            callFromThread(activity, id, name)
            // The username is the assertion message, so a failure names its case.
            assertEquals(name, expected, message(nextDialog(before)))
            // Dismissing the dialog and popping the thread returns to the main navigation before
            // the next case.
            ShadowDialog.getLatestDialog().dismiss()
            activity.supportFragmentManager.popBackStackImmediate()
        }
    }
}
