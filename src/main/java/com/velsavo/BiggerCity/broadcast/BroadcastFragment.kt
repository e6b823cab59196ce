/*
 * Runs the full-screen dialog for composing and paying for a message blast. It moves from a select
 * screen (personal or commercial) to a form, then a preview, then a confirmation. getStatus loads
 * the server status into messageBlastStatusData, which every step reads and writes. From there it
 * builds the option lists and either restores a saved form or preview or looks up the user's
 * location. Text watchers, option dialogs, photo pickers and location autocomplete feed that same
 * model, and updateMinRecipients and updatePrice turn it into a recipient count and a coin price.
 * The price decides whether Next advances or hands off to buying coins. Sending posts JSON for a
 * personal blast or a multipart request for a commercial one, and the pending call is kept in
 * request so going back can cancel it.
 */
package com.velsavo.BiggerCity.broadcast

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.location.Address
import android.location.Criteria
import android.location.Geocoder
import android.location.LocationManager
import android.net.Uri
import android.nfc.FormatException
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager

import com.android.volley.Request
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.LocationPredictionAdapter
import com.velsavo.BiggerCity.databinding.FragmentBroadcastBinding
import com.velsavo.BiggerCity.dialogs.fragments.IProfileOptDialog
import com.velsavo.BiggerCity.dialogs.fragments.ProfileOptDialog
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.enotes.EnotePhotoDialogFragment
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.search.AutocompletePrediction
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.ImageData
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.NpaGridLayoutManager
import com.velsavo.BiggerCity.utils.NpaLinearLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import com.velsavo.BiggerCity.volley.VolleyRestClient.RequestMethod

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.NumberFormat
import java.util.Locale

import kotlin.math.abs
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own listener for clicks, focus changes, option-dialog callbacks, location-prediction
 * selection, the private-photo picker and the preview adapter, so most interaction ends up in the
 * methods below. The host context must implement IBroadcastFragment, or attaching fails with a
 * ClassCastException.
 */
