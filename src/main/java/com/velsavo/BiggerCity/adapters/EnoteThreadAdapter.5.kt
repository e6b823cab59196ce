package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.EnoteMessageReceivedBinding
import com.velsavo.BiggerCity.databinding.EnoteMessageSentBinding
import com.velsavo.BiggerCity.enotes.EnoteThreadItem
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.volley.AudioRequest
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import java.io.File
import java.io.FileOutputStream
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import linc.com.amplituda.Amplituda
import linc.com.amplituda.AmplitudaResult
import linc.com.amplituda.Cache

class EnoteThreadAdapter(
    private val context: Context,
    private val mData: MutableList<EnoteThreadItem>
) :
    RecyclerView.Adapter<EnoteThreadAdapter.ThreadViewHolder>() {


    open inner class ThreadViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    inner class MessageReceivedViewHolder internal constructor(
        itemView: View,
        val binding: EnoteMessageReceivedBinding
    ) : ThreadViewHolder(itemView) {

        var photoType = Globals.PhotoType.ENOTE_PHOTO
        var enoteThreadItem = EnoteThreadItem()
        var memberId: Int = 0

        private fun handleDataClick(
            mReceivedObject: EnoteThreadItem,
            position: Int,
            view: View
        ) {
            // A tap while the reaction view is showing only hides it and opens nothing.
            if (iEnoteThreadAdapter.isReactionViewVisible()) {
                iEnoteThreadAdapter.hideReactionView()
                return
            }
            var pos = position
            var type =
                if (mReceivedObject.groupId > 0) Globals.PhotoType.ENOTE_GROUP_PHOTO else Globals.PhotoType.ENOTE_PHOTO
            var media = ArrayList<ProfileMediaModel>()
            // A failed send offers a resend. Media stays empty, so no viewer opens.
            if (mData[position].sendingFailed) {
                iEnoteThreadAdapter.displayResendMessageAlert(mData[position], position)
                media = ArrayList()
            } else if (mData[position].msgType == 15) {
                type = Globals.PhotoType.EPHEMERAL_PHOTO
                val photo = ProfileMediaModel()
                photo.filename = mReceivedObject.enoteId.toString()
                media.add(photo)
                // The viewer gets a single entry named after the enoteId. pos is moved to the
                // mData index whose enoteId matches the tapped view's tag, and displayPhoto reads
                // frMemberId from that index.
                for (i in mData.indices) {
                    if (mData[i].enoteId == view.tag && mData[i].enoteId > 0) {
                        pos = i
                        break
                    }
                }
            } else {
                for (i in mData.indices) {
                    // This builds one media list from the whole thread, in thread order. It skips
                    // msgTypes 6, 7, 13, 14 and 15 and any item whose enoteId is not positive.
                    if (mData[i].msgType != 6 && mData[i].msgType != 15 && mData[i].msgType != 7 && mData[i].msgType != 13 && mData[i].msgType != 14 && mData[i].media != null && mData[i].enoteId > 0) {
                        for (j in mData[i].media!!.indices) {
                            val photo = ProfileMediaModel()
                            photo.mediaId = 0
                            photo.filename = mData[i].media!![j].filename
                            photo.token = mData[i].media!![j].token
                            media.add(photo)
                        }
                    }
                    // The tapped item is matched by enoteId or by sendingTime, but it still needs
                    // a positive enoteId. Collection goes on after a match, so later items are
                    // still added to the list.
                    if (((mData[i].enoteId == view.tag || mData[i].sendingTime == view.tag)) && mData[i].enoteId > 0) {
                        // A tapped msgType 6 opens its first media coordinates in a map app.
                        // Clearing media and breaking stops the photo viewer from opening.
                        if (mReceivedObject.msgType == 6 && mReceivedObject.media != null) {
                            val latitude: Double = mReceivedObject.media!![0].geo.latitude
                            val longitude: Double = mReceivedObject.media!![0].geo.longitude
                            val geoUri =
                                "https://maps.google.com/maps?q=loc:$latitude,$longitude (${mReceivedObject.frUsername})"
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(geoUri))
                            context.startActivity(intent)
                            media = ArrayList()
                            break
                        }
                        // A tapped msgType 7 hands its first media url to mediaClicked instead of
                        // the viewer.
                        if (mReceivedObject.msgType == 7 && mReceivedObject.media != null) {
                            mediaClicked(mReceivedObject.media!![0].url)
                            media = ArrayList()
                            break
                        }
                        // pos is the index of the last media entry collected so far, which is the
                        // tapped item's last photo. For example, with 3 earlier photos plus 2 in
                        // the tapped item, the size is 5 and pos is 4.
                        pos = if (media.isNotEmpty()) media.size - 1 else media.size
                        type =
                            if (mReceivedObject.groupId > 0) Globals.PhotoType.ENOTE_GROUP_PHOTO else Globals.PhotoType.ENOTE_PHOTO
                    }
                }
            }
            // An empty list means another path handled the tap, so nothing is shown.
            if (media.isNotEmpty()) iEnoteThreadAdapter.displayPhoto(
                type,
                "",
                mData[pos].frMemberId,
                pos,
                disableScrollbar = false,
                openChat = false,
                media,
                null
            )
        }
    }


    inner class MessageSentViewHolder(private val binding: EnoteMessageSentBinding) :
        ThreadViewHolder(binding.root) {
        private var memberId: Int = 0
        internal val ivAdPhoto = binding.ivAdPhoto
        private val tvMessage = binding.tvMessage
        private val layoutAudio = binding.layoutAudio
        private val tvTime = binding.tvTime
        private val recyclerPhotos = binding.recyclerPhotos
        private val ivAnimatedPhoto = binding.ivAnimatedPhoto
        private var photoType = Globals.PhotoType.ENOTE_PHOTO
        private var enoteThreadItem: EnoteThreadItem = EnoteThreadItem()
        internal val layoutMessage = binding.layoutMessage

        private fun getFormattedTime(time: Float): String {
            val timeInMillis = time.toInt()
            // Example: 125000 ms gives minutes 125000/60000%60 = 2 and seconds 125000/1000%60 = 5,
            // shown as "02:05". Minutes wrap at 60, so 3600000 ms shows "00:00".
            val seconds = timeInMillis / 1000 % 60

            return String.format("%02d:%02d", timeInMillis / 60000 % 60, seconds)
        }

        private fun cacheAudioFile(currentItem: EnoteThreadItem) {
            if (currentItem.sendingFailed) {
                // A failed send has no server copy. The filename is taken from the last non-empty
                // segment of the local path, so "/x/y/clip.m4a/" gives "clip.m4a".
                val sendingAudioPath = URI(currentItem!!.media!![0].filePath).path
                val sendingAudioPathArray = sendingAudioPath.split("/".toRegex())
                val sendingAudioFilename =
                    sendingAudioPathArray.dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                if (sendingAudioFilename.isNotEmpty()) currentItem!!.media!![0].filename =
                    sendingAudioFilename[sendingAudioFilename.size - 1]
                updateWaveformViews(currentItem!!)
            } else {
                // With no filename there is nothing to fetch, and the loading views are left as
                // they are.
                if (currentItem!!.media!![0].filename.isEmpty()) return
                val url: String =
                    if (currentItem.groupId > 0) ("https://cdn.media-host.example/media/prot/groups_audio/" + currentItem!!.media!![0].filename)
                    else ("https://cdn.media-host.example/media/prot/enotes_audio/" + currentItem!!.media!![0].filename)
                val params = java.util.HashMap<String, String>()
                val token = currentItem.media!![0].token
                var imageRequest = AudioRequest(Request.Method.GET,
                    url,
                    token,
                    Response.Listener { response ->
                        if (response != null) {
                            try {
                                val cacheFile = File(context.cacheDir, currentItem.media!![0].filename)
                                // The canonical path must sit directly inside cacheDir. A filename
                                // that resolves outside it, for example through "..", throws and
                                // ends in the failed layout.
                                if (!cacheFile.canonicalPath.startsWith(context.cacheDir.canonicalPath + File.separator)) {
                                    throw IllegalArgumentException("Invalid audio filename")
                                }
                                currentItem.media!![0].filePath =
                                    context.cacheDir.toString() + "/" + currentItem.media!![0].filename
                                val fo = FileOutputStream(currentItem.media!![0].filePath)
                                fo.write(response)
                                fo.close()

                                // View changes after the write are posted to the Main dispatcher.
                                CoroutineScope(Dispatchers.Main).launch {
                                    updateWaveformViews(currentItem)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                CoroutineScope(Dispatchers.Main).launch {
                                    binding.layoutAudioFailed.visibility = View.VISIBLE
                                    binding.layoutWaveform.visibility = View.INVISIBLE
                                    binding.pbLoadingAudio.visibility = View.INVISIBLE
                                }
                            }
                        }
                    },
                    Response.ErrorListener { error ->
                        error.printStackTrace()
                        CoroutineScope(Dispatchers.Main).launch {
                            binding.layoutAudioFailed.visibility = View.VISIBLE
                            binding.layoutWaveform.visibility = View.INVISIBLE
                            binding.pbLoadingAudio.visibility = View.INVISIBLE
                        }
                    }, params)
                BiggerCitySingleton.getInstance(context).addToRequestQueue(imageRequest)
            }
        }

        fun updateWaveformViews(currentItem: EnoteThreadItem) {
            // Missing media, an empty local path or a ".webm" filename goes straight to the failed
            // layout, and no decode is attempted.
            if (currentItem.media == null || currentItem.media!!.isEmpty() || currentItem.media!![0].filePath.isEmpty() || currentItem.media!![0].filename.endsWith(
                    ".webm"
                )
            ) {
                binding.layoutAudioFailed.visibility = View.VISIBLE
                binding.layoutWaveform.visibility = View.INVISIBLE
                binding.pbLoadingAudio.visibility = View.INVISIBLE
                return
            }

            val audioFile = File(currentItem.media!![0].filePath)
            // The file is downloaded only when the seek bar has no samples and the file is not on
            // disk. Otherwise the local file is decoded.
            if (binding.waveformSeekBar.sample.isNullOrEmpty() && !audioFile.exists()) {
                cacheAudioFile(currentItem)
            } else {
                // get() blocks the calling thread until the audio has been processed.
                val result =
                    Amplituda(context).processAudio(audioFile, Cache.withParams(3))
                        .get()
                val amplitudes = result.amplitudesAsList()
                val sample = amplitudes.toIntArray()
                // No amplitudes means the audio could not be drawn, so the failed layout is shown.
                if (sample.isEmpty()) {
                    binding.layoutAudioFailed.visibility = View.VISIBLE
                    binding.layoutWaveform.visibility = View.INVISIBLE
                    binding.pbLoadingAudio.visibility = View.INVISIBLE
                } else {
                    currentItem.media!![0].mediaDuration =
                        result.getAudioDuration(AmplitudaResult.DurationUnit.MILLIS)
                    binding.waveformSeekBar.setSampleFrom(sample)
                    // Progress is a percentage, computed as float division. For example, 1500 ms
                    // played of 6000 ms gives 25.
                    binding.waveformSeekBar.progress =
                        (currentItem.media!![0].audioProgress / currentItem.media!![0].mediaDuration) * 100
                    binding.layoutAudioFailed.visibility = View.INVISIBLE
                    binding.layoutWaveform.visibility = View.VISIBLE
                    binding.pbLoadingAudio.visibility = View.INVISIBLE

                    // update the view based on the audio status currently playing
                    // Check if the current audio is the one that's playing and change corresponding audio drawable
                    if (currentItem.media != null && currentItem.media!!.isNotEmpty() && iEnoteThreadAdapter.getPlayingAudioUrl()
                            .contains(
                                currentItem.media!![0].filename
                            )
                    ) {
                        binding.tvTimestamp.text = getFormattedTime(currentItem.media!![0].audioProgress)
                        binding.ivPlayPause.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_pause_large
                            )
                        )
                    } else if (currentItem.media != null && currentItem.media!!.isNotEmpty()) {
                        binding.tvTimestamp.text = getFormattedTime(currentItem.media!![0].mediaDuration.toFloat())
                        binding.ivPlayPause.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_play_large
                            )
                        )
                    }
                }

            }
        }

        init {

            // The message layout starts with zero padding on every side as each holder is built.
            layoutMessage.setPadding(0, 0, 0, 0)
        }
    }

}
