/*
 * Handles drags on a received audio message's waveform seek bar. It turns the percent position
 * into the item's stored audio progress, builds the clip's media URL, and then tells the adapter
 * and its host about the new position.
 */
package com.velsavo.BiggerCity.adapters

import com.velsavo.BiggerCity.enotes.EnoteThreadItem
import com.masoudss.lib.SeekBarOnProgressChanged
import com.masoudss.lib.WaveformSeekBar
import com.velsavo.BiggerCity.volley.VolleyRestClient

class ReceivedAudioSeekListener(
    private val currentItem: EnoteThreadItem,
    private val adapter: EnoteThreadAdapter
) : SeekBarOnProgressChanged {
    override fun onProgressChanged(
        waveformSeekBar: WaveformSeekBar,
        progress: Float,
        fromUser: Boolean
    ) {
        // Only user drags count; progress changes set by code are ignored here.
        if (fromUser) {
            // Progress arrives as a percentage of the duration: 25 on a clip with mediaDuration 40
            // stores 10.
            currentItem.media!![0].audioProgress = progress / 100 * currentItem.media!![0].mediaDuration
            // Group messages (groupId above 0) read from the groups_audio path, and all others
            // from enotes_audio.
            val audioUrl = if (currentItem.groupId > 0) {
                VolleyRestClient.mediaUrl("prot/groups_audio/${currentItem.media!![0].filename}")
            } else {
                VolleyRestClient.mediaUrl("prot/enotes_audio/${currentItem.media!![0].filename}")
            }
            // The adapter is updated with false for this URL first, then the host receives the raw
            // percent value, not the converted progress.
            adapter.updateAudioPlayPause(audioUrl, false)
            adapter.iEnoteThreadAdapter.updateAudioProgress(audioUrl, progress)
        }
    }
}
