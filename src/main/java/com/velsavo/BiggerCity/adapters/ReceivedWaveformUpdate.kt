/*
 * Wraps the holder's waveform refresh in a suspend invoke, so a coroutine can redraw a received
 * message's waveform views from the item.
 */
package com.velsavo.BiggerCity.adapters

import com.velsavo.BiggerCity.adapters.EnoteThreadAdapter.MessageReceivedViewHolder
import com.velsavo.BiggerCity.enotes.EnoteThreadItem

class ReceivedWaveformUpdate(private val holder: MessageReceivedViewHolder, private val currentItem: EnoteThreadItem) {
    operator suspend fun invoke() {
        holder.updateWaveformViews(currentItem)
    }
}
