package com.velsavo.BiggerCity.enotes

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.widget.AdapterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.android.volley.VolleyError
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.EnoteThreadAdapter
import com.velsavo.BiggerCity.adapters.IEnoteThreadAdapter
import com.velsavo.BiggerCity.databinding.FragmentEnoteThreadBinding
import com.velsavo.BiggerCity.eventmodule.EventModuleFragContainer
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.LimitReachedResponseHandler
import com.velsavo.BiggerCity.utils.NpaLinearLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EnotesThreadFrag : BaseFragment(), AdapterView.OnItemClickListener, View.OnClickListener,
    MessageEditText.IMessageTextListener, EnotePhotoDialogFragment.IEnotePrivatePhotoListener,
    IEnoteThreadAdapter, AudioRecordDialogFragment.IAudioRecordListener, AudioTimer.OnTimerTickListener,
    ReactionMessageView.IReactionMessageListener {

    companion object

    private var _binding: FragmentEnoteThreadBinding? = null
    var adapter: EnoteThreadAdapter? = null
    lateinit var iEnoteThreadFragListener: IEnoteThreadFragListener
    private var mLayoutManager: NpaLinearLayoutManager? = null
    private var timer: AudioTimer? = null
    var enoteItem = EnoteItem()
    private var enoteList = ArrayList<EnoteThreadItem>()

    fun playReceive() {
        try {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Receive sound plays only in normal ringer mode. A NullPointerException anywhere here
            // just skips the sound.
            if (audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                val receiveSound = MediaPlayer.create(context, R.raw.push)
                receiveSound.setOnCompletionListener { stop(it) }
                receiveSound.start()
            }
        } catch (e: NullPointerException) {
        }
    }

    fun playNotificationSound() {
        val effects = Authentication(context).effects
        // effects 1 plays the sound, 2 vibrates, and 3 does both. Other values do nothing.
        if (effects == 1 || effects == 3) {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Sound plays only in normal ringer mode, never when silent or on vibrate.
            if (audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                val beep = MediaPlayer.create(context, R.raw.bcbeep)
                beep.start()
            }
        }
        if (effects == 2 || effects == 3) {
            val v = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (v.hasVibrator()) {
                // VibrationEffect requires API 26. Older devices use the duration-only call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(
                        VibrationEffect.createOneShot(
                            250L,
                            VibrationEffect.DEFAULT_AMPLITUDE
                        )
                    )
                } else {
                    //deprecated in API 26
                    v.vibrate(250L)
                }
            }
        }
    }

    fun blockUser(purgeOldest: Boolean) {
        VolleyCache.enableSkip(-1)
        val endPoint = "users/blocks/" + enoteItem.memberId
        val params = JSONObject()
        params.put("purgeOldest", purgeOldest)
        VolleyRestClient.performRestCall(
            context,
            VolleyRestClient.RequestMethod.POST,
            endPoint,
            params,
            false,
            true,
            object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject,
                ) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    // Status 1 is success. The thread is moved with the delete action from its own
                    // folder only if it holds messages, then the listener is notified and the
                    // screen is closed.
                    if (status == 1) {
                        if (enoteList.isNotEmpty()) {
                            moveEnote(R.id.menuDelete, enoteItem.folder)
                        }
                        iEnoteThreadFragListener.userBlocked()
                        if (activity is MainActivity) {
                            (activity as MainActivity).onBackPressed()
                        }
                    } else if (status == Globals.MAX_LIMIT_REACHED.FKB) {
                        // Each field is read separately, so a missing one keeps its default of
                        // BLOCKS type or 0 without losing the others.
                        var type = Globals.LIMIT_REACHED_TYPE.BLOCKS
                        var count = 0
                        var limit = 0
                        var upgrade = 0
                        try {
                            type = jsonObject.getInt("type")
                        } catch (e: JSONException) {
                        }
                        try {
                            count = jsonObject.getInt("count")
                        } catch (e: JSONException) {
                        }
                        try {
                            limit = jsonObject.getInt("limit")
                        } catch (e: JSONException) {
                        }
                        try {
                            upgrade = jsonObject.getInt("upgrade")
                        } catch (e: JSONException) {
                        }
                        Utilities.displayLimitReachedAlert(
                            context, type, 1, count, limit, upgrade,
                            enoteItem.username, object : LimitReachedResponseHandler() {
                                // Choosing to purge retries the same block with purgeOldest set to
                                // true.
                                override fun purgeOldest() {
                                    blockUser(true)
                                }
                            }
                        )
                    }
                }
            }
        )
    }

    var exoPlayer: ExoPlayer? = null
    private var audioPlayingUrl = ""
    private fun stopMediaPlayer() {
        exoPlayer?.stop()
        exoPlayer?.release()
        timer?.stop()
        timer = null
        // Clearing the URL makes getPlayingAudioUrl and the pause check treat nothing as playing.
        audioPlayingUrl = ""
    }

    override fun playPauseClicked(url: String, audioToken: String, startPosition: Float) {
        // check if player is already playing and user wants to pause it
        try {
            if (exoPlayer != null && (exoPlayer?.isPlaying == true) && url == audioPlayingUrl) {
                // Tapping the clip that is playing acts as pause. The player is stopped and
                // released, so the next tap builds a new player.
                adapter?.updateAudioPlayPause(audioPlayingUrl, false)
                stopMediaPlayer()
                return
            }

            // user clicked on a new audio while another one is playing
            if (audioPlayingUrl != url && exoPlayer?.isPlaying == true) {
                // first stop existing playback
                adapter?.updateAudioPlayPause(audioPlayingUrl, false)
                stopMediaPlayer()
            }
        } catch (e: IllegalStateException) {
            // If querying the player throws IllegalStateException, the trace is printed and a new
            // player is still built below.
            e.printStackTrace()
        }

        // prepare the exoplayer
        val dataSourceFactory: HttpDataSource.Factory = DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
        // Every data source this factory creates carries the bearer token, so each HTTP request
        // for the clip is authorised.
        val dataSourceFactoryWithAuth = DataSource.Factory {
            val dataSource = dataSourceFactory.createDataSource()
            dataSource.setRequestProperty("Authorization", "Bearer $audioToken")
            dataSource
        }
        exoPlayer = ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactoryWithAuth))
            .build()
        exoPlayer?.let {
            it.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    super.onPlaybackStateChanged(playbackState)
                    if (playbackState == Player.STATE_ENDED) {
                        // Adapter is told before stopMediaPlayer because that call clears
                        // audioPlayingUrl. A natural end passes true, while a user stop passes
                        // false.
                        adapter?.updateAudioPlayPause(audioPlayingUrl, true)
                        stopMediaPlayer()
                    }
                }

                // On a playback error the player is released and nulled, and the URL and timer are
                // cleared. The adapter is not notified here.
                override fun onPlayerError(error: PlaybackException) {
                    super.onPlayerError(error)
                    error.printStackTrace()
                    audioPlayingUrl = ""
                    timer?.stop()
                    timer = null
                    exoPlayer?.release()
                    exoPlayer = null
                }
            })
        }

        // Build the media item.
        try {
            val mediaItem = MediaItem.fromUri(url)
            // Set the media item to be played.
            exoPlayer?.setMediaItem(mediaItem)
            // Prepare the player.
            exoPlayer?.prepare()
            // The start position is truncated to whole milliseconds, and the seek happens after
            // prepare.
            exoPlayer?.seekTo(startPosition.toLong())
            // set the timer instance (for updating the waveform)
            timer = AudioTimer(this)
            timer!!.start()
            // Start the player.
            exoPlayer?.play()
            // The URL is recorded only after play() returns, so any failure above leaves
            // audioPlayingUrl empty.
            audioPlayingUrl = url
        } catch (e: Exception) {
            e.printStackTrace()
            audioPlayingUrl = ""
            timer?.stop()
            timer = null
            exoPlayer?.release()
            exoPlayer = null
        }
    }

    override fun updateAudioProgress(url: String, progress: Float) {
        try {
            // A progress update for the clip that is playing stops its playback.
            if (audioPlayingUrl == url && exoPlayer?.isPlaying == true) {
                stopMediaPlayer()
                adapter?.updateAudioPlayPause(audioPlayingUrl, false)
            }
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * An empty string is returned unless the player reports it is actually playing, including when
     * isPlaying throws.
     */
    override fun getPlayingAudioUrl(): String {
        return try {
            if (exoPlayer?.isPlaying == true) {
                audioPlayingUrl
            } else {
                ""
            }
        } catch (e: IllegalStateException) {
            ""
        }
    }

    /**
     * Each timer tick pushes the player's current position to the waveform, or 0 when there is no
     * player.
     */
    override fun onTimerTick(duration: Long) {
        // update the holder's position
        adapter?.updateAudioWaveform(audioPlayingUrl, exoPlayer?.currentPosition ?: 0L)
    }

    fun displayJoinGroupChatView(
        groupChatType: Int,
        eventName: String,
        eventImage: String,
        eventDesc: String,
    ) {
        // The photo, texts and button label are filled only when the join layout is not already
        // visible.
        if (binding.layoutJoinChat.visibility == View.VISIBLE) return
        _binding?.let {
            if (it.layoutJoinChat.visibility != View.VISIBLE) {
                val layoutParams: ConstraintLayout.LayoutParams
                // The event photo is a square whose side is a quarter of rlMessage's longer side.
                // A 1080x1920 rlMessage gives a 480x480 photo.
                if (it.rlMessage.height > it.rlMessage.width) {
                    layoutParams = it.ivEventPhoto.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.height = (it.rlMessage.height / 4)
                    layoutParams.width = (it.rlMessage.height / 4)
                    it.ivEventPhoto.layoutParams = layoutParams
                } else {
                    layoutParams = it.ivEventPhoto.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.height = (it.rlMessage.width / 4)
                    layoutParams.width = (it.rlMessage.width / 4)
                    it.ivEventPhoto.layoutParams = layoutParams
                }

                // Event photo
                if (eventImage.isNotEmpty()) {
                    BiggerCitySingleton.getInstance(context).imageLoader.get(
                        "https://cdn.app.example/media/pub/groups/" + eventImage,
                        object :
                            ImageLoader.ImageListener {
                            // The callback may run after the view is gone, so the binding is
                            // re-checked. A bitmap that cannot be set falls back to the
                            // placeholder.
                            override fun onResponse(response: ImageLoader.ImageContainer, isImmediate: Boolean) {
                                // A response without a bitmap leaves the current image untouched.
                                if (response.bitmap != null) {
                                    val bm = response.bitmap
                                    try {
                                        _binding?.let {
                                            it.ivEventPhoto?.setImageBitmap(bm)
                                        }
                                    } catch (e: IllegalArgumentException) {
                                        _binding?.let {
                                            it.ivEventPhoto?.setImageResource(R.drawable.noeventphoto)
                                        }
                                    }
                                }
                            }

                            override fun onErrorResponse(error: VolleyError) {
                                _binding?.let {
                                    it.ivEventPhoto?.setImageResource(R.drawable.noeventphoto)
                                }
                            }
                        })
                } else {
                    it.ivEventPhoto.setImageResource(R.drawable.noeventphoto)
                }
                it.tvEventName.text = eventName
                // group chat desc
                it.tvEventDesc.text =
                    if (groupChatType == EventModuleFragContainer.GroupChatType.showRegistered) {
                        Utilities.getLocalizedString(
                            context,
                            R.string.register_group_chat
                        )
                    } else {
                        eventDesc
                    }
                    // Register/Join btn txt
                it.btnJoin.text =
                    if (groupChatType == EventModuleFragContainer.GroupChatType.showRegistered) {
                        Utilities.getLocalizedString(
                            context,
                            R.string.register
                        )
                    } else {
                        Utilities.getLocalizedString(
                            context,
                            R.string.join_chat
                        )
                    }
            }

            if (it.layoutJoinChat.visibility == View.INVISIBLE) {
                it.layoutJoinChat.visibility = View.VISIBLE
            }

            // The button is re-enabled on every call that reaches here.
            _binding?.btnJoin?.isEnabled = true
            it.btnJoin.setOnClickListener(this@EnotesThreadFrag)
        }
    }

    fun enableGroupChatBtn() {
        _binding?.btnJoin?.isEnabled = true
    }

    // Remaining scrollable distance as a fraction of the screen height
    private val screenScrollPercentage: Float
        get() {
            _binding?.let {
                val currentScrollOffset = it.recyclerMessages.computeVerticalScrollOffset()
                val totalScrollPossible =
                    it.recyclerMessages.computeVerticalScrollRange()
                        .toFloat() - it.root.height - currentScrollOffset
                // Example: scroll range 5000, root height 1000 and offset 3500 leave 500 px below
                // the view, so this returns 0.5. It returns 0 when the binding is gone.
                return totalScrollPossible / it.root.height
            }
            return 0F
        }

    fun updateScrollFab(displayFab: Boolean) {
        _binding?.let {
            if (displayFab && it.cardFab.visibility != View.VISIBLE) {
                // Hiding the FAB also hides its badge. Showing it leaves the badge as it was.
                it.cardFab.visibility = View.VISIBLE
            } else if (!displayFab && it.cardFab.visibility == View.VISIBLE) {
                it.cardFab.visibility = View.INVISIBLE
                it.ivBadge.visibility = View.INVISIBLE
            }
        }
    }

    private fun updateScroll(showBadge: Boolean = true) {
        val percentage = screenScrollPercentage.toDouble()
        // Within 0.3 screen heights of the end, the list jumps to position 0 and the badge is
        // hidden. Otherwise the scroll FAB is shown instead, and the badge too if showBadge is
        // set.
        if (percentage <= 0.3) {
            mLayoutManager?.scrollToPosition(0)
            _binding?.ivBadge?.visibility = View.INVISIBLE
        } else {
            updateScrollFab(true)
            if (showBadge) {
                _binding?.ivBadge?.visibility = View.VISIBLE
            }
        }
    }
}
