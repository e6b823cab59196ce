/*
 * EnoteThreadItem holds one message of an enote thread. storeData fills it from a server JSON
 * object, using a default for each missing key; it reads a photo array, a single media object and
 * a date in either of two formats, and for a failed send it restores the pending image or audio
 * bytes from Base64. compareTo orders saved items by enoteId and orders unsent items, those
 * without a positive id, by their sendingTime. updateAnimatedImageDimensions reads the sizes that
 * storeData (or a caller) put into media or sendingImage, then writes scaled sizes back into them.
 */
package com.velsavo.BiggerCity.enotes

import android.util.Base64
import android.widget.TextView

import com.google.android.gms.maps.model.LatLng
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.ImageData
import com.velsavo.BiggerCity.utils.Utilities

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Natural order is used for sorting thread items; see compareTo for how unsent items fit in.
 */
class EnoteThreadItem : Comparable<EnoteThreadItem> {
    var enoteId: Int = 0
    var enoteMsgId: Int = 0
    var groupId: Int = 0
    var memberId: Int = 0
    var frMemberId: Int = 0
    var photos: ArrayList<ProfileMediaModel>? = null
    var media: ArrayList<MediaModel>? = null
    var url: String = ""
    var frUsername: String = ""
    var frIndexPhoto: String = ""
    var folder: String = ""
    var photosList: String = ""
    var message: String = ""
    var sendingTime: String = ""
    var rawDate: String = ""
    var showSubDate: Boolean = false
    var subDate: Date? = null
    var msgType: Int = 0
    var rr: Boolean = false
    var sendingImage: ImageData? = null
    var sendingFailed: Boolean = false
    var unseen: Boolean = false
    /**
     * storeData replaces this with 1, not -1, when the key is missing.
     */
    var statusId: Int = -1
    var frMuted: Boolean = false
    var userBanned: Boolean = false
    var frOnlineStatusId: Int = 0
    var frRegAge: Int = 0
    var msgStatus: Int = 0
    var reactTypes: String = ""
    var reactTotal: Int = 0
    var vReact: Int = -1
    var incomingReact: Int = -1
    var reactItemType: Int = 0
    var listDate: Boolean = false
    var firstUnseen: Boolean = false
    var tvTime: TextView? = null

