/*
 * Holds the editable state of a message blast: audience bounds, target counts, coin values, send
 * options, location, text, website, photos and two display flags. resetModel puts every field back
 * to its default and swaps in new nested objects. copyData copies another instance field by field,
 * writing into this instance's existing target, coins and location objects. storeData fills only
 * the status id, the four min/max bounds, the target counts and the coin values from JSON, and
 * uses a default for anything that is missing.
 */
package com.velsavo.BiggerCity.broadcast

import android.graphics.Bitmap

import com.velsavo.BiggerCity.profiles.ProfileMediaModel

import org.json.JSONException
import org.json.JSONObject

class MessageBlastStatusModel {

    /**
     * Starts at -1 and resetModel restores -1, but storeData uses 1 when the JSON has no statusId.
     */
    var statusId: Int = -1
    var persMin = 0
    var persMax = 0
    var commMin = 0
    var commMax = 0
    var target: MessageBlastTarget = MessageBlastTarget()

    var coins: MessageBlastCoins = MessageBlastCoins()
    var type = 0
    var sendTo = 0
    var limit = 0
    var location: MessageBlastLocation = MessageBlastLocation()
    var message: String = ""
    var website: String = ""

    var photoArray: ArrayList<ProfileMediaModel> = ArrayList()
    var photoString: String = ""
    var commercialPhotoData: Bitmap? = null

    var displayForm: Boolean = false
    var displayPreview: Boolean = false

    /**
     * Assigns fresh target, coins, location and photo list instances, so references taken earlier
     * keep their old contents.
     */
    fun resetModel() {
        statusId = -1

        persMin = 0
        persMax = 0
        commMin = 0
        commMax = 0
        target = MessageBlastTarget()
        coins = MessageBlastCoins()
        type = 0
        sendTo = 0
        limit = 0
        location = MessageBlastLocation()
        message = ""
        website = ""

        photoArray = ArrayList()
        photoString = ""
        commercialPhotoData = null

        displayForm = false
        displayPreview = false
    }

    /**
     * Nested target, coins and location are changed in place rather than replaced, so anyone
     * holding those objects sees the copied values. The bitmap and the photo elements are shared
     * with the source.
     */
    fun copyData(messageBlastStatusModel: MessageBlastStatusModel) {

        type = messageBlastStatusModel.type

        statusId = messageBlastStatusModel.statusId

        persMin = messageBlastStatusModel.persMin
        persMax = messageBlastStatusModel.persMax
        commMin = messageBlastStatusModel.commMin
        commMax = messageBlastStatusModel.commMax

        target.favorites = messageBlastStatusModel.target.favorites
        target.followers = messageBlastStatusModel.target.followers
        target.keys = messageBlastStatusModel.target.keys

        coins.pmpr = messageBlastStatusModel.coins.pmpr
        coins.pppr = messageBlastStatusModel.coins.pppr
        coins.cmpr = messageBlastStatusModel.coins.cmpr
        coins.cppr = messageBlastStatusModel.coins.cppr

        sendTo = messageBlastStatusModel.sendTo
        limit = messageBlastStatusModel.limit
        message = messageBlastStatusModel.message
        website = messageBlastStatusModel.website

        // A new list means adding or removing photos on one model doesn't change the other, though
        // both hold the same ProfileMediaModel objects.
        photoArray = ArrayList()
        photoArray.addAll(messageBlastStatusModel.photoArray)
        photoString = messageBlastStatusModel.photoString
        commercialPhotoData = messageBlastStatusModel.commercialPhotoData

        location.lat = messageBlastStatusModel.location.lat
        location.lng = messageBlastStatusModel.location.lng
        location.displayText = messageBlastStatusModel.location.displayText

        displayForm = messageBlastStatusModel.displayForm
        displayPreview = messageBlastStatusModel.displayPreview
    }

    /**
     * A missing or non-object "target" or "coins" becomes an empty JSONObject, so every read from
     * it falls back to 0. getInt also throws when a value can't be read as an int, which gives the
     * same default. For example, {"statusId":3,"coins":{"pmpr":5}} sets statusId 3, pmpr 5 and
     * every other field read here to 0. type, message, location, photos and the flags are left
     * untouched.
     */
    fun storeData(jsonObject: JSONObject) {

        var targetObj: JSONObject
        var coinsObj: JSONObject

        targetObj = try {
            jsonObject.getJSONObject("target")
        } catch (e: JSONException) {
            JSONObject()
        }

        coinsObj = try {
            jsonObject.getJSONObject("coins")
        } catch (e: JSONException) {
            JSONObject()
        }

        statusId = try {
            jsonObject.getInt("statusId")
        } catch (e: JSONException){
            1
        }

        persMin = try {
            jsonObject.getInt("persMin")
        } catch (e: JSONException) {
            0
        }

        persMax = try {
            jsonObject.getInt("persMax")
        } catch (e: JSONException) {
            0
        }

        commMin = try {
            jsonObject.getInt("commMin")
        } catch (e: JSONException) {
            0
        }

        commMax = try {
            jsonObject.getInt("commMax")
        } catch (e: JSONException) {
            0
        }

        target.followers = try {
            targetObj.getInt("followers")
        } catch (e: JSONException) {
            0
        }

        target.favorites = try {
            targetObj.getInt("favorites")
        } catch (e: JSONException) {
            0
        }

        target.keys = try {
            targetObj.getInt("keys")
        } catch (e: JSONException) {
            0
        }


        coins.pmpr = try {
            coinsObj.getInt("pmpr")
        } catch (e: JSONException) {
            0
        }

        coins.pppr = try {
            coinsObj.getInt("pppr")
        } catch (e: JSONException) {
            0
        }

        coins.cmpr = try {
            coinsObj.getInt("cmpr")
        } catch (e: JSONException) {
            0
        }

        coins.cppr = try {
            coinsObj.getInt("cppr")
        } catch (e: JSONException) {
            0
        }

    }
}
