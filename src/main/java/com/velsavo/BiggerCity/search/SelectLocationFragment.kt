/*
 * Lets the user pick a place by typing into a search box and choosing a server autocomplete
 * suggestion, or by centering on the device's current position, and shows the result on a Google
 * map with a single marker. Keystrokes start a one-second debounced getPrediction call whose
 * endpoint depends on searchType; tapping a suggestion fetches its details, and storeLocation
 * copies them into the shared location model. The center button reuses the cached geo position
 * held by Authentication when a recent nearby fix exists; otherwise it reads a fresh fix or
 * registers GPS and network listeners, and sendLocationInformation resolves the coordinates. Both
 * paths end in setLocation and updateMap, and the chosen location goes to the parent fragment,
 * which must implement ISelectLocationFragment. The placeSelected flag, set before every
 * programmatic setText, keeps those text changes from starting a new search.
 */
package com.velsavo.BiggerCity.search

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import com.android.volley.Request
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.LocationPredictionAdapter
import com.velsavo.BiggerCity.databinding.FragmentSelectLocationBinding
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.NpaLinearLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own click listener for the center and select buttons, as the prediction adapter's
 * callback for a chosen suggestion, and as a MenuProvider that empties the host menu while this
 * fragment is resumed.
 */
class SelectLocationFragment : BaseFragment(), View.OnClickListener, LocationPredictionAdapter.LocationPredictionCompleteListener, MenuProvider {
    // Context
    private lateinit var ctx: Context
    /**
     * Returns the context captured in onAttach, so the rest of the class gets a non-null Context;
     * calling it before onAttach throws because ctx is lateinit.
     */
    override fun getContext(): Context
    {
        return ctx
    }

    // Authentication
    private lateinit var auth: Authentication

    // ViewBinding
    private var _binding: FragmentSelectLocationBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; network callbacks and coroutines can
     * arrive after the view is gone, which is why many methods check _binding first.
     */
    private val binding get() = _binding!!

    // Search
    private var request: Request<*>? = null
    /**
     * Holds the layout manager for the suggestion list, which is set once in onCreateView.
     */
    private var llm: NpaLinearLayoutManager? = null
    /**
     * Replaced with a new adapter for every result set in displayResults, and cleared by
     * getPrediction before each new query.
     */
    private var mAdapter: LocationPredictionAdapter? = null
    /**
     * Assigned only in retrieveLocation; updateUserLocation uses its non-null state to know that
     * live updates were requested.
     */
    private var locationManager: LocationManager? = null
    /**
     * Created in retrieveLocation only when the GPS provider is enabled, and removed again by
     * stopLocationListeners.
     */
    private var gpsListener: LocationListener? = null
    private var networkListener: LocationListener? = null
    /**
     * Pending debounced search; every keystroke cancels it before possibly starting a new one, and
     * onDestroyView cancels it so it cannot touch a released binding.
     */
    var predictionJob: Job? = null
    private var validNetwork = false

    // Location
    private lateinit var formatter: DecimalFormat
    // Google Map
    private var map: GoogleMap? = null
    /**
     * The one marker on the map; updateMap removes it and draws a new one for each location.
     */
    private var placeMarker: Marker? = null
    /**
     * Options of the last marker drawn; it is non-null only after updateMap has placed a marker at
     * least once.
     */
    private var place: MarkerOptions? = null
    /**
     * When true, the next onTextChanged call resets it and returns without searching, so text set
     * by code does not trigger autocomplete.
     */
    private var placeSelected = false

    // Local state
    private var requestFocus = true
    /**
     * True only after setLocation accepts a location that has coordinates and either a country
     * code or a city.
     */
    private var locationSet = false

    // Arguments
    var searchType = 0
    var limitToCity = false
    private var locationPermissionRequested = false
    /**
     * Parent callback that receives the chosen location; it is assigned in onAttach from the
     * parent fragment.
     */
    lateinit var iSelectLocationFragment: ISelectLocationFragment
    /**
     * Single model written by every path (device fix, server lookup, suggestion details) and
     * handed to the parent as is.
     */
    var location: LocationModel = LocationModel()
    /**
     * Used as the camera zoom in updateMap.
     */
    var zoomLevel = 0
    var filterList: ArrayList<CitizensFilter> = ArrayList()
    /**
     * When not empty, it is sent as the llcc parameter, but only for searchType 2 queries.
     */
    var lockedCountry = ""
    /**
     * The value "regions" makes the display text append the region and country to the city or
     * region name.
     */
    var acsTypes = ""
    var textHint = ""
    /**
     * Shown above the search box when it gains focus, at most three times per fragment instance.
     */
    var infoHint = ""
    private var infoHintShownCount = 0
    /**
     * Auto-hide job for the info hint, started by showInfoHint and cancelled when the hint is
     * hidden or a location is sent.
     */
    private var infoJob: Job? = null
    private lateinit var infoShowAnim: Animation
    private lateinit var infoHideAnim: Animation
    /**
     * Copied from auth.dynMap in onCreate; when false, onCreateView shows the static map image
     * view over the map.
     */
    private var useDynamicMap = true
    var actionBarTitle = ""

