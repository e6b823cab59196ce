/*
 * Sizes photo cells in a received message's grid: two or more photos take 6 spans each, and a
 * single photo takes 12; photos must be non-null.
 */
package com.velsavo.BiggerCity.adapters

import androidx.recyclerview.widget.GridLayoutManager

import com.velsavo.BiggerCity.enotes.EnoteThreadItem

class ReceivedPhotoSpanSizeLookup(private val currentItem: EnoteThreadItem) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
            return if (currentItem.photos!!.size > 1) 6 else 12
    }
}
