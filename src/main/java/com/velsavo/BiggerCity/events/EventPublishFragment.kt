/*
 * Full-screen dialog that creates or edits an event in three pages: posting guidelines, a form for
 * name, website, location, dates, description and photo, and a submitted confirmation. Text
 * watchers copy each field into eventEditModel, which is the state that validation and the
 * multipart publish request read. Location typing starts a background prediction job, and
 * getPrediction sends the autocomplete query; a suggestion must be picked to set locationId and
 * fullAddress. The shared request field holds the latest network call, so closing or typing can
 * cancel it, and most asynchronous callbacks go through _binding because the view may already be
 * destroyed.
 */
package com.velsavo.BiggerCity.events

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment

import com.android.volley.Request
import com.android.volley.VolleyError
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.CompositeDateValidator
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.LocationPredictionAdapter
import com.velsavo.BiggerCity.databinding.FragmentEventPublishBinding
import com.velsavo.BiggerCity.search.AutocompletePrediction
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.ImageData
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.NpaLinearLayoutManager
import com.velsavo.BiggerCity.utils.Utilities.displayPermissionAlert
import com.velsavo.BiggerCity.utils.Utilities.getEventImage
import com.velsavo.BiggerCity.utils.Utilities.getLocalizedString
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import java.io.ByteArrayOutputStream
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The host activity must implement IEventPublishFragment. The fragment acts as the click and focus
 * listener for its own views and as the location adapter's completion listener.
 */
class EventPublishFragment : DialogFragment(), View.OnClickListener, View.OnFocusChangeListener, LocationPredictionAdapter.LocationPredictionCompleteListener {
    /**
     * Non-null only between onCreateView and onDestroyView. Asynchronous callbacks test it before
     * touching views because a request or coroutine may finish after the view is gone.
     */
    var _binding: FragmentEventPublishBinding? = null
    /**
     * Throws NullPointerException when read outside that window, so use it only after checking
     * _binding or while the view surely exists.
     */
    private val binding get() = _binding!!
    /**
     * Host callback taken from the attached context; its eventUpdated is called after a successful
     * publish.
     */
    private var iEventPublishFragment: IEventPublishFragment? = null
    /**
     * Set in onAttach and returned by the getContext override; being lateinit, reading it before
     * attach throws.
     */
    private lateinit var ctx: Context

    private var llm: NpaLinearLayoutManager? = null
    private var mAdapter: LocationPredictionAdapter? = null
    /**
     * Job running predictAfterDelay for the latest location edit; every new location edit cancels
     * it, so an older job does not carry on.
     */
    var predictionJob: Job? = null
    /**
     * Most recently started network call, shared by the details fetch, autocomplete queries and
     * publishing; closeDialog and location edits cancel it.
     */
    private var request: Request<*>? = null
    private var auth: Authentication? = null

    /**
     * One-shot flag set just before the code itself rewrites the location text. The watcher clears
     * it and skips that change, so a chosen or restored address neither wipes the location nor
     * starts a new search.
     */
    private var placeSelected = false

    /**
     * Main-thread scope for the photo upload path; uploadEventPhoto moves to Dispatchers.Default
     * for compression and back to Main to send.
     */
    private val uploadPhotoScope = CoroutineScope(Dispatchers.Main)

    /**
     * Working copy of the event, set by the caller before showing; an eventId above zero makes
     * onCreateView load the stored event for editing.
     */
    var eventEditModel = EventEditModel()

    /**
     * Captures the context and host callback. A host that does not implement IEventPublishFragment
     * fails at once with a ClassCastException naming the context.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        auth = Authentication(context)
        try {
            iEventPublishFragment = context as IEventPublishFragment
        } catch (classCastException: ClassCastException) {
            throw ClassCastException("$context must implement IEventPublishFragment!")
        }
    }

    override fun getContext(): Context {
        return ctx
    }

    /**
     * Returns an EventPublishDialog tied to this fragment, with an empty full-size RelativeLayout
     * as first content; the real view comes from onCreateView.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = RelativeLayout(activity)
        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return EventPublishDialog(this, requireActivity()).also { it.setContentView(layout) }
    }

    /**
     * From the guidelines page, while sending, or from the confirmation page (details hidden),
     * back closes the dialog. From the details form it re-enables publishing and slides back to
     * the guidelines.
     */
    fun performBackPressed() {
        if (binding.svEventGuidelines.isVisible || binding.pbSending.isVisible || !binding.svEventDetails.isVisible)
            closeDialog()
        else {
            updateBtnEnabled(true)
            displayEventGuidelines()
        }
    }

    /**
     * Cancels the current request before dismissing, so Volley does not deliver its response after
     * the dialog is gone.
     */
    private fun closeDialog() {
        request?.cancel()
        dismiss()
    }

