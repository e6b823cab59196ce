/*
 * Shows one event's details and lets the user act on it. It gets the event id, name, image and
 * pane mode from a host listener, fetches the event once on the first resume after creation, and
 * fills the views from the parsed EventModel. Later actions (attending, publishing, deleting,
 * opening guests, the map, the website or the calendar) read that same `event` field and send
 * further REST calls. Views changed by code after a failed call use the `guestListError` and
 * `publishError` flags, so the switch listeners don't send a second request. All network callbacks
 * check `_binding`, because a response can arrive after the view is destroyed.
 */
package com.velsavo.BiggerCity.events

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.CalendarContract
import android.provider.CalendarContract.Events
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.android.volley.VolleyError
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.EventGuestsGridAdapter
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.databinding.FragmentEventsDetailBinding
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.NpaGridLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own click, switch and guest-grid listener, and registers itself as a menu provider,
 * so every view callback lands in one of the overrides below.
 */
class EventsDetailFrag : BaseFragment(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, EventGuestsGridAdapter.CitizenGuestGridListener,
    MenuProvider {

    private var _binding: FragmentEventsDetailBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    /**
     * The host contract, taken from the parent fragment when there is one and from the activity
     * otherwise. Most calls go through `?.`, so a null listener silently skips them.
     */
    var iEventsDetailFragListener: IEventsDetailFragListener? = null
    lateinit var ctx: Context
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        // A parent fragment takes priority over the activity. If the chosen object doesn't
        // implement the interface, attaching fails with a ClassCastException that names that
        // object.
        iEventsDetailFragListener = try {
            (if (parentFragment != null) parentFragment else context) as IEventsDetailFragListener
        } catch (e: ClassCastException) {
            if (parentFragment != null) throw ClassCastException("$parentFragment must implement EventsDetailFragListener!") else throw ClassCastException("$context must implement EventsDetailFragListener!")
        }
    }

    /**
     * Returns the context saved in onAttach instead of the nullable framework value, so callers
     * before onAttach hit an uninitialized lateinit error, not a null.
     */
    override fun getContext(): Context {
        return ctx
    }

    /**
     * onCreate runs once per fragment instance. Setting createList here limits the network fetch
     * in onResume to the first resume after creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createList = true
        event = EventModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // View setup wires the attend and publish switches, the tappable rows and the icon tints
        // before any event data exists.
        _binding = FragmentEventsDetailBinding.inflate(inflater,container, false)
        val root: View = binding.root
        binding.swPlanToAttend.setOnCheckedChangeListener(this)
        binding.swPublish.setOnCheckedChangeListener(this)
        binding.layoutGuests.setOnClickListener(this)
        // `Context.getColor(int)` exists only from API 23, so older devices use the resources
        // call. The same split repeats for each tint below.
        if (Build.VERSION.SDK_INT >= 23)
            binding.ivGuests.setColorFilter(context.getColor(R.color.colorSecondaryText), PorterDuff.Mode.SRC_IN)
        else
            binding.ivGuests.setColorFilter(context.resources.getColor(R.color.colorSecondaryText), PorterDuff.Mode.SRC_IN)
        binding.layoutLocation.setOnClickListener(this)
        binding.layoutCalendar.setOnClickListener(this)
        if (Build.VERSION.SDK_INT >= 23)
            binding.ivCalendar.setColorFilter(context.getColor(R.color.colorSecondaryText), PorterDuff.Mode.SRC_IN)
        else
            binding.ivCalendar.setColorFilter(context.resources.getColor(R.color.colorSecondaryText), PorterDuff.Mode.SRC_IN)
        binding.layoutWebAddress.setOnClickListener(this)
        if (Build.VERSION.SDK_INT >= 23)
            binding.ivWebAddress.setColorFilter(context.getColor(R.color.colorSecondaryText), PorterDuff.Mode.SRC_IN)
        else
            binding.ivWebAddress.setColorFilter(context.resources.getColor(R.color.colorSecondaryText), PorterDuff.Mode.SRC_IN)

        // In dual pane a header shows the host's event name at once. In single pane the header is
        // hidden, and the activity title is set later from the fetched event.
        if (iEventsDetailFragListener!=null && iEventsDetailFragListener!!.isDualPane()) {
            binding.tvHeader.setText(iEventsDetailFragListener?.getEventName()?:"")
            binding.tvHeader.setBackgroundColor(Color.WHITE)
            if (Build.VERSION.SDK_INT >= 23)
                binding.tvHeader.setTextColor(context.getColor(R.color.colorPrimaryText))
            else
                binding.tvHeader.setTextColor(resources.getColor(R.color.colorPrimaryText))
        } else
            binding.tvHeader.visibility = View.GONE
        // The view scroll-change listener exists only from API 23, so the parallax effect on the
        // photo only runs there. The `_binding` check covers scroll events after the view is gone.
        if (Build.VERSION.SDK_INT >= 23)
            binding.svEventDetails.setOnScrollChangeListener { _, _, _, _, _ ->
                if (_binding != null) parallax(binding.ivEventPhoto)
            }
        // transitionName must be set by the caller before the view is created. An empty value
        // leaves the photo without a shared-element name.
        if (transitionName.isNotEmpty())
            ViewCompat.setTransitionName(binding.ivEventPhoto, transitionName)
        // The grid has 12 spans and each guest takes 12 / gridCols. With gridCols = 4 that is 3
        // spans, so 4 guests per row. A gridCols that doesn't divide 12 rounds down (5 gives 2
        // spans, 6 per row), and 0 throws ArithmeticException when the grid lays out.
        val gridSpacing = 12
        layoutManager = NpaGridLayoutManager(context, gridSpacing)
        layoutManager!!.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return gridSpacing / gridCols
            }
        }
        binding.recyclerGuestPreview.layoutManager = layoutManager
        binding.recyclerGuestPreview.itemAnimator = DefaultItemAnimator()
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The enter transition waits until the scroll view's first pre-draw. The host's image is
        // loaded first, so the shared photo can show before the event is fetched.
        postponeEnterTransition()
        if (!iEventsDetailFragListener?.getEventImage().isNullOrEmpty()) loadEventPhoto(iEventsDetailFragListener?.getEventImage()?:"")
        // Start the transition once all views have been measured and laid out
        OneShotPreDrawListener.add(binding.svEventDetails) { startPostponedEnterTransition() }

        // Tying the menu provider to viewLifecycleOwner at RESUMED adds the menu only while this
        // view is resumed and removes it when the view is torn down.
        activity?.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    /**
     * Outside dual pane, the menu this provider receives is cleared, so no options show over the
     * detail screen. In dual pane it is left as it is.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        if (iEventsDetailFragListener == null || !iEventsDetailFragListener!!.isDualPane())
            menu.clear()
    }

    /**
     * Returning false leaves every menu item to other handlers.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
    /**
     * Set in onCreate and cleared by the first onResume, so populateEventDetail runs once per
     * fragment instance.
     */
    private var createList = false

    /**
     * Each resume reapplies the bottom inset, refreshes the toolbar and options menu, and fetches
     * the event only on the first pass.
     */
    override fun onResume() {
        super.onResume()

        if (activity is MainActivity) {
            val mActivity = activity as MainActivity
            val windowInsets = mActivity.windowInsets
            // Padding is set only when the activity has insets and the bottom padding differs from
            // the inset, which avoids a needless relayout on each resume.
            if (windowInsets != null && (_binding == null || _binding!!.root == null || _binding!!.root.paddingBottom != windowInsets.bottom))
                if (_binding != null && _binding!!.root != null)
                    _binding!!.root.setPadding(0, 0, 0, windowInsets.bottom)

            mActivity.updateToolbarVisibility(0, R.drawable.bg_navbar)
        }
        activity?.invalidateOptionsMenu()
        if (createList) {
            createList = false
            populateEventDetail()
        }
    }

    /**
     * Replaced with freshly parsed data on each successful fetch. Click handlers, the calendar
     * intent and status updates all read it, so they reflect the last fetch.
     */
    var event: EventModel = EventModel()
    /**
     * Public so the caller can set it before the view is created. onCreateView reads it once.
     */
    var transitionName: String = ""
    /**
     * Each branch uses the current `event`, so before the first fetch it sees the blank EventModel
     * built in onCreate.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.layoutCalendar -> addEventToCalendar()
            R.id.layoutDelete -> showConfirmDelete()
            R.id.layoutEdit -> {
                val eventEditModel = EventEditModel()
                eventEditModel.editingEvent = true
                eventEditModel.eventId = event.eventId
                eventEditModel.name = event.name
                val parent = activity
                if (parent is MainActivity) {
                    parent.displayPublishEvent(eventEditModel)
                }
            }
            R.id.layoutEventOwner -> {
                // A publisher id above 1 opens that member as a citizen with position -1, since
                // the publisher isn't in the guest grid. Otherwise MainActivity's contact screen
                // opens.
                if (event.pubMemberId > 1) {
                    val cm = CitizensThumbsModel()
                    cm.memberId = event.pubMemberId
                    cm.username = event.pubUsername
                    cm.indexPhoto = event.pubIndexPhoto
                    iEventsDetailFragListener?.onCitizenSelected(cm, -1)
                } else if (activity is MainActivity) {
                    val mParent = activity as MainActivity?
                    mParent!!.openContact(false)
                }
            }
            R.id.layoutGuests -> iEventsDetailFragListener?.displayEventGuests(
                event.name,
                event.eventId
            )
            // Builds a maps query from the event's latitude and longitude, with the event name in
            // parentheses, and hands it to any app that can view the URI.
            R.id.layoutLocation -> {
                val uri =
                    "https://maps.google.com/maps?q=loc:" + event.lat + "," + event.lng + " (" + event.name + ")"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                context.startActivity(intent)
            }
            // Only a MainActivity host can show the website. In other hosts the tap does nothing.
            R.id.layoutWebAddress -> {
                if (activity is MainActivity) {
                    val parent2 = activity as MainActivity?
                    parent2!!.displayEventWebsite(event.name, event.url, event.safeUrl)
                }
            }
        }
    }

    /**
     * Shows a disclaimer that can't be dismissed by back or outside touch. Only OK forwards the
     * name, URL and safeUrl flag to the listener.
     */
    private fun displayWebDialog() {
        MaterialAlertDialogBuilder(ctx, R.style.BcpiDialog)
            .setMessage(Utilities.getLocalizedString(context, R.string.website_disclaimer))
            .setCancelable(false)
            .setPositiveButton(Utilities.getLocalizedString(context, R.string.ok)) { dialog, which ->
                iEventsDetailFragListener?.displayEventWebsite(
                    event.name,
                    event.url,
                    event.safeUrl
                )
            }
            .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { dialog, which -> }
            .create().show()
    }

    /**
     * Fires both for user taps and for code calls to setChecked, so each branch must tell the two
     * apart before sending a request.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            R.id.swPlanToAttend -> {
                // Set by a failed guest-list call just before it flips the switch back. The
                // callback from that flip clears the flag and returns, so the reverse request is
                // never sent.
                if (guestListError) {
                    guestListError = false
                    return
                }
                // initialAttending is true while the switch shows the attendance loaded from the
                // server. The setChecked(true) from populateEventDetail therefore posts nothing,
                // while a real check posts a join.
                if (isChecked && !initialAttending) {
                    addToGuestList()
                } else if (!isChecked) {
                    // Clearing initialAttending here means a later re-check by the user is treated
                    // as new and posts again.
                    initialAttending = false
                    removeFromGuestList()
                }
            }
            // publishError plays the same role for the publish switch after a failed status
            // update.
            R.id.swPublish -> {
                if (publishError) {
                    publishError = false
                    return
                }
                if (isChecked) {
                    //Checked=published
                    updateEventStatus(1)
                } else updateEventStatus(2)
            }
        }
    }

    /**
     * Mirrors the server's attending value from the last fetch until the user unchecks the switch.
     */
    private var initialAttending = false
    /**
     * Public so the flag can be read or reset outside. It is meant to be true only between a
     * failed guest-list call and the switch callback it triggers.
     */
    var guestListError = false
    /**
     * True only between a failed publish or unpublish and the switch callback caused by reverting
     * it.
     */
    var publishError = false

    /**
     * Public entry that fetches the event by the host's id and rebuilds every data view. On
     * failure it hides the details and offers a way back.
     */
    fun populateEventDetail() {
        // The id comes from the listener. With no listener the path contains "null".
        val method = "events/" + iEventsDetailFragListener?.getEventId() + "?gpl=1"
        VolleyRestClient.performRestCall(context,
            VolleyRestClient.RequestMethod.GET,
            method,
            null,
            true,
            true,
            object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    response: JSONObject,
                    responseArray: JSONArray,
                    postParams: JSONObject?
                ) {
                    super.onResponse(status, response, responseArray, postParams)
                    // The response can come after onDestroyView, and without this check the
                    // binding access below would throw.
                    if (_binding == null) return
                    if (status == 1) {
                        event = EventModel()
                        event.storeData(response)
                        // The activity title is set from the event only in single pane and only
                        // the first time, while MainActivity's eventName is still empty.
                        if ((iEventsDetailFragListener == null || !iEventsDetailFragListener!!.isDualPane())
                            && activity is MainActivity
                        ) {
                            val mActivity = activity as MainActivity?
                                    if (mActivity!!.eventName.isEmpty()) {
                                        mActivity.eventName = event.name
                                        mActivity.setTitle(event.name)
                                    }
                        }
                        // Edit and delete controls show only when the signed-in member is the
                        // publisher and the event shows its publisher. Their click listeners are
                        // attached only in that case.
                        if (Authentication(context).memberId == event.pubMemberId && event.showPublisher) {
                            binding.layoutEditViews.visibility = View.VISIBLE
                            binding.layoutEdit.setOnClickListener(this@EventsDetailFrag)
                            binding.layoutDelete.setOnClickListener(this@EventsDetailFrag)
                            updateStatusViews()
                        } else
                            binding.layoutEditViews.visibility = View.GONE
                        // The photo is reloaded unless the host already gave a non-empty image
                        // equal to `event.photo`. A null or empty host image always reloads.
                        if (iEventsDetailFragListener?.getEventImage()?.isEmpty() != false || iEventsDetailFragListener?.getEventImage() != event.photo) //If photo already loaded lets not load again (i.e. on rotates)
                            loadEventPhoto(event.photo)
                        // A new adapter is built on each fetch from the preview list, and
                        // onContextItemSelected later reads the selected guest from it.
                        adapter = EventGuestsGridAdapter(
                            context,
                            event.guestsPreview,
                            this@EventsDetailFrag
                        )
                        binding.recyclerGuestPreview.adapter = adapter
                        // Listing action 0 is sent with one stats entry per preview guest, in grid
                        // order, so the host's stats line up with the grid positions.
                        if (iEventsDetailFragListener != null) //Update stats for the preview!
                            iEventsDetailFragListener!!.setCitizensStats(
                                0,
                                createCitizenStatsArray(event.guestsPreview)
                            )
                        // Must be assigned before swPlanToAttend.setChecked below. Otherwise the
                        // code-driven check would look like a user tap and post a join.
                        initialAttending = event.attending
                        // Both dates are formatted with the device's default locale. If the start
                        // and end give the same text, only the date shows.
                        val df = SimpleDateFormat("MMM d yyyy")
                        val startDate = df.format(event.startDate) ?: ""
                        val endDate = df.format(event.endDate)
                        if (startDate.contentEquals(endDate ?: ""))
                            binding.tvCalendar.text = startDate
                        else {
                            // Whole days between start and end, rounded down by integer division.
                            // Start 10:00 on day 1 and end 09:00 on day 3 is 47 hours, so this
                            // shows 1.
                            val days =
                                ((event.endDate.time - event.startDate.time) / (1000 * 60 * 60 * 24)).toInt()
                            binding.tvCalendar.text = String.format(
                                Utilities.getLocalizedString(
                                    context,
                                    R.string.date_and_duration
                                ), startDate, days.toString()
                            )
                        }
                        binding.tvWebAddress.text = Utilities.getLocalizedString(
                            context,
                            R.string.website
                        )
                        binding.tvEventDetail.text = event.description
                        // A long press copies the plain description to the clipboard and shows a
                        // snackbar. A SecurityException is caught and the press returns false, so
                        // the event passes on.
                        binding.tvEventDetail.setOnLongClickListener {
                            try {
                                val clipboard = context
                                    .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                val clip = ClipData.newPlainText("simple text", event.description)
                                clipboard.setPrimaryClip(clip)
                                Snackbar.make(
                                    binding.root,
                                    Utilities.getLocalizedString(context, R.string.copied_to_clipboard),
                                    Snackbar.LENGTH_SHORT
                                ).show()
                                return@setOnLongClickListener true
                            } catch (e: SecurityException) {
                            }
                            false
                        }
                        binding.tvFlag.text =
                            Utilities.getCountryFlag(null, event.countryCode, true)
                        binding.tvLocation.setText(eventLocation)
                        // Checking the switch calls onCheckedChanged, but initialAttending already
                        // equals event.attending, so no request is sent.
                        binding.swPlanToAttend.setChecked(event.attending)
                        if (event.guests > 0) {
                            binding.tvGuestCount.setVisibility(View.VISIBLE)
                            binding.tvGuestCount.setText(event.guests.toString())
                        } else binding.tvGuestCount.setVisibility(View.INVISIBLE)
                        if (iEventsDetailFragListener != null && iEventsDetailFragListener!!.isDualPane()) {
                            binding.tvHeader.setVisibility(View.VISIBLE)
                            binding.tvHeader.setBackgroundColor(Color.WHITE)
                            binding.tvHeader.setText(event.name)
                            if (Build.VERSION.SDK_INT >= 23) binding.tvHeader.setTextColor(
                                context.getColor(R.color.black)
                            ) else binding.tvHeader.setTextColor(resources.getColor(R.color.black))
                        }
                        binding.layoutEventOwner.setOnClickListener(this@EventsDetailFrag)
                        // A publisher id above 1 shows the publisher's name and photo. Any other
                        // value shows the contact views, which matches the owner-click branch in
                        // onClick.
                        if (event.pubMemberId > 1) {
                            binding.ivPubIndexPhoto.setVisibility(View.VISIBLE)
                            binding.tvPubLabel.setVisibility(View.VISIBLE)
                            binding.ivPubContact.setVisibility(View.GONE)
                            binding.tvPubUsername.setVisibility(View.VISIBLE)
                            binding.tvPubContact.setVisibility(View.GONE)
                            binding.tvPubUsername.setText(event.pubUsername)
                            binding.ivPubIndexPhoto.setDefaultImageResId(R.drawable.no_photo_52)
                            val bm = BitmapFactory.decodeResource(
                                context.resources,
                                R.drawable.no_photo_52
                            )
                            Utilities.loadImage(bm, binding.ivPubIndexPhoto)
                            // Setting a null URL first drops any earlier request on this view, so
                            // a reused view doesn't show a stale thumbnail before the new one
                            // loads.
                            binding.ivPubIndexPhoto.setImageUrl(
                                null,
                                BiggerCitySingleton.getInstance(context)!!.imageLoader
                            )
                            // An empty index photo leaves the default image decoded above in
                            // place.
                            if (event.pubIndexPhoto.length > 0) {
                                binding.ivPubIndexPhoto.setErrorImageResId(R.drawable.no_photo_52)
                                binding.ivPubIndexPhoto.setImageUrl(
                                    Utilities.getIndexThumb(event.pubIndexPhoto),
                                    BiggerCitySingleton.getInstance(context)!!.imageLoader
                                )
                            }
                        } else {
                            binding.ivPubIndexPhoto.setVisibility(View.INVISIBLE)
                            binding.tvPubLabel.setVisibility(View.GONE)
                            binding.ivPubContact.setVisibility(View.VISIBLE)
                            binding.tvPubUsername.setVisibility(View.GONE)
                            binding.tvPubContact.setVisibility(View.VISIBLE)
                        }
                    } else {
                        // On any non-1 status the details are hidden, and a dialog shows the
                        // server's errorString or a generic message when that key is missing.
                        binding.svEventDetails.visibility = View.INVISIBLE
                        var errorStr: String?
                        errorStr = try {
                            response.getString("errorString")
                        } catch (e: JSONException) {
                            Utilities.getLocalizedString(context, R.string.api_generic_error)
                        }
                        val dialog: Dialog =
                            MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
                                .setMessage(errorStr)
                                .setPositiveButton(Utilities.getLocalizedString(context, R.string.ok))
                                { dialog, id ->
                                    val activity = context
                                    // OK navigates back only when the context is MainActivity. In
                                    // any other host the dialog just closes.
                                    if (activity is MainActivity) {
                                        val mContext = context as MainActivity
                                        mContext.onBackPressed()
                                    }
                                }
                                .create()
                        dialog.setCanceledOnTouchOutside(false)
                        dialog.show()
                    }
                }
            })
    }

    /**
     * Loads the full event image asynchronously. Failures and bitmaps the view rejects fall back
     * to the placeholder, and an empty name sets the placeholder at once.
     */
    private fun loadEventPhoto(photo: String) {
        if (photo.length > 0) BiggerCitySingleton.getInstance(context)!!.imageLoader[Utilities.getEventImage(
            photo,
            false
        ), object : ImageLoader.ImageListener {
            override fun onResponse(response: ImageLoader.ImageContainer, isImmediate: Boolean) {
                val loadedImage = response.bitmap
                // A response with a null bitmap leaves the current image as it is, and only a
                // delivered bitmap replaces it.
                if (loadedImage != null) {
                    try {
                        if (_binding != null && binding.ivEventPhoto != null) binding.ivEventPhoto.setImageBitmap(
                            loadedImage
                        )
                    } catch (e: IllegalArgumentException) {
                        // setImageBitmap can throw IllegalArgumentException for a bitmap the view
                        // can't use, and then the placeholder is shown.
                        if (_binding != null && binding.ivEventPhoto != null) binding.ivEventPhoto.setImageResource(R.drawable.noeventphoto)
                    }
                }
            }

            // The listener can fire after the view is gone, so each use of the binding here is
            // guarded.
            override fun onErrorResponse(error: VolleyError) {
                if (_binding != null && binding.ivEventPhoto != null) binding.ivEventPhoto.setImageResource(R.drawable.noeventphoto)
            }
        }]
        else
            binding.ivEventPhoto.setImageResource(R.drawable.noeventphoto)
    }

    /**
     * Opens the calendar insert screen filled from the current event as an all-day, private, busy
     * entry. The user confirms it in the calendar app.
     */
    private fun addEventToCalendar() {
        val intent = Intent(Intent.ACTION_INSERT)
        intent.data = Events.CONTENT_URI
        intent.putExtra(Events.TITLE, event.name)
        // The location comes from the displayed text, so before the first successful fetch it is
        // whatever the layout holds.
        intent.putExtra(Events.EVENT_LOCATION, binding.tvLocation.text.toString())
        intent.putExtra(Events.DESCRIPTION, event.description)
        val startDate = Calendar.getInstance()
        startDate.time = event.startDate
        val endDate = Calendar.getInstance()
        endDate.time = event.endDate
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.getTimeInMillis())
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTimeInMillis())
        intent.putExtra(Events.ALL_DAY, true)
        intent.putExtra(
            Events.ACCESS_LEVEL,
            Events.ACCESS_PRIVATE
        )
        intent.putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY)
        startActivity(intent)
    }

    fun getSimpleUrl(url: String): String {
        return url.replace("^((http|https)://(www.)?)".toRegex(), "")
            .replace("/$".toRegex(), "")
    }

    /**
     * Posts the current member to the event's guest list. On success it shows the server's new
     * guest count, and on failure it flips the switch back.
     */
    private fun addToGuestList() {
        val method = "events/" + iEventsDetailFragListener?.getEventId() + "/guests"
        // enableSkip(-1) is called before each write to the guest list, as it is in
        // updateEventStatus after a status change.
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(context,
            VolleyRestClient.RequestMethod.POST,
            method,
            null,
            false,
            true,
            object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    response: JSONObject,
                    responseArray: JSONArray,
                    postParams: JSONObject?
                ) {
                    super.onResponse(status, response, responseArray, postParams)
                    if (_binding == null) return
                    // A response without "guests" leaves the count as it was, but the success
                    // snackbar still shows.
                    if (status == 1) {
                        try {
                            event.guests = response.getInt("guests")
                            binding.tvGuestCount.setText("" + event.guests)
                            if (binding.tvGuestCount.getVisibility() != View.VISIBLE) binding.tvGuestCount.setVisibility(
                                View.VISIBLE
                            )
                        } catch (e: JSONException) {
                        }
                        val snackbar = Snackbar.make(
                            binding.root,
                            Utilities.getLocalizedString(context, R.string.events_add_guest),
                            Snackbar.LENGTH_SHORT
                        )
                        snackbar.show()
                    } else {
                        // Set before the revert so the onCheckedChanged call it causes is
                        // swallowed, not turned into a DELETE.
                        guestListError = true
                        binding.swPlanToAttend.setChecked(!binding.swPlanToAttend.isChecked())
                    }
                }
            })
    }

    /**
     * The DELETE mirror of addToGuestList. It hides the count once it reaches 0, and any failure
     * reverts the switch the same way.
     */
    private fun removeFromGuestList() {
        val method = "events/" + iEventsDetailFragListener?.getEventId() + "/guests"
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(context,
            VolleyRestClient.RequestMethod.DELETE,
            method,
            null,
            false,
            true,
            object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    response: JSONObject,
                    responseArray: JSONArray,
                    postParams: JSONObject?
                ) {
                    super.onResponse(status, response, responseArray, postParams)
                    if (_binding == null) return
                    if (status == 1) {
                        try {
                            event.guests = response.getInt("guests")
                            binding.tvGuestCount.setText("" + event.guests)
                            if (event.guests == 0 && binding.tvGuestCount.getVisibility() == View.VISIBLE) binding.tvGuestCount.setVisibility(
                                View.INVISIBLE
                            )
                        } catch (e: JSONException) {
                        }
                        val snackbar = Snackbar.make(
                            binding.root,
                            Utilities.getLocalizedString(context, R.string.events_del_guest),
                            Snackbar.LENGTH_SHORT
                        )
                        snackbar.show()
                    } else {
                        guestListError = true
                        binding.swPlanToAttend.setChecked(!binding.swPlanToAttend.isChecked())
                    }
                }
            })
    }

    /**
     * Top of the photo's visible part from the last parallax pass. It prevents posting a move when
     * the value hasn't changed.
     */
    private var lastTop = 0
    /**
     * Moves the photo down by half of its clipped top while it is still on screen, so it scrolls
     * at half speed. A visible top of 200 px puts the view at y = 100.
     */
    private fun parallax(v: View?) {
        val bounds = Rect()
        if (v != null) {
            v.getLocalVisibleRect(bounds)
            // Once the scroll passes the photo's height the photo is off screen, so moving it
            // further would have no visible effect.
            if (binding.svEventDetails.getScrollY() < binding.ivEventPhoto.getHeight()) {
                if (lastTop != bounds.top) {
                    lastTop = bounds.top
                    v.post {
                        // Posted so the move happens after the current scroll pass, not inside it.
                        v.setY((bounds.top / 2.0).toFloat())
                    }
                }
            }
        }
    }

    /**
     * Public, for callers that move the photo with the scroll position. Before the view exists, or
     * after it is gone, the binding access throws NullPointerException, which is ignored.
     */
    fun updateScroll() {
        try {
            binding.ivEventPhoto.setY(-binding.svEventDetails.getScrollY().toFloat())
        } catch (e: NullPointerException) {
        }
    }

    /**
     * Keeps the input order, so index i of the result belongs to the guest at grid position i.
     */
    private fun createCitizenStatsArray(citizens: List<CitizensThumbsModel>): ArrayList<ProfileStatsModel> {
        val statsArray: ArrayList<ProfileStatsModel> = ArrayList<ProfileStatsModel>()
        for (citizen in citizens) {
            statsArray.add(citizen.stats)
        }
        return statsArray
    }

    override fun displayUsername(): Boolean {
        return false
    }

    /**
     * Built in onCreateView and replaced whenever the view is recreated.
     */
    private var layoutManager: NpaGridLayoutManager? = null
    /**
     * Read by the span lookup each time the grid lays out. Changing it takes effect at the next
     * layout and must divide 12 for even rows.
     */
    var gridCols = 4
    /**
     * Null until the first successful fetch. Context menu actions do nothing before then.
     */
    private var adapter: EventGuestsGridAdapter? = null

    /**
     * Each action works on the guest at the adapter's selectedPosition and then refreshes that
     * row. Unknown ids go to the superclass, and with no adapter the item is still consumed.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        if (adapter != null) {
            val citizen: CitizensThumbsModel = adapter!!.getItem(adapter!!.selectedPosition)
            when (item.itemId) {
                R.id.menuFav -> iEventsDetailFragListener?.updateFavorite(
                    true,
                    citizen.memberId, citizen.username, adapter!!.selectedPosition, false
                )
                R.id.menuFlirt -> iEventsDetailFragListener?.showFlirtsDialog(citizen)
                R.id.menuLock -> iEventsDetailFragListener?.updateKey(
                    false,
                    citizen.memberId, citizen.username, adapter!!.selectedPosition, false
                )
                R.id.menuMessage -> iEventsDetailFragListener?.sendEnote(adapter!!.selectedPosition)
                R.id.menuProfile -> iEventsDetailFragListener?.onCitizenSelected(
                    citizen, adapter!!.selectedPosition
                )
                R.id.menuUnfav -> iEventsDetailFragListener?.updateFavorite(
                    false,
                    citizen.memberId, citizen.username, adapter!!.selectedPosition, false
                )
                R.id.menuUnlock -> showConfirmUnlockDialog(citizen, adapter!!.selectedPosition)
                else -> return super.onContextItemSelected(item)
            }
            adapter!!.notifyItemChanged(adapter!!.selectedPosition)
        }
        return true
    }

    /**
     * A tap on a guest thumbnail is passed to the host with its grid position.
     */
    override fun onCitizenClicked(selectedCitizen: CitizensThumbsModel, position: Int) {
        iEventsDetailFragListener?.onCitizenSelected(
            selectedCitizen, position
        )
    }

    /**
     * Unlocking asks for confirmation first. Only "continue" calls updateKey with true, while the
     * lock menu item calls it with false directly.
     */
    private fun showConfirmUnlockDialog(
        citizen: CitizensThumbsModel,
        selectedPosition: Int
    ) {
        val dialog: Dialog = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            .setMessage(
                java.lang.String.format(
                    Utilities.getLocalizedString(context, R.string.unlock_profile_mask),
                    citizen.username
                )
            )
            .setTitle(Utilities.getLocalizedString(context, R.string.unlock_profile_ask))
            .setPositiveButton(Utilities.getLocalizedString(context, R.string.all_continue))
            { dialog, id ->
                iEventsDetailFragListener?.updateKey(
                    true,
                    citizen.memberId, citizen.username, selectedPosition, false
                )
            }
            .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel))
            { dialog, id -> }
            .create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Confirming sends status 3 through updateEventStatus. Because the status is above 2, the
     * views here aren't changed.
     */
    private fun showConfirmDelete() {
        val dialog: Dialog = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            .setMessage(Utilities.getLocalizedString(context, R.string.event_delete_conf))
            .setTitle(event.name)
            .setPositiveButton(Utilities.getLocalizedString(context, R.string.delete))
            { dialog, id -> updateEventStatus(3) }
            .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel))
            { dialog, id -> }
            .create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Posts the status id for the event. The publish switch sends 1 when checked and 2 when
     * unchecked, and the delete dialog sends 3.
     */
    private fun updateEventStatus(statusId: Int) {
        val method = "events/" + event.eventId + "/status/" + statusId
        VolleyRestClient.performRestCall(context,
            VolleyRestClient.RequestMethod.POST,
            method,
            null,
            false,
            true,
            object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    response: JSONObject,
                    responseArray: JSONArray,
                    postParams: JSONObject?
                ) {
                    // On success the host is told for every status, but `event` and the status
                    // views are updated only for ids 1 and 2.
                    if (status == 1) {
                        //Invalidate the event cache of my events if this event is moving to deleted or private.
                        VolleyCache.enableSkip(-1)
                        //Update the ContentItem header
                        iEventsDetailFragListener?.updateEventStatus(event.eventId, statusId)
                        //Update the UI only for private and published status. Deletion will just affect MyEvents list.
                        if (statusId <= 2) {
                            event.statusId = statusId
                            updateStatusViews()
                        }
                    } else if (_binding != null && statusId <= 2) {
                        // A failed publish or unpublish flips the switch back. The flag stops that
                        // flip from sending the opposite status.
                        publishError = true
                        binding.swPublish.setChecked(!binding.swPublish.isChecked())
                    }
                }
            })
    }

    /**
     * Shows the status row and the publish switch state from event.statusId, or hides the row on
     * tablets.
     */
    private fun updateStatusViews() {
        if (_binding == null)
            return
        // On tablets the status row is hidden and the switch is left alone.
        if (context.resources.getBoolean(R.bool.isTablet))
            binding.layoutEventStatus.visibility = View.GONE
        else {
            // The listener is detached while the switch is set by code, so loading or refreshing
            // the status never posts a new status. It is reattached at the end.
            binding.swPublish.setOnCheckedChangeListener(null)
            when (event.statusId) {
                // Status 0 shows its label and leaves the switch off and disabled, so the user
                // can't publish from here.
                0 -> {
                    binding.tvEventStatus.text = Utilities.getLocalizedString(
                        context,
                        R.string.event_status_0
                    )
                    binding.ivEventStatus.rotation = 90f
                    binding.layoutEventStatus.visibility = View.VISIBLE
                    binding.swPublish.isEnabled = false
                    binding.swPublish.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorSecondaryText
                        )
                    )
                    binding.swPublish.isChecked = false
                }
                // Status 2 shows its label with the switch enabled and off, so checking it sends
                // status 1.
                2 -> {
                    binding.tvEventStatus.text = Utilities.getLocalizedString(
                        context,
                        R.string.event_status_2
                    )
                    binding.ivEventStatus.rotation = 90f
                    binding.layoutEventStatus.visibility = View.VISIBLE
                    binding.swPublish.isEnabled = true
                    binding.swPublish.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorPrimaryText
                        )
                    )
                    binding.swPublish.isChecked = false
                }
                else -> {
                    // Any other status, including 1, hides the label row and shows the switch on.
                    binding.layoutEventStatus.visibility = View.GONE
                    binding.swPublish.isChecked = true
                }
            }
            binding.swPublish.setOnCheckedChangeListener(this)
        }
    }

    /**
     * Joins city, state or province and the country's display name with the localized separator,
     * leaving out empty parts. A city with a country but no state gives "city, separator,
     * country".
     */
    private val eventLocation: String
        get() {
            var location = ""
            val cntryName = Locale("", event.countryCode).displayCountry
            val city = event.city
            // The separator before a part is added only when something came before it, so the
            // result never starts with a separator.
            location += if (city.length == 0) "" else city
            location += if (event.stateProv.length > 0) {
                (if (city.length > 0) Utilities.getLocalizedString(
                    context,
                    R.string.list_separator
                ) else "") + event.stateProv
            } else ""
            location += if (cntryName.length > 0) (if (location.length > 0) Utilities.getLocalizedString(
                context,
                R.string.list_separator
            ) else "") + cntryName else ""
            return location
        }

    /**
     * Everything this fragment needs from its host: event identity and preloaded name and image,
     * pane mode, navigation to guests, website and profiles, and the member actions from the guest
     * menu.
     */
    interface IEventsDetailFragListener {
        fun onCitizenSelected(selectedCitizen: CitizensThumbsModel, position: Int)
        fun showFlirtsDialog(citizen: CitizensThumbsModel)
        fun updateKey(
            vKey: Boolean,
            memberId: Int,
            username: String,
            selectedPosition: Int,
            purgeOldest: Boolean
        )
        fun updateFavorite(
            vFaved: Boolean,
            memberId: Int,
            username: String,
            selectedPosition: Int,
            purgeOldest: Boolean
        )
        fun sendEnote(selectedIndex: Int)
        fun getEventId(): Int
        fun displayEventGuests(eventName: String, eventId: Int)
        fun displayEventWebsite(eventName: String, eventUrl: String, safeUrl: Boolean)
        fun updateEventStatus(eventId: Int, statusId: Int)
        fun setCitizensStats(
            listAction: Int,
            citizensStatsArray: ArrayList<ProfileStatsModel>
        )

        /**
         * May return null. Callers treat null like empty, and onViewCreated uses the image to show
         * the photo before the event is fetched.
         */
        fun getEventImage(): String?
        fun getEventName(): String?

         fun isDualPane(): Boolean
    }

    companion object {
        private const val LOG_TAG = "EventsDetailFrag"
    }
}
