/*
 * Sends the app's REST calls and multipart uploads through a shared Volley queue, and turns the
 * replies and failures into handler callbacks or dialogs. Each perform method builds the URL with
 * getFullQuery and adds getHeader's headers. It then applies a BcRetryPolicy and enqueues the
 * request on BiggerCitySingleton. Success listeners unwrap "status" and "results" into
 * VolleyResponseHandler.onResponse, and error listeners go to handleError. handleError re-logins
 * through Session, retries a NoConnectionError once after a delay, or opens one of two network
 * dialogs. noConnectionQuery and Globals.NETERROR_LOADED are shared by every call and limit
 * automatic retries and dialogs to one at a time.
 */
package com.velsavo.BiggerCity.volley

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.ImageData
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.Session
import com.velsavo.BiggerCity.utils.Utilities
import java.io.UnsupportedEncodingException
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlin.io.walkBottomUp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Kotlin object, so the URL bases and noConnectionQuery are single values shared by every caller
 * in the process.
 */
object VolleyRestClient {

    /**
     * performRestCall maps these to Volley's method codes. Retries and dialogs carry the value, so
     * a re-sent call keeps its verb.
     */
    enum class RequestMethod{
        GET,
        PUT,
        POST,
        DELETE
    }

    private const val LOG_TAG="VolleyRestClient"

    // The server setting, read once: -Dbc.server=http://127.0.0.1:8080/ points the API, realtime
    // and media URLs at that server; unset, the URLs below stand.
    private val SERVER=System.getProperty("bc.server")?.takeIf { it.isNotEmpty() }?.let { if (it.endsWith("/")) it else "$it/" }

    /**
     * With SERVER set, path is appended to it and default is ignored. Without it, default is
     * returned whole, so default must already include path. For example, serverUrl("media/", d)
     * returns d unchanged when no server is set.
     */
    fun serverUrl(path: String, default: String): String = SERVER?.plus(path) ?: default

    /**
     * Both bases end in "/", so path should have no leading slash or the URL gets a double slash.
     */
    fun mediaUrl(path: String): String = serverUrl("media/", "https://cdn.biggercityapp.com/media/") + path

    // Base API URL.
    private val BASE_URL=serverUrl("v1/", "https://api.alpha-host.example/v1/")
    /**
     * Base for every call that does not ask for the legacy base, and for the device check page in
     * the connection dialog. With SERVER set, it is the server root itself.
     */
    private val BASE_API6_URL=serverUrl("", "https://api.beta-host.example/")

    /**
     * The query last re-sent automatically after a NoConnectionError; empty means none.
     * handleError re-sends a query only when it differs from this, so the same query failing twice
     * in a row goes on to the dialog path. A success for that query, or any other network-failure
     * path, clears it.
     */
    private var noConnectionQuery = ""

    /**
     * Builds a new map on each call from the current Authentication values. Each of User-Agent,
     * X-BC-API, Authorization (as "Bearer " plus the JWT) and X-XSRF-TOKEN is added only when its
     * value is non-empty. Accept and Accept-Language are always set, and the language falls back
     * to "en" when the locale reports an empty code. If anything throws, the headers added so far
     * are returned.
     */
    fun getHeader():MutableMap<String, String> {
        val headers=HashMap<String, String>()
        try {
            if (Authentication.userAgent.isNotEmpty())
                headers["User-Agent"]=Authentication.userAgent
            if (Authentication.key.isNotEmpty())
                headers["X-BC-API"]=Authentication.key
            if (Authentication.jwt.isNotEmpty())
                headers["Authorization"]="Bearer ${Authentication.jwt}"
            if (Authentication.xsrf.isNotEmpty())
                headers["X-XSRF-TOKEN"]=Authentication.xsrf
            headers["Accept"]="application/json, text/plain, */*"
            val lang=Locale.getDefault().language.ifEmpty { "en" }
            headers["Accept-Language"]=lang
        } catch (e:Exception) {
        }
        return headers
    }

    /**
     * The perform methods below never pass useLegacy, so their calls resolve against
     * BASE_API6_URL. Example: "/users|7" becomes BASE_API6_URL + "users%7C7". A query that
     * contains the realtime client address is returned as given, without the slash removal or "|"
     * encoding, because it is already a full URL.
     */
    fun getFullQuery(query: String, useLegacy: Boolean = false): String {
        var queryBase = ""
        // A leading "/" would give "//" after the base, and "|" (filter multi-values) is not a
        // legal URL character, so it goes as %7C.
        val path = query.removePrefix("/").replace("|", "%7C")
        queryBase = if (useLegacy) {
            BASE_URL + path
        } else {
            if (!query.contains("https://rtc.alpha-host.example/client"))
                BASE_API6_URL + path
            else query
        }
        return queryBase
    }

    /**
     * Passes 12000, 1 and 1f to BcRetryPolicy. VolleyCache.useCacheData() is read at the moment
     * the request is set up, so each request takes the cache choice current at that moment.
     * Returns the same request so it can go straight into addToRequestQueue.
     */
    private fun setRetryParams(request: Request<*>) :Request<*>{
        request.retryPolicy=BcRetryPolicy(
            12000,
            1,
            1f)
        request.setShouldCache(VolleyCache.useCacheData())
        return request
    }

