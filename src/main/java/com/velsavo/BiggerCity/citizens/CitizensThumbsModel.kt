/*
 * Turns one citizen's JSON record into a holder used for thumbnails, splitting the fields between
 * its own properties and an owned ProfileStatsModel. storeData reads each key in its own try block
 * and falls back to 0, false or an empty string when a key is missing or has the wrong type, so
 * one bad field never stops the rest. The fragName argument chooses which timestamps are read. The
 * vFaved, vKey and vBlocked properties have no storage of their own and forward to stats. init
 * sets every default and puts the shared date formatter on GMT.
 */
package com.velsavo.BiggerCity.citizens

import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject

class CitizensThumbsModel {
    var memberId: Int
    var indexPhoto: String
    var username: String
    var onlineStatusId: Int
    var distance: Double
    var regAge: Int
    var showLastOn: Boolean
    var unlocked: Boolean
    var stats: ProfileStatsModel
    var rawOnlineTime: String
    var onlineTime: Date
    var rawVisitedTime: String
    var visitedTime: Date
    /**
     * The pattern has no zone field, so the GMT setting in init decides how each parsed time is
     * placed; this one instance is reused by every parse in storeData.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    var memLevel: Int
    var label: String
    var rawSubDate: String
    var subDate: Date
    var rawFollowTime: String
    var followTime: Date
    var displayWatchAd: Boolean
    var header: Boolean
    var footer: Boolean
    var featured: Boolean
    var featuredAdd: Boolean
    var headerTitle: String
    var eventBadges:String
    /**
     * Overwrites fields in place and expects init to have run already. Values not read for this
     * fragName keep whatever they held before, such as followTime outside "followers", so reusing
     * an instance can carry old times forward. statusId and regAge are written into stats, which
     * leaves this class's own regAge at its init value.
     */
    fun storeData(citizenData: JSONObject, fragName: String) {
        // Cleared first, so a missing eventBadges key at the end of the method leaves an empty
        // string rather than an earlier value.
        eventBadges=""

        try {
            memberId = citizenData.getInt("memberId")
        } catch (e: JSONException) {
            memberId = 0
        }
        try {
            memLevel = citizenData.getInt("memLevel")
        } catch (e: JSONException) {
            memLevel = 0
        }
        try {
            username = citizenData.getString("username")
        } catch (e: JSONException) {
            username = ""
        }
        try {
            indexPhoto = citizenData.getString("indexPhoto")
        } catch (e: JSONException) {
            indexPhoto = ""
        }
        try {
            stats.statusId = citizenData.getInt("statusId")
        } catch (e: JSONException) {
            stats.statusId = 0
        }
        try {
            stats.regAge = citizenData.getInt("regAge")
        } catch (e: JSONException) {
            stats.regAge = 0
        }
        try {
            onlineStatusId = citizenData.getInt("onlineStatusId")
        } catch (e: JSONException) {
            onlineStatusId = 0
        }
        try {
            unlocked = citizenData.getBoolean("unlocked")
        } catch (e: JSONException) {
            unlocked = false
        }

        //setup the additional information which is retrieved as a json object
        var tempStats: JSONObject
        // A missing or non-object "stats" entry becomes an empty object, so each read below throws
        // and takes its default.
        try {
            tempStats = citizenData.getJSONObject("stats")
        } catch (e: JSONException) {
            tempStats = JSONObject()
        }
        //tempStats should always have values, but just incase
        try {
            stats.age = tempStats.getInt("age")
        } catch (e: JSONException) {
            stats.age = 0
        }
        try {
            stats.bDay = tempStats.getBoolean("bDay")
        } catch (e: JSONException) {
            stats.bDay = false
        }
        try {
            stats.identAs = tempStats.getString("identAs")
        } catch (e: JSONException) {
            stats.identAs = ""
        }
        try {
            stats.city = tempStats.getString("city")
        } catch (e: JSONException) {
            stats.city = ""
        }
        try {
            stats.area = tempStats.getString("area")
        } catch (e: JSONException) {
            stats.area = ""
        }
        try {
            stats.flag = tempStats.getString("flag")
        } catch (e: JSONException) {
            stats.flag = ""
        }
        try {
            stats.status = tempStats.getInt("status")
        } catch (e: JSONException) {
            stats.status = 0
        }
        try {
            stats.lookFor = tempStats.getInt("lookFor")
        } catch (e: JSONException) {
            stats.lookFor = 0
        }
        try {
            stats.withA = tempStats.getInt("withA")
        } catch (e: JSONException) {
            stats.withA = 0
        }
        try {
            stats.langs = tempStats.getString("langs")
        } catch (e: JSONException) {
            stats.langs = ""
        }
        try {
            stats.contacts = tempStats.getString("contacts")
        } catch (e: JSONException) {
            stats.contacts = ""
        }
        try {
            // These three setters write through to stats, not to fields of this class.
            vFaved = citizenData.getBoolean("vFaved")
        } catch (e: JSONException) {
            vFaved = false
        }
        try {
            vKey = citizenData.getBoolean("vKey")
        } catch (e: JSONException) {
            vKey = false
        }
        try {
            vBlocked = citizenData.getBoolean("vBlocked")
        } catch (e: JSONException) {
            vBlocked = false
        }

        try {
            label = citizenData.getString("label")
        } catch (e: JSONException) {
            label = ""
        }

        try {
            distance = citizenData.getDouble("distance")
        } catch (e: JSONException) {
            distance = 0.0
        }
        try {
            showLastOn = citizenData.getBoolean("showLastOn")
        } catch (e: JSONException) {
            showLastOn = false
        }
        // Clears the label read above, so it survives only for "viewers", where it is read again;
        // for "followers" with a label of "A", label ends as an empty string.
        label = ""
        // contentEquals is an exact, case-sensitive match.
        if (fragName.contentEquals("viewers")) {

            // visited date
            try {
                rawVisitedTime = citizenData.getString("visited")
                var timeVal = format.parse(rawVisitedTime)
                // Only reached on a successful parse. A malformed string throws ParseException
                // instead, which skips both assignments, so visitedTime and onlineTime keep their
                // earlier values.
                if (timeVal == null) {
                    timeVal = Date(0)
                }
                visitedTime = timeVal
                onlineTime = visitedTime
            } catch (e: JSONException) {
            } catch (e: ParseException) {
            }
            try {
                label = citizenData.getString("label")
            } catch (e: JSONException) {
                label = ""
            }
        }

        // online time
        try {
            // This runs after the visited block, so a good onlineTime wins and, outside "viewers",
            // also replaces visitedTime. On a JSON or parse failure, both times keep their earlier
            // values, which is Date(0) on a fresh instance.
            rawOnlineTime = citizenData.getString("onlineTime")
            var timeVal = format.parse(rawOnlineTime)
            if (timeVal == null) {
                timeVal = Date(0)
            }
            onlineTime = timeVal
            if (!fragName.contentEquals("viewers")) {
                visitedTime = onlineTime
            }
        } catch (e: JSONException) {
        } catch (e: ParseException) {
        }
        // Only this branch reads followTime; other fragments leave it at Date(0) on a fresh
        // instance.
        if (fragName.contentEquals("followers")) {
            // follow time
            try {
                rawFollowTime = citizenData.getString("followTime")
                var timeVal = format.parse(rawFollowTime)
                if (timeVal == null) {
                    timeVal = Date(0)
                }
                followTime = timeVal
            } catch (e: JSONException) {
            } catch (e: ParseException) {
            }
        }
        // From here on, keys are read from the top-level record again, not from the nested stats
        // object.
        try {
            stats.talk = citizenData.getBoolean("talk")
        } catch (e: JSONException) {
            stats.talk = false
        }

        try {
            stats.eventBadges = citizenData.getString("eventBadges")
        } catch (e: JSONException) {
            stats.eventBadges = ""
        }

        try {
            stats.flirts = citizenData.getBoolean("flirts")
        } catch (e: JSONException) {
            stats.flirts = false
        }

        try {
            stats.gifts = citizenData.getBoolean("gifts")
        } catch (e: JSONException) {
            stats.gifts = false
        }

        try {
            stats.dsc = citizenData.getBoolean("dsc")
        } catch (e: JSONException) {
            stats.dsc = false
        }

        try {
            // eventBadges is copied both into stats and onto this object; on failure this copy
            // stays as it was cleared at the start.
            eventBadges = citizenData.getString("eventBadges")
        } catch (e: JSONException) {

        }

    }

