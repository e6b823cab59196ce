/*
 * Fills one event record from a JSON object, one field at a time. storeData never throws for a
 * missing or mistyped key: each read that raises JSONException falls back to a default of 0, 0.0,
 * "", false or Date(0). Start and end dates are kept twice, as the server text and as a parsed
 * Date, so the text survives even when parsing fails.
 */
package com.velsavo.BiggerCity.events

import android.annotation.SuppressLint

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONException
import org.json.JSONObject

class EventsDetailModel() {
    var eventId: Int = 0
    var categoryId: Int = 0
    var photo: String = ""
    var name: String = ""
    var distance: Double = 0.0
    var city: String = ""
    var stateProv: String = ""
    var countryCode: String = ""
    /**
     * Date(0), the epoch, is what storeData leaves for a missing or unparseable date, so code that
     * reads these fields must treat it as no date.
     */
    var startDate: Date = Date(0)
    var endDate: Date = Date(0)
    var rawStartDate: String = ""
    var rawEndDate: String = ""
    var featured: Boolean = false
    var guests: Int = 0
    var statusId: Int = 0
    var safeUrl: Boolean = false

    fun storeData(jsonObject: JSONObject) {
        @SuppressLint("SimpleDateFormat")
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")

        try { this.eventId = jsonObject.getInt("eventId") } catch (e: JSONException) { this.eventId = 0 }
        try { this.categoryId = jsonObject.getInt("categoryId") } catch (e: JSONException) { this.categoryId = 0 }
        try { this.photo = jsonObject.getString("photo")!! } catch (e: JSONException) { this.photo = "" }
        try { this.name = jsonObject.getString("name")!! } catch (e: JSONException) { this.name = "" }
        try { this.distance = jsonObject.getDouble("distance") } catch (e: JSONException) { this.distance = 0.0 }
        try { this.city = jsonObject.getString("city")!! } catch (e: JSONException) { this.city = "" }
        try { this.stateProv = jsonObject.getString("stateProv")!! } catch (e: JSONException) { this.stateProv = "" }
        try { this.countryCode = jsonObject.getString("countryCode")!! } catch (e: JSONException) { this.countryCode = "" }

        try {
            this.rawStartDate = jsonObject.getString("startDate")!!
            this.startDate = sdf.parse(this.rawStartDate) ?: Date(0)
        } catch (e: JSONException) {
            this.rawStartDate = ""
            this.startDate = Date(0)
        } catch (e: ParseException) {
            // rawStartDate keeps the text set just above, so a value in an unexpected format is
            // still available even though startDate falls back to the epoch.
            this.startDate = Date(0)
        }

        try {
            this.rawEndDate = jsonObject.getString("endDate")!!
            this.endDate = sdf.parse(this.rawEndDate) ?: Date(0)
        } catch (e: JSONException) {
            this.rawEndDate = ""
            this.endDate = Date(0)
        } catch (e: ParseException) {
            this.endDate = Date(0)
        }

        try { this.featured = jsonObject.getBoolean("featured") } catch (e: JSONException) { this.featured = false }
        try { this.guests = jsonObject.getInt("guests") } catch (e: JSONException) { this.guests = 0 }
        try { this.statusId = jsonObject.getInt("statusId") } catch (e: JSONException) { this.statusId = 0 }
        try { this.safeUrl = jsonObject.getBoolean("safeUrl") } catch (e: JSONException) { this.safeUrl = false }
    }
}
