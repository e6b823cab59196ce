/*
 * Wraps single Android platform calls in one object. Through plain functions, callers reach
 * colors, the display, the main executor, screen-capture callbacks and scroll listeners. They also
 * reach constructors for keystore key specs, media recorders, blend-mode color filters and
 * notification channels. Each non-noOp function forwards its arguments to exactly one framework
 * call or constructor and returns its result. The noOp functions return Unit and do nothing.
 */
package com.velsavo.BiggerCity

import android.view.View
import androidx.fragment.app.FragmentActivity

internal object PlatformApiCalls {
    fun noOp() = Unit
    fun getMainActivityColor(activity: MainActivity, colorId: Int) = activity.getColor(colorId)
    fun noOp1() = Unit
    fun noOp2() = Unit
    fun noOp3() = Unit
    fun getActivityColor(activity: FragmentActivity, colorId: Int) = activity.getColor(colorId)
    fun setScrollChangeListener(view: androidx.core.widget.NestedScrollView, listener: View.OnScrollChangeListener) = view.setOnScrollChangeListener(listener)
    fun unregisterScreenCaptureCallback(activity: FragmentActivity, callback: android.app.Activity.ScreenCaptureCallback) = activity.unregisterScreenCaptureCallback(callback)
    /**
     * To stop receiving screen-capture events, the same callback instance must later be passed to
     * unregisterScreenCaptureCallback.
     */
    fun registerScreenCaptureCallback(activity: FragmentActivity, executor: java.util.concurrent.Executor, callback: android.app.Activity.ScreenCaptureCallback) = activity.registerScreenCaptureCallback(executor, callback)
    fun getActivityDisplay(activity: FragmentActivity) = activity.display
    fun getActivityMainExecutor(activity: FragmentActivity) = activity.mainExecutor
    fun createKeyGenParameterSpecBuilder(keystoreAlias: String, purposes: Int) = android.security.keystore.KeyGenParameterSpec.Builder(keystoreAlias, purposes)
    fun createMediaRecorder(context: android.content.Context) = android.media.MediaRecorder(context)
    fun createBlendModeColorFilter(color: Int, mode: android.graphics.BlendMode) = android.graphics.BlendModeColorFilter(color, mode)
    fun createNotificationChannel(id: String, name: CharSequence, importance: Int) = android.app.NotificationChannel(id, name, importance)
}
