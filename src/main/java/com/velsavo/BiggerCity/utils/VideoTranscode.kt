/*
 * Re-encodes a picked video and uploads the result as a multipart request, with a progress dialog
 * whose only exit is a Cancel button. There are two encoding paths: beginTranscoding probes the
 * source with m4m MediaFileInfo and re-encodes it through MediaComposer into a timestamped file,
 * while displayDescDialog asks for a description and then runs the otaliastudios Transcoder into a
 * temporary file in the app's files directory. Both paths finish in the same hand-off, which swaps
 * the transcode bar for an upload spinner, sets isStopped and calls postVideo. postVideo reads
 * mTranscodeOutputFile, which each path points at its own output or at the input itself. The
 * finishing branches dismiss the dialog, clear the keep-screen-on flag and delete outputs through
 * removeOutputFile.
 */
package com.velsavo.BiggerCity.utils

import android.media.MediaCodecInfo
import android.net.Uri
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.Surface
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

import com.android.volley.Request
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import com.otaliastudios.transcoder.Transcoder
import com.otaliastudios.transcoder.TranscoderListener
import com.otaliastudios.transcoder.common.TrackType
import com.otaliastudios.transcoder.resize.AspectRatioResizer
import com.otaliastudios.transcoder.resize.FractionResizer
import com.otaliastudios.transcoder.resize.PassThroughResizer
import com.otaliastudios.transcoder.resize.Resizer
import com.otaliastudios.transcoder.source.DataSource
import com.otaliastudios.transcoder.source.UriDataSource
import com.otaliastudios.transcoder.strategy.DefaultAudioStrategy
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy
import com.otaliastudios.transcoder.strategy.TrackStrategy

import java.io.File
import java.io.IOException
import java.util.concurrent.Future

import org.apache.commons.io.FileUtils
import org.json.JSONArray
import org.json.JSONObject
import org.m4m.AudioFormat
import org.m4m.IProgressListener
import org.m4m.MediaComposer
import org.m4m.MediaFileInfo
import org.m4m.VideoFormat
import org.m4m.android.AndroidMediaObjectFactory
import org.m4m.android.AudioFormatAndroid
import org.m4m.android.VideoFormatAndroid
import org.m4m.android.graphics.VideoEffect

/**
 * Holds the state of one transcode-and-upload run; the flags, files and dialog fields below are
 * shared between the two encoding paths and their listener callbacks.
 */
class VideoTranscode {
    lateinit var activity: FragmentActivity
    var inputFilePath: String? = null
    lateinit var inputFileUri: Uri
    private var deleteInputFile:Boolean = false
    private var videoTranscodeListener:VideoTranscodeListener
    var alertDialog: AlertDialog? = null
    /**
     * Chooses the upload endpoint in postVideo: a value above 0 posts to that module's video list,
     * while 0 or below posts to the user's album.
     */
    var moduleId :Int = 0

    private var mediaComposer: MediaComposer? = null
    private lateinit var mediaUri1: org.m4m.Uri
    private var mediaFileInfo: MediaFileInfo? = null
    /**
     * Timestamped destination of the MediaComposer path; removeOutputFile deletes the file behind
     * it and clears this field only when that file existed.
     */
    private var outputFileUri:Uri? = null
    
    private var videoBitRateInKBytes: Int = 2500
    private var audioBitRate: Int = 98304
    private var videoHeightOut = 720
    /**
     * Target size for both paths. setTranscodeParameters swaps width and height in place for
     * rotated sources, so the swap stays in these fields for any later syncParameters call.
     */
    private var videoWidthOut = 1280
    private var videoHeightIn = 720
    private var videoWidthIn = 1280
    /**
     * Set when the upload starts or Cancel is pressed. Both completion callbacks check it on the
     * UI thread, so postVideo runs at most once and not after a cancel.
     */
    private var isStopped = false
    /**
     * Rotation read from the source metadata by getFileInfo; it stays 0 if probing fails, and then
     * no rotation effect is added.
     */
    private var mRotation: Int = 0
    private var videoFormat: VideoFormat? = null
    private var audioFormat: AudioFormat? = null