    /**
     * Same policy values and cache choice as setRetryParams, applied to video uploads.
     */
    private fun setVideoRetryParams(request: Request<*>) :Request<*>{
        request.retryPolicy=BcRetryPolicy(12000,1,1f)
        request.setShouldCache(VolleyCache.useCacheData())
        return request
    }

    /**
     * Same policy values and cache choice as setRetryParams, applied to image and audio uploads.
     */
    private fun setMultipartRetryParams(request: Request<*>) :Request<*>{
        request.retryPolicy=BcRetryPolicy(12000,1,1f)
        request.setShouldCache(VolleyCache.useCacheData())
        return request
    }

    /**
     * Returns null and enqueues nothing when the query is null or empty. Otherwise returns the
     * queued request so the caller can cancel it. Errors reach handleError as multipart along with
     * data, so a connection retry rebuilds an audio upload while data.audioArray is set.
     */
    fun performAudioMultipartRequest(context: Context, query:String?, params:JSONObject?, data:ImageData?, responseHandler:VolleyResponseHandler): Request<*>? {
        if (query.isNullOrEmpty())
            return null

        val queryBase=getFullQuery(query)
        val request=object: VolleyMultipartRequest(
                Request.Method.POST,
                queryBase,
                params,
                // Volley's Handler Object.
                Response.Listener {res->
                    var ret=JSONObject()
                    // status stays 1 when the body has no numeric "status", and ret stays empty
                    // when "results" is missing or is not an object. A body that is not JSON at
                    // all gives both defaults.
                    var status=1
                    if (res!=null && res.data!=null) {
                        val text = String(res.data, Charsets.UTF_8)
                        val payload = try { JSONObject(text) } catch (e: JSONException) { JSONObject() }
                        try {
                            ret = payload.getJSONObject("results")
                        } catch (e: JSONException) {}
                        try {
                            status = payload.getInt("status")
                        } catch (e: JSONException) {}
                        // Uploads always pass an empty list; only the object form of "results" is
                        // delivered.
                        var retList = JSONArray()
                        responseHandler.onResponse(status, ret, retList, params)
                        return@Listener
                    }
                    // Reached only when Volley delivers no body. It clears the auto-retry marker
                    // if it belongs to this query, then reports status 1 with empty results.
                    if (query==noConnectionQuery)
                        noConnectionQuery=""
                    responseHandler.onResponse(status, ret, JSONArray(), params)
                },
                // Volley's Error Handler Object.
                Response.ErrorListener { err ->
                    handleError(err, context, RequestMethod.POST, RequestType.multipart, query, params, silentError = false, displayNetError = true, responseHandler = responseHandler, data = data)
                }) {

            override fun getHeaders(): MutableMap<String, String> {
                return getHeader()
            }

            // Adds one part named "file" only when audioArray is set. Without audio, the request
            // goes out with the params fields alone.
            override fun getByteData(): MutableMap<String, DataPart> {
                val params = HashMap<String, DataPart>()
                data?.audioArray?.let{
                    params["file"]=DataPart("file0.m4a", it, "audio/mp4")
                }
                return params
            }
        }
        BiggerCitySingleton.getInstance(context).addToRequestQueue(setMultipartRetryParams(request))
        return request
    }

    /**
     * Uploads an image as a multipart POST, parsing the response the same way as the audio upload.
     * This is also the path used to retry a multipart request without audio or video after a
     * network error.
     */
    fun performMultipartRequest(context: Context, query:String?, params:JSONObject?, data:ImageData?, responseHandler:VolleyResponseHandler): Request<*>? {
        if (query.isNullOrEmpty())
            return null

        val queryBase=getFullQuery(query)
        val request=object: VolleyMultipartRequest(
                Request.Method.POST,
                queryBase,
                params,
                // Volley's Handler Object.
                Response.Listener {res->
                    var ret=JSONObject()
                    // Parses the reply exactly as the audio upload does: defaults of status 1 and
                    // an empty object, and a status or results that cannot be read is left at its
                    // default.
                    var status=1
                    if (res!=null && res.data!=null) {
                        val text = String(res.data, Charsets.UTF_8)
                        val payload = try { JSONObject(text) } catch (e: JSONException) { JSONObject() }
                        try {
                            ret = payload.getJSONObject("results")
                        } catch (e: JSONException) {}
                        try {
                            status = payload.getInt("status")
                        } catch (e: JSONException) {}
                        var retList = JSONArray()
                        responseHandler.onResponse(status, ret, retList, params)
                        return@Listener
                    }
                    if (query==noConnectionQuery) {
                        noConnectionQuery=""
                    }
                    responseHandler.onResponse(status, ret, JSONArray(), params)
                },
                // Volley's Error Handler Object.
                Response.ErrorListener { err ->
                    handleError(err, context, RequestMethod.POST, RequestType.multipart, query, params, silentError = false, displayNetError = true, responseHandler = responseHandler, data = data)
                }) {

            override fun getHeaders(): MutableMap<String, String> {
                return getHeader()
            }

            // The file extension and the MIME subtype both come from mimeType. For example, "png"
            // gives file0.png sent as image/png, and an empty mimeType gives file0.jpg sent as
            // image/jpeg. No part is added when data or scaledImageArray is null.
            override fun getByteData(): MutableMap<String, DataPart> {
                val params = HashMap<String, DataPart>()
                data?.let { imgData->
                    imgData.scaledImageArray?.let {ia->
                        val extension=imgData.mimeType
                        if (extension.isNotEmpty())
                            params["file"]=DataPart("file0.$extension", ia, "image/$extension")
                        else
                            params["file"]=DataPart("file0.jpg", ia, "image/jpeg")
                    }
                }
                return params
            }
        }
        BiggerCitySingleton.getInstance(context).addToRequestQueue(setMultipartRetryParams(request))
        return request
    }

