/*
 * Handles a Volley response to a registration request. After the base handling, a status of 1
 * stores the token on Authentication (an empty string when it is null) together with the current
 * member id.
 */
package com.velsavo.BiggerCity.utils

import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import org.json.JSONArray
import org.json.JSONObject

class RegistrationResponseHandler internal constructor(private val auth: Authentication, private val token: String?) : VolleyResponseHandler() {
    override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
        super.onResponse(status, jsonObject, jsonArray, params)
        if (status == 1) {
            auth.fcmToken = token ?: ""
            auth.fcmTokenMid = auth.memberId
        }
    }
}
