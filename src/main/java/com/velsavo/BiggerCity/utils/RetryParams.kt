/*
 * Holds what is needed to reissue a REST request through VolleyRestClient: context, method,
 * request type, query, body, error-display flags, response handler and optional image data.
 * setRetryParams fills most fields in one call.
 */
package com.velsavo.BiggerCity.utils

import android.content.Context
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import org.json.JSONObject

class RetryParams {
    /**
     * These lateinit fields throw if read before setRetryParams or a direct assignment sets them.
     */
    lateinit var method: VolleyRestClient.RequestMethod
    lateinit var requestType : VolleyRestClient.RequestType
    lateinit var context: Context
    var query: String? = null
    var params: JSONObject? = null
    /**
     * setRetryParams does not touch jsonParams or mapParams, so callers must assign them directly.
     */
    var jsonParams: JSONObject? = null
    var mapParams: Map<String, String>? = null
    var silentError = false
    var displayNetError = false
    var responseHandler: VolleyResponseHandler? = null
    var data: ImageData? = null

    fun setRetryParams(context: Context, method: VolleyRestClient.RequestMethod, requestType: VolleyRestClient.RequestType, query: String?,
                       params: JSONObject?, silentError: Boolean, displayNetError: Boolean, responseHandler: VolleyResponseHandler?,
                       data: ImageData?) {
        this.context = context
        this.method = method;
        this.requestType = requestType;
        this.query = query;
        this.params = params;
        this.silentError = silentError;
        this.displayNetError = displayNetError;
        this.responseHandler = responseHandler;
        this.data = data;
    }
}
