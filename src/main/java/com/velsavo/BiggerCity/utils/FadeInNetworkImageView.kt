/*
 * Shows each loaded bitmap by cross-fading it in from a transparent layer instead of swapping it
 * in at once. Every constructor stores the context and builds a transparent drawable into a
 * companion field, which all instances share. setImageBitmap wraps that layer and the bitmap in a
 * TransitionDrawable and starts a 300 ms fade.
 */
package com.velsavo.BiggerCity.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.TransitionDrawable
import android.os.Build
import android.util.AttributeSet
import com.velsavo.BiggerCity.volley.NetworkImageView

open class FadeInNetworkImageView : NetworkImageView
{
    var ctx: Context?
    companion object
    {
        private const val FADE_IN_TIME_MS = 300
        private var transparentDrawable : ColorDrawable? = null
    }

    constructor(context: Context) : super(context) {
        ctx = context
        // Context.getColor needs API 23, so older releases read the color through Resources.
        transparentDrawable = if (Build.VERSION.SDK_INT >= 23) {
            ColorDrawable(context.getColor(android.R.color.transparent))
        } else {
            ColorDrawable(resources.getColor(android.R.color.transparent))
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        ctx = context
        transparentDrawable = if (Build.VERSION.SDK_INT >= 23) {
            ColorDrawable(context.getColor(android.R.color.transparent))
        } else {
            ColorDrawable(resources.getColor(android.R.color.transparent))
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        ctx = context
        transparentDrawable = if (Build.VERSION.SDK_INT >= 23) {
            ColorDrawable(context.getColor(android.R.color.transparent))
        } else {
            ColorDrawable(resources.getColor(android.R.color.transparent))
        }
    }

    override fun setImageBitmap(bm: Bitmap) {
        if (ctx != null) {
            // The transparent layer comes first, so the transition runs from empty toward the
            // bitmap.
            val td = TransitionDrawable(
                arrayOf(
                    transparentDrawable,
                    BitmapDrawable(ctx!!.resources, bm)
                )
            )
            // With cross-fade on, the first layer fades out instead of staying opaque under the
            // bitmap.
            td.isCrossFadeEnabled = true
            setImageDrawable(td)
            td.startTransition(FADE_IN_TIME_MS)
        } else {
            // Every constructor sets ctx, so this runs only if ctx is later set to null.
            super.setImageBitmap(bm)
        }
    }
}
