/*
 * Syncs badge counts and session tokens with the user/stats endpoint. syncStats returns early when
 * there is no token or when less than a minute has passed since the last successful sync.
 * Otherwise it launches on the IO dispatcher, reads the member's view log from the local database
 * and posts it together with callCheck. On a successful response it stores counts, tokens and the
 * log flag in Authentication, then updates the launcher badge and MainActivity's nav badges.
 * lastSync, callCheck and syncJob live in the companion and are shared by every caller.
 */
package com.velsavo.BiggerCity.utils

import android.content.Context
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.sqlite.BcDatabaseHelper
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import me.leolin.shortcutbadger.ShortcutBadger
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NotificationHelper {
    var log = false

    interface INotificationHelper {
        fun onStatsSync()
    }

    companion object {
        private const val LOG_TAG = "NotificationHelper"
        /**
         * Sent with every stats request and reset to false after a response with headerStatus 1.
         */
        var callCheck = false

        private val enoteCitizens = ArrayList<String>()

        /**
         * Records the time of the last response with headerStatus 1 and drives the 60-second
         * throttle below.
         */
        internal var lastSync: Date? = null

        /**
         * Only the most recent launch is kept, and a new call overwrites it.
         */
        internal var syncJob: Job? = null

        fun clearEnoteCitizens() {
            enoteCitizens.clear()
        }

        /**
         * Fetches badge counts and tokens from user/stats. The callback runs on every path except
         * when the view log is empty and either onlyPerformWithLog is set or the app is in background.
         */
        fun syncStats(activity: Context, iNotificationHelper: INotificationHelper?, onlyPerformWithLog: Boolean) {
            val auth = Authentication(activity)
            val token = auth.jwt

            if(token.isEmpty()) {
                iNotificationHelper?.onStatsSync()
                return
            }
            // If the last successful sync was 60000 ms or less ago, no request is made. For
            // example, a call 45 s after a sync only reconnects the socket (when MainActivity is
            // in the foreground) and then fires the callback.
            if (lastSync != null && Date().time - lastSync!!.time <= 60000) {
                if (activity is MainActivity) {
                    if(Globals.APP_IN_FOREGROUND) {
                        activity.wsConnect()
                    }
                }
                iNotificationHelper?.onStatsSync()
                return
            }
            // Each call gets a new scope on Dispatchers.IO, so the database read stays off the
            // main thread.
            val scope = CoroutineScope(Dispatchers.IO)
            syncJob = scope.launch() {
                val dbHelper = BcDatabaseHelper(activity, scope)
                val memberId = auth.memberId
                val log: JSONArray = dbHelper.getViewLog(memberId) as JSONArray
                if (onlyPerformWithLog && log.length() == 0 ) {
                    return@launch
                }
                val params = JSONObject()
                // The log and a timestamp in seconds are sent only when the log is non-empty and
                // the server last allowed logging through auth.log. With nothing to send, an app
                // in the background stops here without calling the callback.
                if (log.length() > 0 && auth.log) {
                    try {
                        params.put("uts", System.currentTimeMillis() / 1000)
                    } catch (e: JSONException) {}
                    try {
                        params.put("log", log)
                    } catch (e: JSONException) {}
                }
                else if (!Globals.APP_IN_FOREGROUND) {
                    syncJob?.cancel()
                    return@launch
                }
                try {
                    // callCheck is added in every case, so a request with no log still carries
                    // this one key.
                    params.put("callCheck", callCheck)
                } catch (e: JSONException) {}
                VolleyRestClient.performRestCall(activity, VolleyRestClient.RequestMethod.POST,
                        "user/stats", params,
                        true, false, object : VolleyResponseHandler() {
                    override fun onResponse(headerStatus: Int, payload: JSONObject, errors: JSONArray, context: JSONObject?) {
                        super.onResponse(headerStatus, payload, errors, context)
                        // Only headerStatus 1 updates stored state; any other status goes straight
                        // to the callback.
                        if (headerStatus == 1) {
                            lastSync = Date()
                            callCheck = false
                            // Each read catches its own JSONException, so a missing or non-numeric
                            // key leaves the count at 0 and log at true.
                            if (payload.has("inbox")) {
                                var inbox = 0
                                var ntf = 0
                                var flirts = 0
                                var visits = 0
                                var log = true
                                var emCount = 0
                                try {
                                    inbox = payload.getInt("inbox")
                                } catch (e: JSONException) {}
                                try {
                                    flirts = payload.getInt("flirts")
                                } catch (e: JSONException) {}
                                try {
                                    ntf = payload.getInt("ntf")
                                } catch (e: JSONException) {}
                                try {
                                    visits = payload.getInt("visits")
                                } catch (e: JSONException) {}
                                try {
                                    emCount = payload.getInt("emCount")
                                } catch (e: JSONException) {}
                                try {
                                    log = payload.getBoolean("log")
                                } catch (e: JSONException) {}
                                auth.log = log
                                // A "call" object is shown as a talk alert on MainActivity; when
                                // the key is absent, the exception is ignored.
                                try {
                                    val callObj: JSONObject = payload.getJSONObject("call")
                                    if (activity is MainActivity) {
                                        activity.displayTalkAlert(callObj)
                                    }
                                } catch (je: JSONException) {
                                } catch (npe: java.lang.NullPointerException) {}
                                // If "tokens" is missing, an empty object is used, so every token
                                // below falls back to "" or 0 and still overwrites the stored
                                // value. An empty jwt then makes the next syncStats return at the
                                // token check.
                                var tokens: JSONObject
                                try {
                                    tokens = payload.getJSONObject("tokens")
                                } catch (je: JSONException) {
                                    tokens = JSONObject()
                                }
                                var jwt = ""
                                try {
                                    jwt = tokens.getString("jwt")
                                } catch (e: JSONException) {}
                                auth.jwt = jwt

                                var jwtExpSecs = 0
                                try {
                                    jwtExpSecs = tokens.getInt("jwtExpSecs")
                                } catch (e: JSONException) {}
                                auth.jwtExpSecs = jwtExpSecs

                                var xsrf = ""
                                try {
                                    xsrf = tokens.getString("xsrf")
                                } catch (e: JSONException) {}
                                auth.xsrf = xsrf

                                var wsat = ""
                                try {
                                    wsat = tokens.getString("wsat")
                                } catch (e: JSONException) {}
                                auth.wsat = wsat
                                try {
                                    auth.emCount = emCount
                                    // Authentication combines the four counts, and the launcher
                                    // icon shows the resulting auth.badgeCount.
                                    auth.setBadgeCount(inbox, flirts, ntf, visits)
                                    ShortcutBadger.applyCount(activity, auth.badgeCount)
                                } catch (npe: java.lang.NullPointerException) {}
                                //Change String badge in the nav Bar
                                try {
                                    if (activity is MainActivity) {
                                        activity.updateNavBadges()
                                        if(Globals.APP_IN_FOREGROUND) {
                                            activity.wsConnect()
                                        }
                                    }
                                } catch (npe: java.lang.NullPointerException) {}
                            }
                        }
                        // Runs after every response, whatever its status.
                        iNotificationHelper?.onStatsSync()
                    }
                })
            }
        }
    }
}