    /**
     * Switches between editing and sending. Disabled hides the publish button behind a progress
     * bar and locks the back arrow, the date and photo controls and the four text inputs, so the
     * model cannot change while the request runs. With no view it does nothing.
     */
    private fun updateBtnEnabled(enabled: Boolean) {
        if (_binding != null) {
            binding.btnPublish.isEnabled = enabled
            if (enabled) {
                binding.btnPublish.setBackgroundColor(ContextCompat.getColor(ctx, R.color.bc_blue))
                binding.btnPublish.visibility = View.VISIBLE
                binding.pbSending.visibility = View.GONE
            } else {
                binding.btnPublish.setBackgroundColor(ContextCompat.getColor(ctx, R.color.colorDisabled))
                binding.btnPublish.visibility = View.INVISIBLE
                binding.pbSending.visibility = View.VISIBLE
            }
            binding.ivBack.isClickable = enabled
            binding.layoutEventDetails.inputEventDates.isClickable = enabled
            binding.layoutEventDetails.cardEventPhoto.isClickable = enabled
            binding.layoutEventDetails.ivDelete.isClickable = enabled
            binding.layoutEventDetails.etName.isEnabled = enabled
            binding.layoutEventDetails.etWebsite.isEnabled = enabled
            binding.layoutEventDetails.etLocation.isEnabled = enabled
            binding.layoutEventDetails.etDescription.isEnabled = enabled
        }
    }

