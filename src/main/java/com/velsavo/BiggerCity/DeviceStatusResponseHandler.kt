/*
 * Handles a device-status reply. Only when the status is 1 and the device is registered does it
 * set the call-check flag and sync stats.
 */
package com.velsavo.BiggerCity

import android.app.Activity
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.NotificationHelper
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import org.json.JSONArray
import org.json.JSONObject

internal class DeviceStatusResponseHandler(private val deviceStatus: Int, private val activity: Activity?) :
    VolleyResponseHandler() {
    override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
        super.onResponse(status, jsonObject, jsonArray, params)

        if (status == 1 && Globals.DEVICE_REGISTERED) {
            // Device status 1 turns call checking on. Status 2 passes true as the last syncStats
            // argument, and any other value passes false.
            NotificationHelper.callCheck = deviceStatus == 1
            NotificationHelper.syncStats(
                activity!!,
                null,
                deviceStatus == 2
            )
        }
    }
}
