/*
 * Extends the video container so that, on Android 14 and later, screen captures are reported while
 * the container is resumed. onResume registers a callback on the activity and onPause unregisters
 * it. Both use the same condition on dsc, memberId versus auth.memberId, and the member level, so
 * each registration is paired with a removal. The callback shows a centered, long-duration
 * snackbar with a localized message.
 */
package com.velsavo.BiggerCity.video

import android.app.Activity
import android.os.Build
import android.view.Gravity
import android.widget.FrameLayout
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

class VideoFragContainerUpsideDown : VideoFragContainer() {
    /**
     * This runs on the activity's main executor, so building and showing the snackbar happens on
     * the UI thread.
     */
    private val screenCaptureCallback = Activity.ScreenCaptureCallback {
        if (activity != null && activity is MainActivity) {
            (activity as MainActivity).let { mainActivity ->
                val snackbar = Snackbar.make(mainActivity.binding.root, Utilities.getLocalizedString(mainActivity, R.string.screen_capture_disabled), Snackbar.LENGTH_LONG)
                snackbar.view.layoutParams = (snackbar.view.layoutParams as FrameLayout.LayoutParams).apply{
                    gravity = Gravity.CENTER
                }
                snackbar.show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Skipped when the viewer is the member being shown.
        if (dsc && memberId != auth.memberId && auth.memberLevel != 255) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                activity?.let {
                    it.registerScreenCaptureCallback(it.mainExecutor, screenCaptureCallback)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (dsc && memberId != auth.memberId && auth.memberLevel != 255) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                activity?.let {
                    it.unregisterScreenCaptureCallback(screenCaptureCallback)
                }
            }
        }
    }
}
