/*
 * Shows a paged grid of citizens for one of two lists, chosen by the bundle argument, and loads it
 * from a REST endpoint through Volley. onCreate picks the list name and endpoint, and onCreateView
 * builds a 12-span grid with swipe-to-refresh and scroll paging. The first page loads on onResume,
 * but only when the parent reports this list as displayed. populateCitizensList builds the query
 * from the parent's filter, parses each JSON entry into a CitizensThumbsModel with a
 * ProfileStatsModel attached, and then either installs a new adapter (action 0) or appends the
 * page (action 1). The flags updatingList, endOfList and fragLoaded decide when a request may
 * start. Every user action is handed to the parent through IBVCitizenFragListener, and the parent
 * reports results back through updateVFaved, updateVKey and updateCitizenList.
 */
package com.velsavo.BiggerCity.biggervegas

import android.content.Context
import android.os.Bundle
import android.view.ContextMenu
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.AdapterView
import android.widget.FrameLayout

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.CitizenGridAdapter
import com.velsavo.BiggerCity.citizens.CitizensGridFrag
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.databinding.FragmentBiggervegasCitizensBinding
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.profiles.UpdateProfileModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.NpaGridLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the adapter's listener, so the adapter calls back here for clicks, context-menu
 * items, whether to show usernames, the grid name and the context.
 */
class BVCitizensGridFrag : BaseFragment(), CitizenGridAdapter.CitizenGridListener {
    /**
     * Contract the parent fragment must fulfil; onAttach casts parentFragment to it, and the
     * hosting activity is never consulted.
     */
    interface IBVCitizenFragListener {
        /**
         * citizensStatsArray is index-aligned with the list the adapter passed, so position
         * selects the same citizen in both.
         */
        fun onCitizenSelected(citizensStatsArray: ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel, position: Int, fragmentName: String, trackViewLog: Boolean)
        fun getCitizensFilter(): CitizensFilter?
        fun getDisplayedFragName(): String?
        fun getShowRegistered(): Boolean
        fun getRegCount(): Int
        /**
         * Every call from this class passes purgeOldest as false, and the context menu passes
         * trackViewLog as true.
         */
        fun updateFavorite(vFaved: Boolean, memberId: Int, username: String, selectedPosition: Int, trackViewLog: Boolean, purgeOldest: Boolean)
        fun sendEnote(citizen: ProfileStatsModel, trackViewLog: Boolean)
        fun showFlirtsDialog(citizen: CitizensThumbsModel, trackViewLog: Boolean)
        /**
         * The lock menu item calls this with vKey false; the unlock path calls it with true, but
         * only after the confirmation dialog.
         */
        fun updateKey(vKey: Boolean, memberId: Int, username: String, selectedPosition: Int, trackViewLog: Boolean, purgeOldest: Boolean)
        /**
         * Called when the user starts a swipe refresh.
         */
        fun playRefresh()
    }

    /**
     * Non-null only between onCreateView and onDestroyView; the getter below throws outside that
     * window, so callbacks test _binding first.
     */
    private var _binding: FragmentBiggervegasCitizensBinding? = null
    private val binding get() = _binding!!

    /**
     * Set in onAttach and returned by the getContext override; reading it before attach throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ctx: Context
    private var iCitizenFragListener: IBVCitizenFragListener? = null

    /**
     * Null until the first successful page; each first-page response replaces it with a fresh
     * adapter.
     */
    private var adapter: CitizenGridAdapter? = null
    /**
     * Scrolling is turned off when a swipe refresh starts and turned back on after a successful
     * response.
     */
    var mLayoutManager: NpaGridLayoutManager? = null
    /**
     * Reassigned to a new list on every populateCitizensList call, so it holds only the page
     * parsed last; refreshCitizenList reads its size.
     */
    var citizensArray = ArrayList<CitizensThumbsModel>()

    /**
     * Most recent request, kept so cancelRequests can cancel it before a new one is sent.
     */
    private var populateRequest: Request<*>? = null

    /**
     * Copy of the action for the request in flight, read by the response callback: 0 replaces the
     * list, 1 appends to it.
     */
    private var listAction = 0
    /**
     * Set when a page returns fewer than 50 entries, which stops scroll paging; a first-page load
     * clears it.
     */
    private var endOfList = false
    /**
     * True while a request is outstanding; it blocks new requests and swipe refreshes.
     */
    private var updatingList = false
    /**
     * True after the first successful page; onDestroyView clears it so that the next onResume
     * reloads.
     */
    private var fragLoaded = false
    /**
     * Endpoint path without a query string; while it is empty, populateCitizensList returns at
     * once.
     */
    var restCall = ""
    var fragName = ""
    /**
     * Parses server timestamps; onCreate sets its zone to GMT so the strings are read as GMT
     * rather than device time.
     */
    var format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    private var orientationChanged = false

    private var screenSize = Globals.SCREEN_SIZE.DEFAULT
    private var isTablet = false
    /**
     * Number of columns per grid row. Each item spans 12 / numCols of the 12 spans, so the values
     * 2, 3, 4 and 6 all fill a row exactly.
     */
    private var numCols = 3

    enum class BackgroundViewType {
        NONE, NO_CITIZENS
    }

