/*
 * Shows one e-note folder (inbox, unread, saved or trash) as a paged list inside a parent fragment
 * that implements IEnoteFragListener. Pages of up to 20 threads are fetched with a GET through
 * VolleyRestClient. A first-page load (action 0) builds a new EnoteListAdapter, and scrolling near
 * the end appends later pages. Next to the adapter's rows the fragment keeps citizensStatsArray,
 * one ProfileStatsModel per row in the same order, and its remove, move and insert paths change
 * both lists at the same index. The flags createList, updatingList and endOfList decide when a
 * load may start, and the parent is called back to refresh folder counts, the fab and the menu.
 */
package com.velsavo.BiggerCity.enotes

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.EnoteListAdapter
import com.velsavo.BiggerCity.databinding.FragmentEnoteListBinding
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.DividerItemDecoration
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.NpaLinearLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements EnoteListAdapter.EnoteListener, so row clicks and typing payloads from the adapter
 * come back here.
 */
class EnotesListFrag : BaseFragment(), EnoteListAdapter.EnoteListener {
    private var _binding: FragmentEnoteListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; async callbacks test _binding before
     * touching views.
     */
    private val binding get() = _binding!!
    /**
     * Set in onAttach from parentFragment, so this fragment must be added as a child of a fragment
     * that implements the interface.
     */
    private lateinit var iEnoteFragListener: IEnoteFragListener
    /**
     * Replaced by a new instance on each successful first-page load; it stays null until then
     * unless updateList creates one.
     */
    var adapter: EnoteListAdapter? = null
    var mLayoutManager: NpaLinearLayoutManager? = null
    /**
     * Reassigned on every response, so it holds only the latest page's items rather than the whole
     * list; onResume uses its size to tell the parent whether any rows exist.
     */
    var enoteArray: ArrayList<EnoteItem>? = null
    private lateinit var ctx: Context
    /**
     * Set from BUNDLE_INDEX in onCreate; it goes into the request path and is compared with the
     * parent's getFolder() before loading.
     */
    private var folder = ""
    /**
     * Copied from the action argument when a request starts, so the response callback knows
     * whether to rebuild the list (0) or append to it.
     */
    private var listAction = 0
    /**
     * True until the first load starts; onResume loads while it is set.
     */
    private var createList = false
    /**
     * Set when a page returns fewer than 20 rows; the scroll listener stops paging while it is
     * true.
     */
    private var endOfList = false
    /**
     * Guards against overlapping requests; it is set when a request starts and cleared by the
     * response callback.
     */
    private var updatingList = false
    private var errorAlert: AlertDialog? = null
    var format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    /**
     * Kept index-aligned with the adapter rows so a row position can be used to find the member's
     * profile data.
     */
    var citizensStatsArray = java.util.ArrayList<ProfileStatsModel>()
    private var orientationChanged = false

    fun getFragFolder(): String {
        return folder
    }