    /**
     * Builds the view in its starting state: guidelines page with a spinner, buttons hidden, form
     * invisible.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentEventPublishBinding.inflate(inflater, container, false)
        val view = binding.root
        binding.svEventGuidelines.visibility = View.VISIBLE
        binding.layoutEventGuidelines.pbLoading.visibility = View.VISIBLE
        binding.layoutEventGuidelines.layoutGuidelines.visibility = View.GONE
        binding.layoutButtons.visibility = View.GONE
        binding.svEventDetails.visibility = View.INVISIBLE
        // The header shows the event name when one is preset, otherwise the generic publish title.
        binding.tvEventHeader.text = if (eventEditModel.name.isNotEmpty()) eventEditModel.name else getLocalizedString(ctx, R.string.publish_event)
        binding.tvEventHeader.setTextColor(ContextCompat.getColor(ctx, R.color.white))
        binding.ivClose.setOnClickListener(this)
        binding.ivBack.setOnClickListener(this)
        binding.layoutEventDetails.inputEventDates.isClickable = true
        binding.layoutEventDetails.inputEventDates.setOnClickListener(this)
        binding.layoutEventDetails.cardEventPhoto.setOnClickListener(this)
        binding.layoutEventDetails.ivDelete.setOnClickListener(this)
        binding.btnContinue.setOnClickListener(this)
        binding.btnPublish.setOnClickListener(this)
        binding.layoutEventGuidelines.btnGuidelines.setOnClickListener(this)
        // With no movement method and no key listener the dates field is read-only; dates only
        // come in through the picker opened from inputEventDates.
        binding.layoutEventDetails.etEventDates.movementMethod = null
        binding.layoutEventDetails.etEventDates.keyListener = null
        llm = NpaLinearLayoutManager(ctx)
        binding.layoutEventDetails.recyclerLocationResults.layoutManager = llm
        binding.layoutEventDetails.etLocation.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Every edit first cancels the pending prediction job and the current request, so
                // results for older text cannot arrive.
                if (predictionJob != null) predictionJob!!.cancel()
                if (request != null) request!!.cancel()
                // Text set by onLocationSelected or on focus loss: consume the flag and keep
                // locationId and fullAddress.
                if (placeSelected) {
                    placeSelected = false
                    return
                }
                val length = binding.layoutEventDetails.etLocation.text?.length ?: 0
                // Only text longer than two characters is searched. For example "Ma" does nothing,
                // while a third character may start a search.
                if (length > 2) {
                    // Size of the edit. Typing or deleting one character gives abs(1-0)=1 or
                    // abs(0-1)=1 and starts a prediction. Pasting or setting 20 characters into an
                    // empty field gives 20 and is skipped, which is why the address loaded in
                    // getEventDetails keeps its own locationId.
                    val currLen = abs(count - before)
                    if (currLen <= 1) {
                        // Hand-typed text voids the earlier suggestion, so the location stays
                        // invalid until a suggestion is picked again.
                        if (eventEditModel.locationId != "" || eventEditModel.fullAddress != "") {
                            eventEditModel.locationId = ""
                            eventEditModel.fullAddress = ""
                        }
                        // predictAfterDelay runs on Dispatchers.Default with this fragment; the
                        // job is kept so the next edit can cancel it.
                        predictionJob = CoroutineScope(Dispatchers.Default).launch {
                            predictAfterDelay(this@EventPublishFragment)
                        }
                    }
                } else if (length == 0) {
                    if (eventEditModel.locationId != "" || eventEditModel.fullAddress != "") {
                        eventEditModel.locationId = ""
                        eventEditModel.fullAddress = ""
                    }
                    mAdapter?.clearList()
                    if (_binding != null) {
                        binding.layoutEventDetails.layoutResults.visibility = View.GONE
                    }
                }
            }
            override fun afterTextChanged(s: Editable) {}
        })
        // The name, description and website watchers mirror the field text into eventEditModel on
        // every change, including text set by code.
        binding.layoutEventDetails.etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                eventEditModel.name = binding.layoutEventDetails.etName.text?.toString() ?: ""
            }
            override fun afterTextChanged(s: Editable) {}
        })
        binding.layoutEventDetails.etDescription.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                eventEditModel.description = binding.layoutEventDetails.etDescription.text?.toString() ?: ""
            }
            override fun afterTextChanged(s: Editable) {}
        })
        binding.layoutEventDetails.etWebsite.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                eventEditModel.url = binding.layoutEventDetails.etWebsite.text?.toString() ?: ""
            }
            override fun afterTextChanged(s: Editable) {}
        })
        // One shared focus listener re-checks each of these fields when focus leaves it.
        binding.layoutEventDetails.etName.onFocusChangeListener = this
        binding.layoutEventDetails.etDescription.onFocusChangeListener = this
        binding.layoutEventDetails.etWebsite.onFocusChangeListener = this
        binding.layoutEventDetails.etLocation.onFocusChangeListener = this
        binding.layoutConfirm.tvDone.text = getLocalizedString(ctx, R.string.event_submitted_info_1)
        binding.layoutConfirm.tvConfirm.text = getLocalizedString(ctx, R.string.event_submitted_info_2)
        binding.layoutConfirm.tvConfirm.visibility = View.VISIBLE
        // For an existing event, the guidelines and buttons stay hidden until getEventDetails
        // succeeds; a new event shows them at once.
        if (eventEditModel.eventId > 0) {
            getEventDetails()
        } else {
            binding.layoutEventGuidelines.pbLoading.visibility = View.GONE
            binding.layoutEventGuidelines.layoutGuidelines.visibility = View.VISIBLE
            binding.layoutButtons.visibility = View.VISIBLE
        }
        return view
    }

    /**
     * Runs after onCreateView, once the dialog exists: full-screen window, list background colour
     * and the slide-up enter animation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(
                ContextCompat.getColor(ctx, R.color.listBackground)))
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setWindowAnimations(R.style.DialogEnterUpAnimation)
    }

    override fun onResume() {
        super.onResume()

        // Under MainActivity, pads the bottom by the stored window inset so the content clears the
        // system bar. It resets padding only when it differs, then shows the toolbar.
        if (activity is MainActivity) {
            val windowInsets = (activity as MainActivity).windowInsets
            if (windowInsets != null) {
                if (_binding?.root == null || _binding?.root?.paddingBottom != windowInsets?.bottom) {
                    _binding?.root?.setPadding(0, 0, 0, windowInsets.bottom)
                }
            }
            (activity as MainActivity).updateToolbarVisibility(View.VISIBLE, R.drawable.bg_navbar)
        }
    }

    /**
     * Nulling the binding tells every later callback that the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Gaining focus hides or greys a field's message; losing focus re-checks it. A destroyed view
     * is ignored.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (_binding == null) return
        val checkedId = view?.id
        // The name error appears only after leaving the field empty.
        if (checkedId != null && checkedId == R.id.etName) {
            if (hasFocus) {
                updateErrorVisibility(binding.layoutEventDetails.tvNameError, View.GONE)
            } else if (binding.layoutEventDetails.etName.text.toString().isEmpty()) {
                updateErrorVisibility(binding.layoutEventDetails.tvNameError, View.VISIBLE)
            } else {
                updateErrorVisibility(binding.layoutEventDetails.tvNameError, View.GONE)
            }
        } else if (checkedId != null && checkedId == R.id.etLocation) {
            // This row serves as both hint and error: grey hint while editing, red "required"
            // after leaving without a chosen place.
            if (hasFocus) {
                binding.layoutEventDetails.tvLocationError.text = getLocalizedString(ctx, R.string.location_hint)
                binding.layoutEventDetails.tvLocationError.setTextColor(ContextCompat.getColor(ctx, R.color.colorSecondaryText))
            } else {
                // Keeps the text watcher from treating the restored address as new input
                placeSelected = true
                // Replaces typed text with the chosen address, or with empty text when none was
                // chosen, so the field never keeps an unpicked search term.
                binding.layoutEventDetails.etLocation.setText(eventEditModel.fullAddress)
                if (!isLocationValid()) {
                    binding.layoutEventDetails.tvLocationError.text = getLocalizedString(ctx, R.string.required)
                    binding.layoutEventDetails.tvLocationError.setTextColor(ContextCompat.getColor(ctx, R.color.red))
                } else {
                    binding.layoutEventDetails.tvLocationError.text = getLocalizedString(ctx, R.string.location_hint)
                    binding.layoutEventDetails.tvLocationError.setTextColor(ContextCompat.getColor(ctx, R.color.colorSecondaryText))
                }
            }
        } else if (checkedId != null && checkedId == R.id.etDescription) {
            // Description uses the same shared hint-and-error row, driven by whether the field is
            // empty.
            if (hasFocus) {
                binding.layoutEventDetails.tvDescriptionError.text = getLocalizedString(ctx, R.string.description_hint)
                binding.layoutEventDetails.tvDescriptionError.setTextColor(ContextCompat.getColor(ctx, R.color.colorSecondaryText))
            } else {
                val descriptionError = getDescriptionErrorString()
                if (descriptionError.isEmpty()) {
                    binding.layoutEventDetails.tvDescriptionError.text = getLocalizedString(ctx, R.string.description_hint)
                    binding.layoutEventDetails.tvDescriptionError.setTextColor(ContextCompat.getColor(ctx, R.color.colorSecondaryText))
                } else {
                    displayDescriptionError(descriptionError)
                }
            }
        } else if (checkedId != null && checkedId == R.id.etWebsite) {
            // The website error is removed while editing and recomputed from getWebsiteErrorString
            // on leaving.
            if (hasFocus) {
                if (binding.layoutEventDetails.tvWebsiteError.visibility == View.VISIBLE) {
                    binding.layoutEventDetails.tvWebsiteError.text = ""
                    binding.layoutEventDetails.tvWebsiteError.visibility = View.GONE
                }
            } else {
                val websiteError = getWebsiteErrorString()
                if (websiteError.isEmpty()) {
                    if (binding.layoutEventDetails.tvWebsiteError.visibility == View.VISIBLE) {
                        binding.layoutEventDetails.tvWebsiteError.text = ""
                        binding.layoutEventDetails.tvWebsiteError.visibility = View.GONE
                    }
                } else {
                    displayWebsiteError(websiteError)
                }
            }
        }
    }

    private fun updateErrorVisibility(textView: TextView, visibility: Int) {
        if (textView.visibility != visibility) {
            textView.visibility = visibility
        }
    }

    /**
     * Opens a range picker limited to dates between now and two years ahead. The saved range is
     * preselected when both ends exist.
     */
    private fun displayDatePickerDialog() {
        val mdp = MaterialDatePicker.Builder.dateRangePicker()
        mdp.setTitleText(getLocalizedString(ctx, R.string.event_dates))
        val lastYearCal = Calendar.getInstance()
        // lastYearCal is moved forward two years and becomes the upper bound of the selectable
        // range.
        lastYearCal.add(Calendar.YEAR, 2)
        // allOf needs both validators to accept a day, so the selectable days are where "from now"
        // and "up to two years ahead" overlap.
        val constraints = CalendarConstraints.Builder().setValidator(
                CompositeDateValidator.allOf(mutableListOf(
                DateValidatorPointForward.from(Date().time),
                DateValidatorPointBackward.before(lastYearCal.time.time)
        ))).build()
        mdp.setCalendarConstraints(constraints)
        val selectedStartDate = eventEditModel.startDate
        val selectedEndDate = eventEditModel.endDate
        if (selectedStartDate != null && selectedEndDate != null) {
            mdp.setSelection(Pair(selectedStartDate!!.time, selectedEndDate!!.time))
        }
        val datePicker = mdp.build()
        datePicker.addOnPositiveButtonClickListener {
            // The picker reports UTC-midnight millis, so formatting in GMT shows the picked day in
            // any device time zone. In a zone behind UTC, local formatting would show the day
            // before.
            val sdf = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
            sdf.timeZone = TimeZone.getTimeZone("gmt")
            eventEditModel.startDate = Date(it.first)
            eventEditModel.endDate = Date(it.second)
            val s = sdf.format(eventEditModel.startDate!!) + " - " + sdf.format(eventEditModel.endDate!!)
            _binding?.layoutEventDetails?.etEventDates?.setText(s)
            // Re-validates at once, so the 14-day error appears or clears as soon as a range is
            // picked.
            validDates()
        }
        datePicker.show(childFragmentManager, FRAG_TAG_DATES)
    }

