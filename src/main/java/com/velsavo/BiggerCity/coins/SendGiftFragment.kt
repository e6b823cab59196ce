/*
 * Bottom sheet that lets the user pick a gift for another member and send it with an optional
 * message. onCreateView fills the header from the arguments set by newInstance and loads the gift
 * list from the server into a grid. Picking a gift swaps the grid for a confirmation panel. That
 * panel's button either posts the order or, when the stored coin balance is below the price, hands
 * the gift to the host to buy coins. The context must implement ISendGiftFragment, and a gift the
 * host returns from getGiftSendingObject reopens directly on its confirmation panel. selectedGift
 * and the sendGift flag carry state between the panel and the button.
 */
package com.velsavo.BiggerCity.coins

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.nfc.FormatException
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.GiftSendAdapter
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.NpaGridLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
 */
private const val ARG_PARAM_INDEX_PHOTO = "indexPhoto"
private const val ARG_PARAM_ONLINE_STATUS_ID = "onlineStatusId"
private const val ARG_PARAM_USERNAME = "username"
private const val ARG_PARAM_MEMBER_ID = "memberId"

class SendGiftFragment : BottomSheetDialogFragment(), GiftSendAdapter.GiftSendListener, View.OnClickListener {

    /**
     * Backing view binding, set in onCreateView and cleared in onDestroyView, so callbacks that
     * arrive later test it for null before touching views.
     */
    var _binding: com.velsavo.BiggerCity.databinding.FragmentSendGiftBinding? = null

    /**
     * Throws while _binding is null, which is why the asynchronous paths check _binding directly
     * before reaching this getter.
     */
    private val binding // This property is only valid between onCreateView and onDestroyView.
            get() = _binding!!

    /**
     * Recipient details copied from the arguments in onCreate; username fills the header and
     * confirmation text, and memberId becomes the targetId of the order.
     */
    var username: String = ""
    var indexPhoto: String = ""
    var onlineStatusId = 0
    var memberId = 0

    /**
     * Chooses what btnGift does: true posts the order, false opens coin purchase;
     * updatePurchaseViews sets it from the balance check each time a gift is shown for
     * confirmation.
     */
    var sendGift = true

    /**
     * Gift currently on the confirmation panel; the back and close buttons clear it, and
     * sendGiftToUser returns without doing anything while it is null.
     */
    private var selectedGift: GiftItemModel? = null

    /**
     * Host callbacks bound in onAttach; lateinit, so any use before attach throws.
     */
    private lateinit var iSendGiftFragment: ISendGiftFragment

    private var adapter: GiftSendAdapter? = null

    /**
     * Backing list handed to the adapter; getGifts appends each parsed gift to it.
     */
    var giftArray = ArrayList<GiftItemModel>()

    /**
     * Context saved in onAttach and returned by getContext, so neither may be read before attach.
     */
    private lateinit var ctx: Context
    private lateinit var auth: Authentication

    /**
     * Grid manager created in onCreateView; its span lookup decides how many cards share a row.
     */
    var mGridLayoutManager: NpaGridLayoutManager? = null

    /**
     * Stores the context, builds the Authentication whose coins value is the balance used for the
     * send-or-buy decision, and requires the context to implement ISendGiftFragment. A context
     * that does not implement it fails here with a ClassCastException that names the context.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        auth = Authentication(ctx)

        try {
            iSendGiftFragment = context as ISendGiftFragment
        } catch (e: ClassCastException) {
            throw ClassCastException(
                context.toString() + " must implement ISendGiftFragment!"
            )
        }
    }

    /**
     * Replaces the nullable framework getter with the context saved at attach, so callers get a
     * non-null Context; because ctx is lateinit, calling it before onAttach throws.
     */
    override fun getContext(): Context {
        return ctx
    }

