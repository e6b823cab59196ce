/*
 * Checks the app's member search screens end to end against the server: search by place through
 * the location picker, by keyword with a blank entry refused, by a metric height range dragged on
 * the RangeBar, by username, and a recent search that is run again and then deleted. openSearch
 * opens search from the toolbar and selects a tab; keywordSearch types into that tab and presses
 * apply. results and ui then poll until the grid shows usernames. ui measures and lays out the
 * whole decor view at display size on every turn, so newly bound rows get sizes even when no
 * layout pass was scheduled. back waits until the results grid has left the top, so the next step
 * finds the search tabs.
 */
package com.velsavo.BiggerCity.search

import android.content.Context
import android.os.Looper
import android.view.ContextMenu
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.appyvet.rangebar.RangeBar
import com.google.android.material.tabs.TabLayout
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.call
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.menu
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.serverGet
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.start
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.top
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.views
import com.velsavo.BiggerCity.server.StandInServerRule
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @get:Rule
    val server = StandInServerRule()

    /** Search from the citizens toolbar, on the tab of that index. */
    private fun openSearch(activity: MainActivity, index: Int) {
        // menu is EditProfileTest's helper for choosing a toolbar item.
        menu(activity, R.id.menuSearch)
        tab(activity, index)
    }

    private fun tab(activity: MainActivity, index: Int) {
        // The search fragment is awaited first, since it arrives only after the menu item's
        // transaction runs.
        server.await { activity.top<SearchFrag>() }!!.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)!!.select()
    }

    /** Back from the results to the search tabs. */
    private fun back(activity: MainActivity) {
        activity.onBackPressed()
        // Returns only once the results grid is no longer the top fragment.
        server.await { if (activity.top<CitizenSearchGridFrag>() == null) true else null }
    }

    /** A value once the screen has been laid out, letting the looper's clock run for the frames. */
    private fun <T> ui(activity: MainActivity, value: () -> T?): T? = server.await {
        // Each turn moves the clock by 16 ms, about one frame, before forcing the measure and
        // layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        val d = activity.window.decorView
        val m = activity.resources.displayMetrics
        d.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY))
        d.layout(0, 0, m.widthPixels, m.heightPixels)
        value()
    }

    /** The usernames the results grid shows once it has rows. */
    private fun results(activity: MainActivity): List<String> = ui(activity) {
        // Gives null until at least one username shows, so await keeps polling; the names come in
        // view-tree order.
        activity.top<CitizenSearchGridFrag>()?.requireView()?.let { v -> views(v).filter { it.id == R.id.tvUsernameTitle } }
            ?.map { (it as TextView).text.toString() }?.takeIf { it.isNotEmpty() }
    }!!

    /** On the keywords tab: the text typed and the search run; the usernames found. */
    private fun keywordSearch(activity: MainActivity, text: String): List<String> {
        val keywords = server.await { activity.top<SearchKeywordsFrag>() }!!.requireView()
        keywords.findViewById<EditText>(R.id.etKeywordSearch).setText(text)
        keywords.findViewById<View>(R.id.btnApplyFilter).performClick()
        return results(activity)
    }

    @Test
    fun aPlaceSearchListsTheMembersOfThatPlaceAndIsKeptAsARecentSearch() {
        val activity = start(server, "bearhug", "honey123")
        openSearch(activity, SearchFrag.SearchTabIndex.NEW)
        val place = server.await { activity.top<SearchNewFrag>() }!!.requireView()
        place.findViewById<View>(R.id.etLocation).performClick()
        val picker = server.await { activity.top<SelectLocationFragment>() }!!.requireView()
        val typed = picker.findViewById<EditText>(R.id.etSearch)
        // The text is cleared and then appended one letter at a time, so each character arrives as
        // its own edit.
        typed.setText("")
        "Chicago".forEach { typed.append(it.toString()) }
        // The first suggestion row is read once a layout has given the list its children.
        val row = ui(activity) { picker.findViewById<RecyclerView>(R.id.listSearch).getChildAt(0) }!!
        assertEquals("Chicago, IL, United States", views(row).filterIsInstance<TextView>().first().text.toString())
        row.performClick()
        val select = picker.findViewById<View>(R.id.btnSelect)
        // The Select button is clicked only after it becomes visible, which happens once a row is
        // picked.
        server.await { if (select.visibility == View.VISIBLE) true else null }
        select.performClick()
        // The picker must be gone before the place form's apply button is pressed.
        server.await { if (activity.top<SelectLocationFragment>() == null) true else null }
        place.findViewById<View>(R.id.btnApplyFilter).performClick()
        assertEquals(listOf("cubby", "newbie", "quietone"), results(activity))
        // The search is saved on the server after the results show, so the wait is for exactly one
        // saved entry.
        val saved = server.await { serverGet("user/searches").getJSONArray("results").takeIf { it.length() == 1 } }!!
        // jsonData is a JSON string inside the result and is parsed again to read the city.
        assertEquals("Chicago", JSONObject(saved.getJSONObject(0).getString("jsonData")).getString("city"))
    }

    @Test
    fun aKeywordSearchFindsTheMembersWhoseTextHoldsTheWordAndBlankTextIsRefused() {
        val activity = start(server, "cubby", "pass1234")
        openSearch(activity, SearchFrag.SearchTabIndex.KEYWORDS)
        val keywords = server.await { activity.top<SearchKeywordsFrag>() }!!.requireView()
        keywords.findViewById<EditText>(R.id.etKeywordSearch).setText("   ")
        // Text made only of spaces leaves the apply button disabled.
        assertFalse(keywords.findViewById<View>(R.id.btnApplyFilter).isEnabled)
        // "Bear" finds three members, in the order the grid shows them.
        assertEquals(listOf("bearhug", "oakbear", "londonbear"), keywordSearch(activity, "Bear"))
    }

    @Test
    fun aMetricHeightRangeUpToTheTopFindsTheTallerMembers() {
        // the member chose metric units (settings, options) on an earlier visit
        val login = call("POST", "account/login", "", JSONObject().put("username", "cubby").put("password", "pass1234")
            .put("instanceId", "00000000-0000-0000-0000-000000000009"))
        // The units option is set through the API with a token from a direct login, before the app
        // starts and reads it.
        call("POST", "user/settings/options/app", login.getJSONObject("results").getJSONObject("tokens").getString("jwt"), JSONObject().put("units", 2))
        val activity = start(server, "cubby", "pass1234")
        openSearch(activity, SearchFrag.SearchTabIndex.KEYWORDS)
        val keywords = server.await { activity.top<SearchKeywordsFrag>() }!!.requireView()
        // The bar is used only once a layout has given it a width, because the touch positions are
        // worked out from that width.
        val bar = ui(activity) { keywords.findViewById<RangeBar>(R.id.rbHeight).takeIf { it.width > 0 } }!!
        // the finger drags the lower pin from 90 cm to 180 cm; the upper one stays on 230 cm
        val pin = 10f * bar.resources.displayMetrics.density
        val left = bar.paddingLeft + pin
        val right = bar.width - bar.paddingRight - pin
        // Ticks are evenly spaced along the track; with ticks 10 cm apart from 90 to 230 there are
        // 15, and for left 40 and right 1040, tick 9 sits at 40 + 1000 × 9 / 14 ≈ 682.9.
        val x = { i: Int -> left + (right - left) * i / (bar.tickCount - 1) }
        // DOWN at tick 0 takes the lower pin; MOVE and UP at tick 9 leave it there, all at the
        // bar's vertical middle.
        listOf(MotionEvent.ACTION_DOWN to x(0), MotionEvent.ACTION_MOVE to x(9), MotionEvent.ACTION_UP to x(9)).forEach { (action, at) ->
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at, bar.height / 2f, 0))
        }
        // With a 180 cm minimum, only two of the three "Bear" members remain.
        assertEquals(listOf("oakbear", "londonbear"), keywordSearch(activity, "Bear"))
    }

    @Test
    fun aUsernameSearchFindsTheMember() {
        val activity = start(server, "bearhug", "honey123")
        openSearch(activity, SearchFrag.SearchTabIndex.USERNAME)
        val username = server.await { activity.top<SearchUsernameFrag>() }!!.requireView()
        // No apply button is pressed here; results appear from the typed text alone.
        username.findViewById<EditText>(R.id.etSearch).setText("toronto")
        val found = ui(activity) {
            views(username.findViewById(R.id.recyclerResults)).filter { it.id == R.id.tvUsernameTitle }
                .map { (it as TextView).text.toString() }.takeIf { it.isNotEmpty() }
        }
        assertEquals(listOf("torontocub"), found)
    }

    @Test
    fun aRecentSearchRunsAgainAndIsDeleted() {
        val activity = start(server, "cubby", "pass1234")
        openSearch(activity, SearchFrag.SearchTabIndex.KEYWORDS)
        // The names found are kept to compare with the rerun of the recent search.
        val found = keywordSearch(activity, "bear")
        back(activity)
        tab(activity, SearchFrag.SearchTabIndex.RECENT)
        val recent = server.await { activity.top<SearchRecentFrag>() }!!.requireView()
        // The row is looked up afresh on each use, because the list rebinds after every return to
        // it.
        val row = { ui(activity) { recent.findViewById<RecyclerView>(R.id.recyclerRecent).getChildAt(0) }!! }
        assertEquals("bear", row().findViewById<TextView>(R.id.tvRecentName).text.toString())
        row().performClick()
        // Running the recent search again returns the same members as the first run.
        assertEquals(found, results(activity))
        back(activity)
        val cell = row()
        cell.performLongClick()
        // ContextMenuBuilder is an internal platform class without a public constructor, so it is
        // built by reflection.
        val menu = Class.forName("com.android.internal.view.menu.ContextMenuBuilder")
            .getConstructor(Context::class.java).newInstance(activity) as ContextMenu
        // createContextMenu fills the menu from the row's own listener, and onMenuItemSelected
        // hands the delete item back as if it had been chosen.
        cell.createContextMenu(menu)
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menu.findItem(R.id.menuDelete))
        // The server's list must be empty before the screen's empty state is checked.
        server.await { if (serverGet("user/searches").getJSONArray("results").length() == 0) true else null }
        server.await { if (recent.findViewById<View>(R.id.layoutNoneFound).visibility == View.VISIBLE) true else null }
    }
}
