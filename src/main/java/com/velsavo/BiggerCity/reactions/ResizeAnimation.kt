/*
 * Animates up to five reaction images by resizing each marked slot linearly from its start size to
 * its target size, setting width and height to the same value every frame. The constructor copies
 * the given arrays only when both have exactly five entries; otherwise every slot stays null and
 * nothing is resized. updateViewAtIndex must mark a slot before the animation runs, and unmarked
 * slots are left alone.
 */
package com.velsavo.BiggerCity.reactions

import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageView
import android.widget.TextView

class ResizeAnimation(reactionImages: Array<ImageView?>, reactionText: Array<TextView?>) : Animation() {
    private val reactionImages: Array<ImageView?> = arrayOfNulls(5)
    private val reactionText: Array<TextView?> = arrayOfNulls(5)
    private val updateLayout = booleanArrayOf(false, false, false, false, false)
    private val targetHeight = IntArray(5)
    private val startHeight = IntArray(5)
    fun updateViewAtIndex(index: Int, targetHeight: Int, startHeight: Int) {
        if (index < reactionImages.size) {
            updateLayout[index] = true
            this.targetHeight[index] = targetHeight
            this.startHeight[index] = startHeight
        }
    }

    override fun willChangeBounds(): Boolean {
        return false
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        if (updateLayout[0]) reactionImages[0]?.animate()?.scaleX(1f)
        for (i in reactionImages.indices) {
            if (updateLayout[i] && reactionImages[i] != null) {
                // Linear interpolation, e.g. start 40, target 80 at interpolatedTime 0.5 gives 40
                // + 40 * 0.5 = 60 for both width and height.
                val newHeight = (startHeight[i] + (targetHeight[i] - startHeight[i]) * interpolatedTime).toInt()
                reactionImages[i]!!.layoutParams.height = newHeight
                reactionImages[i]!!.layoutParams.width = newHeight
                reactionImages[i]!!.requestLayout()
                if (i == 0) reactionText[i]?.requestLayout()
            }
        }
    }

    init {
        if (reactionImages.size == this.reactionImages.size && reactionText.size == this.reactionText.size) {
            for (i in reactionImages.indices) {
                this.reactionImages[i] = reactionImages[i]
                this.reactionText[i] = reactionText[i]
                updateLayout[i] = false
            }
        }
    }
}
