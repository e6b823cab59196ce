/*
 * Logs the current user out in two stages. First it sets the registrant-check flag, tags
 * Crashlytics, resets Session.lastLogin and VolleyCache skipping, and posts a logout request for
 * this instance id. When the response arrives, clearUserData resets the stored Authentication
 * values, the launcher badge is set to zero, and a MainActivity context is told about the logout.
 * clearUserData can also be called on its own to reset local state without the server call.
 */
package com.velsavo.BiggerCity.login

import android.content.Context

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Session
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import me.leolin.shortcutbadger.ShortcutBadger

import org.json.JSONArray
import org.json.JSONObject

class LogOut (var context : Context) {

    var auth: Authentication = Authentication(context)

    fun performLogOut() {
        auth.biggerVegasRegistrantCheck = true

        val crashlytics = FirebaseCrashlytics.getInstance()
        // The key value is the username joined directly to "logged out", with no space between
        // them.
        val crashKey = auth.username + "logged out"
        crashlytics.setCustomKey("username", crashKey)

        Session.lastLogin = 0
        VolleyCache.enableSkip(-1)

        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST,
                "account/logout/" + auth.instanceId, null, true, false,
                object : VolleyResponseHandler() {
                    override fun onResponse(responseCode: Int, response: JSONObject, response_array: JSONArray, params: JSONObject?) {
                        super.onResponse(responseCode, response, response_array, params)
                        // Local data is cleared only in the response callback, after
                        // super.onResponse has run.
                        clearUserData()
                        ShortcutBadger.applyCount(context, 0)

                    }
                });
    }

    fun clearUserData() {
        auth.logout()
        auth.emCount = 0
        auth.setBadgeCount(0,0,0,0)
        auth.eventModule = 0
        auth.biggerVegasRegistrantCheck = true
        auth.fpm = false
        auth.displayTerms = false
        auth.displayMessageBlast = false
        auth.displayMessageAudio = true

        // Only a MainActivity context gets onUserLogout; for any other context only the stored
        // values are reset.
        if (context is MainActivity) {
            var mainActivity:MainActivity = context as MainActivity
            mainActivity.onUserLogout()
        }

    }

    companion object {
        private val LOG_TAG = "LogOut"
    }
}
