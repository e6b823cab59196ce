package com.velsavo.BiggerCity.citizens

import android.content.Context
import android.util.AttributeSet
import com.velsavo.BiggerCity.utils.FadeInNetworkImageView

/**
 * A grid cell's network image: as tall as the column is wide, whatever the span count.
 */
class DynamicImageView : FadeInNetworkImageView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
