/*
 * Shows a paged grid of the guests of one event module, either registered or checked in, chosen by
 * the fragment arguments. The parent fragment must implement IBVCitizenFragListener. It supplies
 * the search filter, the name of the grid now on screen, whether registrants may be shown and the
 * registered count, and it handles every profile action. populateCitizensList turns the filter
 * into a GET query for 50 guests at a time; the response is parsed into CitizensThumbsModel rows
 * whose stats come from storeProfileViewData, and these either replace the adapter (action 0) or
 * are appended to it (action 1). The flags updatingList, endOfList and fragLoaded are shared by
 * the scroll listener, swipe refresh, onResume and the response handler to keep one request in
 * flight and stop paging at the end. The view binding exists only between onCreateView and
 * onDestroyView, so network callbacks check _binding before touching views.
 */
package com.velsavo.BiggerCity.eventmodule

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.ContextMenu
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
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
import com.velsavo.BiggerCity.databinding.FragmentEventModuleCitizensBinding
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
 * Also acts as the CitizenGridAdapter listener, so taps, context menu choices, the username
 * display rule and the refresh state of each cell are answered here.
 */
class EventCitizensGridFrag : BaseFragment(), CitizenGridAdapter.CitizenGridListener {

    /**
     * Backing field for the view binding; it is null before onCreateView and after onDestroyView.
     */
    private var _binding: FragmentEventModuleCitizensBinding? = null
    /**
     * Throws if read while _binding is null, which is why populateCitizensList and the response
     * handler test _binding first.
     */
    private val binding get() = _binding!!

    /**
     * Stored in onAttach; being lateinit, reading it before the first attach throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ctx: Context
    /**
     * The parent fragment, cast in onAttach; every action on a guest is forwarded to it.
     */
    private var iCitizenFragListener: IBVCitizenFragListener? = null
    /**
     * True while a populate request is in flight; while true, populateCitizensList does nothing
     * for paging calls, so repeated scroll events cannot stack requests.
     */
    private var updatingList = false
    var moduleId = 0
    /**
     * Set when a page comes back with fewer than 50 rows; it stops scroll paging until an action 0
     * call resets it.
     */
    private var endOfList = false
    private var orientationChanged = false
    private var adapter: CitizenGridAdapter? = null
    private var isTablet = false
    /**
     * Latest Volley request, kept so cancelRequests can cancel it before a new one starts.
     */
    private var populateRequest: Request<*>? = null
    /**
     * Rows parsed from the current response; it is replaced with a new list on every populate
     * call, and after an initial load it is also the list the adapter was built with.
     */
    var citizensArray = ArrayList<CitizensThumbsModel>()
    /**
     * Points at the list handed to the adapter on the last initial load; updateVFaved and
     * updateVKey remove rows from it by position.
     */
    private var adapterCitizens = ArrayList<CitizensThumbsModel>()
    /**
     * Endpoint path built in onCreate from fragName and moduleId.
     */
    var restCall = ""
    var fragName = ""
    var mLayoutManager: NpaGridLayoutManager? = null
    var fragLoaded = false
    /**
     * Copied from the action at request time, so the response handler knows whether to rebuild the
     * adapter or append to it.
     */
    private var listAction = 0 //0=clear and display, 1=append
    /**
     * Parses server timestamps that carry no zone suffix; onCreate sets it to GMT so the parsed
     * Date instants are taken as GMT.
     */
    var format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    private var screenSize = Globals.SCREEN_SIZE.DEFAULT
    /**
     * Columns per row, read from Authentication.gridCol; the span lookup divides 12 by it on every
     * call, so changing it re-lays the grid.
     */
    private var numCols = 3

