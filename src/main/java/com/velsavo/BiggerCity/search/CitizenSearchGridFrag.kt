/*
 * Shows search results as a paged grid of citizen tiles. populateCitizensList reads the current
 * filter from the parent fragment and turns it into a query string. It sends one GET request at a
 * time through VolleyRestClient and parses the JSON array into CitizensThumbsModel tiles, each
 * with a ProfileStatsModel. A fresh load creates a CitizenGridAdapter and a paging load appends to
 * it. The scroll listener set up in onCreateView asks for the next page near the bottom, and for
 * members below level 20 it appends a footer tile once a cap is reached. The flags updatingList,
 * endOfList, citizenClicked and listAction tie requests, responses and tile clicks together.
 */
package com.velsavo.BiggerCity.search

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.google.android.gms.ads.AdRequest
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.CitizenGridAdapter
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.databinding.FragmentCitizensViewBinding
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.NpaGridLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Hosts the grid and receives tile, context-menu, watch-ad and upgrade callbacks from
 * CitizenGridAdapter. Onward work goes to the parent fragment, which must implement
 * ISearchCitizensFragListener.
 */
class CitizenSearchGridFrag : BaseFragment(), CitizenGridAdapter.CitizenGridListener {

    companion object {
        private val LOG_TAG = "CitizenSearchGridFrag"
    }

    /**
     * Picks what fills the content area. NO_CITIZENS shows the none-found layout over a hidden
     * grid. NONE, or a null value, shows the grid.
     */
    enum class BackgroundViewType {
        NONE, NO_CITIZENS
    }

    /**
     * Set in onAttach and returned by the getContext override, so any context use before
     * attachment throws the lateinit access exception.
     */
    lateinit var ctx: Context

    /**
     * Stays null until the first successful response for a fresh load (listAction 0). Each later
     * fresh load replaces it with a new adapter.
     */
    private var adapter: CitizenGridAdapter? = null

    private var adRequest: AdRequest? = null

    /**
     * onCreate sets this to true so that the first onResume starts a fresh load, and onResume
     * clears it afterwards.
     */
    var createList = false

    /**
     * Set when a page comes back with fewer than 50 items, or when a member at level 20 or above
     * hits the 1000-item cap; while true, the scroll listener stops paging. A fresh load (action
     * 0) resets it.
     */
    private var endOfList = false
    /**
     * Set when a tile or the profile menu item is chosen, so a response that arrives afterwards is
     * dropped instead of rebuilding the grid.
     */
    private var citizenClicked = false
    /**
     * True while a request is pending; populateCitizensList sends nothing while it is set, so at
     * most one request runs at a time.
     */
    private var updatingList = false

    private var _binding: FragmentCitizensViewBinding? = null
    /**
     * Throws through !! whenever _binding is null, which is before onCreateView and after
     * onDestroy. Asynchronous callers check _binding first.
     */
    private val binding get() = _binding!!
    private var layoutManager: NpaGridLayoutManager? = null
    private var populateRequest: Request<*>? = null
    private lateinit var iSearchCitizensFragListener: ISearchCitizensFragListener
    /**
     * Action of the request now in flight: 0 replaces the adapter, 1 appends to it. It is recorded
     * when the request is sent, so the response handles it the same way even if other calls happen
     * in between.
     */
    private var listAction = 0
    private var screenSize: Globals.SCREEN_SIZE? = null
    // Layout variables
    var isTablet = false
    /**
     * Number of grid columns. The layout manager has 12 spans, so each tile takes 12 / numCols
     * spans. onCreateView restores it from Authentication and zoomGridButtonClicked cycles it.
     */
    private var numCols = 3

    /**
     * Replaced with a new list on every populateCitizensList call and filled by the response. On a
     * fresh load it is handed to the new adapter's constructor.
     */
    var citizensArray = ArrayList<CitizensThumbsModel>()
    /**
     * Parses server timestamps that carry no zone. onCreate sets its zone to GMT, so parsed Dates
     * are read as that zone and not the device's.
     */
    var format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

    /**
     * Returns the Context stored in onAttach instead of the Fragment's nullable host context, so
     * callers get a non-null Context.
     */
    override fun getContext(): Context {
        return ctx
    }

    /**
     * Contract the parent fragment has to fulfil. It supplies the filter and the membership level,
     * and it carries out navigation, favourite and key updates, messages, flirts, ads and upgrades
     * for this grid.
     */
    interface ISearchCitizensFragListener {

        /**
         * Read fresh on every query build and every filter summary, so changes made in the parent
         * apply to the next request.
         */
        fun getCitizenFilter(): CitizensFilter

        fun setCitizensStats(listAction: Int, citizensStatsArray: ArrayList<ProfileStatsModel>)

        fun onCitizenSelected(
            citizensStatsArray: ArrayList<ProfileStatsModel>,
            selectedCitizen: CitizensThumbsModel,
            position: Int
        )

        fun updateFavorite(
            vFaved: Boolean, memberId: Int,
            username: String, selectedPosition: Int, purgeOldest: Boolean
        )

        fun updateKey(
            vKey: Boolean, memberId: Int,
            username: String, selectedPosition: Int, purgeOldest: Boolean
        )

        fun sendEnote(citizensStatsArray: ArrayList<ProfileStatsModel>, position: Int)

        fun showFlirtsDialog(citizen: CitizensThumbsModel)

        /**
         * Compared with 20 throughout this class. Below 20, paging stops at an ad cap and the
         * watch-ad and upgrade callbacks act. At 20 or above, paging runs to 1000 items.
         */
        val memLevel: Int

        fun loadAd()

        fun showUpgradeDialog()

        fun openUpgradeActivity()

        fun onBackPressed()

        fun playRefresh()

        fun isAnonymousViewing(): Boolean

        fun isCitizensDisplayed(): Boolean

        fun useStaticBanner(): Boolean

    }

