/*
 * Holds one travel plan's ids, place and event text, and arrival and departure times, filled in
 * from a JSON object. The constructor sets every field to zero, empty strings or the epoch.
 * storeData then overwrites each field, falling back to zero or an empty string when a key is
 * missing or has the wrong type. Missing or unparsable dates fall back to the current time
 * instead.
 */
package com.velsavo.BiggerCity.profiles

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

class TravelPlanModel {
    //Integer
    var travelId : Int
    var eventId : Int
    var methodId : Int

    //String
    var city : String
    var stateProv : String
    var countryCode : String
    var eventName : String
    var lookFor : String
    var locationId : String

    //Date
    var arrival : Date
    var departure: Date

    //GMT+0 formatter
    val format  = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")



    init {
        travelId = 0
        eventId = 0
        methodId = 0

        city = ""
        stateProv = ""
        countryCode = ""
        eventName = ""
        lookFor = ""
        locationId = ""

        // Epoch placeholders hold until storeData runs; after storeData neither date is ever left
        // at the epoch.
        arrival = Date(0)
        departure = Date(0)




    }

    fun storeData(jsonObject : JSONObject){
        // Set on every call so the quoted literal 'Z' in the pattern is read as GMT rather than
        // the device's zone.
        format.timeZone = TimeZone.getTimeZone("gmt")
        travelId = try{
            jsonObject.getInt("travelId")
        }catch (je: JSONException){
            0
        }
        city = try {
            jsonObject.getString("city")
        }catch (je: JSONException){
            ""
        }
        stateProv = try {
            jsonObject.getString("stateProv")
        }catch (je: JSONException){
            ""
        }
        countryCode = try {
            jsonObject.getString("countryCode")
        }catch (je: JSONException){
            ""
        }

        methodId = try{
            jsonObject.getInt("methodId")
        }catch (je: JSONException){
            0
        }
        eventId = try{
            jsonObject.getInt("eventId")
        }catch (je: JSONException){
            0
        }
        eventName = try {
            jsonObject.getString("eventName")
        }catch (je: JSONException){
            ""
        }
        lookFor = try {
            // The JSON key is "lookingFor", not the field name.
            jsonObject.getString("lookingFor")
        }catch (je: JSONException){
            ""
        }
        arrival = try{
            // A missing key yields "", which makes parse throw ParseException, so the fallback is
            // the current time, not the epoch.
            format.parse(
                try {
                    jsonObject.getString("arrival")
                }catch (je: JSONException){
                    ""
                }
            ) ?: Date()
        }catch (pe: ParseException){
            Date()
        }
        // Same fallback as arrival, so both dates can come out equal when neither key is present.
        departure = try{
            format.parse(
                try {
                    jsonObject.getString("departure")
                }catch (je: JSONException){
                    ""
                }
            ) ?: Date()
        }catch (pe: ParseException){
            Date()
        }

    }


}
