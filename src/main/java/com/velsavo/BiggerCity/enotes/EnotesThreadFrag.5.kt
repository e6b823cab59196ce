package com.velsavo.BiggerCity.enotes

import android.content.DialogInterface
import android.view.View
import android.widget.AdapterView
import android.widget.ProgressBar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.EnoteThreadAdapter
import com.velsavo.BiggerCity.adapters.IEnoteThreadAdapter
import com.velsavo.BiggerCity.databinding.FragmentEnoteThreadBinding
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.NpaLinearLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EnotesThreadFrag : BaseFragment(), View.OnClickListener, AdapterView.OnItemClickListener,
    IEnoteThreadAdapter, MessageEditText.IMessageTextListener, EnotePhotoDialogFragment.IEnotePrivatePhotoListener,
    AudioRecordDialogFragment.IAudioRecordListener, AudioTimer.OnTimerTickListener, ReactionMessageView.IReactionMessageListener {
    private var _binding: FragmentEnoteThreadBinding? = null

    /**
     * This compares calendar days in the default locale and time zone, not instants.
     */
    private val compareFormatter: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private var enoteList: ArrayList<EnoteThreadItem> = arrayListOf()
    var lastReadEnoteId = 0
    var lastSelfEnoteId = 0
    var adapter: EnoteThreadAdapter? = null
    private var endOfList = false
    private var updatingList = false
    private var initialScroll = false
    private var unseenMessages = false
    var enoteItem: EnoteItem = EnoteItem()
        private set
    private var markUnreadJob: Job? = null

    private lateinit var iEnoteThreadFragListener: IEnoteThreadFragListener
    private var mLayoutManager: NpaLinearLayoutManager? = null

    private var pbLoadMore: ProgressBar? = null

    private fun handleThreadPopulate(jsonArray: JSONArray, action: Int, lastRR: Int?) {
        if (_binding == null)
            return
        // A page under 20 items means no older history remains, but a newer-messages fetch (action
        // 3) never marks the end.
        endOfList = jsonArray.length() < 20 && action != 3

        val authentication = Authentication(context)
        val localMemberId = authentication.memberId

        for (i in 0 until jsonArray.length()) {
            // A malformed entry falls back to an empty object and is still stored as an item.
            var item = JSONObject()
            try {
                item = jsonArray.getJSONObject(i)
            } catch (ignored: JSONException) { }

            val threadItem = EnoteThreadItem()
            threadItem.storeData(item)
            threadItem.memberId = iEnoteThreadFragListener.memberId
            threadItem.groupId = enoteItem.groupId
            threadItem.showSubDate = false

            var tempDate: Date? = null
            if (action == 3) {
                if (enoteList.isNotEmpty())
                    tempDate = enoteList[0].subDate
            } else {
                // This only holds when the list was empty before the loop. Each item is then
                // compared with the one appended just before it. A non-empty list leaves tempDate
                // null.
                if (enoteList.isNotEmpty() && enoteList.size == i)
                    tempDate = enoteList[i - 1].subDate
            }
            try {
                if (tempDate != null && action != 3 && threadItem.subDate != null) {
                    val compareNow = compareFormatter.format(threadItem.subDate as Date)
                    val compareThen = compareFormatter.format(tempDate)
                    // The yyyy-MM-dd strings differ only across a calendar day, so the earlier
                    // neighbour is flagged to show its date. Action 3 never reaches this check.
                    if (compareNow.compareTo(compareThen) != 0) {
                        if (enoteList.isNotEmpty() && enoteList.size >= i - 1)
                            enoteList[i - 1].listDate = true
                    }
                }
            }
            catch (ignored: IllegalArgumentException){ }

            if (threadItem.frMemberId == localMemberId) {
                // An own message with an id at or below the highest known read id counts as read.
                // For example, with lastReadEnoteId 40, enote 38 with rr false becomes read.
                if (!threadItem.rr && lastReadEnoteId >= threadItem.enoteId)
                    threadItem.rr = true

                if (threadItem.enoteId > lastSelfEnoteId)
                    lastSelfEnoteId = threadItem.enoteId
                // Both watermarks only move upward, so items can arrive in any order.
                if (threadItem.rr && threadItem.enoteId > lastReadEnoteId)
                    lastReadEnoteId = threadItem.enoteId
            }

            if (action == 3) {
                // This skips ids the adapter already holds. Newer items go to the front, so
                // enoteList[0] is the newest after the loop.
                if (adapter == null || (adapter != null && !adapter!!.isEnoteIdPresent(threadItem.enoteId))) {
                    enoteList.add(0, threadItem)
                    if (threadItem.frMemberId == localMemberId) {
                        // The last message status tracks who sent the newest item: 2 for our own,
                        // 0 for someone else's.
                        enoteItem.lastMsgStatus = 2
                    } else {
                        enoteItem.lastMsgStatus = 0
                    }
                }
            } else {
                enoteList.add(threadItem)
            }

            // after the last item at the end of the list, flag the edge item of the enoteList to show its date
            if (i == jsonArray.length() - 1 && endOfList) {
                if (action == 3) {
                    if (enoteList.isNotEmpty())
                        enoteList[0].listDate = true
                } else {
                    if (enoteList.isNotEmpty())
                        enoteList[enoteList.size - 1].listDate = true
                }
            }
        }

        when (action) {
            0 -> {
                // Action 0 is the first load and replaces any existing adapter with one built over
                // enoteList.
                adapter = EnoteThreadAdapter(context, enoteList, this, groupChat)
                binding.recyclerMessages.adapter = adapter

                if (enoteItem.isTyping) {
                    if (!groupChat)
                        updateTyping(true)
                }

                if (enoteList.isNotEmpty())
                    sendReadReceipt()

                if (groupChat) {
                    val idx = adapter?.firstUnseen()
                    idx?.let {
                        if (it >= 0) {
                            initialScroll = true
                            _binding?.recyclerMessages?.scrollToPosition(it)

                            // Index 0 means nothing is unseen above the top, so the jump button
                            // and badge stay hidden.
                            if (it > 0) {
                                _binding?.cardFab?.visibility = View.VISIBLE
                                _binding?.ivBadge?.visibility = View.VISIBLE
                                unseenMessages = true
                            }
                        }
                    }
                }
            }
            1 -> {
                adapter?.appendOlder(enoteList)
                if (enoteList.isNotEmpty() && !groupChat) {
                    if (lastRR != null && lastRR > 0)
                        updateReadReceipt(lastRR)
                }
            }
            3 -> {
                adapter?.appendNewer(enoteList)
                updateScroll()
            }
            2 -> {
                val tempList = ArrayList<EnoteThreadItem>()
                tempList.add(enoteList[enoteList.size - 1])
                mLayoutManager?.scrollToPosition(0)
            }
        }
        pbLoadMore?.visibility = View.INVISIBLE

        iEnoteThreadFragListener.updateMenu()

        // after a short delay, update the status of the last message in the thread
        if (enoteItem.lastMsgStatus == 0 && enoteList.isNotEmpty()) {
            // The job is kept so the delayed status update can be referenced later.
            markUnreadJob = launch {
                delay(500)
                updateThread(enoteItem, 1, false)
                enoteItem.lastMsgStatus = 1
            }
        }
        // This is cleared only after the list, adapter and menu have been updated.
        updatingList = false
    }

    /**
     * The retry path depends on msgType. Voice notes (5) need a non-empty file path on the first
     * media item, and photo types need sendingImage. Any other type closes the dialog without
     * resending.
     */
    override fun displayResendMessageAlert(enoteThreadItem: EnoteThreadItem, failedIndex: Int?) {
        val alertDialog = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            .setMessage(Utilities.getLocalizedString(context, R.string.message_not_delivered))
            .setPositiveButton(Utilities.getLocalizedString(context, R.string.try_again)) { dialogInterface: DialogInterface, i: Int ->
                when(enoteThreadItem.msgType) {
                    // resend text message
                    0, 2 ->
                        sendMessage(enoteThreadItem.message, enoteThreadItem.photosList, enoteThreadItem.msgType, failedIndex)
                    5 ->
                        enoteThreadItem.media?.let { media ->
                            if (media.isNotEmpty()) {
                                if (media[0].filePath.isNotEmpty())
                                    sendRecording(media[0].filePath, failedIndex)
                            }
                        }
                    3, 15, 17 ->
                        if (enoteThreadItem.sendingImage != null)
                            postPhoto(enoteThreadItem.sendingImage!!, failedIndex)
                }
            }
            .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { dialogInterface, i ->  /*dialog cancelled*/
            }.create()
        // The user must choose retry or cancel explicitly.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }
}
