/*
 * Shows the member's flirts as a paged two- or three-column grid, loads them from the "flirts"
 * REST endpoint, and lets the user reply to, delete or open each one. populateFlirtsList is the
 * single loading path: action 0 clears and rebuilds the adapter, action 1 appends the next page of
 * 20, and the scroll listener triggers action 1 near the end of the list. Each loaded item also
 * adds a ProfileStatsModel to citizenStatsArray, which is kept in step with the adapter's
 * positions so a tapped position can be handed to the parent. The parent fragment must implement
 * IFlirtProfileListener; it supplies member level, new-flirt count and dialogs.
 */
package com.velsavo.BiggerCity.flirts

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.FlirtsListAdapter
import com.velsavo.BiggerCity.databinding.FragmentFlirtsBinding
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.NpaGridLayoutManager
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
 * Grid fragment for flirts; also receives row events from FlirtsListAdapter through
 * FlirtsListener.
 */
class FlirtsFrag : BaseFragment(), FlirtsListAdapter.FlirtsListener {

    private var _binding: FragmentFlirtsBinding? = null
    /**
     * Throws if read after onDestroyView has nulled the backing field, which is why callbacks and
     * public methods check _binding first.
     */
    private val binding get() = _binding!!

    /**
     * Scratch list for the page currently being parsed; it is replaced before each request and
     * handed to the adapter once the response has been read.
     */
    var flirtsArray = ArrayList<FlirtsModel>()
    /**
     * Profile summaries in the same order as the adapter's flirts; refresh resets it, paging
     * appends to it, and sends and deletes reorder or shrink it.
     */
    var citizenStatsArray = ArrayList<ProfileStatsModel>()
    var format: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    lateinit var ctx: Context
    var iFlirtProfileListener: IFlirtProfileListener? = null
    var mGridLayoutManager: NpaGridLayoutManager? = null
    /**
     * Last action passed to populateFlirtsList (0 refresh, 1 append); the response callback reads
     * this field to decide between rebuilding and appending.
     */
    var listAction: Int = 0
    /**
     * True while a request is in flight; blocks paging and list-dependent updates in sendFlirt
     * until the response arrives.
     */
    private var updatingList = false
    /**
     * Set once a page returns fewer than 20 items, which stops the scroll listener from asking for
     * more.
     */
    private var endOfList = false
    /**
     * Marks the first onResume after onCreate so that one always loads the list.
     */
    private var createList = false
    private var adapter: FlirtsListAdapter? = null
    private var populateRequest: Request<*>? = null
    lateinit var auth: Authentication

    enum class BackgroundViewType {
        NONE, NO_FLIRTS
    }

    interface IFlirtProfileListener {
        fun setCitizensStats(action: Int, stats: ArrayList<ProfileStatsModel>)
        fun enableEmptyIcon(enabled: Boolean)
        fun setBadgeCount(count: Int)
        fun isFlirtsDisplayed(): Boolean
        fun showFlirtsDialog(
            position: Int, username: String, indexPhoto: String,
            onlineStatusId: Int, isReply: Boolean, memberEmotion: String
        )
        fun onCitizenSelected(citizenStatsArray: ArrayList<ProfileStatsModel>, position: Int)
        fun removeCitizen(position: Int)
        fun playRefresh()
        fun getMemberLevel(): Int
        fun getNewFlirts(): Int
        fun showUpgradeDialog()
    }

    /**
     * Returns the context stored in onAttach, so this must not be called before attach or the
     * lateinit property throws.
     */
    override fun getContext(): Context = ctx

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        auth = Authentication(ctx)

