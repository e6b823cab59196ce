/*
 * Shows a paged, filterable list of events in a RecyclerView and passes the user's actions on to a
 * parent fragment. The parent must implement IEventsFragListener: it supplies the current
 * EventsFilter and receives the callbacks that the list adapter and the detail fragment raise
 * here. populateEventsList builds a GET route from the filter and either replaces the list (action
 * 0) or appends the next page of 20 (any other action). Its response handler fills eventArray,
 * builds or extends the adapter and switches to the empty-state view when needed. The createList,
 * updatingList and endOfList flags tie together the first load in onResume, swipe refresh and
 * scroll-triggered paging, so that no append starts while a request is pending.
 */
package com.velsavo.BiggerCity.events

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Fade
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.EventsListAdapter
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.databinding.FragmentEventListBinding
import com.velsavo.BiggerCity.dialogs.EventsFilter
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.NpaLinearLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the detail fragment's and the adapter's listener interfaces mostly by forwarding each
 * call to iEventsFragListener, so callbacks from those children reach the parent fragment.
 */
class EventsListFrag : BaseFragment(), EventsDetailFrag.IEventsDetailFragListener,
    EventsListAdapter.IEventListAdapter {
    /**
     * Set in onCreateView and cleared in onDestroyView; the network callback checks it for null
     * before touching any view.
     */
    private var _binding: FragmentEventListBinding? = null
    /**
     * Throws if read while no view exists, so only use it between onCreateView and onDestroyView.
     */
    private val binding: FragmentEventListBinding get() = _binding!!

    lateinit var ctx: Context
    /**
     * Returns the context captured in onAttach. Calling it before attach throws because ctx is
     * lateinit, and nothing here clears ctx after detach.
     */
    override fun getContext(): Context {
        return ctx
    }

    /**
     * Read by the scroll listener to decide when to request the next page.
     */
    var mLayoutManager: NpaLinearLayoutManager? = null
    private var adapter: EventsListAdapter? = null
    /**
     * Holds only the page parsed from the latest response, because it is replaced before every
     * request.
     */
    var eventArray: ArrayList<EventsDetailModel> = ArrayList()
    /**
     * The joined filter label shown in tvFilterList; displayFilterList rebuilds it from the
     * current filter each time it runs.
     */
    var filterList: String = ""

    // Interface
    private var iEventsFragListener: IEventsFragListener? = null

    // Internal flags
    private var listAction = 0
    /**
     * True from onCreate until the first onResume, which does the initial load.
     */
    private var createList = false
    /**
     * True while a request is in flight; it blocks appends and swipe refreshes until the response
     * handler resets it.
     */
    private var updatingList = false
    /**
     * Set once a response returns fewer than 20 events; it stops scroll-triggered appends until
     * the next request resets it.
     */
    private var endOfList = false

    // Define the listener interface
    interface IEventsFragListener {
        /**
         * Callbacks the parent fragment provides. Several of them mirror the adapter and detail
         * listener methods that this fragment forwards.
         */
        fun playRefresh()
        fun eventFilterButtonPressed()
        fun updateTitle(title: String?)
        /**
         * Read on every request and on every label rebuild; when it is null a default EventsFilter
         * is used instead.
         */
        val eventsFilter: EventsFilter?
        fun getEventId(): Int
        fun getEventImage(): String?
        fun getEventName(): String?
        fun openEventDetails(
            event: EventsDetailModel,
            ivEventPhoto: ImageView,
            eventDetailFrag: EventsDetailFrag
        )

        fun displayEventWebsite(eventName: String, eventUrl: String, safeUrl: Boolean)
        fun displayEventGuests(eventName: String, eventId: Int)
        fun isDualPane(): Boolean
        fun displayFirstEvent(): Boolean
        fun onThreadSelected(event: EventsDetailModel, ivEventPhoto: ImageView?)
        fun onCitizenSelected(selectedCitizen: CitizensThumbsModel, position: Int)
        fun sendEnote(selectedIndex: Int)
        fun showFlirtsDialog(citizen: CitizensThumbsModel)
        fun setCitizensStats(listAction: Int, citizensStatsArray: ArrayList<ProfileStatsModel>)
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
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context

        // Retrieve the interface from the parent fragment for mutual communication
        try {
            // The nullable cast yields null when there is no parent fragment, so a missing parent
            // is tolerated. A parent that does not implement the interface fails here with a
            // clearer message.
            iEventsFragListener = parentFragment as IEventsFragListener?
        } catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement EventsFragListener!")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        endOfList = false
        createList = true
        updatingList = false
        eventArray = ArrayList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Postpone the enter transition until the list is laid out
        postponeEnterTransition()
        // Posting to the RecyclerView starts the postponed transition only after the list has had
        // a layout pass; no transition starts if the view is already gone.
        _binding?.recyclerEvents?.post {
            startPostponedEnterTransition()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentEventListBinding.inflate(inflater, container, false)
        val view: View = binding.root

        // Layout: Set up the "none found" view
        binding.layoutNoneFound.root.visibility = View.INVISIBLE
        // Context.getColor exists only from API 23, so older devices use the deprecated Resources
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            binding.layoutNoneFound.root.setBackgroundColor(ctx.getColor(R.color.listBackground))
        } else {
            @Suppress("DEPRECATION")
            binding.layoutNoneFound.root.setBackgroundColor(resources
                .getColor(R.color.listBackground))
        }
        binding.layoutNoneFound.ivIcon.setImageResource(R.drawable.ic_events_large)
        binding.layoutNoneFound.tvHeader.text =
            Utilities.getLocalizedString(ctx, R.string.events_none_hdr)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            binding.layoutNoneFound.tvHeader.setTextColor(ctx.getColor(R.color.colorPrimaryText))
        } else {
            @Suppress("DEPRECATION")
            binding.layoutNoneFound.tvHeader
                .setTextColor(resources.getColor(R.color.colorPrimaryText))
        }
        binding.layoutNoneFound.tvInfo.text = Utilities.getLocalizedString(ctx, R.string.filter_try_again_later)

        // Layout: Configure the swipe refresh
        binding.layoutSwipeRefresh.setColorSchemeResources(R.color.colorPrimary,
            R.color.colorAccent,
            R.color.colorRed)
        binding.layoutSwipeRefresh.setOnRefreshListener {
            // Ignores the pull while another request is running, so a refresh never overlaps a
            // load already in progress.
            if (!updatingList) {
                populateEventsList(0)
                iEventsFragListener?.playRefresh()
            }
        }

        // RecyclerView: Set up the layout manager
        mLayoutManager = NpaLinearLayoutManager(ctx)
        // NpaLinearLayoutManager is used as a LinearLayoutManager here: vertical list,
        // first-visible lookup.
        mLayoutManager!!.orientation = LinearLayoutManager.VERTICAL
        binding.recyclerEvents.layoutManager = mLayoutManager
        binding.recyclerEvents.itemAnimator = DefaultItemAnimator()
        binding.recyclerEvents.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Fab: Show or hide depending on scroll
                if (dy < 0 && binding.fabFilters.visibility != View.VISIBLE) {
                    updateFab(true)
                } else if (dy > 0 && binding.fabFilters.visibility == View.VISIBLE) {
                    updateFab(false)
                }

                // Check if we have reached the end of the list yet
                if (dy > 0 && mLayoutManager != null) {
                    // childCount is the number of rows currently attached and itemCount is the
                    // adapter's total, whatever the local names say.
                    val totalItemCount: Int = mLayoutManager!!.childCount
                    val pastItemsCount: Int = mLayoutManager!!.itemCount
                    val firstVisibleItem: Int =
                        mLayoutManager!!.findFirstVisibleItemPosition()
                    // Appends once the last attached row reaches 80% of the loaded items. For
                    // example, with 20 loaded, 7 attached and the first visible at position 10, 7
                    // + 10 = 17 ≥ 16, so the next page is requested.
                    if (!endOfList && totalItemCount + firstVisibleItem >= pastItemsCount * 0.8) { // Reached the threshold!
                        // Append new list
                        populateEventsList(1)
                    }
                }
            }
        })

        // Floating action button: Filters
        binding.fabFilters.backgroundTintList =
            ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.btnBackground))
        binding.fabFilters.setOnClickListener {
            iEventsFragListener?.eventFilterButtonPressed()
        }

        // Selected filters: TextView
        binding.tvFilterList.setOnClickListener {
            iEventsFragListener?.eventFilterButtonPressed()
        }
        // filterList is still empty on a fresh instance; on a recreated view it holds the last
        // built label.
        if (filterList.isEmpty()) {
            binding.tvFilterList.visibility = View.GONE
        } else {
            binding.tvFilterList.visibility = View.VISIBLE
            binding.tvFilterList.text = filterList

            // Format the filter text view
            binding.tvFilterList.measure(0, 0)
            // A label wider than the list is aligned to the start so its beginning stays visible;
            // a narrower one is centred.
            if (binding.tvFilterList.measuredWidth > binding.recyclerEvents.width) {
                binding.tvFilterList.layoutParams =
                    FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START)
            } else {
                binding.tvFilterList.layoutParams =
                    FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL)
            }
        }

        // Check if we are restoring from memory
        if (adapter != null) {
            iEventsFragListener?.updateTitle(Utilities.getLocalizedString(
                ctx, R.string.events))
            binding.recyclerEvents.adapter = adapter
        }
        // Lets the list handle its own scrolling instead of passing it to a scrolling parent.
        ViewCompat.setNestedScrollingEnabled(binding.recyclerEvents, false)

        return view
    }

    fun updateFab(isVisible: Boolean) {
        if (isVisible) {
            binding.fabFilters.show()
        } else {
            binding.fabFilters.hide()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()

        // Toolbar: Set the custom background
        if (activity is MainActivity) {

            // Window insets come from MainActivity and may be null before they have been reported.
            val insets = (activity as MainActivity).windowInsets
            if (insets != null) {
                // Bottom padding for the gestures navigation bar
                if (_binding?.root?.paddingBottom != insets.bottom) _binding?.root?.setPadding(
                    0, 0, 0, insets.bottom)
            }
            (activity as MainActivity).updateToolbarVisibility(0, R.drawable.bg_navbar)
        }

        // Load the events list on first display
        if (createList) {
            createList = false
            populateEventsList(0)
        } else {
            displayFilterList()
        }
    }

    fun populateEventsList(action: Int) {
        // Appends are dropped while a request is pending; a reload (action 0) always goes ahead.
        if (action != 0 && updatingList) return
        // Stored so the asynchronous response knows whether to replace or append.
        listAction = action
        val filter = iEventsFragListener?.eventsFilter ?: EventsFilter()
        var options = ""
        // Location applies only when both coordinates are non-zero; a point with either coordinate
        // exactly 0 is treated as no location.
        if (filter.lat != 0.0 && filter.lng != 0.0) {
            options = options.plus("&lat=${filter.lat}&lng=${filter.lng}")
        }
        if (filter.getCategoryQuery() !== "0") {
            options = options.plus("&cid=${filter.getCategoryQuery()}")
        }
        if (filter.getMonthQuery() !== "0") {
            options = options.plus("&month=${filter.getMonthQuery()}")
        }

        // Offset (pagination)
        var offset = ""
        when (action) {
            0 -> {
                // During a swipe refresh the old rows stay on screen until the response installs a
                // new adapter; otherwise they are removed at once.
                if (!binding.layoutSwipeRefresh.isRefreshing) {
                    adapter?.clear()
                }
                // Clearing the flag lets a reload be sent even while an append is still pending.
                updatingList = false
            }
            else -> {
                // Skips the rows already shown; for example, with 40 rows loaded the query gains
                // "&skip=40".
                offset = if (adapter != null) "&skip=${adapter!!.itemCount}" else ""
            }
        }

        // Get the list of events
        val route = "events?top=20$offset$options"
        // Reset before every request; only a short response sets it again.
        endOfList = false
        eventArray = ArrayList()
        if (!updatingList) {
            updatingList = true
            VolleyRestClient.performRestCall(ctx, VolleyRestClient.RequestMethod.GET, route, null,
                false, true, object : VolleyResponseHandler() {
                    override fun onResponse(
                        status: Int,
                        jsonObject: JSONObject,
                        jsonArray: JSONArray,
                        params: JSONObject?,
                    ) {
                        super.onResponse(status, jsonObject, jsonArray, params)
                        // The view was destroyed while the request was running, so the result is
                        // dropped.
                        if (_binding == null) return
                        if (status == 1) {
                            // Any page shorter than 20 ends paging; only an empty first page shows
                            // the none-found view.
                            if (jsonArray.length() == 0 || jsonArray.length() < 20) {
                                endOfList = true
                                if (listAction == 0 && jsonArray.length() == 0) {
                                    binding.recyclerEvents.visibility = View.GONE
                                    binding.layoutNoneFound.root.visibility = View.VISIBLE
                                }
                            }

                            // Process the JSON list
                            var `object`: JSONObject
                            val total: Int = jsonArray.length()
                            for (i in 0 until total) {
                                // An item that cannot be read becomes an empty JSONObject and is
                                // still turned into a model, so the row count matches the array
                                // length.
                                `object` = try {
                                    jsonArray.getJSONObject(i)
                                } catch (e: JSONException) {
                                    JSONObject()
                                }
                                val model = EventsDetailModel()
                                model.storeData(`object`)
                                eventArray.add(model)
                            }
                            if (listAction == 0) {
                                // A reload always builds a new adapter from this page rather than
                                // clearing the old one. viewWidth takes the list's width as laid
                                // out at that moment.
                                adapter = EventsListAdapter(ctx, eventArray, this@EventsListFrag)
                                adapter?.viewWidth = binding.recyclerEvents.width
                                binding.recyclerEvents.adapter = adapter
                                // When the parent asks for it, the first event is selected
                                // automatically, with no photo for a shared transition.
                                if (iEventsFragListener?.displayFirstEvent() == true && eventArray.isNotEmpty()) {
                                    iEventsFragListener?.onThreadSelected(eventArray[0], null)
                                }
                            } else {
                                adapter?.appendEvents(eventArray)
                            }
                            // Released before the label and view updates so the next scroll or
                            // refresh can request again.
                            updatingList = false
                            displayFilterList()

                            // Check if necessary to display list
                            if (adapter != null && adapter!!.itemCount > 0) {
                                if (binding.layoutNoneFound.root.visibility == View.VISIBLE) {
                                    binding.recyclerEvents.visibility = View.VISIBLE
                                    binding.layoutNoneFound.root.visibility = View.INVISIBLE
                                }
                            }

                            // Stop the swipe refresh indicator
                            binding.layoutSwipeRefresh.isRefreshing = false
                        } else {
                            // On a failed status, existing rows stay on screen; the none-found
                            // view appears only when there are no rows or no adapter.
                            updatingList = false
                            if (adapter != null && adapter!!.itemCount == 0) {
                                binding.recyclerEvents.visibility = View.INVISIBLE
                                binding.layoutNoneFound.root.visibility = View.VISIBLE
                            } else if (adapter == null) {
                                binding.recyclerEvents.visibility = View.INVISIBLE
                                binding.layoutNoneFound.root.visibility = View.VISIBLE
                            }
                            binding.layoutSwipeRefresh.isRefreshing = false
                        }
                    }
                })
        }
    }

    fun displayFilterList() {
        // Counts active filters so the " ◦ " separator goes only between entries.
        var filterCount = 0
        filterList = ""
        val filter = iEventsFragListener?.eventsFilter ?: EventsFilter()
        // Uses the same location test as the query in populateEventsList, so the label matches the
        // request.
        if (filter.lat != 0.0 && filter.lng != 0.0) {
            filterList = filterList.plus(filter.displayText)
            filterCount++
        }
        if (filter.categoryFilter != filter.defaultCategoryFilter) {
            // The category entry is the FilterItem at categoryFilter's index; with a location
            // active the label becomes "<location> ◦ <category>".
            filterList = filterList.plus(if (filterCount > 0) " ◦ " + (filter.categoryList[filter.categoryFilter] as FilterItem).title else (filter.categoryList[filter.categoryFilter] as FilterItem).title)
            filterCount++
        }
        if (filter.monthFilter != filter.defaultMonthFilter) {
            // Same pattern for the month, using monthList at the monthFilter index.
            filterList = filterList.plus(if (filterCount > 0) " ◦ " + (filter.monthList[filter.monthFilter] as FilterItem).title else (filter.monthList[filter.monthFilter] as FilterItem).title)
            filterCount++
        }
        if (filterCount == 0) {
            binding.tvFilterList.visibility = View.GONE
        } else {
            binding.tvFilterList.visibility = View.VISIBLE
            binding.tvFilterList.text = filterList

            // Format the filter text view
            binding.tvFilterList.measure(0, 0)
            // Same alignment rule as in onCreateView: start gravity when the label is wider than
            // the list, centred otherwise.
            if (binding.tvFilterList.measuredWidth > binding.recyclerEvents.width) {
                binding.tvFilterList.layoutParams =
                    FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START)
            } else {
                binding.tvFilterList.layoutParams =
                    FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL)
            }
        }
    }

    override fun getEventId(): Int {
        // Returns 0 when there is no parent listener.
        return if (iEventsFragListener != null) iEventsFragListener!!.getEventId() else 0
    }

    override fun isDualPane(): Boolean {
        // Without a parent listener the fragment acts as single-pane.
        return if (iEventsFragListener != null) iEventsFragListener!!.isDualPane() else false
    }

    /**
     * A null image from the parent or a missing parent both become an empty string, so callers
     * never get null.
     */
    override fun getEventImage(): String {
        return if (iEventsFragListener != null) {
            val image: String? = iEventsFragListener!!.getEventImage()
            image ?: ""
        } else {
            ""
        }
    }

    /**
     * Null names become an empty string, as in getEventImage.
     */
    override fun getEventName(): String {
        return if (iEventsFragListener != null) {
            val name: String? = iEventsFragListener!!.getEventName()
            name ?: ""
        } else {
            ""
        }
    }

    override fun displayEventGuests(eventName: String, eventId: Int) {
        iEventsFragListener?.displayEventGuests(eventName, eventId)
    }

    override fun onEventClicked(
        position: Int,
        event: EventsDetailModel,
        ivEventPhoto: ImageView,
    ) {
        // The parent is always told about the selection; in dual-pane mode that is the only action
        // taken.
        iEventsFragListener?.onThreadSelected(event, ivEventPhoto)
        // In single-pane mode, or with no parent, a detail fragment is built. Its transitions are
        // opened by the parent only if a listener exists.
        if (iEventsFragListener == null || !iEventsFragListener!!.isDualPane()) {
            val detailsFrag = EventsDetailFrag()
            // The name depends on the row position, for example "3_event" for the fourth row.
            detailsFrag.transitionName = "${position}_event"
            detailsFrag.exitTransition = Fade()
            detailsFrag.sharedElementEnterTransition = DetailsTransition()
            detailsFrag.enterTransition = Fade()
            // The list fades out as the detail fragment fades in and the shared photo runs
            // DetailsTransition.
            exitTransition = Fade()
            detailsFrag.sharedElementReturnTransition = DetailsTransition()
            iEventsFragListener?.openEventDetails(event, ivEventPhoto, detailsFrag)

            // Update the toolbar with the event name
            iEventsFragListener?.updateTitle(event.name)
        }
    }

    override fun displayEventWebsite(eventName: String, eventUrl: String, safeUrl: Boolean) {
        iEventsFragListener?.displayEventWebsite(eventName, eventUrl, safeUrl)
    }

    override fun onCitizenSelected(selectedCitizen: CitizensThumbsModel, position: Int) {
        iEventsFragListener?.onCitizenSelected(selectedCitizen, position)
    }

    override fun sendEnote(selectedIndex: Int) {
        iEventsFragListener?.sendEnote(selectedIndex)
    }

    override fun showFlirtsDialog(citizen: CitizensThumbsModel) {
        iEventsFragListener?.showFlirtsDialog(citizen)
    }

    override fun updateFavorite(
        vFaved: Boolean,
        memberId: Int,
        username: String,
        selectedPosition: Int,
        purgeOldest: Boolean,
    ) {
        iEventsFragListener?.updateFavorite(vFaved,
            memberId,
            username,
            selectedPosition,
            purgeOldest)
    }

    override fun updateKey(
        vKey: Boolean,
        memberId: Int,
        username: String,
        selectedPosition: Int,
        purgeOldest: Boolean,
    ) {
        iEventsFragListener?.updateKey(vKey,
            memberId,
            username,
            selectedPosition,
            purgeOldest)
    }

    override fun setCitizensStats(
        listAction: Int,
        citizensStatsArray: ArrayList<ProfileStatsModel>,
    ) {
        iEventsFragListener?.setCitizensStats(listAction, citizensStatsArray)
    }

    /**
     * Comes from the detail fragment and does nothing until the first response has built an
     * adapter.
     */
    override fun updateEventStatus(eventId: Int, statusId: Int) {
        adapter?.updateEventStatus(eventId, statusId)
    }

    companion object {
        // Debugging
        private const val LOG_TAG = "EventsListFrag"
    }
}