    /**
     * Returns the Context captured in onAttach as a non-null value; because ctx is lateinit,
     * calling this before onAttach throws.
     */
    override fun getContext(): Context {
        return ctx
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        // The cast throws when the parent does not implement the interface; it is rethrown with a
        // message that names the parent.
        iEnoteFragListener = try {
            parentFragment as IEnoteFragListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement EnoteFragListener!")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Index 0 maps to inbox, 1 to unread, 2 to saved and 3 to trash; any other value leaves
        // folder at its initial value.
        val i = requireArguments().getInt(BUNDLE_INDEX, 0)
        when (i) {
            1 -> folder = "unread"
            2 -> folder = "saved"
            3 -> folder = "trash"
            0 -> folder = "inbox"
        }
        // Resets the load state so the first onResume fetches page one.
        createList = true
        endOfList = false
        updatingList = false
        orientationChanged = false
        // Parses timestamps with this format as GMT.
        format.timeZone = TimeZone.getTimeZone("gmt")
        enoteArray = ArrayList()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentEnoteListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The empty-state layout stays hidden until a response reports an empty folder.
        binding.layoutNoneFound.root.visibility = INVISIBLE
        // Context.getColor exists from API 23; older devices fall back to Resources.getColor.
        if (Build.VERSION.SDK_INT >= 23) {
            binding.layoutNoneFound.root.setBackgroundColor(context.getColor(R.color.listBackground))
        } else {
            binding.layoutNoneFound.root.setBackgroundColor(resources.getColor(R.color.listBackground))
        }
        setUpEmptyView()
        binding.layoutSwipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorRed)
        // Pull-to-refresh is ignored while a load is running. Scrolling is frozen until the
        // response turns it back on.
        binding.layoutSwipeRefresh.setOnRefreshListener {
            if (!updatingList) {
                mLayoutManager?.setScrollEnabled(false)
                populateEnoteList(0, 0, null)
                iEnoteFragListener.playRefresh()
            }
        }
        ViewCompat.setNestedScrollingEnabled(binding.recyclerEnotes, false)
        // NpaLinearLayoutManager supports setScrollEnabled, which this fragment uses to freeze
        // scrolling during full reloads.
        mLayoutManager = NpaLinearLayoutManager(context)
        mLayoutManager?.setOrientation(RecyclerView.VERTICAL)
        binding.recyclerEnotes.layoutManager = mLayoutManager
        binding.recyclerEnotes.addItemDecoration(
            DividerItemDecoration(
                context, AppCompatResources.getDrawable(context, R.drawable.divider),
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            )
        )
        binding.recyclerEnotes.itemAnimator = DefaultItemAnimator()
        binding.recyclerEnotes.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only the inbox drives the fab. Scrolling up shows it and scrolling down hides
                // it, and the fabIsShown checks keep the same update from being sent repeatedly.
                if (getFragFolder().contentEquals("inbox")) {
                    val listener = iEnoteFragListener
                    if (dy < 0 && !listener.fabIsShown()) {
                        listener.updateFab(true)
                    } else if (dy > 0 && listener.fabIsShown()) {
                        listener.updateFab(false)
                    }
                }
                val layoutManager = mLayoutManager
                // Paging is checked only on downward scrolls.
                if (dy > 0 && layoutManager != null) {
                    val visibleItemCount = layoutManager.childCount
                    val totalItemCount = layoutManager.itemCount
                    val pastVisibleItems = layoutManager.findFirstVisibleItemPosition()
                    // For example, with 20 rows loaded, 6 rows on screen and the first visible at
                    // position 10, 6 + 10 = 16 >= 16, so the next page is requested. Repeated
                    // scroll events while that request runs are dropped by the updatingList check
                    // in populateEnoteList.
                    if (!endOfList) {
                        // load the next page once 80% of the list has been scrolled
                        if (visibleItemCount + pastVisibleItems >= totalItemCount * 0.8) {
                            try {
                                populateEnoteList(
                                    1,
                                    adapter?.getLastEnoteId() ?: 0, null
                                )
                            } catch (e: NullPointerException) {
                            }
                        }
                    }
                }
            }
        })
        // After the view is recreated, the existing adapter is reattached. When REFRESH_PHONE_LIST
        // is set it is not reattached, because onResume reloads from scratch.
        if (!(adapter == null || Globals.REFRESH_PHONE_LIST)) {
            binding.recyclerEnotes.adapter = adapter
        }
    }

    override fun onResume() {
        super.onResume()
        // True only when the latest page held at least one item; the parent receives it as
        // displayFab.
        val shouldScroll = enoteArray != null && enoteArray!!.size > 0
        iEnoteFragListener.onListResume(shouldScroll)
        errorAlert?.dismiss()
        // Reloads page one on the first resume, or when REFRESH_PHONE_LIST has been set elsewhere;
        // the list is scrolled to the top and frozen first.
        if (createList || Globals.REFRESH_PHONE_LIST) {
                mLayoutManager?.scrollToPosition(0)
                setScrollEnabled(false)
                populateEnoteList(0, 0, null)
        }
    }

    fun setScrollEnabled(scrollEnabled: Boolean) {
        mLayoutManager?.setScrollEnabled(scrollEnabled)
    }

    /**
     * Chooses the empty-state icon and texts for the folder. The inbox has its own strings, while
     * unread, saved and trash share the folder_empty strings.
     */
    private fun setUpEmptyView() {
        val ivIcon = binding.layoutNoneFound.ivIcon
        val tvHeader = binding.layoutNoneFound.tvHeader
        if (Build.VERSION.SDK_INT >= 23) {
            tvHeader.setTextColor(context.getColor(R.color.colorPrimaryText))
        } else {
            tvHeader.setTextColor(resources.getColor(R.color.colorPrimaryText))
        }
        val tvInfo = binding.layoutNoneFound.tvInfo
        if (folder.contentEquals("inbox")) {
            ivIcon.setImageResource(R.drawable.ic_inbox_large)
            tvHeader.text = Utilities.getLocalizedString(context, R.string.inbox_none_hdr)
            tvInfo.text = Utilities.getLocalizedString(context, R.string.inbox_none_inf)
        } else if (folder.contentEquals("unread")) {
            ivIcon.setImageResource(R.drawable.ic_unread_large)
            tvHeader.text = Utilities.getLocalizedString(context, R.string.folder_empty_hdr)
            tvInfo.text = Utilities.getLocalizedString(context, R.string.folder_empty_inf)
        } else if (folder.contentEquals("saved")) {
            ivIcon.setImageResource(R.drawable.ic_saved_large)
            tvHeader.text = Utilities.getLocalizedString(context, R.string.folder_empty_hdr)
            tvInfo.text = Utilities.getLocalizedString(context, R.string.folder_empty_inf)
        } else if (folder.contentEquals("trash")) {
            ivIcon.setImageResource(R.drawable.ic_trash_large)
            tvHeader.text = Utilities.getLocalizedString(context, R.string.folder_empty_hdr)
            tvInfo.text = Utilities.getLocalizedString(context, R.string.folder_empty_inf)
        }
    }

    /**
     * Loads page one when action is 0, or otherwise the page after lastEnoteId. When
     * threadWithMemberId is given, that member's row is treated as read. It is called from
     * refresh, resume, scroll paging, refreshList and performFolderMove.
     */
    fun populateEnoteList(action: Int, lastEnoteId: Int, threadWithMemberId: String?) {
        // Loads only when this fragment's folder is the parent's current folder and the stored JWT
        // is non-empty. Otherwise it just turns scrolling back on, so callers that froze it are
        // not left stuck.
        if (iEnoteFragListener.getFolder().contentEquals(folder) && Authentication(context).jwt.length != 0) {
                // A call made while a request is running is dropped. Scrolling is not changed
                // here; the running response turns it back on.
                if (!updatingList) {
                    var s: String
                    updatingList = true
                    createList = false
                    // Clearing the global flag here stops onViewCreated and onResume from forcing
                    // another reload.
                    Globals.REFRESH_PHONE_LIST = false
                    listAction = action
                    // For example, folder "saved" with action 1 and lastEnoteId 512 gives
                    // "messages/saved/app?top=20&lsMinId=512".
                    s = if (action == 0) {
                        "messages/$folder/app?top=20"
                    } else {
                        "messages/$folder/app?top=20&lsMinId=$lastEnoteId"
                    }
                    // For a first-page load, unless the swipe spinner is already showing from a
                    // pull, the spinner is started and the current rows are cleared. The spinner
                    // is set inside a coroutine launched on this fragment's scope, so _binding is
                    // checked again there.
                    if (listAction == 0) {
                        if (!binding.layoutSwipeRefresh.isRefreshing) {
                            launch {
                                if (_binding != null) {
                                    binding.layoutSwipeRefresh.isRefreshing = true
                                }
                            }
                            adapter?.clear()
                            adapter?.notifyDataSetChanged()
                        }
                    }
                    // A fresh list starts with paging re-enabled and an empty profile list; the
                    // response loop then appends one profile per row.
                    if (listAction == 0) {
                        endOfList = false
                        citizensStatsArray = java.util.ArrayList()
                    }
                    VolleyRestClient.performRestCall(
                        context,
                        VolleyRestClient.RequestMethod.GET,
                        s,
                        null,
                        false,
                        true,
                        object : VolleyResponseHandler() {
                            override fun onResponse(
                                status: Int,
                                jsonObject: JSONObject,
                                jsonArray: JSONArray,
                                params: JSONObject?
                            ) {
                                super.onResponse(status, jsonObject, jsonArray, params)
                                // If the view was destroyed while the request ran, the data is
                                // dropped but updatingList is cleared so later loads can run.
                                if (_binding == null) {
                                    updatingList = false
                                    return
                                }
                                if (status == 1) {
                                    // Holds only this page's items, which are then either handed
                                    // to a new adapter or appended.
                                    enoteArray = java.util.ArrayList()
                                    // Fewer than 20 rows means the server has no more. For
                                    // example, 13 rows sets endOfList and stops paging. An empty
                                    // first page shows the empty view, and in the unread folder it
                                    // also zeroes the stored count of new enotes and refreshes the
                                    // folders.
                                    if (jsonArray.length() == 0 || jsonArray.length() < 20) {
                                        endOfList = true
                                        if (listAction == 0 && jsonArray.length() == 0) {
                                            binding.recyclerEnotes.visibility = GONE
                                            binding.layoutNoneFound.root.visibility = View.VISIBLE
                                            val authentication = Authentication(context)
                                            if (folder.contentEquals("unread") && authentication.newEnotes > 0) {
                                                authentication.newEnotes = 0
                                                iEnoteFragListener.updateFolders()
                                            }
                                        }
                                    }
                                    // Counts the rows in this page whose lastMsgStatus is 0,
                                    // meaning unread.
                                    var vNewMsg = 0
                                    if (jsonArray.length() > 0) {
                                        if (binding.recyclerEnotes.visibility != RecyclerView.VISIBLE) {
                                            binding.recyclerEnotes.visibility = View.VISIBLE
                                            binding.layoutNoneFound.root.visibility = GONE
                                        }
                                    }
                                    // A non-empty first page of trash shows the delete fab.
                                    if (folder.contentEquals("trash")) {
                                        if (listAction == 0) {
                                            if (jsonArray.length() > 0) {
                                                iEnoteFragListener.updateDeleteFab(true)
                                            }
                                        }
                                    }
                                    for (i in 0 until jsonArray.length()) {
                                        // An entry that is not a JSON object is replaced by an
                                        // empty object, so the rest of the page is still read.
                                        val jo: JSONObject = try {
                                            jsonArray.getJSONObject(i)
                                        } catch (e: JSONException) {
                                            JSONObject()
                                        }
                                        val enoteItem = EnoteItem()
                                        enoteItem.storeData(jo)
                                        // The row for the member given by threadWithMemberId gets
                                        // status 1, so it is not counted as new.
                                        if (threadWithMemberId != null) {
                                            if (threadWithMemberId == enoteItem.memberId) {
                                                enoteItem.lastMsgStatus = 1
                                            }
                                        }
                                        if (enoteItem.lastMsgStatus == 0) vNewMsg++
                                        enoteArray?.add(enoteItem)
                                        // Appends one ProfileStatsModel per row, in row order,
                                        // which keeps citizensStatsArray aligned with the rows.
                                        // The -1.0 distance is replaced when the JSON has a
                                        // distance. memberId.toInt() throws on a non-numeric id.
                                        storeProfileViewData(jo, enoteItem.username, enoteItem.memberId.toInt(), enoteItem.memLevel,
                                            enoteItem.onlineStatusId, enoteItem.indexPhoto,
                                            -1.0, enoteItem.onlineTime, enoteItem.regAge)
                                    }
                                    mLayoutManager?.setScrollEnabled(true)
                                    if (listAction == 0) {
                                        val authentication = Authentication(context)
                                        // The stored unread count is raised whenever this page
                                        // shows more, and otherwise changed only when the page is
                                        // under 20 rows and so holds every unread thread. For
                                        // example, stored 25 and a page count of 20 keeps 25,
                                        // because 20 < 20 is false. Stored 5 and a page count of 3
                                        // sets 3.
                                        if (folder.contentEquals("unread") && ((vNewMsg > authentication.newEnotes) || (vNewMsg != authentication.newEnotes && vNewMsg < 20))) {
                                            authentication.newEnotes = vNewMsg
                                            iEnoteFragListener.updateFolders()
                                        }
                                        // Each first-page load replaces the adapter. The parent
                                        // receives the adapter and the profile list, and when it
                                        // returns true the top row is marked read.
                                        adapter = EnoteListAdapter(context, enoteArray, this@EnotesListFrag)
                                        if (adapter != null) {
                                            if (iEnoteFragListener.onAdapterSet(adapter!!, citizensStatsArray)) {
                                                adapter?.markRead(0)
                                            }
                                        }
                                        binding.recyclerEnotes.adapter = adapter
                                        iEnoteFragListener.updateFolders()
                                        if (adapter != null) {
                                            if (adapter!!.itemCount > 0) {
                                                if (folder.contentEquals("trash")) {
                                                    // A non-empty trash list asks the parent to update
                                                    // its menu.
                                                    iEnoteFragListener.updateMenu()
                                                }
                                            }
                                        }
                                    } else {
                                        // Later pages are appended to the existing adapter.
                                        adapter?.appendEnotes(enoteArray ?: java.util.ArrayList())
                                    }
                                    // Ends the load only after the rows are in place, so a paging
                                    // request triggered by the new rows can start.
                                    updatingList = false
                                    binding.layoutSwipeRefresh.isRefreshing = false
                                } else {
                                    // Failure handling runs only while Globals.NETERROR_LOADED is
                                    // false. It ends the load, shows the empty view and hides the
                                    // delete fab when the adapter has no rows, stops the spinner
                                    // and turns scrolling back on.
                                    if (!Globals.NETERROR_LOADED) {
                                        updatingList = false
                                        if (adapter != null) {
                                            if (adapter!!.itemCount == 0) {
                                                binding.recyclerEnotes.visibility = INVISIBLE
                                                binding.layoutNoneFound.root.visibility = View.VISIBLE
                                                iEnoteFragListener.updateDeleteFab(false)
                                            }
                                        }
                                        binding.layoutSwipeRefresh.isRefreshing = false
                                        mLayoutManager?.setScrollEnabled(true)
                                    }
                                }
                            }
                        })
                }
        } else {
            mLayoutManager?.setScrollEnabled(true)
        }
    }

    /**
     * When the parent accepts the selection in the unread folder, the opened thread's row and its
     * profile are removed at the same position.
     */
    override fun onMessageClicked(enoteItem: EnoteItem, position: Int) {
        if (iEnoteFragListener.onThreadSelected(enoteItem, position, citizensStatsArray)) {
            if (folder.contentEquals("unread")) {
                if (adapter != null) {
                    adapter!!.removeItem(position)
                    removeCitizen(position)
                }
            }
        }
    }

    /**
     * Sets createList before loading page one.
     */
    fun refreshList() {
        createList = true
        populateEnoteList(0, 0, null)
    }

    /**
     * Acts on the adapter's selectedPosition row. Returns true when the id was handled, otherwise
     * the super result.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        // With no adapter there is no selected row, so handling is left to the superclass.
        if (adapter == null) {
            return super.onContextItemSelected(item)
        }
        // The row acted on is the one at the adapter's selectedPosition.
        val enoteItem = adapter!!.getItem(adapter!!.selectedPosition)
        when (item.itemId) {
            R.id.menuUnread -> markAsUnread(enoteItem)
            R.id.menuDelete -> performDelete(enoteItem)
            R.id.menuSaved -> moveToSaved(enoteItem)
            R.id.menuInbox -> moveToInbox(enoteItem)
            R.id.menuViewProfile -> viewProfile(enoteItem)
            R.id.menuRead -> markAsRead(enoteItem)
            else -> return super.onContextItemSelected(item)
        }
        return true
    }

    /**
     * In trash, deletion first asks for confirmation. On yes the parent is notified and
     * performFolderMove removes the member's rows. In other folders there is no prompt: the parent
     * is notified and the member's row is removed locally, and the empty view is shown when no
     * rows remain.
     */
    private fun performDelete(enoteItem: EnoteItem) {
        if (enoteItem.folder.contentEquals("trash")) {
            val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            builder.setTitle(R.string.and_enote_delete)
            builder.setMessage(R.string.and_enote_confirm_delete)
            builder.setPositiveButton(
                Utilities.getLocalizedString(context, R.string.and_yes)
            ) { _, _ ->
                iEnoteFragListener.onMenuItemSelected(R.id.menuDelete, enoteItem, enoteItem.folder)
                iEnoteFragListener.updateEnoteThread(enoteItem.folder, "trash", enoteItem.memberId)
                // Passing the item's own folder, which is "trash" here, sends performFolderMove
                // down its removal branch instead of a reload.
                performFolderMove(enoteItem, enoteItem.folder)
            }
            builder.setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { _, _ -> }
            builder.show()
        } else {
            iEnoteFragListener.onMenuItemSelected(R.id.menuDelete, enoteItem, enoteItem.folder)
            iEnoteFragListener.updateEnoteThread(enoteItem.folder, "trash", enoteItem.memberId)
            try {
                if (adapter != null) {
                    val index = adapter!!.findIndexOfMemberId(enoteItem.memberId)
                    if (index >= 0) {
                        adapter!!.removeItem(index)
                        removeCitizen(index)
                    }
                    if (adapter!!.itemCount == 0) {
                        binding.recyclerEnotes.visibility = GONE
                        binding.layoutNoneFound.root.visibility = View.VISIBLE
                    }
                }
            } catch (e: IndexOutOfBoundsException) {
            }
        }
    }

    /**
     * Only notifies the parent; the list is not changed here.
     */
    private fun moveToSaved(enoteItem: EnoteItem) {
        iEnoteFragListener.onMenuItemSelected(R.id.menuSaved, enoteItem, enoteItem.folder)
    }

    /**
     * Sets the item's status to read. In the unread folder its row and profile are also removed,
     * and the folder counts are refreshed either way.
     */
    private fun markAsRead(enoteItem: EnoteItem) {
        iEnoteFragListener.onMenuItemSelected(R.id.menuRead, enoteItem, enoteItem.folder)
        enoteItem.lastMsgStatus = 1
        if (folder == "unread") {
            try {
                if (adapter != null) {
                    val index = adapter!!.findIndexOfMemberId(enoteItem.memberId)
                    if (index >= 0) {
                        adapter!!.removeItem(index)
                        removeCitizen(index)
                    }
                }
            } catch (e: IndexOutOfBoundsException) {
            }
        }
        iEnoteFragListener.updateFolders()
    }

    /**
     * Notifies the parent and moves the thread to the inbox through it; no row is changed here.
     */
    private fun moveToInbox(enoteItem: EnoteItem) {
        iEnoteFragListener.onMenuItemSelected(R.id.menuInbox, enoteItem, enoteItem.folder)
        iEnoteFragListener.updateEnoteThread(enoteItem.folder, "inbox", enoteItem.memberId)
    }

    /**
     * Sets the item's status to unread and refreshes the folder counts; no row is changed here.
     */
    private fun markAsUnread(enoteItem: EnoteItem) {
        iEnoteFragListener.onMenuItemSelected(R.id.menuUnread, enoteItem, enoteItem.folder)
        enoteItem.lastMsgStatus = 0
        iEnoteFragListener.updateFolders()
    }

    /**
     * Relies on citizensStatsArray sharing the adapter's indices. An index with no profile is
     * ignored.
     */
    private fun viewProfile(enoteItem: EnoteItem) {
        try {
            if (adapter != null) {
                val index = adapter!!.findIndexOfMemberId(enoteItem.memberId)
                if (index >= 0) {
                    val stats = citizensStatsArray[index]
                    iEnoteFragListener.viewProfile(stats)
                }
            }
        } catch (e: IndexOutOfBoundsException) {
        }
    }

    /**
     * A position of -1 appends; any other value inserts at that index and shifts later entries.
     */
    private fun addCitizen(citizen: ProfileStatsModel, position: Int) {
        if (position == -1) {
            citizensStatsArray.add(citizen)
        } else {
            citizensStatsArray.add(position, citizen)
        }
    }

    /**
     * Returns the removed profile, or a new empty model when the index is out of range, so callers
     * such as updateList can re-insert the result without checking.
     */
    private fun removeCitizen(index: Int): ProfileStatsModel {
        var citizen = ProfileStatsModel()
        try {
            citizen = citizensStatsArray.removeAt(index)
        } catch (e: IndexOutOfBoundsException) {
        }
        return citizen
    }

    /**
     * Sets the typing flag on the row for that member and redraws only that row; nothing happens
     * when no row matches.
     */
    fun updateTyping(frMemberId: Int, typing: Boolean) {
        val index = adapter?.findIndexOfMemberId(frMemberId.toString()) ?: -1
        if (index >= 0) {
            adapter?.getItem(index)?.isTyping = typing
            adapter?.notifyItemChanged(index)
        }
    }

    /**
     * Applies a new or changed thread to this list. It is accepted when the thread's folder
     * matches this one, and the unread folder accepts threads from any folder.
     */
    fun updateList(enoteItem: EnoteItem) {
        if (enoteItem.folder.contentEquals(folder) || folder.contentEquals("unread")) {
            // Records the first visible position before any change; a null layout manager counts
            // as 0. The list is scrolled to the top afterwards only when it was already at the
            // top.
            val jumpToTop =
                if (mLayoutManager == null) 0 else mLayoutManager!!.findFirstVisibleItemPosition()
            var found = false
            if (adapter != null) {
                if (adapter!!.itemCount > 0) {
                    val itemCount = adapter!!.itemCount
                    for (i in 0 until itemCount) {
                        if (adapter!!.getItem(i).memberId.contentEquals(enoteItem.memberId)) {
                            try {
                                // In the unread folder a thread that is no longer unread is
                                // removed, together with its profile.
                                if (folder.contentEquals("unread") && enoteItem.lastMsgStatus != 0) {
                                    adapter!!.removeItem(i)
                                    removeCitizen(i)
                                } else {
                                    // Otherwise the row moves to the top with its new content, and
                                    // its profile moves with it. For example, a match at index 3
                                    // moves the row from 3 to 0, removes the profile at 3 and
                                    // inserts it at 0.
                                    if (i == 0) {
                                        adapter!!.updateEnote(0, enoteItem)
                                    } else {
                                        adapter!!.moveEnote(i, 0, enoteItem)
                                        addCitizen(removeCitizen(i), 0)
                                    }
                                }
                                found = true
                                // Only the first row for the member is handled.
                                break
                            } catch (e: IndexOutOfBoundsException) {
                            }
                        }
                    }
                }
            }
            // A thread with no existing row is added at the top, except in the unread folder. Its
            // profile is built from the item's fields only, because no JSON stats are available
            // here.
            if (!found) {
                if (!folder.contentEquals("unread")) {
                    val citizen = ProfileStatsModel()
                    citizen.username = enoteItem.username
                    citizen.memberId = enoteItem.memberId.toInt()
                    citizen.memLevel = enoteItem.memLevel
                    citizen.onlineStatusId = enoteItem.onlineStatusId
                    citizen.unlocked = false
                    citizen.distance = -1.0
                    citizen.indexPhoto = enoteItem.indexPhoto
                    citizen.statusId = enoteItem.statusId
                    citizen.regAge = enoteItem.regAge
                    addCitizen(citizen, 0)
                    if (adapter != null) {
                        if (adapter!!.itemCount == 0) {
                            binding.recyclerEnotes.visibility = View.VISIBLE
                            binding.layoutNoneFound.root.visibility = GONE
                        }
                        adapter!!.addItem(0, enoteItem)
                    } else {
                        // Without an adapter, a one-item list and a new adapter are created and
                        // the list is made visible.
                        enoteArray = java.util.ArrayList()
                        enoteArray!!.add(enoteItem)
                        adapter = EnoteListAdapter(context, enoteArray, this)
                        binding.recyclerEnotes.adapter = adapter
                        binding.recyclerEnotes.visibility = View.VISIBLE
                        binding.layoutNoneFound.root.visibility = GONE
                    }
                }
            }
            if (jumpToTop == 0) {
                binding.recyclerEnotes.scrollToPosition(0)
            }
        }
    }

    /**
     * If the target folder is this folder and is not trash, page one is reloaded. Otherwise every
     * row for the member is removed, scanning from the end so that removals do not shift rows not
     * yet checked. For example, with matches at 1 and 4, removing 4 first leaves 1 valid.
     */
    fun performFolderMove(enoteItem: EnoteItem, moveToFolder: String) {
        if (moveToFolder.contentEquals(folder) && !moveToFolder.contentEquals("trash")) {
            populateEnoteList(0, 0, null)
        } else {
            try {
                if (adapter != null) {
                    val itemCount = adapter!!.itemCount
                    for (i in itemCount - 1 downTo 0) {
                        if (adapter!!.getItem(i).memberId.contentEquals(enoteItem.memberId)) {
                            adapter!!.removeItem(i)
                            // Removing the last row from trash shows the empty view and hides the
                            // delete fab.
                            if (adapter!!.itemCount == 0 && folder.contentEquals("trash")) {
                                binding.recyclerEnotes.visibility = GONE
                                binding.layoutNoneFound.root.visibility = View.VISIBLE
                                iEnoteFragListener.updateDeleteFab(false)
                            }
                            try {
                                removeCitizen(i)
                            } catch (e: IndexOutOfBoundsException) {
                            }
                        }
                    }
                }
            } catch (e: NullPointerException) {
            }
        }
    }

    /**
     * Removes every row and profile for the member, scanning backwards for the same reason as in
     * performFolderMove, and shows the empty view once no rows remain.
     */
    fun removeItem(memberId: String) {
        if (adapter != null) {
            val count = adapter!!.itemCount
            var i = count - 1
            while (i >= 0) {
                if (adapter != null) {
                    val e = adapter!!.getItem(i)
                    if (e != null) {
                        val frMemberId = e.memberId
                        if (frMemberId != null && frMemberId.contentEquals(memberId)) {
                            adapter?.removeItem(i)
                            try {
                                removeCitizen(i)
                                if (adapter!!.itemCount == 0) {
                                    binding.recyclerEnotes.visibility = GONE
                                    binding.layoutNoneFound.root.visibility = View.VISIBLE
                                }
                            } catch (e: IndexOutOfBoundsException) {
                            }
                        }
                    }
                }
                i--
            }
        }
    }

    /**
     * Rows are only updated, never removed, so a forward scan with the count read once keeps valid
     * indices; every row for the member is marked unread.
     */
    fun markUnread(memberId: String) {
        if (adapter != null) {
            val count = adapter!!.itemCount
            var i = 0
            while (i < count) {
                if (adapter != null) {
                    val e = adapter!!.getItem(i)
                    if (e != null) {
                        val frMemberId = e.memberId
                        if (frMemberId != null) {
                            if (frMemberId.contentEquals(memberId)) {
                                adapter?.markUnread(i)
                            }
                        }
                    }
                }
                i++
            }
        }
    }

    /**
     * Works like markUnread but marks every row for the member read.
     */
    fun markRead(memberId: String) {
        if (adapter != null) {
            val count = adapter!!.itemCount
            var i = 0
            while (i < count) {
                if (adapter != null) {
                    val e = adapter!!.getItem(i)
                    if (e != null) {
                        val frMemberId = e.memberId
                        if (frMemberId != null) {
                            if (frMemberId.contentEquals(memberId)) {
                                adapter?.markRead(i)
                            }
                        }
                    }
                }
                i++
            }
        }
    }

    /**
     * Reselecting the tab smoothly scrolls the list back to the top.
     */
    fun tabReselected() {
        binding.recyclerEnotes.smoothScrollToPosition(0)
    }

    /**
     * Builds a profile from the row's fields plus optional JSON keys and appends it to
     * citizensStatsArray. A missing or wrongly typed key leaves the model's default, except that
     * bDay, flirts, dsc and gifts are set to false. Fields under "stats" come from a nested
     * object, and a missing "stats" object is read as empty, so all of those fields keep their
     * defaults.
     */
    private fun storeProfileViewData(
        jsonData: JSONObject,
        username: String?,
        memberId: Int,
        memLevel: Int,
        onlineStatusId: Int,
        indexPhoto: String?,
        distance: Double,
        onlineTime: Date?,
        regAge: Int
    ) {
        val citizen = ProfileStatsModel()
        citizen.username = username ?: ""
        citizen.memberId = memberId
        citizen.memLevel = memLevel
        citizen.onlineStatusId = onlineStatusId
        citizen.indexPhoto = indexPhoto ?: ""
        citizen.distance = distance
        // A missing online time becomes Date(0), the epoch.
        citizen.onlineTime = onlineTime ?: Date(0)
        citizen.regAge = regAge
        try {
            citizen.unlocked = jsonData.getBoolean("unlocked")
        } catch (e: JSONException) {
        }
        try {
            citizen.statusId = jsonData.getInt("statusId")
        } catch (e: JSONException) {
        }
        var jsonStats: JSONObject
        try {
            jsonStats = jsonData.getJSONObject("stats")
        } catch (e: JSONException) {
            jsonStats = JSONObject()
        }
        try {
            citizen.age = jsonStats.getInt("age")
        } catch (e: JSONException) {
        }
        try {
            citizen.bDay = jsonStats.getBoolean("bDay")
        } catch (e: JSONException) {
            citizen.bDay = false
        }
        try {
            citizen.identAs = jsonStats.getString("identAs")
        } catch (e: JSONException) {
        }
        try {
            citizen.city = jsonStats.getString("hcity")
        } catch (e: JSONException) {
        }
        try {
            citizen.area = jsonStats.getString("area")
        } catch (e: JSONException) {
        }
        try {
            citizen.flag = jsonStats.getString("flag")
        } catch (e: JSONException) {
        }
        try {
            citizen.traveling = jsonStats.getBoolean("traveling")
        } catch (e: JSONException) {
        }
        try {
            citizen.status = jsonStats.getInt("status")
        } catch (e: JSONException) {
        }
        try {
            citizen.lookFor = jsonStats.getInt("lookFor")
        } catch (e: JSONException) {
        }
        try {
            citizen.withA = jsonStats.getInt("withA")
        } catch (e: JSONException) {
        }
        try {
            citizen.langs = jsonStats.getString("langs")
        } catch (e: JSONException) {
        }
        try {
            citizen.contacts = jsonStats.getString("contacts")
        } catch (e: JSONException) {
        }
        try {
            citizen.vFaved = jsonData.getBoolean("vFaved")
        } catch (e: JSONException) {
        }
        try {
            citizen.vKey = jsonData.getBoolean("vKey")
        } catch (e: JSONException) {
        }
        try {
            citizen.vBlocked = jsonData.getBoolean("vBlocked")
        } catch (e: JSONException) {
        }
        try {
            // A distance in the JSON replaces the -1.0 passed in by the caller.
            citizen.distance = jsonData.getDouble("distance")
        } catch (e: JSONException) {
        }
        try {
            citizen.showLastOn = jsonData.getBoolean("showLastOn")
        } catch (e: JSONException) {
        }
        try {
            citizen.talk = jsonData.getBoolean("talk")
        } catch (e: JSONException) {
        }
        try {
            citizen.flirts = jsonData.getBoolean("flirts")
        } catch (e: JSONException) {
            citizen.flirts = false
        }
        try {
            citizen.dsc = jsonData.getBoolean("dsc")
        } catch (e: JSONException) {
            citizen.dsc = false
        }
        try {
            citizen.gifts = jsonData.getBoolean("gifts")
        } catch (e: JSONException) {
            citizen.gifts = false
        }
        try {
            citizen.eventBadges = jsonData.getString("eventBadges")
        } catch (e: JSONException) {
        }
        addCitizen(citizen, -1)
    }

    /**
     * Clears the rows only in the trash folder, but the empty view is shown whatever the folder.
     */
    fun emptyTrash() {
        if (folder.contentEquals("trash")) {
            adapter?.clear()
        }
        binding.recyclerEnotes.visibility = GONE
        binding.layoutNoneFound.root.visibility = View.VISIBLE
    }

    /**
     * Typing events from the adapter are passed to the parent unchanged.
     */
    override fun updateTyping(payload: JSONObject) {
        iEnoteFragListener.updateTyping(payload)
    }

    /**
     * Contract the parent fragment must implement; onAttach enforces it with a cast.
     */
    interface IEnoteFragListener {
        fun onListResume(displayFab: Boolean)
        fun onThreadSelected(
            enoteItem: EnoteItem,
            position: Int,
            citizensStatsArray: ArrayList<ProfileStatsModel>
        ): Boolean

        fun getContext(): Context
        fun getFolder(): String
        fun onMenuItemSelected(id: Int, enoteItem: EnoteItem, folder: String)
        fun onAdapterSet(
            adapter: EnoteListAdapter,
            citizensStatsArray: ArrayList<ProfileStatsModel>
        ): Boolean

        fun updateEnoteThread(currentFolder: String, moveToFolder: String, withMemberId: String)
        fun isDualPane(): Boolean
        fun updateTyping(payload: JSONObject)
        fun updateFab(visible: Boolean)
        fun viewProfile(citizenProfile: ProfileStatsModel)
        fun updateFolders()
        fun playRefresh()
        fun updateMenu()
        fun updateDeleteFab(show: Boolean)
        fun fabIsShown(): Boolean
    }

    companion object {
        private val LOG_TAG = EnotesListFrag::class.java.simpleName
        const val BUNDLE_INDEX = "EnotesListFragBundleIndex"
        /**
         * bundleIndex picks the folder in onCreate: 0 inbox, 1 unread, 2 saved, 3 trash.
         */
        fun newInstance(bundleIndex: Int): EnotesListFrag {
            val enotesListFrag = EnotesListFrag()
            val arguments = Bundle()
            arguments.putInt(BUNDLE_INDEX, bundleIndex)
            enotesListFrag.arguments = arguments
            return enotesListFrag
        }
    }
}