    companion object {
        private val LOG_TAG = SelectLocationFragment::class.java.simpleName
    }

    /**
     * Captures the context and Authentication before onCreate needs them; if the parent fragment
     * does not implement ISelectLocationFragment, attaching fails with a ClassCastException naming
     * that parent.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        auth = Authentication(context)
        ctx = context
        iSelectLocationFragment = try {
            parentFragment as ISelectLocationFragment
        } catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement SelectLocationFragment!")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        validNetwork = true
        useDynamicMap = auth.dynMap
        val symbols = DecimalFormatSymbols(Locale.US)
        symbols.decimalSeparator = '.'
        symbols.groupingSeparator = ','
        // US symbols force '.' as the decimal separator in every locale, with up to six fraction
        // digits and no trailing zeros: 45.1234567 formats as "45.123457" and 45.5 as "45.5".
        formatter = DecimalFormat("#.######", symbols)
        locationSet = false
        // Loaded once so that showInfoHint and hideInfoHint reuse the same animation objects.
        infoHideAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom)
        infoShowAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom)
        infoHintShownCount = 0
        validNetwork = true
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the hint text each time the fragment resumes, because arguments may be set
        // after the view was built.
        if (infoHint.isNotEmpty())
        {
            binding.tvInfo.text = infoHint
        }
        // Skipped while a permission request is pending, so the center button keeps its spinner
        // until the permission result arrives.
        if (!locationPermissionRequested)
        {
            enableCenterButton(true)
            locationPermissionRequested = false
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops GPS and network updates so the listeners do not keep running and resolving
        // locations while the screen is not shown.
        stopLocationListeners()
    }

    /**
     * Inflates the view, wires the buttons and the search text watcher, and starts loading the
     * map; the map's readiness callback draws the initial location later.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View
    {
        _binding = FragmentSelectLocationBinding.inflate(inflater, container, false)
        val root: View = binding.root
        if (useDynamicMap)
        {
            binding.ivStaticMap.visibility = View.GONE
        }
        else
        {
            binding.ivStaticMap.visibility = View.VISIBLE
        }
        // The map fragment must exist in the layout, or the non-null assertion throws; the map
        // arrives asynchronously, so updateMap runs again once it is ready to place the camera and
        // marker.
        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment!!.getMapAsync { googleMap ->
            map = googleMap
            placeSelected = true
            updateMap(location.lat, location.lng)
        }
        // Clickability is then set through enableCenterButton, which depends on searchType.
        binding.btnCenter.isClickable = false
        binding.btnCenter.setOnClickListener(this)
        // For searchType 3 there is no current-location button at all; enableCenterButton keeps it
        // hidden later too.
        if (searchType == 3)
        {
            binding.btnCenter.visibility = View.INVISIBLE
        }
        binding.btnSelect.setOnClickListener(this)
        if (searchType == 3)
        {
            enableCenterButton(false)
        }
        else
        {
            enableCenterButton(true)
        }
        // The pair (0,0) is treated as "no location" throughout, so the select button stays hidden
        // until a place is chosen.
        if (location.lat == 0.0 && location.lng == 0.0)
        {
            updateSelectButton(false)
        }
        binding.tvInfo.visibility = View.INVISIBLE
        binding.layoutSearch.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        binding.listSearch.setHasFixedSize(true)
        ViewCompat.setNestedScrollingEnabled(binding.listSearch, false)
        llm = NpaLinearLayoutManager(context)
        binding.listSearch.layoutManager = llm
        // The initial text is set before the watcher is attached below, so it does not start a
        // search.
        binding.etSearch.setText(location.displayText)
        binding.etSearch.hint = textHint
        // The hint appears on focus only when infoHint is not empty and has been shown fewer than
        // three times.
        binding.etSearch.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus -> if (hasFocus) if (infoHint.isNotEmpty()) if (infoHintShownCount < 3) showInfoHint() }
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int)
            {
                predictionJob?.cancel()
                // A change that inserts no characters (any deletion, even a single backspace)
                // resets the coordinates to (0,0) and hides select, so a stale place cannot be
                // submitted after editing.
                if (count == 0)
                {
                    updateSelectButton(false)
                    location.lat = 0.0
                    location.lng = 0.0
                }
                // hideInfoHint posts its view work to the UI thread itself, so calling it from a
                // background coroutine is allowed.
                if (binding.tvInfo.visibility == View.VISIBLE)
                {
                    CoroutineScope(Dispatchers.Default).launch {
                        hideInfoHint()
                    }
                }
                // Consumes the flag once; a programmatic setText therefore neither cancels the
                // in-flight request nor starts a new one.
                if (placeSelected) {
                    placeSelected = false
                    return
                }
                request?.cancel()
                // Only edits whose inserted and removed lengths differ by at most one start a
                // search: typing "a" (count 1, before 0) qualifies, while pasting "Paris" into an
                // empty box (count 5, before 0) does not.
                if (abs(count - before) <= 1)
                {
                    // Acts as a debounce: each keystroke cancels the previous job, so
                    // getPrediction runs only 1000 ms after the last qualifying keystroke, and
                    // never for deletions because of the count check.
                    predictionJob = CoroutineScope(Dispatchers.Default).launch {
                        if (count > 0)
                        {
                            delay(1000)
                            getPrediction()
                        }
                    }
                }
            }
            override fun afterTextChanged(s: Editable) {}
        })
        // Set up title on action bar
        if (activity is MainActivity)
        {
            val actionBar = (activity as MainActivity).supportActionBar
            if (actionBar != null)
            {
                // Falls back to the localized "location" string when no title was passed in.
                var searchTitle = actionBarTitle
                if (searchTitle.isEmpty())
                {
                    searchTitle = Utilities.getLocalizedString(context, R.string.location)
                }
                actionBar.title = searchTitle
            }
        }
        return root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // Clears any items the host added, so this screen shows no options menu while it is
        // resumed.
        menu.clear()
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view lifecycle, so the provider is removed automatically when the view is
        // destroyed.
        activity?.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // Cancelling after the binding is cleared still stops a pending getPrediction, which would
        // otherwise dereference the null binding.
        predictionJob?.cancel()
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Location operations
    // -----------------------------------------------------------------------------------------------------------------
    private fun sendLocationInformation(latitude: Double, longitude: Double) {
        // Resolves coordinates into city, region and country: if they lie within 100 m of the
        // cached geo position, the cached names are reused with the new coordinates; otherwise the
        // server is asked. Roughly 0.0008° of latitude is 89 m, so such a shift reuses the cache.
        val currentLocation = Location("")
        currentLocation.latitude = latitude
        currentLocation.longitude = longitude
        val storedLocation = Location("")
        storedLocation.latitude = auth.geoLat
        storedLocation.longitude = auth.geoLng
        // If current location is relatively close to the geolocated position, don't make another server call and use it
        if (storedLocation.distanceTo(currentLocation) <= 100)
        {
            location.city = auth.geoCity
            location.stateProv = auth.geoStateProv
            location.countryCode = auth.geoCountryCode
            location.lat = currentLocation.latitude
            location.lng = currentLocation.longitude
            setLocation(currentLocation = true, sendLocation = true)
            return
        }
        // Same formatting as the formatter field; 48.8566139 is sent as "48.856614".
        val symbols = DecimalFormatSymbols(Locale.US)
        symbols.decimalSeparator = '.'
        symbols.groupingSeparator = ','
        val formatter = DecimalFormat("#.######", symbols)
        // The coordinates go into the JSON as formatted strings, not as numbers.
        val json = JSONObject()
        try {
            json.put("lat", formatter.format(latitude))
            json.put("lng", formatter.format(longitude))
        } catch (_: JSONException) {}
        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, "user/location", json, true, false,
                object : VolleyResponseHandler() {
                    override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                        super.onResponse(status, jsonObject, jsonArray, params)
                        // Only status 1 updates anything; for other statuses, location keeps what
                        // it had and setLocation still runs and decides whether that is usable.
                        if (status == 1)
                        {
                            // Update the stored geo position and app credentials from the response
                            val tokens = try { jsonObject.getJSONObject("tokens") } catch (_: JSONException) { JSONObject() }
                            auth.jwt = try { tokens.getString("jwt") } catch (_: JSONException) { "" }
                            auth.jwtExpSecs = try { tokens.getInt("jwtExpSecs") } catch (_: JSONException) { 0 }
                            auth.xsrf = try { tokens.getString("xsrf") } catch (_: JSONException) { "" }
                            auth.wsat = try { tokens.getString("wsat") } catch (_: JSONException) { "" }
                            val city = try { jsonObject.getString("city") } catch (_: JSONException) { "" }
                            auth.geoCity = city
                            location.city = city
                            val stateProv = try { jsonObject.getString("stateProv") } catch (_: JSONException) { "" }
                            auth.geoStateProv = stateProv
                            location.stateProv = stateProv
                            val countryCode = try { jsonObject.getString("countryCode") } catch (_: JSONException) { "" }
                            auth.geoCountryCode = countryCode
                            location.countryCode = countryCode
                            // The server's coordinates replace the device's; a missing lat or lng
                            // becomes 0.0, which setLocation then rejects.
                            val lat = try { jsonObject.getDouble("lat") } catch (_: JSONException) { 0.0 }
                            auth.geoLat = lat
                            location.lat = lat
                            val lng = try { jsonObject.getDouble("lng") } catch (_: JSONException) { 0.0 }
                            auth.geoLng = lng
                            location.lng = lng
                        }
                        // Runs for every status, so the center button's spinner is cleared in both
                        // outcomes.
                        setLocation(currentLocation = true, sendLocation = true)
                    }
                })
    }

    /**
     * Accepts the current location model and, when currentLocation is true, rebuilds its display
     * text from searchLevel and notifies the parent if asked; either way the map is redrawn.
     * Rejected locations only clear locationSet and restore the center button.
     */
    private fun setLocation(currentLocation: Boolean, sendLocation: Boolean) {
        // Rejects only when both coordinates are exactly zero, or when both country code and city
        // are empty; lat 0.0 with lng 5.0 passes this check.
        if ((location.lat == 0.0 && location.lng == 0.0) || (location.countryCode.isEmpty() && location.city.isEmpty()))
        {
            locationSet = false
            enableCenterButton(true)
            return
        }
        locationSet = true
        if (currentLocation)
        {
            var displayText = ""
            // Level 2 shows only the country and clears city and region; level 1 shows the region
            // (plus the country for "regions"); any other value builds the text from the city.
            when (location.searchLevel) {
                2 -> {
                    location.displayText = location.country
                    location.city = ""
                    location.stateProv = ""
                }
                1 -> {
                    if (location.stateProv.isNotEmpty())
                    {
                        displayText = location.stateProv
                        if (acsTypes == "regions")
                        {
                            if (location.country.isNotEmpty()) displayText += Utilities.getLocalizedString(context!!, R.string.list_separator) + location.country
                        }
                    }
                    else
                    {
                        displayText = location.country
                    }
                    location.displayText = displayText
                    location.city = ""
                }
                else -> {
                    // Example with acsTypes "regions", city "A", region "B", country "C": the text
                    // becomes "A", separator, "B", separator, "C"; without "regions" it is just
                    // "A".
                    displayText = if (location.city.isNotEmpty())
                    {
                        var cityText = location.city
                        if (acsTypes == "regions")
                        {
                            if (location.stateProv.isNotEmpty()) cityText += Utilities.getLocalizedString(context!!, R.string.list_separator) + location.stateProv
                            if (location.country.isNotEmpty()) cityText += Utilities.getLocalizedString(context!!, R.string.list_separator) + location.country
                        }
                        cityText
                    }
                    else if (location.stateProv.isNotEmpty())
                    {
                        if (acsTypes == "regions")
                        {
                            if (location.country.isNotEmpty()) location.stateProv + Utilities.getLocalizedString(context!!, R.string.list_separator) + location.country else location.stateProv
                        }
                        else
                        {
                            location.stateProv
                        }
                    }
                    else
                    {
                        location.country
                    }
                    location.displayText = displayText
                }
            }
            // The server reply can arrive after the view is destroyed, so the text box is touched
            // only while the binding exists.
            if (_binding != null)
            {
                // An empty display text is replaced by the localized "current location" label.
                binding.etSearch.setText(if (location.displayText.isNotEmpty()) location.displayText else Utilities.getLocalizedString(context, R.string.search_current_location))
            }
            if (sendLocation)
            {
                // Sends the location to the parent right away, before the map is redrawn.
                sendSelectedLocation()
            }
            // Both branches redraw the map, but only this one rewrites displayText; the else path
            // keeps whatever text is already stored.
            updateMap(location.lat, location.lng)
        }
        else
        {
            updateMap(location.lat, location.lng)
        }
        // Restores the button from its spinner state after any accepted location.
        enableCenterButton(true)
    }

