/*
 * Robolectric tests of how the app handles pushed data messages and events from the realtime link.
 * They cover a message that adds its thread to the open inbox, a flirt that shows the in-app
 * notice, and badge counts set from the member's totals. push builds a RemoteMessage from a data
 * map and hands it to the app's messaging service, since no push can arrive here. The realtime
 * test makes a second member send through the server's API with call and jwtOf, then waits on the
 * bottom navigation badges with server.await.
 */
package com.velsavo.BiggerCity.push

import android.content.ComponentName
import android.content.Intent
import android.view.View
import androidx.room.MultiInstanceInvalidationService
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.enotes.EnotesListFrag
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.call
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.fragments
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.jwtOf
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.rows
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.start
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.views
import com.velsavo.BiggerCity.server.StandInServerRule
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BcFirebaseMessagingService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @get:Rule
    val server = StandInServerRule()

    /** Push delivery cannot happen here: the data message is handed to the app's service by code. */
    private fun push(data: Map<String, String>) =
        Robolectric.setupService(BcFirebaseMessagingService::class.java)
            .onMessageReceived(RemoteMessage.Builder("1234@fcm.googleapis.com").setData(data).build())

    /**
     * Collects the text of every view with the id; each such view is expected to be a TextView.
     */
    private fun texts(v: View, id: Int) = views(v).filter { it.id == id }.map { (it as TextView).text.toString() }

    @Test
    @OptIn(androidx.room.ExperimentalRoomApi::class)
    fun aMessagePushAddsItsThreadToTheOpenList() {
        // Room's invalidation service, bound as the device would bind it
        val app = RuntimeEnvironment.getApplication()
        // Registers Room's invalidation service as the binder that bindService returns, so the
        // app's database can bind it here as it would on a device.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MultiInstanceInvalidationService::class.java),
            Robolectric.setupService(MultiInstanceInvalidationService::class.java).onBind(Intent(app, MultiInstanceInvalidationService::class.java)))
        val activity = start(server, "bearhug", "honey123")
        // Selecting the messages tab opens the inbox list.
        views(activity.window.decorView).filterIsInstance<BottomNavigationView>().first().selectedItemId = R.id.menuMessages
        // the inbox is loaded (empty) before the push comes
        server.await {
            fragments(activity.supportFragmentManager).filterIsInstance<EnotesListFrag>()
                .firstOrNull { it.view?.findViewById<View>(R.id.layoutNoneFound)?.visibility == View.VISIBLE }
        }
        // A message from member 1002 to 1001, id 501, in the inbox folder.
        val message = JSONObject().put("enoteId", 501).put("frMemberId", 1002).put("frUsername", "cubby")
            .put("toMemberId", 1001).put("message", "Coffee later?").put("msgType", 0).put("folder", "inbox")
        // The thread summary that the list shows for the row, pointing at the same message id 501.
        val thread = JSONObject().put("lastEnoteId", 501).put("username", "cubby").put("lastMsgType", 0)
            .put("lastSubject", "Coffee later?").put("lastFrMemberId", 1002).put("lastMsgStatus", 0)
        val payload = JSONObject().put("message", message).put("thread", thread)
        // The enote push carries its data as a JSON string under "message", with the badge count
        // and the payload inside it.
        push(mapOf("dataType" to "enote", "message" to JSONObject().put("badgeCount", 1).put("payload", payload).toString()))
        val list = rows(server, activity, R.id.recyclerEnotes)
        // Exactly one row, for the sender, so the thread was added to the list that was empty
        // before.
        assertEquals(listOf("cubby"), texts(list, R.id.tvUsernameTitle))
    }

    @Test
    fun aFlirtPushShowsItsNotice() {
        val activity = start(server, "bearhug", "honey123")
        val flirt = JSONObject().put("byMemberId", 1002).put("byUsername", "cubby").put("byIndexPhoto", "")
        // The flirt push carries its badge as the string "1" and the flirt as a JSON string.
        push(mapOf("dataType" to "flirt", "badge" to "1", "flirt" to flirt.toString()))
        val notice = server.await {
            activity.findViewById<View>(R.id.layoutNotification).takeIf { it.visibility == View.VISIBLE }
        }!!
        assertEquals("cubby sent you a flirt", notice.findViewById<TextView>(R.id.tvFlirt).text.toString())
        // The stored count of new flirts is 1 after the push.
        assertEquals(1, Authentication(activity).newFlirts)
    }

    @Test
    fun aMessageAndAFlirtByTheRealtimeLinkSetTheirBadgesToTheMembersCounts() {
        val activity = start(server, "bearhug", "honey123")
        // The wait needs a connected realtime client, since the events below reach the app through
        // it.
        server.await { activity.wsClient?.takeIf { it.isConnected } }
        val nav = views(activity.window.decorView).filterIsInstance<BottomNavigationView>().first()
        val auth = Authentication(activity)
        // A token for the other account, so messages and flirts are sent from member 1002 through
        // the server API.
        val cubby = jwtOf("cubby", "pass1234")
        call("POST", "messages", cubby, JSONObject().put("toMemberId", "1001").put("message", "Hi bear")
            .put("photosList", "").put("msgType", 0).put("sendingTime", "1"))
        // The messages badge must be shown before the stored count is read.
        server.await { nav.findViewById<View>(R.id.menuMessages).findViewById<View>(R.id.menuItemBadge)?.takeIf { it.isShown } }
        assertEquals(1, auth.newEnotes)
        call("POST", "flirts", cubby, JSONObject().put("toMemberId", 1001))
        server.await { nav.findViewById<View>(R.id.menuFlirts).findViewById<View>(R.id.menuItemBadge)?.takeIf { it.isShown } }
        assertEquals(1, auth.newFlirts)
        // The enote count stays at 1 after the flirt, so each event sets only its own badge.
        assertEquals(1, auth.newEnotes)
    }
}
