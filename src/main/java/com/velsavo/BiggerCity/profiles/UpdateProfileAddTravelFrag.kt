/*
 * Provides a form for adding one travel plan to the user's profile. The plan is either a listed
 * event or a city, with arrival and departure dates, a travel method and looking-for chips. Every
 * input writes into one TravelPlanModel held by the fragment: the date pickers through setDate,
 * the event list fetched by getEventList, and a location chosen on the parent's screen and passed
 * back through sendSelectedLocation. After each change that affects validity, the options menu is
 * invalidated so onPrepareMenu re-runs travelPlanValid and enables or dims the save item. Saving
 * posts the model as JSON and, on success, hands it with its new travelId to the parent fragment,
 * which must implement IUpdateProfileAddTravelFrag.
 */
package com.velsavo.BiggerCity.profiles

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView

import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle

import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.tabs.TabLayout
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.TravelPlanSpinAdapter
import com.velsavo.BiggerCity.databinding.FragmentUpdateProfileAddTravelBinding
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.events.EventsDetailModel
import com.velsavo.BiggerCity.search.LocationModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UpdateProfileAddTravelFrag() : BaseFragment(), View.OnClickListener, MenuProvider {
    /**
     * Formats dates for the arrival and departure fields. onAttach switches it to UTC, so a day
     * chosen in the Material date picker, whose selection is midnight UTC, shows as that same day
     * in any device time zone.
     */
    private var dateFormatter = SimpleDateFormat("MMM d yyyy", Locale.getDefault())
    private var _binding: FragmentUpdateProfileAddTravelBinding? = null
    private val updateProfileViewModel: UpdateProfileViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    )
    /**
     * The single model that every input writes into and saveTravelPlan serializes. It is created
     * once per fragment instance and is not reset after a save.
     */
    private var travelPlanModel = TravelPlanModel()
    lateinit var ctx: Context
    var iUpdateProfileAddTravelFrag: IUpdateProfileAddTravelFrag? = null
    var eventsList: ArrayList<FilterItem> = ArrayList<FilterItem>()
    private val binding get() = _binding!!
    /**
     * Events parsed from the latest getEventList response. Drop-down item clicks look up their
     * event here by position.
     */
    var eventArray: ArrayList<EventsDetailModel> = ArrayList<EventsDetailModel>()
    var travelAdapter: TravelPlanSpinAdapter? = null
    /**
     * Parses event start and end timestamps from the server as UTC.
     */
    var format: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }
    lateinit var auth: Authentication
    /**
     * Returns the context saved in onAttach. A call before attach fails on the uninitialized
     * lateinit instead of returning null.
     */
    override fun getContext(): Context = ctx
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        auth = Authentication(context)
        dateFormatter.timeZone = TimeZone.getTimeZone("UTC")

        try {
            // The parent fragment must implement the callback interface. A wrong type is rethrown
            // as a ClassCastException that names the parent.
            iUpdateProfileAddTravelFrag = parentFragment as IUpdateProfileAddTravelFrag
        } catch (e: ClassCastException) {
            throw ClassCastException(
                parentFragment.toString() + " must implement UpdateProfileAddTravelFrag!"
            )
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentUpdateProfileAddTravelBinding.inflate(inflater, container, false)
        val root: View = binding.root

        ViewCompat.setNestedScrollingEnabled(binding.svAddTravel, false)

        // Removing the key listener and movement method makes these three text fields
        // display-only. Their values are set only from the date picker, the location screen or an
        // event selection.
        binding.tvArrival.movementMethod = null
        binding.tvArrival.keyListener = null
        binding.tvDeparture.movementMethod = null
        binding.tvDeparture.keyListener = null
        binding.tvLocation.movementMethod = null
        binding.tvLocation.keyListener = null

        // Clicks on the surrounding input layouts go to onClick, which opens the matching picker
        // or screen.
        binding.inputLocation.isClickable = true
        binding.inputLocation.setOnClickListener(this)
        binding.inputArrival.isClickable = true
        binding.inputArrival.setOnClickListener(this)
        binding.inputDeparture.isClickable = true
        binding.inputDeparture.setOnClickListener(this)

        // Tab position 0 is the event tab and position 1 is the city tab. travelPlanValid and
        // saveTravelPlan both branch on these positions.
        binding.tabLayout.addTab(
            binding.tabLayout.newTab().setText(
                Utilities.getLocalizedString(context, R.string.event)
            ))
        binding.tabLayout.addTab(
            binding.tabLayout.newTab().setText(
                Utilities.getLocalizedString(context, R.string.city)
            ))
        // The listener is added after the tabs, so it does not fire for the first tab that is
        // selected automatically. The starting visibility of the event and location inputs
        // therefore comes from the layout.
        binding.tabLayout.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (tab.position == 0) {
                    // User is on the event tab
                    binding.inputLocation.visibility = View.INVISIBLE
                    binding.inputEvent.visibility = View.VISIBLE
                } else {
                    // User is on the city tab
                    binding.inputLocation.visibility = View.VISIBLE
                    binding.inputEvent.visibility = View.INVISIBLE
                }
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // Starts an event fetch each time the view is created. The response may arrive after the
        // view is gone, and the handler checks for that.
        getEventList()

        // Maps each arrival chip to methodId 0 through 5. Any other ID leaves methodId unchanged.
        // The menu is not invalidated here because methodId is not part of validation.
        binding.chipGroupArriving.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.chipArriving0 -> travelPlanModel.methodId = 0
                R.id.chipArriving1 -> travelPlanModel.methodId = 1
                R.id.chipArriving2 -> travelPlanModel.methodId = 2
                R.id.chipArriving3 -> travelPlanModel.methodId = 3
                R.id.chipArriving4 -> travelPlanModel.methodId = 4
                R.id.chipArriving5 -> travelPlanModel.methodId = 5
            }
        }


        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Ties the menu provider to the view lifecycle and shows it only while resumed. The save
        // item is removed when the fragment leaves the resumed state, and the provider is removed
        // for good when the view is destroyed.
        activity?.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // After this, any access to binding throws, which is why the network callbacks check
        // _binding first.
        _binding = null
    }
    companion object {
        private const val LOG_TAG = "UpdateProfileAddTravelFrag"
    }
    fun onBackPressed() {
        // Back handling is delegated entirely to the parent.
        iUpdateProfileAddTravelFrag?.handleBackPressed()
    }
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // Clearing first leaves only the items from menu_save, dropping any added earlier by other
        // providers.
        menu.clear()
        menuInflater.inflate(R.menu.menu_save, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        super.onPrepareMenu(menu)
        val saveItem: MenuItem? = menu.findItem(R.id.menuSave)
        if (saveItem != null) {
            // The enabled state follows travelPlanValid each time the menu is re-prepared. This
            // happens after the invalidateOptionsMenu calls in setDate, sendSelectedLocation and
            // event selection.
            saveItem.isEnabled = travelPlanValid()

            val icon: Drawable? = saveItem.icon
            if (icon != null) {
                // A disabled icon is drawn at alpha 64 of 255, roughly a quarter of full opacity.
                // An enabled icon is fully opaque.
                icon.alpha = if (saveItem.isEnabled) 255 else 64
            }
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.getItemId() == R.id.menuSave) {
            // If the plan is invalid when save is chosen, the parent is asked to go back and
            // nothing is posted.
            if (travelPlanValid()) {
                saveTravelPlan()
            } else {
                iUpdateProfileAddTravelFrag?.handleBackPressed()
            }
            // Returns true only for the save item, marking it handled. Other items return false so
            // other handlers can take them.
            return true
        } else {
            return false
        }
    }

    /**
     * A time of 0 means a date was never set, or an event date failed to parse. The event tab
     * needs a positive eventId and a name. The city tab checks the city text and that departure
     * is not before arrival.
     */
    private fun travelPlanValid() : Boolean {
        // Must have an event selected and valid date range or
        // must have a valid city selected and a valid date range
        if ( (binding.tabLayout.selectedTabPosition == 0 &&
                    travelPlanModel.eventId > 0 &&
                    travelPlanModel.eventName.isNotEmpty() &&
                    travelPlanModel.arrival.time != 0L &&
                    travelPlanModel.departure.time != 0L) ||
            (binding.tabLayout.selectedTabPosition == 1 &&
                    travelPlanModel.city.isNotEmpty() &&
                    travelPlanModel.arrival.time != 0L &&
                    travelPlanModel.departure.time != 0L &&
                    !travelPlanModel.departure.before(travelPlanModel.arrival))) {
            return true
        } else {
            return false
        }
    }
    private fun displayArrivalDatePicker(arrival: Boolean) {
        // Opens the picker on the stored arrival or departure value. A value of 0, meaning never
        // set, falls back to the current time.
        var startValue = if (arrival) {
            travelPlanModel.arrival.time
        } else {
            travelPlanModel.departure.time
        }
        if (startValue == 0L) {
            startValue = Calendar.getInstance().timeInMillis
        }
        // These constraints bound the picker's calendar from now to two years ahead.
        val end = Calendar.getInstance()
        end.add(Calendar.YEAR, 2)
        val start = Calendar.getInstance()
        val builder = MaterialDatePicker.Builder.datePicker()
        var constraintBuilder = CalendarConstraints.Builder()
        constraintBuilder.setEnd(end.timeInMillis)
        constraintBuilder.setStart(start.timeInMillis)
        builder.setCalendarConstraints(constraintBuilder.build())
        builder.setSelection(startValue)
        val picker = builder.build()
        // Only a press of the positive button stores a value. Dismissing the picker leaves the
        // model unchanged.
        picker.addOnPositiveButtonClickListener {
                selection -> setDate(selection, arrival)
        }
        picker.show(childFragmentManager, "datePicker")
    }
    private fun setDate(timeInMillis: Long, arrival:Boolean) {
        if (arrival) {
            travelPlanModel.arrival = Date(timeInMillis)
            updateArrivalDate()
        } else {
            travelPlanModel.departure = Date(timeInMillis)
            updateDepartureDate()
        }
        // Re-runs onPrepareMenu so the save item reflects the new date.
        requireActivity().invalidateOptionsMenu()
    }
    private fun saveTravelPlan() {
        if (true) {
            // Fills lookFor from the checked chips before it is written into the body.
            setLookForOpts()
            // Builds the request timestamps with an English-locale UTC formatter, so they do not
            // depend on the device locale. A day picked at midnight UTC is sent with time
            // 00:00:00Z.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
            format.timeZone = TimeZone.getTimeZone("UTC")
            var body = JSONObject()
            body.put("arrival", format.format(travelPlanModel.arrival))
            body.put("departure", format.format(travelPlanModel.departure))
            body.put("methodId", travelPlanModel.methodId)
            /**
             * 250 - Cultural Tour Guide
             * 251 - Shopping
             * 252 - Adventure
             * 253 - Nightlife
             * 254 - Transportation/Travel Advice
             * 255 - Meet the Locals
             */
            body.put("lookingFor", travelPlanModel.lookFor)
            // Use either the eventId or the locationId
            if (binding.tabLayout.selectedTabPosition == 0 ) {
                // On the event tab, the request carries the eventId and a JSON null locationId.
                // The model's locationId is cleared so the plan handed back holds only the event.
                travelPlanModel.locationId = ""
                body.put("eventId", travelPlanModel.eventId)
                body.put("locationId", JSONObject.NULL)
            } else {
                // On the city tab, the event fields are cleared, and eventId 0 is sent alongside
                // the chosen locationId.
                travelPlanModel.eventName = ""
                travelPlanModel.eventId = 0
                body.put("eventId", travelPlanModel.eventId)
                body.put("locationId", travelPlanModel.locationId)
            }
            VolleyCache.enableSkip(-1)
            // Only a response with status 1 is acted on.
            VolleyRestClient.performRestCall(context,
                VolleyRestClient.RequestMethod.POST, "user/profile/edit/travel",
                body, false,true, object:
                    VolleyResponseHandler() {
                    override fun onResponse(
                        status: Int,
                        jsonResponse: JSONObject,
                        jsonArray: JSONArray,
                        params: JSONObject?
                    ) {
                        super.onResponse(status, jsonResponse, jsonArray, params)
                        if (status == 1) {
                            try {
                                // ppc is copied to the Authentication object when the response has
                                // it. If the key is missing, the stored value stays as it was.
                                auth.ppc = jsonResponse.getInt("ppc")
                            } catch (jse: JSONException) {}
                            // A missing travelId becomes 0 instead of failing the save.
                            travelPlanModel.travelId = try {
                                jsonResponse.getInt("travelId")
                            } catch (jse: JSONException) {
                                0
                            }

                            // Tell the fragment the new travel plan was added
                            iUpdateProfileAddTravelFrag?.travelAdded(travelPlanModel)
                        }
                    }
                })
        }

    }
    private fun updateArrivalDate() {
        // Shows the arrival in the UTC "MMM d yyyy" form in its display-only field.
        val displayDate = dateFormatter.format(travelPlanModel.arrival) ?: ""
        binding.tvArrival.setText(displayDate)
    }
    private fun updateDepartureDate() {
        val displayDate = dateFormatter.format(travelPlanModel.departure) ?: ""
        binding.tvDeparture.setText(displayDate)
    }
    override fun onClick(v: View) {
        when (v.id) {
            R.id.inputArrival -> displayArrivalDatePicker(true)
            R.id.inputDeparture -> displayArrivalDatePicker(false)
            R.id.inputLocation -> {
                // Location selection is handed to the parent. The chosen location comes back
                // through sendSelectedLocation.
                iUpdateProfileAddTravelFrag?.displaySelectLocationFragment(false)
            }
        }
    }
    /**
     * Fills the city fields and locationId used on the city tab, then refreshes the save state.
     * The event fields are left as they were.
     */
    fun sendSelectedLocation(location: LocationModel) {
        travelPlanModel.city = location.city
        travelPlanModel.stateProv = location.stateProv
        travelPlanModel.countryCode = location.countryCode
        travelPlanModel.locationId = location.locationId
        binding.tvLocation.setText(location.displayText)
        requireActivity().invalidateOptionsMenu()
    }
    fun getEventList() {
        // Each call starts a fresh list, so events from an earlier fetch are dropped.
        eventArray = ArrayList<EventsDetailModel>()
        VolleyRestClient.performRestCall(
            context,
            VolleyRestClient.RequestMethod.GET,
            "events/travelplans", null,true,false, object: VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonResponse: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject?
                ) {
                    super.onResponse(status, jsonResponse, jsonArray, params)
                    if (status == 1) {
                        for (i in 0 until jsonArray.length()) {
                            // An entry that is not an object becomes an empty object. This yields
                            // an event with default fields instead of stopping the loop.
                            val jso: JSONObject = try {
                                jsonArray.getJSONObject(i)
                            } catch (jse: JSONException) {
                                JSONObject()
                            }
                            val eventsDetailModel = EventsDetailModel()
                            // Each key is read on its own, so a missing key leaves only that field
                            // at its default.
                            try {
                                eventsDetailModel.eventId = jso.getInt("eventId")
                            } catch (jse: JSONException) {}
                            try {
                                eventsDetailModel.name = jso.getString("name")
                            } catch (jse: JSONException) {}
                            try {
                                eventsDetailModel.city = jso.getString("city")
                            } catch (jse: JSONException) {}
                            try {
                                eventsDetailModel.stateProv = jso.getString("stateProv")
                            } catch (jse: JSONException) {}
                            try {
                                eventsDetailModel.countryCode = jso.getString("countryCode")
                            } catch (jse: JSONException) {}
                            try {
                                eventsDetailModel.rawStartDate = jso.getString("startDate")
                            } catch (jse: JSONException) {}
                            // A start or end date that does not parse becomes Date(0). If such an
                            // event is chosen, travelPlanValid sees time 0 and keeps save
                            // disabled.
                            try {
                                val d = format.parse(eventsDetailModel.rawStartDate)
                                eventsDetailModel.startDate = d
                            } catch (pe: ParseException) {
                                eventsDetailModel.startDate = Date(0)
                            }
                            try {
                                eventsDetailModel.rawEndDate = jso.getString("endDate")
                            } catch (jse: JSONException) {}
                            try {
                                val d = format.parse(eventsDetailModel.rawEndDate)
                                eventsDetailModel.endDate = d
                            } catch (pe: ParseException) {
                                eventsDetailModel.endDate = Date(0)
                            }
                            try {
                                eventsDetailModel.featured = jso.getBoolean("featured")
                            } catch (jse: JSONException) {
                            }
                            try {
                                eventsDetailModel.guests = jso.getInt("guests")
                            } catch (jse: JSONException) {
                            }
                            // Events are appended in response order, which is the order item
                            // clicks index by.
                            eventArray.add(eventsDetailModel)
                        }
                        // The adapter and click listener are attached only while the binding still
                        // exists, since the response can arrive after onDestroyView.
                        if (_binding != null) {
                            travelAdapter = TravelPlanSpinAdapter(context, R.id.tvItem, R.layout.travel_plan_spinner_item,eventArray)
                            binding.spEvent.setDropDownBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.listBackground)))

                            binding.spEvent.setAdapter(travelAdapter)
                            binding.spEvent.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                    // The name eventId holds the whole selected event model,
                                    // looked up by its position in eventArray.
                                    val eventId = eventArray[position]
                                    travelAdapter?.setSelectedPosition(position)
                                    if (_binding != null && travelAdapter != null) {
                                        // Replaces the field's text with the adapter's display
                                        // text for the chosen event.
                                        binding.spEvent.setText(travelAdapter!!.getEventDisplayText(eventId))
                                    }
                                    // Take the location and dates of the selected event
                                    travelPlanModel.city = eventId.city
                                    travelPlanModel.stateProv = eventId.stateProv
                                    travelPlanModel.countryCode = eventId.countryCode
                                    travelPlanModel.eventId = eventId.eventId
                                    travelPlanModel.eventName = eventId.name
                                    // The event's start and end dates overwrite any dates picked
                                    // earlier, and the date fields are refreshed to match.
                                    travelPlanModel.arrival = eventId.startDate
                                    travelPlanModel.departure = eventId.endDate
                                    updateArrivalDate()
                                    updateDepartureDate()

                                    // Choosing an event can make the plan valid, so the save item
                                    // is re-evaluated.
                                    requireActivity().invalidateOptionsMenu()
                                }
                            })
                        }
                    }
                }
            })
    }
    private fun setLookForOpts() {
        // Builds a pipe-separated list of codes in the order returned by getCheckedChipIds. For
        // example, chips 0 and 3 checked give "250|253".
        val lookForChipId = binding.chipGroupLookFor.getCheckedChipIds()
        var lookForOpts = ""
        for (chpId in lookForChipId) {
            if (lookForOpts.isNotEmpty()) {
                lookForOpts += "|"
            }
            lookForOpts += when (chpId) {
                //250 - Cultural Tour Guide, 251 - Shopping, 252 - Adventure, 253 - Nightlife, 254 - Transportation/Travel Advice, 255 - Meet the Locals
                R.id.chipLookFor0 -> "250"
                R.id.chipLookFor1 -> "251"
                R.id.chipLookFor2 -> "252"
                R.id.chipLookFor3 -> "253"
                R.id.chipLookFor4 -> "254"
                R.id.chipLookFor5 -> "255"
                else -> {}
            }
        }
        // Stored on the model just before saveTravelPlan writes it as lookingFor.
        travelPlanModel.lookFor = lookForOpts
    }
}
