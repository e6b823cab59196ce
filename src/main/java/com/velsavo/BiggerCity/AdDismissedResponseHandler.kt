/*
 * Handles the reply to an ad-dismissal request by passing every response straight to the base
 * VolleyResponseHandler, adding nothing.
 */
package com.velsavo.BiggerCity

import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import org.json.JSONArray
import org.json.JSONObject

internal class AdDismissedResponseHandler : VolleyResponseHandler() {
    override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
        super.onResponse(status, jsonObject, jsonArray, params)
    }
}
