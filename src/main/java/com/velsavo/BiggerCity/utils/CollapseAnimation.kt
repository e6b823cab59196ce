/*
 * Shrinks a view's height linearly from a starting height to zero over the animation's duration.
 * On the last frame it sets the view to GONE rather than height 0, so the view stops taking layout
 * space.
 */
package com.velsavo.BiggerCity.utils

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

class CollapseAnimation(
        private val view: View,
        private val initialHeight: Int
) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        if (interpolatedTime == 1f) {
            view.visibility = View.GONE
        } else {
            val layoutParams = view.layoutParams
            // Example: an initialHeight of 200 at an interpolatedTime of 0.25 gives 200 - 50 =
            // 150.
            layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()

            view.requestLayout()
        }
    }

    /**
     * Returning true tells the framework that this animation changes the view's bounds.
     */
    override fun willChangeBounds(): Boolean {
        return true
    }
}
