/*
 * Shows a feed of photos from the "stream/photos/topnew" endpoint in a justified grid, narrowed by
 * the filter that the grandparent fragment supplies through IBuzzListener. onCreateView wires up
 * swipe-to-refresh, the scroll listener and the refresh button, then calls populateList.
 * populateList builds a query string from the filter, sends one GET at a time, turns each JSON
 * element into a PhotoModel, and binds a new NewHotAdapter and GreedoLayoutManager pair. The flags
 * updatingList and refreshClicked, plus loadDate, are shared by these paths: they stop overlapping
 * requests, delay a refresh until the grid is back at the top, and decide when the refresh button
 * may appear.
 */
package com.velsavo.BiggerCity.buzz

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.fivehundredpx.greedolayout.GreedoLayoutManager
import com.fivehundredpx.greedolayout.GreedoSpacingItemDecoration
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.NewHotAdapter
import com.velsavo.BiggerCity.citizens.CitizensGridFrag
import com.velsavo.BiggerCity.databinding.FragmentNewsfeedBinding
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements NewHotAdapter.NewHotListener so that taps in the grid come back here and are handed
 * on to the IBuzzListener.
 */
class NewHotFrag : BaseFragment(), NewHotAdapter.NewHotListener {
    /**
     * The binding is only valid between onCreateView and onDestroyView, and the getter below
     * throws outside that window. Callbacks that can fire later check _binding first.
     */
    private var _binding: FragmentNewsfeedBinding? = null
    private val binding get() = _binding!!

    /**
     * Captured in onAttach and returned by the getContext override. It is never cleared, so the
     * many context!! calls here get this value.
     */
    lateinit var ctx: Context
    /**
     * The in-flight call is kept so that the next populateList can cancel it before sending a new
     * one.
     */
    var request: Request<*>? = null
    var adapter: NewHotAdapter? = null
    /**
     * Replaced together with the adapter on every successful response, because each manager is
     * built from the adapter it lays out.
     */
    var mLayoutManager: GreedoLayoutManager? = null
    /**
     * A new list is made on each populateList. The response fills it and it becomes the backing
     * list of the new adapter.
     */
    var newHotArray = ArrayList<PhotoModel>()

    var format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")

