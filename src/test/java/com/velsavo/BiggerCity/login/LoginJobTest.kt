/*
 * Checks login and logout through the app's own screens against the test server.
 * loginThroughScreen starts MainActivity logged out, waits until the register fragment is
 * replaced, opens LoginFragment and submits typed credentials. The tests then read the stored
 * Authentication values and log out through the More tab's popup. They also check that the server
 * refuses the old token, show the upgrade dialog while logged out, and check the wrong-password
 * error.
 */
package com.velsavo.BiggerCity.login

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import java.net.HttpURLConnection
import java.net.URL
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.dialogs.fragments.UpgradeDialogFragment
import com.velsavo.BiggerCity.more.MoreFragment
import com.velsavo.BiggerCity.server.StandInServerRule
import com.velsavo.BiggerCity.utils.Authentication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginJobTest {
    @get:Rule
    val server = StandInServerRule()

    /** Starts the app logged out, opens the login screen and submits the credentials there. */
    private fun loginThroughScreen(username: String, password: String): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // ClientRegisterFragment holds mainFragHook at start-up; the login screen is opened only
        // once another fragment has replaced it.
        server.await { activity.supportFragmentManager.findFragmentById(R.id.mainFragHook)
            ?.takeIf { it !is com.velsavo.BiggerCity.ClientRegisterFragment } }
        activity.openLogin(0)
        val login = server.await { activity.supportFragmentManager.findFragmentById(R.id.mainFragHook) as? LoginFragment }!!
        val root = login.requireView()
        root.findViewById<EditText>(R.id.etUsername).setText(username)
        root.findViewById<EditText>(R.id.etPassword).setText(password)
        root.findViewById<View>(R.id.btnLogin).performClick()
        return activity
    }

    @Test
    fun loginScreenLogsTheMemberInAndLogoutFromMoreClearsTheTokens() {
        val activity = loginThroughScreen("bearhug", "honey123")
        val auth = Authentication(activity)
        // Both must hold: a stored token, and a screen other than login on top.
        server.await { if (auth.jwt.isNotEmpty() && activity.supportFragmentManager.findFragmentById(R.id.mainFragHook) !is LoginFragment) true else null }
        // The member id and level the server returns for this member.
        assertEquals(1001, auth.memberId)
        assertEquals(10, auth.memberLevel)
        val jwt = auth.jwt

        // More -> tap the username -> popup "log out" -> confirm.
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.menuMore
        // MoreFragment can sit in a child fragment manager, so one level of children is searched,
        // and only an instance that has a view counts.
        val more = server.await { activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<MoreFragment>().firstOrNull { it.view != null } }!!
        more.requireView().findViewById<View>(R.id.tvUsername).performClick()
        // Tapping the username shows a PopupMenu; its listener is invoked through the shadow with
        // the logout item instead of a tap on the menu.
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.menuLogout))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Logout clears the token and the member id, and wsat becomes empty too.
        server.await { if (auth.jwt.isEmpty() && auth.memberId == 0) true else null }
        assertEquals("", auth.wsat)
        // The server ended the session: the old token is refused.
        val c = URL(StandInServerRule.baseUrl() + "users/favorites?top=50").openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "Bearer $jwt")
        // responseCode returns the status without throwing, unlike reading inputStream, so the 401
        // can be asserted.
        assertEquals(401, c.responseCode)
    }

    @Test
    fun theUpgradeDialogOpenedLoggedOutShowsTheLoginNotice() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        server.await { activity.supportFragmentManager.findFragmentById(R.id.mainFragHook)
            ?.takeIf { it !is com.velsavo.BiggerCity.ClientRegisterFragment } }
        // No screen of the app opens this dialog: it is shown by code.
        UpgradeDialogFragment().show(activity.supportFragmentManager, "UpgradeDialog")
        // The notice is a Snackbar; its text view id comes from the Material library.
        val notice = server.await { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) }!!
        assertEquals("Please log in first.", notice.text.toString())
    }

    @Test
    fun wrongPasswordShowsTheErrorAndKeepsTheMemberLoggedOut() {
        // The password differs from the stored one, so the server refuses the login.
        val activity = loginThroughScreen("bearhug", "honey12")
        val dialog = server.await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }!!
        assertEquals("The username or password is incorrect.", dialog.findViewById<TextView>(android.R.id.message).text.toString())
        val auth = Authentication(activity)
        assertEquals("", auth.jwt)
        assertEquals(0, auth.memberId)
        // The app stays on LoginFragment.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.mainFragHook) is LoginFragment)
    }
}
