package com.velsavo.BiggerCity.enotes

import android.content.ComponentName
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.room.MultiInstanceInvalidationService
import org.robolectric.Shadows.shadowOf
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.call
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.jwtOf
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.rows
import com.velsavo.BiggerCity.server.StandInServerRule
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.NotificationHelper
import com.velsavo.BiggerCity.utils.Session
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class EnotesTest {
    @get:Rule
    val server = StandInServerRule()

    /**
     * Flattens the view tree depth first: the view itself comes first, then each child's subtree
     * in child order, so a view that is not a group yields only itself.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Posts a plain text message (msgType 0, no photos) from the jwt's member to member `to`,
     * whose id is sent as a string, and returns the server's JSON reply.
     */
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
        // Resets the shared Session and NotificationHelper state so that the start's login and
        // sync begin from a clean state.
        Session.lastLogin = 0
        Session.queueArray.clear()
        NotificationHelper.lastSync = null
        // Room's invalidation service, bound as the device would bind it
        val app = RuntimeEnvironment.getApplication()
        // Binds a running Room invalidation service for the app's bind to reach, so that Room's
        // multi-instance database can connect under Robolectric.
        val room = Robolectric.setupService(MultiInstanceInvalidationService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MultiInstanceInvalidationService::class.java),
            room.onBind(Intent(app, MultiInstanceInvalidationService::class.java)))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for the bottom navigation and for a 64-character jwt, which shows that the
        // re-login has replaced the 5-character "stale" token.
        val nav = server.await {
            views(activity.window.decorView).filterIsInstance<BottomNavigationView>().firstOrNull()
                ?.takeIf { Authentication(activity).jwt.length == 64 }
        }!!
        nav.selectedItemId = R.id.menuMessages
        return activity
    }

    private fun list(activity: MainActivity): RecyclerView = rows(server, activity, R.id.recyclerEnotes)

    /** Runs the looper's clock on a frame at a time until the rows show what is asked. */
    private fun <T> drawn(shown: () -> T?): T = server.await {
        // Each await pass moves the clock on 20 ms before looking again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        shown()
    }!!

    /**
     * Returns the text of every view with that id in tree order; each such view is cast to
     * TextView.
     */
    private fun texts(v: View, id: Int) = views(v).filter { it.id == id }.map { (it as TextView).text.toString() }

    /** The thread's messages once it holds that many, drawn (the looper's clock is run on to the next frame). */
    private fun thread(activity: MainActivity, items: Int): RecyclerView = server.await {
        // Matches only a shown message list whose adapter holds exactly `items` rows; the 100 ms
        // idle afterwards lets those rows be laid out before the caller reads them.
        views(activity.window.decorView).filterIsInstance<RecyclerView>()
            .firstOrNull { it.id == R.id.recyclerMessages && it.isShown && it.adapter?.itemCount == items }
    }!!.also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    /**
     * single() throws unless exactly one thread fragment is present.
     */
    private fun threadFrag(activity: MainActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<EnotesThreadFrag>().single()

    /**
     * Types into the message field and taps send, as the member would.
     */
    private fun sendInApp(activity: MainActivity, text: String) {
        activity.findViewById<TextView>(R.id.etMessage).text = text
        activity.findViewById<View>(R.id.btnSend).performClick()
    }

    // The MSG tab lists the thread, a tap opens it, a typed message reaches the server.
    @Test
    fun readAThreadAndAnswerIt() {
        val cubby = jwtOf("cubby", "pass1234")
        // Seeded before the app starts, so the list has a row; the frMemberId check below shows
        // that 1001 is bearhug.
        send(cubby, 1001, "Hi bear")
        val activity = openMessagesAs("bearhug", "honey123")
        // takeIf keeps the await waiting while the list is still empty; exactly one row titled
        // cubby is expected.
        assertEquals(listOf("cubby"), drawn { texts(list(activity), R.id.tvUsernameTitle).takeIf { it.isNotEmpty() } })
        list(activity).getChildAt(0).performClick()
        // takeIf { it } turns false into null, so the wait goes on until the text is drawn.
        drawn { views(thread(activity, 1)).any { it is TextView && it.text.toString() == "Hi bear" }.takeIf { it } }
        sendInApp(activity, "Hello cubby")
        // Polls cubby's side until both messages are held; index 0 holds the answer, as the
        // asserts below rely on.
        val held = server.await {
            call("GET", "messages/inbox/1001?top=20", cubby).getJSONArray("results").takeIf { it.length() == 2 }
        }!!
        assertEquals("Hello cubby", held.getJSONObject(0).getString("message"))
        assertEquals(1001, held.getJSONObject(0).getInt("frMemberId"))
        thread(activity, 2)
        // the answer counts as unread for its receiver
        assertEquals(1, call("POST", "user/stats", cubby, JSONObject()).getJSONObject("results").getInt("inbox"))
    }

    // The thread menu moves the thread to the trash, and from there deletes it for good on
    // this side only.
    @Test
    fun trashAThreadThenDeleteItForGood() {
        val cubby = jwtOf("cubby", "pass1234")
        send(cubby, 1001, "Hi bear")
        val activity = openMessagesAs("bearhug", "honey123")
        list(activity).getChildAt(0).performClick()
        thread(activity, 1)
        val frag = threadFrag(activity)
        // The first delete, from the inbox, moves the thread to the trash; the wait ends when the
        // fragment's item reports that folder.
        frag.onOptionsItemSelected(RoboMenuItem(R.id.menuDelete))
        server.await { if (frag.enoteItem.folder == "trash") true else null }
        val jwt = Authentication(activity).jwt
        // The "app" listings show bearhug's folders: the inbox is empty and the trash holds the
        // thread with member 1002.
        assertEquals(0, call("GET", "messages/inbox/app?top=20", jwt).getJSONArray("results").length())
        assertEquals(1002, call("GET", "messages/trash/app?top=20", jwt).getJSONArray("results").getJSONObject(0).getInt("memberId"))
        // A delete from the trash asks for confirmation first; the positive button confirms it.
        frag.onOptionsItemSelected(RoboMenuItem(R.id.menuDelete))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        server.await { call("GET", "messages/trash/app?top=20", jwt).getJSONArray("results").takeIf { it.length() == 0 } }
        // bearhug's side holds nothing any more, while cubby still holds its one message.
        assertEquals(0, call("GET", "messages/inbox/1002?top=20", jwt).getJSONArray("results").length())
        assertEquals(1, call("GET", "messages/inbox/1001?top=20", cubby).getJSONArray("results").length())
    }

    // Rules

    // A basic member's day holds the level's 20 messages; the 21st is refused (-130) and its row
    // marked failed. A premium member's level allows more.
    @Test
    fun basicMemberIsStoppedAtTheDailyLimit() {
        val bear = jwtOf("bearhug", "honey123")
        // Twenty direct sends fill bearhug's day before the app opens, each answered with status
        // 1.
        for (i in 1..20) assertEquals(1, send(bear, 1002, "note $i").getInt("status"))
        val activity = openMessagesAs("bearhug", "honey123")
        list(activity).getChildAt(0).performClick()
        thread(activity, 20)
        sendInApp(activity, "one more")
        val adapter = threadFrag(activity).adapter!!
        // Waits for the "one more" row to be flagged as failed in the adapter.
        server.await { (0 until adapter.itemCount).map { adapter.get(it) }.firstOrNull { it.message == "one more" && it.sendingFailed } }
        // cubby still holds 20, so the refused message never reached the server.
        assertEquals(20, call("GET", "messages/inbox/1001?top=50", jwtOf("cubby", "pass1234")).getJSONArray("results").length())
        val cubby = jwtOf("cubby", "pass1234")
        // cubby's 21 sends all succeed, going past the count at which bearhug was refused.
        for (i in 1..21) assertEquals(1, send(cubby, 1001, "reply $i").getInt("status"))
    }

    // An unsent draft is kept in Room when the thread is left and is back when it is reopened.
    @Test
    fun draftIsKeptWhenTheThreadIsLeft() {
        send(jwtOf("cubby", "pass1234"), 1001, "Hi bear")
        val activity = openMessagesAs("bearhug", "honey123")
        list(activity).getChildAt(0).performClick()
        thread(activity, 1)
        activity.findViewById<TextView>(R.id.etMessage).text = "half a thought"
        // Leaving the thread is what stores the draft; the wait ends once no thread fragment
        // remains.
        activity.onBackPressedDispatcher.onBackPressed()
        server.await { if (activity.supportFragmentManager.fragments.none { it is EnotesThreadFrag }) true else null }
        list(activity).getChildAt(0).performClick()
        thread(activity, 1)
        // The draft is restored asynchronously, so the test waits for non-empty text before
        // comparing it.
        server.await { activity.findViewById<TextView>(R.id.etMessage).text.toString().takeIf { it.isNotEmpty() } }
        assertEquals("half a thought", activity.findViewById<TextView>(R.id.etMessage).text.toString())
    }

    // A thread shows its newest 20 messages; scrolling back loads the older ones after the oldest
    // shown (lsMinId).
    @Test
    fun scrollingBackLoadsTheOlderMessages() {
        val cubby = jwtOf("cubby", "pass1234")
        // Sends 25 notes, so the newest one is "note 25".
        for (i in 1..25) send(cubby, 1001, "note $i")
        val activity = openMessagesAs("bearhug", "honey123")
        list(activity).getChildAt(0).performClick()
        val thread = thread(activity, 20)
        val adapter = thread.adapter as com.velsavo.BiggerCity.adapters.EnoteThreadAdapter
        // The first page holds the newest 20 in order: index 0 is note 25 and index 19 is note 25
        // − 19 = note 6.
        assertEquals("note 25", adapter.get(0).message)
        assertEquals("note 6", adapter.get(19).message)
        // Each upward scroll of 2000 px is followed by 100 ms of clock, so the older page can load
        // and be drawn.
        for (i in 0 until 5) {
            thread.scrollBy(0, -2000)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        // All 25 rows are then shown, with the oldest, note 1, at index 24.
        thread(activity, 25)
        assertEquals("note 1", adapter.get(24).message)
    }
}