    /**
     * Reads the recipient from the arguments; missing strings become empty and missing ints read
     * as 0 from the Bundle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            username = it.getString(ARG_PARAM_USERNAME).orEmpty()
            indexPhoto = it.getString(ARG_PARAM_INDEX_PHOTO).orEmpty()
            memberId = it.getInt(ARG_PARAM_MEMBER_ID)
            onlineStatusId = it.getInt(ARG_PARAM_ONLINE_STATUS_ID)
        }
    }

    /**
     * Supplies a bottom sheet dialog whose back press first steps back from the confirmation panel
     * to the grid. Only a back press while the grid is showing resets host state and closes the
     * sheet.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : BottomSheetDialog(requireContext(), theme) {
            @SuppressLint("MissingSuperCall")
            override fun onBackPressed() {
                // Override system back button to instead be view back button if gift confirmation visible
                if (binding.svGiftConfirm.visibility == View.VISIBLE) {
                    displayGiftSelection()
                } else {
                    // Host state is reset before the sheet closes, in the same order as the close
                    // button.
                    iSendGiftFragment.resetPurchaseCoinsOrigin()
                    iSendGiftFragment.resetGiftProfileStats()
                    super.onBackPressed()
                }
            }
        }
    }

    /**
     * Builds the header, configures the grid and the scroll behaviour, wires the three buttons to
     * onClick, then starts the gift request, so the grid fills in asynchronously after the view is
     * returned.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding =
            com.velsavo.BiggerCity.databinding.FragmentSendGiftBinding.inflate(inflater, container, false)
        val root: View = binding.root

        binding.layoutHeader.tvUsernameTitle.text = String.format(
            Utilities.getLocalizedString(
                context,
                R.string.get_gift_mask
            ),
            username
        )

        // Only STATUS_RECENT and STATUS_ONLINE show the status dot, tinted with SRC_IN so the icon
        // takes the given colour; every other value hides it.
        when (onlineStatusId) {
            Globals.STATUS_RECENT -> {
                // Context.getColor needs API 23; older versions fall back to the deprecated
                // Resources.getColor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    binding.layoutHeader.ivOnlineStatus.setColorFilter(
                        ctx.getColor(R.color.colorOnlineRecent),
                        PorterDuff.Mode.SRC_IN
                    )
                } else {
                    binding.layoutHeader.ivOnlineStatus.setColorFilter(
                        resources.getColor(R.color.colorOnlineRecent),
                        PorterDuff.Mode.SRC_IN
                    )
                }
                binding.layoutHeader.ivOnlineStatus.visibility = View.VISIBLE
            }
            Globals.STATUS_ONLINE -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    binding.layoutHeader.ivOnlineStatus.setColorFilter(
                        ctx.getColor(R.color.colorOnlineGreen),
                        PorterDuff.Mode.SRC_IN
                    )
                } else {
                    binding.layoutHeader.ivOnlineStatus.setColorFilter(
                        resources.getColor(R.color.colorOnlineGreen),
                        PorterDuff.Mode.SRC_IN
                    )
                }
                binding.layoutHeader.ivOnlineStatus.visibility = View.VISIBLE
            }
            else -> binding.layoutHeader.ivOnlineStatus.visibility = View.GONE
        }

        // Shows the placeholder first and clears any previous URL, so a recycled or empty photo
        // never shows a stale image.
        binding.layoutHeader.ivProfilePic.setDefaultImageResId(R.drawable.no_photo_52)
        val icon = BitmapFactory.decodeResource(
            resources,
            R.drawable.no_photo_52
        )
        Utilities.loadImage(icon, binding.layoutHeader.ivProfilePic as ImageView)
        binding.layoutHeader.ivProfilePic.setImageUrl(
            null,
            BiggerCitySingleton.getInstance(ctx).imageLoader
        )
        // A real thumbnail is requested only when indexPhoto is not empty, with the placeholder
        // also used if loading fails.
        if (indexPhoto.isNotEmpty())
        {
            binding.layoutHeader.ivProfilePic.setErrorImageResId(R.drawable.no_photo_52)
            binding.layoutHeader.ivProfilePic.setImageUrl(
                Utilities.getIndexThumb(indexPhoto),
                BiggerCitySingleton.getInstance(ctx).imageLoader
            )
        }

        // Twelve spans per row: 6 spans per card gives 2 cards per row in portrait, and 4 spans
        // gives 3 per row in landscape.
        mGridLayoutManager = NpaGridLayoutManager(context, 12)
        mGridLayoutManager!!.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Orientation is read on every call rather than cached, so each layout pass uses the
            // current orientation.
            override fun getSpanSize(position: Int): Int {
                // Set column count to cards per row based on orientation
                return if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 6 else 4
            }
        }
        binding.recyclerGifts.layoutManager = mGridLayoutManager
        // Expand the sheet when the confirmation starts scrolling, collapse it when scrolled back to the top
        binding.svGiftConfirm.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, oldScrollY: Int ->
            val parent = requireView().parent as View
            val behavior = BottomSheetBehavior.from(parent)
            // Only leaving or returning to scrollY 0 changes the state: a scroll from 0 to 40
            // expands, 40 to 0 collapses, and 40 to 80 leaves the state alone.
            if (behavior.state == BottomSheetBehavior.STATE_COLLAPSED && oldScrollY == 0 && scrollY > 0) {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            } else if (behavior.state == BottomSheetBehavior.STATE_EXPANDED && oldScrollY > 0 && scrollY == 0) {
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        })
        // All three buttons are handled in onClick by view id.
        binding.btnGift.setOnClickListener(this)
        binding.ivClose.setOnClickListener(this)
        binding.ivBack.setOnClickListener(this)

        // Runs on every view creation, so recreating the view requests the list again.
        getGifts()

        return root
    }

    /**
     * In landscape the sheet opens fully expanded.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val parent = view.parent as View
            val behavior = BottomSheetBehavior.from(parent)

            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        // A gift returned by the host reopens straight on the confirmation panel instead of the
        // grid.
        val gift = iSendGiftFragment.getGiftSendingObject()
        if (gift != null)
        {
            selectedGift = gift
            displayGiftConfirm(gift)
        }

        // The purchase origin is reset only after the pending gift has been read from the host.
        iSendGiftFragment.resetPurchaseCoinsOrigin()
    }

    /**
     * Clearing the binding here is what the _binding null checks in callbacks and display methods
     * rely on.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Fetches the gift catalogue with a GET. On status 1 it parses each element into a
     * GiftItemModel and installs a new adapter; any other status leaves the grid unchanged.
     */
    private fun getGifts() {
        VolleyRestClient.performRestCall(
            ctx,
            VolleyRestClient.RequestMethod.GET,
            "gifts/items",
            null,
            false,
            true,
            object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    extra: JSONObject?
                ) {
                    super.onResponse(status, jsonObject, jsonArray, extra)

                    // Fail safe to prevent UI changing after fragment is destroyed
                    if (_binding == null) return

                    if (status == 1) {
                        // Parsing is lenient: an element that is not an object is read as an empty
                        // object, and a missing or unreadable giftId or price becomes 0. A bad
                        // entry therefore still yields a card instead of stopping the loop; for
                        // example, {"giftId":5} gives giftId 5 and price 0.
                        for (i in 0 until jsonArray.length()) {
                            var jGift = JSONObject()
                            try {
                                jGift = jsonArray.getJSONObject(i)
                            } catch (ignored: JSONException) {
                            }
                            val gift = GiftItemModel()
                            var giftId = 0
                            try {
                                giftId = jGift.getInt("giftId")
                            } catch (ignored: JSONException) {
                            }
                            gift.giftId = giftId
                            var price = 0
                            try {
                                price = jGift.getInt("price")
                            } catch (ignored: JSONException) {
                            }
                            gift.price = price
                            giftArray.add(gift)
                        }
                        // The fragment is passed as the GiftSendListener, so card taps come back
                        // through giftClicked.
                        adapter = GiftSendAdapter(
                            ctx, giftArray, this@SendGiftFragment
                        )
                        binding.recyclerGifts.adapter = adapter
                    }
                }
            })
    }

    /**
     * Adapter callback for a tapped card; it stores the gift so the button and back handling know
     * the current choice, then shows its confirmation panel.
     */
    override fun giftClicked(giftItem: GiftItemModel) {
        selectedGift = giftItem
        displayGiftConfirm(giftItem)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Close clears the choice, resets the host's purchase origin and gift profile state,
            // then dismisses the sheet.
            R.id.ivClose -> {
                selectedGift = null
                iSendGiftFragment.resetPurchaseCoinsOrigin()
                iSendGiftFragment.resetGiftProfileStats()
                dismiss()
            }
            // Back only returns to the grid; the sheet stays open.
            R.id.ivBack -> {
                selectedGift = null
                displayGiftSelection()
            }
            R.id.btnGift -> {
                // sendGift reflects the last balance check in updatePurchaseViews. With enough
                // coins the order is posted; otherwise the selected gift goes to the host's
                // purchase flow and the sheet closes.
                if (sendGift) {
                    sendGiftToUser()
                } else {
                    iSendGiftFragment.openPurchaseCoins(selectedGift, 2)
                    dismiss()
                }
            }
        }
    }

    /**
     * Fills the confirmation card for the gift, expands a collapsed sheet, and decides send-or-buy
     * through updatePurchaseViews. It then slides the grid out to the left and the panel in from
     * the right.
     */
    private fun displayGiftConfirm(gift: GiftItemModel) {
        // Fail safe to prevent UI changing after fragment is destroyed
        if (_binding == null) return

        // Reset views for new gift choice
        binding.layoutGiftCard.ivGift.setImageUrl(
            Utilities.getGiftImage(gift.giftId, 1),
            BiggerCitySingleton.getInstance(ctx).imageLoader
        )
        // Expanding gives the longer panel room; an already expanded sheet is left as it is.
        val parent = requireView().parent as View
        val behavior = BottomSheetBehavior.from(parent)

        if (behavior.state == BottomSheetBehavior.STATE_COLLAPSED)
        {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        // The title resource is looked up by name from the gift id, so giftId 7 reads gift_desc_7;
        // getIdentifier returns 0 when no such resource exists.
        val resId = resources.getIdentifier(
            "gift_desc_" + gift.giftId, "string", ctx.packageName
        )
        binding.layoutGiftCard.tvGiftTitle.text = Utilities.getLocalizedString(
            context,
            resId
        )
        // The price uses the default locale's grouping, so 1500 becomes 1,500 in an English
        // locale.
        var f: String
        f = try {
            java.text.NumberFormat.getNumberInstance(java.util.Locale.getDefault())
                .format(gift.price)
        } catch (e: FormatException) {
            gift.price.toString()
        }
        binding.layoutGiftCard.tvGiftDesc.text =
            String.format(Utilities.getLocalizedString(context, R.string.coins_mask), f)

        // Sets the button label, the sendGift flag and the message fields for this gift's price.
        updatePurchaseViews(gift)

        // Animate slide in, and display back button
        binding.ivBack.visibility = View.VISIBLE
        val animSlideLeftOut: Animation = AnimationUtils.loadAnimation(
            context,
            R.anim.out_to_left
        )
        val animSlideRightIn: Animation = AnimationUtils.loadAnimation(
            context,
            R.anim.in_from_right
        )
        // Grid and panel are swapped so that only one is visible; displayGiftSelection reverses
        // this pair with the opposite slide directions.
        binding.recyclerGifts.startAnimation(animSlideLeftOut)
        binding.recyclerGifts.visibility = View.GONE
        binding.svGiftConfirm.startAnimation(animSlideRightIn)
        binding.svGiftConfirm.visibility = View.VISIBLE
    }

    /**
     * Reverse of displayGiftConfirm, called from the back button and from the dialog's back press.
     */
    private fun displayGiftSelection() {
        // Hide back button
        binding.ivBack.visibility = View.GONE
        // The keyboard is hidden first because updatePurchaseViews may have focused etMessage and
        // asked for the keyboard.
        hideKeyboard()

        // Animate slide back to the gift list
        val animSlideRightIn: Animation = AnimationUtils.loadAnimation(
            context,
            R.anim.in_from_left
        )
        val animSlideLeftOut: Animation = AnimationUtils.loadAnimation(
            context,
            R.anim.out_to_right
        )
        binding.recyclerGifts.startAnimation(animSlideRightIn)
        binding.recyclerGifts.visibility = View.VISIBLE
        binding.svGiftConfirm.startAnimation(animSlideLeftOut)
        binding.svGiftConfirm.visibility = View.GONE
    }

    /**
     * Compares the stored balance from Authentication with the price. With enough coins it shows
     * the confirm texts, the message fields and the send label, and focuses the message box.
     * Otherwise it hides the message fields, shows the balance and shortfall, switches the button
     * to buy coins and sets sendGift to false.
     */
    private fun updatePurchaseViews(gift: GiftItemModel) {
        // Fail safe to prevent UI changing after fragment is destroyed
        if (_binding == null) return

        var f: String
        f = try {
            java.text.NumberFormat.getNumberInstance(java.util.Locale.getDefault())
                .format(gift.price)
        } catch (e: FormatException) {
            gift.price.toString()
        }
        val balance = auth.coins
        // Equal counts as enough, so a balance of 100 can send a gift priced 100.
        if (balance >= gift.price) {
            val resId = resources.getIdentifier(
                "gift_desc_" + gift.giftId, "string", ctx.packageName
            )
            binding.tvSendTitle.text = String.format(
                Utilities.getLocalizedString(
                    context,
                    R.string.confirm_send_mask
                ),
                Utilities.getLocalizedString(
                    context,
                    resId
                ), username
            )
            binding.tvSendDesc.text = String.format(
                Utilities.getLocalizedString(
                    context,
                    R.string.confirm_cost_mask
                ), f
            )
            binding.tvMessageHeader.visibility = View.VISIBLE
            binding.layoutMessage.visibility = View.VISIBLE
            binding.tvMessageHint.visibility = View.VISIBLE
            binding.btnGift.setText(R.string.send_gift)
            sendGift = true
            binding.etMessage.requestFocus()
            // Focus plus SHOW_IMPLICIT asks for the keyboard without forcing it; a null service
            // simply skips the request.
            val imm = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.showSoftInput(binding.etMessage, InputMethodManager.SHOW_IMPLICIT)
        } else {
            binding.tvSendTitle.text =
                Utilities.getLocalizedString(
                    context,
                    R.string.not_enough_coins
                )
            // Shortfall shown to the user: a balance of 30 and a price of 100 gives 70 needed;
            // both numbers are plain toString without locale grouping.
            val needed = gift.price - balance
            binding.tvSendDesc.text = String.format(
                Utilities.getLocalizedString(
                    context,
                    R.string.not_enough_mask
                ), balance.toString(), needed.toString()
            )
            binding.tvMessageHeader.visibility = View.GONE
            binding.layoutMessage.visibility = View.GONE
            binding.tvMessageHint.visibility = View.GONE
            binding.btnGift.setText(R.string.buy_coins)
            sendGift = false
        }
    }

    /**
     * Hides the soft keyboard using the message box's window token; it reads binding, so it needs
     * a live view.
     */
    fun hideKeyboard() {
        val inputManager = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(
            binding.etMessage.windowToken,
            0
        )
    }

    /**
     * Posts the order for selectedGift to memberId with the trimmed message, or with the localized
     * default when the box is blank or the view is gone. On status 1 it stores the returned
     * balance, flags the wallet for refresh and the message thread for sync, tells the host and
     * dismisses. Any other status leaves the sheet open.
     */
    private fun sendGiftToUser() {
        if (selectedGift == null) return
        val gift = selectedGift as GiftItemModel
        // Default message used when the user leaves the message blank
        val defaultMessage: String =
            Utilities.getLocalizedString(context, R.string.gift_msg_default)
        var message = defaultMessage
        // Fail safe to prevent UI changing after fragment is destroyed
        if (_binding != null) {
            // Whitespace-only input counts as blank, so "  " sends the default message.
            message = if (binding.etMessage.text.toString().trim().isNotEmpty()
            ) binding.etMessage.text.toString().trim() else defaultMessage
        }
        val params = JSONObject()
        params.put("targetId", memberId)
        params.put("giftId", gift.giftId)
        params.put("message", message)

        VolleyCache.enableSkip(-1)

        VolleyRestClient.performRestCall(
            ctx,
            VolleyRestClient.RequestMethod.POST,
            "/gifts/order",
            params,
            false,
            true,
            object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    extra: JSONObject?
                ) {
                    super.onResponse(status, jsonObject, jsonArray, extra)
                    if (status == 1) {
                        // The wallet flag is raised before the balance is parsed, so it is set
                        // even when balance is missing; a missing balance keeps the old stored
                        // value.
                        Globals.REFRESH_WALLET = true
                        try {
                            auth.coins = jsonObject.getInt("balance")
                        } catch (ignored: JSONException) {
                        }
                        // Sync message list changes
                        if (activity is MainActivity) (activity as MainActivity).syncMessageThread = true
                        iSendGiftFragment.giftSent()
                        dismiss()
                    }
                }
            })
    }

    companion object {
        private const val LOG_TAG = "SendGiftFragment"

        /**
         * Builds the only arguments onCreate reads; a fragment created without this gets an empty
         * username and photo and memberId 0.
         */
        fun newInstance(profile: ProfileStatsModel): SendGiftFragment {
            val fragment = SendGiftFragment()
            val args = Bundle()
            args.putString(ARG_PARAM_USERNAME, profile.username)
            args.putString(ARG_PARAM_INDEX_PHOTO, profile.indexPhoto)
            args.putInt(ARG_PARAM_MEMBER_ID, profile.memberId)
            args.putInt(ARG_PARAM_ONLINE_STATUS_ID, profile.onlineStatusId)
            fragment.arguments = args
            return fragment
        }
    }

    private var downY = 0f
    private var upY = 0f
    private val minSwipeDistance = 100
}