    /**
     * Keeps the context for getContext and binds the parent as the listener. A parent that cannot
     * be cast makes attachment fail, with a message naming that parent.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        ctx = context

        try {
            iSearchCitizensFragListener = parentFragment as ISearchCitizensFragListener

        } catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement SearchCitizensFragListener!")
        }
    }

    /**
     * Resets the paging state and drops any old adapter so that the first onResume starts a clean
     * load; it also pins the parser's time zone.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        endOfList = false
        updatingList = false
        adapter = null
        createList = true

        format.timeZone = TimeZone.getTimeZone("gmt")
    }

    /**
     * Inflates the grid layout and sets up the filter button, the none-found texts,
     * pull-to-refresh, the 12-span grid and the scroll listener that drives paging and footer
     * injection. It returns the root view with the grid visible and empty.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Highest item count at which an injected footer may still offer the watch-ad option; see
        // the footer branch below.
        val maxVal = 100
        // Without a container an empty placeholder view is returned
        if (container == null) return View(context)

        _binding = FragmentCitizensViewBinding.inflate(inflater, container, false)

        val view = binding.root
        // Registers the root view for context menus; the menu choices come back through the
        // adapter's onContextItemSelected callback below.
        registerForContextMenu(view)

        binding.fabFilters.visibility = View.VISIBLE
        binding.fabFilters.setImageResource(R.drawable.ic_fab_search)
        binding.fabFilters.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
                context, R.color.btnBackground
            )
        )
        // The filter button does not open filters here; it hands control back to the parent
        // through onBackPressed.
        binding.fabFilters.setOnClickListener { iSearchCitizensFragListener.onBackPressed() }

        //Responsive design
        screenSize = when (context.resources.configuration.screenLayout and 0xf) {
            // Masking screenLayout with 0xf keeps only the size-class bits. Any size other than
            // large or xlarge maps to DEFAULT.
            Configuration.SCREENLAYOUT_SIZE_LARGE -> Globals.SCREEN_SIZE.LARGE
            Configuration.SCREENLAYOUT_SIZE_XLARGE -> Globals.SCREEN_SIZE.XLARGE
            else -> Globals.SCREEN_SIZE.DEFAULT
        }

        binding.layoutGetLocation.root.visibility = View.GONE

        // None Found Layout
        val ivIcon = binding.layoutNoneFound.ivIcon
        val tvHeader = binding.layoutNoneFound.tvHeader
        val tvInfo = binding.layoutNoneFound.tvInfo
        ivIcon.setImageResource(R.drawable.ic_activity_large)
        tvHeader.text = Utilities.getLocalizedString(context, R.string.search)
        tvInfo.text = Utilities.getLocalizedString(context, R.string.citizens_none_search_inf)

        // The resource flag decides which column counts zoomGridButtonClicked cycles through and
        // when displayUsername hides names.
        isTablet = resources.getBoolean(R.bool.isTablet)

        // Restores the stored column count so the zoom level survives leaving the screen.
        numCols = Authentication(context).gridCol

        binding.layoutSwipeRefresh.setColorSchemeResources(
            R.color.colorPrimary, R.color.colorAccent,
            R.color.colorRed
        )
        // Pull-to-refresh goes through refreshList, which ignores the pull while another request
        // is pending.
        binding.layoutSwipeRefresh.setOnRefreshListener { refreshList() }

        ViewCompat.setNestedScrollingEnabled(binding.recyclerCitizens, false)

        // 12 spans divide evenly by 2, 3, 4 and 6. With numCols 4, for example, each tile takes 3
        // spans and four tiles fill a row.
        layoutManager = NpaGridLayoutManager(context, 12)
        layoutManager!!.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // A position the adapter reports as TYPE_FOOTER takes the whole row. Every other
            // position, including positions past the adapter's count or any position when there is
            // no adapter yet, takes one column's width.
            override fun getSpanSize(position: Int): Int {
                if (adapter != null) {
                    return if (adapter!!.itemCount > position) {
                        val cell = adapter!!
                        val viewType = cell.getItemViewType(position)
                        if (viewType == cell.TYPE_FOOTER) {
                            12
                        } else {
                            // The zoom cycle only produces 2, 3, 4 or 6, and each of these divides
                            // 12 exactly, so the rows add up to the full span count.
                            12 / numCols
                        }
                    } else {
                        12 / numCols
                    }
                } else return 12 / numCols
            }
        }
        binding.recyclerCitizens.layoutManager = layoutManager
        binding.recyclerCitizens.itemAnimator = DefaultItemAnimator()
        // Each scroll event first toggles the filter button by direction and then decides whether
        // to load another page or inject a footer.
        binding.recyclerCitizens.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Scrolling up (dy < 0) shows the button and scrolling down hides it. The
                // visibility checks stop show or hide from being called again on every scroll
                // event.
                if (dy < 0 && binding.fabFilters.visibility != View.VISIBLE) updateFab(true) else
                    if (dy > 0 && binding.fabFilters.visibility == View.VISIBLE) updateFab(false)

                // Paging is considered only while the parent reports that citizens are displayed
                // and the end of the list has not been reached.
                if (iSearchCitizensFragListener.isCitizensDisplayed() && // triggered only when scrolling
                    layoutManager != null && !endOfList
                ) {
                    val totalItemCount = layoutManager!!.itemCount
                    // Although named lastVisibleItem, this is the first visible position. Adding
                    // childCount gives roughly the position just past the visible tiles.
                    val lastVisibleItem = layoutManager!!.findFirstVisibleItemPosition()
                    val visibleItemCount = layoutManager!!.childCount
                    // Cap for members below level 20: 300 while their ad timestamp has not expired
                    // (an ad was watched recently), otherwise 100. Members at 20 or above use 1000
                    // instead.
                    val adPeriod = if (iSearchCitizensFragListener.memLevel < 20
                        && !Authentication(context).isAdTimeStampExpired(
                            "biggercityCitizenAdTimeStamp"
                        )
                    ) {
                        300
                    } else 100
                    // Loads more only while the adapter holds some items and stays under the
                    // member's cap: fewer than 1000 at level 20 or above, fewer than adPeriod
                    // below it.
                    if (adapter != null && adapter!!.itemCount > 0 &&
                        (iSearchCitizensFragListener.memLevel >= 20 && adapter!!.itemCount < 1000
                                || iSearchCitizensFragListener.memLevel < 20 && adapter!!.itemCount < adPeriod)
                    ) {
                        // Fetches the next page once the visible tiles reach 80% of the list. With
                        // 100 items, the first visible at 70 and 12 children, 82 >= 80 triggers a
                        // page. The return skips the footer check for this event.
                        if (lastVisibleItem + visibleItemCount >= totalItemCount * 0.8) {
                            populateCitizensList(1)
                            return
                        }
                    } else if (adapter != null
                        && iSearchCitizensFragListener.memLevel >= 20
                        && adapter!!.itemCount >= 1000
                        && lastVisibleItem + visibleItemCount == totalItemCount
                    ) {
                        endOfList = true
                    }
                    // A member below level 20 who has reached adPeriod gets one footer tile
                    // appended, and the isFooterPresent check keeps it to a single footer. The
                    // footer replaces further paging until adWatchSuccess removes it.
                    if (adapter != null
                        && iSearchCitizensFragListener.memLevel < 20
                        && adapter!!.itemCount >= adPeriod
                        && !adapter!!.isFooterPresent
                    ) {

                        // inject footer
                        val citizensThumbsModel = CitizensThumbsModel()
                        citizensThumbsModel.footer = true

                        val authentication = Authentication(context)
                        // The watch-ad option is offered only when the ad timestamp has expired,
                        // the list holds at most maxVal (100) items and ads are not DISABLED. With
                        // an expired timestamp adPeriod is 100, so a footer injected at exactly
                        // 100 items offers it. With a fresh timestamp the cap is 300 and it never
                        // does.
                        if (authentication.isAdTimeStampExpired(
                                "biggercityCitizenAdTimeStamp"
                            )
                        ) {
                            citizensThumbsModel.displayWatchAd =
                                adapter != null && adapter!!.itemCount <= maxVal && authentication.ads != Globals.Ads.DISABLED
                        } else {
                            citizensThumbsModel.displayWatchAd = false
                        }
                        if (adapter != null) adapter!!.appendCitizens(arrayListOf(citizensThumbsModel))
                    }
                }
            }
        })
        // Starts with the discover panel hidden and the grid shown, even before any data arrives.
        binding.layoutDiscover.visibility = View.GONE
        setBackgroundView(BackgroundViewType.NONE)

        return view
    }

    /**
     * The first resume after onCreate starts a fresh load. A later resume with a populated adapter
     * but an empty layout manager happens when the view was recreated; it reattaches the existing
     * adapter and redraws the filter summary without calling the server.
     */
    override fun onResume() {
        super.onResume()

        if (createList) {
            populateCitizensList(0)
            createList = false
        } else if (adapter != null && adapter!!.itemCount > 0 && layoutManager != null && layoutManager!!.itemCount == 0) {
            binding.recyclerCitizens.adapter = adapter
            displayFilterList()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Cancels any pending request and drops the binding. Response handlers check _binding, so a
     * late reply does not touch a dead view.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelRequests()
        _binding = null
    }

    /**
     * Uses the floating button's own show and hide, which animate instead of switching visibility
     * at once.
     */
    fun updateFab(visible: Boolean) {
        if (visible) binding.fabFilters.show() else binding.fabFilters.hide()
    }

    /**
     * Maps tiles to their stats in the same order, so the position passed alongside still indexes
     * the matching entry.
     */
    private fun createCitizenStatsArray(citizens: List<CitizensThumbsModel>): ArrayList<ProfileStatsModel> {
        val citizenStats = ArrayList<ProfileStatsModel>()
        for (citizen in citizens) {
            citizenStats.add(citizen.stats)
        }

        return citizenStats
    }

    /**
     *
     *
     * COntext Menu Selection
     *
     *
     * @param item
     */
    override fun onContextItemSelected(
        item: MenuItem,
        selectedCitizen: CitizensThumbsModel,
        position: Int,
        citizens: List<CitizensThumbsModel>
    ): Boolean {
        // Does nothing when there is no adapter. Each menu id maps to one listener call or dialog,
        // and every branch returns the result of the base Fragment's onContextItemSelected.
        if (adapter == null) return super.onContextItemSelected(item)
        when (item.itemId) {
            R.id.menuFav -> {
                iSearchCitizensFragListener.updateFavorite(
                    true, selectedCitizen.memberId,
                    selectedCitizen.username, position, false
                )
                return super.onContextItemSelected(item)
            }
            R.id.menuUnfav -> {
                iSearchCitizensFragListener.updateFavorite(
                    false, selectedCitizen.memberId,
                    selectedCitizen.username, position, false
                )
                return super.onContextItemSelected(item)
            }
            // Locking sends vKey false straight away. Unlocking, below, goes through a
            // confirmation dialog that sends true.
            R.id.menuLock -> {
                iSearchCitizensFragListener.updateKey(
                    false, selectedCitizen.memberId,
                    selectedCitizen.username, position, false
                )
                return super.onContextItemSelected(item)
            }
            R.id.menuUnlock -> {
                showConfirmUnlockDialog(selectedCitizen, position)
                return super.onContextItemSelected(item)
            }
            R.id.menuFlirt -> {
                iSearchCitizensFragListener.showFlirtsDialog(selectedCitizen)
                return super.onContextItemSelected(item)
            }
            // Builds the stats list from the adapter's full value list, not from the citizens
            // argument, so the position indexes the whole grid.
            R.id.menuMessage -> {
                if (adapter != null) {
                    iSearchCitizensFragListener.sendEnote(createCitizenStatsArray(adapter!!.values), position)
                }
                return super.onContextItemSelected(item)
            }
            // Opening a profile cancels the paging request and sets citizenClicked so that a late
            // response is dropped. It also clears updatingList so the next load is not blocked by
            // the cancelled request.
            R.id.menuProfile -> {
                if (adapter == null
                ) {
                    return super.onContextItemSelected(item)
                } else {
                    cancelRequests()
                    citizenClicked = true
                    updatingList = false
                    iSearchCitizensFragListener.onCitizenSelected(
                        createCitizenStatsArray(adapter!!.values),
                        selectedCitizen,
                        position
                    )
                    return super.onContextItemSelected(item)
                }
            }
            else -> return super.onContextItemSelected(item)
        }
    }

    /**
     * Runs only while no request is pending. It starts a fresh load and then clears citizensArray,
     * which at this point is the new list populateCitizensList just created.
     */
    fun refreshList() {
        if (!updatingList) {
            populateCitizensList(0)
            citizensArray.clear()
            iSearchCitizensFragListener.playRefresh()
        }
    }

    /**
     * Builds the search URL from the parent's filter. Action 0 is a fresh load that replaces the
     * grid and action 1 is the next page appended to it. The request is sent only when none is
     * pending.
     */
    fun populateCitizensList(action: Int) {
        var lat = ""
        var lng = ""
        var countryCode = ""
        var skip = ""
        var lsDate = ""
        var tag = ""
        var status = ""
        var lookFor = ""
        var role = ""
        var language = ""
        var photos = ""
        var onlineNow = ""
        var recent = ""
        var videos = ""
        var traveling = ""
        var profileItems = ""
        var ethnicityFilter = ""
        var age1Query = ""
        var age2Query = ""
        var weight1Query = ""
        var weight2Query = ""
        var height1Query = ""
        var height2Query = ""
        var rm = ""
        var rmAge = ""
        var rmComTag = ""
        var rmBuild = ""
        var keywords = ""
        // A fresh load resets the end flag and clears updatingList, so it is never blocked by a
        // pending page request; that request is cancelled below before the new one is sent.
        // Setting the spinner through post makes it show even when called before layout.
        if (action == 0) {
            endOfList = false
            if (!binding.layoutSwipeRefresh.isRefreshing) {
                binding.layoutSwipeRefresh.post { binding.layoutSwipeRefresh.isRefreshing = true }
            }
            updatingList = false
        }

        val citizenFilter = iSearchCitizensFragListener.getCitizenFilter()
        // US symbols force '.' as the decimal separator whatever the device locale. "#.######"
        // keeps up to six decimals, so 40.7127753 becomes "40.712775" and -73.98 stays "-73.98".
        val otherSymbols = DecimalFormatSymbols(Locale.US)
        otherSymbols.decimalSeparator = '.'
        otherSymbols.groupingSeparator = ','
        val geoformat = DecimalFormat("#.######", otherSymbols)

        //SEARCH LOCATION
        if (citizenFilter.searchType != 1) { //search by location
            //check if we seek to country
            if (citizenFilter.searchLevel == 2 && citizenFilter.searchCountryCode.isNotEmpty()) {
                countryCode = "&cc=" + citizenFilter.searchCountryCode
            } else {
                lat = "&lat=" + geoformat.format(citizenFilter.searchLat)
                lng = "&lng=" + geoformat.format(citizenFilter.searchLng)
            }
        } else {
            //search by keywords
            keywords = citizenFilter.searchKeywords.replace("“", "\"")
                .replace("”", "\"")
            try {
                keywords = URLEncoder.encode(keywords, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
            }
            keywords = "&search=$keywords"
        }
        //TAGS
        val searchType = "&searchType=" + citizenFilter.searchType
        if (citizenFilter.communityTagMulti != "any") tag =
            "&tag=" + citizenFilter.communityTagMulti
        if (citizenFilter.statusFilter != "0") status = "&sta=" + citizenFilter.statusFilter
        if (citizenFilter.lookForFilter != "0") lookFor = "&lkf=" + citizenFilter.lookForFilter
        if (citizenFilter.roleFilter != "0") role = "&rol=" + citizenFilter.roleFilter
        if (citizenFilter.languageFilter != "0") language = "&lang=" + citizenFilter.languageFilter
        if (citizenFilter.onlyOnline) onlineNow = "&ons=1"

        if (citizenFilter.photosQuery != "0") photos = "&idx=" + citizenFilter.photosQuery
        if (citizenFilter.videosQuery != "0") videos = "&vid=" + citizenFilter.videosQuery
        if (citizenFilter.buildFilter != "0") profileItems = "&bld=" + citizenFilter.buildFilter
        if (citizenFilter.ethnicityFilter != "0") ethnicityFilter =
            "&eth=" + citizenFilter.ethnicityFilter

        // Each range is sent only when both bounds are non-zero. Age 25 to 0, for example, sends
        // neither a1 nor a2.
        if (citizenFilter.age1Query != 0 && citizenFilter.age2Query != 0) age1Query =
            "&a1=" + citizenFilter.age1Query
        if (citizenFilter.age1Query != 0 && citizenFilter.age2Query != 0) age2Query =
            "&a2=" + citizenFilter.age2Query

        if (citizenFilter.weight1Query != 0.0 && citizenFilter.weight2Query != 0.0) weight1Query =
            "&w1=" + citizenFilter.weight1Query
        if (citizenFilter.weight1Query != 0.0 && citizenFilter.weight2Query != 0.0) weight2Query =
            "&w2=" + citizenFilter.weight2Query

        if (citizenFilter.height1Query != 0.0 && citizenFilter.height2Query != 0.0) height1Query =
            "&h1=" + citizenFilter.height1Query
        if (citizenFilter.height1Query != 0.0 && citizenFilter.height2Query != 0.0) height2Query =
            "&h2=" + citizenFilter.height2Query

        if (citizenFilter.onlyRecent) recent = "&rec=1"
        if (citizenFilter.onlyTraveling) traveling = "&trv=1"
        // rm is sent whenever it is non-zero. Its three sub-parameters are added only when rm is 2
        // and each value passes its own check: age 18 or more, the others 0 or more.
        if (citizenFilter.rm != 0) rm = "&rm=" + citizenFilter.rm
        if (citizenFilter.rm == 2 && citizenFilter.rmAge >= 18) rmAge =
            "&rma=" + citizenFilter.rmAge
        if (citizenFilter.rm == 2 && citizenFilter.rmComTag >= 0) rmComTag =
            "&rmt=" + citizenFilter.rmComTag
        if (citizenFilter.rm == 2 && citizenFilter.rmBuild >= 0) rmBuild =
            "&rmb=" + citizenFilter.rmBuild

        var pltfUrl = ""
        // Parameters are joined in a fixed order and each one carries its own leading '&'. Any
        // pipe character is then turned into %7C, because only the keywords were URL-encoded.
        var params = keywords + countryCode + lat + lng + searchType + tag + status + lookFor + role + language + onlineNow + photos + videos + profileItems + ethnicityFilter + age1Query + age2Query + weight1Query + weight2Query + height1Query + height2Query + recent + traveling + rm + rmAge + rmComTag + rmBuild
        params = params.replace("|", "%7C")

        // The keyword and location endpoints page by offset: action 1 with a non-empty adapter
        // sends skip equal to the adapter's count, so 100 loaded items give &skip=100. Action 0 or
        // an empty adapter sends no skip.
        if (citizenFilter.searchType == 1) {
            //keywords search
            pltfUrl = "users/search/keywords"
            if (adapter != null) {
                skip = if (adapter!!.itemCount > 0 && action == 1) {
                    // This repeats the outer check, so itemCount always equals the adapter's count
                    // here.
                    val itemCount = if (adapter?.itemCount!! > 0) {
                        adapter!!.itemCount
                    } else {
                        0
                    }
                    "&skip=$itemCount"
                } else {
                    ""
                }
            }
        } else {
            //location search
            if (citizenFilter.searchLevel == 2) {
                //country search
                pltfUrl = "users/search/country"
                if (adapter != null) {
                    // Country search does not use an offset. When paging, it continues from the
                    // adapter's lastOnlineTime whenever the adapter already holds items.
                    lsDate = if (adapter!!.itemCount > 0 && action == 1) {
                        "&lsDate=" + adapter!!.lastOnlineTime
                    } else {
                        ""
                    }
                }
            } else {
                // regular location search
                pltfUrl = "users/search/location"
                if (adapter != null) {
                    skip = if (adapter!!.itemCount > 0 && action == 1) {
                        val itemCount = if (adapter?.itemCount!! > 0) {
                            adapter!!.itemCount
                        } else {
                            0
                        }
                        "&skip=$itemCount"
                    } else {
                        ""
                    }
                }
            }
        }
        // Puts together the final relative URL with a page size of 50, for example
        // "users/search/location?top=50&skip=50&lat=40.1&lng=-3.5&searchType=0".
        pltfUrl = "$pltfUrl?top=50$skip$lsDate$params"
        // A new list is made on every call, even when no request is sent because one is already
        // pending.
        citizensArray = ArrayList()
        // Only one request runs at a time. While one is pending, the URL is built, but nothing is
        // sent and listAction keeps the pending request's action.
        if (!updatingList) {
            updatingList = true
            listAction = action
            cancelRequests()
            citizenClicked = false
            // The returned request is kept so that cancelRequests can cancel it on a click, a new
            // load or onDestroy.
            populateRequest = VolleyRestClient.performRestCall(
                context,
                VolleyRestClient.RequestMethod.GET,
                pltfUrl,
                null,
                false,
                true,
                object : VolleyResponseHandler() {
                    // Status 1 is handled as success. Any other status clears the pending flag and
                    // shows the none-found view.
                    override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                        super.onResponse(status, jsonObject, jsonArray, params)
                        if (status == 1) {
                            // Drops the reply when a tile was opened after the request went out,
                            // or when the view is already gone.
                            if (citizenClicked) return
                            if (_binding == null) return
                            // The page size is 50, so a shorter page is the last one. An empty
                            // first page (action 0) switches to the none-found view.
                            if (jsonArray.length() == 0 || jsonArray.length() < 50) {
                                endOfList = true
                                if (listAction == 0 && jsonArray.length() == 0) setBackgroundView(
                                    BackgroundViewType.NO_CITIZENS
                                )
                            }
                            // Any results bring the grid back if an earlier empty reply hid it.
                            if (jsonArray.length() > 0 && binding.recyclerCitizens.visibility != View.VISIBLE) setBackgroundView(
                                BackgroundViewType.NONE
                            )

                            // Every array entry becomes a tile. An entry that is not an object is
                            // read as an empty object, and every missing or mistyped field leaves
                            // the model's default.
                            for (i in 0 until jsonArray.length()) {
                                var arrayContent: JSONObject
                                try {
                                    arrayContent = jsonArray.getJSONObject(i)
                                } catch (e: JSONException) {
                                    arrayContent = JSONObject()
                                }
                                val citizensThumbsModel = CitizensThumbsModel()
                                try {
                                    citizensThumbsModel.memberId = arrayContent.getInt("memberId")
                                } catch (e: JSONException) {
                                }
                                try {
                                    citizensThumbsModel.memLevel = arrayContent.getInt("memLevel")
                                } catch (e: JSONException) {
                                }
                                try {
                                    citizensThumbsModel.username = arrayContent.getString("username")
                                } catch (e: JSONException) {
                                }
                                try {
                                    citizensThumbsModel.indexPhoto =
                                        arrayContent.getString("indexPhoto")
                                } catch (e: JSONException) {
                                }
                                try {
                                    citizensThumbsModel.onlineStatusId =
                                        arrayContent.getInt("onlineStatusId")
                                } catch (e: JSONException) {
                                }
                                try {
                                    citizensThumbsModel.distance =
                                        arrayContent.getDouble("distance")
                                } catch (e: JSONException) {
                                }
                                try {
                                    citizensThumbsModel.rawOnlineTime =
                                        arrayContent.getString("onlineTime")
                                } catch (e: JSONException) {
                                }
                                // Parses the raw online time with the GMT formatter. A null result
                                // gives the epoch and a parse error gives the current time; the
                                // visited time then copies whichever value was chosen.
                                try {
                                    citizensThumbsModel.onlineTime =
                                        format.parse(citizensThumbsModel.rawOnlineTime) ?: Date(0)
                                } catch (e: ParseException) {
                                    citizensThumbsModel.onlineTime = Date()
                                }
                                citizensThumbsModel.visitedTime = citizensThumbsModel.onlineTime
                                try {
                                    citizensThumbsModel.unlocked =
                                        arrayContent.getBoolean("unlocked")
                                } catch (e: JSONException) {
                                }
                                // Builds the stats from the tile's values plus the extra fields in
                                // the same JSON entry, so a profile opened from this grid has
                                // both.
                                citizensThumbsModel.stats = storeProfileViewData(
                                    jsonData = arrayContent,
                                    username = citizensThumbsModel.username,
                                    memberId = citizensThumbsModel.memberId,
                                    onlineStatusId = citizensThumbsModel.onlineStatusId,
                                    unlocked = citizensThumbsModel.unlocked,
                                    indexPhoto = citizensThumbsModel.indexPhoto,
                                    distance = citizensThumbsModel.distance,
                                    onlineTime = citizensThumbsModel.onlineTime
                                )
                                citizensArray.add(citizensThumbsModel)
                            }
                            // The action stored when the request was sent decides the outcome: a
                            // fresh load builds a new adapter around citizensArray and attaches
                            // it, a page load appends to the existing one.
                            if (listAction == 0) {
                                adapter =
                                    CitizenGridAdapter(
                                        context,
                                        citizensArray,
                                        ArrayList(),
                                        this@CitizenSearchGridFrag,
                                        null
                                    )
                                adapter?.setFragInfo("search", "")
                                binding.recyclerCitizens.adapter = adapter
                            } else {
                                adapter?.appendCitizens(citizensArray)
                            }
                            // Clears the pending flag only after the adapter is updated, then
                            // redraws the filter summary and stops the refresh spinner.
                            updatingList = false
                            displayFilterList()
                            binding.layoutSwipeRefresh.isRefreshing = false
                        } else {
                            updatingList = false
                            setBackgroundView(BackgroundViewType.NO_CITIZENS)
                            binding.layoutSwipeRefresh.isRefreshing = false
                        }
                    }

                })
        }
    }

    /**
     * Cancels the last request sent; calling it again on a finished or cancelled request has no
     * further effect here.
     */
    private fun cancelRequests() {
        if (populateRequest != null) populateRequest?.cancel()
    }

    /**
     * Starts from the tile's values and then reads the extra top-level fields and the nested
     * "stats" object. Each missing or mistyped field falls back to 0, false or an empty string,
     * and a missing "stats" object gives defaults for all nested fields.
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
        profileStats.username = username
        profileStats.memberId = memberId
        profileStats.onlineStatusId = onlineStatusId
        profileStats.unlocked = unlocked
        profileStats.indexPhoto = indexPhoto
        profileStats.distance = distance
        profileStats.onlineTime = onlineTime
        try {
            profileStats.statusId = jsonData.getInt("statusId")
        } catch (e: JSONException) {
            profileStats.statusId = 0
        }
        try {
            profileStats.regAge = jsonData.getInt("regAge")
        } catch (e: JSONException) {
            profileStats.regAge = 0
        }
        var citizenStats: JSONObject
        try {
            citizenStats = jsonData.getJSONObject("stats")
        } catch (e: JSONException) {
            citizenStats = JSONObject()
        }
        try {
            profileStats.age = citizenStats.getInt("age")
        } catch (e: JSONException) {
            profileStats.age = 0
        }
        try {
            profileStats.bDay = citizenStats.getBoolean("bDay")
        } catch (e: JSONException) {
            profileStats.bDay = false
        }
        try {
            profileStats.identAs = citizenStats.getString("identAs")
        } catch (e: JSONException) {
            profileStats.identAs = ""
        }
        try {
            profileStats.city = citizenStats.getString("city")
        } catch (e: JSONException) {
            profileStats.city = ""
        }
        try {
            profileStats.area = citizenStats.getString("area")
        } catch (e: JSONException) {
            profileStats.area = ""
        }
        try {
            profileStats.flag = citizenStats.getString("flag")
        } catch (e: JSONException) {
            profileStats.flag = ""
        }
        try {
            profileStats.traveling = citizenStats.getBoolean("traveling")
        } catch (e: JSONException) {
            profileStats.traveling = false
        }
        try {
            profileStats.status = citizenStats.getInt("status")
        } catch (e: JSONException) {
            profileStats.status = 0
        }
        try {
            profileStats.lookFor = citizenStats.getInt("lookFor")
        } catch (e: JSONException) {
            profileStats.lookFor = 0
        }
        try {
            profileStats.withA = citizenStats.getInt("withA")
        } catch (e: JSONException) {
            profileStats.withA = 0
        }
        try {
            profileStats.langs = citizenStats.getString("langs")
        } catch (e: JSONException) {
            profileStats.langs = ""
        }
        try {
            profileStats.contacts = citizenStats.getString("contacts")
        } catch (e: JSONException) {
            profileStats.contacts = ""
        }
        // geoUpdated is read from the "gepUpdated" key. When that key is absent or its value
        // cannot be parsed, geoUpdated keeps the model's own default.
        try {
            val date = jsonData.getString("gepUpdated")
            profileStats.geoUpdated = format.parse(date) ?: Date(0)
        } catch (e: JSONException) {
        } catch (E: ParseException) {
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
        // Distance is read again from the JSON and overrides the value passed in; when the key is
        // absent it becomes 0.0 here.
        try {
            profileStats.distance = jsonData.getDouble("distance")
        } catch (e: JSONException) {
            profileStats.distance = 0.0
        }
        try {
            profileStats.showLastOn = jsonData.getBoolean("showLastOn")
        } catch (e: JSONException) {
            profileStats.showLastOn = false
        }
        try {
            profileStats.talk = jsonData.getBoolean("talk")
        } catch (e: JSONException) {
            profileStats.talk = false
        }
        try {
            profileStats.flirts = jsonData.getBoolean("flirts")
        } catch (e: JSONException) {
            profileStats.flirts = false
        }
        try {
            profileStats.gifts = jsonData.getBoolean("gifts")
        } catch (e: JSONException) {
            profileStats.gifts = false
        }
        profileStats.dsc = try {
            jsonData.getBoolean("dsc")
        } catch (e: JSONException) {
            false
        }
        try {
            profileStats.eventBadges = jsonData.getString("eventBadges")
        } catch (e: JSONException) {
            profileStats.eventBadges = ""
        }
        return profileStats
    }

    /**
     * Builds a one-line summary of the active filters, joined by " ◦ " in a fixed order, from
     * localized names. It then shows, aligns or hides the summary text view above the grid.
     */
    fun displayFilterList() {
        val authentication = Authentication(context)
        val units = Utilities.getUnits(authentication.units, context)
        //FILTERS
        val citizenFilter = iSearchCitizensFragListener.getCitizenFilter()
        var filterList = ""
        // The raw keyword text comes first, before the curly quotes are replaced for the query.
        if (citizenFilter.searchKeywords.isNotEmpty()) {
            filterList = citizenFilter.searchKeywords + " ◦ "
        }

        if (citizenFilter.communityTagMulti != "any") {
            val tagName =
                Utilities.getCommunityTagItemsAsString(context, citizenFilter.communityTagMulti)
            filterList =
                "$filterList$tagName ◦ "
        }
        if (citizenFilter.onlyShowWithPics) filterList = filterList + Utilities.getLocalizedString(
            context,
            R.string.photos
        ) + " ◦ "
        if (citizenFilter.onlyShowWithVideos) filterList = filterList + Utilities.getLocalizedString(
            context,
            R.string.videos
        ) + " ◦ "
        if (citizenFilter.onlyRecent) filterList = filterList + Utilities.getLocalizedString(
            context,
            R.string.only_recent
        ) + " ◦ "
        if (citizenFilter.onlyTraveling) filterList = filterList + Utilities.getLocalizedString(
            context,
            R.string.dist_traveling
        ) + " ◦ "
        if (citizenFilter.onlyOnline) filterList =
            filterList + Utilities.getLocalizedString(context, R.string.online) + " ◦ "
        if (citizenFilter.buildFilter != "0") {
            //Display selected filter
            val buildAsString =
                Utilities.getProfileItemsString(context, citizenFilter.buildFilter)
            filterList =
                "$filterList$buildAsString ◦ "
        }
        if (citizenFilter.ethnicityFilter != "0") {
            val ethnicityAsString =
                Utilities.getProfileItemsString(context, citizenFilter.ethnicityFilter)
            filterList =
                "$filterList$ethnicityAsString ◦ "
        }
        if (citizenFilter.statusFilter != "0") {
            val statusFilterAsString =
                Utilities.getProfileItemsString(context, citizenFilter.statusFilter)
            filterList =
                "$filterList$statusFilterAsString ◦ "
        }
        if (citizenFilter.lookForFilter != "0") {
            val lookForFilterAsString =
                Utilities.getProfileItemsString(context, citizenFilter.lookForFilter)
            filterList =
                "$filterList$lookForFilterAsString ◦ "
        }
        if (citizenFilter.roleFilter != "0") {
            val roleFilterAsString =
                Utilities.getProfileItemsString(context, citizenFilter.roleFilter)
            filterList =
                "$filterList$roleFilterAsString ◦ "
        }
        if (citizenFilter.languageFilter != "0") {
            val languageFilterAsString =
                Utilities.getProfileItemsString(context, citizenFilter.languageFilter)
            filterList =
                "$filterList$languageFilterAsString ◦ "
        }
        // Age is listed only when the lower bound differs from the default. Equal bounds use the
        // single-age mask and different bounds use the range mask.
        if (citizenFilter.age1Query != citizenFilter.defaultAgeFilter) {
            if (citizenFilter.age1Query != citizenFilter.age2Query) {
                val ageFilterAsString = String.format(
                    Utilities.getLocalizedString(
                        context,
                        R.string.age_range_mask
                    ),
                    citizenFilter.age1Query.toString(),
                    citizenFilter.age2Query.toString()
                )
                filterList =
                    "$filterList$ageFilterAsString ◦ "
            } else {
                val ageFilterAsString = String.format(
                    Utilities.getLocalizedString(
                        context,
                        R.string.age_mask
                    ), citizenFilter.age1Query.toString()
                )
                filterList =
                    "$filterList$ageFilterAsString ◦ "
            }
        }
        // Weight is listed when the integer part of the lower bound differs from the default.
        // Units 0 shows the stored value, 1 shows stones and any other value shows kilograms, so
        // units 2 prints the range converted with getWeightKg.
        if (citizenFilter.weight1Query.toInt() != citizenFilter.defaultWeightFilter) {
            if (citizenFilter.weight1Query == citizenFilter.weight2Query) {
                var weightFilterAsString = ""
                when (units) {
                    0 -> weightFilterAsString = String.format(
                        Utilities.getLocalizedString(
                            context,
                            R.string.weight_mask_en
                        ), citizenFilter.weight1Query.toString()
                    )
                    1 -> {
                        val stones = Utilities.getWeightStones(context, citizenFilter.weight1Query)
                        weightFilterAsString = String.format(
                            Utilities.getLocalizedString(
                                context,
                                R.string.weight_mask_uk
                            ), stones
                        )
                    }
                    else -> {
                        val kgs = Utilities.getWeightKg(citizenFilter.weight1Query)
                        weightFilterAsString = String.format(
                            Utilities.getLocalizedString(
                                context,
                                R.string.weight_mask_si
                            ), kgs
                        )
                    }
                }
                filterList =
                    "$filterList$weightFilterAsString ◦ "
            } else {
                val kgsLow = Utilities.getWeightKg(citizenFilter.weight1Query)
                val kgsHigh = Utilities.getWeightKg(citizenFilter.weight2Query)
                var weightFilterAsString = ""
                when (units) {
                    0 -> weightFilterAsString = String.format(
                        Utilities.getLocalizedString(
                            context,
                            R.string.wrange_mask_en
                        ), citizenFilter.weight1Query.toString(), citizenFilter.weight2Query.toString()
                    )
                    1 -> {
                        val stonesLow =
                            Utilities.getWeightStones(context, citizenFilter.weight1Query)
                        val stonesHigh =
                            Utilities.getWeightStones(context, citizenFilter.weight2Query)
                        weightFilterAsString = String.format(
                            Utilities.getLocalizedString(
                                context,
                                R.string.wrange_mask_uk
                            ), stonesLow, stonesHigh
                        )
                    }
                    else -> {
                        val kgsL = Utilities.getWeightKg(citizenFilter.weight1Query)
                        val kgsH = Utilities.getWeightKg(citizenFilter.weight2Query)
                        weightFilterAsString = String.format(
                            Utilities.getLocalizedString(
                                context,
                                R.string.wrange_mask_si
                            ), kgsL, kgsH
                        )
                    }
                }
                filterList =
                    "$filterList$weightFilterAsString ◦ "
            }
        }
        // Height uses feet and inches for units 0 and 1 and centimetres for any other value. Equal
        // bounds use the single-height mask and different bounds use the range mask.
        if (citizenFilter.height1Query.toInt() != citizenFilter.defaultHeightFilter) {
            if (citizenFilter.height1Query == citizenFilter.height2Query) {
                var heightFilterAsString = ""
                when (units) {
                    0, 1 -> {
                        val ftIn = Utilities.getHeightFtIn(citizenFilter.height1Query)
                        heightFilterAsString = String.format(
                            Utilities.getLocalizedString(
                                context,
                                R.string.height_mask_en
                            ), ftIn
                        )
                    }
                    else -> {
                        val cm = Utilities.getHeightCm(citizenFilter.height1Query)
                        heightFilterAsString = String.format(
                            Utilities.getLocalizedString(
                                context,
                                R.string.height_mask_si
                            ), cm
                        )
                    }
                }
                filterList =
                    "$filterList$heightFilterAsString ◦ "
            } else {
                var heightFilterAsString = ""
                when (units) {
                    0, 1 -> {
                        val ftInLow = Utilities.getHeightFtIn(citizenFilter.height1Query)
                        val ftInHigh = Utilities.getHeightFtIn(citizenFilter.height2Query)
                        heightFilterAsString = String.format(
                            Utilities.getLocalizedString(
                                context,
                                R.string.hrange_mask_en
                            ), ftInLow, ftInHigh
                        )
                    }
                    else -> {
                        val cmLow = Utilities.getHeightCm(citizenFilter.height1Query)
                        val cmHigh = Utilities.getHeightCm(citizenFilter.height2Query)
                        heightFilterAsString = String.format(
                            Utilities.getLocalizedString(
                                context,
                                R.string.hrange_mask_si
                            ), cmLow, cmHigh
                        )
                    }
                }
                filterList =
                    "$filterList$heightFilterAsString ◦ "
            }
        }
        // A reverse-match text is listed only when rm is positive and the helper returns a
        // non-empty string.
        if (citizenFilter.rm > 0) {
            val rm = Utilities.getReverseMatchAsString(context, citizenFilter, true)
            if (rm.isNotEmpty()) filterList =
                "$filterList$rm ◦ "
        }
        // Drops the trailing three-character separator, so "Photos ◦ Online ◦ " becomes "Photos ◦
        // Online".
        if (filterList.isNotEmpty()) {
            filterList = filterList.substring(0, filterList.length - 3)
            binding.tvFilterList.visibility = View.VISIBLE
            binding.tvFilterList.text = filterList
            // measure(0, 0) measures with no size limit, giving the text's natural width. Text
            // wider than the grid is aligned to the start edge so that its beginning stays
            // visible; shorter text is centred.
            binding.tvFilterList.measure(0, 0)
            if (_binding != null && binding.tvFilterList.measuredWidth > binding.recyclerCitizens.width) {
                binding.tvFilterList.layoutParams =
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.START
                    )
            } else {
                binding.tvFilterList.layoutParams =
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_HORIZONTAL
                    )
            }
        } else {
            binding.tvFilterList.visibility = View.GONE
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden view's layout space in both states.
     */
    fun setBackgroundView(type: BackgroundViewType?) {
        when (type) {
            BackgroundViewType.NO_CITIZENS-> {
                binding.layoutNoneFound.root.visibility=View.VISIBLE
                binding.recyclerCitizens.visibility=View.INVISIBLE
            }

            else-> {
                binding.layoutNoneFound.root.visibility=View.INVISIBLE
                binding.recyclerCitizens.visibility=View.VISIBLE
            }
        }
    }

    /**
     * Update favorite on citizen tile
     * @param vFaved
     * @param position
     */
    fun updateVFaved(vFaved: Boolean, position: Int) {
        // Changes the tile's flag in place and rebinds only that position. Nothing happens when
        // there is no adapter.
        val item = adapter?.getItem(position)
        item?.vFaved = vFaved
        adapter?.notifyItemChanged(position)
    }

    /**
     * Update key on citizen tile
     * @param vKey
     * @param position
     */
    fun updateVKey(vKey: Boolean, position: Int) {
        // Same as updateVFaved, but for the key flag. The listener calls it after updateKey has
        // completed for that position.
        val item = adapter?.getItem(position)
        item?.vKey = vKey
        adapter?.notifyItemChanged(position)
    }

    /**
     * Asks before unlocking. Only Continue sends updateKey with true, and touching outside the
     * dialog does not dismiss it, so the user has to pick a button.
     */
    private fun showConfirmUnlockDialog(citizen: CitizensThumbsModel, selectedPosition: Int) {
        val puf = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        val msg = String.format(
            Utilities.getLocalizedString(context, R.string.unlock_profile_mask),
            citizen.username
        )
        val alertDialog = puf
            .setMessage(msg)
            .setTitle(Utilities.getLocalizedString(context, R.string.unlock_profile_ask))
            .setPositiveButton(Utilities.getLocalizedString(context, R.string.all_continue)) { _, _ ->
                iSearchCitizensFragListener.updateKey(
                    true, citizen.memberId,
                    citizen.username, selectedPosition, false
                )
            }
            .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { _, _ -> }
            .create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * Stops any paging first, so a late reply cannot rebuild the grid under the profile being
     * opened. The position is then checked against the adapter's count before the list passed by
     * the adapter goes to the parent.
     */
    override fun onCitizenClicked(
        selectedCitizen: CitizensThumbsModel,
        position: Int,
        citizens: List<CitizensThumbsModel>
    ) {
        cancelRequests()
        citizenClicked = true
        updatingList = false
        if (adapter == null
            || position >= adapter!!.itemCount
        ) {
            return
        } else {
            iSearchCitizensFragListener.onCitizenSelected(
                createCitizenStatsArray(citizens),
                selectedCitizen,
                position
            )
        }
    }

    /**
     * && binds tighter than ||, so this scrolls when (not updating, the index is within the list
     * and it lies above the first fully visible tile) or when it lies past the last one. With
     * tiles 10 to 20 visible, index 5 scrolls only while idle, 25 always scrolls and 15 never
     * does.
     */
    fun scrollTo(lastProfileIndex: Int) {
        val count = if (layoutManager != null) layoutManager!!.itemCount else 0
        val first =
            if (layoutManager != null) layoutManager!!.findFirstCompletelyVisibleItemPosition() else 0
        val last =
            if (layoutManager != null) layoutManager!!.findLastCompletelyVisibleItemPosition() else 0
        if (!updatingList && lastProfileIndex < count && lastProfileIndex < first || lastProfileIndex > last) {
            if (layoutManager != null) layoutManager!!.scrollToPosition(lastProfileIndex)
        }
    }

    /**
     * Removes the footer and then asks for the next page. If the ad timestamp is no longer
     * expired, adPeriod becomes 300 and paging continues up to that cap.
     */
    fun adWatchSuccess() {
        //Remove inline ad
        if (adapter != null && adapter!!.isFooterPresent) {
            if (adapter != null) adapter!!.removeFooter()
        }
        populateCitizensList(1)
    }

    /**
     * Cycles 2 → 3 → 4. From 4 a tablet goes to 6 and a phone to 2, and from 6 a tablet goes back
     * to 3. The choice is stored, and rebinding every item makes the span lookup apply the new
     * width.
     */
    fun zoomGridButtonClicked() {
        when (numCols) {
            2 -> numCols = 3
            3 -> numCols = 4
            else -> numCols = if (isTablet) (if (numCols == 4) 6 else 3) else 2
        }
        val authentication = Authentication(context)
        authentication.gridCol = numCols
        if (adapter != null) adapter!!.notifyItemRangeChanged(0, adapter!!.itemCount)
    }

    /**
     * Only members below level 20 can start an ad from the footer; for others the tap does
     * nothing.
     */
    override fun onWatchAdClicked() {
        if (iSearchCitizensFragListener.memLevel < 20) iSearchCitizensFragListener.loadAd()
    }

    /**
     * Opens the upgrade screen only for members below level 20.
     */
    override fun onUpgradeClicked() {
        if (iSearchCitizensFragListener.memLevel < 20) iSearchCitizensFragListener.openUpgradeActivity()
    }

    /**
     * Reports the swipe spinner's state and returns false when there is no view.
     */
    override fun isRefreshing(): Boolean {
        return if (_binding != null)
            binding.layoutSwipeRefresh.isRefreshing
        else
            false
    }

    /**
     * Hides names only at the densest grid: 6 columns on a tablet or 4 on a phone.
     */
    override fun displayUsername(): Boolean {
        return isTablet && numCols != 6 || !isTablet && numCols != 4
    }

    /**
     * The same "search" tag is passed to the adapter through setFragInfo when it is created.
     */
    override fun getGrid(): String {
        return "search"
    }
}
