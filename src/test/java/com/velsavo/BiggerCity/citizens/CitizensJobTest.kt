/*
 * Runs bearhug's citizens grids in MainActivity against the StandInServerRule server and checks
 * where each action lands: favourites, keys, blocks, view logging, filters, the nearby tab and a
 * paged favourites list. start resets the process-wide state the app keeps between tests, stores
 * credentials with a stale token and waits for the global grid. grid and ui then advance the main
 * looper 16 ms per await round and force a full-window layout, so the checks read laid-out cells.
 * Grid actions go through menuFor, which builds the cell's context menu itself. Results are read
 * back over HTTP, either with the app's token or with another member's login through otherLogin.
 */
package com.velsavo.BiggerCity.citizens

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import android.app.Dialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.ContextMenu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.CitizenGridAdapter
import com.velsavo.BiggerCity.events.ServerStore
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.dialog
import com.velsavo.BiggerCity.server.StandInServerRule
import com.velsavo.BiggerCity.sqlite.BcDatabase
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.NotificationHelper
import com.velsavo.BiggerCity.utils.Session
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CitizensJobTest {
    @get:Rule
    val server = StandInServerRule()

    /** Leaves the app's process-wide state (stats guard, view log database) as a fresh start finds it. */
    @After
    fun tearDown() {
        // lastSync is private and static, so it is opened by reflection and set to null with no
        // receiver. This lifts the stats guard for the next test.
        NotificationHelper::class.java.getDeclaredField("lastSync").apply { isAccessible = true }.set(null, null)
        BcDatabase.destroyDataBase()
        Session.lastLogin = 0
    }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** Starts the app with stored credentials and a stale token (the start's stats call logs in) and waits for the global grid. */
    private fun start(username: String, password: String): MainActivity {
        // Credentials are written before the activity is built, so its start finds them.
        val auth = Authentication(RuntimeEnvironment.getApplication())
        auth.username = username
        auth.password = password
        auth.jwt = "stale"
        Session.lastLogin = 0
        // Entries left in Session.queueArray by an earlier test would otherwise carry into this
        // start.
        Session.queueArray.clear()
        NotificationHelper::class.java.getDeclaredField("lastSync").apply { isAccessible = true }.set(null, null)
        // The database object outlives a test; the next use opens this test's empty file.
        BcDatabase.destroyDataBase()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Returns once the grid shows at least one username.
        grid(activity) { it.isNotEmpty() }
        return activity
    }

    /** The shown grid's usernames once they satisfy done. */
    private fun grid(activity: MainActivity, done: (List<String>) -> Boolean): List<String> = ui {
        // A frame left pending by an earlier test can keep the window from laying out again.
        val d = activity.window.decorView
        // Each round measures the window at the full display size and lays it out from the origin.
        val m = activity.resources.displayMetrics
        d.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY))
        d.layout(0, 0, m.widthPixels, m.heightPixels)
        // Only grids that are shown and have items count. Each is mapped to its usernames in child
        // order, and the first list that satisfies done is returned; null keeps the wait going.
        views(activity.window.decorView).filterIsInstance<RecyclerView>()
            .filter { it.id == R.id.recyclerCitizens && it.isShown && (it.adapter?.itemCount ?: 0) > 0 }
            .map { g -> views(g).filter { it.id == R.id.tvUsernameTitle }.map { (it as TextView).text.toString() } }
            .firstOrNull(done)
    }!!

    /** Awaits a value on screen, letting the main looper's clock run so that frames lay the views out. */
    private fun <T> ui(value: () -> T?): T? = server.await {
        // 16 ms is about one frame at 60 Hz, so each round lets one frame's work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        value()
    }

    private fun tab(activity: MainActivity, index: Int) {
        // The tests use index 1 for nearby, 6 for favorites and 9 for blocks.
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)!!.select()
    }

    /**
     * Walks every fragment manager down the tree, each fragment before its children.
     */
    private fun frags(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + frags(it.childFragmentManager) }

    /** Long-presses a member's cell in a grid and returns the context menu it builds. */
    private fun menuFor(activity: MainActivity, username: String): ContextMenu {
        // Only child views the grid has attached are searched, so the member's cell must be on
        // screen; first throws if it is not.
        val cell = views(activity.window.decorView).filterIsInstance<RecyclerView>().filter { it.id == R.id.recyclerCitizens }
            .flatMap { g -> (0 until g.childCount).map { g.getChildAt(it) } }
            .first { c -> views(c).any { it.id == R.id.tvUsernameTitle && (it as TextView).text == username } }
        cell.performLongClick()
        // The platform's own menu opens in a dialog, so a ContextMenuBuilder, loaded by name, is
        // filled instead. createContextMenu fills it through the cell's context-menu hooks, and
        // the test can then read and invoke its items.
        val menu = Class.forName("com.android.internal.view.menu.ContextMenuBuilder")
            .getConstructor(android.content.Context::class.java).newInstance(activity) as ContextMenu
        cell.createContextMenu(menu)
        return menu
    }

    private fun pick(activity: MainActivity, username: String, itemId: Int) {
        // Runs the item's handler as if it were tapped; 0 passes no flags.
        menuFor(activity, username).performIdentifierAction(itemId, 0)
    }

    private fun click(dialog: Dialog, which: Int) {
        (dialog as AlertDialog).getButton(which).performClick()
    }

    /** Asks the server with the app's token (the member's own lists, as the server holds them). */
    private fun serverList(activity: MainActivity, path: String): List<Int> {
        // Each result row is reduced to its memberId.
        val c = URL(StandInServerRule.baseUrl() + path).openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "Bearer " + Authentication(activity).jwt)
        val results = JSONObject(c.inputStream.bufferedReader().readText()).getJSONArray("results")
        return (0 until results.length()).map { results.getJSONObject(it).getInt("memberId") }
    }

    private fun serverPost(jwt: String, path: String, body: JSONObject = JSONObject()): JSONObject {
        val c = URL(StandInServerRule.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Authorization", "Bearer $jwt")
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(body.toString().toByteArray()) }
        val answer = JSONObject(c.inputStream.bufferedReader().readText())
        // Every post must come back with status 1, so a refused call fails the test here.
        assertEquals(1, answer.getInt("status"))
        return answer.getJSONObject("results")
    }

    /** Logs another member in over HTTP, as a second device would. */
    private fun otherLogin(username: String, password: String): JSONObject =
        serverPost("", "account/login", JSONObject().put("username", username).put("password", password)
            .put("instanceId", "00000000-0000-0000-0000-000000000002"))

    /** Runs the app's stats sync now (the 60 s guard since the start's sync cleared) and waits for its answer. */
    private fun syncStats(activity: MainActivity) {
        // Clearing lastSync first lets the sync run even within 60 s of the start's own sync.
        NotificationHelper::class.java.getDeclaredField("lastSync").apply { isAccessible = true }.set(null, null)
        var done = false
        NotificationHelper.syncStats(activity, object : NotificationHelper.INotificationHelper {
            override fun onStatsSync() {
                done = true
            }
        }, false)
        // done is set in onStatsSync, and the await returns null until then.
        server.await { if (done) true else null }
    }

    @Test
    fun favouriteFromTheGridLongPressIsStoredOnTheServer() {
        val activity = start("bearhug", "honey123")
        pick(activity, "torontocub", R.id.menuFav)
        // The wait ends when 1007, torontocub, is on the server. The store already holds 1002 and
        // 1005 for bearhug, which gives the three sorted ids below.
        server.await { if (1007 in serverList(activity, "users/favorites?top=50")) true else null }
        assertEquals(listOf(1002, 1005, 1007), serverList(activity, "users/favorites?top=50").sorted())
    }

    @Test
    fun favouriteOverTheBasicLimitShowsTheLimitAlertAndTryAgainPurgesTheOldest() {
        val activity = start("bearhug", "honey123")
        // With 1002 and 1005 already held, these three make five, so torontocub would be the
        // sixth.
        for (id in listOf(1003, 1006, 1004)) serverPost(Authentication(activity).jwt, "users/favorites/$id")
        pick(activity, "torontocub", R.id.menuFav)
        // the long press leaves the cell's context menu open (a platform dialog), so the wait is
        // for the app's alert
        val alert = dialog(server)
        assertEquals("Favorites: 5 / 5", views(alert.window!!.decorView).filterIsInstance<TextView>()
            .first { it.id == android.R.id.message }.text.toString())
        click(alert, DialogInterface.BUTTON_POSITIVE)
        // After try again, the list keeps five entries, with 1007 added and 1002 gone.
        val favourites = server.await { serverList(activity, "users/favorites?top=50").takeIf { 1007 in it } }!!
        assertEquals(5, favourites.size)
        assertEquals(false, 1002 in favourites)
    }

    @Test
    fun unlockFromTheGridAsksFirstAndOnlyContinueGivesTheKey() {
        val activity = start("bearhug", "honey123")
        pick(activity, "torontocub", R.id.menuUnlock)
        // The first ask is answered with the negative button and the second with the positive.
        // Afterwards the keys are 1007 and the 1009 already held.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE)
        pick(activity, "torontocub", R.id.menuUnlock)
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE)
        server.await { if (1007 in serverList(activity, "users/keys?top=50")) true else null }
        assertEquals(listOf(1007, 1009), serverList(activity, "users/keys?top=50").sorted())
    }

    @Test
    fun blocksTabListsTheBlockedMemberAndHisCellOffersOnlyTheProfile() {
        val activity = start("bearhug", "honey123")
        tab(activity, 9)
        assertEquals(listOf("denvercub"), grid(activity) { it == listOf("denvercub") })
        val menu = menuFor(activity, "denvercub")
        // findItem gives null for an item the menu does not have.
        assertNull(menu.findItem(R.id.menuFav))
        assertNull(menu.findItem(R.id.menuUnlock))
    }

    @Test
    fun viewLoggedByAGridActionIsUploadedWithStatsAndListsTheViewerForTheViewedMember() {
        val activity = start("bearhug", "honey123")
        // Favouriting logs a view of torontocub in the app. The stats sync uploads it, and
        // torontocub's own login then lists bearhug as the only viewer.
        pick(activity, "torontocub", R.id.menuFav)
        server.await { if (1007 in serverList(activity, "users/favorites?top=50")) true else null }
        syncStats(activity)
        val viewed = otherLogin("torontocub", "maple777").getJSONObject("tokens").getString("jwt")
        val c = URL(StandInServerRule.baseUrl() + "users/viewers?top=50").openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "Bearer $viewed")
        val viewers = JSONObject(c.inputStream.bufferedReader().readText()).getJSONArray("results")
        assertEquals(listOf("bearhug"), (0 until viewers.length()).map { viewers.getJSONObject(it).getString("username") })
    }

    @Test
    fun stealthMemberSendsNoViewOfTheMemberHeActedOn() {
        val activity = start("bearhug", "honey123")
        // With log turned off, the same favourite and sync leave torontocub's viewer list empty.
        Authentication(activity).log = false
        pick(activity, "torontocub", R.id.menuFav)
        server.await { if (1007 in serverList(activity, "users/favorites?top=50")) true else null }
        syncStats(activity)
        val viewed = otherLogin("torontocub", "maple777").getJSONObject("tokens").getString("jwt")
        val c = URL(StandInServerRule.baseUrl() + "users/viewers?top=50").openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "Bearer $viewed")
        assertEquals(0, JSONObject(c.inputStream.bufferedReader().readText()).getJSONArray("results").length())
    }

    @Test
    fun filterAppliedOnTheFilterScreenNarrowsTheGridAndIsKeptForTheNextLogin() {
        val activity = start("bearhug", "honey123")
        // Before filtering, cubby is in a grid of more than two names.
        assertEquals(true, "cubby" in grid(activity) { it.size > 2 })
        frags(activity.supportFragmentManager).filterIsInstance<CitizensFragment>().first().filtersClicked()
        val dialog = ui { frags(activity.supportFragmentManager).filterIsInstance<CitizensFilterDialogFragment>().firstOrNull() }!!
        // Sets the dialog's filter with 100 and the tag bears; the grid that follows holds only
        // oakbear and mapleted.
        dialog.setFilter(100, "bears")
        click(dialog.dialog!!, DialogInterface.BUTTON_POSITIVE)
        assertEquals(setOf("oakbear", "mapleted"), grid(activity) { "cubby" !in it }.toSet())
        // A fresh login by bearhug returns the stored filters. The wait lasts until at least one
        // is there; the first must be named users-global and carry communityTag bears.
        val filters = server.await { otherLogin("bearhug", "honey123").getJSONArray("filters").takeIf { it.length() > 0 } }!!
        assertEquals("users-global", filters.getJSONObject(0).getString("name"))
        assertEquals("bears", JSONObject(filters.getJSONObject(0).getString("jsonData")).getString("communityTag"))
    }

    @Test
    fun nearbyTabAsksForLocationAndListsMembersByDistanceFromTheFix() {
        val app = RuntimeEnvironment.getApplication()
        val lm = app.getSystemService(LocationManager::class.java)
        // GPS is enabled before start, so the provider is on when the nearby tab asks for
        // location.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val activity = start("bearhug", "honey123")
        tab(activity, 1)
        // The user allows location when the app asks.
        val asked = ui { shadowOf(activity).lastRequestedPermission }!!
        // Grants what the app asked for and hands the result back to the activity with every entry
        // granted, as happens after the user allows.
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // Runs the work the permission result posted before the location fix arrives.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 41.8781
            longitude = -87.6298
            accuracy = 10f
            time = System.currentTimeMillis()
        })
        // The wait ends once lakeguy is listed; the first three names are then the ones nearest to
        // the fix.
        val names = grid(activity) { "lakeguy" in it }
        assertEquals(listOf("cubby", "newbie", "quietone"), names.take(3))
    }

    @Test
    fun unfavouriteOnTheFavoritesTabAfterTheSecondPageRemovesThatRow() {
        // 55 more favourites make bearhug's list 57: a page of 50, then one of 7. fan0 is the
        // newest favourite and the longest offline, so it heads this list and ends the global one.
        val now = System.currentTimeMillis()
        for (i in 0 until 55) {
            // fan0 has onlineTime 1 and created now, while fan54 has onlineTime 55 and created 54
            // minutes back.
            ServerStore.add("members", """{"memberId": ${3000 + i}, "username": "fan$i", "statusId": 1, "onlineTime": ${i + 1}, "registered": $now}""")
            ServerStore.add("favorites", """{"memberId": 1001, "targetId": ${3000 + i}, "created": ${now - 60000L * i}}""")
        }
        val activity = start("bearhug", "honey123")
        tab(activity, 6)
        // The first page brings 50 rows.
        val list = ui {
            frags(activity.supportFragmentManager).filterIsInstance<CitizensGridFrag>()
                .firstOrNull { it.fragName == "favorites" }?.view?.findViewById<RecyclerView>(R.id.recyclerCitizens)
                ?.takeIf { it.adapter?.itemCount == 50 }
        }!!
        // A long scroll reaches the end of the list, so the second page of 7 loads.
        list.scrollBy(0, 100000)
        ui { list.takeIf { it.adapter?.itemCount == 57 } }
        // Scrolls back to the top, so fan0's cell is attached when menuFor looks for it.
        list.scrollToPosition(0)
        grid(activity) { "fan0" in it }
        pick(activity, "fan0", R.id.menuUnfav)
        // Removing fan0 leaves 56 rows.
        ui { list.takeIf { it.adapter?.itemCount == 56 } }
        assertEquals(false, (list.adapter as CitizenGridAdapter).values.any { it.username == "fan0" })
    }
}
