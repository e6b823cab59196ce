/*
 * Shows one list of member profiles as a paged grid. Which list it shows, and which REST endpoint
 * it calls, is chosen by an index in the fragment arguments. populateCitizensList builds a request
 * from the parent's CitizensFilter and sends it with Volley. storeCitizenData turns each JSON row
 * into a CitizensThumbsModel with a ProfileStatsModel, and the rows go into a CitizenGridAdapter,
 * either as a new adapter or appended to the current one. The flags updatingList, endOfList,
 * listAction, citizenClicked and fragLoaded are shared by the scroll listener, the lifecycle
 * methods and the response handlers, and together they decide when a page loads. onAttach must run
 * first: it stores ctx and the parent fragment's ICitizenFragListener, and nearly every method
 * here calls back through that listener.
 */
package com.velsavo.BiggerCity.citizens

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.google.android.gms.ads.AdRequest
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.CitizenGridAdapter
import com.velsavo.BiggerCity.adapters.CitizensFeaturedAdapter
import com.velsavo.BiggerCity.adapters.DiscoverGridAdapter
import com.velsavo.BiggerCity.adapters.SpinAdapter
import com.velsavo.BiggerCity.databinding.FragmentCitizensViewBinding
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.profiles.UpdateProfileModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.NpaGridLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.Utilities.displayAlert
import com.velsavo.BiggerCity.utils.Utilities.displayPermissionAlert
import com.velsavo.BiggerCity.utils.Utilities.dpToPx
import com.velsavo.BiggerCity.utils.Utilities.getCommunityTagItemsAsString
import com.velsavo.BiggerCity.utils.Utilities.getLocalizedString
import com.velsavo.BiggerCity.utils.Utilities.getProfileItemsString
import com.velsavo.BiggerCity.utils.Utilities.getReverseMatchAsString
import com.velsavo.BiggerCity.utils.Utilities.getUnits
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the listener for both the grid adapter and the featured strip, so row clicks, context
 * menus, the footer card and the featured "add" tile all come back here. From here they are passed
 * on to the parent fragment through ICitizenFragListener.
 */
