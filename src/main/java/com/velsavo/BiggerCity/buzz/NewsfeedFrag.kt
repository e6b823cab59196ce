/*
 * Shows a scrolling feed of activity items in a RecyclerView. The items come from one of three
 * stream endpoints picked by the Bundle argument, or from a single activity when an activityId
 * argument is present. populateNewsfeedList builds the request URL from paging and filter
 * parameters, sends a GET through VolleyRestClient and parses each JSON item with storeJsonData
 * into newsfeedArray. A refresh then replaces the adapter and an append extends it, while the
 * scroll listener, the swipe-refresh layout and the refresh button all feed into that same loader.
 * The nearby feed adds location gating (permission prompts, GPS checks, location timeouts,
 * mock-location detection), coordinated through the IBuzzListener found in onCreate. The
 * updatingList flag drops an append while a request is pending, whereas a refresh clears the flag
 * and cancels the earlier request.
 */
package com.velsavo.BiggerCity.buzz

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.google.android.gms.ads.AdRequest
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.NewsfeedAdapter
import com.velsavo.BiggerCity.adapters.NewsfeedAdapter.NewsfeedItemViewHolder
import com.velsavo.BiggerCity.citizens.CitizensGridFrag
import com.velsavo.BiggerCity.databinding.FragmentNewsfeedBinding
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.reactions.ReactionModel
import com.velsavo.BiggerCity.reactions.ReactionsDialogFragment
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.NpaLinearLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements NewsfeedAdapter.NewsfeedListener, so item taps, reactions and footer buttons in the
 * adapter call back here; most of those callbacks just forward to iBuzzListener when it is set.
 */
class NewsfeedFrag : BaseFragment(), NewsfeedAdapter.NewsfeedListener {
    /**
     * Non-empty only when the arguments carry an activityId string; that turns on singleActivity
     * and makes the request go to stream/activity/<id> with no paging or filters.
     */
    private var activityId = ""
    /**
     * Set once in onCreate to global, nearby or favorites, and left empty for any other type
     * value; it is compared against iBuzzListener.getFragName() before each load and turns on the
     * nearby-only location handling.
     */
    override var fragName = ""
        private set
    /**
     * Base endpoint path; populateNewsfeedList appends ?top=20, the paging parameter and the
     * filter parameters to it.
     */
    var restCall = ""
    var singleActivity = false
    var isTablet = false

    /**
     * Its isScrollEnabled is switched off when a swipe refresh starts and back on when a load
     * finishes or aborts, so the list can't be dragged mid-refresh.
     */
    var mLayoutManager: NpaLinearLayoutManager? = null
    var adRequest: AdRequest? = null
    var adapter: NewsfeedAdapter? = null
    /**
     * Replaced by a new list on each populateNewsfeedList call and filled by storeJsonData; on
     * refresh it becomes the list handed to the new adapter, on append it is passed to
     * appendActions.
     */
    var newsfeedArray = ArrayList<ActivityModel>()
    /**
     * The last feed request; it is cancelled before a new one is issued and when
     * citizenLocationReady forces a reload.
     */
    var request: Request<*>? = null
    var format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

    private var iBuzzListener: IBuzzListener? = null
    /**
     * Becomes true once a page returns fewer than 20 items or a single activity loads, which stops
     * the scroll listener from paging and adding the footer; each refresh resets it.
     */
    private var endOfList = false
    /**
     * True while a feed request is outstanding; it blocks appends, swipe refreshes and refreshList
     * until the response callback clears it.
     */
    private var updatingList = false
    /**
     * Set by the refresh button when the list is not at its top; the scroll listener then starts
     * the refresh once the first visible position reaches 0.
     */
    private var refreshClicked = false
    /**
     * Time of the last refresh; updateRefreshView keeps the refresh button hidden until 300000 ms
     * (five minutes) have passed since then.
     */
    private var loadDate = Date()
    /**
     * Makes onRequestPermissionResult act only once for the lifetime of this fragment instance.
     */
    private var permissionHandled = false
    /**
     * Guards citizenLocationReady so a location fix triggers at most one reload; failure paths set
     * it back to false so a later fix can reload again.
     */
    private var locationFound = false

