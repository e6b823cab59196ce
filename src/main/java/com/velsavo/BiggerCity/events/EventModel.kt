/*
 * Holds one event's fields and fills them from a JSON object in storeData. Each key is read in its
 * own try, so a missing or wrongly typed key gets a fallback (empty string, zero or false) and the
 * later keys are still read. Dates are kept both as the raw string and as a parsed Date. Up to
 * eight guest entries are turned into CitizensThumbsModel objects, and each one's stats is given
 * copies of its own fields.
 */
package com.velsavo.BiggerCity.events

import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.utils.Utilities
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EventModel {

    var showPublisher : Boolean = false
    var pubMemberId : Int = 0
    var pubUsername = ""
    var pubIndexPhoto = ""
    var photo = ""
    var fullAddress = ""
    var email = ""
    var url = ""
    var statusId : Int = 0
    var lat : Double = 0.0
    var lng : Double = 0.0
    var attending : Boolean = false
    var eventId : Int = 0
    var categoryId : Int = 0
    var description = ""
    var name = ""
    var distance : Double = 0.0
    /**
     * Date(0) is the epoch, but storeData always replaces it, with either the parsed value or the
     * current time.
     */
    var startDate = Date(0)
    var endDate = Date(0)
    /**
     * The raw strings keep the server text even when parsing fails; for example, a missing key
     * gives "" here while startDate becomes the current time.
     */
    var rawStartDate = ""
    var rawEndDate = ""
    var guests : Int = 0
    var guestsPreview = ArrayList<CitizensThumbsModel>()
    var city = ""
    var stateProv = ""
    var safeUrl = false
    var countryCode = ""


    fun storeData (jsonObject: JSONObject) {
        // The pattern needs a literal T and a literal trailing Z, and a string without them throws
        // ParseException and takes the fallback below. A new formatter per call avoids sharing
        // SimpleDateFormat, which is not thread-safe.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
        this.description = try {
            Utilities.stripHtml(jsonObject.getString("description"))
        } catch (exc: JSONException) { "" }
        this.showPublisher = try {
            jsonObject.getBoolean("showPublisher")
        } catch (exc: JSONException) { false }
        this.pubMemberId = try {
            jsonObject.getInt("pubMemberId")
        } catch (exc: JSONException) { 0 }
        this.pubUsername = try {
            jsonObject.getString("pubUsername")
        } catch (exc: JSONException) { "" }
        this.pubIndexPhoto = try {
            jsonObject.getString("pubIndexPhoto")
        } catch (exc: JSONException) { "" }
        this.photo = try {
            jsonObject.getString("photo")
        } catch (exc: JSONException) { "" }
        this.lat = try {
            jsonObject.getDouble("lat")
        } catch (exc: JSONException) { 0.0 }
        this.lng = try {
            jsonObject.getDouble("lng")
        } catch (exc: JSONException) { 0.0 }
        this.fullAddress = try {
            jsonObject.getString("fullAddress")
        } catch (exc: JSONException) { "" }
        this.email = try {
            jsonObject.getString("email")
        } catch (exc: JSONException) { "" }
        this.url = try {
            jsonObject.getString("url")
        } catch (exc: JSONException) { "" }
        this.attending = try {
            jsonObject.getBoolean("attending")
        } catch (exc: JSONException) { false }
        this.eventId = try {
            jsonObject.getInt("eventId")
        } catch (exc: JSONException) { 0 }
        this.categoryId = try {
            jsonObject.getInt("categoryId")
        } catch (exc: JSONException) { 0 }
        this.name = try {
            jsonObject.getString("name")
        } catch (exc: JSONException) { "" }
        this.distance = try {
            jsonObject.getDouble("distance")
        } catch (exc: JSONException) { 0.0 }
        this.city = try {
            jsonObject.getString("city")
        } catch (exc: JSONException) { "" }
        this.stateProv = try {
            jsonObject.getString("stateProv")
        } catch (exc: JSONException) { "" }
        this.countryCode = try {
            jsonObject.getString("countryCode")
        } catch (exc: JSONException) { "" }

        this.rawStartDate = try {
            jsonObject.getString("startDate")
        } catch (exc: JSONException) { "" }

        // The !! turns a null parse result into NullPointerException, so both kinds of failure
        // fall back to Date(), the moment storeData runs.
        this.startDate = try {
            sdf.parse(this.rawStartDate)!!
        } catch (exc: ParseException) { Date() } catch (exc: NullPointerException) { Date() }

        this.rawEndDate = try {
            jsonObject.getString("endDate")
        } catch (exc: JSONException) { "" }

        this.endDate = try {
            sdf.parse(this.rawEndDate)!!
        } catch (exc: ParseException) { Date() } catch (exc: NullPointerException) { Date() }

        this.guests = try {
            jsonObject.getInt("guests")
        } catch (exc: JSONException) { 0 }

        val guestPreviewArray = try {
            jsonObject.getJSONArray("guestsPreview")
        } catch (exc: JSONException) { JSONArray() }

        // Items are appended to the existing list, which is never cleared here, so a second call
        // on the same object adds to the first call's guests. With 12 array entries, only indices
        // 0 to 7 are added.
        for (i in 0 until guestPreviewArray.length()) {
            // the preview holds at most 8 guests
            if (i == 8)
                break
            val citizensThumbsModel = CitizensThumbsModel()
            // A non-object entry becomes an empty JSONObject, so it is still parsed and added
            // rather than skipped.
            val guest = try {
                guestPreviewArray.getJSONObject(i)
            } catch (exc: JSONException) { JSONObject() }
            citizensThumbsModel.storeData(guest, "global")
            // Mirror the fields that storeData set on the model into its stats, so both hold the
            // same values.
            citizensThumbsModel.stats.username = citizensThumbsModel.username
            citizensThumbsModel.stats.memberId = citizensThumbsModel.memberId
            citizensThumbsModel.stats.onlineStatusId = citizensThumbsModel.onlineStatusId
            citizensThumbsModel.stats.unlocked = citizensThumbsModel.unlocked
            citizensThumbsModel.stats.indexPhoto = citizensThumbsModel.indexPhoto
            citizensThumbsModel.stats.distance = citizensThumbsModel.distance
            citizensThumbsModel.stats.onlineTime = citizensThumbsModel.onlineTime
            this.guestsPreview.add(citizensThumbsModel)
        }
        this.statusId = try {
            jsonObject.getInt("statusId")
        } catch (exc: JSONException) { 0 }
        this.safeUrl = try {
            jsonObject.getBoolean("safeUrl")
        } catch (exc: JSONException) { false }
    }
}
