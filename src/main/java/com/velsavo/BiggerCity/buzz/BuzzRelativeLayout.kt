/*
 * RelativeLayout that can claim a touch gesture for itself instead of passing it on to its
 * children; each of the four constructors simply forwards to the matching RelativeLayout
 * constructor.
 */
package com.velsavo.BiggerCity.buzz

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

@Suppress("unused", "UNUSED_PARAMETER")
class BuzzRelativeLayout : RelativeLayout {

    /**
     * Starts false, so children get touches by default; it is read on every intercept check, so
     * changing it affects the events that follow.
     */
    var interceptEvents = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    // when set, touch events are kept from reaching the child views
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return interceptEvents
    }
}