    /**
     * Unlike the other uploads, this one hands the whole parsed body to the handler instead of its
     * "results", and always with status 1 whatever the server returned. params and data are
     * non-null here, so callers that hold a nullable params pass an empty JSONObject.
     */
    fun performVideoMultipartRequest(context: Context, query:String?, params:JSONObject, data:ImageData, responseHandler:VolleyResponseHandler):Request<*>? {
        if (!query.isNullOrEmpty()) {
            val queryBase=getFullQuery(query)
            val videoBase=object: VolleyMultipartRequest(
                    Request.Method.POST,
                    queryBase,
                    params,
                    // Volley's Handler Object.
                    Response.Listener {res->
                        if (res!=null && res.data!=null) {
                            // A body that is not JSON is delivered as an empty object rather than
                            // being treated as an error.
                            val text=String(res.data, Charsets.UTF_8)
                            val payload=try { JSONObject(text) } catch (e: JSONException) { JSONObject() }
                            responseHandler.onResponse(1, payload, JSONArray(), params)
                            return@Listener
                        }
                        responseHandler.onResponse(1, JSONObject(), JSONArray(), params)
                    },
                    // Volley's Error Handler Object.
                    Response.ErrorListener { err ->
                        handleError(err, context, RequestMethod.POST, RequestType.multipart, query, params, silentError = false, displayNetError = true, responseHandler = responseHandler, data = data)
                    }) {

                override fun getHeaders(): MutableMap<String, String> {
                    return getHeader()
                }

                override fun getByteData(): MutableMap<String, DataPart> {
                    val params = HashMap<String, DataPart>()
                    data.videoArray?.let {
                        // The filename comes from data.videoFilename, and the MIME type is always
                        // video/mp4.
                        params["file"]=DataPart(data.videoFilename, it, "video/mp4")
                    }
                    return params
                }
            }
            BiggerCitySingleton.getInstance(context).addToRequestQueue(setVideoRetryParams(videoBase))
            return videoBase
        }
        return null
    }