    /**
     * Stores the context and binds the parent listener; a parent that does not implement the
     * interface fails here with a descriptive ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context

        try {
            iCitizenFragListener = parentFragment as IBVCitizenFragListener
        } catch (e: ClassCastException) {
            throw ClassCastException(parentFragment.toString() + " must implement BVCitizenFragListener!")
        }
    }

    /**
     * Fixes the list name and endpoint once per instance and resets the paging state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Falls back to "bvRegistered" when the argument is absent; requireArguments still throws
        // if no arguments bundle was set.
        fragName = requireArguments().getString(BUNDLE_FRAG_NAME, "bvRegistered")

        // Any name other than "bvRegistered" maps to the checked-in endpoint.
        restCall = if (fragName == "bvRegistered") "biggervegas/registered" else "biggervegas/checkedin"

        format.timeZone = TimeZone.getTimeZone("gmt")

        endOfList = false
        updatingList = false
        fragLoaded = false
        orientationChanged = false
        adapter = null
        citizensArray = ArrayList()
    }

    /**
     * Inflates the view, restores the saved column count, and wires up swipe refresh, grid layout
     * and scroll paging.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentBiggervegasCitizensBinding.inflate(inflater, container, false)

        screenSize = Globals.SCREEN_SIZE.DEFAULT
        // Together with numCols, this decides both displayUsername and the zoom cycle.
        isTablet = resources.getBoolean(R.bool.isTablet)

        // Restores the column count chosen earlier with zoomGridButtonClicked.
        numCols = Authentication(context).gridCol

        binding.layoutSwipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorRed)
        // Ignored while a request is in flight. The layout is already refreshing when this
        // listener runs, so populateCitizensList skips adapter.clear() and the old rows stay until
        // the new adapter replaces them.
        binding.layoutSwipeRefresh.setOnRefreshListener {
            if (!updatingList) {
                populateCitizensList(0)
                citizensArray.clear()
                iCitizenFragListener?.playRefresh()
                // Blocks scrolling, and with it scroll paging, until a successful response sets
                // isScrollEnabled back to true.
                mLayoutManager?.isScrollEnabled = false
            }
        }

        // Uses a 12-span grid so that 2, 3, 4 or 6 columns all divide evenly. For example, numCols
        // 3 gives each item 4 spans, and numCols 6 gives each item 2.
        mLayoutManager = NpaGridLayoutManager(context, 12)
        mLayoutManager!!.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // numCols is read on each lookup, so a zoom change takes effect at the next layout
                // without a new span lookup.
                return 12 / numCols
            }
        }

        binding.recyclerCitizens.layoutManager = mLayoutManager
        binding.recyclerCitizens.itemAnimator = DefaultItemAnimator()

        binding.recyclerCitizens.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Runs on every scroll event. For example, with 50 items, the first visible at 30 and
            // 12 visible, 42 >= 40 requests the next page; updatingList inside
            // populateCitizensList blocks duplicates while that request runs.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                mLayoutManager?.let {
                    if (!endOfList) {
                        val visibleItemCount = it.childCount
                        val totalItemCount = it.itemCount
                        val firstVisibleItemPosition = it.findFirstVisibleItemPosition()

                        adapter?.let { adpt ->
                            if (adpt.itemCount > 0) {
                                // load the next page once 80% of the list has been scrolled
                                if (fragName.isNotEmpty() && visibleItemCount + firstVisibleItemPosition >= totalItemCount * 0.80) {
                                    // Action 1 adds the adapter's lastOnlineTime to the query as a
                                    // paging cursor.
                                    populateCitizensList(1)
                                }
                            }
                        }
                    }
                }
            }
        })

        //fragment title
        if (fragName == "bvRegistered") {
            // Fills the mask with the registered count; a count of 0 leaves an empty string in its
            // place.
            binding.tvFragTitle.text = String.format(
                Utilities.getLocalizedString(context, R.string.registered_guests_mask),
                if (iCitizenFragListener != null && iCitizenFragListener!!.getRegCount() == 0) "" else iCitizenFragListener?.getRegCount().toString()
            )
        } else {
            binding.tvFragTitle.text = Utilities.getLocalizedString(context, R.string.checked_in_guests)
        }

        // Stops the grid from passing its scroll to a nested-scrolling parent.
        ViewCompat.setNestedScrollingEnabled(binding.recyclerCitizens, false)

        // Hides the empty-state layout until a load result decides otherwise.
        setBackgroundView(CitizensGridFrag.BackgroundViewType.NONE)
        return binding.root
    }

    override fun onResume() {
        super.onResume()

        // Loads only when the parent reports this list as the displayed one and it has not loaded
        // yet, so lists that are not displayed make no request.
        if (fragName.isNotEmpty() && fragName.contentEquals(iCitizenFragListener?.getDisplayedFragName() ?: "") && !fragLoaded) {
            populateCitizensList(0)
        }
    }

    /**
     * Picks one of five menus: the own-profile menu, or one of four favourite/key combinations
     * taken from the row's vFaved and vKey.
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)

        val info = menuInfo as AdapterView.AdapterContextMenuInfo?
        adapter?.let {
            // A null menuInfo, or a position outside the adapter, inflates nothing and leaves the
            // menu empty.
            if (info != null && info.position < it.itemCount) {
                val selectedCitizen = it.getItem(info.position)
                var menuInflater: MenuInflater? = null
                menu.setHeaderTitle(selectedCitizen.username)

                // Without an attached activity, menuInflater stays null and no menu is inflated.
                activity?.let { a ->
                    menuInflater = a.menuInflater
                }

                // The own-profile test comes first, so the user's own row gets the profile menu
                // whatever its flags are.
                if (Authentication(context).memberId == selectedCitizen.memberId) {
                    menuInflater?.inflate(R.menu.menu_citizen_context_profile, menu)
                } else if (selectedCitizen.vFaved && selectedCitizen.vKey) {
                    menuInflater?.inflate(R.menu.menu_citizen_context_unfav_lock, menu)
                } else if (selectedCitizen.vFaved && !selectedCitizen.vKey) {
                    menuInflater?.inflate(R.menu.menu_citizen_context_unfav_unlock, menu)
                } else if (!selectedCitizen.vFaved && selectedCitizen.vKey) {
                    menuInflater?.inflate(R.menu.menu_citizen_context_fav_lock, menu)
                } else if (!selectedCitizen.vFaved && !selectedCitizen.vKey) {
                    menuInflater?.inflate(R.menu.menu_citizen_context_fav_unlock, menu)
                }
            }
        }
    }

    /**
     * Collects each citizen's stats in list order, so index i matches citizens[i]; an empty list
     * gives an empty array.
     */
    fun createCitizenStatsArray(citizens: List<CitizensThumbsModel>): ArrayList<ProfileStatsModel> {
        val citizensStatsArray = ArrayList<ProfileStatsModel>()
        for (item in citizens) {
            citizensStatsArray.add(item.stats)
        }

        return citizensStatsArray
    }

