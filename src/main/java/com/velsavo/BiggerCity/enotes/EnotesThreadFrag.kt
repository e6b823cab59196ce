/*
 * Shows one conversation in a RecyclerView with a reversed layout. It is a private thread with one
 * member, or a group chat when groupId is above zero, and it handles everything sent from it:
 * text, profile or private photos, camera and gallery images, audio clips, locations, reactions
 * and call set-up. onAttach resolves the IEnoteThreadFragListener from the parent fragment or the
 * activity, onCreate registers the activity-result launchers, onCreateView binds the views, and
 * the first onResume loads the thread from the server or from the SQLite page cache. Outgoing
 * items are inserted at once with msgStatus 2 and a millisecond sendingTime string; the response
 * handler reads that string back, finds the row again and fills in its server ids or marks it
 * failed. Position 0 of the reversed list is where new messages, retried sends and the typing
 * placeholder go, while onPause saves the draft and the newest page, and the list-updating
 * callbacks return early once _binding is null.
 */
package com.velsavo.BiggerCity.enotes

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.nfc.FormatException
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.MediaStore
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Base64
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.EnoteThreadAdapter
import com.velsavo.BiggerCity.adapters.IEnoteThreadAdapter
import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.databinding.FragmentEnoteThreadBinding
import com.velsavo.BiggerCity.eventmodule.EventModuleFragContainer
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.reactions.ReactionsDialogFragment
import com.velsavo.BiggerCity.sqlite.BcDatabaseHelper
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.ImageData
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.NpaLinearLayoutManager
import com.velsavo.BiggerCity.utils.RoundedNetworkImageView
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import fm.websync.ServiceArgs
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.text.DateFormat
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject


/**
 * Besides being the thread screen, the class is the callback target for its adapter
 * (IEnoteThreadAdapter), the message edit text, the private-photo picker, the audio recorder, the
 * playback timer and the reaction bar, so much of its public surface is called by those
 * collaborators rather than by the host.
 */
