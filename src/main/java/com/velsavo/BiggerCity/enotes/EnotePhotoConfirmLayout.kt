/*
 * Builds, in code, a square image preview with a "send ephemeral" switch under it and an
 * indeterminate progress bar placed in the switch's band. Nothing exists until createViews() is
 * called, and it should run only once, since each call adds new children. The image's height
 * follows its width and ends at the switch's top. A layout transition animates children appearing
 * and disappearing, so callers can swap the progress bar and the switch smoothly.
 */
package com.velsavo.BiggerCity.enotes

import android.animation.LayoutTransition
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.switchmaterial.SwitchMaterial
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.ViewIdGenerator

class EnotePhotoConfirmLayout(context: Context) : ConstraintLayout(context) {

    /**
     * These stay null until createViews() runs, so callers must invoke it before touching them.
     */
    var ivPreview: ImageView? = null
    var pbLoading: ProgressBar? = null
    var swDisappearing: SwitchMaterial? = null

    fun createViews() {
        ivPreview = ImageView(context)
        ivPreview!!.id = ViewIdGenerator.generateViewId()
        ivPreview!!.scaleType = ImageView.ScaleType.CENTER_CROP
        val layoutTransition = LayoutTransition()
        // Only appear and disappear changes are animated; size changes of siblings happen at once.
        layoutTransition.disableTransitionType(LayoutTransition.CHANGING)
        this.layoutTransition = layoutTransition

        swDisappearing = SwitchMaterial(context)
        // INVISIBLE rather than GONE keeps the switch's height, so the image and the progress bar
        // have a fixed edge to attach to.
        swDisappearing!!.visibility = View.INVISIBLE
        swDisappearing!!.text = Utilities.getLocalizedString(context, R.string.send_ephemeral)
        swDisappearing!!.id = ViewIdGenerator.generateViewId()

        addView(ivPreview)
        addView(swDisappearing)

        // The cast holds because addView gave the image ConstraintLayout's default params.
        val ivLayoutParams = ivPreview!!.layoutParams as LayoutParams
        ivLayoutParams.width = LayoutParams.MATCH_PARENT
        ivLayoutParams.height = LayoutParams.MATCH_CONSTRAINT
        ivLayoutParams.topToTop = LayoutParams.PARENT_ID
        ivLayoutParams.bottomToTop = swDisappearing!!.id
        ivLayoutParams.startToStart = LayoutParams.PARENT_ID
        ivLayoutParams.endToEnd = LayoutParams.PARENT_ID
        // With MATCH_CONSTRAINT height and ratio 1:1 the height equals the width, e.g. 360px wide
        // gives 360px tall.
        ivLayoutParams.dimensionRatio = "1:1"
        ivPreview!!.layoutParams = ivLayoutParams

        val swLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        swLayoutParams.bottomToBottom = LayoutParams.PARENT_ID

        swDisappearing!!.layoutParams = swLayoutParams
        swDisappearing!!.setPadding(Utilities.dpToPx(16), Utilities.dpToPx(16), Utilities.dpToPx(16), Utilities.dpToPx(0))

        pbLoading = ProgressBar(context)
        pbLoading!!.visibility = View.VISIBLE
        pbLoading!!.isIndeterminate = true

        val pbLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // Top at the image's bottom and bottom, start and end on the switch centre the bar over
        // the switch's area.
        pbLayoutParams.bottomToBottom = swDisappearing!!.id
        pbLayoutParams.topToBottom = ivPreview!!.id
        pbLayoutParams.startToStart = swDisappearing!!.id
        pbLayoutParams.endToEnd = swDisappearing!!.id

        pbLoading!!.layoutParams = pbLayoutParams
        pbLoading!!.setPadding(0, Utilities.dpToPx(16), 0, 0)

        addView(pbLoading)
    }

}
