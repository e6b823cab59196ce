package com.velsavo.BiggerCity.enotes

import android.os.Build
import android.view.View
import android.widget.AdapterView
import com.android.volley.Request
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.EnoteThreadAdapter
import com.velsavo.BiggerCity.adapters.IEnoteThreadAdapter
import com.velsavo.BiggerCity.databinding.FragmentEnoteThreadBinding
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.sqlite.BcDatabaseHelper
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.NpaLinearLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EnotesThreadFrag : BaseFragment(), AdapterView.OnItemClickListener,
    View.OnClickListener, MessageEditText.IMessageTextListener,
    EnotePhotoDialogFragment.IEnotePrivatePhotoListener, IEnoteThreadAdapter,
    AudioRecordDialogFragment.IAudioRecordListener,
    AudioTimer.OnTimerTickListener,
    ReactionMessageView.IReactionMessageListener {

    private var _binding: FragmentEnoteThreadBinding? = null

    private lateinit var iEnoteThreadFragListener: IEnoteThreadFragListener

    var adapter: EnoteThreadAdapter? = null

    var lastSelfEnoteId = 0

    private var mLayoutManager: NpaLinearLayoutManager? = null

    var enoteItem = EnoteItem()

    private var citizenStatsArray = ArrayList<ProfileStatsModel>()

    private var onlineStatusId: Int = 0

    private var regAge = 0

    private var sendingRequest: Request<*>? = null

    private val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())

    private val compareFormatter: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    private var skipMarkUnreadOnExit = true

    var groupId = -1

    /**
     * Leaving failedIndex null sends a new message and inserts it at the top. Passing the adapter
     * position of a failed item resends that item in place and adds no row.
     */
    private fun sendMessage(message: String? = null, photoString: String = "", msgType: Int = 1, failedIndex: Int? = null) {
        VolleyCache.enableSkip(-1)
        var subject: String?
        val enoteThreadItem = EnoteThreadItem().apply {
            groupId = enoteItem.groupId
            this.msgType = msgType
            memberId = this@EnotesThreadFrag.memberId
            frMemberId = this@EnotesThreadFrag.memberId
            folder = enoteItem.folder
            frUsername = iEnoteThreadFragListener.username
            subject = if (message == null) {
                ""
            } else {
                message
            }
            this.message = subject!!
            msgStatus = 2
            this.sendingFailed = false
            this.photosList = photoString
            // The client send time in epoch milliseconds is sent with the request. The response's
            // sendingTime is matched against adapter items to find which row it confirms.
            sendingTime = Date().time.toString()
            subDate = Date()
        }
        val json = JSONObject().apply {
            put("toMemberId", enoteItem.memberId)
            put("message", subject)
            put("photosList", photoString)
            put("msgType", msgType)
            put("sendingTime", enoteThreadItem.sendingTime)
        }
        if (failedIndex == null) {
            binding.btnSend.isEnabled = true
            binding.etMessage.setText("")
            launch {
                BcDatabaseHelper(
                    context,
                    this
                ).setCachedInput(memberId, if (groupChat) -groupId else enoteItem.memberId.toInt(), "")
            }
            if (msgType == 2) {
                // photoString holds entries like "name?12|other?34". An entry that does not split
                // into exactly two parts on '?' is skipped.
                val photoStringSlit = photoString.split("|").toTypedArray()

                if (photoStringSlit.isNotEmpty()) {
                    enoteThreadItem.photos = ArrayList()
                    for (i in photoStringSlit.indices) {
                        val ss = photoStringSlit[i].split("?").toTypedArray()
                        if (ss.size == 2) {
                            val media = ProfileMediaModel().apply {
                                filename = ss[0]
                                mediaId = ss[1].toInt()
                            }
                            enoteThreadItem.photos?.add(media)
                        }
                    }
                }
            }
            insertMessage(enoteThreadItem, false)
        } else adapter?.let {
            if (failedIndex < adapter!!.itemCount) {
                adapter!!.get(failedIndex).sendingFailed = false
                // The retried row takes the new send time so the coming response matches it and
                // not the earlier failed attempt.
                adapter!!.get(failedIndex).sendingTime = enoteThreadItem.sendingTime
                // Index 0 is the newest row. The retried row moves there, or to 1 when the row at
                // 0 has msgType -3, which is kept on top.
                if (failedIndex > 0) {
                    adapter?.swapItem(
                        failedIndex,
                        if (adapter!!.get(0).msgType == -3) 1 else 0
                    )
                    mLayoutManager?.scrollToPosition(0)
                }
            }
        }

        val url = if (groupChat) {
            "groups/$groupId/chat/message"
        } else {
            "messages"
        }

        sendingRequest = VolleyRestClient.performRestCall(
            context,
            VolleyRestClient.RequestMethod.POST,
            url,
            json,
            showDialog = false,
            showLoggedInActivityAsReference = true,
            responseHandler = object : VolleyResponseHandler() {
                override fun onResponse(statusCode: Int, response: JSONObject, jsonArray: JSONArray, jsonObjectData: JSONObject?) {
                    super.onResponse(statusCode, response, jsonArray, jsonObjectData)
                    // The response can arrive after the view is destroyed. Touching the adapter or
                    // binding then is skipped.
                    if (_binding == null) return

                    val sendingTime = try {
                        jsonObjectData?.getString("sendingTime")
                    } catch (e: JSONException) {
                        null
                    }

                    // This is -1 when the server echoes no sendingTime or no row still carries
                    // that time. In that case no row is updated.
                    val itemIndex = sendingTime?.let { t ->
                        adapter?.let { ad ->
                            (0 until ad.itemCount).firstOrNull { ad.get(it).sendingTime == t }
                        }
                    } ?: -1

                    if (statusCode == 1) {
                        val insertEnoteId = try {
                            response.getInt("enoteId")
                        } catch (e: JSONException) {
                            0
                        }
                        // The previous id is read before it is overwritten, because the adapter
                        // must receive the old value.
                        val oldSEId = lastSelfEnoteId
                        lastSelfEnoteId = insertEnoteId

                        adapter?.removeLastEnoteId(oldSEId)

                        if (itemIndex >= 0 && adapter != null && itemIndex < adapter!!.itemCount) {
                            // Falls back to the thread enoteId when the response has no
                            // enoteMsgId.
                            adapter!!.get(itemIndex).enoteMsgId = try {
                                response.getInt("enoteMsgId")
                            } catch (e: JSONException) {
                                insertEnoteId
                            }
                            adapter!!.get(itemIndex).rawDate = formatter.format(Date())
                            adapter!!.get(itemIndex).sendingFailed = false
                            adapter!!.get(itemIndex).enoteId = insertEnoteId

                            // A missing "photos" key is handled like a JSON null. An unparsable
                            // value gives an empty array. Either way the row keeps its local
                            // photos.
                            val jsonStringExpiringPhotos = try {
                                response.getString("photos")
                            } catch (e: JSONException) {
                                "null"
                            }

                            if (jsonStringExpiringPhotos != "null") {
                                var jsonArrayExpiringPhotos: JSONArray
                                try {
                                    jsonArrayExpiringPhotos = JSONArray(jsonStringExpiringPhotos)
                                } catch (e: JSONException) {
                                    jsonArrayExpiringPhotos = JSONArray()
                                }
                                if (jsonArrayExpiringPhotos.length() > 0) {
                                    val mediaModels = ArrayList<ProfileMediaModel>()
                                    for (i in 0 until jsonArrayExpiringPhotos.length()) {
                                        val media = ProfileMediaModel()
                                        // Each field is read on its own, so a missing field leaves
                                        // only that field at its default.
                                        try {
                                            media.filename = (jsonArrayExpiringPhotos.get(i) as JSONObject).getString("filename")
                                        } catch (e: JSONException) {
                                        }
                                        try {
                                            media.token = (jsonArrayExpiringPhotos.get(i) as JSONObject).getString("t")
                                        } catch (e: JSONException) {
                                        }
                                        try {
                                            media.mediaId = (jsonArrayExpiringPhotos.get(i) as JSONObject).getInt("photoId")
                                        } catch (e: JSONException) {
                                        }
                                        mediaModels.add(media)
                                    }
                                    adapter!!.get(itemIndex).photos = mediaModels
                                }
                            }
                            adapter?.notifyItemChanged(itemIndex)
                        }
                    } else {
                        hideKeyboard()

                        // Any status other than 1 marks the row failed so it can be resent through
                        // failedIndex.
                        if (itemIndex >= 0) {
                            adapter!!.get(itemIndex).sendingFailed = true
                            adapter?.notifyItemChanged(itemIndex)
                        }
                    }
                }
            }
        )
    }

    private fun validateEnote(): Boolean {
        if (!groupChat && enoteItem.memberId.isEmpty()) return false
        if (binding.etMessage.length() == 0) return false
        val text = binding.etMessage.text.toString()
        // Trim characters <= ' ' from both ends of the text
        var startTrim = false
        var i = 0
        var endTrim = text.length - 1
        while (i <= endTrim) {
            val isWhitespace = if (startTrim) {
                text[endTrim] <= ' '
            } else {
                text[i] <= ' '
            }
            if (!startTrim) {
                if (!isWhitespace) startTrim = true else i++
            } else {
                if (!isWhitespace) break
                endTrim--
            }
        }
        val cleanMessage = text.subSequence(i, endTrim + 1).toString()
        // The 1000-character limit counts the untrimmed text, including surrounding whitespace.
        return (cleanMessage.isNotEmpty() && binding.etMessage.length() <= 1000)
    }

    fun processReaction(enoteThreadItem: EnoteThreadItem): Boolean =
        adapter?.processReaction(enoteThreadItem) ?: false

    /**
     * Returns false, without inserting, when an item with the same enoteId is already shown. The
     * scroll and online status are updated either way.
     */
    fun add(enoteThreadItem: EnoteThreadItem): Boolean {
        enoteItem.lastMsgStatus = 0

        // Receiving a message in this thread cancels the skip flag, so leaving the thread no
        // longer skips marking it unread.
        skipMarkUnreadOnExit = false
        val added = if (adapter?.isEnoteIdPresent(enoteThreadItem.enoteId) == true) {
            false
        } else {
            // Flags the new item to show a date header when its calendar day (yyyy-MM-dd, default
            // time zone) differs from the current newest item's day. An empty list shows no
            // header.
            if (adapter?.let {
                    try {
                        it.itemCount > 0 && it.get(0).subDate != null
                                && enoteThreadItem.subDate != null && compareFormatter.format(
                            enoteThreadItem.subDate ?: ""
                        ).compareTo(compareFormatter.format(it.get(0).subDate ?: "")) != 0
                    } catch (e: IllegalArgumentException) {
                        false
                    }
                } == true
            ) enoteThreadItem.listDate = true
            adapter?.addItem(0, enoteThreadItem)
            true
        }
        updateScroll()
        try {
            if (citizenStatsArray.isNotEmpty()) {
                // The online status of the member in the stats header is taken from the sender of
                // the newest incoming message.
                onlineStatusId = enoteThreadItem.frOnlineStatusId
                citizenStatsArray[0].onlineStatusId = onlineStatusId
            }
        } catch (_: NullPointerException) {
        }
        return added
    }

    fun getLastEnote(): EnoteThreadItem = adapter?.lastEnote ?: EnoteThreadItem()

    var vKey = false
        set(newVKey) {
            field = newVKey
            try {
                if (citizenStatsArray.isNotEmpty()) {
                    citizenStatsArray[0].vKey = newVKey
                }
            } catch (_: NullPointerException) {
            }
        }

    fun updateThreadUI(moveToFolder: String) {
        binding.etMessage.setText("")
        // In saved or trash the input and send button are hidden and a footer asks for a reply
        // from the inbox. Any folder other than saved, trash or inbox leaves the UI and
        // enoteItem.folder unchanged.
        if (moveToFolder.contentEquals("saved")
            || moveToFolder.contentEquals("trash")
        ) {
            binding.tvFooter.visibility = View.VISIBLE
            binding.etMessage.visibility = View.INVISIBLE
            binding.etMessage.setText(
                Utilities.getLocalizedString(
                    context,
                    R.string.reply_from_inbox
                )
            )
            binding.btnSend.visibility = View.INVISIBLE
            binding.tvFooter.setBackgroundColor(0)
            binding.tvFooter.text =
                Utilities.getLocalizedString(context, R.string.reply_from_inbox)
            binding.tvFooter.setTextColor(-65536)
            // Context.getColor exists only from API 23. Older devices use the Resources lookup.
            if (Build.VERSION.SDK_INT >= 23) {
                binding.tvFooter.setBackgroundColor(
                    context.getColor(R.color.colorFakerBackground)
                )
            } else {
                binding.tvFooter.setBackgroundColor(resources.getColor(R.color.colorFakerBackground))
            }
            enoteItem.folder = moveToFolder
        } else if (moveToFolder.contentEquals("inbox")) {
            binding.tvFooter.visibility = View.INVISIBLE
            binding.etMessage.visibility = View.VISIBLE
            binding.etMessage.setText("")
            binding.btnSend.visibility = View.VISIBLE
            // Send starts disabled after the input is restored and cleared.
            binding.btnSend.isEnabled = false
            enoteItem.folder = moveToFolder
        }
    }

    /**
     * Builds the thread-list summary from the given message so the list shows it as the last
     * entry. The other fields are copied from the current thread.
     */
    private fun updateEnoteList(enoteThreadItem: EnoteThreadItem) {
        val enoteItem = EnoteItem().apply {
            memberId = this@EnotesThreadFrag.enoteItem.memberId
            lastFrMemberId = iEnoteThreadFragListener.memberId
            username = this@EnotesThreadFrag.enoteItem.username
            indexPhoto = this@EnotesThreadFrag.enoteItem.indexPhoto
            statusId = 1
            folder = this@EnotesThreadFrag.enoteItem.folder
            lastEnoteId = enoteThreadItem.enoteId
            lastSubject = enoteThreadItem.message
            lastSubDate = enoteThreadItem.rawDate
            lastMsgStatus = enoteThreadItem.msgStatus
            lastMsgType = enoteThreadItem.msgType
            this.regAge = this@EnotesThreadFrag.regAge
        }
        iEnoteThreadFragListener.updateEnoteList(enoteItem)
    }
}
