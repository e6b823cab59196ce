package com.velsavo.BiggerCity.enotes

import android.view.View
import android.widget.AdapterView
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.adapters.EnoteThreadAdapter
import com.velsavo.BiggerCity.adapters.IEnoteThreadAdapter
import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.databinding.FragmentEnoteThreadBinding
import com.velsavo.BiggerCity.eventmodule.EventModuleFragContainer
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import fm.websync.ServiceArgs
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EnotesThreadFrag : BaseFragment(), ReactionMessageView.IReactionMessageListener, EnotePhotoDialogFragment.IEnotePrivatePhotoListener,
    AdapterView.OnItemClickListener, View.OnClickListener,
    IEnoteThreadAdapter, MessageEditText.IMessageTextListener, AudioRecordDialogFragment.IAudioRecordListener,
    AudioTimer.OnTimerTickListener {

    private var _binding: FragmentEnoteThreadBinding? = null
    var adapter: EnoteThreadAdapter? = null
        private set
    private lateinit var iEnoteThreadFragListener: IEnoteThreadFragListener

    var lastReadEnoteId = 0             // last read receipt id
    private var selfIsTyping = false
    private var typingJob: Job? = null

    var enoteItem = EnoteItem()
    private var enoteList = ArrayList<EnoteThreadItem>()
    private val citizenStatsArray = ArrayList<ProfileStatsModel>()

    //group chat
    var groupId = -1
    private var groupChatStatusId = EventModuleFragContainer.GroupChatType.enabled

    override fun displayPhoto(photoType: Globals.PhotoType, indexFileName: String, memberId: Int, selectedPosition: Int,
                              displayThumbs: Boolean, photoUpdated: Boolean, photoArray: ArrayList<ProfileMediaModel>,
                              mediaReactionModel: MediaReactionModel?) {
        hideKeyboard()
        stopRecording()
        // Group chats always pass true; otherwise the flag comes from the first citizen stats
        // entry, and is false when no stats have loaded.
        val dsc = if (groupChat) true else if (citizenStatsArray.isNotEmpty()) citizenStatsArray[0].dsc else false
        launch {
            // The keyboard hide and recording stop are issued first; the listener is called 50 ms
            // later from a coroutine.
            delay(50)
            iEnoteThreadFragListener.displayPhoto(photoType, indexFileName, memberId, selectedPosition, displayThumbs,
                photoUpdated, photoArray, null, dsc)
        }
    }

    // Send read receipt to server if needed
    fun sendReadReceipt() {
        // Group chats never send read receipts.
        if (groupChat)
            return
        val auth = Authentication(context)
        if (Utilities.mustSendRR(context, auth.memberLevel, enoteItem.memLevel)) {
            VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, "messages/inbox/${enoteItem.memberId}/rreceipt",
                null, true, false, object : VolleyResponseHandler() {})
        }
    }

    // sync the thread with the server, sending the ids of the most recent enotes in the adapter
    fun syncMessages(appResumed: Boolean) {

        if (_binding == null)
            return
        val isGroup = groupChat
        // A group chat that is not enabled is never synced. The join button is re-enabled so it
        // works if the group becomes enabled later.
        if (isGroup && groupChatStatusId != EventModuleFragContainer.GroupChatType.enabled) {
            _binding?.btnJoin?.isEnabled = true // enable in case we come back and the group is enabled
            return
        }
        // hide the join chat layout
        if (binding.layoutJoinChat.visibility == View.VISIBLE)
            binding.layoutJoinChat.visibility = View.INVISIBLE
        _binding?.layoutJoinChat?.let {
            if (it.visibility == View.VISIBLE) {
                it.visibility = View.INVISIBLE
            }
        }
        // do we have enotes to sync?
        val tmpAdapter = adapter
        // With nothing loaded yet, a full first-page load replaces the incremental sync.
        if (tmpAdapter == null || tmpAdapter.itemCount == 0) {
            loadMessages(0)
            return
        }
        // let's now build our json array of recent enotes IDs
        val jsIdArray = JSONArray()
        // The walk starts at adapter index 0. Items with enoteId 0 or below are skipped and do not
        // count toward the cap of 20.
        for (i in 0 until tmpAdapter.itemCount) {
            val enoteItem = tmpAdapter.get(i)
            if (enoteItem.enoteId > 0)
                jsIdArray.put(enoteItem.enoteId)
            if (jsIdArray.length() == 20)   // send at most 20 ids
                break
        }
        val jsParam = JSONObject()
        jsParam.put("recents", jsIdArray)
        val path = if (isGroup)
                    "groups/${groupId}/chat/messages/sync"
                    else
                    "messages/inbox/${enoteItem.memberId}/sync"

        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, path,
            jsParam, true, false, object: VolleyResponseHandler() {
                override fun onResponse(status: Int, jsObj: JSONObject, jsArray: JSONArray,
                                        session: JSONObject?) {
                    super.onResponse(status, jsObj, jsArray, session)
                    // The view may have been destroyed while the request was in flight.
                    if (_binding == null)
                        return
                    if (status != 1)
                        return
                    var lastRr = 0
                    try {
                        // lastRR is optional. It stays 0 when absent, and updateReadReceipt
                        // ignores 0.
                        lastRr = jsObj.getInt("lastRR")
                    } catch (ignore: JSONException) {}
                    val enotes = jsObj.getJSONArray("messages")
                    // populate Adapter with the results
                    if (enotes.length() > 0) {
                        skipMarkUnreadOnExit = false
                        val enoteJsArray = JSONArray()
                        // reverse the order of the received enotes
                        for (i in enotes.length() - 1 downTo 0)
                            enoteJsArray.put(enotes[i])
                        // substitute enoteList with the latest items found
                        enoteList = ArrayList()
                        handleThreadPopulate(enoteJsArray, 3, lastRr)
                        // decrease badge enote number if the first enote is not from us
                        if (appResumed) {
                            val firstJsObj = enotes.getJSONObject(0)
                            val auth = Authentication(context)
                            try {
                                // On resume the badge is lowered by exactly one, and only when the
                                // server's first message came from the other member.
                                if (firstJsObj.getInt("frMemberId") != auth.memberId)
                                    auth.newEnotes = auth.newEnotes - 1
                            } catch (ignored: JSONException) {}
                        }
                    }
                    // The receipt only moves forward; a lastRR at or below the current one is
                    // ignored.
                    if (lastRr > lastReadEnoteId) {
                        // update our read receipt
                        if (!groupChat)
                            updateReadReceipt(lastRr)
                    }
                }
            })
    }

    override fun openUpgradeFragment() {
        iEnoteThreadFragListener.openUpgradeFragment()
    }

    override fun viewEvent(eventId: Int) {
        val tmpActivity = activity
        if (tmpActivity is MainActivity) {
            if (eventId > 0) {
                tmpActivity.viewEvent(eventId, "", "")
            }
            else {
                tmpActivity.openEvents()
            }
        }
    }

    fun updateReadReceipt(lastRR: Int) {
        // 0 is what syncMessages passes when the server omitted lastRR.
        if (lastRR == 0)   // bad entry
            return

        adapter?.updateReadReceipt(lastRR)
    }

    fun wsSendTypingIndicator(typing: Boolean) {
        if (groupChat)
            return
        selfIsTyping = typing
        val tmpActivity = activity
        if (tmpActivity is MainActivity) {

            val jsonInfo = JSONObject()
            // "fr" is this member and "to" is the thread partner. Success and failure callbacks
            // are left empty.
            jsonInfo.put("fr", memberId)
            jsonInfo.put("to", enoteItem.memberId)
            jsonInfo.put("on", typing)

            val setArgs = ServiceArgs("/messages/tindicator", jsonInfo.toString())
            setArgs.setOnSuccess { }
            setArgs.setOnFailure { }

            tmpActivity.wsClient?.service(setArgs)
        }
    }

    fun updateTyping(typing: Boolean) {
        if (groupChat)
            return
        // Any pending auto-stop is cancelled first, so each new typing event starts its own 30 s
        // window.
        typingJob?.cancel()
        enoteItem.typing = typing
        if (typing) {
            adapter?.let {
                // the typing item (msgType -3) is already the first element
                if (it.itemCount > 0 && it.get(0).msgType == -3)
                    return
            }
            val typingEnoteItem = EnoteThreadItem()
            typingEnoteItem.groupId = enoteItem.groupId
            typingEnoteItem.msgType = -3
            adapter?.addItem(0, typingEnoteItem)
            updateScroll(false)
            // stop the typing indicator after 30 secs
            typingJob = launch {
                delay(30000L)
                val jsonInfo = JSONObject()
                jsonInfo.put("fr", enoteItem.memberId)
                jsonInfo.put("on", false)
                iEnoteThreadFragListener.updateTyping(jsonInfo)
            }
        }
        else {
            adapter?.let {
                // remove the typing item
                for (i in 0 until it.itemCount) {
                    if (it.get(i).msgType == -3) {
                        it.removeItem(i)
                        break
                    }
                }
            }
        }
    }

}
