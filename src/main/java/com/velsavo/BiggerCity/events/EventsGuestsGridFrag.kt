/*
 * Shows the guests of one event as a paged, zoomable grid of member thumbnails and passes
 * selection, filter, refresh and profile actions to the hosting activity through
 * IEventGuestsFragListener. populateCitizensList turns the host's CitizensFilter into query
 * parameters and requests up to 50 guests from events/{id}/guests. The response handler parses
 * each JSON entry into a CitizensThumbsModel plus a ProfileStatsModel. A fresh load builds a new
 * EventGuestsGridAdapter, while a paging load appends to the existing one. Scrolling past 80% of
 * the loaded items asks for the next page, keyed by the adapter's lastSubDate, and the endOfList
 * and updatingList flags stop requests from overlapping or running past the last page. The column
 * count is read from and saved to Authentication, and the span lookup, the zoom toggle and
 * displayUsername all share it.
 */
package com.velsavo.BiggerCity.events

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.ContextMenu
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.EventGuestsGridAdapter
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

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The host context must implement IEventGuestsFragListener, and onAttach enforces this. The
 * fragment also acts as the grid adapter's click listener and as a toolbar MenuProvider.
 */
class EventsGuestsGridFrag : BaseFragment(),
    EventGuestsGridAdapter.CitizenGuestGridListener, MenuProvider {
    /**
     * Chooses between the none-found layout and the recycler; setBackgroundView applies it.
     */
    enum class BackgroundViewType {
        NONE, NO_CITIZENS
    }

    private var _binding: FragmentCitizensViewBinding? = null
    /**
     * This non-null view binding is valid only between onCreateView and onDestroyView, and reading
     * it outside that window throws NullPointerException. For that reason the response handler
     * checks _binding before touching views.
     */
    private val binding get() = _binding!!
    /**
     * The grid uses 12 spans, and the span lookup derives each item's share from numCols. The
     * scroll listener and scrollTo also query it for positions.
     */
    private var layoutManager: NpaGridLayoutManager? = null
    /**
     * A new adapter is created in the response handler on each successful fresh load (action 0),
     * and paging responses append to it. It stays null until the first successful response.
     */
    var adapter: EventGuestsGridAdapter? = null
    private var iEventGuestsFragListener: IEventGuestsFragListener? = null
    /**
     * This is true from onCreate until the first onResume starts the initial load, so later
     * resumes do not reload the list.
     */
    var createList: Boolean = false
    /**
     * Set when a response holds fewer than 50 guests. It stops the scroll listener from asking for
     * more until the next populateCitizensList call clears it.
     */
    private var endOfList: Boolean = false
    /**
     * Lets only one list request run at a time. It is cleared on a response, on a failure, when a
     * fresh load starts, or when a citizen is opened.
     */
    private var updatingList: Boolean = false

    // Current list request, cancelled when a citizen is opened
    private var populateRequest: Request<*>? = null
    /**
     * Both arrays are replaced with new empty lists before each request, so they only ever hold
     * the page being parsed. That page then goes to the adapter and to the host's
     * setCitizensStats.
     */
    var citizensArray: ArrayList<CitizensThumbsModel> = ArrayList()
    var citizensStatsArray: ArrayList<ProfileStatsModel> = ArrayList()
    private var screenSize: Globals.SCREEN_SIZE = Globals.SCREEN_SIZE.DEFAULT
    /**
     * Records the kind of the request in flight, 0 for a fresh load and 1 for the next page. The
     * response handler reads it to decide between creating and appending.
     */
    private var listAction: Int = 0
    private var isTablet: Boolean = false
    /**
     * Parses the server's subDate and onlineTime strings; onCreate sets its time zone to GMT
     * before any parsing.
     */
    private val format: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    /**
     * Number of grid columns. 12 must divide evenly by it, which holds for the values 2, 3, 4 and
     * 6 that zoomGridButtonClicked produces.
     */
    private var numCols: Int = 3

    // region Lifecycle Methods
    lateinit var ctx: Context
    /**
     * Saves the context for getContext and requires it to implement IEventGuestsFragListener. A
     * failed cast is rethrown as a ClassCastException with a clearer message.
     */
    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        ctx = activity
        iEventGuestsFragListener = try {
            activity as IEventGuestsFragListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$ctx must implement EventGuestsFragListener!")
        }
    }

    /**
     * Resets paging state and data so a new instance starts empty with createList set, which makes
     * the next onResume load the first page.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        endOfList = false
        updatingList = false
        adapter = null
        createList = true
        format.timeZone = TimeZone.getTimeZone("gmt")
        citizensArray = ArrayList()
        citizensStatsArray = ArrayList()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentCitizensViewBinding.inflate(inflater, container, false)
        val root: View = binding.root
        screenSize = Globals.SCREEN_SIZE.DEFAULT
        isTablet = resources.getBoolean(R.bool.isTablet)

        // Shows the filter FAB with 24dp right and bottom margins and the button background tint.
        binding.fabFilters.visibility = View.VISIBLE
        val p = binding.fabFilters.layoutParams as RelativeLayout.LayoutParams
        p.setMargins(0, 0, Utilities.dpToPx(24), Utilities.dpToPx(24))
        binding.fabFilters.layoutParams = p
        binding.fabFilters.backgroundTintList =
            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.btnBackground))
        // Both the FAB and the filter summary text open the host's filter screen.
        binding.fabFilters.setOnClickListener {
            if (iEventGuestsFragListener != null)
                iEventGuestsFragListener!!.filterButtonPressed()
        }
        binding.tvFilterList.setOnClickListener {
            if (iEventGuestsFragListener != null)
                iEventGuestsFragListener!!.filterButtonPressed()
        }
        // Restores the saved column count before the span lookup first reads it.
        numCols = Authentication(context).gridCol
        // This screen hides the location prompt and fills the shared none-found layout with the
        // citizens icon and texts.
        binding.layoutGetLocation.root.visibility = View.GONE
        val ivIcon = binding.layoutNoneFound.ivIcon
        val tvHeader = binding.layoutNoneFound.tvHeader
        val tvInfo = binding.layoutNoneFound.tvInfo
        ivIcon.setImageResource(R.drawable.ic_citizens_large)
        tvHeader.text = Utilities.getLocalizedString(context, R.string.citizens_none_hdr)
        tvInfo.text = Utilities.getLocalizedString(context, R.string.filter_try_again_later)
        binding.layoutSwipeRefresh.setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorAccent,
            R.color.colorRed
        )
        // Pull-to-refresh restarts from the first page unless a request is already running, then
        // asks the host to play its refresh feedback.
        binding.layoutSwipeRefresh.setOnRefreshListener {
            if (!updatingList) {
                populateCitizensList(0)
                citizensArray.clear()
                citizensStatsArray.clear()
                if (iEventGuestsFragListener != null)
                    iEventGuestsFragListener!!.playRefresh()
            }
        }
        layoutManager = NpaGridLayoutManager(context, 12)
        (layoutManager as NpaGridLayoutManager).spanSizeLookup = object :
            GridLayoutManager.SpanSizeLookup() {
            // With 12 spans, 2 columns give each item span 6, 3 give 4, 4 give 3 and 6 give 2, so
            // each row holds exactly numCols items.
            override fun getSpanSize(position: Int): Int {
                // Span count is always 12 / however many columns we're displaying
                return 12 / numCols
            }
        }
        binding.recyclerCitizens.layoutManager = layoutManager
        binding.recyclerCitizens.itemAnimator = DefaultItemAnimator()
        binding.recyclerCitizens.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            // Scrolling up shows the filter FAB and scrolling down hides it. The visibility check
            // keeps show and hide from being called on every scroll event.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy < 0 && binding.fabFilters.visibility != View.VISIBLE)
                    updateFab(true)
                else if (dy > 0 && binding.fabFilters.visibility == View.VISIBLE)
                    updateFab(false)
                if (layoutManager != null) {
                    val visibleItemCount = layoutManager!!.childCount
                    val totalItemCount = layoutManager!!.itemCount
                    val pastVisiblesItems = layoutManager!!.findFirstVisibleItemPosition()
                    // Loads the next page once the visible items reach 80% of the loaded count.
                    // Example: with 50 loaded, the first visible item at 35 and 6 visible, 41 ≥
                    // 40, so populateCitizensList(1) runs. The updatingList guard inside that call
                    // drops the repeated calls made while the request is pending.
                    if (!endOfList && visibleItemCount + pastVisiblesItems >= totalItemCount * 0.8) {
                        populateCitizensList(1)
                    }
                }
            }
        })
        ViewCompat.setNestedScrollingEnabled(binding.recyclerCitizens, false)
        // Starts with the grid visible and the none-found layout hidden.
        setBackgroundView(BackgroundViewType.NONE)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (activity != null)
            // The menu is tied to the view lifecycle at RESUMED, so its items show only while this
            // fragment is resumed and are removed when the view is destroyed.
            activity!!.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onResume() {
        super.onResume()
        if (activity is MainActivity) {
            val insets = (activity as MainActivity).windowInsets
            // Pads the root by the activity's bottom window inset, and only when the current
            // padding differs, so the grid ends above that inset.
            if (insets != null && (_binding?.root == null ||
                        _binding?.root?.paddingBottom != insets.bottom)
            ) {
                _binding?.root?.setPadding(0, 0, 0, insets.bottom)
            }
            (getActivity() as MainActivity?)!!.updateToolbarVisibility(
                View.VISIBLE,
                R.drawable.bg_navbar
            )
        }
        // Only the first resume after onCreate loads data; pull-to-refresh and filter changes
        // handle later reloads.
        if (createList) {
            // Load the first page of guests
            populateCitizensList(0)
            createList = false
        }
    }

    override fun onCreateContextMenu(
        menu: ContextMenu, v: View,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        super.onCreateContextMenu(menu, v, menuInfo)
        val info = menuInfo as AdapterView.AdapterContextMenuInfo

        // The position from the menu info is bounds-checked against the adapter before the item is
        // read.
        if (adapter != null && info.position < adapter!!.itemCount) {
            val selectedCitizen = adapter!!.getItem(info.position)
            menu.setHeaderTitle(selectedCitizen.username)

            // Depending on user's favorite flag and blocked & locked values, create menu
            var inflater: MenuInflater? = null
            if (activity != null) inflater = activity!!.menuInflater
            if (inflater != null) {
                val userId = Authentication(context).memberId
                // The menu is chosen in order: the viewer's own profile first, then the four
                // combinations of favourite and key flags. For example, a favourited but unkeyed
                // member gets the unfav_unlock menu.
                if (userId == selectedCitizen.memberId)
                    inflater.inflate(R.menu.menu_citizen_context_profile, menu)
                else if (selectedCitizen.vFaved && selectedCitizen.vKey)
                    inflater.inflate(R.menu.menu_citizen_context_unfav_lock, menu)
                else if (selectedCitizen.vFaved)
                    inflater.inflate(R.menu.menu_citizen_context_unfav_unlock, menu)
                else if (selectedCitizen.vKey)
                    inflater.inflate(R.menu.menu_citizen_context_fav_lock, menu)
                else
                    inflater.inflate(R.menu.menu_citizen_context_fav_unlock, menu)
            }
        }
    }

    /**
     * The citizen comes from the adapter's selectedPosition rather than from the menu info. A
     * handled item ends by redrawing that cell. Unknown ids go to the superclass without the
     * redraw, and with no adapter the selection is consumed without any action.
     */
    override fun onContextItemSelected(menuItem: MenuItem): Boolean {
        // Get the current selected position and this citizen's object
        val getAdapter = adapter
        if (getAdapter != null) {
            val selectedPos = getAdapter.selectedPosition
            val selectedCitizen = getAdapter.getItem(selectedPos)
            when (menuItem.itemId) {
                R.id.menuProfile ->

                    // Launch this member's profile fragment
                    if (iEventGuestsFragListener != null)
                        iEventGuestsFragListener!!.onCitizenSelected(selectedCitizen, selectedPos)

                R.id.menuUnlock -> {
                    // Before allowing user to unlock a profile, prompt with dialog
                    showConfirmUnlockDialog(selectedCitizen, selectedPos)
                }

                R.id.menuLock ->
                    // Force lock on this member
                    if (iEventGuestsFragListener != null)
                        iEventGuestsFragListener!!.updateKey(
                            false, selectedCitizen.memberId,
                            selectedCitizen.username,
                            selectedPos, false
                        )
                R.id.menuFav ->
                    // Force favorite on this member
                    if (iEventGuestsFragListener != null)
                        iEventGuestsFragListener!!.updateFavorite(
                            true, selectedCitizen.memberId,
                            selectedCitizen.username,
                            selectedPos, false
                        )
                R.id.menuUnfav ->
                    // Force unfavorite on this member
                    if (iEventGuestsFragListener != null)
                        iEventGuestsFragListener!!.updateFavorite(
                            false, selectedCitizen.memberId,
                            selectedCitizen.username,
                            selectedPos, false
                        )
                R.id.menuFlirt ->
                    // Show the flirts dialog
                    if (iEventGuestsFragListener != null)
                        iEventGuestsFragListener!!.showFlirtsDialog(selectedCitizen)

                R.id.menuMessage ->
                    // Send eNote to user
                    if (iEventGuestsFragListener != null)
                        iEventGuestsFragListener!!.sendEnote(selectedPos)

                else -> return super.onContextItemSelected(menuItem)
            }
            // Redraws the cell straight away; flag changes made by the host arrive later through
            // updateVFaved and updateVKey.
            getAdapter.notifyItemChanged(selectedPos)
        }
        return true
    }

    /**
     * After the adapter is emptied, the binding is set to null. Any request response that arrives
     * later then returns early at its _binding check instead of touching dead views.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        // Clear the adapter data to prevent data reuse
        if (adapter != null) {
            adapter!!.clear()
        }

        // Clear binding
        _binding = null
    } //endregion

    // region MenuProvider Interface
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // Add menu items here
        menu.clear()

        // menu.clear removes items added earlier in this pass before the citizens menu is
        // inflated.
        menuInflater.inflate(R.menu.menu_citizens, menu)

        // Hide delete mail option
        val item = menu.findItem(R.id.menuDelete)
        if (item != null) item.isVisible = false
    }

    /**
     * Only the grid item is consumed. Returning false lets other providers handle the other items.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return if (menuItem.itemId == R.id.menuGrid) {
            zoomGridButtonClicked()
            true
        } else false
    } //endregion

    // region CitizenGuestGridListener Interface
    override fun onCitizenClicked(selectedCitizen: CitizensThumbsModel, position: Int) {
        // Cancels the pending page request and clears the guard, so opening a profile neither
        // leaves paging blocked nor lets a stale page land later.
        if (populateRequest != null)
            populateRequest!!.cancel()
        updatingList = false
        if (iEventGuestsFragListener != null) {
            iEventGuestsFragListener!!.onCitizenSelected(selectedCitizen, position)
        }
    } //endregion

    /**
     * Cycles the column count: phones go 2→3→4→2 and tablets go 3→4→6→3, and a tablet at 2 moves
     * to 3. The new value is saved to Authentication and every item is rebound, so the span lookup
     * and displayUsername take effect.
     */
    fun zoomGridButtonClicked() {
        // Toggle between grid views depending on if it's a phone or tablet
        numCols = when (numCols) {
            3 -> 4
            2 -> 3
            else -> if (isTablet) {
                if (numCols == 4) 6 else 3
            } else 2
        }

        // Save the new number of grid columns
        val mAuth = Authentication(context)
        mAuth.gridCol = numCols

        if (adapter != null) {
            adapter!!.notifyItemRangeChanged(
                0,
                if (adapter != null) adapter!!.itemCount else 0
            )
        }
    }

    // region Other User Interface Methods
    fun populateCitizensList(action: Int) {
        // Connect to BCPI to get the citizen's list
        // Without a host filter, a default CitizensFilter is used, so no filter parameters are
        // added.
        val citizensFilter = if (iEventGuestsFragListener != null)
            // Builds and sends the guests request for one page. Action 0 is a fresh load that
            // clears the list and shows the refresh spinner. Action 1 asks for the next 50 guests,
            // passing the adapter's lastSubDate.
            iEventGuestsFragListener!!.getCitizenFilter()
            ?: CitizensFilter()
        else
            CitizensFilter()

        // Append all other filters to our list request
        // If parameter exists, prepend it with an ampersand
        val token: String?
        val tag: String = if (citizensFilter.communityTagMulti != "any") {
            "&tag=" + citizensFilter.communityTagMulti
        } else ""
        // Each filter adds a parameter only when it differs from its "0", "any" or false default,
        // so an untouched filter adds nothing to the URL.
        val status: String = if (citizensFilter.statusFilter != "0") {
            "&sta=" + citizensFilter.statusFilter
        } else ""
        val lookFor: String = if (citizensFilter.lookForFilter != "0") {
            "&lkf=" + citizensFilter.lookForFilter
        } else ""
        val role: String = if (citizensFilter.roleFilter != "0") {
            "&rol=" + citizensFilter.roleFilter
        } else ""
        val language: String = if (citizensFilter.languageFilter != "0") {
            "&lang=" + citizensFilter.languageFilter
        } else ""
        val onlyOnline: String = if (citizensFilter.onlyOnline) {
            "&ons=1"
        } else ""
        val indexPhotos: String = if (citizensFilter.photosQuery != "0") {
            "&idx=" + citizensFilter.photosQuery
        } else ""
        val videos: String = if (citizensFilter.videosQuery != "0") {
            "&vid=" + citizensFilter.videosQuery
        } else ""
        val build: String = if (citizensFilter.buildFilter != "0") {
            "&bld=" + citizensFilter.buildFilter
        } else ""
        val ethnicity = if (citizensFilter.ethnicityFilter != "0") {
            "&eth=" + citizensFilter.ethnicityFilter
        } else ""
        // Age, weight and height ranges are sent only as pairs in which both bounds are non-zero.
        // Example: age1Query 25 and age2Query 40 give "&a1=25&a2=40"; if either is 0, neither
        // parameter is sent.
        val age1: String = if (citizensFilter.age1Query != 0 && citizensFilter.age2Query != 0) {
            "&a1=" + citizensFilter.age1Query
        } else ""
        val age2: String = if (citizensFilter.age1Query != 0 && citizensFilter.age2Query != 0) {
            "&a2=" + citizensFilter.age2Query
        } else ""
        val weight1: String = if (citizensFilter.weight1Query != 0.0 && citizensFilter.weight2Query != 0.0) {
            "&w1=" + citizensFilter.weight1Query
        } else ""
        val weight2: String = if (citizensFilter.weight1Query != 0.0 && citizensFilter.weight2Query != 0.0) {
            "&w2=" + citizensFilter.weight2Query
        } else ""
        val height1: String = if (citizensFilter.height1Query != 0.0 && citizensFilter.height2Query != 0.0) {
            "&h1=" + citizensFilter.height1Query
        } else ""
        val height2: String = if (citizensFilter.height1Query != 0.0 && citizensFilter.height2Query != 0.0) {
            "&h2=" + citizensFilter.height2Query
        } else ""
        val recent: String = if (citizensFilter.onlyRecent) {
            "&rec=1"
        } else ""
        val traveling: String = if (citizensFilter.onlyTraveling) {
            "&trv=1"
        } else ""
        // rm is sent whenever it is non-zero. Its age, tag and build extras are sent only when rm
        // is 2, with the age at least 18 and the tag and build at least 0.
        val rm: String = if (citizensFilter.rm != 0) {
            "&rm=" + citizensFilter.rm
        } else ""
        val rmAge: String = if (citizensFilter.rm == 2 && citizensFilter.rmAge >= 18) {
            "&rma=" + citizensFilter.rmAge
        } else ""
        val rmTag: String = if (citizensFilter.rm == 2 && citizensFilter.rmComTag >= 0) {
            "&rmt=" + citizensFilter.rmComTag
        } else ""
        val rmBuild: String = if (citizensFilter.rm == 2 && citizensFilter.rmBuild >= 0) {
            "&rmb=" + citizensFilter.rmBuild
        } else ""
        // The parts are joined in a fixed order. For example, a status filter of "3" with
        // only-online set gives "&sta=3&ons=1".
        var filterParams = (tag + status + lookFor + role + language + onlyOnline + indexPhotos + videos +
                build + ethnicity + age1 + age2 + weight1 + weight2 + height1 + height2 + recent + traveling +
                rm + rmAge + rmTag + rmBuild)
        // For a fresh load, updatingList is forced to false so a refresh is never blocked by a
        // pending page request, and the adapter is emptied only when the spinner was not already
        // showing. For paging, the token passes the adapter's lastSubDate as lsDate.
        token = if (action == 0) {
            // Fresh load: show the refresh spinner and clear the current list
            if (!binding.layoutSwipeRefresh.isRefreshing) {
                binding.layoutSwipeRefresh.post { binding.layoutSwipeRefresh.isRefreshing = true }
                if (adapter != null)
                    adapter!!.clear()
            }
            updatingList = false
            ""
        } else "&lsDate=" + (if (adapter != null) adapter!!.lastSubDate else null)
        // Example: for event 7, a fresh load with no filters gives "events/7/guests?top=50".
        var serverUrl =
            "events/" + iEventGuestsFragListener?.getEventId() + "/guests" + "?top=50" + token + filterParams
        // Clearing endOfList lets paging resume after a refresh or a filter change. Each request
        // then parses into new arrays.
        endOfList = false
        citizensArray = ArrayList()
        citizensStatsArray = ArrayList()
        val listener: VolleyResponseHandler
        // The call is dropped when a request is already running. listAction records which kind of
        // load the eventual response completes.
        if (!updatingList) {
            updatingList = true
            listAction = action
            listener = object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int, jsonObject: JSONObject,
                    jsonArray: JSONArray, params: JSONObject?
                ) {
                    super.onResponse(status, jsonObject, jsonArray, params)

                    // Make sure that the fragment is still attached to prevent occasional NPE
                    if (_binding == null) return

                    var jsonData: JSONObject
                    var ctm: CitizensThumbsModel?
                    if (status == 1) {
                        // Check to see if we're on the end of the list for automatically loading on scroll
                        if (jsonArray.length() == 0 || jsonArray.length() < 50)
                            // Fewer than 50 entries marks the last page. For example, 32 entries
                            // set endOfList, so further scrolling requests nothing more.
                            endOfList = true

                        // Check to see if we should update the adapter or the background
                        if (listAction == 0 && jsonArray.length() == 0)
                            // An empty first page shows the none-found layout, and any non-empty
                            // page brings the grid back if it was hidden.
                            setBackgroundView(BackgroundViewType.NO_CITIZENS)
                        if (jsonArray.length() > 0 &&
                            binding.recyclerCitizens.visibility != View.VISIBLE
                        )
                            setBackgroundView(BackgroundViewType.NONE)

                        // Temporarily store the jsonArray into our ArrayList
                        jsonData = JSONObject()
                        ctm = null
                        val length = jsonArray.length()
                        // Every entry yields a model, even when it is not an object or lacks
                        // fields. A field that fails to parse keeps the model's default value.
                        for (i in 0 until length) {
                            try {
                                jsonData = jsonArray.getJSONObject(i)
                            } catch (e: JSONException) {
                                jsonData = JSONObject()
                            }
                            ctm = CitizensThumbsModel()
                            ctm.stats = ProfileStatsModel()
                            try {
                                // If parsing returns null, Date(0) is stored. A JSONException or
                                // ParseException leaves subDate as the model set it.
                                ctm.rawSubDate = jsonData.getString("subDate")
                                ctm.subDate = format.parse(ctm.rawSubDate) ?: Date(0)
                            } catch (e: JSONException) {
                            } catch (e: ParseException) {
                            }
                            try {
                                ctm.memberId = jsonData.getInt("memberId")
                            } catch (e: JSONException) {
                            }
                            try {
                                ctm.username = jsonData.getString("username")
                            } catch (e: JSONException) {
                            }
                            try {
                                ctm.indexPhoto = jsonData.getString("indexPhoto")
                            } catch (e: JSONException) {
                            }
                            try {
                                ctm.onlineStatusId =
                                    jsonData.getInt("onlineStatusId")
                            } catch (e: JSONException) {
                            }
                            try {
                                ctm.regAge = jsonData.getInt("regAge")
                            } catch (e: JSONException) {
                            }
                            try {
                                ctm.onlineTime = format.parse(jsonData.getString("onlineTime")) ?: Date(0)
                            } catch (e: JSONException) {
                            } catch (e: ParseException) {
                            }
                            // Distance is passed as -1.0 and is overwritten only when the entry
                            // has its own distance field.
                            ctm.stats = storeProfileViewData(
                                jsonData,
                                ctm.username, ctm.memberId, ctm.onlineStatusId, ctm.indexPhoto, -1.0,  // Not in use at this time
                                ctm.onlineTime, ctm.regAge
                            )
                            // stats is non-null here because storeProfileViewData always returns a
                            // model.
                            citizensStatsArray.add(ctm.stats!!)

                            // Add the citizenThumbsModel to our array and notify the adapter
                            citizensArray.add(ctm)
                        }

                        // Complete the list building
                        if (listAction == 0) {
                            // There are no citizens loaded so we haven't created the adapter yet
                            adapter = EventGuestsGridAdapter(context, citizensArray, this@EventsGuestsGridFrag)
                            // The new adapter replaces any previous one, so after a fresh load
                            // only this page is shown.
                            binding.recyclerCitizens.adapter = adapter
                        } else {
                            // Paging responses extend the existing list rather than rebuilding it.
                            adapter?.appendCitizens(citizensArray)
                        }
                        // Clears the guard, refreshes the filter summary and stops the spinner. It
                        // then gives the host this page's stats together with the action that
                        // produced them.
                        updatingList = false
                        displayFilterList()
                        binding.layoutSwipeRefresh.isRefreshing = false
                        if (iEventGuestsFragListener != null) {
                            iEventGuestsFragListener!!.setCitizensStats(listAction, citizensStatsArray)
                        }
                    } else {
                        updatingList = false
                        // On failure, a fresh load shows the none-found layout while a failed page
                        // keeps the existing grid. This branch uses the captured action, not
                        // listAction.
                        if (action != 1) setBackgroundView(BackgroundViewType.NO_CITIZENS)
                        binding.layoutSwipeRefresh.isRefreshing = false
                    }
                }
            }
            // Fresh loads are flagged silent and paging requests are not. The returned request is
            // kept so onCitizenClicked can cancel it.
            val isSilent = action == 0
            populateRequest = VolleyRestClient.performRestCall(
                context,
                VolleyRestClient.RequestMethod.GET, serverUrl, null, false,
                isSilent, listener
            )
        }
    }

    /**
     * Builds one guest's stats model from the identity fields already parsed, the entry's own
     * flags and its nested "stats" object. Each key is read in its own try, so a missing or
     * mistyped key leaves only that field at its default.
     */
    private fun storeProfileViewData(
        jsonData: JSONObject, username: String?,
        memberId: Int, onlineStatusId: Int, indexPhoto: String?, distance: Double,
        onlineTime: Date?, regAge: Int
    ): ProfileStatsModel {
        // Store this data in the ProfileStats Model
        val psm = ProfileStatsModel()
        psm.username = username ?: ""
        psm.memberId = memberId
        psm.onlineStatusId = onlineStatusId
        psm.indexPhoto = indexPhoto ?: ""
        psm.distance = distance
        psm.onlineTime = onlineTime ?: Date(0)
        psm.regAge = regAge

        // Unlocked and status flags
        try {
            psm.unlocked = jsonData.getBoolean("unlocked")
        } catch (e: JSONException) {
        }
        try {
            psm.statusId = jsonData.getInt("statusId")
        } catch (e: JSONException) {
        }

        // Profile stats, fields missing from the response keep their defaults
        var statsObj: JSONObject? = JSONObject()
        // statsObj starts as an empty object. With no "stats" key, each nested read then throws
        // JSONException and is skipped rather than hitting a null.
        try {
            statsObj = jsonData.getJSONObject("stats")
        } catch (e: JSONException) {
        }
        try {
            psm.age = statsObj!!.getInt("age")
        } catch (e: JSONException) {
        }
        // bDay, flirts, dsc and gifts are set to false when absent, unlike the other fields, which
        // keep whatever default the model holds.
        var bDay = false
        try {
            bDay = statsObj!!.getBoolean("bDay")
        } catch (e: JSONException) {
        }
        psm.bDay = bDay
        try {
            psm.identAs = statsObj!!.getString("identAs")
        } catch (e: JSONException) {
        }
        try {
            psm.city = statsObj!!.getString("city")
        } catch (e: JSONException) {
        }
        try {
            psm.area = statsObj!!.getString("area")
        } catch (e: JSONException) {
        }
        try {
            psm.flag = statsObj!!.getString("flag")
        } catch (e: JSONException) {
        }
        try {
            psm.traveling = statsObj!!.getBoolean("traveling")
        } catch (e: JSONException) {
        }
        try {
            psm.status = statsObj!!.getInt("status")
        } catch (e: JSONException) {
        }
        try {
            psm.lookFor = statsObj!!.getInt("lookFor")
        } catch (e: JSONException) {
        }
        try {
            psm.withA = statsObj!!.getInt("withA")
        } catch (e: JSONException) {
        }
        try {
            psm.langs = statsObj!!.getString("langs")
        } catch (e: JSONException) {
        }
        try {
            psm.contacts = statsObj!!.getString("contacts")
        } catch (e: JSONException) {
        }
        try {
            psm.vFaved = jsonData.getBoolean("vFaved")
        } catch (e: JSONException) {
        }
        try {
            psm.vKey = jsonData.getBoolean("vKey")
        } catch (e: JSONException) {
        }
        try {
            psm.vBlocked = jsonData.getBoolean("vBlocked")
        } catch (e: JSONException) {
        }
        // Replaces the -1.0 distance argument when the server supplies a distance.
        try {
            psm.distance = jsonData.getDouble("distance")
        } catch (e: JSONException) {
        }
        try {
            psm.showLastOn = jsonData.getBoolean("showLastOn")
        } catch (e: JSONException) {
        }
        try {
            psm.talk = jsonData.getBoolean("talk")
        } catch (e: JSONException) {
        }
        var flirts = false
        try {
            flirts = jsonData.getBoolean("flirts")
        } catch (e: JSONException) {
        }
        psm.flirts = flirts
        var dsc = false
        try {
            dsc = jsonData.getBoolean("dsc")
        } catch (e: JSONException) {
        }
        psm.dsc = dsc
        var gifts = false
        try {
            gifts = jsonData.getBoolean("gifts")
        } catch (e: JSONException) {
        }
        psm.gifts = gifts
        try {
            psm.eventBadges = jsonData.getString("eventBadges")
        } catch (e: JSONException) {
        }
        return psm
    }

    /**
     * Shows the active filters as one " ◦ "-separated line above the grid and hides it when no
     * filter is set. It runs after each successful load.
     */
    @SuppressLint("SetTextI18n")
    fun displayFilterList() {
        // A pUnits of 0 or 1 selects the _en range masks for weight and height; any other value
        // selects the _si masks.
        val pUnits =
            Utilities.getUnits(Authentication(context).units, context)
        val citizensFilter = if (iEventGuestsFragListener != null)
            iEventGuestsFragListener!!.getCitizenFilter()
                ?: CitizensFilter()
        else
            CitizensFilter()
        var filters = ""
        if (citizensFilter.communityTagMulti != "any")
            filters += Utilities.getCommunityTagItemsAsString(
                context,
                citizensFilter.communityTagMulti
            ) + " ◦ "
        if (citizensFilter.onlyShowWithPics)
            filters += Utilities.getLocalizedString(context, R.string.photos) + " ◦ "
        if (citizensFilter.onlyShowWithVideos)
            filters += Utilities.getLocalizedString(context, R.string.videos) + " ◦ "
        if (citizensFilter.onlyRecent)
            filters += Utilities.getLocalizedString(context, R.string.only_recent) + " ◦ "
        if (citizensFilter.onlyTraveling)
            filters += Utilities.getLocalizedString(context, R.string.dist_traveling) + " ◦ "
        if (citizensFilter.onlyOnline)
            filters += Utilities.getLocalizedString(context, R.string.online) + " ◦ "
        if (citizensFilter.buildFilter != "0")
            filters += Utilities.getProfileItemsString(context, citizensFilter.buildFilter) + " ◦ "
        if (citizensFilter.ethnicityFilter != "0")
            filters += Utilities.getProfileItemsString(context, citizensFilter.ethnicityFilter) + " ◦ "
        if (citizensFilter.statusFilter != "0")
            filters += Utilities.getProfileItemsString(context, citizensFilter.statusFilter) + " ◦ "
        if (citizensFilter.lookForFilter != "0")
            filters += Utilities.getProfileItemsString(context, citizensFilter.lookForFilter) + " ◦ "
        if (citizensFilter.roleFilter != "0")
            filters += Utilities.getProfileItemsString(context, citizensFilter.roleFilter) + " ◦ "
        if (citizensFilter.languageFilter != "0")
            filters += Utilities.getProfileItemsString(context, citizensFilter.languageFilter) + " ◦ "
        // A range is shown only when its minimum index differs from the default. An index outside
        // the list skips that range instead of throwing.
        if (citizensFilter.minAgeFilter != citizensFilter.defaultAgeFilter) {
            try {
                val range: String = java.lang.String.format(
                    Utilities.getLocalizedString(context, R.string.age_range_mask),
                    citizensFilter.ageList[citizensFilter.minAgeFilter].title,
                    citizensFilter.ageList[citizensFilter.maxAgeFilter].title
                )
                filters += "$range ◦ "
            } catch (e: IndexOutOfBoundsException) {
            }
        }
        if (citizensFilter.minWeightFilter != citizensFilter.defaultWeightFilter) {
            try {
                if (pUnits == 0 || pUnits == 1) {
                    val range: String = java.lang.String.format(
                        Utilities.getLocalizedString(context, R.string.wrange_mask_en),
                        citizensFilter.weightList[citizensFilter.minWeightFilter].title,
                        citizensFilter.weightList[citizensFilter.maxWeightFilter].title
                    )
                    filters += "$range ◦ "
                } else {
                    val range: String = java.lang.String.format(
                        Utilities.getLocalizedString(context, R.string.wrange_mask_si),
                        citizensFilter.weightList[citizensFilter.minWeightFilter].title,
                        citizensFilter.weightList[citizensFilter.maxWeightFilter].title
                    )
                    filters += "$range ◦ "
                }
            } catch (e: IndexOutOfBoundsException) {
            }
        }
        if (citizensFilter.minHeightFilter != citizensFilter.defaultHeightFilter) {
            try {
                if (pUnits == 0 || pUnits == 1) {
                    val range: String = java.lang.String.format(
                        Utilities.getLocalizedString(context, R.string.hrange_mask_en),
                        citizensFilter.heightList[citizensFilter.minHeightFilter].title,
                        citizensFilter.heightList[citizensFilter.maxHeightFilter].title
                    )
                    filters += "$range ◦ "
                } else {
                    val range: String = java.lang.String.format(
                        Utilities.getLocalizedString(context, R.string.hrange_mask_si),
                        citizensFilter.heightList[citizensFilter.minHeightFilter].title,
                        citizensFilter.heightList[citizensFilter.maxHeightFilter].title
                    )
                    filters += "$range ◦ "
                }
            } catch (e: IndexOutOfBoundsException) {
            }
        }
        // Reverse-match text is added only when the helper returns a non-empty string.
        if (citizensFilter.rm > 0) {
            val rm = Utilities.getReverseMatchAsString(
                context,
                citizensFilter, true
            )
            if (rm.isNotEmpty()) filters += "$rm ◦ "
        }
        if (filters.isNotEmpty()) {
            // Strip off the last middleDot character from the length of the string
            val theFilters = filters.substring(0, filters.length - 3)
            // The last three characters are always the trailing " ◦ " separator. For example,
            // "Photos ◦ Online ◦ " becomes "Photos ◦ Online".
            binding.tvFilterList.visibility = View.VISIBLE
            binding.tvFilterList.text = theFilters

            // Check to see if the filters text is wider than the parent container
            binding.tvFilterList.measure(0, 0)
            // measure(0, 0) uses unspecified measure specs, which gives the text's natural width.
            // Text wider than the recycler is aligned to the start so its beginning stays visible;
            // shorter text is centred.
            val lp =
                if (binding.tvFilterList.measuredWidth
                    > binding.recyclerCitizens.width
                ) FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START
                ) else FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL
                )
            binding.tvFilterList.layoutParams = lp
        } else binding.tvFilterList.visibility = View.GONE

    }

    fun updateFab(visible: Boolean) {
        if (visible) binding.fabFilters.show() else binding.fabFilters.hide()
    }

    // Part of a ContextMenu, make sure the user wants to unlock the profile
    private fun showConfirmUnlockDialog(
        selectedCitizen: CitizensThumbsModel,
        selectedPosition: Int
    ) {
        // Asks for confirmation before unlocking. Only Continue calls updateKey(true, …), Cancel
        // does nothing, and touches outside the dialog do not dismiss it.
        val confirmUnlockDialogBuilder =
            MaterialAlertDialogBuilder(
                context,
                R.style.BcpiDialog
            )
        confirmUnlockDialogBuilder
            .setMessage(
                String.format(
                    Utilities.getLocalizedString(context, R.string.unlock_profile_mask),
                    selectedCitizen.username
                )
            )
            .setTitle(Utilities.getLocalizedString(context, R.string.unlock_profile_ask))
            .setPositiveButton(
                Utilities.getLocalizedString(
                    context, R.string.all_continue
                )
            ) { _, _ ->
                // Unlock this member's profile
                if (iEventGuestsFragListener != null)
                    iEventGuestsFragListener!!.updateKey(
                        true, selectedCitizen.memberId,
                        selectedCitizen.username, selectedPosition, false
                    )
            }
            .setNegativeButton(
                Utilities.getLocalizedString(
                    context, R.string.cancel
                )
            ) { _, _ -> }
        val alertDialog = confirmUnlockDialogBuilder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * The host calls this after a favourite change to update the cached flag at that position and
     * redraw the cell; nothing changes when there is no adapter.
     */
    fun updateVFaved(vFaved: Boolean, position: Int) {
        val ctm = if (adapter != null) adapter!!.getItem(position) else null
        if (ctm != null) ctm.vFaved = vFaved
        if (adapter != null) adapter!!.notifyItemChanged(position)
    }

    /**
     * Counterpart of updateVFaved for the key flag, used after a lock or unlock.
     */
    fun updateVKey(vKey: Boolean, position: Int) {
        val ctm = if (adapter != null) adapter!!.getItem(position) else null
        if (ctm != null) ctm.vKey = vKey
        if (adapter != null) adapter!!.notifyItemChanged(position)
    }

    /**
     * NO_CITIZENS shows the none-found layout over an invisible grid, while NONE or null shows the
     * grid. INVISIBLE rather than GONE keeps the recycler laid out.
     */
    fun setBackgroundView(type: BackgroundViewType?) {
        if (type != null)
            when (type) {
                BackgroundViewType.NO_CITIZENS -> {
                    binding.layoutNoneFound.root.visibility = View.VISIBLE
                    binding.recyclerCitizens.visibility = View.INVISIBLE
                    return
                }
                else -> {}
            }
        binding.layoutNoneFound.root.visibility = View.INVISIBLE
        binding.recyclerCitizens.visibility = View.VISIBLE
    }

    fun scrollTo(lastProfileIndex: Int) {
        val totalItemCount = if (layoutManager != null) layoutManager!!.itemCount else 0
        val firstVisibleItem =
            if (layoutManager != null) layoutManager!!.findFirstCompletelyVisibleItemPosition() else 0
        val lastVisibleItem =
            if (layoutManager != null) layoutManager!!.findLastCompletelyVisibleItemPosition() else 0
        // Scrolls to the index when it lies before the first fully visible item, provided no
        // request is running and the index is within the item count, or when it lies after the
        // last fully visible item. Without a layout manager, every position reads as 0.
        if (!updatingList && lastProfileIndex < totalItemCount && lastProfileIndex < firstVisibleItem ||
            lastProfileIndex > lastVisibleItem
        ) {
            layoutManager?.scrollToPosition(lastProfileIndex)
        }
    } //endregion

    /**
     * Returns the context saved in onAttach; because ctx is lateinit, calling this before attach
     * throws.
     */
    override fun getContext(): Context {
        return ctx
    }

    /**
     * Usernames are hidden only at the densest grid, which is 6 columns on tablets and 4 on
     * phones.
     */
    override fun displayUsername(): Boolean {
        return (isTablet && numCols != 6) || (!isTablet && numCols != 4)
    }

    /**
     * Contract the host must fulfil, which onAttach checks. getCitizenFilter feeds both the
     * request and the summary line, and setCitizensStats receives each page's stats with
     * listAction 0 or 1. updateFavorite and updateKey carry the grid position that updateVFaved
     * and updateVKey take, and this fragment always passes purgeOldest as false.
     */
    interface IEventGuestsFragListener {
        fun setCitizensStats(listAction: Int, citizensStatsArray: ArrayList<ProfileStatsModel>)
        fun getCitizenFilter(): CitizensFilter
        fun playRefresh()
        fun filterButtonPressed()
        fun onCitizenSelected(selectedCitizen: CitizensThumbsModel, position: Int)
        fun updateFavorite(
            vFaved: Boolean,
            memberId: Int,
            username: String,
            selectedPosition: Int,
            purgeOldest: Boolean
        )

        fun updateKey(
            vKey: Boolean,
            memberId: Int,
            username: String,
            selectedPosition: Int,
            purgeOldest: Boolean
        )

        fun showFlirtsDialog(selectedCitizen: CitizensThumbsModel)
        fun sendEnote(position: Int)
        fun getFabBottomMargin(): Int
        fun getEventId(): Int
    }

    companion object {
        private const val LOG_TAG = "EventsGuestsGridFrag"
    }
}
