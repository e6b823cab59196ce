/*
 * Wraps the Play Billing client in a lifecycle-aware singleton that connects in onCreate,
 * reconnects after a service disconnect and ends the connection in onDestroy. Product and SKU
 * detail queries for subscriptions and in-app items are passed straight to listeners the caller
 * supplies, while purchase queries and purchase updates all flow into processPurchases. For each
 * purchased, unacknowledged purchase a receipt is posted to the server, to a subscription or a
 * coins endpoint depending on whether the product is in the subscription list. A successful server
 * reply stores the member level, tokens or coin balance in Authentication, then acknowledges
 * subscriptions or consumes coin purchases and notifies MainActivity when it is the stored
 * activity. billingClient is only assigned in onCreate, so every other method needs onCreate to
 * have run first.
 */
package com.velsavo.BiggerCity.billing

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryPurchasesAsync
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Built only through getInstance. The instance itself acts as the client's purchases-updated
 * listener and connection-state listener, so billing callbacks land in the overrides below.
 */
class BillingClientLifecycle private constructor(
    private val app: Application,
) : DefaultLifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener,
    SkuDetailsResponseListener, PurchasesResponseListener {
    /**
     * Set by launchBillingFlow. It is the context for the receipt REST call, falling back to the
     * application context when null, and it is checked for MainActivity to deliver upgrade and
     * coin notifications.
     */
    var activity: Activity? = null

    /**
     * the Billing client, remember to close the billing client when done.
     */
    lateinit var billingClient: BillingClient

    /**
     * the live data of sku details, emits when BillingClient returns an response of sku details response.
     */
    private val skusWithSkuDetails = MutableLiveData<Map<String, SkuDetails>?>()
    /**
     * Passed to the receipt REST call. launchBillingFlow sets it to false and each receipt
     * response sets it back to true, so receipt calls made between a launched flow and the next
     * response pass false.
     */
    var silentError = true

    /**
     * Create and start the BillingClient.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Registering this as listener routes every purchase result from the billing UI to
        // onPurchasesUpdated; the client must allow pending purchases before it is built.
        billingClient = BillingClient.newBuilder(app.applicationContext)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        // A freshly built client is not ready, so this normally starts the connection; the outcome
        // arrives in onBillingSetupFinished.
        if (!billingClient.isReady) {
            billingClient.startConnection(this)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        destroy()
    }

    /**
     * Ends the connection only when ready. Because billingClient is lateinit, calling this before
     * onCreate throws UninitializedPropertyAccessException.
     */
    fun destroy() {
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }

    /**
     * response of billing set up
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // The setup result is only logged; query methods check isReady themselves instead of
        // waiting on this callback.
        Log.d(LOG_TAG, "onBillingSetupFinished")
        Log.d(LOG_TAG, "responseCode = " + billingResult.responseCode)
        Log.d(LOG_TAG, "debugMessage = " + billingResult.debugMessage)
    }

    override fun onBillingServiceDisconnected() {
        Log.d(LOG_TAG, "onBillingServiceDisconnected")
        // Ends the dropped connection, then after a one-second delay on the main dispatcher starts
        // a new one with this instance as listener; another disconnect repeats the cycle.
        billingClient.endConnection()
        CoroutineScope(Dispatchers.Main).launch {
            delay(1000)
            billingClient.startConnection(this@BillingClientLifecycle)
        }
    }

    /**
     * Queries the fixed subscription SKU list; the result goes to the given listener, and reaches
     * onSkuDetailsResponse only if the caller passes this instance.
     */
    fun querySubSkuDetails(skuDetailsResponseListener: SkuDetailsResponseListener) {
        val params = SkuDetailsParams.newBuilder()
            .setType(BillingClient.SkuType.SUBS)
            .setSkusList(LIST_OF_SUBS_SKUS)
            .build()
        billingClient.querySkuDetailsAsync(params, skuDetailsResponseListener)
    }

    /**
     * Builds one subscription Product entry per id in LIST_OF_SUBS_SKUS and hands the whole list
     * to a single product-details query.
     */
    fun querySubProductDetails(productDetailsResponseListener: ProductDetailsResponseListener) {
        val queryProductDetailsParamsList = mutableListOf<QueryProductDetailsParams.Product>()
        for (skuId in LIST_OF_SUBS_SKUS) {
            val product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(skuId)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
            queryProductDetailsParamsList.add(product)
        }
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(queryProductDetailsParamsList)
            .build()
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener)
    }

    /**
     * Same as the subscription query but for in-app items, with the SKU list supplied by the
     * caller instead of the fixed list.
     */
    fun queryInAppSkuDetails(skuDetailsResponseListener: SkuDetailsResponseListener, skusList: ArrayList<String>) {
        val params = SkuDetailsParams.newBuilder()
            .setType(
                BillingClient.SkuType.INAPP,
            )
            .setSkusList(skusList)
            .build()
        billingClient.querySkuDetailsAsync(params, skuDetailsResponseListener)
    }

    /**
     * Builds one in-app Product per given id, so a list of two ids yields a query for two
     * products; the result goes only to the given listener.
     */
    fun queryInAppProductDetails(
        productDetailsResponseListener: ProductDetailsResponseListener,
        productIdList: ArrayList<String>
    ) {
        val queryProductDetailsParamsList = mutableListOf<QueryProductDetailsParams.Product>()
        for (skuId in productIdList) {
            val product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(skuId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
            queryProductDetailsParamsList.add(product)
        }
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(queryProductDetailsParamsList)
            .build()
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener)
    }

    /**
     * Receives the result from [.querySkuDetailsAsync].
     *
     * Store the SkuDetails and post them in the [.skusWithSkuDetails]. This allows other
     * parts of the app to use the [SkuDetails] to show SKU information and make purchases.
     */
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
        // Only an OK response updates the live data; other codes leave its last value in place. A
        // null list posts an empty map; otherwise details are keyed by SKU, and a repeated SKU
        // keeps the last entry. postValue allows this to run off the main thread.
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (skuDetailsList == null) {
                    skusWithSkuDetails.postValue(emptyMap())
                } else {
                    skusWithSkuDetails.postValue(HashMap<String, SkuDetails>().apply {
                        for (details in skuDetailsList) {
                            put(details.sku, details)
                        }
                    }.also { messagesProcessed ->
                        (messagesProcessed?.size ?: 0)
                    })
                }
            }
        }
    }

    /**
     * Reports through the callback: 0 when the client is not ready or nothing needs a receipt, -1
     * when the purchase query fails, and otherwise the codes produced after sending a receipt.
     */
    fun queryPurchases(callback: QueryPurchaseCallback?) {
        if (!billingClient.isReady) {
            callback?.callback(0)
            return
        }
        // The support check only selects which form of the subscription purchase query is used;
        // both forms feed the same processing.
        val featureSupported = billingClient.isFeatureSupported("fff")
        if (featureSupported.responseCode == BillingClient.BillingResponseCode.OK) {
            val builder = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS)
            // processPurchases and the callback run on the main thread, as the callers' screen
            // work (openBiggerCity) needs.
            CoroutineScope(Dispatchers.Main).launch {
                // The billing library's suspend extension pauses the coroutine until the query
                // result is ready, without blocking the main thread.
                val result = billingClient.queryPurchasesAsync(builder.build())
                if (result.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    processPurchases(result.purchasesList, callback)
                } else
                    when (result.billingResult.responseCode) {
                        BillingClient.BillingResponseCode.USER_CANCELED -> {
                            callback?.callback(-1)
                        }
                        else -> {
                            callback?.callback(-1)
                        }
                    }
            }
        } else {
            // Listener-based form of the same subscription query; processPurchases runs inside the
            // billing library's callback.
            billingClient.queryPurchasesAsync(
                BillingClient.ProductType.SUBS,
                PurchasesResponseListener { billingResult, purchasesList ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        processPurchases(purchasesList, callback)
                    } else
                        when (billingResult.responseCode) {
                            BillingClient.BillingResponseCode.USER_CANCELED -> {
                                callback?.callback(-1)
                            }
                            else -> {
                                callback?.callback(-1)
                            }
                        }
                })
        }
    }

    /**
     * In-app counterpart of queryPurchases with the same callback codes, but always using the
     * listener-based query with no support check.
     */
    fun queryInAppPurchases(callback: QueryPurchaseCallback?) {
        if (!billingClient.isReady) {
            callback?.callback(0)
            return
        }
        billingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP, PurchasesResponseListener { billingResult, purchasesList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                processPurchases(purchasesList, callback)
            } else
                when (billingResult.responseCode) {
                    BillingClient.BillingResponseCode.USER_CANCELED -> {
                        callback?.callback(-1)
                    }
                    else -> {
                        callback?.callback(-1)
                    }
                }
        }
        );
    }

    /**
     * Runs for queries that pass this instance as listener; the purchases are processed without a
     * callback, and the response code is not checked.
     */
    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchasesList: MutableList<Purchase>) {
        processPurchases(purchasesList, null)
    }

    // Triggered when a purchase is made
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // Purchases from the billing UI arrive here; only an OK result is processed, so cancelled
        // or failed purchases change nothing.
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage

        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // A null list reaches processPurchases, which then has nothing to send and no
                // callback to report to.
                if (purchases == null) {
                    processPurchases(null, null)
                } else {
                    processPurchases(purchases, null)
                }
            }
        }
    }

    /**
     * Only purchases in PURCHASED state that are not yet acknowledged get a receipt, so pending
     * and already acknowledged ones are skipped. Each product id picks the receipt type: in the
     * subscription list means a subscription receipt, anything else a coins receipt plus a wallet
     * refresh flag. Example: one purchase with products [coins1000] sends one coins receipt, sets
     * the flag and leaves the callback to the receipt response.
     */
    fun processPurchases(purchasesList: List<Purchase>?, callback: QueryPurchaseCallback?) {
        Log.d(LOG_TAG, "processPurchases: " + purchasesList?.size + " purchase(s)")
        var active = false
        if (purchasesList != null) {
            for (purchase in purchasesList) {
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged) {
                        // Newer purchases carry ids in products; when that list is empty the
                        // deprecated skus list is used with the same per-id rules.
                        if (purchase.products.isNotEmpty()) {
                            for (product in purchase.products) {
                                if (LIST_OF_SUBS_SKUS.contains(product)) {
                                    sendBCReceipt(purchase, PurchaseType.subs, callback)
                                } else {
                                    Globals.REFRESH_WALLET = true
                                    sendBCReceipt(purchase, PurchaseType.coins, callback)
                                }
                                active = true
                            }
                        } else {
                            for (sku in purchase.skus) {
                                if (LIST_OF_SUBS_SKUS.contains(sku)) {
                                    sendBCReceipt(purchase, PurchaseType.subs, callback)
                                } else {
                                    Globals.REFRESH_WALLET = true
                                    sendBCReceipt(purchase, PurchaseType.coins, callback)
                                }
                                active = true
                            }
                        }
                    }
                }
            }
            // When a receipt was sent, the callback is left to sendBCReceipt's response handler
            // instead of reporting 0 here.
            if (active) {
                return // waiting to send receipt and make call to BC
            }
        }
        // Reached for a null list or when no purchase needed a receipt, e.g. a list with only
        // acknowledged purchases reports 0.
        callback?.callback(0)
    }

    /**
     * Launching the billing flow.
     *
     * Launching the UI to make a purchase requires a reference to the Activity.
     *
     * @param activity the activity to launch the billing flow
     * @param params the built params containing productDetailsParamsList
     * @return the billing response code
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Int {
        // Stores the activity so the later receipt call uses it as context and can notify
        // MainActivity, and turns off silent errors for that receipt. The returned code only says
        // whether the flow launched; the purchase itself arrives later in onPurchasesUpdated.
        this.activity = activity
        silentError = false;
        val billingResult = billingClient.launchBillingFlow(activity, params)
        val billingResponseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage

        return billingResponseCode
    }

    /**
     * Acknowledges a subscription purchase.
     */
    private fun acknowledgePurchase(purchase: Purchase?, callback: QueryPurchaseCallback?) {
        // A null purchase throws at the !! on the token. The acknowledge runs on the Default
        // dispatcher without being awaited, so the callback gets 1 as soon as it is launched,
        // before its result is known.
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase!!.purchaseToken)
            .build()
        CoroutineScope(Dispatchers.Default).launch {
            val ackPurchaseResult = billingClient.acknowledgePurchase(params)
        }
        callback?.callback(1)
    }

    /**
     * If a user repeatedly purchases the same InApp item,
     * it needs to be consumed before they can purchase it again.
     */
    private fun consumePurchase(purchase: Purchase?, callback: QueryPurchaseCallback?) {
        // Consuming an in-app purchase lets the same item be bought again. As with acknowledging,
        // the consume is launched without being awaited and the callback gets 1 straight away.
        val params = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase!!.purchaseToken)
            .build()
        CoroutineScope(Dispatchers.Default).launch {
            val consumeResult = billingClient.consumePurchase(params)
        }
        callback?.callback(1)
    }

    /**
     * Posts packageName, purchaseToken and productId to the server and, on a success status,
     * applies the reply to Authentication, then acknowledges or consumes the purchase and notifies
     * MainActivity.
     */
    private fun sendBCReceipt(purchase: Purchase?, purchaseType: Int, callback: QueryPurchaseCallback?) {
        val params = JSONObject()
        try {
            params.put("packageName", purchase!!.packageName)
        } catch (e: JSONException) {
        }
        try {
            params.put("purchaseToken", purchase!!.purchaseToken)
        } catch (e: JSONException) {
        }
        // Only the first product id, or the first deprecated SKU when products is empty, is sent
        // as productId.
        if (purchase!!.products.isNotEmpty()) {
            try {
                params.put("productId", purchase!!.products[0]) // "skus[0]" deprecated, new "products[0]"
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else try {
            params.put("productId", purchase.skus[0])
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        var path = ""
        // The purchase type picks the endpoint; a value other than the two PurchaseType constants
        // leaves the path empty.
        when (purchaseType) {
            PurchaseType.subs -> path = "/store/google/subscriptions/transaction"
            PurchaseType.coins -> path = "store/google/coins/transaction"
        }
        VolleyCache.enableSkip(-1)
        // Uses the activity from the last launched flow as context when there is one, else the
        // application context.
        VolleyRestClient.performRestCall(
            activity ?: app.applicationContext,
            VolleyRestClient.RequestMethod.POST,
            path,
            params,
            silentError,
            false,
            object : VolleyResponseHandler() {
                override fun onResponse(
                    statusCode: Int,
                    response: JSONObject,
                    msgObject: JSONArray,
                    callerInfoObject: JSONObject?
                ) {
                    super.onResponse(statusCode, response, msgObject, callerInfoObject);
                    // Restores silent errors for later receipt calls, whatever the status of this
                    // one.
                    silentError = true
                    // Status 1 is the success case; any other status is passed unchanged to the
                    // callback and the purchase is neither acknowledged nor consumed.
                    if (statusCode == 1) {
                        val authentication = Authentication(app.applicationContext);
                        when(purchaseType) {
                            PurchaseType.subs -> {
                                // 20 is kept as the member level when the reply has no memLevel.
                                var memberLevel = 20
                                try {
                                    memberLevel = response.getInt("memLevel")
                                } catch (ignored: JSONException) {
                                }
                                authentication.memberLevel = memberLevel
                                // A missing tokens object becomes an empty one, so jwt, xsrf and
                                // wsat fall back to an empty string and jwtExpSecs to 0, and each
                                // fallback is still written to Authentication.
                                var tokens: JSONObject
                                try {
                                    tokens = response.getJSONObject("tokens")
                                } catch (e: JSONException) {
                                    tokens = JSONObject()
                                }
                                var jwt = ""
                                try {
                                    jwt = tokens.getString("jwt")
                                } catch (ignored: JSONException) {
                                }
                                authentication.jwt = jwt
                                var jwtExpSecs = 0
                                try {
                                    jwtExpSecs = tokens.getInt("jwtExpSecs")
                                } catch (ignored: JSONException) {
                                }
                                authentication.jwtExpSecs = jwtExpSecs
                                var xsrf = ""
                                try {
                                    xsrf = tokens.getString("xsrf")
                                } catch (ignored: JSONException) {
                                }
                                authentication.xsrf = xsrf
                                var wsat = ""
                                try {
                                    wsat = tokens.getString("wsat")
                                } catch (ignored: JSONException) {
                                }
                                authentication.wsat = wsat
                            }
                            PurchaseType.coins -> {
                                // Starts from the stored balance, so a reply without balance
                                // leaves the user's coin count unchanged.
                                var coins = authentication.coins
                                try {
                                    coins = response.getInt("balance")
                                } catch (ignored: JSONException) {
                                }
                                authentication.coins = coins
                            }
                        }
                        // Repeats the subscription-or-coins decision per product id: subscriptions
                        // are acknowledged and trigger onAccountUpgrade, coins are consumed and
                        // trigger onCoinsPurchased. Each id calls the callback with 1, so a
                        // purchase with two ids reports twice.
                        if (!purchase.products.isNullOrEmpty()) {
                            for (product in purchase.products) {
                                if (LIST_OF_SUBS_SKUS.contains(product)) {
                                    acknowledgePurchase(purchase, callback)
                                    if (activity is MainActivity) {
                                        (activity as MainActivity).onAccountUpgrade()
                                    }
                                } else {
                                    consumePurchase(purchase, callback)
                                    if (activity is MainActivity) {
                                        (activity as MainActivity).onCoinsPurchased(purchase)
                                    }
                                }
                            }
                        } else {
                            // Fallback to the deprecated skus list when products is null or empty,
                            // with the same per-id handling.
                            for (sku in purchase.skus!!) {
                                if (LIST_OF_SUBS_SKUS.contains(sku)) {
                                    acknowledgePurchase(purchase, callback)
                                    if (activity is MainActivity) {
                                        (activity as MainActivity).onAccountUpgrade()
                                    }
                                } else {
                                    consumePurchase(purchase, callback)
                                    if (activity is MainActivity) {
                                        (activity as MainActivity).onCoinsPurchased(purchase)
                                    }
                                }
                            }
                        }
                    } else {
                        callback?.callback(statusCode)
                    }
                }
            })
    }

    /**
     * Integer tags passed to sendBCReceipt; they choose both the endpoint and how the server reply
     * is applied.
     */
    object PurchaseType {
        const val subs = 0
        const val coins = 1
    }

    companion object {
        private const val LOG_TAG = "BillingLifecycle"

        /**
         * Holds the one instance created by getInstance.
         */
        private var instance: BillingClientLifecycle? = null

        /**
         * Subscriptions and Coins SKUS
         */
        private val LIST_OF_SUBS_SKUS = listOf(
            "com.velsavo.biggercity.premium01mo",
            "com.velsavo.biggercity.premium03mo",
            "com.velsavo.biggercity.premium06mo",
            "com.velsavo.biggercity.premium12mo"
        )

        private val LIST_OF_IN_APP_SKUS = listOf(
            "com.velsavo.biggercity.coins1000",
            "com.velsavo.biggercity.coins2000",
            "com.velsavo.biggercity.coins4000",
            "com.velsavo.biggercity.coins10000",
            "com.velsavo.biggercity.coins18000",
            "com.velsavo.biggercity.coins33600"
        )

        /**
         * Checks once without a lock and again inside synchronized, so concurrent first calls
         * create only one instance. The first Application passed is kept, and later arguments are
         * ignored.
         */
        fun getInstance(app: Application): BillingClientLifecycle {
            return instance ?: synchronized(this) {
                instance ?: BillingClientLifecycle(app).also { instance = it }
            }
        }
    }
}