    /**
     * Puts the display text into the search box and moves the camera and a red marker to the given
     * point; if either coordinate is exactly zero, no marker is drawn and select is hidden.
     */
    private fun updateMap(newLocationLat: Double, newLocationLong: Double) {
        if (_binding == null) return
        // Set before setText so the text watcher treats this change as programmatic and skips the
        // search.
        placeSelected = true
        binding.etSearch.setText(location.displayText)
        // The old marker is removed only if a marker was placed before; placeMarker is then reset
        // either way.
        place?.let { placeMarker?.remove() }
        placeMarker = null
        if (newLocationLat == 0.0 || newLocationLong == 0.0)
        {
            updateSelectButton(false)
        }
        else
        {
            // The map is null until getMapAsync completes; then camera and marker are skipped, but
            // the select button still updates.
            val currLoc = map
            currLoc?.let {
                it.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(newLocationLat, newLocationLong), zoomLevel.toFloat()))
                place = MarkerOptions().position(LatLng(newLocationLat, newLocationLong)).title(location.displayText)
                placeMarker = it.addMarker(place!!)
                placeMarker?.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
            }
            // The button still appears only if validLocation also holds.
            updateSelectButton(true)
        }
        // True only on the first call, so focus and the soft keyboard are requested once per
        // fragment instance.
        if (requestFocus)
        {
            binding.etSearch.requestFocus()
            requestFocus = false
            val inputManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputManager?.showSoftInput(binding.etSearch, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Shows the select button only when the caller enables it and the location has coordinates and
     * a country code; otherwise removes it from the layout.
     */
    fun updateSelectButton(enabled: Boolean) {
        if (_binding != null)
        {
            if (enabled && validLocation())
            {
                binding.btnSelect.visibility = View.VISIBLE
                // Context.getColor exists from API 23; older versions use Resources.getColor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    binding.btnSelect.setBackgroundColor(context.getColor(R.color.btnBackground))
                }
                else
                {
                    binding.btnSelect.setBackgroundColor(resources.getColor(R.color.btnBackground))
                }
            }
            else
            {
                binding.btnSelect.visibility = View.GONE
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Decides between reusing the cached geo position and getting a fresh fix, then hides
            // the keyboard and the suggestion list.
            R.id.btnCenter -> {
                var location: Location? = null
                try {
                    // Reads the last fix from the best enabled provider; any exception, including
                    // a null activity failing the cast, leaves location null.
                    val locationManager = activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    val provider = locationManager.getBestProvider(Criteria(), true)
                    if (provider != null)
                    {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        {
                            location = locationManager.getLastKnownLocation(provider)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                var isMock = false
                if (location != null)
                {
                    // Mock detection uses isMock from Android 12 and isFromMockProvider before it.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && location.isMock) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && location.isFromMockProvider))
                    {
                        isMock = true
                    }
                }
                val storedLocation = Location("")
                storedLocation.latitude = auth.geoLat
                storedLocation.longitude = auth.geoLng
                // A new fix is needed when there is no fix, it is mocked, it is over 100 m from
                // the cached position, or it is older than 600000 ms; a fix 11 minutes old (660000
                // ms) qualifies.
                if (location == null || isMock || (storedLocation.distanceTo(location) > 100) || (System.currentTimeMillis() - location.time > (10 * 60 * 1000)))
                {
                    // Only the coarse permission is checked here; retrieveLocation then registers
                    // GPS updates only if fine permission is also granted.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    {
                        enableCenterButton(false)
                        retrieveLocation()
                    }
                    else
                    {
                        // When a rationale should be shown, only an alert appears and no
                        // permission request is made.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION))
                        {
                            activity?.let { Utilities.displayPermissionAlert(it, Utilities.getLocalizedString(context, R.string.and_location_perm_app_desc)) }
                            enableCenterButton(true)
                            binding.btnCenter.isEnabled = true
                        }
                        else
                        {
                            // The flag keeps onResume from re-enabling the button while the system
                            // permission dialog is up.
                            locationPermissionRequested = true
                            enableCenterButton(false)
                            requestMultiplePermissions.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
                        }
                    }
                }
                else
                {
                    // The fix is recent and near the cache, so the cached names and cached
                    // coordinates are used, not the fix's own coordinates.
                    this.location.city = auth.geoCity
                    this.location.stateProv = auth.geoStateProv
                    this.location.countryCode = auth.geoCountryCode
                    this.location.lat = auth.geoLat
                    this.location.lng = auth.geoLng
                    enableCenterButton(true)
                    setLocation(currentLocation = true, sendLocation = true)
                }
                placeSelected = true
                // Runs after either branch, but only while the view exists.
                if (_binding != null)
                {
                    hideKeyboard()
                    binding.layoutResults.visibility = View.GONE
                    updateSelectButton(true)
                }
            }
            R.id.btnSelect -> sendSelectedLocation()
        }
    }

    /**
     * With searchType 3 the button and spinner are always hidden; otherwise disabling swaps the
     * button for the progress spinner, which marks a lookup in progress.
     */
    private fun enableCenterButton(enable: Boolean) {
        if (_binding != null)
        {
            if (searchType == 3)
            {
                binding.btnCenter.visibility = View.INVISIBLE
                binding.progressBar.visibility = View.INVISIBLE
            }
            else
            {
                binding.btnCenter.isClickable = enable
                if (enable)
                {
                    binding.btnCenter.visibility = View.VISIBLE
                    binding.progressBar.visibility = View.INVISIBLE
                }
                else
                {
                    binding.btnCenter.visibility = View.INVISIBLE
                    binding.progressBar.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun sendSelectedLocation() {
        // Stops the pending auto-hide before the parent takes over.
        infoJob?.cancel()
        iSelectLocationFragment.sendSelectedLocation(location, filterList)
    }

    /**
     * Registered as a property initializer, which satisfies the rule that result launchers are
     * registered before the fragment starts. Only the first fine or coarse entry in the result map
     * decides: granted starts retrieveLocation, denied leaves the button enabled with no lookup.
     */
    private val requestMultiplePermissions: ActivityResultLauncher<Array<String>> = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
        locationPermissionRequested = false
        var first = true
        permissions.entries.forEach {
            if ((it.key == Manifest.permission.ACCESS_FINE_LOCATION || it.key == Manifest.permission.ACCESS_COARSE_LOCATION) && first)
            {
                if (_binding != null)
                {
                    enableCenterButton(true)
                    if (it.value) retrieveLocation() else binding.btnCenter.isEnabled = true
                }
                first = false
            }
        }
    }

    /**
     * Gets a location for the center button: a non-mock last known fix is resolved at once;
     * otherwise GPS and network listeners are registered and the first accurate update is
     * resolved.
     */
    private fun retrieveLocation()
    {
        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val criteria = Criteria()
        val bestProvider = locationManager?.getBestProvider(criteria, true)
        // With no enabled provider, the button is made unclickable and disabled, and no lookup
        // happens.
        if (bestProvider == null)
        {
            enableCenterButton(false)
            if (_binding != null)
            {
                binding.btnCenter.isEnabled = false
            }
        }
        if (bestProvider != null)
        {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                // Unlike onClick, no age or distance check is applied; any non-mock last fix is
                // resolved.
                val location = locationManager?.getLastKnownLocation(bestProvider)
                var isMock = false
                if (location != null)
                {
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && location.isMock) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && location.isFromMockProvider))
                    {
                        isMock = true
                    }
                }
                // A mocked fix ends the lookup with an alert instead of being used.
                if (isMock)
                {
                    Utilities.displayAlert(context, Utilities.getLocalizedString(context, R.string.mock_location_alert), false, "")
                    enableCenterButton(true)
                    return
                }
                if (location != null)
                {
                    sendLocationInformation(location.latitude, location.longitude)
                }
                else
                {
                    // When neither provider is enabled, no listener is registered.
                    var gpsEnabled = false
                    var networkEnabled = false
                    locationManager?.apply {
                        if (isProviderEnabled(LocationManager.GPS_PROVIDER))
                        {
                            gpsEnabled = true
                            gpsListener = object : LocationListener {
                                override fun onLocationChanged(newLocation: Location) {
                                    updateUserLocation(newLocation)
                                }

                                @Deprecated("Deprecated in Java")
                                override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
                                }

                                override fun onProviderEnabled(provider: String) {}
                                override fun onProviderDisabled(provider: String) {}
                            }
                        }
                        if (isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                        {
                            networkEnabled = true
                            networkListener = object : LocationListener {
                                override fun onLocationChanged(newLocation: Location) {
                                    updateUserLocation(newLocation)
                                }

                                @Deprecated("Deprecated in Java")
                                override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
                                }

                                override fun onProviderEnabled(provider: String) {}
                                override fun onProviderDisabled(provider: String) {}
                            }
                        }
                        if (gpsEnabled || networkEnabled)
                        {
                            if (gpsEnabled && gpsListener != null)
                            {
                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                                {
                                    // Asks for updates at most every 250 ms with no minimum
                                    // distance; GPS needs fine permission, so with only coarse
                                    // permission just the network listener runs.
                                    requestLocationUpdates(LocationManager.GPS_PROVIDER, 250, 0f, gpsListener!!)
                                }
                            }
                            if (networkEnabled && networkListener != null)
                            {
                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                                {
                                    requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 250, 0f, networkListener!!)
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // Reached when coarse permission is missing at this point.
                Utilities.displayAlert(context, Utilities.getLocalizedString(context, R.string.unable_to_geolocate), false)
                enableCenterButton(true)
            }
        }
    }

    /**
     * Accepts a fix only if its accuracy radius is at most 2100 m; a 3000 m fix is ignored and the
     * listeners keep running.
     */
    private fun updateUserLocation(newLocation: Location) {
        if (newLocation.accuracy <= 2100)
        {
            if (locationManager != null)
            {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    // Both listeners are removed before resolving, so later updates do not trigger
                    // further resolutions.
                    stopLocationListeners()
                }
            }
            sendLocationInformation(newLocation.latitude, newLocation.longitude)
        }
    }

    /**
     * Uses its own LocationManager lookup, so it also works when retrieveLocation never ran; each
     * removal needs the permission its provider was registered with, and any exception is ignored.
     */
    private fun stopLocationListeners() {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            if (gpsListener != null)
            {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    locationManager.removeUpdates(gpsListener!!)
                }
            }
            if (networkListener != null)
            {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    locationManager.removeUpdates(networkListener!!)
                }
            }
        } catch (_: Exception) {}
    }

    /**
     * Slides the hint in, counts the showing toward the three-time limit, and schedules an
     * automatic hide after 15 seconds.
     */
    private fun showInfoHint()
    {
        binding.tvInfo.startAnimation(infoShowAnim)
        binding.tvInfo.visibility = View.VISIBLE
        ++infoHintShownCount
        infoJob = CoroutineScope(Dispatchers.Default).launch {
            delay(15000)
            hideInfoHint()
        }
    }

    /**
     * May be called from background coroutines; the visibility check runs on the calling thread,
     * and the animation and visibility change are posted to the UI thread.
     */
    fun hideInfoHint()
    {
        if (_binding == null) return
        if (binding.tvInfo.visibility == View.VISIBLE)
        {
            activity?.runOnUiThread {
                infoJob?.cancel()
                binding.tvInfo.startAnimation(infoHideAnim)
                binding.tvInfo.visibility = View.INVISIBLE
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Keyboard operations
    // -----------------------------------------------------------------------------------------------------------------
    private fun hideKeyboard() {
        // The focused view can be null after clearFocus, so the resulting NullPointerException is
        // caught and the keyboard stays as it is.
        if (_binding == null) return
        binding.etSearch.clearFocus()
        try {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(requireActivity().currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (_: NullPointerException) {
        }
    }


    // -----------------------------------------------------------------------------------------------------------------
    // LocationPredictionCompleteListener
    // -----------------------------------------------------------------------------------------------------------------
    override fun onLocationSelected(prediction: AutocompletePrediction) {
        // A prediction with an empty locationId is ignored; otherwise its details come from the
        // events endpoint for searchType 1 and from the users endpoint for all others, always with
        // fixed zero coordinates.
        if (prediction.locationId.isNotEmpty())
        {
            val api = if (searchType == 1)
            {
                "events/location/details?locationId=" + prediction.locationId + "&lat=0&lng=0"
            }
            else
            {
                "users/search/location/details?locationId=" + prediction.locationId + "&lat=0&lng=0"
            }
            VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.GET, api, null, false, true,
                    object : VolleyResponseHandler() {
                        override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                            super.onResponse(status, jsonObject, jsonArray, params)
                            // A non-success status is dropped without a message, so the previous
                            // selection stays.
                            if (status == 1) { storeLocation(jsonObject) }
                        }
                    })
        }
    }

    private fun storeLocation(jsonObject: JSONObject) {
        // Each field is overwritten only when present in the reply; a missing key leaves the
        // previous value in place.
        try {
            location.locationId = jsonObject.getString("locationId")
        } catch (_: JSONException) {}
        try {
            location.lat = jsonObject.getDouble("lat")
        } catch (_: JSONException) {}
        try {
            location.lng = jsonObject.getDouble("lng")
        } catch (_: JSONException) {}
        try {
            location.city = jsonObject.getString("city")
        } catch (_: JSONException) {}
        try {
            location.stateProv = jsonObject.getString("stateProv")
        } catch (_: JSONException) {}
        try {
            location.country = jsonObject.getString("country")
        } catch (_: JSONException) {}
        try {
            location.countryCode = jsonObject.getString("countryCode")
        } catch (_: JSONException) {}
        try {
            location.searchLevel = jsonObject.getInt("searchlocation.searchLevel")
        } catch (_: JSONException) {}

        // Requires nonzero coordinates and a country code before the selection is applied;
        // otherwise a generic error is shown.
        if (validLocation())
        {
            // Set before setLocation, whose updateMap puts displayText into the search box, so
            // that text does not start a new search.
            placeSelected = true
            try {
                location.displayText = jsonObject.getString("displayText")
            } catch (_: JSONException) {}
            if (_binding == null) return
            binding.layoutResults.visibility = View.GONE
            // With currentLocation false, setLocation only redraws the map and keeps the server's
            // displayText; the parent learns of this choice when Select is pressed.
            setLocation(currentLocation = false, sendLocation = true)
            hideKeyboard()
            updateSelectButton(true)
        }
        else
        {
            Utilities.displayAlert(context, Utilities.getLocalizedString(context, R.string.api_generic_error), false)
        }
    }

    /**
     * Requires both coordinates to be nonzero and a country code; a point on the equator (lat 0.0)
     * fails this check.
     */
    private fun validLocation(): Boolean {
        return (location.lat != 0.0 && location.lng != 0.0 && location.countryCode.isNotEmpty())
    }

    // -----------------------------------------------------------------------------------------------------------------
    // AutocompletePredictions Volley
    // -----------------------------------------------------------------------------------------------------------------
    fun displayResults(visible: Boolean, suggestionArray: ArrayList<AutocompletePrediction>) {
        // Each call with visible true builds a new adapter; the visibility change is posted to the
        // UI thread, and a call with visible false changes nothing.
        if (visible) {
            mAdapter = LocationPredictionAdapter(context, suggestionArray, this)
            if (_binding != null) {
                binding.listSearch.adapter = mAdapter
            }
        }
        activity?.runOnUiThread {
            if (visible && _binding != null) {
                binding.layoutResults.visibility = if (visible) View.VISIBLE else View.GONE
                updateSelectButton(visible)
            }
        }
    }

    override fun getPredictionText(): String {
        // Reads the binding directly, so it throws if called after the view is destroyed.
        return binding.etSearch.text?.toString() ?: ""
    }

    fun getPrediction() {
        // Posted to the UI thread because the debounce coroutine calls it from
        // Dispatchers.Default.
        activity?.runOnUiThread (Runnable {
            val length = binding.etSearch.text?.length ?: 0
            binding.layoutResults.visibility = View.GONE
            updateSelectButton(true)
            mAdapter?.clearList()
            // One character or less hides the list and sends no request.
            if (length <= 1) return@Runnable
            // The query is URL-encoded as UTF-8, so "New York" is sent as "New+York".
            val query = try {
                URLEncoder.encode(binding.etSearch.text?.toString() ?: "", "UTF-8")
            } catch (_: UnsupportedEncodingException) {
                binding.etSearch.text?.toString() ?: ""
            }
            // searchType picks the endpoint: 1 events, 2 user location (with optional llcc), 3
            // travel, any other value the user search endpoint.
            val api = if (searchType == 1)
            {
                "events/location/autocomplete?query=$query"
            }
            else if (searchType == 2)
            {
                var bizApi = "user/location/autocomplete?query=$query"
                if (lockedCountry.isNotEmpty())
                    bizApi += "&llcc=$lockedCountry"
                bizApi
            }
            else if (searchType == 3)
            {
                "user/location/travel/autocomplete?query=$query"
            }
            else
            {
                "users/search/location/autocomplete?query=$query"
            }
            // Stored so that the next keystroke can cancel this request before a newer one is
            // sent.
            request = VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.GET, api, null, true, true,
                    object : VolleyResponseHandler() {
                    override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                        super.onResponse(status, jsonObject, jsonArray, params)
                        if (status == 1)
                        {
                            try {
                                val predictions = ArrayList<AutocompletePrediction>()
                                val len = jsonArray.length()
                                for (ii in 0 until len)
                                {
                                    // An element that is not an object becomes an empty prediction
                                    // rather than ending the loop.
                                    val locationJson = try { jsonArray.getJSONObject(ii) } catch (_: JSONException) { JSONObject() }
                                    val prediction = AutocompletePrediction()
                                    try {
                                        prediction.label = locationJson.getString("label") } catch (_: JSONException) {}
                                    try { prediction.locationId = locationJson.getString("locationId") } catch (_: JSONException) {}
                                    try { prediction.countryCode = locationJson.getString("countryCode") } catch (_: JSONException) {}
                                    predictions.add(prediction)
                                }
                                // An empty result becomes a single "no results" entry, so the list
                                // still appears.
                                if (predictions.size == 0)
                                {
                                    val prediction = AutocompletePrediction()
                                    prediction.label = Utilities.getLocalizedString(context, R.string.search_no_results)
                                    predictions.add(prediction)
                                }
                                displayResults(true, predictions)
                            } catch (_: JSONException) {}
                        }
                        else
                        {
                            // On failure, an alert is shown and the list shows the same "no
                            // results" entry.
                            Utilities.displayAlert(context, Utilities.getLocalizedString(context, R.string.api_generic_error), false)
                            val predictions = ArrayList<AutocompletePrediction>()
                            val prediction = AutocompletePrediction()
                            prediction.label = Utilities.getLocalizedString(context, R.string.search_no_results)
                            predictions.add(prediction)
                            displayResults(true, predictions)
                        }
                    }
                })
        })
    }
}
