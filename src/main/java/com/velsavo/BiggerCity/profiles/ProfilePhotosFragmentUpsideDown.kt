/*
 * Shows a centered snackbar when this photos screen is captured while it is resumed, on Android 14
 * (API 34) and later. onResume registers the callback and onPause unregisters it under the same
 * condition: dsc is set, the shown memberId is not the signed-in auth.memberId, and
 * auth.memberLevel is not 255.
 */
package com.velsavo.BiggerCity.profiles

import android.app.Activity
import android.os.Build
import android.view.Gravity
import android.widget.FrameLayout
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

class ProfilePhotosFragmentUpsideDown : ProfilePhotosFragment() {
    /**
     * screen capture detection
     */
    private val screenCaptureCallback = Activity.ScreenCaptureCallback {
        // Nothing is shown when the fragment is detached or its host is not MainActivity, whose
        // binding root anchors the snackbar.
        activity?.let { fragmentActivity ->
            if (fragmentActivity is MainActivity) {
                Snackbar.make(
                    fragmentActivity.binding.root,
                    Utilities.getLocalizedString(
                        fragmentActivity,
                        R.string.screen_capture_disabled
                    ),
                    Snackbar.LENGTH_LONG
                ).apply {
                    // Moves the snackbar from its default bottom position to the middle. The
                    // params are reassigned so the change applies before show().
                    val params = view.layoutParams as FrameLayout.LayoutParams
                    params.gravity = Gravity.CENTER
                    view.layoutParams = params
                    show()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (dsc && memberId != auth.memberId && auth.memberLevel != 255) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                activity?.let {
                    // mainExecutor delivers the callback on the main thread, where the snackbar
                    // must be built.
                    it.registerScreenCaptureCallback(
                        it.mainExecutor,
                        screenCaptureCallback
                    )
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (dsc && memberId != auth.memberId && auth.memberLevel != 255) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                activity?.let {
                    // The field holds a single callback instance, so this removes the same object
                    // that onResume registered.
                    it.unregisterScreenCaptureCallback(
                        screenCaptureCallback
                    )
                }
            }
        }
    }
}
