package com.velsavo.BiggerCity.enotes

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.FileProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.EnoteThreadAdapter
import com.velsavo.BiggerCity.adapters.IEnoteThreadAdapter
import com.velsavo.BiggerCity.databinding.FragmentEnoteThreadBinding
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.RoundedNetworkImageView
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Job
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EnotesThreadFrag : BaseFragment(), AdapterView.OnItemClickListener,
    View.OnClickListener, MessageEditText.IMessageTextListener, EnotePhotoDialogFragment.IEnotePrivatePhotoListener,
    IEnoteThreadAdapter, AudioRecordDialogFragment.IAudioRecordListener, AudioTimer.OnTimerTickListener,
    ReactionMessageView.IReactionMessageListener {
    private var _binding: FragmentEnoteThreadBinding? = null
    private var enoteItem = EnoteItem()
    private var enoteList = ArrayList<EnoteThreadItem>()
    private var actionBarView: RelativeLayout? = null
    private var age = 0
    private var identAs = ""
    var adapter: EnoteThreadAdapter? = null
    private var msgSent = false
    private var onlineStatusId = 0
    private var sentMedia = false
    private var vibrate = false
    private val compareFormatter: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private var markUnreadJob: Job? = null
    private var skipMarkUnreadOnExit = true
    private var playSound = false
    private var photoNewLauncher: ActivityResultLauncher<Intent>? = null
    private var photoExistingLauncher: ActivityResultLauncher<Intent>? = null
    var confirmationBitmap: Bitmap? = null
    var confirmationUri: Uri? = null
    lateinit var iEnoteThreadFragListener: IEnoteThreadFragListener

    companion object {
        private const val RESULT_CAMERA = 3000
        private const val RESULT_IMAGE = 3001
    }

    private fun insertMessage(enoteThreadItem: EnoteThreadItem, fromProfile: Boolean) {
        // Sending a message cancels any pending mark-unread work and makes leaving the thread run
        // it again; skipMarkUnreadOnExit starts true.
        markUnreadJob?.cancel()
        skipMarkUnreadOnExit = false
        enoteItem.lastMsgStatus = 2
        val auth = Authentication(context)
        val effect = auth.effects

        // Messages inserted from the profile skip the sound and vibration; the effect settings are
        // reloaded before each send so changes apply at once.
        if (!fromProfile) {
            updateEffects(effect)
            if (playSound) {
                playSend()
            }
            if (vibrate) {
                val v = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                if (v.hasVibrator()) {
                    // VibrationEffect exists only from API 26; -1 is the default amplitude, and
                    // both paths vibrate for 250 ms.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //deprecated in API 26
                        v.vibrate(VibrationEffect.createOneShot(250, -1))
                    } else {
                        v.vibrate(250)
                    }
                }
            }
        }

        val tempList = ArrayList<EnoteThreadItem>()
        tempList.add(enoteThreadItem)
        adapter?.let {
            // The first message in an empty thread always starts with a date header.
            if (it.itemCount == 0) {
                enoteThreadItem.listDate = true
            } else {
                // A date header is shown only when the new message falls on a different calendar
                // day than adapter item 0; 09:15 and 21:40 on the same day both format to the same
                // yyyy-MM-dd string and get no header.
                try {
                    val previousMsg = it[0]
                    val previousSubDate = previousMsg.subDate
                    val messageSubDate = enoteThreadItem.subDate
                    if (messageSubDate != null) {
                        val messageDate = compareFormatter.format(messageSubDate)
                        // If the previous message has no subDate, formatting the empty string
                        // throws IllegalArgumentException, which is caught, so no date header is
                        // set.
                        val previousDate = compareFormatter.format(previousSubDate ?: "")
                        if (messageDate.compareTo(previousDate) != 0) {
                            enoteThreadItem.listDate = true
                        }
                    }
                } catch (ignored: IllegalArgumentException) {
                }
            }
            // The single item goes through appendNewer in a list so it uses the same path as batch
            // loads.
            it.appendNewer(tempList)
            updateScroll()
        }
        msgSent = true
        updateEnoteList(enoteThreadItem)
    }

    /**
     * Display an alert dialog that describes the new user experience
     */
    private fun displayNewUserAlert() {
        // The keyboard is hidden and any recording is stopped before the alert covers the screen.
        hideKeyboard()
        stopRecording()
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        builder.setTitle(Utilities.getLocalizedString(context, R.string.new_user_alert_hdr))
        val msg = Utilities.getLocalizedString(context, R.string.new_user_alert_inf)
        // The localized message is a format string that takes the other member's username.
        builder.setMessage(java.lang.String.format(msg, enoteItem.username))
        builder.setPositiveButton(Utilities.getLocalizedString(context, R.string.learn_more)) { dialog, which ->
            iEnoteThreadFragListener.openHelp("https://www.help-site.example/app/help/safety")
        }
        // The OK button only dismisses the dialog.
        builder.setNegativeButton(Utilities.getLocalizedString(context, R.string.ok)) { dialog, which ->
        }
        builder.create().show()
    }

    /**
     * Counts only the messages kept in enoteList, not the adapter's items.
     */
    val enoteCount: Int
        get() = enoteList.size

    /**
     * Method used to call external activities for a result. Used for retrieving camera images or
     * selecting images that already exist on the device
     * @param action - defines which activity should be started
     */
    fun startActivity(action: Int, photoFile: File?) {
        // sentMedia is set even when no picker or camera ends up launching.
        sentMedia = true
        if (action == RESULT_CAMERA) {
            if (photoFile != null) {
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // Without an app that handles image capture nothing is launched and no error is
                // shown.
                if (takePictureIntent.resolveActivity(context.packageManager) != null) {
                    // Content URI of the file the camera writes the photo to
                    val imageFilePath = FileProvider.getUriForFile(
                        context,
                        "com.velsavo.BiggerCity.provider",
                        photoFile
                    )
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFilePath)
                    photoNewLauncher?.launch(takePictureIntent)
                }
            }
        } else if (action == RESULT_IMAGE) {
            // When no app handles ACTION_PICK, launch throws ActivityNotFoundException and the
            // GET_CONTENT chooser is tried instead.
            try {
                val imageIntent = Intent(Intent.ACTION_PICK, null)
                imageIntent.type = "image/*"
                photoExistingLauncher?.launch(imageIntent)
            } catch (ignored: ActivityNotFoundException) {
                val getIntent = Intent()
                getIntent.action = Intent.ACTION_GET_CONTENT
                getIntent.type = "image/*"
                photoExistingLauncher?.launch(getIntent)
            }
        }
    }

    private fun playSend() {
        try {
            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val ringerMode = am.ringerMode
            // The send sound plays only in normal ringer mode, so silent and vibrate modes stay
            // quiet.
            if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                // MediaPlayer.create returns null when the sound cannot be loaded; the resulting
                // NullPointerException is caught and nothing plays.
                val mp = MediaPlayer.create(context, R.raw.pop)
                // Each player is released when playback completes, so repeated sends do not hold
                // players open.
                mp.setOnCompletionListener { mediaPlayer -> stop(mediaPlayer) }
                mp.start()
            }
        } catch (ignored: NullPointerException) {
        }
    }

    fun stop(mediaPlayer: MediaPlayer?) {
        mediaPlayer?.release()
    }

    /**
     * Display the dialog fragment that displays the member's profile photos and allows the
     * member to select a photo to share
     */
    private fun showPhotoDialogFrag() {
        val url = "users/${memberId}/photos"
        VolleyRestClient.performRestCall(
            context,
            VolleyRestClient.RequestMethod.GET,
            url,
            null,
            background = false,
            proxy = true,
            jsonReturnHandler = object : VolleyResponseHandler() {
                override fun onResponse(
                    responseCode: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject
                ) {
                    super.onResponse(responseCode, jsonObject, jsonArray, params)
                    // The response may arrive after the view is destroyed; a null binding means
                    // nothing is shown.
                    if (responseCode == 1 && _binding != null) {
                        if (jsonArray.length() > 0) {
                            val photoArray = ArrayList<ProfileMediaModel>()
                            var profileMedia: ProfileMediaModel
                            var obj: JSONObject
                            for (i in 0 until jsonArray.length()) {
                                // An unreadable entry becomes an empty object, so it is still
                                // added to the list with default fields.
                                obj = try {
                                    jsonArray.getJSONObject(i)
                                } catch (ex: JSONException) {
                                    JSONObject()
                                }
                                profileMedia = ProfileMediaModel()
                                try {
                                    profileMedia.token = obj.getString("t")
                                } catch (ignored: JSONException) {
                                }
                                try {
                                    profileMedia.filename = obj.getString("filename")
                                } catch (ignored: JSONException) {
                                }
                                try {
                                    profileMedia.mediaId = obj.getInt("photoId")
                                } catch (ignored: JSONException) {
                                }
                                photoArray.add(profileMedia)
                            }
                            val photoDialog = EnotePhotoDialogFragment()
                            photoDialog.photoArray = photoArray
                            // The member can share at most 5 photos from this dialog.
                            photoDialog.setPhotoLimit(5)
                            photoDialog.title =
                                Utilities.getLocalizedString(context, R.string.profile_photo_album)
                            // Showing the dialog after the state is saved throws
                            // IllegalStateException; the dialog is then skipped.
                            try {
                                photoDialog.show(
                                    childFragmentManager,
                                    "EnotePhotoDialogFragment"
                                )
                            } catch (ignored: IllegalStateException) {
                            }
                        } else {
                            displayNoPhotos()
                        }
                    } else {
                        displayNoPhotos()
                    }
                }
            }
        )
    }

    fun displayNoPhotos() {
        if (_binding != null) {
            Snackbar.make(
                binding.root,
                Utilities.getLocalizedString(context, R.string.no_profile_photos_to_share),
                Snackbar.LENGTH_SHORT
            ).show()
        }
    }

    fun onBackstackChanged() {
        // A pending confirmation bitmap or URI means a media confirmation was interrupted, so it
        // is shown again when the back stack changes.
        if ((confirmationBitmap != null) || (confirmationUri != null)) {
            displayConfirmationDialog(confirmationUri, confirmationBitmap, true)
        }
        updateActionBarView()
    }

    fun updateActionBarView() {
        // The custom title bar is used only in single-pane layout and for one-to-one threads.
        if (!iEnoteThreadFragListener.isDualPane() && !groupChat) {
            // The title view is inflated once and reused on later updates.
            if (actionBarView == null) {
                actionBarView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(R.layout.view_message_actionbar_title, null) as RelativeLayout
            }
            var actionBar = (activity as MainActivity).actionBar
            actionBar?.setDisplayShowCustomEnabled(true)
            var usernameTV =
                actionBarView?.findViewById<TextView>(R.id.tvUsernameTitle)
            usernameTV?.text = enoteItem.username
            actionBarView?.setOnClickListener {
                hideKeyboard()
                displayProfile(enoteItem.memberId.toInt())
            }
            iEnoteThreadFragListener.setTitle("")
            val onlineStatusV =
                actionBarView?.findViewById<ImageView>(R.id.ivOnlineStatus)
            // Status 3 shows the recent colour, 4 the green colour, and any other value hides the
            // indicator.
            when (onlineStatusId) {
                3 -> {
                    // Context.getColor needs API 23; older devices use the deprecated
                    // Resources.getColor.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        onlineStatusV?.setColorFilter(
                            context.getColor(R.color.colorOnlineRecent),
                            PorterDuff.Mode.SRC_IN
                        )
                    } else {
                        onlineStatusV?.setColorFilter(
                            context.resources.getColor(R.color.colorOnlineRecent),
                            PorterDuff.Mode.SRC_IN
                        )
                    }
                    onlineStatusV?.visibility = View.VISIBLE
                }
                4 -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        onlineStatusV?.setColorFilter(
                            context.getColor(R.color.colorOnlineGreen),
                            PorterDuff.Mode.SRC_IN
                        )
                    } else {
                        onlineStatusV?.setColorFilter(
                            context.resources.getColor(R.color.colorOnlineGreen),
                            PorterDuff.Mode.SRC_IN
                        )
                    }
                    onlineStatusV?.visibility = View.VISIBLE
                }
                else -> onlineStatusV?.visibility = View.GONE
            }
            val photoRNIV =
                actionBarView?.findViewById<RoundedNetworkImageView>(R.id.ivProfilePic)
            photoRNIV?.setDefaultImageResId(R.drawable.no_photo_52)
            val placeHolder =
                BitmapFactory.decodeResource(context.resources, R.drawable.no_photo_52)
            Utilities.loadImage(placeHolder, photoRNIV)
            // Clearing the URL drops any earlier request, so the placeholder shows when there is
            // no index photo.
            photoRNIV?.setImageUrl(null, BiggerCitySingleton.getInstance(context).imageLoader)
            if (enoteItem.indexPhoto.isNotEmpty()) {
                photoRNIV?.setErrorImageResId(R.drawable.no_photo_52)
                photoRNIV?.setImageUrl(
                    Utilities.getIndexThumb(enoteItem.indexPhoto),
                    BiggerCitySingleton.getInstance(context).imageLoader
                )
            }
            val ageIdentAsTV =
                actionBarView?.findViewById<View>(R.id.tvAgeIdentAs) as TextView?
            Utilities.setAgeIdentAs(
                context,
                ageIdentAsTV,
                age,
                identAs
            )
            // The custom view is set on the support action bar; the framework action bar above
            // only has custom display enabled.
            if (activity is MainActivity) {
                (activity as MainActivity).supportActionBar?.setDisplayShowCustomEnabled(true)
                (activity as MainActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
                (activity as MainActivity).supportActionBar?.customView =
                    actionBarView
            }
            // The options menu is rebuilt so it matches the new title bar.
            activity?.invalidateOptionsMenu()
        }
    }
}
