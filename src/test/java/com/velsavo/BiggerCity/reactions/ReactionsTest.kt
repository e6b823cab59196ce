/*
 * Drives the app under Robolectric against the server behind StandInServerRule to check reactions.
 * It covers a reaction chosen from the Buzz feed's bar, a tap that likes and a second tap that
 * takes it back, a "lol" added to a chat message and removed, and the message menu shown to a
 * member who does not own the chat. Each test logs in through EditProfileTest's shared helpers and
 * acts on real views with clicks or dispatched touch events. It then polls with server.await until
 * the adapter or view tree shows the result, and reads the server's own record through serverGet,
 * so both the screen and the stored data are checked.
 */
package com.velsavo.BiggerCity.reactions

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.NewsfeedAdapter
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.call
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.fragments
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.jwtOf
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.rows
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.serverGet
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.start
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
class ReactionsTest {
    /**
     * The rule reloads the server's data before each test and closes the test's activities after
     * it, so every test starts from the same seeded members and posts.
     */
    @get:Rule
    val server = StandInServerRule()

    /** Runs the main looper's clock on a frame, so that layout passes and their listeners run. */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** The Buzz feed's row of cubby's album photos, scrolled to and drawn. */
    private fun cubbysPhotos(activity: MainActivity): RecyclerView.ViewHolder = server.await {
        // The frame runs first on every turn so the feed's list has bound rows before it is
        // searched; until the feed loads, the lookup yields null and await tries again.
        frame()
        views(activity.window.decorView).filterIsInstance<RecyclerView>().firstOrNull { it.adapter is NewsfeedAdapter }?.let { list ->
            val feed = list.adapter as NewsfeedAdapter
            // The row is found by its item's username and actionKey rather than a fixed position,
            // so the order the feed arrives in does not matter.
            val at = (0 until feed.itemCount).firstOrNull { feed.getItem(it).username == "cubby" && feed.getItem(it).actionKey == "A1002" }
            // scrollToPosition only asks for a layout, so findViewHolderForAdapterPosition returns
            // null until a later frame has laid the row out; await repeats until it is there.
            at?.let { list.scrollToPosition(it); list.findViewHolderForAdapterPosition(it) }
        }
    }!!

