/*
 * Process-wide holder for one Volley request queue and an image loader backed by an in-memory
 * bitmap cache. getInstance creates the single instance with double-checked locking. Both members
 * are built lazily, so the queue, and the clearing of persisted cookies that comes before it,
 * happen on first use rather than at construction. Only the context from the first getInstance
 * call is kept.
 */
package com.velsavo.BiggerCity.volley

import android.content.Context
import android.graphics.Bitmap
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.velsavo.BiggerCity.utils.ImageLoader
import com.thomasbouvier.persistentcookiejar.persistence.SharedPrefsCookiePersistor

class BiggerCitySingleton(context: Context) {
    private val requestQueue: RequestQueue by lazy {
        // Removes the cookies saved by the persistent cookie store when the queue is first created
        // in the process.
        SharedPrefsCookiePersistor(context).clear()
        Volley.newRequestQueue(context.applicationContext)
    }
    val imageLoader: ImageLoader by lazy {
        ImageLoader(requestQueue,
                object : ImageLoader.ImageCache {
                    // Sized from the screen; see LruBitmapCache.getCacheSize.
                    private val cache = LruBitmapCache(context)
                    override fun getBitmap(url: String): Bitmap? {
                        return cache.get(url)
                    }

                    override fun putBitmap(
                            url: String,
                            bitmap: Bitmap?
                    ) {
                        // Null bitmaps are dropped because the LruCache rejects null values.
                        if (bitmap != null) {
                            cache.put(url, bitmap)
                        }
                    }
                })
    }

    fun <T> addToRequestQueue(req: Request<T>) {
        requestQueue.add(req)
    }

    fun clearCache(){//make sure its in background thread
        // Clears Volley's disk cache, which involves file I/O.
        requestQueue.cache.clear()
    }

    companion object {
        @Volatile
        private var INSTANCE: BiggerCitySingleton? = null
        /**
         * The second null check inside the lock stops two threads that both saw null from each
         * creating an instance.
         */
        fun getInstance(context: Context) =
                INSTANCE ?: synchronized(this) {
                    INSTANCE ?: BiggerCitySingleton(context).also {
                        INSTANCE = it
                    }
                }


    }
}