    /**
     * Forwarding property with no backing field; it reads stats, so it works only after init has
     * assigned stats.
     */
    var vFaved: Boolean
        get() = stats.vFaved
        set(value: Boolean) {
            stats.vFaved = value
        }

    var vKey: Boolean
        get() = stats.vKey
        set(value: Boolean) {
            stats.vKey = value
        }

    var vBlocked: Boolean
        get() = stats.vBlocked
        set(value: Boolean) {
            stats.vBlocked = value
        }

    /**
     * Date(0), the epoch, marks a time that was never read; displayWatchAd is the only flag that
     * starts true.
     */
    init {
        memberId = 0
        onlineStatusId = 0
        username = ""
        indexPhoto = ""
        rawOnlineTime = ""
        rawVisitedTime = ""
        distance = 0.0
        stats = ProfileStatsModel()
        regAge = 0
        unlocked = false
        showLastOn = false
        onlineTime = Date(0)
        visitedTime = Date(0)
        memLevel = 0
        label = ""
        rawSubDate = ""
        subDate = Date(0)
        rawFollowTime = ""
        followTime = Date(0)
        displayWatchAd = true
        header = false
        footer = false
        featured = false
        featuredAdd = false
        headerTitle = ""
        eventBadges = ""
        // TimeZone.getTimeZone falls back to GMT for any ID it does not recognise, so this yields
        // GMT either way.
        format.timeZone = TimeZone.getTimeZone("gmt")
    }
}
