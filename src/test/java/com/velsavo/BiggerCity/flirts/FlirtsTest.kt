/*
 * Drives the flirts tab end to end under Robolectric against the test server. Each test logs a
 * member in through Session, starts MainActivity and switches the bottom bar to Flirts. It then
 * taps list rows, the send-flirt sheet and confirm dialogs. Results are checked both in the
 * on-screen list and in what the server holds, read over HTTP with the same token. Every wait goes
 * through server.await, whose lambda returns null until its condition holds, so UI work and server
 * replies may finish in either order.
 */
package com.velsavo.BiggerCity.flirts

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velsavo.BiggerCity.ClientRegisterCallback
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.FlirtsListAdapter
import com.velsavo.BiggerCity.login.LoginFragment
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FlirtsTest {
    @get:Rule
    val server = StandInServerRule()
    /**
     * The same Authentication is used to write credentials before login and to read the fresh
     * token for the direct HTTP calls afterwards.
     */
    private val auth = Authentication(RuntimeEnvironment.getApplication())

    /**
     * Flattens the view tree depth-first, parent before children, so views inside fragments and
     * sheets can be found without knowing their containers; a view that is not a ViewGroup yields
     * a one-element list.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** Logs in the app's way: a stale token makes the session log in with the stored credentials. */
    private fun login(username: String, password: String) {
        auth.username = username
        auth.password = password
        auth.jwt = "stale"
        // Together with the stale token, a zero lastLogin makes loginUser go to the server for a
        // new token instead of keeping the current session.
        Session.lastLogin = 0
        // Set only by the callback; until then the lambda below returns null, so server.await
        // keeps waiting.
        var done = false
        Session.loginUser(RuntimeEnvironment.getApplication(), object : ClientRegisterCallback() {
            override fun callback() {
                done = true
            }
        })
        server.await { if (done) true else null }
    }

    /** Starts MainActivity and taps Flirts in its bottom bar. */
    private fun openFlirts(): MainActivity {
        // setup() runs create, start, resume and visible, so the window's view tree exists before
        // it is searched.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The bottom bar may not be in the tree yet when setup returns, so the lookup is retried
        // until it is found.
        val nav = server.await { views(activity.window.decorView).filterIsInstance<BottomNavigationView>().firstOrNull() }
        // Setting selectedItemId fires the bar's item-selected listener the way a tap does, which
        // switches to the Flirts screen.
        nav!!.selectedItemId = R.id.menuFlirts
        return activity
    }

    /** Lays a list out at its size when the data came after the last frame the host drew. */
    private fun laidOut(rv: RecyclerView): RecyclerView {
        // Runs only when the list has a size but no row views; a list with zero size would lay out
        // nothing, and a list that already has rows needs no pass.
        if (rv.childCount == 0 && rv.width > 0 && rv.height > 0) {
            // EXACTLY specs at the current width and height keep the bounds unchanged, and layout
            // at the same edges then creates the row views.
            rv.measure(View.MeasureSpec.makeMeasureSpec(rv.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.height, View.MeasureSpec.EXACTLY))
            rv.layout(rv.left, rv.top, rv.right, rv.bottom)
        }
        return rv
    }

    /**
     * Matches only when the adapter holds the expected count and at least one row view exists, so
     * row() can reach view holders; for example, count 1 waits for the single received flirt.
     */
    private fun flirtsList(activity: MainActivity, count: Int): RecyclerView = server.await {
        views(activity.window.decorView).filterIsInstance<RecyclerView>()
            .firstOrNull { it.id == R.id.recyclerFlirts && it.adapter?.itemCount == count && laidOut(it).childCount > 0 }
    }!!

    /**
     * findViewHolderForAdapterPosition returns only bound, laid-out rows, which flirtsList has
     * made sure exist.
     */
    private fun row(list: RecyclerView, position: Int, id: Int): View =
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)

    /** Picks an emotion in the send-flirt sheet and lets its spin end. */
    private fun pickEmotion(list: RecyclerView, position: Int) {
        // The sheet is looked up in the child fragment manager of the parent of the fragment that
        // owns the list.
        val container = FragmentManager.findFragment<FlirtsFrag>(list).parentFragment!!
        // Waits for the sheet's view and not just the fragment, because the emotion list lives
        // inside that view.
        val sheet = server.await { container.childFragmentManager.findFragmentByTag("FlirtsDialogFragment")?.view }!!
        val emotions = views(sheet).filterIsInstance<RecyclerView>().first()
        server.await { laidOut(emotions).findViewHolderForAdapterPosition(position) }!!.itemView.performClick()
        // Robolectric's main looper does not move its clock on its own, so delayed work posted by
        // the pick runs only once one second is advanced here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Calls the server directly with the app's current token; a status of 400 or more makes
     * reading inputStream throw, which fails the test.
     */
    private fun http(method: String, path: String, body: JSONObject? = null): JSONObject {
        val c = URL(StandInServerRule.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("Authorization", "Bearer " + auth.jwt)
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            // Writing the body sends it with the request; use closes the stream afterwards.
            c.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        return JSONObject(c.inputStream.bufferedReader().readText())
    }

    /**
     * Waits until the most recently shown dialog is an AlertDialog; a later dialog of another kind
     * keeps the wait going.
     */
    private fun latestAlert(): AlertDialog = server.await { ShadowDialog.getLatestDialog() as? AlertDialog }!!

    @Test
    fun flirtsTabShowsAFlirtSendsOneBackAndDeletesIt() {
        login("cubby", "pass1234")
        val activity = openFlirts()
        var list = flirtsList(activity, 1)
        assertEquals("chaserjoe", (row(list, 0, R.id.tvUsername) as TextView).text.toString())
        // Opening the tab leaves this member with no unseen flirts counted.
        assertEquals(0, auth.newFlirts)

        // Reply opens the send-flirt sheet; emotion position 2 is stored on the server as
        // reEmotion F03.
        row(list, 0, R.id.btnReply).performClick()
        pickEmotion(list, 2)
        val adapter = list.adapter as FlirtsListAdapter
        // The adapter marks the item replied after the server has answered, so the GET below sees
        // the stored reply.
        server.await { if (adapter.getItem(0).replied) true else null }
        val held = http("GET", "flirts?top=20").getJSONArray("results").getJSONObject(0)
        assertEquals(1003, held.getInt("memberId"))
        assertEquals("F03", held.getString("reEmotion"))
        assertEquals(1, held.getInt("type"))

        // Looked up again so the delete tap acts on the list's current rows after the reply.
        list = flirtsList(activity, 1)
        row(list, 0, R.id.ivDelete).performClick()
        // Confirms the delete alert; the adapter is then polled down to zero items, and the server
        // list must be empty as well.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        server.await { if (adapter.itemCount == 0) true else null }
        assertEquals(0, http("GET", "flirts?top=20").getJSONArray("results").length())
    }

    @Test
    fun aBasicMemberPastTheDailyFlirtsGetsTheUpgradeAlert() {
        login("bearhug", "honey123")
        // Ten flirts sent over HTTP before the tab opens reach this basic member's daily count,
        // and each POST must answer status 1.
        for (to in listOf(1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 1011, 1012)) {
            assertEquals(1, http("POST", "flirts", JSONObject().put("toMemberId", to).put("emotion", "F01")).getInt("status"))
        }
        val activity = openFlirts()
        val list = flirtsList(activity, 10)
        row(list, 0, R.id.ivReply).performClick()
        // Position 4 would be an eleventh flirt; the server refuses it, the alert names the
        // 10-flirt limit, and every stored flirt keeps emotion F01.
        pickEmotion(list, 4)
        val alert = latestAlert()
        assertTrue(alert.findViewById<TextView>(android.R.id.message)!!.text.contains("10 flirts"))
        val sent: JSONArray = http("GET", "flirts?top=20").getJSONArray("results")
        assertTrue((0 until sent.length()).all { sent.getJSONObject(it).getString("reEmotion") == "F01" })
    }

    @Test
    fun aVisitorWithoutATokenIsSentToLogin() {
        // With no login, the app has no token, so opening Flirts lands on LoginFragment and the
        // flirts list never appears.
        val activity = openFlirts()
        server.await { activity.supportFragmentManager.fragments.firstOrNull { it is LoginFragment } }
        assertTrue(views(activity.window.decorView).none { it.id == R.id.recyclerFlirts })
    }
}