    /**
     * Needs both dates and a span of at most 14 whole days. It writes the error text, toggles its
     * row, and returns false when there is no view.
     */
    private fun validDates(): Boolean {
        if (_binding == null) return false
        var valid = false
        var error = ""
        val endDate = eventEditModel.endDate
        val startDate = eventEditModel.startDate
        if (startDate == null || endDate == null) {
            error = getLocalizedString(ctx, R.string.required)
        } else {
            var diffInMillisec = endDate.time - startDate.time
            // toDays truncates. An end exactly 15 days after the start gives 15 and fails; 14 days
            // 23 hours gives 14 and passes; a same-day range gives 0.
            if (TimeUnit.MILLISECONDS.toDays(diffInMillisec) > 14) {
                error = getLocalizedString(ctx, R.string.days_limit)
            }
        }
        binding.layoutEventDetails.tvEventDatesError.text = error
        if (error.isEmpty()) {
            updateErrorVisibility(binding.layoutEventDetails.tvEventDatesError, View.GONE)
            valid = true
        } else {
            updateErrorVisibility(binding.layoutEventDetails.tvEventDatesError, View.VISIBLE)
        }
        return valid
    }

    /**
     * Shows the given text in the description row, which also carries the grey hint.
     */
    private fun displayDescriptionError(error: String) {
        binding.layoutEventDetails.tvDescriptionError.text = error
        if (binding.layoutEventDetails.tvDescriptionError.visibility != View.VISIBLE) {
            binding.layoutEventDetails.tvDescriptionError.visibility = View.VISIBLE
        }
    }

    private fun displayWebsiteError(error: String) {
        binding.layoutEventDetails.tvWebsiteError.text = error
        updateErrorVisibility(binding.layoutEventDetails.tvWebsiteError, View.VISIBLE)
    }

    /**
     * A location counts as set when locationId or fullAddress is non-empty. Typing clears both, so
     * only a picked suggestion or a loaded event satisfies it.
     */
    private fun isLocationValid(): Boolean {
        return !(eventEditModel.locationId.isEmpty() && eventEditModel.fullAddress.isEmpty())
    }

    /**
     * An empty result means valid, otherwise the localized "required" text. It reads the field
     * itself, not the model.
     */
    private fun getDescriptionErrorString(): String {
        if (_binding == null) return ""
        return if (binding.layoutEventDetails.etDescription.text.toString().isEmpty())
            getLocalizedString(ctx, R.string.required)
        else ""
    }

