/*
 * Shows an event module's activity stream in a RecyclerView, loaded from a REST endpoint 20 items
 * at a time, with pull-to-refresh and paging on scroll. populateNewsfeedList builds the request
 * URL from the module id and the parent's CitizensFilter and sends a GET. Its handler turns each
 * JSON activity into an ActivityModel through storeJsonData, then either installs a new
 * NewsfeedAdapter (action 0) or appends to the current one (action 1). The parent fragment must
 * implement IStreamListener, which supplies the filter and the reaction listener and receives the
 * adapter's navigation callbacks. The flags updatingList, endOfList and fragLoaded decide when a
 * load may start.
 */
package com.velsavo.BiggerCity.eventmodule

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.NewsfeedAdapter
import com.velsavo.BiggerCity.buzz.ActivityModel
import com.velsavo.BiggerCity.buzz.MediaItemModel
import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.databinding.FragmentEventModuleStreamBinding
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.reactions.ReactionModel
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.reactions.ReactionsDialogFragment
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.NpaLinearLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import java.text.SimpleDateFormat
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EventStreamFrag : BaseFragment(), View.OnClickListener, NewsfeedAdapter.NewsfeedListener {
    /**
     * Set in onAttach and returned by the getContext override, so any context use before attach
     * throws UninitializedPropertyAccessException.
     */
    lateinit var ctx: Context
    var adapter: NewsfeedAdapter? = null
    /**
     * The pattern has a literal 'Z'; onCreate sets the time zone to GMT so the formatter works in
     * UTC.
     */
    var format: SimpleDateFormat
    /**
     * The most recent stream GET; it is cancelled before a new one is sent and in cancelRequests.
     */
    var request: Request<*>? = null
    /**
     * Set true only after a successful stream response; onResume starts a first load only while
     * this is false.
     */
    private var fragLoaded: Boolean = false
    /**
     * When true, populateNewsfeedList fetches the single activity activityId instead of the
     * filtered module stream, and stores the response object as the only item.
     */
    var singleActivity: Boolean = false
    var activityId: String = ""
    var moduleId: Int = 0
    /**
     * Built in onCreate from moduleId, e.g. moduleId 42 gives "events/module/42/stream".
     */
    var restCall: String = ""
    override var fragName: String = ""

    /**
     * Returns the non-null context saved in onAttach, so callers here never have to handle a null
     * context.
     */
    override fun getContext(): Context {
        return ctx
    }

    /**
     * True while a stream request is in flight; populateNewsfeedList sends nothing new while it is
     * set, unless action 0 clears it first.
     */
    private var updatingList: Boolean = false
    /**
     * Set once a page comes back with fewer than 20 items, or in single activity mode; the scroll
     * listener stops paging while it is true.
     */
    private var endOfList: Boolean = false
    /**
     * Rebuilt empty by every populateNewsfeedList call and filled by storeJsonData; the handler
     * then gives it to a new adapter or appends it to the current one.
     */
    var newsfeedArray = ArrayList<ActivityModel>()

    /**
     * The parent fragment cast in onAttach; it stays null when there is no parent, and then every
     * iStreamListener?. call is skipped.
     */
    private var iStreamListener: IStreamListener? = null
    var mLayoutManager: NpaLinearLayoutManager? = null

    /**
     * Non-null only between onCreateView and onDestroyView; binding throws outside that window,
     * which is why the response handlers check _binding first.
     */
    private var _binding: FragmentEventModuleStreamBinding? = null
    private val binding get() = _binding!!

    init {
        format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.ctx = context
        // The parent must implement IStreamListener. A wrong type is rethrown with a clearer
        // message, while a NullPointerException is swallowed and leaves the listener null.
        try {
            iStreamListener = parentFragment as IStreamListener
        } catch (e: ClassCastException) {
            throw ClassCastException(
                parentFragment.toString() + " must implement BuzzListener!"
            )
        } catch (e: NullPointerException) {
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recreated view gets the adapter it already had, so the loaded list shows again without
        // a new fetch.
        if (adapter != null)
            binding.recyclerNewsfeed.adapter = adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when the fragment has no arguments, so instances should come
        // from newInstance; a missing key gives module 0.
        moduleId = requireArguments().getInt(BUNDLE_MODULE_ID, 0)
        restCall = "events/module/" + moduleId + "/stream"
        fragName = "EventModule"
        // The GMT zone matches the literal 'Z' in the pattern set in init.
        format.timeZone = TimeZone.getTimeZone("gmt")
        endOfList = false
        updatingList = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentEventModuleStreamBinding.inflate(inflater, container, false)

        val root = binding.root
        // The empty-state layout starts hidden and only appears through setBackgroundView or an
        // empty first page.
        binding.layoutNoneFound.root.visibility = View.INVISIBLE
        // Context.getColor exists from API 23; older versions use the deprecated
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            binding.layoutNoneFound.root.setBackgroundColor(context.getColor(R.color.listBackground))
        } else {
            @Suppress("DEPRECATION")
            binding.layoutNoneFound.root.setBackgroundColor(resources.getColor(R.color.listBackground))
        }
        binding.tvFilterList.visibility = View.GONE
        binding.layoutSwipeRefresh.setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorAccent,
            R.color.colorRed
        )
        // Pulls made during a load are ignored. Otherwise scrolling is turned off until the
        // response handler turns it back on, in both its success and failure paths.
        binding.layoutSwipeRefresh.setOnRefreshListener {
            if (!updatingList) {
                mLayoutManager?.setScrollEnabled(false)
                refreshList()
            }
        }

        mLayoutManager = NpaLinearLayoutManager(context)
        mLayoutManager!!.orientation = RecyclerView.VERTICAL
        binding.recyclerNewsfeed.layoutManager = mLayoutManager
        binding.recyclerNewsfeed.itemAnimator = DefaultItemAnimator()
        // Loads the next page once the last visible row reaches 80% of the list. Example: 20
        // items, first visible at 10, 6 visible: 16 >= 16, so action 1 is requested. There is no
        // paging when the list is empty or holds 1000 or more items. Repeated scroll events during
        // a load reach populateNewsfeedList, but it sends nothing while updatingList is true.
        binding.recyclerNewsfeed.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (!endOfList && mLayoutManager != null) {
                    val visibleItemCount = mLayoutManager!!.childCount
                    val totalItemCount = mLayoutManager!!.itemCount
                    val firstVisibleItemPosition = mLayoutManager!!.findFirstVisibleItemPosition()
                    if (adapter != null && adapter!!.itemCount > 0 && adapter!!.itemCount < 1000) {
                        if (visibleItemCount + firstVisibleItemPosition >= totalItemCount * 0.8) {
                            populateNewsfeedList(1)
                        }
                    }
                }
            }
        })
        // Nested scrolling is turned off so the list does not pass its scroll on to an enclosing
        // scrolling parent.
        ViewCompat.setNestedScrollingEnabled(binding.recyclerNewsfeed, false)
        // On a first creation the adapter is null, so this shows the empty-state layout; the next
        // line hides it again until a load decides.
        setBackgroundView()
        binding.layoutNoneFound.root.visibility = View.INVISIBLE
        return root
    }

    override fun onResume() {
        super.onResume()
        // Loads only while the parent reports this stream as the selected one, and only until a
        // successful load has set fragLoaded.
        if (iStreamListener?.isEventStreamSelected() == true) {
            if (!fragLoaded) {
                populateNewsfeedList(0)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so late network callbacks see null and return early.
        _binding = null
    }

    override fun onUpgradeClicked() {}
    override fun onWatchAdClicked() {}
    /**
     * A fresh load from the top, plus the parent's refresh feedback; nothing happens while a load
     * is running.
     */
    private fun refreshList() {
        if (!updatingList) {
            populateNewsfeedList(0)
            iStreamListener?.playRefresh()
        }
    }

    override fun removeFavorite(memberId: Int) {}
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Rebinds every row after a rotation or similar change, so the rows are built again with
        // values such as getParentWidth recomputed for the new configuration.
        if (adapter != null) {
            binding.recyclerNewsfeed.invalidate()
            val oldCount = adapter?.itemCount
            adapter?.notifyItemRangeChanged(0, oldCount!!)
        }
    }

    /**
     * action 0 loads the first page and replaces the adapter; action 1 loads the page after the
     * adapter's last subDate and appends it. Only 0 turns on the refresh spinner.
     */
    fun populateNewsfeedList(action: Int) {
        if (action == 0 && !binding.layoutSwipeRefresh.isRefreshing) {
            binding.layoutSwipeRefresh.isRefreshing = true
        }
        binding.layoutNoneFound.root.visibility = View.INVISIBLE
        var url: String
        var queryParams = ""
        when (action) {
            // A fresh load clears the guard, so it always goes ahead and cancels any page request
            // still in flight.
            0  ->  updatingList = false
            // Paging continues from the submit date of the adapter's last item.
            1  ->  queryParams = "&lsDate=" + adapter?.getLastSubDate()
        }

        if (singleActivity) {
            url = "stream/activity/$activityId"
        } else {
            // Example start: "events/module/42/stream?top=20&lsDate=…", with 20 as the page size,
            // which the handler also checks.
            url = restCall + "?top=20" + queryParams
            // Without a listener, or with a null filter, a default CitizensFilter is used.
            val cf = iStreamListener?.run { getCitizensFilter() } ?: CitizensFilter()
            // Each filter adds its parameter only when it differs from its unset value: "all" for
            // the tag, "0" for the string filters, 0 for ages, 0.0 for weight and height, and
            // false for the flags.
            val communityTag = if (cf.communityTagMulti != "all") {
                "&tag=" + cf.communityTagMulti
            } else {
                ""
            }
            val statusQuery = if (cf.statusFilter != "0") {
                "&sta=" + cf.statusFilter
            } else {
                ""
            }
            val lookingForQuery = if (cf.lookForFilter != "0") {
                "&lkf=" + cf.lookForFilter
            } else {
                ""
            }
            val roleQuery = if (cf.roleFilter != "0") {
                "&rol=" + cf.roleFilter
            } else {
                ""
            }
            val languageQuery = if (cf.languageFilter != "0") {
                "&lang=" + cf.languageFilter
            } else {
                ""
            }
            val onlineNowQuery = if (cf.onlyOnline) "&ons=1" else ""
            val photosQuery = if (cf.photosQuery != "0") {
                "&idx=" + cf.photosQuery
            } else {
                ""
            }
            val videosQuery = if (cf.videosQuery != "0") {
                "&vid=" + cf.videosQuery
            } else {
                ""
            }
            val buildQuery = if (cf.buildFilter != "0") {
                "&bld=" + cf.buildFilter
            } else {
                ""
            }
            val ethnicityQuery = if (cf.ethnicityFilter != "0") {
                "&eth=" + cf.ethnicityFilter
            } else {
                ""
            }
            val age1Query = if (cf.age1Query != 0) {
                "&a1=" + cf.age1Query
            } else {
                ""
            }
            val age2Query = if (cf.age2Query != 0) {
                "&a2=" + cf.age2Query
            } else {
                ""
            }
            // Doubles go in through toString, so 70.0 becomes "&w1=70.0", while exactly 0.0 leaves
            // the parameter out.
            val weight1Query = if (cf.weight1Query == 0.0) {
                ""
            } else {
                "&w1=" + cf.weight1Query
            }
            val weight2Query = if (cf.weight2Query == 0.0) {
                ""
            } else {
                "&w2=" + cf.weight2Query
            }
            val height1Query = if (cf.height1Query == 0.0) {
                ""
            } else {
                "&h1=" + cf.height1Query
            }
            val height2Query = if (cf.height2Query == 0.0) {
                ""
            } else {
                "&h2=" + cf.height2Query
            }
            val recentQuery = if (cf.onlyRecent) "&rec=1" else ""
            val travelingQuery = if (cf.onlyTraveling) "&trv=1" else ""
            // The relationship parameters apply only when rm is 2. The age must be at least 18,
            // and the tag and build must not be negative. Example: rm=2, rmAge=25, rmComTag=-1,
            // rmBuild=3 gives "&rma=25&rmb=3".
            val relationshipAdQuery = if (cf.rm == 2 && cf.rmAge >= 18) {
                "&rma=" + cf.rmAge
            } else {
                ""
            }
            val relationshipTagQuery = if (cf.rm == 2 && cf.rmComTag >= 0) {
                "&rmt=" + cf.rmComTag
            } else {
                ""
            }
            val relationshipBuildQuery = if (cf.rm == 2 && cf.rmBuild >= 0) {
                "&rmb=" + cf.rmBuild
            } else {
                ""
            }
            // The parameters are appended in this fixed order after "?top=20" and any lsDate.
            url += communityTag + statusQuery +
                lookingForQuery +
                roleQuery +
                languageQuery +
                onlineNowQuery +
                photosQuery +
                videosQuery +
                buildQuery +
                ethnicityQuery +
                age1Query + age2Query +
                weight1Query + weight2Query +
                height1Query + height2Query +
                recentQuery +
                travelingQuery +
                relationshipAdQuery +
                relationshipTagQuery +
                relationshipBuildQuery
        }
        // These resets run even when the guard below sends no request.
        endOfList = false
        newsfeedArray = ArrayList()
        if (!updatingList) {
            updatingList = true
            // A replaced request is cancelled so it cannot deliver a page after the new one.
            request?.cancel()
            request = VolleyRestClient.performRestCall(
                context,
                VolleyRestClient.RequestMethod.GET, url,
                null, false, true, object : VolleyResponseHandler() {
                    override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                        super.onResponse(status, jsonObject, jsonArray, params)

                        // View already destroyed
                        if (_binding == null) {
                            updatingList = false
                            return
                        }

                        if (status == 1) {
                            // Only a successful response resets the parent's badge count.
                            iStreamListener?.resetBadgeCount()

                            if (singleActivity) { // Single Activity
                                endOfList = true
                                storeJsonData(jsonObject)
                            } else { // Activities Array
                                // A page shorter than 20 is the last one. An empty first page
                                // clears the list and shows the empty-state layout with its icon
                                // and text.
                                if (jsonArray.length() == 0 || jsonArray.length() < 20) {
                                    endOfList = true
                                    if (action == 0 && jsonArray.length() == 0) {
                                        adapter?.clear()
                                        binding.layoutNoneFound.root.visibility = View.VISIBLE
                                        setUpNoCitizenFound()
                                        setBackgroundView()
                                    }
                                }
                                // An element that is not an object becomes an empty JSONObject. It
                                // still yields an ActivityModel with default fields, so the item
                                // count matches the array.
                                for (i in 0 until jsonArray.length()) {
                                    var activity: JSONObject
                                    try {
                                        activity = jsonArray.getJSONObject(i)
                                    } catch (e: JSONException) {
                                        activity = JSONObject() // Activity
                                    }
                                    storeJsonData(activity)
                                } // Foreach
                            } // Multiple
                            // A first page replaces the adapter with one built on the new list;
                            // with no listener, no adapter is installed.
                            if (action == 0) { // Default Newsfeed
                                if (iStreamListener != null) {
                                    adapter = NewsfeedAdapter(
                                        context,
                                        iStreamListener!!.getIReactionListener(),
                                        newsfeedArray,
                                        this@EventStreamFrag
                                    )
                                    binding.recyclerNewsfeed.adapter = adapter
                                }
                            } else {
                                adapter?.appendActions(newsfeedArray)
                            }
                            // Hides the empty-state layout again when items have arrived while it
                            // was showing.
                            if (jsonArray.length() > 0 && binding.layoutNoneFound.root.visibility == View.VISIBLE) {
                                setBackgroundView()
                            }
                            // The success path ends by releasing the guard, showing the filter
                            // summary, marking the fragment loaded, stopping the spinner and
                            // turning scrolling back on.
                            updatingList = false
                            displayFilterList()
                            fragLoaded = true
                            binding.layoutSwipeRefresh.isRefreshing = false
                            mLayoutManager?.setScrollEnabled(true)
                        } else {
                            // On failure the current adapter and fragLoaded stay as they were, so
                            // a fragment that never loaded retries in onResume.
                            mLayoutManager?.setScrollEnabled(true)
                            updatingList = false
                            if (action == 0) {
                                setBackgroundView()
                            }
                            binding.layoutSwipeRefresh.isRefreshing = false
                        }
                    }
                })
        } // Updating List
    }

    /**
     * Reads every field in its own try, so a missing or mistyped key leaves only that field at its
     * ActivityModel default. The model is appended to newsfeedArray even when every read fails;
     * only a null object is skipped.
     */
    fun storeJsonData(jsonData: JSONObject?) {
        if (jsonData == null) {
            return
        }
        val am = ActivityModel()
        try {
            am.id = jsonData.getInt("id")
        } catch (ignored: JSONException) {
        }
        try {
            am.memberId = jsonData.getInt("memberId")
        } catch (ignored: JSONException) {
        }
        try {
            am.username = jsonData.getString("username")
        } catch (ignored: JSONException) {
        }
        try {
            am.indexPhoto = jsonData.getString("indexPhoto")
        } catch (ignored: JSONException) {
        }
        try {
            am.onlineStatusId = jsonData.getInt("onlineStatusId")
        } catch (ignored: JSONException) {
        }
        try {
            am.actionKey = jsonData.getString("actionKey")
        } catch (ignored: JSONException) {
        }
        try {
            am.displayData = jsonData.getString("displayData")
        } catch (ignored: JSONException) {
        }
        try {
            am.displayCount = jsonData.getInt("displayCount")
        } catch (ignored: JSONException) {
        }
        try {
            // A missing or non-array "photos" key leaves am.photos at its default rather than an
            // empty list.
            val photos = jsonData.getJSONArray("photos")
            val photoArray = ArrayList<MediaItemModel>()
            for (i in 0 until photos.length()) {
                val mediaItemModel = MediaItemModel() // Media Items
                // Each field fetches element i again. If the element is not an object, all four
                // reads fail, yet a default MediaItemModel is still added, so positions stay
                // aligned.
                try {
                    mediaItemModel.id = photos.getJSONObject(i).getInt("id")
                } catch (ignored: JSONException) {
                }
                try {
                    mediaItemModel.item = photos.getJSONObject(i).getString("item")
                } catch (ignored: JSONException) {
                }
                try {
                    mediaItemModel.t = photos.getJSONObject(i).getString("t")
                } catch (ignored: JSONException) {
                }
                try {
                    mediaItemModel.isIndex = photos.getJSONObject(i).getBoolean("isIndex")
                } catch (ignored: JSONException) {
                }
                photoArray.add(mediaItemModel)
            } // Forloop photos
            am.photos = photoArray // Photos

        } catch (ignored: JSONException) {
        } catch (e: NullPointerException) {
        }
        try {
            // Parsed in the same way as photos, into am.videos.
            val videos = jsonData.getJSONArray("videos")
            val videoArray = ArrayList<MediaItemModel>()
            for (i in 0 until videos.length()) {
                val mediaItemModel = MediaItemModel() // Media Items
                try {
                    mediaItemModel.id = videos.getJSONObject(i).getInt("id")
                } catch (ignored: JSONException) {
                }
                try {
                    mediaItemModel.item = videos.getJSONObject(i).getString("item")
                } catch (ignored: JSONException) {
                }
                try {
                    mediaItemModel.t = videos.getJSONObject(i).getString("t")
                } catch (ignored: JSONException) {
                }
                try {
                    mediaItemModel.isIndex = videos.getJSONObject(i).getBoolean("isIndex")
                } catch (ignored: JSONException) {
                }
                videoArray.add(mediaItemModel)
            } // Forloop video
            am.videos = videoArray // Videos

        } catch (ignored: JSONException) {
        } catch (e: NullPointerException) {
        }
        try {
            // The live items come from the "litems" key, parsed in the same way as photos.
            val liveitems = jsonData.getJSONArray("litems")
            val liveItemsArray = ArrayList<MediaItemModel>()
            for (i in 0 until liveitems.length()) {
                val mediaItemModel = MediaItemModel() // Media Items
                try {
                    mediaItemModel.id = liveitems.getJSONObject(i).getInt("id")
                } catch (ignored: JSONException) {
                }
                try {
                    mediaItemModel.item = liveitems.getJSONObject(i).getString("item")
                } catch (ignored: JSONException) {
                }
                try {
                    mediaItemModel.t = liveitems.getJSONObject(i).getString("t")
                } catch (ignored: JSONException) {
                }
                try {
                    mediaItemModel.isIndex = liveitems.getJSONObject(i).getBoolean("isIndex")
                } catch (ignored: JSONException) {
                }
                liveItemsArray.add(mediaItemModel)
            }

            am.litems = liveItemsArray

        } catch (ignored: JSONException) {
        } catch (e: NullPointerException) {
        }
        try {
            am.subDate = jsonData.getString("subDate") // Submit Date
        } catch (ignored: JSONException) {
        }
        try {
            am.reactTypes = jsonData.getString("reactTypes") // Reaction Types
        } catch (ignored: JSONException) {
        }
        try {
            am.reactTotal = jsonData.getInt("reactTotal") // Reaction Total
        } catch (ignored: JSONException) {
        }
        try {
            // The current member's own reaction, stored through the setter.
            am.setvReact(jsonData.getInt("vReact")) // Current Member Reaction
        } catch (ignored: JSONException) {
        }
        try {
            am.reactItemId = jsonData.getInt("reactItemId") // Reaction Item ID
        } catch (ignored: JSONException) {
        }
        newsfeedArray.add(am) // Add To Newsfeed Array
    }

    /**
     * Returns the longer side of the list in landscape and the shorter side otherwise. Example:
     * 1080x1920 in portrait gives 1080, and 1920x1080 in landscape gives 1920. It returns 0 when
     * there is no view.
     */
    override fun getParentWidth(): Int {
        _binding?.recyclerNewsfeed?.let {
            return if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (it.height < it.width) it.width else it.height
            } else {
                if (it.width < it.height) it.width else it.height
            }
        }

        return 0
    }

    /**
     * Callbacks the parent fragment must provide: the filter, the selection state, the reaction
     * listener, badge and refresh hooks, and navigation.
     */
    interface IStreamListener {

        /**
         * May return null, in which case callers fall back to a default CitizensFilter.
         */
        fun getCitizensFilter(): CitizensFilter?
        fun isEventStreamSelected(): Boolean
        fun getIReactionListener(): ReactionView.IReactionListener
        fun resetBadgeCount()
        fun playRefresh()
        fun viewProfile(memberId: Int)
        fun viewVideo(mediaItem: MediaItemModel, memberId: Int, arrayIndex: Int, dsc: Boolean)
        fun viewPhoto(mediaItem: MediaItemModel, mediaReactionModel: MediaReactionModel, memberId: Int, promoLink: String, arrayIndex: Int, dsc: Boolean)
    }

    override fun onClick(view: View) { /* Do Nothing */
    }

    /**
     * The argument must be non-null whenever an adapter exists, since it is asserted before being
     * passed on.
     */
    fun updateReaction(mediaReactionModel: MediaReactionModel?) {
        adapter?.updateReaction(mediaReactionModel!!)
    }

    override fun viewProfile(memberId: Int) {
        iStreamListener?.viewProfile(memberId)
    }

    override fun viewVideo(mediaItem: MediaItemModel, memberId: Int, arrayIndex: Int, dsc: Boolean) {
        // Forwards to the parent with dsc always false, whatever the adapter passed.
        iStreamListener?.viewVideo(mediaItem, memberId, arrayIndex, false)
    }

    override fun viewPhoto(mediaItem: MediaItemModel, mediaReactionModel: MediaReactionModel, memberId: Int, promoLink: String, arrayIndex: Int, dsc: Boolean) {
        // Like viewVideo, dsc is always forwarded as false.
        iStreamListener?.viewPhoto(mediaItem, mediaReactionModel, memberId, promoLink, arrayIndex, false)
    }

    override fun viewSurvey(id: Int) { /* Do Nothing */
    }

    override fun viewForum(id: Int) { /* Do Nothing */
    }

    override fun openEventModule(tabName: String) { /* Do Nothing */
    }

    override fun viewEvent(eventId: Int, eventName: String) { /* Do Nothing */
    }

    /**
     * Returns the button layout of the row at index when that row is currently bound as a
     * NewsfeedItemViewHolder. Otherwise it returns a new detached RelativeLayout, so callers
     * always get a non-null view.
     */
    fun getButtonLayout(index: Int): RelativeLayout {
        val layoutButton: RelativeLayout
        layoutButton = if (binding.recyclerNewsfeed.findViewHolderForAdapterPosition(index) is NewsfeedAdapter.NewsfeedItemViewHolder) {
            val vh = binding.recyclerNewsfeed.findViewHolderForAdapterPosition(index) as NewsfeedAdapter.NewsfeedItemViewHolder
            vh.getButtonLayout()
        } else {
            RelativeLayout(context)
        }
        return layoutButton
    }

    /**
     * Updates the visible row's button first, then posts the reaction. On success the item's
     * reaction fields are updated from the reply, and on failure the row redraws from its model,
     * which that path leaves unchanged.
     */
    override fun didSelectReaction(reactionModel: ReactionModel?, index: Int, id: Int) {
        if (reactionModel == null) {
            return
        }
        if (binding.recyclerNewsfeed.findViewHolderForAdapterPosition(index) is NewsfeedAdapter.NewsfeedItemViewHolder) {
            val vh = binding.recyclerNewsfeed.findViewHolderForAdapterPosition(index) as NewsfeedAdapter.NewsfeedItemViewHolder
            vh.updateReactionButton(reactionModel.id)
        }
        val reactionParams = JSONObject()
        reactionParams.put("reactType", reactionModel.id)
        reactionParams.put("itemType", 0)
        reactionParams.put("itemId", id)
        // Without an adapter an empty ActivityModel is used, so no media keys are added.
        val actionItem: ActivityModel = adapter?.getItem(index) ?: ActivityModel()
        // The two action keys select the media type, 2 for videos and 1 for photos, followed by
        // exactly four mediaItemID slots padded with 0. Example: videos with ids 11 and 12 give
        // mediaItemID0=11, mediaItemID1=12, mediaItemID2=0, mediaItemID3=0; media past the fourth
        // item are not sent.
        if (actionItem.actionKey.contains("A1101") || actionItem.actionKey.contains("A1102")) {
            if (actionItem.actionKey.contains("A1102")) {
                reactionParams.put("mediaItemType", 2)
                for (i in 0..3) {
                    val mediaItemID = "mediaItemID$i"
                    if (i < actionItem.videos.size) {
                        reactionParams.put(mediaItemID, actionItem.videos[i].id)
                    } else {
                        reactionParams.put(mediaItemID, 0)
                    }
                }
            } else {
                reactionParams.put("mediaItemType", 1)
                for (i in 0..3) {
                    val mediaItemID = "mediaItemID$i"
                    if (actionItem.photos.isNotEmpty() && i < actionItem.photos.size) {
                        reactionParams.put(mediaItemID, actionItem.photos[i].id)
                    } else {
                        reactionParams.put(mediaItemID, 0)
                    }
                }
            }
        }
        VolleyCache.enableSkip(-1)
        Utilities.playReactionVibrate(context)
        VolleyRestClient.performRestCall(
            context,
            VolleyRestClient.RequestMethod.POST, "reactions",
            reactionParams, false, true, object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)

                    // View already destroyed
                    if (_binding == null) {
                        return
                    }

                    if (status == 1) {
                        try {
                            // Looks the item up by index again when the reply arrives, and each
                            // field is updated independently if its key is present.
                            val actionModel = adapter?.getItem(index)
                            if (actionModel != null) {
                                actionModel.setvReact(jsonObject.getInt("vReact"))
                            }
                        } catch (ignored: JSONException) {
                        }
                        try {
                            val actionModel = adapter?.getItem(index)
                            actionModel?.reactTypes = jsonObject.getString("reactTypes")
                        } catch (ignored: JSONException) {
                        }
                        try {
                            val actionModel = adapter?.getItem(index)
                            actionModel?.reactTotal = jsonObject.getInt("reactTotal")
                        } catch (ignored: JSONException) {
                        }
                        if (binding.recyclerNewsfeed.findViewHolderForAdapterPosition(index) is NewsfeedAdapter.NewsfeedItemViewHolder) {
                            val vh = binding.recyclerNewsfeed.findViewHolderForAdapterPosition(index) as NewsfeedAdapter.NewsfeedItemViewHolder
                            vh.updateReactionViews()
                        }
                    } else {
                        if (binding.recyclerNewsfeed.findViewHolderForAdapterPosition(index) is NewsfeedAdapter.NewsfeedItemViewHolder) {
                            val vh = binding.recyclerNewsfeed.findViewHolderForAdapterPosition(index) as NewsfeedAdapter.NewsfeedItemViewHolder
                            vh.updateReactionViews() // Display Error Reaction
                        }
                    }
                }
            })
    }

    override fun displayReactionsDialog(itemId: String, itemType: String) {
        ReactionsDialogFragment.newInstance(itemId, itemType).show(childFragmentManager, "ReactionsDialogFragment")
    }

    fun setUpNoCitizenFound() {
        // Binding or context failures while the view or fragment is going away are swallowed.
        try {
            binding.layoutNoneFound.ivIcon.setImageResource(R.drawable.ic_activity_large)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                binding.layoutNoneFound.tvHeader.setTextColor(context.getColor(R.color.colorPrimaryText))
            } else {
                @Suppress("DEPRECATION")
                binding.layoutNoneFound.tvHeader.setTextColor(resources.getColor(R.color.colorPrimaryText))
            }
            binding.layoutNoneFound.tvInfo.text = Utilities.getLocalizedString(context, R.string.filter_try_again_later)
        } catch (ignored: NullPointerException) {
        } catch (ignored: IllegalStateException) {
        }
    }

    fun setBackgroundView() {
        // Shows the empty-state layout when there is no adapter or it holds no items, and hides it
        // otherwise.
        if (adapter == null || adapter!!.itemCount == 0) {
            binding.layoutNoneFound.root.visibility = View.VISIBLE
            if (adapter != null) {
                val oldCount = adapter!!.itemCount
                adapter!!.clear()
                adapter!!.notifyItemRangeChanged(0, oldCount)
            }
        } else {
            binding.layoutNoneFound.root.visibility = View.INVISIBLE
        }
    }

    /**
     * Shows the active filters as text above the list, or hides that text when there are none.
     */
    fun displayFilterList() {
        val context = context
        val cf = iStreamListener?.run { getCitizensFilter() } ?: CitizensFilter()
        var filterList = Utilities.getFilterList(context, cf, fragName)
        // The list must not be null, since it is asserted. Its final three characters are dropped
        // before display.
        if (filterList!!.isNotEmpty()) {
            filterList = filterList.substring(0, filterList.length - 3)
            binding.tvFilterList.visibility = View.VISIBLE
            binding.tvFilterList.text = filterList
            // The text is measured unconstrained: when it is wider than the list it is aligned to
            // the start, otherwise it is centered.
            binding.tvFilterList.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val layoutParams = if (binding.tvFilterList.measuredWidth > binding.recyclerNewsfeed.width) {
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START)
            } else {
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL)
            }
            binding.tvFilterList.layoutParams = layoutParams
        } else {
            binding.tvFilterList.visibility = View.GONE
        }
    }

    /**
     * Loads when the fragment becomes selected but has no items yet; a filled list is kept.
     */
    fun onFragSelected() {
        if (adapter == null || adapter!!.itemCount == 0) {
            populateNewsfeedList(0)
        } else { /* Do Nothing */
        }
    }

    fun cancelRequests() {
        // A cancelled request gets no reply, so the list loads again in onResume.
        if (request?.hasHadResponseDelivered() == false) fragLoaded = false
        request?.cancel()
    }

    val mainLayout: RelativeLayout
        get() = if (_binding != null) binding.layoutMain else RelativeLayout(context)

    companion object {
        const val BUNDLE_INDEX = "BuzzFragBundleIndex"
        // Key under which newInstance stores the module id and from which onCreate reads it.
        const val BUNDLE_MODULE_ID = "EventModuleIdBundleFragName"
        private const val LOG_TAG = "EventStreamFrag"

        // Creates the fragment with its module id in the arguments, as onCreate requires.
        fun newInstance(moduleId: Int): EventStreamFrag {
            val frag = EventStreamFrag()
            val args = Bundle()
            args.putInt(BUNDLE_MODULE_ID, moduleId)
            frag.arguments = args
            return frag
        }
    }

}
