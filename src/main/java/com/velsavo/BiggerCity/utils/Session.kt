/*
 * Session login keeps the app's server session fresh and holds back API requests until a login has
 * succeeded. Callers go through one of two public loginUser overloads, and both reach the private
 * loginUser. That method reads stored credentials and decides between three paths: send the
 * request at once if the last login was under ten seconds ago, queue it and post account/login, or
 * stop early. A successful login response fills Authentication, updates badges and the
 * MainActivity state, then replays every queued request in order. A failed login clears the
 * session and answers each queued handler with status -1.
 */
package com.velsavo.BiggerCity.utils

import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velsavo.BiggerCity.ClientRegisterCallback
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.billing.QueryPurchaseCallback
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.util.Calendar
import me.leolin.shortcutbadger.ShortcutBadger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Process-wide singleton, so lastLogin and queueArray are shared by every caller and every
 * activity that goes through it.
 */
object Session {
    /**
     * Epoch milliseconds of the last successful login. It is 0 before any login and is set back to
     * 0 when a login fails, which makes the ten-second window check fail on the next call.
     */
    var lastLogin: Long = 0
    /**
     * Requests waiting for a login to finish. The call that makes this list hold exactly one item
     * is the one that posts account/login. Later calls only append and wait for the replay, so
     * concurrent callers share a single login.
     */
    var queueArray = ArrayList<RetryParams>()

    /**
     * Registration entry point. It passes fromRegister=true with an empty query, so no API request
     * is sent or queued. Only the login runs, if one is needed, and then registerCallback fires.
     */
    fun loginUser(context: Context, registerCallback: ClientRegisterCallback?) {
        loginUser(true, context, VolleyRestClient.RequestMethod.POST, VolleyRestClient.RequestType.string, "", null,
                true, false, null, registerCallback, null)
    }

    /**
     * Entry point for API calls that need a valid session. The request is sent directly when the
     * session is recent, or queued behind a login otherwise. responseHandler must be non-null
     * whenever a request is actually performed or queued.
     */
    fun loginUser(context: Context, method: VolleyRestClient.RequestMethod, requestType: VolleyRestClient.RequestType,
                  query: String, params: JSONObject?, silentError: Boolean, displayNetError: Boolean,
                  responseHandler: VolleyResponseHandler?, data: ImageData?) {
        loginUser(false, context, method, requestType, query, params, silentError, displayNetError, responseHandler,
                null, data)
    }

