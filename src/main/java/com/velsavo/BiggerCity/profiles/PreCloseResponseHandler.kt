/*
 * Handles the reply to a request sent before closing. Every status is ignored, and the base
 * handler's onResponse is not called.
 */
package com.velsavo.BiggerCity.profiles

import com.velsavo.BiggerCity.volley.VolleyResponseHandler

import org.json.JSONArray
import org.json.JSONObject

class PreCloseResponseHandler : VolleyResponseHandler() {

    override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
        // Not implemented
    }
}
