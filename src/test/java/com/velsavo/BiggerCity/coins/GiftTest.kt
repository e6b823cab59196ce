/*
 * Sends a gift through a message thread: bearhug sends a gift with a note, and then cubby opens
 * the same thread, sees the note and the gift's picture, and redeems the gift. A second tap on the
 * gift then shows it as redeemed. Two message threads are stored before either member signs in,
 * and each member's view of them is opened through the messages tab. The wallet checks read the
 * member who signed in last, so the assertions before and after cubby's sign-in see different
 * wallets.
 */
package com.velsavo.BiggerCity.coins

import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.enotes.EnotesThreadFrag
import com.velsavo.BiggerCity.events.ServerStore
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.dialog
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.pick
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.rows
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.serverGet
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.start
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.top
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.views
import com.velsavo.BiggerCity.server.StandInServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPopupMenu
import java.net.URL
import java.time.Duration
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class GiftTest {
    @get:Rule
    val server = StandInServerRule()

    /** MSG tab -> the first conversation, once it shows that many messages. */
    private fun openThread(activity: MainActivity, messages: Int): EnotesThreadFrag {
        views(activity.window.decorView).filterIsInstance<BottomNavigationView>().first().selectedItemId = R.id.menuMessages
        rows(server, activity, R.id.recyclerEnotes).getChildAt(0).performClick()
        return server.await {
            // Each poll moves the main looper's clock on by 20 ms, so that posted work and
            // animations can run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // Both conditions are needed, because the adapter can count messages before the list
            // has laid out any row to tap or read.
            activity.top<EnotesThreadFrag>()?.takeIf { (it.adapter?.itemCount ?: 0) >= messages && it.requireView().findViewById<RecyclerView>(R.id.recyclerMessages).childCount > 0 }
        }!!
    }

    /**
     * This is the newest wallet row; `getJSONObject(0)` throws when the wallet has no rows.
     */
    private fun wallet() = serverGet("coins/wallet?top=10").getJSONArray("results").getJSONObject(0)

    // A gift sent with a message from the thread costs the sender, reaches the receiver
    // as a gift message, and redeems once.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun giftSentWithAMessageReachesTheReceiverAndRedeemsOnce() {
        // cubby wrote first (rows the other member's app would have made)
        ServerStore.add("messages", """{"enoteId": 1, "frMemberId": 1002, "toMemberId": 1001, "message": "Hi bear", "msgType": 0,
            "photos": [], "created": ${System.currentTimeMillis() - 60000}, "read": false, "rr": false}""")
        // Each side needs its own thread row: 1001's row puts the thread in bearhug's inbox now,
        // and 1002's row lets cubby open it later.
        ServerStore.add("threads", """{"memberId": 1001, "targetId": 1002, "folder": "inbox", "unread": true}""")
        ServerStore.add("threads", """{"memberId": 1002, "targetId": 1001, "folder": "inbox"}""")
        val bear = start(server, "bearhug", "honey123")
        openThread(bear, 1).requireView().findViewById<View>(R.id.layoutAdd).performClick()
        // The add button opens a popup menu, and its gift item opens the gift sheet.
        pick(ShadowPopupMenu.getLatestPopupMenu(), R.id.menuGift)
        val sheet = server.await {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // The sheet is a dialog, and it is used only once its gift list has drawn rows.
            bear.top<SendGiftFragment>()?.dialog?.takeIf { it.findViewById<RecyclerView>(R.id.recyclerGifts).childCount > 0 }
        }!!
        // The first gift is the one taken, and the wallet figures below hold for its price of 50
        // coins.
        sheet.findViewById<RecyclerView>(R.id.recyclerGifts).getChildAt(0).performClick()
        sheet.findViewById<EditText>(R.id.etMessage).setText("Merry days, cubby!")
        sheet.findViewById<View>(R.id.btnGift).performClick()
        // A typeId 20 row marks the sender being charged, so waiting for it means the gift has
        // gone through.
        server.await { wallet().takeIf { it.getInt("typeId") == 20 } }
        // A gift of 50 coins taken from 300 leaves 250.
        assertEquals(listOf(-50, 250), wallet().let { listOf(it.getInt("amount"), it.getInt("balance")) })
        // the sender's own gift links to the wallet
        server.await { views(bear.window.decorView).firstOrNull { it.id == R.id.ivAdPhoto && it.isShown } }!!.performClick()
        // The sender's own gift offers its wallet through the neutral button.
        dialog(server).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        server.await { bear.top<WalletFragment>() }

        // From here the server calls and wallet() follow cubby.
        val cubby = start(server, "cubby", "pass1234")
        // The thread has two messages: the stored "Hi bear" and the gift message.
        val thread = openThread(cubby, 2)
        assertTrue(views(thread.requireView()).any { it is TextView && it.isShown && it.text.toString() == "Merry days, cubby!" })
        // the message shows the gift's picture as the server serves it (in a copy with rounded corners)
        val served = URL(StandInServerRule.baseUrl() + "media/app/img/gifts/gift_1_1.png").openStream().use { BitmapFactory.decodeStream(it) }.getPixel(48, 48)
        // The pixel at (48, 48) is compared channel by channel within 4 of the served image, since
        // the shown copy is redrawn with rounded corners.
        server.await {
            views(thread.requireView()).filterIsInstance<ImageView>().firstOrNull { it.id == R.id.ivAdPhoto && it.isShown }
                ?.let { (it.drawable as? BitmapDrawable)?.bitmap?.getPixel(48, 48) }
                ?.takeIf { shown -> listOf(Color::red, Color::green, Color::blue).all { abs(it(shown) - it(served)) <= 4 } }
        }
        // Before any tap, cubby's newest row (typeId 21) already credits the 50-coin gift from
        // bearhug, so 500 plus 50 gives 550.
        assertEquals(listOf(21, 50, 550, "bearhug"), wallet().let { listOf(it.getInt("typeId"), it.getInt("amount"), it.getInt("balance"), it.getString("giftUsername")) })
        // the user taps the gift's picture in the message
        fun tapGift() = views(thread.requireView()).first { it.id == R.id.ivAdPhoto && it.isShown }.performClick()
        tapGift()
        val offer = dialog(server)
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Passing the previous dialog waits for the one after it, here the answer to accepting the
        // gift.
        val done = dialog(server, offer)
        // a second tap finds it redeemed: no accept button any more
        done.dismiss()
        tapGift()
        // This is the dialog opened by the second tap, so it is told apart from the dismissed one.
        val redeemed = dialog(server, done)
        // Once redeemed, the dialog keeps its negative button hidden, and its message reports when
        // the gift was redeemed.
        assertTrue(redeemed.getButton(DialogInterface.BUTTON_NEGATIVE).visibility != View.VISIBLE)
        assertTrue(redeemed.findViewById<TextView>(android.R.id.message)!!.text.toString().contains("Redeemed on"))
    }
}
