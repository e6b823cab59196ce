/*
 * Drives the events screens through Robolectric. openEvents seeds a picnic by another member, logs
 * in as bearhug and walks from More to the events list. From there the tests open the detail,
 * attend, page the guest grid, publish and edit an event through EventPublishFragment, and check
 * date display west of UTC. What the app sent is checked by get(), which reads the server over
 * HTTP with the app's token rather than through the app. day() and dayText() pin dates to UTC
 * midnights, so server fields and screen text compare whatever the host's zone.
 */
package com.velsavo.BiggerCity.events

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velsavo.BiggerCity.ClientRegisterCallback
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.pickPhoto
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.pullDown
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class EventsTest {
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
     * Depth-first flattening, parent before children; the list holds the root and every
     * descendant.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Whole days since the epoch by integer division, plus inDays, turned back into milliseconds,
     * give a UTC midnight. Example: at 2.5 days after the epoch, inDays 10 gives 2 + 10 = 12 days,
     * or 1036800000 ms.
     */
    private fun day(inDays: Int): Date = Date((System.currentTimeMillis() / 86400000L + inDays) * 86400000L)

    /**
     * Formatting in UTC maps the midnight from day() to exactly its own date, the form a server
     * startDate begins with.
     */
    private fun dayText(inDays: Int): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(day(inDays))

    /** Logs in as bearhug, seeds an event by cubby, opens More -> Events and waits for the list. */
    private fun openEvents(guests: String = "[]"): Pair<MainActivity, RecyclerView> {
        // The picnic starts in 10 days and ends in 11, with publisher 1002 and statusId 1. The
        // guest list goes in as raw JSON so a caller can seed guests; by default there are none.
        ServerStore.add("events", """{"eventId": 5, "name": "Bear Picnic", "description": "Food and friends by the river",
            "startDate": "${dayText(10)}", "endDate": "${dayText(11)}", "statusId": 1, "pubMemberId": 1002,
            "city": "Portland", "stateProv": "OR", "countryCode": "US", "categoryId": 2, "guests": $guests}""")
        val context = RuntimeEnvironment.getApplication()
        Authentication(context).apply { username = "bearhug"; password = "honey123" }
        var loggedIn = false
        // Session keeps its last login time across tests in one class; 0 makes this login run.
        Session.lastLogin = 0
        Session.loginUser(context, object : ClientRegisterCallback() {
            override fun callback() {
                loggedIn = true
            }
        })
        wait { if (loggedIn) true else null }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The bottom navigation may not be inflated yet when the activity returns, so it is waited
        // for.
        val nav = wait { views(activity.window.decorView).filterIsInstance<BottomNavigationView>().firstOrNull() }
        nav.selectedItemId = R.id.menuMore
        // The events entry is clicked only once it is shown under the More tab.
        wait { views(activity.window.decorView).firstOrNull { it.id == R.id.layoutEvents && it.isShown } }.performClick()
        // Waits for laid-out rows, not just the list, so callers can use getChildAt(0) at once.
        val list = wait {
            views(activity.window.decorView).filterIsInstance<RecyclerView>()
                .firstOrNull { it.id == R.id.recyclerEvents && it.childCount > 0 }
        }
        return Pair(activity, list)
    }

    /** Asks the server itself (not the app's response cache) with the app's token: {status, object, array}. */
    private fun get(query: String): JSONObject {
        // Reads directly over HttpURLConnection from the server rule's base URL, sending the jwt
        // the login stored.
        val http = URL(StandInServerRule.baseUrl() + query).openConnection() as HttpURLConnection
        http.setRequestProperty("Authorization", "Bearer " + Authentication(RuntimeEnvironment.getApplication()).jwt)
        val body = JSONObject(http.inputStream.bufferedReader().readText())
        // The results may be an object or an array. Both keys are always filled, the non-matching
        // one with an empty value, so callers take object or array without type checks.
        val results = body.get("results")
        return JSONObject().put("status", body.getInt("status"))
            .put("object", results as? JSONObject ?: JSONObject()).put("array", results as? JSONArray ?: JSONArray())
    }

    /**
     * The first view with that id anywhere under root, read as a TextView; first() throws if there
     * is none.
     */
    private fun text(root: View, id: Int) = (views(root).first { it.id == id } as TextView).text.toString()

    @Test
    fun theListShowsTheEventAndAttendingPutsTheMemberOnTheServersGuestList() {
        val (activity, list) = openEvents()
        assertTrue(views(list).any { it is TextView && it.text.toString() == "Bear Picnic" })
        views(list.getChildAt(0)).first { it.id == R.id.cardView }.performClick()
        // The description fills in after the detail's fetch; waiting for non-empty text avoids
        // reading a blank field.
        wait { views(activity.window.decorView).firstOrNull { it.id == R.id.tvEventDetail && (it as TextView).text.isNotEmpty() } }
        assertEquals("Food and friends by the river", text(activity.window.decorView, R.id.tvEventDetail))
        // Only the publisher gets the edit and status controls.
        assertEquals(View.GONE, views(activity.window.decorView).first { it.id == R.id.layoutEditViews }.visibility)
        // Turning the switch on should bring the guest count to 1 and, on the server, attending
        // true with bearhug first in guestsPreview.
        views(activity.window.decorView).first { it.id == R.id.swPlanToAttend }.performClick()
        wait { if (text(activity.window.decorView, R.id.tvGuestCount) == "1") true else null }
        val held = get("events/5?gpl=1").getJSONObject("object")
        assertTrue(held.getBoolean("attending"))
        assertEquals("bearhug", held.getJSONArray("guestsPreview").getJSONObject(0).getString("username"))
        // Switching it off takes the member off the list again.
        views(activity.window.decorView).first { it.id == R.id.swPlanToAttend }.performClick()
        // The off state is checked on the server only, polled until attending reads false.
        wait { if (!get("events/5?gpl=1").getJSONObject("object").getBoolean("attending")) true else null }
    }

    // A pull to refresh, then a scroll to the end before its answer comes: each guest is shown once.
    @Test
    fun theGuestGridPulledToRefreshAndScrolledToItsEndShowsEachGuestOnce() {
        // gridCol is set to 2 in the stored settings before the grid is built.
        Authentication(RuntimeEnvironment.getApplication()).gridCol = 2
        // The ids 1002 to 1012 without 1010 give ten guests, whose created times differ by a
        // minute per id.
        val guests = (1002..1012).filter { it != 1010 }.map { """{"memberId": $it, "created": ${1700000000000L + it * 60000}}""" }
        val (activity, list) = openEvents(guests.toString())
        views(list.getChildAt(0)).first { it.id == R.id.cardView }.performClick()
        wait { views(activity.window.decorView).firstOrNull { it.id == R.id.tvEventDetail && (it as TextView).text.isNotEmpty() } }
        views(activity.window.decorView).first { it.id == R.id.layoutGuests }.performClick()
        // Waits for all ten items and some laid-out rows before the refresh starts.
        val grid = wait {
            views(activity.window.decorView).filterIsInstance<RecyclerView>()
                .firstOrNull { it.id == R.id.recyclerCitizens && it.adapter?.itemCount == 10 && it.childCount > 0 }
        }
        // The grid's parent is taken to be the SwipeRefreshLayout that drives its refresh.
        val pull = grid.parent as SwipeRefreshLayout
        pullDown(pull)
        // The spinner's settling animation, whose end calls the refresh listener, does not run on
        // this host, so that call is made here.
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(pull)
                as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Scrolls right after the refresh starts, so a load at the list's end can overlap the
        // refresh still waiting for its answer.
        grid.scrollBy(0, 5000)
        wait { if (!pull.isRefreshing) true else null }
        // Ten items after both settle means no guest was added twice.
        assertEquals(10, grid.adapter!!.itemCount)
    }

    /** The suggestion the street autocomplete gives for "12 Lake St, Chicago". */
    private val address = "12 Lake St, Chicago, IL, United States"

    /** Runs the main looper's clock on a frame, so that the lists lay out their rows. */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /**
     * Null unless the view's drawable is a BitmapDrawable.
     */
    private fun photo(view: View): Bitmap? = ((view as ImageView).drawable as? BitmapDrawable)?.bitmap

    /**
     * Opens the publish form from the events menu and fills it as a member does, but for the name:
     * the street is typed a letter at a time and its suggestion picked, the photo picked from the
     * gallery. The date range picker is given as the model.
     */
    private fun publishForm(activity: MainActivity, withPhoto: Boolean, typed: String = "12 Lake St, Chicago"): EventPublishFragment {
        // Expects the events container in mainFragHook, as openEvents leaves it.
        val container = activity.supportFragmentManager.findFragmentById(R.id.mainFragHook) as EventsFragContainer
        container.onMenuItemSelected(RoboMenuItem(R.id.menuEventPublish))
        val form = wait { activity.supportFragmentManager.findFragmentByTag("EventPublishFragment") as? EventPublishFragment }
        val root = wait { form.view }
        // Continue leaves the form's first step before the fields below are set; the name stays
        // empty for the caller.
        views(root).first { it.id == R.id.btnContinue }.performClick()
        // The date range picker is skipped: start and end go straight onto the model, 20 and 21
        // days ahead.
        form.eventEditModel.apply {
            startDate = day(20)
            endDate = day(21)
        }
        (views(root).first { it.id == R.id.etWebsite } as EditText).setText("https://bowling.example.org")
        (views(root).first { it.id == R.id.etDescription } as EditText).setText("Ten lanes booked for the evening")
        val street = views(root).first { it.id == R.id.etLocation } as EditText
        // One character per append, so each change reaches the field's listeners as typing would.
        typed.forEach { street.append(it.toString()) }
        val suggestions = views(root).first { it.id == R.id.recyclerLocationResults } as RecyclerView
        // Each poll runs a frame so the suggestion list lays out; the first row is clicked once it
        // shows the full address.
        wait {
            frame()
            suggestions.getChildAt(0)?.takeIf { views(it).any { v -> v is TextView && v.text.toString() == address } }
        }.performClick()
        if (withPhoto) {
            views(root).first { it.id == R.id.cardEventPhoto }.performClick()
            // The photo card asks for an activity result. Its intent is answered with lanes.jpg at
            // 48 by 36, which is why later checks expect width 48.
            val pick = wait { shadowOf(activity).nextStartedActivityForResult }.intent
            pickPhoto(activity, pick, "lanes.jpg", 48, 36)
        }
        return form
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anEventPublishedFromTheFormShowsWithItsPictureAndAddressAndAnEditIsKept() {
        val (activity, _) = openEvents()
        val form = publishForm(activity, true)
        val root = form.requireView()
        // Without a name the form refuses and sends nothing.
        views(root).first { it.id == R.id.btnPublish }.performClick()
        // The name error shows, and the server list below still holds only the picnic.
        assertEquals(View.VISIBLE, views(root).first { it.id == R.id.tvNameError }.visibility)
        assertEquals(1, get("events?top=20").getJSONArray("array").length())
        (views(root).first { it.id == R.id.etName } as EditText).setText("Cub Bowling Night")
        views(root).first { it.id == R.id.btnPublish }.performClick()
        // The confirmation replaces the form and its buttons once the server took the event.
        wait { views(root).firstOrNull { it.id == R.id.layoutButtons && it.visibility == View.GONE } }
        val listed = get("events?top=20").getJSONArray("array")
        val mine = (0 until listed.length()).map { listed.getJSONObject(it) }.first { it.getString("name") == "Cub Bowling Night" }
        // startDate begins with dayText(20), the day the model was given.
        assertTrue(mine.getString("startDate").startsWith(dayText(20)))
        // A new event waits for review: its publisher sees it as pending.
        assertEquals(0, mine.getInt("statusId"))
        val id = mine.getInt("eventId")
        val detail = get("events/$id?gpl=1").getJSONObject("object")
        // The new event's publisher is member 1001, the logged-in member.
        assertEquals(1001, detail.getInt("pubMemberId"))
        assertEquals("https://bowling.example.org", detail.getString("url"))
        assertEquals(address, detail.getString("fullAddress"))
        // The uploaded picture is served as event<id>.jpg; a decoded width of 48 shows the picked
        // photo came through.
        val served = URL(StandInServerRule.baseUrl() + "media/pub/events/event$id.jpg").openStream().use { it.readBytes() }
        assertEquals(48, BitmapFactory.decodeByteArray(served, 0, served.size).width)
        // Closed, the form leaves the list, which now holds the event; a tap opens it.
        views(root).first { it.id == R.id.ivClose }.performClick()
        // Two items: the picnic and the new event.
        val list = wait { views(activity.window.decorView).filterIsInstance<RecyclerView>().firstOrNull { it.id == R.id.recyclerEvents && it.adapter?.itemCount == 2 } }
        // It starts after the picnic, so it is listed second.
        list.scrollToPosition(1)
        // A frame runs on each poll, so the scrolled-to row gets a view holder.
        val row = wait { frame(); list.findViewHolderForAdapterPosition(1)?.itemView }
        assertTrue(views(row).any { it is TextView && it.text.toString() == "Cub Bowling Night" })
        views(row).first { it.id == R.id.cardView }.performClick()
        // The detail counts as ready once the 48-wide picture is shown and the description
        // matches.
        wait {
            views(activity.window.decorView).firstOrNull { it.id == R.id.ivEventPhoto && it.isShown && photo(it)?.width == 48 }
                ?.takeIf { text(activity.window.decorView, R.id.tvEventDetail) == "Ten lanes booked for the evening" }
        }
        // The location line shows the address without its street part.
        assertEquals("Chicago, IL, United States", text(activity.window.decorView, R.id.tvLocation))
        // The publisher's edit opens the form with the event's address and picture.
        views(activity.window.decorView).first { it.id == R.id.layoutEdit }.performClick()
        // Waits until the form under the EventPublishFragment tag is in edit mode and has a view.
        val edit = wait {
            (activity.supportFragmentManager.findFragmentByTag("EventPublishFragment") as? EventPublishFragment)
                ?.takeIf { it.eventEditModel.editingEvent }?.view
        }
        // The edit form must load the event's address and picture before it is changed.
        wait { views(edit).firstOrNull { it.id == R.id.etLocation && (it as TextView).text.toString() == address } }
        wait { views(edit).firstOrNull { it.id == R.id.ivEventPhoto && photo(it)?.width == 48 } }
        views(edit).first { it.id == R.id.btnContinue }.performClick()
        (views(edit).first { it.id == R.id.etDescription } as EditText).setText("Twelve lanes booked for the evening")
        views(edit).first { it.id == R.id.btnPublish }.performClick()
        wait { views(edit).firstOrNull { it.id == R.id.layoutButtons && it.visibility == View.GONE } }
        // Only the description was changed; the address and the photo name stay as they were
        // without the photo being picked again.
        val edited = get("events/$id?gpl=1").getJSONObject("object")
        assertEquals("Twelve lanes booked for the evening", edited.getString("description"))
        assertEquals(address, edited.getString("fullAddress"))
        assertEquals("event$id.jpg", edited.getString("photo"))
    }

    @Test
    fun aNewEventWithoutAPhotoIsNotSent() {
        val (activity, _) = openEvents()
        // With withPhoto false the photo card is never used.
        val form = publishForm(activity, false)
        (views(form.requireView()).first { it.id == R.id.etName } as EditText).setText("Cub Bowling Night")
        views(form.requireView()).first { it.id == R.id.btnPublish }.performClick()
        wait { views(form.requireView()).first { it.id == R.id.tvCardInfo } }
        // The photo card's info text turns into the required note, and the server still lists the
        // picnic alone.
        assertEquals(activity.getString(R.string.required), text(form.requireView(), R.id.tvCardInfo))
        val listed = get("events?top=20").getJSONArray("array")
        assertEquals(listOf("Bear Picnic"), (0 until listed.length()).map { listed.getJSONObject(it).getString("name") })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anAddressTypedInFullAndThenPickedFromTheSuggestionsIsSentWithTheEvent() {
        val (activity, _) = openEvents()
        // The typed text equals the suggestion, so the field already reads the full address before
        // the pick.
        val form = publishForm(activity, true, address)
        (views(form.requireView()).first { it.id == R.id.etName } as EditText).setText("Cub Bowling Night")
        views(form.requireView()).first { it.id == R.id.btnPublish }.performClick()
        // The picked address stands: the form does not ask for the location again.
        assertEquals(activity.getString(R.string.location_hint), text(form.requireView(), R.id.tvLocationError))
        // Polls until the server lists the event under its name.
        val mine = wait {
            val listed = get("events?top=20").getJSONArray("array")
            (0 until listed.length()).map { listed.getJSONObject(it) }.firstOrNull { it.getString("name") == "Cub Bowling Night" }
        }
        assertEquals(address, get("events/${mine.getInt("eventId")}?gpl=1").getJSONObject("object").getString("fullAddress"))
    }

    @Test
    fun westOfGreenwichTheListAndTheDetailShowTheEventOnItsOwnDay() {
        val zone = TimeZone.getDefault()
        // Chicago becomes the default zone; the finally block restores the host's zone for later
        // tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"))
        try {
            val (activity, list) = openEvents()
            val utc = TimeZone.getTimeZone("UTC")
            // The event is on the day the server names, whatever the device's zone.
            assertEquals(SimpleDateFormat("d").apply { timeZone = utc }.format(day(10)), text(list.getChildAt(0), R.id.tvEventDay))
            views(list.getChildAt(0)).first { it.id == R.id.cardView }.performClick()
            // day(10) is a UTC midnight, which in Chicago falls on the previous evening (UTC-6 or
            // UTC-5). A local format would show the day before, so the expected text is formatted
            // in UTC.
            val onItsDay = SimpleDateFormat("MMM d yyyy").apply { timeZone = utc }.format(day(10))
            wait { views(activity.window.decorView).firstOrNull { it.id == R.id.tvCalendar && (it as TextView).text.startsWith(onItsDay) } }
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
