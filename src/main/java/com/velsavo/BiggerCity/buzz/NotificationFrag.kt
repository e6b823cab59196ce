/*
 * Shows the signed-in member's notifications as a paged list in a swipe-to-refresh RecyclerView,
 * with an empty-state panel when the first page has nothing to show. populateNotificationsList(0)
 * loads or reloads the first page of 20 rows, and scrolling near the end calls it with 1 to fetch
 * the next page at an offset kept in serverRowCount. Each response is parsed into ActionsModel
 * objects and filtered by actionKey, then it either replaces the adapter or is appended to it.
 * Taps in the adapter are forwarded to the grandparent fragment through IBuzzListener, and hiding
 * a row deletes it on the server before removing it from the list. The updatingList flag stops a
 * page request from starting while another is still pending.
 */
package com.velsavo.BiggerCity.buzz

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.NotificationAdapter
import com.velsavo.BiggerCity.databinding.FragmentNewsfeedBinding
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.DividerItemDecoration
import com.velsavo.BiggerCity.utils.NpaLinearLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the adapter's NotificationListener, so row actions come back here and are passed up to
 * the parent screen.
 */
class NotificationFrag : BaseFragment(), NotificationAdapter.NotificationListener {

    /**
     * Non-null only between onCreateView and onDestroyView, and reading binding outside that
     * window throws; network callbacks check _binding before touching views.
     */
    private var _binding: FragmentNewsfeedBinding? = null
    private val binding get() = _binding!!

    /**
     * Set in onAttach from the grandparent fragment, and null when either fragment level is
     * missing; every load is skipped while it is null.
     */
    private var iBuzzListener: IBuzzListener? = null
    /**
     * Assigned in onAttach and returned by the getContext override, so getContext throws if it is
     * called before the fragment is attached.
     */
    lateinit var ctx: Context

    /**
     * Replaced on every successful first-page load and kept across view recreation, so
     * onViewCreated can reattach it to the new RecyclerView.
     */
    var adapter: NotificationAdapter? = null
    var mLayoutManager: NpaLinearLayoutManager? = null

    /**
     * True while a list GET is in flight and cleared in both response branches; a first-page call
     * clears it first, so a refresh starts even while a later-page request is still pending.
     */
    private var updatingList = false
    /**
     * Once set, the scroll listener stops requesting more pages; only a first-page call resets it.
     */
    private var endOfList = false
    /**
     * Counts raw rows the server has returned across pages, including rows dropped by the
     * actionKey filter, and is sent as the skip offset.
     */
    private var serverRowCount = 0

    lateinit var auth: Authentication

    /**
     * Holds only the rows kept from the most recent response, because each populate call replaces
     * it.
     */
    var notificationArray = ArrayList<ActionsModel>()
    /**
     * Its time zone is set to GMT in onCreate.
     */
    var format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        auth = Authentication(context)
        try {
            // A missing parent or grandparent makes this a cast of null, so the listener stays
            // null; a grandparent of the wrong type is rethrown with a clearer message.
            iBuzzListener = (parentFragment?.parentFragment) as IBuzzListener?
        } catch (e: ClassCastException) {
            throw ClassCastException("${parentFragment?.parentFragment} must implement BuzzListener!")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // TimeZone.getTimeZone returns the GMT zone for this ID.
        format.timeZone = TimeZone.getTimeZone("gmt")
        // Both paging flags start cleared for each new fragment instance.
        endOfList = false
        updatingList = false
    }

