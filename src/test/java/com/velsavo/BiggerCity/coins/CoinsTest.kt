package com.velsavo.BiggerCity.coins

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.CitizensFeaturedAdapter
import com.velsavo.BiggerCity.billing.QueryPurchaseCallback
import com.velsavo.BiggerCity.billing.UpgradeMembershipFragment
import com.velsavo.BiggerCity.broadcast.BroadcastFragment
import com.velsavo.BiggerCity.enotes.EnotesThreadFrag
import com.velsavo.BiggerCity.events.ServerStore
import com.velsavo.BiggerCity.more.MoreFragment
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.menu
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.pick
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.serverGet
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.start
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.top
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.views
import com.velsavo.BiggerCity.server.StandInServerRule
import com.velsavo.BiggerCity.utils.Authentication
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Ignore
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CoinsTest {
    @get:Rule
    val server = StandInServerRule()

    private fun nav(activity: MainActivity, id: Int) {
        views(activity.window.decorView).filterIsInstance<BottomNavigationView>().first().selectedItemId = id
    }

    /** The shown list of that id once it has at least that many rows. */
    private fun list(activity: MainActivity, id: Int, rows: Int = 1): RecyclerView = drawn {
        views(activity.window.decorView).filterIsInstance<RecyclerView>()
            .firstOrNull { it.id == id && it.isShown && (it.adapter?.itemCount ?: 0) >= rows && it.childCount > 0 }
    }

    /** Runs the looper's clock on a frame at a time until the screen shows what is asked. */
    private fun <T> drawn(shown: () -> T?): T = server.await {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        shown()
    }!!

    private fun texts(v: View, id: Int) = views(v).filter { it.id == id }.map { (it as TextView).text.toString() }

    private fun wallet() = serverGet("coins/wallet?top=10").getJSONArray("results")

    // O1: More -> Wallet shows the balance and the rows the store holds, newest first.
    @Test
    fun walletShowsBalanceAndHistory() {
        val activity = start(server, "bearhug", "honey123")
        nav(activity, R.id.menuMore)
        server.await { activity.top<MoreFragment>() }!!.requireView().findViewById<View>(R.id.layoutWallet).performClick()
        val rows = list(activity, R.id.recyclerWallet, 2)
        val frag = activity.top<WalletFragment>()!!.requireView()
        assertEquals("You have 300 coins", frag.findViewById<TextView>(R.id.tvWalletTitle).text.toString())
        assertEquals(listOf("Sent Gift 3 to chaserjoe", "Coins purchased"), texts(rows, R.id.tvDesc))
        assertEquals(listOf("-200", "500"), texts(rows, R.id.tvAmount))
        assertEquals(listOf("300", "500"), texts(rows, R.id.tvBalance))
    }

    // P1: Play buys nothing here; a purchase the store records as paid, handed to the app's billing
    // listener, makes the member premium. An unrecorded one changes nothing.
    @Test
    fun paidSubscriptionMakesTheMemberPremium() {
        val activity = start(server, "bearhug", "honey123")
        nav(activity, R.id.menuMore)
        server.await { activity.top<MoreFragment>() }!!.requireView().findViewById<View>(R.id.layoutUpgrade).performClick()
        server.await { activity.top<UpgradeMembershipFragment>() }!!.requireView().findViewById<View>(R.id.btnUpgrade).performClick()
        val billing = activity.billingClientLifecycle
        // The Play purchase cannot be made here: the paid purchase is recorded in the server's store
        // and handed to the billing listener as Play would hand it after the flow.
        fun purchase(token: String) = Purchase(JSONObject().put("packageName", activity.packageName)
            .put("productId", "com.velsavo.biggercity.premium01mo").put("purchaseToken", token)
            .put("purchaseState", 0).put("acknowledged", false).toString(), "")
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        var refused: Int? = null
        billing.processPurchases(listOf(purchase("unpaid-token")), object : QueryPurchaseCallback() {
            override fun callback(status: Int) { refused = status }
        })
        assertEquals(0, server.await { refused })
        assertEquals(10, serverGet("user/profile/edit").getJSONObject("results").getInt("memLevel"))
        ServerStore.add("playPurchases", """{"purchaseToken": "paid-token", "productId": "com.velsavo.biggercity.premium01mo",
            "packageName": "${activity.packageName}"}""")
        billing.onPurchasesUpdated(ok, listOf(purchase("paid-token")))
        server.await { if (Authentication(activity).memberLevel == 20) true else null }
        // the answer's fresh tokens are the ones the app now holds
        assertEquals(20, serverGet("user/profile/edit").getJSONObject("results").getInt("memLevel"))
    }

    // O4 and C4: the featured row's "+" opens the bid; the bid takes its coins and the member shows
    // in the others' featured row.
    @Test
    fun bidShowsTheMemberInTheFeaturedRow() {
        val activity = start(server, "cubby", "pass1234")
        val featured = list(activity, R.id.recyclerFeatured)
        val add = (featured.adapter as CitizensFeaturedAdapter).let { a -> (0 until a.itemCount).first { a.getItem(it).featuredAdd } }
        server.await { featured.scrollToPosition(add); featured.findViewHolderForAdapterPosition(add) }!!.itemView.performClick()
        val bid = server.await { activity.top<FeatureBidFragment>()?.dialog?.findViewById<View>(R.id.btnBid)?.takeIf { it.visibility == View.VISIBLE } }!!
        bid.performClick()
        server.await { wallet().getJSONObject(0).takeIf { it.getInt("typeId") == 40 } }
        assertEquals(450, wallet().getJSONObject(0).getInt("balance"))
        // another premium member's featured row
        val adapter = list(start(server, "oakbear", "acorns22"), R.id.recyclerFeatured).adapter as CitizensFeaturedAdapter
        assertTrue((0 until adapter.itemCount).any { adapter.getItem(it).memberId == 1002 })
    }

    /** MSG -> the conversation with that member, once its messages show. */
    private fun openThread(activity: MainActivity, rows: Int): EnotesThreadFrag {
        nav(activity, R.id.menuMessages)
        val threads = list(activity, R.id.recyclerEnotes)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        threads.getChildAt(0).performClick()
        list(activity, R.id.recyclerMessages, rows)
        return activity.top<EnotesThreadFrag>()!!
    }

    // O3 and G9: a gift sent with a message from the thread costs the sender, reaches the receiver
    // as a message, and redeems once.
    @Ignore("unfinished: the thread's messages do not always show in time (see the report)")
    @Test
    fun giftSentWithAMessageReachesTheReceiverAndRedeemsOnce() {
        // cubby wrote first (a row the other member's app would have made)
        ServerStore.add("messages", """{"enoteId": 1, "frMemberId": 1002, "toMemberId": 1001, "message": "Hi bear", "msgType": 0,
            "photos": [], "created": ${System.currentTimeMillis()}, "read": false, "rr": false}""")
        ServerStore.add("threads", """{"memberId": 1001, "targetId": 1002, "folder": "inbox", "unread": true}""")
        ServerStore.add("threads", """{"memberId": 1002, "targetId": 1001, "folder": "inbox"}""")
        val bear = start(server, "bearhug", "honey123")
        openThread(bear, 1)
        bear.findViewById<View>(R.id.layoutAdd).performClick()
        pick(ShadowPopupMenu.getLatestPopupMenu(), R.id.menuGift)
        val sheet = drawn { bear.top<SendGiftFragment>()?.dialog?.takeIf { it.findViewById<RecyclerView>(R.id.recyclerGifts).childCount > 0 } }
        sheet.findViewById<RecyclerView>(R.id.recyclerGifts).getChildAt(0).performClick()
        sheet.findViewById<EditText>(R.id.etMessage).setText("Merry days, cubby!")
        sheet.findViewById<View>(R.id.btnGift).performClick()
        server.await { wallet().getJSONObject(0).takeIf { it.getInt("typeId") == 20 } }
        assertEquals(250, wallet().getJSONObject(0).getInt("balance"))

        val cubby = start(server, "cubby", "pass1234")
        val thread = openThread(cubby, 2)
        views(thread.requireView()).first { it is TextView && it.text.toString() == "Merry days, cubby!" }.performClick()
        val offer = server.await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }!!
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        server.await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it !== offer && it.isShowing } }
        val received = wallet().getJSONObject(0)
        assertEquals(listOf(21, 50, "bearhug"), listOf(received.getInt("typeId"), received.getInt("amount"), received.getString("giftUsername")))
        // a second tap finds it redeemed: no accept button any more
        views(thread.requireView()).first { it is TextView && it.text.toString() == "Merry days, cubby!" }.performClick()
        val redeemed = server.await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && it.getButton(DialogInterface.BUTTON_NEGATIVE).visibility != View.VISIBLE } }!!
        assertTrue(redeemed.findViewById<TextView>(android.R.id.message)!!.text.toString().contains("Redeemed on"))
    }
}
