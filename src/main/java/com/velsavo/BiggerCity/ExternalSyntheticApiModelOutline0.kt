package com.velsavo.BiggerCity

import android.view.View
import androidx.fragment.app.FragmentActivity

/**
 * Each member forwards one platform call unchanged and does no API-level check of its own, so
 * calls such as registerScreenCaptureCallback or the MediaRecorder(Context) constructor need a
 * Build.VERSION guard at the call site.
 */
internal object ExternalSyntheticApiModelOutline0 {
    fun noOp() = Unit
    fun getMainActivityColor(_this: MainActivity, colorId: Int) = _this.getColor(colorId)
    fun noOp1() = Unit
    fun noOp2() = Unit
    fun noOp3() = Unit
    fun getActivityColor(_this: FragmentActivity, colorId: Int) = _this.getColor(colorId)
    fun setScrollChangeListener(_this: androidx.core.widget.NestedScrollView, listener: View.OnScrollChangeListener) = _this.setOnScrollChangeListener(listener)
    /**
     * Pass the same callback instance that was registered, or the first one stays attached.
     */
    fun unregisterScreenCaptureCallback(_this: FragmentActivity, callback: android.app.Activity.ScreenCaptureCallback) = _this.unregisterScreenCaptureCallback(callback)
    fun registerScreenCaptureCallback(_this: FragmentActivity, executor: java.util.concurrent.Executor, callback: android.app.Activity.ScreenCaptureCallback) = _this.registerScreenCaptureCallback(executor, callback)
    fun getActivityDisplay(_this: FragmentActivity) = _this.display
    fun getActivityMainExecutor(_this: FragmentActivity) = _this.mainExecutor
    fun createKeyGenParameterSpecBuilder(keystoreAlias: String, purposes: Int) = android.security.keystore.KeyGenParameterSpec.Builder(keystoreAlias, purposes)
    fun createMediaRecorder(context: android.content.Context) = android.media.MediaRecorder(context)
    fun createBlendModeColorFilter(color: Int, mode: android.graphics.BlendMode) = android.graphics.BlendModeColorFilter(color, mode)
    fun createNotificationChannel(id: String, name: CharSequence, importance: Int) = android.app.NotificationChannel(id, name, importance)
}
