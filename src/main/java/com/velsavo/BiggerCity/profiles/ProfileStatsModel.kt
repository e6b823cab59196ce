/*
 * Holds one member's profile summary, filled from a JSON object by storeData. storeData reads the
 * top-level keys and those in a nested "stats" object one at a time. When a key is missing or has
 * the wrong type, it uses 0, "", false or 0.0 instead, so a partial payload never throws. The
 * shared format field is set to GMT at the start of each call, before onlineTime is parsed.
 */
package com.velsavo.BiggerCity.profiles

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

class ProfileStatsModel {
    var memberId: Int = 0
    var memLevel: Int = 0
    var username: String = ""
    /**
     * Starts at the epoch and stays there until storeData parses a valid "onlineTime".
     */
    var onlineTime: Date = Date(0)
    var indexPhoto: String = ""
    var statusId: Int = 0
    var regAge: Int = 0
    var onlineStatusId: Int = 0
    var showLastOn: Boolean = false
    var unlocked: Boolean = false
    //----stats
    var age: Int = 0
    var bDay: Boolean = false
    var dob: Date = Date(0)
    var identAs: String = ""
    var city: String = ""
    var area: String = ""
    var flag: String = ""
    var traveling: Boolean = false
    var status: Int = 0
    var lookFor: Int = 0
    var withA: Int = 0
    var langs: String = ""
    var contacts: String = ""
    var geoUpdated: Date = Date(0)
    var distance: Double = 0.0
    var talk: Boolean = false
    var vFaved: Boolean = false
    var vKey: Boolean = false
    var vBlocked: Boolean = false
    var eventBadges: String = ""
    var flirts: Boolean = false
    var gifts: Boolean = false
    var dsc: Boolean = false
    var viewLogged: Boolean = false
    /**
     * The pattern has no zone field, so the zone used for parsing is whatever format.timeZone
     * holds. storeData sets it to GMT.
     */
    var format: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

    fun storeData(jsonObject: JSONObject) {
        // This must run before the parse below. TimeZone.getTimeZone returns GMT for any ID it
        // does not recognise, so the result is GMT either way.
        format.timeZone = TimeZone.getTimeZone("gmt")
        // org.json's getInt accepts a number or a numeric string such as "42". Any other value, or
        // a missing key, raises JSONException and gives 0.
        memberId = try {
            jsonObject.getInt("memberId")
        }catch (e: JSONException){0}
        memLevel = try {
            jsonObject.getInt("memLevel")
        }catch (e: JSONException){0}
        username = try {
            jsonObject.getString("username")
        }catch (e: JSONException){""}
        indexPhoto = try {
            jsonObject.getString("indexPhoto")
        }catch (e: JSONException){""}
        statusId = try {
            jsonObject.getInt("statusId")
        }catch (e: JSONException){0}
        regAge = try {
            jsonObject.getInt("regAge")
        }catch (e: JSONException){0}
        onlineStatusId = try {
            jsonObject.getInt("onlineStatusId")
        }catch (e: JSONException){0}
        // Unlike the other fields, onlineTime is not reset when the key is absent or the text does
        // not match the pattern. It keeps its previous value, which is the epoch on a fresh
        // instance.
        try {
            onlineTime = format.parse(jsonObject.getString("onlineTime"))
        }catch (e: JSONException){}catch (e: ParseException){}
        showLastOn = try {
            jsonObject.getBoolean("showLastOn")
        }catch (e: JSONException){false}
        unlocked = try {
            jsonObject.getBoolean("unlocked")
        }catch (e: JSONException){false}
        // The empty object is the fallback. If "stats" is missing or not an object, every read
        // below throws and each stats field gets its default.
        var stats = JSONObject()
        try {
            stats = jsonObject.getJSONObject("stats")
        }catch(e: JSONException){}
        age = try {
            stats.getInt("age")
        }catch (e: JSONException){0}
        bDay = try {
            stats.getBoolean("bDay")
        }catch (e: JSONException){false}
        identAs = try {
            stats.getString("identAs")
        }catch (e: JSONException){""}
        city = try {
            stats.getString("city")
        }catch (e: JSONException){""}
        area = try {
            stats.getString("area")
        }catch (e: JSONException){""}
        flag = try {
            stats.getString("flag")
        }catch (e: JSONException){""}
        traveling = try {
            stats.getBoolean("traveling")
        }catch (e: JSONException){false}
        status = try {
            stats.getInt("status")
        }catch (e: JSONException){0}
        lookFor = try {
            stats.getInt("lookFor")
        }catch (e: JSONException){0}
        withA = try {
            stats.getInt("withA")
        }catch (e: JSONException){0}
        langs = try {
            stats.getString("langs")
        }catch (e: JSONException){""}
        contacts = try {
            stats.getString("contacts")
        }catch (e: JSONException){""}
        // From here on, values come from the top-level object again, not from "stats".
        distance = try {
            jsonObject.getDouble("distance")
        }catch (e: JSONException){0.0}
        talk = try {
            jsonObject.getBoolean("talk")
        }catch (e: JSONException){false}
        vFaved = try {
            jsonObject.getBoolean("vFaved")
        }catch (e: JSONException){false}
        vKey = try {
            jsonObject.getBoolean("vKey")
        }catch (e: JSONException){false}
        vBlocked = try {
            jsonObject.getBoolean("vBlocked")
        }catch (e: JSONException){false}
        eventBadges = try {
            jsonObject.getString("eventBadges")
        }catch (e: JSONException){""}
        // getBoolean accepts true/false or the strings "true"/"false" in any case. Anything else
        // gives false.
        flirts = try {
            jsonObject.getBoolean("flirts")
        }catch (e: JSONException){false}
        gifts = try {
            jsonObject.getBoolean("gifts")
        }catch (e: JSONException){false}
        dsc = try {
            jsonObject.getBoolean("dsc")
        }catch (e: JSONException){false}


        dsc = try {
            jsonObject.getBoolean("dsc")
        }catch (e: JSONException){false}
    }
}
