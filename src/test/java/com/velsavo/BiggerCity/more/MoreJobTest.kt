/*
 * Covers the More tab. more() logs a member in through the stale-token path, waits for the
 * citizens grid to fill, then switches to More and waits for the feedback row. From there the
 * tests open the support form through the feedback dialog, send a report, open help, terms and
 * about, share the app and accept terms. stored() reads the server's store by reflection under its
 * lock to check what each send wrote. The controller field keeps the ActivityController so a test
 * can pause and resume the activity.
 */
package com.velsavo.BiggerCity.more

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velsavo.BiggerCity.AboutFragment
import com.velsavo.BiggerCity.ContactSupportFragment
import com.velsavo.BiggerCity.HelpFragment
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.profiles.ReportFragment
import com.velsavo.BiggerCity.server.StandInServerRule
import com.velsavo.BiggerCity.termspolicies.TermsPoliciesFragContainer
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Session
import java.time.Duration
import org.json.JSONArray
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MoreJobTest {
    @get:Rule
    val server = StandInServerRule()

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** Starts the app logged in (bearhug unless named; the start's stats call logs in) and opens the More tab. */
    private fun more(username: String = "bearhug", password: String = "honey123"): MainActivity {
        val auth = Authentication(RuntimeEnvironment.getApplication())
        auth.username = username
        auth.password = password
        auth.jwt = "stale"
        Session.lastLogin = 0
        // Session.queueArray belongs to the class and not to an instance, so it is emptied here to
        // keep requests queued earlier in the process from running in this test.
        Session.queueArray.clear()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // A non-empty citizens grid shows the start-up requests have answered before More is
        // opened.
        server.await {
            views(activity.window.decorView).filterIsInstance<RecyclerView>()
                .firstOrNull { it.id == R.id.recyclerCitizens && (it.adapter?.itemCount ?: 0) > 0 }
        }
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.menuMore
        // isShown requires the row and every ancestor to be visible, so this waits until the More
        // tab is actually on screen.
        server.await { activity.findViewById<View>(R.id.layoutFeedback)?.takeIf { it.isShown } }
        return activity
    }

    /**
     * Assigned only in more(), so a test must call more() before touching it.
     */
    private lateinit var controller: ActivityController<MainActivity>

    private fun top(activity: MainActivity): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.mainFragHook)

    /**
     * reified T lets the cast test the fragment's class at run time; the wait ends once a fragment
     * of that type is on top after the click.
     */
    private inline fun <reified T : Fragment> open(activity: MainActivity, row: Int): T {
        activity.findViewById<View>(row).performClick()
        return server.await { top(activity) as? T }!!
    }

    /** A list the server holds (the store's support messages or reports). */
    private fun stored(name: String): JSONArray {
        val s = StandInServerRule.server()
        // read under the server's lock, as its calls write the store under it
        val lock = { m: String -> s.javaClass.getDeclaredMethod(m).apply { isAccessible = true }.invoke(s) }
        lock("takeLock")
        try {
            val store = s.javaClass.getDeclaredField("store").apply { isAccessible = true }.get(s)
            val data = store.javaClass.getDeclaredField("data").apply { isAccessible = true }.get(store)
            // The store's data is parsed from its toString as JSON; a missing list gives an empty
            // array, so optJSONObject(0) returns null and await keeps waiting.
            return JSONObject(data.toString()).optJSONArray(name) ?: JSONArray()
        } finally {
            lock("releaseLock")
        }
    }

    /** Waits for the form's e-mail from help/email, writes the message and sends it from the menu. */
    private fun send(activity: MainActivity, form: Fragment, message: String) {
        val email = form.view!!.findViewById<EditText>(R.id.etEmail)
        // Waits until the e-mail field holds the address the server returns, so the message is not
        // written before the form finishes loading.
        server.await { email.text.toString().takeIf { it == "bearhug@example.com" } }
        form.view!!.findViewById<EditText>(R.id.etMessage).setText(message)
        // Send is a menu action handled by the activity.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.menuSend))
    }

    /** Opens the support form from the feedback row: unhappy, then contact. */
    private fun contactForm(activity: MainActivity): ContactSupportFragment {
        activity.findViewById<View>(R.id.layoutFeedback).performClick()
        val dialog = server.await {
            // The feedback dialog is a DialogFragment in some fragment's child manager; the wait
            // ends once its Dialog exists.
            activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<DialogFragment>().firstOrNull()?.dialog
        }!!
        dialog.findViewById<View>(R.id.rlUnhappy).performClick()
        dialog.findViewById<View>(R.id.rlContact).performClick()
        return server.await { top(activity) as? ContactSupportFragment }!!
    }

    @Test
    fun contactSupportFromTheFeedbackRow() {
        val activity = more()
        val form = contactForm(activity)
        send(activity, form, "The grid stays empty after a filter change.")
        val row = server.await { stored("support").optJSONObject(0) }!!
        assertEquals(1001, row.getInt("memberId"))
        // The feedback route stores the message under subjectId 3.
        assertEquals("3", row.getString("subjectId"))
        assertEquals("The grid stays empty after a filter change.", row.getString("message"))
        // After a successful send, the form leaves the top of the screen.
        server.await { if (top(activity) !is ContactSupportFragment) true else null }
    }

    @Test
    fun aSupportMessageTheServerRefusesCanBeShortenedAndSentAgain() {
        val activity = more()
        val form = contactForm(activity)
        // a pasted message (many characters at once) shows as valid
        send(activity, form, "The grid stays empty. ".repeat(200))
        assertFalse(form.view!!.findViewById<View>(R.id.ivMessageValid).isClickable)
        val alert = server.await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }!!
        assertEquals("The message is too long.", alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        alert.dismiss()
        form.view!!.findViewById<EditText>(R.id.etMessage).setText("The grid stays empty after a filter change.")
        // Idling the main looper lets the form react to the shorter text before the toolbar menu
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        assertTrue(menu.findItem(R.id.menuSend).isEnabled)
        // performIdentifierAction fires the toolbar's Send item as a tap would.
        menu.performIdentifierAction(R.id.menuSend, 0)
        val row = server.await { stored("support").optJSONObject(0) }!!
        assertEquals("The grid stays empty after a filter change.", row.getString("message"))
    }

    @Test
    fun reportAMember() {
        val activity = more()
        activity.reportUser("cubby", 1002, "", 1)
        val form = server.await { top(activity) as? ReportFragment }!!
        val category = form.view!!.findViewById<AutoCompleteTextView>(R.id.spCategory)
        // Picks the dropdown entry at position 2 through its click listener; the report is then
        // stored with subjectId 12.
        category.onItemClickListener.onItemClick(null, category, 2, 2)
        send(activity, form, "Spam in every message.")
        val row = server.await { stored("reports").optJSONObject(0) }!!
        assertEquals(1002, row.getInt("targetId"))
        assertEquals("12", row.getString("subjectId"))
        // The stored message starts with the reported username and ends with the typed text.
        assertTrue(row.getString("message").startsWith("Reporting: cubby "))
        assertTrue(row.getString("message").endsWith("Spam in every message."))
    }

    @Test
    fun helpTermsAndAboutOpenFromTheirRows() {
        val activity = more()
        // The help url ends with ?did= followed by the stored instanceId.
        assertTrue(open<HelpFragment>(activity, R.id.layoutHelp).url.endsWith("?did=" + Authentication(activity).instanceId))
        // Popping returns to More, so the next row can be tapped.
        activity.supportFragmentManager.popBackStackImmediate()
        open<TermsPoliciesFragContainer>(activity, R.id.layoutTerms)
        activity.supportFragmentManager.popBackStackImmediate()
        open<AboutFragment>(activity, R.id.layoutAbout)
    }

    @Test
    fun tellAFriendSharesTheAppWithTheUsername() {
        val activity = more()
        activity.findViewById<View>(R.id.layoutTellFriend).performClick()
        // nextStartedActivity is the chooser intent the row started; the wrapped send intent
        // carries the username in its subject.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT)!!.contains("bearhug"))
    }

    @Test
    fun termsMustBeAcceptedOnceTheServerAsks() {
        val activity = more("bigted", "tedted1")
        val auth = Authentication(activity)
        // This member's login makes the server ask for terms, so displayTerms starts true.
        assertTrue(auth.displayTerms)
        // The pause and resume, then three seconds of looper time, bring the terms screen up
        // before it is looked up.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val terms = server.await { top(activity) as? TermsPoliciesFragContainer }!!
        // home does not leave the terms while they wait for acceptance
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(top(activity) is TermsPoliciesFragContainer)
        // Accept is tapped three times, with queued work run after each tap.
        repeat(3) {
            terms.view!!.findViewById<View>(R.id.btnAccept).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        server.await { if (!auth.displayTerms && top(activity) !is TermsPoliciesFragContainer) true else null }
        // A fresh HTTP login shows the server no longer asks for terms: rtca is false.
        val c = java.net.URL(StandInServerRule.baseUrl() + "account/login").openConnection() as java.net.HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(JSONObject().put("username", "bigted").put("password", "tedted1").toString().toByteArray()) }
        assertFalse(JSONObject(c.inputStream.bufferedReader().readText()).getJSONObject("results").getBoolean("rtca"))
    }
}
