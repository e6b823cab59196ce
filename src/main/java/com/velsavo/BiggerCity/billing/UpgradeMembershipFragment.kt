/*
 * Shows the premium upgrade screen and runs subscription purchase and restore through the hosting
 * MainActivity's billing client wrapper. When the view is created, a feature check on the billing
 * client decides which query to send: product details or the older SKU details. The matching
 * response callback stores the list and hands it to a pricing routine. The upgrade button later
 * picks the checked plan from whichever list was filled and launches the billing flow. Restore
 * follows the same split and ends in a "nothing found" alert, in restore processing, or in the
 * thank-you dialog, which then tells the host activity through IUpgradeMembershipFragment. A promo
 * ViewFlipper auto-advances on a timer and can also be swiped.
 */
package com.velsavo.BiggerCity.billing

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import androidx.appcompat.app.AlertDialog
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.FragmentUpgradeMembershipBinding
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.Utilities.getLocalizedString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Acts as its own listener for touches, clicks, both billing detail responses and the activity
 * menu, so every callback below runs against this fragment's binding and fields.
 */
class UpgradeMembershipFragment : BaseFragment(), View.OnTouchListener, View.OnClickListener, SkuDetailsResponseListener, ProductDetailsResponseListener, MenuProvider {

    /**
     * Set in onCreateView and cleared in onDestroy; reading binding while this is null throws, so
     * callbacks must only arrive while the view exists.
     */
    private var _binding: FragmentUpgradeMembershipBinding? = null
    val binding get() = _binding!!
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var iUpgradeMembershipFragment: IUpgradeMembershipFragment
    /**
     * Chooses the thank-you text: true after Restore is tapped, false after Upgrade.
     */
    private var restoredPurchase = false

    //Upgrade Promos
    private var numberOfFlips = 0
    /**
     * Auto-advance interval in milliseconds. With maxFlips at 7, automatic flipping stops after
     * about 7 × 5000 ms = 35 s unless a swipe restarts the count.
     */
    private var flipTimer = 5000
    private val maxFlips = 7
    private var lastX = 0f

    //Subscription prices
    var monthlyPrice = 0.0
    var month3Price = 0.0
    var month6Price = 0.0
    var annualPrice = 0.0
    var priceCurrencyCode = "USD"

    //Skus
    private val LIST_OF_SKUS = listOf(
        "com.velsavo.biggercity.premium01mo",
        "com.velsavo.biggercity.premium03mo",
        "com.velsavo.biggercity.premium06mo",
        "com.velsavo.biggercity.premium12mo"
    )

    //Billing
    var skusWithSkuDetails: List<SkuDetails> = ArrayList()
    /**
     * Only one of this and skusWithSkuDetails is normally filled, depending on which query
     * onCreateView sent; purchaseUpgrade and restorePurchases check this one first.
     */
    var skusWithProductDetails: List<ProductDetails> = ArrayList()