    /**
     * Returns null for a null or empty query. Status 1 delivers the results and returns. Other
     * statuses may raise an alert first, then usually still reach the handler further down. JSON
     * without a readable "status" goes to payloadFallback, and a null reply goes to
     * noPayloadFallback. silentError suppresses only the generic alert; the specific limit,
     * profile and premium alerts still show.
     */
    fun performRestCall(context: Context, method: RequestMethod, query:String?, params:JSONObject?, silentError:Boolean, displayNetError:Boolean, responseHandler:VolleyResponseHandler): Request<*>? {
        if (query.isNullOrEmpty())
            return null

        // The else branch covers DELETE, the only value left.
        val methodCode=when(method) {
            RequestMethod.GET -> Request.Method.GET
            RequestMethod.POST -> Request.Method.POST
            RequestMethod.PUT -> Request.Method.PUT
            else -> Request.Method.DELETE
        }
        val queryBase=getFullQuery(query)

        val request=object: JsonObjectRequest(methodCode, queryBase, params,
                // Volley Handler Object.
                Response.Listener<JSONObject> { res->
                    var status=1
                    // explicitHandling stops the generic alert once a specific case has handled
                    // the status. callSuccessful set to false means the events branch has already
                    // called the handler, so the final callback is skipped.
                    var explicitHandling=false
                    var callSuccessful=true
                    if (res!=null) {
                        try {
                            // getInt throws when "status" is missing or not numeric, which jumps
                            // to the outer catch and payloadFallback.
                            status=res.getInt("status")
                            if (status==1) {
                                if (query==noConnectionQuery) {
                                    noConnectionQuery=""
                                }
                                var ret: JSONObject
                                try {
                                    ret=res.getJSONObject("results")
                                } catch (e: JSONException) {
                                    ret=JSONObject()
                                }
                                var retList: JSONArray
                                try {
                                    // getJSONArray fails when "results" is an object, and
                                    // getJSONObject fails when it is an array. So at most one of
                                    // ret and retList carries data, and the other stays empty.
                                    retList=res.getJSONArray("results")
                                } catch (e: JSONException) {
                                    retList=JSONArray()
                                }
                                responseHandler.onResponse(status, ret, retList, params)
                                return@Listener
                            } else {
                                // The two message-limit statuses count only for queries that
                                // contain "messages". Elsewhere, these values go on to the later
                                // checks and the generic alert.
                                if (status==Globals.MAX_LIMIT_REACHED.MESSAGES_PREMIUM && query.contains("messages")) {
                                    explicitHandling=true
                                    var msg: String
                                    try {
                                        msg=res.getString("statusText")
                                    } catch (e: JSONException) {
                                        // A missing statusText is recorded as a non-fatal, and the
                                        // localized generic error is shown in its place.
                                        msg=reportCallFailure(context, "count not retrieve status text", e, query, method, params)
                                    }
                                    Utilities.displayAlert(context, msg, false, Utilities.getLocalizedString(context, R.string.sorry))
                                } else if (status==Globals.MAX_LIMIT_REACHED.MESSAGES && query.contains("messages")) {
                                    explicitHandling=true
                                    val msg=Utilities.getLocalizedString(context, R.string.extend_msg_limit)
                                    Utilities.displayAlert(context, msg, true, Utilities.getLocalizedString(context, R.string.messages))
                                } else if (status==Globals.API_ERR_STATUS.REQUIRED_PROFILE_UPDATE) {
                                    explicitHandling=true
                                    var msg: String
                                    try {
                                        msg=res.getString("statusText")
                                    } catch (e: JSONException) {
                                        msg=reportCallFailure(context, "profile update required", e, query, method, params)
                                    }
                                    Utilities.displayProfileUpdateAlert(context, msg)
                                } else if (status==Globals.API_ERR_STATUS.PREMIUM_FEATURE) {
                                    explicitHandling=true
                                    var msg: String
                                    try {
                                        msg=res.getString("statusText")
                                    } catch (e: JSONException) {
                                        msg=reportCallFailure(context, "premium feature", e, query, method, params)
                                    }
                                    Utilities.displayUpgradeAlert(context, msg, Utilities.getLocalizedString(context, R.string.premium_feature))
                                } else if (query.contains("events")) {
                                    if (method==RequestMethod.GET) {
                                        explicitHandling=true
                                        try {
                                            val msg=res.getString("statusText")
                                            val callFailedObject=JSONObject()
                                            callFailedObject.put("errorString", msg)
                                            responseHandler.onResponse(-1, callFailedObject, JSONArray(), params)
                                            callSuccessful=false
                                        } catch (e: JSONException) {
                                        }
                                    }
                                }
                                // The generic alert is skipped for silent calls and for the three
                                // limit statuses when the query names the matching resource. For
                                // example, status MAX_LIMIT_REACHED.PHOTOS on a "user/photos"
                                // query shows nothing here but still reaches the handler.
                                if (!explicitHandling&&!silentError) {
                                    if ((status!=Globals.MAX_LIMIT_REACHED.FKB||!query.contains("users/"))&&
                                            (status!=Globals.MAX_LIMIT_REACHED.PHOTOS||!query.contains("user/photos"))&&
                                            (status!=Globals.MAX_LIMIT_REACHED.VIDEOS||!query.contains("user/videos"))) {
                                        var msg: String
                                        try {
                                            msg=res.getString("statusText")
                                        } catch (e: JSONException) {
                                            msg=reportCallFailure(context, "call failed", e, query, method, params)
                                        }
                                        // Status -100 on device registration opens the update
                                        // alert instead of a plain message.
                                        if (query.contains("app/device/register") && status==-100) {
                                            Utilities.displayUpdateAlert(context, msg)
                                        } else {
                                            Utilities.displayAlert(context, msg, false)
                                        }
                                    }
                                }
                            }
                            // Only failed statuses reach this point, because status 1 has already
                            // returned. Store queries receive the whole reply object, so the
                            // caller can read fields outside "results".
                            if (query.contains("/store/google/")) {
                                responseHandler.onResponse(status, res, JSONArray(), params)
                                return@Listener
                            }
                            if (!callSuccessful) {
                                return@Listener
                            }
                            var ret: JSONObject
                            try {
                                ret=res.getJSONObject("results")
                            } catch (e: JSONException) {
                                ret=JSONObject()
                            }
                            // Failed statuses deliver only the object form of "results", with an
                            // empty list.
                            var retList=JSONArray()
                            responseHandler.onResponse(status, ret, retList, params)
                        } catch (e: JSONException) {
                            // Reached when "status" is absent or not numeric. Any other JSON read
                            // that throws outside the inner catches also lands here.
                            payloadFallback(e, context, method, query, params, silentError, displayNetError, responseHandler)
                        }
                    } else {
                        noPayloadFallback(context, method, query, params, silentError, displayNetError, responseHandler)
                    }
                },
                // Error Handler Object.
                Response.ErrorListener { err ->
                    handleError(err, context, method, RequestType.jsonObject, query, params, silentError, displayNetError = displayNetError, responseHandler = responseHandler, data = null)
                }) {

            override fun getHeaders(): MutableMap<String, String> {
                return getHeader()
            }

            override fun getParams(): MutableMap<String, String>? {
                return super.getParams()
            }

            // Declares a JSON body only when there is a params object; otherwise the superclass's
            // content type is used.
            override fun getBodyContentType(): String? {
                return if (params!=null) {
                    val ret="application/json; charset=utf-8"
                    ret
                } else {
                    val ret=super.getBodyContentType()
                    ret
                }
            }

            // The body is params serialized as UTF-8. Without params, the superclass body is used,
            // or an empty byte array if that is null too.
            override fun getBody(): ByteArray {
                return params?.toString()?.toByteArray(Charsets.UTF_8)?:super.getBody()?:"".toByteArray(Charsets.UTF_8)
            }
        }
        BiggerCitySingleton.getInstance(context).addToRequestQueue(setRetryParams(request))
        return request
    }