    // Requesting multiple permissions
    private val requestMultiplePermissions = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
        for ((key, value) in permissions) {
            // The result map holds both location keys. Because onRequestPermissionResult sets
            // permissionHandled, it is called once, with whether either location key was granted.
            if (key == Manifest.permission.ACCESS_FINE_LOCATION || key == Manifest.permission.ACCESS_COARSE_LOCATION) {
                if (!permissionHandled && fragName.isNotEmpty() && fragName.contentEquals("nearby")) {
                    // containsValue looks across both location keys, so fine denied with coarse
                    // granted still passes true.
                    onRequestPermissionResult(permissions.filterKeys { it == Manifest.permission.ACCESS_FINE_LOCATION || it == Manifest.permission.ACCESS_COARSE_LOCATION }.containsValue(true))
                }
            }
        }
    }
    /**
     * Backing field for binding; it is null before onCreateView and after onDestroyView, and the
     * network callbacks check it before touching views.
     */
    private var _binding: FragmentNewsfeedBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    val binding get() = _binding!!

    /**
     * Assigned in onAttach; because getContext is overridden to return it, any use of context
     * before attach throws UninitializedPropertyAccessException.
     */
    lateinit var ctx: Context

    /** Called when the fragment attaches to the context  */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
    }

    /**
     * Returns the non-null ctx, so the rest of the class uses context without null checks; ctx is
     * never cleared, so this keeps returning the last attached context.
     */
    override fun getContext(): Context {
        return ctx
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Retrieve Fragment Setup Information
        val args = arguments
        // Falls back to TYPE_GLOBAL when there are no arguments or the key is absent.
        val ftype = args?.getInt(BUNDLE_INDEX, TYPE_GLOBAL) ?: TYPE_GLOBAL
        when (ftype) {
            TYPE_GLOBAL -> {
                restCall = "stream/activities/global"
                fragName = "global"
            }
            TYPE_NEARBY -> {
                restCall = "stream/activities/nearby"
                fragName = "nearby"
            }
            TYPE_FAVORITES -> {
                restCall = "stream/activities/favorites"
                fragName = "favorites"
            }
        }
        format.timeZone = TimeZone.getTimeZone("gmt")
        // A missing activityId argument gives an empty string, which keeps the fragment in feed
        // mode.
        activityId = arguments?.getString("activityId") ?: ""
        if (activityId.isNotEmpty()) {
            singleActivity = true
        }
        endOfList = false
        updatingList = false

        //Make sure that container activity implement the callback interface
        try {
            // In single-activity mode the listener is the hosting context; otherwise it is the
            // parent of the parent fragment. A null target casts to null rather than failing,
            // leaving iBuzzListener unset.
            iBuzzListener = if (singleActivity) {
                context as IBuzzListener?
            } else {
                parentFragment?.parentFragment as IBuzzListener?
            }
        } catch (e: ClassCastException) {
            // Rethrows with a message naming whichever object was expected to implement the
            // interface.
            if (!singleActivity) {
                throw ClassCastException("${parentFragment?.parentFragment} must implement BuzzListener!")
            } else {
                throw ClassCastException("$context must implement BuzzListener!")
            }
        } catch (e: NullPointerException) {
            //Do Nothing
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        _binding = FragmentNewsfeedBinding.inflate(inflater, container, false)
        val rootView: View = binding.root
        // Read from a boolean resource, so the value follows the device's resource qualifiers.
        isTablet = resources.getBoolean(R.bool.isTablet)
        // The empty-state layout starts hidden; Context.getColor exists only from API 23 (M), so
        // older releases use the Resources.getColor overload.
        binding.layoutNoneFound.root.visibility = View.INVISIBLE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            binding.layoutNoneFound.root.setBackgroundColor(context.getColor(R.color.listBackground))
        } else {
            binding.layoutNoneFound.root.setBackgroundColor(resources.getColor(R.color.listBackground))
        }
        // Hidden until displayFilterList finds active filters; tapping it asks the listener to
        // open the filter screen.
        binding.tvFilterList.visibility = View.GONE
        binding.tvFilterList.isClickable = true
        binding.tvFilterList.setOnClickListener {
            if (iBuzzListener != null) {
                iBuzzListener!!.filterButtonPressed()
            }
        }
        binding.layoutSwipeRefresh.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorAccent,
                R.color.colorRed)
        // A swipe while a request is pending does nothing here, and the spinner stays until that
        // request's callback turns it off.
        binding.layoutSwipeRefresh.setOnRefreshListener {
            if (!updatingList) {
                if (mLayoutManager != null) {
                    mLayoutManager!!.isScrollEnabled = false
                }
                refreshList()
            }
        }
        mLayoutManager = NpaLinearLayoutManager(context)
        mLayoutManager!!.orientation = RecyclerView.VERTICAL
        binding.recyclerNewsfeed.layoutManager = mLayoutManager
        binding.recyclerNewsfeed.itemAnimator = DefaultItemAnimator()
        binding.recyclerNewsfeed.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Runs on every scroll step and handles four jobs in order: a deferred refresh, the
            // floating button, paging, and the footer tile.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Completes a refresh that the refresh button postponed until
                // smoothScrollToPosition(0) brought the first item into view.
                if (refreshClicked) {
                    if (mLayoutManager != null &&
                            mLayoutManager!!.findFirstVisibleItemPosition() == 0) {
                        refreshClicked = false
                        refreshList()
                        return
                    }
                }

                //Determine Button Show/Hide
                if (fragName != "favorites") {
                    if (iBuzzListener != null) {
                        if (dy < 0 && !iBuzzListener!!.fabIsShown()) {
                            iBuzzListener!!.updateFab(true)
                        } else if (dy > 0 && iBuzzListener!!.fabIsShown()) {
                            iBuzzListener!!.updateFab(false)
                        }
                    }
                }
                // Item limit for lower member levels before the footer tile is appended
                val maxCnt = if (iBuzzListener != null) {
                    if (iBuzzListener!!.getMemberLevel() < 20 &&
                            !Authentication(context)
                                    .isAdTimeStampExpired("biggercityBuzzAdTimeStamp")) {
                        240
                    } else {
                        40
                    }
                } else {
                    40
                }
                if (!endOfList && mLayoutManager != null) {
                    val visibleItemCount = mLayoutManager!!.childCount
                    val totalItemCount = mLayoutManager!!.itemCount
                    val pastVisiblesItems = mLayoutManager!!.findFirstVisibleItemPosition()
                    if (adapter != null && iBuzzListener != null && adapter!!.itemCount > 0) {
                        // Level 20 and above page until 500 items; lower levels page until maxCnt,
                        // so level 10 with maxCnt 40 stops paging at 40 items.
                        if ((iBuzzListener!!.getMemberLevel() >= 20 &&
                                        adapter!!.itemCount < 500) ||
                                (iBuzzListener!!.getMemberLevel() < 20 &&
                                        adapter!!.itemCount < maxCnt)) {
                            // Pages when the last visible position reaches 80% of the list: with
                            // 20 items, 8 visible starting at position 8 gives 16 >= 16, so the
                            // next page loads.
                            if (visibleItemCount + pastVisiblesItems >= totalItemCount * 0.80) {
                                populateNewsfeedList(POP_NEWSFEED_APPEND)
                                return
                            }
                        }
                    }
                    // Appends one footer tile, flagged footer = true, when a member below level 20
                    // has reached maxCnt; isFooterPresent keeps it from being added twice.
                    if (adapter != null && iBuzzListener!!.getMemberLevel() < 20 && adapter!!.itemCount >= maxCnt && !adapter!!.isFooterPresent()) {
                        val adTile = ActivityModel()
                        adTile.footer = true
                        val authentication = Authentication(context)
                        // The tile offers the watch-ad option only when the timestamp has expired,
                        // there are at most 100 items and ads are not DISABLED; for example, 40
                        // items with ads enabled and an expired stamp gives true.
                        if (authentication.isAdTimeStampExpired("biggercityBuzzAdTimeStamp")) {
                            var displayAdFooter = false
                            if (adapter != null) {
                                displayAdFooter =
                                        adapter!!.itemCount <= 100 &&
                                                authentication.ads != Globals.Ads.DISABLED
                            }
                            adTile.displayWatchAd = displayAdFooter
                        } else {
                            adTile.displayWatchAd = false
                        }
                        if (adapter != null) {
                            adapter!!.appendActions(arrayListOf(adTile))
                        }
                    }
                }
            }
        })
        // The list does not pass nested scroll events to a scrolling parent.
        ViewCompat.setNestedScrollingEnabled(binding.recyclerNewsfeed, false)
        // Hides both the empty-state and getting-location layouts before the first load.
        setBackgroundView(CitizensGridFrag.BackgroundViewType.NONE)
        // The global and favorites feeds load at once, while nearby waits for coarse permission
        // and enabled GPS. A single activity loads only when no adapter survives from an earlier
        // view, and onViewCreated reattaches one that does.
        if (!singleActivity) {
            if (fragName != "nearby") {
                populateNewsfeedList(POP_NEWSFEED_REFRESH)
            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    iBuzzListener != null && iBuzzListener!!.getIsGPSEnabled()) {
                populateNewsfeedList(POP_NEWSFEED_REFRESH)
            }
        } else if (adapter == null) {
            populateNewsfeedList(POP_NEWSFEED_REFRESH)
        }

        //Setup Theme Buttons
        binding.fabRefresh.hide()
        binding.fabRefresh.setOnClickListener { view: View? ->
            if (_binding != null) {
                // Posting sets the spinner after the current layout pass, and the inner _binding
                // check covers a view destroyed in between.
                binding.layoutSwipeRefresh?.post {
                    _binding?.layoutSwipeRefresh?.isRefreshing = true
                }
            }
            updateRefreshView(true)
            // When the list is scrolled down, it first scrolls to the top and lets the scroll
            // listener refresh on arrival; otherwise it loads right away through
            // populateNewsfeedList, not refreshList.
            if (adapter != null && adapter!!.itemCount > 0 &&
                    (mLayoutManager == null || mLayoutManager!!.findFirstVisibleItemPosition() != 0)) {
                refreshClicked = true
                binding.recyclerNewsfeed.smoothScrollToPosition(0)
            } else {
                populateNewsfeedList(POP_NEWSFEED_REFRESH)
            }
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Re-checks the five-minute rule on return, since time may have passed while the fragment
        // was paused.
        updateRefreshView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding here makes later callbacks and helpers that check _binding stop
        // touching views.
        _binding = null
    }

    /**
     * Entry point for swipe and scroll refreshes; it also plays the listener's refresh effect
     * after starting the load.
     */
    fun refreshList() {
        if (!updatingList) {
            if (fragName.contentEquals("nearby")) {
                // In the nearby feed, loading needs GPS on and a location permission; every branch
                // below stops the spinner and returns without loading.
                if (!iBuzzListener!!.getIsGPSEnabled() || ContextCompat.checkSelfPermission(
                                context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(
                                context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    stopRefreshing()
                    // When the system suggests a rationale, the app shows its own explanation and
                    // the grant-permission empty state instead of prompting.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        Utilities.displayPermissionAlert(context, Utilities.getLocalizedString(context, R.string.and_location_perm_app_desc))
                        setBackgroundView(CitizensGridFrag.BackgroundViewType.NO_CITIZENS)
                        setUpNoCitizenFound(CitizensGridFrag.NoCitizensType.GRANT_LOCATION_PERM)
                        return
                    }
                    // The answer arrives through requestMultiplePermissions, which calls
                    // onRequestPermissionResult.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Requesting Permission to access Coarse Location
                        requestMultiplePermissions.launch(
                                arrayOf(
                                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
                        return
                    }
                    // Reached with permission already granted, so GPS being off is what blocked
                    // the load.
                    if (!iBuzzListener!!.getIsGPSEnabled()) {
                        Utilities.displayAlert(
                                context, Utilities.getLocalizedString(context, R.string.and_gps_serv_purpose), false)
                        setBackgroundView(CitizensGridFrag.BackgroundViewType.NO_CITIZENS)
                        setUpNoCitizenFound(CitizensGridFrag.NoCitizensType.ENABLE_GPS)
                    }
                    return
                }
            }
            populateNewsfeedList(POP_NEWSFEED_REFRESH)
            iBuzzListener!!.playRefresh()
        }
    }

    /**
     * Acts on the first call only; a grant asks the listener for a location, whose arrival is
     * expected to go through citizenLocationReady, and a denial shows the grant-permission empty
     * state in the nearby feed.
     */
    fun onRequestPermissionResult(granted: Boolean) {
        if (!permissionHandled) {
            permissionHandled = true
            if (granted) {
                if (iBuzzListener != null) {
                    iBuzzListener!!.updateLocation()
                }
            } else {
                //Set as not found
                if (!fragName.isNullOrEmpty() && fragName.contentEquals("nearby")) {
                    setBackgroundView(CitizensGridFrag.BackgroundViewType.NO_CITIZENS)
                    setUpNoCitizenFound(CitizensGridFrag.NoCitizensType.GRANT_LOCATION_PERM)
                }
            }
        }
    }

    /**
     * Reattaches an adapter kept from the previous view so its items show without a new request.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (adapter != null) {
            binding.recyclerNewsfeed.adapter = adapter
        }
    }

    /**
     * Forces every row to rebind so item layouts can react to the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (adapter != null) {
            binding.recyclerNewsfeed.invalidate()
            if (adapter != null) {
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Example: refreshed 2 minutes ago gives 120000 <= 300000, so the button stays hidden; after 6
     * minutes with items loaded it is shown. forceHideView hides it no matter the time.
     */
    fun updateRefreshView(forceHideView: Boolean = false) {
        if (_binding == null) {
            return
        }
        if (forceHideView || Date().time - loadDate.time <= 300000L ||
                adapter == null || adapter!!.itemCount == 0) {
            if (binding.fabRefresh.isShown) {
                binding.fabRefresh.hide()
            }
        } else if (!binding.fabRefresh.isShown) {
            binding.fabRefresh.show()
        }
    }

    /**
     * Defers notifyDataSetChanged to the next global layout; the listener removes itself, so it
     * runs once per call.
     */
    fun reloadTable() {
        if (adapter != null) {
            val vto = binding.recyclerNewsfeed.viewTreeObserver
            vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (adapter != null) {
                        adapter!!.notifyDataSetChanged()
                    }
                    val obs = binding.recyclerNewsfeed.viewTreeObserver
                    obs.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }

    /**
     * An empty or missing list loads unless a request is pending; otherwise isPanelShown decides
     * whether to scroll to the top and drop the footer.
     */
    fun onFragSelected() {
        if (adapter == null || adapter!!.itemCount == 0) {
            if (!updatingList) {
                populateNewsfeedList(POP_NEWSFEED_REFRESH)
            }
        } else if (isPanelShown()) {
            if (!Authentication(context).isAdTimeStampExpired("biggercityBuzzAdTimeStamp")) {
                binding.recyclerNewsfeed.scrollToPosition(0)
                if (adapter != null && adapter!!.isFooterPresent()) {
                    if (adapter != null) {
                        adapter!!.removeFooter()
                    }
                }
            }
        }
    }

    /**
     * Populates the thumbnail grid with the latest international news, favorite news, or
     * news nearby depending on the type (TYPE_GLOBAL or TYPE_NEARBY)
     *
     * @param action defines how the grid is populated
     * - (POP_NEWSFEED_REFRESH) clears the array and starts new
     * - (POP_NEWSFEED_APPEND) appends to current array
     */
    fun populateNewsfeedList(action: Int) {
        // Does nothing when the view is gone, because every path below touches binding.
        if (_binding == null) {
            return
        }
        // Only the feed the listener reports as current may load, so hidden sibling feeds make no
        // requests; single-activity mode skips this check.
        if (!singleActivity) {
            if (iBuzzListener != null && !iBuzzListener!!.getFragName().contentEquals(fragName)) {
                return
            }
        }
        var parameters = ""
        // A refresh resets paging, restarts the five-minute timer, hides the refresh button,
        // reloads filter values from the listener and shows the spinner.
        if (action == POP_NEWSFEED_REFRESH) {
            endOfList = false
            loadDate = Date()
            updateRefreshView(true)
            if (iBuzzListener != null) {
                iBuzzListener!!.retrieveFiltersValues()
            }
            if (!binding.layoutSwipeRefresh.isRefreshing) {
                binding.layoutSwipeRefresh.isRefreshing = true
            }
        }

        //Check for location requirements
        if (fragName.contentEquals("nearby") && action == POP_NEWSFEED_REFRESH) {
            // Asks the listener for a fresh location unless the location lookup has timed out.
            if (iBuzzListener == null || !iBuzzListener!!.getLocationTimeout()) {
                if (iBuzzListener != null) {
                    iBuzzListener!!.updateLocation()
                }
            }
        }
        if (fragName.contentEquals("nearby")) {
            // With GPS off, it shows the enable-GPS empty state, re-enables scrolling and returns
            // without a request.
            if (!iBuzzListener!!.getIsGPSEnabled()) {
                Utilities.displayAlert(context,
                        Utilities.getLocalizedString(context, R.string.and_gps_serv_purpose), false)
                setUpNoCitizenFound(CitizensGridFrag.NoCitizensType.ENABLE_GPS)
                setBackgroundView(CitizensGridFrag.BackgroundViewType.NO_CITIZENS)
                locationFound = false
                binding.layoutSwipeRefresh.isRefreshing = false
                if (mLayoutManager != null) {
                    mLayoutManager!!.isScrollEnabled = true
                }
                return
            }
            // Handles the nearby case with no location yet or with a timeout; a usable location
            // skips this block.
            if (iBuzzListener != null &&
                    (iBuzzListener!!.getCitizenLocation() == null || iBuzzListener!!.getLocationTimeout())
            ) {
                locationFound = false
                // After a timeout, the timeout is reset. With no last known location a refresh
                // shows the geolocation error and stops; otherwise the listener is told
                // markLastLocationUsed(false), an existing list is kept as is, and an empty list
                // goes on to the request.
                if (iBuzzListener!!.getLocationTimeout()) {
                    iBuzzListener!!.resetLocationTimeout()
                    if (iBuzzListener!!.getLastKnownLocation() == null) {
                        if (action == POP_NEWSFEED_REFRESH) {
                            Utilities.displayAlert(
                                    context,
                                    Utilities.getLocalizedString(context, R.string.unable_to_geolocate), false)
                            setBackgroundView(CitizensGridFrag.BackgroundViewType.NO_CITIZENS)
                            setUpNoLocationFound()
                            binding.layoutSwipeRefresh.isRefreshing = false
                        }
                        if (mLayoutManager != null) {
                            mLayoutManager!!.isScrollEnabled = true
                        }
                        return
                    }
                    iBuzzListener!!.markLastLocationUsed(false)
                    if (adapter != null && adapter!!.itemCount > 0) {
                        if (mLayoutManager != null) {
                            mLayoutManager!!.isScrollEnabled = true
                        }
                        return
                    }
                } else if (action == POP_NEWSFEED_REFRESH) {
                    if (ContextCompat.checkSelfPermission(
                                    context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(
                                    context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        setBackgroundView(CitizensGridFrag.BackgroundViewType.GETTING_LOCATION)
                        binding.layoutSwipeRefresh.isRefreshing = false
                    } else {
                        displayLocationNotFound(false)
                        setBackgroundView(CitizensGridFrag.BackgroundViewType.NO_CITIZENS)
                        binding.layoutSwipeRefresh.isRefreshing = false
                    }
                    if (mLayoutManager != null) {
                        mLayoutManager!!.isScrollEnabled = true
                    }
                    return
                }
            }
        }
        // Hides the empty state before the request so an earlier message does not linger over new
        // results.
        binding.layoutNoneFound.root.visibility = View.INVISIBLE

        //Load City Data
        if (action == POP_NEWSFEED_REFRESH) {
            // A refresh clears the in-flight flag so it can replace a pending request, which is
            // cancelled below.
            updatingList = false
        } else if (action == POP_NEWSFEED_APPEND && fragName.contentEquals("global")) {
            parameters += "&lsDate=${adapter?.getLastSubDate()}"
        } else if (action == POP_NEWSFEED_APPEND) {
            parameters += "&skip=" + adapter?.itemCount
        }
        // For example, a favorites append with 40 items and no filters gives
        // stream/activities/favorites?top=20&skip=40.
        var urlRestCall = restCall + "?top=20" + parameters
        if (singleActivity) {
            // A single activity replaces the whole URL, so the paging and filter parameters are
            // not sent.
            urlRestCall = "stream/activity/$activityId"
        } else {
            //Refine Query with Filters
            val citizensFilter = iBuzzListener?.getCitizensFilter() ?: CitizensFilter()
            var communityTags = ""
            var statusFilter = ""
            var lookingForFilter = ""
            var roleFilter = ""
            var languageFilter = ""
            var onlineFilter = ""
            var indexPhotoFilter = ""
            var videoFilter = ""
            var buildFilter = ""

            //Additional Filters
            var ethnicityFilter = ""
            var age1Filter = ""
            var age2Filter = ""
            var weight1Filter = ""
            var weight2Filter = ""
            var height1Filter = ""
            var height2Filter = ""
            var recentFilter = ""
            var travelFilter = ""
            var rmFilter = ""
            var rmAgeFilter = ""
            var rmtFilter = ""
            var rmbFilter = ""

            // Each filter is added only when it differs from its default of "any", "0", 0 or
            // false, so an untouched filter adds nothing.
            if (citizensFilter.communityTagMulti != "any") {
                communityTags = "&tag=" + citizensFilter.communityTagMulti
            }
            if (citizensFilter.statusFilter != "0") {
                statusFilter = "&sta=" + citizensFilter.statusFilter
            }
            if (citizensFilter.lookForFilter != "0") {
                lookingForFilter = "&lkf=" + citizensFilter.lookForFilter
            }
            if (citizensFilter.roleFilter != "0") {
                roleFilter = "&rol=" + citizensFilter.roleFilter
            }
            if (citizensFilter.languageFilter != "0") {
                languageFilter = "&lang=" + citizensFilter.languageFilter
            }
            if (citizensFilter.onlyOnline) {
                onlineFilter = "&ons=1"
            }
            if (citizensFilter.photosQuery != "0") {
                indexPhotoFilter = "&idx=" + citizensFilter.photosQuery
            }
            if (citizensFilter.videosQuery != "0") {
                videoFilter = "&vid=" + citizensFilter.videosQuery
            }
            if (citizensFilter.buildFilter != "0") {
                buildFilter = "&bld=" + citizensFilter.buildFilter
            }
            if (citizensFilter.ethnicityFilter != "0") {
                ethnicityFilter = "&eth=" + citizensFilter.ethnicityFilter
            }
            // A range is sent only when both bounds are non-zero; for example, age 18 with an
            // upper bound of 0 sends neither a1 nor a2.
            if (citizensFilter.age1Query != 0 && citizensFilter.age2Query != 0) {
                age1Filter = "&a1=" + citizensFilter.age1Query
                age2Filter = "&a2=" + citizensFilter.age2Query
            }
            if (citizensFilter.weight1Query != 0.0 && citizensFilter.weight2Query != 0.0) {
                weight1Filter = "&w1=" + citizensFilter.weight1Query
                weight2Filter = "&w2=" + citizensFilter.weight2Query
            }
            if (citizensFilter.height1Query != 0.0 && citizensFilter.height2Query != 0.0) {
                height1Filter = "&h1=" + citizensFilter.height1Query
                height2Filter = "&h2=" + citizensFilter.height2Query
            }
            if (citizensFilter.onlyRecent) {
                recentFilter = "&rec=1"
            }
            if (citizensFilter.onlyTraveling) {
                travelFilter = "&trv=1"
            }
            if (citizensFilter.rm != 0) {
                rmFilter = "&rm=" + citizensFilter.rm
            }
            // The rma, rmt and rmb parameters go out only when rm is 2, with rmAge at least 18 and
            // rmComTag or rmBuild not negative.
            if (citizensFilter.rm == 2 && citizensFilter.rmAge >= 18) {
                rmAgeFilter = "&rma=" + citizensFilter.rmAge
            }
            if (citizensFilter.rm == 2 && citizensFilter.rmComTag >= 0) {
                rmtFilter = "&rmt=" + citizensFilter.rmComTag
            }
            if (citizensFilter.rm == 2 && citizensFilter.rmBuild >= 0) {
                rmbFilter = "&rmb=" + citizensFilter.rmBuild
            }
            // Parameters are joined in this fixed order, and each empty string contributes
            // nothing.
            urlRestCall += (communityTags
                    + statusFilter
                    + lookingForFilter
                    + roleFilter
                    + languageFilter
                    + onlineFilter
                    + indexPhotoFilter
                    + videoFilter
                    + buildFilter
                    + ethnicityFilter
                    + age1Filter
                    + age2Filter
                    + weight1Filter
                    + weight2Filter
                    + height1Filter
                    + height2Filter
                    + recentFilter
                    + travelFilter
                    + rmFilter
                    + rmAgeFilter
                    + rmtFilter
                    + rmbFilter)
            // The nearby feed adds radius and coordinates only when the listener has a location;
            // without one the request goes out without them.
            if (fragName.contentEquals("nearby")) {
                if (iBuzzListener?.getCitizenLocation() != null) {
                    val citizenLocation: Location = iBuzzListener!!.getCitizenLocation()!!
                    // Location.isMock exists from API 31 (S); earlier releases use
                    // isFromMockProvider. A mock location shows the alert and sends no request.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (citizenLocation.isMock) {
                            displayMockLocationAlert()
                            stopRefreshing()
                            return
                        }
                    } else if (citizenLocation.isFromMockProvider) {
                        displayMockLocationAlert()
                        stopRefreshing()
                        return
                    }
                    // String.format uses the default locale, which may write a comma as decimal
                    // separator, so commas become dots; for example, 52,123456 becomes 52.123456.
                    val distanceQuery = citizensFilter.distanceQuery.replace(",".toRegex(), ".")
                    val latitude = String.format("%.6f", citizenLocation.latitude).replace(",".toRegex(), ".")
                    val longitude = String.format("%.6f", citizenLocation.longitude).replace(",".toRegex(), ".")
                    urlRestCall = "$urlRestCall&rad=$distanceQuery&lat=$latitude&lng=$longitude"
                }
            }
        }
        // Each call starts a fresh list, so a response adds only its own page.
        newsfeedArray = ArrayList()
        if (!updatingList) { //Prevent multiple call
            // An append that arrives while a request is pending is dropped, and the scroll
            // listener tries again on the next scroll.
            updatingList = true
            if (request != null) {
                request!!.cancel()
            }
            // The returned request is kept so a later refresh or location fix can cancel it.
            request = VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.GET, urlRestCall, null, false, true,
                    object : VolleyResponseHandler() {
                        override fun onResponse(responseMethod: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                            super.onResponse(responseMethod, jsonObject, jsonArray, params)
                            // The view was destroyed while the request was out, so the flag is
                            // cleared and the results are dropped.
                            if (_binding == null) {
                                updatingList = false
                                return
                            }
                            // Only responseMethod 1 takes the parsing path; any other value goes
                            // to the failure branch below.
                            if (responseMethod == 1) {
                                // In single-activity mode the response object itself is the item,
                                // and no further pages exist.
                                if (singleActivity) {
                                    endOfList = true
                                    storeJsonData(jsonObject)
                                } else {
                                    // A page shorter than the requested 20 ends paging; for
                                    // example, 12 items sets endOfList, and 0 items on a refresh
                                    // also shows the no-activity empty state.
                                    if (jsonArray.length() == 0 || jsonArray.length() < 20) {
                                        endOfList = true
                                        if (action == POP_NEWSFEED_REFRESH && jsonArray.length() == 0) {
                                            binding.layoutNoneFound.root.visibility = View.VISIBLE
                                            setUpNoCitizenFound(CitizensGridFrag.NoCitizensType.NO_CITIZENS)
                                            setBackgroundView(CitizensGridFrag.BackgroundViewType.NO_CITIZENS)
                                        }
                                    }
                                    // Results arrived, so any empty-state or getting-location view
                                    // is cleared.
                                    if (jsonArray.length() > 0 &&
                                            (binding.layoutNoneFound.root.visibility == View.VISIBLE || binding.layoutGetLocation.root.visibility == View.VISIBLE)) {
                                        setBackgroundView(CitizensGridFrag.BackgroundViewType.NONE)
                                    }
                                    for (i in 0 until jsonArray.length()) {
                                        // An element that is not an object becomes an empty
                                        // JSONObject; storeJsonData then builds a default model,
                                        // which its actionKey check may drop.
                                        var jsonData = JSONObject()
                                        try {
                                            jsonData = jsonArray.getJSONObject(i)
                                        } catch (e: JSONException) {
                                        }
                                        storeJsonData(jsonData)
                                    }
                                }
                                // A refresh builds a new adapter around newsfeedArray, but only
                                // when a listener exists to supply the reaction listener; an
                                // append adds to the current adapter.
                                if (action == POP_NEWSFEED_REFRESH) {
                                    //Setup Array Adapter
                                    if (iBuzzListener != null) {
                                        adapter = NewsfeedAdapter(context, iBuzzListener?.getIReactionListener(), newsfeedArray, this@NewsfeedFrag)
                                        binding.recyclerNewsfeed.adapter = adapter
                                    }
                                    if (activity != null) {
                                        requireActivity().invalidateOptionsMenu()
                                    }
                                } else {
                                    if (adapter != null) {
                                        adapter!!.appendActions(newsfeedArray)
                                    }
                                }
                                // Clears the flag before displayFilterList and the spinner stop,
                                // so the list can page again.
                                updatingList = false
                                if (fragName != "favorites") {
                                    displayFilterList()
                                }
                                //Stop Refreshing Animation
                                binding.layoutSwipeRefresh.isRefreshing = false
                                if (mLayoutManager != null) {
                                    mLayoutManager!!.isScrollEnabled = true
                                }
                            } else {
                                // On failure, scrolling and the spinner are restored, and only a
                                // refresh switches to the no-activity view.
                                if (mLayoutManager != null) {
                                    mLayoutManager!!.isScrollEnabled = true
                                }
                                updatingList = false
                                if (action == POP_NEWSFEED_REFRESH) {
                                    setBackgroundView(CitizensGridFrag.BackgroundViewType.NO_CITIZENS)
                                }
                                //Stop Refreshing Animation
                                binding.layoutSwipeRefresh.isRefreshing = false
                            }
                        }
                    })
        }
    }

    /**
     * Each field is read in its own try, so a missing or mistyped key leaves that field at its
     * model default without affecting the others.
     */
    fun storeJsonData(jsonData: JSONObject?) {
        if (jsonData == null) {
            return
        }
        val currentActivity = ActivityModel()

        // Parse the json content that we have received
        try {
            currentActivity.id = jsonData.getInt("id")
        } catch (e: JSONException) {
        }

        try {
            currentActivity.memberId = jsonData.getInt("memberId")
        } catch (e: JSONException) {
        }

        try {
            currentActivity.username = jsonData.getString("username")
        } catch (e: JSONException) {
        }

        try {
            currentActivity.indexPhoto = jsonData.getString("indexPhoto")
        } catch (e: JSONException) {
        }

        try {
            currentActivity.onlineStatusId = jsonData.getInt("onlineStatusId")
        } catch (e: JSONException) {
        }

        try {
            currentActivity.actionKey = jsonData.getString("actionKey")
        } catch (e: JSONException) {
        }

        try {
            currentActivity.displayData = jsonData.getString("displayData")
        } catch (e: JSONException) {
        }

        try {
            currentActivity.displayCount = jsonData.getInt("displayCount")
        } catch (e: JSONException) {
        }

        //Parse Photos Array
        try {
            // A missing photos array leaves the model's photos untouched; a bad element still adds
            // a MediaItemModel with default values, because each field is caught on its own.
            val photos = jsonData.getJSONArray("photos")
            val photosArray = ArrayList<MediaItemModel>()
            for (i in 0 until photos.length()) {
                val photo = MediaItemModel()
                try {
                    photo.id = photos.getJSONObject(i).getInt("id")
                } catch (e: JSONException) {
                }
                try {
                    photo.item = photos.getJSONObject(i).getString("item")
                } catch (e: JSONException) {
                }
                try {
                    photo.t = photos.getJSONObject(i).getString("t")
                } catch (e: JSONException) {
                }
                try {
                    photo.isIndex = photos.getJSONObject(i).getBoolean("isIndex")
                } catch (e: JSONException) {
                }
                photosArray.add(photo)
            }
            currentActivity.photos = photosArray
        } catch (e: JSONException) {
        } catch (e: NullPointerException) {
        }

        //Parse Videos Array
        try {
            // Videos follow the same per-field parsing as photos.
            val videos = jsonData.getJSONArray("videos")
            val videosArray = ArrayList<MediaItemModel>()
            for (i in 0 until videos.length()) {
                val video = MediaItemModel()
                try {
                    video.id = videos.getJSONObject(i).getInt("id")
                } catch (e: JSONException) {
                }
                try {
                    video.item = videos.getJSONObject(i).getString("item")
                } catch (e: JSONException) {
                }
                try {
                    video.t = videos.getJSONObject(i).getString("t")
                } catch (e: JSONException) {
                }
                try {
                    video.isIndex = videos.getJSONObject(i).getBoolean("isIndex")
                } catch (e: JSONException) {
                }
                videosArray.add(video)
            }
            currentActivity.videos = videosArray
        } catch (e: JSONException) {
        } catch (e: NullPointerException) {
        }

        //Parse Lifestyle Items Array
        try {
            // Lifestyle items are read from the litems key with the same per-field parsing.
            val lifestyleItems = jsonData.getJSONArray("litems")
            val lifestyleItemsArray = ArrayList<MediaItemModel>()
            for (i in 0 until lifestyleItems.length()) {
                val lifestyleItem = MediaItemModel()
                try {
                    lifestyleItem.id = lifestyleItems.getJSONObject(i).getInt("id")
                } catch (e: JSONException) {
                }
                try {
                    lifestyleItem.item = lifestyleItems.getJSONObject(i).getString("item")
                } catch (e: JSONException) {
                }
                try {
                    lifestyleItem.t = lifestyleItems.getJSONObject(i).getString("t")
                } catch (e: JSONException) {
                }
                try {
                    lifestyleItem.isIndex = lifestyleItems.getJSONObject(i).getBoolean("isIndex")
                } catch (e: JSONException) {
                }
                lifestyleItemsArray.add(lifestyleItem)
            }
            currentActivity.litems = lifestyleItemsArray
        } catch (e: JSONException) {
        } catch (e: NullPointerException) {
        }
        try {
            currentActivity.subDate = jsonData.getString("subDate")
        } catch (e: JSONException) {
        }
        try {
            currentActivity.reactTypes = jsonData.getString("reactTypes")
        } catch (e: JSONException) {
        }
        try {
            currentActivity.reactTotal = jsonData.getInt("reactTotal")
        } catch (e: JSONException) {
        }
        try {
            currentActivity.setvReact( jsonData.getInt("vReact") )
        } catch (e: JSONException) {
        }
        try {
            currentActivity.reactItemId = jsonData.getInt("reactItemId")
        } catch (e: JSONException) {
        }
        // A missing or non-boolean dsc stays false.
        var dsc = false
        try {
            dsc = jsonData.getBoolean("dsc")
        } catch (e: JSONException) {
        }
        currentActivity.dsc = dsc

        // Items whose actionKey contains A1009 are always kept; any other item is kept only if a
        // string resource named after its actionKey exists. getIdentifier returns 0 for an unknown
        // name, so that item is dropped.
        if (currentActivity.actionKey.contains("A1009")) {
            newsfeedArray.add(currentActivity)
        } else {
            //Craft Newsfeed Item or Skip
            try {
                val id = context.resources.getIdentifier(
                        currentActivity.actionKey, "string", context.packageName)
                // The item is added only after its string resource resolves; a NotFoundException
                // skips it.
                if (id > 0) {
                    Utilities.getLocalizedString(context, id)
                    newsfeedArray.add(currentActivity)
                }
            } catch (e: Resources.NotFoundException) {
            }
        }
    }

    /**
     * Landscape returns the list's larger side and portrait its smaller one; for example, a
     * 600x1000 list in portrait gives 600, and a 1000x600 list in landscape gives 1000.
     */
    override fun getParentWidth(): Int {
        val iWidth: Int
        val iOrientation = context.resources.configuration.orientation
        if (iOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            iWidth = if (binding.recyclerNewsfeed.height < binding.recyclerNewsfeed.width) {
                binding.recyclerNewsfeed.width
            } else {
                binding.recyclerNewsfeed.height
            }
        } else {
            iWidth = if (binding.recyclerNewsfeed.width < binding.recyclerNewsfeed.height) {
                binding.recyclerNewsfeed.width
            } else {
                binding.recyclerNewsfeed.height
            }
        }
        return iWidth
    }

    /**
     * Forwarded to the listener; without one the tap does nothing.
     */
    override fun viewProfile(memberId: Int) {
        if (iBuzzListener != null) {
            iBuzzListener!!.viewProfile(memberId)
        }
    }

    override fun viewVideo(mediaItem: MediaItemModel, memberId: Int, arrayIndex: Int, dsc: Boolean) {
        if (iBuzzListener != null) {
            iBuzzListener!!.viewVideo(mediaItem, memberId, arrayIndex, dsc)
        }
    }

    override fun viewPhoto(mediaItem: MediaItemModel,
                           mediaReactionModel: MediaReactionModel,
                           memberId: Int,
                           promoLink: String,
                           arrayIndex: Int,
                           dsc: Boolean) {
        if (iBuzzListener != null) {
            iBuzzListener!!.viewPhoto(mediaItem, mediaReactionModel, memberId, promoLink, arrayIndex, dsc)
        }
    }

    override fun viewForum(id: Int) {
        if (iBuzzListener != null) {
            iBuzzListener!!.viewForum(id)
        }
    }

    override fun viewSurvey(id: Int) {
        if (iBuzzListener != null) {
            iBuzzListener!!.viewSurvey(id)
        }
    }

    /**
     * An empty event name is handled by MainActivity directly, opening the event when eventId is
     * positive and the events list otherwise; a named event goes to the listener.
     */
    override fun viewEvent(eventId: Int, eventName: String) {
        if (eventName.isEmpty()) {
            if (activity is MainActivity) {
                if (eventId > 0) {
                    (activity as MainActivity?)?.viewEvent(eventId, "", "")
                } else {
                    (activity as MainActivity?)?.openEvents()
                }
            }
        } else {
            if (iBuzzListener != null) {
                iBuzzListener!!.viewEvent(eventId, eventName, "")
            }
        }
    }

    /**
     * Only a MainActivity host can open the module; other hosts ignore the call.
     */
    override fun openEventModule(tabName: String) {
        if (activity is MainActivity) {
            (activity as MainActivity?)?.openEventModule(false, tabName)
        }
    }

    // Selected when tab is already selected and tapped again
    fun tabReselected() {
        if (adapter != null && adapter!!.itemCount > 0) {
            binding.recyclerNewsfeed.smoothScrollToPosition(0)
        }
    }

    /**
     * Returns the row's button layout, or a new detached RelativeLayout when that position has no
     * NewsfeedItemViewHolder on screen or the holder has none, so callers always get a non-null
     * view.
     */
    fun getButtonLayout(index: Int): RelativeLayout {
        if (binding.recyclerNewsfeed.findViewHolderForAdapterPosition(index) is NewsfeedItemViewHolder) {
            val viewHolder = binding.recyclerNewsfeed.findViewHolderForAdapterPosition(index) as NewsfeedItemViewHolder?
            if (viewHolder != null) {
                val buttonLayout = viewHolder.getButtonLayout()
                if (buttonLayout != null) {
                    return buttonLayout
                }
            }
            return RelativeLayout(context)
        }
        return RelativeLayout(context)
    }

    // MARK: - Reaction Methods
    override fun didSelectReaction(reactionModel: ReactionModel?, index: Int, id: Int) {
        if (reactionModel == null) {
            return
        }
        if (binding.recyclerNewsfeed.findViewHolderForAdapterPosition(index) is NewsfeedItemViewHolder) {
            val viewHolder = binding.recyclerNewsfeed.findViewHolderForAdapterPosition(index) as NewsfeedItemViewHolder?
            viewHolder!!.updateReactionButton(reactionModel.id)
        }

        //Obtain the proper URL
        val restUrl = "reactions"
        // itemType is always 0 here, and itemId is the id passed in by the adapter.
        val jsonData = JSONObject()
        jsonData.put("reactType", reactionModel.id)
        jsonData.put("itemType", 0)
        jsonData.put("itemId", id)
        val selectedAction = adapter?.getItem(index) ?: ActivityModel()
        // A1003 items send up to four video ids with mediaItemType 2, and A1001 or A1002 items
        // send photo ids with mediaItemType 1. Slots are padded with 0, so photos 11 and 12 give
        // 11, 12, 0, 0.
        if (selectedAction.actionKey.contains("A1001") ||
                selectedAction.actionKey.contains("A1002") ||
                selectedAction.actionKey.contains("A1003")) {
            if (selectedAction.actionKey.contains("A1003")) {
                jsonData.put("mediaItemType", 2)
                for (col in 0..3) {
                    val columnText = "mediaItemID$col"
                    if (col < selectedAction.videos.size) {
                        jsonData.put(columnText, selectedAction.videos[col].id)
                    } else {
                        jsonData.put(columnText, 0)
                    }
                }
            } else {
                jsonData.put("mediaItemType", 1)
                for (col in 0..3) {
                    val columnText = "mediaItemID$col"
                    if (selectedAction.actionKey.isNotEmpty() && col < selectedAction.photos.size) {
                        jsonData.put(columnText, selectedAction.photos[col].id)
                    } else {
                        jsonData.put(columnText, 0)
                    }
                }
            }
        }
        VolleyCache.enableSkip(-1)
        // The vibration plays before the request, so feedback does not wait on the network.
        Utilities.playReactionVibrate(context)
        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, restUrl, jsonData, false, true, object : VolleyResponseHandler() {
            override fun onResponse(responseMethod: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(responseMethod, jsonObject, jsonArray, params)
                if (_binding == null) {
                    return
                }
                // On success the three reaction fields are copied into the adapter's item one by
                // one, each skipped if absent, then the row redraws.
                if (responseMethod == 1) {
                    if (adapter != null) {
                        //update vReact
                        try {
                            adapter!!.getItem(index).vReact = jsonObject.getInt("vReact")
                        } catch (e: JSONException) {
                            /* do nothing */
                        }

                        //update reactTypes
                        try {
                            adapter!!.getItem(index).reactTypes = jsonObject.getString("reactTypes")
                        } catch (e: JSONException) {
                            /* do nothing */
                        }

                        //update reactTotal
                        try {
                            adapter!!.getItem(index).reactTotal = jsonObject.getInt("reactTotal")
                        } catch (e: JSONException) {
                            /* do nothing */
                        }
                    }
                    if (binding.recyclerNewsfeed.findViewHolderForAdapterPosition(index) is NewsfeedItemViewHolder) {
                        val holder = binding.recyclerNewsfeed.findViewHolderForAdapterPosition(index) as NewsfeedItemViewHolder?
                        holder!!.updateReactionViews()
                    }
                } else {
                    // On failure the row still redraws, using the item's values as they are.
                    if (binding.recyclerNewsfeed.findViewHolderForAdapterPosition(index) is NewsfeedItemViewHolder) {
                        val holder = binding.recyclerNewsfeed.findViewHolderForAdapterPosition(index) as NewsfeedItemViewHolder?
                        holder!!.updateReactionViews()
                    }
                }
            }
        })
    }

    /**
     * Passes the reaction change to the adapter; nothing happens when no adapter exists yet.
     */
    fun updateReaction(mediaReactionModel: MediaReactionModel) {
        if (adapter != null) {
            adapter!!.updateReaction(mediaReactionModel)
        }
    }

    /**
     * Fills the empty-state icon and texts. When the view is gone, binding throws
     * NullPointerException, which is caught along with IllegalStateException and ignored.
     */
    fun setUpNoCitizenFound(noCitizenType: CitizensGridFrag.NoCitizensType) {
        try {
            val ivIcon = binding.layoutNoneFound.ivIcon
            ivIcon.setImageResource(R.drawable.ic_activity_large)
            val tvHeader = binding.layoutNoneFound.tvHeader
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvHeader.setTextColor(context.getColor(R.color.colorPrimaryText))
            } else {
                tvHeader.setTextColor(resources.getColor(R.color.colorPrimaryText))
            }
            val tvInfo = binding.layoutNoneFound.tvInfo
            // The nearby feed without a custom filter, or any type other than NO_CITIZENS, takes
            // the first branch; for example, favorites with NO_CITIZENS falls to the else branch.
            if (fragName.contentEquals("nearby") && !isCustomFilter ||
                    noCitizenType != CitizensGridFrag.NoCitizensType.NO_CITIZENS) {
                if (fragName.contentEquals("nearby")) {
                    ivIcon.setImageResource(R.drawable.ic_nearby_large)
                    if (noCitizenType == CitizensGridFrag.NoCitizensType.ENABLE_GPS) {
                        tvHeader.visibility = View.GONE
                        tvHeader.setText("")
                        tvInfo.text = Utilities.getLocalizedString(context, R.string.and_gps_serv_purpose)
                        tvInfo.visibility = View.VISIBLE
                    } else if (noCitizenType == CitizensGridFrag.NoCitizensType.GRANT_LOCATION_PERM) {
                        tvHeader.visibility = View.GONE
                        tvHeader.setText("")
                        tvInfo.text = Utilities.getLocalizedString(context, R.string.and_location_perm_app_desc)
                        tvInfo.visibility = View.VISIBLE
                    } else if (noCitizenType == CitizensGridFrag.NoCitizensType.MOCK_LOCATION) {
                        tvHeader.visibility = View.VISIBLE
                        tvHeader.text = Utilities.getLocalizedString(context, R.string.mock_location_alert)
                        tvInfo.text = ""
                        tvInfo.visibility = View.GONE
                        // Resetting locationFound lets a later genuine location fix reload through
                        // citizenLocationReady.
                        locationFound = false
                    } else {
                        tvHeader.visibility = View.VISIBLE
                        tvHeader.text = Utilities.getLocalizedString(context, R.string.activity_none_hdr)
                        tvInfo.text = Utilities.getLocalizedString(context, R.string.filter_try_again_later)
                        tvInfo.visibility = View.VISIBLE
                    }
                }
            } else {
                tvHeader.text = Utilities.getLocalizedString(context, R.string.activity_none_hdr)
                if (fragName.contentEquals("favorites")) {
                    tvInfo.text = Utilities.getLocalizedString(context, R.string.activity_none_inf)
                } else {
                    tvInfo.text = Utilities.getLocalizedString(context, R.string.filter_try_again_later)
                }
            }
        } catch (npe: NullPointerException) {
        } catch (ise: IllegalStateException) {
        }
    }

    /**
     * Only the nearby feed changes the texts, and unlike setUpNoCitizenFound nothing here is
     * caught, so callers must hold a live binding.
     */
    private fun setUpNoLocationFound() {
        val ivIcon = binding.layoutNoneFound.ivIcon
        val tvHeader = binding.layoutNoneFound.tvHeader
        val tvInfo = binding.layoutNoneFound.tvInfo
        if (fragName.contentEquals("nearby")) {
            ivIcon.setImageResource(R.drawable.ic_activity_large)
            tvHeader.text = ""
            tvInfo.text = Utilities.getLocalizedString(context, R.string.unable_to_geolocate)
        }
    }

    /**
     * Computed on every read from the listener's current filter, falling back to a default
     * CitizensFilter.
     */
    private val isCustomFilter: Boolean
        get() {
            val citizensFilter = iBuzzListener?.getCitizensFilter() ?: CitizensFilter()
            return Utilities.isCustomFilter(citizensFilter, fragName, true)
        }

    /**
     * Acts only while the list is empty, so a location failure never hides items already shown.
     */
    fun displayLocationNotFound(displayAlert: Boolean) {
        if (adapter == null || adapter != null && adapter!!.itemCount == 0) {
            if (iBuzzListener != null) {
                iBuzzListener!!.resetLocationTimeout()
            }
            if (displayAlert) {
                Utilities.displayAlert(
                        context, Utilities.getLocalizedString(context, R.string.unable_to_geolocate), false)
            }
            setUpNoLocationFound()
            setBackgroundView(CitizensGridFrag.BackgroundViewType.NO_CITIZENS)
            locationFound = false
            binding.layoutSwipeRefresh.isRefreshing = false
        }
    }

    /**
     * Both message states empty the adapter and report the old item count as changed; NONE or null
     * only hides the two layouts.
     */
    fun setBackgroundView(type: CitizensGridFrag.BackgroundViewType?) {
        when (type) {
            CitizensGridFrag.BackgroundViewType.GETTING_LOCATION -> {
                binding.layoutNoneFound.root.visibility = View.INVISIBLE
                binding.layoutGetLocation.root.visibility = View.VISIBLE
                if (adapter != null) {
                    val itemCount = adapter!!.itemCount
                    adapter!!.clear()
                    adapter!!.notifyItemRangeChanged(0, itemCount)
                }
            }
            CitizensGridFrag.BackgroundViewType.NO_CITIZENS -> {
                binding.layoutNoneFound.root.visibility = View.VISIBLE
                binding.layoutGetLocation.root.visibility = View.INVISIBLE
                if (adapter != null) {
                    val itemCount = adapter!!.itemCount
                    adapter!!.clear()
                    adapter!!.notifyItemRangeChanged(0, itemCount)
                }
            }
            else -> {
                binding.layoutNoneFound.root.visibility = View.INVISIBLE
                binding.layoutGetLocation.root.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * The first fix after locationFound was cleared reloads an empty list, cancelling any pending
     * request first; a non-empty list is left alone.
     */
    fun citizenLocationReady() {
        if (!locationFound) {
            locationFound = true
            if (adapter == null || adapter != null && adapter!!.itemCount == 0) {
                if (request != null) {
                    request!!.cancel()
                }
                populateNewsfeedList(POP_NEWSFEED_REFRESH)
            }
        }
    }

    /**
     * Redraws only when the mock message is not already showing, so repeated calls do not clear
     * the list again.
     */
    fun displayMockLocationAlert() {
        if (_binding != null) {
            val layoutNoneFound = binding.layoutNoneFound
            if (layoutNoneFound != null &&
                    (layoutNoneFound.root.visibility != View.VISIBLE ||
                            layoutNoneFound.tvHeader.visibility != View.VISIBLE ||
                            layoutNoneFound.tvHeader.text != Utilities.getLocalizedString(context, R.string.mock_location_alert))) {
                setUpNoCitizenFound(CitizensGridFrag.NoCitizensType.MOCK_LOCATION)
                setBackgroundView(CitizensGridFrag.BackgroundViewType.NO_CITIZENS)
            }
        }
    }

    /**
     * Unless the mock message is already shown, it shows it and stops the spinner; otherwise an
     * empty list reloads, and a non-empty one resets the location timeout.
     */
    fun useLastKnownLocation() {
        if (_binding != null) {
            val layoutNoneFound = binding.layoutNoneFound
            if (layoutNoneFound != null) {
                val tvHeader = layoutNoneFound.tvHeader
                if (tvHeader != null &&
                        (tvHeader.visibility != View.VISIBLE ||
                                tvHeader.text != Utilities.getLocalizedString(context, R.string.mock_location_alert))) {
                    setUpNoCitizenFound(CitizensGridFrag.NoCitizensType.MOCK_LOCATION)
                    setBackgroundView(CitizensGridFrag.BackgroundViewType.NO_CITIZENS)
                    binding.layoutSwipeRefresh?.isRefreshing = false
                    return
                }
            }
        }
        if (adapter == null || adapter != null && adapter!!.itemCount == 0) {
            populateNewsfeedList(POP_NEWSFEED_REFRESH)
        }
        if (adapter != null && adapter!!.itemCount > 0) {
            iBuzzListener!!.resetLocationTimeout()
        }
    }

    /**
     * Null-safe, so it can run after the view is gone.
     */
    private fun stopRefreshing() {
        _binding?.layoutSwipeRefresh?.isRefreshing = false
        mLayoutManager?.isScrollEnabled = true
    }

    /**
     * The last three characters of the filter string are cut off; for example, a 20-character
     * string shows its first 17.
     */
    fun displayFilterList() {
        val citizensFilter = iBuzzListener?.getCitizensFilter() ?: CitizensFilter()
        val filterList = Utilities.getFilterList(context, citizensFilter, fragName)
        if (filterList.isNotEmpty()) {
            val displayFilterList = filterList.substring(0, filterList.length - 3)
            binding.tvFilterList.visibility = View.VISIBLE
            binding.tvFilterList.text = displayFilterList
            // Measuring with unspecified specs (0, 0) gives the text's natural width. Text wider
            // than the list starts at the left edge; shorter text is centred.
            binding.tvFilterList.measure(0, 0)
            val relativeParams: FrameLayout.LayoutParams
            if (binding.tvFilterList.measuredWidth > binding.recyclerNewsfeed.width) {
                relativeParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START)
                binding.tvFilterList.layoutParams = relativeParams
            } else {
                relativeParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL)
                binding.tvFilterList.layoutParams = relativeParams
            }
        } else {
            binding.tvFilterList.visibility = View.GONE
        }
    }

    /**
     * Forwarded to the listener when one is set.
     */
    override fun removeFavorite(memberId: Int) {
        if (iBuzzListener != null) {
            iBuzzListener!!.removeFavorite(memberId)
        }
    }

    /**
     * Shown on the child fragment manager, so the dialog belongs to this fragment.
     */
    override fun displayReactionsDialog(itemId: String, itemType: String) {
        val reactionsDialog = ReactionsDialogFragment.newInstance(itemId, itemType)
        reactionsDialog.show(childFragmentManager, "ReactionsDialogFragment")
    }

    /**
     * The footer is removed before appending, so the next page follows the last real item.
     */
    fun adWatchSuccess() {
        if (adapter != null && adapter!!.isFooterPresent()) {
            if (adapter != null) {
                adapter!!.removeFooter()
            }
        }
        populateNewsfeedList(POP_NEWSFEED_APPEND)
    }

    /**
     * Only members below level 20 reach the upgrade screen from the footer.
     */
    override fun onUpgradeClicked() {
        if (iBuzzListener != null &&
                iBuzzListener!!.getMemberLevel() < 20) {
            iBuzzListener!!.openUpgradeActivity()
        }
    }

    /**
     * Only members below level 20 can start an ad from the footer.
     */
    override fun onWatchAdClicked() {
        if (iBuzzListener != null &&
                iBuzzListener!!.getMemberLevel() < 20) {
            iBuzzListener!!.loadAd()
        }
    }

    /**
     * Returns false in every case; onFragSelected asks it before scrolling to the top and removing
     * the footer.
     */
    fun isPanelShown(): Boolean {
        return false
    }

    companion object {
        private const val LOG_TAG = "NewsfeedFrag"
        /**
         * Bundle key for the feed type: 0 is global, 1 nearby, 2 favorites.
         */
        const val BUNDLE_INDEX = "BuzzFragBundleIndex"
        private const val TYPE_GLOBAL = 0
        private const val TYPE_NEARBY = 1
        private const val TYPE_FAVORITES = 2
        /**
         * Load modes: 0 starts over, 1 adds the next page.
         */
        private const val POP_NEWSFEED_REFRESH = 0
        private const val POP_NEWSFEED_APPEND = 1

        /**
         * The type is stored in the arguments so onCreate can read it back after the system
         * recreates the fragment.
         */
        fun newInstance(ftype: Int): NewsfeedFrag {
            // Initialize a new instance of fragment NewsfeedFrag
            val fragment = NewsfeedFrag()

            // Supply the feed type as an argument.
            val args = Bundle()
            args.putInt(BUNDLE_INDEX, ftype)
            fragment.arguments = args
            return fragment
        }
    }
}