    /**
     * Captured in onAttach and returned by the getContext override, so any use of context before
     * attach throws UninitializedPropertyAccessException.
     */
    private lateinit var ctx: Context
    private lateinit var auth: Authentication
    override fun getContext(): Context {
        return ctx
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        auth = Authentication(context)

        //make sure that the container activity has implemented the callback interface. If not, it throws an exception.
        try {
            // Fails fast at attach time, so later calls to setTitle, upgradeMembershipSuccess and
            // similar never meet a host without the interface.
            iUpgradeMembershipFragment = context as IUpgradeMembershipFragment
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement UpgradeMembershipFragment!")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Menu contents are actually handled by the MenuProvider registered in onViewCreated.
        setHasOptionsMenu(true)
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    /**
     * Runs on every return to the screen, so the title is reset, the promos are reshuffled and the
     * flip count starts again from zero.
     */
    override fun onResume() {
        super.onResume()
        iUpgradeMembershipFragment.setTitle(
            getLocalizedString(ctx, R.string.and_nav_upgrade_to_premium))
        loadPromoPhotos()
        setUpFlipper()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?){
        super.onViewCreated(view, savedInstanceState)
        // The provider is active only while the view lifecycle is at least RESUMED and is removed
        // automatically below that.
        activity?.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    /**
     * Clearing the menu hides all activity option items while this screen is showing.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menu.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentUpgradeMembershipBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // All six promo pages and the flipper itself share onTouch, so a swipe anywhere over the
        // promos changes the page.
        binding.layoutPromo0.setOnTouchListener(this)
        binding.layoutPromo1.setOnTouchListener(this)
        binding.layoutPromo2.setOnTouchListener(this)
        binding.layoutPromo3.setOnTouchListener(this)
        binding.layoutPromo4.setOnTouchListener(this)
        binding.layoutPromo5.setOnTouchListener(this)
        binding.viewFlipper.setOnTouchListener(this)

        // The whole row is the tap target for choosing a plan.
        binding.layoutAnnual.isClickable = true
        binding.layoutAnnual.setOnClickListener(this)
        binding.layout6Mo.isClickable = true
        binding.layout6Mo.setOnClickListener(this)
        binding.layout3Mo.isClickable = true
        binding.layout3Mo.setOnClickListener(this)
        binding.layoutMonthly.isClickable = true
        binding.layoutMonthly.setOnClickListener(this)
        // The checkboxes ignore taps and only show the state that onClick sets from the row
        // clicks.
        binding.cbAnnual.isClickable = false
        binding.cb6Mo.isClickable = false
        binding.cb3Mo.isClickable = false
        binding.cbMonthly.isClickable = false

        // Starts in a loading state. For basic users the selections are shown straight away, but
        // the spinner stays visible; any hiding of it is left to the price-handling code the
        // callbacks launch.
        binding.layoutUpgradeSelections.visibility = View.INVISIBLE
        binding.pbLoading.visibility = View.VISIBLE
        binding.btnUpgrade.setOnClickListener(this)
        binding.btnRestore.setOnClickListener(this)
        binding.btnManage.setOnClickListener(this)

        if (isBasicUser()) {
            binding.tvPlans.text = getLocalizedString(context, R.string.premium_plans_hdr)
            binding.layoutUpgradeSelections.visibility = View.VISIBLE

            // Outside MainActivity no details query is sent, so both detail lists stay empty and
            // purchaseUpgrade finds nothing to buy.
            if(activity is MainActivity){
                val billingResult = (activity as MainActivity).billingClientLifecycle
                    .billingClient.isFeatureSupported("fff")
                // An OK result selects the product-details query, whose answer arrives in
                // onProductDetailsResponse; any other result falls back to the SKU query answered
                // in onSkuDetailsResponse.
                if(billingResult.responseCode == BillingClient.BillingResponseCode.OK){
                    (activity as MainActivity).billingClientLifecycle.querySubProductDetails(this)
                } else {
                    (activity as MainActivity).billingClientLifecycle.querySubSkuDetails(this)
                }
            }
        } else {
            // Members who are not basic get a status heading and no plan picker or spinner.
            binding.tvPlans.text  = getLocalizedString(context, R.string.and_nav_premium_active)
            binding.layoutUpgradeSelections.visibility = View.GONE
            binding.pbLoading.visibility = View.GONE
        }

        // Pads the bottom of the scroll view by the activity's bottom window inset so the last
        // controls are not hidden under it.
        if(activity is MainActivity) {
            val windowInset = (activity as MainActivity).windowInsets
            if (windowInset != null) {
                _binding?.svUpgrade?.setPadding(0, 0, 0, windowInset.bottom)
            }
        }
        return root
    }

    /**
     * Builds a new Authentication each call and treats any member level below 20 as basic; for
     * example, level 10 is basic and level 20 is not.
     */
    fun isBasicUser(): Boolean {
        return Authentication(context).memberLevel < 20
    }

    /**
     * Restore and Upgrade set restoredPurchase before starting their flows, so the thank-you
     * dialog shows the message for whichever one ran last.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnManage -> {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/account/subscriptions")))
                } catch (e: ActivityNotFoundException){
                }
            }
            R.id.btnRestore -> {
                restoredPurchase = true
                restorePurchases()
            }
            R.id.btnUpgrade -> {
                restoredPurchase = false
                purchaseUpgrade()
            }
            // Each row branch unchecks the other three and checks its own, so one tapped row
            // leaves exactly one plan checked. Tapping a row that is already checked does nothing.
            R.id.layoutAnnual -> {
                if (!binding.cbAnnual.isChecked) {
                    binding.cbAnnual.isChecked = true
                    binding.cb6Mo.isChecked = false
                    binding.cb3Mo.isChecked = false
                    binding.cbMonthly.isChecked = false
                }
            }
            R.id.layout6Mo -> {
                if (!binding.cb6Mo.isChecked) {
                    binding.cbAnnual.isChecked = false
                    binding.cb6Mo.isChecked = true
                    binding.cb3Mo.isChecked = false
                    binding.cbMonthly.isChecked = false
                }
            }
            R.id.layout3Mo -> {
                if (!binding.cb3Mo.isChecked) {
                    binding.cbAnnual.isChecked = false
                    binding.cb6Mo.isChecked = false
                    binding.cb3Mo.isChecked = true
                    binding.cbMonthly.isChecked = false
                }
            }
            R.id.layoutMonthly -> {
                if (!binding.cbMonthly.isChecked) {
                    binding.cbAnnual.isChecked = false
                    binding.cb6Mo.isChecked = false
                    binding.cb3Mo.isChecked = false
                    binding.cbMonthly.isChecked = true
                }
            }
        }
    }

    /**
     * Answers the SKU query sent from onCreateView. On a non-OK response the stored list is left
     * as it was.
     */
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        val responseCode: Int = billingResult.responseCode
        val debugMessage: String = billingResult.debugMessage

        if (responseCode == BillingClient.BillingResponseCode.OK) {
            LIST_OF_SKUS.size

            // A null list is turned into an empty one, so purchaseUpgrade can search it without
            // null checks.
            if (skuDetailsList == null) {
                skusWithSkuDetails = ArrayList()
            } else {
                skusWithSkuDetails = skuDetailsList
                // Price application is started through launch rather than run inline in this
                // callback.
                launch {
                    applySkuDetails(skuDetailsList)
                }
            }
        }
    }

    /**
     * Answers the product-details query. An empty list resets skusWithProductDetails, which makes
     * purchaseUpgrade and restorePurchases take their SKU paths.
     */
    override fun onProductDetailsResponse(billingResult: BillingResult,
                                          productDetailsList: MutableList<ProductDetails>) {
        val responseCode: Int = billingResult.responseCode
        val debugMessage: String = billingResult.debugMessage

        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if(productDetailsList.isEmpty()){
                skusWithProductDetails = ArrayList()
            } else {
                skusWithProductDetails = productDetailsList
                launch {
                    updateProductPrices(productDetailsList)
                }
            }
        }
    }

    /**
     * Stops and restarts the flipper with the counter reset, so a swipe, which calls this, gives
     * the auto-advance another full run of maxFlips pages.
     */
    private fun setUpFlipper() {
        binding.viewFlipper.stopFlipping()
        numberOfFlips = 0
        binding.viewFlipper.flipInterval = flipTimer
        binding.viewFlipper.startFlipping()
        binding.viewFlipper.setInAnimation(ctx, R.anim.in_from_right)
        binding.viewFlipper.setOutAnimation(ctx, R.anim.out_to_left)
        // Counts finished in-animations, which covers both automatic and swiped page changes.
        // Flipping stops when the count reaches exactly maxFlips.
        binding.viewFlipper.inAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                numberOfFlips++
                if (numberOfFlips == maxFlips) {
                    binding.viewFlipper.stopFlipping()
                }
            }
        })
    }

    /**
     * Puts the screen into a busy state and disables Restore. displaySubNotFound undoes this for
     * every failure branch here.
     */
    private fun restorePurchases() {
        binding.layoutUpgradeSelections.visibility = View.INVISIBLE
        binding.pbLoading.visibility = View.VISIBLE
        binding.btnRestore.isEnabled = false

        // Query for purchases.
        if (activity is MainActivity) {
            val billingClientLifecycle = (activity as MainActivity).billingClientLifecycle
            // Purchases are queried only when the client is ready. Otherwise setup is requested
            // and the user sees "nothing found" at once.
            if (billingClientLifecycle.billingClient.isReady) {
                Log.d(LOG_TAG, "queryPurchases: SUBS")
                billingClientLifecycle.silentError = false

                // When product details were loaded, the restore is handed to the coroutine
                // overload on the Default dispatcher with an unbuilt SUBS params builder.
                // Otherwise the string-typed queryPurchasesAsync is used.
                if(!skusWithProductDetails.isEmpty()){
                    val queryPurchasesParams = QueryPurchasesParams
                        .newBuilder()
                        .setProductType(BillingClient.SkuType.SUBS)

                    CoroutineScope(Dispatchers.Default).launch {
                        restorePurchases(billingClientLifecycle, queryPurchasesParams)
                    }
                } else {
                    // A user cancel and every other non-OK code are handled the same way: both
                    // show the not-found alert.
                    billingClientLifecycle.billingClient.queryPurchasesAsync(
                        BillingClient.SkuType.SUBS,
                        PurchasesResponseListener { billingResult, purchasesList ->
                            when (billingResult.responseCode) {
                                BillingClient.BillingResponseCode.OK -> {
                                    // Inside this lambda, this is still the fragment, so
                                    // RestorePurchasesCallback receives the fragment and can call
                                    // back into it, for example to show the not-found alert or the
                                    // thank-you dialog.
                                    billingClientLifecycle.processPurchases(purchasesList,
                                        RestorePurchasesCallback(this))
                                }

                                BillingClient.BillingResponseCode.USER_CANCELED -> {
                                    displaySubNotFound()
                                }

                                else -> {
                                    displaySubNotFound()
                                }
                            }
                        })
                }
            } else {
                (activity as MainActivity).setUpBillingClient()
                // setUpBillingClient is only asked to start here; this restore attempt is not
                // retried, so the user must tap Restore again.
                displaySubNotFound()
            }
        } else {
            displaySubNotFound()
        }
    }

    /**
     * Shown through launch. Besides the alert, it restores the screen after a restore attempt: the
     * spinner is hidden and Restore is enabled again.
     */
    internal fun displaySubNotFound(){
        launch {
            val alertDialog =
                Utilities.createAlert(ctx,
                    getLocalizedString(context, R.string.store_restore_nothing_found), false)
            alertDialog?.show()
            // Selections come back only for basic users, matching what onCreateView shows.
            binding.layoutUpgradeSelections.visibility =
                if (isBasicUser()) View.VISIBLE else View.GONE
            binding.pbLoading.visibility = View.GONE
            binding.btnRestore.isEnabled = true
        }
    }

    /**
     * Builds billing flow parameters from the checked plan and starts the flow through
     * MainActivity's billing client wrapper.
     */
    private fun purchaseUpgrade() {
        var selectedProductDetails: ProductDetails? = null
        var selectedSkuDetails: SkuDetails? = null

        // If no box is checked, the else branch falls to the monthly product. For example, with
        // cb6Mo checked the premium06mo entry is looked up. If that id was not returned by the
        // query, find gives null and no flow starts.
        if(skusWithProductDetails.isNotEmpty()) {
            if (binding.cbAnnual.isChecked)
                selectedProductDetails =
                    skusWithProductDetails.find { it.productId == "com.velsavo.biggercity.premium12mo" }
            else if (binding.cb6Mo.isChecked)
                selectedProductDetails =
                    skusWithProductDetails.find { it.productId == "com.velsavo.biggercity.premium06mo" }
            else if (binding.cb3Mo.isChecked)
                selectedProductDetails =
                    skusWithProductDetails.find { it.productId == "com.velsavo.biggercity.premium03mo" }
            else
                selectedProductDetails =
                    skusWithProductDetails.find { it.productId == "com.velsavo.biggercity.premium01mo" }
        } else {
            if (binding.cbAnnual.isChecked)
                selectedSkuDetails =
                    skusWithSkuDetails.find { it.sku == "com.velsavo.biggercity.premium12mo" }
            else if (binding.cb6Mo.isChecked)
                selectedSkuDetails =
                    skusWithSkuDetails.find { it.sku == "com.velsavo.biggercity.premium06mo" }
            else if (binding.cb3Mo.isChecked)
                selectedSkuDetails =
                    skusWithSkuDetails.find { it.sku == "com.velsavo.biggercity.premium03mo" }
            else
                selectedSkuDetails =
                    skusWithSkuDetails.find { it.sku == "com.velsavo.biggercity.premium01mo" }
        }

        if (selectedProductDetails != null) {
            // Only the first subscription offer's token is used; a product without offers gets an
            // empty token.
            val offerToken =
                if (!selectedProductDetails.subscriptionOfferDetails.isNullOrEmpty()) {
                    selectedProductDetails.subscriptionOfferDetails!![0].offerToken
                } else {
                    ""
                }

            val productDetailsParamsList =
                listOf(
                    ProductDetailsParams.newBuilder()
                        .setProductDetails(selectedProductDetails)
                        .setOfferToken(offerToken)
                        .build()
                )

            val billingFlowParams =
                BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList)
                    .setObfuscatedAccountId(auth.memberId.toString()).build()

            if (activity is MainActivity) {
                val billingClientLifecycle = (activity as MainActivity).billingClientLifecycle
                billingClientLifecycle.launchBillingFlow(requireActivity(), billingFlowParams)
            }
        } else if (selectedSkuDetails != null && auth.memberId > 0) {
            // On this path the flow is started only when memberId is greater than 0; the
            // product-details path above has no such check.
            val flowParams = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(auth.memberId.toString())
                .setSkuDetails(selectedSkuDetails)
                .build()
            if (activity is MainActivity) {
                val billingClientLifecycle = (activity as MainActivity).billingClientLifecycle
                billingClientLifecycle.launchBillingFlow(requireActivity(), flowParams)
            }
        }
    }

    /**
     * A press records x and the release compares against it. For example, down at 300 and up at
     * 120 means lastX > currentX, so the next page is shown; down at 120 and up at 300 shows the
     * previous page. Equal x values change nothing.
     */
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> lastX = event.x
            MotionEvent.ACTION_UP -> {
                val currentX = event.x

                // Animations are set before the page changes so the slide direction matches the
                // swipe. setUpFlipper then puts back the right-to-left animations used for
                // auto-advance.
                if (lastX < currentX) {
                    binding.viewFlipper.setInAnimation(ctx, R.anim.in_from_left)
                    binding.viewFlipper.setOutAnimation(ctx, R.anim.out_to_right)
                    binding.viewFlipper.showPrevious()
                    setUpFlipper()
                }
                if (lastX > currentX) {
                    binding.viewFlipper.setInAnimation(ctx, R.anim.in_from_right)
                    binding.viewFlipper.setOutAnimation(ctx, R.anim.out_to_left)
                    binding.viewFlipper.showNext()
                    setUpFlipper()
                }
            }
        }
        // Returning false leaves the event unconsumed, so other handlers on the view still receive
        // it.
        return false
    }

    /**
     * Exactly six promos fill the six flipper slots; the indexes below assume the list size stays
     * at six.
     */
    private fun loadPromoPhotos() {
        var upgradePromos = arrayListOf<UpgradePromo>()

        upgradePromos.add(UpgradePromo(R.drawable.premium0, getLocalizedString(context, R.string.upgrade_msg_0)))
        upgradePromos.add(UpgradePromo(R.drawable.premium1, getLocalizedString(context, R.string.upgrade_msg_1)))
        upgradePromos.add(UpgradePromo(R.drawable.premium2, getLocalizedString(context, R.string.upgrade_msg_2)))
        upgradePromos.add(UpgradePromo(R.drawable.premium3, getLocalizedString(context, R.string.upgrade_msg_3)))
        upgradePromos.add(UpgradePromo(R.drawable.premium4, getLocalizedString(context, R.string.upgrade_msg_4)))
        upgradePromos.add(UpgradePromo(R.drawable.premium5, getLocalizedString(context, R.string.upgrade_msg_5)))

        // Shuffling gives the six slots a new random order on every onResume.
        upgradePromos.shuffle()

        binding.ivPromo0.setImageResource(upgradePromos[0].image)
        binding.tvPromo0.text = upgradePromos[0].text
        binding.ivPromo1.setImageResource(upgradePromos[1].image)
        binding.tvPromo1.text = upgradePromos[1].text
        binding.ivPromo2.setImageResource(upgradePromos[2].image)
        binding.tvPromo2.text = upgradePromos[2].text
        binding.ivPromo3.setImageResource(upgradePromos[3].image)
        binding.tvPromo3.text = upgradePromos[3].text
        binding.ivPromo4.setImageResource(upgradePromos[4].image)
        binding.tvPromo4.text = upgradePromos[4].text
        binding.ivPromo5.setImageResource(upgradePromos[5].image)
        binding.tvPromo5.text = upgradePromos[5].text
    }

    /**
     * Uses the restoredPurchase flag to pick the message. The dialog can only be closed with OK,
     * which reports success to the host through upgradeMembershipSuccess.
     */
    fun displayThankYouDialog() {
        launch {
            var message: String =
                if (restoredPurchase) {
                    getLocalizedString(context,
                        R.string.and_store_found_active_subs)
                } else {
                    getLocalizedString(context, R.string.store_purchase_completed)
                }

            var materialAlertDialogBuilder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
                .setTitle(getLocalizedString(context, R.string.thank_you))
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(getLocalizedString(context, R.string.ok)) {dialog, which ->
                    iUpgradeMembershipFragment.upgradeMembershipSuccess()
                }

            // The dialog is made non-cancelable both by the builder and on outside touch, so OK is
            // the only way out.
            val alertDialog: AlertDialog = materialAlertDialogBuilder.create()
            alertDialog.setCanceledOnTouchOutside(false)// disallow cancel of AlertDialog on outside touch

            // show throws BadTokenException if the activity's window is no longer valid. The
            // exception is caught, and in that case no dialog appears and no success is reported.
            try {
                alertDialog.show()
            } catch (exception: WindowManager.BadTokenException){
            }
        }
    }

    /**
     * Returns false for every item, so menu selections are never handled here.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return false
    }

    companion object {
        /**
         * Tag for the debug log line written when purchases are queried.
         */
        private const val LOG_TAG = "UpgradeMembershipFragment"
    }
}
