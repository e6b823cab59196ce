/*
 * Robolectric tests of opening a member's profile, either from the members grid or from a link the
 * system passes to the running activity. The tests check the title, the description, the favourite
 * toggle, which photos are listed, and the inactive page shown for a blocked member. openLink
 * calls onNewIntent on the activity, since no system can route a link here. Every check that waits
 * on the server goes through server.await, whose block yields null until the view it looks for is
 * shown.
 */
package com.velsavo.BiggerCity.profiles

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.start
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.top
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.views
import com.velsavo.BiggerCity.server.StandInServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class ProfileViewTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server rule.
     */
    @get:Rule
    val server = StandInServerRule()

    @Test
    fun aGridTapOpensTheMembersProfileAndItsFavouriteButtonAddsTheFavourite() {
        val activity = start(server, "bearhug", "honey123")
        // Only a grid with the citizens id that already has child rows is taken, so the first tile
        // is there to read and tap.
        val grid = views(activity.window.decorView).filterIsInstance<RecyclerView>()
            .first { it.id == R.id.recyclerCitizens && it.childCount > 0 }
        val item = grid.getChildAt(0)
        // The tile's username is read before the tap, so it can be compared with the action bar
        // title once the profile opens.
        val username = (views(item).first { it.id == R.id.tvUsernameTitle } as TextView).text.toString()
        item.performClick()
        // The profile container lands in the main fragment slot once the tap has been handled.
        val container = server.await {
            activity.supportFragmentManager.findFragmentById(R.id.mainFragHook) as? ProfileFragContainer
        }!!
        assertEquals(username, activity.supportActionBar?.title)
        // Yields the favourite flipper only while it is shown, and null before the profile's page
        // is up.
        val favs = { container.view?.let { v -> views(v).firstOrNull { it.id == R.id.flipperFavs && it.isShown } } as ViewFlipper? }
        // the tap waits for the profile's own answer: it carries vFaved, and landing after the
        // favourite's answer it would show the member unfavoured again
        val loaded = { views(container.requireView()).none { it.id == R.id.pbLoadingDetails && it.isShown } }
        // Child 0 is the not-yet-favoured state, read only after the loading spinner is gone.
        assertEquals(0, server.await { favs()?.takeIf { loaded() } }!!.displayedChild)
        views(container.requireView()).first { it.id == R.id.ivFavsAdd && it.isShown }.performClick()
        // Child 1 is the favoured state, which appears once the add-favourite answer is back.
        server.await { if (favs()?.displayedChild == 1) true else null }
    }

    @Test
    fun aCitizensLinkOpensTheMembersProfileWithItsDescription() {
        val activity = start(server, "bearhug", "honey123")
        openLink(activity, 1007)
        // torontocub's description in stubs/server/data.json
        val desc = "Friendly cub from Toronto who loves hockey, hiking and brunch."
        // The wait ends only when the about-me text equals the description, not as soon as the
        // view exists.
        val about = server.await {
            activity.top<ProfileFragContainer>()?.view?.let { v ->
                views(v).filterIsInstance<TextView>().firstOrNull { it.id == R.id.tvAboutMe && it.text.toString() == desc }
            }
        }
        assertEquals(desc, about!!.text.toString())
        assertEquals("torontocub", activity.supportActionBar?.title)
    }

    @Test
    fun aPrivatePhotoIsListedOnlyForAMemberWhoHoldsTheKey() {
        val activity = start(server, "bearhug", "honey123")
        // cubby gave bearhug the key: the private photo shows, the premium-only one does not
        openLink(activity, 1002)
        assertEquals("Photos (1)", photosTitle(activity))
        // torontocub gave none: neither shows
        openLink(activity, 1007)
        assertEquals("Photos (0)", photosTitle(activity))
    }

    @Test
    fun aBlockedMembersLinkShowsThePageInactive() {
        val activity = start(server, "bearhug", "honey123")
        // Member 1010 is blocked.
        openLink(activity, 1010)
        // The inactive notice must be shown, not only present in the layout.
        server.await {
            activity.top<ProfileFragContainer>()?.view?.let { v -> views(v).firstOrNull { it.id == R.id.tvInactive && it.isShown } }
        }
        // With the page inactive, the message button is not shown.
        assertFalse(views(activity.top<ProfileFragContainer>()!!.requireView()).any { it.id == R.id.ivEnote && it.isShown })
    }

    /** The system hands a tapped link to the running (singleTask) activity; done here by code. */
    private fun openLink(activity: MainActivity, memberId: Int) {
        // The member id is the link's last path segment.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com/citizens/$memberId"))
        // onNewIntent is protected on the activity, so it is called through reflection with an
        // explicit Intent parameter type.
        ReflectionHelpers.callInstanceMethod<Unit>(activity, "onNewIntent", ClassParameter.from(Intent::class.java, link))
    }

    /**
     * The title is polled until it has text, so the empty view shown before the photos load is
     * skipped.
     */
    private fun photosTitle(activity: MainActivity): String = server.await {
        activity.top<ProfileFragContainer>()?.view?.let { v ->
            views(v).filterIsInstance<TextView>().firstOrNull { it.id == R.id.tvPhotosTitle && it.text.isNotEmpty() }?.text?.toString()
        }
    }!!
}
