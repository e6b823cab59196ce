/*
 * In-memory LRU bitmap cache for Volley's image loader. Its limit is counted in bytes and defaults
 * to three full screens of 4-byte pixels.
 */
package com.velsavo.BiggerCity.volley

import android.content.Context
import android.graphics.Bitmap
import androidx.collection.LruCache
import com.android.volley.toolbox.ImageLoader

class LruBitmapCache(maxSize: Int) : LruCache<String, Bitmap>(maxSize), ImageLoader.ImageCache {

    constructor(ctx: Context) : this(getCacheSize(ctx))

    override fun sizeOf(key: String, value: Bitmap): Int {
        // Bytes per row times the number of rows, which matches the byte-based maxSize.
        return value.rowBytes * value.height
    }

    override fun getBitmap(url: String): Bitmap? {
        return get(url)
        }

    override fun putBitmap(url: String, bitmap: Bitmap?) {
        if (bitmap != null)
            put(url, bitmap)
    }

    companion object {
        fun getCacheSize(ctx: Context): Int {
            val displayMetrics = ctx.resources.displayMetrics
            val screenWidth = displayMetrics.widthPixels
            val screenHeight = displayMetrics.heightPixels
            // 4 bytes per pixel
            val screenBytes = screenWidth * screenHeight * 4

            // Example: a 1080 by 1920 screen takes 8,294,400 bytes, so the cache holds up to
            // 24,883,200 bytes.
            return screenBytes * 3
        }
    }


}
