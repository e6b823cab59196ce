/*
 * getItemOffsets and onDraw use the same test, adapter position below itemCount − 1, so the space
 * reserved under an item and the line drawn in it match. A null drawable turns both off.
 */
package com.velsavo.BiggerCity.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the divider under every item but the last, starting leftOffset dp in from the list's left
 * padding, and leaves room for it below each item.
 */
class DividerItemDecoration(context: Context?, private val divider: Drawable?, leftOffset: Int) :
    RecyclerView.ItemDecoration() {

    /**
     * leftOffset is in dp: at density 2, 16 becomes 32 px. Without a context, one dp counts as one
     * pixel.
     */
    private val leftOffsetPx = ((context?.resources?.displayMetrics?.density ?: 1f) * leftOffset).toInt()

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val drawable = divider ?: return
        val left = parent.paddingLeft + leftOffsetPx
        val right = parent.width - parent.paddingRight
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The last item gets no line, the same rule that keeps getItemOffsets from reserving
            // space for it.
            if (parent.getChildAdapterPosition(child) >= (parent.adapter?.itemCount ?: 0) - 1) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            // The line starts below the child's bottom margin and follows translationY, so it
            // moves with items while they animate.
            val top = child.bottom + params.bottomMargin + Math.round(child.translationY)
            drawable.setBounds(left, top, right, top + drawable.intrinsicHeight)
            drawable.draw(c)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val drawable = divider ?: return
        if (parent.getChildAdapterPosition(view) < (parent.adapter?.itemCount ?: 0) - 1) {
            outRect.set(0, 0, 0, drawable.intrinsicHeight)
        }
    }
}
