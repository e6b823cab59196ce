/*
 * Acts on a call-status reply: when the status is 1 and the stored call status is answered, it
 * accepts the call on the activity. When the status is 1 with any other call status, it does
 * nothing. Any other status plays the hang-up.
 */
package com.velsavo.BiggerCity

import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import org.json.JSONArray
import org.json.JSONObject

internal class CheckCallStatusResponseHandler(callStatus: Int, activity: MainActivity?) :
    VolleyResponseHandler() {
    private val callStatus: Int
    private val activity: MainActivity?
    override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
        super.onResponse(status, jsonObject, jsonArray, params)
        if (status == 1) {
            if (callStatus == Globals.CallStatus.ANSWERED) {
                // Both calls throw if the handler was built with a null activity.
                activity!!.acceptCall()
            }
        } else {
            activity!!.playHangUp()
        }
    }

    init {
        this.callStatus = callStatus
        this.activity = activity
    }
}
