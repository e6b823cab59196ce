/*
 * Dialog that records microphone audio into an AAC .m4a file in the cache directory and hands the
 * file path to a host listener. Tapping the record button toggles recording. While the button's
 * pulse animator runs, a tap stops the recording. A non-null timer means the recorder still has to
 * be stopped and released. Each timer tick shows elapsed and maximum time, feeds the recorder's
 * peak amplitude to the waveform view, and ends the take at the limit. Send and Cancel both stop
 * first, then pass the same path to sendRecording or deleteRecording.
 */
package com.velsavo.BiggerCity.enotes

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.FragmentAudioRecordBinding
import com.velsavo.BiggerCity.utils.Utilities
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class AudioRecordDialogFragment : DialogFragment(), AudioTimer.OnTimerTickListener {

    /**
     * Returns the context saved in onAttach, so every context lookup here, including
     * LayoutInflater.from(context), needs onAttach to have run first.
     */
    override fun getContext(): Context = ctx
    private  var _binding: FragmentAudioRecordBinding? = null
    /**
     * Valid only from onCreateDialog until onDestroyView. Outside that window _binding is null and
     * this throws, which is why the tick path uses _binding?. instead.
     */
    private val binding  get() = _binding!!

    interface IAudioRecordListener {
        fun sendRecording(filePath: String, failedIndex: Int?)
        fun deleteRecording(filePath: String)
        fun disableScreenTimeout()
        fun enableScreenTimeout()
    }

    private var iAudioRecordListener: AudioRecordDialogFragment.IAudioRecordListener? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context

        try {
            // A parent fragment, when present, is chosen as the listener over the activity.
            // Whichever is chosen must implement IAudioRecordListener, or attaching fails with a
            // ClassCastException naming it.
            iAudioRecordListener = if (parentFragment != null) {
                parentFragment as AudioRecordDialogFragment.IAudioRecordListener
            } else {
                context as AudioRecordDialogFragment.IAudioRecordListener
            }
        } catch (e: ClassCastException) {
            if (parentFragment != null) throw ClassCastException("$parentFragment must implement AudioRecordListener!")
            else throw ClassCastException("$context must implement AudioRecordListener!")
        }
    }

    companion object {
        private  val LOG_TAG:  String = "AudioRecordDialogFragment"
    }


    private lateinit var recorder: MediaRecorder
    private  var dirPath: String = ""
    private  var filename: String = ""
    /**
     * The limit is 60 + 30 = 90 seconds, which formatTime shows as 01:30.
     */
    private  var maxDurationSeconds: Long = 60 * 1 + 30
    private  var timer: AudioTimer? = null
    private  var buttonAnimator: ObjectAnimator? = null
    private  var alertDialog: AlertDialog? = null
    private  var amplitudes: ArrayList<Float>? = null
    private lateinit var ctx: Context


    @SuppressLint("CheckResult")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        _binding = FragmentAudioRecordBinding.inflate(LayoutInflater.from(context))
        val dialogView: View = binding.root

        val alertDialogBuilder = MaterialAlertDialogBuilder(ctx, R.style.BcpiDialog)
                                    .setPositiveButton(
                                        Utilities.getLocalizedString(context, R.string.send)
                                    ) { _: DialogInterface?, _: Int ->
                                        stopRecording()
                                        // Send stops the recorder first, so the file is finalized
                                        // before its path is handed over; failedIndex is passed as
                                        // null.
                                        iAudioRecordListener?.sendRecording(getAudioFilePath(), null)
                                    }
                                    .setNeutralButton(
                                        Utilities.getLocalizedString(context, R.string.cancel)
                                    ) { _: DialogInterface?, _: Int ->
                                        stopRecording()
                                        iAudioRecordListener?.deleteRecording(getAudioFilePath())
                                    }

        binding.btnRecord.setOnClickListener {
            // The animator is built on the first tap and reused. Whether it is running decides if
            // a tap starts or stops a take.
            if (buttonAnimator == null) {
                buttonAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    binding.btnRecord,
                    PropertyValuesHolder.ofFloat("scaleX", 0.95f),
                    PropertyValuesHolder.ofFloat("scaleY", 0.95f)
                )
                // Scales the button to 95% and back every 400 ms, repeating until stopRecording
                // cancels it.
                buttonAnimator?.duration = 400
                buttonAnimator?.repeatCount = ObjectAnimator.INFINITE
                buttonAnimator?.repeatMode = ObjectAnimator.REVERSE
            }
            if (buttonAnimator?.isRunning == true) {
                stopRecording()
                binding.tvTitle.text = Utilities.getLocalizedString(context, R.string.tap_to_rerecord)
            } else {
                @Suppress("DEPRECATION")
                recorder = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) MediaRecorder() else MediaRecorder(context)
                // Clearing the waveform drops the previous take's spikes. The amplitudes it
                // returns are kept, or an empty list if the binding is gone.
                amplitudes = _binding?.waveformView?.clear() ?: ArrayList()
                dirPath = "${context.cacheDir}/"
                // Each take gets a file name stamped to the second, in the form
                // audio_record_yyyy.MM.dd_HH.mm.ss.m4a. Rerecording replaces the path that Send or
                // Cancel will later use.
                val date = SimpleDateFormat("yyyy.MM.dd_HH.mm.ss").format(Date())
                filename = "audio_record_$date.m4a"


                recorder.apply {
                    setAudioSource(MediaRecorder.AudioSource.MIC)
                    setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                    setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                    // The bit rate is 16 × 44100 = 705,600 bits per second.
                    setAudioEncodingBitRate(16 * 44100)
                    setAudioSamplingRate(44100)
                    setOutputFile(dirPath + filename)
                    // If prepare fails, the recorder is released and the tap ends before a timer
                    // exists, so stopRecording will not touch this recorder.
                    try {
                        prepare()
                    } catch (e: IOException) {
                        release()
                        return@setOnClickListener
                    }
                    start()
                }


                binding.tvTitle.text = Utilities.getLocalizedString(context, R.string.tap_to_stop)

                // disable auto screen turn off timeout
                iAudioRecordListener?.disableScreenTimeout()

                // Creating the timer marks the take as live. From here on, stopRecording will stop
                // and release this recorder.
                timer = AudioTimer(this@AudioRecordDialogFragment)
                buttonAnimator?.start()
                timer?.start()
            }
        }
        binding.tvTimestamp.text = "-"
        binding.tvTitle.text = Utilities.getLocalizedString(context, R.string.tap_to_record)
        alertDialogBuilder.setView(dialogView)
        alertDialog = alertDialogBuilder.create()
        alertDialog?.setCanceledOnTouchOutside(false)
        return alertDialog!!
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen dismisses the dialog, and the view teardown that follows stops any
        // recording in onDestroyView.
        dismiss()
    }

    override fun onDestroyView() {
        // Ends an active take before the binding is dropped, so the recorder and timer do not
        // outlive the view.
        stopRecording()
        super.onDestroyView()
        _binding = null
    }

    /**
     * Can run with no take active. The animator cancel and the screen-timeout re-enable still
     * happen, but the recorder is touched only while a timer exists.
     */
    fun stopRecording() {
        buttonAnimator?.cancel()
        // enable auto screen turn off timeout
        iAudioRecordListener?.enableScreenTimeout()
        if (timer != null) {
            timer?.stop()
            timer = null
            recorder.stop()
            recorder.release()
        }
    }

    /**
     * Before the first take this is an empty string.
     */
    fun getAudioFilePath(): String {
        return dirPath + filename
    }

    override fun onTimerTick(duration: Long) {
        formatTime(duration)
        // formatTime may have just stopped the take at the limit, which sets timer to null.
        // Returning here avoids reading maxAmplitude from a released recorder.
        if (timer == null) {
            return
        }
        _binding?.waveformView?.addAmplitude(recorder.maxAmplitude.toFloat())
    }

    // update timestamp text on duration change
    @SuppressLint("SetTextI18n")
    private fun formatTime(duration: Long) {
        val durationSeconds: Long = duration / 1000
        // Example: 75,000 ms is 75 s, which gives minutes 1 and seconds 15, so the text reads
        // "01:15 / 01:30".
        val minutes: Long = durationSeconds / 60 % 60
        val seconds: Long = durationSeconds % 60
        val elapsed: String = String.format("%02d:%02d", minutes, seconds)
        val maxMinutes = maxDurationSeconds / 60 % 60
        val maxSeconds = maxDurationSeconds % 60
        val maxDuration = String.format("%02d:%02d", maxMinutes, maxSeconds)
        _binding?.tvTimestamp?.text = "$elapsed / $maxDuration"

        // stop recording if max duration is reached
        if (durationSeconds >= maxDurationSeconds) {
            stopRecording()
            _binding?.tvTitle?.text = Utilities.getLocalizedString(context, R.string.tap_to_rerecord)
        }
    }

    private fun updateResetButton() {
    }
}
