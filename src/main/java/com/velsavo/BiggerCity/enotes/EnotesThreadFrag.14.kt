package com.velsavo.BiggerCity.enotes

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import com.android.volley.Request
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.EnoteThreadAdapter
import com.velsavo.BiggerCity.adapters.IEnoteThreadAdapter
import com.velsavo.BiggerCity.databinding.FragmentEnoteThreadBinding
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.ImageData
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EnotesThreadFrag : BaseFragment(), AdapterView.OnItemClickListener, View.OnClickListener, MessageEditText.IMessageTextListener, EnotePhotoDialogFragment.IEnotePrivatePhotoListener, IEnoteThreadAdapter, AudioRecordDialogFragment.IAudioRecordListener, AudioTimer.OnTimerTickListener, ReactionMessageView.IReactionMessageListener {

    private lateinit var requestMultiplePermissions: ActivityResultLauncher<Array<String>>

    private var audioRecordFragment: AudioRecordDialogFragment? = null

    fun onSendLocation(locationJson: JSONObject) {
        var mediaObject: JSONObject
        try {
            // A missing media object becomes an empty one and a missing enoteId stays 0, so the
            // row is still added.
            mediaObject = locationJson.getJSONObject("media")
        } catch (e: JSONException) {
            mediaObject = JSONObject()
        }
        var enoteId = 0
        try {
            enoteId = locationJson.getInt("enoteId")
        } catch (e: JSONException) {
        }
        appendMessage("", 6, "null", mediaObject, enoteId, 2, false)
    }

    // Dialog
    fun displayCallDialog() {
        val items = arrayOf<CharSequence>(Utilities.getLocalizedString(getContext(), R.string.video_call), Utilities.getLocalizedString(getContext(), R.string.voice_call))
        val builder =
            MaterialAlertDialogBuilder(getContext(), R.style.BcpiDialog)
        builder.setTitle(Utilities.getLocalizedString(getContext(), R.string.calls))
        builder.setItems(items) { _, i ->
            if (i == 0) {
                startCall(Globals.CallType.VIDEO)
            } else if (i == 1) {
                startCall(Globals.CallType.VOICE)
            }
        }.show()
    }

    fun startCall(callType: Int) {
        this.callType = callType
        // The call starts only when all four permissions are already granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.MODIFY_AUDIO_SETTINGS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            initiateCall()
        } else if (activity == null) {
            return
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO) || shouldShowRequestPermissionRationale(
                Manifest.permission.MODIFY_AUDIO_SETTINGS
            ) || shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
        ) {
            Utilities.displayPermissionAlert(
                requireActivity(),
                Utilities.getLocalizedString(getContext(), R.string.and_talk_perm_app_desc)
            )
        } else {
            // On API 31 and later BLUETOOTH_CONNECT is a runtime permission, so it is added to the
            // request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                requestMultiplePermissions.launch(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA))
            } else {
                requestMultiplePermissions.launch(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA))
            }
        }
    }

    private fun displayRecordAudioDialog() {
        audioRecordFragment = AudioRecordDialogFragment()
        audioRecordFragment?.show(childFragmentManager, "audioRecordFrag")
    }

    override fun sendRecording(filePath: String, failedIndex: Int?) {
        // The recording dialog is closed before anything else, even when the file turns out to be
        // missing.
        audioRecordFragment?.dismiss()
        audioRecordFragment = null
        var url = if (groupChat) {
            "groups/" + groupId + "/chat/audio"
        } else {
            "messages/inbox/" + enoteItem.memberId + "/audio"
        }
        VolleyCache.enableSkip(-1)
        val imageData = ImageData()
        val audioFile = File(filePath)
        // A missing file ends the send after the dialog is already dismissed, so no row is added
        // and nothing is uploaded.
        if (audioFile.exists()) {
            imageData.setAudioArray(audioFile.readBytes())
            imageData.setAudioFilename(filePath)
        } else {
            return
        }
        val enoteThreadItem = EnoteThreadItem()
        enoteThreadItem.setGroupId(enoteItem.groupId)
        enoteThreadItem.setMsgType(5)
        enoteThreadItem.setMemberId(this.memberId)
        enoteThreadItem.setFrMemberId(this.memberId)
        enoteThreadItem.setFolder(enoteItem.folder)
        enoteThreadItem.setFrUsername(iEnoteThreadFragListener.getUsername())
        enoteThreadItem.setMessage("")
        enoteThreadItem.setMsgStatus(2)
        enoteThreadItem.setSendingFailed(false)
        enoteThreadItem.setSendingImage(imageData)
        enoteThreadItem.setSendingTime(Date().time.toString())
        enoteThreadItem.setSubDate(Date())
        enoteThreadItem.setMedia(ArrayList())
        enoteThreadItem.getMedia()?.add(MediaModel())
        enoteThreadItem.getMedia()!![0].setFilePath(filePath)
        var localSendTime = JSONObject()
        localSendTime.put("sendingTime", enoteThreadItem.getSendingTime())
        // A null failedIndex is a new recording and gets a new row. Otherwise the existing failed
        // row is reused; an index past the end of the list leaves the list untouched but still
        // sends.
        if (failedIndex == null) {
            insertMessage(enoteThreadItem, false)
        } else if (adapter != null && failedIndex < adapter!!.getItemCount()) {
            adapter!!.get(failedIndex).setSendingFailed(false)
            // The retry gets the new sendingTime so the response below matches this row, not the
            // earlier failed attempt.
            adapter!!.get(failedIndex).setSendingTime(enoteThreadItem.getSendingTime())
            if (failedIndex > 0) {
                var shiftBy: Int
                // Moves the retried row to the top, or to index 1 when row 0 has type -3, so that
                // row stays first.
                shiftBy = if (adapter!!.get(0).getMsgType() == -3) 1 else 0
                adapter?.swapItem(failedIndex, shiftBy)
                updateScroll()
            }
        }
        // The request carries sendingTime as its params, and the response handler gets them back
        // as paramsSent. Matching on that value finds the row again even if rows were inserted or
        // moved while the upload was pending.
        sendingRequest = VolleyRestClient.performAudioMultipartRequest(getContext(), url, localSendTime, imageData, object : VolleyResponseHandler() {
                override fun onResponse(statusCode: Int, response: JSONObject, dataArray: JSONArray, paramsSent: JSONObject?) {
                    super.onResponse(statusCode, response, dataArray, paramsSent)
                    // The view may be gone by the time the response arrives; nothing in the list
                    // is touched then.
                    if (_binding == null) {
                        return
                    }
                    // Stays -1 when paramsSent is missing or no row has that sendingTime, and the
                    // row updates below are then skipped. The first matching row wins.
                    var position = -1
                    if (paramsSent != null) {
                        try {
                            val jSentTime = paramsSent.getString("sendingTime")
                            if (adapter != null) {
                                val listCount = adapter!!.getItemCount()
                                var i = 0
                                while (i < listCount) {
                                    if (adapter!!.get(i).getSendingTime() == jSentTime) {
                                        position = i
                                        break
                                    } else {
                                        i++
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                        }
                    }
                    if (statusCode == 1) {
                        // The local file is deleted only on success. After a failure it is kept,
                        // so a retry can read it again.
                        deleteRecording(filePath)
                        var lastId = 0
                        try {
                            lastId = response.getInt("enoteId")
                        } catch (e: JSONException) {
                        }
                        var mediaObject = JSONObject()
                        try {
                            mediaObject = response.getJSONObject("media")
                        } catch (e: JSONException) {
                        }
                        val media = ArrayList<MediaModel>()
                        // The media entry is added only when the response has a non-empty media
                        // object. Each of its fields is optional and left unset when absent.
                        if (mediaObject.length() > 0) {
                            val mediaModel = MediaModel()
                            try {
                                val token = mediaObject.getString("t")
                                mediaModel.setToken(token)
                            } catch (e: JSONException) {
                            }
                            try {
                                val filename = mediaObject.getString("filename")
                                mediaModel.setFilename(filename)
                            } catch (e: JSONException) {
                            }
                            try {
                                val url = mediaObject.getString("url")
                                mediaModel.setUrl(url)
                            } catch (e: JSONException) {
                            }
                            media.add(mediaModel)
                        }
                        // The earlier self id is removed from the adapter before lastSelfEnoteId
                        // takes the new value. A missing enoteId gives 0.
                        val withholdId = lastSelfEnoteId
                        lastSelfEnoteId = lastId
                        adapter?.removeLastEnoteId(withholdId)
                        if (position >= 0) {
                            // Uses lastId when the response has no enoteMsgId.
                            adapter!!.get(position).setEnoteMsgId(try {
                                response.getInt("enoteMsgId")
                            } catch (e: JSONException) {
                                lastId
                            })
                            adapter!!.get(position).setRawDate(formatter.format(Date()))
                            adapter!!.get(position).setSendingFailed(false)
                            adapter!!.get(position).setEnoteId(lastId)
                            adapter!!.get(position).setMedia(media)
                            adapter?.notifyItemChanged(position)
                        }
                    } else {
                        if (position >= 0) {
                            adapter!!.get(position).setSendingFailed(true)
                            adapter?.notifyItemChanged(position)
                        }
                    }
                }

            })
    }

    override fun deleteRecording(filePath: String) {
        audioRecordFragment?.dismiss()
        audioRecordFragment = null
        val fileToDelete = File(filePath)
        if (fileToDelete.exists()) {
            fileToDelete.delete()
        }
    }

    override fun disableScreenTimeout() {
        // The screen stays on until enableScreenTimeout clears the flag. Both calls need an
        // attached activity.
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun enableScreenTimeout() {
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    internal fun initiateCall() {
        // Stops a second status request while one is in flight. Both response branches reset the
        // flag and cancel the delayed hint.
        if (initializingCall) {
            return
        }
        val auth = Authentication(getContext())
        // A talkSetupId of 0 shows the enable-calls dialog instead of checking status.
        if (auth.talkSetupId == 0) {
            displayDisabledCallsAlert(callType)
            return
        }
        initializingCall = true
        // Shows a status hint when the status check takes longer than three seconds
        callStatusJob = CoroutineScope(Dispatchers.Main).launch {
            delay(3000)
            if (_binding != null) {
                Snackbar.make(
                    binding.root,
                    Utilities.getLocalizedString(getContext(), R.string.checking_call_status),
                    Snackbar.LENGTH_SHORT
                ).show()
            }
        }
        val url = "talk/" + enoteItem.memberId + "/status"
        VolleyRestClient.performRestCall(getContext(), VolleyRestClient.RequestMethod.GET, url, null, true, false, object : VolleyResponseHandler() {
                override fun onResponse(
                    statusCode: Int,
                    response: JSONObject,
                    dataArray: JSONArray,
                    paramsSent: JSONObject?
                ) {
                    super.onResponse(statusCode, response, dataArray, paramsSent)
                    if (statusCode == 1) {
                        initializingCall = false
                        callStatusJob?.cancel()
                        try {
                            Authentication(getContext()).setVideoTX(response.getInt("videoTX"))
                        } catch (e: JSONException) { }
                        var pos = 0
                        try {
                            pos = response.getInt("status")
                        } catch (e: JSONException) {
                            // A response without a status counts as available.
                            pos = Globals.CalleeStatus.AVAILABLE
                        }
                        if (pos == Globals.CalleeStatus.AVAILABLE) {
                            try {
                                // Without a sessionId the call is not placed and no alert is
                                // shown.
                                val sessionId = response.getString("sessionId")
                                iEnoteThreadFragListener.callUser(
                                    sessionId,
                                    enoteItem.memberId.toInt(),
                                    enoteItem.indexPhoto,
                                    enoteItem.username,
                                    callType
                                )
                            } catch (e: JSONException) {
                            }
                        } else {
                            val message =
                                Utilities.getCallErrorMessage(getContext(), pos, enoteItem.username)
                            Utilities.displayAlert(getContext(), message, false)
                        }
                    } else {
                        initializingCall = false
                        callStatusJob?.cancel()
                    }
                }

            })
    }

    private fun displayDisabledCallsAlert(callType: Int) {
        val title: String
        if (callType == Globals.CallType.VIDEO) {
            title = Utilities.getLocalizedString(getContext(), R.string.video_call)
        } else {
            title = Utilities.getLocalizedString(getContext(), R.string.voice_call)
        }
        val dialog = MaterialAlertDialogBuilder(getContext(), R.style.BcpiDialog)
            .setMessage(Utilities.getLocalizedString(getContext(), R.string.caller_disabled))
            .setTitle(title)
            .setPositiveButton(Utilities.getLocalizedString(getContext(), R.string.enable)) { _, _ ->
                val setupObject = JSONObject()
                // Fire-and-forget: the handler overrides nothing, so the result is not shown and
                // the call is not retried.
                setupObject.put("setupId", 1)
                VolleyRestClient.performRestCall(getContext(), VolleyRestClient.RequestMethod.POST, "talk/setup", setupObject, false, true, object : VolleyResponseHandler() {})
            }
            .setNegativeButton(Utilities.getLocalizedString(getContext(), R.string.cancel)) { _, _ -> }
            .create()
        // An outside tap cannot dismiss the dialog; the user must pick enable or cancel.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }


    /**
     * Exposed as a plain field for Java callers. It holds the enoteId from the latest successful
     * own send.
     */
    @JvmField
    var lastSelfEnoteId = 0
    private var sendingRequest: Request<*>? = null
    internal var adapter: EnoteThreadAdapter? = null
    private var enoteItem: EnoteItem = EnoteItem()
    private var callStatusJob: Job? = null
    private var _binding: FragmentEnoteThreadBinding? = null
    private val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
    private var initializingCall = false
    private var callType = Globals.CallType.VIDEO
    private var groupId = -1

    internal lateinit var iEnoteThreadFragListener: IEnoteThreadFragListener

}
