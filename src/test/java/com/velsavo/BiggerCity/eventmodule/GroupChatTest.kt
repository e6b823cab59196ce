package com.velsavo.BiggerCity.eventmodule

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.enotes.EnoteGroupSettingsFragment
import com.velsavo.BiggerCity.enotes.EnotesThreadFrag
import com.velsavo.BiggerCity.events.ServerStore
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.call
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.jwtOf
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.menu
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.start
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.views
import com.velsavo.BiggerCity.server.StandInServerRule
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

// The event module's group chat. data.json holds the chat of module 8, owned by oakbear, with
// cubby as a member; the tests offer that module in the login.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class GroupChatTest {
    @get:Rule
    val server = StandInServerRule()

    /** One call to the stand-in server as another member would make it; gives the envelope. */
    private fun chatOf(jwt: String): JSONArray = call("GET", "groups/8/chat/messages?top=20", jwt).getJSONArray("results")

    private fun texts(rows: JSONArray) = (0 until rows.length()).map { rows.getJSONObject(it).getString("message") }

    /** Logs in, opens the module with the home button and taps its last tab, the group chat. */
    private fun openChat(username: String, password: String): Pair<MainActivity, EnotesThreadFrag> {
        val activity = start(server, username, password)
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        val module = server.await { activity.supportFragmentManager.findFragmentById(R.id.mainFragHook) as? EventModuleFragContainer }!!
        val tabs = server.await { module.view?.let { v -> views(v).filterIsInstance<TabLayout>().firstOrNull { it.tabCount == 4 } } }!!
        tabs.getTabAt(3)!!.view.performClick()
        val chat = server.await { module.childFragmentManager.fragments.filterIsInstance<EnotesThreadFrag>().firstOrNull { it.view != null } }!!
        return activity to chat
    }

    /** The chat's rows once they show these messages (the looper's clock run on to draw them). */
    private fun shown(chat: EnotesThreadFrag, vararg messages: String): RecyclerView = server.await {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        chat.view?.findViewById<RecyclerView>(R.id.recyclerMessages)?.takeIf { list ->
            val onScreen = views(list).filterIsInstance<TextView>().map { it.text.toString() }
            messages.all { it in onScreen }
        }
    }!!

    @Before
    fun offerTheModule() {
        ServerStore.set("settings", "eventModule", "8")
    }

    // A new member joins from the chat tab, reads the chat, writes in it, and another member
    // reads that message.
    @Test
    fun aMemberJoinsAndSendsAndAnotherMemberReadsIt() {
        val (_, chat) = openChat("bearhug", "honey123")
        val join = server.await { chat.view?.findViewById<View>(R.id.btnJoin)?.takeIf { it.isShown && it.isEnabled } }!!
        join.performClick()
        // the chat's rows, as the thread holds them once the join has loaded them
        val rows = server.await { chat.adapter?.takeIf { it.itemCount == 2 } }!!
        assertEquals(listOf("Who is coming on Friday?", "Welcome to the BiggerBash chat!"), (0 until 2).map { rows.get(it).message })
        chat.requireView().findViewById<TextView>(R.id.etMessage).text = "Hello bash"
        chat.requireView().findViewById<View>(R.id.btnSend).performClick()
        val cubby = jwtOf("cubby", "pass1234")
        val seen = server.await { chatOf(cubby).takeIf { it.length() == 3 } }!!
        assertEquals("Hello bash", seen.getJSONObject(0).getString("message"))
        assertEquals(1001, seen.getJSONObject(0).getInt("frMemberId"))
        assertEquals(8, seen.getJSONObject(0).getInt("groupId"))
    }

    // The owner mutes a member from the message's long-press menu; the other members no longer
    // get that member's messages, the owner sees them dimmed.
    @Test
    fun theOwnerMutesAMember() {
        val bear = jwtOf("bearhug", "honey123")
        assertEquals(2, call("POST", "groups/8/membership", bear).getJSONObject("results").getInt("statusId"))
        call("POST", "groups/8/chat/message", bear, JSONObject().put("toMemberId", "0").put("message", "Bear here")
            .put("photosList", "").put("msgType", 0).put("sendingTime", "1"))
        val (_, chat) = openChat("oakbear", "acorns22")
        val row = views(shown(chat, "Bear here")).filterIsInstance<TextView>().first { it.text.toString() == "Bear here" }
        row.performLongClick()
        val mute = server.await {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            chat.view?.findViewById<View>(R.id.layoutMuteUnmute)?.takeIf { it.visibility == View.VISIBLE && it.hasOnClickListeners() }
        }!!
        mute.performClick()
        val cubby = jwtOf("cubby", "pass1234")
        server.await { texts(chatOf(cubby)).takeIf { "Bear here" !in it } }
        assertEquals(listOf("Who is coming on Friday?", "Welcome to the BiggerBash chat!"), texts(chatOf(cubby)))
        val held = chatOf(jwtOf("oakbear", "acorns22")).getJSONObject(0)
        assertEquals("Bear here", held.getString("message"))
        assertTrue(held.getBoolean("frMuted"))
        // the owner's thread dims the message when the mute's answer reaches it
        server.await { chat.adapter!!.get(0).takeIf { it.frMuted } }
    }

    // A member turns the chat's notifications off in its settings, then leaves the chat.
    @Test
    fun aMemberMutesNotificationsThenLeaves() {
        val (activity, chat) = openChat("cubby", "pass1234")
        shown(chat, "Who is coming on Friday?")
        menu(activity, R.id.menuOptions)
        val settings = server.await {
            activity.supportFragmentManager.fragments.filterIsInstance<EnoteGroupSettingsFragment>()
                .firstOrNull { it.view != null && !it.loadingSettings }
        }!!
        settings.requireView().findViewById<CompoundButton>(R.id.swMuteChat).performClick()
        val cubby = jwtOf("cubby", "pass1234")
        server.await { call("GET", "groups/8/options", cubby).getJSONObject("results").takeIf { !it.getBoolean("pushNtf") } }
        settings.requireView().findViewById<View>(R.id.btnLeave).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        server.await { chat.view?.findViewById<View>(R.id.btnJoin)?.takeIf { it.isShown } }
        assertEquals(0, call("GET", "groups/8/chat/messages?top=20", cubby).getInt("status"))
        assertEquals(2, call("GET", "events/module/8/setup", cubby).getJSONObject("results").getJSONObject("groupChat").getInt("statusId"))
    }
}
