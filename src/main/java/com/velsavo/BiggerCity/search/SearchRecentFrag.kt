/*
 * Shows the user's saved searches as a vertical list inside a parent fragment that must implement
 * ISearch. On resume, when the parent's recentSearches flag is set, it requests "user/searches".
 * Each JSON row becomes a SearchRecentModel whose CitizensFilter gets shared option lists and is
 * then filled from the row's "jsonData". A fresh RecentSearchListAdapter is then installed.
 * Tapping a row hands its filter back to the parent unless the adapter has just asked for an
 * upgrade dialog. A long-press delete sends DELETE for that search and removes the row on success,
 * switching to the empty-state layout when none remain.
 */
package com.velsavo.BiggerCity.search

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.RecentSearchListAdapter
import com.velsavo.BiggerCity.databinding.FragmentSearchRecentBinding
import com.velsavo.BiggerCity.dialogs.lists.AgeFilterList
import com.velsavo.BiggerCity.dialogs.lists.BodyTypeFilterList
import com.velsavo.BiggerCity.dialogs.lists.EthnicityFilterList
import com.velsavo.BiggerCity.dialogs.lists.HeightFilterList
import com.velsavo.BiggerCity.dialogs.lists.IdentAsFilterList
import com.velsavo.BiggerCity.dialogs.lists.LanguagesFilterList
import com.velsavo.BiggerCity.dialogs.lists.LookForFilterList
import com.velsavo.BiggerCity.dialogs.lists.RmAgeList
import com.velsavo.BiggerCity.dialogs.lists.RmBuildList
import com.velsavo.BiggerCity.dialogs.lists.RmComTagList
import com.velsavo.BiggerCity.dialogs.lists.RmList
import com.velsavo.BiggerCity.dialogs.lists.RoleFilterList
import com.velsavo.BiggerCity.dialogs.lists.StatusFilterList
import com.velsavo.BiggerCity.dialogs.lists.WeightFilterList
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.DividerItemDecoration
import com.velsavo.BiggerCity.utils.NpaLinearLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyCache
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
 * Serves as its own adapter's RecentListener, so row taps and upgrade requests from the list come
 * back into this fragment.
 */
class SearchRecentFrag : BaseFragment(), RecentSearchListAdapter.RecentListener {
    /**
     * Set in onCreateView and cleared in onDestroyView; network callbacks test this field rather
     * than binding, because binding throws once the view is gone.
     */
    private var _binding: FragmentSearchRecentBinding? = null
    private val binding get() = _binding!!
    /**
     * Assigned in onAttach from the parent fragment; onResume, row taps and upgrade requests all
     * call through it, so it must be set before any of them run.
     */
    private lateinit var iSearch: ISearch

    /**
     * Stays null until the first successful load, and each later load replaces it with a new
     * adapter.
     */
    var adapter: RecentSearchListAdapter? = null
    /**
     * getSearches assigns a new list here instead of clearing the old one, then fills it and hands
     * it to the new adapter.
     */
    var searchArray: ArrayList<SearchRecentModel> = ArrayList()
    lateinit var ctx: Context
    /**
     * Returns the context stored in onAttach as non-null; any call before onAttach fails because
     * the lateinit property is still unset.
     */
    override fun getContext(): Context { return ctx }
    var mLayoutManager: NpaLinearLayoutManager? = null
    var memberId = 0
    /**
     * Set by displayUpgradeDialog and read by the next onSearchClicked, which skips opening that
     * one search and then resets the flag.
     */
    private var upgradeDialogShown = false
    /**
     * Parses the server's "created" text; the pattern has no zone field, so the zone set in
     * onCreate decides how the time is read.
     */
    var format: SimpleDateFormat

    init {
        format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        this.ctx = context
        val auth = Authentication(context)
        memberId = auth.memberId


        // Parent fragment must implement ISearch
        try {
            // A parent that is not an ISearch makes this cast fail, and the failure is rethrown
            // with a message naming the context.
            iSearch = parentFragment as ISearch
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement ISearch!")
        }
    }

    /*----------------------------------------------
	START OF LIFECYCLE EVENTS
	-----------------------------------------------*/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Makes parsed "created" times read as GMT rather than the device's zone.
        format.timeZone = TimeZone.getTimeZone("gmt")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSearchRecentBinding.inflate(inflater, container, false)
        val rootView: View = binding.root

        /*---------------------------------------*/
        // NONE FOUND LAYOUT
        /*---------------------------------------*/
        val binding1 = binding.layoutNoneFound

        // Hide layout initially
        binding1.root.visibility = View.INVISIBLE