class CitizensGridFrag : BaseFragment(), CitizenGridAdapter.CitizenGridListener,
    CitizensFeaturedAdapter.CitizenFeaturedListener {
    /**
     * setBackgroundView takes one of these values and shows at most one of three overlays:
     * none-found, getting-location or upgrade. Only NONE (or a null argument) also sets the
     * recycler view visible; the other values leave the recycler's visibility as it was.
     */
    enum class BackgroundViewType {
        NONE,
        GETTING_LOCATION,
        NO_CITIZENS,
        UPGRADE
    }

    /**
     * setUpNoCitizenFound uses this to choose the icon and text of the none-found card. Only the
     * nearby grid tells ENABLE_GPS, GRANT_LOCATION_PERM and MOCK_LOCATION apart; the other grids
     * choose their text by fragName. MOCK_LOCATION also clears locationFound.
     */
    enum class NoCitizensType {
        NO_CITIZENS, ENABLE_GPS, GRANT_LOCATION_PERM, MOCK_LOCATION
    }

    /**
     * The parent fragment must implement this interface, and onAttach casts parentFragment to it.
     * Location, filters, FAB, tabs, menu, ads and navigation to other screens all go through these
     * calls, so this fragment itself only loads and shows the grid.
     */
    interface ICitizenFragListener {
        fun getAppBarHeight(): Int
        fun invalidateMenu()
        fun updateTabs()
        fun getMemberLevel(): Int
        fun updateLocation()
        fun isGPSEnabled(): Boolean
        fun isCitizensDisplayed(): Boolean
        /**
         * populateCitizensList treats a null result as "no fix yet". For the nearby grid it then
         * shows the getting-location view, or uses the fallback path when a timeout is flagged.
         */
        fun getCitizenLocation(): Location?
        fun markLastLocationUsed(markUsed: Boolean)
        /**
         * Only read after getLocationTimeout reports true. A null result there ends the load with
         * the unable-to-geolocate message.
         */
        fun getLastKnownLocation(): Location?
        fun getLocationTimeout(): Boolean
        fun updateFab(show: Boolean)
        fun retrieveFiltersValues()
        fun getCitizensFilter(): CitizensFilter
        /**
         * The stats list is built by createCitizenStatsArray in grid order, so position indexes
         * the same citizen in both lists.
         */
        fun onCitizenSelected(
            citizensStatsArray: ArrayList<ProfileStatsModel>,
            selectedCitizen: CitizensThumbsModel,
            position: Int,
            fragmentName: String,
            trackViewLog: Boolean
        )

        fun sendEnote(
            citizensStatsArray: ArrayList<ProfileStatsModel>,
            position: Int,
            trackViewLog: Boolean
        )

        fun showFlirtsDialog(citizen: CitizensThumbsModel, trackViewLog: Boolean)
        fun updateFavorite(
            vFaved: Boolean,
            memberId: Int,
            username: String,
            position: Int,
            trackViewLog: Boolean,
            purgeOldest: Boolean
        )

        fun updateKey(
            vKey: Boolean,
            memberId: Int,
            username: String,
            position: Int,
            trackViewLog: Boolean,
            purgeOldest: Boolean
        )

        fun updateDiscoverTitle(subId: String)
        fun showUpgradeDialog()
        /**
         * refreshCitizenList reloads when this returns true, even if the grid already has rows.
         */
        fun updateList(fragName: String): Boolean
        fun getDisplayedFragName(): String
        fun getContext(): Context?
        fun resetLocationTimeout()
        fun isAnonymousViewing(): Boolean
        fun useStaticBanner(): Boolean
        fun loadAd()
        fun startLoginActivity()
        fun setCommunityTag(position: Int)
        fun fabIsShown(): Boolean
        fun openUpgradeActivity()
        fun getCommunityTagFilter(): ArrayList<FilterItem>
        fun playRefresh()
        fun filtersClicked()
    }

    /**
     * Set once a page has been shown. onResume makes its first load only while this is still
     * false, so going back to a tab does not refetch it.
     */
    private var fragLoaded = false
    /**
     * Starts true for the nearby grid (see onCreate), so citizenLocationReady starts no load
     * unless the getting-location view is on screen. It is cleared whenever the location is lost,
     * GPS is off or a mock location is seen.
     */
    private var locationFound = false
    /**
     * Guards against more than one page request at a time. It is set just before the request is
     * sent and cleared when the handler finishes. A profile click also clears it, after cancelling
     * the request.
     */
    private var updatingList = false
    /**
     * Copy of the action argument kept for the response handler: 0 means the response replaces the
     * list, 1 means it is appended.
     */
    private var listAction = 0
    /**
     * Set when a profile is opened, so a page response that arrives later is dropped and does not
     * rebuild the grid behind the profile screen.
     */
    private var citizenClicked = false
    /**
     * Set when the refresh FAB is tapped while the list is scrolled down. The reload then waits in
     * onScrolled until the first visible row is 0.
     */
    private var refreshClicked = false
    /**
     * Once true, the scroll listener stops asking for more pages. It is set by a short page, by
     * the discover top lists and by the 1000-row check.
     */
    private var endOfList = false
    /**
     * When true, onResume rebuilds the adapter from citizensArray and featuredCitizensArray
     * instead of sending a request.
     */
    private var orientationChanged = false
    private var screenSize: Globals.SCREEN_SIZE? = null
    private var isTablet = false
    private lateinit var ctx: Context
    /**
     * A 12-span grid layout manager (see onCreateView). Every load calls setScrollEnabled(false)
     * or leaves it off, and each path that ends a load turns it back on.
     */
    private var layoutManager: NpaGridLayoutManager? = null
    /**
     * Holds only the latest page request, so that cancelRequests can cancel it. The featured and
     * follower-count requests are not kept here.
     */
    private var populateRequest: Request<*>? = null
    private var _binding: FragmentCitizensViewBinding? = null
    /**
     * Throws once onDestroyView has set _binding to null. Asynchronous handlers therefore check
     * _binding before they touch any view.
     */
    val binding: FragmentCitizensViewBinding get() = _binding!!
    private lateinit var iCitizenFragListener: ICitizenFragListener
    /**
     * Replaced with a new list at the start of every request. storeCitizenData fills that new
     * list, which is then either given to a new adapter or appended to the current one.
     */
    var citizensArray = ArrayList<CitizensThumbsModel>()
    /**
     * Featured profiles for the global grid. After a successful featured response this list always
     * ends with one featuredAdd placeholder.
     */
    var featuredCitizensArray = ArrayList<CitizensThumbsModel>()
    private var adRequest: AdRequest? = null
    /**
     * Endpoint path. An empty value makes populateCitizensList return without a request, which is
     * the discover grid's state until a tile is tapped.
     */
    var restCall = ""
    var fragName = ""
    var subId = ""
    /**
     * Parses each row's gepUpdated timestamp. onCreate sets its time zone to GMT, so the parsed
     * Date is read as a GMT time.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    /**
     * Starts at -1 so that the first discover tile tap never matches the spinner position and
     * always loads.
     */
    private var prevCommunityTag = -1
    private var discoverList = ArrayList<DiscoverGridItem>()
    private var discoverAdapter: DiscoverGridAdapter? = null
    private var adapter: CitizenGridAdapter? = null
    /**
     * Number of grid columns. It is read from stored settings in onCreateView, and the span lookup
     * turns it into 12 / numCols spans per cell.
     */
    private var numCols = 3
    /**
     * Time of the last full load. updateRefreshView shows the refresh FAB only after five minutes
     * have passed since this time.
     */
    private var loadDate = Date()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bundle index chooses both the endpoint and fragName, and fragName is the key that
        // the rest of this class checks. If no arguments were set, the value is null, no branch
        // matches, and restCall and fragName stay empty, so this fragment never loads.
        when (val bundleIndex: Int? = arguments?.getInt(BUNDLE_INDEX, 0)) {
            Globals.CitizenGridIndex.GLOBAL -> {
                restCall = "users/global"
                fragName = "global"
            }
            Globals.CitizenGridIndex.NEARBY -> {
                restCall = "users/nearby"
                fragName = "nearby"
                // Starts as found, so an early location callback cannot trigger a load while the
                // grid is empty and no getting-location view is showing.
                locationFound = true
            }
            // No endpoint is set here. onDiscoverItemClicked sets restCall when a tile is tapped,
            // and until then populateCitizensList returns at once.
            Globals.CitizenGridIndex.DISCOVER -> fragName = "discover"
            Globals.CitizenGridIndex.VIEWERS -> {
                restCall = "users/viewers"
                fragName = "viewers"
            }
            Globals.CitizenGridIndex.FOLLOWERS -> {
                restCall = "users/followers"
                fragName = "followers"
            }
            Globals.CitizenGridIndex.LIKES -> {
                restCall = "users/reactions"
                fragName = "likes"
            }
            Globals.CitizenGridIndex.FAVS -> {
                restCall = "users/favorites"
                fragName = "favorites"
            }
            Globals.CitizenGridIndex.UNLOCKED -> {
                restCall = "users/unlocked"
                fragName = "unlocked"
            }
            Globals.CitizenGridIndex.KEY -> {
                restCall = "users/keys"
                fragName = "keys"
                // Clears the shared flag when the keys grid is created. onResume's third branch
                // reloads the keys grid when something else sets the flag to true again.
                Globals.LOCK_PROFILE_PHOTOS = false
            }
            Globals.CitizenGridIndex.BLOCKS -> {
                restCall = "users/blocks"
                fragName = "blocks"
            }
        }
        // Row timestamps are parsed as GMT, not in the device's time zone.
        format.timeZone = TimeZone.getTimeZone("gmt")
        endOfList = false
        updatingList = false
        fragLoaded = false
        orientationChanged = false
        adapter = null
    }

    /**
     * Returns the context saved in onAttach. It throws if it is called before attach, because ctx
     * is lateinit.
     */
    override fun getContext(): Context {
        return ctx
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCitizensViewBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // Get screen size
        screenSize = Globals.SCREEN_SIZE.DEFAULT
        isTablet = resources.getBoolean(R.bool.isTablet)
        // The column count persists across launches. zoomGridButtonClicked writes the same
        // setting.
        numCols = Authentication(context).gridCol
        binding.fabRefresh.hide()
        // The refresh FAB reloads at once only if the list is empty or already at the top.
        // Otherwise it smooth-scrolls up and sets refreshClicked, and onScrolled starts the reload
        // when position 0 comes into view.
        binding.fabRefresh.setOnClickListener {
            _binding?.layoutSwipeRefresh?.post {
                _binding?.layoutSwipeRefresh?.isRefreshing = true
            }
            updateRefreshView(true)
            if (adapter != null && adapter!!.itemCount > 0
                && (layoutManager == null || layoutManager!!.findFirstVisibleItemPosition() != 0)
            ) { // Go to top of list
                refreshClicked = true
                scrollToTop(true)
            } else {
                populateCitizensList(0)
            }
        }
        binding.layoutSwipeRefresh.setColorSchemeResources(
            R.color.colorPrimary, R.color.colorAccent,
            R.color.colorRed
        )
        // Ignored while a page is loading. For the nearby grid a refresh needs GPS turned on and
        // at least one location permission; without them it shows a prompt or alert and the
        // none-found card instead of loading.
        binding.layoutSwipeRefresh.setOnRefreshListener {
            if (!updatingList) {
                if (fragName == "nearby") {
                    if (!iCitizenFragListener.isGPSEnabled() || (ContextCompat.checkSelfPermission(
                            context!!,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(
                            context!!,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED)
                    ) {
                        // When Android would not show a rationale for either permission (which
                        // includes a first request), the permissions are requested directly. When
                        // it would show one, an explanation alert is shown and no request is made.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                requireActivity(),
                                Manifest.permission.ACCESS_FINE_LOCATION
                            ) && !ActivityCompat.shouldShowRequestPermissionRationale(
                                requireActivity(),
                                Manifest.permission.ACCESS_COARSE_LOCATION
                            )
                        ) {
                            if (ContextCompat.checkSelfPermission(
                                    requireActivity(),
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                                ) != PackageManager.PERMISSION_GRANTED
                            ) {
                                ActivityCompat.requestPermissions(
                                    requireActivity(), arrayOf(
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION
                                    ),
                                    1
                                )
                                return@setOnRefreshListener
                            }
                            // The coarse permission is granted, so the check above failed because
                            // GPS is off.
                            if (!iCitizenFragListener.isGPSEnabled()) {
                                displayAlert(
                                    context!!,
                                    getLocalizedString(context, R.string.and_gps_serv_purpose),
                                    false
                                )
                                setBackgroundView(BackgroundViewType.NO_CITIZENS)
                                setUpNoCitizenFound(NoCitizensType.ENABLE_GPS)
                            }
                        } else {
                            displayPermissionAlert(
                                activity!!,
                                getLocalizedString(context, R.string.and_location_perm_app_desc)
                            )
                            setBackgroundView(BackgroundViewType.NO_CITIZENS)
                            setUpNoCitizenFound(NoCitizensType.GRANT_LOCATION_PERM)
                        }
                        return@setOnRefreshListener
                    }
                }
                // Featured profiles are reloaded only on the global grid, and only when the
                // account's fpm flag is set.
                if (fragName == "global") {
                    if (Authentication(context).fpm) populateFeatured()
                }
                // populateCitizensList swaps in a new citizensArray before its request goes out.
                // This clear then runs on that new list before any response can add to it.
                populateCitizensList(0)
                citizensArray.clear()
                iCitizenFragListener.playRefresh()
                // Scrolling stays off until the response handler, or an early return in
                // populateCitizensList, turns it back on.
                layoutManager?.setScrollEnabled(false)
            }
        }
        // Twelve spans divide evenly by every column count zoomGridButtonClicked can produce (2,
        // 3, 4, 6). For example, 4 columns gives each cell 12 / 4 = 3 spans.
        layoutManager = NpaGridLayoutManager(context!!, 12)
        // Citizen cells take 12 / numCols spans. Any other row type (header, featured strip,
        // footer) takes all 12 and so fills a full row. A position past the adapter's end falls
        // back to the citizen width.
        layoutManager!!.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                var spanSize = 12 / numCols
                if (adapter != null && position < adapter!!.itemCount) {
                    if (adapter!!.getItemViewType(position) == adapter!!.TYPE_CITIZEN) {
                        spanSize = 12 / numCols
                    } else {
                        spanSize = 12
                    }
                }
                return spanSize
            }
        })
        binding.recyclerCitizens.layoutManager = layoutManager
        binding.recyclerCitizens.setItemAnimator(DefaultItemAnimator())
        // Does three jobs on each scroll: it starts a reload deferred by the FAB, shows or hides
        // the FAB by scroll direction, and pages in more rows or appends the limit footer.
        binding.recyclerCitizens.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Does nothing while the parent reports that the citizens screen is not the one on
                // display.
                if (iCitizenFragListener.isCitizensDisplayed()) {
                    // Must scroll to top of list if refresh clicked
                    if (refreshClicked && layoutManager != null && layoutManager!!.findFirstVisibleItemPosition() == 0) { // Reload view
                        refreshClicked = false
                        populateCitizensList(0)
                        citizensArray.clear()
                        iCitizenFragListener.playRefresh()
                        layoutManager?.setScrollEnabled(false)
                        return
                    } else { // Show/Hide FAB if list is scrolling
                        if (!updatingList) {
                            // A 5-pixel threshold ignores small movements. Scrolling up shows the
                            // FAB (but not while the discover tiles cover the grid), and scrolling
                            // down hides it.
                            if (dy < -5 && !iCitizenFragListener.fabIsShown() && binding.layoutDiscover.visibility != View.VISIBLE) {
                                iCitizenFragListener.updateFab(true)
                            }
                            if (dy > 5 && iCitizenFragListener.fabIsShown()) {
                                iCitizenFragListener.updateFab(false)
                            }
                        }
                    }
                    // Paging stops for good once endOfList is set, until a fresh load (action 0)
                    // clears it.
                    if (layoutManager != null && !endOfList) {
                        val visibleCount: Int = layoutManager!!.getChildCount()
                        val totalCount: Int = layoutManager!!.getItemCount()
                        val last: Int = layoutManager!!.findLastVisibleItemPosition()
                        val first: Int = layoutManager!!.findFirstVisibleItemPosition()

                        // Maximum list size for members below level 20
                        var indexThreshold = 100
                        // Members below level 20 are capped at 100 rows on the capped lists. The
                        // cap rises to 300 while the stored citizen ad timestamp has not expired.
                        if (iCitizenFragListener.getMemberLevel() < 20 && !Authentication(
                                context
                            ).isAdTimeStampExpired("biggercityCitizenAdTimeStamp")
                        ) indexThreshold = 300
                        // The cap by case: level 20 and up may page until 1000 rows. Below level
                        // 20, global, nearby, viewers and discover recent/birthdays stop at
                        // indexThreshold, and every other grid stops at 1000.
                        if (adapter != null && adapter!!.getItemCount() > 0 && !fragName.isEmpty() && ((iCitizenFragListener.getMemberLevel() >= 20 && adapter!!.getItemCount() < 1000) || (iCitizenFragListener.getMemberLevel() < 20 && (fragName == "global" || (fragName == "discover" && (subId === "recent" || subId === "birthdays")) || fragName == "nearby" || fragName == "viewers") && adapter!!.getItemCount() < indexThreshold) || (iCitizenFragListener.getMemberLevel() < 20 && fragName != "global" && !(fragName == "discover" && (subId === "recent" || subId === "birthdays")) && fragName != "nearby" && fragName != "viewers" && adapter!!.getItemCount() < 1000))
                        ) {
                            // Loads the next page once the visible window reaches 80% of the rows.
                            // For example, with 50 rows, first visible 30 and 12 visible: 30 + 12
                            // = 42, which is at least 40, so page 1 is requested.
                            if (visibleCount + first >= totalCount * 0.8) { // Load more profiles near the end of list
                                populateCitizensList(1)
                                return
                            }
                        }

                        // Ensure we get to the end of list
                        if (adapter != null && !fragName.isEmpty() && !(iCitizenFragListener.getMemberLevel() < 20 && (iCitizenFragListener.getMemberLevel() >= 20 || fragName == "global" || (fragName == "discover" && subId === "recent") || fragName == "nearby" || fragName == "viewers"))) {
                            // When the adapter holds 1000 or more rows and the last row is in
                            // view, endOfList is set so no further pages are requested.
                            if (adapter!!.getItemCount() >= 1000 && visibleCount + first == totalCount) { // End reached
                                endOfList = true
                                return
                            }
                        }

                        // Add Footer
                        if (adapter != null && !fragName.isEmpty() && iCitizenFragListener.getMemberLevel() < 20 && adapter != null && adapter!!.getItemCount() >= indexThreshold && !iCitizenFragListener.isAnonymousViewing() && adapter != null && !adapter!!.isFooterPresent) {
                            val footer = CitizensThumbsModel()
                            footer.footer = true
                            // Check ad timestamp to determine if we are to display Watch Ad card
                            val authentication = Authentication(
                                context
                            )
                            // The footer offers a watch-ad card only when the ad timestamp has
                            // expired, the row count is within adThreshold and ads are not
                            // disabled for the account. Otherwise it is a plain limit footer.
                            if (authentication.isAdTimeStampExpired("biggercityCitizenAdTimeStamp")) {
                                // Account for featured and header items at top of list
                                val adapter = adapter
                                // On the global grid with fpm, the featured and header rows at
                                // positions 0 and 1 each raise the threshold by one. For example,
                                // 100 citizens plus both rows makes 102 items, which is still
                                // within 102, so the card is offered.
                                var adThreshold = 100
                                if (fragName == "global" && Authentication(context).fpm && adapter != null) {
                                    if (adapter.itemCount > 0 && adapter.getItem(0).featured || adapter.getItem(
                                            0
                                        ).header
                                    ) {
                                        adThreshold++
                                    }
                                    if (adapter.itemCount > 1 && adapter.getItem(1).featured || adapter.getItem(
                                            1
                                        ).header
                                    ) {
                                        adThreshold++
                                    }
                                }
                                footer.displayWatchAd =
                                    adapter != null && adapter.itemCount <= adThreshold && authentication.ads != Globals.Ads.DISABLED
                            } else {
                                footer.displayWatchAd = false
                            }
                            // The footer goes through appendCitizens like a page of rows, so it
                            // lands after the last citizen.
                            if (adapter != null) {
                                val citizens = ArrayList<CitizensThumbsModel>()
                                citizens.add(footer)
                                adapter!!.appendCitizens(citizens)
                            }
                        }
                    }
                }
            }
        })
        // The discover grid starts under an overlay of six tiles. A tile chooses the list to load,
        // and the community-tag spinner chooses its tag.
        if (fragName == "discover") {
            binding.layoutDiscover.setOnClickListener {
                // Tapping the overlay background hides it only after a tile has set restCall, so
                // the first choice always has to be a tile.
                if (binding.layoutDiscover.visibility == View.VISIBLE && !restCall.isEmpty()) {
                    binding.layoutDiscover.visibility = View.INVISIBLE
                    iCitizenFragListener.updateFab(true)
                    updateRefreshView()
                }
            }
            val params =
                binding.layoutDiscover.layoutParams as RelativeLayout.LayoutParams
            // A negative top margin of one toolbar height moves the overlay up by that height.
            params.setMargins(0, -resources.getDimension(R.dimen.tool_bar_size).toInt(), 0, 0)

            // Create tiles
            discoverList = ArrayList()
            // The order of the tiles is the order of the positions in onDiscoverItemClicked: 0
            // recent, 1 birthdays, 2 hottest, 3 followed, 4 flirted, 5 viewed.
            discoverList.add(
                DiscoverGridItem(
                    R.drawable.ic_citizens,
                    getLocalizedString(context, R.string.recent)
                )
            )
            discoverList.add(
                DiscoverGridItem(
                    R.drawable.ic_birthdays,
                    getLocalizedString(context, R.string.birthdays)
                )
            )
            discoverList.add(
                DiscoverGridItem(
                    R.drawable.ic_hottest,
                    getLocalizedString(context, R.string.hottest)
                )
            )
            discoverList.add(
                DiscoverGridItem(
                    R.drawable.ic_tabs_favs,
                    getLocalizedString(context, R.string.followed)
                )
            )
            discoverList.add(
                DiscoverGridItem(
                    R.drawable.ic_flirts,
                    getLocalizedString(context, R.string.flirted)
                )
            )
            discoverList.add(
                DiscoverGridItem(
                    R.drawable.ic_tabs_viewers,
                    getLocalizedString(context, R.string.viewed)
                )
            )

            // Adapter
            val discoverGridListener: DiscoverGridAdapter.DiscoverGridListener = object : DiscoverGridAdapter.DiscoverGridListener {
                // recent and birthdays use users/<sub>/ and the other tiles use users/top/<sub>/.
                // The trailing slash is there because populateCitizensList appends the identity
                // filter directly after restCall.
                override fun onDiscoverItemClicked(position: Int) {
                    val oldSubId = subId
                    when (position) {
                        0 -> {
                            subId = "recent"
                            restCall = "users/$subId/"
                        }
                        1 -> {
                            subId = "birthdays"
                            restCall = "users/$subId/"
                        }
                        2 -> {
                            subId = "hottest"
                            restCall = "users/top/$subId/"
                        }
                        3 -> {
                            subId = "followed"
                            restCall = "users/top/$subId/"
                        }
                        4 -> {
                            subId = "flirted"
                            restCall = "users/top/$subId/"
                        }
                        5 -> {
                            subId = "viewed"
                            restCall = "users/top/$subId/"
                        }
                    }
                    binding.layoutDiscover.visibility = View.INVISIBLE
                    iCitizenFragListener.updateFab(true)
                    // Only the tapped tile is marked selected. All tiles are then redrawn so the
                    // old highlight is removed.
                    for (i in discoverList.indices) {
                        discoverList[i].selected = position == i
                    }
                    if (discoverAdapter != null) {
                        discoverAdapter!!.notifyItemRangeChanged(0, discoverList.size)
                    }
                    iCitizenFragListener.updateDiscoverTitle(subId)
                    iCitizenFragListener.setCommunityTag(binding.spDiscover.selectedItemPosition)

                    // Reload list
                    if ((subId.isEmpty() || subId == oldSubId) && prevCommunityTag == binding.spDiscover.selectedItemPosition) {
                        // Same tile (or no tile matched) and the same community tag: nothing new
                        // to fetch, so only the refresh FAB is updated.
                        updateRefreshView()
                    } else {
                        // A new tile or a new tag: the tag position is remembered so that the next
                        // tap can compare against it, and a fresh load starts.
                        prevCommunityTag = binding.spDiscover.selectedItemPosition
                        populateCitizensList(0)
                    }
                }
            }
            // Uses the ctx saved in onAttach. The adapter keeps discoverList, so changing selected
            // flags in the list changes what the tiles show.
            discoverAdapter = DiscoverGridAdapter(ctx, discoverList, discoverGridListener)
            binding.recyclerDiscover.adapter = discoverAdapter
            // Set layout manager to button list_grid
            val discoverLayoutManager = GridLayoutManager(context, 3)
            binding.recyclerDiscover.layoutManager = discoverLayoutManager
            binding.layoutDiscover.visibility = View.VISIBLE
            // While the discover overlay is showing, the FAB is hidden, but only if this grid is
            // the tab on display, so other tabs' FAB state is left alone.
            if (fragName == iCitizenFragListener.getDisplayedFragName()) iCitizenFragListener.updateFab(
                false
            )
            // Spinner of the parent's community-tag filter items. onDiscoverItemClicked reads its
            // selected position when a tile is tapped.
            binding.spDiscover.adapter = SpinAdapter(
                context,
                R.layout.comm_tag_spinner_item, iCitizenFragListener.getCommunityTagFilter()
            )
        } else {
            binding.layoutDiscover.visibility = View.GONE
            if (fragName == iCitizenFragListener.getDisplayedFragName()) iCitizenFragListener.updateFab(
                true
            )
        }
        binding.tvFilterList.isClickable = true
        binding.tvFilterList.setOnClickListener(View.OnClickListener {
            iCitizenFragListener.filtersClicked()
        })
        // Starts with every overlay hidden and the recycler shown.
        setBackgroundView(BackgroundViewType.NONE)
        return root
    }

    override fun onResume() {
        super.onResume()
        updateRefreshView()
        // Rebuilds the adapter from the rows already held, without sending a request, and sets
        // fragLoaded only if that leaves rows to show.
        if (orientationChanged) {
            orientationChanged = false
            adapter =
                CitizenGridAdapter(
                    context,
                    citizensArray,
                    featuredCitizensArray,
                    this,
                    this
                )
            adapter!!.setFragInfo(fragName, subId)
            binding.recyclerCitizens.adapter = adapter

            // Set-up FAB if on Discover tab
            if (fragName == "discover") {
                if (adapter!!.itemCount > 0) {
                    binding.layoutDiscover.visibility = View.INVISIBLE
                    iCitizenFragListener.updateFab(true)
                    iCitizenFragListener.updateDiscoverTitle(subId)
                } else {
                    iCitizenFragListener.updateDiscoverTitle(
                        getLocalizedString(
                            context,
                            R.string.discover
                        )
                    )
                }
            }

            // Set filter label and display it
            iCitizenFragListener.retrieveFiltersValues()
            displayFilterList()
            if (adapter!!.itemCount > 0) {
                fragLoaded = true
            }
        } else if (fragName == iCitizenFragListener.getDisplayedFragName() && !fragLoaded) {
            // First time this grid is on display and nothing has loaded yet. Discover waits for a
            // tile tap, and nearby waits until it has the coarse permission and GPS is on.
            iCitizenFragListener.retrieveFiltersValues()
            if (fragName == "discover" || orientationChanged) { // Do nothing
            } else {
                if (fragName == "nearby") {
                    if (ContextCompat.checkSelfPermission(
                            context!!,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return
                    } else if (!iCitizenFragListener.isGPSEnabled()) {
                        return
                    }
                }
                if (fragName == "global") {
                    if (Authentication(context).fpm) {
                        featuredCitizensArray.clear()
                        populateFeatured()
                    }
                }
                populateCitizensList(0)
            }
        } else if (fragName == iCitizenFragListener.getDisplayedFragName() && fragName == "keys" && Globals.LOCK_PROFILE_PHOTOS) {
            // The keys grid reloads after another screen sets the shared flag. The flag is cleared
            // first so that the next resume does not reload again.
            Globals.LOCK_PROFILE_PHOTOS = false
            iCitizenFragListener.retrieveFiltersValues()
            if (fragName == "global") {
                if (Authentication(context).fpm) {
                    featuredCitizensArray.clear()
                    populateFeatured()
                }
            }
            populateCitizensList(0)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // ctx and the listener are set here because onCreateView and many of the callbacks use
        // them. This runs before onCreate.
        ctx = context
        // This makes sure that the parent fragment has implemented
        // the callback interface. If not, it throws an exception.
        iCitizenFragListener = try {
            // The callbacks go to the parent fragment, not the activity. A parent that does not
            // implement ICitizenFragListener causes a ClassCastException here.
            parentFragment as ICitizenFragListener
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement CitizenFragListener!")
        }
    }

    /**
     * Shows the refresh FAB only when all of these hold: the user is signed in, the caller did not
     * force it hidden, more than 300000 ms (5 × 60 × 1000) have passed since loadDate, the grid
     * has rows and the discover overlay is not showing. In every other case the FAB is hidden.
     */
    fun updateRefreshView(forceHideView: Boolean = false) {
        if (_binding == null) return
        val currentDate = Date()
        if ((!iCitizenFragListener.isAnonymousViewing() && !forceHideView) && (currentDate.time - loadDate.time > (5 * 60 * 1000)) && adapter != null && adapter!!.itemCount > 0 && binding.layoutDiscover.visibility != View.VISIBLE) {
            if (!binding.fabRefresh.isShown) binding.fabRefresh.show()
        } else {
            if (binding.fabRefresh.isShown) binding.fabRefresh.hide()
        }
    }

    /**
     * Builds the stats list in the same order as citizens, so a grid position means the same
     * citizen in both lists. updateStatsArray relies on that when stats come back.
     */
    private fun createCitizenStatsArray(citizens: List<CitizensThumbsModel>): ArrayList<ProfileStatsModel> {
        val citizensTemp = ArrayList<ProfileStatsModel>()
        for (citizen in citizens) {
            citizensTemp.add(citizen.stats)
        }
        return citizensTemp
    }

    /**
     * After a configuration change, item 0 is redrawn so the featured card at the top of the
     * global grid lays out again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Refresh featured first card
        if (fragName == "global") if (Authentication(context).fpm) if (featuredCitizensArray.isNotEmpty()) adapter?.notifyItemChanged(
            0
        )
    }

    override fun onContextItemSelected(
        item: MenuItem,
        selectedCitizen: CitizensThumbsModel,
        position: Int,
        citizens: List<CitizensThumbsModel>
    ): Boolean {
        // Context menus from hidden tabs reach every grid. Only the grid on display acts on them;
        // the others pass the item to super.
        if (fragName != iCitizenFragListener.getDisplayedFragName()) return super.onContextItemSelected(
            item
        )
        // Read once so that every branch passes the same tracking flag. It is false on the
        // discover top lists.
        val trackView = trackView
        when (item.itemId) {
            R.id.menuFav -> if (iCitizenFragListener.isAnonymousViewing()) {
                displayLoginSnackbar()
            } else {
                iCitizenFragListener.updateFavorite(
                    true,
                    selectedCitizen.memberId,
                    selectedCitizen.username,
                    position,
                    trackView,
                    false
                )
            }
            R.id.menuFlirt -> if (iCitizenFragListener.isAnonymousViewing()) {
                displayLoginSnackbar()
            } else {
                iCitizenFragListener.showFlirtsDialog(selectedCitizen, trackView)
            }
            // menuLock sends vKey false to updateKey. menuUnlock sends true, but only after
            // showConfirmUnlockDialog is confirmed.
            R.id.menuLock -> if (iCitizenFragListener.isAnonymousViewing()) {
                displayLoginSnackbar()
            } else {
                iCitizenFragListener.updateKey(
                    false,
                    selectedCitizen.memberId,
                    selectedCitizen.username,
                    position,
                    trackView,
                    false
                )
            }
            R.id.menuMessage -> if (iCitizenFragListener.isAnonymousViewing()) {
                displayLoginSnackbar()
            } else {
                val citizensStatsArray = createCitizenStatsArray(citizens)
                iCitizenFragListener.sendEnote(citizensStatsArray, position, trackView)
            }
            // Opening a profile is allowed for anonymous viewers too. The page in flight is
            // cancelled, and citizenClicked makes any response that still arrives do nothing.
            R.id.menuProfile -> {
                cancelRequests()
                citizenClicked = true
                updatingList = false
                val citizensStatsArray = createCitizenStatsArray(citizens)
                iCitizenFragListener.onCitizenSelected(
                    citizensStatsArray,
                    selectedCitizen,
                    position,
                    fragName,
                    trackView
                )
            }
            R.id.menuUnfav -> if (iCitizenFragListener.isAnonymousViewing()) {
                displayLoginSnackbar()
            } else {
                iCitizenFragListener.updateFavorite(
                    false,
                    selectedCitizen.memberId,
                    selectedCitizen.username,
                    position,
                    trackView,
                    false
                )
            }
            R.id.menuUnlock -> if (iCitizenFragListener.isAnonymousViewing()) {
                displayLoginSnackbar()
            } else {
                showConfirmUnlockDialog(selectedCitizen, position, trackView)
            }
            else -> return super.onContextItemSelected(item)
        }
        // Every handled item still returns super's result instead of true.
        return super.onContextItemSelected(item)
    }

    /**
     * Nothing is written to the bundle. State is rebuilt from the arguments in onCreate and from a
     * new load.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // Nothing is saved
    }

    //region COLUMN METHODS
    fun zoomGridButtonClicked() {
        // Steps through the column counts. A phone goes 2, 3, 4 and back to 2; a tablet goes 3, 4,
        // 6 and back to 3. The new count is saved, and every row is rebound so cells are sized
        // again for it.
        when (numCols) {
            2 -> numCols = 3
            3 -> numCols = 4
            else -> numCols = if (isTablet) (if (numCols == 4) 6 else 3) else 2
        }
        Authentication(context).gridCol = numCols
        if (adapter != null) adapter!!.notifyItemRangeChanged(0, adapter!!.itemCount)
    }
    //endregion

    private fun displayLoginSnackbar() {
        // Shown for any action that needs an account. Its login action asks the parent to open the
        // login screen.
        Snackbar.make(
            binding.root,
            getLocalizedString(context, R.string.access_action), Snackbar.LENGTH_SHORT
        )
            .setAction(
                R.string.login
            ) { // Display login activity
                iCitizenFragListener.startLoginActivity()
            }.show()
    }

    /**
     * Each filter adds an &key=value pair only when it is not at its "off" value ("0", "any",
     * false or 0). Age, weight and height pairs are sent only when both ends of the range are
     * nonzero. For example, statusFilter "3" with onlyOnline true gives "&sta=3&ons=1". The result
     * always starts with '&' when it is not empty.
     */
    private fun getQueryString(filter: CitizensFilter): String {
        val comTag: String =
            if (filter.communityTagMulti == "any") "" else "&tag=" + filter.communityTagMulti
        val rStatus: String =
            if (filter.statusFilter == "0") "" else "&sta=" + filter.statusFilter
        val rLookFor: String =
            if (filter.lookForFilter == "0") "" else "&lkf=" + filter.lookForFilter
        val rRole: String =
            if (filter.roleFilter == "0") "" else "&rol=" + filter.roleFilter
        val rLanguage: String =
            if (filter.languageFilter == "0") "" else "&lang=" + filter.languageFilter
        val onlyOnline: String = if (!filter.onlyOnline) "" else "&ons=1"
        val onlyWithPics: String =
            if (filter.photosQuery == "0") "" else "&idx=" + filter.photosQuery
        val onlyWithVideos: String =
            if (filter.videosQuery == "0") "" else "&vid=" + filter.videosQuery
        val onlyBuilds: String =
            if (filter.buildFilter == "0") "" else "&bld=" + filter.buildFilter
        val onlyEthnicities: String =
            if (filter.ethnicityFilter == "0") "" else "&eth=" + filter.ethnicityFilter
        val minAge: String =
            if (filter.age1Query == 0 || filter.age2Query == 0) "" else "&a1=" + filter.age1Query
        val maxAge: String =
            if (filter.age1Query == 0 || filter.age2Query == 0) "" else "&a2=" + filter.age2Query
        val minWeight: String =
            if (filter.weight1Query == 0.0 || filter.weight2Query == 0.0) "" else "&w1=" + filter.weight1Query
        val maxWeight: String =
            if (filter.weight1Query == 0.0 || filter.weight2Query == 0.0) "" else "&w2=" + filter.weight2Query
        val minHeight: String =
            if (filter.height1Query == 0.0 || filter.height2Query == 0.0) "" else "&h1=" + filter.height1Query
        val maxHeight: String =
            if (filter.height1Query == 0.0 || filter.height2Query == 0.0) "" else "&h2=" + filter.height2Query
        val onlyRecent: String = if (!filter.onlyRecent) "" else "&rec=1"
        val onlyTraveling: String = if (!filter.onlyTraveling) "" else "&trv=1"
        // rm is sent when it is not 0. The rma, rmt and rmb extras are added only when rm is 2,
        // rmAge is at least 18, and rmComTag or rmBuild is at least 0.
        val rm: String = if (filter.rm == 0) "" else "&rm=" + filter.rm

        // Include RM data
        val rmAge: String =
            if (filter.rm == 2 && filter.rmAge >= 18) "&rma=" + filter.rmAge else ""
        val rmComTag: String =
            if (filter.rm == 2 && filter.rmComTag >= 0) "&rmt=" + filter.rmComTag else ""
        val rmBuild: String =
            if (filter.rm == 2 && filter.rmBuild >= 0) "&rmb=" + filter.rmBuild else ""
        return comTag + rStatus + rLookFor + rRole + rLanguage + onlyOnline + onlyWithPics + onlyWithVideos + onlyBuilds + onlyEthnicities + minAge + maxAge + minWeight + maxWeight + minHeight + maxHeight + onlyRecent + onlyTraveling + rm + rmAge + rmComTag + rmBuild
    }

    /**
     * Every element of the array becomes one row, so the list grows by exactly the array's length.
     * An element that is not an object is parsed as an empty JSONObject and gets the model's
     * defaults.
     */
    fun storeCitizenData(citizensArray: JSONArray, featuredCitizens: Boolean) {
        var citizen: JSONObject
        var model: CitizensThumbsModel
        for (i in 0 until citizensArray.length()) {
            citizen = try {
                citizensArray.getJSONObject(i)
            } catch (exc: JSONException) {
                JSONObject()
            }
            model = CitizensThumbsModel()
            // The model's own fields are filled first, because storeProfileViewData copies several
            // of them into the stats object.
            model.storeData(citizen, fragName)
            val stats = storeProfileViewData(
                citizen,
                model.username,
                model.memberId,
                model.onlineStatusId,
                model.unlocked,
                model.indexPhoto,
                model.distance,
                model.onlineTime
            )
            model.stats = stats

            // this.citizensArray is needed because the parameter has the same name as the field.
            if (featuredCitizens) featuredCitizensArray.add(model)
            else this.citizensArray.add(model)
        }
    }

    /**
     * Loads the featured strip for the global grid. This request is not kept in populateRequest,
     * so cancelRequests does not stop it, and it is skipped for anonymous viewers.
     */
    fun populateFeatured() {
        if (iCitizenFragListener.isAnonymousViewing()) return
        // drop(1) removes the leading '&' so the first pair follows '?' directly. For example,
        // "&sta=3" gives "users/featured?sta=3". An empty filter gives "users/featured?" with
        // nothing after it.
        val queryString: String =
            getQueryString(iCitizenFragListener.getCitizensFilter()).drop(1)
        val requestCall = StringBuilder()
        requestCall.append("users/featured?")
        requestCall.append(queryString)

        // Perform http get request
        VolleyRestClient.performRestCall(
            context,
            VolleyRestClient.RequestMethod.GET,
            requestCall.toString(),
            null,
            false,
            true,
            object : VolleyResponseHandler() {
                override fun onResponse(
                    statusCode: Int,
                    jsonResponse: JSONObject,
                    jsonResponseArray: JSONArray,
                    params: JSONObject?
                ) {
                    super.onResponse(statusCode, jsonResponse, jsonResponseArray, params)

                    if (_binding == null) return  // View has been destroyed

                    // On success the strip is replaced, shuffled and given a trailing featuredAdd
                    // tile. On any other status the previous featured list is kept.
                    if (statusCode == 1) {
                        featuredCitizensArray.clear()
                        storeCitizenData(jsonResponseArray, true)
                        // Shuffle list
                        Collections.shuffle(featuredCitizensArray)

                        // Append featured placeholder
                        val model = CitizensThumbsModel()
                        model.featuredAdd = true
                        featuredCitizensArray.add(model)

                        if (adapter != null) {
                            // The strip is pushed into the adapter only when the grid has rows, or
                            // when it is idle and showing the none-found card, which the featured
                            // card is drawn above.
                            if (adapter!!.itemCount > 0 || (!updatingList && binding.layoutNoneFound.root.visibility == View.VISIBLE)) {
                                if (!featuredCitizensArray.isEmpty()) {
                                    adapter!!.updateFeatured(featuredCitizensArray)
                                    if (layoutManager != null) {
                                        val firstPos: Int =
                                            layoutManager!!.findFirstVisibleItemPosition()
                                        // If the first visible position is within the first row
                                        // (less than numCols), the grid jumps to 0 so the new
                                        // strip is in view. A user who has scrolled further down
                                        // stays where they are.
                                        val visibleAbovePosition =
                                            firstPos < numCols
                                        if (visibleAbovePosition) { // Scroll to top of list_grid
                                            binding.recyclerCitizens.scrollToPosition(0)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            })
    }

    /**
     * action 0 starts a fresh list and action 1 appends the next page. The checks below can end
     * the call without any request: no endpoint, a request already in progress, the followers
     * level gate, location states on nearby, a mock location, or an anonymous viewer on a grid
     * other than global or nearby.
     */
    fun populateCitizensList(action: Int) {
        // Start get_citizens_progress
        if (action == 0) {
            // Only a fresh load restarts the five-minute refresh timer and hides the FAB.
            loadDate = Date()
            updateRefreshView(true)
        }

        // Exit if no rest call is set
        if (restCall.isEmpty()) {
            // Callers turn scrolling off before calling, so each early return turns it back on.
            layoutManager?.setScrollEnabled(true)
            return
        }

        // If currently in progress of updating the list, then exit
        if (updatingList) {
            layoutManager?.setScrollEnabled(true)
            return
        }

        // Followers list requires member level 20
        if (fragName == "followers" && Authentication(context).memberLevel < 20) {
            // Below level 20 the followers grid never lists profiles. getFollowersCount shows a
            // none-found or upgrade card instead, and fragLoaded stops onResume from trying again.
            layoutManager?.setScrollEnabled(true)
            getFollowersCount()
            fragLoaded = true
            return
        }
        // Stored for the response handler, which runs after this call returns.
        listAction = action
        // A nearby refresh asks for a new fix, unless a location timeout has already been flagged.
        if (fragName == "nearby" && listAction == 0) {
            // Request a location update unless a location timeout has occurred
            if (!iCitizenFragListener.getLocationTimeout()) iCitizenFragListener.updateLocation()
        }

        // Update GUI for Location Services
        if (fragName == "nearby") {
            // GPS is disabled: Location can't be obtained
            if (!iCitizenFragListener.isGPSEnabled()) {
                // GPS off: show the alert and the enable-GPS card, stop the spinner and end the
                // load.
                displayAlert(
                    context!!,
                    getLocalizedString(context, R.string.and_gps_serv_purpose), false
                )
                setUpNoCitizenFound(NoCitizensType.ENABLE_GPS)
                setBackgroundView(BackgroundViewType.NO_CITIZENS)
                locationFound = false
                binding.layoutSwipeRefresh.isRefreshing = false
                return
            }
        }
        // Handles the case with no fix yet, or with a timeout flagged.
        if (fragName == "nearby") {
            // GPS is enabled: Are we currently getting the location?
            if (iCitizenFragListener.isGPSEnabled()
                && (iCitizenFragListener.getCitizenLocation() == null || iCitizenFragListener.getLocationTimeout())
            ) {
                locationFound = false
                if (iCitizenFragListener.getLocationTimeout()) { // Since a location timeout occurred, get the last known location
                    // Reset location timeout handler
                    iCitizenFragListener.resetLocationTimeout()
                    // After a timeout the flag is reset. With no last known location, the
                    // unable-to-geolocate state is shown, but only when the grid is empty, so rows
                    // already shown stay.
                    if (iCitizenFragListener.getLastKnownLocation() == null) {
                        if (adapter == null || adapter!!.itemCount == 0) {
                            displayAlert(
                                context!!,
                                getLocalizedString(context, R.string.unable_to_geolocate),
                                false
                            )
                            setUpNoLocationFound()
                            setBackgroundView(BackgroundViewType.NO_CITIZENS)
                            binding.layoutSwipeRefresh.isRefreshing = false
                        }
                        return
                    } else {
                        // A last known location exists. If rows are already shown they are kept
                        // and nothing is fetched. Otherwise the request continues, and if
                        // getCitizenLocation is still null, no &rad, &lat or &lng pair is added.
                        iCitizenFragListener.markLastLocationUsed(false)
                        if (adapter != null && adapter!!.itemCount > 0) {
                            return
                        }
                    }
                } else if (action == 0) {
                    // A fresh load without a fix stops here. Without either location permission it
                    // shows location-not-found; otherwise it shows the getting-location view and
                    // waits for citizenLocationReady. action 1 goes on without stopping here.
                    if (ContextCompat.checkSelfPermission(
                            context!!,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(
                            context!!,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        displayLocationNotFound(false)
                        setBackgroundView(BackgroundViewType.NO_CITIZENS)
                    } else {
                        setBackgroundView(BackgroundViewType.GETTING_LOCATION)
                    }
                    binding.layoutSwipeRefresh.isRefreshing = false
                    return
                }
            }
        }
        // The request is built as restCall, then top, then the paging cursor, then the filter
        // pairs (and, for nearby, the location pairs).
        val requestCall: String
        val filterObj: CitizensFilter = iCitizenFragListener.getCitizensFilter()
        var queryString: String = getQueryString(
            filterObj
        )
        if (fragName == "nearby") {
            // Build request queryString
            if (iCitizenFragListener.getCitizenLocation() != null) {
                val citizenLocation: Location =
                    iCitizenFragListener.getCitizenLocation()!!
                // Ignore mocked locations
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // A mocked fix ends the load without a request. isMock is used from API 31 and
                    // isFromMockProvider before that. The spinner is not stopped here.
                    if (citizenLocation.isMock) {
                        return
                    }
                } else {
                    if (citizenLocation.isFromMockProvider) {
                        return
                    }
                }
                // String.format uses the device locale, so a comma decimal separator is changed to
                // a dot. For example, "48,856600" becomes "48.856600". The distance filter text
                // gets the same change.
                var distance = filterObj.distanceQuery
                distance = distance.replace(",".toRegex(), ".")
                var lat = String.format("%.6f", citizenLocation.latitude)
                lat = lat.replace(",".toRegex(), ".")
                var lng = String.format("%.6f", citizenLocation.longitude)
                lng = lng.replace(",".toRegex(), ".")

                // Build Nearby queryString
                queryString = queryString + "&rad=" + distance + "&lat=" + lat + "&lng=" + lng
            }
        }

        // Determine query top option to show
        val top: Int
        // The discover top lists (hottest, followed, flirted, viewed) come as a single page of 100
        // and never page. Every other grid pages 50 rows at a time, and a fresh load clears
        // endOfList.
        if (fragName == "discover" && subId != "recent" && subId != "birthdays") {
            endOfList = true
            top = 100
        } else {
            if (action == 0) endOfList = false
            top = 50
        }

        // Determine HTTP method type
        val method: VolleyRestClient.RequestMethod = VolleyRestClient.RequestMethod.GET

        // Kept in a local so the checks below can smart-cast it even though adapter is a var.
        val currentAdapter = adapter
        // Determine if we should refresh a list or append to one
        var listParam = ""
        // The adapter is cleared only if this call is the one that starts the spinner. When a
        // swipe has already started it, the old rows stay until the response sets a new adapter.
        if (action == 0) {
            if (_binding != null) {
                if (!binding.layoutSwipeRefresh.isRefreshing) {
                    binding.layoutSwipeRefresh.isRefreshing = true
                    if (currentAdapter != null) currentAdapter.clear()
                }
            }
            updatingList = false
        } else if (currentAdapter != null && (fragName == "global" || fragName == "discover" || fragName == "unlocked")) {
            // Cursor for the next page. global, discover and unlocked send the last online time,
            // followers the last follow time and viewers the last visited time, each left out when
            // empty. nearby, favorites, blocks, likes and keys send a row offset, for example
            // &skip=50 after one full page.
            listParam =
                if (currentAdapter.lastOnlineTime.isNotEmpty()) "&lsDate=" + currentAdapter.lastOnlineTime else ""
        } else if (currentAdapter != null && fragName == "followers") {
            listParam =
                if (currentAdapter.lastFollowTime.isNotEmpty()) "&lsDate=" + currentAdapter.lastFollowTime else ""
        } else if (currentAdapter != null && (fragName == "nearby" || fragName == "favorites" || fragName == "blocks" || fragName == "likes") || fragName == "keys") {
            listParam = "&skip=${currentAdapter!!.itemCount}"
        } else if (currentAdapter != null && fragName == "viewers") {
            listParam =
                if (currentAdapter.lastVisitedTime.isNotEmpty()) "&lsDate=" + currentAdapter.lastVisitedTime else ""
        }

        // Display authenticated or anonymous users
        if (Authentication(context).jwt.isNotEmpty()) {
            // A non-empty jwt means signed in. On discover, the identity filter is appended
            // directly after the restCall path, with "any" sent as "all". For example,
            // "users/top/hottest/" becomes "users/top/hottest/all?top=100...".
            requestCall =
                if (fragName == "discover") { // Determine identity parameter
                    val identityFilter: String =
                        if (filterObj.identAsQuery == "any") "all" else filterObj.identAsQuery
                    "$restCall$identityFilter?top=$top$listParam$queryString"
                } else {
                    "$restCall?top=$top$listParam$queryString"
                }
        } else {
            // Without a jwt every grid calls the anonymous global endpoint, with the same top,
            // cursor and filter parameters.
            requestCall = if (fragName == "discover") { // Determine identity parameter
                val identityFilter: String =
                    if (filterObj.identAsQuery == "any") "all" else filterObj.identAsQuery
                "anon/users/global$identityFilter?top=$top$listParam$queryString"
            } else {
                "anon/users/global?top=$top$listParam$queryString"
            }
        }

        // Start a new list for the response
        citizensArray = ArrayList()
        // When the getting-location view is showing, the spinner is stopped so it does not run on
        // top of that view.
        if (fragName == "nearby") {
            // Switch animation off if still displaying no location found
            if (_binding != null && binding.layoutGetLocation != null && binding.layoutGetLocation.root != null) {
                if (binding.layoutGetLocation.root.visibility == View.VISIBLE) {
                    // Stop refresh animation
                    if (binding.layoutSwipeRefresh.isRefreshing) binding.layoutSwipeRefresh.isRefreshing =
                        false
                }
            }
        }

        // Return immediately if user is viewing list of citizens anonymously and fragName is not global or nearby
        if (iCitizenFragListener.isAnonymousViewing()) {
            // Anonymous viewers can load only the global and nearby grids.
            if (!iCitizenFragListener.isAnonymousViewing() || fragName != "global" && fragName != "nearby") {
                return
            }
        }

        // Perform http get request
        if (!updatingList) {
            // Only one page request runs at a time. Any earlier request is cancelled, and the
            // progress indicator is shown only for fresh loads. storeCitizenData fills the new
            // citizensArray made above.
            updatingList = true
            cancelRequests()
            citizenClicked = false

            val finalRequestCall: String = requestCall
            val finalMethod: VolleyRestClient.RequestMethod = method
            val showProgress = action == 0
            populateRequest = VolleyRestClient.performRestCall(
                context, finalMethod, finalRequestCall, null, false, showProgress,
                object : VolleyResponseHandler() {
                    override fun onResponse(
                        statusCode: Int,
                        jsonResponse: JSONObject,
                        jsonResponseArray: JSONArray,
                        params: JSONObject?
                    ) {
                        super.onResponse(statusCode, jsonResponse, jsonResponseArray, params)

                        if (_binding == null) return  // View has been destroyed

                        // Status 1 means success. Any other status goes to the failure branches at
                        // the end.
                        if (statusCode == 1) {
                            // A profile was opened after this request went out, so the result is
                            // dropped. The click has already cleared updatingList.
                            if (citizenClicked) return  // Do nothing since user clicked a citizen
                            val authentication: Authentication = Authentication(
                                context
                            )

                            // Determine if we should clear the new viewers badge from the tab
                            if (fragName === "viewers") {
                                // Loading the viewers grid clears the new-visits count and redraws
                                // the tabs so the badge goes away.
                                if (authentication.newVisits > 0) {
                                    authentication.newVisits = 0
                                    iCitizenFragListener.updateTabs()
                                }
                            }
                            // A page shorter than 50 rows is the last one. An empty first page
                            // also shows the none-found card, and an empty append page changes
                            // nothing that is shown.
                            if (jsonResponseArray.length() == 0 || jsonResponseArray.length() < 50) {
                                endOfList = true
                                if (listAction == 0) {
                                    if (jsonResponseArray.length() == 0) {
                                        if (activity != null) {
                                            setUpNoCitizenFound(NoCitizensType.NO_CITIZENS)
                                        }
                                        setBackgroundView(BackgroundViewType.NO_CITIZENS)
                                    }
                                }
                            }
                            // Any rows hide the none-found and getting-location overlays so the
                            // grid shows again.
                            if (jsonResponseArray.length() > 0) {
                                // Display recycler view if no citizens or get location view is visible
                                if ((binding.layoutNoneFound.root.visibility == View.VISIBLE || binding.layoutGetLocation.root.visibility == View.VISIBLE)
                                ) setBackgroundView(BackgroundViewType.NONE)
                            }

                            // Response successful
                            storeCitizenData(jsonResponseArray, false)
                            // Without an activity, the rows are stored but not shown, and
                            // scrolling and the spinner stay as they were.
                            if (activity != null) { // Update GUI with results
                                layoutManager?.setScrollEnabled(true)

                                // Define adapter
                                if (listAction == 0) {
                                    // Prepend featured profile to global list
                                    if (fragName == "global") {
                                        // On a fresh global load with featured profiles, the
                                        // header is put at 0 and then the featured placeholder is
                                        // put at 0, so the grid reads featured, header, citizens.
                                        // With no citizens there is no header.
                                        if (authentication.fpm) {
                                            if (!featuredCitizensArray.isEmpty()) {
                                                // Prepend featured placeholder
                                                val model: CitizensThumbsModel = CitizensThumbsModel()
                                                model.featured = true
                                                if (!citizensArray.isEmpty()) {
                                                    // Insert global header
                                                    val model1: CitizensThumbsModel =
                                                        CitizensThumbsModel()
                                                    model1.header = true
                                                    model1.headerTitle = getLocalizedString(
                                                        context, R.string.global
                                                    )
                                                    citizensArray.add(0, model1)
                                                }
                                                citizensArray.add(0, model)
                                            }
                                        }
                                    }
                                    // A fresh load always sets a new adapter on the current
                                    // arrays. An appended page passes only the new rows to
                                    // appendCitizens.
                                    adapter =
                                        CitizenGridAdapter(
                                            context,
                                            citizensArray,
                                            featuredCitizensArray,
                                            this@CitizensGridFrag,
                                            this@CitizensGridFrag
                                        )
                                    // Enable flag to show username for adapter
                                    adapter?.setFragInfo(fragName, subId)
                                    binding.recyclerCitizens.adapter = adapter
                                } else adapter?.appendCitizens(citizensArray)

                                // Set filter label and display it
                                displayFilterList()

                                // Stop refresh animation
                                binding.layoutSwipeRefresh.isRefreshing = false

                                // Set flag to determine if we loaded frag before. Use for updating the view
                                // while navigating throughout other frags/tabs
                                fragLoaded = true
                            }
                            // The viewers and keys menus have delete actions whose state depends
                            // on enableDeleteButton, so the menu is redrawn after each fresh load.
                            if (listAction == 0) {
                                if (fragName == "viewers" || fragName == "keys") {
                                    // Refresh menu to enable/disable trash cans
                                    iCitizenFragListener.invalidateMenu()
                                }
                            }
                        } else if (action != 1) {
                            // A failed fresh load shows the none-found card. A failed append keeps
                            // the rows already shown, and both stop the spinner and turn scrolling
                            // back on.
                            setBackgroundView(BackgroundViewType.NO_CITIZENS)
                            // Stop refresh animation
                            binding.layoutSwipeRefresh.isRefreshing = false
                            // Enable Pull To Refresh
                            layoutManager?.setScrollEnabled(true)
                        } else {
                            // Stop refresh animation
                            binding.layoutSwipeRefresh.isRefreshing = false
                            // Enable Pull To Refresh
                            layoutManager?.setScrollEnabled(true)
                        }
                        // This runs for every status. The two early returns above (view gone,
                        // citizen clicked) leave the flag as it is.
                        updatingList = false
                    }
                })
        }
    }

    /**
     * Cancels only the page request. Featured and follower-count requests keep running.
     */
    fun cancelRequests() {
        populateRequest?.cancel()
    }

    /**
     * Copies the fields already parsed into the model, then reads the rest from the row JSON. A
     * missing or wrongly typed key gives 0, false or "" for that one field and does not fail the
     * row.
     */
    private fun storeProfileViewData(
        jsonData: JSONObject,
        username: String,
        memberId: Int,
        onlineStatusId: Int,
        unlocked: Boolean,
        indexPhoto: String,
        distance: Double,
        onlineTime: Date
    ): ProfileStatsModel {
        val profileStats = ProfileStatsModel()

        // Add members object - Defined in CitizensThumbModel
        profileStats.username = username
        profileStats.memberId = memberId
        profileStats.onlineStatusId = onlineStatusId
        profileStats.unlocked = unlocked
        profileStats.indexPhoto = indexPhoto
        profileStats.distance = distance
        profileStats.onlineTime = onlineTime

        // Add profileStats data
        profileStats.statusId = try {
            jsonData.getInt("statusId")
        } catch (e: JSONException) {
            0
        }
        profileStats.regAge = try {
            jsonData.getInt("regAge")
        } catch (e: JSONException) {
            0
        }
        val objStats: JSONObject
        // Per-profile details are in a nested stats object. If it is missing, every lookup below
        // falls back to its default.
        objStats = try {
            jsonData.getJSONObject("stats")
        } catch (e: JSONException) {
            JSONObject()
        }
        profileStats.age = try {
            objStats.getInt("age")
        } catch (e: JSONException) {
            0
        }
        profileStats.bDay = try {
            objStats.getBoolean("bDay")
        } catch (e: JSONException) {
            false
        }
        profileStats.identAs = try {
            objStats.getString("identAs")
        } catch (e: JSONException) {
            ""
        }
        profileStats.city = try {
            objStats.getString("city")
        } catch (e: JSONException) {
            ""
        }
        profileStats.area = try {
            objStats.getString("area")
        } catch (e: JSONException) {
            ""
        }
        profileStats.flag = try {
            objStats.getString("flag")
        } catch (e: JSONException) {
            ""
        }
        profileStats.traveling = try {
            objStats.getBoolean("traveling")
        } catch (e: JSONException) {
            false
        }
        profileStats.status = try {
            objStats.getInt("status")
        } catch (e: JSONException) {
            0
        }
        profileStats.lookFor = try {
            objStats.getInt("lookFor")
        } catch (e: JSONException) {
            0
        }
        profileStats.withA = try {
            objStats.getInt("withA")
        } catch (e: JSONException) {
            0
        }
        profileStats.langs = try {
            objStats.getString("langs")
        } catch (e: JSONException) {
            ""
        }
        profileStats.contacts = try {
            objStats.getString("contacts")
        } catch (e: JSONException) {
            ""
        }
        // A missing gepUpdated or one that cannot be parsed leaves geoUpdated at the model's
        // default. A successful parse is read as GMT, because of onCreate.
        try {
            val gepUpdated: String = jsonData.getString("gepUpdated")
            val fmt: SimpleDateFormat = format
            val date = fmt.parse(gepUpdated)
            profileStats.geoUpdated = date ?: Date(0)
        } catch (e: JSONException) { // No date has been specified
        } catch (e: ParseException) {
        }
        profileStats.vFaved = try {
            jsonData.getBoolean("vFaved")
        } catch (e: JSONException) {
            false
        }
        profileStats.vKey = try {
            jsonData.getBoolean("vKey")
        } catch (e: JSONException) {
            false
        }
        profileStats.vBlocked = try {
            jsonData.getBoolean("vBlocked")
        } catch (e: JSONException) {
            false
        }
        // This replaces the distance set from the argument above with the JSON value, or with 0.0
        // when the key is missing.
        profileStats.distance = try {
            jsonData.getDouble("distance")
        } catch (e: JSONException) {
            0.0
        }
        profileStats.showLastOn = try {
            jsonData.getBoolean("showLastOn")
        } catch (e: JSONException) {
            false
        }
        profileStats.talk = try {
            jsonData.getBoolean("talk")
        } catch (e: JSONException) {
            false
        }
        profileStats.flirts = try {
            jsonData.getBoolean("flirts")
        } catch (e: JSONException) {
            false
        }
        profileStats.gifts = try {
            jsonData.getBoolean("gifts")
        } catch (e: JSONException) {
            false
        }
        profileStats.dsc = try {
            jsonData.getBoolean("dsc")
        } catch (e: JSONException) {
            false
        }
        profileStats.eventBadges = try {
            jsonData.getString("eventBadges")
        } catch (e: JSONException) {
            ""
        }
        return profileStats
    }

    //region LOCATION METHODS
    fun citizenLocationReady() {
        // Called when a location arrives. If a location was already found and the getting-location
        // view is not up, nothing happens. Otherwise the location is marked found and an empty
        // grid starts a fresh load.
        if (locationFound && (_binding == null || binding.layoutGetLocation == null
                    || binding.layoutGetLocation.root == null
                    || binding.layoutGetLocation.root.visibility != View.VISIBLE)
        ) return
        locationFound = true
        if (adapter == null || adapter!!.itemCount == 0) populateCitizensList(0)
    }

    /**
     * Shows the mock-location card only when it is not already showing with that exact text, so
     * repeated calls do not redraw it. The spinner is stopped in every case.
     */
    fun displayMockLocationAlert() {
        if (_binding != null && binding.layoutNoneFound != null) {
            val show =
                (binding.layoutNoneFound.root.visibility != View.VISIBLE || binding.layoutNoneFound.tvHeader.visibility != View.VISIBLE || binding.layoutNoneFound.tvHeader.text != getLocalizedString(
                    context,
                    R.string.mock_location_alert
                ))
            if (show) {
                setUpNoCitizenFound(NoCitizensType.MOCK_LOCATION)
                setBackgroundView(BackgroundViewType.NO_CITIZENS)
            }
        }
        if (_binding != null) binding.layoutSwipeRefresh.isRefreshing = false
    }

    /**
     * Builds the one-line summary of the active filters above the grid, with items joined by " ◦
     * ". Discover shows only the community tag name, or "All" for tag 0. Other grids show every
     * non-default filter. A list index outside its bounds drops that one item and does not fail.
     */
    fun displayFilterList() {
        val label = StringBuilder()
        val myAccount: Authentication = Authentication(context)
        val filterObj: CitizensFilter = iCitizenFragListener.getCitizensFilter()
        val units: Int = getUnits(myAccount.units, context)
        if (fragName == "discover") {
            binding.tvFilterList.visibility = View.VISIBLE
            if (filterObj.communityTagFilter == 0) {
                binding.tvFilterList.text = getLocalizedString(context, R.string.all)
            } else {
                binding.tvFilterList.text =
                    filterObj.communityTagList[filterObj.communityTagFilter].title
            }

            // Adjust container gravity depending on the label width
            binding.tvFilterList.measure(0, 0)
            // measure(0, 0) measures with no limit, so the width is the full text width. Text
            // wider than the grid is aligned to the start and shorter text is centered.
            if (binding.tvFilterList.getMeasuredWidth() > binding.recyclerCitizens.width) {
                val params: FrameLayout.LayoutParams =
                    FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.START
                    )
                binding.tvFilterList.layoutParams = params
            } else {
                val params =
                    FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_HORIZONTAL
                    )
                binding.tvFilterList.layoutParams = params
            }
            return
        } else if (fragName == "discover") {
            binding.tvFilterList.visibility = View.GONE
            return
        }
        // A specific community tag selection shows its names, and "any" shows "All", so the label
        // always has a first item on these grids.
        if (filterObj.communityTagMulti != "any") {
            label.append(
                getCommunityTagItemsAsString(
                    context,
                    filterObj.communityTagMulti
                )
            ).append(" ◦ ")
        } else if (fragName != "discover") label.append(getLocalizedString(context, R.string.all))
            .append(" ◦ ")
        if (filterObj.onlyShowWithPics) label.append(getLocalizedString(context, R.string.photos))
            .append(" ◦ ")
        if (filterObj.onlyShowWithVideos) label.append(getLocalizedString(context, R.string.videos))
            .append(" ◦ ")
        if (filterObj.onlyRecent) label.append(
            getLocalizedString(
                context, R.string.only_recent
            )
        ).append(" ◦ ")
        if (filterObj.onlyTraveling) label.append(
            getLocalizedString(
                context, R.string.dist_traveling
            )
        ).append(" ◦ ")
        if (filterObj.onlyOnline) label.append(getLocalizedString(context, R.string.online))
            .append(" ◦ ")
        if (fragName == "nearby") {
            // Distance: keep the selection within the list bounds
            if (filterObj.distanceFilter < 0) {
                // The distance index is kept within distanceList. For example, with 8 entries, 10
                // becomes 7 and -1 becomes 0.
                filterObj.distanceFilter = 0
            } else if (filterObj.distanceFilter >= filterObj.distanceList.size) {
                filterObj.distanceFilter = filterObj.distanceList.size - 1
            }
            val distanceFilter: String
            try {
                // units 0 and 1 use the en distance mask, and every other value uses the si mask.
                if (units != 0 && units != 1) {
                    distanceFilter = String.format(
                        getLocalizedString(context, R.string.distance_mask_si),
                        filterObj.distanceList[filterObj.distanceFilter].title
                    )
                } else {
                    distanceFilter = String.format(
                        getLocalizedString(context, R.string.distance_mask_en),
                        filterObj.distanceList[filterObj.distanceFilter].title
                    )
                }
                label.append(distanceFilter).append(" ◦ ")
            } catch (exc: IndexOutOfBoundsException) {
            }
        }
        // Body builds
        if (filterObj.buildFilter != "0") {
            label.append(getProfileItemsString(context, filterObj.buildFilter)).append(" ◦ ")
        }

        // Ethnicities
        if (filterObj.ethnicityFilter != "0") {
            label.append(getProfileItemsString(context, filterObj.ethnicityFilter)).append(" ◦ ")
        }

        // Relationship Status
        if (filterObj.statusFilter != "0") {
            label.append(getProfileItemsString(context, filterObj.statusFilter)).append(" ◦ ")
        }

        // Looking for
        if (filterObj.lookForFilter != "0") {
            label.append(getProfileItemsString(context, filterObj.lookForFilter)).append(" ◦ ")
        }

        // Roles
        if (filterObj.roleFilter != "0") {
            label.append(getProfileItemsString(context, filterObj.roleFilter)).append(" ◦ ")
        }

        // Languages
        if (filterObj.languageFilter != "0") {
            label.append(getProfileItemsString(context, filterObj.languageFilter)).append(" ◦ ")
        }

        // Age
        if (filterObj.minAgeFilter != filterObj.defaultAgeFilter) {
            // The age range is shown only when the minimum differs from its default. The maximum
            // is not compared, so a range that changes only the maximum is not listed.
            val ageRange: String
            try {
                val minAge: String = filterObj.ageList[filterObj.minAgeFilter].title
                val maxAge: String = filterObj.ageList[filterObj.maxAgeFilter].title
                ageRange = String.format(
                    getLocalizedString(context, R.string.age_range_mask), minAge, maxAge
                )
                label.append(ageRange).append(" ◦ ")
            } catch (exc: IndexOutOfBoundsException) {
            }
        }

        // Weight
        if (filterObj.minWeightFilter != filterObj.defaultWeightFilter) {
            val weightRange: String
            try {
                val minWeight: String = filterObj.weightList[filterObj.minWeightFilter].title
                val maxWeight: String = filterObj.weightList[filterObj.maxWeightFilter].title
                // Weight has three masks: units 0, units 1 and any other value.
                weightRange = when (units) {
                    0 -> {
                        String.format(
                            getLocalizedString(context, R.string.wrange_mask_en),
                            minWeight,
                            maxWeight
                        )
                    }
                    1 -> {
                        String.format(
                            getLocalizedString(context, R.string.wrange_mask_uk),
                            minWeight,
                            maxWeight
                        )
                    }
                    else -> {
                        String.format(
                            getLocalizedString(context, R.string.wrange_mask_si),
                            minWeight,
                            maxWeight
                        )
                    }
                }
                label.append(weightRange).append(" ◦ ")
            } catch (exc: IndexOutOfBoundsException) {
            }
        }

        // Height
        if (filterObj.minHeightFilter != filterObj.defaultHeightFilter) {
            val heightRange: String
            try {
                if (units != 0 && units != 1) {
                    heightRange = String.format(
                        getLocalizedString(context, R.string.hrange_mask_si),
                        filterObj.heightList[filterObj.minHeightFilter].title,
                        filterObj.heightList[filterObj.maxHeightFilter].title
                    )
                } else {
                    heightRange = String.format(
                        getLocalizedString(context, R.string.hrange_mask_en),
                        filterObj.heightList[filterObj.minHeightFilter].title,
                        filterObj.heightList[filterObj.maxHeightFilter].title
                    )
                }
                label.append(heightRange).append(" ◦ ")
            } catch (exc: IndexOutOfBoundsException) {
            }
        }

        // Reverse Match
        if (filterObj.rm > 0) {
            val rmUI: String = getReverseMatchAsString(
                context, filterObj, true
            )
            if (!rmUI.isEmpty()) {
                label.append(rmUI).append(" ◦ ")
            }
        }
        // Each item ends in " ◦ ", which is three characters, so cutting the last three removes
        // the final separator. For example, "All ◦ Photos ◦ " becomes "All ◦ Photos". An empty
        // label hides the view.
        var labelView: String = label.toString()
        val formattedText: Boolean
        formattedText = if (labelView.length > 0) {
            labelView = labelView.substring(0, labelView.length - 3)
            true
        } else false

        if (formattedText) {
            binding.tvFilterList.visibility = View.VISIBLE
            binding.tvFilterList.text = labelView

            // Adjust container gravity depending on the label width
            binding.tvFilterList.measure(0, 0)
            if (binding.tvFilterList.getMeasuredWidth() > binding.recyclerCitizens.width) {
                val params: FrameLayout.LayoutParams =
                    FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.START
                    )
                binding.tvFilterList.layoutParams = params
            } else {
                val params =
                    FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_HORIZONTAL
                    )
                binding.tvFilterList.layoutParams = params
            }
        } else binding.tvFilterList.visibility = View.GONE
    }

    /**
     * The adapter is cleared and the binding dropped. The adapter object itself is kept, so
     * methods that test adapter != null still find it, with its rows cleared, after the view is
     * gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (adapter != null) adapter!!.clear()
        _binding = null
    }

    //endregion
    private val trackView: Boolean
        /**
         * false only on the discover top lists (hottest, viewed, followed, flirted). The value is
         * passed as trackViewLog to every profile action.
         */
        private get() {
            return !(fragName == "discover" && !subId.isEmpty() && (subId == "hottest" || subId == "viewed" || subId == "followed" || subId == "flirted"))
        }

    /**
     * Fills the none-found card for the current grid and reason. A plain NO_CITIZENS on global, or
     * with a custom filter, uses the generic text. Nearby chooses by reason, and the other grids
     * choose by fragName. Only the nearby branches change the header and info visibility.
     */
    fun setUpNoCitizenFound(noCitizensType: NoCitizensType) {
        if (_binding == null) return
        val ivIcon: ImageView = binding.layoutNoneFound.ivIcon
        val tvHeader: TextView = binding.layoutNoneFound.tvHeader
        val tvInfo: TextView = binding.layoutNoneFound.tvInfo
        // isCustomFilter is checked before fragName, so any grid with a custom filter gets the
        // generic "try again" text instead of its own message.
        if ((fragName == "global" || isCustomFilter()) && noCitizensType == NoCitizensType.NO_CITIZENS) {
            ivIcon.setImageResource(R.drawable.ic_citizens_large)
            tvHeader.text = getLocalizedString(context, R.string.citizens_none_hdr)
            tvInfo.text = getLocalizedString(context, R.string.filter_try_again_later)
        } else if (fragName == "nearby") {
            ivIcon.setImageResource(R.drawable.ic_nearby_large)
            when (noCitizensType) {
                NoCitizensType.ENABLE_GPS -> {
                    tvHeader.visibility = View.GONE
                    tvHeader.text = ""
                    tvInfo.text = getLocalizedString(
                        context, R.string.and_gps_serv_purpose
                    )
                    tvInfo.visibility = View.VISIBLE
                }
                NoCitizensType.GRANT_LOCATION_PERM -> {
                    tvHeader.visibility = View.GONE
                    tvHeader.text = ""
                    tvInfo.text = getLocalizedString(
                        context, R.string.and_location_perm_app_desc
                    )
                    tvInfo.visibility = View.VISIBLE
                }
                NoCitizensType.MOCK_LOCATION -> {
                    tvHeader.visibility = View.VISIBLE
                    tvHeader.text = getLocalizedString(
                        context, R.string.mock_location_alert
                    )
                    tvInfo.text = ""
                    tvInfo.visibility = View.GONE
                    locationFound = false
                }
                else -> {
                    tvHeader.visibility = View.VISIBLE
                    tvHeader.text = getLocalizedString(
                        context, R.string.citizens_none_nearby_hdr
                    )
                    tvInfo.text = getLocalizedString(
                        context, R.string.citizens_none_nearby_inf
                    )
                    tvInfo.visibility = View.VISIBLE
                }
            }
        } else if (fragName == "viewers") {
            ivIcon.setImageResource(R.drawable.ic_viewers_large)
            tvHeader.text = getLocalizedString(context, R.string.viewers)
            tvInfo.text = getLocalizedString(
                context, R.string.citizens_none_viewers_inf
            )
        } else if (fragName == "unlocked") {
            ivIcon.setImageResource(R.drawable.ic_keys_large)
            tvHeader.text = getLocalizedString(
                context, R.string.citizens_none_unlocked_hdr
            )
            tvInfo.text = getLocalizedString(
                context, R.string.citizens_none_unlocked_inf
            )
        } else if (fragName == "favorites") {
            ivIcon.setImageResource(R.drawable.ic_favs_large)
            tvHeader.text = getLocalizedString(context, R.string.favorites)
            tvInfo.text = getLocalizedString(
                context, R.string.citizens_none_favorites_inf
            )
        } else if (fragName == "keys") {
            ivIcon.setImageResource(R.drawable.ic_unlocked_large)
            tvHeader.text = getLocalizedString(context, R.string.and_keys)
            tvInfo.text = getLocalizedString(
                context, R.string.citizens_none_keys_inf
            )
        } else if (fragName == "blocks") {
            ivIcon.setImageResource(R.drawable.ic_blocks_large)
            tvHeader.text = getLocalizedString(context, R.string.blocks)
            tvInfo.text = getLocalizedString(
                context, R.string.citizens_none_blocks_inf
            )
        } else {
            ivIcon.setImageResource(R.drawable.ic_citizens_large)
            tvHeader.text = getLocalizedString(
                context, R.string.citizens_none_hdr
            )
            tvInfo.text = getLocalizedString(context, R.string.filter_try_again_later)
        }
    }

    /**
     * Changes the card only on the nearby grid, and reads binding without checking _binding first.
     */
    private fun setUpNoLocationFound() {
        val ivIcon: ImageView = binding.layoutNoneFound.ivIcon
        val tvHeader: TextView = binding.layoutNoneFound.tvHeader
        val tvInfo: TextView = binding.layoutNoneFound.tvInfo
        if (fragName == "nearby") {
            ivIcon.setImageResource(R.drawable.ic_nearby_large)
            tvHeader.text = ""
            tvInfo.text = getLocalizedString(
                context, R.string.unable_to_geolocate
            )
        }
    }

    /**
     * Passes the parent's current filter and this grid's name to the shared check.
     */
    private fun isCustomFilter(): Boolean =
        Utilities.isCustomFilter(iCitizenFragListener.getCitizensFilter(), fragName, false)

    /**
     * Called when this grid is shown again. While the login refresh flag is set and an adapter
     * exists, it does nothing. Otherwise an empty grid, or one the parent says is stale, reloads,
     * with featured profiles reloaded first on global. Discover instead shows its tile overlay
     * again.
     */
    fun refreshCitizenList() {
        if (Globals.REFRESH_CITIZEN_ON_LOGIN && adapter != null) return
        if (_binding == null) return
        if (adapter == null || adapter!!.itemCount == 0 || iCitizenFragListener.updateList(
                fragName
            )
        ) {
            if (fragName != "discover") {
                if (fragName == "global") {
                    if (Authentication(context).fpm) {
                        featuredCitizensArray.clear()
                        populateFeatured()
                    }
                }
                populateCitizensList(0)
                return
            }
        }
        if (fragName == "discover") { // Update Discover screen
            val citizensFilterObj: CitizensFilter = iCitizenFragListener.getCitizensFilter()
            binding.spDiscover.setSelection(citizensFilterObj.communityTagFilter)
            binding.layoutDiscover.visibility = View.VISIBLE
            iCitizenFragListener.updateFab(false)
        } else { // Update Citizens screen
            // A grid that is already loaded scrolls to the top, but only while the ad timestamp
            // has not expired.
            if (adapter != null && adapter!!.itemCount > 0 && !Authentication(context).isAdTimeStampExpired(
                    "biggercityCitizenAdTimeStamp"
                )
            ) scrollToTop(false)
        }
    }

    /**
     * Applies an edited profile to the row at updatedIndex, but only if that row still belongs to
     * memberId. An index that is out of range stops the patch and reloads the whole list.
     */
    fun updateCitizenList(memberId: Int, updatedIndex: Int, updatedProfile: UpdateProfileModel) {
        try {
            if (adapter != null && adapter!!.getItem(updatedIndex) != null) {
                if (memberId == adapter!!.getItem(updatedIndex)!!.memberId) {
                    val dob: GregorianCalendar = GregorianCalendar()
                    dob.time = updatedProfile.dob
                    val now: Calendar = Calendar.getInstance()
                    // Age is the difference in years, minus one when this year's birthday is still
                    // ahead. For example, born in October and checked in June 24 years later: 24
                    // at first, and since the birthday is still ahead, 23.
                    var age: Int = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR)
                    dob.add(Calendar.YEAR, age)
                    if (now.before(dob)) {
                        age--
                    }
                    adapter?.getItem(updatedIndex)?.stats?.age = age
                    adapter?.getItem(updatedIndex)?.stats?.dob = updatedProfile.dob
                    adapter?.getItem(updatedIndex)?.stats?.identAs = updatedProfile.stats.identAs
                    adapter?.getItem(updatedIndex)?.stats?.city = updatedProfile.stats.city
                    adapter?.getItem(updatedIndex)?.stats?.area = updatedProfile.stats.area
                    adapter?.getItem(updatedIndex)?.stats?.status = updatedProfile.stats.status
                    adapter?.getItem(updatedIndex)?.stats?.lookFor = updatedProfile.stats.lookFor
                    adapter?.getItem(updatedIndex)?.stats?.withA = updatedProfile.stats.withA
                    adapter?.getItem(updatedIndex)?.stats?.langs = updatedProfile.stats.langs
                    adapter?.getItem(updatedIndex)?.stats?.contacts = updatedProfile.stats.contacts
                }
            }
        } catch (exc: IndexOutOfBoundsException) {
            // Resync list
            if (fragName == "global") {
                if (Authentication(context).fpm) {
                    featuredCitizensArray.clear()
                    populateFeatured()
                }
            }
            populateCitizensList(0)
        }
    }

    /**
     * Does nothing if the grid already has rows. Otherwise it resets the timeout, can show the
     * alert, and shows the no-location card with the spinner stopped.
     */
    fun displayLocationNotFound(displayAlert: Boolean) {
        if (adapter != null && adapter!!.itemCount != 0) return
        iCitizenFragListener.resetLocationTimeout()
        if (displayAlert) {
            displayAlert(
                context!!,
                getLocalizedString(context, R.string.unable_to_geolocate), false
            )
        }
        setUpNoLocationFound()
        setBackgroundView(BackgroundViewType.NO_CITIZENS)
        locationFound = false
        binding.layoutSwipeRefresh.isRefreshing = false
    }

    /**
     * While the view exists and its header is not already showing the mock-location alert, this
     * shows that alert and returns. The load below runs only when the alert is already up. The
     * timeout is reset once rows are on screen.
     */
    fun useLastKnownLocation() {
        if (_binding != null && binding.layoutNoneFound != null && binding.layoutNoneFound.tvHeader != null && (binding.layoutNoneFound.tvHeader.visibility != View.VISIBLE || !binding.layoutNoneFound.tvHeader.text.equals(
                getLocalizedString(
                    context, R.string.mock_location_alert
                )
            ))
        ) {
            setUpNoCitizenFound(NoCitizensType.MOCK_LOCATION)
            setBackgroundView(BackgroundViewType.NO_CITIZENS)
            _binding?.layoutSwipeRefresh?.isRefreshing = false
            return
        }
        if (adapter != null) {
            if (adapter!!.itemCount == 0) populateCitizensList(0)
        } else populateCitizensList(0)
        // Reset location timeout once citizens are displayed
        if (adapter != null && adapter!!.itemCount > 0) iCitizenFragListener.resetLocationTimeout()
    }

    /**
     * Copies stats back onto the rows one by one. This happens only when the list is the same size
     * as the adapter, because the match is made by index, following createCitizenStatsArray's
     * order.
     */
    fun updateStatsArray(statsArray: ArrayList<ProfileStatsModel>?) {
        if (statsArray == null) return
        val currentAdapter: CitizenGridAdapter? = adapter ?: return
        if (currentAdapter!!.itemCount != statsArray.size) return
        for (i in 0 until statsArray.size) {
            if (currentAdapter.getItem(i) != null) {
                currentAdapter.getItem(i)!!.stats = statsArray.get(i)
            }
        }
    }

    //region SETTER FUNCTIONS
    fun setBackgroundView(type: BackgroundViewType?) {
        // A null type is treated like NONE. Every value except NONE and null clears the adapter's
        // rows.
        if (_binding == null) return
        when (type) {
            BackgroundViewType.NONE -> {
                binding.layoutNoneFound.root.visibility = View.INVISIBLE
                binding.layoutGetLocation.root.visibility = View.INVISIBLE
                binding.layoutUpgrade.root.visibility = View.INVISIBLE
                binding.recyclerCitizens.visibility = View.VISIBLE
            }
            BackgroundViewType.NO_CITIZENS -> {
                binding.layoutNoneFound.root.visibility = View.VISIBLE
                binding.layoutGetLocation.root.visibility = View.INVISIBLE
                binding.layoutUpgrade.root.visibility = View.INVISIBLE
                if (adapter != null) {
                    adapter!!.clear()
                }
                var marginTop = 0
                // On global with fpm, a new adapter is set over the current arrays so the featured
                // strip stays on screen. The none-found card is then pushed down 150 dp to sit
                // below it; on other grids its top margin is reset to 0.
                if (fragName == "global" && Authentication(context).fpm) {
                    adapter =
                        CitizenGridAdapter(
                            context,
                            citizensArray,
                            featuredCitizensArray,
                            this,
                            this
                        )
                    adapter!!.setFragInfo(fragName, subId)
                    binding.recyclerCitizens.adapter = adapter
                    marginTop = dpToPx(150)
                }

                // When displaying featured, the card is displayed over the no items view, so
                // the no items card is shifted down to make room.
                val params = binding.layoutNoneFound.root.layoutParams as RelativeLayout.LayoutParams
                params.setMargins(0, marginTop, 0, 0)
                binding.layoutNoneFound.root.layoutParams = params
            }
            BackgroundViewType.GETTING_LOCATION -> {
                binding.layoutNoneFound.root.visibility = View.INVISIBLE
                binding.layoutGetLocation.root.visibility = View.VISIBLE
                binding.layoutUpgrade.root.visibility = View.INVISIBLE
                if (adapter != null) {
                    adapter!!.clear()
                }
            }
            BackgroundViewType.UPGRADE -> {
                binding.layoutNoneFound.root.visibility = View.INVISIBLE
                binding.layoutGetLocation.root.visibility = View.INVISIBLE
                binding.layoutUpgrade.root.visibility = View.VISIBLE
                if (adapter != null) {
                    adapter!!.clear()
                }
                // The upgrade card hides the FAB because there is no list to refresh.
                iCitizenFragListener.updateFab(false)
            }
            else -> {
                binding.layoutNoneFound.root.visibility = View.INVISIBLE
                binding.layoutGetLocation.root.visibility = View.INVISIBLE
                binding.layoutUpgrade.root.visibility = View.INVISIBLE
                binding.recyclerCitizens.visibility = View.VISIBLE
            }
        }
    }

    /**
     * On favorites, an unfav removes the row from the adapter, which holds every loaded page;
     * elsewhere only the flag changes. notifyItemRangeChanged rebinds the rows after the removed
     * one so their positions are current. A stale position is ignored.
     */
    fun updateVFaved(vFaved: Boolean, position: Int) {
        // The catch ignores a position that no longer exists in the adapter.
        try {
            if (!vFaved && fragName == "favorites") {
                if (adapter != null) adapter!!.removeItem(position)
                if (adapter != null) adapter!!.notifyItemRangeChanged(
                    position,
                    adapter!!.itemCount
                )
            } else {
                val selectedCitizen: CitizensThumbsModel? =
                    if (adapter != null) adapter!!.getItem(
                        position
                    ) else null
                if (selectedCitizen != null) selectedCitizen.vFaved = vFaved
                if (adapter != null) adapter!!.notifyItemChanged(position)
            }
        } catch (exc: IndexOutOfBoundsException) {
        }
    }

    /**
     * Works like updateVFaved, but for vKey. Removing a key on the keys grid deletes the row and
     * rebinds the rows after it; elsewhere only the flag changes and that row is rebound. A stale
     * position is ignored.
     */
    fun updateVKey(vKey: Boolean, position: Int) {
        try {
            if (!vKey && fragName == "keys") {
                if (adapter != null) adapter!!.removeItem(position)
                if (adapter != null) adapter!!.notifyItemRangeChanged(
                    position,
                    adapter!!.itemCount
                )
            } else {
                val selectedCitizen: CitizensThumbsModel? =
                    if (adapter != null) adapter!!.getItem(
                        position
                    ) else null
                if (selectedCitizen != null) selectedCitizen.vKey = vKey
                if (adapter != null) adapter!!.notifyItemChanged(position)
            }
        } catch (exc: IndexOutOfBoundsException) {
        }
    }

    /**
     * Asks before unlocking. Continue sends updateKey with true, Cancel does nothing, and touching
     * outside does not dismiss the dialog.
     */
    private fun showConfirmUnlockDialog(
        citizen: CitizensThumbsModel,
        selectedPosition: Int,
        trackViewLog: Boolean
    ) {
        val builder: MaterialAlertDialogBuilder =
            MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        val msg: String = String.format(
            getLocalizedString(context, R.string.unlock_profile_mask),
            citizen.username
        )
        val dialog: AlertDialog = builder.setMessage(msg)
            .setTitle(
                getLocalizedString(
                    context,
                    R.string.unlock_profile_ask
                )
            )
            .setPositiveButton(
                getLocalizedString(
                    context, R.string.all_continue
                )
            ) { dialogInterface: DialogInterface?, i: Int ->
                iCitizenFragListener.updateKey(
                    true,
                    citizen.memberId,
                    citizen.username,
                    selectedPosition,
                    trackViewLog,
                    false
                )
            }
            .setNegativeButton(
                getLocalizedString(
                    context, R.string.cancel
                )
            ) { dialogInterface: DialogInterface?, i: Int -> }
            .create()
        // The dialog can only be closed with its two buttons.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
    //endregion

    //region LISTENER CALLBACK METHODS
    ///////////////////////////////////////////////////////////////
    /////                  Adapter Listeners                  /////
    ///////////////////////////////////////////////////////////////
    override fun onCitizenClicked(
        selectedCitizen: CitizensThumbsModel,
        position: Int,
        citizens: List<CitizensThumbsModel>
    ) {
        // A position outside the list is ignored. Otherwise a running spinner is stopped, and
        // scrolling is turned back on because the page request is about to be cancelled.
        if (position < citizens.size) { // Reset refresh layout
            if (_binding != null && binding.layoutSwipeRefresh.isRefreshing) {
                binding.layoutSwipeRefresh.isRefreshing = false

                // Enable on touch scrolling
                layoutManager?.setScrollEnabled(true)
            }

            // Load full profile
            cancelRequests()
            citizenClicked = true
            updatingList = false
            val citizensStatsArray = createCitizenStatsArray(citizens)
            iCitizenFragListener.onCitizenSelected(
                citizensStatsArray,
                selectedCitizen,
                position,
                fragName,
                trackView
            )
        }
    }

    ///////////////////////////////////////////////////////////////
    /////                  Listener Methods                   /////
    ///////////////////////////////////////////////////////////////
    fun tabReselected() {
        // Reselecting the tab scrolls back to the top. On discover it toggles the tile overlay
        // instead, but hides it only when there are rows behind it, and the FAB is shown exactly
        // when the overlay is hidden.
        if (fragName !== "discover") // Scroll recycler view to top of list
            binding.recyclerCitizens.smoothScrollToPosition(0) else {
            binding.layoutDiscover.visibility =
                if (binding.layoutDiscover.visibility == View.VISIBLE && adapter != null && adapter!!.itemCount > 0) View.INVISIBLE else View.VISIBLE
            iCitizenFragListener.updateFab(
                binding.layoutDiscover.visibility != View.VISIBLE
            )
        }
    }

    /**
     * Brings the last profile viewed into view, but only when it exists and is not fully visible.
     * Nothing happens while a page is loading.
     */
    fun scrollTo(lastProfileIndex: Int) {
        if (layoutManager != null) {
            val totalCount = layoutManager!!.getItemCount()
            val first = layoutManager!!.findFirstCompletelyVisibleItemPosition()
            val last = layoutManager!!.findLastCompletelyVisibleItemPosition()
            if (!updatingList && lastProfileIndex < totalCount
                && (lastProfileIndex < first || lastProfileIndex > last)
            ) layoutManager!!.scrollToPosition(lastProfileIndex)
        }
    }

    //endregion
    ///////////////////////////////////////////////////////////////
    /////                Followers Request Method             /////
    ///////////////////////////////////////////////////////////////
    private fun getFollowersCount() { // Display no profiles view
        // The none-found card is shown first, so something is on screen while the count loads. A
        // count of 0 keeps that card, and any other count swaps in the upgrade card with the
        // count.
        setBackgroundView(BackgroundViewType.NO_CITIZENS)
        VolleyRestClient.performRestCall(
            context,
            VolleyRestClient.RequestMethod.GET,
            "users/followers/count",
            null,
            false,
            true,
            object : VolleyResponseHandler() {
                override fun onResponse(
                    statusCode: Int,
                    jsonResponse: JSONObject,
                    jsonResponseArray: JSONArray,
                    params: JSONObject?
                ) {
                    super.onResponse(statusCode, jsonResponse, jsonResponseArray, params)
                    if (_binding == null) return  // View has been destroyed
                    if (statusCode == 1) {
                        // Extract followers count
                        val count = try {
                            // A missing followers key is treated as 0, which shows the none-found
                            // card.
                            jsonResponse.getInt("followers")
                        } catch (exc: JSONException) {
                            0
                        }

                        // Evaluate
                        if (count == 0) {
                            if (activity != null) setUpNoCitizenFound(NoCitizensType.NO_CITIZENS)
                            setBackgroundView(BackgroundViewType.NO_CITIZENS)
                        } else { // Display upgrade layout
                            binding.layoutUpgrade.tvHeader.text =
                                String.format(
                                    getLocalizedString(
                                        context,
                                        R.string.followers_mask
                                    ),
                                    count.toString()
                                )
                            binding.layoutUpgrade.btnUpgrade.setOnClickListener {
                                iCitizenFragListener.openUpgradeActivity()
                            }
                            setBackgroundView(BackgroundViewType.UPGRADE)
                        }
                    }
                }
            })
    }

    /**
     * After a rewarded ad, the limit footer is removed and the next page is requested without a
     * new fresh load.
     */
    fun adWatchSuccess() {
        if (adapter != null && adapter!!.isFooterPresent) {
            adapter?.removeFooter()
        }
        populateCitizensList(1)
    }

    /**
     * Does nothing while the grid has no rows or the view is gone.
     */
    fun scrollToTop(smoothScroll: Boolean) {
        if (adapter != null && adapter!!.itemCount > 0 && _binding != null) {
            if (smoothScroll) {
                binding.recyclerCitizens.smoothScrollToPosition(0)
            } else {
                binding.recyclerCitizens.scrollToPosition(0)
            }
        }
    }

    /**
     * true only on the viewers and keys grids, and only while they have rows. The parent calls
     * this when invalidateMenu redraws the menu.
     */
    fun enableDeleteButton(): Boolean {
        if (fragName.isNotEmpty() && (fragName == "viewers" || fragName == "keys")) {
            if (adapter != null && adapter!!.itemCount > 0) {
                return true
            }
        }
        return false
    }

    /**
     * Empties the adapter and the rows held here, and shows the none-found card for this grid.
     */
    fun clearList() {
        adapter?.clear()
        citizensArray.clear()
        setUpNoCitizenFound(NoCitizensType.NO_CITIZENS)
        setBackgroundView(BackgroundViewType.NO_CITIZENS)
    }

    /**
     * Below level 20 this opens the upgrade screen; at level 20 or above it opens the login
     * screen.
     */
    override fun onUpgradeClicked() {
        if (iCitizenFragListener.getMemberLevel() < 20) // Launch upgrade activity
            iCitizenFragListener.openUpgradeActivity() else // Start login activity
            iCitizenFragListener.startLoginActivity()
    }

    /**
     * Anonymous viewers are sent to log in. Members below level 20 get an ad, and members at level
     * 20 or above get nothing.
     */
    override fun onWatchAdClicked() {
        if (iCitizenFragListener.isAnonymousViewing()) {
            iCitizenFragListener.startLoginActivity()
        } else if (iCitizenFragListener.getMemberLevel() < 20) iCitizenFragListener.loadAd()
    }

    /**
     * Gives 200 when the view is gone, so the adapter still gets a positive width.
     */
    override fun getParentWidth(): Int {
        return if (_binding != null) binding.recyclerCitizens.width else 200
    }

    override fun addFeaturedClicked() {
        if (activity is MainActivity) {
            (activity as MainActivity?)!!.openFeatureBid()
        }
    }

    override fun isRefreshing(): Boolean {
        return if (_binding != null) binding.layoutSwipeRefresh.isRefreshing else false
    }

    /**
     * Usernames are hidden only at the densest layout: 6 columns on a tablet, 4 on a phone.
     */
    override fun displayUsername(): Boolean {
        return isTablet && numCols != 6 || !isTablet && numCols != 4
    }

    override fun getGrid(): String {
        return fragName
    }

    companion object {
        private val LOG_TAG = CitizensGridFrag::class.java.simpleName
        private const val BUNDLE_INDEX = "CitizenFragBundleIndex"
        /**
         * The index is stored under BUNDLE_INDEX. onCreate reads it back to choose the endpoint
         * and fragName.
         */
        fun newInstance(bundleIndex: Int): CitizensGridFrag {
            val citizenFrag: CitizensGridFrag =
                CitizensGridFrag()
            val args = Bundle()
            args.putInt(BUNDLE_INDEX, bundleIndex)
            citizenFrag.arguments = args
            return citizenFrag
        }
    }
}
