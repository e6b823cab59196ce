package com.velsavo.BiggerCity.coins

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.CitizensFeaturedAdapter
import com.velsavo.BiggerCity.billing.QueryPurchaseCallback
import com.velsavo.BiggerCity.billing.UpgradeMembershipFragment
import com.velsavo.BiggerCity.broadcast.BroadcastFragment
import com.velsavo.BiggerCity.enotes.EnotesFragContainer
import com.velsavo.BiggerCity.events.ServerStore
import com.velsavo.BiggerCity.more.MoreFragment
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.dialog
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.menu
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.pickPhoto
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.pullDown
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.serverGet
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.start
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.top
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.views
import com.velsavo.BiggerCity.server.StandInServerRule
import com.velsavo.BiggerCity.utils.Authentication
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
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

    // More -> Wallet shows the balance and the rows the store holds, newest first.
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

    /** The wallet scrolled to its end as the member does, until it shows that many rows. */
    private fun scrolledTo(activity: MainActivity, rows: Int): RecyclerView = drawn {
        activity.findViewById<NestedScrollView>(R.id.svWallet).run { scrollTo(0, 0); scrollTo(0, getChildAt(0).height) }
        activity.findViewById<RecyclerView>(R.id.recyclerWallet).takeIf { (it.adapter?.itemCount ?: 0) >= rows }
    }

    // A wallet longer than a page, read to its end, then pulled down to refresh: scrolling down
    // again brings the older rows back.
    @Test
    fun walletPulledToRefreshStillPagesToItsEnd() {
        for (i in 1..13) ServerStore.add("wallets", """{"memberId": 1001, "typeId": 1, "itemId": 0, "amount": 10,
            "balance": ${300 + 10 * i}, "minutesAgo": ${14 - i}}""")
        val activity = start(server, "bearhug", "honey123")
        nav(activity, R.id.menuMore)
        server.await { activity.top<MoreFragment>() }!!.requireView().findViewById<View>(R.id.layoutWallet).performClick()
        list(activity, R.id.recyclerWallet, 10)
        assertEquals(15, scrolledTo(activity, 15).adapter!!.itemCount)
        // the pull: from the top of the screen a long way down
        activity.findViewById<NestedScrollView>(R.id.svWallet).scrollTo(0, 0)
        val pull = activity.findViewById<View>(R.id.layoutSwipeRefresh)
        pullDown(pull)
        // The pull shows the spinner; the spinner's settling animation, whose end calls the
        // refresh listener, does not run on this host, so that call is made here.
        activity.top<WalletFragment>()!!.performRefresh()
        drawn { activity.findViewById<RecyclerView>(R.id.recyclerWallet).takeIf { (it.adapter?.itemCount ?: 0) >= 10 } }
        assertEquals(15, scrolledTo(activity, 15).adapter!!.itemCount)
    }

    // Play buys nothing here; a purchase the store records as paid, handed to the app's billing
    // listener, makes the member premium. An unrecorded one changes nothing.
    @Test
    fun paidSubscriptionMakesTheMemberPremium() {
        val activity = start(server, "bearhug", "honey123")
        nav(activity, R.id.menuMore)
        server.await { activity.top<MoreFragment>() }!!.requireView().findViewById<View>(R.id.layoutUpgrade).performClick()
        val upgrade = server.await { activity.top<UpgradeMembershipFragment>() }!!
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        // Play cannot answer the plans' details query here: its answer is handed to the screen's
        // listener as Play would give it; 12 months at 59.99 against 9.99 a month saves 50 %.
        upgrade.onSkuDetailsResponse(ok, listOf("12" to "59.99", "06" to "41.99", "03" to "24.99", "01" to "9.99").map { (mo, price) ->
            SkuDetails(JSONObject().put("productId", "com.velsavo.biggercity.premium${mo}mo").put("type", "subs")
                .put("price", "$$price").put("price_currency_code", "USD").toString())
        }.toMutableList())
        assertEquals("$5.00 / month, Save 50.0%", server.await { upgrade.requireView().findViewById<TextView>(R.id.tvAnnualSaving).text?.toString()?.ifEmpty { null } })
        upgrade.requireView().findViewById<View>(R.id.btnUpgrade).performClick()
        val billing = activity.billingClientLifecycle
        // The Play purchase cannot be made here: the paid purchase is recorded in the server's store
        // and handed to the billing listener as Play would hand it after the flow.
        fun purchase(token: String) = Purchase(JSONObject().put("packageName", activity.packageName)
            .put("productId", "com.velsavo.biggercity.premium01mo").put("purchaseToken", token)
            .put("purchaseState", 0).put("acknowledged", false).toString(), "")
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

    /** The featured row's "+" tapped; the bid sheet's button of that id once the sheet has its status and shows it. */
    private fun bidSheet(activity: MainActivity, button: Int): View {
        val featured = list(activity, R.id.recyclerFeatured)
        val add = (featured.adapter as CitizensFeaturedAdapter).let { a -> (0 until a.itemCount).first { a.getItem(it).featuredAdd } }
        server.await { featured.scrollToPosition(add); featured.findViewHolderForAdapterPosition(add) }!!.itemView.performClick()
        // the sheet's buttons show before its status comes, but take taps only once it has come (the spinner gone)
        return server.await { activity.top<FeatureBidFragment>()?.dialog?.takeIf { it.findViewById<View>(R.id.pbLoading).visibility == View.GONE }
            ?.findViewById<View>(button)?.takeIf { it.visibility == View.VISIBLE } }!!
    }

    // The featured row's "+" opens the bid; the bid takes its coins and the member shows
    // in the others' featured row.
    @Test
    fun bidShowsTheMemberInTheFeaturedRow() {
        val activity = start(server, "cubby", "pass1234")
        bidSheet(activity, R.id.btnBid).performClick()
        server.await { wallet().getJSONObject(0).takeIf { it.getInt("typeId") == 40 } }
        assertEquals(450, wallet().getJSONObject(0).getInt("balance"))
        // another premium member's featured row
        val adapter = list(start(server, "oakbear", "acorns22"), R.id.recyclerFeatured).adapter as CitizensFeaturedAdapter
        assertTrue((0 until adapter.itemCount).any { adapter.getItem(it).memberId == 1002 })
    }

    // A held bid cancelled from the bid sheet: the app says so, no bid is held and its coins come back.
    @Test
    fun cancelledBidGivesItsCoinsBack() {
        val activity = start(server, "cubby", "pass1234")
        bidSheet(activity, R.id.btnBid).performClick()
        val accepted = dialog(server)
        accepted.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        bidSheet(activity, R.id.btnCancel).performClick()
        val cancelled = dialog(server, accepted)
        assertEquals(listOf(activity.getString(R.string.bid_cancelled), activity.getString(R.string.bid_cancelled_desc)),
            listOf(R.id.alertTitle, android.R.id.message).map { cancelled.findViewById<TextView>(it)!!.text.toString() })
        val status = serverGet("user/profile/boost").getJSONObject("results")
        assertEquals(listOf(3, 0), listOf(status.getInt("statusId"), status.getInt("bid")))
        assertEquals(listOf(41, 50, 500), wallet().getJSONObject(0).let { listOf(it.getInt("typeId"), it.getInt("amount"), it.getInt("balance")) })
    }

    /** MSG -> menu "message blast" -> Personal -> send to favourites, the message typed, then Next. */
    private fun blastToFavourites(activity: MainActivity, text: String): BroadcastFragment {
        nav(activity, R.id.menuMessages)
        server.await { activity.top<EnotesFragContainer>() }
        menu(activity, R.id.menuBroadcast)
        val blast = server.await { activity.top<BroadcastFragment>()?.takeIf { it.requireView().findViewById<View>(R.id.btnPersonal).isShown } }!!
        blast.requireView().findViewById<View>(R.id.btnPersonal).performClick()
        blast.requireView().findViewById<View>(R.id.inputSendTo).performClick()
        val sendTo = dialog(server)
        shadowOf(Looper.getMainLooper()).idle()
        sendTo.listView.performItemClick(sendTo.listView.getChildAt(2), 2, 2)
        blast.requireView().findViewById<EditText>(R.id.etMessage).setText(text)
        blast.requireView().findViewById<View>(R.id.btnNext).performClick()
        return blast
    }

    // A personal blast to the favourites reaches each of them and costs the level's price per
    // recipient.
    @Test
    fun personalBlastReachesEachFavouriteAndCostsItsPrice() {
        val activity = start(server, "cubby", "pass1234")
        // cubby's favourites (rows the app's favourite star would have made)
        for (to in listOf(1001, 1005)) ServerStore.add("favorites", """{"memberId": 1002, "targetId": $to, "minutesAgo": 10}""")
        val text = "Lake walk on Sunday, anyone?"
        val blast = blastToFavourites(activity, text)
        val send = blast.requireView().findViewById<TextView>(R.id.btnNext)
        server.await { send.takeIf { it.text.toString() == activity.getString(R.string.send) } }!!.performClick()
        server.await { wallet().getJSONObject(0).takeIf { it.getInt("typeId") == 50 } }
        for (to in listOf(1001, 1005)) {
            val got = serverGet("messages/inbox/$to?top=20").getJSONArray("results").getJSONObject(0)
            assertEquals(listOf(1002, text, 13), listOf(got.getInt("frMemberId"), got.getString("message"), got.getInt("msgType")))
        }
        assertEquals(listOf(50, -50, 450), wallet().getJSONObject(0).let { listOf(it.getInt("typeId"), it.getInt("amount"), it.getInt("balance")) })
    }

    // A member whose coins do not cover the blast is sent to buy coins instead.
    @Test
    fun blastBeyondTheCoinsLeadsToBuyingCoins() {
        val activity = start(server, "londonbear", "thames12")
        ServerStore.add("favorites", """{"memberId": 1008, "targetId": 1001, "minutesAgo": 10}""")
        blastToFavourites(activity, "Anyone up for a pint in Soho?")
        server.await { activity.top<PurchaseCoinsFragment>() }
        assertEquals(0, serverGet("coins/wallet?top=10").getJSONArray("results").length())
    }

    // A member with no stored place blasts his favourites: the place, which such a blast does not
    // use, is not asked for, and the blast goes.
    @Test
    fun blastToFavouritesNeedsNoPlace() {
        ServerStore.add("members", """{"memberId": 1013, "username": "noplace", "password": "pass1313", "memLevel": 20,
            "statusId": 1, "identAs": "Chub", "dob": "1990-01-01", "indexPhoto": "idx_1013.jpg", "coins": 500}""")
        ServerStore.add("favorites", """{"memberId": 1013, "targetId": 1001, "minutesAgo": 10}""")
        val activity = start(server, "noplace", "pass1313")
        val send = blastToFavourites(activity, "Lake walk on Sunday, anyone?").requireView().findViewById<TextView>(R.id.btnNext)
        server.await { send.takeIf { it.text.toString() == activity.getString(R.string.send) } }!!.performClick()
        server.await { wallet().optJSONObject(0)?.takeIf { it.getInt("typeId") == 50 } }
    }

    /** cubby, who has bought that many coins (500 more in all). */
    private fun coinsBought(coins: Int = 1000): MainActivity {
        val activity = start(server, "cubby", "pass1234")
        // The Play purchase cannot be made here: a paid purchase of the coins is recorded in the
        // server's store and handed to the billing listener as Play would hand it after the flow.
        ServerStore.add("playPurchases", """{"purchaseToken": "coins-token", "productId": "com.velsavo.biggercity.coins$coins",
            "packageName": "${activity.packageName}"}""")
        activity.billingClientLifecycle.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
            listOf(Purchase(JSONObject().put("packageName", activity.packageName).put("productId", "com.velsavo.biggercity.coins$coins")
                .put("purchaseToken", "coins-token").put("purchaseState", 0).put("acknowledged", false).toString(), "")))
        server.await { if (Authentication(activity).coins == 500 + coins) true else null }
        return activity
    }

    /** MSG -> menu "message blast" -> Commercial: the blast's form. */
    private fun commercialForm(activity: MainActivity): View {
        nav(activity, R.id.menuMessages)
        server.await { activity.top<EnotesFragContainer>() }
        menu(activity, R.id.menuBroadcast)
        val blast = server.await { activity.top<BroadcastFragment>()?.takeIf { it.requireView().findViewById<View>(R.id.btnCommercial).isShown } }!!.requireView()
        blast.findViewById<View>(R.id.btnCommercial).performClick()
        return blast
    }

    /** The ad photo's card tapped: the gallery's pick. */
    private fun adPick(activity: MainActivity, blast: View): Intent {
        blast.findViewById<View>(R.id.cardAdPhoto).performClick()
        return server.await { shadowOf(activity).nextStartedActivityForResult }!!.intent
    }

    // A commercial blast to another place, picked by typing part of its name, goes to the members
    // nearest that place (up to the chosen 50) and costs the level's price per recipient.
    @Test
    fun commercialBlastReachesTheMembersNearbyAndCostsItsPrice() {
        val activity = coinsBought()
        val blast = commercialForm(activity)
        val text = "Lake club opens Sunday, first drink free"
        blast.findViewById<EditText>(R.id.etMessage).setText(text)
        blast.findViewById<EditText>(R.id.etWebsite).setText("https://lakeclub.example/sunday")
        // the place field emptied and "Milw" typed a letter at a time; its one suggestion tapped
        val place = blast.findViewById<EditText>(R.id.etLocation).apply { requestFocus(); setText("") }
        "Milw".forEach { place.append(it.toString()) }
        server.await { blast.findViewById<RecyclerView>(R.id.recyclerLocationResults).takeIf { it.isShown && it.childCount > 0 } }!!.getChildAt(0).performClick()
        server.await { place.text.toString().takeIf { it == "Milwaukee, WI, United States" } }
        blast.findViewById<View>(R.id.btnNext).performClick()
        val send = blast.findViewById<TextView>(R.id.btnNext)
        server.await { send.takeIf { it.text.toString() == activity.getString(R.string.send) } }!!.performClick()
        server.await { wallet().getJSONObject(0).takeIf { it.getInt("typeId") == 50 } }
        assertEquals(listOf(activity.getString(R.string.blast_sent), activity.getString(R.string.blast_sent_info)),
            listOf(R.id.tvConfirm, R.id.tvDone).map { blast.findViewById<TextView>(it).text.toString() })
        // the members within the level's 100 miles of Milwaukee; lakeguy in Gary, near cubby's
        // Chicago but 104 miles from Milwaukee, gets nothing
        val near = listOf(1001, 1003, 1004, 1005, 1009, 1011)
        for (to in near) {
            val got = serverGet("messages/inbox/$to?top=20").getJSONArray("results").getJSONObject(0)
            assertEquals(listOf(1002, text, 14), listOf(got.getInt("frMemberId"), got.getString("message"), got.getInt("msgType")))
        }
        assertEquals(0, serverGet("messages/inbox/1006?top=20").getJSONArray("results").length())
        assertEquals(listOf(50, -near.size * 30, 1500 - near.size * 30), wallet().getJSONObject(0).let { listOf(it.getInt("typeId"), it.getInt("amount"), it.getInt("balance")) })
    }

    // Back from the preview just after Send, then Next and Send again: the ad goes out and is paid
    // for once.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun commercialBlastSentAgainAfterBackIsPaidOnce() {
        // 2500 coins cover the ad's 50 recipients at 40 each
        val activity = coinsBought(2000)
        val blast = commercialForm(activity)
        pickPhoto(activity, adPick(activity, blast), "ad.jpg", 40, 30)
        blast.findViewById<EditText>(R.id.etMessage).setText("Lake club opens Sunday, first drink free")
        blast.findViewById<EditText>(R.id.etWebsite).setText("https://lakeclub.example/sunday")
        val next = blast.findViewById<TextView>(R.id.btnNext)
        for (again in 1..2) {
            next.performClick()
            server.await { next.takeIf { it.text.toString() == activity.getString(R.string.send) } }!!.performClick()
            if (again == 1) blast.findViewById<View>(R.id.ivBack).performClick()
        }
        // the confirmation: the form gives way to it
        server.await { blast.findViewById<View>(R.id.layoutForm).takeIf { it.visibility == View.GONE } }
        assertEquals(listOf(2500 - 7 * 40), (0 until wallet().length()).map { wallet().getJSONObject(it) }
            .filter { it.getInt("typeId") == 50 }.map { it.getInt("balance") })
    }

    // An ad photo that cannot be read (a file no longer there) is not taken, and the app says so.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun unreadableAdPhotoIsTurnedDown() {
        val activity = start(server, "cubby", "pass1234")
        val blast = commercialForm(activity)
        val gone = Uri.fromFile(File(activity.cacheDir, "gone.jpg"))
        shadowOf(activity).receiveResult(adPick(activity, blast), Activity.RESULT_OK, Intent().setData(gone))
        assertEquals(activity.getString(R.string.and_error_uploading_photo), dialog(server).findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertTrue(blast.findViewById<View>(R.id.layoutAdPlaceholder).isShown)
    }
}
