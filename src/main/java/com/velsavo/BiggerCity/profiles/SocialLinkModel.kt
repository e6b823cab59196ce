/*
 * Holds one social link entry and fills its fields from a JSON object, using 0 or an empty string
 * for any field that is missing or cannot be read.
 */
package com.velsavo.BiggerCity.profiles

import org.json.JSONException
import org.json.JSONObject

class SocialLinkModel {
    var linkId = 0
    var platformId = 0
    var name = ""
    var accountId = ""
    var url = ""

    /**
     * Each field is read on its own, so one bad key does not stop the others from being read.
     */
    fun storeData(jsonObject: JSONObject) {
        linkId = try {
            jsonObject.getInt("linkId")
        } catch (e: JSONException) {
            0
        }

        platformId = try {
            jsonObject.getInt("platformId")
        } catch (e: JSONException) {
            0
        }

        name = try {
            jsonObject.getString("name")
        } catch (e: JSONException) {
            ""
        }

        accountId = try {
            jsonObject.getString("accountId")
        } catch (e: JSONException) {
            ""
        }

        url = try {
            jsonObject.getString("url")
        } catch (e: JSONException) {
            ""
        }
        // With org.json, getString on a JSON null returns the text "null", so it is turned back
        // into an empty string here.
        if (url == "null") url = ""
    }
}
