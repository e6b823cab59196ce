/*
 * Lists the coin bundles a member can buy and starts a Google Play Billing purchase for the chosen
 * one. onCreateView sets up the list and calls getBundles, which loads the bundles from the server
 * into coinBundleArray, picks a featured bundle and then asks the host MainActivity's billing
 * lifecycle for SkuDetails or ProductDetails of the collected product IDs. The matching response
 * callback sorts the store entries by price, fills the featured card and hands the list to
 * PurchaseCoinsAdapter, which calls back through the listener methods to look up each bundle's
 * model and to start a purchase. coinBundleArray is the state all lookups share, so it has to be
 * filled before the store details arrive.
 */
package com.velsavo.BiggerCity.coins

import android.content.Context
import android.nfc.FormatException
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode.OK
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.PurchaseCoinsAdapter
import com.velsavo.BiggerCity.databinding.FragmentPurchaseCoinsBinding
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.DividerItemDecoration
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.NpaLinearLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import com.velsavo.BiggerCity.volley.VolleyRestClient.RequestMethod.GET
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.NumberFormat
import java.util.Locale

/**
 * Acts as the callback target for both store-details queries and for the adapter's row actions, so
 * one instance handles whichever query path the billing client chose.
 */
class PurchaseCoinsFragment : BaseFragment(), SkuDetailsResponseListener, PurchaseCoinsAdapter.PurchaseCoinsListener,
    ProductDetailsResponseListener {

    companion object {
        private val LOG_TAG = "PurchaseCoinsFragment"
    }
    /**
     * Set in onCreateView and cleared in onDestroyView; asynchronous callbacks test this field
     * rather than binding to find out whether the view still exists.
     */
    private var _binding: FragmentPurchaseCoinsBinding? = null
    /**
     * Throws if read while _binding is null, so it is only safe between onCreateView and
     * onDestroyView.
     */
    private val binding get() = _binding!!

    lateinit var ctx: Context
    private var iPurchaseCoins: IPurchaseCoins? = null
    var adapter: PurchaseCoinsAdapter? = null
    var mLayoutManager: NpaLinearLayoutManager? = null
    lateinit var auth: Authentication
    /**
     * Bundles in server order; featuredIndex points into this list, not into the price-sorted
     * store list.
     */
    private var coinBundleArray: ArrayList<CoinsBundleModel> = ArrayList()
    /**
     * Stays -1 until a discounted bundle is chosen, which leaves the featured card untouched.
     */
    var featuredIndex: Int = -1
    /**
     * Positions in coinBundleArray of bundles whose discount is above zero.
     */
    private var featuredIndexArray: ArrayList<Int> = ArrayList()
    private var coinProductIds: ArrayList<String> = ArrayList()
    var skusWithSkuDetails: MutableList<SkuDetails> = ArrayList()
    var skusWithProductDetails: MutableList<ProductDetails> = ArrayList()


    override fun onAttach(context: Context) {
        super.onAttach(context)
        auth = Authentication(context)
        ctx = context
        // The host activity must implement IPurchaseCoins; any other host fails at attach time
        // with a clearer message.
        iPurchaseCoins = try { context as IPurchaseCoins }
        catch (e: ClassCastException) { throw ClassCastException("$context must implement PurchaseCoinsFragment!") }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for onCreateOptionsMenu to be called at all.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes items already placed in the shared menu, so no toolbar actions show on this
        // screen.
        menu.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        _binding = FragmentPurchaseCoinsBinding.inflate(inflater, container, false)
        val v = binding.root

        val mainActivity = activity
        if (mainActivity is MainActivity) {
            val insets = mainActivity.windowInsets
            insets?.let {
                // Pads the list by the activity's bottom inset so the last rows are not drawn
                // under the system bar.
                binding?.recyclerCoins?.setPadding(0, 0, 0, it.bottom)
            }
        }

        mLayoutManager = NpaLinearLayoutManager(context)
        mLayoutManager!!.orientation = LinearLayoutManager.VERTICAL
        binding.recyclerCoins.layoutManager = mLayoutManager
        binding.recyclerCoins.addItemDecoration(DividerItemDecoration(context, ContextCompat.getDrawable(ctx, R.drawable.divider), 0))
        binding.recyclerCoins.itemAnimator = DefaultItemAnimator()
        // The fetch starts on every view creation; results are dropped if the view is gone by the
        // time they arrive.
        getBundles()
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun updateToolbar() {
        iPurchaseCoins?.let {
            it.setTitle(Utilities.getLocalizedString(context, R.string.buy_coins))
        }
        // Triggers onCreateOptionsMenu again, which clears the menu for this screen.
        activity?.invalidateOptionsMenu()
    }

    /**
     * Returns the context stored in onAttach instead of the nullable platform value; calling it
     * before onAttach throws because ctx is lateinit.
     */
    override fun getContext(): Context { return ctx }

    override fun onResume() {
        super.onResume()
        updateToolbar()
    }

    /**
     * Refreshes the title and menu the same way onResume does.
     */
    fun onBackStackChanged() {
        updateToolbar()
    }

    private fun getBundles() {
        VolleyRestClient.performRestCall(context, GET, "/store/google/coins/bundles",
            null, false, true, object: VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    // The response can arrive after onDestroyView, in which case nothing is
                    // updated.
                    if (_binding == null) return
                    // Only a status of 1 is handled; any other status leaves the list empty and
                    // the progress bar showing.
                    if (status == 1) {
                        // Fresh lists replace the old ones, so a repeated fetch never appends
                        // duplicate bundles.
                        coinBundleArray = ArrayList()
                        featuredIndexArray = ArrayList()
                        coinProductIds = ArrayList()
                        for (i in 0 until jsonArray.length()) {
                            val entry: JSONObject = try {
                                jsonArray.getJSONObject(i)
                            }
                            catch (e: JSONException) {
                                // An entry that is not an object becomes an empty object, so the
                                // bundle is still added with default field values.
                                JSONObject()
                            }

                            val coinsBundleModel = CoinsBundleModel()
                            // Each missing field falls back to a default instead of aborting the
                            // whole list.
                            coinsBundleModel.productId = try { entry.getString("productId") } catch (e: JSONException) { "" }
                            coinsBundleModel.quantity = try { entry.getInt("quantity") } catch (e: JSONException) { 0 }
                            coinsBundleModel.discount = try { entry.getInt("discount") } catch (e: JSONException) { 0 }

                            // For example, discounts [0, 10, 0, 20] give featuredIndexArray [1,
                            // 3].
                            if (coinsBundleModel.discount > 0) {
                                featuredIndexArray.add(i)
                            }

                            // coinProductIds keeps the same order as coinBundleArray and is the
                            // list sent to the store query.
                            coinProductIds.add(coinsBundleModel.productId)
                            coinBundleArray.add(coinsBundleModel)
                        }

                        generateFeaturedBundle()

                        val mainActivity = activity
                        // The billing client lives on MainActivity, so under any other host no
                        // store query is made and the list never fills.
                        if (mainActivity is MainActivity) {

                            // Pick the details query depending on the billing client's feature support
                            val billingResult = mainActivity.billingClientLifecycle.billingClient.isFeatureSupported("fff")
                            // An OK feature check (PRODUCT_DETAILS) routes to the ProductDetails
                            // query, else to the SkuDetails query; this fragment receives either
                            // callback.
                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                mainActivity.billingClientLifecycle.queryInAppProductDetails(this@PurchaseCoinsFragment, coinProductIds)
                            } else {
                                mainActivity.billingClientLifecycle.queryInAppSkuDetails(this@PurchaseCoinsFragment, coinProductIds)
                            }
                        }
                    }
                }
            }
        )
    }

    private fun generateFeaturedBundle() {
        // With no discounted bundle, featuredIndex keeps its previous value.
        if (featuredIndexArray.size > 0) {
            // Picks a random position in featuredIndexArray; with [1, 3] the selector is 0 or 1,
            // so featuredIndex becomes 1 or 3.
            val randomSelector = (0..(featuredIndexArray.size-1)).random()
            featuredIndex = featuredIndexArray[randomSelector]
        }
    }

    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        if (billingResult.responseCode == OK) {
            // A null list with an OK code is stored as empty and nothing on screen changes.
            if (skuDetailsList == null) {
                skusWithSkuDetails = ArrayList()

            } else {
                skusWithSkuDetails = skuDetailsList

                if (skuDetailsList.size > 1) {
                    // Sorts in place, and since skusWithSkuDetails refers to the same list, the
                    // adapter also gets ascending prices, e.g. 990000 micros before 4990000.
                    skuDetailsList.sortBy { it.priceAmountMicros }
                }
                // The view work runs in a launched block that checks _binding again, because the
                // view may have been destroyed while the query was running.
                launch {
                    _binding?.progressBar?.visibility = View.GONE
                    // The bounds check covers both the -1 default and an index left over from a
                    // longer earlier list.
                    if (_binding != null && featuredIndex >= 0 && featuredIndex < coinBundleArray.size) {
                        val featuredModel = coinBundleArray[featuredIndex]
                        // The featured bundle is matched to its store entry by product ID; with no
                        // store entry the card is hidden instead of showing without a price.
                        val skuDetails = skusWithSkuDetails.firstOrNull { it.sku == featuredModel.productId }
                        if (skuDetails == null) {
                            binding.layoutFeatured.visibility = View.GONE
                        } else {
                            binding.layoutFeatured.visibility = View.VISIBLE
                            // The image name is built from the coin quantity, so every bundle size
                            // needs its own image on the media server.
                            val coinsAvatarUrl = VolleyRestClient.mediaUrl("app/img/coins/bundle_${featuredModel.quantity}.jpg?h=300")
                            BiggerCitySingleton.getInstance(context).imageLoader.get(coinsAvatarUrl, ImageLoader.getImageListener(binding.ivFeatured, 0, 0))
                            binding.chipFeatured.text = String.format(Utilities.getLocalizedString(context, R.string.bonus_perc_mask), featuredModel.discount.toString())
                            // Groups digits by the device locale, e.g. 12000 becomes "12,000"
                            // under US English.
                            val quantity = try { NumberFormat.getNumberInstance(Locale.getDefault()).format(featuredModel.quantity) } catch (e: FormatException) { featuredModel.quantity.toString() }
                            binding.tvFeaturedQuantity.text = quantity
                            binding.tvFeaturedBonus.text = String.format(Utilities.getLocalizedString(context, R.string.bonus_coins_mask), featuredModel.discount.toString())
                            // The price string comes from the store, already formatted for the
                            // user's account.
                            binding.btnFeatured.text = skuDetails.price
                            binding.btnFeatured.setOnClickListener {
                                skuDetails?. let {
                                    purchaseSkuBundle(it)
                                }
                            }
                        }

                        // The SkuDetails list is passed and the ProductDetails slot is null, which
                        // tells the adapter which kind of entry to show.
                        adapter = PurchaseCoinsAdapter(context, skusWithSkuDetails, null, this@PurchaseCoinsFragment)
                        binding.recyclerCoins.adapter = adapter
                        binding.progressBar.visibility = View.GONE
                        binding.recyclerCoins.visibility = View.VISIBLE
                    }
                }

            }

        }
    }

    override fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: MutableList<ProductDetails>) {
        if (billingResult.responseCode == OK) {
            // An empty list only resets the stored list; the progress bar stays visible.
            if (productDetailsList.isEmpty()) {
                skusWithProductDetails = ArrayList()
            } else {
                skusWithProductDetails = productDetailsList
                if (productDetailsList.size > 1) {
                    // Sorts by the one-time offer price; entries without that offer have a null
                    // key, which sortBy places first.
                    productDetailsList.sortBy { it.oneTimePurchaseOfferDetails?.priceAmountMicros }
                }
                launch {
                    _binding?.progressBar?.visibility = View.GONE
                    if (_binding != null && featuredIndex >= 0 && featuredIndex < coinBundleArray.size) {
                        val featuredModel = coinBundleArray[featuredIndex]
                        // Same featured-card logic as the SkuDetails path, matched on productId
                        // instead of sku.
                        val productDetails = skusWithProductDetails.firstOrNull { it.productId == featuredModel.productId }
                        if (productDetails == null) {
                            binding.layoutFeatured.visibility = View.GONE
                        } else {
                            binding.layoutFeatured.visibility = View.VISIBLE
                            val coinsAvatarUrl = VolleyRestClient.mediaUrl("app/img/coins/bundle_${featuredModel.quantity}.jpg?h=300")
                            BiggerCitySingleton.getInstance(context).imageLoader.get(coinsAvatarUrl, ImageLoader.getImageListener(binding.ivFeatured, 0, 0))
                            binding.chipFeatured.text = String.format(Utilities.getLocalizedString(context, R.string.bonus_perc_mask), featuredModel.discount.toString())
                            val quantity = try { NumberFormat.getNumberInstance(Locale.getDefault()).format(featuredModel.quantity) } catch (e: FormatException) { featuredModel.quantity.toString() }
                            binding.tvFeaturedQuantity.text = quantity
                            binding.tvFeaturedBonus.text = String.format(Utilities.getLocalizedString(context, R.string.bonus_coins_mask), featuredModel.discount.toString())
                            // If the product has no one-time offer, the button text is set to
                            // null.
                            binding.btnFeatured.text = productDetails.oneTimePurchaseOfferDetails?.formattedPrice
                            binding.btnFeatured.setOnClickListener {
                                purchaseProductBundle(productDetails)
                            }
                        }

                        // Mirror of the SkuDetails case: the SkuDetails slot is null and the
                        // ProductDetails list is passed.
                        adapter = PurchaseCoinsAdapter(context, null, skusWithProductDetails, this@PurchaseCoinsFragment)
                        binding.recyclerCoins.adapter = adapter
                        binding.progressBar.visibility = View.GONE
                        binding.recyclerCoins.visibility = View.VISIBLE
                    }
                }

            }

        }
    }

    override fun purchaseSkuBundle(skuDetails: SkuDetails) {
        // Purchases start only for a signed-in member with a positive ID; otherwise the tap does
        // nothing.
        if (auth.memberId > 0) {
            // The member ID goes into the billing flow as the account ID, so a later purchase can
            // be tied back to this member.
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(auth.memberId.toString())
                .setSkuDetails(skuDetails)
                .build()

            val mainActivity = activity
            if (mainActivity is MainActivity) {
                val billingClientLifecycle = mainActivity.billingClientLifecycle
                // requireActivity throws if the fragment has been detached by the time the click
                // runs.
                billingClientLifecycle.launchBillingFlow(requireActivity(), billingFlowParams)
            }
        }
    }

    override fun purchaseProductBundle(productDetails: ProductDetails) {
        if (auth.memberId > 0) {
            // The product-details flow needs a list of product parameters even for a single
            // bundle.
            val productDetailsParams = listOf(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken("")
                .build())
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParams)
                .setObfuscatedAccountId(auth.memberId.toString())
                .build()

            val mainActivity = activity
            if (mainActivity is MainActivity) {
                val billingClientLifecycle = mainActivity.billingClientLifecycle
                billingClientLifecycle.launchBillingFlow(requireActivity(), billingFlowParams)
            }
        }
    }

    /**
     * Called by the adapter for each row; a store entry with no matching server bundle gets a
     * blank model instead of null, so the row can still bind.
     */
    override fun getSkuCoinBundleModel(skuDetails: SkuDetails): CoinsBundleModel {
        val coinsBundleModel = coinBundleArray.firstOrNull { it.productId == skuDetails.sku }

        return coinsBundleModel ?: CoinsBundleModel()
    }

    /**
     * Same lookup as getSkuCoinBundleModel, keyed by ProductDetails.productId.
     */
    override fun getProductCoinBundleModel(productDetails: ProductDetails): CoinsBundleModel {
        val coinsBundleModel = coinBundleArray.firstOrNull { it.productId == productDetails.productId }

        return coinsBundleModel ?: CoinsBundleModel()
    }

    /**
     * Maps a finished purchase back to its bundle by its first product ID, checking products first
     * and falling back to skus, and returns null when neither holds an ID or the ID is not in
     * coinBundleArray.
     */
    fun getPurchasedBundle(purchase: Purchase): CoinsBundleModel? {

        return if (purchase.products.isNotEmpty()) {
            coinBundleArray.firstOrNull { it.productId == purchase.products[0] }
        } else if (purchase.skus.isNotEmpty()) {
            coinBundleArray.firstOrNull { it.productId == purchase.skus[0] }
        } else {
            null
        }
    }
}
