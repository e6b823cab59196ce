/*
 * Starts a call once the server accepts the reply, after the inherited handler has processed the
 * response.
 */
package com.velsavo.BiggerCity.enotes

import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.volley.VolleyResponseHandler

import org.json.JSONArray
import org.json.JSONObject

class DisabledCallsResponseHandler internal constructor(private val frag: EnotesThreadFrag) :
    VolleyResponseHandler() {
    override fun onResponse(
        status: Int,
        jsonObject: JSONObject,
        jsonArray: JSONArray,
        responseExtra: JSONObject?
    ) {
        super.onResponse(
            status,
            jsonObject,
            jsonArray,
            responseExtra
        )
        // Only status 1 continues. Any other status stops after the base handling, and no call
        // starts.
        if (status == 1) {
            val authentication = Authentication(frag.getContext())
            // The value is set on a new Authentication built from the fragment's context before
            // initiateCall runs.
            authentication.talkSetupId = 1
            frag.initiateCall()
        }
    }
}
