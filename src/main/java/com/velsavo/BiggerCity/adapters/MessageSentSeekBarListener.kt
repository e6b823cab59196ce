/*
 * Handles scrubbing on the waveform seek bar of a sent audio message. It turns the bar's
 * percentage into a playback time on the first media item. It then builds that file's URL and
 * passes it to the adapter's play/pause update and to the host's progress update.
 */
package com.velsavo.BiggerCity.adapters

import com.velsavo.BiggerCity.enotes.EnoteThreadItem
import com.masoudss.lib.SeekBarOnProgressChanged
import com.masoudss.lib.WaveformSeekBar
import com.velsavo.BiggerCity.volley.VolleyRestClient

internal class MessageSentSeekBarListener(private val currentItem: EnoteThreadItem, private val adapter: EnoteThreadAdapter) : SeekBarOnProgressChanged {
    override fun onProgressChanged(waveformSeekBar: WaveformSeekBar, progress: Float, fromUser: Boolean) {
        // Only drags made by the user are handled. Progress set by code is ignored.
        if (fromUser) {
            val audioFilePath: String
            // Percent becomes time. Example: a progress of 50 with a 120-unit duration stores 60.
            currentItem.media!![0].audioProgress = progress / 100 * currentItem.media!![0].mediaDuration
            // A positive `groupId` selects the group audio folder. Zero or a negative value
            // selects the enote audio folder.
            if (currentItem.groupId > 0) {
                audioFilePath = VolleyRestClient.mediaUrl("prot/groups_audio/") + currentItem.media!![0].filename
            } else {
                audioFilePath = VolleyRestClient.mediaUrl("prot/enotes_audio/") + currentItem.media!![0].filename
            }
            adapter.updateAudioPlayPause(audioFilePath, false)
            adapter.iEnoteThreadAdapter.updateAudioProgress(audioFilePath, progress)
        }
    }

}
