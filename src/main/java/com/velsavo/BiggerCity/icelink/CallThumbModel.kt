/*
 * Turns one call entry delivered as a JSON object into a CallThumbModel, and copies the caller's
 * profile fields into a nested ProfileStatsModel as it goes. storeData is the only entry point. It
 * reads each key in its own try block and parses timestamps in GMT with the shared format field.
 * Profile details such as city, age and languages come only from a nested "stats" object. They are
 * written straight into stats, not into fields of this class.
 */
package com.velsavo.BiggerCity.icelink

import com.velsavo.BiggerCity.profiles.ProfileStatsModel

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

class CallThumbModel {
    var callId: Int = 0
    var callType: Int = 0
    var rawCallInitialized: String = ""
    /**
     * Date(0) is the starting value. storeData replaces it with the parsed time, or with the
     * current time when the key is absent or unparsable.
     */
    var callInitiated: Date = Date(0)
    var callAnswered: Date = Date(0)
    var callCompleted: Date = Date(0)
    var callStatus: Int = 0
    var callOut: Boolean = false
    var memberId: Int = 0
    var memLevel: Int = 0
    var username: String = ""
    var indexPhoto: String = ""
    var statusId: Int = 0
    var regAge: Int = 0
    var onlineStatusId: Int = 0
    var onlineTime: Date = Date(0)
    var showLastOn: Boolean = false
    var unlocked: Boolean = false
    /**
     * storeData replaces this with a new instance each time it runs, so stats never keeps values
     * from an earlier parse.
     */
    var stats: ProfileStatsModel = ProfileStatsModel()
    var distance: Double = 0.0
    var geoUpdated: Date = Date(0)
    var eventBadges: String = ""

    var talk: Boolean = false
    var flirts: Boolean = false
    var gifts: Boolean = false
    var dsc: Boolean = false
    var vFaved: Boolean = false
    var vKey: Boolean = false
    var vBlocked: Boolean = false

