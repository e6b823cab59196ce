/*
 * Refreshes one message's reactions from the server's reply to a reaction request, after the base
 * handler has processed it.
 */
package com.velsavo.BiggerCity.enotes

import com.velsavo.BiggerCity.volley.VolleyResponseHandler

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ReactionResponseHandler internal constructor(
    private val frag: EnotesThreadFrag,
    private val enoteThreadItem: EnoteThreadItem
) : VolleyResponseHandler() {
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
        // If the fragment is no longer attached, the adapter is left alone.
        if (!frag.isAdded) return
        if (status == 1) {
            // These defaults stay whenever a key is missing or has the wrong type. Each field is
            // read on its own, so one bad field does not discard the others.
            var reaction = -1
            var types = ""
            var total = 0
            try {
                reaction = jsonObject.getInt("vReact")
            } catch (ignored: JSONException) {
            }
            try {
                types = jsonObject.getString("reactTypes")
            } catch (ignored: JSONException) {
            }
            try {
                total = jsonObject.getInt("reactTotal")
            } catch (ignored: JSONException) {
            }
            // Example: a reply with vReact 2 and reactTypes but no reactTotal leads to
            // updateReaction(id, 2, types, 0).
            if (frag.adapter != null) {
                frag.adapter!!.updateReaction(enoteThreadItem.enoteId, reaction, types, total)
            }
        }
    }

}
