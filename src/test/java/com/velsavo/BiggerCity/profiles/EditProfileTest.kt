package com.velsavo.BiggerCity.profiles

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.tabs.TabLayout
import com.velsavo.BiggerCity.ClientRegisterCallback
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.more.MoreFragment
import com.velsavo.BiggerCity.search.SelectLocationFragment
import com.velsavo.BiggerCity.server.StandInServerRule
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Session
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class EditProfileTest {
    @get:Rule
    val server = StandInServerRule()

    companion object {
        // Depth-first list of v and all its descendants, with each parent before its children.
        fun views(v: View): List<View> =
            listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

        // Every fragment, each one followed by its own nested child fragments, so nesting at any
        // depth is included.
        fun fragments(fm: FragmentManager): List<Fragment> =
            fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

        /** A finger pulled from the top of the view a long way down, as for a pull to refresh. */
        fun pullDown(pull: View) {
            // Each event gets its time from uptimeMillis with a down time of 0 and sits at the
            // view's horizontal middle.
            fun touch(action: Int, y: Float) = pull.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, pull.width / 2f, y, 0))
            touch(MotionEvent.ACTION_DOWN, 10f)
            // Twenty moves 40 pixels apart, so y runs 50, 90, and so on up to 810, and the last
            // move ends where the lift happens.
            for (k in 1..20) touch(MotionEvent.ACTION_MOVE, 10f + 40 * k)
            touch(MotionEvent.ACTION_UP, 810f)
        }

        // Takes the last match with a live view in the flattened list, which skips fragments whose
        // views are already gone after a pop.
        inline fun <reified T : Fragment> MainActivity.top(): T? =
            fragments(supportFragmentManager).filterIsInstance<T>().lastOrNull { it.view != null }

        /** Logs in as the app does on start, then starts MainActivity and waits for its grid. */
        fun start(server: StandInServerRule, username: String, password: String): MainActivity {
            val context = RuntimeEnvironment.getApplication()
            val auth = Authentication(context)
            auth.username = username
            auth.password = password
            // A second login in the same test must not count as fresh.
            Session.lastLogin = 0
            var loggedIn = false
            Session.loginUser(context, object : ClientRegisterCallback() {
                override fun callback() {
                    loggedIn = true
                }
            })
            server.await { if (loggedIn) true else null }
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Waits until the citizen grid has rows, so the first screen has loaded its data
            // before a test starts.
            rows(server, activity, R.id.recyclerCitizens)
            return activity
        }

        /** The newest alert shown and still open, other than that one. */
        fun dialog(server: StandInServerRule, not: AlertDialog? = null): AlertDialog =
            server.await { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing && it !== not } }!!

        /** The shown list of that id once its rows are laid out. */
        fun rows(server: StandInServerRule, activity: MainActivity, id: Int): RecyclerView = server.await {
            // A list with no laid-out rows does not count yet, so await keeps trying until data
            // has arrived.
            views(activity.window.decorView).filterIsInstance<RecyclerView>().firstOrNull { it.id == id && it.isShown && it.childCount > 0 }
        }!!

        /** More tab -> tap on the own photo -> "edit profile" in its popup; the loaded editor. */
        fun openEditor(server: StandInServerRule, activity: MainActivity): UpdateProfileFragment {
            views(activity.window.decorView).filterIsInstance<BottomNavigationView>().first().selectedItemId = R.id.menuMore
            val more = server.await { activity.top<MoreFragment>() }!!
            // The photo tap opens a popup menu, which ShadowPopupMenu returns as the latest one.
            more.requireView().findViewById<View>(R.id.ivProfilePhoto).performClick()
            pick(ShadowPopupMenu.getLatestPopupMenu(), R.id.menuEditProfile)
            return server.await {
                // The editor counts as loaded only when its scroll view is visible.
                activity.top<UpdateProfileFragment>()
                    ?.takeIf { it.requireView().findViewById<View>(R.id.svEditProfile).visibility == View.VISIBLE }
            }!!
        }

        fun pick(popup: PopupMenu, id: Int) {
            // Calls the popup's click listener with the item directly, without showing or tapping
            // the popup itself.
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(id))
        }

        /** An options-menu item as the toolbar sends it to the activity's menu providers. */
        fun menu(activity: MainActivity, id: Int) {
            // Goes through the activity, so whichever menu provider handles the id receives it, as
            // it would from the toolbar.
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(id))
        }

        /** GET path on the stand-in server with the app's token, as the app would. */
        fun serverGet(path: String): JSONObject {
            val c = URL(StandInServerRule.baseUrl() + path).openConnection() as HttpURLConnection
            // The token is the one the app stored at its own login, so the request is made as the
            // logged-in member.
            c.setRequestProperty("Authorization", "Bearer " + Authentication(RuntimeEnvironment.getApplication()).jwt)
            return c.inputStream.use { JSONObject(it.readBytes().toString(Charsets.UTF_8)) }
        }

        /** One call to the stand-in server as another member's app would make it; gives the envelope. */
        fun call(method: String, path: String, jwt: String?, body: JSONObject? = null): JSONObject {
            val c = URL(StandInServerRule.baseUrl() + path).openConnection() as HttpURLConnection
            c.requestMethod = method
            // Without a jwt the request goes out with no Authorization header, as for a login.
            if (jwt != null) c.setRequestProperty("Authorization", "Bearer $jwt")
            if (body != null) {
                c.doOutput = true
                c.setRequestProperty("Content-Type", "application/json")
                // The JSON text is written as UTF-8, the Kotlin default for toByteArray.
                c.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            // HttpURLConnection.inputStream throws on an error status, so an error reply fails the
            // call and returns no envelope.
            return JSONObject(c.inputStream.bufferedReader().readText())
        }

        /**
         * The gallery cannot run here: the photo the member picks (a blue JPEG of the given size) is
         * put in the device's media store, and its uri is handed back as the picker's result.
         */
        fun pickPhoto(activity: Activity, pick: Intent, name: String, width: Int, height: Int) {
            val uri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, name)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            })!!
            activity.contentResolver.openOutputStream(uri)!!.use {
                // The file is a solid blue image of width x height, compressed as JPEG at quality
                // 90.
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.JPEG, 90, it)
            }
            // Delivers the uri as the RESULT_OK result of the given pick intent, as if the member
            // had chosen that photo.
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
        }

        // Logs in over HTTP and takes results.tokens.jwt from the reply, for acting as that member
        // through call.
        fun jwtOf(username: String, password: String): String =
            call("POST", "account/login", null, JSONObject().put("username", username).put("password", password))
                .getJSONObject("results").getJSONObject("tokens").getString("jwt")
    }

    @Test
    fun anIntroSavedInItsEditorIsHeldByTheServerAndShownInTheEditor() {
        val activity = start(server, "bearhug", "honey123")
        val editor = openEditor(server, activity)
        editor.requireView().findViewById<View>(R.id.btnEditIntro).performClick()
        val intro = server.await { activity.top<UpdateProfileIntroFrag>() }!!.requireView()
        val desc = "Easygoing bear who loves lake walks and good coffee."
        intro.findViewById<EditText>(R.id.etHeadline).setText("Warm bear in Chicago")
        intro.findViewById<EditText>(R.id.etDesc).setText(desc)
        // Save goes through the options menu while the intro editor is in front.
        menu(activity, R.id.menuSave)
        val shown = { editor.requireView().findViewById<TextView>(R.id.tvHeadline).text.toString() }
        // The editor's headline changing shows that the save has come back.
        server.await { if (shown() == "Warm bear in Chicago") true else null }
        assertEquals(desc, editor.requireView().findViewById<TextView>(R.id.tvDesc).text.toString())
        // The server copy must match as well as the screen.
        val details = serverGet("user/profile/edit").getJSONObject("results").getJSONObject("details")
        assertEquals("Warm bear in Chicago", details.getString("headline"))
        assertEquals(desc, details.getString("desc"))
    }

    @Test
    fun basicsSavedInTheirEditorAreHeldByTheServerAndShownAfterReopeningTheEditor() {
        val activity = start(server, "bearhug", "honey123")
        val editor = openEditor(server, activity)
        editor.requireView().findViewById<View>(R.id.btnEditBasics).performClick()
        val basics = server.await { activity.top<UpdateProfileBasicsFrag>() }!!.requireView()
        basics.findViewById<EditText>(R.id.etUsername).setText("bearhugger")
        // Turns the birthday switch off; the server's birthdayList is checked below to follow it.
        basics.findViewById<CompoundButton>(R.id.swBirthday).isChecked = false
        menu(activity, R.id.menuSave)
        // The basics editor closes once the save is done.
        server.await { if (activity.top<UpdateProfileBasicsFrag>() == null) true else null }
        // the back key
        @Suppress("DEPRECATION") activity.onBackPressed()
        // Waits until the editor is gone, so openEditor below builds a new one and loads it again.
        server.await { if (activity.top<UpdateProfileFragment>() == null) true else null }
        val reopened = openEditor(server, activity)
        assertEquals("bearhugger", reopened.requireView().findViewById<TextView>(R.id.tvUsername).text.toString())
        val held = serverGet("user/profile/edit").getJSONObject("results")
        assertEquals("bearhugger", held.getString("username"))
        assertFalse(held.getBoolean("birthdayList"))
        // the next login goes under the new name
        assertEquals("bearhugger", Authentication(activity).username)
    }

    @Test
    fun aTakenUsernameIsRefusedByTheServerInBasics() {
        val activity = start(server, "bearhug", "honey123")
        val editor = openEditor(server, activity)
        editor.requireView().findViewById<View>(R.id.btnEditBasics).performClick()
        // cubby is another account these tests log in as, so the name is already in use.
        server.await { activity.top<UpdateProfileBasicsFrag>() }!!.requireView().findViewById<EditText>(R.id.etUsername).setText("cubby")
        menu(activity, R.id.menuSave)
        val alert = server.await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }!!
        assertEquals("This username is taken.", alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The refused save leaves the name held by the server unchanged.
        assertEquals("bearhug", serverGet("user/profile/edit").getJSONObject("results").getString("username"))
    }

    @Test
    fun optionsSavedInTheirEditorAreHeldByTheServerAndShownInTheEditor() {
        val activity = start(server, "cubby", "pass1234")
        val editor = openEditor(server, activity)
        editor.requireView().findViewById<View>(R.id.btnEditOptions).performClick()
        val options = server.await { activity.top<UpdateProfileOptionsFrag>() }!!.requireView()
        options.findViewById<CompoundButton>(R.id.swFlirts).isChecked = false
        menu(activity, R.id.menuSave)
        server.await { if (activity.top<UpdateProfileOptionsFrag>() == null) true else null }
        // The options editor closes on save, and the editor's summary shows the disabled label.
        assertEquals(activity.getString(R.string.disabled), editor.requireView().findViewById<TextView>(R.id.tvFlirts).text.toString())
        assertFalse(serverGet("user/profile/edit").getJSONObject("results").getBoolean("allowFlirts"))
    }

    @Test
    fun theGoalsPickersAreTitledWithTheListTheyEdit() {
        val activity = start(server, "bearhug", "honey123")
        val editor = openEditor(server, activity)
        editor.requireView().findViewById<View>(R.id.btnEditGoals).performClick()
        val goals = server.await { activity.top<UpdateProfileGoalsFrag>() }!!.requireView()
        // Each pair is a goals field and the string its picker's title must carry.
        for ((field, title) in listOf(R.id.inputInterestedIn to R.string.interested_in, R.id.inputBuilds to R.string.build)) {
            goals.findViewById<View>(field).performClick()
            val picker = dialog(server)
            assertEquals(activity.getString(title), picker.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
            // Cancels the picker and waits until it is gone, so the next dialog() call cannot
            // return it again.
            picker.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            server.await { if (!picker.isShowing) true else null }
        }
    }

    @Test
    fun previewShowsTheOwnProfile() {
        val activity = start(server, "bearhug", "honey123")
        openEditor(server, activity)
        menu(activity, R.id.menuPreview)
        server.await { activity.top<ProfileFragContainer>() }
        // takeIf makes await keep trying until the title has become the member's name.
        assertEquals("bearhug", server.await { activity.supportActionBar?.title?.toString()?.takeIf { it == "bearhug" } })
    }

    @Test
    fun aTravelPlanToAPlaceWithAMethodAndLookedForChoicesIsSavedShownInTheEditorAndDeleted() {
        val activity = start(server, "bearhug", "honey123")
        val editor = openEditor(server, activity)
        editor.requireView().findViewById<View>(R.id.btnAddTravel).performClick()
        val travel = server.await { activity.top<UpdateProfileAddTravelFrag>() }!!
        val form = travel.requireView()
        // The second method tab; the saved plan is checked below for methodId 1.
        form.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.view.performClick()
        // One arrival chip and two looked-for chips. The two looked-for chips appear joined in the
        // row and as lookingFor on the server.
        for (chip in listOf(R.id.chipArriving1, R.id.chipLookFor0, R.id.chipLookFor3)) form.findViewById<View>(chip).performClick()
        form.findViewById<View>(R.id.inputLocation).performClick()
        val picker = server.await { activity.top<SelectLocationFragment>() }!!.requireView()
        val typed = picker.findViewById<EditText>(R.id.etSearch)
        "Denver".forEach { typed.append(it.toString()) }
        // Takes the first search result once the list has rows.
        rows(server, activity, R.id.listSearch).getChildAt(0).performClick()
        val select = picker.findViewById<View>(R.id.btnSelect)
        // The select button becomes visible only after a place is chosen.
        server.await { if (select.visibility == View.VISIBLE) true else null }
        select.performClick()
        server.await { if (activity.top<SelectLocationFragment>() == null) true else null }
        // arrival and departure: the day the picker opens on, confirmed
        for (field in listOf(R.id.inputArrival, R.id.inputDeparture)) {
            form.findViewById<View>(field).performClick()
            // The date picker is a child of the travel fragment under the tag datePicker. The
            // helper waits for its view before pressing confirm.
            val day = server.await { (travel.childFragmentManager.findFragmentByTag("datePicker") as? MaterialDatePicker<*>)?.view }!!
            day.findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
            // Waits for the picker to close so the next field opens a new one.
            server.await { if (travel.childFragmentManager.findFragmentByTag("datePicker") == null) true else null }
        }
        menu(activity, R.id.menuSave)
        val row = rows(server, activity, R.id.recyclerTravel).getChildAt(0)
        assertEquals("Denver, CO", row.findViewById<TextView>(R.id.tvLocation).text.toString())
        // The two looked-for choices are shown joined by a white bullet.
        assertEquals("Cultural Tour Guide \u25E6 Nightlife", row.findViewById<TextView>(R.id.tvLookFor).text.toString())
        // The arrival icon is checked by the resource it was created from.
        assertEquals(R.drawable.ic_traveling, shadowOf(row.findViewById<ImageView>(R.id.ivArrival).drawable).createdFromResId)
        val plan = travelPlans().getJSONObject(0)
        assertEquals(1, plan.getInt("methodId"))
        // The server keeps both looked-for choices as one pipe-separated string.
        assertEquals("250|253", plan.getString("lookingFor"))
        assertEquals("Denver", plan.getString("city"))
        row.findViewById<View>(R.id.btnDelete).performClick()
        dialog(server).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Polled, because the delete reaches the server asynchronously.
        server.await { if (travelPlans().length() == 0) true else null }
    }

    private fun travelPlans() = serverGet("user/profile/edit").getJSONObject("results").getJSONObject("details").getJSONArray("travel")

    @Test
    fun aSocialLinkOnAListedPlatformIsAddedAfterATooShortNameIsRefusedAndDeleted() {
        val activity = start(server, "bearhug", "honey123")
        val editor = openEditor(server, activity)
        editor.requireView().findViewById<View>(R.id.btnAddSocial).performClick()
        // The form counts as ready once its loading bar is no longer shown.
        val social = server.await { activity.top<UpdateProfileAddSocialFrag>()?.view?.takeIf { !it.findViewById<View>(R.id.pbLoading).isShown } }!!
        social.findViewById<View>(R.id.inputPlatform).performClick()
        val platforms = dialog(server)
        assertEquals("Instagram", platforms.listView.adapter.getItem(0).toString())
        // Clicks the first platform row.
        platforms.listView.performItemClick(null, 0, 0)
        val account = social.findViewById<EditText>(R.id.etAccount)
        account.setText("ab")
        menu(activity, R.id.menuSave)
        // Checked right after save with no wait, so the hint is set during the save call itself.
        assertEquals(activity.getString(R.string.invalid), social.findViewById<TextView>(R.id.tvAccountHint).text.toString())
        account.setText("bearhug.chi")
        // the preview link is opened once before the link can be saved
        social.findViewById<View>(R.id.tvPreviewLink).performClick()
        menu(activity, R.id.menuSave)
        val chips = editor.requireView().findViewById<ChipGroup>(R.id.chipGroupSocial)
        // The chip group is shown only once it holds a chip, so its first child is the saved link.
        val chip = server.await { chips.takeIf { it.isShown }?.getChildAt(0) as? Chip }!!
        assertEquals("Instagram", chip.text.toString())
        val link = socialLinks().getJSONObject(0)
        // The server stores the full url, built from the platform and the account name.
        assertEquals("https://www.instagram.com/bearhug.chi", link.getString("url"))
        // The close icon asks for the delete, which the alert below confirms.
        chip.performCloseIconClick()
        dialog(server).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The group hides once its last chip is gone.
        server.await { if (!chips.isShown) true else null }
        assertEquals(0, socialLinks().length())
    }

    private fun socialLinks() = serverGet("user/profile/edit").getJSONObject("results").getJSONObject("details").getJSONArray("social")
}