        // set background color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Context.getColor exists only from API M, so older devices take the
            // Resources.getColor path below.
            binding1.root.setBackgroundColor(context!!.getColor(R.color.listBackground))
        } else {
            binding1.root.setBackgroundColor(resources.getColor(R.color.listBackground))
        }
        val ivIcon = binding1.ivIcon
        ivIcon.setImageResource(R.drawable.ic_search_large)
        val tvHeader = binding1.tvHeader
        tvHeader.text = Utilities.getLocalizedString(context, R.string.search_recent_none)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvHeader.setTextColor(context!!.getColor(R.color.colorPrimaryText))
        } else {
            tvHeader.setTextColor(resources.getColor(R.color.colorPrimaryText))
        }
        val tvInfo = binding1.tvInfo
        // Only the icon and header are shown in the empty state; the info line stays hidden.
        tvInfo.visibility = View.INVISIBLE

        /*---------------------------------------*/
        // RECENT SEARCH LIST
        /*---------------------------------------*/

        // Set vertical linear layout manager
        mLayoutManager = NpaLinearLayoutManager(context)
        mLayoutManager!!.orientation = LinearLayoutManager.VERTICAL
        binding.recyclerRecent.layoutManager = mLayoutManager
        // Turned off so the list does not join a nested-scrolling parent's scroll handling.
        ViewCompat.setNestedScrollingEnabled(binding.recyclerRecent, false)

        // Add item divider decoration, offset item drawable on left
        val mask = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) 61 else 0
        val dividerItemDecoration = DividerItemDecoration(
            context,
            ContextCompat.getDrawable(
                context,
                R.drawable.divider
            ),
            mask
        )
        binding.recyclerRecent.addItemDecoration(dividerItemDecoration)

        // Add item animator
        binding.recyclerRecent.itemAnimator = DefaultItemAnimator()
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()

        // Reload recent searches when the parent requests it
        if (iSearch.recentSearches) {
            adapter?.clear()
            getSearches()
        }
    }
    /*----------------------------------------------
	END OF LIFECYCLE EVENTS
	-----------------------------------------------*/
    /*----------------------------------------------
	START OF EVENT INTERFACES
	-----------------------------------------------*/
    /*---------------------------------------*/
    // RECENT ADAPTER INTERFACE
    /*---------------------------------------*/
    override fun onSearchClicked(search: SearchRecentModel, position: Int) {
        // A tap that comes right after an upgrade request opens nothing, and the flag is reset
        // either way, so the following tap works normally.
        if (!upgradeDialogShown) iSearch.openCitizenSearch(search.searchFilter)
        upgradeDialogShown = false
    }

    /**
     * The flag must be set before the adapter's click reaches onSearchClicked for the skip to take
     * effect.
     */
    override fun displayUpgradeDialog() {
        upgradeDialogShown = true
        iSearch.showUpgradeDialog()
    }
    /*----------------------------------------------
	END OF EVENT INTERFACES
	-----------------------------------------------*/
    /*----------------------------------------------
	START OF CLASS METHODS
	-----------------------------------------------*/
    /*---------------------------------------*/
    // LONG PRESS MENU
    /*---------------------------------------*/
    override fun onContextItemSelected(item: MenuItem): Boolean {
        // Returns true in every case, so the menu event is always treated as handled here, even
        // without an adapter.
        if (adapter == null) return true
        if (adapter!!.itemCount > 0) {
            val p = adapter!!.selectedPosition
            // The selected position must be below the current count before it is used for delete.
            if (p < adapter!!.itemCount) {
                when (item.itemId) {
                    R.id.menuDelete -> deleteSearch(adapter!!.selectedPosition)
                }
            }
        }
        // Redraws every row after the menu action, whether or not anything was deleted.
        adapter?.notifyDataSetChanged()
        return true
    }
    /*---------------------------------------*/
    // REST CALLS
    /*---------------------------------------*/
    private fun deleteSearch(position: Int) {
        // With no adapter, a blank model is used; its searchId is 0, so the method returns below
        // before any request is made.
        val recentItem = adapter?.getItem(position) ?: SearchRecentModel()
        val searchId = recentItem.searchId

        // API call
        val endPoint = "user/searches/$searchId"

        // No valid search id
        if (searchId == 0) return
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(
            context,
            VolleyRestClient.RequestMethod.DELETE,
            endPoint,
            null,
            false,
            true,
            object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    jsonObjectPunters: JSONObject?
                ) {
                    super.onResponse(status, jsonObject, jsonArray, jsonObjectPunters)

                    // Binding is null, fragment view may have been destroyed
                    if (_binding == null) return

                    // Data returned
                    if (status == 1) {
                        // Remove this search record from adapter
                        try {
                            if (adapter != null) {
                                // Removes by the position captured when delete was chosen; if the
                                // list has changed in the meantime, the resulting
                                // IndexOutOfBoundsException is caught and ignored.
                                if (adapter!!.itemCount > 0) adapter?.removeItem(position)
                            }
                            if (adapter != null) {
                                // Once the last row is gone, the list is hidden and the none-found
                                // layout is shown in its place.
                                if (adapter!!.itemCount == 0) {
                                    binding.recyclerRecent.visibility = View.INVISIBLE
                                    binding.layoutNoneFound.root.visibility = View.VISIBLE
                                }
                            }
                        } catch (e: IndexOutOfBoundsException) {
                        }
                    }
                }
            })
    }

    // Get saved searches belonging to user
    private fun getSearches() {

        // First remove all recent searches in array
        searchArray = kotlin.collections.ArrayList()

        // API call
        val endPoint = "user/searches"
        VolleyRestClient.performRestCall(
            context,
            VolleyRestClient.RequestMethod.GET,
            endPoint,
            null,
            false,
            true,
            object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    jsonObjectPunters: JSONObject?
                ) {
                    super.onResponse(status, jsonObject, jsonArray, jsonObjectPunters)

                    // Binding is null, fragment view may have been destroyed
                    if (_binding == null) return

                    if (status == 1) {

                        // No searches have been saved yet, display default msg
                        if (jsonArray.length() == 0) {
                            binding.recyclerRecent.visibility = View.INVISIBLE
                            binding.layoutNoneFound.root.visibility = View.VISIBLE
                        } else {
                            binding.recyclerRecent.visibility = View.VISIBLE
                            binding.layoutNoneFound.root.visibility = View.INVISIBLE
                        }

                        // Create filter lists
                        val identList = IdentAsFilterList().createList(context, true)
                        val buildList = BodyTypeFilterList().createList(context, false)
                        val ethnicList = EthnicityFilterList().createList(context, false)
                        val statusList = StatusFilterList().createList(context, false)
                        val lookingList = LookForFilterList().createList(context)
                        val roleList = RoleFilterList().createList(context, false)
                        val langList = LanguagesFilterList().createList(context, false)
                        val ageList = AgeFilterList().createList(context)
                        val weightList = WeightFilterList().createList(context)
                        val heightList = HeightFilterList().createList(context)
                        val rmList = RmList().createList(context)
                        val rmAgeList = RmAgeList().createList(context)
                        val rmComTagList = RmComTagList().createList(context)
                        val rmBuildList = RmBuildList().createList(context)

                        // Convert search JSON to model
                        val resultCount = jsonArray.length()
                        var resultObj: JSONObject
                        var rowObj: JSONObject
                        var search: SearchRecentModel
                        // Rows are parsed one by one, and a bad field never drops a row. For
                        // example, an element with no "searchId", no "created" and no "jsonData"
                        // still yields a model with id 0, the current time, and a filter fed an
                        // empty JSONObject.
                        for (idx in 0 until resultCount) {
                            try {
                                resultObj = jsonArray.getJSONObject(idx)
                            } catch (ignored: JSONException) { resultObj = JSONObject() }

                            // Populate new search object
                            search = SearchRecentModel()
                            search.searchFilter.communityTagList = identList
                            search.searchFilter.buildList = buildList
                            search.searchFilter.ethnicityList = ethnicList
                            search.searchFilter.statusList = statusList
                            search.searchFilter.lookForList = lookingList
                            search.searchFilter.roleList = roleList
                            search.searchFilter.languageList = langList
                            search.searchFilter.ageList = ageList
                            search.searchFilter.weightList = weightList
                            search.searchFilter.heightList = heightList
                            search.searchFilter.rmList = rmList
                            search.searchFilter.rmAgeList = rmAgeList
                            search.searchFilter.rmComTagList = rmComTagList
                            search.searchFilter.rmBuildList = rmBuildList
                            try {
                                // An id of 0 also makes deleteSearch return without calling the
                                // server.
                                search.searchId = resultObj.getInt("searchId")
                            } catch (ignored: JSONException) {
                                search.searchId = 0
                            }
                            try {
                                val dateString = resultObj.getString("created")
                                var date: Date
                                date = try {
                                    // Both a null result and a ParseException fall back to the
                                    // current time, so created is never left at its Date(0)
                                    // default.
                                    format.parse(dateString) ?: Date()
                                } catch (e: ParseException) {
                                    Date()
                                }
                                search.created = date
                            } catch (e: JSONException) {
                                search.created = Date()
                            }

                            // Create search filter object
                            val rowObjString: String
                            try {
                                rowObjString = resultObj.getString("jsonData")
                                // "jsonData" holds the filter as a JSON string, so it is read as
                                // text and then parsed; if either step fails, an empty object is
                                // used.
                                rowObj = JSONObject(rowObjString)
                            } catch (ignored: JSONException) {
                                rowObj = JSONObject()
                            }
                            // Runs after the shared lists are assigned, so storeSearch sees those
                            // lists when it reads rowObj.
                            search.searchFilter.storeSearch(rowObj)
                            searchArray.add(search)
                        }

                        // initialize adapter
                        adapter = RecentSearchListAdapter(context, searchArray, this@SearchRecentFrag)
                        binding.recyclerRecent.adapter = adapter
                    }
                }
            })
    }
    /*----------------------------------------------
	END OF CLASS METHODS
	-----------------------------------------------*/

    companion object {
        val LOG_TAG = "SearchRecentFrag"
    }
}