    /**
     * Handles a menu item for the row at position. It returns false, leaving the event unhandled,
     * when this list is not the one displayed, and returns true without acting when there is no
     * adapter yet.
     */
    override fun onContextItemSelected(item: MenuItem, selectedCitizen: CitizensThumbsModel, position: Int, citizens: List<CitizensThumbsModel>): Boolean {
        if (!fragName.contentEquals(iCitizenFragListener?.getDisplayedFragName() ?: "")) {
            return false
        }

        if (adapter != null) {
            val citizensStatsArray = createCitizenStatsArray(citizens)

            when (item.itemId) {
                R.id.menuProfile -> {
                    iCitizenFragListener?.onCitizenSelected(citizensStatsArray, selectedCitizen, position, fragName, true)
                }
                R.id.menuFav -> {
                    iCitizenFragListener?.updateFavorite(true, selectedCitizen.memberId, selectedCitizen.username, position, true, false)
                }
                R.id.menuUnfav -> {
                    iCitizenFragListener?.updateFavorite(false, selectedCitizen.memberId, selectedCitizen.username, position, true, false)
                }
                R.id.menuMessage -> {
                    iCitizenFragListener?.sendEnote(selectedCitizen.stats, true)
                }
                R.id.menuLock -> {
                    // Locking goes straight to the parent, while unlocking goes through
                    // showConfirmUnlockDialog first.
                    iCitizenFragListener?.updateKey(false, selectedCitizen.memberId, selectedCitizen.username, position, true, false)
                }
                R.id.menuUnlock -> {
                    showConfirmUnlockDialog(selectedCitizen, position, true)
                }
                R.id.menuFlirt -> {
                    iCitizenFragListener?.showFlirtsDialog(selectedCitizen, true)
                }
                else -> return super.onContextItemSelected(item)
            }
        }

        return true
    }

