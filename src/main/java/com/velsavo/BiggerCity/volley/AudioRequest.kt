/*
 * Volley request that downloads a raw byte body, such as audio. It sends a bearer token only when
 * one is given and keeps the response headers for callers to read afterwards.
 */
package com.velsavo.BiggerCity.volley

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import java.util.HashMap

class AudioRequest(
        method: Int,
        audioUrl: String?,
        private var audioToken: String,
        private val mListener: Response.Listener<ByteArray>,
        errorListener: Response.ErrorListener?,
        mParams: HashMap<String, String>
) : Request<ByteArray>(method, audioUrl, errorListener) {

    /**
     * Set in parseNetworkResponse on Volley's worker thread; null until a response arrives.
     */
    var responseHeaders: Map<String, String>? = null

    override fun getHeaders(): Map<String, String> {
        val params = HashMap<String, String>()
        params.put("Content-Type", "application/json")
        if (audioToken.isNotEmpty()) // Append Token if Authorized
            params.put("Authorization", "Bearer $audioToken")
        return params
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<ByteArray> {
        responseHeaders = response.headers
        // The body is returned unchanged, and the cache entry is built from the HTTP caching
        // headers.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response))
    }

    override fun deliverResponse(response: ByteArray) {
        // Volley calls this on the main thread by default.
        mListener.onResponse(response)
    }
}