    var transcodeProgress: ProgressBar? = null
    var uploadProgress: ProgressBar? = null
    private val videoMimeType = "video/avc"
    private val videoFrameRate = 30
    private val videoIFrameInterval = 2
    private var duration: Long = 0

    private val audioMimeType = "audio/mp4a-latm"

    private var dstMediaPath: String? = null
    private var factory: AndroidMediaObjectFactory? = null

    /**
     * The file postVideo uploads: the timestamped output for MediaComposer, the temp file for
     * Transcoder, or the input's own path when no transcoding was needed or the transcode failed.
     */
    private var mTranscodeOutputFile: File? = null
    /**
     * Same file as the Transcoder output, kept separately so removeOutputFile still deletes it
     * after mTranscodeOutputFile has been repointed at the input.
     */
    private var mTranscodeTempFile: File? = null
    private var mTranscodeVideoStrategy: TrackStrategy? = null
    private var mTranscodeAudioStrategy: TrackStrategy? = null
    private var mTranscodeStartTime: Long = 0
    /**
     * When set, the Transcoder path takes only the video track from the inputs and the audio track
     * from this URI.
     */
    private var mAudioReplacementUri: Uri? = null
    /**
     * Handle of the running Transcoder job, cancelled by stopTranscode.
     */
    private var mTranscodeFuture: Future<Void>? = null
    /**
     * Set once postVideo sends the upload, so the dialog's Cancel button can abort it.
     */
    private var uploadRequest: Request<*>? = null
    private var mTrimStartUs:Long = 0
    private var mTrimEndUs:Long = 0

    private var videoDesc: String = ""

    constructor(activity:FragmentActivity, inputFilePath: String?, inputFileUri: Uri, deleteInputFile: Boolean, videoTranscodeListener: VideoTranscodeListener) {
        this.activity = activity
        this.inputFilePath = inputFilePath
        this.inputFileUri = inputFileUri
        this.deleteInputFile = deleteInputFile
        this.videoTranscodeListener = videoTranscodeListener
    }

    /**
     * Entry point of the Transcoder path. Save and Skip both start encoding and differ only in
     * whether the typed text or an empty string becomes the upload description.
     */
    fun displayDescDialog(inflater:LayoutInflater) {
        val builder = MaterialAlertDialogBuilder(activity, R.style.BcpiDialog)
        builder.setTitle(Utilities.getLocalizedString(activity, R.string.add_description))
        val dialogView = inflater.inflate(R.layout.dialog_video_desc, null) as LinearLayout
        val description = dialogView.findViewById<EditText>(R.id.etDesc)
        description.requestFocus()
        builder.setView(dialogView)
        builder.setPositiveButton(Utilities.getLocalizedString(activity, R.string.save)
        ) { di, _ ->
            videoDesc = description.text.toString()
            di.dismiss()
            // The strategies must be built here, before transcode passes them to the Transcoder
            // builder.
            syncParameters()
            // A single Uri argument resolves to the vararg Transcoder overload, not the
            // no-argument MediaComposer one.
            transcode(inputFileUri)
        }
        builder.setNegativeButton(Utilities.getLocalizedString(activity, R.string.skip)
        ) { di, _ ->
            videoDesc = ""
            di.dismiss()
            syncParameters()
            transcode(inputFileUri)
        }
        val postDialog = builder.create()
        // Touching outside the dialog does not dismiss it, so the two buttons are the way it
        // starts encoding.
        postDialog.setCanceledOnTouchOutside(false)
        postDialog.show()
    }

