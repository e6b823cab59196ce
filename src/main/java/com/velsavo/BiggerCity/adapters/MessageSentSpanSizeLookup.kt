package com.velsavo.BiggerCity.adapters

import androidx.recyclerview.widget.GridLayoutManager

import com.velsavo.BiggerCity.enotes.EnoteThreadItem

class MessageSentSpanSizeLookup(private val currentItem: EnoteThreadItem): GridLayoutManager.SpanSizeLookup(){
    override fun getSpanSize(position: Int): Int {
        // Several photos share a row; a single photo takes the full width
        return if (currentItem.photos!!.size > 1) {
            6
        } else {
            12
        }

    }
}