class BroadcastFragment : DialogFragment(), View.OnClickListener, IProfileOptDialog,
    LocationPredictionAdapter.LocationPredictionCompleteListener, View.OnFocusChangeListener,
    EnotePhotoDialogFragment.IEnotePrivatePhotoListener, IBroadcastPreviewAdapter {

    /**
     * The two tags keep apart the two ProfileOptDialog instances shown from the form. The dialog
     * contents themselves are chosen through dialogProfileType, not through the tag.
     */
    companion object {
        private const val FRAG_TAG_SEND_TO = "SendToFrag"
        private const val FRAG_TAG_LIMIT = "LimitFrag"

        private const val LOG_TAG = "BroadcastFragment"
    }

    /**
     * Set in onCreateView and cleared in onDestroyView. Network and coroutine callbacks can arrive
     * after the view is gone, so they test _binding for null before using binding.
     */
    var _binding: FragmentBroadcastBinding? = null
    /**
     * Non-null view of _binding; it throws a NullPointerException if read while _binding is null,
     * which is why asynchronous paths check _binding first.
     */
    private val binding get() = _binding!!
    /**
     * Assigned in onAttach and returned by the getContext override, so every context use in this
     * class reads this field.
     */
    private lateinit var ctx: Context
    /**
     * Supplies the user's coin balance for pricing and the stored geo coordinates and city used
     * when no device location or geocode result is available.
     */
    private lateinit var auth: Authentication
    /**
     * Host callbacks for leaving to the coin purchase, guidelines and reset flows; bound in
     * onAttach.
     */
    private lateinit var iBroadcastFragment: IBroadcastFragment
    /**
     * Holds the most recent Volley call started by getStatus, getPrediction, sendMessage or
     * postPhoto, each overwriting the last. The location watcher and performBackPressed cancel
     * whatever it currently holds.
     */
    private var request: Request<*>? = null
    /**
     * Adapter for location suggestions; replaced with a new instance each time displayResults
     * shows results, and cleared when the field empties or a new query starts.
     */
    private var mAdapter: LocationPredictionAdapter? = null
    /**
     * Coroutine started for a qualifying keystroke in the location field; the next text change
     * cancels it before anything else runs.
     */
    var predictionJob: Job? = null
    /**
     * Layout manager for the location result list, created once in onCreateView.
     */
    private var llm: NpaLinearLayoutManager? = null
    /**
     * One-shot flag set just before code writes into the location field. The text watcher sees it,
     * clears it and returns, so a programmatic setText does not start an autocomplete query or
     * wipe the chosen coordinates.
     */
    private var placeSelected: Boolean = false
    /**
     * Set to true when the location field was filled from the device fix, a geocode result or the
     * stored geo data, and false when the stored data had no coordinates.
     */
    private var haveCurrentLocation: Boolean = false

    /**
     * Selects which list the shared IProfileOptDialog methods serve, using FormOptType values. It
     * is set just before ProfileOptDialog is shown and reset to 0 after a selection.
     */
    private var dialogProfileType = 0
    /**
     * Number of people the blast would reach, computed in updateMinRecipients. It is either a list
     * size from the target counts or the limit chosen from limitArray.
     */
    private var recipients: Int = 0
    /**
     * Lower bound for recipients for the current blast type, set in displayForm (or in
     * updatePreviewViews when still 0). Below it the price is 0 and the form is collapsed.
     */
    private var minRecipients: Int = 0
    /**
     * Upper bound for the current blast type; updateRecipientViews shows a note when a list target
     * reaches exactly this count.
     */
    private var maxRecipients: Int = 0
    /**
     * Coin cost of the blast as last computed by updatePrice; canAfford compares it with the
     * user's balance.
     */
    private var price: Int = 0

    /**
     * Five send-to options whose itemIds "0" to "4" equal both their positions and the sendTo
     * values stored in the model, so targetList[sendTo] is the current choice.
     */
    private var targetList: ArrayList<FilterItem> = ArrayList()
    /**
     * The model's limit field is an index into this array, not a count. For example, limit 1 means
     * 100 recipients, and that count is what both send paths post as recipients.
     */
    private val limitArray: Array<Int> = arrayOf(50, 100, 200)
    /**
     * One option per limitArray entry in the same order, so a dialog position is directly the
     * limit index stored in the model.
     */
    private var limitList: ArrayList<FilterItem> = ArrayList()

    private var minRecipientsFooterText: String = ""

    /**
     * Shared state for the whole flow. It is filled from the server by storeData and updated by
     * watchers and pickers. Its displayForm and displayPreview flags are set before it is handed
     * to the host, and getStatus reads them to reopen on that screen.
     */
    var messageBlastStatusData: MessageBlastStatusModel = MessageBlastStatusModel()

    /**
     * Scope for compressing the commercial photo before upload. Only its children are cancelled,
     * by performBackPressed, so later sends can still launch in it.
     */
    private val uploadPhotoScope = CoroutineScope(Dispatchers.Main)

    /**
     * Values for dialogProfileType that select the send-to or limit list.
     */
    object FormOptType {
        const val sendTo = 1
        const val limit = 2
    }

    /**
     * Stores the context and builds Authentication before anything else can ask for context. The
     * cast to IBroadcastFragment makes a host without the interface fail here with a clearer
     * message instead of later.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        this.ctx = context

        auth = Authentication(context)

        try {
            iBroadcastFragment = context as IBroadcastFragment
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement IBroadcastFragment!")
        }
    }

    /**
     * Returns the context stored in onAttach as non-null, so any call before onAttach throws for
     * an uninitialized lateinit.
     */
    override fun getContext(): Context {
        return ctx
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {

        }
    }

    /**
     * Builds a dialog whose back key runs performBackPressed, so back walks back through the
     * screens instead of always closing the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = RelativeLayout(activity)
        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val activity: FragmentActivity = requireActivity()
        val dialog: Dialog = object : Dialog(activity, theme) {
            override fun onBackPressed() {
                performBackPressed()
            }
        }
        dialog.setContentView(layout)
        return dialog
    }

    /**
     * Back navigation keyed on which panel is visible. From the select screen it closes the
     * dialog, and from the form it slides back to select. From the preview it slides back to the
     * form, re-enables Next and stops any send in progress. Any other state, such as the
     * confirmation screen, closes the dialog.
     */
    fun performBackPressed() {
        // The select screen is checked first because layoutForm stays visible underneath only when
        // the form or preview is active.
        if (binding.svBroadcastSelect.visibility == View.VISIBLE) {
            this.dismiss()
        } else if (binding.layoutForm.visibility == View.VISIBLE && binding.svBroadcastForm.visibility == View.VISIBLE) {
            displayBroadcastSelect()
        } else if (binding.layoutForm.visibility == View.VISIBLE && binding.svBroadcastPreview.visibility == View.VISIBLE) {
            // fromBack true makes displayForm slide the preview out to the right instead of
            // animating in from the select screen.
            displayForm(true, true)
            // Next was disabled when sending started from the preview, so it is turned back on
            // before the user can edit and retry.
            updateBtnEnabled(true)
            // This cancels the request held in request, the commercial multipart upload included,
            // and a commercial photo still being compressed for its upload.
            request?.cancel()
            uploadPhotoScope.coroutineContext.cancelChildren()
        } else {
            this.dismiss()
        }
    }

    /**
     * Next is disabled in onClick just before sendMessage and re-enabled on a failed response or a
     * return to the form. The background color shows the state.
     */
    private fun updateBtnEnabled(enabled: Boolean) {
        binding.btnNext.isEnabled = enabled
        if (enabled) {
            binding.btnNext.setBackgroundColor(ContextCompat.getColor(context, R.color.bc_blue))
        } else {
            binding.btnNext.setBackgroundColor(ContextCompat.getColor(context, R.color.colorDisabled))
        }
    }

    /**
     * Inflates the layout and starts on the select screen with the form hidden. It wires every
     * click, text and focus listener, then calls getStatus, whose response decides which blast
     * types can be chosen.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        _binding = FragmentBroadcastBinding.inflate(inflater, container, false)
        val view = binding.root

        // The select screen stays up, with its loading view, until the status response arrives.
        binding.svBroadcastSelect.visibility = View.VISIBLE
        binding.layoutForm.visibility = View.INVISIBLE

        binding.tvBroadcastHeader.text = Utilities.getLocalizedString(context,R.string.message_blast)
        binding.tvBroadcastHeader.setTextColor(ContextCompat.getColor(context, R.color.white))

        binding.ivClose.setOnClickListener(this)
        binding.ivBack.setOnClickListener(this)
        binding.layoutBroadcastSelect.btnPersonal.setOnClickListener(this)
        binding.layoutBroadcastSelect.btnCommercial.setOnClickListener(this)
        // The send-to and limit rows are made clickable so a tap opens the option dialog for that
        // row.
        binding.layoutBroadcastForm.inputSendTo.isClickable = true
        binding.layoutBroadcastForm.inputSendTo.setOnClickListener(this)
        binding.layoutBroadcastForm.inputLimit.isClickable = true
        binding.layoutBroadcastForm.inputLimit.setOnClickListener(this)
        binding.layoutBroadcastForm.cardProfilePhoto1.setOnClickListener(this)
        binding.layoutBroadcastForm.cardProfilePhoto2.setOnClickListener(this)
        binding.layoutBroadcastForm.cardProfilePhoto3.setOnClickListener(this)
        binding.layoutBroadcastForm.cardProfilePhoto4.setOnClickListener(this)
        binding.layoutBroadcastForm.cardAdPhoto.setOnClickListener(this)
        binding.layoutBroadcastForm.ivDelete.setOnClickListener(this)
        binding.cardGuidelines.setOnClickListener(this)
        binding.btnNext.setOnClickListener(this)
        // Without a movement method or key listener these text fields display the chosen option
        // but cannot be edited by typing.
        binding.layoutBroadcastForm.tvSendTo.movementMethod = null
        binding.layoutBroadcastForm.tvSendTo.keyListener = null
        binding.layoutBroadcastForm.tvLimit.movementMethod = null
        binding.layoutBroadcastForm.tvLimit.keyListener = null

        // The location suggestion list gets its layout manager here; its adapter is only attached
        // once suggestions arrive in displayResults.
        llm = NpaLinearLayoutManager(context)
        binding.layoutBroadcastForm.recyclerLocationResults.layoutManager = llm

        // Watches the location field to run autocomplete, and to drop chosen coordinates when the
        // user types over a selected place.
        binding.layoutBroadcastForm.etLocation.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Every change cancels the pending prediction coroutine and the in-flight request,
                // so only the newest text is ever queried.
                predictionJob?.cancel()
                request?.cancel()
                // A change caused by code writing the field after a selection is consumed here.
                // The flag is cleared so the next real keystroke is handled normally.
                if (placeSelected) {
                    placeSelected = false
                    return
                }

                // Reads the field's current length; at least three characters are needed before
                // querying.
                val textLength = binding.layoutBroadcastForm.etLocation.text?.length ?: 0

                // For example, typing "Par" (length 3) can query, while "Pa" does nothing and an
                // emptied field takes the clearing branch below.
                if (textLength > 2) {
                    // Only fetch predictions for single-character edits
                    if (abs(count - before).run { this > 1 }) {
                        // For example, pasting "Paris" into an empty field gives count 5 and
                        // before 0, a difference of 5, so no query runs. Deleting one character
                        // gives count 0 and before 1, a difference of 1, so it queries.
                        return
                    }

                    // Reset the location chosen if user had chosen place from list
                    if (messageBlastStatusData.location.lat != 0.0 && messageBlastStatusData.location.lng != 0.0) {
                        // Editing the text after choosing a place makes the old coordinates stale,
                        // so they are reset and isLocationValid fails until a new place is picked.
                        messageBlastStatusData.location = MessageBlastLocation()
                    }

                    // getPrediction posts its work to the UI thread, so the launched coroutine
                    // mainly hands that work off and gives predictionJob something to cancel.
                    predictionJob = CoroutineScope(Dispatchers.Default).launch {
                        getPrediction()
                    }
                } else if (textLength == 0) {
                    // Reset the location chosen if user had chosen place from list
                    if (messageBlastStatusData.location.lat != 0.0 && messageBlastStatusData.location.lng != 0.0) {
                        messageBlastStatusData.location = MessageBlastLocation()
                    }

                    // Emptying the field also clears the suggestion list and hides the results
                    // panel.
                    mAdapter?.clearList()
                    
                    // Make sure the view still exists
                    if (_binding != null) {
                        // The field can be emptied while the view is being torn down, hence the
                        // binding check before hiding the results.
                        binding.layoutBroadcastForm.layoutResults.visibility = View.GONE
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        // Copies the message into the model on every change, so the preview,
        // validation-independent saving and sendMessage always see the current text.
        binding.layoutBroadcastForm.etMessage.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // A null Editable is stored as an empty string, which getMessageErrorString
                // reports as required.
                messageBlastStatusData.message = binding.layoutBroadcastForm.etMessage.text?.toString() ?: ""
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        // Mirrors the website field into the model; postPhoto sends it trimmed and
        // getMessageWithUrl shows it in the preview.
        binding.layoutBroadcastForm.etWebsite.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // A null Editable is stored as an empty string, which getWebsiteErrorString
                // reports as required only when a commercial photo is chosen.
                messageBlastStatusData.website = binding.layoutBroadcastForm.etWebsite.text?.toString() ?: ""
            }

            override fun afterTextChanged(s: Editable) {}
        })

        // All three inputs share onFocusChange, which clears a field's error on focus and
        // validates it on blur.
        binding.layoutBroadcastForm.etMessage.onFocusChangeListener = this
        binding.layoutBroadcastForm.etWebsite.onFocusChangeListener = this
        binding.layoutBroadcastForm.etLocation.onFocusChangeListener = this

        (binding.layoutBroadcastSelect.layoutIntroContainer.layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentWidth =
            if (resources.getBoolean(R.bool.isTablet)) 0.75F else 1F
        // Tablets get the intro container at 75% of the width and phones at full width;
        // requestLayout applies the changed percentage.
        binding.layoutBroadcastSelect.layoutIntroContainer.requestLayout()

        // Starts the status request; the select options are revealed only from its response.
        getStatus()

        return view
    }

    /**
     * Makes the dialog window fill the screen with the list background and the slide-up animation
     * once the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.listBackground)))
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setWindowAnimations(R.style.DialogEnterUpAnimation)

        // The host's purchase-origin state is reset each time this view is created, as it is again
        // when the close icon is tapped.
        iBroadcastFragment.resetPurchaseCoinsOrigin()
    }

    /**
     * Dropping the binding lets pending callbacks detect that the view is gone through their
     * _binding checks.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super so views are not touched once the fragment's view is destroyed.
        _binding = null
    }



    /**
     *   Other event listeners
     */

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Make sure the view still exists
        if (_binding == null) {
            return
        }

        // Gaining focus hides the field's error so the user can type without it. Losing focus
        // re-validates and shows or clears the error. The hideKeyboard call in onClick triggers
        // the blur path when it clears focus.
        when(v?.id) {
            R.id.etMessage -> {
                // Focus clears only an error that is currently visible, leaving the text empty.
                if (hasFocus) {
                    if (binding.layoutBroadcastForm.tvMessageError.visibility == View.VISIBLE) {
                        binding.layoutBroadcastForm.tvMessageError.text = ""
                        binding.layoutBroadcastForm.tvMessageError.visibility = View.GONE
                    }
                } else {
                    // The message is checked on blur with the same rules validData uses, so the
                    // error seen here matches the one Next would show.
                    val messageErrorString = getMessageErrorString()
                    if (messageErrorString.isEmpty()) {
                        if (binding.layoutBroadcastForm.tvMessageError.visibility == View.VISIBLE) {
                            binding.layoutBroadcastForm.tvMessageError.text = ""
                            binding.layoutBroadcastForm.tvMessageError.visibility = View.GONE
                        }
                    } else {
                        displayMessageError(messageErrorString)
                    }
                }
            }
            R.id.etWebsite -> {
                if (hasFocus) {
                    if (binding.layoutBroadcastForm.tvWebsiteError.visibility == View.VISIBLE) {
                        binding.layoutBroadcastForm.tvWebsiteError.text = ""
                        binding.layoutBroadcastForm.tvWebsiteError.visibility = View.GONE
                    }
                } else {
                    val websiteErrorString = getWebsiteErrorString()
                    if (websiteErrorString.isEmpty()) {
                        if (binding.layoutBroadcastForm.tvWebsiteError.visibility == View.VISIBLE) {
                            binding.layoutBroadcastForm.tvWebsiteError.text = ""
                            binding.layoutBroadcastForm.tvWebsiteError.visibility = View.GONE
                        }
                    } else {
                        displayWebsiteError(websiteErrorString)
                    }
                }
            }
            // On blur the location text snaps back to the display text of the chosen place, so
            // free text not picked from the list is not kept. For example, typing "Berl" without
            // picking a suggestion brings back the earlier place's name, or an empty field when
            // none was chosen.
            R.id.etLocation -> {
                if (hasFocus) {
                    if (binding.layoutBroadcastForm.tvLocationError.visibility == View.VISIBLE) {
                        binding.layoutBroadcastForm.tvLocationError.text = ""
                        binding.layoutBroadcastForm.tvLocationError.visibility = View.GONE
                    }
                } else {
                    // Populate with the location provided
                    placeSelected = true
                    // placeSelected is set first so this write does not trigger the watcher's
                    // query and coordinate reset.
                    binding.layoutBroadcastForm.etLocation.setText(messageBlastStatusData.location.displayText)
                    // Without usable coordinates the field shows the required error even though it
                    // was only left, not submitted.
                    if (!isLocationValid()) {
                        binding.layoutBroadcastForm.tvLocationError.text = Utilities.getLocalizedString(context, R.string.required)
                        if (binding.layoutBroadcastForm.tvLocationError.visibility != View.VISIBLE) {
                            binding.layoutBroadcastForm.tvLocationError.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the text before the visibility so the error never appears with stale text.
     */
    private fun displayMessageError(messageErrorString: String) {
        binding.layoutBroadcastForm.tvMessageError.text = messageErrorString
        if (binding.layoutBroadcastForm.tvMessageError.visibility != View.VISIBLE) {
            binding.layoutBroadcastForm.tvMessageError.visibility = View.VISIBLE
        }
    }

    /**
     * Both checks always run, so message and website errors can show together. Location is checked
     * separately in the Next handler because list targets do not need it.
     */
    private fun validData(): Boolean {
        if (_binding == null) return false
        var valid = true
        val messageErrorString = getMessageErrorString()
        if (messageErrorString.isNotEmpty()) {
            displayMessageError(messageErrorString)
            valid = false
        }
        // The website check runs even after a message failure so the user sees every problem in
        // one pass.
        val websiteErrorString = getWebsiteErrorString()
        if (websiteErrorString.isNotEmpty()) {
            displayWebsiteError(websiteErrorString)
            valid = false
        }
        return valid
    }

    private fun displayWebsiteError(websiteErrorString: String) {
        binding.layoutBroadcastForm.tvWebsiteError.text = websiteErrorString
        if (binding.layoutBroadcastForm.tvWebsiteError.visibility != View.VISIBLE) {
            binding.layoutBroadcastForm.tvWebsiteError.visibility = View.VISIBLE
        }
    }
    
    /**
     * A location counts as chosen only when both latitude and longitude are nonzero; the watcher
     * and the blur handler use the same test when deciding whether coordinates were set.
     */
    private fun isLocationValid(): Boolean {
        return messageBlastStatusData.location.lat != 0.0 && messageBlastStatusData.location.lng != 0.0
    }

    /**
     * Returns an empty string when the message is acceptable or the view is gone. An empty message
     * gets the required text. Any length from 1 to 9 or above 800 gets the length rule text; for
     * example "Hi there" is 8 characters and fails.
     */
    private fun getMessageErrorString(): String {
        if (_binding != null) {
            // Length is taken from the field itself rather than the model, so untrimmed spaces
            // count toward the limits.
            val signUpMessageLength: Int = binding.layoutBroadcastForm.etMessage.text.toString().length
            if (signUpMessageLength == 0) {
                return Utilities.getLocalizedString(context, R.string.required)
            } else if (signUpMessageLength < 10 || signUpMessageLength > 800) {
                return Utilities.getLocalizedString(context, R.string.blast_msg_rule_1)
            }
        }
        
        return ""
    }

    /**
     * Returns an empty string when the website is acceptable or the view is gone. An empty website
     * is an error only when a commercial photo is attached. A non-empty one must pass all three
     * URL tests.
     */
    private fun getWebsiteErrorString(): String {
        if (_binding != null) {
            val websiteString: String = binding.layoutBroadcastForm.etWebsite.text.toString()
            // With no photo chosen an empty website is allowed, so this branch returns nothing.
            if (websiteString.isEmpty()) {
                if (messageBlastStatusData.commercialPhotoData != null) {
                    return Utilities.getLocalizedString(context, R.string.required)
                }
            } else if (!(Patterns.WEB_URL.matcher(websiteString).matches() && Regex(".+\\..{2,}").matches(websiteString) && URLUtil.isValidUrl(websiteString))) {
                return Utilities.getLocalizedString(context, R.string.url_invalid)
            }
        }
        
        return ""
    }

    /**
     * Central click handler for every view that registers this fragment. The keyboard is hidden
     * first, and clearing focus that way runs the blur validation before the click's own logic.
     */
    override fun onClick(v: View) {
        // Make sure the view still exists
        if (_binding == null) {
            return
        }

        // Hiding the keyboard clears focus from any input, which also commits the location field
        // back to the chosen place.
        hideKeyboard()
        when(v.id) {
            R.id.btnPersonal -> {
                // The type set here (0 personal, 1 commercial) drives the form layout, pricing and
                // which send path is used.
                messageBlastStatusData.type = 0
                displayForm()
            }
            R.id.btnCommercial -> {
                messageBlastStatusData.type = 1
                displayForm()
            }
            R.id.inputSendTo -> {
                // The type must be set before the dialog shows because the IProfileOptDialog
                // methods below switch on it to pick the title and list.
                this.dialogProfileType = FormOptType.sendTo
                ProfileOptDialog().show(childFragmentManager, FRAG_TAG_SEND_TO)
            }
            R.id.inputLimit -> {
                this.dialogProfileType = FormOptType.limit
                ProfileOptDialog().show(childFragmentManager, FRAG_TAG_LIMIT)
            }
            // Any of the four profile photo slots opens the same multi-select picker.
            R.id.cardProfilePhoto1, R.id.cardProfilePhoto2, R.id.cardProfilePhoto3, R.id.cardProfilePhoto4 -> displayProfilePhotos()
            R.id.cardAdPhoto -> {
                // Storage permission is only checked below API 29, and a result other than 0
                // (PERMISSION_GRANTED) means it was not granted. On newer versions the picker
                // opens directly.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != 0
                    && Build.VERSION.SDK_INT < 29
                ) {
                    // Check if we should show an explanation
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        // Show an explanation to the user
                        activity?.let { Utilities.displayPermissionAlert(it, Utilities.getLocalizedString(context, R.string.and_storage_perm_app_desc)) }
                    } else {
                        // No explanation needed -- request the permission.
                        requestGalleryPermissions.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
                    }
                } else {
                   // Permission is in place or not needed, so the gallery picker opens right away.
                   startPhotoLauncher()
                }
            }
            // Removing the ad photo restores the placeholder and clears the model's bitmap, so the
            // upload and the price no longer include it.
            R.id.ivDelete -> {
                binding.layoutBroadcastForm.ivAdPhoto.setImageBitmap(null)
                binding.layoutBroadcastForm.ivAdPhoto.visibility = View.INVISIBLE
                binding.layoutBroadcastForm.ivDelete.visibility = View.INVISIBLE
                binding.layoutBroadcastForm.layoutAdPlaceholder.visibility = View.VISIBLE
                messageBlastStatusData.commercialPhotoData = null
                // The website is only required while a photo is attached, so a pending required
                // error is cleared along with the photo; an invalid-URL error is left alone.
                if (binding.layoutBroadcastForm.tvWebsiteError.text == Utilities.getLocalizedString(context, R.string.required)) {
                    binding.layoutBroadcastForm.tvWebsiteError.text = ""
                    if (binding.layoutBroadcastForm.tvWebsiteError.visibility == View.VISIBLE) {
                        binding.layoutBroadcastForm.tvWebsiteError.visibility = View.GONE
                    }
                }
                // Recomputes the price without the commercial photo surcharge.
                updatePrice()
            }
            // Closing from the header resets the host's purchase origin and dismisses whatever
            // screen is showing.
            R.id.ivClose -> {
                iBroadcastFragment.resetPurchaseCoinsOrigin()
                this.dismiss()
            }
            R.id.ivBack -> performBackPressed()
            // The info chip opens a help page chosen by blast type.
            R.id.chipInfo -> {
                val url = if (messageBlastStatusData.type == 0) {
                    "https://support.example/kb/view/1559265281"
                } else {
                    "https://support.example/kb/view/1559330818"
                }

                // Inside MainActivity the page opens in-app with the model and displayPreview set
                // so the flow can return to the preview, and this dialog closes. Elsewhere an
                // external viewer opens and the dialog stays.
                if (activity is MainActivity) {
                    messageBlastStatusData.displayPreview = true
                    (activity as MainActivity).viewWebsite(url, messageBlastStatusData)
                    this.dismiss()
                } else {
                    // Outside MainActivity the help page goes to whatever app handles ACTION_VIEW.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
            }
            // Next works in two modes. On the form it checks funds, then fields, then location
            // before showing the preview. On the preview it sends.
            R.id.btnNext -> {
                // Visibility of the form panel is what tells the form mode from the preview mode.
                if (binding.svBroadcastForm.visibility == View.VISIBLE) {
                    // Affordability is checked first; a price of 0 (below the recipient minimum)
                    // also counts as unaffordable and leads to the purchase path.
                    if (canAfford()) {
                        // Field errors are shown by validData itself, so a failure here just
                        // stops.
                        if (validData()) {
                            // A personal blast to a list (sendTo 2, 3 or 4) is sent without a
                            // place, and its location field is hidden.
                            if (isLocationValid() || (messageBlastStatusData.type == 0 && messageBlastStatusData.sendTo > 1)) {
                                // Passing all checks slides the form out and the preview in, after
                                // updatePreviewViews fills it.
                                displayPreview()
                            } else {
                                binding.layoutBroadcastForm.tvLocationError.text = Utilities.getLocalizedString(context, R.string.required)
                                binding.layoutBroadcastForm.tvLocationError.visibility = View.VISIBLE
                            }
                        }
                    } else {
                        // The flags record which screen was showing so that, when the model comes
                        // back, getStatus can reopen there.
                        messageBlastStatusData.displayForm = binding.layoutForm.visibility == View.VISIBLE
                                && binding.svBroadcastForm.visibility == View.VISIBLE
                        messageBlastStatusData.displayPreview = binding.layoutForm.visibility == View.VISIBLE
                                && binding.svBroadcastPreview.visibility == View.VISIBLE
                        // The model goes to the host's coin purchase flow and this dialog closes.
                        iBroadcastFragment.openPurchaseCoins(messageBlastStatusData, 5)
                        this@BroadcastFragment.dismiss()
                    }
                } else {
                    // Next is disabled before sending to stop repeat taps. It is re-enabled on a
                    // failed response or by going back.
                    updateBtnEnabled(false)
                    sendMessage()
                }
            }
            // Saves which screen is open into the model, hands it to the host together with the
            // guidelines page, then closes.
            R.id.cardGuidelines -> {
                if (_binding != null) {
                    messageBlastStatusData.displayForm = binding.layoutForm.visibility == View.VISIBLE
                            && binding.svBroadcastForm.visibility == View.VISIBLE
                    messageBlastStatusData.displayPreview = binding.layoutForm.visibility == View.VISIBLE
                            && binding.svBroadcastPreview.visibility == View.VISIBLE
                }

                // Open the guidelines page
                iBroadcastFragment.openGuidelines(messageBlastStatusData, "https://www.app.example/app/terms/community#blasts")
                // Closing hands control to the host, which received the model with the saved
                // screen flags.
                this.dismiss()
            }
            R.id.tvMessage, R.id.ivEventPhoto -> {
                // Open URL for commercial ads only
                if (messageBlastStatusData.type == 1 && messageBlastStatusData.website.isNotEmpty().run { this }) {
                    // In MainActivity the website opens in-app, otherwise through an ACTION_VIEW
                    // intent.
                    if (activity is MainActivity) {
                        (activity as MainActivity).viewWebsite(messageBlastStatusData.website)
                    } else {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(messageBlastStatusData.website)))
                    }
                }
            }
        }
    }

    /**
     * Loads the blast status with a GET to messages/blast. Only status 1 is handled: the model is
     * filled, the select screen is set up by statusId, the option lists are built, and then either
     * a saved form or preview is restored or the user's location is looked up. With any other
     * status the loading view stays up.
     */
    private fun getStatus() {
        request = VolleyRestClient.performRestCall(context, RequestMethod.GET, "messages/blast", null, true, true, object : VolleyResponseHandler() {

            override fun onResponse(status: Int, response: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                // With any other status nothing below runs, so the select screen keeps its loading
                // state.
                if (status == 1) {
                    // The model is filled before the binding check, so the data is kept even if
                    // the view is already gone.
                    messageBlastStatusData.storeData(response)
                    if (_binding == null) {
                        return
                    }
                    // statusId picks the intro: 0 and 255 show a message with no options. Other
                    // values show the prompt with personal enabled for 1 or 2 and commercial for 1
                    // or 3. For example, statusId 3 shows only the commercial button and its info
                    // text.
                    when (messageBlastStatusData.statusId) {
                        0 -> {
                            binding.layoutBroadcastSelect.tvIntro.text = Utilities.getLocalizedString(context, R.string.feature_disabled)

                            binding.layoutBroadcastSelect.pbLoading.visibility = View.INVISIBLE
                            binding.layoutBroadcastSelect.layoutSelectOptions.visibility = View.INVISIBLE
                            binding.layoutBroadcastSelect.layoutSelect.visibility = View.VISIBLE
                        }
                        // Like the 0 case, this shows only a message and hides the options, here
                        // with the pending text.
                        255 -> {
                            binding.layoutBroadcastSelect.tvIntro.text = Utilities.getLocalizedString(context, R.string.blast_pending)

                            binding.layoutBroadcastSelect.pbLoading.visibility = View.INVISIBLE
                            binding.layoutBroadcastSelect.layoutSelectOptions.visibility = View.INVISIBLE
                            binding.layoutBroadcastSelect.layoutSelect.visibility = View.VISIBLE
                        }
                        else -> {
                            binding.layoutBroadcastSelect.tvIntro.text = Utilities.getLocalizedString(context, R.string.blast_msg_prompt)

                            binding.layoutBroadcastSelect.pbLoading.visibility = View.INVISIBLE
                            binding.layoutBroadcastSelect.layoutSelectOptions.visibility = View.VISIBLE
                            binding.layoutBroadcastSelect.layoutSelect.visibility = View.VISIBLE

                            // Each button and its info line share the same condition so they
                            // appear and disappear together.
                            binding.layoutBroadcastSelect.btnPersonal.visibility =
                                if (messageBlastStatusData.statusId == 1 || messageBlastStatusData.statusId == 2) {
                                    View.VISIBLE
                                } else {
                                    View.GONE
                                }
                            binding.layoutBroadcastSelect.tvPersonalInfo.visibility =
                                if (messageBlastStatusData.statusId == 1 || messageBlastStatusData.statusId == 2) {
                                    View.VISIBLE
                                } else {
                                    View.GONE
                                }
                            binding.layoutBroadcastSelect.btnCommercial.visibility =
                                if (messageBlastStatusData.statusId == 1 || messageBlastStatusData.statusId == 3) {
                                    View.VISIBLE
                                } else {
                                    View.GONE
                                }
                            binding.layoutBroadcastSelect.tvCommercialInfo.visibility =
                                if (messageBlastStatusData.statusId == 1 || messageBlastStatusData.statusId == 3) {
                                    View.VISIBLE
                                } else {
                                    View.GONE
                                }
                        }
                    }
                    // The lists are built after the status is stored because the send-to titles
                    // include the favorites, followers and keys counts from the response.
                    createTargetList()
                    createLimitList()
                    // A model that comes back with a saved screen flag restores its texts and
                    // photos and jumps straight to that screen without animation.
                    if (messageBlastStatusData.displayForm || messageBlastStatusData.displayPreview) {
                        binding.layoutBroadcastForm.etLocation.setText(messageBlastStatusData.location.displayText)
                        binding.layoutBroadcastForm.etMessage.setText(messageBlastStatusData.message)
                        binding.layoutBroadcastForm.etWebsite.setText(messageBlastStatusData.website)
                        // Personal blasts restore the chosen profile photos, while commercial ones
                        // restore the ad bitmap only if one was picked.
                        if (messageBlastStatusData.type == 0) {
                            updatePersonalPhotos()
                        } else if (messageBlastStatusData.commercialPhotoData != null) {
                            displayAdPhoto()
                        }
                        // The form flag wins if both are set; otherwise the preview is shown
                        // directly.
                        if (messageBlastStatusData.displayForm) {
                            displayForm(false, false)
                        } else {
                            displayPreview(false)
                        }
                        // The flags are cleared so the restore happens only once per saved state.
                        messageBlastStatusData.displayForm = false
                        messageBlastStatusData.displayPreview = false
                    } else {
                        // A fresh start has no saved location, so the device or stored location is
                        // looked up to prefill the field.
                        getUserLocation()
                    }
                    // Recipients and price are computed only now, after status, lists and possible
                    // restore have set sendTo, limit and photos.
                    updateMinRecipients()
                    updatePrice()
                }
            }
        })
    }

    /**
     * Rebuilds the five send-to options, formatting the favorites, followers and keys counts into
     * the last three titles, and shows the current choice in the form.
     */
    fun createTargetList() {
        targetList = ArrayList()
        targetList.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.blast_target_opt_0)))
        targetList.add(FilterItem("1", Utilities.getLocalizedString(context, R.string.blast_target_opt_1)))
        targetList.add(FilterItem("2", String.format(Utilities.getLocalizedString(context, R.string.blast_target_opt_2), messageBlastStatusData.target.favorites.toString())))
        targetList.add(FilterItem("3", String.format(Utilities.getLocalizedString(context, R.string.blast_target_opt_3), messageBlastStatusData.target.followers.toString())))
        targetList.add(FilterItem("4", String.format(Utilities.getLocalizedString(context, R.string.blast_target_opt_4), messageBlastStatusData.target.keys.toString())))

        if (_binding != null && targetList.isNotEmpty()) {
            // Indexes by sendTo, which holds because item positions equal itemIds.
            binding.layoutBroadcastForm.tvSendTo.setText(targetList[messageBlastStatusData.sendTo].title)
        }
    }

    /**
     * Builds one title per limitArray entry from the recipients mask, for example 200 recipients
     * for the last, and shows the one at the model's limit index.
     */
    private fun createLimitList() {
        limitList = ArrayList()
        for (count in limitArray) {
            limitList.add(FilterItem(count.toString(), String.format(Utilities.getLocalizedString(context, R.string.recipients_mask), count.toString())))
        }

        if (_binding != null && limitList.isNotEmpty()) {
            // The model's limit is used as a position, matching the order of limitArray.
            binding.layoutBroadcastForm.tvLimit.setText(limitList[messageBlastStatusData.limit].title)
        }
    }

    /**
     * Slides back from the form to the select screen and hides the back icon, since back from here
     * would close the dialog.
     */
    private fun displayBroadcastSelect() {
        binding.ivBack.visibility = View.GONE
        hideKeyboard()

        binding.tvBroadcastHeader.text = Utilities.getLocalizedString(context, R.string.message_blast)
        val slideIn: Animation = AnimationUtils.loadAnimation(context, R.anim.in_from_left)
        val slideOut: Animation = AnimationUtils.loadAnimation(context, R.anim.out_to_right)

        binding.svBroadcastSelect.startAnimation(slideIn)
        binding.svBroadcastSelect.visibility = View.VISIBLE
        binding.layoutForm.startAnimation(slideOut)
        binding.layoutForm.visibility = View.GONE
    }

    /**
     * Shows the preview after filling it. The animated path slides it in over the form. The
     * non-animated path, used when restoring from getStatus, also reveals layoutForm, because the
     * select screen is still the visible one at that point.
     */
    private fun displayPreview(animate: Boolean = true) {
        // Make sure the view still exists
        if (_binding == null) {
            return
        }
        
        // Content is filled before the panel becomes visible, so the slide-in already shows the
        // final message and photos.
        updatePreviewViews()
        if (binding.ivBack.visibility != View.VISIBLE) {
            binding.ivBack.visibility = View.VISIBLE
        }
        binding.tvBroadcastHeader.text = Utilities.getLocalizedString(context, R.string.message_blast)
        val slideOut: Animation = AnimationUtils.loadAnimation(context, R.anim.out_to_left)
        val slideIn: Animation = AnimationUtils.loadAnimation(context, R.anim.in_from_right)
        // The select screen is hidden in both paths so back navigation sees preview mode.
        if (binding.svBroadcastSelect.visibility == View.VISIBLE) {
            binding.svBroadcastSelect.visibility = View.GONE
        }
        // Only the path from the form animates; the restore path just swaps visibility.
        if (animate) {
            binding.svBroadcastForm.startAnimation(slideOut)
            binding.svBroadcastForm.visibility = View.GONE
            binding.svBroadcastPreview.startAnimation(slideIn)
            binding.svBroadcastPreview.visibility = View.VISIBLE
        } else {
            // The container is made visible too because a restored preview starts from the select
            // screen, where layoutForm is hidden.
            binding.svBroadcastPreview.visibility = View.VISIBLE
            binding.svBroadcastForm.visibility = View.GONE
            binding.layoutForm.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the form for the model's blast type. It first sets the bounds and field layout for
     * personal or commercial, so updateMinRecipients can check the count before the panel appears.
     * fromBack slides it in from the preview; otherwise it comes from the select screen, with or
     * without animation.
     */
    private fun displayForm(fromBack: Boolean = false, animate: Boolean = true) {
        // Make sure the view still exists
        if (_binding == null) {
            return
        }

        // The back icon is shown because from the form, back returns to the select screen.
        if (binding.ivBack.visibility != View.VISIBLE) {
            binding.ivBack.visibility = View.VISIBLE
        }

        // The send-to row applies only to personal blasts.
        binding.layoutBroadcastForm.inputSendTo.visibility = if (messageBlastStatusData.type == 0) View.VISIBLE else View.GONE

        binding.tvBroadcastHeader.text = if (messageBlastStatusData.type == 0) Utilities.getLocalizedString(context, R.string.personal) else Utilities.getLocalizedString(context, R.string.commercial)
        // Bounds come from the stored status per type, and updateRecipientViews and updatePrice
        // compare recipients with them.
        minRecipients = if (messageBlastStatusData.type == 0) messageBlastStatusData.persMin else messageBlastStatusData.commMin
        maxRecipients = if (messageBlastStatusData.type == 0) messageBlastStatusData.persMax else messageBlastStatusData.commMax

        binding.btnNext.text = Utilities.getLocalizedString(context, R.string.next)
        if (messageBlastStatusData.type == 0) {
            binding.layoutBroadcastForm.inputSendTo.visibility = View.VISIBLE
            binding.layoutBroadcastForm.tvRecipientsError.visibility = View.GONE

            binding.layoutBroadcastForm.tvPhotoHeader.text = Utilities.getLocalizedString(context, R.string.add_profile_photos)
            binding.layoutBroadcastForm.llProfilePhotos.visibility = View.VISIBLE
            binding.layoutBroadcastForm.inputWebsite.visibility = View.GONE
            binding.layoutBroadcastForm.tvWebsiteError.visibility = View.GONE
            binding.layoutBroadcastForm.layoutAdPhoto.visibility = View.GONE
        } else if (messageBlastStatusData.type == 1) {
            binding.layoutBroadcastForm.inputSendTo.visibility = View.GONE
            binding.layoutBroadcastForm.tvRecipientsError.visibility = View.GONE

            binding.layoutBroadcastForm.tvPhotoHeader.text = Utilities.getLocalizedString(context,R.string.ad_image)
            binding.layoutBroadcastForm.llProfilePhotos.visibility = View.GONE
            binding.layoutBroadcastForm.inputWebsite.visibility = View.VISIBLE
            binding.layoutBroadcastForm.layoutAdPhoto.visibility = View.VISIBLE
            binding.layoutBroadcastForm.inputLimit.visibility = View.VISIBLE
        }
        // Recomputes recipients for the type just chosen, which can collapse the form when the
        // count is below the minimum.
        updateMinRecipients()
        // Coming back from the preview only swaps the preview and form panels; the outer container
        // is already visible.
        if (fromBack) {
            val slideOut: Animation = AnimationUtils.loadAnimation(context, R.anim.out_to_right)
            val slideIn: Animation = AnimationUtils.loadAnimation(context, R.anim.in_from_left)

            binding.svBroadcastPreview.startAnimation(slideOut)
            binding.svBroadcastPreview.visibility = View.GONE
            binding.svBroadcastForm.startAnimation(slideIn)
            binding.svBroadcastForm.visibility = View.VISIBLE
        } else {
            binding.svBroadcastPreview.visibility = View.GONE
            binding.svBroadcastForm.visibility = View.VISIBLE
            val slideOut: Animation = AnimationUtils.loadAnimation(context, R.anim.out_to_left)
            val slideIn: Animation = AnimationUtils.loadAnimation(context, R.anim.in_from_right)
            if (animate) {
                binding.svBroadcastSelect.startAnimation(slideOut)
                binding.svBroadcastSelect.visibility = View.GONE
                binding.layoutForm.startAnimation(slideIn)
                binding.layoutForm.visibility = View.VISIBLE
            } else {
                binding.svBroadcastSelect.visibility = View.GONE
                binding.layoutForm.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Slides in the confirmation once the server accepts the blast. The back icon is hidden, and
     * the back key then takes the last branch of performBackPressed and closes the dialog.
     */
    private fun displayConfirm() {
        // Make sure the view still exists
        if (_binding == null) {
            return
        }

        // Hidden because the blast is already sent and there is no step to go back to.
        binding.ivBack.visibility = View.GONE
        val slideOut: Animation = AnimationUtils.loadAnimation(context, R.anim.out_to_left)
        val slideIn: Animation = AnimationUtils.loadAnimation(context, R.anim.in_from_right)

        binding.layoutForm.startAnimation(slideOut)
        binding.layoutForm.visibility = View.GONE
        binding.layoutBroadcastConfirm.startAnimation(slideIn)
        binding.layoutBroadcastConfirm.visibility = View.VISIBLE

        // After a 500 ms pause the check mark spins once around its vertical axis. The binding is
        // rechecked because this coroutine is not tied to the view's lifecycle.
        CoroutineScope(Dispatchers.Main).launch {
            delay(500L)
            if (_binding != null) {
                binding.layoutConfirm.ivCheck.animate().rotationYBy(360F).duration = 500
            }
        }
    }




    /**
     *   IProfileOptDialog
     */
    override fun getTitle(): String {
        // Dialog title for the list being shown, with the general blast title when no list is
        // selected.
        when (dialogProfileType) {
            FormOptType.sendTo -> return Utilities.getLocalizedString(context,R.string.send_to)
            FormOptType.limit -> return Utilities.getLocalizedString(context,R.string.limit_to)
        }
        return Utilities.getLocalizedString(context,R.string.message_blast)
    }

    /**
     * Hands out the live list object for the current dialog, or a new empty list when no dialog
     * type is set.
     */
    override fun getList(): ArrayList<FilterItem> {
        when (dialogProfileType) {
            FormOptType.sendTo -> return targetList
            FormOptType.limit -> return limitList
        }
        return ArrayList()
    }

    /**
     * Returns the position to preselect. For send-to it is the item whose id equals sendTo. For
     * limit it is the item whose id is the count at the limit index, so limit 1 matches "100" at
     * position 1. If nothing matches, position 0 is returned.
     */
    override fun getSelectedOpt(): Int {
        when (dialogProfileType) {
            FormOptType.sendTo -> {
                for (item in targetList) {
                    if (item.itemId == messageBlastStatusData.sendTo.toString()) {
                        return targetList.indexOf(item)
                    }
                }
            }
            FormOptType.limit  -> {
                for (item in limitList) {
                    // An out-of-range limit index matches nothing, so the method falls through to
                    // 0.
                    if (messageBlastStatusData.limit < limitArray.size) {
                        if (item.itemId == limitArray[messageBlastStatusData.limit].toString()) {
                            return limitList.indexOf(item)
                        }
                    }
                }
            }
        }
        // Also reached when dialogProfileType is not a known list.
        return 0
    }

    /**
     * Takes the option chosen in the dialog. For send-to it stores the target id and shows or
     * hides limit and location, since list targets use their own size and send no place. For limit
     * it stores the position as the index. In every case the dialog type is reset and recipients
     * and price are recomputed.
     */
    override fun setSelectedOpt(selectedOpt: Int) {
        if (_binding != null) {
            when (dialogProfileType) {
                FormOptType.sendTo -> {
                    // The id is parsed back to the int sendTo value, for example "3" for
                    // followers.
                    messageBlastStatusData.sendTo = targetList[selectedOpt].itemId.toInt()
                    binding.layoutBroadcastForm.tvSendTo.setText(targetList[selectedOpt].title)
                    // The rows are toggled only when their visibility disagrees with the choice,
                    // so choosing another list target keeps them hidden.
                    if (messageBlastStatusData.sendTo > 1 && binding.layoutBroadcastForm.inputLimit.visibility == View.VISIBLE) {
                        binding.layoutBroadcastForm.inputLimit.visibility = View.GONE
                        binding.layoutBroadcastForm.inputLocation.visibility = View.GONE
                        binding.layoutBroadcastForm.tvLocationError.visibility = View.GONE
                    } else if (!(messageBlastStatusData.sendTo > 1) && binding.layoutBroadcastForm.inputLimit.visibility != View.VISIBLE) {
                        binding.layoutBroadcastForm.inputLimit.visibility = View.VISIBLE
                        binding.layoutBroadcastForm.inputLocation.visibility = View.VISIBLE
                        binding.layoutBroadcastForm.tvLocationError.visibility = View.VISIBLE
                    }
                }
                FormOptType.limit -> {
                    // Position equals the limitArray index because limitList was built in the same
                    // order.
                    messageBlastStatusData.limit = selectedOpt
                    binding.layoutBroadcastForm.tvLimit.setText(limitList[selectedOpt].title)
                }
            }
        }
        // Reset after the choice so a later callback without a new dialog does not act on a stale
        // list.
        dialogProfileType = 0
        updateMinRecipients()
    }




    /**
     *   IEnotePrivatePhotoListener
     */

    override fun displayContextMenu() {

    }

    override fun displayPhoto(selectedPosition: Int, photoArray: ArrayList<ProfileMediaModel>) {

    }

    /**
     * Replaces the chosen profile photos with the new selection and keeps the photo string, which
     * sendMessage posts as photosList. It then refreshes the four slots and the photo surcharge in
     * the price.
     */
    override fun sendPrivatePhotos(photoString: String, selectedPhotos: ArrayList<ProfileMediaModel>) {
        messageBlastStatusData.photoArray = ArrayList()
        messageBlastStatusData.photoArray.addAll(selectedPhotos)
        messageBlastStatusData.photoString = photoString
        updatePersonalPhotos()
        updatePrice()
    }




    /**
     *  LocationPredictionAdapter.LocationPredictionCompleteListener    
     */
    fun getUserLocation() {
        // Prefills the location with the device's last known fix when coarse location is granted.
        // The fix comes from the best enabled provider, then reverse geocoding turns it into
        // display text. Every failure path falls back to the stored geo data through
        // useGeoLocation.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            val mgr: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val criteria = Criteria()
            // Passing true limits the choice to enabled providers; null means none is enabled and
            // the stored location is used.
            val bestProvider = mgr.getBestProvider(criteria, true)
            if (bestProvider != null) {
                try {
                    // Only a cached fix is read, so no location updates are started.
                    val location = mgr.getLastKnownLocation(bestProvider)
                    // If the provider has no cached fix, the stored coordinates from
                    // Authentication are used instead, and the geocode below runs on those.
                    messageBlastStatusData.location.lat = location?.latitude ?: auth.geoLat
                    messageBlastStatusData.location.lng = location?.longitude ?: auth.geoLng

                    // Addresses come back in the device locale, so the display text matches the
                    // user's language.
                    val geocoder = Geocoder(context, Locale.getDefault())

                    // From API 33 the geocoder answers through a listener, and its callbacks may
                    // arrive off the main thread, hence runOnUiThread. Before that,
                    // getFromLocation blocks the calling thread, so it runs on a thread of its own.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // Asks for at most one address for the chosen coordinates.
                        geocoder.getFromLocation(messageBlastStatusData.location.lat, messageBlastStatusData.location.lng, 1, object : Geocoder.GeocodeListener {

                            // The listener hands the list to parseAddress, which handles an empty
                            // list by falling back to the stored location.
                            override fun onGeocode(addresses: MutableList<Address>) {
                                try {
                                    activity?.runOnUiThread { parseAddress(addresses) }
                                } catch (e2: Exception) {}
                            }

                            // A geocoder error falls back to the stored location on the UI thread.
                            override fun onError(errorMessage: String?) {
                                super.onError(errorMessage)
                                try {
                                    activity?.runOnUiThread { useGeoLocation() }
                                } catch (e2: Exception) {}
                            }
                        })
                    } else {
                        // The older blocking lookup runs on its own thread, and each outcome is
                        // posted back to the UI thread before touching views.
                        Thread {
                            try {
                                // Here 1 represents max location result to returned
                                val addresses = geocoder.getFromLocation(messageBlastStatusData.location.lat, messageBlastStatusData.location.lng, 1)
                                try {
                                    // A null or empty result, or a null first entry, falls back to
                                    // the stored location.
                                    if (addresses == null || addresses.isEmpty() || addresses[0] == null) {
                                        try {
                                            activity?.runOnUiThread { useGeoLocation() }
                                        } catch (e1: Exception) {}
                                    } else {
                                        try {
                                            activity?.runOnUiThread { parseAddress(addresses) }
                                        } catch (e1: Exception) {}
                                    }
                                } catch (e1: IndexOutOfBoundsException) {}
                            } catch (e: IOException) {
                                activity?.runOnUiThread { useGeoLocation() }
                            } catch (e: NullPointerException) {
                                activity?.runOnUiThread { useGeoLocation() }
                            }
                        }.start()
                    }
                } catch (e: IOException) {
                    // The geocoder throws IOException when the lookup service is unavailable (below
                    // API 33 this is caught on its thread). In that case the stored location is used.
                    useGeoLocation()
                } catch (e: NullPointerException) {
                    useGeoLocation()
                }
            } else {
                // Fall back to the stored geo location
                useGeoLocation()
            }
        } else {
            // Fall back to the stored geo location
            useGeoLocation()
        }
    }

    /**
     * Uses the location stored in Authentication when both coordinates are nonzero: it fills the
     * model and the field with a display text built from city, state or province and country code,
     * and clears the location error. Otherwise it empties the field and leaves the model's
     * location as it was.
     */
    private fun useGeoLocation() {
        // Both stored coordinates must be nonzero, the same rule isLocationValid applies to the
        // model.
        if (auth.geoLat != 0.0 && auth.geoLng != 0.0) {
            haveCurrentLocation = true
            messageBlastStatusData.location.lat = auth.geoLat
            messageBlastStatusData.location.lng = auth.geoLng
            messageBlastStatusData.location.displayText = Utilities.getLocationString(context, auth.geoCity, auth.geoStateProv, auth.geoCountryCode)
            _binding?.layoutBroadcastForm?.etLocation?.setText(messageBlastStatusData.location.displayText)
            _binding?.layoutBroadcastForm?.tvLocationError?.text = ""
            _binding?.layoutBroadcastForm?.tvLocationError?.visibility = View.GONE
        } else {
            // No stored location: the field is cleared so the user must search for a place.
            haveCurrentLocation = false
            _binding?.layoutBroadcastForm?.etLocation?.setText("")
        }
    }

    /**
     * Turns the first geocoded address into the location display text. An empty list, or no
     * locality and no coordinates in the model, falls back to the stored location.
     */
    private fun parseAddress(addresses: List<Address>) {
        if (addresses.isNotEmpty().run { this }) {
            val addressLocality = addresses[0].locality ?: ""
            val addressAdminArea: String = addresses[0].adminArea ?: ""
            val addressCountryName: String = addresses[0].countryName ?: ""
            val addressCountryCode: String = addresses[0].countryCode ?: ""

            // Without a locality and without coordinates in the model there is nothing to show or
            // send, so the stored data is tried.
            if (addressLocality.isEmpty() && messageBlastStatusData.location.lat == 0.0 && messageBlastStatusData.location.lng == 0.0) {
                // Fall back to the stored geo location
                useGeoLocation()
            } else {
                // Coordinates exist but no locality: the field shows the localized
                // current-location label, and the model's display text is left unchanged.
                if (addressLocality.isEmpty()) {
                    haveCurrentLocation = true
                    placeSelected = true
                    _binding?.layoutBroadcastForm?.etLocation?.setText(Utilities.getLocalizedString(context,R.string.search_current_location))
                } else {
                    haveCurrentLocation = true
                    placeSelected = true
                    messageBlastStatusData.location.displayText = Utilities.getLocationString(context, addressLocality, addressAdminArea, addressCountryCode)
                    _binding?.layoutBroadcastForm?.etLocation?.setText(messageBlastStatusData.location.displayText)
                }
            }
        } else {
            // Fall back to the stored geo location
            useGeoLocation()
        }
    }

    /**
     * Clears focus from whichever input has it and hides the soft keyboard for its window.
     * Clearing focus also runs that field's blur handling in onFocusChange.
     */
    private fun hideKeyboard() {
        if (binding.layoutBroadcastForm.etLocation.hasFocus()) {
            binding.layoutBroadcastForm.etLocation.clearFocus()
            val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(binding.layoutBroadcastForm.etLocation.windowToken, 0)
        }

        if (binding.layoutBroadcastForm.etMessage.hasFocus()) {
            binding.layoutBroadcastForm.etMessage.clearFocus()
            val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(binding.layoutBroadcastForm.etMessage.windowToken, 0)
        }

        if (binding.layoutBroadcastForm.etWebsite.hasFocus()) {
            binding.layoutBroadcastForm.etWebsite.clearFocus()
            val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(binding.layoutBroadcastForm.etWebsite.windowToken, 0)
        }
    }

    /**
     * Builds a new suggestion adapter from the results, with this fragment receiving the
     * selection, and shows the results panel on the UI thread. When visible is false nothing is
     * created, shown or hidden here.
     */
    fun displayResults(visible: Boolean, suggestionArray: ArrayList<AutocompletePrediction>) {
        // A new adapter replaces the old one each time, so the earlier list is dropped rather than
        // merged.
        if (visible) {
            mAdapter = LocationPredictionAdapter(context, suggestionArray, this)
            if (_binding != null) {
                binding.layoutBroadcastForm.recyclerLocationResults.adapter = mAdapter
            }
        }
        // The visibility change is posted to the UI thread and rechecks the binding, since the
        // view may be gone by then.
        activity?.runOnUiThread {
            // Make sure the view still exists
            if (visible && _binding != null  ) {
                binding.layoutBroadcastForm.layoutResults.visibility = if (visible) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Runs everything on the UI thread. It checks the view, clears old results and, for three or
     * more characters, sends the autocomplete query, storing it in request so the next keystroke
     * can cancel it.
     */
    fun getPrediction() {
        activity?.runOnUiThread {
            // Make sure the view still exists
            if (_binding == null) {
                return@runOnUiThread
            }

            // The length is read again because the text may have changed between the keystroke and
            // this posted block.
            val textLength: Int = binding.layoutBroadcastForm.etLocation.text?.length ?: 0

            // Reset UI Components
            binding.layoutBroadcastForm.layoutResults.visibility = View.GONE
            mAdapter?.clearList()

            // Make sure the Predict text isn't empty and it meets the character limit
            if (textLength > 2) {
                // The query text is URL-encoded as UTF-8, so "New York" is sent as "New+York". If
                // the encoding is unsupported the raw text is used.
                var encodedString = try {
                    URLEncoder.encode(binding.layoutBroadcastForm.etLocation.text?.toString() ?: "", "UTF-8")
                } catch (ex: UnsupportedEncodingException) {
                    binding.layoutBroadcastForm.etLocation.text?.toString() ?: ""
                }
                // The encoded text is appended as the query parameter of the location autocomplete
                // endpoint.
                val query = "users/search/location/autocomplete?query=$encodedString"
                // The response goes to PredictionResponseHandler, which is created with this
                // fragment.
                request = VolleyRestClient.performRestCall(context, RequestMethod.GET, query, null, true, true, PredictionResponseHandler(this@BroadcastFragment))
            }
        }
    }

    /**
     * Fetches the coordinates of a picked suggestion. Suggestions without a locationId are
     * ignored. This request is not stored in request, so typing or going back does not cancel it.
     */
    override fun onLocationSelected(prediction: AutocompletePrediction) {
        if (prediction.locationId.isNotEmpty()) {
            // The place is looked up by its id, and the fixed lat and lng parameters are sent as
            // zero.
            val url = "users/search/location/details?locationId=" + prediction.locationId + "&lat=0&lng=0"
            // Missing or non-numeric lat or lng values become 0.0 and are caught by the check
            // below.
            VolleyRestClient.performRestCall(context, RequestMethod.GET, url, null, false, true, object : VolleyResponseHandler() {
                public override fun onResponse(status: Int, response: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, response, jsonArray, params)

                    if (status == 1) {
                        messageBlastStatusData.location.lat = try { response.getDouble("lat") } catch(e: JSONException) { 0.0 }
                        messageBlastStatusData.location.lng = try { response.getDouble("lng") } catch(e: JSONException) { 0.0 }

                        // A zero coordinate shows a generic error and leaves the location invalid,
                        // so Next reports it as required.
                        if (messageBlastStatusData.location.lat == 0.0 || messageBlastStatusData.location.lng == 0.0) {
                            Utilities.displayAlert(context, Utilities.getLocalizedString(context,R.string.api_generic_error), false)
                        } else {
                            messageBlastStatusData.location.displayText = try { response.getString("displayText") } catch(e: JSONException) { "" }
                            if (_binding == null) {
                                return
                            }
                            // Set just before writing the field, so the watcher does not treat the
                            // place name as new typing and reset the coordinates.
                            placeSelected = true
                            binding.layoutBroadcastForm.etLocation.setText(messageBlastStatusData.location.displayText)
                            binding.layoutBroadcastForm.layoutResults.visibility = View.GONE
                        }
                    }
                }
            })
        }
    }

    /**
     * Returns the current location text, or an empty string when the view is gone.
     */
    override fun getPredictionText(): String {
        return _binding?.layoutBroadcastForm?.etLocation?.text?.toString() ?: ""
    }




    /**
     * Builds the HTML shown as the preview message. An empty website gives just the message. An
     * http website that differs from the message adds two line breaks and the underlined URL in
     * blue. An "app:" website instead adds the localized tap-message text in blue.
     */
    fun getMessageWithUrl(): String {
        var url = ""
        // The website is compared with the whole message so a message that is only the link is not
        // shown twice.
        if (messageBlastStatusData.website.isNotEmpty().run { this }) {
            if (messageBlastStatusData.website.startsWith("http") && messageBlastStatusData.website != messageBlastStatusData.message) {
                url = messageBlastStatusData.message + "<br><br><font color='#007aff'><u>" + messageBlastStatusData.website + "</u></font>"
            } else if (messageBlastStatusData.website.startsWith("app:") && messageBlastStatusData.website != messageBlastStatusData.message) {
                url = messageBlastStatusData.message + "<br><br><font color='#007aff'>" + Utilities.getLocalizedString(context,R.string.tap_message) + "</font>"
            }
        } else {
            url = messageBlastStatusData.message
        }

        return url
    }




    /**
     *  User functions    
     */
    private fun sendMessage() {
        // Sends the blast by type. Personal builds a JSON body and posts it. Commercial with a
        // photo compresses it in uploadPhotoScope before the multipart upload, and commercial
        // without a photo uploads at once.
        if (messageBlastStatusData.type == 0) {
            val body = JSONObject()
            body.put("targetId", messageBlastStatusData.sendTo)
            // Coordinates are sent only for send-to values 0 and 1; list targets go without a
            // place.
            if (messageBlastStatusData.sendTo < 2) {
                body.put("lat", messageBlastStatusData.location.lat)
                body.put("lng", messageBlastStatusData.location.lng)
            }
            // The chosen limit count is posted even for list targets, where the displayed
            // recipients come from the list size instead.
            body.put("recipients", limitArray[messageBlastStatusData.limit])
            body.put("message", messageBlastStatusData.message.trim())
            // Profile photos are included only when some were chosen, as the string from the
            // picker.
            if (messageBlastStatusData.photoString.isNotEmpty().run { this }) {
                body.put("photosList", messageBlastStatusData.photoString)
            }

            VolleyCache.enableSkip(-1)
            request = VolleyRestClient.performRestCall(context, RequestMethod.POST, "messages/blast/personal", body, false, true, object : VolleyResponseHandler() {

                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    if (_binding == null) {
                        return
                    }
                    // Success slides in the confirmation; any other status re-enables Next so the
                    // user can try again.
                    if (status == 1) {
                        displayConfirm()
                    } else {
                        updateBtnEnabled(true)
                    }
                }
            })
        } else {
            // A chosen photo must be compressed first, which happens off the main thread through
            // uploadPhotoScope.
            if (messageBlastStatusData.commercialPhotoData != null) {
                uploadPhotoScope.launch {
                    uploadCommercialPhoto()
                }
            } else {
                postPhoto(null)
            }
        }
    }

    /**
     * Compresses the ad bitmap to JPEG on the Default dispatcher into ImageData, recording its
     * size and dimensions. Any failure, including out-of-memory, is logged to Crashlytics and
     * marks the data invalid instead of stopping the send.
     */
    private suspend fun uploadCommercialPhoto() {
        withContext(Dispatchers.Default) {
            val imageData = ImageData()
            val photoBitmap = messageBlastStatusData.commercialPhotoData

            if (photoBitmap == null) {
                imageData.validFile = false
            } else {
                try {
                    val scaledImage = ByteArrayOutputStream()
                    // Quality 100 keeps the JPEG at full quality, and the bitmap keeps its picked
                    // resolution.
                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, scaledImage)
                    imageData.scaledImageArray = scaledImage.toByteArray()
                    imageData.validFile = true
                    // byteCount is the bitmap's in-memory size, not the JPEG length. For example,
                    // a 1000 x 800 ARGB_8888 bitmap reports 3,200,000.
                    imageData.imageSize = photoBitmap.byteCount
                    imageData.imageWidth = photoBitmap.width
                    imageData.imageHeight = photoBitmap.height
                } catch (e1: OutOfMemoryError) {
                    e1.printStackTrace()
                    imageData.validFile = false
                    FirebaseCrashlytics.getInstance().recordException(e1)
                } catch (e1: NullPointerException) {
                    e1.printStackTrace()
                    imageData.validFile = false
                    FirebaseCrashlytics.getInstance().recordException(e1)
                } catch (e1: Exception) {
                    e1.printStackTrace()
                    imageData.validFile = false
                    FirebaseCrashlytics.getInstance().recordException(e1)
                }
            }

            // postPhoto runs on the main thread, even after a compression failure (then the upload
            // carries imageData with validFile false), unless back from the preview cancelled it.
            withContext(Dispatchers.Main) {
                postPhoto(imageData)
            }
        }
    }

    /**
     * Posts the commercial blast as a multipart request, with the image data or null when there is
     * no photo. The success and failure handling matches the personal path.
     */
    fun postPhoto(commercialPhotoData: ImageData?) {
        val parameters = JSONObject()
        // Commercial blasts always send the chosen coordinates, because list targets do not apply
        // to them.
        parameters.put("lat", messageBlastStatusData.location.lat)
        parameters.put("lng", messageBlastStatusData.location.lng)
        parameters.put("recipients", limitArray[messageBlastStatusData.limit])
        parameters.put("message", messageBlastStatusData.message.trim())
        parameters.put("webUrl", messageBlastStatusData.website.trim())

        VolleyCache.enableSkip(-1)
        // Stored in request so going back from the preview cancels the upload.
        request = VolleyRestClient.performMultipartRequest(context, "messages/blast/commercial", parameters, commercialPhotoData, object : VolleyResponseHandler() {

            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)
                if (_binding == null) {
                    return
                }
                if (status == 1) {
                    displayConfirm()
                } else {
                    updateBtnEnabled(true)
                }
            }
        })
    }

    /**
     * Sets recipients from the current choices. A personal list target uses the favorites,
     * followers or keys count, and anything else uses the chosen limit. Then, if the view exists,
     * it refreshes the recipient views and the price. For example, personal with sendTo 3 and 120
     * followers gives 120, while commercial with limit 0 gives 50.
     */
    private fun updateMinRecipients() {
        // Commercial blasts ignore sendTo even if it holds a list target from an earlier personal
        // pass.
        if (messageBlastStatusData.sendTo > 1 && messageBlastStatusData.type != 1) {
            if (messageBlastStatusData.sendTo == 2) {
                recipients = messageBlastStatusData.target.favorites
            } else if (messageBlastStatusData.sendTo == 3) {
                recipients = messageBlastStatusData.target.followers
            } else if (messageBlastStatusData.sendTo == 4) {
                recipients = messageBlastStatusData.target.keys
            }
        } else {
            // limit is an index into limitArray, for example 2 gives 200.
            recipients = limitArray[messageBlastStatusData.limit]
        }

        // Make sure the view still exists
        if (_binding == null) {
            // The count is computed even without a view so sendMessage and pricing still see it.
            return
        }

        updateRecipientViews()
        updatePrice()
    }

    /**
     * Shows or collapses the form from the recipient count. At or above the minimum it restores
     * the inputs and shows a note when a list target exactly reaches the maximum. Below the
     * minimum it hides inputs, photos, price and buttons and shows the minimum in red.
     */
    private fun updateRecipientViews() {
        if (recipients >= minRecipients) {
            // Check if we need to update the form
            if (!(binding.layoutBroadcastForm.inputMessage.visibility == View.VISIBLE && binding.layoutBroadcastForm.inputLocation.visibility == View.VISIBLE)) {
                // The rows are restored only when the message or location row was hidden, so an
                // already complete form is not reset.
                binding.layoutBroadcastForm.inputLocation.visibility = View.VISIBLE
                if (isLocationValid()) {
                    binding.layoutBroadcastForm.tvLocationError.visibility = View.GONE
                } else {
                    binding.layoutBroadcastForm.tvLocationError.visibility = View.VISIBLE
                }

                // Personal list targets hide limit and location again, since they send no place
                // and their size is fixed.
                if (messageBlastStatusData.sendTo > 1 && messageBlastStatusData.type != 1) {
                    binding.layoutBroadcastForm.inputLimit.visibility = View.GONE
                    binding.layoutBroadcastForm.inputLocation.visibility = View.GONE
                } else {
                    binding.layoutBroadcastForm.inputLimit.visibility = View.VISIBLE
                    binding.layoutBroadcastForm.inputLocation.visibility = View.VISIBLE
                }
                binding.layoutBroadcastForm.inputMessage.visibility = View.VISIBLE
                if (binding.layoutBroadcastForm.tvMessageError.visibility == View.INVISIBLE) {
                    binding.layoutBroadcastForm.tvMessageError.visibility = View.VISIBLE
                }

                binding.layoutBroadcastForm.tvPhotoHeader.visibility = View.VISIBLE
                binding.layoutBroadcastForm.layoutPhotos.visibility = View.VISIBLE
                binding.layoutBroadcastForm.cardPrice.visibility = View.VISIBLE
                binding.layoutButtons.visibility = View.VISIBLE
            }
            // For example, with a maximum of 200 and exactly 200 followers chosen, a grey note
            // shows the maximum; at 199 it is hidden.
            if (messageBlastStatusData.sendTo >= 2 && recipients == maxRecipients) {
                binding.layoutBroadcastForm.tvRecipientsError.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryText))
                binding.layoutBroadcastForm.tvRecipientsError.text = String.format(Utilities.getLocalizedString(context,R.string.blast_maxlist_mask), maxRecipients.toString())
                if (binding.layoutBroadcastForm.tvRecipientsError.visibility != View.VISIBLE) {
                    binding.layoutBroadcastForm.tvRecipientsError.visibility = View.VISIBLE
                }
            } else {
                if (binding.layoutBroadcastForm.tvRecipientsError.visibility != View.GONE) {
                    binding.layoutBroadcastForm.tvRecipientsError.visibility = View.GONE
                }
            }
        } else {
            // Check if we need to update the form
            if (binding.layoutBroadcastForm.inputMessage.visibility == View.VISIBLE) {
                // Only the first collapse hides the rows; INVISIBLE keeps their space and lets the
                // restore path bring back errors that were showing.
                binding.layoutBroadcastForm.tvRecipientsError.visibility = View.VISIBLE
                binding.layoutBroadcastForm.inputLocation.visibility = View.INVISIBLE
                if (binding.layoutBroadcastForm.tvLocationError.visibility == View.VISIBLE) {
                    binding.layoutBroadcastForm.tvLocationError.visibility = View.INVISIBLE
                }
                binding.layoutBroadcastForm.inputLimit.visibility = View.INVISIBLE
                binding.layoutBroadcastForm.inputMessage.visibility = View.INVISIBLE
                if (binding.layoutBroadcastForm.tvMessageError.visibility == View.VISIBLE) {
                    binding.layoutBroadcastForm.tvMessageError.visibility = View.INVISIBLE
                }

                binding.layoutBroadcastForm.tvPhotoHeader.visibility = View.INVISIBLE
                binding.layoutBroadcastForm.layoutPhotos.visibility = View.INVISIBLE
                binding.layoutBroadcastForm.cardPrice.visibility = View.INVISIBLE
                binding.layoutButtons.visibility = View.INVISIBLE
            }
            // The red minimum message is updated on every call below the minimum, for example when
            // the minimum changes with the blast type.
            binding.layoutBroadcastForm.tvRecipientsError.setTextColor(ContextCompat.getColor(context, R.color.red))
            binding.layoutBroadcastForm.tvRecipientsError.text = String.format(Utilities.getLocalizedString(context,R.string.blast_minlist_mask), minRecipients.toString())
        }
    }

    /**
     * Computes the coin price and styles the price card. Personal blasts cost recipients times the
     * per-recipient rate, plus a photo surcharge, and are 0 below the minimum. Commercial blasts
     * cost recipients times the message rate, plus a per-recipient photo rate when an ad photo is
     * set. Affordable prices show in blue with the form open; otherwise it shows the shortfall in
     * red and turns Next into buy coins.
     */
    private fun updatePrice() {
        if (messageBlastStatusData.type == 0) {
            // A price of 0 below the minimum makes canAfford false.
            if (recipients < minRecipients) {
                price = 0
            } else {
                // For example, 100 recipients at 2 coins each gives 200.
                price = recipients * messageBlastStatusData.coins.pmpr
                if (messageBlastStatusData.photoArray.isNotEmpty()) {
                    // The surcharge is price divided by the photo rate, times the number of
                    // photos, rounded. With price 200, rate 4 and 3 photos that is 50 x 3 = 150,
                    // so the price becomes 350.
                    price += (price.toDouble() / messageBlastStatusData.coins.pppr * messageBlastStatusData.photoArray.size).roundToInt()
                }
            }
        } else {
            // Commercial pricing has no minimum check here; for example, 50 recipients at 3 coins
            // gives 150.
            price = recipients * messageBlastStatusData.coins.cmpr
            if (messageBlastStatusData.commercialPhotoData != null) {
                // With an ad photo at 2 coins per recipient, the same 50 recipients add 100, so
                // the price becomes 250.
                price += recipients * messageBlastStatusData.coins.cppr
            }
        }

        // Make sure the view still exists
        if (_binding == null) {
            return
        }

        // This is the same affordability test Next uses, so the card's look always matches what
        // Next will do.
        if (canAfford()) {
            // The price is formatted with the device locale's grouping, for example 1,200.
            val priceText = try {
                NumberFormat.getNumberInstance(Locale.getDefault()).format(price)
            } catch (e: FormatException) {
                price.toString()
            }

            binding.layoutBroadcastForm.tvRecipients.text = String.format(Utilities.getLocalizedString(context,R.string.recipients_mask), recipients.toString())
            binding.layoutBroadcastForm.tvPrice.text = String.format(Utilities.getLocalizedString(context, R.string.confirm_cost_mask), priceText)
            binding.layoutBroadcastForm.cardPrice.setBackgroundColor(ContextCompat.getColor(context, R.color.priceCardBg))
            binding.layoutBroadcastForm.ivCoins.setColorFilter(ContextCompat.getColor(context, R.color.link), PorterDuff.Mode.SRC_IN)
            binding.layoutBroadcastForm.tvRecipients.setTextColor(ContextCompat.getColor(context, R.color.link))
            binding.layoutBroadcastForm.tvPrice.setTextColor(ContextCompat.getColor(context, R.color.link))
            if (binding.layoutBroadcastForm.inputMessage.visibility != View.VISIBLE) {
                binding.layoutBroadcastForm.inputMessage.visibility = View.VISIBLE
                if (binding.layoutBroadcastForm.tvMessageError.visibility == View.INVISIBLE) {
                    binding.layoutBroadcastForm.tvMessageError.visibility = View.VISIBLE
                }

                binding.layoutBroadcastForm.tvPhotoHeader.visibility = View.VISIBLE
                binding.layoutBroadcastForm.layoutPhotos.visibility = View.VISIBLE

                if (messageBlastStatusData.type == 1) {
                    binding.layoutBroadcastForm.inputWebsite.visibility = View.VISIBLE
                    if (binding.layoutBroadcastForm.tvWebsiteError.visibility == View.INVISIBLE) {
                        binding.layoutBroadcastForm.tvWebsiteError.visibility = View.VISIBLE
                    }
                }
            }
            binding.btnNext.text = Utilities.getLocalizedString(context, R.string.next)
            if (binding.cardGuidelines.visibility != View.VISIBLE) {
                binding.cardGuidelines.visibility = View.VISIBLE
            }
        } else {
            // Not enough coins: the card shows the current balance and the shortfall. With price
            // 350 and 120 coins, the shortfall shown is 230.
            binding.layoutBroadcastForm.tvRecipients.text = Utilities.getLocalizedString(context, R.string.not_enough_coins)
            // A balance above the price cannot reach this branch unless the price is 0, where the
            // difference is negative.
            val priceString: String = try {
                NumberFormat.getNumberInstance(Locale.getDefault()).format(price - auth.coins)
            } catch (e: FormatException) {
                (price - auth.coins).toString()
            }
            val coinsString: String = try {
                NumberFormat.getNumberInstance(Locale.getDefault()).format(auth.coins)
            } catch (e: FormatException) {
                auth.coins.toString()
            }
            binding.layoutBroadcastForm.tvPrice.text = String.format(Utilities.getLocalizedString(context,R.string.not_enough_mask), coinsString, priceString)
            binding.layoutBroadcastForm.cardPrice.setBackgroundColor(ContextCompat.getColor(context, R.color.priceCardBgRed))
            binding.layoutBroadcastForm.ivCoins.setColorFilter(ContextCompat.getColor(context, R.color.red), PorterDuff.Mode.SRC_IN)
            binding.layoutBroadcastForm.tvRecipients.setTextColor(ContextCompat.getColor(context, R.color.red))
            binding.layoutBroadcastForm.tvPrice.setTextColor(ContextCompat.getColor(context, R.color.red))
            // Message and website rows collapse while funds are short, and their visible errors
            // become INVISIBLE so they can be restored later.
            if (binding.layoutBroadcastForm.inputMessage.visibility != View.GONE) {
                binding.layoutBroadcastForm.inputMessage.visibility = View.GONE
                if (binding.layoutBroadcastForm.tvMessageError.visibility == View.VISIBLE) {
                    binding.layoutBroadcastForm.tvMessageError.visibility = View.INVISIBLE
                }
                if (messageBlastStatusData.type == 1) {
                    binding.layoutBroadcastForm.inputWebsite.visibility = View.GONE
                    if (binding.layoutBroadcastForm.tvWebsiteError.visibility == View.VISIBLE) {
                        binding.layoutBroadcastForm.tvWebsiteError.visibility = View.INVISIBLE
                    }
                }
            }
            // Next now leads to the coin purchase path in onClick.
            binding.btnNext.text = Utilities.getLocalizedString(context, R.string.buy_coins)
            if (binding.cardGuidelines.visibility != View.INVISIBLE) {
                binding.cardGuidelines.visibility = View.INVISIBLE
            }
            // The photo section is hidden only when no photo was chosen, so existing selections
            // stay visible while funds are short.
            if (messageBlastStatusData.type == 0) {
                if (messageBlastStatusData.photoArray.isEmpty() && binding.layoutBroadcastForm.layoutPhotos.visibility == View.VISIBLE) {
                    binding.layoutBroadcastForm.tvPhotoHeader.visibility = View.GONE
                    binding.layoutBroadcastForm.layoutPhotos.visibility = View.GONE
                }
            } else if (messageBlastStatusData.type == 1) {
                if (messageBlastStatusData.commercialPhotoData == null && binding.layoutBroadcastForm.layoutPhotos.visibility == View.VISIBLE) {
                    binding.layoutBroadcastForm.tvPhotoHeader.visibility = View.GONE
                    binding.layoutBroadcastForm.layoutPhotos.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Opens the private-photo picker preloaded with the current selection, limited to four photos
     * from the user's album. The choice comes back through sendPrivatePhotos.
     */
    private fun displayProfilePhotos() {
        val photoDialog = EnotePhotoDialogFragment()
        photoDialog.photoArray = ArrayList()
        photoDialog.selectedArray.addAll(messageBlastStatusData.photoArray)
        // Four is the number of slots updatePersonalPhotos can show.
        photoDialog.photoLimit = 4
        photoDialog.headerText = Utilities.getLocalizedString(context, R.string.blast_photo_rule_1)
        photoDialog.query = "user/photos/album"
        photoDialog.title = Utilities.getLocalizedString(context, R.string.message)
        photoDialog.positiveBtnResId = R.string.select
        // If the fragment manager refuses to show the dialog, the exception is dropped and nothing
        // opens.
        try {
            photoDialog.show(childFragmentManager, "EnotePhotoDialogFragment")
        } catch (e: IllegalStateException) {}
    }

    /**
     * A price of 0 is never affordable, which blocks a blast below the recipient minimum.
     */
    private fun canAfford(): Boolean {
        return price > 0 && auth.coins >= price
    }

    /**
     * Fills the four profile photo slots from the chosen photos in order, loading each thumbnail
     * with its token, and shows a placeholder in any unused slot.
     */
    private fun updatePersonalPhotos() {
        // Make sure the view still exists
        if (_binding == null) {
            return
        }

        val photoMatrix: ArrayList<Pair<ImageView, ImageView>> = ArrayList()
        photoMatrix.add(Pair(binding.layoutBroadcastForm.ivPlaceholder1, binding.layoutBroadcastForm.ivProfilePhoto1))
        photoMatrix.add(Pair(binding.layoutBroadcastForm.ivPlaceholder2, binding.layoutBroadcastForm.ivProfilePhoto2))
        photoMatrix.add(Pair(binding.layoutBroadcastForm.ivPlaceholder3, binding.layoutBroadcastForm.ivProfilePhoto3))
        photoMatrix.add(Pair(binding.layoutBroadcastForm.ivPlaceholder4, binding.layoutBroadcastForm.ivProfilePhoto4))
        // Slots at and beyond photoArray.size show only the placeholder; for example, two photos
        // fill slots 0 and 1.
        for (i in 0..3) {
            if (i < messageBlastStatusData.photoArray.size) {
                photoMatrix[i].first.visibility = View.INVISIBLE
                photoMatrix[i].second.visibility = View.VISIBLE
                val thumbURL = messageBlastStatusData.photoArray[i].filename
                val photoToken = messageBlastStatusData.photoArray[i].token
                // A photo without a filename shows the no-photo image instead of a request.
                if (thumbURL.isNotEmpty().run { this }) {
                    val getUrl: String = Utilities.getPhoto(VolleyRestClient.mediaUrl("prot/members/"), thumbURL)
                    // The thumbnail is loaded through the shared image loader with the photo's
                    // token, and the no-photo image is used while loading and on error.
                    BiggerCitySingleton.getInstance(context).imageLoader.get(getUrl, photoToken, ImageLoader.getImageListener(photoMatrix[i].second, R.drawable.no_photo_dark_idx, R.drawable.no_photo_dark_idx))
                } else {
                    photoMatrix[i].second.setImageResource(R.drawable.no_photo_dark_idx)
                }
            } else {
                photoMatrix[i].first.visibility = View.VISIBLE
                photoMatrix[i].second.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Shows the picked bitmap in the ad slot with its delete icon. It expects the view to exist,
     * and callers reach it only with a live binding.
     */
    private fun displayAdPhoto() {
        binding.layoutBroadcastForm.ivAdPhoto.setImageBitmap(messageBlastStatusData.commercialPhotoData)
        binding.layoutBroadcastForm.ivAdPhoto.visibility = View.VISIBLE
        binding.layoutBroadcastForm.ivDelete.visibility = View.VISIBLE
        binding.layoutBroadcastForm.layoutAdPlaceholder.visibility = View.INVISIBLE
    }




    /**
     *    Photo handling
     */
    private fun startPhotoLauncher() {
        // Opens an image picker with ACTION_PICK and falls back to ACTION_GET_CONTENT when no app
        // handles the pick.
        try {
            val pictureActionIntent = Intent(Intent.ACTION_PICK, null)
            pictureActionIntent.type = "image/*"
            photoExistingLauncher.launch(pictureActionIntent)
        } catch (e: ActivityNotFoundException) {
            // Fallback intent for devices where no app handles the pick action.
            val intent = Intent()
            intent.action = Intent.ACTION_GET_CONTENT
            intent.type = "image/*"
            photoExistingLauncher.launch(intent)
        }
    }

    /**
     * Registered while the fragment is being constructed, as registerForActivityResult requires.
     * The picker opens only if every requested permission was granted; a denial does nothing.
     */
    private val requestGalleryPermissions = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        var allGranted = true
        // Any single denied entry blocks the picker.
        for (entry in it.entries) {
            if (!entry.value) {
                allGranted = false
            }
        }
        if (allGranted) {
            startPhotoLauncher()
        }
    }

    /**
     * Receives the picked image. On success it decodes the URI to a bitmap stored in the model,
     * then shows it and updates the price. A cancelled pick changes nothing.
     */
    private var photoExistingLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Only an OK result is handled; a back-out from the picker leaves the current photo as it
        // is.
        if (it.resultCode == Activity.RESULT_OK) {
            val photoUri = it.data?.data
            if (photoUri != null) {
                // ImageDecoder exists only from API 28, so older devices decode through
                // MediaStore. A photo that cannot be read or decoded is reported and not taken.
                messageBlastStatusData.commercialPhotoData = try {
                    if (Build.VERSION.SDK_INT < 28) {
                        MediaStore.Images.Media.getBitmap(context.contentResolver, photoUri)
                    } else {
                        val source = ImageDecoder.createSource(context.contentResolver, photoUri)
                        ImageDecoder.decodeBitmap(source)
                    }
                } catch (e: Exception) {
                    Utilities.displayAlert(context, Utilities.getLocalizedString(context, R.string.and_error_uploading_photo), false)
                    return@registerForActivityResult
                }
            }
            // The ad slot and the price, now including the photo surcharge, are refreshed after a
            // successful decode.
            displayAdPhoto()
            updatePrice()
        }
    }

    /**
     * Fills the preview before it is shown. It builds the photo area, or hides it when the type
     * has no photo, and renders the message as HTML. It sets the info chip text and bubble tint by
     * type and labels Next as send. It also fills the recipient bounds if the form was skipped
     * during a restore.
     */
    private fun updatePreviewViews() {
        if ((messageBlastStatusData.photoArray.isNotEmpty() && messageBlastStatusData.type == 0)
            || (messageBlastStatusData.commercialPhotoData != null && messageBlastStatusData.type == 1)) {
            // The photo table is built only when the current type has its own kind of photo
            // selected.
            populatePhotoTable()
        } else {
            binding.layoutBroadcastPreview.layoutPhotos.visibility = View.GONE
            binding.layoutBroadcastPreview.recyclerPhotos.visibility = View.GONE
            binding.layoutBroadcastPreview.ivAdPhoto.visibility = View.GONE
            // Without photos, the message opens the website only for commercial blasts that have
            // one; otherwise its listener is removed.
            if (messageBlastStatusData.type == 1 && messageBlastStatusData.website.isNotEmpty().run { this }) {
                binding.layoutBroadcastPreview.tvMessage.setOnClickListener(this)
            } else {
                binding.layoutBroadcastPreview.tvMessage.setOnClickListener(null)
            }
        }
        // Legacy HTML mode is used to render the line breaks and colored link text built by
        // getMessageWithUrl.
        binding.layoutBroadcastPreview.tvMessage.text = HtmlCompat.fromHtml(getMessageWithUrl(), HtmlCompat.FROM_HTML_MODE_LEGACY)
        if (messageBlastStatusData.type == 0) {
            binding.layoutBroadcastPreview.chipInfo.text = Utilities.getLocalizedString(context,R.string.blast_info_1)
            binding.layoutBroadcastPreview.layoutMessage.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.chatLeftBg))
        } else {
            binding.layoutBroadcastPreview.chipInfo.text = Utilities.getLocalizedString(context,R.string.blast_info_2)
            binding.layoutBroadcastPreview.layoutMessage.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.chatLeftBg2))
        }
        binding.layoutBroadcastPreview.chipInfo.setOnClickListener(this)
        binding.btnNext.text = Utilities.getLocalizedString(context, R.string.send)

        // A preview restored straight from getStatus never ran displayForm, so the bounds are
        // still 0 and are filled here from the type.
        if (minRecipients == 0) {
            minRecipients = if (messageBlastStatusData.type == 0) messageBlastStatusData.persMin else messageBlastStatusData.commMin
        }
        if (maxRecipients == 0) {
            maxRecipients = if (messageBlastStatusData.type == 0) messageBlastStatusData.persMax else messageBlastStatusData.commMax
        }
    }

    /**
     * Builds the preview's photo area. A personal blast with photos gets a 12-span grid through
     * BroadcastPreviewAdapter. Otherwise the commercial bitmap is shown with rounded corners, and
     * both it and the message open the website on tap.
     */
    private fun populatePhotoTable() {
        // Make sure the view still exists
        if (_binding == null) {
            return
        }

        binding.layoutBroadcastPreview.layoutPhotos.visibility = View.VISIBLE
        if (messageBlastStatusData.type == 0 && messageBlastStatusData.photoArray.isNotEmpty().run { this }) {
            // Set up the photo grid
            binding.layoutBroadcastPreview.recyclerPhotos.visibility = View.VISIBLE
            binding.layoutBroadcastPreview.ivAdPhoto.visibility = View.GONE

            // A 12-span grid lets each item take 6 spans (half a row) or 12 (a full row).
            val gm: GridLayoutManager = NpaGridLayoutManager(context, 12)
            gm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {

                // With three photos each takes 6 spans, giving one full row of two and a second
                // row with one photo filling the left half.
                override fun getSpanSize(position: Int): Int {
                    // If there is more than one, display two items in each row, otherwise have a single item take up the entire row
                    return if (messageBlastStatusData.photoArray.size > 1) 6 else 12
                }
            }

            binding.layoutBroadcastPreview.recyclerPhotos.layoutManager = gm
            // The adapter receives the chosen photos and this fragment as its
            // IBroadcastPreviewAdapter.
            binding.layoutBroadcastPreview.recyclerPhotos.adapter =
                BroadcastPreviewAdapter(context, messageBlastStatusData.photoArray, this, 13)
            binding.layoutBroadcastPreview.recyclerPhotos.visibility = View.VISIBLE
            binding.layoutBroadcastPreview.tvMessage.setOnClickListener(null)
        } else {
            // The commercial branch swaps the grid for the single ad image, clipped to the rounded
            // photo background.
            binding.layoutBroadcastPreview.recyclerPhotos.visibility = View.GONE
            binding.layoutBroadcastPreview.ivAdPhoto.visibility = View.VISIBLE
            binding.layoutBroadcastPreview.ivAdPhoto.setImageBitmap(messageBlastStatusData.commercialPhotoData)
            binding.layoutBroadcastPreview.ivAdPhoto.clipToOutline = true
            binding.layoutBroadcastPreview.ivAdPhoto.background = ContextCompat.getDrawable(context, R.drawable.background_photo_round_all)
            binding.layoutBroadcastPreview.ivAdPhoto.setOnClickListener(this)
            binding.layoutBroadcastPreview.tvMessage.setOnClickListener(this)
        }
    }
}
