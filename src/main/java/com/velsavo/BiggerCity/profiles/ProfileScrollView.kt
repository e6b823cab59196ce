/*
 * ScrollView that forwards scroll changes to a listener, detects when scrolling has stopped, and
 * records touch and fling state for callers. startScrollerTask stores the current scrollY and
 * posts a check every 100 ms. Each check compares the new position with the stored one and
 * re-posts until they match, then calls onScrollStopped once. fling sets isFling, which stays true
 * until a caller invokes resetFling. On each ACTION_DOWN the touch y and the scroll position are
 * saved for callers to compare against.
 */
package com.velsavo.BiggerCity.profiles

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

class ProfileScrollView : ScrollView {
    companion object {
        private val LOG_TAG = "ProfileScrollView"
    }

    private var mOnScrollViewListener: OnScrollViewListener? = null
    private var onScrollStoppedListener: OnScrollStoppedListener? = null
    private var scrollerTask: Runnable? = null
    private var initialPosition: Int = 0
    private val newCheck = 100
    val MAX_VELOCITY_Y = 3000
    var startPosition = 0
        private set
    var startY = 0
        private set
    var isFling = false

    /**
     * Every constructor calls this so that scrollerTask exists before startScrollerTask posts it.
     */
    private fun setUpRunnable() {
        scrollerTask = Runnable {
            val newPosition: Int = scrollY
            // Example: the stored value is 300 and scrollY is 420 after 100 ms, so 420 is stored
            // and checked again. If it is still 420, the difference is zero and the listener
            // fires.
            if (initialPosition - newPosition == 0) { //has stopped
                onScrollStoppedListener?.onScrollStopped()
            } else {
                initialPosition = scrollY
                this@ProfileScrollView.postDelayed(
                    scrollerTask,
                    newCheck.toLong()
                )
            }
        }
    }

    constructor(context: Context?) : super(context) {
        setUpRunnable()
    }

    constructor( context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        setUpRunnable()
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        setUpRunnable()
    }

    fun setOnScrollStoppedListener(listener: OnScrollStoppedListener?) {
        onScrollStoppedListener = listener
    }

    fun setOnScrollViewListener(l: OnScrollViewListener?) {
        mOnScrollViewListener = l
    }

    fun startScrollerTask() {
        initialPosition = scrollY
        this@ProfileScrollView.postDelayed(
            scrollerTask,
            newCheck.toLong()
        )
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        // The listener sees each change before the ScrollView's own handling runs.
        mOnScrollViewListener?.onScrollChanged(this, l, t, oldl, oldt)
        super.onScrollChanged(l, t, oldl, oldt)
    }

    interface OnScrollViewListener {
        /**
         * Called when the scroll position of this view changes.
         *
         * @param v The view whose scroll position has changed
         * @param l The current horizontal scroll origin.
         * @param t The current vertical scroll origin.
         * @param oldl Previous horizontal scroll origin.
         * @param oldt Previous vertical scroll origin.
         */
        fun onScrollChanged(v: ProfileScrollView, l: Int, t: Int, oldl: Int, oldt: Int)
    }

    interface OnScrollStoppedListener {
        fun onScrollStopped()
    }

    fun resetFling() {
        // After 500 ms, clears isFling and re-enables the view in case a caller disabled it during
        // the fling.
        this@ProfileScrollView.postDelayed(
            {
                isFling = false
                this@ProfileScrollView.isEnabled = true
            },
            500L
        )
    }

    override fun fling(velocityY: Int) {
        isFling = true
        super.fling(velocityY)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            startY = ev.y.toInt()
            startPosition = this.scrollY
        }
        // Only observes the event; whether to intercept stays ScrollView's decision.
        return super.onInterceptTouchEvent(ev)
    }
}
