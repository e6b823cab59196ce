/*
 * Switches a received message's audio row to its failed state: the failure layout appears, and the
 * waveform and loading indicator are hidden while keeping their space.
 */
package com.velsavo.BiggerCity.adapters

import android.view.View
import com.velsavo.BiggerCity.adapters.EnoteThreadAdapter.MessageReceivedViewHolder

class ReceivedAudioFailureUi(private val holder: MessageReceivedViewHolder) {
    operator suspend fun invoke() {
        holder.binding.layoutAudioFailed.visibility = View.VISIBLE
        holder.binding.layoutWaveform.visibility = View.INVISIBLE
        holder.binding.pbLoadingAudio.visibility = View.INVISIBLE
    }
}