    /**
     * Returns the Context saved in onAttach rather than the fragment host lookup, so it keeps
     * returning that Context after detach instead of null.
     */
    override fun getContext(): Context {
        return ctx
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        try {
            // The parent must implement the listener; a failed cast is rethrown with a message
            // naming the parent.
            iCitizenFragListener = parentFragment as IBVCitizenFragListener
        } catch (e: ClassCastException) {
            throw ClassCastException(parentFragment.toString() + " must implement BVCitizenFragListener!")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing argument defaults to "eventRegistered"; any other name selects the checked-in
        // endpoint.
        fragName = requireArguments().getString(BUNDLE_FRAG_NAME, "eventRegistered")
        moduleId = requireArguments().getInt(BUNDLE_MODULE_ID, 0)
        // With moduleId 42 this gives "events/module/42/registered" for the registered grid and
        // "events/module/42/checkedin" otherwise.
        restCall = if (fragName == "eventRegistered") "events/module/$moduleId/registered" else "events/module/$moduleId/checkedin"
        format.timeZone = TimeZone.getTimeZone("gmt")
        // Chained assignments: endOfList, updatingList, fragLoaded and orientationChanged all end
        // up false.
        endOfList = false
        updatingList = endOfList
        fragLoaded = updatingList
        orientationChanged = fragLoaded
        adapter = null
        // Fresh list so a recreated fragment does not reuse rows from an earlier instance.
        citizensArray = ArrayList()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        _binding = FragmentEventModuleCitizensBinding.inflate(inflater, container, false)
        val root: View = binding.root

        screenSize = Globals.SCREEN_SIZE.DEFAULT
        isTablet = resources.getBoolean(R.bool.isTablet)
        val authentication = Authentication(context)
        // Column count is a stored preference, so the grid density survives restarts;
        // zoomGridButtonClicked writes it back.
        numCols = authentication.gridCol

        binding.layoutSwipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorRed)
        // Ignored while a request is running. Because the swipe has already set isRefreshing,
        // populateCitizensList skips its adapter.clear branch here and the old rows stay until the
        // new adapter replaces them; scrolling is disabled until the response re-enables it.
        binding.layoutSwipeRefresh.setOnRefreshListener {
            if (!updatingList) {
                populateCitizensList(0)
                citizensArray.clear()
                iCitizenFragListener?.playRefresh()
                mLayoutManager?.setScrollEnabled(false)
            }
        }
        // A 12-span grid lets each cell take 12 / numCols spans: 2, 3, 4 or 6 columns give spans
        // of 6, 4, 3 or 2, and every item gets the same span.
        mLayoutManager = NpaGridLayoutManager(context, 12)
        mLayoutManager!!.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return 12 / numCols
            }
        }
        binding.recyclerCitizens.layoutManager = mLayoutManager
        binding.recyclerCitizens.itemAnimator = DefaultItemAnimator()
        binding.recyclerCitizens.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // if not done and near end of list, load next page
                if (mLayoutManager != null && !endOfList) {
                    val visibleItemCount = mLayoutManager!!.childCount
                    val totalItemCount = mLayoutManager!!.itemCount
                    val firstVisibleItemPosition = mLayoutManager!!.findFirstVisibleItemPosition()
                    if (adapter != null && adapter!!.itemCount > 0 && fragName.isNotEmpty()) {
                        // Paging starts once the visible rows reach 80% of the loaded count; with
                        // 50 loaded, 12 visible and the first visible at 29, 41 >= 40 and page 2
                        // is requested. Further scroll events during that request are dropped by
                        // the updatingList check.
                        if (visibleItemCount + firstVisibleItemPosition >= totalItemCount * 0.8) {
                            populateCitizensList(1)
                        }
                    }
                }
            }
        })

        if (fragName == "eventRegistered") {
            // Formats the registered count into the title mask; a count of 0 inserts an empty
            // string and trim removes the leftover space.
            binding.tvFragTitle.text = String.format(Utilities.getLocalizedString(context, R.string.registered_guests_mask), if (iCitizenFragListener != null && iCitizenFragListener!!.regCount == 0) "" else iCitizenFragListener?.regCount.toString()).trim()
        } else {
            binding.tvFragTitle.text = Utilities.getLocalizedString(context, R.string.checked_in_guests)
        }
        // Nested scrolling is turned off so the recycler scrolls on its own and its onScrolled
        // paging check still fires.
        ViewCompat.setNestedScrollingEnabled(binding.recyclerCitizens, false)
        // Starts with the none-found placeholder hidden and the grid visible.
        setBackgroundView(CitizensGridFrag.BackgroundViewType.NONE)
        return root
    }

    override fun onResume() {
        super.onResume()
        // Loads only when this grid is the one the parent reports as displayed and nothing has
        // loaded yet; cancelRequests clears fragLoaded so a cancelled load is retried here.
        if (fragName.isNotEmpty() && fragName == (iCitizenFragListener?.getDisplayedFragName() ?: "") && !fragLoaded) {
            populateCitizensList(0)
        }
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        // Only AdapterContextMenuInfo is handled; any other info type would fail this cast.
        val info = menuInfo as AdapterView.AdapterContextMenuInfo?
        if (info != null && adapter != null && info.position < adapter!!.itemCount) {
            val item = adapter!!.getItem(info.position)
            menu.setHeaderTitle(item.username)
            val inflater = activity?.menuInflater
            // Self? Only give option to see own profile, otherwise fav/lock options
            val authentication = Authentication(context)
            // Own profile gets only the profile entry; otherwise one of four menus is chosen by
            // the vFaved and vKey pair, and the four branches cover every combination.
            if (authentication.memberId == item.memberId) {
                inflater?.inflate(R.menu.menu_citizen_context_profile, menu)
            } else if (item.vFaved && item.vKey) {
                inflater?.inflate(R.menu.menu_citizen_context_unfav_lock, menu)
            } else if (item.vFaved && !item.vKey) {
                inflater?.inflate(R.menu.menu_citizen_context_unfav_unlock, menu)
            } else if (!item.vFaved && item.vKey) {
                inflater?.inflate(R.menu.menu_citizen_context_fav_lock, menu)
            } else if (!item.vFaved && !item.vKey) {
                inflater?.inflate(R.menu.menu_citizen_context_fav_unlock, menu)
            }
        }
    }

    /**
     * Keeps the input order, so a position in citizens is also the position of its stats in the
     * result passed to onCitizenSelected.
     */
    fun createCitizenStatsArray(citizens: List<CitizensThumbsModel>): ArrayList<ProfileStatsModel> {
        val statsArray = ArrayList<ProfileStatsModel>()
        for (model in citizens) {
            statsArray.add(model.stats)
        }
        return statsArray
    }

    /**
     * Called by the adapter with the chosen row and the full row list; returns true when handled
     * here, including when adapter is null and nothing is done.
     */
    override fun onContextItemSelected(
            item: MenuItem, selectedCitizen: CitizensThumbsModel,
            position: Int, citizens: List<CitizensThumbsModel>
    ): Boolean {
        // Don't respond if this is no longer the displayed fragment
        if (fragName != (iCitizenFragListener?.getDisplayedFragName() ?: "")) {
            return false
        }
        if (adapter != null) {
            val citizensStatsArray: ArrayList<ProfileStatsModel> = createCitizenStatsArray(citizens)
            when (item.itemId) {
                R.id.menuProfile -> iCitizenFragListener?.onCitizenSelected(citizensStatsArray, selectedCitizen, position, fragName, true)
                R.id.menuFav -> iCitizenFragListener?.updateFavorite(true, selectedCitizen.memberId, selectedCitizen.username, position, true, false)
                R.id.menuUnfav -> iCitizenFragListener?.updateFavorite(false, selectedCitizen.memberId, selectedCitizen.username, position, true, false)
                // Lock is sent straight to the parent with false, while unlock first asks for
                // confirmation and then sends true from the dialog.
                R.id.menuLock -> iCitizenFragListener?.updateKey(false, selectedCitizen.memberId, selectedCitizen.username, position, true, false)
                R.id.menuUnlock -> showConfirmUnlockDialog(selectedCitizen, position, true)
                R.id.menuMessage -> iCitizenFragListener?.sendEnote(selectedCitizen.stats, true)
                R.id.menuFlirt -> iCitizenFragListener?.showFlirtsDialog(selectedCitizen, true)
                else -> return super.onContextItemSelected(item)
            }
        }
        return true
    }

    /**
     * Loads one page of guests: action 0 replaces the list and shows the refresh spinner, action 1
     * appends the next page after the last online time shown. It returns at once if no endpoint is
     * set or the view is gone.
     */
    fun populateCitizensList(action: Int) {
        if (restCall.isEmpty() || _binding == null) {
            return
        }
        // Without a parent filter a default CitizensFilter is used, so every parameter below falls
        // back to its default and is left out.
        val filters = iCitizenFragListener?.getCitizensFilter() ?: CitizensFilter()

        // Only add the filter if not 0
        val tagMultiQry = if (filters.communityTagMulti == "any") "" else "&tag=" + filters.communityTagMulti
        val statusQry = if (filters.statusFilter == "0") "" else "&sta=" + filters.statusFilter
        val lookForQry = if (filters.lookForFilter == "0") "" else "&lkf=" + filters.lookForFilter
        val roleQry = if (filters.roleFilter == "0") "" else "&rol=" + filters.roleFilter
        val langQry = if (filters.languageFilter == "0") "" else "&lang=" + filters.languageFilter
        val onlineQry = if (filters.onlyOnline) "&ons=1" else ""
        val photosQry = if (filters.photosQuery == "0") "" else "&idx=" + filters.photosQuery
        val videosQry = if (filters.videosQuery == "0") "" else "&vid=" + filters.videosQuery
        val buildQry = if (filters.buildFilter == "0") "" else "&bld=" + filters.buildFilter
        val ethnicityQry = if (filters.ethnicityFilter == "0") "" else "&eth=" + filters.ethnicityFilter
        val age1Qry = if (filters.age1Query == 0) "" else "&a1=" + filters.age1Query
        val age2Qry = if (filters.age2Query == 0) "" else "&a2=" + filters.age2Query
        val weight1Qry = if (filters.weight1Query == 0.0) "" else "&w1=" + filters.weight1Query
        val weight2Qry = if (filters.weight2Query == 0.0) "" else "&w2=" + filters.weight2Query
        val height1Qry = if (filters.height1Query == 0.0) "" else "&h1=" + filters.height1Query
        val height2Qry = if (filters.height2Query == 0.0) "" else "&h2=" + filters.height2Query
        val onlyRecentQry = if (filters.onlyRecent) "&rec=1" else ""
        val onlyTravelingQry = if (filters.onlyTraveling) "&trv=1" else ""

        // check rm stuff...
        val rmQry = if (filters.rm != 0) "&rm=" + filters.rm else ""
        val rmAgeQry = if (filters.rm == 2 && filters.rmAge >= 18) "&rma=" + filters.rmAge else ""
        val rmTagQry = if (filters.rm == 2 && filters.rmComTag >= 0) "&rmt=" + filters.rmComTag else ""
        val rmBuildQry = if (filters.rm == 2 && filters.rmBuild >= 0) "&rmb=" + filters.rmBuild else ""
        val filterQuery = (tagMultiQry + statusQry + lookForQry + roleQry + langQry + onlineQry + photosQry + videosQry + buildQry + ethnicityQry +
                age1Qry + age2Qry + weight1Qry + weight2Qry + height1Qry + height2Qry + onlyRecentQry + onlyTravelingQry + rmQry + rmAgeQry + rmTagQry +
                rmBuildQry)

        // An initial load shows the spinner and clears the adapter only if no refresh is already
        // showing, then resets updatingList and endOfList so it proceeds even while a paging
        // request is in flight; cancelRequests below cancels that request.
        val onlineDate = if (action == 0) {
            if (!binding.layoutSwipeRefresh.isRefreshing) {
                binding.layoutSwipeRefresh.isRefreshing = true
                adapter?.clear()
            }
            updatingList = false
            endOfList = false
            ""
        } else {
            // Next page starts after the last online time already shown
            if (adapter != null && adapter!!.lastOnlineTime.isNotEmpty()) "&lsDate=" + adapter!!.lastOnlineTime else ""
        }
        // For example "events/module/42/registered?top=50&sta=3" on a first load, or
        // "...?top=50&lsDate=<last online time>&sta=3" for a later page.
        val populateCommand = "$restCall?top=50$onlineDate$filterQuery"
        // The response handler fills this new list, so rows from an earlier page are not added
        // twice.
        citizensArray = ArrayList()
        if (!updatingList) {
            // The flag is set before the network call. It is cleared in the response handler, on
            // success or failure, or when no request is made, and that handler is what blocks duplicate paging calls.
            updatingList = true // so it doesn't do it again
            listAction = action
            Log.i(LOG_TAG, "populateCommand = $populateCommand")
            // Cancels any earlier request, so a late reply cannot land after the new request's
            // reply.
            cancelRequests()
            // When the parent says registrants are hidden, or there is no parent, no request is
            // made and the come-back placeholder is shown; the flags and spinner are reset here
            // because no response handler will run.
            if (fragName == "eventRegistered" && (iCitizenFragListener == null || !iCitizenFragListener!!.showRegistered)) {
                // do not pull registrants if it's not supposed to show, display placeholder instead
                setUpNoCitizenFound()
                setBackgroundView(CitizensGridFrag.BackgroundViewType.NO_CITIZENS)
                updatingList = false
                binding.layoutSwipeRefresh.isRefreshing = false
                mLayoutManager?.setScrollEnabled(true)
                return
            }
            populateRequest = VolleyRestClient.performRestCall(
                    context, VolleyRestClient.RequestMethod.GET, populateCommand, null, false, action == 0,
                    object : VolleyResponseHandler() {
                        override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                            super.onResponse(status, jsonObject, jsonArray, params)
                            // The view may have been destroyed while the request was running;
                            // without this check, binding would throw.
                            if (_binding == null) {
                                return
                            }
                            Log.i(LOG_TAG, "endOfList = $endOfList")
                            Log.i(LOG_TAG, "status = $status")
                            Log.i(LOG_TAG, "jsonArray = $jsonArray")
                            Log.i(LOG_TAG, "jsonArray.length() = " + jsonArray.length())
                            if (status == 1) {
                                // Set end of list boolean
                                if (jsonArray.length() == 0 || jsonArray.length() < 50) {
                                    endOfList = true
                                    // Only display none found on initial fetch
                                    if (listAction == 0 && jsonArray.length() == 0) {
                                        setUpNoCitizenFound()
                                        setBackgroundView(CitizensGridFrag.BackgroundViewType.NO_CITIZENS)
                                    }
                                }

                                // If we got more than 0 citizens and empty list is displayed, get rid of it
                                if (jsonArray.length() > 0 &&
                                        binding.layoutNoneFound.root.visibility == View.VISIBLE) {
                                    setBackgroundView(CitizensGridFrag.BackgroundViewType.NONE)
                                }
                                for (i in 0 until jsonArray.length()) {
                                    var jsonData: JSONObject
                                    // An element that is not an object becomes an empty object, so
                                    // each field below falls back to its default instead of
                                    // aborting the whole page.
                                    jsonData = try {
                                        jsonArray.getJSONObject(i)
                                    } catch (e: JSONException) {
                                        JSONObject()
                                    }
                                    val model = CitizensThumbsModel()
                                    try {
                                        model.memberId = jsonData.getInt("memberId")
                                    } catch (e: JSONException) {
                                        model.memberId = 0
                                    }
                                    try {
                                        model.memLevel = jsonData.getInt("memLevel")
                                    } catch (e: JSONException) {
                                        model.memLevel = 0
                                    }
                                    try {
                                        model.username = jsonData.getString("username")
                                    } catch (e: JSONException) {
                                        model.username = ""
                                    }
                                    try {
                                        model.indexPhoto = jsonData.getString("indexPhoto")
                                    } catch (e: JSONException) {
                                        model.indexPhoto = ""
                                    }
                                    try {
                                        model.onlineStatusId = jsonData.getInt("onlineStatusId")
                                    } catch (e: JSONException) {
                                        model.onlineStatusId = 0
                                    }
                                    try {
                                        model.distance = jsonData.getDouble("distance")
                                    } catch (e: JSONException) {
                                        model.distance = 0.0
                                    }
                                    model.label = ""
                                    // For "viewers" the visit time is stored as both visited and
                                    // online time; the onlineTime read below then overwrites both
                                    // when that field is present.
                                    if (fragName == "viewers") {
                                        // Viewers only
                                        try {
                                            model.rawVisitedTime = jsonData.getString("visited")
                                            // A null parse result becomes Date(0); a missing or
                                            // unparsable field leaves the model's own default in
                                            // place.
                                            model.visitedTime = format.parse(model.rawVisitedTime)
                                                    ?: Date(0)
                                            model.onlineTime = model.visitedTime
                                        } catch (e: JSONException) {
                                        } catch (e: ParseException) {
                                        }
                                        try {
                                            model.label = jsonData.getString("label")
                                        } catch (e: JSONException) {
                                            model.label = ""
                                        }
                                    }
                                    // Sets onlineTime and copies it into visitedTime; the
                                    // adapter's lastOnlineTime, used as the paging cursor, is read
                                    // from the adapter in the paging branch above.
                                    try {
                                        model.rawOnlineTime = jsonData.getString("onlineTime")
                                        model.onlineTime = format.parse(model.rawOnlineTime)
                                                ?: Date(0)
                                        model.visitedTime = model.onlineTime
                                    } catch (e: JSONException) {
                                    } catch (e: ParseException) {
                                    }
                                    if (fragName == "followers") {
                                        try {
                                            model.rawFollowTime = jsonData.getString("followTime")
                                            model.followTime = format.parse(model.rawFollowTime)
                                                    ?: Date(0)
                                        } catch (e: JSONException) {
                                        } catch (e: ParseException) {
                                        }
                                    }
                                    try {
                                        model.unlocked = jsonData.getBoolean("unlocked")
                                    } catch (e: JSONException) {
                                        model.unlocked = false
                                    }
                                    // Stats are built from the same JSON element and the values
                                    // already read, so the profile view gets the same name, id,
                                    // status and distance as the grid cell.
                                    model.stats = storeProfileViewData(
                                            jsonData, model.username,
                                            model.memberId, model.onlineStatusId,
                                            model.unlocked, model.indexPhoto, model.distance, model.onlineTime)
                                    citizensArray.add(model)
                                }
                                // Re-enables scrolling that the swipe refresh turned off.
                                mLayoutManager?.setScrollEnabled(true)
                                // An initial load replaces the adapter and attaches it, keeping
                                // adapterCitizens on the same list; a page load appends to the
                                // adapter already attached.
                                if (listAction == 0) {
                                    adapter = CitizenGridAdapter(context, citizensArray, ArrayList(), this@EventCitizensGridFrag, null)
                                    adapterCitizens = citizensArray
                                    adapter?.setFragInfo(fragName, "")
                                    binding.recyclerCitizens.adapter = adapter
                                } else {
                                    adapter?.appendCitizens(citizensArray)
                                }
                                // Clears the in-flight flag, refreshes the filter summary, stops
                                // the spinner and marks the grid as loaded so onResume does not
                                // fetch again.
                                updatingList = false
                                displayFilterList()
                                binding.layoutSwipeRefresh.isRefreshing = false
                                fragLoaded = true
                            } else {
                                // On a failed status the flags are cleared and scrolling restored;
                                // only a failed initial load shows the placeholder, so a failed
                                // page keeps the rows already shown.
                                updatingList = false
                                mLayoutManager?.setScrollEnabled(true)
                                if (action != 1) {
                                    setBackgroundView(CitizensGridFrag.BackgroundViewType.NO_CITIZENS)
                                }
                                binding.layoutSwipeRefresh.isRefreshing = false
                            }
                        }
                    })
        }
    }

    /**
     * Call before starting a new request or when the grid is hidden.
     */
    fun cancelRequests() {
        // A cancelled request gets no reply, so the list loads again in onResume.
        if (populateRequest?.hasHadResponseDelivered() == false) fragLoaded = false
        populateRequest?.cancel()
    }

    /**
     * Builds the profile stats for one guest: copies the values already parsed, then reads the
     * rest from the top-level object and from its nested "stats" object. Every missing or mistyped
     * key falls back to 0, "", false or leaves the field unchanged.
     */
    private fun storeProfileViewData(
            jsonData: JSONObject, username: String, memberId: Int, onlineStatusId: Int,
            unlocked: Boolean, indexPhoto: String, distance: Double, onlineTime: Date
    ): ProfileStatsModel {
        val stats = ProfileStatsModel()
        stats.username = username
        stats.memberId = memberId
        stats.onlineStatusId = onlineStatusId
        stats.unlocked = unlocked
        stats.indexPhoto = indexPhoto
        stats.distance = distance
        stats.onlineTime = onlineTime
        try {
            stats.statusId = jsonData.getInt("statusId")
        } catch (e: JSONException) {
            stats.statusId = 0
        }
        try {
            stats.regAge = jsonData.getInt("regAge")
        } catch (e: JSONException) {
            stats.regAge = 0
        }
        // If "stats" is missing, this stays an empty object, so every nested field below takes its
        // default.
        var statsObject = JSONObject()
        try {
            statsObject = jsonData.getJSONObject("stats")
        } catch (e: JSONException) {
        }
        try {
            stats.age = statsObject.getInt("age")
        } catch (e: JSONException) {
            stats.age = 0
        }
        try {
            stats.bDay = statsObject.getBoolean("bDay")
        } catch (e: JSONException) {
            stats.bDay = false
        }
        try {
            stats.identAs = statsObject.getString("identAs")
        } catch (e: JSONException) {
            stats.identAs = ""
        }
        try {
            stats.city = statsObject.getString("city")
        } catch (e: JSONException) {
            stats.city = ""
        }
        try {
            stats.area = statsObject.getString("area")
        } catch (e: JSONException) {
            stats.area = ""
        }
        try {
            stats.flag = statsObject.getString("flag")
        } catch (e: JSONException) {
            stats.flag = ""
        }
        try {
            stats.traveling = statsObject.getBoolean("traveling")
        } catch (e: JSONException) {
            stats.traveling = false
        }
        try {
            stats.status = statsObject.getInt("status")
        } catch (e: JSONException) {
            stats.status = 0
        }
        try {
            stats.lookFor = statsObject.getInt("lookFor")
        } catch (e: JSONException) {
            stats.lookFor = 0
        }
        try {
            stats.withA = statsObject.getInt("withA")
        } catch (e: JSONException) {
            stats.withA = 0
        }
        try {
            stats.langs = statsObject.getString("langs")
        } catch (e: JSONException) {
            stats.langs = ""
        }
        try {
            stats.contacts = statsObject.getString("contacts")
        } catch (e: JSONException) {
            stats.contacts = ""
        }
        // Missing or unparsable values leave geoUpdated as ProfileStatsModel sets it.
        try {
            stats.geoUpdated = format.parse(jsonData.getString("gepUpdated")) ?: Date(0)
        } catch (e: JSONException) {
        } catch (e: ParseException) {
        }
        try {
            stats.vFaved = jsonData.getBoolean("vFaved")
        } catch (e: JSONException) {
            stats.vFaved = false
        }
        try {
            stats.vKey = jsonData.getBoolean("vKey")
        } catch (e: JSONException) {
            stats.vKey = false
        }
        try {
            stats.vBlocked = jsonData.getBoolean("vBlocked")
        } catch (e: JSONException) {
            stats.vBlocked = false
        }
        try {
            // Read again from JSON, so this matches the distance passed in, including 0.0 when the
            // key is missing.
            stats.distance = jsonData.getDouble("distance")
        } catch (e: JSONException) {
            stats.distance = 0.0
        }
        try {
            stats.showLastOn = jsonData.getBoolean("showLastOn")
        } catch (e: JSONException) {
            stats.showLastOn = false
        }
        try {
            stats.talk = jsonData.getBoolean("talk")
        } catch (e: JSONException) {
            stats.talk = false
        }
        try {
            stats.flirts = jsonData.getBoolean("flirts")
        } catch (e: JSONException) {
            stats.flirts = false
        }
        try {
            stats.gifts = jsonData.getBoolean("gifts")
        } catch (e: JSONException) {
            stats.gifts = false
        }
        try {
            stats.dsc = jsonData.getBoolean("dsc")
        } catch (e: JSONException) {
            stats.dsc = false
        }
        try {
            stats.eventBadges = jsonData.getString("eventBadges")
        } catch (e: JSONException) {
            stats.eventBadges = ""
        }
        return stats
    }

    fun displayFilterList() {
        val filter = iCitizenFragListener?.getCitizensFilter() ?: CitizensFilter()
        val activeFilters: String
        val authentication = Authentication(context)
        val units = Utilities.getUnits(authentication.units, context)
        activeFilters = ((if (filter.communityTagMulti == "any") ""
        else Utilities.getCommunityTagItemsAsString(context, filter.communityTagMulti) + " \u25E6 ") +

                (if (!filter.onlyShowWithPics) ""
                else Utilities.getLocalizedString(context, R.string.photos) + " \u25E6 ") +

                (if (!filter.onlyShowWithVideos) ""
                else Utilities.getLocalizedString(context, R.string.videos) + " \u25E6 ") +

                (if (!filter.onlyRecent) ""
                else Utilities.getLocalizedString(context, R.string.only_recent) + " \u25E6 ") +

                (if (!filter.onlyTraveling) ""
                else Utilities.getLocalizedString(context, R.string.dist_traveling) + " \u25E6 ") +

                (if (!filter.onlyOnline) ""
                else Utilities.getLocalizedString(context, R.string.online) + " \u25E6 "))

        // if in nearby view, then add radius
        var radius = ""
        // The radius is shown only for the "nearby" grid; the index is clamped into distanceList
        // first, and an empty list still reaches the IndexOutOfBoundsException catch.
        if (fragName == "nearby") {
            // range check the distance just to be sure
            if (filter.distanceFilter < 0) {
                filter.distanceFilter = 0
            } else if (filter.distanceFilter >= filter.distanceList.size) {
                filter.distanceFilter = filter.distanceList.size - 1
            }
            try {
                // Unit codes 0 and 1 use the English mask; any other code uses the metric mask.
                radius = if (units != 0 && units != 1) {
                    // SI / metric units
                    String.format(Utilities.getLocalizedString(context, R.string.distance_mask_si),
                            filter.distanceList[filter.distanceFilter].title) + " \u25E6 "
                } else {
                    // English units
                    String.format(Utilities.getLocalizedString(context, R.string.distance_mask_en),
                            filter.distanceList[filter.distanceFilter].title) + " \u25E6 "
                }
            } catch (e: IndexOutOfBoundsException) {
                radius = ""
            }
        }
        val builds = if (filter.buildFilter == "0") ""
        else Utilities.getProfileItemsString(context, filter.buildFilter) + " \u25E6 "
        val ethnicities = if (filter.ethnicityFilter == "0") ""
        else Utilities.getProfileItemsString(context, filter.ethnicityFilter) + " \u25E6 "
        val statuses = if (filter.statusFilter == "0") ""
        else Utilities.getProfileItemsString(context, filter.statusFilter) + " \u25E6 "
        val lookFors = if (filter.lookForFilter == "0") ""
        else Utilities.getProfileItemsString(context, filter.lookForFilter) + " \u25E6 "
        val roles = if (filter.roleFilter == "0") ""
        else Utilities.getProfileItemsString(context, filter.roleFilter) + " \u25E6 "
        val languages = if (filter.languageFilter == "0") ""
        else Utilities.getProfileItemsString(context, filter.languageFilter) + " \u25E6 "
        // Shown only when the minimum age index differs from its default; the maximum index is
        // then read from the same list, and an out-of-range index drops the part instead of
        // crashing.
        val ages = if (filter.minAgeFilter == filter.defaultAgeFilter) "" else try {
            String.format(
                    Utilities.getLocalizedString(context, R.string.age_range_mask),
                    filter.ageList[filter.minAgeFilter].title, filter.ageList[filter.maxAgeFilter].title
            ) + " \u25E6 "
        } catch (e: IndexOutOfBoundsException) {
            ""
        }
        val weights = if (filter.minWeightFilter == filter.defaultWeightFilter) "" else try {
            if (units != 0 && units != 1) {
                // SI / metric units
                String.format(Utilities.getLocalizedString(context, R.string.wrange_mask_si),
                        filter.weightList[filter.minWeightFilter].title,
                        filter.weightList[filter.maxWeightFilter].title) + " \u25E6 "
            } else {
                // English units
                String.format(Utilities.getLocalizedString(context, R.string.wrange_mask_en),
                        filter.weightList[filter.minWeightFilter].title,
                        filter.weightList[filter.maxWeightFilter].title) + " \u25E6 "
            }
        } catch (e: IndexOutOfBoundsException) {
            ""
        }
        val heights = if (filter.minHeightFilter == filter.defaultHeightFilter) "" else try {
            if (units != 0 && units != 1) {
                // SI / metric units
                String.format(Utilities.getLocalizedString(context, R.string.hrange_mask_si),
                        filter.heightList[filter.minHeightFilter].title,
                        filter.heightList[filter.maxHeightFilter].title) + " \u25E6 "
            } else {
                // English units
                String.format(Utilities.getLocalizedString(context, R.string.hrange_mask_en),
                        filter.heightList[filter.minHeightFilter].title,
                        filter.heightList[filter.maxHeightFilter].title) + " \u25E6 "
            }
        } catch (e: IndexOutOfBoundsException) {
            ""
        }
        // Reverse-match text is added only when rm is positive and the helper returns a non-empty
        // string, with its own separator.
        var filterList = activeFilters + radius + builds + ethnicities + statuses + lookFors +
                roles + languages + ages + weights + heights +
                (if (filter.rm <= 0) "" else Utilities.getReverseMatchAsString(context, filter, true)
                        ?: "").let { if (it.isNotEmpty()) "$it \u25E6 " else "" }
        if (filterList.isNotEmpty()) {
            // Remove last carrot+space
            filterList = filterList.substring(0, filterList.length - 3)
            binding.tvFilterList.visibility = View.VISIBLE
            binding.tvFilterList.text = filterList
            // measure(0, 0) uses unspecified specs, giving the text's natural one-line width
            // before layout.
            binding.tvFilterList.measure(0, 0)       //must call measure!
            // if measured size larger than recyclerview width, then left justify
            val layoutParams: FrameLayout.LayoutParams?
            layoutParams = if (binding.tvFilterList.measuredWidth > binding.recyclerCitizens.width) FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.START)
            else FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_HORIZONTAL)
            binding.tvFilterList.layoutParams = layoutParams
        } else {
            binding.tvFilterList.visibility = View.GONE
        }
    }

    /**
     * Clears the adapter and drops the binding; callbacks that arrive later see _binding as null
     * and return.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (adapter != null) {
            adapter!!.clear()
        }
        _binding = null
    }

    /**
     * Fills the none-found placeholder: hidden registrants get the come-back text with the
     * coming-soon image, the registered grid or a custom filter gets the none-found text with a
     * retry hint, and any other grid gets the checked-in come-back text.
     */
    fun setUpNoCitizenFound() {
        val ivIcon = binding.layoutNoneFound.ivIcon
        val tvHeader = binding.layoutNoneFound.tvHeader
        val masterInfo = binding.layoutNoneFound.tvInfo
        val ivComingSoon = binding.layoutNoneFound.ivComingSoon
        if (fragName == "eventRegistered" && (iCitizenFragListener == null || !iCitizenFragListener!!.showRegistered)) {
            ivIcon.visibility = View.GONE
            tvHeader.text = Utilities.getLocalizedString(context, R.string.registrants_come_back)
            masterInfo.text = ""
            ivComingSoon.visibility = View.VISIBLE
        } else if (fragName == "eventRegistered" || isCustomFilter) {
            ivIcon.visibility = View.VISIBLE
            ivIcon.setImageResource(R.drawable.ic_citizens_large)
            tvHeader.text = Utilities.getLocalizedString(context, R.string.citizens_none_hdr)
            masterInfo.text = Utilities.getLocalizedString(context, R.string.filter_try_again_later)
            ivComingSoon.visibility = View.GONE
        } else {
            ivIcon.visibility = View.VISIBLE
            ivIcon.setImageResource(R.drawable.ic_citizens_large)
            tvHeader.text = Utilities.getLocalizedString(context, R.string.checked_in_come_back)
            masterInfo.text = ""
            ivComingSoon.visibility = View.GONE
        }
    }

    /**
     * True when any filter differs from its default. When all the basic filters are at their
     * defaults, the photo, online and distance settings decide, and each grid name has its own
     * rule for them.
     */
    private val isCustomFilter: Boolean
        get() {
            val filter = iCitizenFragListener?.getCitizensFilter() ?: CitizensFilter()
            return if (filter.communityTagMulti == "any"
                && filter.buildFilter == "0"
                && filter.ethnicityFilter == "0"
                && filter.statusFilter == "0"
                && filter.lookForFilter == "0"
                && filter.roleFilter == "0"
                && filter.languageFilter == "0"
                && filter.minAgeFilter == filter.defaultAgeFilter
                && filter.minWeightFilter == filter.defaultWeightFilter
                && filter.minHeightFilter == filter.defaultHeightFilter
                && filter.onlyShowWithVideos == filter.defaultOnlyShowWithPics
                && filter.onlyRecent == filter.defaultOnlyRecent
                && filter.onlyTraveling == filter.defaultOnlyTraveling
            ) {
                // For "global", photos off or online off counts as custom; for other grids, photos
                // on, online not at its default, or on "nearby" a non-default distance.
                if (fragName == "global") {
                    !filter.onlyShowWithPics
                } else {
                    filter.onlyShowWithPics
                } || (
                        if (fragName == "global") {
                            !filter.onlyOnline
                        } else {
                            filter.onlyOnline != filter.defaultOnlyOnline
                        }
                        ) || (
                        fragName == "nearby" &&
                                filter.distanceFilter != filter.defaultDistanceFilter)
            } else {
                true
            }
        }

    /**
     * Loads only when nothing has loaded yet or the last parsed page was empty; otherwise the
     * shown list is kept.
     */
    fun refreshCitizenList() {
        // If nothing loaded yet, load initial set
        if (!fragLoaded || citizensArray.size == 0) {
            populateCitizensList(0)
        }
    }

    /**
     * Copies an edited profile into the matching grid row, but only if the row at updatedIndex
     * still has the same memberId.
     */
    fun updateCitizenList(memberId: Int, updatedIndex: Int, updatedProfile: UpdateProfileModel) {
        // Make sure we still have matching profile index within adapter
        try {
            if (adapter != null) {
                val item = adapter!!.getItem(updatedIndex)
                if (item != null) {
                    if (memberId == item.memberId) {
                        //
                        // Calculate age from DOB
                        //
                        val birthday = GregorianCalendar()
                        birthday.setTime(updatedProfile.dob)
                        val today = Calendar.getInstance()
                        // Age is the difference in years, less one if this year's birthday has not
                        // come yet; a 30 year difference with the birthday still ahead gives 29.
                        var age = today[Calendar.YEAR] - birthday[Calendar.YEAR]
                        birthday.add(Calendar.YEAR, age)
                        if (today.before(birthday)) {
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
            }
        } catch (e: IndexOutOfBoundsException) {
            populateCitizensList(0)
        }
    }

    /**
     * NO_CITIZENS shows the placeholder and clears the adapter. Any other value, null included,
     * sets the placeholder to INVISIBLE, which keeps its space, and shows the grid.
     */
    fun setBackgroundView(type: CitizensGridFrag.BackgroundViewType?) {
        when (type) {
            CitizensGridFrag.BackgroundViewType.NO_CITIZENS -> {
                binding.layoutNoneFound.root.visibility = View.VISIBLE
                adapter?.clear()
            }
            else -> {
                binding.layoutNoneFound.root.visibility = View.INVISIBLE
                binding.recyclerCitizens.visibility = View.VISIBLE
            }
        }
    }

    /**
     * In the "favorites" grid an unfavorite removes the row; elsewhere the flag is updated and the
     * row redrawn. removeAt throws if position is outside adapterCitizens.
     */
    fun updateVFaved(vFaved: Boolean, position: Int) {
        if (!vFaved && fragName == "favorites") {
            adapterCitizens.removeAt(position)
            adapter?.notifyItemRemoved(position)
        } else {
            adapter?.getItem(position)?.vFaved = vFaved
            adapter?.notifyItemChanged(position)
        }
    }

    fun updateVKey(vKey: Boolean, position: Int) {
        // Delete item from list if unlocked from keys, else update the unlock status
        if (!vKey && fragName == "keys") {
            // removeAt throws if position is outside adapterCitizens.
            adapterCitizens.removeAt(position)
            adapter?.notifyItemRemoved(position)
        } else {
            adapter?.getItem(position)?.vKey = vKey
            adapter?.notifyItemChanged(position)
        }
    }

    /**
     * Asks before unlocking; only the positive button calls updateKey with true, cancel does
     * nothing, and a touch outside does not close the dialog.
     */
    private fun showConfirmUnlockDialog(
            citizen: CitizensThumbsModel,
            selectedPosition: Int,
            trackViewLog: Boolean
    ) {
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        val unlockMsg = String.format(Utilities.getLocalizedString(context, R.string.unlock_profile_mask), citizen.username)
        builder
                .setMessage(unlockMsg)
                .setTitle(Utilities.getLocalizedString(context, R.string.unlock_profile_ask))
                .setPositiveButton(Utilities.getLocalizedString(context, R.string.all_continue)) { _, _ ->
                    if (iCitizenFragListener != null) {
                        iCitizenFragListener!!.updateKey(true, citizen.memberId, citizen.username, selectedPosition, trackViewLog, false)
                    }
                }
                .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { _, _ -> }
        val alertDialog: Dialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * Read by the adapter; reports false once the view is gone instead of throwing.
     */
    override fun isRefreshing(): Boolean =
        _binding != null && binding.layoutSwipeRefresh.isRefreshing

    /**
     * Usernames are hidden only at the densest grid, 6 columns on a tablet or 4 on a phone; &&
     * binds before ||.
     */
    override fun displayUsername(): Boolean {
        return isTablet && numCols != 6 || !isTablet && numCols != 4
    }

    override fun onCitizenClicked(
            selectedCitizen: CitizensThumbsModel,
            position: Int,
            citizens: List<CitizensThumbsModel>
    ) {
        // Ignores taps that arrive after the adapter was replaced or shrank.
        if (adapter == null || position >= adapter!!.itemCount) {
            return
        }
        val citizensStatsArray: ArrayList<ProfileStatsModel> = createCitizenStatsArray(citizens)
        iCitizenFragListener?.onCitizenSelected(citizensStatsArray, selectedCitizen, position, fragName, true)
    }

    override fun getGrid(): String =
        fragName

    fun tabReselected() {
        // Scroll to top of list
        binding.recyclerCitizens.smoothScrollToPosition(0)
    }

    /**
     * No-op handlers required by the adapter listener.
     */
    override fun onUpgradeClicked() {}
    override fun onWatchAdClicked() {}

    /**
     * Scrolls to the index when it lies above the first fully visible row, is within range and
     * nothing is loading, or whenever it lies past the last fully visible row, because && binds
     * before ||.
     */
    fun scrollTo(lastProfileIndex: Int) {
        val total = mLayoutManager?.itemCount ?: 0
        val first = mLayoutManager?.findFirstCompletelyVisibleItemPosition() ?: 0
        val last = mLayoutManager?.findLastCompletelyVisibleItemPosition() ?: 0
        if (!updatingList && lastProfileIndex < total && lastProfileIndex < first || lastProfileIndex > last) {
            mLayoutManager?.scrollToPosition(lastProfileIndex)
        }
    }

    /**
     * Cycles the column count: 2 to 3 to 4, then 6 on a tablet (6 goes back to 3) or 2 on a phone.
     * The choice is saved, and redrawing all items makes the span lookup apply the new count.
     */
    fun zoomGridButtonClicked() {
        when (numCols) {
            2 -> numCols = 3
            3 -> numCols = 4
            else -> numCols = if (isTablet) (if (numCols == 4) 6 else 3) else 2
        }
        val authentication = Authentication(context)
        authentication.gridCol = numCols
        adapter?.notifyItemRangeChanged(0, adapter!!.itemCount)
    }

    enum class BackgroundViewType {
        NONE, NO_CITIZENS
    }

    /**
     * Implemented by the parent fragment. It carries out favorite, key, profile, message and flirt
     * actions, and it tells this grid the filter, which grid is displayed and whether registrants
     * may be shown.
     */
    interface IBVCitizenFragListener {
        fun updateFavorite(
                vFaved: Boolean, memberId: Int, username: String, selectedPosition: Int,
                trackViewLog: Boolean, purgeOldest: Boolean
        )

        fun updateKey(
                vKey: Boolean, memberId: Int, username: String, selectedPosition: Int,
                trackViewLog: Boolean, purgeOldest: Boolean
        )

        fun onCitizenSelected(
                citizensStatsArray: ArrayList<ProfileStatsModel>,
                selectedCitizen: CitizensThumbsModel, position: Int, fragmentName: String,
                trackViewLog: Boolean
        )

        fun showFlirtsDialog(citizen: CitizensThumbsModel, trackViewLog: Boolean)
        fun sendEnote(citizen: ProfileStatsModel, trackViewLog: Boolean)
        fun playRefresh()
        /**
         * A null filter makes callers here fall back to a default CitizensFilter.
         */
        fun getCitizensFilter(): CitizensFilter?
        fun getDisplayedFragName(): String?
        val showRegistered: Boolean
        /**
         * Registered count for the title; 0 shows no number.
         */
        val regCount: Int
    }

    companion object {
        private const val LOG_TAG = "EventCitizensGridFrag"
        /**
         * Argument keys read back in onCreate.
         */
        const val BUNDLE_FRAG_NAME = "EventCitizensGridFragBundleFragName"
        const val BUNDLE_MODULE_ID = "EventModuleIdBundleFragName"
        /**
         * Use this instead of the constructor: onCreate calls requireArguments, which throws if
         * the fragment was created without these arguments.
         */
        fun newInstance(fragName: String, moduleId: Int): EventCitizensGridFrag {
            val frag = EventCitizensGridFrag()
            val args = Bundle()
            args.putString(BUNDLE_FRAG_NAME, fragName)
            args.putInt(BUNDLE_MODULE_ID, moduleId)
            frag.arguments = args
            return frag
        }
    }
}