    /**
     * fromRegister picks which completion path is used: registerCallback for registration,
     * responseHandler and the queue for ordinary requests.
     */
    private fun loginUser(fromRegister: Boolean, context: Context, method: VolleyRestClient.RequestMethod,
                          requestType: VolleyRestClient.RequestType, query: String, params: JSONObject?,
                          silentError: Boolean, displayNetError: Boolean, responseHandler: VolleyResponseHandler?,
                          registerCallback: ClientRegisterCallback?, data: ImageData?) {
        val auth = Authentication(context)
        val keyHelper = KeyHelper.getInstance(context)
        var password: String
        // A login is only attempted with a non-empty username and at least one stored password
        // form. Otherwise the else branch below reports the problem and returns.
        if (auth.username.isNotEmpty() && (auth.encryptedPassword.isNotEmpty() || auth.password.isNotEmpty())) {
            password = ""
            // A stored plain password takes priority, so decryption is skipped whenever one
            // exists.
            if (auth.password.isNotEmpty()) {
                password = auth.password
            } else if (keyHelper == null) {
                auth.legacyPassword = true
                if (fromRegister) {
                    registerCallback?.callback()
                } else {
                    responseHandler?.onResponse(-1, JSONObject(), JSONArray(), params)
                }
                return
            } else {
                try {
                    // The decrypt method is chosen by API level (23 and above versus older). This
                    // must match the encrypt branch that runs after a successful login, or stored
                    // passwords become unreadable.
                    password = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        keyHelper.decrypt(context, auth.encryptedPassword)
                    } else {
                        keyHelper.rsaDecrypt(auth.encryptedPassword)
                    }
                } catch (e: Exception) {
                    // Decryption failure is recorded, the flag is set and the user is logged out
                    // before the caller gets the same -1 answer as the no-KeyHelper case.
                    FirebaseCrashlytics.getInstance().recordException(e)
                    auth.legacyPassword = true
                    auth.logout()
                    if (fromRegister) {
                        registerCallback?.callback()
                    } else {
                        responseHandler?.onResponse(-1, JSONObject(), JSONArray(), params)
                    }
                    return
                }

            }
        } else {
            // Missing credentials during registration only fire the callback. For ordinary
            // requests the handler is never called; instead a diagnostic report is recorded and a
            // generic error alert is shown.
            if (fromRegister && registerCallback != null) {
                registerCallback.callback()
            } else {
                // Adds up length() of every entry walked under the cache directory. The total goes
                // into the report text.
                val size = context.cacheDir.walkBottomUp().fold(0L) { acc, file -> acc + file.length() }
                val errMsg = "username or password empty in background session login\nusername ${auth.username}, memberId ${auth.memberId} \nquery $method $query \nparams $params\ncacheSize = $size"
                val e = Exception(errMsg)
                FirebaseCrashlytics.getInstance().recordException(e)
                Utilities.displayAlert(context, Utilities.getLocalizedString(
                        context, R.string.api_generic_error), false)
            }
            return
        }
        // Time since lastLogin decides the path. With lastLogin = 1,000,000 and now = 1,009,500
        // the gap is 9,500, so the request goes out directly. At now = 1,010,001 the gap is
        // 10,001, so the request is queued behind a new login.
        val calendar = Calendar.getInstance()
        val now = calendar.timeInMillis
        if (now - lastLogin <= 10000) { // 10 seconds
            // An empty query, as the registration overload passes, sends nothing here, so only the
            // callback below runs.
            if (requestType == VolleyRestClient.RequestType.multipart) {
                if (query.isNotEmpty()) {
                    VolleyRestClient.performMultipartRequest(context, query, params, data, responseHandler!!)
                }
            } else if (query.isNotEmpty()) {
                VolleyRestClient.performRestCall(context, method, query, params, silentError, displayNetError,
                        responseHandler!!)
            }
            if (registerCallback != null) {
                registerCallback.callback()
            }
        } else {
            // Registration calls never enter the queue because they carry no request.
            if (!fromRegister) {
                val item = RetryParams()
                item.setRetryParams(context, method, requestType, query, params, silentError, displayNetError,
                        responseHandler!!, data)
                queueArray.add(item)
            }
            // A non-register call starts a login only when its own item is the sole entry: first
            // caller, size 1, login is sent; a second caller before the response, size 2, just
            // waits. A registration call starts one only when the queue is empty; otherwise its
            // callback fires at once below.
            if (queueArray.size == (if (fromRegister) 0 else 1)) {
                val userParams = JSONObject()
                try {
                    userParams.put("username", auth.username)
                } catch (e: JSONException) {
                }
                try {
                    userParams.put("password", password)
                } catch (e: JSONException) {
                }
                try {
                    userParams.put("instanceId", auth.instanceId)
                } catch (e: JSONException) {
                }
                try {
                    userParams.put("callCheck", fromRegister)
                } catch (e: JSONException) {
                }
                // The login call uses silentError=true and displayNetError=false, so a login
                // problem reaches the user only through the handling below.
                VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, "account/login",
                        userParams, true, false, object : VolleyResponseHandler() {
                    override fun onResponse(status: Int, jsonObject: JSONObject,
                                            jsonArray: JSONArray, params: JSONObject?) {
                        super.onResponse(status, jsonObject, jsonArray, params)
                        // Status 1 is the only value treated as success. Any other value goes to
                        // the failure branch.
                        if (status == 1) {
                            val calendar = Calendar.getInstance()
                            // Refreshing lastLogin opens the ten-second window, so calls made
                            // right after this skip another login.
                            lastLogin = calendar.timeInMillis
                            var isReactivation = false
                            try {
                                isReactivation = jsonObject.getBoolean("reactivated")
                            } catch (e: JSONException) {
                            }
                            // Each field is read in its own try. A missing key keeps that field's
                            // default, and a missing nested object becomes an empty JSONObject, so
                            // every lookup inside it also falls back to its default.
                            val jsonTokens = try {
                                jsonObject.getJSONObject("tokens")
                            } catch (e: JSONException) {
                                JSONObject()
                            }
                            var jwt = ""
                            try {
                                jwt = jsonTokens.getString("jwt")
                            } catch (e: JSONException) {
                            }
                            var jwtExpSecs = 0
                            try {
                                jwtExpSecs = jsonTokens.getInt("jwtExpSecs")
                            } catch (e: JSONException) {
                            }
                            var xsrf = ""
                            try {
                                xsrf = jsonTokens.getString("xsrf")
                            } catch (e: JSONException) {
                            }
                            var wsAuth = ""
                            try {
                                wsAuth = jsonTokens.getString("wsat")
                            } catch (e: JSONException) {
                            }
                            var profileId = 0
                            try {
                                profileId = jsonObject.getInt("memberId")
                            } catch (e: JSONException) {
                            }
                            FirebaseCrashlytics.getInstance().setCustomKey("memberId", profileId)
                            // talkSetupId falls back to the member id when "tid" is absent. With
                            // memberId 42 and no "tid", setCredentials receives 42.
                            var talkSetupId = profileId
                            try {
                                talkSetupId = jsonObject.getInt("tid")
                            } catch (e: JSONException) {
                            }
                            // Default level 10 is used when "memLevel" is missing. The
                            // registration branch below compares memberLevel against 20.
                            var memberLevel = 10
                            try {
                                memberLevel = jsonObject.getInt("memLevel")
                            } catch (e: JSONException) {
                            }
                            var username = ""
                            try {
                                username = jsonObject.getString("username")
                            } catch (e: JSONException) {
                            }
                            FirebaseCrashlytics.getInstance().setCustomKey("username", username)
                            var indexPhoto = ""
                            try {
                                indexPhoto = jsonObject.getString("indexPhoto")
                            } catch (e: JSONException) {
                            }
                            var coverPhoto = ""
                            try {
                                coverPhoto = jsonObject.getString("coverPhoto")
                            } catch (e: JSONException) {
                            }
                            var age = 0
                            try {
                                age = jsonObject.getInt("regAge")
                            } catch (e: JSONException) {
                            }
                            var camLock = false
                            try {
                                camLock = jsonObject.getBoolean("camLock")
                            } catch (e: JSONException) {
                            }
                            // setCredentials receives only these values. Push, geo, stats and
                            // feature fields are assigned to auth one by one afterwards.
                            auth.setCredentials(jwt, jwtExpSecs, xsrf, wsAuth, username, indexPhoto, coverPhoto,
                                    memberLevel, profileId, talkSetupId, age, camLock)
                            val jsonPush = try {
                                jsonObject.getJSONObject("push")
                            } catch (e: JSONException) {
                                JSONObject()
                            }
                            try {
                                auth.enoteNotificationEnabled = jsonPush.getBoolean("pushEnotes")
                            } catch (e: JSONException) {
                            }
                            try {
                                auth.flirtNotificationEnabled = jsonPush.getBoolean("pushFlirts")
                            } catch (e: JSONException) {
                            }
                            try {
                                auth.visitBadgeEnabled = jsonPush.getBoolean("pushViewers")
                            } catch (e: JSONException) {
                            }
                            try {
                                auth.notificationBadgeEnabled = jsonPush.getBoolean("pushNtf")
                            } catch (e: JSONException) {
                            }
                            val jsonGeo = try {
                                jsonObject.getJSONObject("geo")
                            } catch (e: JSONException) {
                                JSONObject()
                            }
                            auth.geoLat = try {
                                jsonGeo.getDouble("lat")
                            } catch (e: JSONException) {
                                0.0
                            }
                            auth.geoLng = try {
                                jsonGeo.getDouble("lng")
                            } catch (e: JSONException) {
                                0.0
                            }
                            auth.geoCity = try {
                                jsonGeo.getString("city")
                            } catch (e: JSONException) {
                                ""
                            }
                            auth.geoStateProv = try {
                                jsonGeo.getString("stateProv")
                            } catch (e: JSONException) {
                                ""
                            }
                            auth.geoCountryCode = try {
                                jsonGeo.getString("countryCode")
                            } catch (e: JSONException) {
                                ""
                            }
                            val jsonStats = try {
                                jsonObject.getJSONObject("stats")
                            } catch (e: JSONException) {
                                JSONObject()
                            }
                            var inbox = 0
                            try {
                                inbox = jsonStats.getInt("inbox")
                            } catch (e: JSONException) {
                            }
                            var flirts = 0
                            try {
                                flirts = jsonStats.getInt("flirts")
                            } catch (e: JSONException) {
                            }
                            var testnt = 0
                            try {
                                testnt = jsonStats.getInt("ntf")
                            } catch (e: JSONException) {
                            }
                            var visits = 0
                            try {
                                visits = jsonStats.getInt("visits")
                            } catch (e: JSONException) {
                            }
                            var emails = 0
                            try {
                                emails = jsonStats.getInt("emCount")
                            } catch (e: JSONException) {
                            }
                            // Badge totals come from the stats counts. A NullPointerException
                            // while storing them or applying the launcher badge is swallowed so
                            // the rest of the response is still processed.
                            try {
                                auth.emCount = emails
                                auth.setBadgeCount(inbox, flirts, testnt, visits)
                                ShortcutBadger.applyCount(context, auth.badgeCount)
                            } catch (e: NullPointerException) { }
                            try {
                                if (context is MainActivity) {
                                    context.updateNavBadges()
                                }
                            } catch (e: NullPointerException) { }
                            // Missing "log" defaults to true.
                            auth.log = try {
                                jsonStats.getBoolean("log")
                            } catch (e: JSONException) {
                                true
                            }
                            // CALL_OBJECT becomes null when stats has no "call" object, which
                            // clears any earlier value.
                            Globals.CALL_OBJECT = try {
                                jsonStats.getJSONObject("call")
                            } catch (e: JSONException) {
                                null
                            }
                            val jsonTalk = try {
                                jsonObject.getJSONObject("talk")
                            } catch (e: JSONException) {
                                JSONObject()
                            }
                            auth.talkEnabled = try {
                                jsonTalk.getBoolean("enabled")
                            } catch (e: JSONException) {
                                true
                            }
                            // Runs after setCredentials, so talkSetupId is assigned again here
                            // from talk.setupId, or 0 when that key is absent.
                            auth.talkSetupId = try {
                                jsonTalk.getInt("setupId")
                            } catch (e: JSONException) {
                                0
                            }
                            auth.startupGrid = try {
                                jsonObject.getInt("startupGrid")
                            } catch (e: JSONException) {
                                0
                            }
                            auth.startupBuzz = try {
                                jsonObject.getInt("startupBuzz")
                            } catch (e: JSONException) {
                                0
                            }
                            auth.effects = try {
                                jsonObject.getInt("effects")
                            } catch (e: JSONException) {
                                0
                            }
                            auth.units = try {
                                jsonObject.getInt("units")
                            } catch (e: JSONException) {
                                0
                            }
                            auth.marketing = try {
                                jsonObject.getString("eventPromos")
                            } catch (e: JSONException) {
                                ""
                            }
                            // Missing "ads" falls back to Globals.Ads.SCROLL_FOOTER rather than 0.
                            auth.ads = try {
                                jsonObject.getInt("ads")
                            } catch (e: JSONException) {
                                Globals.Ads.SCROLL_FOOTER
                            }
                            auth.sendRR = try {
                                jsonObject.getBoolean("sendRR")
                            } catch (e: JSONException) {
                                true
                            }
                            auth.ppc = try {
                                jsonObject.getInt("ppc")
                            } catch (e: JSONException) {
                                0
                            }
                            auth.ams = try {
                                jsonObject.getInt("ams")
                            } catch (e: JSONException) {
                                0
                            }
                            auth.coins = try {
                                jsonObject.getInt("coins")
                            } catch (e: JSONException) {
                                0
                            }
                            // Filters are stored as JSON text, so an absent array is stored as
                            // "[]".
                            auth.filters = try {
                                jsonObject.getJSONArray("filters")
                            } catch (e: JSONException) {
                                JSONArray()
                            }.toString()
                            // Once the login succeeds, the password is encrypted again with the
                            // same API-level split used for decryption. If encryption throws, the
                            // flag is set and the encrypted copy is emptied.
                            if (keyHelper != null) {
                                try {
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                        auth.encryptedPassword = keyHelper.encrypt(context, password)
                                    } else {
                                        auth.encryptedPassword = keyHelper.generateAESKey(context, password)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    FirebaseCrashlytics.getInstance().recordException(e)
                                    auth.legacyPassword = true
                                    auth.encryptedPassword = ""
                                }
                            }
                            // The plain password is kept only while legacyPassword is set.
                            // Otherwise it is cleared, and the next login has to decrypt
                            // encryptedPassword.
                            if (auth.legacyPassword) {
                                auth.password = password
                            } else {
                                auth.password = ""
                            }
                            try {
                                auth.eventModule = jsonObject.getInt("eventModule")
                            } catch (e: JSONException) {
                                auth.eventModule = 0
                            }
                            auth.fpm = try {
                                jsonObject.getBoolean("fpm")
                            } catch (e: JSONException) {
                                false
                            }
                            auth.displayMessageBlast = try {
                                jsonObject.getBoolean("mbm")
                            } catch (e: JSONException) {
                                false
                            }
                            auth.displayMessageAudio = try {
                                jsonObject.getBoolean("maf")
                            } catch (e: JSONException) {
                                true
                            }
                            auth.goals = try {
                                jsonObject.getBoolean("goals")
                            } catch (e: JSONException) {
                                false
                            }
                            auth.msgCache = try {
                                jsonObject.getBoolean("msgCache")
                            } catch (e: JSONException) {
                                false
                            }
                            auth.displayTerms = try {
                                jsonObject.getBoolean("rtca")
                            } catch (e: JSONException) {
                                false
                            }
                            // A JSON error anywhere in the topic list skips the whole assignment,
                            // so auth.fcmTopics keeps its previous value.
                            try {
                                val jsonFcmTopics = jsonObject.getJSONArray("fcmTopics")
                                val fcmTopics = ArrayList<String>()
                                for (i in 0 until jsonFcmTopics.length()) {
                                    jsonFcmTopics.getString(i)?.let {
                                        fcmTopics.add(it) }
                                }
                                auth.fcmTopics = fcmTopics.toTypedArray()
                            } catch (e: JSONException) { }
                            // Runs only when the context is MainActivity. The websocket retry
                            // counter is reset before reconnecting, and the FCM topics are
                            // subscribed after fcmTopics was stored above.
                            if (context is MainActivity) {
                                context.wsRetries = 0
                                context.wsConnect()
                                if (auth.displayTerms) {
                                    context.scheduleTermsJob()
                                }
                                context.getFcmToken()
                                context.subscribeToTopics()
                            }
                            // The launcher badge is applied again through the application context,
                            // so it runs whether or not the context is an activity.
                            ShortcutBadger.applyCount(context.applicationContext, auth.badgeCount)
                            // For registration, members below level 20 inside MainActivity get a
                            // purchase query first, and registerCallback fires only from that
                            // query's callback. Every other case fires the callback right away.
                            // The in-app purchase query then runs regardless of level.
                            if (fromRegister) {
                                if (auth.memberLevel < 20) {
                                    if (context is MainActivity) {
                                        // silentError is set before queryPurchases is called.
                                        context.billingClientLifecycle.silentError = true
                                        context.billingClientLifecycle.queryPurchases(object : QueryPurchaseCallback() {
                                            override fun callback(status: Int) {
                                                registerCallback?.callback()
                                            }
                                        })
                                    } else {
                                        registerCallback?.callback()
                                    }
                                } else {
                                    registerCallback?.callback()
                                }
                                if (context is MainActivity) {
                                    context.billingClientLifecycle.queryInAppPurchases(null)
                                }
                            } else {
                                // Queued requests replay in insertion order. A queued "user/stats"
                                // request is answered with this login response, status 1 and empty
                                // params, instead of being sent again.
                                for (i in 0 until queueArray.size) {
                                    val item = queueArray[i]
                                    if (item.requestType == VolleyRestClient.RequestType.multipart) {
                                        VolleyRestClient.performMultipartRequest(item.context!!, item.query, item.params,
                                                item.data, item.responseHandler!!)
                                    } else if (item.query == "user/stats") {
                                        item.responseHandler?.onResponse(1, jsonObject, jsonArray, JSONObject())
                                    } else {
                                        VolleyRestClient.performRestCall(item.context!!, item.method!!,
                                                item.query, item.params, item.silentError, item.displayNetError,
                                                item.responseHandler!!)
                                    }
                                }
                                // Clearing after the replay resets the queue, so the next stale
                                // call starts a new login.
                                queueArray.clear()
                            }
                        } else { // login failed
                            // Zeroing lastLogin and emptying the queue make the next call attempt a
                            // fresh login instead of reusing the failed session.
                            lastLogin = 0
                            // The queue is copied before it is cleared, so the handlers below run
                            // against an empty queue. If one of them calls loginUser again, that
                            // call starts a fresh login.
                            val failedItems = ArrayList(queueArray)
                            queueArray.clear()
                            auth.removeKey()
                            if (context is MainActivity) {
                                // onStatsSync and unsubscribeToTopics run on MainActivity only
                                // after the key has been removed.
                                context.onStatsSync()
                                context.unsubscribeToTopics()
                            }
                            // A registration caller is notified on failure as well, through the
                            // same callback it gets on success.
                            registerCallback?.callback()
                            for (item in failedItems) {
                                // Each queued handler gets status -1, empty JSON and the params it
                                // was queued with.
                                item.responseHandler?.onResponse(-1, JSONObject(), JSONArray(), item.params)
                            }
                        }
                    }
                })
            } else {
                // A registration call made while a login is already pending does not wait for it
                // and fires its callback immediately.
                registerCallback?.callback()
            }
        }
    }
}
