/*
 * Shows a bottom sheet where the user views and changes a coin bid for featuring their profile. On
 * creation it GETs user/profile/boost and fills profileBoostModel from the JSON, using a default
 * for each field that is missing. updateViews then sets the texts, the slider range and which
 * controls show for the returned status. The edit field and slider are kept in step through
 * onTextChanged and onValueChange, and each detaches the other's listener while it writes. Placing
 * or cancelling a bid goes through placeBid, and buying coins goes through the host's
 * IFeatureBidFragment callbacks; the sheet dismisses after each succeeds.
 */
package com.velsavo.BiggerCity.coins

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.nfc.FormatException
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.slider.Slider
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.FragmentFeatureBidBinding
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.MinMaxFilter
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.text.DateFormat
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own click listener, text watcher for etCurrentBid and slider listener, so all three
 * callbacks share profileBoostModel as the single holder of the current bid.
 */
class FeatureBidFragment : BottomSheetDialogFragment(), View.OnClickListener, TextWatcher,
    Slider.OnChangeListener {
    companion object {
        private const val LOG_TAG = "FeatureBidFragment"
    }
    private lateinit var ctx: Context
    /**
     * Replaced wholesale on each successful fetch, but bid is then rewritten by the edit field and
     * slider, so it holds the unsubmitted bid rather than the server's.
     */
    var profileBoostModel: ProfileBoostResponseModel = ProfileBoostResponseModel()
    private lateinit var auth: Authentication
    /**
     * Parses lastWinningBid; onCreateView sets its time zone to GMT before starting the fetch, so
     * server timestamps are read as GMT.
     */
    private val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    /**
     * Values of statusId as sent by the server. In updateViews, a number outside these shows the
     * bidding text but hides every bid, cancel and purchase button.
     */
    object ProfileBoostStatus {
        const val closed = 0
        const val mustWait = 1
        const val insufficientCoins = 2
        const val openNoBid = 3
        const val openWithBid = 4
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        auth = Authentication(context)

        // The host activity must implement IFeatureBidFragment; otherwise attaching fails with a
        // ClassCastException naming the context.
        try {
            iFeatureBidFragment = context as IFeatureBidFragment
        } catch (e: ClassCastException) {
            throw ClassCastException(
                "$context must implement IFeatureBidFragment!"
            )
        }
    }

    private lateinit var iFeatureBidFragment: IFeatureBidFragment

    /**
     * Set in onCreateView and cleared in onDestroyView; network callbacks and listeners check it
     * for null because a response can arrive after the view is gone.
     */
    var _binding: FragmentFeatureBidBinding? = null

    private val binding get() = _binding!!
    /**
     * Returns the context saved in onAttach, so it throws UninitializedPropertyAccessException if
     * read before the first attach.
     */
    override fun getContext(): Context = ctx

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        _binding = FragmentFeatureBidBinding.inflate(inflater, container, false)
        val root = binding.root
        root.setBackgroundColor(
                ContextCompat.getColor(
                        context, android.R.color.transparent
                )
        )
        binding.ivClose.setOnClickListener(this)
        formatter.timeZone = TimeZone.getTimeZone("gmt")
        // btnBid, btnPurchase, btnCancel and the text links get their listeners from this class
        // only in updateViews, after a successful response.
        getBoostStatus()
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // In landscape the sheet is forced to STATE_EXPANDED so the whole form shows; view.parent
        // is the container that BottomSheetBehavior is attached to.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val parent = view.parent as View
            val bottomSheetBehavior = BottomSheetBehavior.from(parent)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        dialog?.window?.setWindowAnimations(R.style.DialogEnterUpAnimation)

        dialog?.let {
            // design_bottom_sheet is looked up once the dialog is shown, and its background is
            // cleared so the transparent root shows through.
            it.setOnShowListener { _ ->
                val bottomSheet: View? = it.findViewById(R.id.design_bottom_sheet)
                bottomSheet?.setBackgroundResource(android.R.color.transparent)
            }
        }
        iFeatureBidFragment.resetPurchaseCoinsOrigin()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun getBoostStatus() {
        VolleyRestClient.performRestCall(
                context,
                VolleyRestClient.RequestMethod.GET,
                "user/profile/boost",
                null, false, true,
                object :
                        VolleyResponseHandler() {
                    override fun onResponse(
                            status: Int,
                            jsonObject: JSONObject,
                            jsonArray: JSONArray,
                            params: JSONObject?
                    ) {
                        super.onResponse(status, jsonObject, jsonArray, params)
                        // Drops responses that arrive after onDestroyView, since updateViews would
                        // dereference the binding.
                        if(_binding == null) { return }
                        // Any other status leaves the previous model and the views as they were.
                        if (status == 1) {
                            // Std Success
                            profileBoostModel = ProfileBoostResponseModel()
                            profileBoostModel.apply {
                                // Each field is read on its own: a missing or mistyped key falls
                                // back to 0, except interval, which falls back to 1, and
                                // detailsUrl, which falls back to an empty string.
                                this.statusId = try {
                                    jsonObject.getInt("statusId")
                                } catch (e: JSONException) {
                                    0
                                }
                                this.bid = try {
                                    jsonObject.getInt("bid")
                                } catch (e: JSONException) {
                                    0
                                }
                                // On a missing key or an unparseable date, lastWinningBid keeps
                                // whatever the new model's constructor gave it.
                                try {
                                    this.lastWinningBid = formatter.parse(jsonObject.getString("lastWinningBid"))
                                } catch (e: JSONException) {
                                }
                                catch (e: ParseException) { }
                                this.minBid = try {
                                    jsonObject.getInt("minBid")
                                } catch (e: JSONException) {
                                    0
                                }
                                this.maxBid = try {
                                    jsonObject.getInt("maxBid")
                                } catch (e: JSONException) {
                                    0
                                }
                                this.interval = try {
                                    jsonObject.getInt("interval")
                                } catch (e: JSONException) {
                                    1
                                }
                                this.detailsUrl = try {
                                    jsonObject.getString("detailsUrl")
                                } catch (e: JSONException) {
                                    ""
                                }
                                this.featLimit = try {
                                    jsonObject.getInt("featLimit")
                                } catch (e: JSONException) {
                                    0
                                }
                                // Raises the starting bid to the minimum, e.g. bid 0 with minBid
                                // 50 becomes 50, so the first value shown is within range. The
                                // maximum is not enforced here.
                                if(this.bid < this.minBid) { this.bid = this.minBid }
                            }

                            updateViews()
                        }
                    }
                })
    }

    /**
     * Expects profileBoostModel to be filled already; it runs once per successful fetch and adds
     * the text and slider listeners at its end, so each call adds them again.
     */
    fun updateViews() {
        if(_binding == null) { return }
        binding.btnBid.setOnClickListener(this)
        binding.btnPurchase.setOnClickListener(this)
        binding.btnCancel.setOnClickListener(this)

        binding.etCurrentBid.filters = arrayOf<InputFilter>(MinMaxFilter(0, Integer.MAX_VALUE))

        // Locale-aware grouping, e.g. 1500 shows as 1,500 in an English locale.
        val nf = NumberFormat.getNumberInstance(Locale.getDefault())
        binding.pbLoading.visibility = View.GONE
        binding.tvMinBid.text = try {
            nf.format(profileBoostModel.minBid)
        } catch (ex: FormatException) {
            profileBoostModel.minBid.toString()
        }
        binding.tvMaxBid.text = try {
            nf.format(profileBoostModel.maxBid)
        } catch (ex: FormatException) {
            profileBoostModel.maxBid.toString()
        }
        binding.tvCurrentBid.text = try {
            nf.format(profileBoostModel.bid)
        } catch (ex: FormatException) {
            profileBoostModel.bid.toString()
        }
        binding.etCurrentBid.setText(
                profileBoostModel.bid.toString())

        // The slider range is replaced only when maxBid and minBid are more than two apart; e.g.
        // minBid 10 and maxBid 12 differ by 2, so the slider keeps the range from its layout.
        if (profileBoostModel.maxBid - profileBoostModel.minBid > 2) {
            binding.sliderBid.valueFrom = profileBoostModel.minBid.toFloat()
            binding.sliderBid.valueTo = profileBoostModel.maxBid.toFloat()
            binding.sliderBid.value = profileBoostModel.bid.toFloat()
            binding.sliderBid.stepSize = 1f
        }

        // The mask receives interval first and minBid second, both as plain strings.
        binding.tvBidDesc.text = String.format(
                Utilities.getLocalizedString(context, R.string.bidding_desc_mask),
                profileBoostModel.interval.toString(), profileBoostModel.minBid.toString()
        )

        binding.tvMoreInfo.isClickable = true
        binding.tvMoreInfo.setOnClickListener(this)
        binding.tvTryAgain.isClickable = true
        binding.tvTryAgain.setOnClickListener(this)

        // STATUS ID: 0 - Closed for bidding. 1 - Must wait -- already won featured bet. 2 - Needs more Bidding Coins
        //            3 - Can feature -- no bid submitted. 4 - Currently featured bet
        if (profileBoostModel.statusId == ProfileBoostStatus.closed || profileBoostModel.statusId == ProfileBoostStatus.mustWait) {
            binding.tvBidClosed.visibility = View.VISIBLE
            binding.tvBidHeader.visibility = View.INVISIBLE
            binding.tvBidDesc.visibility = View.INVISIBLE
            binding.tvMoreInfo.visibility = View.INVISIBLE

            binding.tvBidSelect.visibility = View.INVISIBLE
            binding.btnPurchase.visibility = View.INVISIBLE
        } else {
            binding.tvBidClosed.visibility = View.INVISIBLE
            binding.tvBidHeader.visibility = View.VISIBLE
            binding.tvBidDesc.visibility = View.VISIBLE
            binding.tvMoreInfo.visibility = View.VISIBLE

            binding.tvBidSelect.visibility = View.VISIBLE
            binding.btnPurchase.visibility = View.VISIBLE
        }
        // This block and the status block after it override visibility set above. For
        // insufficientCoins the end state shows only btnBid, relabelled as purchase coins, with
        // layoutBid removed and btnPurchase hidden.
        when (profileBoostModel.statusId) {
            ProfileBoostStatus.openWithBid, ProfileBoostStatus.openNoBid -> {
                binding.btnBid.visibility = View.VISIBLE
                // Cancel is offered only when a bid already exists.
                binding.btnCancel.visibility = if (profileBoostModel.statusId == ProfileBoostStatus.openNoBid) {
                    View.INVISIBLE
                } else { View.VISIBLE }
                binding.tvCurrentBid.visibility = View.VISIBLE
                binding.etCurrentBid.visibility = View.VISIBLE
                binding.layoutBid.visibility = View.VISIBLE
            }
            else -> {
                binding.btnBid.visibility = View.INVISIBLE
                binding.btnPurchase.visibility = View.INVISIBLE
                binding.btnCancel.visibility = View.INVISIBLE
                binding.tvCurrentBid.visibility = View.INVISIBLE
                binding.etCurrentBid.visibility = View.INVISIBLE
                binding.layoutBid.visibility = View.INVISIBLE
            }
        }
        if (profileBoostModel.statusId == ProfileBoostStatus.closed) {
            // Closed
            binding.tvBidClosed.text =
                Utilities.getLocalizedString(context, R.string.bidding_closed)
            binding.tvTryAgain.visibility = View.VISIBLE
        } else if (profileBoostModel.statusId == ProfileBoostStatus.mustWait) {
            // Must Wait
            val format = SimpleDateFormat("M/d/yyyy, h:mm a", Locale.getDefault())
            // featLimit fills the first slot of the mask. lastWinningBid was parsed as GMT but is
            // shown in this format's default device time zone.
            binding.tvBidClosed.text = String.format(
                Utilities.getLocalizedString(context, R.string.bidding_must_wait_mask),
                profileBoostModel.featLimit.toString(),
                format.format(profileBoostModel.lastWinningBid)
            )
            binding.tvTryAgain.visibility = View.VISIBLE
        } else {
            binding.tvTryAgain.visibility = View.INVISIBLE
            when (profileBoostModel.statusId) {
                ProfileBoostStatus.openNoBid -> {
                    binding.tvBidSelect.text = Utilities.getLocalizedString(
                        context, R.string.bidding_select
                    )
                    binding.btnBid.text = Utilities.getLocalizedString(
                        context, R.string.place_bid
                    )
                }
                ProfileBoostStatus.openWithBid -> {
                    val textMask =
                        Utilities.getLocalizedString(
                            context, R.string.bidding_active_mask
                        )
                    val bidSelectText = Utilities.getLocalizedString(
                        context, R.string.bidding_select
                    )
                    // Reuses the locale-formatted bid already put into tvCurrentBid, then appends
                    // the selection prompt after a blank line.
                    binding.tvBidSelect.text = "${String.format(
                        textMask, binding.tvCurrentBid.text
                    )}\n\n$bidSelectText"
                    binding.btnBid.text = Utilities.getLocalizedString(
                        context, R.string.update_bid
                    )
                }
                ProfileBoostStatus.insufficientCoins -> {
                    binding.tvBidSelect.text = Utilities.getLocalizedString(
                        context, R.string.not_enough_coins
                    )
                    binding.btnBid.text = Utilities.getLocalizedString(
                        context, R.string.purchase_coins
                    )
                    // GONE rather than INVISIBLE, so the bid input takes no space in this state.
                    binding.layoutBid.visibility = View.GONE
                    binding.btnBid.visibility = View.VISIBLE
                    binding.btnPurchase.visibility = View.INVISIBLE
                }
            }
        }

        binding.svFeatureBid.visibility = View.VISIBLE

        // Listeners are added last so the setText and slider values assigned above do not feed
        // back into onTextChanged or onValueChange.
        binding.etCurrentBid.addTextChangedListener(this)
        binding.sliderBid.addOnChangeListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // tvTryAgain dismisses the sheet; it does not fetch the status again.
            R.id.ivClose, R.id.tvTryAgain -> {
                dismiss()
            }
            R.id.btnCancel -> {
                // Set bid to 0
                placeBid(0)
            }
            R.id.btnPurchase -> {
                displayPurchaseCoins()
            }
            R.id.btnBid -> {
                if (profileBoostModel.statusId == ProfileBoostStatus.insufficientCoins) {
                    displayPurchaseCoins()
                } else {
                    // An out-of-range bid, e.g. 5 when minBid is 10, is ignored here without a
                    // message; updateCurrentBid has also disabled the button in that case.
                    if (profileBoostModel.bid <= profileBoostModel.maxBid
                            && profileBoostModel.bid >= profileBoostModel.minBid) {
                        placeBid(profileBoostModel.bid)
                    }
                }
            }
            R.id.tvMoreInfo -> {
                if (profileBoostModel.detailsUrl.isNotEmpty()) {
                    // Inside MainActivity the page opens in-app and the sheet closes; any other
                    // host gets an ACTION_VIEW intent and the sheet stays open.
                    if (activity is MainActivity) {
                        (activity as MainActivity).viewWebsite(profileBoostModel.detailsUrl)
                        dismiss()
                    } else {
                        val browserIntent = Intent(
                                Intent.ACTION_VIEW, Uri.parse(
                                profileBoostModel.detailsUrl
                        ))
                        startActivity(browserIntent)
                    }
                }
            }
        }
    }

    /**
     * Posts {"bid": bidAmount} to the same path that getBoostStatus reads, and 0 is how btnCancel
     * withdraws a bid. Only status 1 tells the host, passing whether the bid was withdrawn along
     * with interval and featLimit, and then closes the sheet. Other statuses leave it open and
     * unchanged.
     */
    private fun placeBid(bidAmount: Int) {
        val body = JSONObject()
        body.put("bid", bidAmount)

        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(
                context,
                VolleyRestClient.RequestMethod.POST,
                "user/profile/boost",
                body, false, true,
                object : VolleyResponseHandler() {
                    override fun onResponse(
                            status: Int,
                            jsonObject: JSONObject,
                            jsonArray: JSONArray,
                            params: JSONObject?
                    ) {
                        super.onResponse(status, jsonObject, jsonArray, params)
                        if (status == 1) {
                            // Std Success
                            iFeatureBidFragment.bidSubmitted(bidAmount == 0,
                                profileBoostModel.interval, profileBoostModel.featLimit)

                            dismiss()
                        }
                    }
                })
    }

    /**
     * Used both by btnPurchase and by btnBid in the insufficientCoins state; the host opens the
     * coin purchase screen and this sheet closes.
     */
    private fun displayPurchaseCoins() {
        // Referrer tag for the bidding screen
        iFeatureBidFragment.openPurchaseCoins(3)
        dismiss()
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    /**
     * Parses the typed bid: empty text counts as 0, and text that is not an Int, such as a value
     * above Int.MAX_VALUE, keeps the previous bid. The slider listener is detached while
     * updateCurrentBid moves the slider, so that move does not reach onValueChange and rewrite the
     * text being typed.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if(_binding == null) { return }
        binding.sliderBid.removeOnChangeListener(this)

        var curBid = 0
        if (s.isNotEmpty()) {
            try {
                curBid = s.toString().toInt()
            } catch (ex: NumberFormatException) {
                curBid = profileBoostModel.bid
            }
        }

        if (profileBoostModel.bid != curBid) {
            profileBoostModel.bid = curBid
            updateCurrentBid()
        }
        binding.sliderBid.addOnChangeListener(this)
    }

    override fun afterTextChanged(s: Editable) {
    }

    /**
     * Truncates the float to an Int, e.g. 42.0 becomes 42. The text watcher is detached during
     * setText so writing the field does not re-enter onTextChanged. fromUser is not checked, so
     * programmatic moves run this too and hide the keyboard each time.
     */
    override fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) {

        if(_binding == null) { return }
        binding.etCurrentBid.removeTextChangedListener(this)
        val curBid = value.toInt()
        hideKeyboard()

        if (profileBoostModel.bid != curBid) {
            profileBoostModel.bid = curBid
            binding.etCurrentBid.setText(
                    profileBoostModel.bid.toString())
            updateCurrentBid()
        }
        binding.etCurrentBid.addTextChangedListener(this)
    }

    /**
     * Keeps the slider inside the bid range and enables btnBid only while bid lies within
     * minBid..maxBid. E.g. with a range of 10..100, typing 150 pins the slider at 100 and disables
     * the button, while 60 moves it to 60 and enables it again. The bid itself is not clamped, so
     * profileBoostModel.bid still holds 150.
     */
    private fun updateCurrentBid() {
        val nf = NumberFormat.getNumberInstance(Locale.getDefault())
        if(_binding == null) { return }

        when {
            profileBoostModel.bid < profileBoostModel.minBid -> {
                binding.sliderBid.value = profileBoostModel.minBid.toFloat()

                // The colour changes only when the enabled state flips, so repeated out-of-range
                // edits do not reset it.
                if (binding.btnBid.isEnabled) {
                    binding.btnBid.isEnabled = false
                    binding.btnBid.setBackgroundColor(
                        ContextCompat.getColor(
                            context, R.color.colorDisabled
                        )
                    )
                }
            }
            profileBoostModel.bid > profileBoostModel.maxBid -> {
                binding.sliderBid.value = profileBoostModel.maxBid.toFloat()

                if (binding.btnBid.isEnabled) {
                    binding.btnBid.isEnabled = false
                    binding.btnBid.setBackgroundColor(
                        ContextCompat.getColor(
                            context, R.color.colorDisabled
                        )
                    )
                }
            }
            else -> {
                binding.sliderBid.value = profileBoostModel.bid.toFloat()

                if (!binding.btnBid.isEnabled) {
                    binding.btnBid.isEnabled = true
                    binding.btnBid.setBackgroundColor(
                        ContextCompat.getColor(
                            context, R.color.bc_blue
                        )
                    )
                }
            }
        }
        // tvCurrentBid always shows the raw bid, even when the slider was pinned to a limit above.
        binding.tvCurrentBid.text = try {
            nf.format(profileBoostModel.bid)
        } catch (ex: FormatException) {
            profileBoostModel.bid.toString()
        }
    }

    /**
     * Clears focus and closes the soft keyboard using the edit field's window token. It reads
     * binding directly, so callers must check _binding first, as onValueChange does.
     */
    fun hideKeyboard() {
        binding.etCurrentBid.clearFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.etCurrentBid.windowToken, 0)
    }
}
