/*
 * Internal callbacks that deliver a location as a JSONObject and set a title.
 */
package com.velsavo.BiggerCity.enotes

import org.json.JSONObject

internal interface ISendLocationListener {
    fun onSendLocation(locationJson: JSONObject)
    fun setTitle(title: String)
}