    private var iBuzzListener: IBuzzListener? = null
    /**
     * Set when the refresh button is pressed while the grid is scrolled down. The scroll listener
     * then refreshes once item 0 becomes the first visible item.
     */
    private var refreshClicked = false
    /**
     * True while a request is pending. refreshList and populateList will not start another one,
     * and every response path sets it back to false.
     */
    private var updatingList = false
    private var endOfList = false
    /**
     * Read from R.bool.isTablet. Tablets always get the 300dp row height, whatever the
     * orientation.
     */
    private var tablet = false
    /**
     * Time of the last load started from an empty list. updateRefreshView keeps the refresh button
     * hidden for 300000 ms (five minutes) after it.
     */
    private var loadDate = Date()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        // The listener must be the parent's parent fragment. A missing grandparent yields null,
        // and a grandparent that does not implement IBuzzListener makes onAttach throw with a
        // message naming it.
        iBuzzListener = try {
            parentFragment?.parentFragment as IBuzzListener?
        } catch (e: ClassCastException) {
            throw ClassCastException(
                parentFragment?.parentFragment.toString() + " must implement BuzzListener!"
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Time may have passed the five-minute mark while the fragment was paused, so the refresh
        // button's visibility is checked again here.
        updateRefreshView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        endOfList = false
        updatingList = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentNewsfeedBinding.inflate(inflater, container, false)
        val rootView = binding.root

        /* Set initial visibilities */
        binding.layoutNoneFound.root.visibility = View.INVISIBLE
        // Context.getColor(int) exists only from API 23 (M). Older devices use the deprecated
        // Resources.getColor.
        binding.layoutNoneFound.root.setBackgroundColor(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requireContext().getColor(R.color.listBackground)
            else
                @Suppress("DEPRECATION")
                resources.getColor(R.color.listBackground)
        )

        /* Set up filter list */
        tablet = resources.getBoolean(R.bool.isTablet)

        // Stays hidden until displayFilterList finds at least one active filter. Tapping it asks
        // the listener to open the filter controls.
        binding.tvFilterList.visibility = View.GONE
        binding.tvFilterList.isClickable = true
        binding.tvFilterList.setOnClickListener { iBuzzListener?.filterButtonPressed() }

        /* Set up RecyclerView */
        binding.layoutSwipeRefresh!!.setColorSchemeResources(
            R.color.colorPrimary, R.color.colorAccent, R.color.colorRed
        )
        // Does nothing while a load is running, because refreshList checks updatingList.
        binding.layoutSwipeRefresh!!.setOnRefreshListener { refreshList() }
        binding.recyclerNewsfeed.itemAnimator = DefaultItemAnimator()
        binding.recyclerNewsfeed.addItemDecoration(
            GreedoSpacingItemDecoration(Utilities.dpToPx(1))
        )
        binding.recyclerNewsfeed.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(rv, dx, dy)
                // A deferred refresh runs as soon as the grid reaches item 0. The return skips the
                // button update for that event.
                if (refreshClicked) {
                    if (mLayoutManager != null && mLayoutManager!!.findFirstVisibleItemPosition() == 0) {
                        refreshClicked = false
                        refreshList()
                        return
                    }
                }

                // Scrolling up (dy < 0) shows the listener's button and scrolling down hides it.
                // The fabIsShown checks stop the same change from being requested twice.
                iBuzzListener?.let {
                    if (dy < 0 && !it.fabIsShown())
                        it.updateFab(true)
                    else if (dy > 0 && it.fabIsShown())
                        it.updateFab(false)
                }
            }

        })

        /* Make sure the none found layout is invisible */
        setBackgroundView(CitizensGridFrag.BackgroundViewType.NONE)
        binding.layoutGetLocation.root.visibility = View.GONE

        /* Get popular media items from server */
        ViewCompat.setNestedScrollingEnabled(binding.recyclerNewsfeed, false)
        // Runs before onViewCreated. On a first creation the adapter is still null, so the grid is
        // bound later in the response callback.
        populateList()

        /* Hide Refresh Button */
        binding.fabRefresh.hide()
        // Starts the spinner and hides the button. If the grid has items and is not at the top, it
        // scrolls up and leaves the refresh to the scroll listener through refreshClicked;
        // otherwise, or with no adapter at all, it refreshes at once.
        binding.fabRefresh.setOnClickListener {
            _binding?.layoutSwipeRefresh?.post { _binding?.layoutSwipeRefresh?.isRefreshing = true }
            updateRefreshView(true)
            val firstPos = mLayoutManager?.findFirstVisibleItemPosition() ?: 0
            adapter?.run {
                if (itemCount > 0 && firstPos != 0) {
                    refreshClicked = true
                    // The scroll events that follow reach the listener set above, which calls
                    // refreshList once position 0 is the first visible item.
                    binding.recyclerNewsfeed.smoothScrollBy(0, -1000)
                    binding.recyclerNewsfeed.scrollToPosition(0)
                } else  refreshList()
            } ?: refreshList()
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view is released here, but adapter and mLayoutManager stay set. That is why
        // onViewCreated can rebind an adapter that survived from an earlier view.
        _binding = null
    }

    /**
     * Clears what is shown and loads again, then tells the listener to play its refresh effect.
     * When a load is already running, the whole call is skipped.
     */
    fun refreshList() {
        if (!updatingList) {
            adapter?.clear()
            populateList()
            iBuzzListener?.playRefresh()
        }
    }

    /**
     * Only does work when the fragment instance kept an adapter from an earlier view. It needs a
     * new GreedoLayoutManager because that manager is tied to the adapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /* Set adapter */
        adapter?.let {
            mLayoutManager = GreedoLayoutManager(it)
            binding.recyclerNewsfeed.layoutManager = mLayoutManager
            binding.recyclerNewsfeed.adapter = it
            setMaxRowHeight()
        }
    }

    /**
     * Returns the Context captured in onAttach instead of the framework's value, with a non-null
     * type.
     */
    override fun getContext(): Context {
        return ctx
    }

    /**
     * The button is shown only when all three hold: it is not forced hidden, more than 300000 ms
     * have passed since loadDate, and the adapter has items. For example, 4 minutes after a load
     * it stays hidden; after 6 minutes with 20 items it shows.
     */
    fun updateRefreshView(forceHideView: Boolean = false) {
        // Can be called while there is no view, for example from onResume paths or delayed
        // callbacks, so it returns early then.
        if (_binding == null) return

        if (forceHideView ||
            (Date().time - loadDate.time <= 300000L) ||
            (adapter == null || adapter!!.itemCount == 0)
        ) {
            if (binding.fabRefresh.isShown) binding.fabRefresh.hide()
        } else {
            if (!binding.fabRefresh.isShown) binding.fabRefresh.show()
        }
    }

    /**
     * Waits for the next global layout, then 100 ms more, before reapplying the row height,
     * jumping to the top and redrawing. The listener removes itself, so each call acts once.
     */
    fun reloadTable() {
        if (adapter == null) return

        val vto: ViewTreeObserver = binding.recyclerNewsfeed.viewTreeObserver ?: return
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                val handler = Handler()
                handler.postDelayed({
                    setMaxRowHeight()
                    mLayoutManager?.scrollToPosition(0)
                    adapter?.notifyDataSetChanged()
                }, 100)

                val vto: ViewTreeObserver? = binding.recyclerNewsfeed!!.viewTreeObserver
                vto?.removeOnGlobalLayoutListener(this)
            }

        })
    }

    /**
     * Tablets and any portrait device get a 300dp maximum row height. Only phones in landscape get
     * 200dp.
     */
    fun setMaxRowHeight() {
        if (tablet || resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE)
            mLayoutManager?.setMaxRowHeight(Utilities.dpToPx(300))
        else mLayoutManager?.setMaxRowHeight(Utilities.dpToPx(200))
    }

    fun onFragSelected() {
        // A reload happens only when nothing is loaded yet, so switching back to this tab keeps
        // the current items.
        if (adapter == null || adapter?.itemCount == 0) populateList()
    }

    private fun populateList() {
        // Skips loading when the listener names a different active fragment. An empty name puts no
        // limit on loading, and fragName is "new_and_hot".
        if (iBuzzListener != null && iBuzzListener!!.getFragName().isNotEmpty() && iBuzzListener!!.getFragName() != fragName)
            return

        // A load that starts from an empty list fetches the filter values, restarts the
        // five-minute timer, hides the refresh button and shows the spinner.
        if (adapter == null || adapter!!.itemCount == 0) {
            iBuzzListener?.retrieveFiltersValues()
            loadDate = Date()
            updateRefreshView(true)
            if (!binding.layoutSwipeRefresh!!.isRefreshing) binding.layoutSwipeRefresh?.isRefreshing =
                true
        }

        binding.layoutNoneFound.root.visibility = View.INVISIBLE

        // With an empty adapter the pending flag is cleared, so the request below is sent and any
        // older one is cancelled. The spinner was just turned on above, so the inner clear only
        // runs if that setting did not take.
        if (adapter == null || adapter!!.itemCount == 0) {
            if (!binding.layoutSwipeRefresh!!.isRefreshing) {
                adapter?.clear()
                adapter?.notifyDataSetChanged()
            }
            updatingList = false
        }

        // With no listener, a new CitizensFilter is used as the filter.
        val cf: CitizensFilter = iBuzzListener?.getCitizensFilter() ?: CitizensFilter()

        /* Build query string from the active filters */
        val query = ((if (cf.communityTagMulti != "any") "&tag=" + cf.communityTagMulti else "")
                + (if (cf.buildFilter != "0") "&bld=" + cf.buildFilter else "")
                + (if (cf.ethnicityFilter != "0") "&eth=" + cf.ethnicityFilter else "")
                + (if (cf.age1Query != 0 && cf.age2Query != 0) "&a1=" + cf.age1Query else "")
                + (if (cf.age1Query != 0 && cf.age2Query != 0) "&a2=" + cf.age2Query else "")
                + (if (cf.weight1Query == 0.0 || cf.weight2Query == 0.0) "" else "&w1=" + cf.weight1Query)
                + (if (cf.weight1Query == 0.0 || cf.weight2Query == 0.0) "" else "&w2=" + cf.weight2Query)
                + (if (cf.height1Query == 0.0 || cf.height2Query == 0.0) "" else "&h1=" + cf.height1Query)
                + if (cf.height1Query == 0.0 || cf.height2Query == 0.0) "" else "&h2=" + cf.height2Query)

        val apiRequest = "stream/photos/topnew"
        val qs = if (query.isNotEmpty()) "?$query" else ""

        // Every call starts a new list, even when the request itself is skipped further down.
        endOfList = false
        newHotArray = ArrayList()

        // Only one request is made at a time. The previous one, if any, is cancelled before the
        // new one is stored.
        if (!updatingList) {
            updatingList = true
            request?.cancel()
            request =
                VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.GET, "$apiRequest$qs", null, false, true, object : VolleyResponseHandler() {

                    override fun onResponse(
                        status: Int,
                        jsonObject: JSONObject,
                        jsonArray: JSONArray,
                        params: JSONObject?
                    ) {
                        super.onResponse(status, jsonObject, jsonArray, params)
                        // The view was destroyed while the call was pending. The result is
                        // dropped, but the flag is cleared so a later load can start.
                        if (_binding == null) {
                            updatingList = false
                            return
                        }
                        // A status of 1 takes the parsing path; any other status goes to the else
                        // branch.
                        if (status == 1) {

                            // An empty result fills the none-found layout with this feed's icon
                            // and text. setBackgroundView(NO_CITIZENS) also empties any existing
                            // adapter.
                            if (jsonArray.length() == 0) {
                                endOfList = true
                                binding.layoutNoneFound.root.visibility = View.VISIBLE
                                setUpNoCitizenFound()
                                setBackgroundView(CitizensGridFrag.BackgroundViewType.NO_CITIZENS)
                            }

                            // A non-empty result hides the none-found layout left over from an
                            // earlier empty load.
                            if (jsonArray.length() > 0 && binding.layoutNoneFound.root.visibility == View.VISIBLE)
                                setBackgroundView(CitizensGridFrag.BackgroundViewType.NONE)

                            // Each field is read on its own, so a missing or mistyped key leaves
                            // only that field at its PhotoModel default. An element that is not an
                            // object becomes an empty JSONObject, and a default PhotoModel is
                            // still added for it.
                            for (i in 0 until jsonArray.length()) {
                                var obj = JSONObject()
                                try {
                                    obj = jsonArray.getJSONObject(i)
                                } catch (e: JSONException) {
                                }

                                val photoModel = PhotoModel()
                                try {
                                    photoModel.viewerMemberId = obj.getInt("viewerMemberId")
                                } catch (e: JSONException) {
                                }
                                try {
                                    photoModel.memberId = obj.getInt("memberId")
                                } catch (e: JSONException) {
                                }
                                try {
                                    photoModel.username = obj.getString("username")
                                } catch (e: JSONException) {
                                }
                                try {
                                    photoModel.indexPhoto = obj.getString("indexPhoto")
                                } catch (e: JSONException) {
                                }
                                try {
                                    photoModel.photoId = obj.getInt("photoId")
                                } catch (e: JSONException) {
                                }
                                try {
                                    photoModel.filename = obj.getString("filename")
                                } catch (e: JSONException) {
                                }
                                try {
                                    photoModel.isIndex = obj.getBoolean("isIndex")
                                } catch (e: JSONException) {
                                }
                                try {
                                    photoModel.width = obj.getInt("width")
                                } catch (e: JSONException) {
                                }
                                try {
                                    photoModel.height = obj.getInt("height")
                                } catch (e: JSONException) {
                                }
                                try {
                                    photoModel.reactTypes = obj.getString("reactTypes")
                                } catch (e: JSONException) {
                                }
                                try {
                                    photoModel.reactTotal = obj.getInt("reactTotal")
                                } catch (e: JSONException) {
                                }
                                try {
                                    photoModel.vReact = obj.getInt("vReact")
                                } catch (e: JSONException) {
                                }
                                try {
                                    photoModel.t = obj.getString("t")
                                } catch (e: JSONException) {
                                }
                                // A missing or invalid "dsc" becomes false explicitly.
                                photoModel.dsc = try {
                                    obj.getBoolean("dsc")
                                } catch (e: JSONException) {
                                    false
                                }

                                newHotArray.add(photoModel)
                            }

                            // A new adapter and layout manager replace the old ones on every
                            // success, instead of updating them in place.
                            adapter = NewHotAdapter(context!!, newHotArray, this@NewHotFrag)
                            mLayoutManager = GreedoLayoutManager(adapter)

                            if (_binding != null) {
                                binding.recyclerNewsfeed.layoutManager = mLayoutManager
                                binding.recyclerNewsfeed.adapter = adapter
                                binding.layoutSwipeRefresh!!.isRefreshing = false

                                displayFilterList()
                            }

                            // Applied after the manager is replaced, because the new
                            // GreedoLayoutManager starts without this app's row limit.
                            setMaxRowHeight()
                            updatingList = false
                        } else {
                            // On failure the flag is cleared and the spinner stopped. The
                            // none-found layout appears only if nothing is listed, and showing it
                            // also empties the adapter.
                            updatingList = false
                            if (adapter != null) {
                                if (adapter!!.itemCount == 0)
                                    setBackgroundView(CitizensGridFrag.BackgroundViewType.NO_CITIZENS)
                            } else setBackgroundView(CitizensGridFrag.BackgroundViewType.NO_CITIZENS)
                            binding.layoutSwipeRefresh!!.isRefreshing = false
                        }
                    }
                })
        }
    }

    /**
     * Forwards the tap to the listener. With no listener, nothing happens.
     */
    override fun viewProfile(memberId: Int) {
        iBuzzListener?.viewProfile(memberId)
    }

    override fun viewPhoto(
        mediaItem: MediaItemModel,
        mediaReactionModel: MediaReactionModel,
        memberId: Int,
        promoLink: String,
        arrayIndex: Int,
        dsc: Boolean
    ) {
        iBuzzListener?.viewPhoto(
            mediaItem,
            mediaReactionModel,
            memberId,
            promoLink,
            arrayIndex,
            dsc
        )
    }

    /**
     * Jumps to the top at once, with no animation, and only if there are items.
     */
    fun tabReselected() {
        if (adapter != null && adapter!!.itemCount > 0) {
            mLayoutManager?.scrollToPositionWithOffset(0, 0)
        }
    }

    /**
     * Compared with the listener's getFragName() in populateList to decide whether this feed
     * should load.
     */
    val fragName: String
        get() = "new_and_hot"

    fun updateReaction(mediaReactionModel: MediaReactionModel) {
        // The adapter applies the changed reaction to the matching item.
        adapter?.updateReaction(mediaReactionModel)
    }

    /**
     * Fills the none-found layout with this feed's icon, header and "try again later" text. Text
     * colour uses the same API 23 split as in onCreateView.
     */
    fun setUpNoCitizenFound() {
        val iv = binding.layoutNoneFound.ivIcon
        iv.setImageResource(R.drawable.ic_activity_large)

        val tv1 = binding.layoutNoneFound.tvHeader
        tv1.setTextColor(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requireContext().getColor(R.color.colorPrimaryText)
            else
                @Suppress("DEPRECATION")
                resources.getColor(R.color.colorPrimaryText)
        )

        val tv2 = binding.layoutNoneFound.tvInfo
        tv1.text = Utilities.getLocalizedString(context!!, R.string.activity_none_hdr)
        tv2.text = Utilities.getLocalizedString(context!!, R.string.filter_try_again_later)
    }

    /**
     * NO_CITIZENS shows the layout and empties the adapter. Any other value, null included, hides
     * it.
     */
    fun setBackgroundView(type: CitizensGridFrag.BackgroundViewType?) {
        if (type == CitizensGridFrag.BackgroundViewType.NO_CITIZENS) {
            binding.layoutNoneFound.root.visibility = View.VISIBLE
            if (adapter != null) {
                adapter!!.clear()
                adapter!!.notifyDataSetChanged()
            }
        } else {
            binding.layoutNoneFound.root.visibility = View.INVISIBLE
        }
    }

    /**
     * Builds one summary line from the active filters, each followed by " ◦ ", and then removes
     * the last three characters. For example, photos plus online gives "Photos ◦ Online ◦ ", which
     * is trimmed to "Photos ◦ Online".
     */
    fun displayFilterList() {
        val cf: CitizensFilter = iBuzzListener?.getCitizensFilter() ?: CitizensFilter()
        // Unit values 0 and 1 choose the _en range masks; any other value chooses the _si masks.
        val unitList =
            Utilities.getUnits(Authentication(context!!).units, context!!)

        /* Create string of which filters are active */
        var filterString = ""
        if (cf.communityTagMulti != "any")
            filterString += Utilities.getCommunityTagItemsAsString(
                context!!,
                cf.communityTagMulti
            ) + " ◦ "
        if (cf.onlyShowWithPics)
            filterString += "${Utilities.getLocalizedString(
                context!!,
                R.string.photos
            )} ◦ "
        if (cf.onlyShowWithVideos)
            filterString += "${Utilities.getLocalizedString(
                context!!,
                R.string.videos
            )} ◦ "
        if (cf.onlyOnline)
            filterString += "${Utilities.getLocalizedString(
                context!!,
                R.string.online
            )} ◦ "
        if (cf.buildFilter != "0")
            filterString += Utilities.getProfileItemsString(
                context!!,
                cf.buildFilter
            ) + " ◦ "
        if (cf.ethnicityFilter != "0")
            filterString += Utilities.getProfileItemsString(
                context!!,
                cf.ethnicityFilter
            ) + " ◦ "
        if (cf.statusFilter != "0")
            filterString += Utilities.getProfileItemsString(
                context!!,
                cf.statusFilter
            ) + " ◦ "
        if (cf.lookForFilter != "0")
            filterString += Utilities.getProfileItemsString(
                context!!,
                cf.lookForFilter
            ) + " ◦ "
        if (cf.roleFilter != "0")
            filterString += Utilities.getProfileItemsString(
                context!!,
                cf.roleFilter
            ) + " ◦ "
        // A range is shown when its minimum differs from the default; the maximum is not compared.
        // A bad index drops only that range from the summary.
        if (cf.minAgeFilter != cf.defaultAgeFilter) {
            try {
                filterString += String.format(
                    Utilities.getLocalizedString(
                        context!!,
                        R.string.age_range_mask
                    ), cf.ageList[cf.minAgeFilter].title, cf.ageList[cf.maxAgeFilter].title
                ) + " ◦ "
            } catch (e: IndexOutOfBoundsException) {
                // Ignore an out-of-range filter index
            }
        }
        if (cf.minWeightFilter != cf.defaultWeightFilter) {
            try {
                filterString += if (unitList != 0 && unitList != 1)
                    String.format(
                        Utilities.getLocalizedString(
                            context!!,
                            R.string.wrange_mask_si
                        ), cf.weightList[cf.minWeightFilter].title, cf.weightList[cf.maxWeightFilter].title
                    ) + " ◦ "
                else
                    String.format(
                        Utilities.getLocalizedString(
                            context!!,
                            R.string.wrange_mask_en
                        ), cf.weightList[cf.minWeightFilter].title, cf.weightList[cf.maxWeightFilter].title
                    ) + " ◦ "
            } catch (e: IndexOutOfBoundsException) {
                // Ignore an out-of-range filter index
            }
        }
        if (cf.minHeightFilter != cf.defaultHeightFilter) {
            try {
                filterString += if (unitList != 0 && unitList != 1)
                    String.format(
                        Utilities.getLocalizedString(
                            context!!,
                            R.string.hrange_mask_si
                        ), cf.heightList[cf.minHeightFilter].title, cf.heightList[cf.maxHeightFilter].title
                    ) + " ◦ "
                else
                    String.format(
                        Utilities.getLocalizedString(
                            context!!,
                            R.string.hrange_mask_en
                        ), cf.heightList[cf.minHeightFilter].title, cf.heightList[cf.maxHeightFilter].title
                    ) + " ◦ "
            } catch (e: IndexOutOfBoundsException) {
                // Ignore an out-of-range filter index
            }
        }

        if (filterString.isNotEmpty()) {
            filterString = filterString.substring(0, filterString.length - 3)
            binding.tvFilterList.visibility = View.VISIBLE
            binding.tvFilterList.text = filterString

            // measure(0, 0) measures with UNSPECIFIED in both directions, which gives the text's
            // natural single-line width. Text wider than the grid is aligned to the start so its
            // beginning stays visible; otherwise it is centred.
            binding.tvFilterList.measure(0, 0)
            val params: FrameLayout.LayoutParams
            if (binding.tvFilterList.measuredWidth > binding.recyclerNewsfeed.width) {
                params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.START
                )
            } else {
                params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_HORIZONTAL
                )
            }
            binding.tvFilterList.layoutParams = params
        } else binding.tvFilterList!!.visibility = View.GONE
    }

    companion object {
        const val BUNDLE_INDEX = "BuzzFragBundleIndex"
        private const val LOG_TAG = "NewHotFrag"
    }

}