    /**
     * This pattern has no zone part, so the zone comes from the format's timeZone. parse(String)
     * stops after the seconds and ignores trailing text, such as a fraction.
     */
    var format: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    fun storeData(jsonObject: JSONObject) {

        // The zone is set on every call because format is a var and may have been swapped for
        // another instance. Timestamps are then read as GMT.
        format.timeZone = TimeZone.getTimeZone("gmt")

        // stats starts fresh, but the plain fields do not. If storeData runs twice and a key is
        // missing the second time, the field keeps its old value while stats falls back to
        // ProfileStatsModel defaults.
        stats = ProfileStatsModel()

        // Each key has its own try block, so a missing or wrongly typed key skips only that field
        // and leaves its current value.
        try {
            this.callId = jsonObject.getInt("callId")
        } catch (e: JSONException) {
        }
        try {
            this.callType = jsonObject.getInt("callType")
        } catch (e: JSONException) {
        }

        try {
            // The raw string is kept even when parsing fails, so rawCallInitialized can hold text
            // that callInitiated could not represent.
            this.rawCallInitialized = jsonObject.getString("callInitiated")
            this.callInitiated = format.parse(rawCallInitialized)
        } catch (e: JSONException) {
            // A missing key or a bad format falls back to the moment storeData runs, not to
            // Date(0).
            this.callInitiated = Date()
        } catch (e: ParseException) {
            this.callInitiated = Date()
        }

        try {
            val callAnswered = jsonObject.getString("callAnswered")
            this.callAnswered = format.parse(callAnswered)
        } catch (e: JSONException) {
            this.callAnswered = Date()
        } catch (e: ParseException) {
            this.callAnswered = Date()
        }

        try {
            val callCompleted = jsonObject.getString("callCompleted")
            this.callCompleted = format.parse(callCompleted)
        } catch (e: JSONException) {
            this.callCompleted = Date()
        } catch (e: ParseException) {
            this.callCompleted = Date()
        }

        try {
            this.callStatus = jsonObject.getInt("callStatus")
        } catch (e: JSONException) {
        }
        try {
            this.callOut = jsonObject.getBoolean("callOut")
        } catch (e: JSONException) {
        }
        try {
            this.memberId = jsonObject.getInt("memberId")
            // The value is copied into stats only after the read succeeds. On failure, stats keeps
            // its default.
            stats.memberId = memberId
        } catch (e: JSONException) {
        }
        try {
            this.memLevel = jsonObject.getInt("memLevel")
            stats.memLevel = memLevel
        } catch (e: JSONException) {
        }
        try {
            this.username = jsonObject.getString("username")
            stats.username = username
        } catch (e: JSONException) {
        }
        try {
            this.indexPhoto = jsonObject.getString("indexPhoto")
            stats.indexPhoto = indexPhoto
        } catch (e: JSONException) {
        }
        try {
            this.statusId = jsonObject.getInt("statusId")
            stats.statusId = statusId
        } catch (e: JSONException) {
        }
        try {
            this.regAge = jsonObject.getInt("regAge")
            stats.regAge = regAge
        } catch (e: JSONException) {
        }

        try {
            this.onlineStatusId = jsonObject.getInt("onlineStatusId")
            stats.onlineStatusId = onlineStatusId
        } catch (e: JSONException) {
        }
        try {
            val ot = jsonObject.getString("onlineTime")
            this.onlineTime = format.parse(ot)
            // stats.onlineTime is set only when parsing succeeds. On failure, this.onlineTime
            // becomes the current time, but stats keeps its default.
            stats.onlineTime = onlineTime
        } catch (e: JSONException) {
            this.onlineTime = Date()
        } catch (e: ParseException) {
            this.onlineTime = Date()
        }

        try {
            this.showLastOn = jsonObject.getBoolean("showLastOn")
            stats.showLastOn = showLastOn
        } catch (e: JSONException) {
        }
        try {
            this.unlocked = jsonObject.getBoolean("unlocked")
            stats.unlocked = unlocked
        } catch (e: JSONException) {
        }

        // The empty default means a missing "stats" key makes every lookup below throw, so those
        // stats fields keep their defaults.
        var statsJson = JSONObject()
        try {
            statsJson = jsonObject.getJSONObject("stats")
        } catch (e: JSONException) {
        }

        try {
            stats.identAs = statsJson.getString("identAs")
        } catch (e: JSONException) {
        }
        try {
            stats.age = statsJson.getInt("age")
        } catch (e: JSONException) {
        }
        // This local default is written to stats.bDay even when the key is missing, so stats.bDay
        // is always set explicitly.
        var bDay = false
        try {
            bDay = statsJson.getBoolean("bDay")
        } catch (e: JSONException) {
        }
        stats.bDay = bDay
        try {
            stats.city = statsJson.getString("city")
        } catch (e: JSONException) {
        }
        try {
            stats.area = statsJson.getString("area")
        } catch (e: JSONException) {
        }
        try {
            stats.flag = statsJson.getString("flag")
        } catch (e: JSONException) {
        }
        try {
            stats.traveling = statsJson.getBoolean("traveling")
        } catch (e: JSONException) {
        }
        try {
            stats.status = statsJson.getInt("status")
        } catch (e: JSONException) {
        }
        try {
            stats.lookFor = statsJson.getInt("lookFor")
        } catch (e: JSONException) {
        }
        try {
            stats.withA = statsJson.getInt("withA")
        } catch (e: JSONException) {
        }
        try {
            stats.langs = statsJson.getString("langs")
        } catch (e: JSONException) {
        }
        try {
            stats.contacts = statsJson.getString("contacts")
        } catch (e: JSONException) {
        }

        try {
            // getDouble accepts any JSON number here, including an integer value.
            this.distance = jsonObject.getDouble("distance")
            stats.distance = distance
        } catch (e: JSONException) {
        }

        try {
            this.talk = jsonObject.getBoolean("talk")
            stats.talk = talk
        } catch (e: JSONException) {
        }
        try {
            this.flirts = jsonObject.getBoolean("flirts");
            stats.flirts = flirts
        } catch (e: JSONException) {
        }
        try {
            this.gifts = jsonObject.getBoolean("gifts")
            stats.gifts = gifts
        } catch (e: JSONException) {
        }
        try {
            this.dsc = jsonObject.getBoolean("dsc")
            stats.dsc = dsc
        } catch (e: JSONException) {
        }
        try {
            this.gifts = jsonObject.getBoolean("gifts")
            stats.gifts = gifts
        } catch (e: JSONException) {
        }
        try {
            this.vFaved = jsonObject.getBoolean("vFaved")
            this.stats.vFaved = vFaved
        } catch (e: JSONException) {
        }
        try {
            this.vKey = jsonObject.getBoolean("vKey")
            this.stats.vKey = vKey
        } catch (e: JSONException) {
        }
        try {
            this.vBlocked = jsonObject.getBoolean("vBlocked")
            this.stats.vBlocked = vBlocked
        } catch (e: JSONException) {
        }

        try {
            // Unlike the other strings, a missing value is reset explicitly to empty, so badges
            // from an earlier call never carry over.
            eventBadges = jsonObject.getString("eventBadges")
        } catch (e: JSONException) {
            eventBadges = ""
        }
    }

}
