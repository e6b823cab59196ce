package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.Response
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.EnoteMessageReceivedBinding
import com.velsavo.BiggerCity.enotes.EnoteThreadItem
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.AudioRequest
import com.velsavo.BiggerCity.volley.BiggerCitySingleton

import java.io.File
import java.io.FileOutputStream
import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import linc.com.amplituda.Amplituda
import linc.com.amplituda.AmplitudaResult
import linc.com.amplituda.Cache

class EnoteThreadAdapter(private val context: Context) : RecyclerView.Adapter<EnoteThreadAdapter.ThreadViewHolder>() {

    open inner class ThreadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Holder for received messages. It caches its views and loads audio waveforms and the sender
     * thumbnail.
     */
    inner class MessageReceivedViewHolder(private val binding: EnoteMessageReceivedBinding) : ThreadViewHolder(binding.root) {
        private var tvMessage: TextView = binding.tvMessage
        private var tvTime: TextView = binding.tvTime
        private var recyclerPhotos: RecyclerView = binding.recyclerPhotos
        internal var ivAdPhoto: ImageView = binding.ivAdPhoto
        private var ivAnimatedPhoto: ImageView = binding.ivAnimatedPhoto
        internal var layoutMessage: ConstraintLayout = binding.layoutMessage
        private var layoutAudio: ConstraintLayout = binding.layoutAudio
        private var photoType = Globals.PhotoType.ENOTE_PHOTO
        private var enoteThreadItem: EnoteThreadItem = EnoteThreadItem()

        init {
            layoutMessage.setPadding(0, 0, 0, 0)
        }

        /**
         * Input is in milliseconds. For example, 125000 gives "02:05". Minutes wrap at 60, so
         * hours are not shown.
         */
        private fun getFormattedTime(time: Float): String {
            return String.format(
                "%02d:%02d",
                (time.toInt() / (1000 * 60)) % 60,
                (time.toInt() / 1000) % 60
            )
        }

        private fun cacheAudioFile(currentItem: EnoteThreadItem) {
            // Group messages and enotes use different audio folders, chosen by groupId > 0. Only
            // the first media entry is fetched.
            val cdnSuffix = if (currentItem.groupId > 0) "https://cdn.app.example/media/prot/groups_audio/" + currentItem.media!!.get(0).filename
                else "https://cdn.app.example/media/prot/enotes_audio/" + currentItem.media!!.get(0).filename
            val params = HashMap<String, String>()
            val request = AudioRequest(
                Request.Method.GET,
                cdnSuffix,
                currentItem.media!!.get(0).token,
                Response.Listener { response ->
                    if (response != null) {
                        try {
                            val cacheDirPath = context.cacheDir.canonicalPath
                            val cacheFile = File(context.cacheDir, currentItem.media!!.get(0).filename)
                            // Canonical paths resolve any ".." in the filename, so a name that
                            // leads out of the cache directory fails here. The separator is
                            // appended so that a sibling directory sharing the prefix also fails.
                            // The throw lands in the catch below, which shows the failed-audio
                            // layout.
                            if (!cacheFile.canonicalPath.startsWith(cacheDirPath + File.separator)) {
                                throw SecurityException("Audio file name resolves outside the cache directory")
                            }
                            // Builds the same location as cacheFile, so the checked path and the
                            // written path match.
                            currentItem.media!!.get(0).filePath = context.cacheDir.toString() + "/" + currentItem.media!!.get(0).filename
                            val outputStream =
                                FileOutputStream(currentItem.media!!.get(0).filePath)
                            outputStream.write(response)
                            outputStream.close()
                            // View updates are posted to the main dispatcher.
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
                Response.ErrorListener { e ->
                    e.printStackTrace()
                    CoroutineScope(Dispatchers.Main).launch {
                        binding.layoutAudioFailed.visibility = View.VISIBLE
                        binding.layoutWaveform.visibility = View.INVISIBLE
                        binding.pbLoadingAudio.visibility = View.INVISIBLE
                    }
                },
                params
            )
            BiggerCitySingleton.getInstance(context).addToRequestQueue(request)
        }

        internal fun updateWaveformViews(currentItem: EnoteThreadItem) {
            // Missing media, an empty filePath or a ".webm" file goes straight to the failed state
            // without any download attempt.
            if (currentItem.media == null || currentItem.media!!.isEmpty() ||
                currentItem.media!!.get(0).filePath.isEmpty() ||
                currentItem.media!!.get(0).filename.endsWith(".webm")
            ) {
                binding.layoutAudioFailed.visibility = View.VISIBLE
                binding.layoutWaveform.visibility = View.INVISIBLE
                binding.pbLoadingAudio.visibility = View.INVISIBLE
            } else {
                val file = File(currentItem.media!!.get(0).filePath)
                // Downloads only when no samples are loaded and no cached file exists. After a
                // successful write the file exists, so the re-entry from the download callback
                // decodes it instead of downloading again.
                if (binding.waveformSeekBar.sample.isNullOrEmpty() && !file.exists()) {
                    //cache and wait for cached to be updated
                    cacheAudioFile(currentItem)
                } else {
                    // get() blocks until decoding finishes, so the code below sees the full
                    // amplitude list.
                    val result = Amplituda(context).processAudio(file, Cache.withParams(3)).get()
                    val samples: IntArray = result.amplitudesAsList().toIntArray()
                    if (samples.isEmpty()) {
                        //could not read
                        binding.layoutAudioFailed.visibility = View.VISIBLE
                        binding.layoutWaveform.visibility = View.INVISIBLE
                        binding.pbLoadingAudio.visibility = View.INVISIBLE
                    } else {
                        currentItem.media!!.get(0).mediaDuration = result.getAudioDuration(AmplitudaResult.DurationUnit.MILLIS)
                        binding.waveformSeekBar.setSampleFrom(samples)
                        // Progress is a percentage of the duration. For example, 3000 ms played of
                        // 12000 ms gives 25.
                        binding.waveformSeekBar.progress =
                            currentItem.media!!.get(0).audioProgress /
                                    currentItem.media!!.get(0).mediaDuration * 100
                        binding.layoutAudioFailed.visibility = View.INVISIBLE
                        binding.layoutWaveform.visibility = View.VISIBLE
                        binding.pbLoadingAudio.visibility = View.INVISIBLE
                        currentItem.media?.let { mediaList ->
                            if (mediaList.isNotEmpty()) {
                                // The clip that is playing shows its elapsed position and a pause
                                // icon. Every other clip shows its full duration and a play icon.
                                if (iEnoteThreadAdapter.playingAudioUrl.contains(mediaList[0].filename)) {
                                    binding.tvTimestamp.text = getFormattedTime(mediaList[0].audioProgress)
                                    binding.ivPlayPause.setImageDrawable(
                                        ContextCompat.getDrawable(context, R.drawable.ic_pause_large)
                                    )
                                } else {
                                    binding.tvTimestamp.text = getFormattedTime(mediaList[0].mediaDuration.toFloat())
                                    binding.ivPlayPause.setImageDrawable(
                                        ContextCompat.getDrawable(context, R.drawable.ic_play_large)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        private fun loadProfilePic(photoLocation: String) {
            binding.ivIndexPhoto.setDefaultImageResId(R.drawable.no_photo_52)
            val bitmap = BitmapFactory.decodeResource(
                context.resources,
                R.drawable.no_photo_52
            )
            Utilities.loadImage(bitmap, binding.ivIndexPhoto)
            // Clearing the URL first drops any image pending for a recycled row. The placeholder
            // then shows until the new thumbnail arrives.
            binding.ivIndexPhoto.setImageUrl(null, BiggerCitySingleton.getInstance(context).imageLoader)
            // An empty location keeps the placeholder and makes no network request.
            if (photoLocation.isNotEmpty()) {
                binding.ivIndexPhoto.setErrorImageResId(R.drawable.no_photo_52)
                binding.ivIndexPhoto.setImageUrl(Utilities.getIndexThumb(photoLocation), BiggerCitySingleton.getInstance(context).imageLoader)
            }
        }
    }
}
