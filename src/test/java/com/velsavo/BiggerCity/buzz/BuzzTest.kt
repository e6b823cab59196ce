/*
 * Drives the Buzz screen of MainActivity with bearhug logged in against the StandInServerRule
 * server. openBuzz finishes Session.loginUser before building the activity, then selects Buzz in
 * the bottom bar. shown waits for a RecyclerView whose adapter has the requested class and has
 * items, forcing a layout through laidOut when needed. The tests read the global feed, check the
 * new markers and server-side seen flags on the notifications tab at index 4, and page through
 * notifications.
 */
package com.velsavo.BiggerCity.buzz

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velsavo.BiggerCity.ClientRegisterCallback
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.NewsfeedAdapter
import com.velsavo.BiggerCity.adapters.NotificationAdapter
import com.velsavo.BiggerCity.events.ServerStore
import com.velsavo.BiggerCity.server.StandInServerRule
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Session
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
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BuzzTest {
    @get:Rule
    val server = StandInServerRule()
    /**
     * Built on the application context, so the token stored by the login can be read here for the
     * direct HTTP calls.
     */
    private val auth = Authentication(RuntimeEnvironment.getApplication())

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** Logs bearhug in the app's way, starts MainActivity and taps Buzz in its bottom bar. */
    private fun openBuzz(): MainActivity {
        auth.username = "bearhug"
        auth.password = "honey123"
        auth.jwt = "stale"
        Session.lastLogin = 0
        // Set by the login callback; the await below returns null until it is true.
        var done = false
        Session.loginUser(RuntimeEnvironment.getApplication(), object : ClientRegisterCallback() {
            override fun callback() {
                done = true
            }
        })
        server.await { if (done) true else null }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = server.await { views(activity.window.decorView).filterIsInstance<BottomNavigationView>().firstOrNull() }
        nav!!.selectedItemId = R.id.menuBuzz
        return activity
    }

    /** Lays a list out at its size when the data came after the last frame the host drew. */
    private fun laidOut(rv: RecyclerView): RecyclerView {
        // Only a list with no child views but a real size is forced. Measuring it at its current
        // size with EXACTLY and laying it out at its current bounds makes it bind rows for the
        // data it already has.
        if (rv.childCount == 0 && rv.width > 0 && rv.height > 0) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(rv.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.height, View.MeasureSpec.EXACTLY))
            rv.layout(rv.left, rv.top, rv.right, rv.bottom)
        }
        return rv
    }

    /**
     * With drawn set to false, a list counts as soon as its adapter has items, which suits the
     * feed because it is read from its adapter rather than from its views.
     */
    private fun <A : RecyclerView.Adapter<*>> shown(activity: MainActivity, type: Class<A>, drawn: Boolean = true): RecyclerView = server.await {
        // lets the pager's page scroll and the lists' layout run on the clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        views(activity.window.decorView).filterIsInstance<RecyclerView>().firstOrNull {
            type.isInstance(it.adapter) && it.adapter!!.itemCount > 0 && (!drawn || laidOut(it).childCount > 0)
        }
    }!!

    @Test
    fun globalFeedShowsTheMembersActivities() {
        val feed = shown(openBuzz(), NewsfeedAdapter::class.java, false).adapter as NewsfeedAdapter
        val items = (0 until feed.itemCount).map { feed.getItem(it) }
        // cubby's entry with action key A1002 must be there, while bearhug's own entries must be
        // absent as well.
        assertTrue(items.any { it.username == "cubby" && it.actionKey == "A1002" })
        // denvercub is blocked by bearhug
        assertTrue(items.none { it.username == "denvercub" || it.username == "bearhug" })
    }

    @Test
    fun notificationsTabShowsTheNewOnesAndMarksThemRead() {
        val activity = openBuzz()
        val feed = shown(activity, NewsfeedAdapter::class.java, false)
        (FragmentManager.findFragment<NewsfeedFrag>(feed).parentFragment as BuzzFrag).binding.tabLayout.getTabAt(4)!!.select()
        val list = shown(activity, NotificationAdapter::class.java)
        // Five rows are expected, the same count the server returns below.
        assertEquals(5, list.adapter!!.itemCount)
        val texts = views(list).filter { it.id == R.id.tvNotification }.map { (it as TextView).text.toString() }
        assertTrue(texts.contains("torontocub added you to favorites"))
        // On this first show, each row still carries the new marker.
        assertTrue(views(list).filter { it.id == R.id.tvNewIndicator }.all { (it as TextView).text == "● " })

        // Read straight from the server with the app's token: once the list has been shown, none
        // of the five may still be unseen there.
        val c = URL(StandInServerRule.baseUrl() + "stream/notifications?top=20").openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "Bearer " + auth.jwt)
        val held = JSONObject(c.inputStream.bufferedReader().readText()).getJSONArray("results")
        assertEquals(5, held.length())
        assertTrue((0 until held.length()).none { held.getJSONObject(it).getBoolean("unseen") })
        // Reloading with 0 fetches the same rows again, now seen, so each marker's text must turn
        // empty.
        FragmentManager.findFragment<NotificationFrag>(list).populateNotificationsList(0)
        server.await {
            laidOut(list)
            views(list).filter { it.id == R.id.tvNewIndicator }
                .takeIf { v -> v.isNotEmpty() && v.all { (it as TextView).text == "" } }
        }
    }

    @Test
    fun notificationsPagePastRowsTheAppDoesNotShowWithoutRepeats() {
        // 25 more notifications for bearhug, newest first; the 3 newest have a kind this app
        // does not show, so the first page of 20 shows 17 of them
        val now = System.currentTimeMillis()
        // Ids run from 500 to 524, all for member 1001 and all from 1002, created from now+100 s
        // down to now+76 s in 1 s steps. i 0 to 2 take N0000 and the rest take N2002.
        for (i in 0 until 25) ServerStore.add("notifications", """{"id": ${500 + i}, "memberId": 1001, "byMemberId": 1002,
            "actionKey": "${if (i < 3) "N0000" else "N2002"}", "created": ${now + (100 - i) * 1000L}, "seen": false, "src": "test$i"}""")
        val activity = openBuzz()
        val feed = shown(activity, NewsfeedAdapter::class.java, false)
        (FragmentManager.findFragment<NewsfeedFrag>(feed).parentFragment as BuzzFrag).binding.tabLayout.getTabAt(4)!!.select()
        val list = shown(activity, NotificationAdapter::class.java)
        // The first page of 20 holds the 3 hidden rows, so 20 − 3 = 17 are shown.
        assertEquals(17, list.adapter!!.itemCount)
        // scrolled down, the next page comes: the other 10 of the 30 rows, none of them twice
        server.await {
            // Each round scrolls to the last row and advances the clock 100 ms, until the next
            // page has added rows.
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (list.adapter!!.itemCount > 17) true else null
        }
        // The extra time lets any further page request finish, so a duplicated page would show up
        // in the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // The 25 added plus the 5 already held make 30 rows; less the 3 hidden, that leaves 27,
        // each once.
        assertEquals(27, list.adapter!!.itemCount)
    }
}