    /**
     * Records a Crashlytics non-fatal that holds the description, the account's username and
     * memberId, the method, query and params, the cache size and the stack trace. It returns the
     * localized generic error, so callers can show it in place of the missing statusText.
     */
    private fun reportCallFailure(context: Context, desc:String, e: JSONException,
                                  query: String, method: RequestMethod,
                                  params: JSONObject?): String {
        // walkBottomUp visits every file and directory under cacheDir, so the sum is the total of
        // their reported lengths in bytes.
        val cacheSize=context.cacheDir.walkBottomUp().sumOf { it.length() }
        val c=Authentication(context)
        val exceptionString="$desc\nusername ${c.username}, memberId ${c.memberId} \nquery $method $query \nparams $params\ncacheSize = $cacheSize"+
                "exception ${e.stackTraceToString()}"
        FirebaseCrashlytics.getInstance().recordException(Exception(exceptionString))
        return Utilities.getLocalizedString(context, R.string.api_generic_error)
    }

    /**
     * Acts only when no network dialog is up and the caller allows network errors. Otherwise
     * nothing happens, and the handler gets no callback for this call. When it acts, it records
     * the failure, then opens the full connection dialog whose retry repeats the call as a JSON
     * request.
     */
    private fun payloadFallback(e: JSONException, context: Context, method: RequestMethod, query: String, params: JSONObject?, silentError: Boolean, displayNetError: Boolean, responseHandler: VolleyResponseHandler) {
        if (!Globals.NETERROR_LOADED&&displayNetError) {
            val cacheSize=context.cacheDir.walkBottomUp().sumOf { it.length() }
            val c=Authentication(context)
            val exceptionString="no status present in payload\nusername ${c.username}, memberId ${c.memberId} \nquery $method $query \nparams $params\ncacheSize = $cacheSize"+
                    "exception ${e.stackTraceToString()}"
            FirebaseCrashlytics.getInstance().recordException(Exception(exceptionString))
            displayNetworkError(context, method, RequestType.jsonObject, query, params, silentError, displayNetError, responseHandler, null)
        }
    }

    /**
     * Same as payloadFallback for a null reply, except the report carries no stack trace.
     */
    private fun noPayloadFallback(context: Context, method: RequestMethod, query: String, params: JSONObject?, silentError: Boolean, displayNetError: Boolean, responseHandler: VolleyResponseHandler) {
        if (!Globals.NETERROR_LOADED&&displayNetError) {
            val cacheSize=context.cacheDir.walkBottomUp().sumOf { it.length() }
            val c=Authentication(context)
            val exceptionString="no return payload\nusername ${c.username}, memberId ${c.memberId} \nquery $method $query \nparams $params\ncacheSize = $cacheSize"
            FirebaseCrashlytics.getInstance().recordException(Exception(exceptionString))
            displayNetworkError(context, method, RequestType.jsonObject, query, params, silentError, displayNetError, responseHandler, null)
        }
    }

    /**
     * Tries, in order: the raw body text; then the JSON "message" with each "details" entry
     * appended after the localized list separator; then the text between title tags of an HTML
     * page. Example: a body of message "Bad" with details ["a","b"] gives "Bad", separator, "a",
     * separator, "b". With no body, or an empty one, the localized generic error is returned.
     */
    private fun getErrorString(error: VolleyError, context: Context): String {
        var errorString=Utilities.getLocalizedString(context, R.string.api_generic_error)
        if (error.networkResponse!=null&&error.networkResponse.data!=null) {
            // parseError stays true unless both "message" and "details" parse. If "details" is
            // broken, the message alone is kept, but the title search still runs over that message
            // text.
            var parseError=true
            try {
                val string=String(error.networkResponse.data, Charsets.UTF_8)
                if (string.isNotEmpty())
                    errorString=string
                try {
                    val tmp=JSONObject(errorString)
                    var errorDesc=tmp.getString("message")
                    try {
                        if (tmp.has("details")) {
                            val detailsArray=tmp.getJSONArray("details")
                            for (i in 0 until detailsArray.length()) {
                                errorDesc+=Utilities.getLocalizedString(context, R.string.list_separator)
                                errorDesc+=detailsArray.getString(i)
                            }
                        }
                        errorString=errorDesc
                        parseError=false
                    } catch (e: JSONException) {
                        errorString=errorDesc
                    }
                } catch (e: JSONException) {}
            } catch (e: UnsupportedEncodingException) {}
            if (parseError) {
                // fall back to the <title> of an HTML error page
                var begin=errorString.lowercase(Locale.US).indexOf("<title>")
                val end=errorString.lowercase(Locale.US).indexOf("</title>")
                if (begin!=-1&&end!=-1) {
                    errorString=errorString.substring(begin+7, end)
                }
            }
        }
        // A non-fatal is recorded only when the result is still the generic text, which happens
        // for a missing or empty body.
        if (errorString==Utilities.getLocalizedString(context, R.string.api_generic_error)) {
            val cacheSize=context.cacheDir.walkBottomUp().sumOf { it.length() }
            val c=Authentication(context)
            val exceptionString="couldn't retrieve error string\nusername ${c.username}, memberId ${c.memberId} \ncacheSize = $cacheSize"+
                    "exception ${error.stackTraceToString()}"
            FirebaseCrashlytics.getInstance().recordException(Exception(exceptionString))
        }
        return errorString
    }