    /**
     * The two formats differ only in milliseconds; storeData sets both to GMT before parsing.
     */
    private val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
    private val formatter1: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())

    /**
     * An unsent item compared with a saved one is ranked against the current time. If its
     * sendingTime is in the past, now minus sendingTime is positive, so the unsent item sorts
     * after every saved item.
     */
    override fun compareTo(other: EnoteThreadItem): Int {
        // sendingTime holds epoch milliseconds as text, so both must parse as Long here.
        return if (enoteId <= 0 && other.enoteId <= 0 && sendingTime.isNotEmpty() && other.sendingTime.isNotEmpty()) {
            sendingTime.toLong().compareTo(other.sendingTime.toLong())
        } else if (enoteId <= 0 && sendingTime.isNotEmpty()) {
            Date().time.compareTo(sendingTime.toLong())
        } else if (other.enoteId <= 0 && other.sendingTime.isNotEmpty()) {
            other.sendingTime.toLong().compareTo(Date().time)
        } else {
            // Saved items sort by ascending enoteId.
            enoteId - other.enoteId
        }
    }

    fun storeData(jsonData: JSONObject) {
        // The quoted 'Z' is only a literal, so the zone must be set here for parsed times to be
        // read as GMT.
        formatter.timeZone = TimeZone.getTimeZone("gmt")
        formatter1.timeZone = TimeZone.getTimeZone("gmt")

        // A missing or non-numeric key falls back to the default in the catch.
        enoteId = try { jsonData.getInt("enoteId") } catch (e: JSONException) { 0 }
        frMemberId = try { jsonData.getInt("frMemberId") } catch (e: JSONException) { 0 }
        frUsername = try { jsonData.getString("frUsername") } catch (e: JSONException) { "" }
        frIndexPhoto = try { jsonData.getString("frIndexPhoto") } catch (e: JSONException) { "" }
        folder = try { jsonData.getString("folder") } catch (e: JSONException) { "" }
        message = try { jsonData.getString("message") } catch (e: JSONException) { "" }
        // org.json returns the text "null" for a JSON null, so it is cleared to an empty message.
        if (message == "null") message = ""
        url = try { jsonData.getString("url") } catch (e: JSONException) { "" }

        // photos
        var photosStr = "null"
        // The "null" default covers both a missing key and a JSON null.
        try { photosStr = jsonData.getString("photos") } catch (e: JSONException) { }
        if (photosStr != "null") {
            // The photos value is reparsed as an array; unreadable text gives an empty array,
            // leaving photos unchanged.
            val photosArr = try { JSONArray(photosStr) } catch (e: JSONException) { JSONArray() }
            if (photosArr.length() > 0) {
                val photos = ArrayList<ProfileMediaModel>()
                for (i in 0 until photosArr.length()) {
                    val model = ProfileMediaModel()
                    // Keys missing from an entry leave that model's defaults in place.
                    try { model.filename = (photosArr[i] as JSONObject).getString("filename") } catch (e: JSONException) { }
                    try { model.token = (photosArr[i] as JSONObject).getString("t") } catch (e: JSONException) { }
                    try { model.mediaId = (photosArr[i] as JSONObject).getInt("photoId") } catch (e: JSONException) { }
                    photos.add(model)
                }
                this.photos = photos
            }
        }

        // media
        var mediaStr = "null"
        try { mediaStr = jsonData.getString("media") } catch (e: JSONException) { }
        if (mediaStr != "null") {
            // Media arrives as a single object and is stored as a one-element list.
            val mediaObj = try { JSONObject(mediaStr) } catch (e: JSONException) { JSONObject() }
            if (mediaObj.length() > 0) {
                val mediaList = ArrayList<MediaModel>()
                val model = MediaModel()
                try { model.token = mediaObj.getString("t") } catch (e: JSONException) { }
                try { model.filename = mediaObj.getString("filename") } catch (e: JSONException) { }
                // A missing geo key is treated like a JSON null, so no location is set.
                val geoStr = try { mediaObj.getString("geo") } catch (e: JSONException) { "null" }
                if (geoStr != "null") {
                    val geoObj = try { mediaObj.getJSONObject("geo") } catch (e: JSONException) { JSONObject() }
                    var lat = 0.0
                    var lng = 0.0
                    // lat and lng arrive as text; a missing one stays 0.0.
                    try { lat = geoObj.getString("lat").toDouble() } catch (e: JSONException) { }
                    try { lng = geoObj.getString("lng").toDouble() } catch (e: JSONException) { }
                    model.geo = LatLng(lat, lng)
                }
                try { model.url = mediaObj.getString("url") } catch (e: JSONException) { }
                var width = 0f
                var height = 0f
                // Sizes are converted from dp to pixels; a missing size stays 0, which
                // updateAnimatedImageDimensions treats as unknown.
                try { width = Utilities.dpToPx(mediaObj.getInt("width")).toFloat() } catch (e: JSONException) { }
                model.width = width
                try { height = Utilities.dpToPx(mediaObj.getInt("height")).toFloat() } catch (e: JSONException) { }
                model.height = height
                mediaList.add(model)
                media = mediaList
            }
        }

        // Date
        try {
            // If subDate is missing, rawDate keeps its earlier value.
            rawDate = jsonData.getString("subDate")
        } catch (e: JSONException) {
        } catch (p: ParseException) { }
        // Both formats are tried in turn. Text without milliseconds fails the second parse, so the
        // first result stands; text with a fraction such as .123 before Z fails the first and is
        // set by the second.
        try {
            subDate = formatter.parse(rawDate)
        } catch (p: ParseException) { }
        try {
            subDate = formatter1.parse(rawDate)
        } catch (p: ParseException) { }

        msgType = try { jsonData.getInt("msgType") } catch (e: JSONException) { 0 }
        msgStatus = try { jsonData.getInt("msgStatus") } catch (e: JSONException) { 0 }
        frOnlineStatusId = try { jsonData.getInt("frOnlineStatusId") } catch (e: JSONException) { 0 }
        rr = try { jsonData.getBoolean("rr") } catch (e: JSONException) { false }
        sendingFailed = try { jsonData.getBoolean("sendingFailed") } catch (e: JSONException) { false }

        // Only failed sends carry sendingTime and the local payload needed to retry or show them.
        if (sendingFailed) {
            sendingTime = try { jsonData.getString("sendingTime") } catch (e: JSONException) { "" }
            if (msgType == Globals.ENOTE_TYPE_PHOTO || msgType == Globals.ENOTE_TYPE_EPHEMERAL_PHOTO) {
                try {
                    val imageData64 = jsonData.getString("imageData")
                    val data = ImageData()
                    // The decoded photo bytes become the pending image, which
                    // updateAnimatedImageDimensions can size when media is null.
                    data.scaledImageArray = Base64.decode(imageData64, Base64.DEFAULT)
                    sendingImage = data
                } catch (e: JSONException) { }
            }
            if (msgType == Globals.ENOTE_TYPE_AUDIO) {
                try {
                    val audioFilename = jsonData.getString("audioFilename")
                    val data = ImageData()
                    data.audioFilename = audioFilename
                    val encodedAudio = jsonData.getString("audioData")
                    data.audioArray = Base64.decode(encodedAudio, Base64.DEFAULT)
                    sendingImage = data
                    // The audio file path goes into the first media entry, and one is created when
                    // media is empty.
                    if (media == null || media!!.isEmpty()) media = ArrayList<MediaModel>().also { it.add(MediaModel()) }
                    media!![0].filePath = data.audioFilename
                } catch (e: JSONException) { }
            }
        }

        groupId = try { jsonData.getInt("groupId") } catch (e: JSONException) { 0 }
        memberId = try { jsonData.getInt("memberId") } catch (e: JSONException) { 0 }
        // A missing statusId becomes 1, not the field's initial -1.
        statusId = try { jsonData.getInt("statusId") } catch (e: JSONException) { 1 }
        frMuted = try { jsonData.getBoolean("frMuted") } catch (e: JSONException) { false }
        userBanned = try { jsonData.getBoolean("userBanned") } catch (e: JSONException) { false }
        frRegAge = try { jsonData.getInt("frRegAge") } catch (e: JSONException) { 0 }
        reactTypes = try { jsonData.getString("reactTypes") } catch (e: JSONException) { "" }
        reactTotal = try { jsonData.getInt("reactTotal") } catch (e: JSONException) { 0 }
        vReact = try { jsonData.getInt("vReact") } catch (e: JSONException) { -1 }
        // Falls back to enoteId, so enoteId must be read first, as it is above.
        enoteMsgId = try { jsonData.getInt("enoteMsgId") } catch (e: JSONException) { enoteId }
        unseen = try { jsonData.getBoolean("unseen") } catch (e: JSONException) { false }
    }

    /**
     * Fits the first media entry, or else the pending image, inside a square whose side is
     * parentWidth capped at 400dp in pixels, keeping the aspect ratio.
     */
    fun updateAnimatedImageDimensions(parentWidth: Float) {
        var itemWidth = parentWidth
        val maxWidth = Utilities.dpToPx(400).toFloat()
        if (itemWidth > maxWidth) itemWidth = maxWidth
        var iWidth = 0
        var iHeight = 0
        if (media != null) {
            if (media!!.isNotEmpty()) {
                iWidth = media!![0].width.toInt()
                iHeight = media!![0].height.toInt()
            }
        } else if (sendingImage != null) {
            iWidth = if (sendingImage!!.imageWidth != 0) sendingImage!!.imageWidth else 0
            iHeight = if (sendingImage!!.imageHeight != 0) sendingImage!!.imageHeight else 0
        }
        // both dimensions are limited by the available width
        var scaleWidth = 1f
        var scaleHeight = 1f
        // Each scale only shrinks a side that exceeds the limit, and the smaller scale is applied
        // to both sides. With a 400 limit, 800x200 gives 0.5 and 1, so it becomes 400x100; 300x600
        // gives 1 and about 0.667, so it becomes 200x400.
        if (iWidth > 0) if (iWidth > itemWidth) scaleWidth = itemWidth / iWidth
        if (iHeight > 0) if (iHeight > itemWidth) scaleHeight = itemWidth / iHeight
        // When either size is 0, nothing is scaled and the original values are written back.
        if (iWidth != 0 && iHeight != 0) {
            if (scaleWidth < scaleHeight) {
                iWidth = (iWidth * scaleWidth).toInt()
                iHeight = (iHeight * scaleWidth).toInt()
            } else {
                iWidth = (iWidth * scaleHeight).toInt()
                iHeight = (iHeight * scaleHeight).toInt()
            }
        }
        // Media is read in preference to sendingImage, but the result is written to both. When
        // both exist, sendingImage takes the media size.
        if (media != null) {
            if (media!!.isNotEmpty()) {
                val m = media!![0]
                m.width = iWidth.toFloat()
                m.height = iHeight.toFloat()
            }
        }
        if (sendingImage != null) {
            sendingImage!!.imageWidth = iWidth
            sendingImage!!.imageHeight = iHeight
        }
    }
}
