package com.velsavo.BiggerCity.coins

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.billing.UpgradeMembershipFragment
import com.velsavo.BiggerCity.events.ServerStore
import com.velsavo.BiggerCity.more.MoreFragment
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.serverGet
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.start
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.top
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.views
import com.velsavo.BiggerCity.server.StandInServerRule
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BuyCoinsTest {
    @get:Rule
    val server = StandInServerRule()

    private val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()

    /** More -> the row of that id. */
    private fun more(activity: MainActivity, row: Int) {
        views(activity.window.decorView).filterIsInstance<BottomNavigationView>().first().selectedItemId = R.id.menuMore
        server.await { activity.top<MoreFragment>() }!!.requireView().findViewById<View>(row).performClick()
    }

    // More -> Wallet -> Buy coins -> a bundle. Play's flow buys nothing here; the purchase the
    // store records as paid, handed to the billing listener, adds the bundle's coins.
    @Test
    fun boughtBundleAddsItsCoins() {
        val activity = start(server, "bearhug", "honey123")
        more(activity, R.id.layoutWallet)
        server.await { activity.top<WalletFragment>() }!!.requireView().findViewById<View>(R.id.btnPurchase).performClick()
        val buy = server.await { activity.top<PurchaseCoinsFragment>()?.takeIf { it.featuredIndex >= 0 } }!!
        // Play cannot answer the bundles' details query here: its answer is handed to the screen's
        // listener as Play would give it.
        buy.onSkuDetailsResponse(ok, listOf(1000, 2000, 4000, 10000, 18000, 33600).map {
            SkuDetails(JSONObject().put("productId", "com.velsavo.biggercity.coins$it").put("type", "inapp")
                .put("price", "$%.2f".format(it / 1000.0 - 0.01)).put("price_amount_micros", it * 1000L - 10000)
                .put("price_currency_code", "USD").toString())
        }.toMutableList())
        val row = server.await {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            buy.requireView().findViewById<RecyclerView>(R.id.recyclerCoins).findViewHolderForAdapterPosition(0)
        }!!.itemView
        assertEquals("1,000", row.findViewById<TextView>(R.id.tvQuantity).text.toString())
        // the row shows the bundle's picture, from the server
        server.await { row.findViewById<ImageView>(R.id.ivBundle).drawable as? BitmapDrawable }
        row.findViewById<View>(R.id.btnPurchase).performClick()
        // The Play purchase cannot be made here: the paid purchase is recorded in the server's store
        // and handed to the billing listener as Play would hand it after the flow.
        ServerStore.add("playPurchases", """{"purchaseToken": "coins-token", "productId": "com.velsavo.biggercity.coins1000",
            "packageName": "${activity.packageName}"}""")
        activity.billingClientLifecycle.onPurchasesUpdated(ok, listOf(Purchase(JSONObject().put("packageName", activity.packageName)
            .put("productId", "com.velsavo.biggercity.coins1000").put("purchaseToken", "coins-token")
            .put("purchaseState", 0).put("acknowledged", false).toString(), "")))
        // back on the wallet, with the new balance
        val title = server.await {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            activity.top<WalletFragment>()?.takeIf { activity.top<PurchaseCoinsFragment>() == null }
                ?.requireView()?.findViewById<TextView>(R.id.tvWalletTitle)?.text?.toString()?.takeIf { it.contains("1,300") }
        }
        assertEquals("You have 1,300 coins", title)
        val got = serverGet("coins/wallet?top=10").getJSONArray("results").getJSONObject(0)
        assertEquals(listOf(0, 1000, 1300), listOf(got.getInt("typeId"), got.getInt("amount"), got.getInt("balance")))
    }

    // Restore asks Play for the member's subscriptions; Play's billing is not available here, so
    // the app says none was found, Restore is offered again and the member stays basic.
    @Test
    fun restoreWithoutPlayFindsNothing() {
        val activity = start(server, "bearhug", "honey123")
        more(activity, R.id.layoutUpgrade)
        val restore = server.await { activity.top<UpgradeMembershipFragment>() }!!.requireView().findViewById<View>(R.id.btnRestore)
        restore.performClick()
        val alert = server.await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }!!
        assertEquals(activity.getString(R.string.store_restore_nothing_found),
            alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertTrue(restore.isEnabled)
        assertEquals(10, serverGet("user/profile/edit").getJSONObject("results").getInt("memLevel"))
    }
}