        // A parent that does not implement the interface makes the cast fail, and that failure is
        // rethrown with a clearer message; no parent gives a null listener.
        iFlirtProfileListener = try {
            parentFragment as IFlirtProfileListener?
        } catch (e: ClassCastException) {
            throw ClassCastException(parentFragment.toString() + " must implement FlirtProfileListener!")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createList = true
        endOfList = false
        updatingList = false
        // The formatter parses server timestamps as GMT rather than the device's zone.
        format.timeZone = TimeZone.getTimeZone("gmt")
        flirtsArray = ArrayList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentFlirtsBinding.inflate(inflater, container, false)
        val rootView = binding.root

        // Turns off nested scrolling so the list scrolls on its own instead of handing scroll
        // events to an enclosing scrolling parent.
        ViewCompat.setNestedScrollingEnabled(binding.recyclerFlirts, false)
        // The empty-state layout starts hidden; setBackgroundView at the end of this method then
        // sets both views' visibility.
        binding.layoutNoneFound.root.visibility = View.INVISIBLE

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            binding.layoutNoneFound.root.setBackgroundColor(context.getColor(R.color.listBackground))
        } else {
            @Suppress("DEPRECATION")
            binding.layoutNoneFound.root.setBackgroundColor(resources.getColor(R.color.listBackground))
        }
        binding.layoutNoneFound.ivIcon.setImageResource(R.drawable.ic_flirts_large)
        binding.layoutNoneFound.tvHeader.text = Utilities.getLocalizedString(context, R.string.flirts_none_hdr)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            binding.layoutNoneFound.tvHeader.setTextColor(context.getColor(R.color.colorPrimaryText))
        } else {
            @Suppress("DEPRECATION")
            binding.layoutNoneFound.tvHeader.setTextColor(resources.getColor(R.color.colorPrimaryText))
        }
        binding.layoutNoneFound.tvInfo.text = Utilities.getLocalizedString(context, R.string.flirts_none_inf)

        binding.layoutSwipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorRed)
        // Pull-to-refresh is ignored while a load is running, so a drag during a page load does
        // not start a second request.
        binding.layoutSwipeRefresh.setOnRefreshListener {
            if (!updatingList) {
                populateFlirtsList(0)
                iFlirtProfileListener?.playRefresh()
            }
        }

        // The grid has 12 spans: a normal cell takes 6 in portrait (two columns) and 4 otherwise
        // (three columns), and the footer takes all 12 so it spans the row.
        mGridLayoutManager = NpaGridLayoutManager(context, 12).also {
            it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    if (adapter != null) {
                        // Positions past the adapter's count, or any position before an adapter
                        // exists, fall back to the normal cell width.
                        return if (adapter!!.itemCount > position) {
                            if (adapter!!.TYPE_FOOTER == adapter!!.getItemViewType(position)) {
                                12
                            } else {
                                when (context.resources.configuration.orientation) {
                                    Configuration.ORIENTATION_PORTRAIT -> 6
                                    else -> 4
                                }
                            }
                        } else {
                            when (context.resources.configuration.orientation) {
                                Configuration.ORIENTATION_PORTRAIT -> 6
                                else -> 4
                            }
                        }
                    }
                    return when (context.resources.configuration.orientation) {
                        Configuration.ORIENTATION_PORTRAIT -> 6
                        else -> 4
                    }
                }
            }
        }
        binding.recyclerFlirts.layoutManager = mGridLayoutManager

        binding.recyclerFlirts.itemAnimator = DefaultItemAnimator()
        binding.recyclerFlirts.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Paging runs only while the parent reports the flirts view as shown, so scroll
                // events while it is hidden load nothing.
                if (iFlirtProfileListener != null && iFlirtProfileListener!!.isFlirtsDisplayed() && mGridLayoutManager != null) {
                    if (!endOfList) {
                        val visibleItemCount = mGridLayoutManager?.childCount ?: 0
                        val totalItemCount = mGridLayoutManager?.itemCount ?: 0
                        val pastVisibleItems = mGridLayoutManager?.findFirstVisibleItemPosition() ?: 0

                        if (adapter != null && adapter!!.itemCount > 0) {
                            // member level 20 and up may page up to 500 flirts, others up to 100
                            if ((iFlirtProfileListener != null && iFlirtProfileListener!!.getMemberLevel() >= 20 && adapter!!.itemCount < 500) ||
                                ((iFlirtProfileListener == null || iFlirtProfileListener!!.getMemberLevel() < 20) && adapter!!.itemCount < 100)) {
                                // Loads the next page once the last visible row reaches 80% of the
                                // items, e.g. 20 items, 6 on screen, first visible at 11 gives 17
                                // >= 16, so populateFlirtsList(1) runs.
                                if (visibleItemCount + pastVisibleItems >= totalItemCount * 0.80) {
                                    populateFlirtsList(1)
                                    // Returning here skips the footer check below on any scroll
                                    // that asked for a page.
                                    return
                                }
                            }
                        }
                        if (adapter != null) {
                            if ((iFlirtProfileListener == null || iFlirtProfileListener!!.getMemberLevel() < 20) && adapter != null) {
                                // Members below level 20 reach the 100-item cap; a single footer
                                // row is appended, and isFooterPresent stops it being added again
                                // on later scrolls.
                                if (adapter!!.itemCount >= 100 && adapter != null && !adapter!!.isFooterPresent) {
                                    val footerObj = FlirtsModel().also { it.footer = true }
                                    if (adapter != null) adapter!!.appendFlirt(ArrayList(listOf(footerObj)))
                                }
                            }
                        }
                    }
                }
            }
        })
        // Starts with the list visible and the empty-state layout gone until a response says
        // otherwise.
        setBackgroundView(BackgroundViewType.NONE)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Builds a new layout manager with the same span rules and re-attaches the adapter, so column
     * counts are worked out again for the new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mGridLayoutManager = NpaGridLayoutManager(context, 12).also {
            it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    if (adapter != null) {
                        return if (adapter!!.itemCount > position) {
                            if (adapter!!.TYPE_FOOTER == adapter!!.getItemViewType(position)) {
                                12
                            } else {
                                when (context.resources.configuration.orientation) {
                                    Configuration.ORIENTATION_PORTRAIT -> 6
                                    else -> 4
                                }
                            }
                        } else {
                            when (context.resources.configuration.orientation) {
                                Configuration.ORIENTATION_PORTRAIT -> 6
                                else -> 4
                            }
                        }
                    }
                    return when (context.resources.configuration.orientation) {
                        Configuration.ORIENTATION_PORTRAIT -> 6
                        else -> 4
                    }
                }
            }
        }
        binding.recyclerFlirts.adapter = adapter
        binding.recyclerFlirts.layoutManager = mGridLayoutManager
        adapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        // Later resumes reload only when the parent reports unread flirts; otherwise the current
        // list is kept.
        if (!createList) {
            if (iFlirtProfileListener != null && iFlirtProfileListener!!.getNewFlirts() > 0) {
                createList = false
                populateFlirtsList(0)
            }
        } else {
            createList = false
            populateFlirtsList(0)
        }
        super.onResume()
    }

    fun populateFlirtsList(listAction: Int) {
        // Does nothing once the view is destroyed, since binding would throw.
        if (_binding == null) return
        this.listAction = listAction

        var lsDate = ""
        if (listAction == 0) {
            if (!binding.layoutSwipeRefresh.isRefreshing) {
                // Posting the spinner start puts it in a later pass of the message queue, where
                // the swipe layout can show it even when this runs during view setup.
                binding.layoutSwipeRefresh.post { binding.layoutSwipeRefresh.isRefreshing = true }

                if (adapter != null) {
                    adapter!!.clear()
                    adapter!!.notifyDataSetChanged()
                }
            }
        } else {
            // Paging sends the adapter's last-updated time so the server returns the page after
            // the items already shown.
            lsDate = "&lsDate=" + adapter?.lastUpdatedTime
        }
        val url = "flirts?top=20" + lsDate

        endOfList = false
        flirtsArray = ArrayList()
        if (listAction == 0) {
            citizenStatsArray = ArrayList()
        }
        // A refresh always goes ahead and cancels the previous request; an append is skipped while
        // another load is running.
        if (!updatingList || listAction == 0) {
            updatingList = true
            cancelRequests()
            populateRequest = VolleyRestClient.performRestCall(ctx, VolleyRestClient.RequestMethod.GET, url, null, false, true, object : VolleyResponseHandler() {
                override fun onResponse(result: Int, response: JSONObject, citizen: JSONArray, statusInfo: JSONObject?) {
                    super.onResponse(result, response, citizen, statusInfo)
                    // The response can arrive after the view is gone; stopping here keeps binding
                    // from being touched.
                    if (_binding == null) return

                    if (result == 1) {
                        // A short page, fewer than 20, is the last one; on a refresh with zero
                        // items the empty-state layout is shown and the parent's empty icon is
                        // turned off.
                        if (citizen.length() == 0 || citizen.length() < 20) {
                            endOfList = true
                            if (this@FlirtsFrag.listAction == 0) {
                                if (citizen.length() == 0) {
                                    setBackgroundView(BackgroundViewType.NO_FLIRTS)
                                    iFlirtProfileListener?.enableEmptyIcon(false)
                                }
                            }
                        }

                        if (citizen.length() > 0) {
                            if (this@FlirtsFrag.listAction == 0) {
                                iFlirtProfileListener?.enableEmptyIcon(true)
                                if (binding.recyclerFlirts.visibility != View.VISIBLE) setBackgroundView(BackgroundViewType.NONE)
                            }
                        }

                        // An element that is not an object is parsed from an empty JSONObject, so
                        // each returned element still adds one flirt and one stats entry and the
                        // two lists stay aligned.
                        for (x in 0 until citizen.length()) {
                            var antipiData: JSONObject = JSONObject()
                            antipiData = try {
                                citizen.getJSONObject(x)
                            } catch (e: JSONException) {
                                JSONObject()
                            }
                            val newFlirt = FlirtsModel()
                            newFlirt.storeData(antipiData)
                            flirtsArray.add(newFlirt)

                            if (newFlirt.type == 0) {
                                newFlirt.received
                            }
                            // Distance -1.0 is a placeholder that storeProfileViewData replaces
                            // when the JSON has a "distance" value.
                            storeProfileViewData(
                                antipiData, newFlirt.username, newFlirt.memberId, newFlirt.onlineStatusId,
                                newFlirt.indexPhoto, -1.0, newFlirt.onlineTime
                            )
                        }

                        // A refresh swaps in a new adapter built from this page and stops the
                        // spinner; an append adds the page to the existing adapter.
                        if (this@FlirtsFrag.listAction == 0) {
                            Globals.REFRESH_FLIRTS = false
                            adapter = FlirtsListAdapter(ctx, flirtsArray, this@FlirtsFrag)
                            binding.recyclerFlirts.adapter = adapter
                            binding.layoutSwipeRefresh.isRefreshing = false
                        } else {
                            adapter?.appendFlirt(flirtsArray)
                        }
                        updatingList = false
                        // A successful load clears the stored new-flirt count and resets the
                        // parent's badge to it.
                        auth.newFlirts = 0
                        iFlirtProfileListener?.setBadgeCount(auth.newFlirts)
                    } else {
                        updatingList = false
                        // On failure the empty-state layout is shown only if nothing is already
                        // listed, so a failed page load keeps the existing items on screen.
                        if (adapter == null || adapter!!.itemCount == 0) setBackgroundView(BackgroundViewType.NO_FLIRTS)
                        binding.layoutSwipeRefresh.isRefreshing = false
                    }
                }
            })
        }
    }

    private fun cancelRequests() {
        // Cancels only the most recent load request; sends and deletes are not tracked here.
        if (populateRequest != null) populateRequest!!.cancel()
    }

    fun sendFlirt(flirtEmotionCode: String, selectedPosition: Int) {
        val flirt = adapter?.getItem(selectedPosition)

        if (flirt != null) {
            // Sends only when something would change: a received flirt (type 0) from a real member
            // that is unanswered or answered with another emotion, or a sent flirt (type 1) whose
            // emotion differs from the chosen one.
            if ((flirt.memberId > 0 && flirt.type == 0 && (!flirt.replied || !flirt.reEmotion.contentEquals(flirtEmotionCode))) ||
                (flirt.type == 1 && !flirt.reEmotion.contentEquals(flirtEmotionCode))
            ) {
                val params = JSONObject()
                params.put("toMemberId", flirt.memberId.toString())
                // An empty emotion code is replaced by "F01" before posting.
                params.put("emotion", if (flirtEmotionCode.isNullOrEmpty()) "F01" else flirtEmotionCode)

                VolleyCache.enableSkip(-1)
                VolleyRestClient.performRestCall(ctx, VolleyRestClient.RequestMethod.POST, "flirts", params, false, true, object : VolleyResponseHandler() {
                    override fun onResponse(result: Int, response: JSONObject, citizen: JSONArray, statusInfo: JSONObject?) {
                        super.onResponse(result, response, citizen, statusInfo)
                        if (_binding == null) return
                        if (result == 1) {
                            if (_binding != null) {
                                Snackbar.make(binding.root, Utilities.getLocalizedString(context, R.string.flirts_sent), Snackbar.LENGTH_SHORT).show()
                            }
                            // List changes are skipped while a load is running, because that load
                            // will replace or extend the adapter and stats anyway.
                            if (!updatingList) {
                                if (adapter != null) {
                                    if (adapter!!.itemCount > 0) {
                                        // Records whether the list was at its top before the
                                        // update, so it can be scrolled back to position 0
                                        // afterwards.
                                        val lastVisiblePosition = mGridLayoutManager?.findFirstVisibleItemPosition() ?: 0

                                        adapter?.updateSentFlirt(flirtEmotionCode, selectedPosition)

                                        if (lastVisiblePosition == 0) {
                                            binding.recyclerFlirts.scrollToPosition(0)
                                        }
                                    }
                                }
                                // Moves the member's stats entry to the front, e.g. position 3
                                // goes to index 0 and the old entries 0 to 2 shift to 1 to 3.
                                if (!citizenStatsArray.isEmpty() &&
                                    selectedPosition < citizenStatsArray.size
                                ) {
                                    val flirtToMove = citizenStatsArray.removeAt(selectedPosition)
                                    citizenStatsArray.add(0, flirtToMove)
                                }
                            }
                        }
                    }
                })
            }
        }
    }

    private fun deleteFlirt(position: Int) {
        // A missing adapter item yields a blank model; the memberId check below then ends the call
        // before a request is sent.
        val flirtItem = adapter?.getItem(position) ?: FlirtsModel()
        val col = "flirts/" + flirtItem.flirtId
        if (flirtItem.memberId == 0) return
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(ctx, VolleyRestClient.RequestMethod.DELETE, col, null, false, true, object : VolleyResponseHandler() {
            override fun onResponse(result: Int, response: JSONObject, citizen: JSONArray, statusInfo: JSONObject?) {
                super.onResponse(result, response, citizen, statusInfo)
                // On success the row and its stats entry are removed at the same position; an
                // index error during removal is caught and ignored.
                if (result == 1) {
                    try {
                        if (this@FlirtsFrag.adapter != null) {
                            if (this@FlirtsFrag.adapter!!.itemCount > 0) {
                                this@FlirtsFrag.adapter!!.removeItem(position)
                            }
                        }
                        if (!this@FlirtsFrag.citizenStatsArray.isEmpty()) this@FlirtsFrag.citizenStatsArray.removeAt(position)

                        // Removing the last item switches to the empty state and turns off the
                        // parent's empty icon.
                        if (this@FlirtsFrag.adapter != null && this@FlirtsFrag.adapter!!.itemCount == 0) {
                            setBackgroundView(BackgroundViewType.NO_FLIRTS)
                            iFlirtProfileListener?.enableEmptyIcon(false)
                        }
                    } catch (ix: IndexOutOfBoundsException) {
                    }
                }
            }
        })
    }

    /**
     * Builds a ProfileStatsModel from the given values plus optional JSON fields and appends it to
     * citizenStatsArray.
     */
    private fun storeProfileViewData(
        jsonData: JSONObject, username: String?, memberId: Int, onlineStatusId: Int,
        indexPhoto: String?, distance: Double, onlineTime: Date?
    ) {
        val mStats = ProfileStatsModel().also {
            it.username = username ?: ""
            it.memberId = memberId
            it.onlineStatusId = onlineStatusId
            it.indexPhoto = indexPhoto ?: ""
            it.distance = distance
            it.onlineTime = onlineTime ?: Date(0)
        }
        // Each field is read in its own try, so a missing or mistyped key leaves that field as it
        // was and the rest are still read.
        try {
            mStats.statusId = jsonData.getInt("statusId")
        } catch (e: JSONException) { }
        try {
            mStats.unlocked = jsonData.getBoolean("unlocked")
        } catch (e: JSONException) { }
        try {
            mStats.regAge = jsonData.getInt("regAge")
        } catch (e: JSONException) { }

        // Without a "stats" object this stays empty, every nested read below fails, and those
        // fields keep their defaults.
        var stats = JSONObject()
        try {
            stats = jsonData.getJSONObject("stats")
        } catch (e: JSONException) { }
        try {
            mStats.age = stats.getInt("age")
        } catch (e: JSONException) { }
        // These boolean flags are set to false outright when their key is absent, not left
        // unchanged.
        mStats.bDay = try {
            stats.getBoolean("bDay")
        } catch (e: JSONException) {
            false
        }
        try {
            mStats.identAs = stats.getString("identAs")
        } catch (e: JSONException) { }
        try {
            mStats.city = stats.getString("city")
        } catch (e: JSONException) { }
        try {
            mStats.area = stats.getString("area")
        } catch (e: JSONException) { }
        try {
            mStats.flag = stats.getString("flag")
        } catch (e: JSONException) { }
        try {
            mStats.traveling = stats.getBoolean("traveling")
        } catch (e: JSONException) { }
        try {
            mStats.status = stats.getInt("status")
        } catch (e: JSONException) { }
        try {
            mStats.lookFor = stats.getInt("lookFor")
        } catch (e: JSONException) { }
        try {
            mStats.withA = stats.getInt("withA")
        } catch (e: JSONException) { }
        try {
            mStats.langs = stats.getString("langs")
        } catch (e: JSONException) { }
        try {
            mStats.contacts = stats.getString("contacts")
        } catch (e: JSONException) { }
        try {
            mStats.vFaved = jsonData.getBoolean("vFaved")
        } catch (e: JSONException) { }
        try {
            mStats.vKey = jsonData.getBoolean("vKey")
        } catch (e: JSONException) { }
        try {
            mStats.vBlocked = jsonData.getBoolean("vBlocked")
        } catch (e: JSONException) { }
        try {
            mStats.distance = jsonData.getDouble("distance")
        } catch (e: JSONException) { }
        try {
            mStats.showLastOn = jsonData.getBoolean("showLastOn")
        } catch (e: JSONException) { }
        try {
            mStats.talk = jsonData.getBoolean("talk")
        } catch (e: JSONException) { }
        mStats.flirts = try {
            jsonData.getBoolean("flirts")
        } catch (e: JSONException) {
            false
        }
        mStats.dsc = try {
            jsonData.getBoolean("dsc")
        } catch (e: JSONException) {
            false
        }
        mStats.gifts = try {
            jsonData.getBoolean("gifts")
        } catch (e: JSONException) {
            false
        }
        try {
            mStats.eventBadges = jsonData.getString("eventBadges")
        } catch (e: JSONException) { }
        citizenStatsArray.add(mStats)
    }

    /**
     * Clears the adapter locally and shows the empty state; it sends no request.
     */
    fun removeAllFlirts() {
        adapter?.clear()
        adapter?.notifyDataSetChanged()
        setBackgroundView(BackgroundViewType.NO_FLIRTS)
    }

    fun setBackgroundView(action: BackgroundViewType?) {
        if (_binding == null) return

        // Only NO_FLIRTS shows the empty layout; NONE and null both fall through and show the
        // list.
        if (action != null) {
            when (action) {
                BackgroundViewType.NO_FLIRTS -> {
                    binding.layoutNoneFound.root.visibility = View.VISIBLE
                    binding.recyclerFlirts.visibility = View.GONE
                    return
                }
                else -> {}
            }
        }
        binding.layoutNoneFound.root.visibility = View.GONE
        binding.recyclerFlirts.visibility = View.VISIBLE
    }

    override fun showFlirtsDialog(position: Int, username: String, indexPhoto: String, onlineStatusId: Int, isReply: Boolean, memberEmotion: String) {
        iFlirtProfileListener?.showFlirtsDialog(position, username, indexPhoto, onlineStatusId, isReply, memberEmotion)
    }

    /**
     * Cancels the running load and clears the busy flag before handing the shared stats list and
     * position to the parent.
     */
    override fun onCitizenSelected(position: Int) {
        cancelRequests()
        this.updatingList = false
        iFlirtProfileListener?.onCitizenSelected(
            citizenStatsArray, position
        )
    }

    /**
     * Asks for confirmation with the member's name filled in; only the positive button calls
     * deleteFlirt.
     */
    override fun displayDeleteDialog(position: Int, flirt: FlirtsModel) {
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        builder.setMessage(String.format(Utilities.getLocalizedString(context, R.string.and_flirt_delete), flirt.username))
            .setPositiveButton(R.string.delete) { _, _ ->
                // delete flirt
                deleteFlirt(position)
            }
            .setNegativeButton(R.string.cancel) { _, _ -> }
            .show()
    }

    /**
     * Counts every adapter row, so an appended footer row is included.
     */
    fun getFlirtCount(): Int = adapter?.itemCount ?: 0

    override fun onUpgradeClicked() {
        iFlirtProfileListener?.showUpgradeDialog()
    }

    fun scrollToTop() {
        if (adapter != null) {
            // Smooth-scrolls only when there are rows and the view still exists.
            if (adapter!!.itemCount > 0 && _binding != null) {
                binding.recyclerFlirts.smoothScrollToPosition(0)
            }
        }
    }

    companion object {
        private const val LOG_TAG = "FlirtsFrag"
    }
}
