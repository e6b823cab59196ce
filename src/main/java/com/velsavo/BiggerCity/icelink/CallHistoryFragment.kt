/*
 * Shows the signed-in user's call history as a paged list loaded from the "talk/history" endpoint,
 * with pull-to-refresh, scroll-triggered paging, and deletion of single calls or of all calls.
 * populateCallHistory asks for 20 rows at a time and turns each JSON row into a CallThumbModel. A
 * first-page load (action 0) installs a new CallHistoryAdapter, and any other action appends rows
 * after the ones already listed. The flags updatingList and endOfList are shared by the refresh
 * listener, the scroll listener and the response callbacks; they stop overlapping loads and stop
 * paging once the last page has arrived. Every network callback checks _binding or isAdded,
 * because a response can arrive after the view is gone. The host context must implement
 * ICallHistoryFragment, which receives title, sound and profile-selection calls, and the
 * delete-all menu item is re-enabled from the adapter count through invalidateOptionsMenu.
 */
package com.velsavo.BiggerCity.icelink

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.CallHistoryAdapter
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.databinding.FragmentCallHistoryBinding
import com.velsavo.BiggerCity.extensions.Mode
import com.velsavo.BiggerCity.extensions.setColorFilter
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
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
 * Serves as its own adapter listener for row taps and delete requests, and as a MenuProvider that
 * onViewCreated registers.
 */
class CallHistoryFragment : BaseFragment(), CallHistoryAdapter.CallHistoryListener, MenuProvider {

    /**
     * Set in onCreateView and cleared in onDestroyView. The binding getter throws while this is
     * null, so callbacks that run late test _binding before touching any views.
     */
    private var _binding: FragmentCallHistoryBinding? = null
    private val binding get() = _binding!!
    var adapter: CallHistoryAdapter? = null
    /**
     * True from the start of a list request until its response arrives; populateCallHistory does
     * nothing while it is set, so repeated scroll events cannot start a second request for the
     * same page.
     */
    private var updatingList = false
    /**
     * Set when a page comes back with fewer than 20 rows; while it is true the scroll listener
     * requests no more pages.
     */
    private var endOfList = false
    var mLayoutManager: NpaLinearLayoutManager? = null
    lateinit var auth: Authentication
    lateinit var ctx: Context
    private var iCallHistoryFragment: ICallHistoryFragment? = null
    /**
     * Replaced on every list response, so it holds only the most recent page and never the whole
     * list.
     */
    var callArray: ArrayList<CallThumbModel> = ArrayList()
    /**
     * The pattern carries no zone, so timestamps are read in whatever zone is set on it; onCreate
     * sets that zone to GMT.
     */
    var format: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

    /**
     * Returns the context stored in onAttach. Because ctx is lateinit, calling this before
     * attachment throws UninitializedPropertyAccessException instead of returning null.
     */
    override fun getContext(): Context {
        return ctx
    }

