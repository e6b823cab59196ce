/*
 * OkHttp cookie jar that keeps only the cookie named aft. A response carrying it has the cookie
 * serialized into Authentication. Every request, whatever its URL, sends back that one stored
 * cookie, or none if nothing is stored.
 */
package com.velsavo.BiggerCity.volley

import android.content.Context
import com.velsavo.BiggerCity.utils.Authentication
import com.thomasbouvier.persistentcookiejar.persistence.SerializableCookie
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class BiggerCityCookieJar(val context: Context) : CookieJar {
    private var cookies: List<Cookie>? = null // Cookies from the latest response

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val s = Authentication.aft
        return if (s.isNotEmpty()) {
            // Rebuilds the Cookie from its stored serialized string.
            listOf(SerializableCookie().decode(s))
        } else ArrayList()
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        for (cookie in cookies) {
            if (cookie.name == "aft") {
                this.cookies = listOf(cookie)
                val s: String = SerializableCookie().encode(cookie)!!
                // Written through a new Authentication instance, while loadForRequest reads aft
                // statically from Authentication.
                Authentication(context).aft = s
            }
        }
        this.cookies = cookies
    }
}
