/*
 * Makes the same visibility switch as ReceivedAudioFailureUi for a received message: failure
 * layout visible, waveform and progress indicator INVISIBLE, so the row keeps its size.
 */
package com.velsavo.BiggerCity.adapters

import android.view.View
import com.velsavo.BiggerCity.adapters.EnoteThreadAdapter.MessageReceivedViewHolder

class ReceivedAudioFailureUiFromRequest2(
    private val holder: MessageReceivedViewHolder
) {
    operator suspend fun invoke() {
        holder.binding.layoutAudioFailed.visibility = View.VISIBLE
        holder.binding.layoutWaveform.visibility = View.INVISIBLE
        holder.binding.pbLoadingAudio.visibility = View.INVISIBLE
    }

}
