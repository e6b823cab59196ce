/*
 * Makes the same visibility switch as SentAudioFailureUi for a sent message: failure layout
 * visible, waveform and progress indicator INVISIBLE, so the row keeps its size.
 */
package com.velsavo.BiggerCity.adapters

import android.view.View
import com.velsavo.BiggerCity.adapters.EnoteThreadAdapter.MessageSentViewHolder

class SentAudioFailureUiFromRequest2(
    private val holder: MessageSentViewHolder
) {
    operator suspend fun invoke() {
        holder.binding.layoutAudioFailed.visibility = View.VISIBLE
        holder.binding.layoutWaveform.visibility = View.INVISIBLE
        holder.binding.pbLoadingAudio.visibility = View.INVISIBLE
    }

}
