package com.velsavo.BiggerCity.utils

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

/**
 * A WebView that can be inflated on Android 5.0 and 5.1, whose WebView crashes when built with
 * the AppCompat context ("Resources$NotFoundException: String resource ID"); there it gets a
 * configuration context of its own.
 */
class LollipopFixedWebView : WebView {

    constructor(context: Context) : super(getFixedContext(context))

    constructor(context: Context, attrs: AttributeSet?) : super(getFixedContext(context), attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(getFixedContext(context), attrs, defStyleAttr)

    companion object {
        private fun getFixedContext(context: Context): Context {
            return if (Build.VERSION.SDK_INT in 21..22) {
                context.createConfigurationContext(Configuration())
            } else {
                context
            }
        }
    }
}
