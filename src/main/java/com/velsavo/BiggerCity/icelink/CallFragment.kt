package com.velsavo.BiggerCity.icelink

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.FragmentCallBinding
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The call screen for one video or voice call with another member. It hosts VideoChatFragment,
 * which passes the call's events back through VideoChatFragmentListener, and asks the host to
 * close it through ICallFragment.endCall.
 */
class CallFragment : BaseFragment(), VideoChatFragment.VideoChatFragmentListener {

    private var _binding: FragmentCallBinding? = null
    private val binding get() = _binding!!
    lateinit var ctx: Context
    private var iCallFragment: ICallFragment? = null
    private var app: App? = null
    private var memberId = 0
    private var indexPhoto = ""
    private var username = ""
    private var isCaller = false
    private var callType = Globals.CallType.VIDEO
    private var userAdded = false
    private var callEnded = false
    private var callEndedDialog: AlertDialog? = null
    private var callEndedJob: Job? = null

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        this.ctx = ctx
        app = App.getInstance(ctx)
        // The host activity must implement ICallFragment, otherwise attaching fails.
        iCallFragment = try {
            ctx as ICallFragment
        } catch (e: ClassCastException) {
            throw ClassCastException("$ctx must implement ICallFragment!")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            memberId = it.getInt(MEMBER_ID)
            indexPhoto = it.getString(INDEX_PHOTO, "")
            username = it.getString(USERNAME, "")
            isCaller = it.getBoolean(IS_CALLER)
            callType = it.getInt(CALL_TYPE)
        }
        // Each call starts with the microphone on; the video flags are set by the host.
        if (savedInstanceState == null) app?.enableAudioSend = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCallBinding.inflate(inflater, container, false)
        binding.tvUsername.text = username
        binding.ivBackground.setImageResource(R.drawable.blurred_photo)
        binding.ivIndexPhoto.setDefaultImageResId(R.drawable.no_photo_dark_idx)
        // With no photo the default image is shown and no request is made.
        if (indexPhoto.isNotEmpty()) {
            binding.ivIndexPhoto.setErrorImageResId(R.drawable.no_photo_dark_idx)
            binding.ivIndexPhoto.setImageUrl(
                Utilities.getIndexThumb(indexPhoto),
                BiggerCitySingleton.getInstance(ctx).imageLoader
            )
        }
        binding.ivHangup.setImageResource(R.drawable.ic_call)
        binding.ivVideoToggle.setImageResource(R.drawable.ic_action_video_call)
        // A voice call has one mute button and no camera controls; a video call has the mute,
        // camera on/off and camera switch buttons over the video.
        val videoCall = callType == Globals.CallType.VIDEO
        binding.ivVoiceToggle.visibility = if (videoCall) View.GONE else View.VISIBLE
        binding.ivVideoCallAudio.visibility = if (videoCall) View.VISIBLE else View.GONE
        binding.ivVideoToggle.visibility = if (videoCall) View.VISIBLE else View.GONE
        binding.ivCamSwitch.visibility = if (videoCall) View.VISIBLE else View.GONE
        binding.videoChatFrag.visibility = if (videoCall) View.VISIBLE else View.INVISIBLE
        binding.tvPaused.text = Utilities.getLocalizedString(ctx, R.string.video_paused)
        // The caller waits for the other member to answer from the start.
        binding.ivSpinner.visibility = if (isCaller) View.VISIBLE else View.INVISIBLE
        updateButtons()

        binding.ivHangup.setOnClickListener { endCall() }
        binding.ivVoiceToggle.setOnClickListener { toggleAudio() }
        binding.ivVideoCallAudio.setOnClickListener { toggleAudio() }
        binding.ivVideoToggle.setOnClickListener { toggleVideo() }
        binding.ivCamSwitch.setOnClickListener {
            app?.let { it.useFrontCamera = !it.useFrontCamera }
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recreated fragment gets its child back from the child fragment manager.
        if (childFragmentManager.findFragmentById(R.id.videoChatFrag) == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.videoChatFrag, VideoChatFragment()).commit()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        callEndedDialog?.dismiss()
        callEndedDialog = null
        _binding = null
    }

    /**
     * Back ends the call, as the hang-up button does.
     */
    fun onBackPressed() {
        endCall()
    }

    fun appEnteredForeground() {
        app?.resumeLocalVideo()?.waitForResult()
    }

    fun appEnteredBackground() {
        app?.pauseLocalVideo()?.waitForResult()
    }

    private fun toggleAudio() {
        app?.let { it.enableAudioSend = !it.enableAudioSend }
        updateButtons()
    }

    /**
     * Turning the camera off stops sending video, so leaving and returning to the app does not
     * turn it on again.
     */
    private fun toggleVideo() {
        app?.let { it.enableVideoSend = !it.enableVideoSend }
        updateButtons()
    }

