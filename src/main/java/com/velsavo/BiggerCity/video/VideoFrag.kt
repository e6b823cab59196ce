/*
 * Plays one HLS video, picked by selectedIndex from the list the parent fragment supplies through
 * IVideoListener, and overlays a reaction button and a reaction summary on the player controls.
 * The parent also receives reactions, view logs and controller visibility changes through that
 * interface. onResume builds a fresh ExoPlayer, and onPause releases it. currentPosition carries
 * the playback position across that gap and across the reaction detail screen. The bindings exist
 * only from onCreateView to onDestroyView, so the methods the parent may call check
 * _controlBinding first. A single-thread scheduled executor logs the view once after 5 seconds of
 * ready playback. It is shut down whenever playback pauses or the fragment pauses.
 */
package com.velsavo.BiggerCity.video

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.graphics.Insets
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.ExoPlaybackControlViewBinding
import com.velsavo.BiggerCity.databinding.FragmentVideoBinding
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.reactions.ReactionModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.ViewIdGenerator
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Implements View.OnClickListener so that onClick can route the scale, reaction button and
 * reaction detail taps by view id.
 */
class VideoFrag : BaseFragment(), View.OnClickListener {

    private var _binding: FragmentVideoBinding? = null
    // This property is only valid between onCreateView and onDestroyView
    private val binding get() = _binding!!

    /**
     * Bound in onCreateView to the controller layout found inside playerView, and cleared in
     * onDestroyView together with _binding.
     */
    private var _controlBinding : ExoPlaybackControlViewBinding? = null
    private val controlBinding get() = _controlBinding!!

    /**
     * The four URL parts are joined in createVideoSource in order, with a media field placed after
     * each one.
     */
    companion object {
        val LOG_TAG = "VideoFrag"
        const val HLS_URL_1 = "https://vod.streaming.example/BCmembers/smil:"
        const val HLS_URL_2 = ".smil/playlist.m3u8?mid="
        const val HLS_URL_3 = "&vid="
        const val HLS_URL_4 = "&x="
    }

    /**
     * Index into the parent's video list. It chooses the media source, the reaction state and the
     * index that gets view-logged.
     */
    var selectedIndex = 0
    /**
     * videoComplete and restartVideo are set only by the STATE_ENDED branch in
     * onPlaybackStateChanged. READY and every other state clear both flags.
     */
    var videoComplete = false
    var restartVideo = false
    /**
     * A shut-down executor rejects new tasks, so each place that reschedules the view log creates
     * a new one after calling shutdownNow.
     */
    var executor : ScheduledExecutorService? = null

    lateinit var ctx : Context
    lateinit var auth : Authentication
    var iVideoListener : IVideoListener? = null
    var player : ExoPlayer? = null
    private var videoSource : MediaSource? = null
    lateinit var reactions : ArrayList<ReactionModel>
    var isTablet = false
    private var resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT

    // Player States
    private var currentPosition : Long = 0
    /**
     * Set once by ViewLogRunnable on the executor thread. While it is true, no further view log is
     * scheduled.
     */
    var viewLogged = false
    private var navBarDim = 0

