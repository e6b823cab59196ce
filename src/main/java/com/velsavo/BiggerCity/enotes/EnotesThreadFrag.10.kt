package com.velsavo.BiggerCity.enotes

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.net.Uri
import android.os.Vibrator
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.android.volley.Request
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.EnoteThreadAdapter
import com.velsavo.BiggerCity.adapters.IEnoteThreadAdapter
import com.velsavo.BiggerCity.databinding.FragmentEnoteThreadBinding
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.ImageData
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class EnotesThreadFrag : BaseFragment(), AdapterView.OnItemClickListener, View.OnClickListener,
    MessageEditText.IMessageTextListener, EnotePhotoDialogFragment.IEnotePrivatePhotoListener,
    IEnoteThreadAdapter, AudioRecordDialogFragment.IAudioRecordListener, AudioTimer.OnTimerTickListener,
    ReactionMessageView.IReactionMessageListener {

    private var _binding: FragmentEnoteThreadBinding? = null
    private var adapter: EnoteThreadAdapter? = null
    private val enoteItem: EnoteItem = EnoteItem()
    private var enotePhotoConfirmLayout: EnotePhotoConfirmLayout? = null
    @JvmField
    var lastSelfEnoteId = 0
    var photoFile: File? = null
    private var sendingRequest: Request<*>? = null
    private var vKey = false
    private val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
    var groupId = -1

    private lateinit var iEnoteThreadFragListener: IEnoteThreadFragListener

    private var playSound = false
    private var vibrate = false

    private fun showConfirmUnlockDialog() {
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        val tsg = String.format(Utilities.getLocalizedString(context, R.string.unlock_profile_mask),
                enoteItem.username)
        val dialog = builder.setMessage(tsg).setTitle(Utilities
                .getLocalizedString(context, R.string.unlock_profile_ask))
                .setPositiveButton(Utilities.getLocalizedString(context, R.string.all_continue)) { _: DialogInterface?, _: Int ->
                    iEnoteThreadFragListener.grantUnlock(enoteItem.memberId, enoteItem.username, false)
                    vKey = !vKey
                }
                .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { _: DialogInterface?, _: Int -> }
                .create()
        // The dialog stays open until one of the buttons is pressed.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Reads all bytes from a content [Uri].
     */
    @Throws(IOException::class)
    private fun readBytes(uri: Uri): ByteArray? =
            context.contentResolver.openInputStream(uri)?.use { it.buffered().readBytes() }

    private suspend fun uploadPhoto(fileImage: Bitmap, animatedImageUri: Uri?,
                                    mimeType: String) {
        withContext(Dispatchers.Default) {
            // Animated images are sent as their original bytes, others as the compressed bitmap
            val bytes = try {
                // When an animated image URI is given, its bytes are read as-is, and the bitmap is
                // not used.
                if (animatedImageUri != null) {
                    readBytes(animatedImageUri)
                } else {
                    // JPEG at quality 100, so the only loss is from the JPEG format itself.
                    ByteArrayOutputStream().also { fileImage.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                            .toByteArray()
                }
            } catch (e: IOException) {
                // A read error, or a provider that returns no stream, leaves bytes null and leads
                // to the error dialog.
                null
            }
            // The dialog and adapter work must run on the main thread.
            withContext(Dispatchers.Main) {
                if (bytes == null) {
                    displayErrorDialog()
                } else {
                    // The animated flag depends only on whether a URI was given.
                    postPhoto(ImageData(bytes, mimeType, animatedImageUri != null), null)
                }
            }
        }
    }

    /**
     * Shows the "upload failed" error dialog and dismisses the keyboard/recording.
     */
    private fun displayErrorDialog() {
        // Keyboard and recording are stopped before the dialog appears.
        hideKeyboard()
        stopRecording()
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        builder.setMessage(Utilities.getLocalizedString(context, R.string.and_error_uploading_photo))
                .setPositiveButton(R.string.ok) { _, _ -> }
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        // Looked up after show(), once the dialog's content view exists.
        val txtMessage = dialog.findViewById<View>(android.R.id.message) as TextView
        txtMessage.gravity = Gravity.CENTER
    }

    private fun postPhoto(data: ImageData, failedIndex: Int?) {
        val url = if (groupChat) "groups/$groupId/chat/photo"
        else "messages/inbox/${enoteItem.memberId}/photos"
        VolleyCache.enableSkip(-1)
        val item = EnoteThreadItem()

        // 15: disappearing photo, 17: animated photo, 3: photo
        if (enotePhotoConfirmLayout?.swDisappearing?.isChecked == true) {
            // The disappearing switch takes precedence, so an animated image sent as disappearing
            // is type 15.
            item.setMsgType(15)
        } else {
            if (data.animatedImage) {
                item.setMsgType(17)
            } else {
                item.setMsgType(3)
            }
        }
        item.setGroupId(enoteItem.groupId)
        item.setMemberId(memberId)
        item.setFrMemberId(memberId)
        item.setFolder(enoteItem.folder)
        item.setFrUsername(iEnoteThreadFragListener.username)
        item.setMessage("")
        item.setMsgStatus(2)
        item.setSendingFailed(false)
        item.setSendingImage(data)
        // The millisecond timestamp string is the key the response handler uses to find this item
        // again.
        item.setSendingTime(Date().time.toString())
        item.setSubDate(Date())
        val params = JSONObject()
        params.put("sendingTime", item.getSendingTime())
        // The ephemeral flag is only sent for disappearing photos.
        if (item.getMsgType() == 15) params.put("ephemeral", true)
        // A null failedIndex means a new send that adds a new item. Otherwise this is a retry of
        // an existing item. An out-of-range index changes no item, but the request is still sent.
        if (failedIndex == null) {
            insertMessage(item, false)
        } else if (adapter != null && failedIndex < adapter!!.itemCount) {
            adapter!![failedIndex].sendingFailed = false
            adapter!![failedIndex].sendingTime = item.getSendingTime()
            // Move the retried item to the front, after a leading item of type -3
            if (failedIndex > 0) {
                // A retried item moves to position 0, or to position 1 when position 0 holds a
                // type -3 item.
                val insertPos = if (adapter!![0].msgType == -3) 1 else 0
                adapter?.swapItem(failedIndex, insertPos)
                updateScroll()
            }
        }
        sendingRequest = VolleyRestClient.performMultipartRequest(context, url, params, data, object : VolleyResponseHandler() {
            override fun onResponse(success: Int, jsonObject: JSONObject, jsonArray: JSONArray, tag: JSONObject?) {
                super.onResponse(success, jsonObject, jsonArray, tag)
                // The view is gone once the binding is cleared, so the list must not be touched.
                if (_binding == null) return
                var sendingTime: String? = ""
                var index = -1
                if (tag != null) {
                    try {
                        sendingTime = tag.getString("sendingTime")
                        if (adapter != null) {
                            for (i in 0 until adapter!!.itemCount) {
                                // Replies are matched by sendingTime rather than by position,
                                // because retries and inserts can move the item. The first match
                                // wins, and if nothing matches, index stays -1 and the list is
                                // left alone.
                                if (adapter!![i].getSendingTime() == sendingTime) {
                                    index = i
                                    break
                                }
                            }
                        }
                    } catch (ignored: JSONException) {
                    }
                }
                if (success == 1) {
                    // The photo file is only deleted on success, so it is kept after a failed
                    // send.
                    if (photoFile?.exists() == true) {
                        photoFile?.delete()
                    }
                    var enoteId = 0
                    try { enoteId = jsonObject.getInt("enoteId") } catch (ignored: JSONException) {}
                    var media = JSONObject()
                    try { media = jsonObject.getJSONObject("media") } catch (ignored: JSONException) {}
                    val mediaList = ArrayList<MediaModel>()
                    if (media.length() > 0) {
                        val mediaModel = MediaModel()
                        try { mediaModel.token = media.getString("t") } catch (ignored: JSONException) {}
                        try { mediaModel.filename = media.getString("filename") } catch (ignored: JSONException) {}
                        try { mediaModel.url = media.getString("url") } catch (ignored: JSONException) {}
                        var geo = JSONObject()
                        try { geo = media.getJSONObject("geo") } catch (ignored: JSONException) {}
                        var lat = 0.0
                        try { lat = geo.getDouble("lat") } catch (ignored: JSONException) {}
                        var lng = 0.0
                        try { lng = geo.getDouble("lng") } catch (ignored: JSONException) {}
                        // A missing geo object or coordinate gives 0.0 for that value.
                        mediaModel.geo = (LatLng(lat, lng))
                        var width = 0f
                        // The server sends width and height in dp, and they are converted to px
                        // here. A missing value leaves 0.
                        try { width = Utilities.dpToPx(media.getInt("width")) } catch (ignored: JSONException) {}
                        mediaModel.width = width
                        var height = 0f
                        try { height = Utilities.dpToPx(media.getInt("height")) } catch (ignored: JSONException) {}
                        mediaModel.height = height
                        mediaList.add(mediaModel)
                    }
                    // Keep the previous own-message id in a local before the field is overwritten,
                    // so the marker on that older message can be removed afterwards.
                    val lastSelfEnoteId = lastSelfEnoteId
                    this@EnotesThreadFrag.lastSelfEnoteId = enoteId
                    adapter?.removeLastEnoteId(lastSelfEnoteId)
                    if (index >= 0) {
                        var enoteMsgId = enoteId
                        // When enoteMsgId is missing, it falls back to enoteId. A missing enoteId
                        // stays 0.
                        try { enoteMsgId = jsonObject.getInt("enoteMsgId") } catch (ignored: JSONException) {}
                        adapter!![index].setEnoteMsgId(enoteMsgId)
                        adapter!![index].setRawDate(formatter.format(Date()))
                        adapter!![index].setSendingFailed(false)
                        adapter!![index].setEnoteId(enoteId)
                        adapter!![index].setMedia(mediaList)
                        adapter?.notifyItemChanged(index)
                    }
                } else if (index >= 0) {
                    // A failed send only flags the item. The item is not removed.
                    adapter!![index].setSendingFailed(true)
                    adapter?.notifyItemChanged(index)
                }
            }
        })
    }

    private fun updateEffects(value: Int) {
        // 1: sound, 2: vibration, 3: both
        if (value == 1 || value == 3) playSound = true
        if (value == 2 || value == 3) {
            val v: Vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // Vibration is only enabled when the device has a vibrator. These flags are only ever
            // set to true here.
            if (v.hasVibrator()) {
                vibrate = true
            }
        }
    }


    /**
     * Appends a message sent by the current member to the thread.
     */
    fun appendMessage(message: String?, msgType: Int, photosString: String, mediaObject: JSONObject, enoteId: Int,
                      msgStatus: Int, fromProfile: Boolean) {
        val item = EnoteThreadItem()
        item.setGroupId(enoteItem.groupId)
        item.setEnoteId(enoteId)
        item.setMemberId(iEnoteThreadFragListener.memberId)
        item.setFrMemberId(iEnoteThreadFragListener.memberId)
        item.setFrUsername(iEnoteThreadFragListener.username)
        item.setFrIndexPhoto("")
        item.setFolder(enoteItem.folder)
        item.setMessage(message ?: "")
        item.setMsgStatus(msgStatus)
        // The literal text "null" means there are no photos. If parsing fails, the array stays
        // empty and no photos are added.
        if (photosString != "null") {
            var array: JSONArray? = JSONArray()
            try {
                array = JSONArray(photosString)
            } catch (ignored: JSONException) {
            }
            val mPhotos = ArrayList<ProfileMediaModel>()
            val length = array!!.length()
            for (i in 0 until length) {
                val pi = ProfileMediaModel()
                try {
                    pi.filename = (array[i] as JSONObject).getString("filename")
                } catch (ignored: JSONException) {
                }
                try {
                    pi.token = (array[i] as JSONObject).getString("t")
                } catch (ignored: JSONException) {
                }
                try {
                    pi.setMediaId((array[i] as JSONObject).getInt("photoId"))
                } catch (ignored: JSONException) {
                }
                mPhotos.add(pi)
            }
            item.setPhotos(mPhotos)
        }
        if (mediaObject.length() > 0) {
            val mediaList = ArrayList<MediaModel>()
            val mediaModel = MediaModel()
            try { mediaModel.token = mediaObject.getString("t") } catch (ignored: JSONException) {}
            try { mediaModel.filename = mediaObject.getString("filename") } catch (ignored: JSONException) {}
            try { mediaModel.url = mediaObject.getString("url") } catch (ignored: JSONException) {}
            var geo = JSONObject()
            try { geo = mediaObject.getJSONObject("geo") } catch (ignored: JSONException) {}
            var lat = 0.0
            try { lat = geo.getDouble("lat") } catch (ignored: JSONException) {}
            var lng = 0.0
            try { lng = geo.getDouble("lng") } catch (ignored: JSONException) {}
            mediaModel.geo = LatLng(lat, lng)
            mediaList.add(mediaModel)
            item.setMedia(mediaList)
        }
        // This changes the shared formatter, so later formatting in postPhoto also uses UTC.
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        item.setRawDate(formatter.format(Date(System.currentTimeMillis())))
        // The time is formatted and parsed back, which drops the milliseconds so subDate matches
        // rawDate to the second. For example, 750 ms past a second becomes 0.
        var date = Date(System.currentTimeMillis())
        try {
            date = formatter.parse(item.getRawDate()) as Date
        } catch (ignored: ParseException) {
        }
        item.setSubDate(date)
        item.setMsgType(msgType)
        // The status set here replaces the msgStatus value set above.
        item.setMsgStatus(2)
        item.setFrOnlineStatusId(4)
        item.setShowSubDate(false)
        insertMessage(item, fromProfile)
        // Same order as after a photo upload: keep the old id, store the new one, then remove the
        // marker from the old message.
        val lastSelfEnoteId = lastSelfEnoteId
        this.lastSelfEnoteId = enoteId
        adapter?.removeLastEnoteId(lastSelfEnoteId)
    }
}
