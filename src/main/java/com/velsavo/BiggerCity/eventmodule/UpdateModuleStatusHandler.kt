/*
 * Response handler for a module status update that passes every reply unchanged to the base
 * VolleyResponseHandler.
 */
package com.velsavo.BiggerCity.eventmodule

import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import org.json.JSONArray
import org.json.JSONObject

class UpdateModuleStatusHandler : VolleyResponseHandler() {
    override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
        super.onResponse(status, jsonObject, jsonArray, params)
    }
}
