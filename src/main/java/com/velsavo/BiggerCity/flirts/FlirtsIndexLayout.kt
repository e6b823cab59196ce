/*
 * Draws its children clipped to a rounded outline whose top-left corner stays square, by
 * compositing them through an alpha mask. Each frame, draw() renders the children into a fresh
 * offscreen bitmap and erases that bitmap wherever the mask is opaque. It then copies the result
 * onto the real canvas. createMask() builds the mask, which is cached in maskBitmap until the
 * view's size changes.
 */
package com.velsavo.BiggerCity.flirts

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout

class FlirtsIndexLayout : FrameLayout {
    private var cornerRadius = 0f
    private var maskPaint: Paint? = null
    private var paint: Paint? = null
    /**
     * Cached ALPHA_8 mask; it is null until the first draw and is rebuilt whenever the view's
     * width or height no longer matches it.
     */
    private var maskBitmap: Bitmap? = null

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs, defStyle)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        val metrics = context.resources.displayMetrics
        cornerRadius =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width.toFloat(), metrics)
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        maskPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        maskPaint!!.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        // Turns off the will-not-draw flag that a ViewGroup normally has, so that the overridden
        // draw() runs and the masking happens.
        setWillNotDraw(false)
    }

    // Render the children offscreen, erase the area covered by the mask, then draw the result
    override fun draw(canvas: Canvas) {
        val offscreenBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val offscreenCanvas = Canvas(offscreenBitmap)
        super.draw(offscreenCanvas)
        // The mask is built at the current size and reused for later frames of the same size.
        if (maskBitmap == null || maskBitmap!!.width != width || maskBitmap!!.height != height) {
            maskBitmap = createMask(width, height)
        }
        // With CLEAR, each opaque mask pixel wipes the matching child pixel, while transparent
        // mask pixels leave the children untouched.
        offscreenCanvas.drawBitmap(maskBitmap!!, 0f, 0f, maskPaint)
        canvas.drawBitmap(offscreenBitmap, 0f, 0f, paint)
    }

    private fun createMask(width: Int, height: Int): Bitmap {
        val mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8)
        val canvas = Canvas(mask)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.WHITE
        canvas.drawRect(
            0f,
            0f,
            width.toFloat(),
            height.toFloat(),
            paint
        ) // draw white creates opaque mask
        // From here on, every shape drawn punches a transparent hole in the mask, marking an area
        // where the children remain visible.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, width.toFloat(), width.toFloat(), paint)
        // The top-left square is also cleared, so that corner is not rounded; for a 200x100 view
        // the square is 100x100, which covers the whole left half of the height.
        canvas.drawRect(0f, 0f, (width / 2).toFloat(), (width / 2).toFloat(), paint)
        return mask
    }
}
