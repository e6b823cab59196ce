/*
 * Checks two Volley helpers: VolleyCache's skip counter for the next requests, and the multipart
 * body that VolleyMultipartRequest builds from JSON params and the file parts of getByteData.
 */
package com.velsavo.BiggerCity.volley

import android.app.Application
import com.android.volley.Request
import com.android.volley.Response
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VolleyRequestRulesTest {

    @Test
    fun cacheSkipCoversOnlyTheNextRequests() {
        // enableSkip(-1) makes only the next useCacheData() false.
        VolleyCache.enableSkip(-1)
        assertFalse(VolleyCache.useCacheData())
        assertTrue(VolleyCache.useCacheData())

        VolleyCache.enableSkip(2)
        // A later -1 does not cut down a pending skip of 2: two calls give false and the third
        // gives true.
        VolleyCache.enableSkip(-1)
        assertFalse(VolleyCache.useCacheData())
        assertFalse(VolleyCache.useCacheData())
        assertTrue(VolleyCache.useCacheData())
    }

    @Test
    fun multipartBodyHoldsParamsAndFiles() {
        val params = JSONObject().put("description", "at the lake").put("securityId", 2)
        val photo = byteArrayOf(1, 2, 3, 0, 127)
        val request = object : VolleyMultipartRequest(Request.Method.POST, "http://127.0.0.1/upload", params,
            Response.Listener { }, Response.ErrorListener { }) {
            override fun getByteData(): MutableMap<String, DataPart> =
                hashMapOf("file" to DataPart("file0.png", photo, "image/png"))
        }

        val boundary = request.bodyContentType.substringAfter("boundary=")
        assertTrue(request.bodyContentType.startsWith("multipart/form-data"))
        // ISO-8859-1 maps each byte to one char, so the photo bytes 0 and 127 come through
        // unchanged for the comparison below.
        val body = String(request.body, Charsets.ISO_8859_1)
        val parts = body.split("--$boundary")
        // Leading empty chunk, two params, one file, closing "--".
        assertEquals(5, parts.size)
        assertEquals("--\r\n", parts.last())
        // Each param part has a blank line after its headers, then the value as text, then CRLF.
        // The Int 2 is written as "2".
        assertTrue(parts.any { it.contains("name=\"description\"") && it.endsWith("\r\n\r\nat the lake\r\n") })
        assertTrue(parts.any { it.contains("name=\"securityId\"") && it.endsWith("\r\n\r\n2\r\n") })
        val file = parts.single { it.contains("filename=") }
        assertTrue(file.contains("Content-Disposition: form-data; name=\"file\"; filename=\"file0.png\"\r\n"))
        assertTrue(file.contains("Content-Type: image/png\r\n\r\n"))
        assertTrue(file.endsWith("\r\n\r\n" + String(photo, Charsets.ISO_8859_1) + "\r\n"))
    }
}
