package com.velsavo.BiggerCity.enotes

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.media3.exoplayer.ExoPlayer
import com.android.volley.Request
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.google.android.material.card.MaterialCardView
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.adapters.EnoteThreadAdapter
import com.velsavo.BiggerCity.adapters.IEnoteThreadAdapter
import com.velsavo.BiggerCity.databinding.FragmentEnoteThreadBinding
import com.velsavo.BiggerCity.eventmodule.EventModuleFragContainer
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.NpaLinearLayoutManager
import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class EnotesThreadFrag : BaseFragment(), AdapterView.OnItemClickListener, View.OnClickListener,
        MessageEditText.IMessageTextListener, EnotePhotoDialogFragment.IEnotePrivatePhotoListener,
        IEnoteThreadAdapter, AudioRecordDialogFragment.IAudioRecordListener,
        AudioTimer.OnTimerTickListener, ReactionMessageView.IReactionMessageListener {

    private var _binding: FragmentEnoteThreadBinding? = null
    /**
     * Throws if touched while _binding is null, so use it only while the view exists.
     */
    private val binding get() = _binding!!

    private var ctx: Context? = null
    private var iEnoteThreadFragListener: IEnoteThreadFragListener? = null
    private var actionBarView: RelativeLayout? = null
    private var headerView: View? = null
    private var callStatusJob: Job? = null
    private var playSound = false
    private var vibrate = false
    private var audioLayout: ConstraintLayout? = null
    private var messagelayout: ConstraintLayout? = null
    private var reactionView: ConstraintLayout? = null
    private var reactionMessageView: ReactionMessageView? = null
    private var exoPlayer: ExoPlayer? = null
    private var unseenMessages = false

    private var enoteItem: EnoteItem = EnoteItem()
    private var enoteList: ArrayList<EnoteThreadItem> = arrayListOf()
    private var citizenStatsArray: ArrayList<ProfileStatsModel> = arrayListOf()
    private var vKey = false
    private var regAge = 0
    private var onlineStatusId = 0
    private var identAs = ""
    private var age = 0
    private var sendingRequest: Request<*>? = null

    internal var adapter: EnoteThreadAdapter? = null
    private var mLayoutManager: NpaLinearLayoutManager? = null
    private var pbLoadMore: ProgressBar? = null

    private var endOfList = false
    private var initialScroll = false
    private var sentMedia = false
    private var createList = false
    var lastReadEnoteId = 0
    var lastSelfEnoteId = 0
    private var threadAction = 0

    private var cardPhotos: MaterialCardView? = null

    private var errorAlert: AlertDialog? = null
    private var photoFile: File? = null
    private var photoNewLauncher: ActivityResultLauncher<Intent>? = null
    private var photoExistingLauncher: ActivityResultLauncher<Intent>? = null

    private var confirmationDialog: AlertDialog? = null
    private var cropLauncher: ActivityResultLauncher<CropImageContractOptions>? = null
    internal var confirmationUri: Uri? = null
    internal var confirmationBitmap: Bitmap? = null
    private var msgSent = false
    private var enotePhotoConfirmLayout: EnotePhotoConfirmLayout? = null
    private var audioRecordFragment: AudioRecordDialogFragment? = null
    private var initializingCall = false

    private var timer: AudioTimer? = null

    private var groupOwnerMid = 0

    private var disappearingCost = 0

    private var markUnreadJob: Job? = null
    private var typingJob: Job? = null
    private var selfIsTyping = false

    /**
     * The 'Z' is matched as literal text, not parsed as a zone, so onCreate sets this formatter to
     * UTC. Without that, server timestamps would be read as device-local time.
     */
    private val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
    /**
     * No time zone is set here, so date-only comparisons use the device's local calendar day.
     */
    private val compareFormatter: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    private val uploadPhotoScope = CoroutineScope(Dispatchers.Main)
    private var skipMarkUnreadOnExit = true

    private var callType = Globals.CallType.VIDEO
    private var updatingList = false

    private var audioPlayingUrl = ""

    private var groupId = -1
    private var groupChatStatusId = EventModuleFragContainer.GroupChatType.enabled
    private var eventName = ""
    private var eventPhoto = ""
    private var eventDescription = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context

        // A parent fragment takes precedence. When one exists, only it must implement the
        // listener, and the context is not checked.
        iEnoteThreadFragListener = try {
            val parent = parentFragment
            if (parent != null) {
                parent as IEnoteThreadFragListener
            } else {
                context as IEnoteThreadFragListener
            }
        } catch (e: ClassCastException) {
            // The error names whichever host was expected to implement the listener.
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The options menu is only enabled when the activity hosts this fragment directly, not
        // when it is nested in another fragment.
        if (parentFragment == null) {
            setHasOptionsMenu(true)
        }

        sentMedia = false
        createList = true
        // This must run before the formatter parses or formats any value.
        formatter.timeZone = TimeZone.getTimeZone("UTC")

        // Takes the stats from the first entry only. If the list is empty, vKey stays false, the
        // ints stay 0 and identAs stays empty.
        if (citizenStatsArray.isNotEmpty()) {
            vKey = citizenStatsArray[0].vKey
            regAge = citizenStatsArray[0].regAge
            onlineStatusId = citizenStatsArray[0].onlineStatusId
            identAs = citizenStatsArray[0].identAs
            age = citizenStatsArray[0].age
        }

        // Launchers must be registered before the fragment is started, which is why this happens
        // in onCreate.
        cropLauncher = registerForActivityResult(CropImageContract()) { result ->
            if (result.isSuccessful) {
                val uri = result.uriContent
                result.getUriFilePath(context)
                val bitmap: Bitmap? = result.getBitmap(context)
                // If the crop returns no uri or no bitmap, the uncropped original is shown
                // instead.
                if ((bitmap == null) || (uri == null)) {
                    displayConfirmationDialog(result.originalUri, result.originalBitmap)
                } else {
                    displayConfirmationDialog(uri, bitmap)
                }
            } else {
                result.error
                // If the crop fails, the confirmation is shown again with the uri and bitmap held
                // before cropping.
                displayConfirmationDialog(confirmationUri, confirmationBitmap)
            }
        }

        // photoFile must be set before the camera is launched. Any result other than RESULT_OK is
        // ignored.
        photoNewLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                if (photoFile != null) {
                    val file = photoFile
                    file?.let {
                        // The authority string must match the FileProvider declared for the app,
                        // or getUriForFile throws.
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

        photoExistingLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                // The picked uri may be null when the result carries no data. It is passed on
                // unchanged.
                displayConfirmationDialog(data?.data, null)
            }
        }
    }

    private val requestCameraPermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { perms ->
            var permissionsGranted = true
            // Every requested permission must be granted. An empty result map leaves the flag
            // true.
            perms.entries.forEach {
                if (!it.value) {
                    permissionsGranted = false
                }
            }
            if (permissionsGranted) {
                getPhoto(3000)
            }
        }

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
                    // A denied location permission does nothing, even if a later entry grants the
                    // other location permission.
                    if (it.value) {
                        displaySendLocationFragment()
                    }
                    permissionChecked = true
                }
            }
        }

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
                // Clears the in-progress flag so that a later call attempt can start again.
                initializingCall = false
            }
        }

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

    companion object {
        private const val LOG_TAG = "EnotesThreadFrag"
    }

}
