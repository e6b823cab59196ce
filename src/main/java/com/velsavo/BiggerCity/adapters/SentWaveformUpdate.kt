/*
 * Wraps the sent holder's waveform refresh in a suspend invoke, so a coroutine can redraw the
 * waveform views from the item.
 */
package com.velsavo.BiggerCity.adapters

import com.velsavo.BiggerCity.adapters.EnoteThreadAdapter.MessageSentViewHolder
import com.velsavo.BiggerCity.enotes.EnoteThreadItem

class SentWaveformUpdate(private val holder: MessageSentViewHolder, private val currentItem: EnoteThreadItem) {
    operator suspend fun invoke() {
        holder.updateWaveformViews(currentItem)
    }
}