    // Ancestor Overrides
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // getContext is overridden to return ctx, so ctx must be set here before anything else
        // asks for the context.
        ctx = context
        auth = Authentication(ctx)
        executor = ScheduledThreadPoolExecutor(1)
        try {
            // A cast to a nullable type turns a null parentFragment into a null listener. A parent
            // of any other type throws, and the exception is rethrown with a clearer message.
            iVideoListener = parentFragment as IVideoListener?
        } catch (e : ClassCastException) {
            throw ClassCastException("$parentFragment must implement VideoListener!")
        }
    }

    override fun onResume() {
        super.onResume()

        // Keep screen on
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // onPause releases the previous player, so every resume needs a new one.
        player = ExoPlayer.Builder(context).build()
        // To support only SD
        player?.trackSelectionParameters = player?.trackSelectionParameters!!.buildUpon().setMaxVideoSizeSd().build()
        binding.playerView.player = player
        // Forwards each visibility change to the parent. When the controller hides, the timeout
        // goes back to 5000 ms, undoing the -1 that updateControllerTimeout(false) sets. The
        // _binding check covers a callback that arrives after onDestroyView.
        binding.playerView.setControllerVisibilityListener(PlayerView.ControllerVisibilityListener {
            iVideoListener?.playerVisibilityChanged(it)
            if (it != View.VISIBLE && _binding != null) {
                binding.playerView.controllerShowTimeoutMs = 5000
            }
        })


        player?.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                super.onPlaybackStateChanged(playbackState)

                // Handle state flags
                when (playbackState) {
                    Player.STATE_ENDED -> {
                        // Traces: a first end pauses the player and marks it complete. An end
                        // reported while complete but not restarting arms restartVideo. An end
                        // with restartVideo set clears it and seeks to 0.
                        if (!videoComplete && !restartVideo) {
                            videoComplete = true
                            player?.playWhenReady = false
                        } else if (videoComplete && !restartVideo) {
                            restartVideo = true
                        } else if (restartVideo) {
                            restartVideo = false
                            player?.seekTo(0L)
                        }
                        videoComplete = true
                    }
                    Player.STATE_READY -> {
                        // Ready and playing with no view logged yet: any pending log is cancelled
                        // and a new one is scheduled 5 seconds out. Ready but paused: the pending
                        // log is cancelled, so the delay counts uninterrupted playback.
                        if (player!!.playWhenReady) {
                            if (!viewLogged) {
                                val viewLogRunnable = ViewLogRunnable(selectedIndex)
                                executor?.shutdownNow()
                                executor = ScheduledThreadPoolExecutor(1)
                                executor?.schedule(viewLogRunnable, 5, TimeUnit.SECONDS)
                            }
                        } else {
                            executor?.shutdownNow()
                        }
                        videoComplete = false
                        restartVideo = false
                    }
                    else -> {
                        videoComplete = false
                        restartVideo = false
                    }
                }
            }

            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                super.onPlayWhenReadyChanged(playWhenReady, reason)
                // A pause or play while the state stays READY does not reach
                // onPlaybackStateChanged, so the pending log is handled here.
                if (!playWhenReady) {
                    executor?.shutdownNow()
                } else if (player?.playbackState == Player.STATE_READY && !viewLogged) {
                    executor?.shutdownNow()
                    executor = ScheduledThreadPoolExecutor(1)
                    executor?.schedule(ViewLogRunnable(selectedIndex), 5, TimeUnit.SECONDS)
                }
            }

        })

        // Runs after the listener is attached, so the READY reached after prepare schedules the
        // view log.
        createVideoSource()

        // Restores the button and summary for the selected item, because a new view or player may
        // have replaced the old state.
        if (iVideoListener?.getVideoArrayList() != null && selectedIndex < iVideoListener?.getVideoArrayList()?.size!!) {
            val item = iVideoListener?.getVideoArrayList()?.get(selectedIndex) as ProfileMediaModel
            updateReactionButton(item.vReact, false)
            updateReactionDetail()
        }
    }

    override fun onPause() {
        super.onPause()
        // Turn off keep screen on after video stops
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Cancels a view log still waiting, so pausing the fragment before 5 seconds have passed
        // logs nothing.
        executor?.shutdownNow()
        if (player != null) {
            // Saved before release so that the next createVideoSource can seek back to this point.
            currentPosition = player?.currentPosition!!
            player?.release()
        }
    }

    /**
     * Returns the context captured in onAttach. Because ctx is lateinit, a call before onAttach
     * throws UninitializedPropertyAccessException.
     */
    override fun getContext() : Context { return ctx }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentVideoBinding.inflate(inflater, container, false)

        val root: View = binding.root

        // Set up reaction array
        reactions = ArrayList()
        reactions.add(ReactionModel(0, Utilities.getLocalizedString(context, R.string.react_like), R.drawable.like))
        reactions.add(ReactionModel(1, Utilities.getLocalizedString(context, R.string.react_sweet), R.drawable.sweet))
        reactions.add(ReactionModel(2, Utilities.getLocalizedString(context, R.string.react_love), R.drawable.love))
        reactions.add(ReactionModel(3, Utilities.getLocalizedString(context, R.string.react_hot), R.drawable.hot))
        reactions.add(ReactionModel(4, Utilities.getLocalizedString(context, R.string.react_wow), R.drawable.wow))

        _controlBinding = ExoPlaybackControlViewBinding.bind(binding.playerView.findViewById<View>(R.id.exoControlLayout)!!)

        // Insets
        if (activity is MainActivity) {
            val insets : Insets? = (activity as MainActivity).windowInsets
            // Adjust view for navigation bar overlay
            if (insets != null && _controlBinding != null) {
                val reactionParent: RelativeLayout? = controlBinding.layoutReaction
                if (reactionParent != null) {
                    // Pads the reaction row above the navigation bar by the bottom inset plus 8dp.
                    // Its height grows by the same amount so the content area keeps its size; for
                    // example, a 48 inset with 24 px of padding adds 72 to the height.
                    reactionParent.setPadding(0, 0, 0, insets.bottom + Utilities.dpToPx(8))
                    reactionParent.layoutParams.height = reactionParent.layoutParams.height + reactionParent.paddingBottom
                }
            }
        }

        // Reaction Detail Layout setup
        controlBinding.layoutReactionDetails.setOnClickListener(this)

        // Reaction Button Setup
        controlBinding.layoutReactionButton.isClickable = true
        // Long press asks the parent to show the reaction picker. Returning true consumes the
        // event, so the click listener set below does not also fire.
        controlBinding.layoutReactionButton.setOnLongClickListener {
            iVideoListener?.createReactionView(reactions)
            return@setOnLongClickListener(true)
        }
        controlBinding.layoutReactionButton.setOnClickListener(this)

        // Video Scale Button Setup
        controlBinding.ivScale.setOnClickListener(this)

        isTablet = resources.getBoolean(R.bool.isTablet)

        return root
    }

    /**
     * Nulling the bindings here is what the _controlBinding and _binding null checks elsewhere
     * test for.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        _controlBinding = null
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivScale -> {
                if (player != null) {
                    // Each tap cycles FIT, FIXED_WIDTH, FIXED_HEIGHT, FILL, then back to FIT. Any
                    // other mode matches no branch and stays as it is.
                    when (resizeMode) {
                        AspectRatioFrameLayout.RESIZE_MODE_FIT -> {
                            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
                        }
                        AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH -> {
                            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
                        }
                        AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT -> {
                            resizeMode =
                                AspectRatioFrameLayout.RESIZE_MODE_FILL
                        }
                        AspectRatioFrameLayout.RESIZE_MODE_FILL -> {
                            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                        }
                    }
                    // Shows the controller with the 5 second timeout, so the user sees the new
                    // scale with the controls up.
                    updateControllerTimeout(true)
                    binding.playerView.resizeMode = resizeMode
                }
            }
            R.id.layoutReactionButton -> {
                if (iVideoListener?.getVideoArrayList() != null && selectedIndex < iVideoListener?.getVideoArrayList()!!.size) {
                    val item = iVideoListener?.getVideoArrayList()?.get(selectedIndex) as ProfileMediaModel
                    // A negative vReact means the user has not reacted, so a tap sends the first
                    // reaction. Otherwise the current reaction is sent again. updateReactionButton
                    // then finds it equal to vReact and shows the template image.
                    if (item.vReact < 0) {
                        didSelectReaction(reactions[0], item.mediaId)
                    } else {
                        didSelectReaction(reactions[item.vReact], item.mediaId)
                    }
                }
            }
            R.id.layoutReactionDetails -> {
                // Pauses and saves the position before the parent opens the reaction list, so
                // playback can resume from the same point.
                player?.playWhenReady = false
                currentPosition = player?.currentPosition ?: 0L
                iVideoListener?.displayReactions()
            }
        }

    }

    /**
     * reactionId must be -1 or 0 to 4. With reactionChanged true and a list present, selectedIndex
     * must be a valid index into that list. Choosing the reaction already stored in item.vReact
     * shows the empty like template; any other id shows that reaction's icon and title.
     */
    fun updateReactionButton(reactionId : Int, reactionChanged : Boolean) {
        if (_controlBinding == null) { return }
        val iv : ImageView               = controlBinding.ivReaction
        val tv : TextView                = controlBinding.tvReaction

        if (reactionId != -1) {
            if (reactionChanged) {
                if (iVideoListener?.getVideoArrayList() != null) {
                    val item = iVideoListener?.getVideoArrayList()?.get(selectedIndex) as ProfileMediaModel
                    if (item.vReact == reactionId) {
                        iv.setImageResource(R.drawable.like_template)
                        tv.text = reactions[0].title
                    } else {
                        iv.setImageResource(reactions[reactionId].resId)
                        tv.text = reactions[reactionId].title
                    }
                } else {
                    iv.setImageResource(reactions[reactionId].resId)
                    tv.text = reactions[reactionId].title
                }
            } else {
                iv.setImageResource(reactions[reactionId].resId)
                tv.text = reactions[reactionId].title
            }
        } else {
            iv.setImageResource(R.drawable.like_template)
            tv.text = reactions[0].title
        }

        tv.setShadowLayer(4F, 2F, 2F, Color.BLACK)

    }

    // Get Relative Layout
    fun getParentLayout() : RelativeLayout {
        // When the view is gone, a new detached RelativeLayout is returned instead, so callers
        // always receive a non-null layout.
        var layout : RelativeLayout = RelativeLayout(context)
        val l = _binding?.layoutMain
        if (l != null) { layout = l }
        return layout
    }

    fun updateReactionDetail() {

        if (_controlBinding == null) { return }

        if (iVideoListener == null) { return }
        // Any index outside 0 until the list size leaves the summary as it is.
        if (selectedIndex >= iVideoListener?.getVideoArrayList()?.size!! || selectedIndex < 0) { return }
        val item = iVideoListener?.getVideoArrayList()?.get(selectedIndex) as ProfileMediaModel

        // reactTypes holds reaction ids separated by "|". For example, "0|3|2" gives three icons.
        val reactionTypes : Array<String> = item.reactTypes.split("|").toTypedArray()
        controlBinding.layoutReactionDetails.removeAllViews()

        // With no reactions the summary is cleared and made unclickable, so onClick never opens an
        // empty detail view.
        if (reactionTypes.isEmpty() || item.reactTotal == 0) {
            controlBinding.layoutReactionDetails.isClickable = false
            return
        }

        // Reactions exist, allow opening the detail view
        controlBinding.layoutReactionDetails.isClickable = true

        // Create layout to add to parent layout
        for (i in reactionTypes.size - 1 downTo 0) {
            var type : Int = -1
            try {
                type = reactionTypes[i].toInt()
            } catch (e: NumberFormatException) {
                // An entry that is not a number falls back to reaction 0. A numeric entry must lie
                // within 0 to 4 to index reactions.
                type = 0
            }

            // Create container for images
            val reactionLayout = RelativeLayout(context)
            reactionLayout.id = ViewIdGenerator.generateViewId()

            // Create background view
            val reactionBack  = View(context)
            reactionBack.setBackgroundResource(R.drawable.reaction_border)
            val backParams = RelativeLayout.LayoutParams(
                Utilities.dpToPx(22),
                Utilities.dpToPx(22)
            )
            backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            backParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            backParams.addRule(RelativeLayout.ALIGN_PARENT_START)
            reactionLayout.addView(reactionBack, backParams)

            // Create reaction image and add to background
            val reactionImage = ImageView(context)
            reactionImage.setImageResource(reactions[type].resId)
            val imageParams = RelativeLayout.LayoutParams(
                Utilities.dpToPx(18),
                Utilities.dpToPx(18)
            )
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_START)
            imageParams.setMargins(Utilities.dpToPx(2),Utilities.dpToPx(2),0,Utilities.dpToPx(2))
            reactionLayout.addView(reactionImage, imageParams)

            // Add reaction image background to layout
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                Utilities.dpToPx(22)
            )
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.addRule(RelativeLayout.ALIGN_PARENT_START)
            params.setMargins(Utilities.dpToPx(18) * i,0,0,0)
            controlBinding.layoutReactionDetails.addView(reactionLayout, params)

            // The first iteration handles the rightmost icon, so the count text is placed at its
            // end.
            if (i == reactionTypes.size - 1) {
                val tv = TextView(context)
                tv.setTextColor(Color.WHITE)
                tv.setShadowLayer(4F, 2F, 2F, Color.BLACK)
                // When the user has reacted (vReact >= 0), a total of 1 shows the "you" string and
                // 2 shows "you and one other". A total of 5 fills the mask with 4. Without the
                // user's reaction the plain total is shown.
                val reactText = if (item.vReact >= 0) {
                    if (item.reactTotal > 1) {
                        if (item.reactTotal == 2) {
                            Utilities.getLocalizedString(context, R.string.react_you_and_one_other)
                        } else {
                            String.format(Utilities.getLocalizedString(context, R.string.react_you_and_others_mask), (item.reactTotal - 1).toString())
                        }
                    } else {
                        Utilities.getLocalizedString(context, R.string.react_you)
                    }
                } else {
                    item.reactTotal.toString()
                }
                tv.text = reactText
                val tvParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                tvParams.addRule(RelativeLayout.CENTER_VERTICAL)
                tvParams.addRule(RelativeLayout.END_OF, reactionLayout.id)
                tvParams.setMargins(Utilities.dpToPx(8),0,0,0)
                controlBinding.layoutReactionDetails.addView(tv, tvParams)

            }

        }

    }

    // Get Layout
    fun getButtonLayout() : RelativeLayout {
        var layout : RelativeLayout = RelativeLayout(context)
        // Like getParentLayout, this falls back to a new detached layout when the controller
        // binding is gone.
        val l = _controlBinding?.layoutReactionButton
        if (l != null) { layout = l }
        return layout
    }

    /**
     * The controller timeout is reset even when reactionModel is null. The button is updated
     * before sendReaction, so its comparison sees vReact as it was before the parent handles the
     * reaction.
     */
    fun didSelectReaction(reactionModel: ReactionModel?, id : Int) {
        updateControllerTimeout(true)
        if (reactionModel == null) { return }
        updateReactionButton(reactionModel.id, true)
        iVideoListener?.sendReaction(reactionModel, id)
    }

    private fun createVideoSource() {

        // Does nothing when the list is missing or selectedIndex is past its end.
        if (iVideoListener?.getVideoArrayList() != null && selectedIndex < iVideoListener?.getVideoArrayList()!!.size) {
            val dataSourceFactory = DefaultHttpDataSource.Factory()
            val item = iVideoListener?.getVideoArrayList()!![selectedIndex] as ProfileMediaModel
            // Produces a URL of the form HLS_URL_1 + filenameStub + ".smil/playlist.m3u8?mid=" +
            // memberId + "&vid=" + mediaId + "&x=" + x. For example, stub abc, member 42 and media
            // 7 give "...smil:abc.smil/playlist.m3u8?mid=42&vid=7&x=" followed by x.
            val videoSourceString = HLS_URL_1 + item.filenameStub +
                    HLS_URL_2 + auth.memberId +
                    HLS_URL_3 + item.mediaId +
                    HLS_URL_4 + item.x
            videoSource = HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(videoSourceString))
            player?.setMediaSource(videoSource!!)
            player?.prepare()
            // Seeks to the position saved by onPause or by the reaction detail tap, or to 0 on the
            // first play.
            player?.seekTo(if (currentPosition > 0) currentPosition else 0L)
            player?.playWhenReady = true
        }
    }

    /**
     * true restores the 5 second auto-hide. false passes -1, which keeps the controller up until
     * it is hidden by hand. The controller is shown in both cases.
     */
    fun updateControllerTimeout(useDefault : Boolean) {
        if (useDefault) {
            binding.playerView.controllerShowTimeoutMs = 5000
        } else {
            binding.playerView.controllerShowTimeoutMs = -1
        }
        binding.playerView.showController()
    }

    fun playerVisibilityChanged(visibility : Int) {

        if (activity == null || _controlBinding == null) { return }

        // Acts only when the navigation bar padding views have a size, meaning the controls are
        // laid out around the system bars.
        if (controlBinding.navBarPaddingBottom.layoutParams.height > 0 || controlBinding.navBarPaddingEnd.layoutParams.width > 0) {
            // Controls are visible - show system bars
            if (visibility == View.VISIBLE) {
                WindowCompat.setDecorFitsSystemWindows(requireActivity().window, true) // let old technique show the bars
                WindowInsetsControllerCompat(requireActivity().window, binding.root).show(
                    WindowInsetsCompat.Type.systemBars()
                )
            } else { // Hide System Bars
                // Draws edge to edge and hides the bars. A swipe brings them back only for a
                // moment.
                WindowCompat.setDecorFitsSystemWindows(requireActivity().window, false)
                WindowInsetsControllerCompat(requireActivity().window, binding.root).let { controller ->
                    controller.hide(WindowInsetsCompat.Type.systemBars())
                    controller.systemBarsBehavior =
                        WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            }
        }
    }

    // Logs a view of the video once, after the scheduled delay
    inner class ViewLogRunnable(var index : Int) : Runnable {
        override fun run() {
            // The check and set stop a second run from logging again. Later schedules are also
            // skipped while viewLogged is true.
            if (!viewLogged) {
                viewLogged = true
                iVideoListener?.updateViewLog(index)
            }
        }
    }

}
