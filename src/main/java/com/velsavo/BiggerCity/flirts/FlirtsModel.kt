/*
 * Fills a flirt record from a JSON object and parses its two timestamps as GMT. storeData() reads
 * each key in its own try block, so a key that is missing or has the wrong type leaves that field
 * at its earlier value. Unparseable times fall back to the current time. footer, initialLoaded and
 * hideFlirtDesc are never set here.
 */
package com.velsavo.BiggerCity.flirts

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

class FlirtsModel {
    var flirtId = 0
    var type = 0
    var memberId = 0
    var username = ""
    var indexPhoto = ""
    var onlineStatusId = 0
    var emotion = ""
    var received = false
    var replied = false
    var reEmotion = ""
    var updateTime = Date(0)
    var rawUpdatedTime = ""
    var flirtDescription = ""
    var hideFlirtDesc = true
    var onlineTime = Date(0)
    var eventBadges = ""
    var footer = false
    var initialLoaded = false
    /**
     * One formatter per instance, used for both the "updated" and "onlineTime" parses.
     */
    var format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    fun storeData(jsonObject: JSONObject) {
        // The zone is set on every call, before any parse, so that timestamps without a zone are
        // read as GMT.
        format.timeZone = TimeZone.getTimeZone("gmt")
        try {
            flirtId = jsonObject.getInt("flirtId")
        } catch (ignored: JSONException) {
        }
        try {
            type = jsonObject.getInt("type")
        } catch (ignored: JSONException) {
        }
        try {
            memberId = jsonObject.getInt("memberId")
        } catch (ignored: JSONException) {
        }
        try {
            username = jsonObject.getString("username")
        } catch (ignored: JSONException) {
        }
        try {
            indexPhoto = jsonObject.getString("indexPhoto")
        } catch (ignored: JSONException) {
        }
        try {
            onlineStatusId = jsonObject.getInt("onlineStatusId")
        } catch (ignored: JSONException) {
        }
        try {
            emotion = jsonObject.getString("emotion")
        } catch (ignored: JSONException) {
        }
        try {
            received = jsonObject.getBoolean("received")
        } catch (ignored: JSONException) {
        }
        try {
            replied = jsonObject.getBoolean("replied")
        } catch (ignored: JSONException) {
        }
        try {
            reEmotion = jsonObject.getString("reEmotion")
        } catch (ignored: JSONException) {
        }
        try {
            // If "updated" is missing, rawUpdatedTime keeps its earlier value; on a new instance
            // that is "", which fails to parse, so updateTime becomes now.
            setRawUpdateTime(jsonObject.getString("updated"))
        } catch (ignored: JSONException) {
        }
        try {
            updateTime = format.parse(rawUpdatedTime) ?: Date()
        } catch (e: ParseException) {
            updateTime = Date()
        }
        // Always cleared here and never filled from the JSON.
        flirtDescription = ""
        // Starts as "", so a missing "onlineTime" key leads to a ParseException and a current-time
        // fallback rather than a kept value.
        var onlineTimeStr: String? = ""
        try {
            onlineTimeStr = jsonObject.getString("onlineTime")
        } catch (ignored: JSONException) {
        }
        try {
            onlineTime = format.parse(onlineTimeStr ?: "") ?: Date()
        } catch (e: ParseException) {
            onlineTime = Date()
        }
        // Reset before the read, so a missing key clears badges from an earlier call, unlike most
        // other fields.
        eventBadges = ""
        try {
            eventBadges = jsonObject.getString("eventBadges")
        } catch (ignored: JSONException) {
        }
    }

    fun setRawUpdateTime(rawUpdatedTime: String) {
        this.rawUpdatedTime = rawUpdatedTime
    }
}
