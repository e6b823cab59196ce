/*
 * Handles the server reply to a request about disabled calls. When the status is 1, it sets the
 * container's call setup id to 1 and starts a call of the stored type.
 */
package com.velsavo.BiggerCity.profiles

import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import org.json.JSONArray
import org.json.JSONObject

class DisabledCallsResponseHandler(
    private val container: ProfileFragContainer,
    private val callType: Int
) : VolleyResponseHandler() {
    override fun onResponse(
        status: Int,
        jsonObject: JSONObject,
        jsonArray: JSONArray,
        params: JSONObject?
    ) {
        // The base handling runs for every status, so status 1 only adds the call start.
        super.onResponse(status, jsonObject, jsonArray, params)
        if (status == 1) {
            container.auth.talkSetupId = 1
            container.startCall(callType)
        }
    }
}
