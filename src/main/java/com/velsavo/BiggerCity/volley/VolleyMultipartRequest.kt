/*
 * Sends a multipart/form-data request whose whole body is built in memory by getBody, with one
 * boundary fixed for each request instance. Subclasses supply file parts by overriding
 * getByteData. The raw NetworkResponse goes to the listener unparsed, with cache headers taken
 * from the response.
 */
package com.velsavo.BiggerCity.volley

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import org.json.JSONObject
import java.io.ByteArrayOutputStream

/**
 * Posts a multipart/form-data body: one text part for each of the params, then one file part for
 * each entry of [getByteData], named by its map key.
 */
open class VolleyMultipartRequest(
    method: Int,
    url: String?,
    private val params: JSONObject?,
    private val mListener: Response.Listener<NetworkResponse>,
    errorListener: Response.ErrorListener?
) : Request<NetworkResponse>(method, url, errorListener) {

    /**
     * Each part opens with --boundary and the body closes with --boundary--, so this value must
     * not occur inside any part's content. It is built from the creation time in milliseconds.
     */
    private val boundary = "apiclient-" + System.currentTimeMillis()

    /**
     * The files to upload, keyed by form field name. None by default.
     */
    open fun getByteData(): MutableMap<String, DataPart> {
        return HashMap()
    }

    override fun getBodyContentType(): String {
        return "multipart/form-data;boundary=$boundary"
    }

    override fun getBody(): ByteArray {
        val bos = ByteArrayOutputStream()
        params?.let { json ->
            for (key in json.keys()) {
                bos.write(("--$boundary\r\n" +
                        "Content-Disposition: form-data; name=\"$key\"\r\n" +
                        "Content-Type: text/plain; charset=UTF-8\r\n\r\n").toByteArray(Charsets.UTF_8))
                // Each value is sent as its toString text, so nested objects or arrays go out as
                // their JSON text.
                bos.write(json.get(key).toString().toByteArray(Charsets.UTF_8))
                bos.write("\r\n".toByteArray(Charsets.UTF_8))
            }
        }
        for ((name, part) in getByteData()) {
            bos.write(("--$boundary\r\n" +
                    "Content-Disposition: form-data; name=\"$name\"; filename=\"${part.fileName}\"\r\n" +
                    "Content-Type: ${part.type}\r\n\r\n").toByteArray(Charsets.UTF_8))
            bos.write(part.content)
            bos.write("\r\n".toByteArray(Charsets.UTF_8))
        }
        // The closing delimiter marks where the last part ends.
        bos.write("--$boundary--\r\n".toByteArray(Charsets.UTF_8))
        return bos.toByteArray()
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<NetworkResponse> {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response))
    }

    override fun deliverResponse(response: NetworkResponse) {
        mListener.onResponse(response)
    }
}