    /**
     * Sets up the empty-state panel, pull-to-refresh, list layout and scroll paging, then requests
     * the first page. The layout manager is attached before that request.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        _binding = FragmentNewsfeedBinding.inflate(inflater, container, false)

        val root: View = binding.root

        // Stays hidden until a response shows that there is nothing to display.
        binding.layoutNoneFound.root.visibility = View.INVISIBLE

        // Context.getColor needs API 23, so older devices use the deprecated Resources.getColor
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            binding.layoutNoneFound.root.setBackgroundColor(context.getColor(R.color.listBackground))
        } else
            binding.layoutNoneFound.root.setBackgroundColor(resources.getColor(R.color.listBackground))

        binding.layoutGetLocation.root.visibility = View.GONE

        val ivIcon = binding.layoutNoneFound.ivIcon
        ivIcon.setImageResource(R.drawable.ic_notifications_large)

        val tvHeader = binding.layoutNoneFound.tvHeader
        tvHeader.text = Utilities.getLocalizedString(context, R.string.notification_none_hdr)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            tvHeader.setTextColor(context.getColor(R.color.colorPrimaryText))
        else
            tvHeader.setTextColor(resources.getColor(R.color.colorPrimaryText))

        val tvInfo = binding.layoutNoneFound.tvInfo
        tvInfo.text = Utilities.getLocalizedString(context, R.string.notification_none_inf)

        binding.layoutSwipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorRed)
        binding.layoutSwipeRefresh.setOnRefreshListener {
            // Ignored while a request is pending; the spinner keeps running until that pending
            // response clears it in either branch.
            if (!updatingList) {
                populateNotificationsList(0)
                iBuzzListener?.playRefresh()
            }
        }

        ViewCompat.setNestedScrollingEnabled(binding.recyclerNewsfeed, false)

        mLayoutManager = NpaLinearLayoutManager(context)
        mLayoutManager!!.orientation = LinearLayoutManager.VERTICAL
        binding.recyclerNewsfeed.layoutManager = mLayoutManager
        binding.recyclerNewsfeed.addItemDecoration(DividerItemDecoration(context, ContextCompat.getDrawable(context, R.drawable.divider), 81))
        binding.recyclerNewsfeed.itemAnimator = DefaultItemAnimator()
        binding.recyclerNewsfeed.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                super.onScrolled(recyclerView, dx, dy)

                // onScrolled fires many times per gesture, and duplicate calls are absorbed by the
                // updatingList guard in populateNotificationsList.
                if (!endOfList && mLayoutManager != null) {
                    with(mLayoutManager!!) {

                        val visibleItemCount = childCount
                        val totalItemCount = itemCount
                        val pastVisiblesItems = findFirstVisibleItemPosition()

                        // Loads more once the visible window reaches 80% of the loaded items.
                        // Example: 20 items, 8 visible, first visible at 9 gives 17 >= 16, so the
                        // next page is requested. The adapter check keeps this from firing before
                        // the first page arrives.
                        if (adapter != null && adapter!!.itemCount > 0 && visibleItemCount + pastVisiblesItems >= totalItemCount * 0.80)
                            populateNotificationsList(1)
                    }
                }
            }
        })

        // The filter label from the shared layout is not used on this screen.
        binding.tvFilterList.visibility = View.GONE

        // Runs on every view creation, so a retained adapter reattached in onViewCreated is
        // replaced once this response arrives.
        populateNotificationsList(0)

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view references; the adapter and paging state survive for the next view.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        if (adapter != null)
            binding.recyclerNewsfeed.adapter = adapter
    }

    /**
     * Overrides Fragment's nullable getContext with the context stored in onAttach, so callers
     * here get a non-null Context.
     */
    override fun getContext(): Context {
        return ctx
    }

    /**
     * Loads the first page only when nothing is loaded yet, so switching back to this tab keeps
     * the current list and scroll position.
     */
    fun notificationFragSelected() {
        if (adapter == null || adapter!!.itemCount == 0)
            populateNotificationsList(0)
    }