    private fun updateButtons() {
        val binding = _binding ?: return
        val app = app ?: return
        setButtonOn(binding.ivVoiceToggle, app.enableAudioSend)
        setButtonOn(binding.ivVideoCallAudio, app.enableAudioSend)
        setButtonOn(binding.ivVideoToggle, app.enableVideoSend)
        // The camera switch does nothing visible while the camera is off.
        binding.ivCamSwitch.isEnabled = app.enableVideoSend
        binding.tvPaused.visibility =
            if (callType == Globals.CallType.VIDEO && !app.enableVideoSend) View.VISIBLE else View.INVISIBLE
    }

    private fun setButtonOn(button: ImageView, on: Boolean) {
        // 64 out of 255 is about a quarter of full opacity.
        button.imageAlpha = if (on) 255 else 64
    }

    /**
     * Ends the call once: the hang-up tone plays and the host closes the call screen.
     */
    private fun endCall() {
        if (callEnded) return
        callEnded = true
        callEndedJob?.cancel()
        callEndedDialog?.dismiss()
        callEndedDialog = null
        if (activity is MainActivity) (activity as MainActivity).playHangUp()
        iCallFragment?.endCall()
    }

    override fun onVideoReady() {
        // The video container exists now; until the other member joins, their photo stays over it.
        if (!userAdded) userConnectingToCall()
    }

    override fun userAddedToCall() {
        userAdded = true
        val binding = _binding ?: return
        binding.ivSpinner.visibility = View.INVISIBLE
        // In a video call the other member's video replaces the photo.
        if (callType == Globals.CallType.VIDEO) {
            binding.ivBackground.visibility = View.INVISIBLE
            binding.viewBlur.visibility = View.INVISIBLE
            binding.ivIndexPhoto.visibility = View.INVISIBLE
            binding.tvUsername.visibility = View.INVISIBLE
        }
    }

    override fun userConnectingToCall() {
        _binding?.ivSpinner?.visibility = View.VISIBLE
    }

    /**
     * With nobody left on the other side the photo is shown again over the empty video.
     */
    override fun updateRemoteCount(remoteCount: Int) {
        val binding = _binding ?: return
        if (remoteCount == 0 && userAdded) {
            binding.ivBackground.visibility = View.VISIBLE
            binding.viewBlur.visibility = View.VISIBLE
            binding.ivIndexPhoto.visibility = View.VISIBLE
            binding.tvUsername.visibility = View.VISIBLE
        }
    }

    override fun displayCallEndedDialog(callFailed: Boolean) {
        if (!isAdded || callEnded || callEndedDialog != null) return
        _binding?.ivSpinner?.visibility = View.INVISIBLE
        val message = Utilities.getLocalizedString(
            ctx,
            if (callFailed) R.string.call_failed else R.string.call_ended
        )
        callEndedDialog = MaterialAlertDialogBuilder(ctx, R.style.BcpiDialog)
            .setMessage(message)
            .setPositiveButton(R.string.ok) { _, _ -> endCall() }
            .setCancelable(false)
            .create()
        callEndedDialog?.show()
    }

    /**
     * Closes the call screen by itself once the call has been over for CALL_ENDED_DELAY ms, whether
     * or not the dialog was answered.
     */
    override fun createCallEndedTimer() {
        callEndedJob?.cancel()
        callEndedJob = launch {
            delay(CALL_ENDED_DELAY)
            endCall()
        }
    }

    override fun onReceivedText(name: String, message: String) {
        val binding = _binding ?: return
        Snackbar.make(
            binding.root,
            String.format(Utilities.getLocalizedString(ctx, R.string.call_text_mask), name, message),
            Snackbar.LENGTH_LONG
        ).show()
    }

    companion object {
        private const val MEMBER_ID = "memberId"
        private const val INDEX_PHOTO = "indexPhoto"
        private const val USERNAME = "username"
        private const val IS_CALLER = "isCaller"
        private const val CALL_TYPE = "callType"
        private const val CALL_ENDED_DELAY = 5000L

        /**
         * Values go into the arguments Bundle so they survive fragment recreation. onCreate reads
         * them back.
         */
        fun newInstance(memberId: Int, indexPhoto: String, username: String, isCaller: Boolean, callType: Int): CallFragment {
            val args = Bundle()
            val fragment = CallFragment()
            args.putInt(MEMBER_ID, memberId)
            args.putString(INDEX_PHOTO, indexPhoto)
            args.putString(USERNAME, username)
            args.putBoolean(IS_CALLER, isCaller)
            args.putInt(CALL_TYPE, callType)
            fragment.arguments = args
            return fragment
        }
    }
}
