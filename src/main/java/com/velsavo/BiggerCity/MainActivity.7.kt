package com.velsavo.BiggerCity

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.android.volley.VolleyError
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.billing.IUpgradeMembershipFragment
import com.velsavo.BiggerCity.broadcast.IBroadcastFragment
import com.velsavo.BiggerCity.buzz.IBuzzListener
import com.velsavo.BiggerCity.citizens.CitizensFilterDialogFragment
import com.velsavo.BiggerCity.citizens.LoginFragment
import com.velsavo.BiggerCity.coins.IFeatureBidFragment
import com.velsavo.BiggerCity.coins.IPurchaseCoins
import com.velsavo.BiggerCity.coins.ISendGiftFragment
import com.velsavo.BiggerCity.coins.IWalletFragment
import com.velsavo.BiggerCity.enotes.EnotesCreateFrag
import com.velsavo.BiggerCity.enotes.EnotesThreadFrag
import com.velsavo.BiggerCity.enotes.IEnoteGroupSettings
import com.velsavo.BiggerCity.enotes.IEnoteSettingsListener
import com.velsavo.BiggerCity.enotes.ISendLocationListener
import com.velsavo.BiggerCity.eventmodule.IEventModuleFragContainer
import com.velsavo.BiggerCity.events.EventsDetailFrag
import com.velsavo.BiggerCity.events.EventsGuestsGridFrag
import com.velsavo.BiggerCity.events.IEventPublishFragment
import com.velsavo.BiggerCity.events.IEventsFragContainer
import com.velsavo.BiggerCity.flirts.IFlirtsListener
import com.velsavo.BiggerCity.icelink.App
import com.velsavo.BiggerCity.icelink.CallFragment
import com.velsavo.BiggerCity.icelink.ICallFragment
import com.velsavo.BiggerCity.icelink.ICallHistoryFragment
import com.velsavo.BiggerCity.login.ILoginFragment
import com.velsavo.BiggerCity.navigation.IMainNavigationFragment
import com.velsavo.BiggerCity.polls.IPollsFragment
import com.velsavo.BiggerCity.profiles.IProfileFragContainer
import com.velsavo.BiggerCity.profiles.IProfilePhotosFragment
import com.velsavo.BiggerCity.profiles.IReportFragment
import com.velsavo.BiggerCity.profiles.IUpdateProfileFragContainer
import com.velsavo.BiggerCity.reactions.ILikesFragment
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.search.ISearchFragContainer
import com.velsavo.BiggerCity.settings.ISettingsFragment
import com.velsavo.BiggerCity.termspolicies.ITermsPoliciesFragContainer
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.NotificationHelper
import com.velsavo.BiggerCity.utils.RoundedNetworkImageView
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.video.IVideoFragContainer
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import org.json.JSONException
import org.json.JSONObject

