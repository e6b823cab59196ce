/*
 * Drives the Settings screen against the server: changing username and password, a stale current
 * password refused, e-mail changed with the mailed code or kept after a wrong one, app options
 * with premium-only stealth, stealth warnings left with the back key, and cancelling the account.
 * settings starts MainActivity with stored credentials and waits for the citizens list as proof
 * that the start has logged in. It then may swap the stored password and opens More, then Settings
 * on the chosen tab. Tests then type into a tab's fields, save through the options menu, and
 * confirm on the server with direct calls.
 */
package com.velsavo.BiggerCity.settings

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.call
import com.velsavo.BiggerCity.server.StandInServerRule
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Session
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsJobTest {
    @get:Rule
    val server = StandInServerRule()

    /**
     * Lists the view and all views below it, depth first, each view before its children.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** Starts the app logged in (stored credentials, the start's stats call logs in), opens More, then Settings on a tab. */
    private fun settings(username: String, password: String, tab: Int, stored: String = password): Pair<MainActivity, SettingsFragment> {
        val auth = Authentication(RuntimeEnvironment.getApplication())
        auth.username = username
        auth.password = password
        auth.jwt = "stale"
        Session.lastLogin = 0
        Session.queueArray.clear()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A citizens list with rows shows that the start's stats call has logged in.
        server.await {
            views(activity.window.decorView).filterIsInstance<RecyclerView>()
                .firstOrNull { it.id == R.id.recyclerCitizens && (it.adapter?.itemCount ?: 0) > 0 }
        }
        // The stored password is changed only after that login, so later saves send this value as
        // the current password.
        auth.password = stored
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.menuMore
        server.await { activity.findViewById<View>(R.id.layoutSettings)?.takeIf { it.isShown } }!!.performClick()
        val frag = server.await { activity.supportFragmentManager.findFragmentById(R.id.mainFragHook) as? SettingsFragment }!!
        // A non-empty email shows the settings have loaded from the server before a tab is
        // selected.
        server.await { if (frag.settingsModel.email.isNotEmpty()) true else null }
        frag.view!!.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(tab, false)
        server.await { if (frag.currentIndex == tab) true else null }
        return activity to frag
    }

    /**
     * Saving goes through the activity's options handler with a fake menu item.
     */
    private fun save(activity: MainActivity) = activity.onOptionsItemSelected(RoboMenuItem(R.id.menuSave))

    private fun text(f: androidx.fragment.app.Fragment, id: Int, value: String) = f.view!!.findViewById<EditText>(id).setText(value)

    /**
     * Logs in directly, not through the app; the tests treat status 1 as success and 0 as refusal.
     */
    private fun loginStatus(username: String, password: String): Int = call("POST", "account/login", "",
        JSONObject().put("username", username).put("password", password).put("instanceId", "00000000-0000-0000-0000-000000000009")).getInt("status")

    /** The code the server e-mailed last (the store's outgoing mail). */
    private fun mailedCode(): Int {
        val s = StandInServerRule.server()
        val store = s.javaClass.getDeclaredField("store").apply { isAccessible = true }.get(s)
        val data = store.javaClass.getDeclaredField("data").apply { isAccessible = true }.get(store)
        val mail = JSONObject(data.toString()).getJSONArray("mail")
        return mail.getJSONObject(mail.length() - 1).getInt("code")
    }

    private fun latestAlert(): AlertDialog = server.await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }!!

    /**
     * If the dialog has no message view, the text reads "null".
     */
    private fun alertText(d: Dialog) = d.findViewById<TextView>(android.R.id.message)?.text.toString()

    @Test
    fun changeUsernameAndPassword() {
        val (activity, frag) = settings("bearhug", "honey123", 0)
        text(frag.settingsAccountFrag, R.id.etUsername, "bearhugger")
        text(frag.settingsAccountFrag, R.id.etPassword, "newhoney9")
        text(frag.settingsAccountFrag, R.id.etVerify, "newhoney9")
        save(activity)
        val auth = Authentication(activity)
        server.await { if (auth.username == "bearhugger") true else null }
        assertEquals(1, call("GET", "user/settings", auth.jwt).getInt("status"))
        assertEquals(1, loginStatus("bearhugger", "newhoney9"))
        // The old name and password no longer log in.
        assertEquals(0, loginStatus("bearhug", "honey123"))
        // Once the username is saved, its field is disabled.
        assertFalse(frag.settingsAccountFrag.view!!.findViewById<View>(R.id.etUsername).isEnabled)
    }

    @Test
    fun wrongCurrentPasswordChangesNothing() {
        // the stored password went stale (changed elsewhere): the app sends it as the current one
        val (activity, frag) = settings("bearhug", "honey123", 0, "honey124")
        text(frag.settingsAccountFrag, R.id.etPassword, "newhoney9")
        text(frag.settingsAccountFrag, R.id.etVerify, "newhoney9")
        save(activity)
        // The refusal shows as a dialog whose message mentions the current password.
        server.await { ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && alertText(it).contains("current password") } }
        assertEquals(1, loginStatus("bearhug", "honey123"))
        assertEquals(0, loginStatus("bearhug", "newhoney9"))
    }

    private fun requestCode(activity: MainActivity, frag: SettingsFragment): AlertDialog {
        text(frag.settingsEmailFrag, R.id.etEmail, "hugs@example.org")
        save(activity)
        // The dialog awaited is the one holding an input, which is where the code is typed.
        return server.await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && views(it.window!!.decorView).any { v -> v is EditText } } }!!
    }

    private fun enterCode(dialog: AlertDialog, code: Int) {
        views(dialog.window!!.decorView).filterIsInstance<EditText>().first().setText(code.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun changeEmailWithTheMailedCode() {
        val (activity, frag) = settings("bearhug", "honey123", 1)
        enterCode(requestCode(activity, frag), mailedCode())
        server.await { frag.settingsModel.email.takeIf { it == "hugs@example.org" } }
        val jwt = Authentication(activity).jwt
        assertEquals("hugs@example.org", call("GET", "help/email", jwt).getJSONObject("results").getString("email"))
    }

    @Test
    fun wrongCodeKeepsTheEmail() {
        val (activity, frag) = settings("bearhug", "honey123", 1)
        val dialog = requestCode(activity, frag)
        // code % 999999 + 1 never equals code: 123456 becomes 123457 and 999999 becomes 1.
        enterCode(dialog, mailedCode() % 999999 + 1)
        // A different dialog showing after the code dialog is the refusal.
        assertTrue(server.await { ShadowDialog.getLatestDialog().takeIf { it !== dialog && it.isShowing } } is AlertDialog)
        val jwt = Authentication(activity).jwt
        // The e-mail stays the seeded address.
        assertEquals("bearhug@example.com", call("GET", "help/email", jwt).getJSONObject("results").getString("email"))
    }

    @Test
    fun appOptionsAreSavedAndStealthIsPremiumOnly() {
        val (activity, frag) = settings("bearhug", "honey123", 2)
        val page = frag.settingsOptionsFrag.view!!
        page.findViewById<View>(R.id.swNewsletter).performClick()
        page.findViewById<View>(R.id.swViewAnon).performClick()
        // For a basic member the stealth switch stays off after the click.
        assertFalse((page.findViewById<View>(R.id.swViewAnon) as android.widget.CompoundButton).isChecked)
        save(activity)
        val jwt = Authentication(activity).jwt
        server.await { if (!call("GET", "user/settings", jwt).getJSONObject("results").getBoolean("newsletter")) true else null }
        assertFalse(call("GET", "user/settings", jwt).getJSONObject("results").getBoolean("stealthView"))
        // a basic member asking the server for stealth browsing directly is refused as a premium feature
        assertEquals(-4, call("POST", "user/settings/options/app", jwt, JSONObject().put("stealthView", true)).getInt("status"))
        // After the refused option, a fragment other than Settings takes the hook, and its class
        // name contains "Upgrade".
        assertTrue(server.await { activity.supportFragmentManager.findFragmentById(R.id.mainFragHook)?.takeIf { it !is SettingsFragment } }!!
            .javaClass.simpleName.contains("Upgrade"))
    }

    @Test
    fun premiumMemberBrowsesInStealth() {
        val (activity, frag) = settings("cubby", "pass1234", 2)
        frag.settingsOptionsFrag.view!!.findViewById<View>(R.id.swViewAnon).performClick()
        // A premium member sees a warning for stealth, and confirming it keeps the switch on.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Saving is done only once the options page counts a change.
        server.await { if (frag.settingsOptionsFrag.settingsChanged()) true else null }
        save(activity)
        val auth = Authentication(activity)
        server.await { if (!auth.log) true else null }
        assertTrue(call("GET", "user/settings", auth.jwt).getJSONObject("results").getBoolean("stealthView"))
    }

    @Test
    fun aStealthWarningLeftWithTheBackKeyTurnsTheSwitchOff() {
        val (_, frag) = settings("cubby", "pass1234", 2)
        val page = frag.settingsOptionsFrag.view!!
        // For each switch, leaving its warning with the back key turns the switch off again and
        // leaves no unsaved change.
        for (id in listOf(R.id.swViewAnon, R.id.swAppearOffline)) {
            val switch = page.findViewById<android.widget.CompoundButton>(id)
            switch.performClick()
            latestAlert().onBackPressed()
            server.await { if (!switch.isChecked) true else null }
            assertFalse(frag.settingsOptionsFrag.settingsChanged())
        }
    }

    @Test
    fun cancelAccountLogsOutAndEndsTheMember() {
        val (activity, frag) = settings("bearhug", "honey123", 3)
        frag.settingsDeleteFrag.view!!.findViewById<View>(R.id.btnContinue).performClick()
        // The confirmation alert's positive button sends the cancellation.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val auth = Authentication(activity)
        // the logout runs to its end: stored member cleared, settings closed
        server.await { if (auth.jwt.isEmpty() && auth.memberId == 0 && activity.supportFragmentManager.findFragmentById(R.id.mainFragHook) !is SettingsFragment) true else null }
        // The cancelled member can no longer log in.
        assertEquals(0, loginStatus("bearhug", "honey123"))
    }
}