    /**
     * action 0 reloads from the start; any other value appends the next page. Touches binding, so
     * it may only run while the view exists.
     */
    fun populateNotificationsList(action: Int) {

        if (iBuzzListener == null)
            return

        // Skips fetching unless the parent reports this tab as the current one, compared by
        // character content against fragName.
        if (!iBuzzListener!!.getFragName().contentEquals(fragName))
            return

        binding.layoutNoneFound.root.visibility = View.INVISIBLE

        var elementString = ""
        if (action == 0) {
            endOfList = false
            updatingList = false
        } else if (adapter != null)
            // skip is the number of rows the server has already returned, counted before the
            // actionKey filter.
            elementString = "&skip=" + serverRowCount

        // Builds, for example, "stream/notifications?top=20&skip=20" for a second page. The 20
        // here must match the page-size check after parsing.
        val endpointString = "stream/notifications?top=" + 20 + elementString
        // A fresh list keeps this page's rows out of the list already handed to the adapter or to
        // a previous append call.
        notificationArray = ArrayList()

        if (!updatingList) {

            updatingList = true

            VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.GET, endpointString, null, false, true, object: VolleyResponseHandler() {

                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {

                    super.onResponse(status, jsonObject, jsonArray, params)

                    // The request finishes asynchronously, so the view may be gone; only the flag
                    // is cleared in that case.
                    if (_binding == null) { // view already destroyed
                        updatingList = false
                        return
                    }

                    if (status == 1) {

                        // Any successful load counts as the member having seen the new
                        // notifications, so the badge count is zeroed and the tabs are told to
                        // redraw.
                        if (auth.newNotifications > 0) {
                            auth.newNotifications = 0
                            iBuzzListener?.updateTabs()
                        }

                        for (i in 0 until jsonArray.length()) {

                            // A non-object element leaves this empty JSONObject, so that row keeps
                            // all of its ActionsModel defaults.
                            var json = JSONObject()
                            try {
                                json = jsonArray.getJSONObject(i)
                            } catch (e: JSONException) {
                            }

                            // Each field is read in its own try block, so a missing or wrongly
                            // typed key leaves only that field at its default value.
                            val notification = ActionsModel()
                            try {
                                notification.id = json.getInt("id")
                            } catch (e: JSONException) {
                            }

                            try {
                                notification.memberId = json.getInt("memberId")
                            } catch (e: JSONException) {
                            }

                            try {
                                notification.username = json.getString("username")
                            } catch (e: JSONException) {
                            }

                            try {
                                notification.indexPhoto = json.getString("indexPhoto")
                            } catch (e: JSONException) {
                            }

                            try {
                                notification.onlineStatusId = json.getInt("onlineStatusId")
                            } catch (e: JSONException) {
                            }

                            try {
                                notification.actionKey = json.getString("actionKey")
                            } catch (e: JSONException) {
                            }

                            try {
                                notification.displayData = json.getString("displayData")
                            } catch (e: JSONException) {
                            }

                            try {
                                notification.displayCount = json.getInt("displayCount")
                            } catch (e: JSONException) {
                            }

                            // photos, videos and litems share one item shape; a missing array
                            // throws JSONException and leaves that model list unset.
                            try {
                                val photoArray = json.getJSONArray("photos")
                                val mediaItems = ArrayList<MediaItemModel>()
                                for (j in 0 until photoArray.length()) {
                                    val mediaItem = MediaItemModel()
                                    try {
                                        mediaItem.id = photoArray.getJSONObject(j).getInt("id")
                                    } catch (e: JSONException) {
                                    }

                                    try {
                                        mediaItem.item = photoArray.getJSONObject(j).getString("item")
                                    } catch (e: JSONException) {
                                    }

                                    try {
                                        mediaItem.t = photoArray.getJSONObject(j).getString("t")
                                    } catch (e: JSONException) {
                                    }

                                    try {
                                        mediaItem.isIndex = photoArray.getJSONObject(j).getBoolean("isIndex")
                                    } catch (e: JSONException) {
                                    }

                                    mediaItems.add(mediaItem)
                                }
                                notification.photos = mediaItems
                            } catch (e: JSONException) {
                            } catch (e: NullPointerException) {
                            }

                            try {
                                val videoArray = json.getJSONArray("videos")
                                val mediaItems = ArrayList<MediaItemModel>()
                                for (j in 0 until videoArray.length()) {
                                    val mediaItem = MediaItemModel()
                                    try {
                                        mediaItem.id = videoArray.getJSONObject(j).getInt("id")
                                    } catch (e: JSONException) {
                                    }

                                    try {
                                        mediaItem.item = videoArray.getJSONObject(j).getString("item")
                                    } catch (e: JSONException) {
                                    }

                                    try {
                                        mediaItem.t = videoArray.getJSONObject(j).getString("t")
                                    } catch (e: JSONException) {
                                    }

                                    try {
                                        mediaItem.isIndex = videoArray.getJSONObject(j).getBoolean("isIndex")
                                    } catch (e: JSONException) {
                                    }

                                    mediaItems.add(mediaItem)
                                }
                                notification.videos = mediaItems
                            } catch (e: JSONException) {
                            } catch (e: NullPointerException) {
                            }

                            try {
                                val litemArray = json.getJSONArray("litems")
                                val mediaItems = ArrayList<MediaItemModel>()
                                for (j in 0 until litemArray.length()) {
                                    val mediaItem = MediaItemModel()
                                    try {
                                        mediaItem.id = litemArray.getJSONObject(j).getInt("id")
                                    } catch (e: JSONException) {
                                    }

                                    try {
                                        mediaItem.item = litemArray.getJSONObject(j).getString("item")
                                    } catch (e: JSONException) {
                                    }

                                    try {
                                        mediaItem.t = litemArray.getJSONObject(j).getString("t")
                                    } catch (e: JSONException) {
                                    }

                                    try {
                                        mediaItem.isIndex = litemArray.getJSONObject(j).getBoolean("isIndex")
                                    } catch (e: JSONException) {
                                    }

                                    mediaItems.add(mediaItem)
                                }
                                notification.litems = mediaItems
                            } catch (e: JSONException) {
                            } catch (e: NullPointerException) {
                            }

                            try {
                                notification.subDate = json.getString("subDate")
                            } catch (e: JSONException) {
                            }

                            try {
                                notification.unseen = json.getBoolean("unseen")
                            } catch (e: JSONException) {
                            }

                            // Missing dsc is read as false.
                            notification.dsc = try {
                                json.getBoolean("dsc")
                            } catch (e: JSONException) {
                                false
                            }

                            try {
                                // getIdentifier returns 0 when actionKey names no string resource
                                // in this package, so such rows are dropped but still counted in
                                // serverRowCount.
                                val resId = context.resources.getIdentifier(notification.actionKey, "string", context.packageName)
                                if (resId > 0) {
                                    Utilities.getLocalizedString(context, resId)
                                    notificationArray.add(notification)
                                }
                            } catch (ex: Resources.NotFoundException) {
                            }
                        }

                        // Paging ends when the server returns fewer than 20 rows, or when it
                        // returns rows but none pass the filter. Example: 20 returned and all
                        // dropped still ends paging.
                        if (jsonArray.length() == 0 || jsonArray.length() < 20 || notificationArray.size == 0) {
                            endOfList = true
                            // The empty panel appears only on a first-page load; an empty later
                            // page just stops paging.
                            if (action == 0 && (jsonArray.length() == 0 || notificationArray.size == 0))
                                binding.layoutNoneFound.root.visibility = View.VISIBLE
                        }

                        if (action == 0) {
                            // A first page restarts the offset at its raw row count; later pages
                            // add to it. Example: 20 returned, 3 dropped shows 17 rows, and the
                            // next skip is still 20.
                            serverRowCount = jsonArray.length()
                            adapter = NotificationAdapter(context, notificationArray, this@NotificationFrag)
                            binding.recyclerNewsfeed.adapter = adapter
                        } else {
                            serverRowCount += jsonArray.length()
                            adapter?.appendNotifications(notificationArray)
                        }

                        updatingList = false
                        binding.layoutSwipeRefresh.isRefreshing = false
                    } else {
                        updatingList = false
                        if (action == 0)
                            binding.layoutNoneFound.root.visibility = View.VISIBLE
                        binding.layoutSwipeRefresh.isRefreshing = false
                    }
                }
            })
        }
    }

    /**
     * These adapter callbacks forward straight to the parent screen and do nothing while no
     * listener is attached.
     */
    override fun viewProfile(memberId: Int) {
        iBuzzListener?.viewProfile(memberId)
    }

    override fun viewVideo(mediaItem: MediaItemModel) {
        // Passes the signed-in member's id from Authentication along with the video.
        iBuzzListener?.viewVideo(mediaItem, auth.memberId, -1, false)
    }

    override fun viewPhoto(mediaItem: MediaItemModel) {
        iBuzzListener?.viewPhoto(mediaItem, MediaReactionModel(), auth.memberId, "", -1, false)
    }

    override fun viewForum(id: Int) {
        iBuzzListener?.viewForum(id)
    }

    override fun viewEvent(eventId: Int, eventName: String) {
        iBuzzListener?.viewEvent(eventId, eventName, "")
    }

    override fun displayViewers() {
        iBuzzListener?.displayViewers()
    }

    /**
     * Called when the already-selected tab is tapped again; it scrolls back to the top when the
     * list has rows.
     */
    fun tabReselected() {
        if (adapter != null) {
            if (adapter!!.itemCount > 0)
                binding.recyclerNewsfeed.smoothScrollToPosition(0)
        }
    }

    override fun viewActivity(activityId: String) {
        iBuzzListener?.viewActivity(activityId)
    }

    override fun openEnotes() {
        iBuzzListener?.openEnotes()
    }

    override fun openUpgradeActivity() {
        iBuzzListener?.openUpgradeActivity()
    }

    /**
     * The localized message is a format string with the notification text inserted; only the
     * positive button sends the hide request.
     */
    override fun displayHideDialog(position: Int, notificationId: Int, notificationText: String) {

        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        builder.setMessage(String.format(Utilities.getLocalizedString(context, R.string.hide_notification), notificationText))
                .setPositiveButton(R.string.hide) { _, _ ->
                    hideNotification(position, notificationId)
                }
                .setNegativeButton(R.string.cancel) { _, _ -> }
                .show()
    }

    /**
     * Sends a DELETE for the notification and, on success, removes the row at the position
     * captured when the dialog opened.
     */
    private fun hideNotification(position: Int, notificationId: Int) {

        val endpointString = "stream/notifications/$notificationId"

        VolleyCache.enableSkip(-1)

        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.DELETE, endpointString, null, false, true, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)

                if (status == 1) { // hidden
                    // Keeps the skip offset in step with the server's list after a row is deleted.
                    // Example: 40 rows fetched and one deleted makes the next skip 39. The check
                    // stops it from going below zero.
                    if (serverRowCount > 0)
                        serverRowCount--
                    try {
                        adapter?.let {
                            // The position is removed only if it is still within the adapter's
                            // range, because the list can change while the request is pending.
                            if (it.itemCount > 0 && position < it.itemCount)
                                it.removeItem(position)

                            // Shows the empty panel when the last row is removed, but only while
                            // the view still exists.
                            if (it.itemCount == 0 && _binding != null)
                                binding.layoutNoneFound.root.visibility = View.VISIBLE
                        }

                    } catch (ignored: IndexOutOfBoundsException) {
                    }
                }
            }
        })
    }

    companion object {
        /**
         * Must equal the value IBuzzListener.getFragName() returns while this tab is active, or
         * populateNotificationsList never fetches.
         */
        private const val fragName = "notifications"
        private const val LOG_TAG = "NotificationFrag"
    }
}
