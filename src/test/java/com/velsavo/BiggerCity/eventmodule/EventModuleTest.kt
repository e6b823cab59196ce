/*
 * Drives the app through Robolectric against the server rule's data to check how the event module
 * opens from the toolbar's home button. Each test seeds ServerStore, then start() logs in and
 * builds MainActivity. The home item is passed to onOptionsItemSelected, and the fragment in
 * mainFragHook is inspected. Tabs and pager pages are found by walking the view tree with views()
 * and by the pager's fragment tags. Every look-up that depends on server replies or layout goes
 * through wait().
 */
package com.velsavo.BiggerCity.eventmodule

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.velsavo.BiggerCity.ClientRegisterCallback
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.events.ServerStore
import com.velsavo.BiggerCity.navigation.MainNavigationFragment
import com.velsavo.BiggerCity.server.StandInServerRule
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class EventModuleTest {
    @get:Rule
    val server = StandInServerRule()

    /** server.await with more time: the machine is shared with other builds. */
    private fun <T : Any> wait(result: () -> T?): T {
        // Two tries whose AssertionError is swallowed, then a third outside the loop whose failure
        // reaches the test; a non-null result returns at once from any try.
        repeat(2) {
            try {
                return server.await { result() }!!
            } catch (e: AssertionError) {
            }
        }
        return server.await { result() }!!
    }

    /**
     * Flattens the tree depth first, parent before children, so the list holds the root itself and
     * every descendant; a plain View gives a list of one.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** Logs in as bearhug and starts the app up to the main navigation. */
    private fun start(): MainActivity {
        val context = RuntimeEnvironment.getApplication()
        Authentication(context).apply { username = "bearhug"; password = "honey123" }
        var loggedIn = false
        // Session keeps its last login time across tests in one class; 0 makes this login run.
        Session.lastLogin = 0
        // The callback only flips a local flag, which the next wait polls, so the activity is
        // built only after the login has finished and its settings are stored.
        Session.loginUser(context, object : ClientRegisterCallback() {
            override fun callback() {
                loggedIn = true
            }
        })
        wait { if (loggedIn) true else null }
        // setup() runs the activity through create, start, resume and visible; the wait then holds
        // until the main navigation fragment sits in mainFragHook.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        wait { activity.supportFragmentManager.findFragmentById(R.id.mainFragHook) as? MainNavigationFragment }
        return activity
    }

    /**
     * Gives an empty list while the grid has no view, so the caller's takeIf keeps polling;
     * otherwise it gives the username texts in view-tree order.
     */
    private fun names(grid: EventCitizensGridFrag): List<String> =
        grid.view?.let { v -> views(v).filter { it.id == R.id.tvUsernameTitle }.map { (it as TextView).text.toString() } } ?: emptyList()

    @Test
    fun theHomeButtonOpensTheModuleTheLoginOffersWithItsRegisteredList() {
        // The login's settings carry module 7, which the assertion below reads back through
        // Authentication.
        ServerStore.set("settings", "eventModule", "7")
        // Two registrations for module 7 with different checked-in flags; both members are
        // expected in the registered tab.
        ServerStore.add("moduleRegistrations", """{"moduleId": 7, "memberId": 1002, "checkedIn": true}""")
        ServerStore.add("moduleRegistrations", """{"moduleId": 7, "memberId": 1005, "checkedIn": false}""")
        val activity = start()
        assertEquals(7, Authentication(activity).eventModule)
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        val module = wait { activity.supportFragmentManager.findFragmentById(R.id.mainFragHook) as? EventModuleFragContainer }
        // The setup gives the stream, registered and checked-in tabs (no pages, no group chat).
        wait { module.view?.let { v -> views(v).filterIsInstance<TabLayout>().firstOrNull { it.tabCount == 3 } } }
        val pager = views(module.requireView()).filterIsInstance<ViewPager2>().first()
        // The registered tab's page is the pager's fragment "f1".
        pager.currentItem = 1
        val registered = wait {
            (module.childFragmentManager.findFragmentByTag("f1") as? EventCitizensGridFrag)?.let { names(it).sorted() }?.takeIf { it.isNotEmpty() }
        }
        // Sorted before comparing, so the grid's own order is not part of the check.
        assertEquals(listOf("cubby", "oakbear"), registered)
    }

    @Test
    fun aRegisteredTabWhoseListIsHiddenShowsTheComeBackNoteAndStopsRefreshing() {
        ServerStore.set("settings", "eventModule", "7")
        // showRegistered is false while the registered tab stays on, so the tab shows but its list
        // is withheld.
        ServerStore.set("eventModules", "7", """{"showRegistered": false, "tabs": {"registered": true}}""")
        val activity = start()
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        val module = wait { activity.supportFragmentManager.findFragmentById(R.id.mainFragHook) as? EventModuleFragContainer }
        wait { module.view?.let { v -> views(v).filterIsInstance<TabLayout>().firstOrNull { it.tabCount == 3 } } }
        views(module.requireView()).filterIsInstance<ViewPager2>().first().currentItem = 1
        // Polls until the page's layoutNoneFound is visible, the sign that the hidden-list branch
        // has run.
        val page = wait {
            (module.childFragmentManager.findFragmentByTag("f1") as? EventCitizensGridFrag)?.view
                ?.takeIf { v -> views(v).any { it.id == R.id.layoutNoneFound && it.visibility == View.VISIBLE } }
        }
        assertEquals(activity.getString(R.string.registrants_come_back), (views(page).first { it.id == R.id.tvHeader } as TextView).text.toString())
        // No list is asked for, so the pull-to-refresh spinner must not keep turning.
        assertFalse(views(page).filterIsInstance<SwipeRefreshLayout>().first().isRefreshing)
    }

    @Test
    fun withoutAModuleInTheLoginTheHomeButtonLeavesItClosed() {
        val activity = start()
        // No eventModule setting was seeded, so the login leaves the value at 0.
        assertEquals(0, Authentication(activity).eventModule)
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        // One pass through server.await whose block holds at once, before the fragment in
        // mainFragHook is checked.
        wait { true }
        assertFalse(activity.supportFragmentManager.findFragmentById(R.id.mainFragHook) is EventModuleFragContainer)
    }
}