    /**
     * The event is dispatched with the given x and y as they stand, in the receiving view's
     * coordinates, and recycled once delivered.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) =
        MotionEvent.obtain(0, 0, action, x, y, 0).also { view.dispatchTouchEvent(it) }.recycle()

    @Test
    fun aReactionChosenInTheFeedIsCountedAndItsReactorsAreListed() {
        // Logs in as bearhug; switching the bottom navigation to Buzz is what loads the feed.
        val activity = start(server, "bearhug", "honey123")
        views(activity.window.decorView).filterIsInstance<BottomNavigationView>().first().selectedItemId = R.id.menuBuzz
        val row = cubbysPhotos(activity)
        // oakbear loved cubby's first photo already (data.json); the feed counts it for the row.
        assertEquals(1, (row.bindingAdapter as NewsfeedAdapter).getItem(row.bindingAdapterPosition).reactTotal)
        // A long press opens the reaction bar; the finger moves onto "love" (the bar's image 2) and lifts.
        row.itemView.findViewById<View>(R.id.layoutButton).performLongClick()
        val love = server.await {
            frame()
            // Only an image whose bar is on screen counts, which keeps images of any bar not
            // currently shown out of the match.
            views(activity.window.decorView).filterIsInstance<ImageView>().firstOrNull { it.tag == 2 && (it.parent as View).isShown }
        }!!
        // The finger's point is the centre of the love image, taken as the bar's screen left plus
        // the image's x within the bar plus half its width; for a bar at 40, image x 120 and width
        // 48, x is 40 + 120 + 24 = 184.
        val bar = love.parent as View
        val at = IntArray(2).also { bar.getLocationOnScreen(it) }
        val x = at[0] + love.x + love.width / 2f
        val y = at[1] + bar.height / 2f
        // The MOVE and UP go to the bar's parent, not to the bar or the image, both at the same
        // point.
        val touched = bar.parent as View
        touch(touched, MotionEvent.ACTION_MOVE, x, y)
        touch(touched, MotionEvent.ACTION_UP, x, y)
        // Waiting for the total to go from 1 to 2 means the server has taken bearhug's reaction
        // and the item was updated.
        val item = server.await {
            frame()
            (row.bindingAdapter as NewsfeedAdapter).getItem(row.bindingAdapterPosition).takeIf { it.reactTotal == 2 }
        }!!
        assertEquals(2, item.getvReact())
        // The server lists both reactors with the love value, bearhug first.
        val held = serverGet("reactions/1/10021?top=20").getJSONArray("results")
        assertEquals(listOf("bearhug" to 2, "oakbear" to 2),
            (0 until held.length()).map { held.getJSONObject(it).let { r -> r.getString("username") to r.getInt("reaction") } })
        // A tap on the row's count opens the reactions dialog with both reactors.
        cubbysPhotos(activity).itemView.findViewById<View>(R.id.layoutReactionDetails).performClick()
        val list = server.await {
            frame()
            // The dialog's views live in its own window, not the activity's decor view, so the
            // list is sought there; an item count of 2 waits until both reactors have loaded.
            fragments(activity.supportFragmentManager).filterIsInstance<ReactionsDialogFragment>().firstOrNull()?.dialog?.window?.decorView
                ?.let { d -> views(d).filterIsInstance<RecyclerView>().firstOrNull { (it.adapter?.itemCount ?: 0) == 2 } }
        }!!
        // The dialog shows one row at a time here: each is scrolled to in turn.
        val names = (0 until 2).map { i ->
            list.scrollToPosition(i)
            // Each holder exists only after a frame has laid out the scrolled-to row, hence the
            // await per row.
            server.await { frame(); list.findViewHolderForAdapterPosition(i) }!!.itemView.findViewById<TextView>(R.id.tvUsernameTitle).text.toString()
        }
        assertEquals(listOf("bearhug", "oakbear"), names)
    }

    @Test
    fun aTapLikesAndASecondTapTakesTheReactionBack() {
        val activity = start(server, "bearhug", "honey123")
        views(activity.window.decorView).filterIsInstance<BottomNavigationView>().first().selectedItemId = R.id.menuBuzz
        val row = cubbysPhotos(activity)
        // The adapter and position are kept from the first holder so the item can be read after
        // the row rebinds.
        val feed = row.bindingAdapter as NewsfeedAdapter
        val at = row.bindingAdapterPosition
        row.itemView.findViewById<View>(R.id.layoutButton).performClick()
        // The first tap adds bearhug's reaction: the total goes from 1 to 2 and the member's own
        // value reads 0.
        server.await { frame(); feed.getItem(at).takeIf { it.reactTotal == 2 && it.getvReact() == 0 } }
        cubbysPhotos(activity).itemView.findViewById<View>(R.id.layoutButton).performClick()
        // The second tap takes it back: the total returns to 1 and the member's own value reads
        // -1.
        server.await { frame(); feed.getItem(at).takeIf { it.reactTotal == 1 && it.getvReact() == -1 } }
        val held = serverGet("reactions/1/10021?top=20").getJSONArray("results")
        assertEquals("oakbear", held.getJSONObject(0).getString("username"))
        assertEquals(1, held.length())
    }

    @Test
    fun aLolOnAMessageIsCountedAndASecondTapTakesItBack() {
        // cubby sends bearhug (member 1001) a message through the API first; its enoteId is the
        // key the message's reactions are stored under.
        val sent = call("POST", "messages", jwtOf("cubby", "pass1234"), JSONObject().put("toMemberId", "1001").put("message", "Bowling tonight?")
            .put("photosList", "").put("msgType", 0).put("sendingTime", "1")).getJSONObject("results").getInt("enoteId")
        val activity = start(server, "bearhug", "honey123")
        views(activity.window.decorView).filterIsInstance<BottomNavigationView>().first().selectedItemId = R.id.menuMessages
        // Opens the first chat in the messages list, the one this message started.
        rows(server, activity, R.id.recyclerEnotes).getChildAt(0).performClick()
        // A long press on the message opens its reaction bar; "lol" is tapped there.
        val lol = {
            server.await {
                frame()
                // The message is found by its shown text, so the long press lands on the bubble of
                // this message.
                views(activity.window.decorView).firstOrNull { it is TextView && it.text.toString() == "Bowling tonight?" && it.isShown }
            }!!.performLongClick()
            server.await { frame(); views(activity.window.decorView).firstOrNull { it.id == R.id.reactionLol && it.isShown } }!!.performClick()
        }
        // The message's row shows the reactions it holds, one badge a type.
        val badges = { views(activity.window.decorView).firstOrNull { it.id == R.id.layoutReactionDetails && it.isShown } }
        lol()
        server.await {
            frame()
            // Waits until the badges hold exactly one image, drawn from the lol resource as
            // Robolectric's shadow records it.
            badges()?.let { views(it).filterIsInstance<ImageView>().singleOrNull { v -> shadowOf(v.drawable).createdFromResId == R.drawable.lol } }
        }
        val held = serverGet("reactions/7/$sent?top=20").getJSONArray("results")
        assertEquals(1, held.length())
        assertEquals("bearhug", held.getJSONObject(0).getString("username"))
        // The server keeps bearhug's reaction with the value 5 the lol is stored as.
        assertEquals(5, held.getJSONObject(0).getInt("reaction"))
        lol()
        // After the second lol the badge layout is no longer shown, so badges() returns null and
        // the wait ends.
        server.await { frame(); if (badges() == null) true else null }
        assertEquals(0, serverGet("reactions/7/$sent?top=20").getJSONArray("results").length())
    }

    @Test
    fun aMessageMenuOffersNoDeleteRowToAMemberWhoDoesNotOwnTheChat() {
        // Only the chat's first message is needed; the returned id is not used here.
        call("POST", "messages", jwtOf("cubby", "pass1234"), JSONObject().put("toMemberId", "1001").put("message", "Bowling tonight?")
            .put("photosList", "").put("msgType", 0).put("sendingTime", "1"))
        val activity = start(server, "bearhug", "honey123")
        views(activity.window.decorView).filterIsInstance<BottomNavigationView>().first().selectedItemId = R.id.menuMessages
        rows(server, activity, R.id.recyclerEnotes).getChildAt(0).performClick()
        server.await {
            frame()
            views(activity.window.decorView).firstOrNull { it is TextView && it.text.toString() == "Bowling tonight?" && it.isShown }
        }!!.performLongClick()
        // The menu is open once its Copy row shows; only a group's owner may delete a message.
        server.await { frame(); views(activity.window.decorView).firstOrNull { it.id == R.id.layoutCopy && it.isShown } }
        // The check runs only after the Copy row shows, so an absent Delete row means the menu
        // left it out, not that the menu had not opened yet.
        assertFalse(views(activity.window.decorView).any { it.id == R.id.layoutDelete && it.isShown })
    }
}
