/*
 * CardView that limits its measured width to 605dp by passing a narrower width spec to CardView's
 * own measuring; the constructors just forward to CardView.
 */
package com.velsavo.BiggerCity.reactions

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import com.velsavo.BiggerCity.utils.Utilities

class ReactionCardView : CardView {

    // caps the card width at 605dp when the available width is larger
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var maxWidth = Utilities.dpToPx(605)
        val measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
        // The cap applies only when 1 <= maxWidth < spec size; e.g. with maxWidth 900px and 1200px
        // available it measures against 900px, keeping the original mode, while a spec size of 0
        // stays uncapped.
        if (maxWidth in 1 until measuredWidth) {
            val widthMode = MeasureSpec.getMode(widthMeasureSpec)
            val constrainedWidth = MeasureSpec.makeMeasureSpec(maxWidth, widthMode)
            super.onMeasure(constrainedWidth, heightMeasureSpec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )
}