class EnotesThreadFrag : BaseFragment(), AdapterView.OnItemClickListener, View.OnClickListener,
        MessageEditText.IMessageTextListener, EnotePhotoDialogFragment.IEnotePrivatePhotoListener,
        IEnoteThreadAdapter, AudioRecordDialogFragment.IAudioRecordListener,
        AudioTimer.OnTimerTickListener, ReactionMessageView.IReactionMessageListener {
    /**
     * Backing field for view binding, set in onCreateView and cleared in onDestroyView; network
     * and coroutine callbacks that may finish after the view is gone test it for null first,
     * because the binding getter below would throw.
     */
    private var _binding: FragmentEnoteThreadBinding? = null
    private val binding get() = _binding!!

    /**
     * Captured in onAttach and returned by the getContext override, so context stays non-null even
     * after detach; reading it before onAttach throws because the property is lateinit.
     */
    private lateinit var ctx: Context

    /**
     * Host callback object, taken from the parent fragment when there is one and otherwise from
     * the activity; onAttach throws ClassCastException when that object does not implement the
     * interface.
     */
    internal lateinit var iEnoteThreadFragListener: IEnoteThreadFragListener
    var actionBarView: RelativeLayout? = null
    private var headerView: View? = null
    /**
     * Coroutine that shows a "checking call status" snackbar after three seconds; it is cancelled
     * when the status reply arrives and in onPause.
     */
    private var callStatusJob: Job? = null
    /**
     * These two flags are cleared in onResume and only ever raised by updateEffects from the
     * stored effects setting; insertMessage reads them to decide on the send sound and vibration.
     */
    private var playSound = false
    private var vibrate = false
    /**
     * References to the bubble views of the message whose reaction bar is open, kept so
     * hideReactionView can restore their tint and background after the bar closes.
     */
    private var audioLayout: ConstraintLayout? = null
    private var messagelayout: ConstraintLayout? = null
    private var reactionView: ConstraintLayout? = null
    private var reactionMessageView: ReactionMessageView? = null
    private var exoPlayer: ExoPlayer? = null
    /**
     * True while a group chat that opened on its first unseen message has not yet been scrolled
     * back to the newest rows; the scroll listener clears it within 0.1 screen heights of the
     * newest edge and tells the adapter to hide the unseen marker.
     */
    private var unseenMessages = false
    /**
     * Summary of the conversation as handed over by the thread list; folder, memberId (a numeric
     * string, parsed with toInt in many places), statusId and lastMsgStatus decide what the screen
     * allows and how the thread is marked on exit.
     */
    var enoteItem: EnoteItem = EnoteItem()
    /**
     * Scratch list for one populate pass: loadMessages and syncMessages replace it with a new
     * list, handleThreadPopulate fills it and hands it to the adapter.
     */
    private var enoteList: ArrayList<EnoteThreadItem> = arrayListOf()
    /**
     * Profile stats of the other member; only index 0 is ever read, and the vKey setter, add() and
     * the send-gift action read or write that entry.
     */
    var citizenStatsArray: ArrayList<ProfileStatsModel> = arrayListOf()

    /**
     * Every new value is copied into citizenStatsArray[0], so the stats passed to displayProfile
     * and openSendGift carry the same vKey that selects between the lock and unlock share menus.
     */
    var vKey = false
        set(newVKey) {
            field = newVKey
            try {
                if (citizenStatsArray.isNotEmpty()) {
                    citizenStatsArray[0].vKey = newVKey
                }
            } catch (_: NullPointerException) {
            }
        }
    var regAge = 0
    var onlineStatusId = 0
    private var identAs = ""
    private var age = 0
    /**
     * Handle of the most recent text, photo or audio request as returned by VolleyRestClient.
     */
    private var sendingRequest: Request<*>? = null

    /**
     * Created only in handleThreadPopulate for action 0; until then the many adapter?. calls do
     * nothing, so a message inserted before the first load is not shown, though the thread list is
     * still updated.
     */
    internal var adapter: EnoteThreadAdapter? = null
    private var mLayoutManager: NpaLinearLayoutManager? = null
    private var pbLoadMore: ProgressBar? = null

    /**
     * Set when a page returns fewer than 20 items; while true the scroll listener stops asking for
     * older pages, and a sync (action 3) always resets it to false.
     */
    private var endOfList = false
    /**
     * Set just before a group chat jumps to its first unseen message so the next onScrolled skips
     * the scroll-fab logic once; the listener clears it on every call.
     */
    private var initialScroll = false
    private var sentMedia = false
    /**
     * True from onCreate until the first onResume has loaded or restored the list; every later
     * resume only syncs.
     */
    private var createList = false
    @JvmField
    var lastReadEnoteId = 0
    @JvmField
    var lastSelfEnoteId = 0
    /**
     * Last action passed to loadMessages: 0 first page, 1 older page, 2 newer page.
     */
    private var threadAction = 0

    private var cardPhotos: MaterialCardView? = null

    private var errorAlert: AlertDialog? = null
    /**
     * File the camera writes into; the camera launcher builds the FileProvider uri for it, and any
     * successful photo upload deletes it.
     */
    private var photoFile: File? = null
    private var photoNewLauncher: ActivityResultLauncher<Intent>? = null
    private var photoExistingLauncher: ActivityResultLauncher<Intent>? = null

    private var confirmationDialog: AlertDialog? = null
    private var cropLauncher: ActivityResultLauncher<CropImageContractOptions>? = null
    /**
     * Media of a confirmation dialog left open for cropping or for the coins dialog; the crop
     * result and onBackstackChanged show it again, and Cancel clears both fields.
     */
    internal var confirmationUri: Uri? = null
    internal var confirmationBitmap: Bitmap? = null
    /**
     * Set after every local insert through insertMessage.
     */
    var msgSent = false
    /**
     * Content view of the latest confirmation dialog; postPhoto reads its disappearing switch to
     * choose the message type, so it is kept after the dialog closes.
     */
    private var enotePhotoConfirmLayout: EnotePhotoConfirmLayout? = null
    private var audioRecordFragment: AudioRecordDialogFragment? = null
    /**
     * Guard so only one call-status request runs at a time; cleared when the status reply arrives
     * or when the call permissions are refused.
     */
    private var initializingCall = false

    /**
     * Ticks while audio plays; each tick pushes the player position to the adapter's waveform
     * through onTimerTick.
     */
    private var timer: AudioTimer? = null
    /**
     * Member id of the group owner; that member's bubbles get their own colour in
     * hideReactionView, and isGroupOwner compares the local member against it.
     */
    var groupOwnerMid: Int = 0

    /**
     * Price of a disappearing photo as reported by getEphemeralStatus; reset to 0 when a
     * confirmation is cancelled or fails to build.
     */
    var disappearingCost = 0

    /**
     * Pending "mark thread read" update started after a populate; cancelled on pause and when the
     * member sends.
     */
    private var markUnreadJob: Job? = null
    /**
     * Timeout that ends the other member's typing placeholder after 30 seconds.
     */
    private var typingJob: Job? = null
    /**
     * Last typing state sent over the socket, so the text watcher sends "typing" only once per
     * burst of input.
     */
    private var selfIsTyping = false

    /**
     * Server timestamp pattern; onCreate and appendMessage set its zone to UTC, so every rawDate
     * formatted here is UTC wall-clock time.
     */
    private val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
    /**
     * Day-only pattern in the device time zone: two dates that format to the same string fall on
     * the same local day, which is how date headers are placed in populate, add and insertMessage.
     */
    private val compareFormatter: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    /**
     * Main-dispatcher scope that runs the photo uploaders started from the confirmation dialog;
     * uploadPhoto moves its encoding work to Dispatchers.Default.
     */
    private val uploadPhotoScope = CoroutineScope(Dispatchers.Main)
    /**
     * While true, onPause does not mark the thread read on exit; it turns false when a message is
     * received through add, inserted locally or delivered by a sync.
     */
    var skipMarkUnreadOnExit = true

    /**
     * Chosen in startCall and reused when the permission result or the call-setup handler leads to
     * initiateCall.
     */
    private var callType = Globals.CallType.VIDEO
    /**
     * Re-entry guard for loadMessages; it also keeps the scroll listener from changing the fab or
     * requesting pages while a load is in progress.
     */
    private var updatingList = false

    /**
     * Url of the clip being played, or empty; the adapter uses it to find the row whose button and
     * waveform must change.
     */
    private var audioPlayingUrl = ""
    /**
     * Above zero makes groupChat true, which switches endpoints, hides the options menu and turns
     * off typing indicators, read receipts and page caching.
     */
    var groupId: Int = -1
    var groupChatStatusId = EventModuleFragContainer.GroupChatType.enabled
    var eventName: String = ""
    var eventPhoto: String = ""
    var eventDescription: String = ""

    /**
     * Runs before any other lifecycle method here, so it is where ctx and the listener must be
     * set; almost every other method reads both.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context

        // A parent fragment takes priority over the activity; if the chosen object has the wrong
        // type, the cast fails and is rethrown with a message naming the parent or the context.
        iEnoteThreadFragListener = try {
            val parent = parentFragment
            if (parent != null) {
                parent as IEnoteThreadFragListener
            } else {
                context as IEnoteThreadFragListener
            }
        } catch (e: ClassCastException) {
            if (parentFragment != null) {
                throw ClassCastException(parentFragment.toString() + " must implement EnoteThreadFragListener!")
            }
            throw ClassCastException(context.toString() + " must implement EnoteThreadFragListener!")
        }

        activity?.let {
            if (it is MainActivity) {
                it.resetPurchaseCoinsOrigin()
            }
        }
    }

    /**
     * The crop, camera and gallery launchers are registered here because registerForActivityResult
     * must run before the fragment reaches STARTED; the permission launchers below are registered
     * during construction as property initialisers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (parentFragment == null) {
            setHasOptionsMenu(true)
        }

        sentMedia = false
        createList = true
        formatter.timeZone = TimeZone.getTimeZone("UTC")

        // Copies the other member's stats into local fields; the caller must fill
        // citizenStatsArray before onCreate for these values to be set.
        if (citizenStatsArray.isNotEmpty()) {
            vKey = citizenStatsArray[0].vKey
            regAge = citizenStatsArray[0].regAge
            onlineStatusId = citizenStatsArray[0].onlineStatusId
            identAs = citizenStatsArray[0].identAs
            age = citizenStatsArray[0].age
        }

        // On success both the cropped uri and its bitmap are needed; if either is missing the
        // original image is shown instead, and a failed crop reopens the dialog with the media
        // saved before cropping. None of these calls pass editImage, so the reopened dialog has no
        // Edit button.
        cropLauncher = registerForActivityResult(CropImageContract()) { result ->
            if (result.isSuccessful) {
                val uri = result.uriContent
                result.getUriFilePath(context)
                val bitmap: Bitmap? = result.getBitmap(context)
                if ((bitmap == null) || (uri == null)) {
                    displayConfirmationDialog(result.originalUri, result.originalBitmap)
                } else {
                    displayConfirmationDialog(uri, bitmap)
                }
            } else {
                result.error
                displayConfirmationDialog(confirmationUri, confirmationBitmap)
            }
        }

        // getPhoto sets photoFile before the camera starts; the FileProvider uri for it goes to
        // displayConfirmationDialog with a null bitmap so the image is decoded there. RESULT_OK
        // without a file shows the error dialog, and a cancelled capture does nothing.
        photoNewLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                if (photoFile != null) {
                    val file = photoFile
                    file?.let {
                        val uri: Uri = FileProvider.getUriForFile(
                            context!!,
                            "com.velsavo.BiggerCity.provider",
                            file
                        )
                        displayConfirmationDialog(uri, null)
                    }
                } else {
                    displayErrorDialog()
                }
            }
        }

        // A cancelled pick does nothing; a result without data reaches displayConfirmationDialog
        // with uri and bitmap both null, which shows the error dialog.
        photoExistingLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                displayConfirmationDialog(data?.data, null)
            }
        }
    }

    /**
     * Every permission in the result must be granted, then getPhoto(3000), the value of
     * CAMERA_IMAGE_REQUEST, starts the camera; any denial ends silently.
     */
    private val requestCameraPermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { perms ->
            var permissionsGranted = true
            perms.entries.forEach {
                if (!it.value) {
                    permissionsGranted = false
                }
            }
            if (permissionsGranted) {
                getPhoto(3000)
            }
        }

    /**
     * Same rule as the camera launcher, ending in getPhoto(3001), the value of
     * GALLERY_IMAGE_REQUEST.
     */
    private val requestGalleryPermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { perms ->
            var permissionsGranted = true
            perms.entries.forEach {
                if (!it.value) {
                    permissionsGranted = false
                }
            }
            if (permissionsGranted) {
                getPhoto(3001)
            }
        }

    // only the first location permission in the result decides
    private val requestLocationPermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { perms ->
            var permissionChecked = false
            perms.entries.forEach {
                if ((it.key == Manifest.permission.ACCESS_FINE_LOCATION ||
                    it.key == Manifest.permission.ACCESS_COARSE_LOCATION) && !permissionChecked
                ) {
                    if (it.value) {
                        displaySendLocationFragment()
                    }
                    permissionChecked = true
                }
            }
        }

    /**
     * For calls, denials of BLUETOOTH and BLUETOOTH_CONNECT are ignored; any other denial ends the
     * attempt and clears initializingCall so a new call can start.
     */
    private val requestMultiplePermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            var permissionsGranted = true
            permissions.forEach { permission ->
                if (!permission.value && permission.key != Manifest.permission.BLUETOOTH && permission.key != Manifest.permission.BLUETOOTH_CONNECT) {
                    permissionsGranted = false
                }
            }
            if (permissionsGranted){
                initiateCall()
            } else {
                initializingCall = false
            }
        }

    /**
     * RECORD_AUDIO and BLUETOOTH are requested together by the share menu, and both must be
     * granted before the recorder dialog opens.
     */
    private val requestAudioPermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { perms ->
            var permissionsGranted = true
            perms.entries.forEach {
                if (!it.value) {
                    permissionsGranted = false
                }
            }
            if (permissionsGranted) {
                displayRecordAudioDialog()
            }
        }

    /**
     * RESULT_CAMERA and RESULT_IMAGE share the values of CAMERA_IMAGE_REQUEST and
     * GALLERY_IMAGE_REQUEST, so getPhoto passes its action straight to startActivity and the
     * branches there match.
     */
    companion object {
        private const val LOG_TAG = "EnotesThreadFrag"
        private const val CAMERA_IMAGE_REQUEST = 3000
        private const val GALLERY_IMAGE_REQUEST = 3001
        private const val PAYMENT_REQUEST = 5001
        private const val CHOOSE_PRIVATE_PHOTO_REQUEST = 2001
        private const val MSG_MODE_ENOTES = 0
        private const val MSG_MODE_FR_REQUEST = 1
        private const val MSG_MODE_GROUP_JOIN = 2
        private const val MSG_MODE_VENUE_CHAT = 3
        private const val GROUP_REDUCED_JOIN = -1
        private const val GROUP_JOIN = 0
        private const val GROUP_APPROVED = 1
        private const val ENOTE_ACCEPT_FRIEND_RESPONSE = 0
        private const val ENOTE_DECLINE_FRIEND_RESPONSE = 1
        private const val REQUEST_AVAILABLE_WALLPAPER = 1006
        internal const val ENOTE_MODE_INEMJI_RESPONSE = 3
        private const val REFRESH_TIME = 10
        private const val OFFLINE_THRESHOLD = 60
        private const val GET_LOG_PHOTO = 2002
        private const val PROFILE_PHOTO_REQUEST = 2003
        private const val MESSAGE_BUBBLE_REQUEST = 2004
        private const val ENOTE_STICKER_REQUEST = 2005
        private const val MAX_PRIVATE_PHOTO_SIZE = 2000
        private const val MIMETYPE_GIF = "image/gif"

        /**
         * Arguments stay empty; callers configure the instance through its public properties
         * (enoteItem, groupId, citizenStatsArray and the rest) before it is attached.
         */
        fun newInstance(): EnotesThreadFrag {
            val args = Bundle()
            val fragment = EnotesThreadFrag()
            fragment.arguments = args
            return fragment
        }
        private const val RESULT_CAMERA = 3000
        private const val RESULT_IMAGE = 3001
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentEnoteThreadBinding.inflate(inflater, container, false)
        val root = binding.root

        // setUpViews must follow inflation because it attaches the layout manager, scroll listener
        // and text watcher to the bound views.
        setUpViews()
        // Clears the global refresh request now that this thread is being built.
        Globals.REFRESH_ENOTE_THREAD = false

        ViewCompat.setNestedScrollingEnabled(binding.recyclerMessages, false)

        val authentication = Authentication(context)
        val regAgeMonths = authentication.regAge
        // Private threads show a red new-user alert when the other member's regAge is below 14 and
        // the local member's is above 30: other 3 with own 40 shows it, while own 30 fails this
        // test and may show the anti-grooming notice instead.
        if ((enoteItem.regAge < 14) && (regAgeMonths > 30) && groupId <= 0) {
            // use new_user_alert
            binding.cardNewUser.visibility = View.VISIBLE
            binding.ivNewUserAlert.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_alert))
            binding.ivNewUserAlert.setColorFilter(ContextCompat.getColor(context!!, R.color.colorRed))
            binding.tvNewUserAlert.text = Utilities.getLocalizedString(context, R.string.new_user_alert_hdr)
            binding.tvNewUserAlert.setTextColor(ContextCompat.getColor(context!!, R.color.colorRed))
            binding.cardNewUser.setCardBackgroundColor(ContextCompat.getColor(context!!, R.color.warnBg))
            binding.cardNewUser.setOnClickListener {
                hideKeyboard()
                displayNewUserAlert()
            }
        } else if (((enoteItem.folder == "inbox") || (enoteItem.folder == "unread")) && (regAgeMonths <= 30) && (!groupChat)) {
            // use anti-grooming warning
            binding.cardNewUser.visibility = View.VISIBLE
            binding.cardNewUser.setCardBackgroundColor(ContextCompat.getColor(context!!, R.color.cardBackground))
            binding.cardNewUser.setOnClickListener {
                hideKeyboard()
                stopRecording()
                iEnoteThreadFragListener.openHelp("https://www.chatsite.example/app/terms/community#messaging")
            }
        } else {
            binding.cardNewUser.visibility = View.INVISIBLE
        }

        // use faker alert
        if (enoteItem.statusId == Globals.STATUS_FAKER) {
            binding.tvFooter.visibility = View.VISIBLE
            binding.etMessage.visibility = View.INVISIBLE
            binding.etMessage.layoutParams.height = Utilities.dpToPx(100)
            binding.btnSend.visibility = View.INVISIBLE
            binding.layoutAdd.visibility = View.INVISIBLE

            val clickText =
                    String.format(Utilities.getLocalizedString(context, R.string.non_active_faker), enoteItem.username)
            val clickHtml = "<a href='#'>$clickText</a>"
            binding.tvFooter.text = HtmlCompat.fromHtml(clickHtml, 0)

            // Context.getColor needs API 23; older versions use the deprecated Resources variant.
            if (Build.VERSION.SDK_INT >= 23)
                binding.tvFooter.setBackgroundColor(context!!.getColor(R.color.colorFakerBackground))
            else
                binding.tvFooter.setBackgroundColor(resources.getColor(R.color.colorFakerBackground))
            binding.tvFooter.setOnClickListener {
                iEnoteThreadFragListener.openHelp("https://www.chatsite.example/app/help/safety")
            }
        }

        // For the one member id listed in the when, the thread is read-only and the footer shows
        // the app name and ignores taps.
        if (enoteItem.memberId.isNotEmpty()) {
            when (enoteItem.memberId.toInt()) {
                35 -> { // use app message alert
                    binding.tvFooter.visibility = View.VISIBLE
                    binding.etMessage.visibility = View.INVISIBLE
                    binding.etMessage.setText(Utilities.getLocalizedString(context, R.string.app_name))
                    binding.btnSend.visibility = View.INVISIBLE
                    binding.layoutAdd.visibility = View.INVISIBLE

                    binding.tvFooter.setBackgroundColor(Color.TRANSPARENT)
                    binding.tvFooter.text = Utilities.getLocalizedString(context, R.string.app_name)
                    binding.tvFooter.isEnabled = false
                }
            }
        }

        // In dual pane the header names the other member and opens their profile when tapped,
        // since no action bar title is used there.
        if (iEnoteThreadFragListener.isDualPane()) {
            binding.tvHeader.visibility = View.VISIBLE
            binding.tvHeader.setBackgroundColor(Color.TRANSPARENT)
            binding.tvHeader.text =
                    String.format(Utilities.getLocalizedString(context, R.string.conv_with_mask), enoteItem.username)
            binding.tvHeader.isClickable = true

            binding.tvHeader.setOnClickListener {
                hideKeyboard()
                stopRecording()
                iEnoteThreadFragListener.displayProfile(citizenStatsArray)
            }
        }

        // Saved and trash threads are read-only: the footer tells the member to reply from the
        // inbox.
        if ((enoteItem.folder == "saved") || (enoteItem.folder == "trash")) {
            binding.tvFooter.visibility = View.VISIBLE
            binding.etMessage.visibility = View.INVISIBLE
            binding.etMessage.setText(Utilities.getLocalizedString(context, R.string.reply_from_inbox))
            binding.btnSend.visibility = View.INVISIBLE
            binding.layoutAdd.visibility = View.INVISIBLE

            binding.tvFooter.setBackgroundColor(Color.TRANSPARENT)
            binding.tvFooter.text = Utilities.getLocalizedString(context, R.string.reply_from_inbox)
            binding.tvFooter.setTextColor(Color.RED)

            if (Build.VERSION.SDK_INT >= 23)
                binding.tvFooter.setBackgroundColor(context!!.getColor(R.color.colorFakerBackground))
            else
                binding.tvFooter.setBackgroundColor(resources.getColor(R.color.colorFakerBackground))
        }

        // restore the cached draft message for this conversation
        launch {
            // Drafts need a key: a private thread with an empty memberId has none and is skipped.
            if ((enoteItem.memberId.length > 0) || (groupChat)) {
                val bcDatabaseHelper = BcDatabaseHelper(context,this)
                // Group drafts use -groupId as the key and private drafts the member id, so a
                // group and a member with the same number do not share a draft.
                val inputMemberId  = if (groupChat) -groupId else enoteItem.memberId.toInt()

                val input = bcDatabaseHelper.getCacheInput(memberId, inputMemberId)

                // The database read can finish after the view has been destroyed.
                if(_binding != null)
                binding.etMessage.setText(input)
            }
        }

        // reactionView is the shared reaction bar inside the layout; messagelayout starts as an
        // empty placeholder so getMessageView has a view to return before any bubble is selected.
        reactionView = binding.layoutReactions.layoutReactionMessageView
        messagelayout = ConstraintLayout(context!!)
        return root
    }

    /**
     * Dropping the binding here is what the _binding null checks in callbacks rely on.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Order on pause: close the reaction bar and keyboard, stop the call-status hint, then for
     * inbox, unread and group threads send "not typing", remove the typing row, save a non-empty
     * draft and cache the page, and finally mark an unread newest message as read unless
     * skipMarkUnreadOnExit is set.
     */
    override fun onPause() {
        hideReactionView()
        hideKeyboard()
        callStatusJob?.cancel()
        if ((enoteItem.folder == "inbox") || (enoteItem.folder == "unread") || (groupChat)) {
            if (selfIsTyping && !groupChat)
                wsSendTypingIndicator(false)

            if (!groupChat)
                updateTyping(false)

            if (_binding != null) {
                // Only a non-empty draft is written here; an emptied input keeps whatever draft
                // was stored before, and sendMessage clears the stored draft when a message goes
                // out.
                if (binding.etMessage.text.toString().isNotEmpty()) {
                    val inputText = binding.etMessage.text.toString()
                    val inputMemberId = if (groupChat) -groupId else enoteItem.memberId.toInt()

                    launch {
                        val bcDatabaseHelper = BcDatabaseHelper(context,this)

                        bcDatabaseHelper.setCachedInput(memberId, inputMemberId, inputText)
                    }
                }
            }

            // Page caching covers private threads only.
            if (!groupChat)
                cachePage()
        }
        markUnreadJob?.cancel()
        // lastMsgStatus 0 means the newest message came from the other member; it becomes 1 and is
        // pushed to the thread list, so leaving the thread marks it read.
        if ((enoteItem.lastMsgStatus == 0) && (!skipMarkUnreadOnExit)) {
            enoteItem.lastMsgStatus = 1
            updateThread(enoteItem, 1, false)
        }

        stopRecording()

        super.onPause()
    }

    /**
     * Called on pause, after a populate and from outside; group chats and hosts other than
     * MainActivity get nothing.
     */
    fun updateThread(enoteItem: EnoteItem, msgStatus: Int, displaySnackbar: Boolean) {
        if ((groupChat == false) && (activity is MainActivity)) {
            (activity as MainActivity).updateThread(enoteItem, msgStatus, displaySnackbar)
        }
    }

    /**
     * Returns the context captured in onAttach instead of Fragment.getContext, which can return
     * null; every context use in this class depends on it.
     */
    override fun getContext(): Context = ctx

    override fun onResume() {

        super.onResume()

        // Group chats keep an 8 dp bottom padding on the list.
        if (groupChat) _binding?.recyclerMessages?.setPadding(
            _binding!!.recyclerMessages.paddingLeft,
            _binding!!.recyclerMessages.paddingTop,
            _binding!!.recyclerMessages.paddingRight,
            Utilities.dpToPx(8)
        )

        // In single pane the root takes the activity's bottom inset as padding, reapplied only
        // when it changed, and the toolbar background depends on the chat type.
        if (!iEnoteThreadFragListener.isDualPane()) {
            (activity as? MainActivity)?.also { mainActivity->
                mainActivity.windowInsets?.let { insets ->
                    // realign for bottom insets
                    if (_binding?.root?.paddingBottom != insets.bottom) {
                        _binding?.root?.setPadding (0, 0, 0, insets.bottom)
                    }
                }

                if (groupChat)
                    mainActivity.updateToolbarVisibility(0, R.drawable.bg_nav_event_module)
                else
                    mainActivity.updateToolbarVisibility(0,R.drawable.bg_navbar)
            }
        }

        errorAlert?.dismiss()

        // are we playing sound or not?
        val effects = Authentication(this.context).effects
        // Both effect flags are recomputed from the stored setting on every resume, so a changed
        // setting applies the next time the thread is shown.
        playSound = false
        vibrate = false
        updateEffects(effects)

        // First resume after onCreate: inbox threads whose last status is not 0, with caching on
        // and a stored page, render the cache at once and let ResumeMessageSync catch up; group
        // chats that are not enabled get the join panel; everything else, including every unread
        // thread, fetches the first page.
        if (createList) {
            if (enoteItem.folder == "inbox" && enoteItem.lastMsgStatus != 0 && !groupChat) {
                // load message from cache (if available)
                launch {
                    val dbHelper = BcDatabaseHelper(this@EnotesThreadFrag.context, this)
                    val cacheArray = dbHelper.getCachePage(memberId, enoteItem.memberId.toInt())
                    if (cacheArray.length() > 0 && Authentication(this@EnotesThreadFrag.context).msgCache) {
                        handleThreadPopulate(
                            jsonArray = cacheArray,
                            action = 0,
                            lastRR = null
                        )
                        launch { ResumeMessageSync(this@EnotesThreadFrag).run() }
                    } else loadMessages(0)
                }

            } else if (groupChat && groupChatStatusId != EventModuleFragContainer.GroupChatType.enabled) {
                displayJoinGroupChatView(groupChatStatusId, eventName, eventPhoto, eventDescription)

            } else loadMessages(0)
            createList = false

            // clear the pending thread sync flag
            (activity as? MainActivity)?.also {
                if (it.syncMessageThread) it.syncMessageThread = false
            }

        } else {
            (activity as? MainActivity)?.also {
                // Later resumes only sync, and only when MainActivity flagged the thread for it;
                // the action bar is refreshed either way.
                if (it.syncMessageThread) {
                    it.syncMessageThread = false
                    syncMessages(false)
                }
            }
            updateActionBarView()
        }
    }

    /**
     * Accounts whose statusId is not 1 get the inbox menu whatever the folder, a thread without a
     * folder gets the generic menu, and an unknown folder gets no items.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // No menu if this is a group chat
        if (groupChat) return

        menu.clear()
        if (enoteItem.folder.isNotEmpty()) {
            when {
                enoteItem.statusId != 1 -> inflater.inflate(R.menu.menu_enote_inbox, menu)
                enoteItem.folder == "inbox" || enoteItem.folder == "unread" -> inflater.inflate(
                    R.menu.menu_enote_inbox,
                    menu
                )
                enoteItem.folder == "saved" -> inflater.inflate(R.menu.menu_enote_saved, menu)
                enoteItem.folder == "trash" -> inflater.inflate(R.menu.menu_enote_trash, menu)
            }
        } else inflater.inflate(R.menu.menu_enote, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The call item needs calling enabled for the local account and an active other member
     * (statusId 1); report and block are hidden for a few fixed member ids and for any thread
     * outside the inbox.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        // No menu if this is a group chat
        if (groupChat) return
        menu.findItem(R.id.menuCall)?.isVisible = if (Authentication(this.context).talkEnabled)
            enoteItem.statusId == 1
        else false

        //disable report and block button
        if (enoteItem.memberId == "1" || enoteItem.memberId == "35" || enoteItem.memberId == "340956" || enoteItem.folder != "inbox") {
            menu.findItem(R.id.menuReport)?.isVisible = false
            menu.findItem(R.id.menuBlock)?.isVisible = false
        }
    }

    /**
     * The keyboard is always hidden first; each branch handles its own confirmation, and the super
     * call's result is returned whatever the branch did.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        hideKeyboard()
        when (item.itemId) {
            R.id.menuBlock -> confirmBlock()
            R.id.menuCall -> displayCallDialog()
            R.id.menuViewProfile -> iEnoteThreadFragListener.displayProfile(citizenStatsArray)
            // Moving a thread to the folder it is already in only shows an alert.
            R.id.menuSaved -> if (enoteItem.folder == "saved") Utilities.displayAlert(
                context,
                Utilities.getLocalizedString(context, R.string.and_enote_already_in_saved),
                false
            ) else moveEnote(item.itemId, enoteItem.folder)
            R.id.menuInbox -> if (enoteItem.folder == "inbox") Utilities.displayAlert(
                context,
                Utilities.getLocalizedString(context, R.string.and_enote_already_in_inbox),
                false
            ) else moveEnote(item.itemId, enoteItem.folder)
            // Deleting from trash asks first; on yes the thread view is detached in dual pane or
            // the back stack is popped, then the move runs with "trash" as the folder. Outside
            // trash, delete is a plain move.
            R.id.menuDelete -> if (enoteItem.folder == "trash") {
                val alertDialog = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
                alertDialog.setTitle(R.string.and_enote_delete)
                alertDialog.setMessage(R.string.and_enote_confirm_delete)
                alertDialog.setPositiveButton(
                    Utilities.getLocalizedString(
                        context,
                        R.string.and_yes
                    )
                ) { _, _ ->
                    // close the current thread view if in dual pane
                    val fragment = childFragmentManager.findFragmentById(
                        if (iEnoteThreadFragListener.isDualPane()) R.id.enote_thread_frag_hook else R.id.enoteFragHook
                    )
                    if (iEnoteThreadFragListener.isDualPane() && fragment is EnotesThreadFrag) {
                        childFragmentManager.beginTransaction().apply {
                            setCustomAnimations(
                                R.anim.fade_in,
                                R.anim.fade_out,
                                R.anim.fade_in,
                                R.anim.fade_out
                            )
                            detach(fragment)
                        }.commit()
                    } else {
                        childFragmentManager.popBackStack()
                    }
                    moveEnote(R.id.menuDelete, "trash")
                }
                alertDialog.setNegativeButton(
                    Utilities.getLocalizedString(
                        context,
                        R.string.cancel
                    )
                ) { _, _ -> }
                alertDialog.show()
            } else moveEnote(item.itemId, enoteItem.folder)
            R.id.menuUnread -> iEnoteThreadFragListener.onMenuItemSelected(
                item.itemId,
                enoteItem,
                enoteItem.folder
            )
            // Offers block, report and cancel; report sends the listener the username, member id,
            // a text dump of the conversation from the adapter and source id 1.
            R.id.menuReport -> {
                if (enoteItem.memberId.toInt() != 1 && enoteItem.memberId.toInt() != 35) {
                    val alertDialog = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
                    alertDialog
                        .setTitle(
                            String.format(
                                Utilities.getLocalizedString(
                                    context,
                                    R.string.report_user_ask_mask
                                ), enoteItem.username
                            )
                        )
                        .setMessage(
                            Utilities.getLocalizedString(
                                context,
                                R.string.report_notice
                            )
                        )
                        .setNeutralButton(
                            String.format(
                                Utilities.getLocalizedString(
                                    context,
                                    R.string.profile_block_mask
                                ), enoteItem.username
                            )
                        ){dialog, _->
                            confirmBlock()
                            dialog.dismiss()
                        }
                        .setPositiveButton(
                            Utilities.getLocalizedString(
                                context,
                                R.string.report
                            )
                        ) { _, _ ->
                            iEnoteThreadFragListener.reportUser(
                                enoteItem.username,
                                enoteItem.memberId.toInt(),
                                getConversation(enoteItem.username),
                                1
                            )
                        }
                        .setNegativeButton(
                            Utilities.getLocalizedString(
                                context,
                                R.string.cancel
                            )
                        ) { _, _ -> }
                    // The buttons exist only after show(), so the dialog is shown first and its
                    // three buttons (button1 positive, button2 negative, button3 neutral) are
                    // moved into a vertical LinearLayout in the order block, report, cancel, each
                    // aligned to the end.
                    val dialog = alertDialog.create()
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                    val b1 = dialog.findViewById<Button>(android.R.id.button1)
                    val b2 = dialog.findViewById<Button>(android.R.id.button2)
                    val b3 = dialog.findViewById<Button>(android.R.id.button3)
                    val parent = b1!!.parent as ViewGroup
                    parent.removeAllViews()
                    val buttonLayout = LinearLayout(context)
                    val params: LinearLayout.LayoutParams =
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT
                        )
                    params.weight = 1.0f
                    params.gravity = Gravity.END
                    buttonLayout.layoutParams =
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                    buttonLayout.orientation = LinearLayout.VERTICAL
                    b3?.layoutParams = params
                    b1.layoutParams = params
                    b2?.layoutParams = params
                    buttonLayout.addView(b3)
                    buttonLayout.addView(b1)
                    buttonLayout.addView(b2)
                    parent.addView(buttonLayout)
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The report dialog and the Block menu item both end here; the block itself runs in blockUser
     * with purgeOldest false.
     */
    private fun confirmBlock() {
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        builder.setTitle(String.format(Utilities.getLocalizedString(context, R.string.profile_block_ask_mask), enoteItem.username))
                .setMessage(Utilities.getLocalizedString(context, R.string.profile_block_confirm))
                .setPositiveButton(Utilities.getLocalizedString(context, R.string.block)) { di, _ ->
                    blockUser(false)
                    di.dismiss()
                }.setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { di, _ -> di.dismiss() }
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Folder moves are carried out by the listener, which receives the menu id, the thread and its
     * current folder.
     */
    private fun moveEnote(id: Int, currentFolder: String) {
        iEnoteThreadFragListener.onMenuItemSelected(id, enoteItem, currentFolder)
    }

    /**
     * Refreshes the action bar and clears the typing row, then waits 500 ms and syncs with
     * appResumed true, the only case in which a sync may lower the new-message badge.
     */
    fun appResumed() {
        updateActionBarView()
        if(!groupChat) {
            updateTyping(false)
        }

        launch {
            delay(500)
            syncMessages(true)
        }
    }

    private fun setUpViews() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            binding.ivAdd.setColorFilter(context.getColor(R.color.colorPrimary))
        } else {
            binding.ivAdd.setColorFilter(resources.getColor(R.color.colorPrimary))
        }

        binding.layoutAdd.setOnClickListener(this)
        binding.btnJoin.setOnClickListener(this)

        ViewCompat.setNestedScrollingEnabled(binding.recyclerMessages, false)
        // With reverseLayout, adapter position 0 sits at the bottom, new items are added at
        // position 0, and scrolling toward older messages gives negative dy.
        mLayoutManager = NpaLinearLayoutManager(context).apply {
            orientation = RecyclerView.VERTICAL
        }
        mLayoutManager?.reverseLayout = true
        binding.recyclerMessages.layoutManager = mLayoutManager
        binding.recyclerMessages.itemAnimator = DefaultItemAnimator()
        binding.recyclerMessages.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Any scroll of 5 px or more closes the reaction bar so it does not stay over a
                // bubble that moved.
                if (abs(dy) >= 5) {
                    hideReactionView()
                }

                // The fab logic runs only once a populated adapter exists, outside loads, and not
                // for the programmatic jump to the first unseen message.
                if (!updatingList && adapter != null && adapter!!.itemCount > 0 && !initialScroll) {
                    // With a scroll range of 5000, a root height of 1000 and an offset of 3800 the
                    // value is (5000 − 1000 − 3800) / 1000 = 0.2, so a visible fab would be
                    // hidden.
                    val scrollPercentage: Float = screenScrollPercentage

                    //Hide new messages popup
                    if (unseenMessages && scrollPercentage <= 0.1f) {
                        unseenMessages = false
                        adapter?.hideUnseen()
                    }

                    //Show/hide scroll to bottom popup - 30% of total
                    if(!unseenMessages) {
                        // The fab appears above 0.30 and disappears below it; while the unseen
                        // badge is active it stays as the group-chat load left it.
                        if (_binding?.cardFab?.visibility == View.VISIBLE && scrollPercentage < 0.30f) {
                            updateScrollFab(false)
                        } else if (_binding?.cardFab?.visibility != View.VISIBLE && scrollPercentage > 0.30f) {
                            updateScrollFab(true)
                        }
                    }
                }
                initialScroll = false

                // Negative dy means moving toward older items; once the last visible position
                // reaches 80 % of the loaded count an older page is requested. With 40 items, 7
                // visible and the first at 26, 26 + 7 = 33 ≥ 32 triggers loadMessages(1).
                if (dy < 0) {
                    if (mLayoutManager != null) {
                        val visibleItemCount = mLayoutManager!!.childCount
                        val totalItemCount = mLayoutManager!!.itemCount
                        val pastVisiblesItems = mLayoutManager!!.findFirstVisibleItemPosition()
                        if (!endOfList && !updatingList) {
                            if (visibleItemCount + pastVisiblesItems >= totalItemCount * 0.8) {
                                loadMessages(1)
                            }
                        }
                    }
                }
            }
        })
        if (adapter != null) {
            binding.recyclerMessages.adapter = adapter
        }

        binding.btnSend.setOnClickListener(this)
        // headerView is inflated here to obtain pbLoadMore, the progress bar that loadMessages and
        // handleThreadPopulate show and hide; onItemClick compares clicked views against it.
        headerView = View.inflate(activity, R.layout.enote_thread_load_more, null)
        pbLoadMore = headerView?.findViewById(R.id.pbLoadMore)

        // Send starts disabled; the watcher enables it only when the text holds something other
        // than spaces and control characters.
        binding.btnSend.isEnabled = false
        binding.etMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
        binding.etMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (_binding != null) {
                    if (s.isNotEmpty()) {
                        val string = binding.etMessage.text.toString()

                        // Trim characters up to and including space from both ends
                        var startIx = 0
                        var endIx = string.length - 1
                        var startFound = false
                        while (startIx <= endIx) {
                            val startChar = if (!startFound) string[startIx] else string[endIx]
                            val isStartSpace = startChar <= ' '
                            if (!startFound) {
                                if (!isStartSpace) {
                                    startFound = true
                                } else {
                                    startIx++
                                }
                            } else {
                                if (!isStartSpace)
                                    break else endIx--
                            }
                        }
                        val stringNoSpace = string.subSequence(startIx, endIx + 1).toString()

                        if (stringNoSpace.isNotEmpty()) {
                            binding.btnSend.isEnabled = true
                            binding.etMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                            // The socket hears "typing" once per burst because selfIsTyping blocks
                            // repeats, while an input that is empty or blank sends "not typing" on
                            // every change.
                            if (!selfIsTyping && !groupChat)
                                wsSendTypingIndicator(true)
                            return
                        }
                    }
                    binding.btnSend.isEnabled = false
                    binding.etMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                    if(!groupChat) {
                        wsSendTypingIndicator(false)
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        binding.etMessage.setMessageTextListener(this)
        binding.cardFab.setOnClickListener(this)
    }

    /**
     * Loads the uri into a Bitmap with Glide, then opens the confirmation dialog with it; mimeType
     * here is the file extension from getMimeType, which later decides whether the image is sent
     * as an animation.
     */
    override fun displayPhotoDialog(uri: Uri?) {
        hideKeyboard()
        stopRecording()
        var mimeType = ""
        if (uri != null) {
            mimeType = getMimeType(context, uri).toString()
        }
        Glide.with(context).asBitmap().load(uri).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                displayConfirmationDialog(uri, resource, false, false, mimeType)
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    /**
     * OnClick
    */

    override fun onClick(v: View) {
        // Any click closes an open reaction bar first.
        hideReactionView()
        when (v.id) {
            // Text is sent only after validateEnote passes, and with HTML stripped.
            R.id.btnSend -> if (validateEnote()) {
                sendMessage(Utilities.stripHtml(binding.etMessage.text.toString()), "", 0, null)
            }
            R.id.btnJoin -> {
                hideKeyboard()
                // Join stays disabled until enableGroupChatBtn, syncMessages or
                // displayJoinGroupChatView turns it back on.
                _binding?.btnJoin?.isEnabled = false
                iEnoteThreadFragListener.joinGroupChatClicked()
            }
            // Position 0 is the newest end of the reversed list.
            R.id.cardFab -> _binding?.recyclerMessages?.smoothScrollToPosition(0)
            R.id.layoutAdd -> {
                hideKeyboard()
                displayShareDialog()
            }
            else -> {}
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int,
                             id: Long) {
        if (view == headerView) {
            loadMessages(1)
        }
    }

    fun loadMessages(action: Int) {
        // A call made while a load is running is dropped; handleThreadPopulate, a failed response
        // or a destroyed view clears the flag again.
        if (updatingList) return
        updatingList = true

        threadAction = action
        enoteList = ArrayList()

        pbLoadMore!!.visibility = View.VISIBLE
        // Private paths include the folder, so saved and trash threads load from their own folder;
        // every request asks for 20 items.
        var url = if (groupChat) "groups/$groupId/chat/messages" else "messages/${enoteItem.folder}/${enoteItem.memberId}"

        // Action 1 asks past the adapter's first id (lsMinId, 0 without an adapter), action 2 past
        // its last id (lsMaxId, which needs an adapter), and any other action reloads the first
        // page, emptying the current adapter with a range-removed notification while the request
        // runs.
        when (threadAction) {
            1 -> {
                url += "?top=20&lsMinId=${adapter?.getFirstId() ?: 0}"
            }
            2 -> {
                url += "?top=20&lsMaxId=${adapter!!.getLastId()}"
            }
            else -> {
                url += "?top=20"
                if(adapter?.itemCount ?: 0 > 0) {
                    val client = adapter?.itemCount ?: 0
                    adapter?.clear()
                    adapter?.notifyItemRangeRemoved(0, client)
                }
            }
        }

        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.GET, url, null, false, true,
                object : VolleyResponseHandler() {
                    override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                        super.onResponse(status, jsonObject, jsonArray, params)
                        if (_binding == null) {
                            updatingList = false
                            return
                        }

                        if (status == 1) {
                            handleThreadPopulate(jsonArray, action, null)
                            // Only a non-empty first page of a private thread is cached, as the
                            // source for the fast path in onResume.
                            if(action == 0 && jsonArray.length() > 0 && !groupChat) {
                                BcDatabaseHelper(context, this@EnotesThreadFrag).setCachedPage(memberId, enoteItem.memberId.toInt(), jsonArray.toString())
                            }
                        } else {
                            updatingList = false
                        }
                    }
                })
    }

    /**
     * Turns one JSON page into EnoteThreadItem rows in enoteList, then applies them by action: 0
     * builds a new adapter, 1 appends older rows, 2 jumps to the newest row, 3 adds newer rows
     * from a sync. It also updates the read-receipt ids, the date header flags and the thread's
     * last message status.
     */
    private fun handleThreadPopulate(jsonArray: JSONArray, action: Int, lastRR: Int?) {
        if (_binding == null)
            return
        // Fewer than 20 items means no older page remains; for a sync (action 3) the flag is
        // always set to false.
        endOfList = jsonArray.length() < 20 && action != 3

        val authentication = Authentication(context)
        val localMemberId = authentication.memberId

        for (i in 0 until jsonArray.length()) {
            var item = JSONObject()
            try {
                // A malformed entry becomes an empty object and still produces a row.
                item = jsonArray.getJSONObject(i)
            } catch (ignored: JSONException) { }

            val threadItem = EnoteThreadItem()
            threadItem.storeData(item)
            // Rows get the local member id and the thread's group id whatever the payload says.
            threadItem.memberId = iEnoteThreadFragListener.getMemberId()
            threadItem.groupId = enoteItem.groupId
            threadItem.showSubDate = false

            var tempDate: Date? = null
            if (action == 3) {
                if (enoteList.isNotEmpty())
                    tempDate = enoteList[0].subDate
            } else {
                // For ordinary pages each new row is compared with the one added just before it;
                // when their local days differ, the earlier one gets listDate, so a date header
                // falls on each day boundary. Sync rows skip this comparison.
                if (enoteList.isNotEmpty() && enoteList.size == i)
                    tempDate = enoteList[i - 1].subDate
            }
            try {
                if (tempDate != null && action != 3 && threadItem.subDate != null) {
                    val compareNow = compareFormatter.format(threadItem.subDate as Date)
                    val compareThen = compareFormatter.format(tempDate)
                    if (compareNow.compareTo(compareThen) != 0) {
                        if (enoteList.isNotEmpty() && enoteList.size >= i - 1)
                            enoteList[i - 1].listDate = true
                    }
                }
            }
            catch (ignored: IllegalArgumentException){ }

            // For own rows, anything at or below lastReadEnoteId counts as read, lastSelfEnoteId
            // follows the highest own id, and a read row above lastReadEnoteId raises it. With
            // lastReadEnoteId 50, own rows 48 and 52 (unread) give 48 rr true and lastSelfEnoteId
            // 52.
            if (threadItem.frMemberId == localMemberId) {
                if (!threadItem.rr && lastReadEnoteId >= threadItem.enoteId)
                    threadItem.rr = true

                if (threadItem.enoteId > lastSelfEnoteId)
                    lastSelfEnoteId = threadItem.enoteId
                if (threadItem.rr && threadItem.enoteId > lastReadEnoteId)
                    lastReadEnoteId = threadItem.enoteId
            }

            // Sync rows already in the adapter are dropped and kept rows go to the front, each
            // setting lastMsgStatus by sender, so the last kept row wins: 2 for own, 0 for the
            // other member's. syncMessages reversed the server array, so server order [a,b,c]
            // arrives as [c,b,a] and ends in enoteList as [a,b,c].
            if (action == 3) {
                if (adapter == null || (adapter != null && !adapter!!.isEnoteIdPresent(threadItem.enoteId))) {
                    enoteList.add(0, threadItem)
                    if (threadItem.frMemberId == localMemberId) {
                        enoteItem.lastMsgStatus = 2
                    } else {
                        enoteItem.lastMsgStatus = 0
                    }
                }
            } else {
                enoteList.add(threadItem)
            }

            // after the last item at the end of the list, flag the edge item of the enoteList to show its date
            if (i == jsonArray.length() - 1 && endOfList) {
                if (action == 3) {
                    if (enoteList.isNotEmpty())
                        enoteList[0].listDate = true
                } else {
                    if (enoteList.isNotEmpty())
                        enoteList[enoteList.size - 1].listDate = true
                }
            }
        }

        when (action) {
            0 -> {
                // A fresh adapter replaces any earlier one; a typing state carried on the thread
                // summary is shown again, and a read receipt is sent when the page is not empty.
                adapter = EnoteThreadAdapter(context, enoteList, this, groupChat)
                binding.recyclerMessages.adapter = adapter

                if (enoteItem.isTyping) {
                    if (!groupChat)
                        updateTyping(true)
                }

                if (enoteList.isNotEmpty())
                    sendReadReceipt()

                // Group chats open at the first unseen row; if that is not the newest one, the fab
                // and badge appear and unseenMessages is set so that scrolling back down hides the
                // marker.
                if (groupChat) {
                    val idx = adapter?.firstUnseen()
                    idx?.let {
                        if (it >= 0) {
                            initialScroll = true
                            _binding?.recyclerMessages?.scrollToPosition(it)

                            if (it > 0) {
                                _binding?.cardFab?.visibility = View.VISIBLE
                                _binding?.ivBadge?.visibility = View.VISIBLE
                                unseenMessages = true
                            }
                        }
                    }
                }
            }
            1 -> {
                adapter?.appendOlder(enoteList)
                if (enoteList.isNotEmpty() && !groupChat) {
                    // lastRR is passed only by syncMessages; a positive value updates the
                    // adapter's read marks.
                    if (lastRR != null && lastRR > 0)
                        updateReadReceipt(lastRR)
                }
            }
            3 -> {
                adapter?.appendNewer(enoteList)
                updateScroll()
            }
            // Action 2 ends by scrolling to the newest position.
            2 -> {
                val tempList = ArrayList<EnoteThreadItem>()
                tempList.add(enoteList[enoteList.size - 1])
                mLayoutManager?.scrollToPosition(0)
            }
        }
        pbLoadMore?.visibility = View.INVISIBLE

        // The host menu is refreshed after every populate.
        iEnoteThreadFragListener.updateMenu()

        // after a short delay, update the status of the last message in the thread
        if (enoteItem.lastMsgStatus == 0 && enoteList.isNotEmpty()) {
            // The job is kept in markUnreadJob so onPause or a send within the next 500 ms can
            // cancel it; otherwise it pushes status 1 to the thread list.
            markUnreadJob = launch {
                delay(500)
                updateThread(enoteItem, 1, false)
                enoteItem.lastMsgStatus = 1
            }
        }
        // Cleared only after the adapter has received the new rows, which is what lets
        // loadMessages run again.
        updatingList = false
    }

    /**
     * The retry path depends on msgType: 0 and 2 resend text or a private-photo list, 5 resends
     * the recorded file kept in media[0].filePath, and 3, 15 and 17 repost the ImageData kept in
     * sendingImage. failedIndex makes the sender reuse the existing row instead of inserting a new
     * one.
     */
    override fun displayResendMessageAlert(enoteThreadItem: EnoteThreadItem, failedIndex: Int?) {
        val alertDialog = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            .setMessage(Utilities.getLocalizedString(context, R.string.message_not_delivered))
            .setPositiveButton(Utilities.getLocalizedString(context, R.string.try_again)) { dialogInterface: DialogInterface, i: Int ->
                when(enoteThreadItem.msgType) {
                    // resend text message
                    0, 2 ->
                        sendMessage(enoteThreadItem.message, enoteThreadItem.photosList, enoteThreadItem.msgType, failedIndex)
                    5 ->
                        enoteThreadItem.media?.let { media ->
                            if (media.isNotEmpty()) {
                                if (media[0].filePath.isNotEmpty())
                                    sendRecording(media[0].filePath, failedIndex)
                            }
                        }
                    3, 15, 17 ->
                        if (enoteThreadItem.sendingImage != null)
                            postPhoto(enoteThreadItem.sendingImage!!, failedIndex)
                }
            }
            .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { dialogInterface, i ->  /*dialog cancelled*/
            }.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * Sends one text or photo-list message: a new send is inserted at once, a retry reuses the row
     * at failedIndex, and the reply is matched back to its row by sendingTime.
     */
    private fun sendMessage(message: String? = null, photoString: String = "", msgType: Int = 1, failedIndex: Int? = null) {
        VolleyCache.enableSkip(-1)
        var subject: String?
        val enoteThreadItem = EnoteThreadItem().apply {
            groupId = enoteItem.groupId
            this.msgType = msgType
            memberId = this@EnotesThreadFrag.memberId
            frMemberId = this@EnotesThreadFrag.memberId
            folder = enoteItem.folder
            frUsername = iEnoteThreadFragListener.getUsername()
            subject = if (message == null) {
                ""
            } else {
                message
            }
            // subject is captured inside apply so the same text goes into both the row and the
            // request body; a null message sends "".
            this.message = subject!!
            msgStatus = 2
            this.sendingFailed = false
            this.photosList = photoString
            sendingTime = Date().time.toString()
            subDate = Date()
        }
        // sendingTime travels with the request; the handler reads it back from jsonObjectData to
        // find the row, whose position may have changed in the meantime.
        val json = JSONObject().apply {
            put("toMemberId", enoteItem.memberId)
            put("message", subject)
            put("photosList", photoString)
            put("msgType", msgType)
            put("sendingTime", enoteThreadItem.sendingTime)
        }
        // A new message clears the input and the stored draft and is inserted; a retry instead
        // clears the failed flag of the row at failedIndex, gives it the new sendingTime and moves
        // it to the front.
        if (failedIndex == null) {
            // The enable is undone at once: setText("") fires the text watcher, which disables
            // send for empty text and sends "not typing".
            binding.btnSend.isEnabled = true
            binding.etMessage.setText("")
            launch {
                BcDatabaseHelper(
                    context,
                    this
                ).setCachedInput(memberId, if (groupChat) -groupId else enoteItem.memberId.toInt(), "")
            }
            if (msgType == Globals.ENOTE_TYPE_PROFILE_PHOTOS) {
                // Profile photos travel as "name?id|name?id": "a.jpg?12|b.jpg?34" becomes two
                // ProfileMediaModel entries (a.jpg, 12) and (b.jpg, 34); a segment without exactly
                // one '?' is skipped, and a non-numeric id throws from toInt.
                val photoStringSlit = photoString.split("|").toTypedArray()

                if (photoStringSlit.isNotEmpty()) {
                    enoteThreadItem.photos = ArrayList()
                    for (i in photoStringSlit.indices) {
                        val ss = photoStringSlit[i].split("?").toTypedArray()
                        if (ss.size == 2) {
                            val media = ProfileMediaModel().apply {
                                filename = ss[0]
                                mediaId = ss[1].toInt()
                            }
                            enoteThreadItem.photos?.add(media)
                        }
                    }
                }
            }
            insertMessage(enoteThreadItem, false)
        } else adapter?.let {
            if (failedIndex < adapter!!.itemCount) {
                adapter!!.get(failedIndex).sendingFailed = false
                adapter!!.get(failedIndex).sendingTime = enoteThreadItem.sendingTime
                // The row moves to position 0, or to 1 when the typing placeholder holds position
                // 0, so the retried message shows as the newest real message.
                if (failedIndex > 0) {
                    adapter?.swapItem(
                        failedIndex,
                        if (adapter!!.get(0).msgType == Globals.ENOTE_TYPE_TYPING) 1 else 0
                    )
                    mLayoutManager?.scrollToPosition(0)
                }
            }
        }

        val url = if (groupChat) {
            "groups/$groupId/chat/message"
        } else {
            "messages"
        }

        sendingRequest = VolleyRestClient.performRestCall(
            context,
            VolleyRestClient.RequestMethod.POST,
            url,
            json,
            silentError = false,
            displayNetError = true,
            responseHandler = object : VolleyResponseHandler() {
                override fun onResponse(statusCode: Int, response: JSONObject, jsonArray: JSONArray, jsonObjectData: JSONObject?) {
                    super.onResponse(statusCode, response, jsonArray, jsonObjectData)
                    // Nothing is updated once the view is gone, even though the server may have
                    // stored the message.
                    if (_binding == null) return

                    val sendingTime = try {
                        jsonObjectData?.getString("sendingTime")
                    } catch (e: JSONException) {
                        null
                    }

                    // -1 when the echo is missing or no row carries that sendingTime any more.
                    val itemIndex = sendingTime?.let { t ->
                        adapter?.let { ad ->
                            (0 until ad.itemCount).firstOrNull { ad.get(it).sendingTime == t }
                        }
                    } ?: -1

                    // On success the row receives the server ids and a current UTC rawDate;
                    // enoteMsgId falls back to the enote id when the reply lacks it.
                    if (statusCode == 1) {
                        val insertEnoteId = try {
                            response.getInt("enoteId")
                        } catch (e: JSONException) {
                            0
                        }
                        // lastSelfEnoteId moves to the new enote id, and the adapter is told
                        // through removeLastEnoteId which id held that role before.
                        val oldSEId = lastSelfEnoteId
                        lastSelfEnoteId = insertEnoteId

                        adapter?.removeLastEnoteId(oldSEId)

                        if (itemIndex >= 0 && adapter != null && itemIndex < adapter!!.itemCount) {
                            adapter!!.get(itemIndex).enoteMsgId = try {
                                response.getInt("enoteMsgId")
                            } catch (e: JSONException) {
                                insertEnoteId
                            }
                            adapter!!.get(itemIndex).rawDate = formatter.format(Date())
                            adapter!!.get(itemIndex).sendingFailed = false
                            adapter!!.get(itemIndex).enoteId = insertEnoteId

                            // A missing photos field yields the string "null" and skips the block;
                            // otherwise each entry maps filename, t and photoId into
                            // ProfileMediaModel, with missing keys left at their defaults.
                            val jsonStringExpiringPhotos = try {
                                response.getString("photos")
                            } catch (e: JSONException) {
                                "null"
                            }

                            if (jsonStringExpiringPhotos != "null") {
                                var jsonArrayExpiringPhotos: JSONArray
                                try {
                                    jsonArrayExpiringPhotos = JSONArray(jsonStringExpiringPhotos)
                                } catch (e: JSONException) {
                                    jsonArrayExpiringPhotos = JSONArray()
                                }
                                if (jsonArrayExpiringPhotos.length() > 0) {
                                    val mediaModels = ArrayList<ProfileMediaModel>()
                                    for (i in 0 until jsonArrayExpiringPhotos.length()) {
                                        val media = ProfileMediaModel()
                                        try {
                                            media.filename = (jsonArrayExpiringPhotos.get(i) as JSONObject).getString("filename")
                                        } catch (e: JSONException) {
                                        }
                                        try {
                                            media.token = (jsonArrayExpiringPhotos.get(i) as JSONObject).getString("t")
                                        } catch (e: JSONException) {
                                        }
                                        try {
                                            media.mediaId = (jsonArrayExpiringPhotos.get(i) as JSONObject).getInt("photoId")
                                        } catch (e: JSONException) {
                                        }
                                        mediaModels.add(media)
                                    }
                                    adapter!!.get(itemIndex).photos = mediaModels
                                }
                            }
                            adapter?.notifyItemChanged(itemIndex)
                        }
                    } else {
                        hideKeyboard()

                        if (itemIndex >= 0) {
                            adapter!!.get(itemIndex).sendingFailed = true
                            adapter?.notifyItemChanged(itemIndex)
                        }
                    }
                }
            }
        )
    }

    /**
     * Checks that a private thread has a member id and that the input holds text other than spaces
     * and control characters.
     */
    private fun validateEnote(): Boolean {
        if (!groupChat && enoteItem.memberId.isEmpty()) return false
        if (binding.etMessage.length() == 0) return false
        val text = binding.etMessage.text.toString()
        // Trim characters <= ' ' from both ends of the text
        var startTrim = false
        var i = 0
        var endTrim = text.length - 1
        while (i <= endTrim) {
            val isWhitespace = if (startTrim) {
                text[endTrim] <= ' '
            } else {
                text[i] <= ' '
            }
            if (!startTrim) {
                if (!isWhitespace) startTrim = true else i++
            } else {
                if (!isWhitespace) break
                endTrim--
            }
        }
        val cleanMessage = text.subSequence(i, endTrim + 1).toString()
        // Uses the same trimming as the text watcher; the trimmed text must be non-empty and the
        // raw text at most 1000 characters, so 1001 characters fail even when 5 of them are
        // spaces.
        return (cleanMessage.isNotEmpty() && binding.etMessage.length() <= 1000)
    }

    fun processReaction(enoteThreadItem: EnoteThreadItem): Boolean =
        adapter?.processReaction(enoteThreadItem) ?: false

    /**
     * Takes a message from outside into the open thread and returns false for a duplicate enote
     * id. It records an unread newest message and clears skipMarkUnreadOnExit, so onPause will
     * mark the thread read.
     */
    fun add(enoteThreadItem: EnoteThreadItem): Boolean {
        enoteItem.lastMsgStatus = 0

        skipMarkUnreadOnExit = false
        val added = if (adapter?.isEnoteIdPresent(enoteThreadItem.enoteId) == true) {
            false
        } else {
            // A date header is set when the new message falls on a different local day from the
            // current newest row; an IllegalArgumentException from the format calls counts as no
            // header.
            if (adapter?.let {
                    try {
                        it.itemCount > 0 && it.get(0).subDate != null
                                && enoteThreadItem.subDate != null && compareFormatter.format(
                            enoteThreadItem.subDate ?: ""
                        ).compareTo(compareFormatter.format(it.get(0).subDate ?: "")) != 0
                    } catch (e: IllegalArgumentException) {
                        false
                    }
                } == true
            ) enoteThreadItem.listDate = true
            adapter?.addItem(0, enoteThreadItem)
            true
        }
        // Even a duplicate triggers the scroll update.
        updateScroll()
        try {
            // The sender's online status from the message becomes the thread's status, also in the
            // stats passed to the profile.
            if (citizenStatsArray.isNotEmpty()) {
                onlineStatusId = enoteThreadItem.frOnlineStatusId
                citizenStatsArray[0].onlineStatusId = onlineStatusId
            }
        } catch (_: NullPointerException) {
        }
        return added
    }

    /**
     * Returns an empty item rather than null when there is no adapter or no last enote.
     */
    fun getLastEnote(): EnoteThreadItem = adapter?.lastEnote ?: EnoteThreadItem()

    /**
     * Reflects a folder move: saved and trash make the thread read-only with the reply-from-inbox
     * footer, inbox re-enables input with send disabled until text is typed, and any other folder
     * changes only the cleared input. enoteItem.folder is updated in those first two cases only.
     */
    fun updateThreadUI(moveToFolder: String) {
        binding.etMessage.setText("")
        if (moveToFolder.contentEquals("saved")
            || moveToFolder.contentEquals("trash")
        ) {
            binding.tvFooter.visibility = View.VISIBLE
            binding.etMessage.visibility = View.INVISIBLE
            binding.etMessage.setText(
                Utilities.getLocalizedString(
                    context,
                    R.string.reply_from_inbox
                )
            )
            binding.btnSend.visibility = View.INVISIBLE
            binding.tvFooter.setBackgroundColor(0)
            binding.tvFooter.text =
                Utilities.getLocalizedString(context, R.string.reply_from_inbox)
            binding.tvFooter.setTextColor(-65536)
            if (Build.VERSION.SDK_INT >= 23) {
                binding.tvFooter.setBackgroundColor(
                    context.getColor(R.color.colorFakerBackground)
                )
            } else {
                binding.tvFooter.setBackgroundColor(resources.getColor(R.color.colorFakerBackground))
            }
            enoteItem.folder = moveToFolder
        } else if (moveToFolder.contentEquals("inbox")) {
            binding.tvFooter.visibility = View.INVISIBLE
            binding.etMessage.visibility = View.VISIBLE
            binding.etMessage.setText("")
            binding.btnSend.visibility = View.VISIBLE
            binding.btnSend.isEnabled = false
            enoteItem.folder = moveToFolder
        }
    }

    /**
     * Builds a fresh thread-list summary from the newest own message and hands it to the listener;
     * statusId is forced to 1 and the last sender is the local member.
     */
    private fun updateEnoteList(enoteThreadItem: EnoteThreadItem) {
        val enoteItem = EnoteItem().apply {
            memberId = this@EnotesThreadFrag.enoteItem.memberId
            lastFrMemberId = iEnoteThreadFragListener.getMemberId()
            username = this@EnotesThreadFrag.enoteItem.username
            indexPhoto = this@EnotesThreadFrag.enoteItem.indexPhoto
            statusId = 1
            folder = this@EnotesThreadFrag.enoteItem.folder
            lastEnoteId = enoteThreadItem.enoteId
            lastSubject = enoteThreadItem.message
            lastSubDate = enoteThreadItem.rawDate
            lastMsgStatus = enoteThreadItem.msgStatus
            lastMsgType = enoteThreadItem.msgType
            this.regAge = this@EnotesThreadFrag.regAge
        }
        iEnoteThreadFragListener.updateEnoteList(enoteItem)
    }

    /**
     * Discards a recording in progress, deleting its file, and stops any playback, resetting the
     * playing row's button; an IllegalStateException from the player is only logged.
     */
    fun stopRecording() {
        audioRecordFragment?.let {
            it.stopRecording()
            deleteRecording(it.getAudioFilePath())
            it.dismiss()
        }
        try {
            if ((exoPlayer?.isPlaying == true) || timer != null) {
                adapter?.updateAudioPlayPause(audioPlayingUrl, false)
                stopMediaPlayer()
            }
        } catch (ise : IllegalStateException) {
            ise.printStackTrace()
        }
        audioPlayingUrl = ""
    }
    fun hideKeyboard() {
        _binding?.etMessage?.clearFocus()
        val imm: InputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(_binding?.etMessage?.windowToken, 0)
    }

    private fun displayProfile() {
        hideKeyboard()
        stopRecording()
        iEnoteThreadFragListener.displayProfile(citizenStatsArray)
    }

    /**
     * Offers four actions for the sender of a message: view profile, open a private thread, send a
     * quick message, or mention them in the input; the index of the tapped item picks the branch.
     */
    override fun indexPhotoClicked(message: EnoteThreadItem) {
        hideKeyboard()
        val chatMenu = arrayOf<CharSequence>(
            Utilities.getLocalizedString(context, R.string.view_profile),
            Utilities.getLocalizedString(context, R.string.private_message),
            Utilities.getLocalizedString(context, R.string.quick_private_message),
            Utilities.getLocalizedString(context, R.string.mention)
        )
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        builder.setTitle(message.frUsername)
        builder.setItems(chatMenu) { _: DialogInterface?, i: Int ->
            when (i) {
                0 -> { // View Profile
                    displayProfile(message.frMemberId)
                }
                1 -> { // PM
                    if (activity is MainActivity) {
                        val profileStatsModel = ProfileStatsModel()
                        profileStatsModel.memberId = message.frMemberId
                        profileStatsModel.indexPhoto = message.frIndexPhoto
                        profileStatsModel.username = message.frUsername
                        profileStatsModel.onlineStatusId = message.frOnlineStatusId
                        profileStatsModel.statusId = 1
                        val profileStatsArray = ArrayList<ProfileStatsModel>()
                        profileStatsArray.add(profileStatsModel)
                        val enoteStartChat = EnoteItem()
                        enoteStartChat.memberId = message.frMemberId.toString()
                        enoteStartChat.indexPhoto = message.frIndexPhoto
                        enoteStartChat.username = message.frUsername
                        // 14 is the lowest regAge that does not trigger the new-user alert in
                        // onCreateView, which fires below 14.
                        enoteStartChat.regAge = 14
                        enoteStartChat.onlineStatusId = message.frOnlineStatusId
                        enoteStartChat.folder = "inbox"
                        enoteStartChat.statusId = 1
                        (activity as MainActivity).onThreadSelected(enoteStartChat, 0, profileStatsArray, null)
                    }
                }
                2 -> { // QPM
                    val fragQuickPM = QuickMessageDialogFragment()
                    fragQuickPM.memberId = message.frMemberId
                    fragQuickPM.username = message.frUsername
                    fragQuickPM.show(childFragmentManager, "QuickMessageDialog")
                }
                3 -> mentionUser(message.frUsername)
            }
        }
        val dialog = builder.create()
        // Dividers are 1 dp tall and drawn with R.drawable.divider, and an empty footer view is
        // added after the items.
        dialog.listView.dividerHeight = Utilities.dpToPx(1)
        dialog.listView.setFooterDividersEnabled(false)
        dialog.listView.addFooterView(View(context))
        dialog.listView.divider =
            ContextCompat.getDrawable(context, R.drawable.divider)
        dialog.show()
    }

    /**
     * Opens a profile through the listener's citizen selection with only the member id filled in
     * and "inbox" as the source name.
     */
    override fun displayProfile(memberId: Int) {
        val citizenSelected = CitizensThumbsModel()
        citizenSelected.memberId = memberId
        iEnoteThreadFragListener.onCitizenSelected(ArrayList(), citizenSelected, 0, 
            "inbox", true, false)
    }

    /**
     * Links the member typed go to any app that handles ACTION_VIEW, and a missing handler is only
     * logged; other links go to MainActivity's in-app viewer with source 4 and the other member's
     * id when known, else 0.
     */
    override fun displayUrl(url: String, userSentUrl: Boolean) {
        if (userSentUrl) {
            val uri = Uri.parse(url)
            try {
                if (uri != null) {
                    activity?.startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
            } catch (ex: ActivityNotFoundException) {
                ex.printStackTrace()
            }
        } else if (activity is MainActivity) {
            if (enoteItem.memberId.isNotEmpty()) {
                (activity as MainActivity).displayUrl(url, 4, enoteItem.memberId.toInt(), enoteItem.memLevel)
            } else {
                (activity as MainActivity).displayUrl(url, 4, 0, enoteItem.memLevel)
            }
        }
    }

    override fun isGroupOwner() = groupOwnerMid == Authentication(context).memberId

    /**
     * The mailto selector limits the chooser to email apps while the ACTION_SEND intent carries
     * the address; with no handler nothing happens.
     */
    override fun sendEmail(email: String) {
        val selectorIntent = Intent(Intent.ACTION_SENDTO)
        selectorIntent.setData(Uri.parse("mailto:"))
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "")
        emailIntent.putExtra(Intent.EXTRA_TEXT, "")
        emailIntent.selector = selectorIntent
        try {
            activity?.startActivity(
                Intent.createChooser(
                    emailIntent,
                    Utilities.getLocalizedString(context, R.string.email)
                )
            )
        } catch (ex: ActivityNotFoundException) { }
    }

    override fun mentionUser(username: String) {
        _binding?.etMessage?.let { msgEditText ->
            val currentStringLength = msgEditText.text.toString().length
            msgEditText.append("@$username: ")
        }
    }

    /**
     * Messages in group threads are reported as coming from active accounts (status 1).
     */
    override fun getAccountStatusId(): Int {
        return if (enoteItem.groupId > 0)
            1
        else
            enoteItem.statusId
    }

    /**
     * After 50 ms the previous bar is closed, the pressed bubble is tinted as sent or received,
     * and the bar for the new message is created; bubbles holding only 1 to 3 emoji get a bubble
     * background while selected.
     */
    override fun displayReactionView(
        message: EnoteThreadItem,
        messageLayout: ConstraintLayout,
        layoutAudio: ConstraintLayout,
        cardPhotos: MaterialCardView
    ) {
        hideKeyboard()
        launch {
            delay(50)
            hideReactionView()
            reactionMessageView = ReactionMessageView()
            reactionMessageView?.iReactionMessageListener = this@EnotesThreadFrag
            reactionMessageView?.enoteThreadItem = message
            // Keeping references so the colors can be updated on hiding
            this@EnotesThreadFrag.messagelayout = messageLayout
            audioLayout = layoutAudio
            this@EnotesThreadFrag.cardPhotos = cardPhotos
            if (message.frMemberId == Authentication(context).memberId) {
                this@EnotesThreadFrag.messagelayout?.backgroundTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.messageContextSent))
                audioLayout?.backgroundTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.messageContextSent))
            } else {
                this@EnotesThreadFrag.messagelayout?.backgroundTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.messageContextReceived))
                audioLayout?.backgroundTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.messageContextReceived))
            }
            this@EnotesThreadFrag.cardPhotos?.setStrokeColor(
                    ContextCompat.getColor(context, R.color.messageContextPhotos))
            if (Utilities.containsOnlyEmoji(message.message)) {
                val emojiCount = Utilities.getEmojiCount(message.message)
                if (emojiCount in 1..3) {
                    if (message.frMemberId == Authentication(context).memberId) {
                        this@EnotesThreadFrag.messagelayout?.setBackgroundResource(R.drawable.bubble_sent)
                    } else {
                        this@EnotesThreadFrag.messagelayout?.setBackgroundResource(R.drawable.bubble_receive)
                    }
                }
            }
            reactionMessageView?.createReactionView(context)
        }
    }

    /**
     * Restores the bubble the bar was opened on: own messages get the right-side colour, the group
     * owner's the owner colour, all others the left-side colour, and 1 to 3 emoji-only messages
     * lose their background again. The photo stroke and the bar's visibility are reset even when
     * no bar was open.
     */
    override fun hideReactionView() {
        reactionMessageView?.enoteThreadItem?.let { enoteThreadItem ->
            //first reset color
            if (reactionMessageView?.enoteThreadItem?.frMemberId == Authentication(context).memberId)  {
                messagelayout?.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(context, R.color.chatRightBg)
                )
                audioLayout?.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(context, R.color.chatRightBg)
                )
            } else {
                if (groupChat) { //GroupChat Dif Color
                    if (groupOwnerMid == enoteThreadItem.frMemberId) {
                        messagelayout?.backgroundTintList =
                            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.groupOwnerBg))
                        audioLayout?.backgroundTintList =
                            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.groupOwnerBg))
                    } else {
                        messagelayout?.backgroundTintList =
                            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.chatLeftBg))
                        audioLayout?.backgroundTintList =
                            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.chatLeftBg))
                    }
                } else {
                    messagelayout?.backgroundTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.chatLeftBg))
                    audioLayout?.backgroundTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.chatLeftBg))
                }
            }
            if (Utilities.containsOnlyEmoji(enoteThreadItem.message)) {
                val emojiCount = Utilities.getEmojiCount(enoteThreadItem.message)
                if (emojiCount in 1..3) { // no bubble bg for 1-3 emojis only
                    messagelayout?.setBackgroundResource(0)
                }
            }
        }
        cardPhotos?.setStrokeColor(ContextCompat.getColor(context, android.R.color.transparent))
        reactionView?.visibility = View.INVISIBLE
    }

    override fun isReactionViewVisible(): Boolean = reactionView?.visibility == View.VISIBLE

    /**
     * Type "8" for group chats and "7" for private threads, the same item types didSelectReaction
     * posts.
     */
    override fun displayReactionsDialog(itemId: Int) {
        val dialogType = if (groupId > 0)
                            "8"
                        else
                            "7"
        ReactionsDialogFragment
            .newInstance(itemId.toString(), dialogType)
            .show(childFragmentManager, "ReactionsDialogFragment")
    }

    /**
     * Actions 2, 3 and 4 target the author of the message, every other action the message's enote
     * id.
     */
    override fun performGroupAdminAction(action: Int, message: EnoteThreadItem) {
        val jsonBody = JSONObject() //{"type":0, "targetId":0}
        jsonBody.put("type", action)
        if (action == 2 || action == 3 || action == 4) {
            jsonBody.put("targetId", message.frMemberId)
        } else jsonBody.put("targetId", message.enoteId)

        val restCall = "groups/$groupId/action"
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(
            context, VolleyRestClient.RequestMethod.POST, restCall, jsonBody, false, true,
            GroupAdminActionResponseHandler(action, this@EnotesThreadFrag, message)
        )
    }

    /**
     * Empty string when there is no adapter or it returns null.
     */
    fun getConversation(myUsername: String?): String {
        var conversations = ""
        if (adapter != null) {
            val conv = adapter!!.getConversation(myUsername ?: "")
            if (conv != null) conversations = conv
        }
        return conversations
    }

    override fun sendPrivatePhotos(photoString: String, selectedPhotos: ArrayList<ProfileMediaModel>) {
        sendMessage("", photoString, 2, null)
    }

    /**
     * Local member id, read from the listener on every access.
     */
    val memberId: Int
        get() = iEnoteThreadFragListener.getMemberId()

    /**
     * Builds the "+" menu: group chats get fixed items with ids 1000 to 1003 (album left out under
     * camLock), private threads inflate one of eight menus chosen by vKey, audio availability and
     * camLock. The click handler accepts both the resource ids and the numeric ids.
     */
    private fun displayShareDialog() {

        hideKeyboard()
        stopRecording()

        val authentication = Authentication(context)

        val popup = PopupMenu(context, binding.ivAdd, Gravity.END)

        if (groupChat) {

            popup.menu.add(0, 1000, 0, Utilities.getLocalizedString(context, R.string.take_photo))

            if (!authentication.camLock) {
                popup.menu.add(
                    0,
                    1001,
                    1,
                    Utilities.getLocalizedString(context, R.string.choose_from_album)
                )
            }

            popup.menu.add(
                0,
                1002,
                2,
                Utilities.getLocalizedString(context, R.string.choose_from_profile)
            )
            popup.menu.add(0, 1003, 3, Utilities.getLocalizedString(context, R.string.send_audio))

        } else if (vKey) {
            if (authentication.displayMessageAudio) {
                if (authentication.camLock) popup.menuInflater.inflate(
                    R.menu.menu_enote_share_lock_camlock,
                    popup.menu
                )
                else popup.menuInflater.inflate(
                    R.menu.menu_enote_share_lock,
                    popup.menu
                )
            } else {
                if (authentication.camLock) popup.menuInflater.inflate(
                    R.menu.menu_enote_share_lock_camlock_noaudio,
                    popup.menu
                )
                else popup.menuInflater.inflate(R.menu.menu_enote_share_lock_noaudio, popup.menu)
            }
        } else {
            if (authentication.displayMessageAudio) {
                if (authentication.camLock) popup.menuInflater.inflate(
                    R.menu.menu_enote_share_unlock_camlock,
                    popup.menu
                )
                else popup.menuInflater.inflate(R.menu.menu_enote_share_unlock, popup.menu)
            } else {
                if (authentication.camLock) popup.menuInflater.inflate(
                    R.menu.menu_enote_share_unlock_camlock_noaudio,
                    popup.menu
                )
                else popup.menuInflater.inflate(R.menu.menu_enote_share_unlock_noaudio, popup.menu)
            }
        }

        popup.setOnMenuItemClickListener { item ->
            val itemId = item.itemId
            if (itemId == R.id.menuTake || itemId == 1000) {
                // The camera needs CAMERA and, below API 29, storage read access; when the system
                // asks for a rationale an explanation is shown instead of a request.
                if ((ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < 29) || ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.CAMERA
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    if ((shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT < 29) || shouldShowRequestPermissionRationale(
                            Manifest.permission.CAMERA
                        )
                    ) {
                        if (activity != null) Utilities.displayPermissionAlert(
                            activity,
                            Utilities.getLocalizedString(context, R.string.and_storage_perm_app_desc)
                        )
                    } else {
                        requestCameraPermissions.launch(arrayOf(Manifest.permission.CAMERA))
                    }
                } else {
                    getPhoto(CAMERA_IMAGE_REQUEST)
                }
                return@setOnMenuItemClickListener true
            } else if (itemId == R.id.menuAlbum || itemId == 1001) {
                // From API 29 the gallery opens without a storage permission.
                if (Build.VERSION.SDK_INT < 29) {
                    if (ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        getPhoto(GALLERY_IMAGE_REQUEST)
                    } else {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            if (activity != null) Utilities.displayPermissionAlert(
                                activity,
                                Utilities.getLocalizedString(
                                    context,
                                    R.string.and_storage_perm_app_desc
                                )
                            )
                        } else {
                            requestGalleryPermissions.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
                        }
                    }
                } else {
                    getPhoto(GALLERY_IMAGE_REQUEST)
                }
            } else if (itemId == R.id.menuProfile || itemId == 1002) {
                showPhotoDialogFrag()
            } else if (itemId == R.id.menuLock) {
                iEnoteThreadFragListener.removedUnlock(enoteItem.memberId, enoteItem.username)
                // vKey flips locally right after the listener call, so the next share menu uses
                // the other menu set.
                vKey = !vKey
            } else if (itemId == R.id.menuUnlock) {
                showConfirmUnlockDialog()
            } else if (itemId == R.id.menuLocation) {
                displaySendLocationFragment()
            } else if (itemId == R.id.menuGift) {
                // Needs citizenStatsArray[0]; an empty array throws here.
                iEnoteThreadFragListener.openSendGift(citizenStatsArray[0])
            } else if (itemId == R.id.menuAudio || itemId == 1003) {
                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.RECORD_AUDIO
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    displayRecordAudioDialog()
                } else {
                    if (activity != null) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                            Utilities.displayPermissionAlert(
                                requireActivity(),
                                Utilities.getLocalizedString(context, R.string.mic_perm_app_desc)
                            )
                        } else {
                            // Both permissions are requested together, and requestAudioPermissions
                            // needs both granted.
                            requestAudioPermissions.launch(
                                arrayOf(
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.BLUETOOTH
                                )
                            )
                        }
                    }
                }
            }
            true
        }

        popup.show()
    }

    /**
     * Only coarse location is checked, while the request asks for fine and coarse together.
     */
    private fun displaySendLocationFragment() {

        hideKeyboard()
        stopRecording()

        val permission =
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)

        if (permission == PackageManager.PERMISSION_GRANTED) {
            iEnoteThreadFragListener.displaySendLocationFragment(enoteItem.memberId)
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (activity != null) Utilities.displayPermissionAlert(
                    activity,
                    Utilities.getLocalizedString(context, R.string.and_location_perm_app_desc)
                )
            } else {
                requestLocationPermissions.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                )
            }
        }
    }

    /**
     * For the camera a fresh file is created first and kept in photoFile for the result callback;
     * an IOException leaves photoFile null and no camera starts. The gallery needs no file.
     */
    fun getPhoto(action: Int) {
        when (action) {
            CAMERA_IMAGE_REQUEST -> {
                photoFile = null
                try {
                    val photoFile = Utilities.createImageFile(context)
                    this.photoFile = photoFile
                    startActivity(CAMERA_IMAGE_REQUEST, photoFile)
                } catch (e: IOException) {
                }
            }
            GALLERY_IMAGE_REQUEST -> {
                startActivity(GALLERY_IMAGE_REQUEST, null)
            }
        }
    }

    /**
     * Asks the server whether disappearing photos are available: statusId 1 shows the switch, with
     * the price added for members below level 20, and any other status hides it. price and balance
     * update disappearingCost and the stored coins whenever they are present.
     */
    private fun getEphemeralStatus() {

        val restCall = "messages/ephoto"

        VolleyRestClient.performRestCall(
            context,
            VolleyRestClient.RequestMethod.GET,
            restCall,
            null,
            true,
            false,
            object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject?
                ) {
                    val authentication = Authentication(context)
                    if (status == 1) {
                        var statusId = 0
                        try {
                            statusId = jsonObject.getInt("statusId")
                        } catch (ignored: JSONException) {
                        }
                        var price = 0
                        try {
                            price = jsonObject.getInt("price")
                        } catch (ignored: JSONException) {
                        }
                        disappearingCost = price
                        try {
                            authentication.coins =
                                jsonObject.getInt("balance")
                        } catch (ignored: JSONException) {
                        }
                        if (statusId == 1) {
                            val strMsg: String = if (authentication.memberLevel < 20) {
                                Utilities.getLocalizedString(
                                    context,
                                    R.string.send_ephemeral
                                ) + "\n" + String.format(
                                    Utilities.getLocalizedString(
                                        context,
                                        R.string.ephemeral_price_mask
                                    ),
                                    disappearingCost.toString()
                                )
                            } else {
                                Utilities.getLocalizedString(context, R.string.send_ephemeral)
                            }
                            enotePhotoConfirmLayout?.swDisappearing?.text = strMsg
                            enotePhotoConfirmLayout?.swDisappearing?.visibility =
                                View.VISIBLE
                            enotePhotoConfirmLayout?.pbLoading?.visibility = View.GONE
                            return
                        }
                    }
                    enotePhotoConfirmLayout?.swDisappearing?.visibility =
                        View.GONE
                    enotePhotoConfirmLayout?.pbLoading?.visibility = View.GONE
                }
            })
    }

    /**
     * Returns a file extension such as "png", not a MIME type: content uris map the resolver's
     * type through MimeTypeMap, so "image/png" gives "png", and other uris take the extension of
     * their path. It may return null, which callers turn into the string "null".
     */
    fun getMimeType(context: Context, uri: Uri): String? {
        var extension: String?

        //Check uri format to avoid null
        extension = if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            //If scheme is a content
            val mime = MimeTypeMap.getSingleton()
            mime.getExtensionFromMimeType(context.contentResolver.getType(uri))
        } else {
            //If scheme is a File
            //This will replace white spaces with %20 and also other special characters. This will avoid returning null values on file name with spaces and special characters.
            MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(uri.path?.let { File(it) }).toString())
        }

        return extension
    }

    /**
     * Confirmation step for camera, gallery, crop and pasted images: decodes the media when only a
     * uri is given, shows a preview scaled to the screen, offers Send, Cancel and optionally Edit,
     * and sets up the disappearing switch.
     */
    private fun displayConfirmationDialog(
        mediaUri: Uri?,
        mediaBitmap: Bitmap?,
        disappearingMessage: Boolean = false,
        editImage: Boolean = false,
        mediaMimeType: String? = null
    ) {
        hideKeyboard()
        stopRecording()
        val uri = mediaUri
        var bitmap = mediaBitmap
        var mimeType = mediaMimeType
        // With neither uri nor bitmap there is nothing to show.
        if (uri == null && bitmap == null) {
            displayErrorDialog()
            return
        }

        // Decoding uses MediaStore before API 28 and ImageDecoder from 28; any failure ends in the
        // error dialog.
        if (bitmap == null && uri != null) {
            try {
                mimeType = getMimeType(context, uri).toString()
                bitmap = if (Build.VERSION.SDK_INT < 28) {
                    MediaStore.Images.Media.getBitmap(this.context.contentResolver, uri)
                } else {
                    val source: ImageDecoder.Source =
                        ImageDecoder.createSource(this.context.contentResolver, uri)
                    ImageDecoder.decodeBitmap(source)
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                displayErrorDialog()
                return
            } catch (e: NullPointerException) {
                e.printStackTrace()
                displayErrorDialog()
                return
            } catch (e: Exception) {
                e.printStackTrace()
                displayErrorDialog()
                return
            }
        }

        // Animated media are recognised by extension only; they skip editing and the disappearing
        // option and are uploaded from their original bytes.
        val isAnimated = mimeType == "gif" || mimeType == "webp" || mimeType == "apng"

        try {
            val dialogBuilder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            enotePhotoConfirmLayout = EnotePhotoConfirmLayout(context)
            enotePhotoConfirmLayout!!.createViews()
            if (bitmap != null) {
                val screenWidth = Resources.getSystem().displayMetrics.widthPixels
                val screenHeight = Resources.getSystem().displayMetrics.heightPixels

                // Fit the longer side into 45% of the screen, at most 1200 px
                var scaleFactor = 1.0f
                // Landscape images fit their width, others their height, into 45 % of the screen,
                // capped at 1200 px: on a 1080 px wide screen a 2000 × 1000 image gets 486 / 2000
                // = 0.243 and previews at 486 × 243, while on a 3000 px screen 1350 passes the cap
                // and 1200 / 2000 = 0.6 applies. Smaller images are scaled up the same way.
                if (bitmap.width > bitmap.height) {
                    scaleFactor = if (screenWidth * 0.45 < 1200) {
                        (screenWidth * 0.45f) / bitmap.width
                    } else {
                        1200f / bitmap.width
                    }
                } else {
                    scaleFactor = if (screenHeight * 0.45 < 1200) {
                        (screenHeight * 0.45f) / bitmap.height
                    } else {
                        1200f / bitmap.height
                    }
                }

                val scaledWidth = (bitmap.width * scaleFactor).toInt()
                val scaledHeight = (bitmap.height * scaleFactor).toInt()
                // Animated media are loaded from the uri by Glide at the scaled size so they keep
                // moving; stills get a scaled copy of the bitmap.
                if (isAnimated && enotePhotoConfirmLayout?.ivPreview != null) {
                    Glide.with(context)
                        .load(mediaUri)
                        .apply(
                            RequestOptions()
                                .override(scaledWidth, scaledHeight)
                        )
                        .into(enotePhotoConfirmLayout!!.ivPreview!!)
                } else {
                    enotePhotoConfirmLayout?.ivPreview?.setImageBitmap(
                        Bitmap.createScaledBitmap(
                            bitmap,
                            scaledWidth,
                            scaledHeight,
                            false
                        )
                    )
                }
            } else {
                if (isAnimated) {
                    Glide.with(context).load(mediaBitmap)
                        .apply(RequestOptions().override(0,0))
                        .into(enotePhotoConfirmLayout!!.ivPreview!!)
                } else {
                    enotePhotoConfirmLayout?.ivPreview?.setImageBitmap(mediaBitmap)
                }
            }
            dialogBuilder.setTitle(
                Utilities.getLocalizedString(
                    context,
                    R.string.and_confirm_send_photo
                )
            )
                .setPositiveButton(Utilities.getLocalizedString(context, R.string.send)) { _, _ ->
                    uploadPhotoScope.launch {
                        // Send hands bitmap, uri and extension to ConfirmationPhotoUploader on
                        // uploadPhotoScope.
                        ConfirmationPhotoUploader(isAnimated,
                            this@EnotesThreadFrag,
                            bitmap,
                            uri,
                            mimeType).upload()
                    }
                }
                .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { _: DialogInterface?, _: Int ->
                    // Only a bitmap decoded here is recycled; one passed in may be owned by the image loader.
                    if (mediaBitmap == null) {
                        confirmationBitmap?.recycle()
                        bitmap?.recycle()
                    }
                    confirmationBitmap = null
                    confirmationUri = null
                    disappearingCost = 0
                }
            // Edit saves the media in confirmationBitmap and confirmationUri for the crop
            // callback, and asks the cropper for PNG output when the source is PNG and JPEG
            // otherwise.
            if (!isAnimated && editImage) {
                dialogBuilder.setNeutralButton(Utilities.getLocalizedString(context, R.string.edit)) { _: DialogInterface?, _: Int ->
                    confirmationBitmap = bitmap
                    confirmationUri = uri
                    val compressionFormat: Bitmap.CompressFormat =
                        if (mimeType == "png") Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
                    cropLauncher?.launch(
                        CropImageContractOptions(
                            confirmationUri,
                            CropImageOptions(
                                activityTitle = Utilities.getLocalizedString(
                                    context,
                                    R.string.edit
                                ),
                                cropMenuCropButtonTitle = Utilities.getLocalizedString(
                                    context,
                                    R.string.save
                                ),
                                outputCompressFormat = compressionFormat,
                                guidelines = CropImageView.Guidelines.ON,
                                initialCropWindowPaddingRatio = 0f,
                            )
                        )
                    )

                }
            }
            val memberAuthentication = Authentication(context)

            // When disappearing is requested up front, members below level 20 see the price and
            // the switch starts on only if their coins cover it, while level 20 and above start
            // with it on. Without that request, group chats and animated media hide the option,
            // and other images ask the server first while pbLoading shows.
            if (disappearingMessage && !isAnimated) {
                val disappearingMessageString: String =
                    if (memberAuthentication.memberLevel < 20) {
                        enotePhotoConfirmLayout?.swDisappearing?.isChecked =
                            memberAuthentication.coins >= disappearingCost
                        (Utilities.getLocalizedString(context, R.string.send_ephemeral)
                                + "\n"
                                + java.lang.String.format(
                            Utilities.getLocalizedString(
                                context,
                                R.string.ephemeral_price_mask
                            ),
                            disappearingCost.toString()
                        ))
                    } else {
                        enotePhotoConfirmLayout?.swDisappearing?.isChecked = true
                        Utilities.getLocalizedString(context, R.string.send_ephemeral)
                    }
                enotePhotoConfirmLayout?.swDisappearing?.text = disappearingMessageString
                enotePhotoConfirmLayout?.swDisappearing?.visibility = View.VISIBLE
                enotePhotoConfirmLayout?.pbLoading?.visibility = View.GONE
            } else {
                if (groupChat || isAnimated) {
                    enotePhotoConfirmLayout?.swDisappearing?.visibility = View.GONE
                    enotePhotoConfirmLayout?.pbLoading?.visibility = View.GONE
                } else {
                    getEphemeralStatus()
                }
            }
            // Turning the switch on without enough coins below level 20 keeps the media for later,
            // forces the switch off and opens the coins dialog; onBackstackChanged can then reopen
            // this dialog.
            enotePhotoConfirmLayout?.swDisappearing?.setOnCheckedChangeListener { _, _ ->
                if (memberAuthentication.memberLevel < 20
                    && memberAuthentication.coins
                    < disappearingCost
                ) {
                    if (confirmationBitmap == null) confirmationBitmap = bitmap
                    if (confirmationUri == null) confirmationUri = uri
                    enotePhotoConfirmLayout?.swDisappearing?.isChecked = false
                    displayCoinsDialog()
                }
            }
            dialogBuilder.setView(enotePhotoConfirmLayout)
            confirmationDialog = dialogBuilder.create()
            confirmationDialog!!.setCanceledOnTouchOutside(false)
            confirmationDialog!!.show()
        } catch (e: Exception) {
            confirmationBitmap?.recycle()
            confirmationBitmap = null
            confirmationUri = null
            disappearingCost = 0
            uploadPhotoScope.launch {
                AlertConfirmationPhotoUploader(isAnimated, this@EnotesThreadFrag, bitmap, uri, mimeType).upload()
            }
        }
    }

    /**
     * Shows the balance and the shortfall in the device locale: a cost of 50 with 20 coins reads
     * 20 and 30. Buy and Upgrade first dismiss the photo confirmation dialog.
     */
    private fun displayCoinsDialog() {
        val dialogBuilder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        val memberAuthentication = Authentication(context)
        var shortageString: String
        var coinString: String
        try {
            shortageString = NumberFormat.getNumberInstance(Locale.getDefault())
                .format(disappearingCost - memberAuthentication.coins)
        } catch (e: FormatException) {
            shortageString = (disappearingCost - memberAuthentication.coins).toString()
        }
        try {
            coinString = NumberFormat.getNumberInstance(Locale.getDefault())
                .format(memberAuthentication.coins)
        } catch (e: FormatException) {
            coinString = memberAuthentication.coins.toString()
        }
        val message: String = String.format(
            Utilities.getLocalizedString(context, R.string.not_enough_mask),
            coinString,
            shortageString
        )
        dialogBuilder.setTitle(Utilities.getLocalizedString(context, R.string.not_enough_coins))
            .setMessage(message)
            .setPositiveButton(Utilities.getLocalizedString(context, R.string.buy_coins)) { _, _ ->
                confirmationDialog?.dismiss()
                displayPurchaseCoins()
            }
            .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { _, _ ->

            }
            .setNeutralButton(Utilities.getLocalizedString(context, R.string.upgrade)) { _, _ ->
                confirmationDialog?.dismiss()
                openUpgradeFragment()
            }
        val dialog = dialogBuilder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * On continue the listener grants the unlock and vKey is flipped locally.
     */
    private fun showConfirmUnlockDialog() {
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        val tsg = String.format(Utilities.getLocalizedString(context, R.string.unlock_profile_mask),
                enoteItem.username)
        val dialog = builder.setMessage(tsg).setTitle(Utilities
                .getLocalizedString(context, R.string.unlock_profile_ask))
                .setPositiveButton(Utilities.getLocalizedString(context, R.string.all_continue)) { _: DialogInterface?, _: Int ->
                    iEnoteThreadFragListener.grantUnlock(enoteItem.memberId, enoteItem.username, false)
                    vKey = !vKey
                }
                .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { _: DialogInterface?, _: Int -> }
                .create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Reads all bytes from a content [Uri].
     */
    @Throws(IOException::class)
    fun readBytes(uri: Uri): ByteArray? =
            context.contentResolver.openInputStream(uri)?.use { it.buffered().readBytes() }

    /**
     * Builds the upload bytes off the main thread and returns to Main to show an error or post.
     * Animated images keep their original file bytes, while stills are re-encoded as JPEG at
     * quality 100, so PNG sources also go out as JPEG.
     */
    suspend fun uploadPhoto(fileImage: Bitmap, animatedImageUri: Uri?,
                                    mimeType: String) {
        withContext(Dispatchers.Default) {
            // Animated images are sent as their original bytes, others as the compressed bitmap
            val bytes = try {
                if (animatedImageUri != null) {
                    readBytes(animatedImageUri)
                } else {
                    ByteArrayOutputStream().also { fileImage.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                            .toByteArray()
                }
            } catch (e: IOException) {
                null
            }
            withContext(Dispatchers.Main) {
                if (bytes == null) {
                    displayErrorDialog()
                } else {
                    // mimeType is passed through unchanged, and animatedImage records which of the
                    // two paths produced the bytes.
                    postPhoto(ImageData().also { it.scaledImageArray = bytes; it.mimeType = mimeType; it.animatedImage = animatedImageUri != null }, null)
                }
            }
        }
    }

    /**
     * Shows the "upload failed" error dialog and dismisses the keyboard/recording.
     */
    fun displayErrorDialog() {
        hideKeyboard()
        stopRecording()
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        builder.setMessage(Utilities.getLocalizedString(context, R.string.and_error_uploading_photo))
                .setPositiveButton(R.string.ok) { _, _ -> }
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        // The message view exists only after show(), so it is centred there.
        val txtMessage = dialog.findViewById<View>(android.R.id.message) as TextView
        txtMessage.gravity = Gravity.CENTER
    }

    /**
     * Sends one image as multipart: the row is inserted, or a failed row reused, and the reply is
     * matched back to it by sendingTime.
     */
    fun postPhoto(data: ImageData, failedIndex: Int?) {
        val url = if (groupChat) "groups/$groupId/chat/photo"
        else "messages/inbox/${enoteItem.memberId}/photos"
        VolleyCache.enableSkip(-1)
        // The message type comes from the switch of the latest confirmation dialog, read at send
        // time, so a retry uses the switch state of that moment.
        val item = EnoteThreadItem()

        // 15: disappearing photo, 17: animated photo, 3: photo
        if (enotePhotoConfirmLayout?.swDisappearing?.isChecked == true) {
            item.msgType = 15
        } else {
            if (data.animatedImage) {
                item.msgType = 17
            } else {
                item.msgType = 3
            }
        }
        item.groupId = enoteItem.groupId
        item.memberId = memberId
        item.frMemberId = memberId
        item.folder = enoteItem.folder
        item.frUsername = iEnoteThreadFragListener.getUsername()
        item.message = ""
        item.msgStatus = 2
        item.sendingFailed = false
        item.sendingImage = data
        item.sendingTime = Date().time.toString()
        item.subDate = Date()
        val params = JSONObject()
        params.put("sendingTime", item.sendingTime)
        // Only the ephemeral type adds the "ephemeral" flag to the multipart params.
        if (item.msgType == Globals.ENOTE_TYPE_EPHEMERAL_PHOTO) params.put("ephemeral", true)
        if (failedIndex == null) {
            insertMessage(item, false)
        } else if (adapter != null && failedIndex < adapter!!.itemCount) {
            adapter!![failedIndex].sendingFailed = false
            adapter!![failedIndex].sendingTime = item.sendingTime
            // Move the retried item to the front, after a leading item of type -3
            if (failedIndex > 0) {
                val insertPos = if (adapter!![0].msgType == Globals.ENOTE_TYPE_TYPING) 1 else 0
                adapter?.swapItem(failedIndex, insertPos)
                updateScroll()
            }
        }
        sendingRequest = VolleyRestClient.performMultipartRequest(context, url, params, data, object : VolleyResponseHandler() {
            override fun onResponse(success: Int, jsonObject: JSONObject, jsonArray: JSONArray, tag: JSONObject?) {
                super.onResponse(success, jsonObject, jsonArray, tag)
                if (_binding == null) return
                var sendingTime: String? = ""
                var index = -1
                if (tag != null) {
                    try {
                        sendingTime = tag.getString("sendingTime")
                        if (adapter != null) {
                            for (i in 0 until adapter!!.itemCount) {
                                if (adapter!![i].sendingTime == sendingTime) {
                                    index = i
                                    break
                                }
                            }
                        }
                    } catch (ignored: JSONException) {
                    }
                }
                if (success == 1) {
                    // The camera file is deleted after any successful upload, whichever source
                    // this photo came from.
                    if (photoFile?.exists() == true) {
                        photoFile?.delete()
                    }
                    var enoteId = 0
                    try { enoteId = jsonObject.getInt("enoteId") } catch (ignored: JSONException) {}
                    var media = JSONObject()
                    try { media = jsonObject.getJSONObject("media") } catch (ignored: JSONException) {}
                    val mediaList = ArrayList<MediaModel>()
                    // width and height pass through Utilities.dpToPx, and a missing geo object
                    // yields the point (0, 0).
                    if (media.length() > 0) {
                        val mediaModel = MediaModel()
                        try { mediaModel.token = media.getString("t") } catch (ignored: JSONException) {}
                        try { mediaModel.filename = media.getString("filename") } catch (ignored: JSONException) {}
                        try { mediaModel.url = media.getString("url") } catch (ignored: JSONException) {}
                        var geo = JSONObject()
                        try { geo = media.getJSONObject("geo") } catch (ignored: JSONException) {}
                        var lat = 0.0
                        try { lat = geo.getDouble("lat") } catch (ignored: JSONException) {}
                        var lng = 0.0
                        try { lng = geo.getDouble("lng") } catch (ignored: JSONException) {}
                        mediaModel.geo = (LatLng(lat, lng))
                        var width = 0f
                        try { width = Utilities.dpToPx(media.getInt("width")).toFloat() } catch (ignored: JSONException) {}
                        mediaModel.width = width
                        var height = 0f
                        try { height = Utilities.dpToPx(media.getInt("height")).toFloat() } catch (ignored: JSONException) {}
                        mediaModel.height = height
                        mediaList.add(mediaModel)
                    }
                    val lastSelfEnoteId = lastSelfEnoteId
                    this@EnotesThreadFrag.lastSelfEnoteId = enoteId
                    adapter?.removeLastEnoteId(lastSelfEnoteId)
                    if (index >= 0) {
                        var enoteMsgId = enoteId
                        try { enoteMsgId = jsonObject.getInt("enoteMsgId") } catch (ignored: JSONException) {}
                        adapter!![index].enoteMsgId = enoteMsgId
                        adapter!![index].rawDate = formatter.format(Date())
                        adapter!![index].sendingFailed = false
                        adapter!![index].enoteId = enoteId
                        adapter!![index].media = mediaList
                        adapter?.notifyItemChanged(index)
                    }
                } else if (index >= 0) {
                    adapter!![index].sendingFailed = true
                    adapter?.notifyItemChanged(index)
                }
            }
        })
    }

    /**
     * 1 enables sound, 2 vibration when the device has a vibrator, 3 both; the flags are only ever
     * set here, never cleared.
     */
    private fun updateEffects(value: Int) {
        // 1: sound, 2: vibration, 3: both
        if (value == 1 || value == 3) playSound = true
        if (value == 2 || value == 3) {
            val v: Vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (v.hasVibrator()) {
                vibrate = true
            }
        }
    }

    /**
     * Appends a message sent by the current member to the thread.
     */
    fun appendMessage(message: String?, msgType: Int, photosString: String, mediaObject: JSONObject, enoteId: Int,
                      msgStatus: Int, fromProfile: Boolean) {
        // Inserts an own message whose server ids are already known, such as a location from
        // onSendLocation: photosString is a JSON array string or "null", and mediaObject may be
        // empty.
        val item = EnoteThreadItem()
        item.groupId = enoteItem.groupId
        item.enoteId = enoteId
        item.memberId = iEnoteThreadFragListener.getMemberId()
        item.frMemberId = iEnoteThreadFragListener.getMemberId()
        item.frUsername = iEnoteThreadFragListener.getUsername()
        item.frIndexPhoto = ""
        item.folder = enoteItem.folder
        item.message = message ?: ""
        item.msgStatus = msgStatus
        // An unparsable photosString gives an empty photo list.
        if (photosString != "null") {
            var array: JSONArray? = JSONArray()
            try {
                array = JSONArray(photosString)
            } catch (ignored: JSONException) {
            }
            val mPhotos = ArrayList<ProfileMediaModel>()
            val length = array!!.length()
            for (i in 0 until length) {
                val pi = ProfileMediaModel()
                try {
                    pi.filename = (array[i] as JSONObject).getString("filename")
                } catch (ignored: JSONException) {
                }
                try {
                    pi.token = (array[i] as JSONObject).getString("t")
                } catch (ignored: JSONException) {
                }
                try {
                    pi.mediaId = (array[i] as JSONObject).getInt("photoId")
                } catch (ignored: JSONException) {
                }
                mPhotos.add(pi)
            }
            item.photos = mPhotos
        }
        if (mediaObject.length() > 0) {
            val mediaList = ArrayList<MediaModel>()
            val mediaModel = MediaModel()
            try { mediaModel.token = mediaObject.getString("t") } catch (ignored: JSONException) {}
            try { mediaModel.filename = mediaObject.getString("filename") } catch (ignored: JSONException) {}
            try { mediaModel.url = mediaObject.getString("url") } catch (ignored: JSONException) {}
            var geo = JSONObject()
            try { geo = mediaObject.getJSONObject("geo") } catch (ignored: JSONException) {}
            var lat = 0.0
            try { lat = geo.getDouble("lat") } catch (ignored: JSONException) {}
            var lng = 0.0
            try { lng = geo.getDouble("lng") } catch (ignored: JSONException) {}
            mediaModel.geo = LatLng(lat, lng)
            mediaList.add(mediaModel)
            item.media = mediaList
        }
        // rawDate is now in UTC, and subDate is parsed back from it, so both agree to the second.
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        item.rawDate = formatter.format(Date(System.currentTimeMillis()))
        var date = Date(System.currentTimeMillis())
        try {
            date = formatter.parse(item.rawDate) as Date
        } catch (ignored: ParseException) {
        }
        item.subDate = date
        item.msgType = msgType
        // The row is inserted with msgStatus 2 and frOnlineStatusId 4 whatever msgStatus was
        // passed in.
        item.msgStatus = 2
        item.frOnlineStatusId = 4
        item.showSubDate = false
        // fromProfile is passed on so insertMessage can skip the sound and vibration.
        insertMessage(item, fromProfile)
        // Same handover of lastSelfEnoteId through removeLastEnoteId as after a send.
        val lastSelfEnoteId = lastSelfEnoteId
        this.lastSelfEnoteId = enoteId
        adapter?.removeLastEnoteId(lastSelfEnoteId)
    }

    /**
     * Common insert for own messages: cancels the pending mark-read, records 2 as the thread's
     * last status, plays the send effects unless fromProfile, adds the row at the newest end with
     * a date header when the day changes, scrolls and updates the thread list. Without an adapter
     * the row is not shown, but the list is still updated.
     */
    private fun insertMessage(enoteThreadItem: EnoteThreadItem, fromProfile: Boolean) {
        markUnreadJob?.cancel()
        skipMarkUnreadOnExit = false
        enoteItem.lastMsgStatus = 2
        val auth = Authentication(context)
        val effect = auth.effects

        if (!fromProfile) {
            updateEffects(effect)
            if (playSound) {
                playSend()
            }
            if (vibrate) {
                val v = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                if (v.hasVibrator()) {
                    // On API 26 and above the one-shot effect uses -1, the value of
                    // VibrationEffect.DEFAULT_AMPLITUDE, for 250 ms.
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
            if (it.itemCount == 0) {
                enoteThreadItem.listDate = true
            } else {
                try {
                    val previousMsg = it[0]
                    val previousSubDate = previousMsg.subDate
                    val messageSubDate = enoteThreadItem.subDate
                    if (messageSubDate != null) {
                        val messageDate = compareFormatter.format(messageSubDate)
                        // When the previous row has no date, formatting "" throws
                        // IllegalArgumentException, which is ignored, so no header is added.
                        val previousDate = compareFormatter.format(previousSubDate ?: "")
                        if (messageDate.compareTo(previousDate) != 0) {
                            enoteThreadItem.listDate = true
                        }
                    }
                } catch (ignored: IllegalArgumentException) {
                }
            }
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
        hideKeyboard()
        stopRecording()
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        builder.setTitle(Utilities.getLocalizedString(context, R.string.new_user_alert_hdr))
        val msg = Utilities.getLocalizedString(context, R.string.new_user_alert_inf)
        builder.setMessage(java.lang.String.format(msg, enoteItem.username))
        builder.setPositiveButton(Utilities.getLocalizedString(context, R.string.learn_more)) { dialog, which ->
            iEnoteThreadFragListener.openHelp("https://www.help-site.example/app/help/safety")
        }
        builder.setNegativeButton(Utilities.getLocalizedString(context, R.string.ok)) { dialog, which ->
        }
        builder.create().show()
    }

    /**
     * Size of the last populated page, not of the adapter.
     */
    val enoteCount: Int
        get() = enoteList.size

    /**
     * Method used to call external activities for a result. Used for retrieving camera images or
     * selecting images that already exist on the device
     * @param action - defines which activity should be started
     */
    fun startActivity(action: Int, photoFile: File?) {
        // Records that media was requested, then starts the camera with EXTRA_OUTPUT pointing at
        // the FileProvider uri of photoFile, or the gallery picker. A camera intent no app can
        // handle does nothing, and a failed ACTION_PICK launch falls back to ACTION_GET_CONTENT.
        sentMedia = true
        if (action == RESULT_CAMERA) {
            if (photoFile != null) {
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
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

    /**
     * Plays only in normal ringer mode; the player releases itself on completion.
     */
    private fun playSend() {
        try {
            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val ringerMode = am.ringerMode
            if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                val mp = MediaPlayer.create(context, R.raw.pop)
                mp.setOnCompletionListener { mediaPlayer -> stop(mediaPlayer) }
                mp.start()
            }
        } catch (ignored: NullPointerException) {
        }
    }

    /**
     * Releases a finished player; null is ignored.
     */
    fun stop(mediaPlayer: MediaPlayer?) {
        mediaPlayer?.release()
    }

    /**
     * Display the dialog fragment that displays the member's profile photos and allows the
     * member to select a photo to share
     */
    private fun showPhotoDialogFrag() {
        // Loads the local member's photos and opens the picker with a limit of 5; no photos or a
        // failed call shows a snackbar, and an IllegalStateException from showing after the state
        // was saved is ignored.
        val url = "users/${memberId}/photos"
        VolleyRestClient.performRestCall(
            context,
            VolleyRestClient.RequestMethod.GET,
            url,
            null,
            silentError = false,
            displayNetError = true,
            responseHandler = object : VolleyResponseHandler() {
                override fun onResponse(
                    responseCode: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject?
                ) {
                    super.onResponse(responseCode, jsonObject, jsonArray, params)
                    if (responseCode == 1 && _binding != null) {
                        if (jsonArray.length() > 0) {
                            val photoArray = ArrayList<ProfileMediaModel>()
                            var profileMedia: ProfileMediaModel
                            var obj: JSONObject
                            for (i in 0 until jsonArray.length()) {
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
                            photoDialog.photoLimit = 5
                            photoDialog.title =
                                Utilities.getLocalizedString(context, R.string.profile_photo_album)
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

    /**
     * Needs a view to anchor the snackbar.
     */
    fun displayNoPhotos() {
        if (_binding != null) {
            Snackbar.make(
                binding.root,
                Utilities.getLocalizedString(context, R.string.no_profile_photos_to_share),
                Snackbar.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * If a confirmation was left pending by the crop flow or the coins check, it is shown again
     * with the disappearing option requested; the action bar is refreshed either way.
     */
    fun onBackstackChanged() {
        if ((confirmationBitmap != null) || (confirmationUri != null)) {
            displayConfirmationDialog(confirmationUri, confirmationBitmap, true)
        }
        updateActionBarView()
    }

    /**
     * Single-pane private threads only: a custom action bar view, inflated once and reused, shows
     * the username, online dot, thumbnail and age, and tapping it opens the profile.
     */
    fun updateActionBarView() {
        if (!iEnoteThreadFragListener.isDualPane() && !groupChat) {
            if (actionBarView == null) {
                actionBarView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(R.layout.view_message_actionbar_title, null) as RelativeLayout
            }
            // Assumes a MainActivity host here.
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
            // Recent and online statuses get coloured dots; any other status hides the dot.
            when (onlineStatusId) {
                Globals.STATUS_RECENT -> {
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
                Globals.STATUS_ONLINE -> {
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
            // The placeholder is set and the previous url cleared before the thumbnail is
            // requested, so a thread without an index photo keeps the placeholder.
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
            if (activity is MainActivity) {
                (activity as MainActivity).supportActionBar?.setDisplayShowCustomEnabled(true)
                (activity as MainActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
                (activity as MainActivity).supportActionBar?.customView =
                    actionBarView
            }
            // Invalidating the options menu reruns onPrepareOptionsMenu with the current thread
            // state.
            activity?.invalidateOptionsMenu()
        }
    }

    /**
     * dsc is true for group chats and otherwise taken from the other member's stats; the host call
     * waits 50 ms after the keyboard and recording are closed.
     */
    override fun displayPhoto(photoType: Globals.PhotoType, indexFileName: String, memberId: Int, selectedPosition: Int,
                              displayThumbs: Boolean, photoUpdated: Boolean, photoArray: ArrayList<ProfileMediaModel>,
                              mediaReactionModel: MediaReactionModel?) {
        hideKeyboard()
        stopRecording()
        val dsc = if (groupChat) true else if (citizenStatsArray.isNotEmpty()) citizenStatsArray[0].dsc else false
        launch {
            delay(50)
            iEnoteThreadFragListener.displayPhoto(photoType, indexFileName, memberId, selectedPosition, displayThumbs,
                photoUpdated, photoArray, mediaReactionModel, dsc)
        }
    }

    // Send read receipt to server if needed
    fun sendReadReceipt() {
        // Private threads only, and only when Utilities.mustSendRR agrees for the two member
        // levels.
        if (groupChat)
            return
        val auth = Authentication(context)
        if (Utilities.mustSendRR(context, auth.memberLevel, enoteItem.memLevel)) {
            VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, "messages/inbox/${enoteItem.memberId}/rreceipt",
                null, true, false, object : VolleyResponseHandler() {})
        }
    }

    // sync the thread with the server, sending the ids of the most recent enotes in the adapter
    fun syncMessages(appResumed: Boolean) {

        // Posts up to 20 positive enote ids from the newest end of the adapter and applies the
        // messages in the reply; an empty or missing adapter triggers a full first-page load
        // instead.
        if (_binding == null)
            return
        val isGroup = groupChat
        // Group chats that are not enabled only re-enable Join and stop.
        if (isGroup && groupChatStatusId != EventModuleFragContainer.GroupChatType.enabled) {
            _binding?.btnJoin?.isEnabled = true // enable in case we come back and the group is enabled
            return
        }
        // hide the join chat layout
        if (binding.layoutJoinChat.visibility == View.VISIBLE)
            binding.layoutJoinChat.visibility = View.INVISIBLE
        _binding?.layoutJoinChat?.let {
            if (it.visibility == View.VISIBLE) {
                it.visibility = View.INVISIBLE
            }
        }
        // do we have enotes to sync?
        val tmpAdapter = adapter
        if (tmpAdapter == null || tmpAdapter.itemCount == 0) {
            loadMessages(0)
            return
        }
        // let's now build our json array of recent enotes IDs
        val jsIdArray = JSONArray()
        // Rows without an id, such as the typing placeholder or pending sends, are skipped: rows
        // [typing, pending, 90, 89, …] give an array starting [90, 89, …] that stops at 20
        // entries.
        for (i in 0 until tmpAdapter.itemCount) {
            val enoteItem = tmpAdapter.get(i)
            if (enoteItem.enoteId > 0)
                jsIdArray.put(enoteItem.enoteId)
            if (jsIdArray.length() == 20)   // send at most 20 ids
                break
        }
        val jsParam = JSONObject()
        jsParam.put("recents", jsIdArray)
        val path = if (isGroup)
                    "groups/${groupId}/chat/messages/sync"
                    else
                    "messages/inbox/${enoteItem.memberId}/sync"

        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, path,
            jsParam, true, false, object: VolleyResponseHandler() {
                override fun onResponse(status: Int, jsObj: JSONObject, jsArray: JSONArray,
                                        session: JSONObject?) {
                    super.onResponse(status, jsObj, jsArray, session)
                    if (_binding == null)
                        return
                    if (status != 1)
                        return
                    var lastRr = 0
                    try {
                        lastRr = jsObj.getInt("lastRR")
                    } catch (ignore: JSONException) {}
                    // The reply's messages are reversed before populate with action 3, which
                    // reverses them again while inserting at the front.
                    val enotes = jsObj.getJSONArray("messages")
                    // populate Adapter with the results
                    if (enotes.length() > 0) {
                        skipMarkUnreadOnExit = false
                        val enoteJsArray = JSONArray()
                        // reverse the order of the received enotes
                        for (i in enotes.length() - 1 downTo 0)
                            enoteJsArray.put(enotes[i])
                        // substitute enoteList with the latest items found
                        enoteList = ArrayList()
                        handleThreadPopulate(enoteJsArray, 3, lastRr)
                        // decrease badge enote number if the first enote is not from us
                        if (appResumed) {
                            // Only the server's first message is checked, so the badge drops by
                            // one at most per sync.
                            val firstJsObj = enotes.getJSONObject(0)
                            val auth = Authentication(context)
                            try {
                                if (firstJsObj.getInt("frMemberId") != auth.memberId)
                                    auth.newEnotes = auth.newEnotes - 1
                            } catch (ignored: JSONException) {}
                        }
                    }
                    // Receipts only move forward: a lastRR at or below lastReadEnoteId is ignored.
                    if (lastRr > lastReadEnoteId) {
                        // update our read receipt
                        if (!groupChat)
                            updateReadReceipt(lastRr)
                    }
                }
            })
    }

    override fun openUpgradeFragment() {
        iEnoteThreadFragListener.openUpgradeFragment()
    }

    override fun viewEvent(eventId: Int) {
        val tmpActivity = activity
        if (tmpActivity is MainActivity) {
            if (eventId > 0) {
                tmpActivity.viewEvent(eventId, "", "")
            }
            else {
                tmpActivity.openEvents()
            }
        }
    }

    /**
     * 0 means the server sent no value.
     */
    fun updateReadReceipt(lastRR: Int) {
        if (lastRR == 0)   // bad entry
            return

        adapter?.updateReadReceipt(lastRR)
    }

    /**
     * Sends the local typing state to the other member over the activity's socket client on the
     * "/messages/tindicator" channel with fr, to and on; selfIsTyping is recorded even when no
     * client is available.
     */
    fun wsSendTypingIndicator(typing: Boolean) {
        if (groupChat)
            return
        selfIsTyping = typing
        val tmpActivity = activity
        if (tmpActivity is MainActivity) {

            val jsonInfo = JSONObject()
            jsonInfo.put("fr", memberId)
            jsonInfo.put("to", enoteItem.memberId)
            jsonInfo.put("on", typing)

            val setArgs = ServiceArgs("/messages/tindicator", jsonInfo.toString())
            setArgs.setOnSuccess { }
            setArgs.setOnFailure { }

            tmpActivity.wsClient?.service(setArgs)
        }
    }

    /**
     * Shows or removes the other member's typing row at position 0; a shown row ends itself after
     * 30 seconds by passing an "off" payload for the other member to the listener.
     */
    fun updateTyping(typing: Boolean) {
        if (groupChat)
            return
        typingJob?.cancel()
        enoteItem.isTyping = typing
        if (typing) {
            adapter?.let {
                // the typing item (msgType -3) is already the first element
                if (it.itemCount > 0 && it.get(0).msgType == Globals.ENOTE_TYPE_TYPING)
                    return
            }
            val typingEnoteItem = EnoteThreadItem()
            typingEnoteItem.groupId = enoteItem.groupId
            typingEnoteItem.msgType = -3
            adapter?.addItem(0, typingEnoteItem)
            updateScroll(false)
            // stop the typing indicator after 30 secs
            typingJob = launch {
                delay(30000L)
                val jsonInfo = JSONObject()
                jsonInfo.put("fr", enoteItem.memberId)
                jsonInfo.put("on", false)
                iEnoteThreadFragListener.updateTyping(jsonInfo)
            }
        }
        else {
            adapter?.let {
                // remove the typing item
                for (i in 0 until it.itemCount) {
                    if (it.get(i).msgType == Globals.ENOTE_TYPE_TYPING) {
                        it.removeItem(i)
                        break
                    }
                }
            }
        }
    }

    // caches up to the 20 newest messages of this conversation
    private fun  cachePage() {
        // Rows are sorted descending and the first 20 eligible ones are written: saved rows (id
        // above 0) and failed sends, never pending rows or the typing row. Failed photo and audio
        // sends also store their bytes as Base64.
        if (groupChat) return
        val data = JSONArray()
        adapter?.let {
            for (item in it.data.sortedDescending()) {
                if (item.enoteId > 0 || item.sendingFailed) {
                    data.put(JSONObject().apply {
                        put("enoteId", item.enoteId)
                        put("memberId", item.memberId)
                        put("frMemberId", item.frMemberId)
                        put("frUsername", item.frUsername)
                        put("frIndexPhoto", item.frIndexPhoto)
                        put("frOnlineStatusId", item.frOnlineStatusId)
                        // frRegAge comes from the thread summary, not from the row.
                        put("frRegAge", enoteItem.regAge)
                        put("folder", item.folder)
                        put("message", item.message)
                        put("url", item.url)
                        put("subDate", item.rawDate)
                        put("msgType", item.msgType)
                        put("msgStatus", item.msgStatus)
                        put("rr", item.rr)
                        put("sendingFailed", item.sendingFailed)
                        put("sendingTime", item.sendingTime)
                        put("groupId", item.groupId)
                        put("statusId", item.statusId)
                        put("frMuted", item.frMuted)
                        put("userBanned", item.userBanned)
                        put("reactTypes", item.reactTypes)
                        put("reactTotal", item.reactTotal)
                        put("vReact", item.vReact)
                        put("enoteMsgId", item.enoteMsgId)
                        put("photos", JSONArray().apply {
                            val arraySize = item.photos?.size ?: 0
                            for (i in 0 until arraySize) {
                                put(JSONObject().apply {
                                    put("photoId", item.photos!![i].mediaId)
                                    put("filename", item.photos!![i].filename)
                                    put("t", item.photos!![i].token)
                                })
                            }
                        }.toString())
                        put("media", JSONObject().apply {
                            item.media?.let {media ->
                                if (media.isNotEmpty()) {
                                    media[0].let {
                                        put("filename", it.filename)
                                        put("geo", JSONObject().apply {
                                            put("lat", it.geo.latitude)
                                            put("lng", it.geo.longitude)
                                        })
                                        put("t", it.token)
                                        put("url", it.url)
                                    }
                                }
                            }
                        })
                        if (item.sendingFailed && (item.msgType == Globals.ENOTE_TYPE_PHOTO || item.msgType == Globals.ENOTE_TYPE_EPHEMERAL_PHOTO)) {
                            item.sendingImage?.scaledImageArray?.let {
                                val base64String = Base64.encodeToString(it, 0)
                                put("imageData", base64String)
                            }
                        }
                        if (item.sendingFailed && item.msgType == Globals.ENOTE_TYPE_AUDIO && item.sendingImage?.audioArray != null) {
                            item.sendingImage!!.audioArray?.let {
                                val base64String = Base64.encodeToString(it, 0)
                                put("audioData", base64String)
                                put("audioFilename", item.sendingImage!!.audioFilename)
                            }
                        }
                    })
                }

                if (data.length() == 20) {
                    break
                }
            }
        }
        if (data.length() > 0) {
            BcDatabaseHelper(context, this).setCachedPage(memberId, enoteItem.memberId.toInt(), data.toString())
        }
    }

    /**
     * Width limit for message content: 70 % of the list, at most 600 dp, or 200 dp without a view.
     * With a 1000 px list, 600 dp = 1575 px at density 2.625, so the result is 700.
     */
    override fun getParentWidth(): Int {
        return if (_binding != null) {
            min((binding.recyclerMessages.width * 0.7).toInt(), Utilities.dpToPx(600))
        } else {
            Utilities.dpToPx(200)
        }
    }

    override fun getBindingRoot(): View? {
        return _binding?.root
    }

    private fun displayPurchaseCoins() {
        if (activity is MainActivity) {
            (activity as MainActivity).openPurchaseCoins(null, 4)
        }
    }

    /**
     * Confirms a sent gift and offers to open the wallet.
     */
    override fun onGiftSentClick() {
        val adCustomBuilder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        adCustomBuilder.setTitle(Utilities.getLocalizedString(context, R.string.gift))
        adCustomBuilder.setMessage( String.format(Utilities.getLocalizedString(context, R.string.sender_info), enoteItem.username))
            .setPositiveButton(
                Utilities.getLocalizedString(context, R.string.ok)
            ) { _, _ ->
            }
            .setNeutralButton(Utilities.getLocalizedString(context, R.string.wallet)) { dialog, which -> iEnoteThreadFragListener.openWallet() }
        val alertDialog = adCustomBuilder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * Validates a received gift and shows its state: 0 can be accepted, 1 shows when it was
     * redeemed, 2 when it expired, and any other state shows nothing. The description comes from a
     * string resource named gift_desc_ followed by giftId, looked up at run time.
     */
    override fun onGiftReceivedClick(giftCode: String) {
        val callUrl = "gifts/$giftCode/validate"

        VolleyRestClient.performRestCall(
                context, VolleyRestClient.RequestMethod.GET, callUrl, null,
                false, true, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, extraArgs: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, extraArgs)
                if (status == 1) {

                    var alertMask: String = String.format(Utilities.getLocalizedString(context, R.string.gift_from_mask), enoteItem.username)

                    var giftId = try {
                        jsonObject.getInt("giftId")
                    } catch (e: JSONException) {
                       0

                    }
                    // getIdentifier returns 0 for an unknown name.
                    var descriptionHtml: String = String.format(
                            Utilities.getLocalizedString(context,
                                    context!!.resources.getIdentifier("gift_desc_$giftId", "string", context!!.packageName)
                            ), enoteItem.username)

                    val statusId = try {
                        jsonObject.getInt("statusId")
                    } catch (e: JSONException) {
                        -1
                    }

                    when (statusId) {
                        0 -> {

                            descriptionHtml = "<b>$descriptionHtml</b><br><br><br>" +
                                    Utilities.getLocalizedString(context, R.string.gift_status_0)

                            val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                builder.setTitle(alertMask)
                                        .setMessage(Html.fromHtml(descriptionHtml, Html.FROM_HTML_MODE_LEGACY))
                                        .setPositiveButton(Utilities.getLocalizedString(context, R.string.accept)) { dialog, which -> onGiftAcceptedClick(giftCode) }
                                        .setNegativeButton(Utilities.getLocalizedString(context, R.string.close)) { dialog, which -> }
                            } else {
                                @Suppress("DEPRECATION")
                                builder.setTitle(alertMask)
                                        .setMessage(Html.fromHtml(descriptionHtml))
                                        .setPositiveButton(Utilities.getLocalizedString(context, R.string.accept)) { dialog, which -> onGiftAcceptedClick(giftCode) }
                                        .setNegativeButton(Utilities.getLocalizedString(context, R.string.close)) { dialog, which -> }
                            }
                            val alertDialog = builder.create()
                            alertDialog.setCanceledOnTouchOutside(false)
                            alertDialog.show()

                        }
                        1 -> {

                            val redeemedUtc = try {
                                jsonObject.getString("redeemed")
                            } catch (e: JSONException) {
                                null
                            }

                            // Server dates carry milliseconds and are read as UTC; a missing or
                            // unparsable value shows the current date.
                            val df: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
                            df.timeZone = TimeZone.getTimeZone("UTC")
                            var redeemedDate = Date()
                            try {
                                if (redeemedUtc != null) {
                                    redeemedDate = df.parse(redeemedUtc)
                                }
                            } catch (e: ParseException) {
                            }
                            // Written with a full month name in the default locale.
                            val sdf = SimpleDateFormat("MMMM dd yyyy")
                            val expiredString = String.format(Utilities.getLocalizedString(context, R.string.gift_status_1), sdf.format(redeemedDate))

                            descriptionHtml = "<b>$descriptionHtml</b><br><br><br>$expiredString"

                            val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                builder.setTitle(alertMask)
                                        .setMessage(Html.fromHtml(descriptionHtml, Html.FROM_HTML_MODE_LEGACY))
                                        .setPositiveButton(Utilities.getLocalizedString(context, R.string.ok)) { dialog, which -> }
                            } else {
                                @Suppress("DEPRECATION")
                                builder.setTitle(alertMask)
                                        .setMessage(Html.fromHtml(descriptionHtml))
                                        .setPositiveButton(Utilities.getLocalizedString(context, R.string.ok)) { dialog, which -> }
                            }
                            val alertDialog = builder.create()
                            alertDialog.setCanceledOnTouchOutside(false)
                            alertDialog.show()
                        }
                        2 -> {

                            val expiredUtc = try {
                                jsonObject.getString("expired")
                            } catch (e: JSONException) {
                                null
                            }

                            val df: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
                            df.timeZone = TimeZone.getTimeZone("UTC")
                            var expiredDate = Date()
                            try {
                                if (expiredUtc != null) {
                                    expiredDate = df.parse(expiredUtc)
                                }
                            } catch (e: ParseException) {
                            }
                            val sdf = SimpleDateFormat("MMMM dd yyyy")
                            val expiredString = String.format(Utilities.getLocalizedString(context, R.string.gift_status_2), sdf.format(expiredDate))

                            descriptionHtml = "<b>$descriptionHtml</b><br><br><br>$expiredString"

                            val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                builder.setTitle(alertMask)
                                        .setMessage(Html.fromHtml(descriptionHtml, Html.FROM_HTML_MODE_LEGACY))
                                        .setPositiveButton(Utilities.getLocalizedString(context, R.string.ok)) { dialog, which -> }
                            } else {
                                @Suppress("DEPRECATION")
                                builder.setTitle(alertMask)
                                        .setMessage(Html.fromHtml(descriptionHtml))
                                        .setPositiveButton(Utilities.getLocalizedString(context, R.string.ok)) { dialog, which -> }
                            }
                            val alertDialog = builder.create()
                            alertDialog.setCanceledOnTouchOutside(false)
                            alertDialog.show()
                        }

                    }

                }
            }
        })
    }

    /**
     * Redeems the gift; when the reply holds both memLevel and tokens, the stored member level and
     * the jwt, jwtExpSecs, xsrf and wsat values are replaced, each keeping its current value when
     * absent.
     */
    fun onGiftAcceptedClick(giftCode: String) {

        val callUrl = "gifts/$giftCode/redeem"

        VolleyRestClient.performRestCall(
                context, VolleyRestClient.RequestMethod.POST, callUrl, null,
                false, true, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray,extraArgs: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, extraArgs)
                if (status == 1) {

                    if (jsonObject.has("memLevel") and jsonObject.has("tokens")) {

                        val authentication = Authentication(context)

                        val newMemLevel = try {
                            jsonObject.getInt("memLevel")
                        } catch (e: JSONException) {
                            authentication.memberLevel
                        }
                        authentication.memberLevel = newMemLevel
                        val tokens: JSONObject
                        tokens = try {
                            jsonObject.getJSONObject("tokens")
                        } catch (e: JSONException) {
                            JSONObject()
                        }
                        val newJwt = try {
                            tokens.getString("jwt")
                        } catch (e: JSONException) {
                            authentication.jwt
                        }
                        authentication.jwt = newJwt
                        val newJwtExpiry = try {
                            tokens.getInt("jwtExpSecs")
                        } catch (e: JSONException) {
                            authentication.jwtExpSecs
                        }
                        authentication.jwtExpSecs = newJwtExpiry
                        val newXsrf = try {
                            tokens.getString("xsrf")
                        } catch (e: JSONException) {
                            authentication.xsrf
                        }
                        authentication.xsrf = newXsrf
                        val newWsat = try {
                            tokens.getString("wsat")
                        } catch (e: JSONException) {
                            authentication.wsat
                        }
                        authentication.wsat = newWsat

                    }

                    Utilities.displayAlert(context, Utilities.getLocalizedString(context, R.string.gift_redeemed), false)

                }
            }
        })
    }

    /**
     * Turns the location screen's reply into an own type 6 message with its media and enoteId, 0
     * when missing, and no photos.
     */
    fun onSendLocation(locationJson: JSONObject) {
        var mediaObject: JSONObject
        try {
            mediaObject = locationJson.getJSONObject("media")
        } catch (e: JSONException) {
            mediaObject = JSONObject()
        }
        var enoteId = 0
        try {
            enoteId = locationJson.getInt("enoteId")
        } catch (e: JSONException) {
        }
        appendMessage("", 6, "null", mediaObject, enoteId, 2, false)
    }

    // Dialog
    fun displayCallDialog() {
        // Item 0 starts a video call, item 1 a voice call.
        val items = arrayOf<CharSequence>(Utilities.getLocalizedString(getContext(), R.string.video_call), Utilities.getLocalizedString(getContext(), R.string.voice_call))
        val builder =
            MaterialAlertDialogBuilder(getContext(), R.style.BcpiDialog)
        builder.setTitle(Utilities.getLocalizedString(getContext(), R.string.calls))
        builder.setItems(items) { _, i ->
            if (i == 0) {
                startCall(Globals.CallType.VIDEO)
            } else if (i == 1) {
                startCall(Globals.CallType.VOICE)
            }
        }.show()
    }

    /**
     * With all four permissions the call starts; when the system wants a rationale an explanation
     * is shown; otherwise the permissions are requested, plus BLUETOOTH_CONNECT from API 31.
     */
    fun startCall(callType: Int) {
        this.callType = callType
        // BLUETOOTH is required for a direct start here, even though its denial is ignored after a
        // request.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.MODIFY_AUDIO_SETTINGS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            initiateCall()
        } else if (activity == null) {
            return
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO) || shouldShowRequestPermissionRationale(
                Manifest.permission.MODIFY_AUDIO_SETTINGS
            ) || shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
        ) {
            Utilities.displayPermissionAlert(
                requireActivity(),
                Utilities.getLocalizedString(getContext(), R.string.and_talk_perm_app_desc)
            )
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                requestMultiplePermissions.launch(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA))
            } else {
                requestMultiplePermissions.launch(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA))
            }
        }
    }

    /**
     * The dialog reports back through sendRecording and deleteRecording, which both clear
     * audioRecordFragment.
     */
    private fun displayRecordAudioDialog() {
        audioRecordFragment = AudioRecordDialogFragment()
        audioRecordFragment?.show(childFragmentManager, "audioRecordFrag")
    }

    /**
     * Reads the whole recording into memory and posts it as multipart; a missing file does
     * nothing. The row keeps the file path in media[0] for retries, and the file is deleted only
     * after a successful upload.
     */
    override fun sendRecording(filePath: String, failedIndex: Int?) {
        audioRecordFragment?.dismiss()
        audioRecordFragment = null
        var url = if (groupChat) {
            "groups/" + groupId + "/chat/audio"
        } else {
            "messages/inbox/" + enoteItem.memberId + "/audio"
        }
        VolleyCache.enableSkip(-1)
        val imageData = ImageData()
        val audioFile = File(filePath)
        if (audioFile.exists()) {
            imageData.audioArray = audioFile.readBytes()
            imageData.audioFilename = filePath
        } else {
            return
        }
        val enoteThreadItem = EnoteThreadItem()
        enoteThreadItem.groupId = enoteItem.groupId
        enoteThreadItem.msgType = 5
        enoteThreadItem.memberId = this.memberId
        enoteThreadItem.frMemberId = this.memberId
        enoteThreadItem.folder = enoteItem.folder
        enoteThreadItem.frUsername = iEnoteThreadFragListener.getUsername()
        enoteThreadItem.message = ""
        enoteThreadItem.msgStatus = 2
        enoteThreadItem.sendingFailed = false
        enoteThreadItem.sendingImage = imageData
        enoteThreadItem.sendingTime = Date().time.toString()
        enoteThreadItem.subDate = Date()
        enoteThreadItem.media = ArrayList()
        enoteThreadItem.media?.add(MediaModel())
        enoteThreadItem.media!![0].filePath = filePath
        var localSendTime = JSONObject()
        localSendTime.put("sendingTime", enoteThreadItem.sendingTime)
        if (failedIndex == null) {
            insertMessage(enoteThreadItem, false)
        } else if (adapter != null && failedIndex < adapter!!.getItemCount()) {
            adapter!!.get(failedIndex).sendingFailed = false
            adapter!!.get(failedIndex).sendingTime = enoteThreadItem.sendingTime
            if (failedIndex > 0) {
                var shiftBy: Int
                // Same repositioning as the other retries: to the front, or behind the typing row.
                shiftBy = if (adapter!!.get(0).msgType == Globals.ENOTE_TYPE_TYPING) 1 else 0
                adapter?.swapItem(failedIndex, shiftBy)
                updateScroll()
            }
        }
        sendingRequest = VolleyRestClient.performAudioMultipartRequest(getContext(), url, localSendTime, imageData, object : VolleyResponseHandler() {
                override fun onResponse(statusCode: Int, response: JSONObject, dataArray: JSONArray, paramsSent: JSONObject?) {
                    super.onResponse(statusCode, response, dataArray, paramsSent)
                    if (_binding == null) {
                        return
                    }
                    var position = -1
                    if (paramsSent != null) {
                        try {
                            val jSentTime = paramsSent.getString("sendingTime")
                            if (adapter != null) {
                                val listCount = adapter!!.getItemCount()
                                var i = 0
                                while (i < listCount) {
                                    if (adapter!!.get(i).sendingTime == jSentTime) {
                                        position = i
                                        break
                                    } else {
                                        i++
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                        }
                    }
                    if (statusCode == 1) {
                        deleteRecording(filePath)
                        var lastId = 0
                        try {
                            lastId = response.getInt("enoteId")
                        } catch (e: JSONException) {
                        }
                        var mediaObject = JSONObject()
                        try {
                            mediaObject = response.getJSONObject("media")
                        } catch (e: JSONException) {
                        }
                        val media = ArrayList<MediaModel>()
                        if (mediaObject.length() > 0) {
                            val mediaModel = MediaModel()
                            try {
                                val token = mediaObject.getString("t")
                                mediaModel.token = token
                            } catch (e: JSONException) {
                            }
                            try {
                                val filename = mediaObject.getString("filename")
                                mediaModel.filename = filename
                            } catch (e: JSONException) {
                            }
                            try {
                                val url = mediaObject.getString("url")
                                mediaModel.url = url
                            } catch (e: JSONException) {
                            }
                            media.add(mediaModel)
                        }
                        // Same handover of lastSelfEnoteId through removeLastEnoteId as after
                        // other sends.
                        val withholdId = lastSelfEnoteId
                        lastSelfEnoteId = lastId
                        adapter?.removeLastEnoteId(withholdId)
                        if (position >= 0) {
                            adapter!!.get(position).enoteMsgId = try {
                                response.getInt("enoteMsgId")
                            } catch (e: JSONException) {
                                lastId
                            }
                            adapter!!.get(position).rawDate = formatter.format(Date())
                            adapter!!.get(position).sendingFailed = false
                            adapter!!.get(position).enoteId = lastId
                            adapter!!.get(position).media = media
                            adapter?.notifyItemChanged(position)
                        }
                    } else {
                        if (position >= 0) {
                            adapter!!.get(position).sendingFailed = true
                            adapter?.notifyItemChanged(position)
                        }
                    }
                }

            })
    }

    /**
     * Also closes the recorder dialog; a missing file is ignored.
     */
    override fun deleteRecording(filePath: String) {
        audioRecordFragment?.dismiss()
        audioRecordFragment = null
        val fileToDelete = File(filePath)
        if (fileToDelete.exists()) {
            fileToDelete.delete()
        }
    }

    /**
     * The keep-screen-on flag stays set until enableScreenTimeout clears it.
     */
    override fun disableScreenTimeout() {
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun enableScreenTimeout() {
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Asks the server whether the other member can take a call; a missing status counts as
     * available, and then the listener starts the call with the returned sessionId. Any other
     * status shows the matching error text.
     */
    internal fun initiateCall() {
        if (initializingCall) {
            return
        }
        val auth = Authentication(getContext())
        // A setup id of 0 means calling is off for the local account; the alert offers to enable
        // it instead.
        if (auth.talkSetupId == 0) {
            displayDisabledCallsAlert(callType)
            return
        }
        initializingCall = true
        // Shows a status hint when the status check takes longer than three seconds
        callStatusJob = CoroutineScope(Dispatchers.Main).launch {
            delay(3000)
            if (_binding != null) {
                Snackbar.make(
                    binding.root,
                    Utilities.getLocalizedString(getContext(), R.string.checking_call_status),
                    Snackbar.LENGTH_SHORT
                ).show()
            }
        }
        val url = "talk/" + enoteItem.memberId + "/status"
        VolleyRestClient.performRestCall(getContext(), VolleyRestClient.RequestMethod.GET, url, null, true, false, object : VolleyResponseHandler() {
                override fun onResponse(
                    statusCode: Int,
                    response: JSONObject,
                    dataArray: JSONArray,
                    paramsSent: JSONObject?
                ) {
                    super.onResponse(statusCode, response, dataArray, paramsSent)
                    if (statusCode == 1) {
                        initializingCall = false
                        callStatusJob?.cancel()
                        try {
                            Authentication(getContext()).videoTX = response.getInt("videoTX")
                        } catch (e: JSONException) { }
                        var pos = 0
                        try {
                            pos = response.getInt("status")
                        } catch (e: JSONException) {
                            pos = Globals.CalleeStatus.AVAILABLE
                        }
                        if (pos == Globals.CalleeStatus.AVAILABLE) {
                            try {
                                // Without a sessionId in the reply nothing happens.
                                val sessionId = response.getString("sessionId")
                                iEnoteThreadFragListener.callUser(
                                    sessionId,
                                    enoteItem.memberId.toInt(),
                                    enoteItem.indexPhoto,
                                    enoteItem.username,
                                    callType
                                )
                            } catch (e: JSONException) {
                            }
                        } else {
                            val message =
                                Utilities.getCallErrorMessage(getContext(), pos, enoteItem.username)
                            Utilities.displayAlert(getContext(), message, false)
                        }
                    } else {
                        initializingCall = false
                        callStatusJob?.cancel()
                    }
                }

            })
    }

    /**
     * Titles the prompt after the requested call type; Enable posts talk/setup with setupId 1 and
     * DisabledCallsResponseHandler handles the reply.
     */
    private fun displayDisabledCallsAlert(callType: Int) {
        val title: String
        if (callType == Globals.CallType.VIDEO) {
            title = Utilities.getLocalizedString(getContext(), R.string.video_call)
        } else {
            title = Utilities.getLocalizedString(getContext(), R.string.voice_call)
        }
        val dialog = MaterialAlertDialogBuilder(getContext(), R.style.BcpiDialog)
            .setMessage(Utilities.getLocalizedString(getContext(), R.string.caller_disabled))
            .setTitle(title)
            .setPositiveButton(Utilities.getLocalizedString(getContext(), R.string.enable)) { _, _ ->
                val setupObject = JSONObject()
                // On success the handler saves the setting and starts the call.
                setupObject.put("setupId", 1)
                VolleyRestClient.performRestCall(getContext(), VolleyRestClient.RequestMethod.POST, "talk/setup", setupObject, false, true, DisabledCallsResponseHandler(this@EnotesThreadFrag))
            }
            .setNegativeButton(Utilities.getLocalizedString(getContext(), R.string.cancel)) { _, _ -> }
            .create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Incoming-message sound, played only in normal ringer mode.
     */
    fun playReceive() {
        try {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            if (audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                val receiveSound = MediaPlayer.create(context, R.raw.push)
                receiveSound.setOnCompletionListener { stop(it) }
                receiveSound.start()
            }
        } catch (e: NullPointerException) {
        }
    }

    /**
     * Follows the effects setting: 1 beep, 2 vibration for 250 ms, 3 both; the beep also needs
     * normal ringer mode.
     */
    fun playNotificationSound() {
        val effects = Authentication(context).effects
        if (effects == 1 || effects == 3) {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            if (audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                val beep = MediaPlayer.create(context, R.raw.bcbeep)
                beep.setOnCompletionListener { stop(it) }
                beep.start()
            }
        }
        if (effects == 2 || effects == 3) {
            val v = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (v.hasVibrator()) {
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

    /**
     * On success a thread with rows is moved with the delete action, the listener is told and back
     * is pressed; a limit reply shows the limit alert with type, count, limit and upgrade from the
     * reply, answered through BlockUserLimitResponseHandler.
     */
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
                    if (status == 1) {
                        if ((adapter?.itemCount ?: 0) > 0) {
                            moveEnote(R.id.menuDelete, enoteItem.folder)
                        }
                        iEnoteThreadFragListener.userBlocked()
                        if (activity is MainActivity) {
                            (activity as MainActivity).onBackPressed()
                        }
                    } else if (status == Globals.MAX_LIMIT_REACHED.FKB) {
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
                            enoteItem.username, BlockUserLimitResponseHandler(this@EnotesThreadFrag)
                        )
                    }
                }
            }
        )
    }
    /**
     * Fully releases the player and timer; the next playback builds a new ExoPlayer.
     */
    private fun stopMediaPlayer() {
        exoPlayer?.stop()
        exoPlayer?.release()
        exoPlayer = null
        timer?.stop()
        timer = null
        audioPlayingUrl = ""
    }

    /**
     * A tap on the clip that is playing stops it; a tap on another clip first stops the current
     * player, even one still buffering, then starts. Each start builds a player whose HTTP
     * requests carry the clip's token as a Bearer header.
     */
    override fun playPauseClicked(url: String, audioToken: String, startPosition: Float) {
        // check if player is already playing and user wants to pause it
        try {
            if (exoPlayer != null && (exoPlayer?.isPlaying == true) && url == audioPlayingUrl) {
                adapter?.updateAudioPlayPause(audioPlayingUrl, false)
                stopMediaPlayer()
                return
            }

            // user clicked while another player exists, playing or still buffering
            if (exoPlayer != null) {
                // first stop existing playback
                adapter?.updateAudioPlayPause(audioPlayingUrl, false)
                stopMediaPlayer()
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }

        // prepare the exoplayer
        val dataSourceFactory: HttpDataSource.Factory = DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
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
                        adapter?.updateAudioPlayPause(audioPlayingUrl, true)
                        stopMediaPlayer()
                    }
                }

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
            // startPosition is used as milliseconds, the unit seekTo expects.
            exoPlayer?.seekTo(startPosition.toLong())
            // set the timer instance (for updating the waveform)
            timer = AudioTimer(this)
            // The timer starts before play so the waveform follows from the first tick.
            timer!!.start()
            // Start the player.
            exoPlayer?.play()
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

    /**
     * A progress report for the clip that is playing stops playback and sets that row's button
     * back to play.
     */
    override fun updateAudioProgress(url: String, progress: Float) {
        try {
            if (audioPlayingUrl == url && exoPlayer?.isPlaying == true) {
                stopMediaPlayer()
                adapter?.updateAudioPlayPause(audioPlayingUrl, false)
            }
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * Empty when nothing plays or the player is in an invalid state.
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
     * Position in ms from the player, 0 when there is none.
     */
    override fun onTimerTick(duration: Long) {
        // update the holder's position
        adapter?.updateAudioWaveform(audioPlayingUrl, exoPlayer?.currentPosition ?: 0L)
    }

    /**
     * Shows the join or register panel for a group chat that is not enabled; the event photo is a
     * square a quarter of the larger side of the message area, so 1600 × 900 gives 400 × 400.
     */
    fun displayJoinGroupChatView(
        groupChatType: Int,
        eventName: String,
        eventImage: String,
        eventDesc: String,
    ) {
        if (binding.layoutJoinChat.visibility == View.VISIBLE) return
        _binding?.let {
            if (it.layoutJoinChat.visibility != View.VISIBLE) {
                val layoutParams: ConstraintLayout.LayoutParams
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
                    // The image comes from the public groups media path; a load error or an
                    // unusable bitmap shows the default event photo.
                    BiggerCitySingleton.getInstance(context).imageLoader.get(
                        VolleyRestClient.mediaUrl("pub/groups/") + eventImage,
                        object :
                            ImageLoader.ImageListener {
                            override fun onResponse(response: ImageLoader.ImageContainer, isImmediate: Boolean) {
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
                // showRegistered uses the register wording for both the text and the button; every
                // other type shows the event description and Join.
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
                // Without a view the value is 0, which updateScroll treats as being at the newest
                // edge.
                return totalScrollPossible / it.root.height
            }
            return 0F
        }

    /**
     * Hiding the fab also hides the unseen badge.
     */
    fun updateScrollFab(displayFab: Boolean) {
        _binding?.let {
            if (displayFab && it.cardFab.visibility != View.VISIBLE) {
                it.cardFab.visibility = View.VISIBLE
            } else if (!displayFab && it.cardFab.visibility == View.VISIBLE) {
                it.cardFab.visibility = View.INVISIBLE
                it.ivBadge.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * New content is scrolled into view when the user is within 0.3 screen heights of the newest
     * edge; otherwise the fab and, unless showBadge is false, the badge appear. The typing row
     * passes false.
     */
    private fun updateScroll(showBadge: Boolean = true) {
        val percentage = screenScrollPercentage.toDouble()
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

    /**
     * After a 720° spin over 200 ms the reaction is posted; with a null imageView the call chain
     * stops at once and nothing is sent.
     */
    override fun didSelectReaction(enoteThreadItem: EnoteThreadItem, reactionId: Int, imageView: ImageView?) {
        imageView?.animate()?.rotationYBy(720f)?.setDuration(200)?.withEndAction {
            hideReactionView()
            VolleyCache.enableSkip(-1)
            val jsThisPost = JSONObject()
            jsThisPost.put("reactType", reactionId)
            // group chats react on the enote, private threads on the single message
            if (groupChat){
                jsThisPost.put("itemType", 8)
                jsThisPost.put("itemId", enoteThreadItem.enoteId)
            }
            else{
                jsThisPost.put("itemType", 7)
                jsThisPost.put("itemId", enoteThreadItem.enoteMsgId)
            }
            Utilities.playReactionVibrate(context)
            VolleyRestClient.performRestCall(
                context,
                VolleyRestClient.RequestMethod.POST,
                "reactions",
                jsThisPost,
                false,
                true,
                ReactionResponseHandler(this@EnotesThreadFrag, enoteThreadItem)
            )
        }
    }

    /**
     * Interfaccia per l'ascolto di eventi provenienti da EnotesThreadFrag
     */
    interface IEnoteThreadFragListener {
        /**
         * Receives the thread summary built after each own message.
         */
        fun updateEnoteList(enoteItem: EnoteItem)
        fun displayPhoto(photoType: Globals.PhotoType, indexFileName: String, memberId: Int, selectedPosition: Int, displayThumbs: Boolean, photoUpdated: Boolean, photoArray: ArrayList<ProfileMediaModel>, mediaReactionModel: MediaReactionModel?, dsc: Boolean)
    /**
     * Ask to display citizen's profile
     *
     * @param profileArray may contain various citizens
     */
        fun displayProfile(profileArray: ArrayList<ProfileStatsModel>)
        /**
         * Pushes a read status for the thread to the list; may throw JSONException.
         */
        @Throws(JSONException::class)
        fun updateThread(enoteItem: EnoteItem, msgStatus: Int, displaySnackbar: Boolean)
        /**
         * Called from the unlock confirmation; vKey is flipped locally afterwards.
         */
        fun grantUnlock(withMemberId: String, username: String, purgeOldest: Boolean)

        fun getMemberId(): Int
        fun openWallet()
        fun openHelp(url: String)
        fun getUsername(): String
        fun setTitle(title: String)
        fun userBlocked()
        fun onCitizenSelected(citizensStatsArray: ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel, position: Int, fragmentName: String, trackView: Boolean, openedFromMessage: Boolean)
    /**
     * Ask the listener to update its menu
     */
        fun updateMenu()
        /**
         * Open the upgrade screen
         */
        fun openUpgradeFragment()
        fun reportUser(username: String, memberId: Int, reportedConversation: String, sourceId: Int)

        fun removedUnlock(withMemberId: String, username: String)

        fun isDualPane(): Boolean
        fun onMenuItemSelected(id: Int, enoteItem: EnoteItem, folder: String)

        fun callUser(sessionId: String, calleeMemberId: Int, indexPhoto: String, calleeUsername: String, callType: Int)

        /**
         * Open send location fragment
         */
        fun displaySendLocationFragment(withMemberId: String)

        /**
         * Receives the same fr and on shape the socket uses; this class sends one with on false
         * after the 30-second typing timeout.
         */
        fun updateTyping(payload: JSONObject)

        fun openSendGift(profileStats: ProfileStatsModel)

        fun joinGroupChatClicked()

        fun displayBlocks()
    }
    /**
     * Falls back to a new detached layout when the view is gone.
     */
    override fun getParentLayout() : RelativeLayout {
        return _binding?.rlMessage ?: RelativeLayout(context)
    }
    /**
     * The single switch between group and private behaviour throughout the class.
     */
    val groupChat: Boolean
        get() = groupId > 0

    /**
     * Falls back to a new detached layout before any bubble has been selected.
     */
    override fun getMessageView() : ConstraintLayout{
        return messagelayout?: ConstraintLayout(context)
    }

    override fun getReactionLayout() : ConstraintLayout{
        return reactionView?: ConstraintLayout(context)
    }

    /**
     * Inclusive visible range from the layout manager; false when there is none.
     */
    override fun isCellVisible(index: Int): Boolean {
        val firstVisibleRequestedCell = mLayoutManager?.findFirstVisibleItemPosition()
        val lastVisibleRequestedCell = mLayoutManager?.findLastVisibleItemPosition()
        return firstVisibleRequestedCell != null && lastVisibleRequestedCell != null &&(index >= firstVisibleRequestedCell) && (index <= lastVisibleRequestedCell)
    }

    override fun openEventModule(openGroupChat: Boolean, tabName: String) {
        (activity as? MainActivity)?.openEventModule(openGroupChat, tabName)
    }

    override fun getGroupOwnerMemberId(): Int {
        return groupOwnerMid
    }

    override fun getLastReadEnoteId(): Int {
        return lastReadEnoteId
    }

    override fun getLastSelfEnoteId(): Int {
        return lastSelfEnoteId
    }

    /**
     * Lets the adapter move the read marker that populate uses to set rr on own rows.
     */
    override fun updateLastReadEnoteId(lastReadEnoteId: Int) {
        this.lastReadEnoteId = lastReadEnoteId
    }
}