    private fun getWebsiteErrorString(): String {
        if (_binding == null) return ""
        val url = binding.layoutEventDetails.etWebsite.text.toString()
        return when {
            url.isEmpty() -> getLocalizedString(ctx, R.string.required)
            !Patterns.WEB_URL.matcher(url).matches()
                    || !(".+\\..{2,}".toRegex().matches(url))
                    || !(URLUtil.isValidUrl(url)) -> getLocalizedString(ctx, R.string.url_invalid)
            else -> ""
        }
    }

    /**
     * Every click first hides the keyboard. That clears focus and so runs the focus checks for the
     * location, description or website field.
     */
    override fun onClick(v: View) {
        if (_binding == null) return
        hideKeyboard()
        when (v.id) {
            R.id.ivClose -> closeDialog()
            R.id.cardEventPhoto -> when {
                // Storage permission is checked only below Android 10; on later versions, or once
                // granted, the picker opens directly.
                ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> when {
                    // After an earlier denial, the rationale alert is shown instead of asking
                    // again.
                    shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) -> {
                        if (activity != null) displayPermissionAlert(requireActivity(), getLocalizedString(ctx, R.string.and_storage_perm_app_desc))
                    }
                    else -> requestGalleryPermissions.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
                }
                else -> startPhotoLauncher()
            }
            R.id.btnContinue -> displayForm()
            // Opens the guidelines through the main activity, passing the current model, then
            // closes this dialog.
            R.id.btnGuidelines -> {
                (activity as? MainActivity)?.openGuidelines(eventEditModel, "https://www.site.example/app/terms/community#events")
                closeDialog()
            }
            // validData runs every check so all errors show together. Only then is the request
            // started and the form locked.
            R.id.btnPublish -> if (validData()) {
                publishEvent()
                updateBtnEnabled(false)
            }
            R.id.inputEventDates -> displayDatePickerDialog()
            R.id.ivBack -> performBackPressed()
            // Removing the photo clears only the newly picked bitmap and brings back the
            // placeholder; eventEditModel.photo is left as it is.
            R.id.ivDelete -> {
                binding.layoutEventDetails.ivEventPhoto.setImageBitmap(null)
                binding.layoutEventDetails.ivEventPhoto.visibility = View.INVISIBLE
                binding.layoutEventDetails.ivDelete.visibility = View.INVISIBLE
                binding.layoutEventDetails.layoutAdPlaceholder.visibility = View.VISIBLE
                eventEditModel.photoData = null
            }
        }
    }

    /**
     * The picker opens only when every requested permission is granted; a denial does nothing.
     */
    private val requestGalleryPermissions = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        val granted = result.all { it.value }
        if (granted) startPhotoLauncher()
    }

    /**
     * Loads the stored event from events/<id>/edit into the model. The call is kept in request, so
     * closing cancels it.
     */
    private fun getEventDetails() {
        request = VolleyRestClient.performRestCall(ctx, VolleyRestClient.RequestMethod.GET,
                "events/" + eventEditModel.eventId + "/edit",
                null, true, true, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, headerParams: JSONObject?) {
                // Status 1 means success: storeData fills the model, which is then copied into the
                // fields.
                if (status == 1) {
                    if (_binding == null) return
                    eventEditModel.storeData(jsonObject)
                    // These setText calls also fire the watchers, which write the same values
                    // back. The location watcher sees one whole-address edit, so it neither clears
                    // it nor searches.
                    binding.layoutEventDetails.etName.setText(eventEditModel.name)
                    binding.layoutEventDetails.etWebsite.setText(eventEditModel.url)
                    binding.layoutEventDetails.etLocation.setText(eventEditModel.fullAddress)
                    binding.layoutEventDetails.etDescription.setText(eventEditModel.description)
                    displayEventPhoto()
                    // Dates use the same GMT MM/dd/yyyy format as the picker.
                    if (eventEditModel.startDate != null && eventEditModel.endDate != null) {
                        val sdf = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
                        sdf.timeZone = TimeZone.getTimeZone("gmt")
                        binding.layoutEventDetails.etEventDates.setText(sdf.format(eventEditModel.startDate!!) + " - " + sdf.format(eventEditModel.endDate!!))
                    }
                    binding.layoutEventGuidelines.pbLoading.visibility = View.GONE
                    binding.layoutEventGuidelines.layoutGuidelines.visibility = View.VISIBLE
                    binding.layoutButtons.visibility = View.VISIBLE
                } else {
                    // Without an errorString the generic message is shown. Confirming the alert
                    // dismisses the whole dialog, since the event could not be loaded.
                    val errorString = try { jsonObject.getString("errorString") }
                    catch (je: JSONException) { getLocalizedString(ctx, R.string.api_generic_error) }
                    MaterialAlertDialogBuilder(ctx, R.style.BcpiDialog)
                            .setMessage(errorString).setPositiveButton(getLocalizedString(ctx, R.string.ok)) { _, _ -> dismiss() }
                            .create().also {
                                it.setCanceledOnTouchOutside(false)
                            }.show()
                }
            }
        })
    }

    /**
     * Back to the guidelines page: the form slides out to the right, the guidelines slide in from
     * the left, and Continue replaces Publish.
     */
    private fun displayEventGuidelines() {
        binding.ivBack.visibility = View.GONE
        hideKeyboard()
        binding.btnContinue.visibility = View.VISIBLE
        binding.btnPublish.visibility = View.INVISIBLE
        val slideIn = AnimationUtils.loadAnimation(ctx, R.anim.in_from_left)
        val slideOut = AnimationUtils.loadAnimation(ctx, R.anim.out_to_right)
        binding.svEventGuidelines.startAnimation(slideIn)
        binding.svEventGuidelines.visibility = View.VISIBLE
        binding.svEventDetails.startAnimation(slideOut)
        binding.svEventDetails.visibility = View.GONE
    }

    /**
     * Shows the details form; animated=false swaps pages without animation. updateBtnEnabled may
     * run before the binding check because it checks _binding itself.
     */
    private fun displayForm(animated: Boolean = true) {
        updateBtnEnabled(true)
        if (_binding == null) return
        if (binding.ivBack.visibility != View.VISIBLE) binding.ivBack.visibility = View.VISIBLE
        binding.btnContinue.visibility = View.INVISIBLE
        binding.btnPublish.visibility = View.VISIBLE
        val slideIn = AnimationUtils.loadAnimation(ctx, R.anim.out_to_left)
        val slideOut = AnimationUtils.loadAnimation(ctx, R.anim.in_from_right)
        if (animated) {
            binding.svEventGuidelines.startAnimation(slideIn)
            binding.svEventGuidelines.visibility = View.GONE
            binding.svEventDetails.startAnimation(slideOut)
            binding.svEventDetails.visibility = View.VISIBLE
        } else {
            binding.svEventGuidelines.visibility = View.GONE
            binding.svEventDetails.visibility = View.VISIBLE
        }
    }

    /**
     * Success page: hides navigation and buttons and slides in the confirmation. After 500 ms the
     * check icon spins once over 500 ms; that delayed step uses _binding? because the view may be
     * gone by then.
     */
    private fun displayConfirm() {
        if (_binding == null) return
        binding.ivBack.visibility = View.GONE
        binding.layoutButtons.visibility = View.GONE
        val slideIn = AnimationUtils.loadAnimation(ctx, R.anim.out_to_left)
        val slideOut = AnimationUtils.loadAnimation(ctx, R.anim.in_from_right)
        binding.svEventDetails.startAnimation(slideIn)
        binding.svEventDetails.visibility = View.GONE
        binding.layoutBroadcastConfirm.startAnimation(slideOut)
        binding.layoutBroadcastConfirm.visibility = View.VISIBLE
        CoroutineScope(Dispatchers.Main).launch {
            delay(500)
            _binding?.layoutConfirm?.ivCheck?.animate()?.rotationYBy(360f)?.setDuration(500)
        }
    }

    /**
     * Clears focus and hides the soft keyboard for whichever of the location, description or
     * website fields holds focus. Clearing focus also fires onFocusChange for that field.
     */
    private fun hideKeyboard() {
        if (binding.layoutEventDetails.etLocation.hasFocus()) {
            binding.layoutEventDetails.etLocation.clearFocus()
            (ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(binding.layoutEventDetails.etLocation.windowToken, 0)
        }
        if (binding.layoutEventDetails.etDescription.hasFocus()) {
            binding.layoutEventDetails.etDescription.clearFocus()
            (ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(binding.layoutEventDetails.etDescription.windowToken, 0)
        }
        if (binding.layoutEventDetails.etWebsite.hasFocus()) {
            binding.layoutEventDetails.etWebsite.clearFocus()
            (ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(binding.layoutEventDetails.etWebsite.windowToken, 0)
        }
    }

    /**
     * When visible, builds a fresh adapter over the new suggestions, and the list is shown on the
     * UI thread. A call with visible false changes nothing.
     */
    fun displayResults(visible: Boolean, suggestionArray: ArrayList<AutocompletePrediction>) {
        if (visible) {
            mAdapter = LocationPredictionAdapter(ctx, suggestionArray, this)
            if (_binding != null) binding.layoutEventDetails.recyclerLocationResults.adapter = mAdapter
        }
        activity?.runOnUiThread {
            if (visible && _binding != null) {
                binding.layoutEventDetails.layoutResults.visibility = if (visible) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Sends the autocomplete query on the UI thread. It hides and clears old results, rechecks the
     * length because the text may have changed since the edit, and URL-encodes the text (a space
     * becomes "+").
     */
    fun getPrediction() {
        activity?.runOnUiThread {
            if (_binding == null) return@runOnUiThread
            val predictionLength = binding.layoutEventDetails.etLocation.text?.length ?: 0
            binding.layoutEventDetails.layoutResults.visibility = View.GONE
            mAdapter?.clearList()
            if (predictionLength > 2) {
                val locationEncoded: String = try {
                    URLEncoder.encode(binding.layoutEventDetails.etLocation.text?.toString() ?: "", "UTF-8")
                } catch (e: UnsupportedEncodingException) {
                    binding.layoutEventDetails.etLocation.text?.toString() ?: ""
                }
                // EventPublishPredictionHandler handles the response; keeping the call in request
                // lets the next edit cancel it.
                request = VolleyRestClient.performRestCall(ctx, VolleyRestClient.RequestMethod.GET,
                        "/events/location/autocomplete/street?query=" + locationEncoded,
                        null, true, true,
                        EventPublishPredictionHandler(this@EventPublishFragment)
                )
            }
        }
    }

    /**
     * Current location text, or empty once the view is gone.
     */
    override fun getPredictionText(): String {
        return _binding?.layoutEventDetails?.etLocation?.text?.toString() ?: ""
    }

    /**
     * A picked suggestion sets both locationId and fullAddress, which makes isLocationValid true,
     * then shows the label and hides the list.
     */
    override fun onLocationSelected(prediction: AutocompletePrediction) {
        val placeId = prediction.locationId
        eventEditModel.locationId = placeId
        eventEditModel.fullAddress = prediction.label
        // Keeps the text watcher from treating the chosen label as new input
        if (_binding != null) placeSelected = true
        // The flag above is set only when a view exists, because without one no setText follows to
        // consume it.
        _binding?.layoutEventDetails?.etLocation?.setText(eventEditModel.fullAddress)
        _binding?.layoutEventDetails?.layoutResults?.visibility = View.GONE
    }

    /**
     * Full check before publishing. Each rule sets its own error row and clears valid without
     * stopping the others.
     */
    private fun validData(): Boolean {
        if (_binding == null) return false
        var valid = true
        // The name is read from the model, which the watcher keeps current.
        if (eventEditModel.name.isEmpty()) {
            updateErrorVisibility(binding.layoutEventDetails.tvNameError, View.VISIBLE)
            valid = false
        }
        val websiteError = getWebsiteErrorString()
        if (websiteError.isNotEmpty()) {
            displayWebsiteError(websiteError)
            valid = false
        }
        if (isLocationValid()) {
            binding.layoutEventDetails.tvLocationError.text = getLocalizedString(ctx, R.string.location_hint)
            binding.layoutEventDetails.tvLocationError.setTextColor(ContextCompat.getColor(ctx, R.color.colorSecondaryText))
        } else {
            binding.layoutEventDetails.tvLocationError.text = getLocalizedString(ctx, R.string.required)
            binding.layoutEventDetails.tvLocationError.setTextColor(ContextCompat.getColor(ctx, R.color.red))
            valid = false
        }
        if (!validDates()) {
            valid = false
        }
        if (eventEditModel.description.isNotEmpty()) {
            binding.layoutEventDetails.tvDescriptionError.text = getLocalizedString(ctx, R.string.description_hint)
            binding.layoutEventDetails.tvDescriptionError.setTextColor(ContextCompat.getColor(ctx, R.color.colorSecondaryText))
        } else {
            binding.layoutEventDetails.tvDescriptionError.text = getLocalizedString(ctx, R.string.required)
            binding.layoutEventDetails.tvDescriptionError.setTextColor(ContextCompat.getColor(ctx, R.color.red))
            valid = false
        }
        // A photo requirement is met by an edited event, a newly picked bitmap or an existing
        // photo name, and the preview is then refreshed. Otherwise the card hint turns red.
        if (eventEditModel.editingEvent || eventEditModel.photoData != null || eventEditModel.photo.isNotEmpty()) {
            displayEventPhoto()
        } else {
            binding.layoutEventDetails.tvCardInfo.text = getLocalizedString(ctx, R.string.required)
            binding.layoutEventDetails.tvCardInfo.setTextColor(ContextCompat.getColor(ctx, R.color.red))
            valid = false
        }
        return valid
    }

    /**
     * Shows the picked bitmap if there is one, else loads the stored photo through the shared
     * image loader, falling back to noeventphoto. Either way the preview, delete button and grey
     * hint replace the placeholder.
     */
    private fun displayEventPhoto() {
        if (eventEditModel.photoData != null) {
            binding.layoutEventDetails.ivEventPhoto.setImageBitmap(eventEditModel.photoData)
        } else {
            val bcSingleton = BiggerCitySingleton.getInstance(ctx)
            val imageLoader = bcSingleton.imageLoader
            imageLoader.get(getEventImage(eventEditModel.photo, false),
                    object : ImageLoader.ImageListener {
                        override fun onResponse(response: ImageLoader.ImageContainer, isImmediate: Boolean) {
                            // A null bitmap, such as on an immediate callback before loading ends,
                            // leaves the view unchanged.
                            response.bitmap?.let { bitmap ->
                                try {
                                    _binding?.layoutEventDetails?.ivEventPhoto?.setImageBitmap(bitmap)
                                } catch (e: IllegalArgumentException) {
                                    e.printStackTrace()
                                    _binding?.layoutEventDetails?.ivEventPhoto?.setImageResource(R.drawable.noeventphoto)
                                }
                            }
                        }

                        override fun onErrorResponse(error: VolleyError) {
                            _binding?.layoutEventDetails?.ivEventPhoto?.setImageResource(R.drawable.noeventphoto)
                        }
                    }
            )
        }
        binding.layoutEventDetails.ivEventPhoto.visibility = View.VISIBLE
        binding.layoutEventDetails.ivDelete.visibility = View.VISIBLE
        binding.layoutEventDetails.layoutAdPlaceholder.visibility = View.INVISIBLE
        binding.layoutEventDetails.tvCardInfo.text = getLocalizedString(ctx, R.string.photo_hint)
        binding.layoutEventDetails.tvCardInfo.setTextColor(ContextCompat.getColor(ctx, R.color.colorSecondaryText))
    }

    /**
     * Decodes the picked image URI, with MediaStore below Android 9 and ImageDecoder from 9 on. A
     * decode failure returns with no change; a missing URI keeps the previous photoData but still
     * refreshes the preview.
     */
    private var photoExistingLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            var image: Bitmap? = null
            result.data?.data?.let {
                image = try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        MediaStore.Images.Media.getBitmap(ctx.contentResolver, it)
                    } else {
                        ImageDecoder.decodeBitmap(
                                ImageDecoder.createSource(ctx.contentResolver, it))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    return@registerForActivityResult
                }
                eventEditModel.photoData = image
            }
            displayEventPhoto()
        }
    }

    /**
     * Prefers ACTION_PICK for images and falls back to ACTION_GET_CONTENT when no activity handles
     * it.
     */
    private fun startPhotoLauncher() {
        try {
            val intent = Intent(Intent.ACTION_PICK, null).apply {
                type = "image/*"
            }
            photoExistingLauncher.launch(intent)
        } catch (e: ActivityNotFoundException) {
            val intent = Intent()
            intent.action = Intent.ACTION_GET_CONTENT
            intent.type = "image/*"
            photoExistingLauncher.launch(intent)
        }
    }

    /**
     * With a new bitmap, compression runs before publishing; without one the event is sent with no
     * image data.
     */
    private fun publishEvent() {
        if (eventEditModel.photoData != null)
            uploadPhotoScope.launch { uploadEventPhoto() }
        else
            publishEvent(null)
    }

    /**
     * Compresses on Dispatchers.Default and returns to Main to send. A failure sets validFile
     * false and is reported to Crashlytics, and the publish still goes ahead.
     */
    private suspend fun uploadEventPhoto() {
        withContext(Dispatchers.Default) {
            val imageData = ImageData()
            // If photoData is null by the time this runs, validFile is set false.
            eventEditModel.photoData?.let { it ->
                try {
                    val os = ByteArrayOutputStream()
                    it.compress(Bitmap.CompressFormat.JPEG, 100, os)
                    imageData.scaledImageArray = os.toByteArray()
                    imageData.validFile = true
                    // imageSize is the bitmap's in-memory byteCount; for example 1000x800 in
                    // ARGB_8888 gives 3,200,000, whatever the JPEG length.
                    imageData.imageSize = it.byteCount
                    imageData.imageWidth = it.width
                    imageData.imageHeight = it.height
                } catch (oom: OutOfMemoryError) {
                    oom.printStackTrace()
                    imageData.validFile = false
                    FirebaseCrashlytics.getInstance().recordException(oom)
                } catch (npe: NullPointerException) {
                    npe.printStackTrace()
                    imageData.validFile = false
                    FirebaseCrashlytics.getInstance().recordException(npe)
                } catch (e: Exception) {
                    e.printStackTrace()
                    imageData.validFile = false
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            } ?: run { imageData.validFile = false }
            withContext(Dispatchers.Main) {
                publishEvent(imageData)
            }
        }
    }

    /**
     * Sends the event as a multipart request: edits go to events/<id>/edit, new events to events.
     */
    fun publishEvent(imageData: ImageData?) {
        VolleyCache.enableSkip(-1)
        // Dates go out as yyyy-MM-dd in UTC with an English locale, so a picked UTC midnight stays
        // on the same day.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val endpoint = if (eventEditModel.editingEvent) "events/" + eventEditModel.eventId + "/edit" else "events"
        val body = JSONObject().apply {
            put("name", eventEditModel.name.trim())
            put("url", eventEditModel.url.trim())
            // A missing date gives null; JSONObject.put with null removes the key, so that date is
            // left out.
            put("startDate", eventEditModel.startDate?.let { sdf.format(it) })
            put("endDate", eventEditModel.endDate?.let { sdf.format(it) })
            put("description", eventEditModel.description.trim())
            // locationId is sent only when set; fullAddress is never sent.
            if (eventEditModel.locationId.isNotEmpty()) put("locationId", eventEditModel.locationId)
        }
        VolleyCache.enableSkip(-1)
        request = VolleyRestClient.performMultipartRequest(ctx, endpoint, body, imageData, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, headerParams: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, headerParams)
                // With the view gone the response is ignored, including the host notification.
                if (_binding == null) return
                // Re-enabled before branching, so an error leaves the form editable.
                updateBtnEnabled(true)
                if (status == 1) {
                    displayConfirm()
                    // The host is told once the confirmation page has started.
                    iEventPublishFragment?.eventUpdated()
                } else {
                    // The error text comes from errorString, then statusText, then the generic
                    // message. The alert only closes, leaving the form open for correction.
                    val errorString = try { jsonObject.getString("errorString") }
                    catch (je: JSONException) {
                        try { jsonObject.getString("statusText") }
                        catch (je2: JSONException) { getLocalizedString(ctx, R.string.api_generic_error) }
                    }
                    MaterialAlertDialogBuilder(ctx, R.style.BcpiDialog)
                            .setMessage(errorString).setPositiveButton(getLocalizedString(ctx, R.string.ok)) { _, _ -> }
                            .create().also { it.setCanceledOnTouchOutside(false) }.show()
                }
            }
        })
    }

    companion object {
        private val LOG_TAG = "EventPublishFragment"
        /**
         * Tag under which the date picker is added to the child fragment manager.
         */
        private const val FRAG_TAG_DATES = "DatesFrag"
    }
}