    /**
     * Keeps the context, builds Authentication from it, and requires the host to implement
     * ICallHistoryFragment; a failed cast is rethrown with a message that names the context.
     */
    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        this.ctx = ctx
        auth = Authentication(ctx)
        iCallHistoryFragment = try {
            ctx as ICallHistoryFragment
        } catch (e: ClassCastException) {
            throw ClassCastException("$ctx must implement CallHistoryFragment!")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        updatingList = false
        endOfList = false
        format.timeZone = TimeZone.getTimeZone("gmt")
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // Clearing first means the menu holds only the items from menu_flirts.
        menu.clear()
        menuInflater.inflate(R.menu.menu_flirts, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        super.onPrepareMenu(menu)
        // The code treats item 0 as the delete-all item, so an empty menu is left alone.
        if (menu.size() < 1) return
        val item = menu.getItem(0)
        // API 23 and later read the tint through Context.getColor, and older releases go through
        // Resources.getColor.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val drawable: Drawable? = item.icon
            if (null != drawable) {
                drawable.setColorFilter(
                    context?.getColor(R.color.colorAppBarIcons)!!,
                    Mode.SRC_IN
                )
            }
        } else {
            item.icon?.setColorFilter(
                context?.resources?.getColor(R.color.colorAppBarIcons)!!,
                PorterDuff.Mode.SRC_IN
            )
        }
        // Delete-all is offered only when the adapter lists calls.
        item.isEnabled = (adapter?.itemCount ?: 0) > 0
        // Full opacity (255) when enabled and about a quarter (64) when disabled, so an empty list
        // shows a faded delete icon.
        item.icon?.alpha = if (item.isEnabled) {
            255
        } else { // darker when disabled
            64
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Returns false for any other item so that other menu handling can still process it.
        return when (menuItem.itemId) {
            R.id.menuDeleteFlirts -> {
                displayDeleteConfirmation()
                true
            }

            else -> false
        }
    }

    /**
     * Asks for confirmation before deleteCalls runs; the negative button only dismisses the
     * dialog.
     */
    private fun displayDeleteConfirmation() {
        val alertDialog =
            MaterialAlertDialogBuilder(context!!, R.style.BcpiDialog)
        alertDialog.setMessage(Utilities.getLocalizedString(context, R.string.delete_all_calls))
        alertDialog.setPositiveButton(
            Utilities.getLocalizedString(
                context,
                R.string.delete
            )
        ) { _, _ -> deleteCalls() }
        alertDialog.setNegativeButton(
            Utilities.getLocalizedString(
                context,
                R.string.cancel
            )
        ) { _, _ -> }
        alertDialog.create().show()
    }

    private fun deleteCalls() {
        VolleyCache.enableSkip(-1)
        // Sends DELETE to talk/history, which removes the whole history on the server; status 1 is
        // the only outcome that changes the screen.
        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.DELETE, "talk/history", null, false, true, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)
                // The fragment may have been detached while the request was in flight, so the
                // result is dropped in that case.
                if (!isAdded) return
                if (status == 1) {
                    callArray = ArrayList()
                    adapter?.clear()
                    adapter?.notifyDataSetChanged()
                    // The fragment can still be added after its view is destroyed, so the empty
                    // layout is shown only when a binding exists.
                    if (null != _binding) {
                        binding.layoutNoneFound.root.visibility = View.VISIBLE
                    }
                    // Re-runs onPrepareMenu so the delete-all item turns disabled now that the
                    // adapter is empty.
                    activity?.invalidateOptionsMenu()
                }
            }
        })
    }

    /**
     * Pads the root bottom by the activity's bottom window inset, and only when the padding
     * differs so no needless layout pass is triggered. It then shows the toolbar with the navbar
     * background and sets the localized title through the host.
     */
    private fun updateToolbar() {
        if (activity is MainActivity) {
            val windowInsets = (activity as MainActivity?)?.windowInsets
            val binding = _binding
            val root = binding?.root
            if (windowInsets != null) {
                if (null == binding || null == root || root.paddingBottom != windowInsets.bottom) {
                    _binding?.root?.setPadding(0, 0, 0, windowInsets.bottom)
                }
            }
        }
        if (activity is MainActivity) (activity as MainActivity?)?.updateToolbarVisibility(View.VISIBLE, R.drawable.bg_navbar)
        iCallHistoryFragment?.setTitle(Utilities.getLocalizedString(context, R.string.calls))
    }

    /**
     * Applies the same toolbar state as onResume, for when this fragment becomes visible again
     * without being resumed.
     */
    fun onBackStackChanged() {
        updateToolbar()
    }

    override fun onResume() {
        super.onResume()
        updateToolbar()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentCallHistoryBinding.inflate(inflater, container, false)
        val view: View? = binding.root
        // The empty-state layout stays hidden until a response shows that no calls exist.
        binding.layoutNoneFound.root.visibility = View.INVISIBLE
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            binding.layoutNoneFound.root.setBackgroundColor(context?.getColor(R.color.listBackground)!!)
        } else {
            binding.layoutNoneFound.root.setBackgroundColor(resources.getColor(R.color.listBackground))
        }
        val noneFoundIcon: ImageView = binding.layoutNoneFound.ivIcon
        val noneFoundHdr: TextView = binding.layoutNoneFound.tvHeader
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            noneFoundHdr.setTextColor(context?.getColor(R.color.colorPrimaryText)!!)
        } else {
            noneFoundHdr.setTextColor(resources.getColor(R.color.colorPrimaryText))
        }
        val noneFoundInfo: TextView = binding.layoutNoneFound.tvInfo
        noneFoundIcon.setImageResource(R.drawable.ic_call_large)
        noneFoundHdr.text = Utilities.getLocalizedString(context, R.string.calls_none_hdr)
        noneFoundInfo.text = Utilities.getLocalizedString(context, R.string.calls_none_inf)
        binding.layoutSwipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorRed)
        // A pull reloads from the first page only when no request is running; the refresh sound
        // plays after the reload has been started.
        binding.layoutSwipeRefresh.setOnRefreshListener { if (!updatingList) populateCallHistory(0).also { iCallHistoryFragment?.playRefreshSound() } }
        mLayoutManager = NpaLinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        binding.recyclerCallHistory.layoutManager = mLayoutManager
        binding.recyclerCallHistory.addItemDecoration(
            DividerItemDecoration(
                context,
                ContextCompat.getDrawable(context!!, R.drawable.divider),
                81
            )
        )
        binding.recyclerCallHistory.itemAnimator = DefaultItemAnimator()
        // Loads the next page once the last visible row reaches 80% of the loaded rows. For
        // example, with 20 loaded, 8 visible and the first visible at position 9, 8 + 9 = 17 ≥ 16,
        // so page 2 is requested with skip=20.
        binding.recyclerCallHistory.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lm = mLayoutManager
                // Only downward scrolls (dy > 0) can trigger paging.
                if (dy > 0 && null != lm) {
                    val visibleItemCount = lm.childCount
                    val totalItemCount = lm.itemCount
                    val pastVisibleItems = lm.findFirstVisibleItemPosition()
                    if (!endOfList) {
                        if (visibleItemCount + pastVisibleItems >= totalItemCount * 0.8) {
                            try {
                                populateCallHistory(1)
                            } catch (e: NullPointerException) {
                            }
                        }
                    }
                }
            }
        })
        ViewCompat.setNestedScrollingEnabled(binding.recyclerCallHistory, false)
        // Starts the first-page load as soon as the view exists, so the list fills without any
        // user action.
        populateCallHistory(0)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view lifecycle, so the menu is shown only while the view is RESUMED and is
        // removed when the view is destroyed.
        activity?.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Action 0 reloads from the start, and any other value appends the next page. For example,
     * when the adapter holds 40 rows, action 1 requests "talk/history?top=20&skip=40".
     */
    fun populateCallHistory(action: Int) {
        if (!updatingList) {
            updatingList = true
            var params = ""
            if (action == 0) {
                // During a pull-to-refresh the old rows stay visible until the new adapter
                // replaces them; a load that was not started by a pull clears them at once.
                if (!binding.layoutSwipeRefresh.isRefreshing) adapter?.clear()
            } else {
                if (null != adapter) params = "&skip=" + adapter!!.itemCount
            }
            val partial = "talk/history?top=20$params"
            // Cleared for every request; the response sets it again when it delivers a short page.
            endOfList = false
            VolleyRestClient
                .performRestCall(context, VolleyRestClient.RequestMethod.GET, partial, null, false, true, object : VolleyResponseHandler() {
                    public override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                        super.onResponse(status, jsonObject, jsonArray, params)
                        // Cleared before the binding check so that a response arriving after the
                        // view is gone does not block later loads.
                        updatingList = false
                        if (null == _binding) return
                        if (status == 1) {
                            // Any page shorter than 20 rows is the last one, e.g. 13 rows. An
                            // empty first page also swaps the list for the empty-state layout.
                            if (jsonArray.length() == 0 || jsonArray.length() < 20) {
                                endOfList = true
                                if (action == 0 && jsonArray.length() == 0) {
                                    binding.recyclerCallHistory.visibility = View.INVISIBLE
                                    binding.layoutNoneFound.root.visibility = View.VISIBLE
                                }
                            }
                            // callArray holds only the page from this response.
                            callArray = ArrayList()
                            for (i in 0 until jsonArray.length()) {
                                // A row that cannot be read as an object leaves an empty
                                // JSONObject here, and a CallThumbModel is still built from it and
                                // added.
                                var jso = JSONObject()
                                try {
                                    jso = jsonArray.getJSONObject(i)
                                } catch (e: JSONException) {
                                }

                                val callThumb = CallThumbModel()
                                callThumb.storeData(jso)
                                callArray.add(callThumb)
                            }
                            if (action == 0) {
                                // A first-page load replaces the whole adapter, which drops rows
                                // from any earlier pages.
                                adapter = CallHistoryAdapter(context, callArray, this@CallHistoryFragment)
                                binding.recyclerCallHistory.adapter = adapter
                            } else {
                                adapter?.appendCalls(callArray)
                            }
                            // Hides the empty state again once rows exist, for example after a
                            // refresh that follows an empty result.
                            if ((null != adapter) && (adapter!!.itemCount > 0) && (binding.layoutNoneFound.root.visibility == View.VISIBLE)) {
                                binding.recyclerCallHistory.visibility = View.VISIBLE
                                binding.layoutNoneFound.root.visibility = View.INVISIBLE
                            }
                        } else {
                            // A failed request shows the empty state only when nothing is listed,
                            // so rows that are already shown are kept.
                            if (null != adapter) {
                                if (adapter!!.itemCount == 0) {
                                    binding.recyclerCallHistory.visibility = View.INVISIBLE
                                    binding.layoutNoneFound.root.visibility = View.VISIBLE
                                }
                            } else {
                                binding.recyclerCallHistory.visibility = View.INVISIBLE
                                binding.layoutNoneFound.root.visibility = View.VISIBLE
                            }
                        }
                        updatingList = false
                        // Stops the pull-to-refresh spinner whether the request succeeded or
                        // failed.
                        binding.layoutSwipeRefresh.isRefreshing = false
                        // Re-runs onPrepareMenu so the delete-all item follows the listed calls.
                        activity?.invalidateOptionsMenu()
                    }
                })
        }
    }

    /**
     * Wraps the call's stats and username in a one-element stats list and a CitizensThumbsModel,
     * then passes them to the host with index 0 and the source "call".
     */
    override fun onCitizenClicked(callThumbModel: CallThumbModel, position: Int) {
        val stats: ArrayList<ProfileStatsModel> =
            ArrayList()
        stats.add(callThumbModel.stats)
        val citizensThumbsModel = CitizensThumbsModel()
        citizensThumbsModel.username = callThumbModel.username
        iCallHistoryFragment?.onCitizenSelected(stats, citizensThumbsModel, 0, "call", true, false)
    }

    override fun displayDeleteDialog(position: Int, callThumbModel: CallThumbModel) {
        val alertDialog =
            MaterialAlertDialogBuilder(context!!, R.style.BcpiDialog)
        // Inserts the caller's username into the localized confirmation text; the buttons below
        // take their labels straight from resource ids.
        val alertMessage = String.format(
            Utilities.getLocalizedString(context, R.string.call_delete),
            callThumbModel.username
        )
        alertDialog.setMessage(alertMessage)
            .setPositiveButton(R.string.delete) { _, _ -> deleteCall(position) }
            .setNegativeButton(R.string.cancel) { _, _ -> }.show()
    }

    /**
     * Deletes the row at the position captured when its dialog was opened. A missing adapter
     * yields an empty model, and any callId of 0 returns early so that no request is sent.
     */
    private fun deleteCall(position: Int) {
        val callThumbModel = adapter?.getItem(position) ?: CallThumbModel()
        val partial = "talk/history/" + callThumbModel.callId
        if (callThumbModel.callId == 0) return
        VolleyCache.enableSkip(-1)
        VolleyRestClient
            .performRestCall(context, VolleyRestClient.RequestMethod.DELETE, partial, null, false, true, object : VolleyResponseHandler() {
                public override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    if (null == _binding) return
                    if (status == 1) {
                        try {
                            // The saved position can be out of range if the list changed while the
                            // dialog was open; the resulting IndexOutOfBoundsException is caught
                            // and ignored.
                            if ((null != adapter) && (adapter!!.itemCount > 0)) adapter?.removeItem(position)
                            // Removing the last row switches to the empty-state layout.
                            if (null == adapter || (adapter!!.itemCount == 0)) {
                                binding.recyclerCallHistory.visibility = View.INVISIBLE
                                binding.layoutNoneFound.root.visibility = View.VISIBLE
                            }
                        } catch (ignort: IndexOutOfBoundsException) {
                        }
                    }
                }
            })
    }

    companion object {
        private const val LOG_TAG = "CallHistoryFragment"
    }
}
