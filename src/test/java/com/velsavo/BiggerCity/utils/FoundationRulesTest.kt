/*
 * Checks three app rules under Robolectric: the KeyHelper password round trip, how a
 * LimitReachedResponseHandler message reaches its callbacks, and the tid on the sign-up page
 * opened after a logout. StandInServerRule answers the app's requests. The logout test runs the
 * full BiggerCityApplication and logs in with the shared start helper. It then drives the UI
 * through the More tab, a popup menu and a confirm dialog, and waits for the stored login to be
 * cleared before it opens the login page.
 */
package com.velsavo.BiggerCity.utils

import android.app.Application
import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velsavo.BiggerCity.BiggerCityApplication
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.login.LoginFragment
import com.velsavo.BiggerCity.more.MoreFragment
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.pick
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.start
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.top
import com.velsavo.BiggerCity.server.StandInServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import stubs.keystore.AndroidKeyStoreProvider

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FoundationRulesTest {
    @get:Rule
    val server = StandInServerRule()

    @Test
    fun passwordRoundTripsThroughKeyHelper() {
        // The stub key store provider is installed before any KeyHelper call.
        AndroidKeyStoreProvider.install()
        val ctx = RuntimeEnvironment.getApplication()
        val keyHelper = KeyHelper.getInstance(ctx)!!

        val encrypted = keyHelper.encrypt(ctx, "pässword 1")
        // The non-ASCII character checks that the text survives encoding both ways.
        assertFalse(encrypted.contains("pässword"))
        // Two encryptions of the same text must differ, yet the first must still decrypt to the
        // plain text below.
        assertNotEquals(encrypted, keyHelper.encrypt(ctx, "pässword 1"))
        assertEquals("pässword 1", keyHelper.decrypt(ctx, encrypted))

        // The other path: generateAESKey's output must come back to the plain password through
        // rsaDecrypt.
        val legacy = keyHelper.generateAESKey(ctx, "pässword 1")
        assertEquals("pässword 1", keyHelper.rsaDecrypt(legacy))
    }

    @Test
    fun limitAlertChoiceReachesEachKindOfCallback() {
        val calls = ArrayList<String>()
        val handlers = listOf(
            object : LimitReachedResponseHandler() {
                override fun retryCallback() { calls.add("retry") }
            },
            object : LimitReachedResponseHandler() {
                override fun onPurgeOldest() { calls.add("onPurgeOldest") }
            },
            object : LimitReachedResponseHandler() {
                override fun purgeOldest() { calls.add("purgeOldest") }
            },
            object : LimitReachedResponseHandler() {
                override fun onResponse(purgeOldest: Boolean) { calls.add("purge=$purgeOldest") }
            },
            object : LimitReachedResponseHandler() {
                override fun onResponse(status: Int) { calls.add("status=$status") }
            })

        for (handler in handlers) {
            // obtainMessage(0, false) sets what to 0 and obj to false. A false obj must reach no
            // callback.
            handler.sendMessage(handler.obtainMessage(0, false))
        }
        // sendMessage only queues the messages on the main looper, and idle() delivers them before
        // the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), calls)

        for (handler in handlers) {
            handler.sendMessage(handler.obtainMessage(0, true))
        }
        shadowOf(Looper.getMainLooper()).idle()
        // With obj true, each handler's one overridden method runs once, in the order the messages
        // were queued. The Int overload receives 1.
        assertEquals(listOf("retry", "onPurgeOldest", "purgeOldest", "purge=true", "status=1"), calls)
    }

    @Test
    @Config(application = BiggerCityApplication::class)
    fun theSignUpPageAfterALogoutCarriesTheTidOfTheMemberWhoLoggedIn() {
        val activity = start(server, "bearhug", "honey123")
        // More -> tap the username -> popup "log out" -> confirm.
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.menuMore
        server.await { activity.top<MoreFragment>() }!!.requireView().findViewById<View>(R.id.tvUsername).performClick()
        pick(ShadowPopupMenu.getLatestPopupMenu(), R.id.menuLogout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val auth = Authentication(activity)
        // The lambda gives null until the jwt is empty and memberId is 0, so the test moves on
        // only after the logout has cleared both.
        server.await { if (auth.jwt.isEmpty() && auth.memberId == 0) true else null }
        activity.openLogin(0)
        val login = server.await { activity.supportFragmentManager.findFragmentById(R.id.mainFragHook) as? LoginFragment }!!
        login.requireView().findViewById<View>(R.id.tvSignUp).performClick()
        // Robolectric's WebView shadow records the URL that the sign-up tap loaded.
        val url = shadowOf(login.requireView().findViewById<WebView>(R.id.lollipopFixedWebView)).lastLoadedUrl
        // The tid query parameter must still be set after the logout cleared the jwt and member
        // id.
        assertEquals("1001", Uri.parse(url).getQueryParameter("tid"))
    }
}