class MainActivity : AppCompatActivity(),
    ILoginFragment,
    LoginFragment.ILoginFragListener, IProfilePhotosFragment,
    IVideoFragContainer, ICallFragment, NotificationHelper.INotificationHelper, IMainNavigationFragment,
    IProfileFragContainer, ISendLocationListener, IUpgradeMembershipFragment, IReportFragment, IBuzzListener,
    ReactionView.IReactionListener, EventsDetailFrag.IEventsDetailFragListener,
    EventsGuestsGridFrag.IEventGuestsFragListener, IFlirtsListener, CitizensFilterDialogFragment.ICitizensFilterListener,
    ISearchFragContainer, EnotesThreadFrag.IEnoteThreadFragListener, EnotesCreateFrag.IEnoteCreate,
    IUpdateProfileFragContainer, IEventModuleFragContainer, IEventsFragContainer, ICallHistoryFragment,
    ISettingsFragment, IHelpFragment, IContactSupportFragment, ITermsPoliciesFragContainer, IAboutFragment,
    IPollsFragment, IWalletFragment, ISendGiftFragment, IPurchaseCoins, ILikesFragment, IFeatureBidFragment,
    IBroadcastFragment, IEnoteSettingsListener, IEventPublishFragment, IEnoteGroupSettings {

    companion object {
        const val TALK = 3
    }

    private lateinit var auth: Authentication
    private var callAccepted = false
    private var frUsername = ""
    private var talkDialog: AlertDialog? = null
    private var requestingPermissions = false
    private var app: App? = null
    private var frMemberId = 0
    private var frMemLevel = 0
    private var callType = 0
    private var sessionId = ""
    private var frIndexPhoto = ""
    private var sound = false

    // icelink
    fun displayTalkAlert(jsonObject: JSONObject) {
        // Only one incoming-call dialog at a time; a second offer while one is showing is dropped
        // without any status being posted.
        if (talkDialog != null && talkDialog!!.isShowing) {
            return
        }
        // A call already open in the main container blocks any new incoming call dialog.
        if (supportFragmentManager.findFragmentById(R.id.mainFragHook) is CallFragment) {
            return
        }
        if (!auth.talkEnabled) {
            return
        }
        if (auth.jwt.isEmpty()) {
            return
        }
        sound = false
        val effects = auth.effects
        // Only effects values 1 and 3 enable sound. The flag is kept in a field because playHangUp
        // reads it later.
        if (effects == 1 || effects == 3) {
            sound = true
        }
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_talk, null)
        // Each key is read on its own, so a missing or mistyped key keeps whatever value the field
        // held from the previous call rather than resetting it.
        try {
            frMemberId = jsonObject.getInt("frMemberId")
        } catch (ignored: JSONException) {
        }
        try {
            frMemLevel = jsonObject.getInt("frMemLevel")
        } catch (ignored: JSONException) {
        }
        try {
            frUsername = jsonObject.getString("frUsername")
        } catch (ignored: JSONException) {
        }
        try {
            frIndexPhoto = jsonObject.getString("frIndexPhoto")
        } catch (ignored: JSONException) {
        }
        try {
            sessionId = jsonObject.getString("sessionId")
        } catch (ignored: JSONException) {
        }
        try {
            callType = jsonObject.getInt("callType")
        } catch (ignored: JSONException) {
        }
        try {
            // Stored on auth rather than locally, and left unchanged if the key is absent.
            auth.videoTX = jsonObject.getInt("videoTX")
        } catch (ignored: JSONException) {
        }

        val tvTitle = dialogView.findViewById<TextView>(R.id.tvTitle)
        // Any callType other than VIDEO, including an unknown or missing one, is titled as a voice
        // call.
        if (callType == Globals.CallType.VIDEO) {
            tvTitle.text = Utilities.getLocalizedString(
                this,
                R.string.video_call
            )
        } else {
            tvTitle.text = Utilities.getLocalizedString(
                this,
                R.string.voice_call
            )
        }
        val imageView =
            dialogView.findViewById<RoundedNetworkImageView>(R.id.ivIndexPhoto)
        imageView.setDefaultImageResId(R.drawable.no_photo_dark_idx)
        // With no photo the default image is shown and no request is made.
        if (frIndexPhoto.isNotEmpty()) {
            imageView.setErrorImageResId(R.drawable.no_photo_dark_idx)
            imageView.setImageUrl(
                Utilities.getIndexThumb(frIndexPhoto),
                BiggerCitySingleton.getInstance(this).imageLoader
            )
        }
        val tvUsernameTitle = dialogView.findViewById<TextView>(R.id.tvUsernameTitle)
        tvUsernameTitle.text = frUsername

        val builder = MaterialAlertDialogBuilder(
            this@MainActivity, R.style.BcpiDialog
        )
        // Accepting does not open the call directly. Either the ANSWERED status is posted now, or
        // it is posted later from onRequestPermissionsResult. The call screen appears only after
        // the server accepts that status.
        builder.setPositiveButton(
            R.string.accept
        ) { dialog: DialogInterface?, which: Int ->
            if (ContextCompat.checkSelfPermission(
                    this@MainActivity,
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    this@MainActivity,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    this@MainActivity,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                checkCallStatus(Globals.CallStatus.ANSWERED)
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    this@MainActivity,
                    Manifest.permission.RECORD_AUDIO
                ) && !ActivityCompat.shouldShowRequestPermissionRationale(
                    this@MainActivity,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS
                ) && !ActivityCompat.shouldShowRequestPermissionRationale(
                    this@MainActivity,
                    Manifest.permission.CAMERA
                )
            ) {
                // Cleared again in onRequestPermissionsResult, whatever the outcome.
                requestingPermissions = true
                // BLUETOOTH_CONNECT is a runtime permission only from API 31. Every entry in
                // either array must come back granted before the call is answered, not just the
                // three checked above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    ActivityCompat.requestPermissions(
                        this@MainActivity,
                        arrayOf(
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.MODIFY_AUDIO_SETTINGS,
                            Manifest.permission.CAMERA
                        ),
                        TALK
                    )
                } else {
                    ActivityCompat.requestPermissions(
                        this@MainActivity,
                        arrayOf(
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.MODIFY_AUDIO_SETTINGS,
                            Manifest.permission.CAMERA
                        ),
                        TALK
                    )
                }
            } else {
                Utilities.displayPermissionAlert(
                    this@MainActivity,
                    Utilities.getLocalizedString(
                        this@MainActivity,
                        R.string.and_talk_perm_app_desc
                    )
                )
            }
        }
        builder.setNeutralButton(
            R.string.ignore
        ) { dialog: DialogInterface?, which: Int ->
            ignoreCall()
        }
        builder.setView(dialogView)

        talkDialog = builder.create()
        // Both flags are off, so back or an outside tap cannot close the dialog. Closing it that
        // way would send no call status at all; only accept or ignore leave it.
        talkDialog?.setCanceledOnTouchOutside(false)
        talkDialog?.setCancelable(false)
        talkDialog?.show()
        try {
            // addOnGlobalLayoutListener throws IllegalStateException when the observer is no
            // longer alive; that case just leaves the width uncapped.
            talkDialog?.window?.decorView
                ?.viewTreeObserver?.addOnGlobalLayoutListener {
                    // Cap the dialog width at 350dp
                    val width = talkDialog!!.window!!.decorView.width
                    val params = talkDialog!!.window!!.attributes
                    // At density 3.0 the cap is 350 × 3.0 = 1050 px; a 1080 px wide decor view is
                    // cut to 1050 px, while a 900 px one is left alone.
                    val px = resources.displayMetrics.density
                    val maxWidth = (350 * px).toInt()
                    if (width > maxWidth) {
                        params.width = maxWidth
                    }
                    talkDialog!!.window!!.attributes = params
                }
        } catch (ignored: IllegalStateException) {
        }

        // Ringtone
        if (sound) {
            val audio =
                baseContext.getSystemService(AUDIO_SERVICE) as AudioManager
            // The tone plays only in normal ringer mode. Silent and vibrate play nothing, and no
            // vibration is triggered here either.
            when (audio.ringerMode) {
                AudioManager.RINGER_MODE_NORMAL -> {
                    val mediaPlayerAlert =
                        MediaPlayer.create(this, R.raw.bctalk)
                    // Each ring creates its own player, which is released once playback completes.
                    mediaPlayerAlert.setOnCompletionListener { mediaPlayer: MediaPlayer ->
                        stop(
                            mediaPlayer
                        )
                    }
                    mediaPlayerAlert.start()
                }
                AudioManager.RINGER_MODE_SILENT -> {}
                AudioManager.RINGER_MODE_VIBRATE -> {}
            }
        }
    }

    private fun stop(mp: MediaPlayer) {
        mp.release()
    }

    private fun ignoreCall() {
        checkCallStatus(Globals.CallStatus.IGNORED)
    }

    /**
     * Runs only from the success callback of the ANSWERED status update. The App instance is
     * configured before the fragment transaction is committed.
     */
    fun acceptCall() {
        hideKeyboard()
        app = App.getInstance(this)
        app?.updateServers()
        app?.sessionId = sessionId
        val auth = Authentication(this)
        app?.name = auth.username
        var callFragment = CallFragment.newInstance(
            frMemberId, frIndexPhoto, frUsername, false, callType
        )
        if (callType == Globals.CallType.VIDEO) {
            app?.enableVideoReceive = true
            app?.enableVideoSend = true
        } else {
            app?.enableVideoReceive = false
            app?.enableVideoSend = false
        }
        // Committing on a destroyed fragment manager throws, so the call screen is skipped if the
        // activity is already gone.
        if (!supportFragmentManager.isDestroyed) {
            val ft = supportFragmentManager.beginTransaction()
            ft.setCustomAnimations(
                R.anim.fade_in,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.fade_out
            )
            // The call is added on top rather than replacing the current screen, so back returns
            // to it. Being on top is also what makes displayTalkAlert see a CallFragment and drop
            // further incoming calls.
            ft.add(R.id.mainFragHook, callFragment)
                .addToBackStack("CallFragment").commit()
        }
    }

    /**
     * Outgoing counterpart of acceptCall. It sets up the App instance the same way but passes true
     * where acceptCall passes false, and it does not hide the keyboard.
     */
    override fun callUser(
        sessionId: String,
        calleeMemberId: Int,
        indexPhoto: String,
        calleeUsername: String,
        callType: Int
    ) {
        app = App.getInstance(this)
        app?.updateServers()
        app?.sessionId = sessionId
        val auth = Authentication(this)
        app?.name = auth.username
        var callFragment = CallFragment.newInstance(
            calleeMemberId, indexPhoto, calleeUsername, true, callType
        )
        if (callType == Globals.CallType.VIDEO) {
            app?.enableVideoReceive = true
            app?.enableVideoSend = true
        } else {
            app?.enableVideoReceive = false
            app?.enableVideoSend = false
        }
        if (!supportFragmentManager.isDestroyed) {
            val ft = supportFragmentManager.beginTransaction()
            ft.setCustomAnimations(
                R.anim.fade_in,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.fade_out
            )
            ft.add(R.id.mainFragHook, callFragment)
                .addToBackStack("CallFragment").commit()
        }
    }

    /**
     * An empty grantResults, which is an interrupted request, or any single denial leaves the call
     * neither answered nor ignored. No status is posted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        requestingPermissions = false
        var granted = true
        if (requestCode == TALK) {
            if (grantResults.isNotEmpty()) {
                for (i in grantResults.indices) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        granted = false
                        break
                    }
                }
                if (granted) {
                    checkCallStatus(Globals.CallStatus.ANSWERED)
                }
            }
        }
    }

    private fun checkCallStatus(action: Int) {
        // This is set before the request is sent, so it reflects the user's choice even if the
        // server call fails.
        callAccepted = action == Globals.CallStatus.ANSWERED
        val params = JSONObject()
        params.put("sessionId", sessionId)
        params.put("status", action)
        // Always posted as false from here.
        params.put("turnRelay", false)
        VolleyRestClient.performRestCall(
            this,
            VolleyRestClient.RequestMethod.POST,
            "talk/call/update",
            params,
            true,
            false,
            object : VolleyResponseHandler {

                override fun onSuccess(response: JSONObject?) {
                    // On failure the error is only parsed. An ANSWERED status that fails never
                    // opens the call screen, and there is no retry.
                    when (action) {
                        Globals.CallStatus.ANSWERED -> {
                            acceptCall()
                        }
                        // After the server records the ignore, an ignore attitude is also posted
                        // against the caller's member id. Its outcome does not affect the call.
                        Globals.CallStatus.IGNORED -> {
                            Attitude.postAttitude(
                                this@MainActivity,
                                Attitude.IGNORE_ID,
                                Attitude.IGNORE,
                                frMemberId,
                                object : VolleyResponseHandler {
                                    // The result of the ignore attitude is not used.
                                    override fun onSuccess(response: JSONObject?) {
                                    }

                                    override fun onError(error: VolleyError?) {
                                        error?.let {
                                            try {
                                                error.networkResponse?.let { response ->
                                                    VolleyRestClient.parseVolleyError(
                                                        this@MainActivity,
                                                        response
                                                    )
                                                }
                                            } catch (exception: Exception) {
                                            }
                                        }
                                    }
                                })
                        }
                    }
                }

                override fun onError(error: VolleyError?) {
                    error?.let {
                        try {
                            error.networkResponse?.let { response ->
                                VolleyRestClient.parseVolleyError(
                                    this@MainActivity,
                                    response
                                )
                            }
                        } catch (exception: Exception) {
                        }
                    }
                }
            })
    }

    /**
     * Uses the sound flag from the most recent incoming call dialog. It stays false until one has
     * been shown, so a session with only outgoing calls never plays the hang-up tone.
     */
    fun playHangUp() {
        if (sound) {
            val audio = (baseContext.getSystemService(AUDIO_SERVICE) as AudioManager)
            // MediaPlayer.create returns null when the player cannot be created; the catch turns
            // that case into silence.
            try {
                when (audio.ringerMode) {
                    AudioManager.RINGER_MODE_NORMAL -> {
                        val mediaPlayerAlert =
                            MediaPlayer.create(this@MainActivity, R.raw.bctalkhang)
                        mediaPlayerAlert.setOnCompletionListener { mediaPlayer: MediaPlayer ->
                            stop(
                                mediaPlayer
                            )
                        }
                        mediaPlayerAlert.start()
                    }
                    AudioManager.RINGER_MODE_SILENT -> {}
                    AudioManager.RINGER_MODE_VIBRATE -> {}
                }
            } catch (ignored: NullPointerException) {
            }
        }
    }

    /**
     * Plays regardless of the effects setting; only the ringer mode decides.
     */
    private fun playNotification() {
        try {
            val audio =
                baseContext.getSystemService(AUDIO_SERVICE) as AudioManager
            when (audio.ringerMode) {
                AudioManager.RINGER_MODE_NORMAL -> {
                    val mediaPlayerAlert =
                        MediaPlayer.create(this@MainActivity, R.raw.bcbeep)
                    mediaPlayerAlert.setOnCompletionListener { mediaPlayer: MediaPlayer ->
                        stop(
                            mediaPlayer
                        )
                    }
                    mediaPlayerAlert.start()
                }
                AudioManager.RINGER_MODE_SILENT -> {}
                AudioManager.RINGER_MODE_VIBRATE -> {}
            }
        } catch (ignored: NullPointerException) {
        }
    }
}