    /**
     * Entry point of the MediaComposer path. The order matters: getFileInfo needs mediaUri1, and
     * startTranscode needs the rotation, the audio format and the dstMediaPath set here.
     */
    fun beginTranscoding() {
        outputFileUri = Utilities.generateTimeStampVideoFileUri(activity)
        dstMediaPath = outputFileUri?.path
        // Upload target for this path; the Transcoder's transcode replaces it with its temp file.
        mTranscodeOutputFile = dstMediaPath?.let { File(it) }
        mediaUri1 = org.m4m.Uri(inputFileUri.toString())
        getFileInfo()
        startTranscode()
    }

    /**
     * Probes the source for rotation, duration, audio and video formats and input size. Any
     * failure is only printed, so fields not yet read keep their defaults, such as rotation 0, a
     * null audio format and 1280x720, and encoding still goes ahead.
     */
    private fun getFileInfo() {
        try {
            mediaFileInfo = MediaFileInfo(AndroidMediaObjectFactory(activity))
            mediaFileInfo!!.uri = mediaUri1
            mRotation = mediaFileInfo!!.rotation
            duration = mediaFileInfo!!.durationInMicroSec
            // The nullable cast lets a source without audio leave audioFormat null, which later
            // skips the audio encoder setup.
            audioFormat = mediaFileInfo!!.audioFormat as AudioFormat?
            videoFormat = mediaFileInfo!!.videoFormat as VideoFormat
            videoWidthIn = videoFormat!!.videoFrameSize.width()
            videoHeightIn = videoFormat!!.videoFrameSize.height()
        }
        catch (ex:Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Builds the Transcoder strategies. Audio keeps the input channel count and sample rate, and
     * video is resized toward the output aspect ratio and encoded at videoFrameRate.
     */
    private fun syncParameters() {
        mTranscodeAudioStrategy = DefaultAudioStrategy.builder()
            .channels(DefaultAudioStrategy.CHANNELS_AS_INPUT)
            .sampleRate(DefaultAudioStrategy.SAMPLE_RATE_AS_INPUT)
            .build()

        // Video strategy
        val videoFrameRate = videoFrameRate
        // With the default 1280x720 the ratio is about 1.78. After a rotation swap it would be
        // 720/1280 = 0.5625.
        val aspectRatio = videoWidthOut.toFloat() / videoHeightOut
        // The pass-through branch is taken only for a non-positive ratio.
        val alignToSizeResizer: Resizer? = if (aspectRatio > 0) {
            AspectRatioResizer(aspectRatio)
        }
        else {
            PassThroughResizer() // Preserve original aspect ratio and size
        }
        // Resizers apply in order: first the aspect-ratio one, then FractionResizer(1f), which
        // scales by 1 and leaves that size unchanged.
        mTranscodeVideoStrategy = DefaultVideoStrategy.Builder()
            .addResizer(alignToSizeResizer!!)
            .addResizer(FractionResizer(1f))
            .frameRate(videoFrameRate)
            .build()
    }

    /**
     * Runs the Transcoder path asynchronously; its outcome arrives through transcoderListener.
     */
    private fun transcode(vararg uris: Uri) {
        // The dialog is created first, so transcodeProgress exists by the time progress callbacks
        // update it.
        displayAlertDialog()
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        try {
            val outputDir: File = activity.filesDir
            outputDir.mkdir()
            // Creates a fresh file named transcode_test plus a generated part and .mp4. On
            // IOException the run ends through endWithError before any job starts.
            mTranscodeOutputFile = File.createTempFile("transcode_test", ".mp4", outputDir)
            mTranscodeTempFile = mTranscodeOutputFile
        } catch (e: IOException) {
            endWithError()
            return
        }
        mTranscodeStartTime = SystemClock.uptimeMillis()
        val builder = Transcoder.into(mTranscodeOutputFile!!.absolutePath)
        val dataSources = ArrayList<DataSource>(uris.size)
        for (uri in uris) {
            dataSources.add(UriDataSource(activity, uri))
        }
        // Without a replacement, each source contributes all its tracks. With one, the sources
        // give only video and the replacement gives the audio.
        if (mAudioReplacementUri == null) {
            for (dataSource in dataSources) {
                builder.addDataSource(dataSource)
            }
        }
        else {
            for (dataSource in dataSources) {
                builder.addDataSource(TrackType.VIDEO, dataSource)
            }
            builder.addDataSource(TrackType.AUDIO, activity, mAudioReplacementUri!!)
        }
        // Rotation is fixed at ROTATION_0 and speed at 1x; the returned Future is kept so
        // stopTranscode can cancel it.
        mTranscodeFuture = builder.setListener(transcoderListener)
            .setAudioTrackStrategy(mTranscodeAudioStrategy)
            .setVideoTrackStrategy(mTranscodeVideoStrategy)
            .setVideoRotation(Surface.ROTATION_0)
            .setSpeed(1f) // 1x
            .transcode()
    }

    private val transcoderListener: TranscoderListener = object : TranscoderListener {
        // progress is a fraction from 0 to 1 scaled by the bar maximum, so 0.42 with max 100 sets
        // 42.
        override fun onTranscodeProgress(progress: Double) {
            try {
                activity.runOnUiThread {
                    if (transcodeProgress != null) {
                        transcodeProgress!!.setProgress((transcodeProgress!!.max * progress).toInt())
                    }
                }
            } catch (ignore: Exception) {
            }
        }

        override fun onTranscodeCompleted(successCode: Int) {
            // When no transcoding is needed nothing is written, and the input is uploaded as it is.
            if (successCode == Transcoder.SUCCESS_NOT_NEEDED) {
                // If the input path cannot be resolved, the failure handler runs instead and this
                // call returns. That handler resolves the same path again, gets null and only
                // clears the keep-screen-on flag.
                mTranscodeOutputFile = File(ImageFilePath.getPath(activity, inputFileUri) ?: return onTranscodeFailed(IOException()))
            }
            if(successCode == Transcoder.SUCCESS_TRANSCODED || successCode == Transcoder.SUCCESS_NOT_NEEDED) {
                try {
                    activity.runOnUiThread {
                        // A cancel or an earlier completion has already set the flag, so no second
                        // upload starts.
                        if (isStopped) {
                            return@runOnUiThread
                        }
                        if (transcodeProgress != null) {
                            transcodeProgress!!.visibility = ProgressBar.INVISIBLE
                        }
                        if (uploadProgress != null) {
                            uploadProgress!!.visibility = ProgressBar.VISIBLE
                        }
                        removeInputFile()
                        // Set before postVideo, so a repeated completion that is queued behind
                        // this one returns early.
                        isStopped = true
                        postVideo()
                    }
                } catch (ignored: Exception) {
                }
            }
        }

        override fun onTranscodeCanceled() {}

        // Dismisses the dialog, deletes outputs, shows a generic error and then attempts the
        // fallback upload of the original input.
        override fun onTranscodeFailed(exception: Throwable) {
            try {
                activity.runOnUiThread {
                    if (alertDialog != null) {
                        alertDialog!!.dismiss()
                    }
                    removeInputFile()
                    removeOutputFile()
                }
            }
            catch (ignored: Exception) {
            }
            Utilities.displayAlert(activity, Utilities.getLocalizedString(activity, R.string.api_generic_error), false)
            try {
                // A failed transcode falls back to uploading the original input: the output file
                // is pointed at the input's resolved path and the success path runs. If the path
                // cannot be resolved, the NullPointerException is caught and nothing is uploaded.
                // removeOutputFile only deletes the file behind outputFileUri and the temp output
                // file, so this input file is not removed by it.
                mTranscodeOutputFile = File(ImageFilePath.getPath(activity, inputFileUri)!!)
                onTranscodeCompleted(Transcoder.SUCCESS_TRANSCODED)
            } catch (e: NullPointerException) {
                // Input path could not be resolved
                activity.runOnUiThread { activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
            }
        }
    }

    private fun startTranscode() {
        try {
            // With no arguments this resolves to the MediaComposer transcode(), not the vararg
            // Transcoder overload. Any exception from it ends here and reports the video as
            // missing.
            transcode()
        }
        catch (ex:Exception) {
            ex.printStackTrace()
            videoTranscodeListener.displayVideoNotFound()
        }
    }

    /**
     * Builds a MediaComposer bound to progressListener, configures it from the fields filled by
     * getFileInfo and starts it. The dialog and the keep-screen-on flag come after start, so a
     * start failure leaves neither in place.
     */
    private fun transcode() {
        factory = AndroidMediaObjectFactory(activity)
        mediaComposer = MediaComposer(factory, progressListener)
        setTranscodeParameters(mediaComposer!!)
        mediaComposer!!.start()
        displayAlertDialog()
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private val progressListener: IProgressListener = object : IProgressListener {
        // The null check covers a callback that runs before displayAlertDialog has created the
        // bar.
        override fun onMediaStart() {
            try {
                activity.runOnUiThread {
                    if (transcodeProgress != null) {
                        transcodeProgress!!.setProgress(0)
                    }
                }
            }
            catch (ignore: Exception) {
            }
        }

        // Same scaling as the Transcoder path: a progress of 0.5 on a bar with max 100 sets 50.
        override fun onMediaProgress(progress: Float) {
            try {
                activity.runOnUiThread {
                    if (transcodeProgress != null) {
                        transcodeProgress!!.setProgress((transcodeProgress!!.max * progress).toInt())
                    }
                }
            }
            catch (ignore: Exception) {
            }
        }

        // Same hand-off as the Transcoder success path: it is guarded by isStopped, swaps the
        // bars, marks the run stopped and uploads.
        override fun onMediaDone() {
            try {
                activity.runOnUiThread {
                    if (isStopped) {
                        return@runOnUiThread
                    }
                    if (transcodeProgress != null) {
                        transcodeProgress!!.visibility = ProgressBar.INVISIBLE
                    }
                    if (uploadProgress != null) {
                        uploadProgress!!.visibility = ProgressBar.VISIBLE
                    }
                    removeInputFile()
                    isStopped = true
                    postVideo()
                }
            }
            catch (ignore: Exception) {
            }
        }

        override fun onMediaPause() {}
        override fun onMediaStop() {}
        // Unlike the Transcoder failure handler, this one does not fall back to uploading the
        // original; it only cleans up, clears the flag and alerts.
        override fun onError(exception: Exception) {
            try {
                activity.runOnUiThread {
                    if (alertDialog != null) {
                        alertDialog!!.dismiss()
                    }
                    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    removeInputFile()
                    removeOutputFile()
                }
            }
            catch (ignore: Exception) {
            }
            Utilities.displayAlert(activity, Utilities.getLocalizedString(activity, R.string.api_generic_error), false)
        }
    }

    private fun setTranscodeParameters(mediaComposer: MediaComposer) {
        mediaComposer.addSourceFile(mediaUri1)
        mediaComposer.setTargetFile(dstMediaPath)
        // For a source rotated by 90 the effect turns the frames, and the 1280x720 target becomes
        // 720x1280 so the output keeps the upright shape.
        if(mRotation != 0) {
            mediaComposer.addVideoEffect(VideoEffect(mRotation, factory!!.eglUtil))
            val tmp = videoWidthOut
            videoWidthOut = videoHeightOut
            videoHeightOut = tmp
        }
        configureVideoEncoder(mediaComposer, videoWidthOut, videoHeightOut)
        // Audio is configured only when the probe found an audio track.
        if (audioFormat != null) configureAudioEncoder(mediaComposer)
    }

    /**
     * Sets an H.264 target at the given size with videoBitRateInKBytes, videoFrameRate and
     * videoIFrameInterval.
     */
    private fun configureVideoEncoder(mediaComposer: MediaComposer, width: Int, height: Int) {
        val targetVideoFormat = VideoFormatAndroid(videoMimeType, width, height)
        targetVideoFormat.setVideoBitRateInKBytes(videoBitRateInKBytes)
        targetVideoFormat.setVideoFrameRate(videoFrameRate)
        targetVideoFormat.setVideoIFrameInterval(videoIFrameInterval)

        mediaComposer.setTargetVideoFormat(targetVideoFormat)
    }

    /**
     * Builds an AAC-LC target that keeps the source sample rate and channel count; the caller
     * ensures audioFormat is non-null.
     */
    private fun configureAudioEncoder(mediaComposer: MediaComposer) {
        val targetAudioFormat = AudioFormatAndroid(audioMimeType, audioFormat!!.audioSampleRateInHz, audioFormat!!.audioChannelCount)
        targetAudioFormat.setAudioBitrateInBytes(audioBitRate)
        targetAudioFormat.setAudioProfile(MediaCodecInfo.CodecProfileLevel.AACObjectLC)

        mediaComposer.setTargetAudioFormat(targetAudioFormat)
    }

    /**
     * The body is empty, so the calls from the completion, failure and cancel paths leave the
     * input file in place.
     */
    fun removeInputFile() {
    }

    /**
     * Deletes the timestamped MediaComposer output and the Transcoder temp file. A second call
     * finds both fields cleared and does nothing.
     */
    fun removeOutputFile() {
        val path = if (outputFileUri != null) outputFileUri?.path else null
        if(path != null) {
            val file = File(path!!)
            if (file.exists()) {
                file.delete()
                // Cleared only when a file was deleted; if the file is missing, the URI stays set.
                outputFileUri = null
            }
        }
        mTranscodeTempFile?.delete()
        mTranscodeTempFile = null
    }

    /**
     * Stops whichever engine was created; the safe calls skip the one that never started. Setting
     * isStopped keeps a completion that arrives later from uploading.
     */
    private fun stopTranscode() {
        mediaComposer?.stop()
        mTranscodeFuture?.cancel(true)
        isStopped = true
    }

    /**
     * Shared exit for setup and read failures: it dismisses the dialog, deletes outputs, clears
     * the flag and shows the generic error.
     */
    private fun endWithError() {
        alertDialog?.dismiss()
        removeOutputFile()
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        Utilities.displayAlert(activity, Utilities.getLocalizedString(activity, R.string.api_generic_error), false)
    }

    /**
     * Creates new progress bars on each call and replaces the fields the listeners update. The
     * horizontal bar has max 100, so fractions map to percent, and the 40dp spinner stays hidden
     * until the upload starts.
     */
    private fun displayAlertDialog() {
        val layout = RelativeLayout(activity)
        transcodeProgress = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
        transcodeProgress!!.max = 100
        uploadProgress = ProgressBar(activity)
        uploadProgress!!.visibility = ProgressBar.INVISIBLE
        val paramsTranscode = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        paramsTranscode.addRule(RelativeLayout.CENTER_VERTICAL)
        paramsTranscode.addRule(RelativeLayout.ALIGN_PARENT_START)
        paramsTranscode.addRule(RelativeLayout.ALIGN_PARENT_END)
        paramsTranscode.setMargins(Utilities.dpToPx(32), 0, Utilities.dpToPx(32), 0)
        transcodeProgress!!.layoutParams = paramsTranscode
        val paramsUpload = RelativeLayout.LayoutParams(Utilities.dpToPx(40), Utilities.dpToPx(40))
        paramsUpload.addRule(RelativeLayout.CENTER_IN_PARENT)
        uploadProgress!!.layoutParams = paramsUpload
        layout.addView(transcodeProgress)
        layout.addView(uploadProgress)
        val builder = MaterialAlertDialogBuilder(activity, R.style.BcpiDialog)
        // Back and outside touch do nothing, so Cancel is the only exit. It stops encoding,
        // deletes outputs, clears the flag and aborts an upload that has already been sent.
        builder.setView(layout)
            .setCancelable(false)
            .setTitle(Utilities.getLocalizedString(activity, R.string.optimizing_video))
            .setMessage("")
            .setNegativeButton(R.string.cancel) { _, _ ->
                stopTranscode()
                removeInputFile()
                removeOutputFile()
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                if (uploadRequest != null) {
                    uploadRequest!!.cancel()
                }
            }
        alertDialog = builder.create()
        alertDialog!!.setCanceledOnTouchOutside(false)
        alertDialog!!.show()
    }

    /**
     * Uploads mTranscodeOutputFile only when it exists and the activity is not finishing;
     * otherwise it does nothing.
     */
    private fun postVideo() {
        if (mTranscodeOutputFile != null && mTranscodeOutputFile!!.exists() && !activity.isFinishing) {
            try {
                // 100 × 1024 × 1024 = 104,857,600 bytes. A 120 MB file is rejected with the size
                // alert after its outputs are removed.
                val maxFileSizeMB = 100L*1024L*1024L //100MB
                if(mTranscodeOutputFile!!.length() > maxFileSizeMB) { //100MB limit
                    alertDialog?.dismiss()
                    removeOutputFile()
                    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    Utilities.displayAlert(activity, Utilities.getLocalizedString(activity, R.string.video_upload_size_limit), false)
                    return
                }

                // The same dialog switches to upload text, so its Cancel button can now abort
                // uploadRequest.
                alertDialog?.setTitle(Utilities.getLocalizedString(activity, R.string.uploading))
                alertDialog?.setMessage(Utilities.getLocalizedString(activity, R.string.video_upload_message))

                val imageData = ImageData()
                val filename: String = mTranscodeOutputFile!!.name
                // transcode_test123.mp4 gives transcode_test123. A name without .mp4 is kept
                // whole.
                imageData.videoFilename = filename.split(".mp4")[0] // Remove .mp4 extension
                imageData.videoSize = mTranscodeOutputFile!!.length()
                val videoJson = JSONObject()
                videoJson.put("securityId", 2)
                videoJson.put("description", videoDesc)
                try {
                    // The whole file is read into memory, so an out-of-memory error is caught
                    // along with IOException and both end through endWithError.
                    imageData.videoArray = FileUtils.readFileToByteArray(mTranscodeOutputFile)
                }
                catch (ex: IOException) {
                    ex.printStackTrace()
                    endWithError()
                    return
                }
                catch (ex: OutOfMemoryError) {
                    ex.printStackTrace()
                    endWithError()
                    return
                }
                VolleyCache.enableSkip(-1)
                // For example, moduleId 7 gives events/module/7/videos.
                val endpoint =
                    if (moduleId > 0) "events/module/$moduleId/videos"
                    else "user/videos/album"
                uploadRequest = VolleyRestClient.performVideoMultipartRequest(activity,
                    endpoint,
                    videoJson, imageData,
                    object : VolleyResponseHandler() {
                        // Action 1 is treated as success and notifies the listener after cleanup.
                        // Any other action only dismisses the dialog, deletes outputs and clears
                        // the flag.
                        override fun onResponse(action:Int, response: JSONObject, results: JSONArray, params: JSONObject?) {
                            super.onResponse(action, response, results, params)
                            if (action == 1) {
                                alertDialog?.dismiss()
                                removeOutputFile()
                                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                                videoTranscodeListener.videoUploadComplete()
                            }
                            else {
                                alertDialog?.dismiss()
                                removeOutputFile()
                                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                            }
                        }
                    })
            }
            catch (ignore: IllegalArgumentException) {
            }
        }
    }

    companion object {
        private const val LOG_TAG = "VideoTranscode"
    }
}
