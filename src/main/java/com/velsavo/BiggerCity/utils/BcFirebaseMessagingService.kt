/*
 * Receives push messages and turns their data payload into ordered broadcasts restricted to this
 * app's package, picking the action from the dataType field. The enote, groupchat, reaction and
 * flirt types also call VolleyCache.enableSkip(-1) before broadcasting. A refreshed token is
 * forwarded to the server only when Authentication holds a non-empty jwt.
 */
package com.velsavo.BiggerCity.utils

import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.velsavo.BiggerCity.volley.VolleyCache
import org.json.JSONException
import org.json.JSONObject

class BcFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            // Notification-only messages arrive with an empty data map and are dropped here.
            notifyUser(remoteMessage.data)
        }
    }

    private fun notifyUser(pushMessage: Map<String, String>) {
        // The map is wrapped as JSON so fields can be read with typed getters. A missing dataType
        // becomes the empty string, which matches no branch, so nothing is broadcast.
        val pushObject = JSONObject(pushMessage)
        val dataType: String = try {
            pushObject.getString("dataType")
        } catch (jse: JSONException) {
            ""
        }
        if ( dataType.contentEquals("enote") || dataType.contentEquals("groupchat") || dataType.contentEquals("reaction") ) {
            VolleyCache.enableSkip(-1)
            val intent = Intent()
            intent.action = "com.biggercity.intent.ENOTE_BROADCAST"
            intent.setPackage(packageName)
            intent.putExtra("dataType", dataType)
            intent.putExtra("message", pushMessage["message"])
            // An ordered broadcast delivers to receivers one at a time in priority order, so a
            // receiver can stop it from going further.
            sendOrderedBroadcast(intent, null)
        } else if ( dataType.contentEquals("flirt") ) {
            VolleyCache.enableSkip(-1)
            val intent = Intent()
            intent.action = "com.biggercity.intent.FLIRT_BROADCAST"
            intent.setPackage(packageName)
            intent.putExtra("dataType", dataType)
            try {
                // Map values are strings. getBoolean accepts "true" or "false" in any case, and
                // anything else throws, which leaves the extra unset.
                intent.putExtra("fgSilent", pushObject.getBoolean("fgSilent"))
            } catch (jse: JSONException) {
            }
            try {
                // The payload's badge field becomes the badgeCount extra: "3" becomes 3, while a
                // non-numeric value leaves the extra out.
                intent.putExtra("badgeCount", pushObject.getInt("badge"))
            } catch (jse: JSONException) {
            }
            // flirt carries a nested JSON string. If it is missing or malformed, the empty object
            // makes each lookup below throw, so those three extras are simply omitted.
            var flirtObject = JSONObject()
            try {
                flirtObject = JSONObject(pushObject.getString("flirt"))
            } catch (jse: JSONException) {
            }
            try {
                intent.putExtra("byMemberId", flirtObject.getInt("byMemberId"))
            } catch (jse: JSONException) {
            }
            try {
                intent.putExtra("byIndexPhoto", flirtObject.getString("byIndexPhoto"))
            } catch (jse: JSONException) {
            }
            try {
                intent.putExtra("byUsername", flirtObject.getString("byUsername"))
            } catch (jse: JSONException) {
            }
            sendOrderedBroadcast(intent, null)
        } else if ( dataType.contentEquals("talk") ) {
            // This branch makes no enableSkip call. setPackage further down still keeps the
            // broadcast inside this app.
            val intent = Intent()
            intent.action = "com.biggercity.intent.SYSTEM_TALK"
            intent.putExtra("dataType", dataType)
            try {
                intent.putExtra("fgSilent", pushObject.getBoolean("fgSilent"))
            } catch (jse: JSONException) {
            }
            try {
                intent.putExtra("call", pushObject.getString("call"))
            } catch (jse: JSONException) {
            }
            intent.setPackage(packageName)
            sendOrderedBroadcast(intent, null)
        }
    }

    private fun scheduleJob() {
    }

    private fun handleNow() {
    }

    /**
     * Sends the refreshed token to the server when the user is signed in.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        if ( baseContext != null ) {
            val auth = Authentication(baseContext)
            if ( auth.jwt.isNotEmpty() ) {
                Utilities.sendRegistrationToServer(baseContext, token)
            }
        }
    }

    private fun sendNotification(messageBody: String) {
    }

    companion object {

        private const val LOG_TAG = "BcFirebaseMessagingService"
    }
}
