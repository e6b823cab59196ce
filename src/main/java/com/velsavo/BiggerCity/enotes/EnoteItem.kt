/*
 * Holds one entry's member, last-message and status fields as mutable properties with defaults.
 * storeData fills them from a JSON object and copyData copies them from another item. storeData
 * reads each key in its own try, so a missing or mistyped key leaves that field as it was, except
 * for onlineTime and eventBadges, which are reset.
 */
package com.velsavo.BiggerCity.enotes

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

class EnoteItem {
    var memberId = ""
    var memLevel = 0
    var username = ""
    var indexPhoto = ""
    var onlineStatusId = 0
    var statusId = 0
    var folder = ""
    var lastEnoteId = 0
    var lastSubject = ""
    var lastSubDate = ""
    var lastMsgStatus = 0
    var lastMsgType = 0
    var lastFrMemberId = 0
    /**
     * Defaults to the moment the item is created. storeData always replaces it, using Date(0) when
     * the time cannot be parsed.
     */
    var onlineTime: Date = Date()
    var regAge: Int = 0
    /**
     * The pattern has no zone field; storeData sets this formatter to GMT, so parsed times are
     * read as UTC.
     */
    var format: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    var isTyping: Boolean = false
    var eventBadges = ""
    var groupId = 0

    /**
     * Leaves out onlineTime, isTyping, eventBadges, groupId and format.
     */
    override fun toString(): String {
        return """
            memberId: $memberId
            memLevel: $memLevel
            username: $username
            indexPhoto: $indexPhoto
            statusId: $statusId
            onlineStatusId: $onlineStatusId
            folder: $folder
            lastEnoteId: $lastEnoteId
            lastSubject: $lastSubject
            lastSubDate: $lastSubDate
            lastMsgStatus: $lastMsgStatus
            lastMsgType: $lastMsgType
            lastFrMemberId: $lastFrMemberId
            regAge: $regAge
            """.trimIndent()
    }

    /**
     * Copies every field except format. onlineTime is assigned by reference, so both items share
     * one Date instance.
     */
    fun copyData(enoteItem: EnoteItem){
        memberId = enoteItem.memberId
        memLevel = enoteItem.memLevel
        username = enoteItem.username
        indexPhoto = enoteItem.indexPhoto
        statusId = enoteItem.statusId
        onlineStatusId = enoteItem.onlineStatusId
        folder = enoteItem.folder
        lastEnoteId = enoteItem.lastEnoteId
        lastSubject = enoteItem.lastSubject
        lastSubDate = enoteItem.lastSubDate
        lastMsgStatus = enoteItem.lastMsgStatus
        lastMsgType = enoteItem.lastMsgType
        lastFrMemberId = enoteItem.lastFrMemberId
        onlineTime = enoteItem.onlineTime
        regAge = enoteItem.regAge
        isTyping = enoteItem.isTyping
        eventBadges = enoteItem.eventBadges
        groupId = enoteItem.groupId
    }

    fun storeData(jsonObject: JSONObject) {
        // Set on every call, before any parsing, so onlineTime below does not depend on the
        // device's time zone.
        this.format.timeZone = TimeZone.getTimeZone("gmt")
        try {
            // A missing key, or a value org.json cannot convert, throws JSONException, which is
            // swallowed. The field keeps its earlier value and the remaining keys are still read.
            // groupId and isTyping are never read here.
            memberId = jsonObject.getString("memberId")
        } catch (e: JSONException) {}
        try {
            memLevel = jsonObject.getInt("memLevel")
        } catch (e: JSONException) {}
        try {
            username = jsonObject.getString("username")
        } catch (e: JSONException) {}
        try {
            indexPhoto = jsonObject.getString("indexPhoto")
        } catch (e: JSONException) {}
        try {
            onlineStatusId = jsonObject.getInt("onlineStatusId")
        } catch (e: JSONException) {}
        try {
            statusId = jsonObject.getInt("statusId")
        } catch (e: JSONException) {}
        try {
            regAge = jsonObject.getInt("regAge")
        } catch (e: JSONException) {}
        try {
            folder = jsonObject.getString("folder")
        } catch (e: JSONException) {}
        try {
            lastEnoteId = jsonObject.getInt("lastEnoteId")
        } catch (e: JSONException) {}
        try {
            lastSubject = jsonObject.getString("lastSubject")
        } catch (e: JSONException) {}
        try {
            lastSubDate = jsonObject.getString("lastSubDate")
        } catch (e: JSONException) {}
        try {
            lastMsgStatus = jsonObject.getInt("lastMsgStatus")
        } catch (e: JSONException) {}
        try {
            lastMsgType = jsonObject.getInt("lastMsgType")
        } catch (e: JSONException) {}
        try {
            lastFrMemberId = jsonObject.getInt("lastFrMemberId")
        } catch (e: JSONException) {}
        val onlineTimeString = try {
            jsonObject.getString("onlineTime")
        } catch (e: JSONException) {
            ""
        }
        try {
            // Example: a missing onlineTime becomes "", parse throws ParseException, and
            // onlineTime becomes Date(0), the epoch.
            onlineTime = format.parse(onlineTimeString ?: "") as Date
        } catch(pe: ParseException) {
            onlineTime = Date(0)
        }
        // A missing eventBadges resets the field to an empty string rather than keeping its old
        // value.
        eventBadges = try {
            jsonObject.getString("eventBadges")
        } catch (e: JSONException) {
            ""
        }
    }

}
