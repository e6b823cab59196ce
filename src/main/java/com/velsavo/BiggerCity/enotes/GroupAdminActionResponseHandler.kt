/*
 * Applies the result of a group admin action to the open thread's adapter once the server reports
 * success. The action code chosen when the handler was built decides the single adapter change
 * made for the targeted message or its sender.
 */
package com.velsavo.BiggerCity.enotes

import com.velsavo.BiggerCity.volley.VolleyResponseHandler

import org.json.JSONArray
import org.json.JSONObject

class GroupAdminActionResponseHandler internal constructor(
    private val action: Int,
    private val frag: EnotesThreadFrag,
    private val message: EnoteThreadItem
) : VolleyResponseHandler() {
    override fun onResponse(
        status: Int,
        jsonObject: JSONObject,
        jsonArray: JSONArray,
        responseExtra: JSONObject?
    ) {
        // A status other than 1 changes nothing, and so does an action code not listed below. Each
        // branch also does nothing when the fragment has no adapter.
        if (status == 1) {
            // Codes 11 and 10 differ only in the status they store: 11 sets the message status to
            // 1, and 10 sets it to 0.
            if (action == 11) {
                if (frag.adapter != null) {
                    frag.adapter!!.updateMsgStatus(message.enoteId, 1)
                }
            } else if (action == 10) {
                if (frag.adapter != null) {
                    frag.adapter!!.updateMsgStatus(message.enoteId, 0)
                }
            } else if (action == 4) {
                if (frag.adapter != null) {
                    frag.adapter!!.updateMuted(message.enoteId, false, action, message.frMemberId)
                    frag.adapter!!.updateThreadWithAdminAction(action, message.frMemberId)
                }
            } else if (action == 3) {
                if (frag.adapter != null) {
                    frag.adapter!!.updateMuted(message.enoteId, true, action, message.frMemberId)
                    frag.adapter!!.updateThreadWithAdminAction(action, message.frMemberId)
                }
            } else if (action == 2) {
                if (frag.adapter != null) {
                    frag.adapter!!.banUser(message.enoteId, action, message.frMemberId)
                    frag.adapter!!.updateThreadWithAdminAction(action, message.frMemberId)
                }
            } else if (action == 12) {
                if (frag.adapter != null) {
                    frag.adapter!!.removeMessage(message.enoteId)
                }
            }
        }
    }
}
