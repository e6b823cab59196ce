package com.velsavo.BiggerCity.enotes

import org.json.JSONObject

internal interface ISendLocationListener {
    /**
     * locationJson may be null, so implementers must handle a send that has no location.
     */
    fun onSendLocation(locationJson: JSONObject?)
    fun setTitle(title: String?)
}
