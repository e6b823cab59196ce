/*
 * Shows a dialog listing the members who reacted to an item, loaded page by page from a REST path
 * built from the item type and id. newInstance stores the id and type as arguments, and onCreate
 * reads them back. onAttach captures the context used throughout, and onCreateDialog builds the
 * list, attaches a scroll listener and starts the first load. populateReactions asks for up to 20
 * rows, skipping those already shown, turns each JSON row into a ReactionsThumbModel with its
 * ProfileStatsModel, and then creates the adapter or appends to it. The updatingList and endOfList
 * flags are shared by the scroll listener and the response handler, keeping one request in flight
 * and stopping loads after a short page.
 */
package com.velsavo.BiggerCity.reactions

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.IReactionsListAdapter
import com.velsavo.BiggerCity.adapters.ReactionsListAdapter
import com.velsavo.BiggerCity.databinding.FragmentReactionsBinding
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.utils.DividerItemDecoration
import com.velsavo.BiggerCity.utils.NpaLinearLayoutManager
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
 * Acts as the IReactionsListAdapter callback handed to each ReactionsListAdapter it creates, so
 * row taps come back through onReactionClicked.
 */
class ReactionsDialogFragment : DialogFragment(),
        AdapterView.OnItemClickListener, IReactionsListAdapter {

    /**
     * Reads server timestamps that have no zone suffix or fractional seconds; onAttach sets its
     * zone to GMT, so a parse before attach would use the device zone.
     */
    var format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    var itemId = ""
    var itemType = ""
    /**
     * Holds only the rows parsed from the latest response, because populateReactions replaces it
     * with a new list before each request.
     */
    var reactionsList = ArrayList<ReactionsThumbModel>()
    /**
     * Kept as a field so the scroll listener can read the child count, item count and first
     * visible position.
     */
    var mLayoutManager: NpaLinearLayoutManager? = null
    private var _binding: FragmentReactionsBinding? = null
    /**
     * Valid only between onCreateDialog and onDestroyView; reading it outside that window throws
     * because of the !!.
     */
    private val binding get() = _binding!!

    /**
     * True while a request is in flight; populateReactions returns early while it is set, so
     * repeated onScrolled calls cannot start overlapping requests for the same page.
     */
    var updatingList = false
    /**
     * Set once a page comes back with fewer than 20 rows; after that the scroll listener asks for
     * nothing more in this instance.
     */
    var endOfList = false

    private var adapter: ReactionsListAdapter? = null

    lateinit var ctx: Context
    /**
     * ctx is assigned in onAttach and every context use in this class goes through this override,
     * so calling it before attach throws UninitializedPropertyAccessException.
     */
    override fun getContext(): Context {
        return ctx
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments or keys leave itemId and itemType empty, and the empty values still go
        // into the request path.
        arguments?.let {
            itemId = it.getString(ITEM_ID) ?: ""
            itemType = it.getString(ITEM_TYPE) ?: ""
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context

        format.timeZone = TimeZone.getTimeZone("gmt")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Inflated here rather than in onCreateView because the layout becomes the dialog's custom
        // view.
        _binding = FragmentReactionsBinding.inflate(LayoutInflater.from(context))

        val title = Utilities.getLocalizedString(context, R.string.reactions)

        val builder = MaterialAlertDialogBuilder(ctx, R.style.BcpiDialog)
                .setTitle(title)
                .setPositiveButton(Utilities.getLocalizedString(context, R.string.close))
                { _: DialogInterface?, _: Int -> dismiss() }

        mLayoutManager = NpaLinearLayoutManager(context).apply {
            orientation = RecyclerView.VERTICAL
        }
        binding.recyclerReactions.layoutManager = mLayoutManager
        binding.recyclerReactions.addItemDecoration(DividerItemDecoration(context, ContextCompat.getDrawable(context, R.drawable.divider), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        binding.recyclerReactions.itemAnimator = DefaultItemAnimator()

        binding.recyclerReactions.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolling can trigger a load.
                if (dy > 0 && mLayoutManager != null) { // scrolling down
                    val visibleItemCount = mLayoutManager?.childCount ?: 0
                    val totalItemCount = mLayoutManager?.itemCount ?: 0
                    val pastVisibleItems = mLayoutManager?.findFirstVisibleItemPosition() ?: 0
                    if (!endOfList) {
                        // Loads the next page once the visible window reaches 80% of the loaded
                        // rows. Example: with 20 rows loaded, 6 visible and the first visible at
                        // position 10, 6 + 10 = 16 ≥ 16, so a request starts.
                        if (visibleItemCount + pastVisibleItems >= totalItemCount * 0.8) { // 80%
                            populateReactions()
                        }
                    }
                }
            }
        })

        // Requests the first page; the adapter is still null here, so no skip parameter is sent.
        populateReactions()

        builder.setView(binding.root)

        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The response handler checks for this null to drop replies that arrive after the view is
        // gone.
        _binding = null
    }

    fun populateReactions() {

        if (updatingList) return
        updatingList = true

        var url = "reactions/$itemType/$itemId"

        // A fresh list for each request, so the handler collects only this page's rows.
        reactionsList = ArrayList()

        var skip = ""
        // The skip offset is the number of rows the adapter already shows; before the first
        // response the adapter is null and skip stays empty.
        adapter?.let {
            if (it.itemCount > 0)
                skip = "&skip=${it.itemCount}"
        }

        url = "$url?top=20$skip"

        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.GET, url, null, false, true, object : VolleyResponseHandler() {
            public override fun onResponse(status: Int, obj: JSONObject, objArray: JSONArray, filters: JSONObject?) {
                super.onResponse(status, obj, objArray, filters)

                // In case the fragment was destroyed in the meanwhile
                if (_binding == null) return

                // Status 1 is the success case; any other status only clears updatingList, so a
                // later scroll can retry.
                if (status == 1) {

                    // A page shorter than the requested 20 marks the end. A full page of exactly
                    // 20 leaves endOfList false, so the next request may come back empty and set
                    // it then.
                    if (objArray.length() == 0 || objArray.length() < 20) {
                        endOfList = true
                    }

                    for (i in 0 until objArray.length()) {
                        // If a row is not an object, this empty object stays in place, every
                        // lookup below is swallowed, and a row with default values is still added.
                        var obj = JSONObject()

                        try {
                            obj = objArray.getJSONObject(i)
                        } catch (e: JSONException) {
                        }

                        // Each field is read in its own try, so a missing or wrongly typed key
                        // leaves only that field at its model default.
                        val item = ReactionsThumbModel()
                        try {
                            item.reaction = obj.getInt("reaction")
                        } catch (e: JSONException) {
                        }
                        try {
                            item.memberId = obj.getInt("memberId")
                        } catch (e: JSONException) {
                        }
                        try {
                            item.memLevel = obj.getInt("memLevel")
                        } catch (e: JSONException) {
                        }
                        try {
                            item.username = obj.getString("username")
                        } catch (e: JSONException) {
                        }
                        try {
                            item.indexPhoto = obj.getString("indexPhoto")
                        } catch (e: JSONException) {
                        }
                        try {
                            item.statusId = obj.getInt("statusId")
                        } catch (e: JSONException) {
                        }
                        try {
                            item.regAge = obj.getInt("regAge")
                        } catch (e: JSONException) {
                        }
                        try {
                            item.onlineStatusId = obj.getInt("onlineStatusId")
                        } catch (e: JSONException) {
                        }
                        try {
                            item.unlocked = obj.getBoolean("unlocked")
                        } catch (e: JSONException) {
                        }
                        try {
                            item.distance = obj.getDouble("distance")
                        } catch (e: JSONException) {
                        }
                        // Each date is read in its own try. A missing or unparseable value leaves
                        // that date at epoch 0.
                        try {
                            // The raw string is assigned before parsing, so it is kept even when
                            // parse throws.
                            item.rawGeoUpdated = obj.getString("geoUpdated")
                            item.geoUpdated = format.parse(item.rawGeoUpdated) ?: Date(0L)
                        } catch (e: JSONException) {
                        } catch (e: ParseException) {
                        }
                        try {
                            item.rawOnlineTime = obj.getString("onlineTime")
                            item.onlineTime = format.parse(item.rawOnlineTime) ?: Date(0L)
                        } catch (e: JSONException) {
                        } catch (e: ParseException) {
                        }

                        // Prepare stats object
                        item.stats = ProfileStatsModel()
                        // The stats object mirrors the row's own fields, while statusId and regAge
                        // are read from the row again.
                        item.stats.username = item.username
                        item.stats.memberId = item.memberId
                        item.stats.onlineStatusId = item.onlineStatusId
                        item.stats.unlocked = item.unlocked
                        item.stats.indexPhoto = item.indexPhoto
                        item.stats.distance = item.distance
                        item.stats.onlineTime = item.onlineTime
                        try {
                            item.stats.statusId = obj.getInt("statusId")
                        } catch (e: JSONException) {
                        }
                        try {
                            item.stats.regAge = obj.getInt("regAge")
                        } catch (e: JSONException) {
                        }

                        // When the row has no stats object, this empty object makes every nested
                        // lookup throw, so those stats fields keep their defaults.
                        var statsObj = JSONObject()

                        try {
                            statsObj = obj.getJSONObject("stats")

                        } catch (e: JSONException) {
                        }

                        try {
                            item.stats.age = statsObj.getInt("age")
                        } catch (e: JSONException) {
                        }
                        // bDay is the only nested field given an explicit fallback, false.
                        item.stats.bDay = try {
                            statsObj.getBoolean("bDay")
                        } catch (e: JSONException) {
                            false
                        }
                        try {
                            item.stats.identAs = statsObj.getString("identAs")
                        } catch (e: JSONException) {
                        }
                        try {
                            item.stats.city = statsObj.getString("city")
                        } catch (e: JSONException) {
                        }
                        try {
                            item.stats.area = statsObj.getString("area")
                        } catch (e: JSONException) {
                        }
                        try {
                            item.stats.flag = statsObj.getString("flag")
                        } catch (e: JSONException) {
                        }
                        try {
                            item.stats.traveling = statsObj.getBoolean("traveling")
                        } catch (e: JSONException) {
                        }
                        try {
                            item.stats.status = statsObj.getInt("status")
                        } catch (e: JSONException) {
                        }
                        try {
                            item.stats.lookFor = statsObj.getInt("lookFor")
                        } catch (e: JSONException) {
                        }
                        try {
                            item.stats.withA = statsObj.getInt("withA")
                        } catch (e: JSONException) {
                        }
                        try {
                            item.stats.langs = statsObj.getString("langs")
                        } catch (e: JSONException) {
                        }
                        try {
                            item.stats.contacts = statsObj.getString("contacts")
                        } catch (e: JSONException) {
                        }
                        // These flags come from the top-level row, not from the nested stats
                        // object.
                        try {
                            item.stats.vFaved = obj.getBoolean("vFaved")
                        } catch (e: JSONException) {
                        }
                        try {
                            item.stats.vKey = obj.getBoolean("vKey")
                        } catch (e: JSONException) {
                        }
                        try {
                            item.stats.vBlocked = obj.getBoolean("vBlocked")
                        } catch (e: JSONException) {
                        }
                        try {
                            item.stats.distance = obj.getDouble("distance")
                        } catch (e: JSONException) {
                        }
                        try {
                            item.stats.showLastOn = obj.getBoolean("showLastOn")
                        } catch (e: JSONException) {
                        }

                        reactionsList.add(item)
                    }
                    // With no host activity the parsed page is dropped, but updatingList is still
                    // cleared below.
                    if (activity != null) {
                        // A new adapter is built from this page when none exists or it shows
                        // nothing; later pages are appended. An empty first page gives a zero-item
                        // adapter, so the next response builds a new one.
                        if (adapter == null || adapter!!.itemCount == 0) {
                            adapter = ReactionsListAdapter(context, reactionsList, this@ReactionsDialogFragment)
                            binding.recyclerReactions.adapter = adapter
                        } else {
                            adapter?.appendReactions(reactionsList)
                        }
                    }
                    updatingList = false
                } else {
                    updatingList = false
                }
            }
        })
    }

    override fun onItemClick(gridView: AdapterView<*>?, view: View, position: Int, id: Long) {
    }

    // Adapter callbacks
    override fun onReactionClicked(reactionItem: ReactionsThumbModel) {
        // The dialog is dismissed before forwarding the item; hosts other than MainActivity get no
        // callback.
        dialog?.dismiss()
        if (activity is MainActivity) {
            (activity as MainActivity).onReactionClicked(reactionItem)
        }
    }

    companion object {
        private const val LOG_TAG = "ReactionsDialogFragment"
        private const val ITEM_ID = "itemId"
        private const val ITEM_TYPE = "itemType"

        /**
         * The id and type travel only in the arguments bundle, which onCreate reads, so they
         * survive recreation of the fragment.
         */
        fun newInstance(itemId: String, itemType: String): ReactionsDialogFragment {
            val args = Bundle()
            val fragment = ReactionsDialogFragment()
            args.putString(ITEM_ID, itemId)
            args.putString(ITEM_TYPE, itemType)
            fragment.arguments = args
            return fragment
        }
    }
}