    /**
     * The text of an HTTP error response, read the same way as for the alerts of handleError.
     */
    fun parseVolleyError(context: Context, response: NetworkResponse): String = getErrorString(VolleyError(response), context)

    /**
     * The status defaults to 500 when there is no network response, so connection failures without
     * one also pass the statusCode>=500 test. Branches, in order: 400, then 401, then network-type
     * failures while displayNetError is true, then everything else.
     */
    fun handleError(error: VolleyError, context: Context, method: RequestMethod, requestType: RequestType, query: String?, params: JSONObject?, silentError: Boolean, displayNetError: Boolean, responseHandler: VolleyResponseHandler, data: ImageData?) {
        val statusCode=error.networkResponse?.statusCode?: 500
        if (statusCode==400) {
            val errorString=getErrorString(error, context)
            // An empty error text on a 400, such as a JSON body with an empty "message", is
            // treated as a lost session, and the call is replayed through Session.loginUser. The
            // handler is still called with 400 right after, whichever branch ran.
            if (errorString.isEmpty()&&query!=null) {
                Session.loginUser(context, method, requestType, query, params, silentError, displayNetError, responseHandler, data)
            } else {
                if (!silentError)
                    Utilities.displayAlert(context, errorString, false)
            }
            responseHandler.onResponse(statusCode, JSONObject(), JSONArray(), params)
        } else if (statusCode==401&&query!=null) {
            // A 401 never calls the handler here. Session.loginUser receives the method, the
            // request type, the query, params, flags and data, so it can repeat the call.
            Session.loginUser(context, method, requestType, query, params, silentError, displayNetError, responseHandler, data)
        } else if (displayNetError&&(error.cause is ConnectException||error.cause is UnknownHostException||
                error is TimeoutError||
                error is NoConnectionError||
                statusCode==403||
                statusCode==404||
                statusCode>=500)) {
            // The first NoConnectionError for a query schedules one re-send after 3000 ms and
            // returns without calling the handler. If the re-send fails the same way while the
            // marker still holds this query, the code below clears the marker and takes the dialog
            // path instead.
            if (error is NoConnectionError&&noConnectionQuery!=query) {
                if (query!=null)
                    noConnectionQuery=query
                // retry once after a short delay before showing the network dialog
                CoroutineScope(Dispatchers.Default).launch {
                    delay(3000)
                    // Retries keep the request kind: video and audio uploads go back through their
                    // own upload, other multipart requests through performMultipartRequest,
                    // everything else through performRestCall.
                    if (requestType==RequestType.multipart) {
                        if (data!=null&&data.videoArray!=null)
                            performVideoMultipartRequest(context, query, params?:JSONObject(), data, responseHandler)
                        else if (data!=null&&data.audioArray!=null)
                            performAudioMultipartRequest(context, query, params, data, responseHandler)
                        else
                            performMultipartRequest(context, query, params, data, responseHandler)
                    } else
                        performRestCall(context, method, query, params, silentError, displayNetError, responseHandler)
                }
                return
            }
            noConnectionQuery=""
            // Message queries never open a dialog. The handler gets the status instead, which is
            // 500 when there was no response.
            if (query!=null&&query.contains("messages")) {
                responseHandler.onResponse(statusCode, JSONObject(), JSONArray(), params)
                return
            }
            // GET calls always reach a dialog. Non-GET calls whose query contains "messages/inbox"
            // or "photos" show nothing and get no callback.
            if (method==RequestMethod.GET||
                    ((query==null||!query.contains("messages/inbox"))&&
                    (query==null||!query.contains("photos")))) {
                // 503 and 523 open the simple dialog with the server's own text. Every other case
                // here opens the full connection dialog with its help buttons.
                if (statusCode==503||statusCode==523) {
                    var errorString=getErrorString(error, context)
                    displayNetworkError(context, method, requestType, query, params, silentError, displayNetError, responseHandler, data, errorString)
                } else {
                    val cacheSize=context.cacheDir.walkBottomUp().sumOf { it.length() }
                    displayNetworkError(context, method, requestType, query, params, silentError, displayNetError, responseHandler, data)
                }
            }
        } else {
            // Remaining cases: statuses not handled above, and network-type failures while
            // displayNetError is false. Non-silent calls show the error text and then report the
            // status to the handler.
            if (!silentError) {
                val errorString=getErrorString(error, context)
                Utilities.displayAlert(context, errorString, false)
                responseHandler.onResponse(statusCode, JSONObject(), JSONArray(), params)
                // The Crashlytics logging runs only while the current time in milliseconds is
                // below this fixed constant. After that, only the alert and the callback remain.
                if (Date().time<1640304000000L) {
                    FirebaseCrashlytics.getInstance().log("Call Failed: statusCode $statusCode for query $query with params $params")
                    FirebaseCrashlytics.getInstance().log("With error  $error")
                    FirebaseCrashlytics.getInstance().log("Error String $errorString")
                    FirebaseCrashlytics.getInstance().recordException(RuntimeException("VolleyCallFailed"))
                }
            } else {
                // Silent calls log only failures that are not connection-type, under the same time
                // check, and always report the status to the handler.
                if (Date().time<1640304000000L&&!(error is TimeoutError||
                                error is NoConnectionError||
                                error.cause is ConnectException||
                                error.cause is UnknownHostException)) {
                    val errorString=getErrorString(error, context)
                    FirebaseCrashlytics.getInstance().log("Call Failed: statusCode $statusCode for query $query with params $params")
                    FirebaseCrashlytics.getInstance().log("With error  $error")
                    FirebaseCrashlytics.getInstance().log("Error String $errorString")
                    FirebaseCrashlytics.getInstance().recordException(RuntimeException("VolleyCallFailed"))
                }
                responseHandler.onResponse(statusCode, JSONObject(), JSONArray(), params)
            }
        }
    }

