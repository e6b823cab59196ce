package com.velsavo.BiggerCity.utils

import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.tabs.TabLayout
import com.velsavo.BiggerCity.BiggerCityApplication
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.menu
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.start
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.top
import com.velsavo.BiggerCity.search.SearchFrag
import com.velsavo.BiggerCity.search.SearchUsernameFrag
import com.velsavo.BiggerCity.server.StandInServerRule
import com.velsavo.BiggerCity.volley.VolleyRestClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UtilitiesRulesTest {
    @get:Rule
    val server = StandInServerRule()

    @Test
    @Config(qualifiers = "en-rGB")
    fun unitsAndConversions() {
        val ctx = Robolectric.buildActivity(AppCompatActivity::class.java).get()
        // No stored choice: the device country picks the system; a stored one stands.
        assertEquals(Globals.UNITS_IMPERIAL, Utilities.getUnits(-1, ctx))
        assertEquals(Globals.UNITS_METRIC, Utilities.getUnits(Globals.UNITS_METRIC, ctx))
        // 71.0 inches gives 5' 11". 71.6 must come out as 6' 0", so the inches are rounded to a
        // whole 72 before the split into feet.
        assertEquals("5' 11\"", Utilities.getHeightFtIn(71.0))
        assertEquals("6' 0\"", Utilities.getHeightFtIn(71.6))
        // 71 in × 2.54 = 180.34 cm, shown as 180. 200 lb × 0.4536 ≈ 90.7 kg, shown as 91.
        assertEquals("180", Utilities.getHeightCm(71))
        assertEquals("91", Utilities.getWeightKg(200.0))
        // 200 lb = 14 × 14 lb + 4 lb, which gives 14 st 4 lb.
        assertEquals("14 st 4 lb", Utilities.getWeightStones(ctx, 200.0))
    }

    @Test
    fun mediaUrlsFollowTheServerSetting() {
        // Each expected value is built with VolleyRestClient.mediaUrl, so the test holds for
        // whatever server that is set to.
        assertEquals(VolleyRestClient.mediaUrl("pub/index/a1.jpg"), Utilities.getIndexThumb("a1.jpg"))
        assertEquals(VolleyRestClient.mediaUrl("prot/galleries/photos/g.jpg"),
            Utilities.getPhoto("https://cdn.any-host.example/media/prot/galleries/photos/", "g.jpg"))
        // With false, the event image gets a ?h=300 query.
        assertEquals(VolleyRestClient.mediaUrl("pub/events/e.jpg") + "?h=300", Utilities.getEventImage("e.jpg", false))
        // A null first code with a lower-case second one still gives a flag. Equal codes with
        // false give an empty string.
        assertEquals("\uD83C\uDDE8\uD83C\uDDE6", Utilities.getCountryFlag(null, "ca", true))
        assertEquals("", Utilities.getCountryFlag("CA", "CA", false))
    }

    @Test
    fun limitAlertOffersTheChoicesThatFit() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // An AppCompat AlertDialog needs an AppCompat theme on its activity, and the theme must be
        // set before setup() runs onCreate.
        controller.get().setTheme(R.style.BcpiTheme)
        val activity = controller.setup().get()
        val calls = ArrayList<String>()
        val handler = object : LimitReachedResponseHandler() {
            override fun onResponse(purgeOldest: Boolean) { calls.add("purge") }
            override fun upgradeCallback() { calls.add("upgrade") }
            override fun manageCallback() { calls.add("manage") }
        }

        // Favorites with an upgrade: purge and retry, upgrade, manage the list.
        Utilities.displayLimitReachedAlert(activity, Globals.LIMIT_REACHED_TYPE.FAVS, 1, 100, 100, 500, "bob", handler)
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        for (which in intArrayOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE)) {
            // Each click dismisses the dialog, so it is shown again before the next button is
            // clicked.
            if (!dialog.isShowing) dialog.show()
            dialog.getButton(which).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
        // Positive leads to the upgrade, neutral to managing the list, and negative to purge and
        // retry.
        assertEquals(listOf("upgrade", "manage", "purge"), calls)

        // Photos with no upgrade left: only try again or cancel.
        calls.clear()
        Utilities.displayLimitReachedAlert(activity, Globals.LIMIT_REACHED_TYPE.PHOTOS, 1, 50, 50, 0, "bob", handler)
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // With 0 as the sixth argument, the neutral button is hidden and negative only cancels, so
        // no callback runs.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).visibility != View.VISIBLE)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), calls)
    }

    @Test
    @Config(application = BiggerCityApplication::class)
    fun aUsernameTypedOnAHardwareKeyboardStaysInTheSearchField() {
        val activity = start(server, "bearhug", "honey123")
        menu(activity, R.id.menuSearch)
        server.await { activity.top<SearchFrag>() }!!.requireView().findViewById<TabLayout>(R.id.tabLayout)
            .getTabAt(SearchFrag.SearchTabIndex.USERNAME)!!.select()
        val field = server.await { activity.top<SearchUsernameFrag>() }!!.requireView().findViewById<EditText>(R.id.etSearch)
        field.requestFocus()
        // The device hands each key first to the views before the keyboard app (pre-IME), then to
        // the focused view; that input stage cannot run here and is done by code.
        val root = activity.window.decorView
        for (c in "toronto") {
            for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
                // KEYCODE_A to KEYCODE_Z are consecutive, so c - 'a' is the offset of each
                // letter's key code.
                val event = KeyEvent(action, KeyEvent.KEYCODE_A + (c - 'a'))
                // A view that consumes the key before the keyboard app stops it there. Otherwise
                // the key goes through normal dispatch to the focused field.
                if (!root.dispatchKeyEventPreIme(event)) root.dispatchKeyEvent(event)
            }
        }
        assertEquals("toronto", field.text.toString())
    }
}
