/*
 * Holds the editable fields of one event, filled either by copying another instance or from a JSON
 * object whose date strings are read as GMT. A missing or mistyped JSON key yields an empty
 * string, zero or null rather than an exception, so only the two dates and the bitmap need null
 * checks.
 */
package com.velsavo.BiggerCity.events

import android.graphics.Bitmap

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

class EventEditModel {
    var editingEvent: Boolean = false
    var eventId: Int = 0
    var name: String = ""
    var url: String = ""
    var fullAddress: String = ""
    var locationId: String = ""
    var startDate: Date? = null
    var endDate: Date? = null
    var description: String = ""
    var photo: String = ""
    var photoData: Bitmap? = null
    /**
     * The pattern has no zone of its own; storeData sets GMT on it before each parse. A value
     * without the seconds part fails with ParseException and becomes null.
     */
    private val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

    /**
     * Assigns every field, including editingEvent, locationId and photoData. The Bitmap and Date
     * objects are shared by reference, so changes to them show in both models.
     */
    fun copyData(eventEditModel: EventEditModel) {
        this.editingEvent = eventEditModel.editingEvent
        this.eventId = eventEditModel.eventId
        this.name = eventEditModel.name
        this.url = eventEditModel.url
        this.fullAddress = eventEditModel.fullAddress
        this.locationId = eventEditModel.locationId
        this.startDate = eventEditModel.startDate
        this.endDate = eventEditModel.endDate
        this.description = eventEditModel.description
        this.photo = eventEditModel.photo
        this.photoData = eventEditModel.photoData
    }

    /**
     * Overwrites only the fields backed by JSON keys. editingEvent, locationId and photoData keep
     * whatever they held before.
     */
    fun storeData(jsonObject: JSONObject) {
        formatter.timeZone = TimeZone.getTimeZone("gmt")
        this.eventId = try { jsonObject.getInt("eventId") } catch (e: JSONException) { 0 }
        this.name = try { jsonObject.getString("name") } catch (e: JSONException) { "" }
        this.url = try { jsonObject.getString("url") } catch (e: JSONException) { "" }
        this.fullAddress  = try { jsonObject.getString("fullAddress") } catch (e: JSONException) { "" }
        this.startDate = try { formatter.parse(jsonObject.getString("startDate")) } catch (e: JSONException) { null } catch (e: ParseException) { null }
        this.endDate = try { formatter.parse(jsonObject.getString("endDate")) } catch (e: JSONException) { null } catch (e: ParseException) { null }
        this.description = try { jsonObject.getString("description") } catch (e: JSONException) { "" }
        this.photo = try { jsonObject.getString("photo") } catch (e: JSONException) { "" }
    }
}