    /**
     * Shows a simple dialog with the given text and a retry button. Globals.NETERROR_LOADED
     * ensures only one network dialog is shown at a time, and the retry button or cancelling the
     * dialog clears it.
     */
    private fun displayNetworkError(context: Context, method: RequestMethod, requestType: RequestType, query: String?, params: JSONObject?, silentError: Boolean, displayNetError: Boolean, responseHandler: VolleyResponseHandler, data: ImageData?, errorString: String) {
        if (Globals.NETERROR_LOADED) {
            return
        }
        Globals.NETERROR_LOADED = true
        var builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        var neterrrorDialog = builder
                .setMessage(errorString)
                .setPositiveButton(Utilities.getLocalizedString(context, R.string.try_again)) { dialogInterface: DialogInterface, i: Int ->
                    Globals.NETERROR_LOADED = false
                    // Try-again repeats the call by kind, in the same order as the automatic
                    // retry: video first, then audio, then plain multipart, otherwise a REST call.
                    if (requestType == RequestType.multipart && data?.videoArray != null)
                        performVideoMultipartRequest(context, query, params ?: JSONObject(), data, responseHandler)
                    else if (requestType == RequestType.multipart && data?.audioArray != null)
                        performAudioMultipartRequest(context, query, params, data, responseHandler)
                    else if (requestType == RequestType.multipart)
                        performMultipartRequest(context, query, params, data, responseHandler)
                    else
                        performRestCall(context, method, query, params, silentError, displayNetError, responseHandler)
                }
                .setOnCancelListener { Globals.NETERROR_LOADED = false }
                .create()
        // Touches outside do not close the dialog, but Back still cancels it, which clears the
        // flag without retrying.
        neterrrorDialog.setCanceledOnTouchOutside(false)
        neterrrorDialog.show()
    }

