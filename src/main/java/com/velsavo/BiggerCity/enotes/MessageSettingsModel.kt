/*
 * Holds message settings parsed from JSON, copied between instances and compared for changes.
 * storeData reads each key separately, so a missing or malformed key only resets that field to its
 * default. hasDataChanged compares sendRR, autoExpire, persBlasts and commBlasts only, and ignores
 * both expiry dates.
 */
package com.velsavo.BiggerCity.enotes

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

class MessageSettingsModel {
    /**
     * The pattern carries no zone. storeData sets GMT before parsing, so timestamps are read as
     * GMT. A SimpleDateFormat must not be shared across threads.
     */
    private val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    var sendRR = true
    var autoExpire = 0
    var persBlastsExp: Date? = null
    var commBlastsExp: Date? = null
    var persBlasts = 0
    var commBlasts = 0

    fun storeData(jsonObject: JSONObject) {
        formatter.timeZone = TimeZone.getTimeZone("gmt")
        sendRR = try {
            jsonObject.getBoolean("sendRR")
        } catch (e: JSONException) {
            // Missing keys fall back to the defaults
            true
        }
        autoExpire = try {
            jsonObject.getInt("autoExpire")
        } catch (e: JSONException) {
            0
        }
        persBlasts = try {
            jsonObject.getInt("persBlasts")
        } catch (e: JSONException) {
            0
        }
        persBlastsExp = try {
            // A string that does not match the pattern raises ParseException, which sets the date
            // to null.
            formatter.parse(jsonObject.getString("persBlastsExp"))
        } catch (e: JSONException) {
            null
        } catch (e: ParseException) {
            null
        }
        commBlasts = try {
            jsonObject.getInt("commBlasts")
        } catch (e: JSONException) {
            0
        }
        commBlastsExp = try {
            formatter.parse(jsonObject.getString("commBlastsExp"))
        } catch (e: JSONException) {
            null
        } catch (e: ParseException) {
            null
        }
    }

    // Copies all settings from another model
    fun copyData(messageSettingsModel: MessageSettingsModel) {
        sendRR = messageSettingsModel.sendRR
        autoExpire = messageSettingsModel.autoExpire
        persBlasts = messageSettingsModel.persBlasts
        // The Date reference is shared, not cloned, so changing one model's Date object changes
        // both.
        persBlastsExp = messageSettingsModel.persBlastsExp
        commBlasts = messageSettingsModel.commBlasts
        commBlastsExp = messageSettingsModel.commBlastsExp
    }

    /**
     * Returns true at the first differing field. For example, equal counts with a different sendRR
     * give true. Differing expiry dates alone give false.
     */
    fun hasDataChanged(messageSettingsModel: MessageSettingsModel): Boolean {
        if (this.sendRR != messageSettingsModel.sendRR) return true
        if (this.autoExpire != messageSettingsModel.autoExpire) return true
        if (this.persBlasts != messageSettingsModel.persBlasts) return true
        return this.commBlasts != messageSettingsModel.commBlasts
    }
}