    /**
     * Action 0 reloads from the first page and replaces the adapter; any other action fetches the
     * next page after the adapter's lastOnlineTime. It returns before doing anything when the view
     * is gone or restCall is empty.
     */
    fun populateCitizensList(action: Int) {
        if (restCall.isEmpty() || _binding == null) {
            return
        }

        // A null filter from the parent is replaced by a fresh CitizensFilter, so every field
        // below has a value to compare.
        val citizensFilter = iCitizenFragListener?.getCitizensFilter() ?: CitizensFilter()

        var ctQuery = ""
        var staQuery = ""
        var lkfQuery = ""
        var rolQuery = ""
        var langQuery = ""
        var onsQuery = ""
        var idxQuery = ""
        var vidQuery = ""
        var bldQuery = ""
        var ethQuery = ""
        var a1Query = ""
        var a2Query = ""
        var w1Query = ""
        var w2Query = ""
        var h1Query = ""
        var h2Query = ""
        var rec = ""
        var trv = ""
        var rm = ""
        var rma = ""
        var rmt = ""
        var rmb = ""

        // Each parameter is added only when its field differs from the "no filter" value: "any"
        // for the tag, "0" for string filters, 0 or 0.0 for numbers, and false for flags. For
        // example, statusFilter "3" with onlyOnline true gives "&sta=3&ons=1".
        if (citizensFilter.communityTagMulti != "any") {
            ctQuery = "&tag=" + citizensFilter.communityTagMulti
        }
        if (citizensFilter.statusFilter != "0") {
            staQuery = "&sta=" + citizensFilter.statusFilter
        }
        if (citizensFilter.lookForFilter != "0") {
            lkfQuery = "&lkf=" + citizensFilter.lookForFilter
        }
        if (citizensFilter.roleFilter != "0") {
            rolQuery = "&rol=" + citizensFilter.roleFilter
        }
        if (citizensFilter.languageFilter != "0") {
            langQuery = "&lang=" + citizensFilter.languageFilter
        }
        if (citizensFilter.onlyOnline) {
            onsQuery = "&ons=1"
        }
        if (citizensFilter.photosQuery != "0") {
            idxQuery = "&idx=" + citizensFilter.photosQuery
        }
        if (citizensFilter.videosQuery != "0") {
            vidQuery = "&vid=" + citizensFilter.videosQuery
        }
        if (citizensFilter.buildFilter != "0") {
            bldQuery = "&bld=" + citizensFilter.buildFilter
        }
        if (citizensFilter.ethnicityFilter != "0") {
            ethQuery = "&eth=" + citizensFilter.ethnicityFilter
        }
        if (citizensFilter.age1Query != 0) {
            a1Query = "&a1=" + citizensFilter.age1Query
        }
        if (citizensFilter.age2Query != 0) {
            a2Query = "&a2=" + citizensFilter.age2Query
        }
        if (citizensFilter.weight1Query != 0.0) {
            w1Query = "&w1=" + citizensFilter.weight1Query
        }
        if (citizensFilter.weight2Query != 0.0) {
            w2Query = "&w2=" + citizensFilter.weight2Query
        }
        if (citizensFilter.height1Query != 0.0) {
            h1Query = "&h1=" + citizensFilter.height1Query
        }
        if (citizensFilter.height2Query != 0.0) {
            h2Query = "&h2=" + citizensFilter.height2Query
        }
        if (citizensFilter.onlyRecent) {
            rec = "&rec=1"
        }
        if (citizensFilter.onlyTraveling) {
            trv = "&trv=1"
        }
        if (citizensFilter.rm != 0) {
            rm = "&rm=" + citizensFilter.rm
        }
        // The rma, rmt and rmb parameters are sent only when rm is 2; rma also needs rmAge of at
        // least 18, and rmt and rmb need a value of at least 0.
        if (citizensFilter.rm == 2 && citizensFilter.rmAge >= 18) {
            rma = "&rma=" + citizensFilter.rmAge
        }
        if (citizensFilter.rm == 2 && citizensFilter.rmComTag >= 0) {
            rmt = "&rmt=" + citizensFilter.rmComTag
        }
        if (citizensFilter.rm == 2 && citizensFilter.rmBuild >= 0) {
            rmb = "&rmb=" + citizensFilter.rmBuild
        }

        // Parameters join in this fixed order; every non-empty piece already begins with '&'.
        val filterQuery = ctQuery + staQuery + lkfQuery + rolQuery + langQuery + onsQuery + idxQuery + vidQuery + bldQuery + ethQuery + a1Query + a2Query + w1Query + w2Query + h1Query + h2Query + rec + trv + rm + rma + rmt + rmb

        var lastOnlineDate = ""

        // A first-page load shows the spinner and empties the grid unless a refresh is already
        // showing. It also clears updatingList, so the load goes ahead even while a page request
        // is pending, and cancelRequests then drops that request.
        if (action == 0) {
            if (!binding.layoutSwipeRefresh.isRefreshing) {
                binding.layoutSwipeRefresh.isRefreshing = true
                adapter?.clear()
            }
            updatingList = false
            endOfList = false
        } else {
            adapter?.let {
                // An empty lastOnlineTime sends no cursor, so the server returns the first page
                // again.
                if (it.lastOnlineTime.isNotEmpty()) {
                    lastOnlineDate = "&lsDate=" + it.lastOnlineTime
                }
            }
        }

        // For example, restCall "biggervegas/checkedin" with no cursor and filterQuery "&ons=1"
        // gives "biggervegas/checkedin?top=50&ons=1".
        val restUrl = "$restCall?top=50$lastOnlineDate$filterQuery"

        citizensArray = ArrayList()

        // When a request is pending and action is 1, nothing is sent; listAction records the
        // action for the response callback.
        if (!updatingList) {
            updatingList = true
            listAction = action
            cancelRequests()

            // When the parent says registrants are hidden, no request is made and the "come back"
            // empty state is shown instead.
            if (fragName == "bvRegistered" && iCitizenFragListener?.getShowRegistered() != true) {
                setUpNoCitizenFound()
                setBackgroundView(CitizensGridFrag.BackgroundViewType.NO_CITIZENS)
                updatingList = false
                binding.layoutSwipeRefresh.isRefreshing = false
            } else {
                populateRequest = VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.GET, restUrl, null, false, (action == 0), object : VolleyResponseHandler() {
                    override fun onResponse(status: Int, jsonResult: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                        super.onResponse(status, jsonResult, jsonArray, params)

                        // The view may have been destroyed while the request was in flight;
                        // touching binding would then throw.
                        if (_binding == null) {
                            return
                        }

                        // Any status other than 1 takes the failure branch below.
                        if (status == 1) {
                            // A short page marks the end of the list. For example, 37 entries set
                            // endOfList and stop scroll paging, while exactly 50 allow one more
                            // request, which may come back empty.
                            if (jsonArray.length() == 0 || jsonArray.length() < 50) {
                                endOfList = true

                                // The empty state is shown only for an empty first page; an empty
                                // next page keeps the rows already shown.
                                if (listAction == 0 && jsonArray.length() == 0) {
                                    setUpNoCitizenFound()
                                    setBackgroundView(CitizensGridFrag.BackgroundViewType.NO_CITIZENS)
                                }
                            }

                            // Hides an empty state left from an earlier load once entries arrive.
                            if (jsonArray.length() > 0 && binding.layoutNoneFound.root.visibility == View.VISIBLE) {
                                setBackgroundView(CitizensGridFrag.BackgroundViewType.NONE)
                            }

                            var jsonObj: JSONObject
                            // Each entry is parsed on its own terms: a non-object entry becomes an
                            // empty JSONObject, and missing keys leave the defaults 0, "", 0.0 or
                            // false.
                            for (i in 0 until jsonArray.length()) {
                                try {
                                    jsonObj = jsonArray.getJSONObject(i)
                                } catch (e: JSONException) {
                                    jsonObj = JSONObject()
                                }

                                val citizen = CitizensThumbsModel()

                                var intValue = 0
                                try {
                                    intValue = jsonObj.getInt("memberId")
                                } catch (e: JSONException) {
                                    //do nothing
                                }
                                citizen.memberId = intValue

                                intValue = 0
                                try {
                                    intValue = jsonObj.getInt("memLevel")
                                } catch (e: JSONException) {
                                    //do nothing
                                }
                                citizen.memLevel = intValue

                                var stringValue = ""
                                try {
                                    stringValue = jsonObj.getString("username")
                                } catch (e: JSONException) {
                                    //do nothing
                                }
                                citizen.username = stringValue

                                stringValue = ""
                                try {
                                    stringValue = jsonObj.getString("indexPhoto")
                                } catch (e: JSONException) {
                                    //do nothing
                                }
                                citizen.indexPhoto = stringValue

                                intValue = 0
                                try {
                                    intValue = jsonObj.getInt("onlineStatusId")
                                } catch (e: JSONException) {
                                    //do nothing
                                }
                                citizen.onlineStatusId = intValue

                                var distValue = 0.0
                                try {
                                    distValue = jsonObj.getDouble("distance")
                                } catch (e: JSONException) {
                                    //do nothing
                                }
                                citizen.distance = distValue

                                citizen.label = ""

                                // Visit time and label are read only for the "viewers" list; for
                                // other lists the label stays empty.
                                if (fragName == "viewers") {
                                    try {
                                        stringValue = jsonObj.getString("visited")
                                        citizen.rawVisitedTime = stringValue
                                        citizen.visitedTime = format.parse(citizen.rawVisitedTime) ?: Date(0)
                                        citizen.onlineTime = citizen.visitedTime
                                    } catch (e: JSONException) {
                                        //do nothing
                                    } catch (e: ParseException) {
                                        //do nothing
                                    }

                                    stringValue = ""
                                    try {
                                        stringValue = jsonObj.getString("label")
                                    } catch (e: JSONException) {
                                        //do nothing
                                    }
                                    citizen.label = stringValue
                                }

                                // If onlineTime parses, both time fields end up equal to it, even
                                // when "visited" set them just before. A missing key or a parse
                                // failure leaves the earlier values in place.
                                try {
                                    stringValue = jsonObj.getString("onlineTime")
                                    citizen.rawOnlineTime = stringValue
                                    citizen.onlineTime = format.parse(citizen.rawOnlineTime) ?: Date(0)
                                    citizen.visitedTime = citizen.onlineTime
                                } catch (e: JSONException) {
                                    //do nothing
                                } catch (e: ParseException) {
                                    //do nothing
                                }

                                if (fragName == "followers") {
                                    try {
                                        stringValue = jsonObj.getString("followTime")
                                        citizen.rawFollowTime = stringValue
                                        citizen.followTime = format.parse(citizen.rawFollowTime) ?: Date(0)
                                    } catch (e: JSONException) {
                                        //do nothing
                                    } catch (e: ParseException) {
                                        //do nothing
                                    }
                                }

                                var booleanValue = false
                                try {
                                    booleanValue = jsonObj.getBoolean("unlocked")
                                } catch (e: JSONException) {
                                    //do nothing
                                }
                                citizen.unlocked = booleanValue

                                // The stats object receives the fields already parsed, plus the
                                // rest of the profile read from the same entry.
                                citizen.stats = storeProfileViewData(jsonObj, citizen.username, citizen.memberId, citizen.onlineStatusId, citizen.unlocked, citizen.indexPhoto, citizen.distance, citizen.onlineTime)

                                citizensArray.add(citizen)
                            }

                            // Undoes the scroll lock set by a swipe refresh.
                            mLayoutManager?.isScrollEnabled = true

                            // The first page installs a new adapter holding this page; later pages
                            // are appended to the adapter, which keeps all loaded rows.
                            if (listAction == 0) {
                                adapter = CitizenGridAdapter(context, citizensArray, ArrayList(), this@BVCitizensGridFrag, null)
                                adapter?.setFragInfo(fragName, "")
                                binding.recyclerCitizens.adapter = adapter
                            } else {
                                adapter?.appendCitizens(citizensArray)
                            }

                            updatingList = false
                            // Refreshes the filter summary after every successful load, because
                            // the filter may have changed since the last one.
                            displayFilterList()
                            binding.layoutSwipeRefresh.isRefreshing = false
                            fragLoaded = true
                        } else {
                            // On failure, a first-page load shows the empty state, which also
                            // clears the adapter; a failed next page keeps the rows already shown.
                            updatingList = false

                            if (action != 1) {
                                setBackgroundView(CitizensGridFrag.BackgroundViewType.NO_CITIZENS)
                            }
                            binding.layoutSwipeRefresh.isRefreshing = false
                        }
                    }
                })
            }
        }
    }

    /**
     * Cancels only the request stored in populateRequest; earlier requests were cancelled when it
     * replaced them.
     */
    fun cancelRequests() {
        populateRequest?.cancel()
    }

    /**
     * Copies the fields passed in, then reads the entry's top-level keys and its nested "stats"
     * object. Every missing key leaves the default 0, "", 0.0 or false.
     */
    private fun storeProfileViewData(jsonData: JSONObject, username: String, memberId: Int, onlineStatusId: Int, unlocked: Boolean, indexPhoto: String, distance: Double, onlineTime: Date): ProfileStatsModel {
        val stats = ProfileStatsModel()
        var intValue = 0
        var stringValue = ""
        var doubleValue = 0.0
        var booleanValue = false

        stats.username = username
        stats.memberId = memberId
        stats.onlineStatusId = onlineStatusId
        stats.unlocked = unlocked
        stats.indexPhoto = indexPhoto
        stats.distance = distance
        stats.onlineTime = onlineTime

        try {
            intValue = jsonData.getInt("statusId")
        } catch (e: JSONException) {
            //do nothing
        }
        stats.statusId = intValue

        intValue = 0
        try {
            intValue = jsonData.getInt("regAge")
        } catch (e: JSONException) {
            //do nothing
        }
        stats.regAge = intValue

        // When "stats" is missing or is not an object, the reads below use an empty object, so
        // every nested field gets its default.
        var statsJson = JSONObject()
        try {
            statsJson = jsonData.getJSONObject("stats")
        } catch (e: JSONException) {
            //do nothing
        }

        intValue = 0
        try {
            intValue = statsJson.getInt("age")
        } catch (e: JSONException) {
            //do nothing
        }
        stats.age = intValue

        booleanValue = false
        try {
            booleanValue = statsJson.getBoolean("bDay")
        } catch (e: JSONException) {
            //do nothing
        }
        stats.bDay = booleanValue

        stringValue = ""
        try {
            stringValue = statsJson.getString("identAs")
        } catch (e: JSONException) {
            //do nothing
        }
        stats.identAs = stringValue

        stringValue = ""
        try {
            stringValue = statsJson.getString("city")
        } catch (e: JSONException) {
            //do nothing
        }
        stats.city = stringValue

        stringValue = ""
        try {
            stringValue = statsJson.getString("area")
        } catch (e: JSONException) {
            //do nothing
        }
        stats.area = stringValue

        stringValue = ""
        try {
            stringValue = statsJson.getString("flag")
        } catch (e: JSONException) {
            //do nothing
        }
        stats.flag = stringValue

        booleanValue = false
        try {
            booleanValue = statsJson.getBoolean("traveling")
        } catch (e: JSONException) {
            //do nothing
        }
        stats.traveling = booleanValue

        intValue = 0
        try {
            intValue = statsJson.getInt("status")
        } catch (e: JSONException) {
            //do nothing
        }
        stats.status = intValue

        intValue = 0
        try {
            intValue = statsJson.getInt("lookFor")
        } catch (e: JSONException) {
            //do nothing
        }
        stats.lookFor = intValue

        intValue = 0
        try {
            intValue = statsJson.getInt("withA")
        } catch (e: JSONException) {
            //do nothing
        }
        stats.withA = intValue

        stringValue = ""
        try {
            stringValue = statsJson.getString("langs")
        } catch (e: JSONException) {
            //do nothing
        }
        stats.langs = stringValue

        stringValue = ""
        try {
            stringValue = statsJson.getString("contacts")
        } catch (e: JSONException) {
            //do nothing
        }
        stats.contacts = stringValue

        // geoUpdated is set only when the key is present and the value parses; otherwise it keeps
        // the model's default.
        try {
            stringValue = jsonData.getString("gepUpdated")
            stats.geoUpdated = format.parse(stringValue) ?: Date(0)
        } catch (e: JSONException) {
            //do nothing
        } catch (e: ParseException) {
            //do nothing
        }

        booleanValue = false
        try {
            booleanValue = jsonData.getBoolean("vFaved")
        } catch (e: JSONException) {
            //do nothing
        }
        stats.vFaved = booleanValue

        booleanValue = false
        try {
            booleanValue = jsonData.getBoolean("vKey")
        } catch (e: JSONException) {
            //do nothing
        }
        stats.vKey = booleanValue

        booleanValue = false
        try {
            booleanValue = jsonData.getBoolean("vBlocked")
        } catch (e: JSONException) {
            //do nothing
        }
        stats.vBlocked = booleanValue

        // Replaces the distance copied from the parameter, and gives 0.0 when the key is missing.
        doubleValue = 0.0
        try {
            doubleValue = jsonData.getDouble("distance")
        } catch (e: JSONException) {
            //do nothing
        }
        stats.distance = doubleValue

        booleanValue = false
        try {
            booleanValue = jsonData.getBoolean("showLastOn")
        } catch (e: JSONException) {
            //do nothing
        }
        stats.showLastOn = booleanValue

        booleanValue = false
        try {
            booleanValue = jsonData.getBoolean("talk")
        } catch (e: JSONException) {
            //do nothing
        }
        stats.talk = booleanValue

        booleanValue = false
        try {
            booleanValue = jsonData.getBoolean("flirts")
        } catch (e: JSONException) {
            //do nothing
        }
        stats.flirts = booleanValue

        booleanValue = false
        try {
            booleanValue = jsonData.getBoolean("gifts")
        } catch (e: JSONException) {
            //do nothing
        }
        stats.gifts = booleanValue

        booleanValue = false
        try {
            booleanValue = jsonData.getBoolean("dsc")
        } catch (e: JSONException) {
            //do nothing
        }
        stats.dsc = booleanValue

        stringValue = ""
        try {
            stringValue = jsonData.getString("eventBadges")
        } catch (e: JSONException) {
            //do nothing
        }
        stats.eventBadges = stringValue

        return stats
    }

    /**
     * Builds a " ◦ "-separated summary of the active filters and shows it above the grid, or hides
     * the view when no filter is active. It clamps distanceFilter on the filter object it
     * receives.
     */
    fun displayFilterList() {
        val citizensFilter = iCitizenFragListener?.getCitizensFilter() ?: CitizensFilter()

        val units = Utilities.getUnits(Authentication(context).units, context)
        var filterListText = ""

        if (citizensFilter.communityTagMulti != "any") {
            filterListText += Utilities.getCommunityTagItemsAsString(context, citizensFilter.communityTagMulti) + " ◦ "
        }

        if (citizensFilter.onlyShowWithPics) {
            filterListText += Utilities.getLocalizedString(context, R.string.photos) + " ◦ "
        }
        if (citizensFilter.onlyShowWithVideos) {
            filterListText += Utilities.getLocalizedString(context, R.string.videos) + " ◦ "
        }

        if (citizensFilter.onlyRecent) {
            filterListText += Utilities.getLocalizedString(context, R.string.only_recent) + " ◦ "
        }
        if (citizensFilter.onlyTraveling) {
            filterListText += Utilities.getLocalizedString(context, R.string.dist_traveling) + " ◦ "
        }
        if (citizensFilter.onlyOnline) {
            filterListText += Utilities.getLocalizedString(context, R.string.online) + " ◦ "
        }

        if (fragName == "nearby") {
            // Clamps the index into distanceList. For example, -1 becomes 0, and 7 with 5 entries
            // becomes 4. With an empty list the index becomes -1, and the catch below skips the
            // text.
            if (citizensFilter.distanceFilter < 0) {
                citizensFilter.distanceFilter = 0
            } else if (citizensFilter.distanceFilter >= citizensFilter.distanceList.size) {
                citizensFilter.distanceFilter = citizensFilter.distanceList.size - 1
            }

            try {
                // Units 0 and 1 use the _en mask; every other value uses the _si mask.
                if (units == 0 || units == 1) {
                    filterListText += String.format(Utilities.getLocalizedString(context, R.string.distance_mask_en), citizensFilter.distanceList[citizensFilter.distanceFilter].title) + " ◦ "
                } else {
                    filterListText += String.format(Utilities.getLocalizedString(context, R.string.distance_mask_si), citizensFilter.distanceList[citizensFilter.distanceFilter].title) + " ◦ "
                }
            } catch (e: IndexOutOfBoundsException) {
                //do nothing
            }

        }

        if (citizensFilter.buildFilter != "0") {
            filterListText += Utilities.getProfileItemsString(context, citizensFilter.buildFilter) + " ◦ "
        }

        if (citizensFilter.ethnicityFilter != "0") {
            filterListText += Utilities.getProfileItemsString(context, citizensFilter.ethnicityFilter) + " ◦ "
        }

        if (citizensFilter.statusFilter != "0") {
            filterListText += Utilities.getProfileItemsString(context, citizensFilter.statusFilter) + " ◦ "
        }
        if (citizensFilter.lookForFilter != "0") {
            filterListText += Utilities.getProfileItemsString(context, citizensFilter.lookForFilter) + " ◦ "
        }

        if (citizensFilter.roleFilter != "0") {
            filterListText += Utilities.getProfileItemsString(context, citizensFilter.roleFilter) + " ◦ "
        }
        if (citizensFilter.languageFilter != "0") {
            filterListText += Utilities.getProfileItemsString(context, citizensFilter.languageFilter) + " ◦ "
        }

        // Only a changed minimum adds the age range; the maximum is read for the text but never
        // compared with a default.
        if (citizensFilter.minAgeFilter != citizensFilter.defaultAgeFilter) {
            try {
                filterListText += String.format(Utilities.getLocalizedString(context, R.string.age_range_mask), citizensFilter.ageList[citizensFilter.minAgeFilter].title, citizensFilter.ageList[citizensFilter.maxAgeFilter].title) + " ◦ "
            } catch (e: IndexOutOfBoundsException) {
                //do nothing
            }

        }

        if (citizensFilter.minWeightFilter != citizensFilter.defaultWeightFilter) {
            try {
                if (units == 0 || units == 1) {
                    filterListText += String.format(Utilities.getLocalizedString(context, R.string.wrange_mask_en), citizensFilter.weightList[citizensFilter.minWeightFilter].title, citizensFilter.weightList[citizensFilter.maxWeightFilter].title) + " ◦ "
                } else {
                    filterListText += String.format(Utilities.getLocalizedString(context, R.string.wrange_mask_si), citizensFilter.weightList[citizensFilter.minWeightFilter].title, citizensFilter.weightList[citizensFilter.maxWeightFilter].title) + " ◦ "
                }
            } catch (e: IndexOutOfBoundsException) {
                //do nothing
            }

        }

        if (citizensFilter.minHeightFilter != citizensFilter.defaultHeightFilter) {
            try {
                if (units == 0 || units == 1) {
                    filterListText += String.format(Utilities.getLocalizedString(context, R.string.hrange_mask_en), citizensFilter.heightList[citizensFilter.minHeightFilter].title, citizensFilter.heightList[citizensFilter.maxHeightFilter].title) + " ◦ "
                } else {
                    filterListText += String.format(Utilities.getLocalizedString(context, R.string.hrange_mask_si), citizensFilter.heightList[citizensFilter.minHeightFilter].title, citizensFilter.heightList[citizensFilter.maxHeightFilter].title) + " ◦ "
                }
            } catch (e: IndexOutOfBoundsException) {
                //do nothing
            }

        }

        // The reverse-match text is added only when rm is positive and the text is not empty.
        if (citizensFilter.rm > 0) {
            val reverseMatchString = Utilities.getReverseMatchAsString(context, citizensFilter, true)
            if (reverseMatchString.isNotEmpty()) {
                filterListText += "$reverseMatchString ◦ "
            }
        }

        if (filterListText.isNotEmpty()) {
            // Drops the trailing three-character " ◦ ", so "Photos ◦ Online ◦ " becomes "Photos ◦
            // Online".
            filterListText = filterListText.substring(0, filterListText.length - 3)
            binding.tvFilterList.visibility = View.VISIBLE
            binding.tvFilterList.text = filterListText

            // Measuring with unspecified specs gives the text's natural width. Text wider than the
            // grid is start-aligned; text that fits is centred.
            binding.tvFilterList.measure(0, 0)
            if (binding.tvFilterList.measuredWidth > binding.recyclerCitizens.width) {
                binding.tvFilterList.layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.START)
            } else {
                binding.tvFilterList.layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL)
            }

        } else {
            binding.tvFilterList.visibility = View.GONE
        }
    }

    /**
     * Clears the rows and fragLoaded so that the next onResume reloads; once binding is null,
     * pending responses return early.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        adapter?.let { it.clear() }
        fragLoaded = false

        _binding = null
    }

    /**
     * Fills the empty-state layout with one of three messages, reading binding, so it needs a live
     * view.
     */
    fun setUpNoCitizenFound() {
        val ivIcon = binding.layoutNoneFound.ivIcon
        val tvHeader = binding.layoutNoneFound.tvHeader
        val tvInfo = binding.layoutNoneFound.tvInfo
        val ivComingSoon = binding.layoutNoneFound.ivComingSoon

        // The registered list, or any list with a custom filter, gets either the registrants "come
        // back" image or a "try the filter again" message; other lists get the checked-in "come
        // back" text.
        if (fragName == "bvRegistered" || isCustomFilter()) {
            if (fragName == "bvRegistered" && iCitizenFragListener?.getShowRegistered() != true) {
                ivIcon.visibility = View.GONE
                tvHeader.text = Utilities.getLocalizedString(context, R.string.registrants_come_back)
                tvInfo.text = ""
                ivComingSoon.visibility = View.VISIBLE
            } else {
                ivIcon.visibility = View.VISIBLE
                ivIcon.setImageResource(R.drawable.ic_citizens_large)
                tvHeader.text = Utilities.getLocalizedString(context, R.string.citizens_none_hdr)
                tvInfo.text = Utilities.getLocalizedString(context, R.string.filter_try_again_later)
                ivComingSoon.visibility = View.GONE
            }
        } else {
            ivIcon.visibility = View.VISIBLE
            ivIcon.setImageResource(R.drawable.ic_citizens_large)
            tvHeader.text = Utilities.getLocalizedString(context, R.string.checked_in_come_back)
            tvInfo.text = ""
            ivComingSoon.visibility = View.GONE
        }
    }

    /**
     * Returns true as soon as any filter differs from its default; when none does, the lists are
     * told apart by their own defaults for pictures, online status and distance.
     */
    private fun isCustomFilter(): Boolean {
        val citizensFilter = iCitizenFragListener?.getCitizensFilter() ?: CitizensFilter()

        if (citizensFilter.communityTagMulti == "any"
                && citizensFilter.buildFilter == "0"
                && citizensFilter.ethnicityFilter == "0"
                && citizensFilter.statusFilter == "0"
                && citizensFilter.lookForFilter == "0"
                && citizensFilter.roleFilter == "0"
                && citizensFilter.languageFilter == "0"
                && citizensFilter.minAgeFilter == citizensFilter.defaultAgeFilter
                && citizensFilter.minWeightFilter == citizensFilter.defaultWeightFilter
                && citizensFilter.minHeightFilter == citizensFilter.defaultHeightFilter
                && citizensFilter.onlyShowWithVideos == citizensFilter.defaultOnlyShowWithPics
                && citizensFilter.onlyRecent == citizensFilter.defaultOnlyRecent
                && citizensFilter.onlyTraveling == citizensFilter.defaultOnlyTraveling) {
            when {
                // For a list not named "global", this returns true when onlyShowWithPics is set or
                // onlyOnline differs from its default, and false otherwise.
                fragName == "global" && !citizensFilter.onlyShowWithPics -> {   //Global list loads with onlyShowWithPics TRUE
                    return true
                }
                fragName != "global" && citizensFilter.onlyShowWithPics -> {    //all other lists use onlyShowWithPics FALSE as default
                    return true
                }
                fragName == "global" && !citizensFilter.onlyOnline -> {
                    return true
                }
                fragName != "global" && citizensFilter.onlyOnline != citizensFilter.defaultOnlyOnline -> {
                    return true
                }
                fragName == "nearby" && citizensFilter.distanceFilter != citizensFilter.defaultDistanceFilter -> {
                    return true
                }
                else -> return false
            }
        } else {
            return true
        }
    }

    /**
     * Reloads from the first page when nothing has loaded, or when the page parsed last was empty.
     * For example, after a next page that returned no entries, citizensArray is empty and this
     * call reloads.
     */
    fun refreshCitizenList() {
        if (!fragLoaded || citizensArray.size == 0) {
            populateCitizensList(0)
        }
    }

    /**
     * Copies the edited profile fields into the row at updatedIndex. Nothing changes unless that
     * row's memberId matches, so a stale index cannot overwrite another member's row.
     */
    fun updateCitizenList(memberId: Int, updatedIndex: Int, updatedProfile: UpdateProfileModel) {
        try {
            val citizen = adapter?.getItem(updatedIndex)

            if (citizen != null) {
                if (memberId == citizen.memberId) {
                    // Age is the year difference, minus one when this year's birthday is still
                    // ahead. For example, a difference of 30 with the birthday later in the year
                    // gives 29.
                    val cal = GregorianCalendar()
                    cal.time = updatedProfile.dob
                    val today = Calendar.getInstance()
                    var age = today.get(Calendar.YEAR) - cal.get(Calendar.YEAR)
                    cal.add(Calendar.YEAR, age)

                    if (today.before(cal)) {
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
        } catch (e: IndexOutOfBoundsException) {
            populateCitizensList(0)
        }

    }

    /**
     * NO_CITIZENS shows the empty state and clears the adapter; NONE or null hides it and shows
     * the grid.
     */
    fun setBackgroundView(type: CitizensGridFrag.BackgroundViewType?) {
        if (type == CitizensGridFrag.BackgroundViewType.NO_CITIZENS) {
            binding.layoutNoneFound.root.visibility = View.VISIBLE
            adapter?.clear()
        } else {
            binding.layoutNoneFound.root.visibility = View.INVISIBLE
            binding.recyclerCitizens.visibility = View.VISIBLE
        }
    }

    fun updateVFaved(vFaved: Boolean, position: Int) {
        if (!vFaved && fragName == "favorites") {
            // On the "favorites" list, unfaving removes the row from the adapter, which holds every
            // loaded page. Other lists only update the flag.
            adapter?.removeItem(position)
        } else {
            // Only the flag on that row changes, and notifyItemChanged rebinds just that position.
            adapter?.let {
                it.getItem(position).vFaved = vFaved
                it.notifyItemChanged(position)
            }
        }
    }

    fun updateVKey(vKey: Boolean, position: Int) {
        // On the "keys" list, removing the key removes the row from the adapter, which holds every
        // loaded page. Other lists only update the flag.
        if (!vKey && fragName == "keys") {
            adapter?.removeItem(position)
        } else {
            // The position must be a valid adapter index, as it is when the parent passes back the
            // index it received from this fragment.
            adapter?.let {
                it.getItem(position).vKey = vKey
                it.notifyItemChanged(position)
            }
        }
    }

    /**
     * Asks for confirmation before unlocking. Continue sends updateKey with vKey true, Cancel does
     * nothing, and touching outside the dialog does not dismiss it.
     */
    private fun showConfirmUnlockDialog(citizen: CitizensThumbsModel, selectedPosition: Int, trackViewLog: Boolean) {
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        val dialog = builder.setMessage(String.format(Utilities.getLocalizedString(context, R.string.unlock_profile_mask), citizen.username))
                .setTitle(Utilities.getLocalizedString(context, R.string.unlock_profile_ask))
                .setPositiveButton(Utilities.getLocalizedString(context, R.string.all_continue)) { _, _ -> iCitizenFragListener?.updateKey(true, citizen.memberId, citizen.username, selectedPosition, trackViewLog, false) }
                .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { _, _ -> }.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Ignores positions at or beyond the adapter's count, then opens the profile with stats that
     * line up with the given list.
     */
    override fun onCitizenClicked(selectedCitizen: CitizensThumbsModel, position: Int, citizens: List<CitizensThumbsModel>) {
        if (adapter != null && position < adapter!!.itemCount) {
            val citizensStatsArray = createCitizenStatsArray(citizens)

            iCitizenFragListener?.onCitizenSelected(citizensStatsArray, selectedCitizen, position, fragName, true)
        }
    }

    /**
     * && binds before ||, so tablets hide usernames only at 6 columns and phones only at 4. For
     * example, a phone at 3 columns shows them.
     */
    override fun displayUsername(): Boolean {
        return isTablet && numCols != 6 || !isTablet && numCols != 4
    }

    /**
     * The adapter gets this list's name here, as well as through setFragInfo.
     */
    override fun getGrid(): String {
        return fragName
    }

    /**
     * Returns the context stored in onAttach under a non-null type; calling it before attach
     * throws.
     */
    override fun getContext(): Context {
        return ctx
    }

    /**
     * Needs a live view, because binding throws once onDestroyView has run.
     */
    fun tabReselected() {
        binding.recyclerCitizens.smoothScrollToPosition(0)
    }

    /**
     * Scrolls to lastProfileIndex when it is past the last fully visible row, or before the first
     * fully visible row while idle and within the item count. For example, with rows 6 to 14 fully
     * visible, 3 or 20 scrolls and 10 does not.
     */
    fun scrollTo(lastProfileIndex: Int) {
        val totalItemCount = mLayoutManager?.itemCount ?: 0
        val firstCompleteVisiblePosition = mLayoutManager?.findFirstCompletelyVisibleItemPosition() ?: 0
        val lastCompleteVisiblePosition = mLayoutManager?.findLastCompletelyVisibleItemPosition() ?: 0

        if ((!updatingList && lastProfileIndex < totalItemCount && lastProfileIndex < firstCompleteVisiblePosition) || lastProfileIndex > lastCompleteVisiblePosition) {
            mLayoutManager?.scrollToPosition(lastProfileIndex)
        }
    }

    /**
     * Cycles the column count: a phone goes 2, 3, 4, 2, and a tablet goes 3, 4, 6, 3. The choice
     * is saved, and every row is rebound so that username visibility and span size follow the new
     * numCols.
     */
    fun zoomGridButtonClicked() {
        numCols = when (numCols) {
            2 -> 3
            3 -> 4
            4 -> if (isTablet) 6 else 2
            else -> if (isTablet) 3 else 2
        }
        Authentication(context).gridCol = numCols

        adapter?.let { it.notifyItemRangeChanged(0, it.itemCount) }
    }

    /**
     * Reports false when there is no view, instead of throwing from binding.
     */
    override fun isRefreshing(): Boolean =
        if (_binding != null) {
            binding.layoutSwipeRefresh.isRefreshing
        } else false

    override fun onUpgradeClicked() {

    }

    override fun onWatchAdClicked() {

    }

    companion object {
        private val LOG_TAG = BVCitizensGridFrag::class.java.simpleName

        const val BUNDLE_FRAG_NAME = "BVCitizensGridFragBundleFragName"

        /**
         * Sets the list name argument; onCreate calls requireArguments, so an instance created
         * without a bundle fails there.
         */
        fun newInstance(fragName: String): BVCitizensGridFrag {
            val citizenFrag = BVCitizensGridFrag()
            val args = Bundle()
            args.putString(BUNDLE_FRAG_NAME, fragName)
            citizenFrag.arguments = args
            return citizenFrag
        }
    }
}