    /**
     * Shows the full connection dialog with retry, a device check page, a DNS app and a VPN
     * search. Once the dialog is shown, only the retry button clears NETERROR_LOADED; a dialog
     * that is not shown clears it at once.
     */
    private fun displayNetworkError(context: Context,
                                    method: RequestMethod,
                                    requestType: RequestType,
                                    query: String?,
                                    params: JSONObject?,
                                    silentError: Boolean,
                                    displayNetError: Boolean,
                                    responseHandler: VolleyResponseHandler,
                                    data: ImageData?) {
        if (Globals.NETERROR_LOADED) {
            return
        }
        // The cache call is made before the dialog is built, so it happens even when the dialog
        // ends up not shown.
        VolleyCache.enableSkip(-1)
        Globals.NETERROR_LOADED=true
        val title=Utilities.getLocalizedString(context, R.string.no_connection)
        val msg=Utilities.getLocalizedString(context, R.string.network_required)
        var dialog: AlertDialog?=null
        // The content is built in code: a ScrollView holding a vertical list of the message
        // followed by four end-aligned borderless buttons, which scrolls when they do not fit.
        val overallScroller=ScrollView(context)
        overallScroller.layoutParams=ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        overallScroller.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        overallScroller.setScrollBarSize(4)
        // The scrollbar thumb setter exists only from API 29, so older devices keep the default
        // thumb.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            overallScroller.verticalScrollbarThumbDrawable=
                ColorDrawable(ContextCompat.getColor(context, R.color.colorScrollBar))
        }
        val menu=LinearLayout(context)
        menu.orientation=LinearLayout.VERTICAL
        menu.layoutParams=LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        val message=TextView(context)
        message.text=msg
        var layoutParams=LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(
            Utilities.dpToPx(24),
            Utilities.dpToPx(8),
            Utilities.dpToPx(24),
            Utilities.dpToPx(8)
        )
        message.layoutParams=layoutParams
        menu.addView(message)
        var layoutParamsItem=LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParamsItem.gravity=Gravity.END
        layoutParamsItem.setMargins(
            0,
            0,
            Utilities.dpToPx(8),
            0
        )
        // Only the last button uses these params, which add a 4dp bottom margin beneath the list.
        var layoutParamsItemEndMargin=LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParamsItemEndMargin.gravity=Gravity.END
        layoutParamsItemEndMargin.setMargins(
            0,
            0,
            Utilities.dpToPx(8),
            Utilities.dpToPx(4)
        )
        val tryAgainBtn=MaterialButton(context, null, R.attr.borderlessButtonStyle)
        tryAgainBtn.layoutParams=layoutParamsItem
        tryAgainBtn.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
        tryAgainBtn.text=Utilities.getLocalizedString(context, R.string.try_again)
        tryAgainBtn.setOnClickListener{
            // dialog is assigned at create(), before show(), so it is set whenever this button can
            // be clicked.
            dialog?.cancel()
            // Cleared before the re-send, so a new failure of the repeated call can open a fresh
            // dialog.
            Globals.NETERROR_LOADED=false
            if (requestType==RequestType.multipart&&data?.videoArray!=null)
                performVideoMultipartRequest(context, query, params?:JSONObject(), data, responseHandler)
            else if (requestType==RequestType.multipart&&data?.audioArray!=null)
                performAudioMultipartRequest(context, query, params, data, responseHandler)
            else if (requestType==RequestType.multipart)
                performMultipartRequest(context, query, params, data, responseHandler)
            else
                performRestCall(context, method, query, params, silentError, displayNetError, responseHandler)
        }
        menu.addView(tryAgainBtn)
        val openWebsiteBtn=MaterialButton(context, null, R.attr.borderlessButtonStyle)
        openWebsiteBtn.layoutParams=layoutParamsItem
        openWebsiteBtn.text=Utilities.getLocalizedString( context, R.string.open_website)
        openWebsiteBtn.setOnClickListener{
            val c=Authentication(context)
            // A null instanceId, or one shorter than 36 characters, is regenerated before the
            // check page address is built from it.
            if (c.instanceId.orEmpty().length<36)
                c.setInstanceId()
            var url=BASE_API6_URL+"app/device/${c.instanceId}/check"
            // If no app can open the address, the error is ignored and the dialog stays open.
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
            }
        }
        menu.addView(openWebsiteBtn)
        val secureDNSBtn=MaterialButton(context, null, R.attr.borderlessButtonStyle)
        secureDNSBtn.layoutParams=layoutParamsItem
        secureDNSBtn.text=Utilities.getLocalizedString(context, R.string.get_secure_dns)
        // Opens a store listing for a DNS app; if no app can handle it, nothing happens.
        secureDNSBtn.setOnClickListener{
            try {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.cloudflare.onedotonedotonedotone")
                    )
                )
            } catch (e: ActivityNotFoundException) {
            }
        }
        menu.addView(secureDNSBtn)
        val findVPNBtn=MaterialButton(context, null, R.attr.borderlessButtonStyle)
        findVPNBtn.layoutParams=layoutParamsItemEndMargin
        findVPNBtn.text=Utilities.getLocalizedString(context, R.string.find_vpn)
        // Opens a store search for VPN apps; if no app can handle it, nothing happens.
        findVPNBtn.setOnClickListener{
            try {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/search?q=vpn&c=apps")
                    )
                )
            } catch (e: ActivityNotFoundException) {
            }
        }
        menu.addView(findVPNBtn)
        overallScroller.addView(menu)
        var builder=MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        builder.setTitle(title)
                .setView(overallScroller)
        dialog=builder.create()
        // Not cancelable, so Back and outside touches do nothing, and only try-again closes it.
        dialog?.setCancelable(false)
        try {
            // When the app is in the background, no dialog shows and the flag is reset, so this
            // failure produces no UI and no callback. A BadTokenException, raised when the
            // context's window can no longer host a dialog, is handled the same way.
            if (Globals.APP_IN_FOREGROUND)
                dialog?.show()
            else
                Globals.NETERROR_LOADED=false
        } catch (e: WindowManager.BadTokenException) {
            Globals.NETERROR_LOADED=false
        }
    }

    /**
     * Gives callers the image loader held by the same singleton that owns the request queue.
     */
    fun getImageLoader(context: Context): ImageLoader = BiggerCitySingleton.getInstance(context).imageLoader

    /**
     * Passed into handleError and Session.loginUser to choose how a call is replayed. Only
     * multipart and jsonObject are produced by the methods of this object.
     */
    enum class RequestType{
        jsonObject,
        jsonArray,
        string,
        multipart
    }
}
