/*
 * Waits 200 ms, then puts a loaded bitmap into the given image view, hides the loading spinner and
 * refreshes the watermark on zoomable views. Viewing another member's ephemeral photo also shows
 * the timer and starts its countdown.
 */
package com.velsavo.BiggerCity.profiles

import android.view.View
import android.widget.ImageView

import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.ImageLoader
import com.ortiz.touchview.TouchImageView

import kotlinx.coroutines.delay

suspend fun ProfilePhotosFragment.showLoadedPic(container: ImageLoader.ImageContainer,
                                                fragment: ProfilePhotosFragment,
                                                img: ImageView) {
    delay(200)
    // Nothing happens when the container has no bitmap yet or the view binding is already gone.
    if (container.getBitmap() != null && fragment._binding != null) {
        img.setImageBitmap(container.getBitmap())
        fragment.binding.pbLoading.visibility = View.GONE
        if (img is TouchImageView) {
            img.updateWatermark()
        }
        if(fragment.memberId != fragment.auth.memberId &&
            fragment.photoType == Globals.PhotoType.EPHEMERAL_PHOTO) {
            fragment._binding?.layoutTimer?.visibility = View.VISIBLE
            // The progress values are set before the countdown starts.
            fragment.setProgressBarValues()
            fragment.startCountDownTimer()
        }
    }
}
