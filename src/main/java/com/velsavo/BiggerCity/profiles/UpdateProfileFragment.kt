/*
 * Shows and edits the signed-in member's own profile. It fetches the profile from
 * "user/profile/edit", draws each section into the bound layout, and sends edits either to the
 * parent fragment through IUpdateProfileFragment or to dialogs opened here. A photo upload runs a
 * chain of steps: permission check, popup menu, server precheck or rules dialog, camera or picker,
 * optional crop, confirmation, visibility and description dialogs, and finally uploadPhoto, which
 * compresses the image off the main thread and posts a multipart request. Captured or picked
 * videos go to VideoTranscode, which reports back through VideoTranscodeListener. The fetched
 * UpdateProfileModel is held both in the profile field and in a view model owned by the parent
 * fragment. Fields such as uploadMediaType, updateProfilePhoto, photoFile and mCurrentMediaPath
 * carry state from a launch to its result callback.
 */
package com.velsavo.BiggerCity.profiles

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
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
import androidx.core.view.MenuProvider
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import com.android.volley.Request
import com.android.volley.VolleyError
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.TravelListAdapter
import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.databinding.FragmentUpdateProfileBinding
import com.velsavo.BiggerCity.dialogs.IFilterMultiDialogListener
import com.velsavo.BiggerCity.dialogs.fragments.FilterMultiDialogFragment
import com.velsavo.BiggerCity.dialogs.lists.CallsFromFilterList
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.dialogs.lists.InterestsFilterList
import com.velsavo.BiggerCity.dialogs.lists.PersonalityFilterList
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.ImageData
import com.velsavo.BiggerCity.utils.ImageFilePath
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.VideoTranscode
import com.velsavo.BiggerCity.utils.VideoTranscodeListener
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import com.velsavo.BiggerCity.volley.VolleyRestClient.RequestMethod
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject


/**
 * The fragment is its own click listener, popup menu listener, options menu provider, travel list
 * listener, filter dialog listener and transcoding listener. Every setOnClickListener(this) in
 * onCreateView and every PopupMenu shown here therefore dispatches back into this instance.
 */
class UpdateProfileFragment : BaseFragment(), View.OnClickListener, VideoTranscodeListener,
        TravelListAdapter.TravelPlanListener, IFilterMultiDialogListener,
        PopupMenu.OnMenuItemClickListener, MenuProvider {
    //VIEWS
    private var _binding: FragmentUpdateProfileBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Reading it outside that window throws,
     * which is why network and image callbacks test _binding first.
     */
    private val binding get() = _binding!!
    /**
     * Kept so the Cancel button of the uploading dialog can cancel the multipart upload that is in
     * flight.
     */
    private var uploadRequest: Request<*>? = null
    /**
     * Reassigned on every profile fetch, so it holds only the latest GET request.
     */
    private var getProfileRequest: Request<*>? = null
    /**
     * Held in a field so that tapping a visibility row inside the dialog can dismiss the dialog
     * itself.
     */
    private var uploadPermsDialog: AlertDialog? = null
    /**
     * The model is owned by the parent fragment, so it lives as long as the parent does. onAttach
     * replaces its profile with an empty model, and getMemberProfile later publishes the fetched
     * one.
     */
    private val updateProfileViewModel: UpdateProfileViewModel by viewModels({ requireParentFragment() })

    //DATA
    lateinit var auth: Authentication
    /**
     * Set in onAttach and returned by the getContext override. Nothing that reads context may run
     * before onAttach.
     */
    lateinit var ctx: Context
    /**
     * After a successful fetch, this field and updateProfileViewModel.profile point to the same
     * object, so a change made through either one is seen by both. Before that fetch they are two
     * separate empty models.
     */
    var profile = UpdateProfileModel()

    /**
     * Coroutine scope on the main dispatcher, created once per fragment instance. onDestroy
     * cancels it, which stops any upload that is still compressing or has not yet posted.
     */
    private val uploadPhotoScope = CoroutineScope(Dispatchers.Main)
    /**
     * The temporary file the camera writes into. It is created before each capture, turned into a
     * content URI when the camera returns, and deleted after a successful upload.
     */
    var photoFile: File? = null
    private var photoPermission = true
    /**
     * The view the reopened popup is anchored to after permissions are granted. When it is null,
     * the popup falls back to the default button for the media type.
     */
    var uploadView: View? = null

    /**
     * The calls-from, interests and personality option lists are built by createFilters. The
     * interests and personality lists reach FilterMultiDialogFragment through getFilter.
     */
    private var callsFromList = ArrayList<FilterItem>()
    private var interestsList = ArrayList<FilterItem>()
    private var personalityList = ArrayList<FilterItem>()
    /**
     * Rebuilt on every call to updateProfileInterestedIn and turned into chips in list order.
     */
    private var interestedInArray = ArrayList<InterestedInModel>()
    var imageLoader: ImageLoader? = null
    var uploadDialog: AlertDialog? = null
    private var updateProfileDialog : AlertDialog? = null
    /**
     * True when the captured or picked image is meant to be the profile (index) photo.
     * displayConfirmationDialog uses it to choose between the profile photo dialog and the private
     * photo dialog.
     */
    var updateProfilePhoto = false
    /**
     * Limits the new-profile alert to one showing per fragment instance. It is reset in onCreate.
     */
    private var newProfileAlertDisplayed = false
    /**
     * Set after an index or cover photo upload succeeds.
     */
    var profilePhotoUpdated = false

    //DIALOG DATA
    private var dialogProfileType = 0
    /**
     * displayEditView saves the source image here. If the crop is cancelled, the confirmation
     * dialog reopens with the same picture. Both confirmation fields are cleared when the user
     * declines.
     */
    var confirmationUri: Uri? = null
    var confirmationBitmap: Bitmap? = null

    /**
     * The media type whose popup reopens after a permission grant, using the values onClick
     * passes: 0 profile photo, 1 cover photo, 2 album photo.
     */
    private var permissionMediaType = 2
    /**
     * Selects the branch taken in the result callbacks: 0 profile photo, 1 cover photo, 2 album
     * photo, 3 video. displayPhotoRulesDialog sets it before launching, and
     * displayUploadVideoDialog sets it to 3 before asking for permissions.
     */
    var uploadMediaType = 2
    /**
     * When true, onResume shows the almost-done alert once, and handleBackPressed can return false
     * while a required item is missing.
     */
    var newProfile = false

    //PERMS
    private val requestMultiplePermissions: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            // Receives the grant result for each requested permission. An empty result map leaves
            // allGranted true. The dialog reopened here checks permissions again before it shows
            // anything.
            permissions ->
                // Only continue when every requested permission was granted
                var allGranted = true
                permissions.entries.forEach {
                    if (!it.value) allGranted = false
                }

                if (allGranted) {
                    // displayUploadVideoDialog sets 3 before its request, so the video popup
                    // reopens. Any other value reopens the photo popup for permissionMediaType,
                    // anchored at uploadView.
                    if (uploadMediaType != 3)
                        displayUploadPhotoDialog(permissionMediaType, uploadView)
                    else
                        displayUploadVideoDialog(uploadView)
                }
        }

    //PHOTOS
    private lateinit var cropProfileImage: ActivityResultLauncher<CropImageContractOptions>
    /**
     * On success, the cropped URI and bitmap are preferred, and the originals are used when either
     * one is missing. On cancel or failure, the private photo confirmation reopens with the image
     * that displayEditView saved.
     */
    private val cropPrivateImage: ActivityResultLauncher<CropImageContractOptions> =
        registerForActivityResult(CropImageContract()) {
            result ->
                if (result.isSuccessful) {
                    val uriContent: Uri? = result.uriContent
                    result.getUriFilePath(context)
                    val bitmap: Bitmap? = result.getBitmap(context)

                    if (bitmap != null && uriContent != null)
                        displayPrivatePhotoDialog(uriContent, bitmap)
                    else
                        displayPrivatePhotoDialog(result.originalUri, result.originalBitmap)
                }
                else displayPrivatePhotoDialog(confirmationUri, confirmationBitmap)
        }
    /**
     * The two photo launchers are registered in onCreate. That is allowed because the Activity
     * Result API only requires registration to happen before the fragment reaches STARTED.
     */
    private lateinit var photoNewLauncher: ActivityResultLauncher<Intent>
    private lateinit var photoExistingLauncher: ActivityResultLauncher<Intent>

    //VIDEO
    private var videoNewLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val data = result.data
                    if (activity != null) {
                        val transcode: VideoTranscode =
                            if (googleDevice && data?.data != null) {
                                val videoUri = data.data!!
                                VideoTranscode(requireActivity(), videoUri.path, videoUri, true, this)
                            }
                            else {
                                VideoTranscode(requireActivity(), mCurrentMediaPath, Uri.parse(mCurrentMediaPath), true, this)
                            }
                        transcode.displayDescDialog(layoutInflater)
                    }
                }
        }
    /**
     * Converts the picked content URI to a file path with ImageFilePath.getPath, then opens the
     * transcoder's description dialog. A result without a URI, or one arriving after the fragment
     * is detached, is ignored.
     */
    private var videoExistingLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val data = result.data
                    if (activity != null && data?.data != null) {
                        val videoUri = data.data!!
                        val path = ImageFilePath.getPath(context, videoUri)
                        val transcode = VideoTranscode(requireActivity(), path, videoUri, false, this)
                        transcode.displayDescDialog(layoutInflater)
                    }
                }
        }
    /**
     * Decided in getVideo from the default home app. It selects whether the capture intent gets an
     * EXTRA_OUTPUT file and which URI videoNewLauncher reads back.
     */
    private var googleDevice: Boolean = false
    /**
     * Holds a "file:"-prefixed path in the capture flows and is cleared to empty in the picker
     * flows.
     */
    private var mCurrentMediaPath: String? = ""

    var displayPreview = false
    /**
     * The parent fragment, cast in onAttach. Edit screens, previews, photo and video viewers, help
     * pages and the upgrade screen are opened through it.
     */
    var iUpdateProfileFragment: IUpdateProfileFragment? = null
    /**
     * Created lazily by updateProfileTravelViews. deletePlan sets it back to null when a member
     * below level 20 removes the last plan.
     */
    var travelAdapter: TravelListAdapter? = null

    //CONSTANTS
    companion object {
        private val LOG_TAG = "UpdateProfileFragment"
        private const val FRAG_TAG_PROFILE_PERSONALITY = "ProfilePersonalityFrag"
        private const val FRAG_TAG_PROFILE_INTERESTS = "ProfileInterestsFrag"
        private const val FRAG_TAG_PROFILE_GOALS = "ProfileGoalsFrag"
        private const val FRAG_TAG_PROFILE_SOCIAL = "ProfileSocialFrag"

        //VIEW ID GENERATORS
        private val sNextGeneratedId = AtomicInteger(1)
        /**
         * A lock-free counter. It reads the current value, computes the next one, and retries if
         * another thread changed the counter in between. It returns the value it read, so ids run
         * 1, 2, 3 and so on. When the counter holds 0x00FFFFFF, that value is returned and 1 is
         * stored.
         */
        fun generateViewId(): Int {
            while (true) {
                val result = sNextGeneratedId.get()
                var newValue = result + 1
                if (newValue > 0x00FFFFFF) newValue = 1 // Roll over to 1, not 0.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ON ATTACH
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        // Authentication is built from this context and read throughout for cached member data
        // such as memberLevel, camLock, units, username and photo names.
        auth = Authentication(ctx)
        imageLoader = BiggerCitySingleton.getInstance(ctx).imageLoader
        // The parent-scoped model starts empty for each attach, and getMemberProfile fills it in
        // later.
        updateProfileViewModel.profile = UpdateProfileModel()

        // Throws if the parent does not implement IUpdateProfileFragment, so this fragment can
        // only be hosted by such a parent.
        iUpdateProfileFragment = try {
            parentFragment as IUpdateProfileFragment
        }
        catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement UpdateProfileFragment!")
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ON CREATE
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        newProfileAlertDisplayed = false
        profile = UpdateProfileModel()
        // The filter lists must exist before the profile arrives, because
        // updateProfileOptionsViews looks up the calls-from title in callsFromList.
        createFilters()
        // The fetch starts before the view exists. Its result is applied only if the view exists
        // by the time the response arrives, because the callback returns early while _binding is
        // null.
        getMemberProfile(false)

        // The crop screen's result, branched on uploadMediaType. A cover crop (1) goes straight to
        // the description dialog and uploads as photo type 1 without a confirmation step, and a
        // cancelled cover crop does nothing. For profile and album photos, a successful crop opens
        // the matching confirmation with the cropped image, or with the original when the crop
        // returned no bitmap or URI. A cancelled crop reopens it with the saved confirmationUri
        // and confirmationBitmap.
        cropProfileImage = registerForActivityResult(CropImageContract()) {
            result ->

                if (result.isSuccessful) {
                    // Use the returned uri.
                    val uriContent: Uri? = result.uriContent
                    val bitmap: Bitmap? = result.getBitmap(context)

                    if(uploadMediaType == 1) {
                        uploadPhotoScope.launch {
                            displayDescDialog(bitmap, 0, uploadMediaType)
                        }
                    }
                    else if(bitmap == null || uriContent == null) {
                        if(uploadMediaType == 0)
                            displayProfilePhotoDialog(result.originalUri, result.originalBitmap)
                        else
                            displayPrivatePhotoDialog(result.originalUri, result.originalBitmap)
                    }
                    else {
                        if(uploadMediaType == 0)
                            displayProfilePhotoDialog(uriContent, bitmap)
                        else
                            displayPrivatePhotoDialog(uriContent, bitmap)
                    }
                }
                else {
                    if(uploadMediaType == 1) return@registerForActivityResult

                    if(uploadMediaType == 0)
                        displayProfilePhotoDialog(confirmationUri, confirmationBitmap)
                    else displayPrivatePhotoDialog(confirmationUri, confirmationBitmap)
                }
        }

        // The camera wrote into photoFile, so a content URI for that file is built through the
        // app's FileProvider authority and passed on for confirmation. A cancelled capture does
        // nothing, and a missing file shows the upload error.
        photoNewLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            result ->
                if(result.resultCode == Activity.RESULT_OK) {
                    if(photoFile != null) {
                        displayConfirmationDialog(
                            FileProvider.getUriForFile(
                                context,
                                "com.velsavo.BiggerCity.provider",
                                photoFile!!
                            )
                        )
                    }
                    else displayErrorDialog()
                }
        }

        // The picker may return no URI. In that case the confirmation dialogs receive null and
        // show the upload error.
        photoExistingLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val uri = result.data?.data
                displayConfirmationDialog(uri)
            }

        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ON RESUME
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    override fun onResume() {
        super.onResume()

        // Because of newProfileAlertDisplayed, later resumes of the same instance do not show the
        // alert again.
        if(newProfile && !newProfileAlertDisplayed) {
            newProfileAlertDisplayed = true
            displayNewProfileAlert()
        }
    }

    //endregion

    //region lifecycle

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentUpdateProfileBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // never nest scroll view with recycler views
        ViewCompat.setNestedScrollingEnabled(binding.svEditProfile, false)
        ViewCompat.setNestedScrollingEnabled(binding.recyclerTravel, false)

        //region photos and videos

        binding.btnEditProfilePhoto.setOnClickListener(this)
        binding.ivIndexPhoto.setOnClickListener(this)
        binding.btnEditCoverPhoto.setOnClickListener(this)
        binding.ivCoverPhoto.setOnClickListener(this)

        // Runs after the first layout pass, when the card width is known, and then unregisters
        // itself. Example: a 1080 px card gives a cover height of 607 px (0.5625 × 1080 = 607.5,
        // truncated by toInt).
        binding.cardCoverPhoto.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {

                    // if binding is null (view has been destroyed)
                    if (_binding == null) return

                    val cardWidth = binding.cardCoverPhoto.width
                    binding.ivCoverPhoto.layoutParams.height = (0.5625f * cardWidth).toInt() // 16:9

                    val viewTreeObserver = binding.cardCoverPhoto.viewTreeObserver
                    if (viewTreeObserver != null) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }

                    // add icon sized from a quarter of the card width, less 16 times the truncated density
                    val maskWidth = (cardWidth - context.resources.displayMetrics.density.toInt() * 16) / 4

                    (binding.ivCoverAdd.layoutParams as ConstraintLayout.LayoutParams?)?.width = (maskWidth * 0.6).toInt()
                    (binding.ivCoverAdd.layoutParams as ConstraintLayout.LayoutParams?)?.height = (maskWidth * 0.6).toInt()

                    // reassign so the new size is applied
                    binding.ivCoverAdd.layoutParams = binding.ivCoverAdd.layoutParams
                }
            }
        )

        //endregion

        //region opt-in sections

        binding.btnEditBasics.setOnClickListener(this)
        binding.btnEditIntro.setOnClickListener(this)
        binding.btnEditAbout.setOnClickListener(this)
        binding.btnAddTravel.setOnClickListener(this)
        binding.btnEditPersonality.setOnClickListener(this)
        binding.btnEditInterests.setOnClickListener(this)
        binding.btnEditOptions.setOnClickListener(this)
        binding.btnEditGoals.setOnClickListener(this)
        binding.btnAddSocial.setOnClickListener(this)

        binding.ivPhoto0.setOnClickListener(this)
        binding.ivPhoto1.setOnClickListener(this)
        binding.ivPhoto2.setOnClickListener(this)
        binding.layoutAdd.setOnClickListener(this)
        binding.btnUploadPhoto.setOnClickListener(this)

        // Sizes all four album tiles in a single pass. ivPhoto0 to ivPhoto2 are given the same
        // LayoutParams object, so one width and height serves all three, and ivPhoto3's
        // RelativeLayout params receive the same values.
        binding.layoutAlbum.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {

                    // if binding is null (view has been destroyed)
                    if (_binding == null) return

                    // resize albums photos with the correct width at runtime

                    // max 4 photos for line
                    // 16 times the truncated density is taken for margins
                    val photoWidth = (binding.layoutAlbum.width - context.resources.displayMetrics.density.toInt() * 16) / 4
                    // Example: a 1000 px album row at density 3 gives (1000 − 48) / 4 = 238 px
                    // square tiles and a 142 px add icon.
                    val params = binding.ivPhoto0.layoutParams
                    params.width = photoWidth
                    params.height = photoWidth

                    binding.ivPhoto0.layoutParams = params
                    binding.ivPhoto1.layoutParams = params
                    binding.ivPhoto2.layoutParams = params
                    (binding.ivPhoto3.layoutParams as RelativeLayout.LayoutParams).width = params.width
                    (binding.ivPhoto3.layoutParams as RelativeLayout.LayoutParams).height = params.height

                    // reassign so the new size is applied
                    binding.ivPhoto3.layoutParams = binding.ivPhoto3.layoutParams

                    // add icon sized from the same tile width
                    val maskWidth = (binding.layoutAlbum.width - context.resources.displayMetrics.density.toInt() * 16) / 4

                    (binding.ivAddPhoto.layoutParams as RelativeLayout.LayoutParams?)?.width = (maskWidth * 0.6).toInt()
                    (binding.ivAddPhoto.layoutParams as RelativeLayout.LayoutParams?)?.height = (maskWidth * 0.6).toInt()

                    // reassign so the new size is applied
                    binding.ivAddPhoto.layoutParams = binding.ivAddPhoto.layoutParams

                    // Unregistering makes the resize run once per registration.
                    // onConfigurationChanged registers an equivalent listener again.
                    val viewTreeObserver = binding.layoutAlbum.viewTreeObserver
                    if (viewTreeObserver != null) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            }
        )

        binding.ivVideoPlay0.setOnClickListener(this)
        binding.ivVideoPlay1.setOnClickListener(this)
        binding.ivVideoPlay2.setOnClickListener(this)
        binding.ivVideoPlay3.setOnClickListener(this)
        binding.btnUploadVideo.setOnClickListener(this)

        // Uses the same tile formula as the album row for the four video thumbnails. The play
        // icons are set to 60% of the tile width, and then the listener unregisters itself.
        binding.layoutVideos.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {

                // set video width
                // max 4 thumbnails for line
                // 16 times the truncated density is taken for margins
                val videoWidth = (binding.layoutVideos.width - context.resources.displayMetrics.density.toInt() * 16) / 4
                val params = binding.ivVideo0.layoutParams
                params.width = videoWidth
                params.height = videoWidth

                binding.ivVideo0.layoutParams = params
                binding.ivVideo1.layoutParams = params
                binding.ivVideo2.layoutParams = params
                binding.ivVideo3.layoutParams = params

                // play icons sized from the same tile width
                val playWidth = (binding.layoutVideos.width - context.resources.displayMetrics.density.toInt() * 16) / 4

                (binding.ivVideoPlay0.layoutParams as RelativeLayout.LayoutParams?)?.width = (playWidth * 0.6).toInt()
                (binding.ivVideoPlay0.layoutParams as RelativeLayout.LayoutParams?)?.height = (playWidth * 0.6).toInt()

                (binding.ivVideoPlay1.layoutParams as RelativeLayout.LayoutParams?)?.width = (playWidth * 0.6).toInt()
                (binding.ivVideoPlay1.layoutParams as RelativeLayout.LayoutParams?)?.height = (playWidth * 0.6).toInt()

                (binding.ivVideoPlay2.layoutParams as RelativeLayout.LayoutParams?)?.width = (playWidth * 0.6).toInt()
                (binding.ivVideoPlay2.layoutParams as RelativeLayout.LayoutParams?)?.height = (playWidth * 0.6).toInt()

                (binding.ivVideoPlay3.layoutParams as RelativeLayout.LayoutParams?)?.width = (playWidth * 0.6).toInt()
                (binding.ivVideoPlay3.layoutParams as RelativeLayout.LayoutParams?)?.height = (playWidth * 0.6).toInt()

                // reassign so the new sizes are applied
                binding.ivVideoPlay0.layoutParams = binding.ivVideoPlay0.layoutParams
                binding.ivVideoPlay1.layoutParams = binding.ivVideoPlay1.layoutParams
                binding.ivVideoPlay2.layoutParams = binding.ivVideoPlay2.layoutParams
                binding.ivVideoPlay3.layoutParams = binding.ivVideoPlay3.layoutParams

                binding.layoutVideos.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        //endregion

        //region uppercase section titles

        binding.tvLanguagesTitle.text = Utilities.getLocalizedString(context, R.string.languages).uppercase(Locale.getDefault())
        binding.tvStatusTitle.text = Utilities.getLocalizedString(context, R.string.status).uppercase(Locale.getDefault())
        binding.tvRoleTitle.text = Utilities.getLocalizedString(context, R.string.role).uppercase(Locale.getDefault())
        binding.tvBuildTitle.text = Utilities.getLocalizedString(context, R.string.height_weight_build).uppercase(Locale.getDefault())
        binding.tvEthnicityTitle.text = Utilities.getLocalizedString(context, R.string.ethnicity).uppercase(Locale.getDefault())
        binding.tvEyeColorTitle.text = Utilities.getLocalizedString(context, R.string.eyes).uppercase(Locale.getDefault())
        binding.tvHairTitle.text = Utilities.getLocalizedString(context, R.string.hair).uppercase(Locale.getDefault())
        binding.tvBodyHairTitle.text = Utilities.getLocalizedString(context, R.string.body_hair).uppercase(Locale.getDefault())
        binding.tvSmokingTitle.text = Utilities.getLocalizedString(context, R.string.smoking).uppercase(Locale.getDefault())
        binding.tvDrinkingTitle.text = Utilities.getLocalizedString(context, R.string.drinking).uppercase(Locale.getDefault())
        binding.tvJoinedTitle.text = Utilities.getLocalizedString(context, R.string.joined).uppercase(Locale.getDefault())
        binding.tvCallsTitle.text = Utilities.getLocalizedString(context, R.string.allow_calls_from).uppercase(Locale.getDefault())
        binding.tvFlirtsTitle.text = Utilities.getLocalizedString(context, R.string.flirts).uppercase(Locale.getDefault())
        binding.tvGiftsTitle.text = Utilities.getLocalizedString(context, R.string.gifts).uppercase(Locale.getDefault())
        binding.tvNoCapturesTitle.text = Utilities.getLocalizedString(context, R.string.disable_screen_capture).uppercase(
            Locale.getDefault())
        binding.tvGoalsTitle.text = Utilities.getLocalizedString(context, R.string.goals).uppercase(Locale.getDefault())
        binding.tvInterestedInTitle.text = Utilities.getLocalizedString(context, R.string.interested_in).uppercase(Locale.getDefault())
        binding.tvContactsTitle.text = Utilities.getLocalizedString(context, R.string.prefer_contacts).uppercase(Locale.getDefault())

        //endregion

        binding.ivOptOut.rotation = 90f
        return root
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {

        // Clearing happens before the host check, so when the check below returns early, the menu
        // is left empty.
        menu.clear()

        // menu is shown only in UpdateProfileFragContainer
        if (activity is MainActivity && (activity as MainActivity).getCurrentFragment() !is UpdateProfileFragContainer) return
        // If the host is not a MainActivity, the check above does not return, and the preview menu
        // is inflated.
        menuInflater.inflate(R.menu.menu_profile_preview, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        super.onPrepareMenu(menu)

        // The preview item stays disabled and dimmed (alpha 64 of 255) until getMemberProfile has
        // made the scroll view visible. getMemberProfile then invalidates the menu so this method
        // runs again and enables it.
        if (menu.size() >= 1) {
            val item = menu.getItem(0)
            if (item != null) {
                item.isEnabled = _binding != null && binding.svEditProfile.visibility == View.VISIBLE
                item.icon?.alpha = if (item.isEnabled) 255 else 64
            }
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.menuPreview -> {
                // Passes the view model's current profile to the parent. That profile includes
                // edits applied locally, such as those from setFilter.
                iUpdateProfileFragment?.previewProfile(updateProfileViewModel.profile)
                true
            } else -> false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The menu provider is tied to the view lifecycle. Its items appear only while the
        // fragment is resumed, and the provider is removed when the view is destroyed.
        activity?.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Network and image callbacks that outlive the view compare _binding against this null.
        _binding = null
    }

    override fun onDestroy() {
        // Cancels upload coroutines still running in uploadPhotoScope. The scope is not recreated
        // afterwards.
        uploadPhotoScope.cancel()
        super.onDestroy()
    }

    /**
     * Returns the context captured in onAttach rather than the current host's context. It
     * therefore stays non-null after onDetach, but it throws UninitializedPropertyAccessException
     * before the first onAttach.
     */
    override fun getContext(): Context {
        return ctx
    }

    /**
     * Registers fresh one-shot listeners so the cover, album and video tiles are measured again at
     * the new width. It reads binding directly, so the view must exist when the configuration
     * changes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        binding.cardCoverPhoto.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (_binding == null) return
                val picWidth = binding.cardCoverPhoto.width

                binding.ivCoverPhoto.layoutParams.height = (picWidth * 0.5625f).toInt()

                val obs = binding.cardCoverPhoto.viewTreeObserver
                obs?.removeOnGlobalLayoutListener(this)

                // Uses the same formula as onCreateView: a quarter of the width after subtracting
                // 16 times the truncated density, with the add icon at 60% of that.
                val ivSize: Int = (picWidth - (16 * context.resources.displayMetrics.density.toInt())) / 4
                val lp = binding.ivCoverAdd.layoutParams as ConstraintLayout.LayoutParams?
                lp?.width = (ivSize * 0.6).toInt()
                lp?.height = (ivSize * 0.6).toInt()
                binding.ivCoverAdd.layoutParams = lp
            }
        })
        binding.layoutAlbum.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val lp = binding.ivPhoto0.layoutParams
                val ivSize: Int
                ivSize = (binding.layoutAlbum.width - 16 * context.resources.displayMetrics.density.toInt()) / 4
                lp?.height = ivSize
                lp?.width = ivSize
                binding.ivPhoto0.layoutParams = lp
                binding.ivPhoto1.layoutParams = lp
                binding.ivPhoto2.layoutParams = lp
                val lpRl = binding.ivPhoto3.layoutParams as RelativeLayout.LayoutParams?
                if (lp != null && lpRl != null) {
                    lpRl.width = lp.width
                    lpRl.height = lp.height
                }
                binding.ivPhoto3.layoutParams = lpRl
                val lpAddPhoto = binding.ivAddPhoto.layoutParams as RelativeLayout.LayoutParams?
                lpAddPhoto?.width = (ivSize * 0.6).toInt()
                lpAddPhoto?.height = (ivSize * 0.6).toInt()
                binding.ivAddPhoto.layoutParams = lpAddPhoto
                val obs = binding.layoutAlbum.viewTreeObserver
                obs?.removeOnGlobalLayoutListener(this)
            }
        })
        binding.layoutVideos.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val lp = binding.ivVideo0.layoutParams
                val ivSize: Int
                ivSize = (binding.layoutVideos.width - 16 * context.resources.displayMetrics.density.toInt()) / 4
                lp?.height = ivSize
                lp?.width = ivSize
                binding.ivVideo0.layoutParams = lp
                binding.ivVideo1.layoutParams = lp
                binding.ivVideo2.layoutParams = lp
                binding.ivVideo3.layoutParams = lp
                var lpOvRl = binding.ivVideoPlay0.layoutParams as RelativeLayout.LayoutParams?
                lpOvRl?.width = (ivSize * 0.6).toInt()
                lpOvRl?.height = (ivSize * 0.6).toInt()
                binding.ivVideoPlay0.layoutParams = lpOvRl
                lpOvRl = binding.ivVideoPlay1.layoutParams as RelativeLayout.LayoutParams?
                lpOvRl?.width = (ivSize * 0.6).toInt()
                lpOvRl?.height = (ivSize * 0.6).toInt()
                binding.ivVideoPlay1.layoutParams = lpOvRl
                lpOvRl = binding.ivVideoPlay2.layoutParams as RelativeLayout.LayoutParams?
                lpOvRl?.width = (ivSize * 0.6).toInt()
                lpOvRl?.height = (ivSize * 0.6).toInt()
                binding.ivVideoPlay2.layoutParams = lpOvRl
                lpOvRl = binding.ivVideoPlay3.layoutParams as RelativeLayout.LayoutParams?
                lpOvRl?.width = (ivSize * 0.6).toInt()
                lpOvRl?.height = (ivSize * 0.6).toInt()
                binding.ivVideoPlay3.layoutParams = lpOvRl
                val obs = binding.layoutVideos.viewTreeObserver
                obs?.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Called when a transcoded video upload finishes. It flags Globals.REFRESH_MORE and refetches
     * with updateMediaOnly set to true.
     */
    override fun videoUploadComplete() {
        Globals.REFRESH_MORE = true
        getMemberProfile(true)
    }

    /**
     * Rebuilds the three option lists, then refetches the full profile rather than only the media.
     */
    fun refreshScreen() {
        createFilters()
        getMemberProfile(false)
    }

    /**
     * Returns true when the profile is not new, or when nothing required is missing. Example: with
     * newProfile true, require 2 and no index photo, requireUpdate is true, so this returns false.
     */
    fun handleBackPressed(): Boolean {
        return !newProfile || !requireUpdate()
    }

    /**
     * Uses the ProfileRequire values. 2 or 3 demands an index photo, and 1 or 3 demands a
     * description of at least 30 characters. Example: require 3 with a photo and a 12-character
     * description returns true.
     */
    private fun requireUpdate(): Boolean {
        if ((profile.require == 3 || profile.require == 2) && profile.indexPhoto.isEmpty()) return true
        return if ((profile.require == 3 || profile.require == 1) && profile.details.desc.length < 30) true else false
    }

    private fun createFilters() {
        callsFromList = (CallsFromFilterList()).createList(context)
        interestsList = (InterestsFilterList()).createList(context)
        personalityList = (PersonalityFilterList()).createList(context)
    }

    fun getMemberProfile(updateMediaOnly: Boolean) {
        // Loads the editable profile. On status 1, storeData merges the response into profile
        // (updateMediaOnly is passed through), the model is published to the view model, every
        // section is redrawn, and the progress bar gives way to the scroll view. Any other status
        // leaves the loading state unchanged.
        getProfileRequest = VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.GET, "user/profile/edit", null, false, true, object : VolleyResponseHandler() {
            public override fun onResponse(status: Int, response: JSONObject, dataArray: JSONArray, errors: JSONObject?) {
                super.onResponse(status, response, dataArray, errors)
                if (_binding == null) return
                if (status == 1) {
                    profile.storeData(response, updateMediaOnly, context)
                    updateProfileViewModel.profile = profile
                    updateActivityViews()
                    binding.progressBar.visibility = View.GONE
                    binding.svEditProfile.visibility = View.VISIBLE
                    activity?.invalidateOptionsMenu()
                }
            }
        })
    }

    /**
     * Redraws every section from the fetched profile. It then dismisses the "updating profile"
     * dialog that postPhoto shows before refetching.
     */
    private fun updateActivityViews() {
        if (_binding == null) return
        if (imageLoader != null && profile.indexPhoto.isNotEmpty()) {
            imageLoader!!.get(Utilities.getIndexThumb(profile.indexPhoto), ImageLoader.getImageListener(binding.ivIndexPhoto, R.drawable.no_photo_lg, R.drawable.no_photo_lg))
        } else {
            binding.ivIndexPhoto.setImageResource(R.drawable.no_photo_lg)
        }
        updateRequiredIndexViews()
        updateCoverPhoto()
        updateProfileBasicViews()
        updateProfilePhotosViews()
        updateProfileVideoViews()
        updateProfileIntroViews()
        updateProfileAboutViews()
        updateProfileTravelViews()
        updatePersonalityViews()
        updateInterestsViews()
        updateProfileOptionsViews()
        updateProfileGoalsViews()
        updateProfileSocialViews()
        activity?.invalidateOptionsMenu()

        updateProfileDialog?.dismiss()
        updateProfileDialog = null
    }

    /**
     * Colours the profile photo card, its outline and its button red when require is 2 or 3 and no
     * index photo is set. Otherwise it restores the normal colours.
     */
    private fun updateRequiredIndexViews() {
        if (_binding == null) return
        if ((profile.require == 3 || profile.require == 2) && profile.indexPhoto.isEmpty()) {
            binding.ivIndexPhoto.strokeColor = ColorStateList.valueOf(Color.RED)
            binding.cardProfilePhoto.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.profileCardAlert))
            binding.btnEditProfilePhoto.setTextColor(Color.RED)
        } else {
            binding.ivIndexPhoto.strokeColor = ColorStateList.valueOf(Color.TRANSPARENT)
            binding.cardProfilePhoto.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.cardBackground))
            binding.btnEditProfilePhoto.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent))
        }
    }

    /**
     * Chooses the branch by auth.coverPhoto but loads profile.details.coverPhoto. Without a cover,
     * it shows the index thumbnail blurred with Utilities.fastblur. The placeholder is used
     * instead when there is no index photo, when the blur throws IllegalArgumentException, or when
     * loading fails. The add icon ends up invisible in every branch.
     */
    private fun updateCoverPhoto() {
        if (_binding == null) return
        if (auth.coverPhoto.isEmpty()) {
            if (auth.indexPhoto.isNotEmpty()) {
                // The listener writes through _binding?, so a response that arrives after the view
                // is gone is ignored.
                BiggerCitySingleton.getInstance(getContext()).imageLoader.get(Utilities.getIndexThumb(auth.indexPhoto), "", object : ImageLoader.ImageListener {
                    public override fun onResponse(response: ImageLoader.ImageContainer, isImmediate: Boolean) {
                        if (response.bitmap != null) {
                            val bm = response.bitmap!!
                            try {
                                _binding?.ivCoverPhoto?.setImageBitmap(Utilities.fastblur(bm, 1f, 55))
                            } catch (e: IllegalArgumentException) {
                                _binding?.ivCoverPhoto?.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cover_placeholder))
                            }
                        }
                    }

                    public override fun onErrorResponse(error: VolleyError) {
                        _binding?.ivCoverPhoto?.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cover_placeholder))
                    }
                })
            } else {
                binding.ivCoverPhoto.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cover_placeholder))
            }
            binding.ivCoverAdd.visibility = View.INVISIBLE
        } else {
            if (imageLoader != null && profile.details.coverPhoto.isNotEmpty()) {
                binding.ivCoverAdd.visibility = View.INVISIBLE
                imageLoader!!.get(VolleyRestClient.mediaUrl("pub/cover/") + profile.details.coverPhoto, ImageLoader.getImageListener(binding.ivCoverPhoto, R.drawable.cover_placeholder, R.drawable.cover_placeholder))
            } else {
                binding.ivCoverPhoto.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.cover_placeholder))
                binding.ivCoverAdd.visibility = View.INVISIBLE
            }
        }
    }

    private fun updateRequiredViews() {
        // Runs after updateProfileIntroViews has stripped HTML, so the length checked is that of
        // the stripped text. A description that drops below 30 characters after stripping is still
        // flagged.
        if ((profile.require == 1 || profile.require == 3) && (profile.details.desc.isEmpty() || profile.details.desc.length < 30)) {
            binding.cardIntro.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.profileCardAlert))
            binding.btnEditIntro.setTextColor(Color.RED)
            binding.tvDesc.setTextColor(Color.RED)
        } else {
            binding.cardIntro.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.cardBackground))
            binding.btnEditIntro.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent))
            binding.tvDesc.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryText))
        }
    }

    fun updateProfileBasicViews(){
        if(_binding == null) return

        // identAs is a string resource name resolved at run time. When it is empty, only the
        // formatted age is shown, without the " • " separator.
        binding.tvUsername.text = updateProfileViewModel.profile.username

        //age and identity
        val ageFormat = String.format(Utilities.getLocalizedString(getContext(), R.string.age_mask), updateProfileViewModel.profile.stats.age)
        val identAsStr = if (updateProfileViewModel.profile.stats.identAs.isEmpty()) "" else " \u2022 " + Utilities.getLocalizedString(
            getContext(),
            getContext().resources.getIdentifier(updateProfileViewModel.profile.stats.identAs, "string", getContext().packageName)
        )
        binding.tvAgeIdentAs.text = ageFormat + identAsStr

        //location
        binding.tvLocation.text = hometownDisplayName
    }

    /**
     * Fills four tiles from profile.details.photos in order. A missing entry, an empty filename or
     * a null loader shows the placeholder. Each photo's token is passed to ImageLoader.get along
     * with its URL.
     */
    private fun updateProfilePhotosViews(){
        if(_binding == null) return

        val ivPhotos = arrayOf(binding.ivPhoto0, binding.ivPhoto1, binding.ivPhoto2, binding.ivPhoto3)

        for(p in 0..3){
            val loader: ImageLoader? = imageLoader
            if(profile.details.photos.isNotEmpty() && p < profile.details.photos.size){
                if(profile.details.photos[p].filename.isNotEmpty() && loader != null){
                    loader.get(
                        Utilities.getPhoto(VolleyRestClient.mediaUrl("prot/members/"), profile.details.photos[p].filename),
                        profile.details.photos[p].token,
                        ImageLoader.getImageListener(ivPhotos[p], R.drawable.no_photo_lg, R.drawable.no_photo_lg)
                    )

                }else{
                    ivPhotos[p].setImageResource(R.drawable.no_photo_lg)
                }
            }else{
                ivPhotos[p].setImageResource(R.drawable.no_photo_lg)
            }
        }
    }
    /**
     * Draws four slots. A ready video shows its thumbnail with a play icon, except slot 3, which
     * gets the add icon because tapping ivVideoPlay3 opens the upload popup. Any other status
     * shows the placeholder, with an alert icon and error colour when rejected and a processing
     * icon otherwise. With no imageLoader, a ready video gets that same non-ready styling. Empty
     * slots show the placeholder with the normal overlay.
     */
    private fun updateProfileVideoViews(){
        val ivVideos = arrayOf(binding.ivVideo0, binding.ivVideo1, binding.ivVideo2, binding.ivVideo3)
        val ivPlayIcons = arrayOf(binding.ivVideoPlay0, binding.ivVideoPlay1, binding.ivVideoPlay2, binding.ivVideoPlay3)
        val ivOverlays = arrayOf(binding.videoOverlay0, binding.videoOverlay1, binding.videoOverlay2, binding.videoOverlay3)

        for(v in 0..3){
            if(profile.details.videos.isNotEmpty() && v < profile.details.videos.size){
                // status 20 = ready to play
                if(profile.details.videos[v].statusId == 20){

                    val loader: ImageLoader? = imageLoader
                    if(loader !=null){
                        loader.get(
                            VolleyRestClient.mediaUrl("prot/videos/mthumbs/${profile.details.videos[v].filename}"),
                            profile.details.videos[v].token,
                            ImageLoader.getImageListener(ivVideos[v], R.drawable.no_photo_lg, R.drawable.no_photo_lg)
                        )
                        if(v == 3){
                            ivPlayIcons[v].setImageResource(R.drawable.ic_add)
                        }else{
                            ivPlayIcons[v].setImageResource(R.drawable.ic_play)
                        }
                        // Context.getColor exists from API 23, and older devices use the
                        // deprecated Resources.getColor.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ivOverlays[v].setBackgroundColor(getContext().getColor(R.color.colorCitizenFilter))
                        } else {
                            @Suppress("DEPRECATION")
                            ivOverlays[v].setBackgroundColor(resources.getColor(R.color.colorCitizenFilter))
                        }

                    }else{
                        ivVideos[v].setImageResource(R.drawable.no_photo_lg)

                        val bgColor: Int
                        // status 30 = rejected
                        if(profile.details.videos[v].statusId == 30){
                            ivPlayIcons[v].setImageResource(R.drawable.ic_alert)
                            bgColor = R.color.videoError
                        }else{
                            ivPlayIcons[v].setImageResource(R.drawable.ic_processing)
                            bgColor = R.color.videoProcessing
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ivOverlays[v].setBackgroundColor(getContext().getColor(bgColor))
                        } else {
                            @Suppress("DEPRECATION")
                            ivOverlays[v].setBackgroundColor(resources.getColor(bgColor))
                        }

                    }

                }else{
                    //Video processing or rejected
                    ivVideos[v].setImageResource(R.drawable.no_photo_lg)

                    val bgColor: Int
                    if(profile.details.videos[v].statusId == 30){
                        ivPlayIcons[v].setImageResource(R.drawable.ic_alert)
                        bgColor = R.color.videoError
                    }else{
                        ivPlayIcons[v].setImageResource(R.drawable.ic_processing)
                        bgColor = R.color.videoProcessing
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ivOverlays[v].setBackgroundColor(getContext().getColor(bgColor))
                    } else {
                        @Suppress("DEPRECATION")
                        ivOverlays[v].setBackgroundColor(resources.getColor(bgColor))
                    }

                }
            }else{
                ivVideos[v].setImageResource(R.drawable.no_photo_lg)

                if(v == 3){
                    ivPlayIcons[v].setImageResource(R.drawable.ic_add)
                }else{
                    ivPlayIcons[v].setImageResource(R.drawable.ic_play)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ivOverlays[v].setBackgroundColor(getContext().getColor(R.color.colorCitizenFilter))
                } else {
                    @Suppress("DEPRECATION")
                    ivOverlays[v].setBackgroundColor(resources.getColor(R.color.colorCitizenFilter))
                }
            }
        }

    }
    /**
     * Strips HTML from the headline and description and writes the results back into the model, so
     * later reads and the preview see plain text. Empty values show localized placeholders, and
     * the intro card's required state is refreshed last.
     */
    fun updateProfileIntroViews(){
        if(_binding == null) return

        //show headline
        updateProfileViewModel.profile.details.headline = Utilities.stripHtml(updateProfileViewModel.profile.details.headline)
        if (updateProfileViewModel.profile.details.headline.isEmpty()) {
            binding.tvHeadline.text = Utilities.getLocalizedString(getContext(), R.string.about_me)
        } else {
            binding.tvHeadline.text = updateProfileViewModel.profile.details.headline
        }

        //show description
        updateProfileViewModel.profile.details.desc = Utilities.stripHtml(updateProfileViewModel.profile.details.desc)
        if (updateProfileViewModel.profile.details.desc.isEmpty()) {
            binding.tvDesc.text = Utilities.getLocalizedString(getContext(), R.string.intro)
        } else {
            binding.tvDesc.text = updateProfileViewModel.profile.details.desc
        }

        updateRequiredViews()
    }
    /**
     * Most rows are a code, or '|'-joined codes, turned into text by
     * Utilities.getProfileItemsString.
     */
    fun updateProfileAboutViews(){
        if(_binding == null) return

        //languages
        binding.tvLanguages.text = Utilities.getProfileItemsString(
            getContext(),
            updateProfileViewModel.profile.stats.langs,
            true
        )

        //status
        binding.tvStatus.text = Utilities.getProfileItemsString(
            getContext(),
            updateProfileViewModel.profile.stats.status.toString(),
            true
        )

        //role
        binding.tvRole.text = Utilities.getProfileItemsString(
            getContext(),
            updateProfileViewModel.profile.details.role.toString(),
            true
        )

        //Height
        val heightSb = StringBuilder()
        // Unit 0 gives ft/in with pounds, 2 gives cm with kg, and 1 gives ft/in with stones. Any
        // other value gives cm with stones. Weight text always follows the height after " • ".
        val unit = Utilities.getUnits(auth.units, getContext())
        when(unit){
            0, 1 -> {
                val heightFtIn = Utilities.getHeightFtIn(updateProfileViewModel.profile.details.heightIn)
                heightSb.append(heightFtIn)
            }
            else -> { //metric
                val heightCm = Utilities.getHeightCm(updateProfileViewModel.profile.details.heightIn)
                val heightCmFormat = String.format(Utilities.getLocalizedString(getContext(), R.string.height_mask_si), heightCm)
                heightSb.append(heightCmFormat)
            }
        }

        //weight
        when(unit){
            0 -> {
                val weightEnFormat = String.format(Utilities.getLocalizedString(getContext(), R.string.weight_mask_en), updateProfileViewModel.profile.details.weightLbs.toInt())
                heightSb.append(" \u2022 $weightEnFormat")
            }
            2 -> {
                val weightKg = Utilities.getWeightKg(updateProfileViewModel.profile.details.weightLbs)
                val weightKgFormat = String.format(Utilities.getLocalizedString(getContext(), R.string.weight_mask_si), weightKg)
                heightSb.append(" \u2022 $weightKgFormat")
            }
            else -> {
                val stones = Utilities.getWeightStones(getContext(), updateProfileViewModel.profile.details.weightLbs)
                heightSb.append(" \u2022 $stones")
            }
        }

        //build
        if (updateProfileViewModel.profile.details.build != 0){
            val buildStr = Utilities.getProfileItemsString(
                getContext(),
                updateProfileViewModel.profile.details.build.toString(),
                true
            )
            heightSb.append(" \u2022 $buildStr")
        }
        binding.tvBuild.text = heightSb.toString()

        //Ethnicity
        binding.tvEthnicity.text = Utilities.getProfileItemsString(
            getContext(),
            updateProfileViewModel.profile.details.ethnicity.toString(),
            true
        )

        //EyeColor
        binding.tvEyeColor.text = Utilities.getProfileItemsString(
            getContext(),
            updateProfileViewModel.profile.details.eyes.toString(),
            true
        )

        //Hair
        val hairSb = StringBuilder()
        // Hair and facial hair are joined with " • " when both are set, and the P0 string is shown
        // when neither is. Facial hair goes through this class's getProfileItemsString and reads
        // the profile field, not the view model.
        if(updateProfileViewModel.profile.details.hair != 0){
            val hairStr = Utilities.getProfileItemsString(
                getContext(),
                updateProfileViewModel.profile.details.hair.toString(),
                true
            )
            hairSb.append(hairStr)
        }
        if(updateProfileViewModel.profile.details.facialHair != 0){
            if(hairSb.isNotEmpty()){
                hairSb.append(" \u2022 ")
            }
            val facialHairStr = getProfileItemsString(profile.details.facialHair.toString())
            hairSb.append(facialHairStr)
        }
        binding.tvHair.text = hairSb.ifEmpty { Utilities.getLocalizedString(getContext(), R.string.P0) }

        //BodyHair
        binding.tvBodyHair.text = Utilities.getProfileItemsString(
            getContext(),
            updateProfileViewModel.profile.details.bodyHair.toString(),
            true
        )

        //smoking
        binding.tvSmoking.text = Utilities.getProfileItemsString(
            getContext(),
            updateProfileViewModel.profile.details.smoking.toString(),
            true
        )

        //drinking
        binding.tvDrinking.text = Utilities.getProfileItemsString(
            getContext(),
            updateProfileViewModel.profile.details.drinking.toString(),
            true
        )

        //joined
        val registeredOn: String
        if (updateProfileViewModel.profile.regAge == 0) { //0 = today
            registeredOn = Utilities.getLocalizedString(
                getContext(),
                R.string.today
            )
        } else if (updateProfileViewModel.profile.regAge == 1) { //1 = day ago
            registeredOn = Utilities.getLocalizedString(
                getContext(),
                R.string.day_ago
            )
        } else if (updateProfileViewModel.profile.regAge < 7) { //2-6 = week ago
            registeredOn = Utilities.getLocalizedString(
                getContext(),
                R.string.week_ago
            )
        } else if (updateProfileViewModel.profile.regAge < 30) { //7-29 = X weeks ago
            // Integer division: a regAge of 20 days gives 2 weeks.
            val weeks = updateProfileViewModel.profile.regAge / 7
            registeredOn = String.format(
                Utilities.getLocalizedString(getContext(), R.string.weeks_ago_mask),
                weeks
            )
        } else if (updateProfileViewModel.profile.regAge < 60) { //30-59 = month ago
            registeredOn = Utilities.getLocalizedString(
                getContext(),
                R.string.month_ago
            )
        } else if (updateProfileViewModel.profile.regAge < 365) { //60-364 = X months ago
            // A regAge of 100 days gives 100 / 30 = 3 months.
            val months = updateProfileViewModel.profile.regAge / 30
            registeredOn = String.format(
                Utilities.getLocalizedString(getContext(), R.string.months_ago_mask),
                months
            )
        } else if (updateProfileViewModel.profile.regAge < 730) { //365-729 = over year
            registeredOn = Utilities.getLocalizedString(
                getContext(),
                R.string.over_year_ago
            )
        } else { //730+ = X years ago
            // A regAge of 800 days gives 800 / 365 = 2 years.
            val years = updateProfileViewModel.profile.regAge / 365
            registeredOn = String.format(
                Utilities.getLocalizedString(getContext(), R.string.years_ago_mask),
                years
            )
        }
        binding.tvJoined.text = registeredOn
    }

    private fun updateProfileTravelViews(){

        // The adapter is created once from the view model's travel list, and later calls only
        // refresh visibility. Changes must therefore go through the adapter, via appendPlan or
        // removeItem, to be shown.
        if(travelAdapter == null){
            travelAdapter = TravelListAdapter(getContext(), updateProfileViewModel.profile.details.travel, this, true)
            binding.recyclerTravel.adapter = travelAdapter
        }

        val nPlans = if(travelAdapter!= null) travelAdapter!!.itemCount else 0
        binding.recyclerTravel.visibility = if(nPlans > 0) View.VISIBLE else View.GONE

        // member levels below 20 need an upgrade to publish travel plans
        if(auth.memberLevel < 20 && nPlans > 0){

            if(binding.cardPremiumPublish.visibility != View.VISIBLE){
                binding.cardPremiumPublish.visibility = View.VISIBLE
            }

            // The click listener is reassigned on every call and opens the upgrade screen through
            // the parent.
            binding.cardPremiumPublish.setOnClickListener{
                if(iUpdateProfileFragment != null){
                    iUpdateProfileFragment!!.openUpgradeFragment()
                }
            }
        }else{
            binding.cardPremiumPublish.visibility = View.GONE
        }
    }
    /**
     * Uses the adapter when one exists. Otherwise the plan is added to the model list, so the
     * adapter created by the next update includes it.
     */
    fun addTravelPlan(travelPlanModel: TravelPlanModel){
        if(travelAdapter != null){
            travelAdapter?.appendPlan(travelPlanModel)
        }else{
            updateProfileViewModel.profile.details.travel.add(travelPlanModel)
        }
        updateProfileTravelViews()
    }

    /**
     * Personality is stored as '|'-separated ids. "-1" is normalised to "0" in the model, and "0"
     * hides the group. Each id becomes a chip labelled from string resource "P<id>". Example:
     * "4|9" gives two chips, from P4 and P9.
     */
    private fun updatePersonalityViews(){
        if(_binding == null) return

        binding.chipGroupPersonality.removeAllViews()

        if(updateProfileViewModel.profile.details.personality == "-1") updateProfileViewModel.profile.details.personality = "0"
        if(updateProfileViewModel.profile.details.personality == "0"){
            binding.chipGroupPersonality.visibility = View.GONE
        }else{
            binding.chipGroupPersonality.visibility = View.VISIBLE

            val persIds = updateProfileViewModel.profile.details.personality.split("|")

            for (persId in persIds) {
                val chip = Chip(getContext()).apply { setChipDrawable(ChipDrawable.createFromAttributes(getContext(), null, 0, R.style.BcpiChipAction)) }
                val resStrID = getContext().resources.getIdentifier(
                    "P$persId",
                    "string",
                    getContext().packageName
                )
                chip.text = Utilities.getLocalizedString(getContext(), resStrID)
                chip.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryText))
                binding.chipGroupPersonality.addView(chip)
            }
        }
    }
    /**
     * Follows the same format and rules as personality, but reads details.interests.
     */
    private fun updateInterestsViews(){
        if(_binding == null) return

        binding.chipGroupInterests.removeAllViews()

        if(updateProfileViewModel.profile.details.interests == "-1") updateProfileViewModel.profile.details.interests = "0"
        if(updateProfileViewModel.profile.details.interests == "0"){
            binding.chipGroupInterests.visibility = View.GONE
        }else{
            binding.chipGroupInterests.visibility = View.VISIBLE

            val intIds = updateProfileViewModel.profile.details.interests.split("|")

            for (intId in intIds) {
                val chip = Chip(getContext()).apply { setChipDrawable(ChipDrawable.createFromAttributes(getContext(), null, 0, R.style.BcpiChipAction)) }
                val resStrID = getContext().resources.getIdentifier(
                    "P$intId",
                    "string",
                    getContext().packageName
                )
                chip.text = Utilities.getLocalizedString(getContext(), resStrID)
                chip.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryText))
                binding.chipGroupInterests.addView(chip)
            }
        }
    }

    fun updateProfileOptionsViews() {
        if(null == _binding) return
        // The label is the title of the callsFromList entry whose itemId equals talkSetupId as
        // text. It is empty when no entry matches.
        val callsSetupTitle = callsFromList.filter { it?.itemId == updateProfileViewModel.profile?.talkSetupId.toString() }.firstOrNull()?.title ?: ""
        binding.tvCalls.text = callsSetupTitle
        binding.tvFlirts.text = if (updateProfileViewModel.profile?.allowFlirts == true) {
            Utilities.getLocalizedString(context, R.string.enabled)
        } else {
            Utilities.getLocalizedString(context, R.string.disabled)
        }
        binding.tvGifts.text = if (updateProfileViewModel.profile?.allowGifts == true) {
            Utilities.getLocalizedString(context, R.string.enabled)
        } else {
            Utilities.getLocalizedString(context, R.string.disabled)
        }
        binding.tvNoCaptures.text = if (updateProfileViewModel.profile?.noCaptures == true) {
            Utilities.getLocalizedString(context, R.string.enabled)
        } else {
            Utilities.getLocalizedString(context, R.string.disabled)
        }
    }

    fun updateProfileGoalsViews() {
        if(null == _binding) return
        // auth.goals is updated from gStatusId on every redraw. 0 marks the card as needing
        // attention and hides all goal details. 2 shows only the opt-out card. Any other value
        // shows the look-for, interested-in and contacts rows.
        auth.goals = updateProfileViewModel.profile?.details?.gStatusId != 0
        if (updateProfileViewModel.profile?.details?.gStatusId == 0) {
            binding.cardGoals.setCardBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.profileCardAlert
                )
            )
            binding.btnEditGoals.setTextColor(Color.RED)
            binding.tvGoalsTitle.setTextColor(Color.RED)
            binding.tvGoalsTitle.text = Utilities.getLocalizedString(
                context,
                R.string.goals
            )
            binding.cardOptOut.visibility = View.GONE
            binding.chipGroupLookFor.visibility = View.GONE
            binding.tvInterestedInTitle.visibility = View.GONE
            binding.chipGroupInterestedIn.visibility = View.GONE
            binding.tvContactsTitle.visibility = View.GONE
            binding.chipGroupContacts.visibility = View.GONE
        } else {
            binding.cardGoals.setCardBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.cardBackground
                )
            )
            binding.btnEditGoals.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorAccent
                )
            )
            binding.tvGoalsTitle.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorPrimaryText
                )
            )
            binding.tvGoalsTitle.text = Utilities.getLocalizedString(
                context,
                R.string.looking_for
            )
            binding.cardOptOut.visibility = View.GONE
            if (updateProfileViewModel.profile?.details?.gStatusId == 2) {
                binding.cardOptOut.visibility = View.VISIBLE
                binding.chipGroupLookFor.visibility = View.GONE
                binding.tvInterestedInTitle.visibility = View.GONE
                binding.chipGroupInterestedIn.visibility = View.GONE
                binding.tvContactsTitle.visibility = View.GONE
                binding.chipGroupContacts.visibility = View.GONE
            } else {
                updateProfileLookFor()
                updateProfileInterestedIn()
                updateProfileContacts()
            }
        }
    }

    fun updateProfileSocialViews() {
        if(null == _binding) return
        // The chips are rebuilt from scratch. Each chip's tag is its index in the social list,
        // which the close and click handlers use to find the link.
        binding.chipGroupSocial.removeAllViews()
        if (updateProfileViewModel.profile?.details?.social?.isEmpty() == true) {
            binding.chipGroupSocial.visibility = View.GONE
            binding.cardPremiumPublishSocial.visibility = View.GONE
        } else {
            binding.chipGroupSocial.visibility = View.VISIBLE
            // Shown for members below level 20. Its click listener is attached only when the card
            // becomes visible here, not on every redraw.
            if (auth.memberLevel < 20 && binding.cardPremiumPublishSocial.visibility != View.VISIBLE) {
                binding.cardPremiumPublishSocial.visibility = View.VISIBLE
                binding.cardPremiumPublishSocial.setOnClickListener { iUpdateProfileFragment?.openUpgradeFragment() }
            }
            updateProfileViewModel.profile?.details?.social?.withIndex()?.forEach { (pos, social) ->
                val chip = Chip(context).apply { setChipDrawable(ChipDrawable.createFromAttributes(context, null, 0, R.style.BcpiChipAddSocial)) }
                chip.tag = pos
                // A link without a URL (empty, or the literal text "null") is labelled "name:
                // accountId" and opens nothing when tapped.
                chip.text = if (social.url.isEmpty() || social.url == "null") {
                    social.name + ": " + social.accountId
                } else {
                    social.name
                }
                chip.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimaryText
                    )
                )
                // Falls back to the first icon when platformId is at or past the end of
                // Utilities.socialIcon.
                var iconId = Utilities.socialIcon[0]
                if (social.platformId < Utilities.socialIcon.size) {
                    iconId = Utilities.socialIcon[social.platformId]
                }
                chip.iconStartPadding = Utilities.dpToPx(8).toFloat()
                chip.chipIconSize = Utilities.dpToPx(24).toFloat()
                chip.setChipIconResource(iconId)
                chip.chipIcon?.setTint(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimaryText
                    )
                )
                chip.setCloseIconResource(R.drawable.ic_fab_delete)
                chip.closeIconEndPadding = Utilities.dpToPx(8).toFloat()
                chip.closeIconSize = Utilities.dpToPx(24).toFloat()
                chip.closeIcon?.setTint(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimaryText
                    )
                )
                chip.isCloseIconVisible = true
                binding.chipGroupSocial.addView(chip)
                chip.setOnCloseIconClickListener {
                    val tag: Any?
                    tag = it.tag
                    if (tag is Int) {
                        displayConfirmDeleteSocial(tag)
                    }
                }
                chip.setOnClickListener { v ->
                    val tag: Any?
                    tag = v.tag
                    // The index is checked against the current list before the URL is read, so a
                    // tag outside the list does nothing.
                    if (tag is Int && tag < profile.details.social.size && profile.details.social.get(
                            tag
                        ).url.isNotEmpty() && profile.details.social.get(
                            tag
                        ).url != "null"
                    ) {
                        openUrl(profile.details.social.get(tag).url)
                    }
                }
            }
        }
    }

    /**
     * Captures the link object rather than its index, so the delete request and the later removal
     * act on that object even if the list changes while the dialog is open. An out-of-range index
     * shows nothing.
     */
    private fun displayConfirmDeleteSocial(index: Int) {
        if (index < profile.details.social.size) {
            val social = profile.details.social.get(index)
            val builder =
                MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            builder
                .setTitle(social.name)
                .setMessage(
                    Utilities.getLocalizedString(
                        context,
                        R.string.social_delete_confirm
                    )
                )
                .setPositiveButton(R.string.and_yes) { dialogInterface, _ ->
                    onDeleteSocial(
                        social
                    )
                    dialogInterface.dismiss()
                }
                .setNegativeButton(R.string.and_no) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
            val alertDialog = builder.create()
            alertDialog.setCanceledOnTouchOutside(false)
            alertDialog.show()
        }
    }

    /**
     * Sends a DELETE for the link id. On status 1 it removes that object from the list, if
     * present, and rebuilds the chips. The rebuild returns early if the view is gone.
     */
    private fun onDeleteSocial(socialLinkModel: SocialLinkModel) {
        val link = "user/profile/edit/social/" + socialLinkModel.linkId
        // This same call also comes before the video delete and the photo upload requests in this
        // class.
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(
            context, VolleyRestClient.RequestMethod.DELETE, link, null, false, true, object :
                VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    param: JSONObject?
                ) {
                    super.onResponse(status, jsonObject, jsonArray, param)
                    if (status == 1) {
                        if (profile.details.social.contains(
                                socialLinkModel
                            )
                        ) {
                            profile.details.social.remove(
                                socialLinkModel
                            )
                        }
                        updateProfileSocialViews()
                    }
                }
            }
        )
    }

    /**
     * Starts an ACTION_VIEW intent for the URL through the host activity. Nothing is started when
     * the fragment has no activity.
     */
    private fun openUrl(url: String) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            activity?.startActivity(intent)
    }

    private fun updateProfileLookFor() {
        // Splits gSeeking on '|' and adds one chip per entry, with "0" shown as the "anything"
        // option.
        binding.chipGroupLookFor.visibility = View.VISIBLE
        binding.chipGroupLookFor.removeAllViews()
        val gSeeking = updateProfileViewModel.profile.details.gSeeking.split("|").toTypedArray()
        for (i in gSeeking.indices) {
            val chip = Chip(context).apply { setChipDrawable(ChipDrawable.createFromAttributes(context, null, 0, R.style.BcpiChipAction)) }
            chip.text = if (gSeeking[i] == "0") {
                Utilities.getLocalizedString(
                    context,
                    R.string.opt_anything
                )
            } else {
                // Seeking ids map to string resources named "P<id>"
                Utilities.getLocalizedString(context, context.resources.getIdentifier(
                    "P" + gSeeking[i], "string", context.packageName))
            }
            chip.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorPrimaryText
                )
            )
            binding.chipGroupLookFor.addView(chip)
        }
    }

    /**
     * Builds an ordered list of labels, then turns it into chips. Community tags come first, or
     * "anyone" for "0". Then, when the age or build filters differ from the defaults, an arrow
     * marker, the age range and one chip per build id follow. Example: tags "3|5", ages 25 to 40
     * and builds "0" give chips P3, P5, an arrow, then the age-range text for 25 and 40.
     */
    private fun updateProfileInterestedIn() {
        binding.tvInterestedInTitle.visibility = View.VISIBLE
        binding.chipGroupInterestedIn.visibility = View.VISIBLE
        binding.chipGroupInterestedIn.removeAllViews()
        interestedInArray = ArrayList()
        val gComTags = updateProfileViewModel.profile?.details?.gComTags?.split("|")?.toTypedArray()
        if (gComTags?.isEmpty() == true || updateProfileViewModel.profile?.details?.gComTags == "0") {
            val interestedInModel = InterestedInModel()
            interestedInModel.interestedInString =
                Utilities.getLocalizedString(context, R.string.opt_anyone)
            interestedInArray.add(interestedInModel)
        } else {
            gComTags?.forEach {
                val interestedInModel = InterestedInModel()
                interestedInModel.interestedInString = Utilities.getLocalizedString(
                    context,
                    context.resources.getIdentifier("P$it", "string", context.packageName)
                )
                interestedInArray.add(interestedInModel)
            }
        }
        updateProfileViewModel.profile?.details?.let { details ->
            // An arrow chip separates the tags from the age and build filters
            if(18 != details.gAgeMin || 99 != details.gAgeMax || (0 != details.gBuilds.length && "0" != details.gBuilds)) {
                val interestedInModel = InterestedInModel()
                interestedInModel.displayArrow = true
                interestedInArray.add(interestedInModel)
            }
            // The age defaults are 18 to 99. The range chip appears when either bound differs, for
            // example 18 to 50.
            if(18 != details.gAgeMin || 99 != details.gAgeMax) {
                val interestedInModel = InterestedInModel()
                val ageRange = String.format(Utilities.getLocalizedString(context, R.string.age_range_mask), details.gAgeMin, details.gAgeMax)
                interestedInModel.interestedInString = ageRange
                interestedInArray.add(interestedInModel)
            }
            val gBuilds = details.gBuilds.split("|").toTypedArray()
            if(gBuilds.isNotEmpty() && "0" != details.gBuilds) {
                gBuilds.forEach { build ->
                    val interestedInModel = InterestedInModel()
                    interestedInModel.interestedInString = Utilities.getLocalizedString(context, context.resources.getIdentifier(
                        "P$build", "string", context.packageName))
                    interestedInArray.add(interestedInModel)
                }
            }
        }
        // Arrow entries become icon-only chips with a transparent background and zero text
        // padding. The other entries show their label.
        interestedInArray.forEachIndexed { index, interestedInModel ->
            if(interestedInModel.displayArrow) {
                val chip = Chip(context).apply { setChipDrawable(ChipDrawable.createFromAttributes(context, null, 0, R.style.BcpiChipAction)) }
                chip.text = null
                chip.chipBackgroundColor = ColorStateList.valueOf(Color.TRANSPARENT)
                chip.chipIcon = ContextCompat.getDrawable(context, R.drawable.ic_arrow_forward)
                chip.textStartPadding = 0F
                chip.textEndPadding = 0F
                chip.iconStartPadding = 4F
                chip.iconEndPadding = 4F
                chip.chipIcon?.setTint(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimaryText
                    )
                )
                binding.chipGroupInterestedIn.addView(chip)
            } else {
                val chip = Chip(context).apply { setChipDrawable(ChipDrawable.createFromAttributes(context, null, 0, R.style.BcpiChipAction)) }
                chip.text = interestedInArray[index].interestedInString
                chip.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimaryText
                    )
                )
                binding.chipGroupInterestedIn.addView(chip)
            }
        }
    }

    private fun updateProfileContacts() {
        // 0 hides the contacts row. Any other value shows a single chip labelled from string
        // resource "P<gContacts>".
        if (updateProfileViewModel.profile?.details?.gContacts == 0) {
            binding.tvContactsTitle.visibility = View.GONE
            binding.chipGroupContacts.visibility = View.GONE
            return
        }
        binding.tvContactsTitle.visibility = View.VISIBLE
        binding.chipGroupContacts.visibility = View.VISIBLE
        binding.chipGroupContacts.removeAllViews()
        val chip = Chip(context).apply { setChipDrawable(ChipDrawable.createFromAttributes(context, null, 0, R.style.BcpiChipAction)) }
        chip.text = Utilities.getLocalizedString(
            context,
            context.resources.getIdentifier("P" + updateProfileViewModel.profile?.details?.gContacts, "string", context.packageName)
        )
        chip.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.colorPrimaryText
            )
        )
        binding.chipGroupContacts.addView(chip)
    }

    /**
     * Opens the parent's photo viewer for the member's album at this position. The fifth argument
     * is true only when position is 4.
     */
    internal fun displayProfilePhoto(position: Int) {
        iUpdateProfileFragment?.displayPhoto(
            Globals.PhotoType.PROFILE,
            "",
            auth.memberId,
            position,
            position == 4,
            false,
            ArrayList(),
            null
        )
    }

    /**
     * Opens the video at this position. handleVideoClick checks that the position lies inside the
     * list before calling it.
     */
    fun displayVideo(position: Int) {
        iUpdateProfileFragment?.displayVideo(
            (profile.details.videos.get(position) as ProfileMediaModel).filename,
            auth.memberId,
            position == 4,
            0, MediaReactionModel(),
            position,
            false
        )
    }

    /**
     * Handles items from every popup shown here. The album photo camera and album items run the
     * server precheck first. The profile and cover items show the public-photo rules dialog
     * instead, where true means choosing an existing photo and 1 means the cover. The video items
     * run the video precheck, with ACTION_MAIN meaning camera capture and ACTION_PICK the gallery.
     * Returns true for every item, matched or not.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuAlbum -> {
                performPhotoPreCheck(Intent.ACTION_PICK, false)
            }

            R.id.menuCoverAlbum -> {
                displayPhotoRulesDialog(true, 1)
            }

            R.id.menuCoverDelete -> {
                deleteMedia(1)
            }

            R.id.menuCoverTake -> {
                displayPhotoRulesDialog(false, 1)
            }

            R.id.menuCoverView -> {
                iUpdateProfileFragment?.displayPhoto(Globals.PhotoType.COVER, profile.details.coverPhoto, auth.memberId, 0, false, false, ArrayList(), null)
            }

            R.id.menuGuidelines -> {
                iUpdateProfileFragment?.openHelp("https://www.community-site.example/app/terms/community#profile_album")
            }

            R.id.menuIndexAlbum -> {
                displayPhotoRulesDialog(true, 0)
            }

            R.id.menuIndexDelete -> {
                deleteMedia(0)
            }

            R.id.menuIndexTake -> {
                displayPhotoRulesDialog(false, 0)
            }

            R.id.menuIndexView -> {
                iUpdateProfileFragment?.displayPhoto(Globals.PhotoType.INDEX, profile.indexPhoto, auth.memberId, 0, false, false, ArrayList(), null)
            }

            R.id.menuTake -> {
                performPhotoPreCheck(MediaStore.ACTION_IMAGE_CAPTURE, false)
            }

            R.id.menuTakeVideo -> {
                performVideoPreCheck(Intent.ACTION_MAIN)
            }

            R.id.menuVideoAlbum -> {
                performVideoPreCheck(Intent.ACTION_PICK)
            }
        }
        return true
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnAddSocial -> {
                iUpdateProfileFragment?.displayAddSocial()
            }

            R.id.btnAddTravel -> {
                iUpdateProfileFragment?.displayAddTravel()
            }

            R.id.btnEditAbout -> {
                iUpdateProfileFragment?.displayEditAbout()
            }

            R.id.btnEditBasics -> {
                iUpdateProfileFragment?.displayEditBasics()
            }

            R.id.btnEditCoverPhoto -> {
                displayUploadPhotoDialog(1, binding.btnEditCoverPhoto)
            }

            R.id.btnEditGoals -> {
                iUpdateProfileFragment?.displayEditGoals()
            }

            R.id.btnEditInterests -> {
                // 109 and 110 are the keys that getFilter, getFilterString and setFilter switch
                // on.
                dialogProfileType = 110
                FilterMultiDialogFragment.newInstance(dialogProfileType, Utilities.getLocalizedString(context, R.string.interests), false).show(childFragmentManager, "ProfileInterestsFrag")
            }

            R.id.btnEditIntro -> {
                iUpdateProfileFragment?.displayEditIntro()
            }

            R.id.btnEditOptions -> {
                iUpdateProfileFragment?.displayEditOptions()
            }

            R.id.btnEditPersonality -> {
                dialogProfileType = 109
                FilterMultiDialogFragment.newInstance(dialogProfileType, Utilities.getLocalizedString(context, R.string.personality), false).show(childFragmentManager, "ProfilePersonalityFrag")
            }

            R.id.btnEditProfilePhoto -> {
                displayUploadPhotoDialog(0, binding.btnEditProfilePhoto)
            }

            R.id.btnUploadPhoto -> {
                displayUploadPhotoDialog(2, binding.btnUploadPhoto)
            }

            R.id.btnUploadVideo -> {
                displayUploadVideoDialog(binding.btnUploadVideo)
            }

            R.id.ivCoverPhoto -> {
                displayUploadPhotoDialog(1, binding.ivCoverAdd)
            }

            R.id.ivIndexPhoto -> {
                displayUploadPhotoDialog(0, binding.ivIndexPhoto)
            }

            R.id.ivPhoto0 -> {
                // An album tile opens the viewer when the member has more photos than its index,
                // and opens the upload popup otherwise. Example: with photosCount 2, ivPhoto2
                // opens the popup.
                if (profile.details.photosCount > 0) {
                    displayProfilePhoto(0)
                } else {
                    displayUploadPhotoDialog(2, binding.ivPhoto0)
                }
            }

            R.id.ivPhoto1 -> {
                if (profile.details.photosCount > 1) {
                    displayProfilePhoto(1)
                } else {
                    displayUploadPhotoDialog(2, binding.ivPhoto1)
                }
            }

            R.id.ivPhoto2 -> {
                if (profile.details.photosCount > 2) {
                    displayProfilePhoto(2)
                } else {
                    displayUploadPhotoDialog(2, binding.ivPhoto2)
                }
            }

            R.id.ivVideoPlay0 -> {
                handleVideoClick(0, binding.ivVideoPlay0)
            }

            R.id.ivVideoPlay1 -> {
                handleVideoClick(1, binding.ivVideoPlay1)
            }

            R.id.ivVideoPlay2 -> {
                handleVideoClick(2, binding.ivVideoPlay2)
            }

            R.id.ivVideoPlay3 -> {
                displayUploadVideoDialog(binding.ivVideoPlay3)
            }

            R.id.layoutAdd -> {
                displayUploadPhotoDialog(2, binding.layoutAdd)
            }
        }
    }

    /**
     * The items depend on whether an index photo exists and on auth.camLock, which drops the
     * choose-from-album entry. Without a photo the list is [take] or [take, choose]. With a photo
     * it is [delete, view, take] or [delete, view, take, choose]. Item 0 acts for both media
     * types, while items 1 to 3 act only when mediaType is 0. The presence check reads the index
     * photo even for the cover.
     */
    private fun displayEditPhotoAlert(mediaType: Int, viewClicked: View) {
        val title =
            if (mediaType == 0) {
                Utilities.getLocalizedString(context, R.string.profile_photo)
            } else {
                Utilities.getLocalizedString(context, R.string.cover_photo)
            }

        val alertItems: Array<String?> = if (profile.indexPhoto.isNullOrEmpty() && auth.camLock) {
            arrayOfNulls(1)
        } else if (profile.indexPhoto.isNullOrEmpty()) {
            arrayOfNulls(2)
        } else if (auth.camLock) {
            arrayOfNulls(3)
        } else {
            arrayOfNulls(4)
        }

        if (profile.indexPhoto.isNullOrEmpty()) {
            alertItems[0] = Utilities.getLocalizedString(context, R.string.take_photo)
            if (!auth.camLock) {
                alertItems[1] = Utilities.getLocalizedString(context, R.string.choose_photo)
            }
        } else {
            alertItems[0] = Utilities.getLocalizedString(context, R.string.delete)
            alertItems[1] = Utilities.getLocalizedString(context, R.string.view_photo)
            alertItems[2] = Utilities.getLocalizedString(context, R.string.take_photo)
            if (!auth.camLock) {
                alertItems[3] = Utilities.getLocalizedString(context, R.string.choose_photo)
            }
        }
        val dlgAlert = MaterialAlertDialogBuilder(context!!, R.style.BcpiDialog)
        dlgAlert.setTitle(title)
                .setItems(alertItems) { _: DialogInterface?, which: Int ->
                    when (which) {
                        0 -> {
                            if (profile.indexPhoto.isNullOrEmpty()) {
                                displayPhotoRulesDialog(false, mediaType)
                            } else {
                                deleteMedia(mediaType)
                            }
                        }

                        1 -> {
                            if (mediaType == 0) {
                                if (profile.indexPhoto.isNullOrEmpty()) {
                                    displayPhotoRulesDialog(true, mediaType)
                                } else {
                                    iUpdateProfileFragment?.displayPhoto(Globals.PhotoType.INDEX, profile.indexPhoto, auth.memberId, 0, false, false, ArrayList(), null)
                                }
                            }
                        }

                        2 -> {
                            if (mediaType == 0) {
                                displayPhotoRulesDialog(false, mediaType)
                            }
                        }

                        3 -> {
                            if (mediaType == 0) {
                                displayPhotoRulesDialog(true, mediaType)
                            }
                        }
                    }

                }

        val alertDialog = dlgAlert.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    fun handleVideoClick(index: Int, viewClicked: View) {
        // An index past the end of the list opens the upload popup anchored at the tapped view.
        // Statuses other than the ones handled below do nothing.
        if (profile.details.videos.isNotEmpty() && profile.details.videos.size > index) {
            // Status 20: ready; 10 or 5: still processing; 30: processing failed
            if (profile.details.videos[index].statusId == 20) {
                displayVideo(index)
            } else if (profile.details.videos[index].statusId == 10 || profile.details.videos[index].statusId == 5) {
                val dlgAlert = MaterialAlertDialogBuilder(context!!, R.style.BcpiDialog)
                dlgAlert.setTitle(Utilities.getLocalizedString(context, R.string.processing_header))
                        .setMessage(Utilities.getLocalizedString(context, R.string.processing_message))
                        .setPositiveButton(R.string.ok) { dialogInterface: DialogInterface, _: Int -> dialogInterface.dismiss() }
                val alertDialog = dlgAlert.create()
                alertDialog.setCanceledOnTouchOutside(false)
                alertDialog.show()

            } else if (profile.details.videos[index].statusId == 30) {
                val dlgAlert = MaterialAlertDialogBuilder(context!!, R.style.BcpiDialog)
                dlgAlert.setTitle(Utilities.getLocalizedString(context, R.string.processing_failed_header))
                        .setMessage(Utilities.getLocalizedString(context, R.string.processing_failed_message))
                        .setPositiveButton(R.string.ok) { dialogInterface: DialogInterface, _: Int ->
                            dialogInterface.dismiss()
                            // Confirming the failed-processing message also deletes that video
                            // from the server.
                            deleteVideo(profile.details.videos[index].mediaId)
                        }
                val alertDialog = dlgAlert.create()
                alertDialog.setCanceledOnTouchOutside(false)
                alertDialog.show()
            }
        } else {
            displayUploadVideoDialog(viewClicked)
        }
    }

    /**
     * Sends a DELETE for the index or the cover photo. On status 1, "ppc" is copied into auth when
     * the response has it. Removing the index photo also redraws the cover when none is set,
     * because an empty cover shows the blurred index photo.
     */
    private fun deleteMedia(mediaType: Int) {
        val url = if (mediaType == 0) {
            "user/photos/index"
        } else {
            "user/photos/cover"

        }
        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.DELETE, url, null, false, true, object : VolleyResponseHandler() {
            public override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)
                if (status == 1) {
                    try {
                        auth.ppc = jsonObject.getInt("ppc")
                    } catch (e: JSONException) {
                    }
                    if (mediaType == 0) {
                        removeIndexPhoto()
                        if (profile.details.coverPhoto.isNullOrEmpty()) {
                            updateCoverPhoto()
                        }
                    } else {
                        auth.coverPhoto = ""
                        profile.details.coverPhoto = ""
                        updateCoverPhoto()
                    }
                }
            }
        })

    }

    /**
     * Clears the index photo from auth and the view model and flags Globals.REFRESH_MORE. It then
     * shows the placeholder if the view exists and recolours the required-photo card.
     */
    fun removeIndexPhoto() {
        auth.indexPhoto = ""
        Globals.REFRESH_MORE = true
        updateProfileViewModel.profile.indexPhoto = ""
        if (_binding != null) {
            binding.ivIndexPhoto.setImageResource(R.drawable.no_photo_lg)
        }
        updateRequiredIndexViews()
    }

    /**
     * Example: "3|7" becomes the P3 and P7 strings joined by ", ". An empty input gives the P0
     * string. A lookup that throws Resources.NotFoundException is skipped along with its
     * separator.
     */
    fun getProfileItemsString(items: String): String {
        var propItem = ""
        val resources = resources
        if (items.isNotEmpty()) {
            val itemArray = items.split("|").toTypedArray()
            for ((i, itemId) in itemArray.withIndex()) {
                try {
                    val internalValue = Utilities.getLocalizedString(context, resources.getIdentifier("P$itemId", "string", context!!.packageName))

                    propItem += internalValue
                    if (i != itemArray.size - 1) {
                        propItem += ", "
                    }
                } catch (nfe: Resources.NotFoundException) {
                }
            }
        } else {
            propItem = Utilities.getLocalizedString(context, R.string.P0)
        }
        return propItem
    }

    /**
     * Maps a location id to string resource "L<id>". An empty id gives an empty string.
     */
    fun getLocationString(locationId: String): String {
        val resources = resources
        return if (locationId.isNotEmpty()) {
            Utilities.getLocalizedString(context, resources.getIdentifier("L$locationId", "string", context!!.packageName))
        } else {
            ""
        }
    }

    /**
     * The city is included only when hShowCity is set and the city is non-empty. The area follows
     * after the localized separator, or stands alone. The flag text and a space always lead, so
     * "X" and "Y" give flag + " X" + separator + "Y", and empty values give the flag and a space.
     */
    private val hometownDisplayName: String
        get() {
            var location = ""
            if (profile.hShowCity && profile.hCity.isNotEmpty()) {
                location += profile.hCity
            }
            if (profile.stats.area.isNotEmpty()) {
                location += if (location.isNotEmpty()) {
                    Utilities.getLocalizedString(context, R.string.list_separator) + profile.stats.area
                } else {
                    profile.stats.area
                }
            }
            return Utilities.getCountryFlag(null, profile.stats.flag, true) + " " + location
        }

    /**
     * Does nothing when no camera app resolves, and returns silently if the temporary file cannot
     * be created. The output URI uses the same FileProvider authority that photoNewLauncher uses
     * to read the file back.
     */
    private fun takePhoto(mediaType: Int) {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(context!!.packageManager) != null) {
            photoFile = null
            try {
                photoFile = Utilities.createImageFile(context)
                mCurrentMediaPath = "file:" + photoFile?.absolutePath
            } catch (ex: IOException) {
                return
            }
            val file = photoFile
            if (file != null) {
                val photoURI = FileProvider.getUriForFile(context!!, "com.velsavo.BiggerCity.provider", file)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                updateProfilePhoto = mediaType == 0
                photoNewLauncher?.launch(takePictureIntent)
            }
        }
    }

    /**
     * ACTION_PICK is tried first. If launching it throws ActivityNotFoundException, an image
     * ACTION_GET_CONTENT intent is launched instead.
     */
    private fun choosePhoto(mediaType: Int) {
        mCurrentMediaPath = ""
        updateProfilePhoto = mediaType == 0
        try {
            val photoPickerIntent = Intent(Intent.ACTION_PICK, null)
            photoPickerIntent.type = "image/*"
            photoExistingLauncher?.launch(photoPickerIntent)
        } catch (ex: ActivityNotFoundException) {
            val intent = Intent()
            intent.action = Intent.ACTION_GET_CONTENT
            intent.type = "image/*"
            photoExistingLauncher?.launch(intent)
        }
    }

    /**
     * Agreeing to the rules checks permissions. Storage is needed only below Android Q, and the
     * camera is needed on every version. Missing permissions are requested unless a rationale
     * should be shown, in which case the app's permission alert appears instead. With permissions
     * granted, the album or camera flow starts. The neutral button opens the rules help page for a
     * profile or a cover photo.
     */
    private fun displayPhotoRulesDialog(existingPhoto: Boolean, mediaType: Int) {
        val title: String = if (mediaType == 0)
            Utilities.getLocalizedString(context, R.string.profile_photo)
        else
            Utilities.getLocalizedString(context, R.string.cover_photo)
        MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            .setTitle(title)
            .setMessage(Utilities.getLocalizedString(context, R.string.public_photo_notice))
            .setPositiveButton(Utilities.getLocalizedString(context, R.string.i_agree)) { _: DialogInterface?, _: Int ->
                if (((ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                    if (((!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                                && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))) {
                        uploadMediaType = mediaType
                        permissionMediaType = mediaType
                        // A null anchor makes the popup reopened by the permission callback use
                        // the default button for this media type.
                        uploadView = null
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            requestMultiplePermissions.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA))
                        } else {
                            requestMultiplePermissions.launch(arrayOf(Manifest.permission.CAMERA))
                        }
                    } else {
                        if (activity != null) {
                            Utilities.displayPermissionAlert(requireActivity(), Utilities.getLocalizedString(context, R.string.and_storage_perm_app_desc))
                        }
                    }
                } else {
                    // Set before the launch so that the crop and confirmation callbacks know
                    // whether the target is the profile photo or the cover.
                    uploadMediaType = mediaType
                    if (existingPhoto) {
                        choosePhoto(mediaType)
                    } else {
                        takePhoto(mediaType)
                    }
                }
            }
            .setNeutralButton(Utilities.getLocalizedString(context, R.string.rules)) { _: DialogInterface?, _: Int ->
                if (mediaType == 0) {
                    iUpdateProfileFragment?.openHelp("https://www.app.example/app/terms/community#profile_photo")
                } else {
                    iUpdateProfileFragment?.openHelp("https://www.app.example/app/terms/community#profile_cover")
                }
            }
            .show()
    }

    /**
     * The entry point for every photo popup. Without permissions, it either shows the rationale
     * alert or requests them, first saving the anchor and media type so the permission callback
     * can come back here. With permissions, it shows a popup anchored at clickedView, or at the
     * default button for the media type. The menu resource depends on camLock and on whether an
     * index or cover photo already exists.
     */
    private fun displayUploadPhotoDialog(mediaType: Int, clickedView: View?) {
        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            if ((shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                        || shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))) {
                if (activity != null) {
                    Utilities.displayPermissionAlert(requireActivity(), Utilities.getLocalizedString(context, R.string.and_storage_perm_app_desc))
                }
            } else {
                uploadView = clickedView
                permissionMediaType = mediaType
                photoPermission = true
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    requestMultiplePermissions.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA))
                } else {
                    requestMultiplePermissions.launch(arrayOf(Manifest.permission.CAMERA))
                }
            }
        } else {
            // A null anchor needs the binding to find a default button. Without either, nothing is
            // shown.
            if (clickedView != null || _binding != null) {
                val uploadPopUp = when {
                    clickedView != null -> {
                        PopupMenu(context, clickedView)
                    }
                    mediaType == 0 -> {
                        PopupMenu(context, binding.btnEditProfilePhoto)
                    }
                    mediaType == 1 -> {
                        PopupMenu(context, binding.btnEditCoverPhoto)
                    }
                    else -> {
                        PopupMenu(context, binding.btnUploadPhoto)
                    }
                }
                if (auth.camLock) {
                    when (mediaType) {
                        0 -> {
                            if (profile.indexPhoto.isEmpty()) uploadPopUp.menuInflater.inflate(R.menu.menu_photos_index_new_camlock, uploadPopUp.menu) else uploadPopUp.menuInflater.inflate(R.menu.menu_photos_index_camlock, uploadPopUp.menu)
                        }
                        1 -> {
                            if (profile.details.coverPhoto.isEmpty()) uploadPopUp.menuInflater.inflate(R.menu.menu_photos_cover_new_camlock, uploadPopUp.menu) else uploadPopUp.menuInflater.inflate(R.menu.menu_photos_cover_camlock, uploadPopUp.menu)
                        }
                        else -> {
                            uploadPopUp.menuInflater.inflate(R.menu.menu_photos_upload_camlock, uploadPopUp.menu)
                        }
                    }
                } else {
                    when (mediaType) {
                        0 -> {
                            if (profile.indexPhoto.isEmpty()) uploadPopUp.menuInflater.inflate(R.menu.menu_photos_index_new, uploadPopUp.menu) else uploadPopUp.menuInflater.inflate(R.menu.menu_photos_index, uploadPopUp.menu)
                        }
                        1 -> {
                            if (profile.details.coverPhoto.isEmpty()) uploadPopUp.menuInflater.inflate(R.menu.menu_photos_cover_new, uploadPopUp.menu) else uploadPopUp.menuInflater.inflate(R.menu.menu_photos_cover, uploadPopUp.menu)
                        }
                        else -> {
                            uploadPopUp.menuInflater.inflate(R.menu.menu_photos_upload, uploadPopUp.menu)
                        }
                    }
                }
                uploadPopUp.setOnMenuItemClickListener(this)
                uploadPopUp.show()
            }
        }
    }

    /**
     * Asks the server whether another album photo is allowed. Status 1 continues with getPhoto.
     * The limit-reached status shows Utilities.displayLimitReachedAlert with type, count, limit
     * and upgrade read from the response, each falling back to a default when missing.
     * PhotoPreCheckResponseHandler receives the action and flag. Any other status does nothing.
     */
    private fun performPhotoPreCheck(action: String, profilePhoto: Boolean) {
        VolleyRestClient.performRestCall(context, RequestMethod.GET, "user/photos/album/precheck", null, true, false, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)
                if (status == 1) {
                    getPhoto(action, profilePhoto)
                } else if (status == Globals.MAX_LIMIT_REACHED.PHOTOS) {
                    var type = Globals.LIMIT_REACHED_TYPE.PHOTOS
                    try {
                        type = jsonObject.getInt("type")
                    } catch (e: JSONException) {
                        // do nothing
                    }
                    var count : Int
                    try {
                        count = jsonObject.getInt("count")
                    } catch (e: JSONException) {
                        count = 0
                    }
                    var limit : Int
                    try {
                        limit = jsonObject.getInt("limit")
                    } catch (e: JSONException) {
                        limit = 0
                    }
                    var upgrade : Int
                    try {
                        upgrade = jsonObject.getInt("upgrade")
                    } catch (e: JSONException) {
                        upgrade = 0
                    }
                    Utilities.displayLimitReachedAlert(context, type, 1, count, limit, upgrade, auth.username, PhotoPreCheckResponseHandler(this@UpdateProfileFragment, action, profilePhoto))
                }
            }
        })
    }

    /**
     * Performs the same camera and picker launches as takePhoto and choosePhoto, chosen by intent
     * action, but takes updateProfilePhoto from profilePhoto. The camera path does not set
     * mCurrentMediaPath.
     */
    fun getPhoto(action: String, profilePhoto: Boolean) {
        if (action == MediaStore.ACTION_IMAGE_CAPTURE) {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (takePictureIntent.resolveActivity(context.packageManager) != null) {
                photoFile = null
                try {
                    photoFile = Utilities.createImageFile(context)
                } catch (ex: IOException) {
                    return
                }
                if (photoFile != null) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "com.velsavo.BiggerCity.provider", photoFile!!))
                    updateProfilePhoto = profilePhoto
                    photoNewLauncher?.launch(takePictureIntent)
                }
            }
        } else if (action == Intent.ACTION_PICK) {
            mCurrentMediaPath = ""
            updateProfilePhoto = profilePhoto
            try {
                val photoPickerIntent = Intent(Intent.ACTION_PICK, null)
                photoPickerIntent.type = "image/*"
                photoExistingLauncher?.launch(photoPickerIntent)
            } catch (ex: ActivityNotFoundException) {
                val intent = Intent()
                intent.action = Intent.ACTION_GET_CONTENT
                intent.type = "image/*"
                photoExistingLauncher?.launch(intent)
            }
        }
    }

    /**
     * Posts checksum, size and duration as JSON null. The status handling mirrors
     * performPhotoPreCheck, using the video limit codes and VideoPreCheckResponseHandler.
     */
    private fun performVideoPreCheck(action: String) {
        val jsonObject = JSONObject()
        jsonObject.put("checksum", JSONObject.NULL)
        jsonObject.put("size", JSONObject.NULL)
        jsonObject.put("duration", JSONObject.NULL)
        VolleyRestClient.performRestCall(context, RequestMethod.POST, "user/videos/album/precheck", jsonObject, false, false, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)
                if (status == 1) {
                    getVideo(action)
                } else if (status == Globals.MAX_LIMIT_REACHED.VIDEOS) {
                    var type = Globals.LIMIT_REACHED_TYPE.VIDEOS
                    try {
                        type = jsonObject.getInt("type")
                    } catch (e: JSONException) {
                        // do nothing
                    }
                    var count : Int
                    try {
                        count = jsonObject.getInt("count")
                    } catch (e: JSONException) {
                        count = 0
                    }
                    var limit : Int
                    try {
                        limit = jsonObject.getInt("limit")
                    } catch (e: JSONException) {
                        limit = 0
                    }
                    var upgrade : Int
                    try {
                        upgrade = jsonObject.getInt("upgrade")
                    } catch (e: JSONException) {
                        upgrade = 0
                    }
                    Utilities.displayLimitReachedAlert(context, type, 1, count, limit, upgrade, auth.username, VideoPreCheckResponseHandler(this@UpdateProfileFragment, action))
                }
            }
        })
    }

    /**
     * EXTRA_DURATION_LIMIT is given in seconds, so capture is capped at 300 s. EXTRA_VIDEO_QUALITY
     * 1 requests high quality. The home-app package check sets googleDevice before the capture
     * intent is built.
     */
    fun getVideo(action: String) {
        if (action == Intent.ACTION_MAIN) {
            // check whether the default home app is a Google one
            val intentResolve = Intent(Intent.ACTION_MAIN)
            intentResolve.addCategory(Intent.CATEGORY_HOME)
            val resInfo = context.packageManager.resolveActivity(intentResolve, PackageManager.MATCH_DEFAULT_ONLY)
            googleDevice = resInfo?.activityInfo?.packageName?.contains("com.google.android") ?: false
            val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 300)
            takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
            if (takeVideoIntent.resolveActivity(context.packageManager) != null) {
                // When googleDevice is true, the camera chooses its own output location and
                // videoNewLauncher reads the result URI. Otherwise a temporary file is created,
                // its URI is passed as EXTRA_OUTPUT, and its path is saved in mCurrentMediaPath.
                if (googleDevice) {
                    videoNewLauncher.launch(takeVideoIntent)
                } else {
                    var videoFile: File? = null
                    try {
                        videoFile = Utilities.createVideoFile(context)
                        mCurrentMediaPath = "file:" + videoFile.absolutePath
                    } catch (ex: IOException) {
                        // If the file cannot be created, the trace is printed and capture is not
                        // launched.
                        ex.printStackTrace()
                    }
                    if (videoFile != null) {
                        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "com.velsavo.BiggerCity.provider", videoFile))
                        if (takeVideoIntent.resolveActivity(context.packageManager) != null) {
                            videoNewLauncher.launch(takeVideoIntent)
                        }
                    }
                }
            }
        } else if (action == Intent.ACTION_PICK) {
            mCurrentMediaPath = ""
            try {
                val photoPickerIntent = Intent(Intent.ACTION_PICK, null)
                photoPickerIntent.type = "video/*"
                videoExistingLauncher.launch(photoPickerIntent)
            } catch (ex: ActivityNotFoundException) {
                val intent = Intent()
                intent.action = Intent.ACTION_GET_CONTENT
                intent.type = "video/*"
                videoExistingLauncher.launch(intent)
            }
        }
    }

    /**
     * Members below level 20 get the upgrade dialog. Others need the camera and microphone, plus
     * storage below Android Q. Missing permissions are either requested, with uploadMediaType set
     * to 3 so the callback reopens this dialog, or explained by the rationale alert. With
     * permissions granted, the video popup is shown, and camLock selects a separate menu resource.
     */
    private fun displayUploadVideoDialog(clickedView: View?) {
        uploadView = clickedView
        if (auth.memberLevel < 20) {
            showUpgradeDialog()
        } else {
            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if ((shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                    || shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
                    || shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                ) {
                    if (activity != null) {
                        Utilities.displayPermissionAlert(requireActivity(), Utilities.getLocalizedString(context, R.string.and_storage_perm_app_desc))
                    }
                } else {
                    uploadMediaType = 3
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        requestMultiplePermissions.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA))
                    } else {
                        requestMultiplePermissions.launch(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA))
                    }
                }
            } else {
                if (clickedView != null || _binding != null) {
                    val uploadPopUp = if (clickedView != null)
                        PopupMenu(context, clickedView)
                    else
                        PopupMenu(context, binding.btnUploadVideo)
                    if (auth.camLock) uploadPopUp.menuInflater.inflate(R.menu.menu_videos_upload_camlock, uploadPopUp.menu)
                    else uploadPopUp.menuInflater.inflate(R.menu.menu_videos_upload, uploadPopUp.menu)
                    uploadPopUp.setOnMenuItemClickListener(this)
                    uploadPopUp.show()
                }
            }
        }
    }

    /**
     * Cover photos (uploadMediaType 1) go to the crop screen first. Other photos go to the profile
     * or private confirmation dialog according to updateProfilePhoto.
     */
    private fun displayConfirmationDialog(uri: Uri?) {
        if (uploadMediaType == 1) {
            displayEditView(null, uri)
        } else {
            if (updateProfilePhoto) {
                displayProfilePhotoDialog(uri, null)
            } else {
                displayPrivatePhotoDialog(uri, null)
            }
        }
    }
    /**
     * Saves both inputs for the crop callbacks' cancel path. The crop screen starts from the URI,
     * and the bitmap is only stored. Covers get the fixed-ratio options with a "done" button,
     * while other photos crop freely with a "save" button.
     */
    private fun displayEditView(bitmap: Bitmap?, uri: Uri?)
    {
        confirmationBitmap = bitmap
        confirmationUri = uri
        // Cover photos are cropped to a fixed 16:9 frame
        val cropImageOptions = if (uploadMediaType == 1) {
            CropImageOptions(
                cropMenuCropButtonTitle = Utilities.getLocalizedString(context, R.string.done),
                guidelines = CropImageView.Guidelines.ON,
                outputCompressFormat = Bitmap.CompressFormat.JPEG,
                activityTitle = Utilities.getLocalizedString(context, R.string.cover_photo),
                initialCropWindowPaddingRatio = 0f,
                allowFlipping = true,
                aspectRatioX = 16,
                aspectRatioY = 9,
                fixAspectRatio = true
            )
        } else {
            CropImageOptions(
                cropMenuCropButtonTitle = Utilities.getLocalizedString(context, R.string.save),
                guidelines = CropImageView.Guidelines.ON,
                outputCompressFormat = Bitmap.CompressFormat.JPEG,
                activityTitle = Utilities.getLocalizedString(context, R.string.edit),
                initialCropWindowPaddingRatio = 0f,
                allowFlipping = true
            )
        }
        cropProfileImage?.launch(
            CropImageContractOptions(
                uri = uri, cropImageOptions = cropImageOptions
            )
        )
    }

    /**
     * Needs a URI or a bitmap, and with neither it shows the upload error. Without a bitmap, the
     * URI is decoded with MediaStore before API 28 and with ImageDecoder from 28. Any exception
     * during decoding ends in the error dialog.
     */
    private fun displayProfilePhotoDialog(uri: Uri?, editedBitmap: Bitmap?) {
        if (uri == null && editedBitmap == null) {
            displayErrorDialog()
            return
        }
        var bitmap = editedBitmap
        if (bitmap == null && uri != null) {
            try {
                bitmap = if (Build.VERSION.SDK_INT < 28) {
                    MediaStore.Images.Media.getBitmap(
                        context!!.contentResolver,
                        uri
                    )
                } else {
                    val source = ImageDecoder.createSource(context!!.contentResolver, uri)
                    ImageDecoder.decodeBitmap(source)
                }
            } catch (fe: FileNotFoundException) {
                displayErrorDialog()
                return
            } catch (npe: NullPointerException) {
                displayErrorDialog()
                return
            } catch (ex: Exception) {
                displayErrorDialog()
                return
            }
        }
        try {
            val builder = MaterialAlertDialogBuilder(context!!, R.style.BcpiDialog)
            val photo = ImageView(context)
            if (bitmap != null) {
                val deviceWidth = Resources.getSystem().displayMetrics.widthPixels
                val deviceHeight = Resources.getSystem().displayMetrics.heightPixels
                // The preview's longer side becomes 75% of the matching screen dimension, capped
                // at 1200 px. Example: a 4000×3000 bitmap on a 1080 px wide screen scales by 810 /
                // 4000 = 0.2025 to 810×607. On a 1800 px screen, 1350 exceeds 1200, so the factor
                // is 0.3, giving 1200×900.
                val scaleFactor = if (bitmap.width > bitmap.height) {
                    if (deviceWidth * 0.75 < 1200) {
                        (deviceWidth * 0.75f) / bitmap.width
                    } else {
                        1200f / bitmap.width
                    }
                } else {
                    if (deviceHeight * 0.75 < 1200) {
                        (deviceHeight * 0.75f) / bitmap.height
                    } else {
                        1200f / bitmap.height
                    }
                }
                val bitmap2 = Bitmap.createScaledBitmap(
                    bitmap,
                    (bitmap.width * scaleFactor).toInt(),
                    (bitmap.height * scaleFactor).toInt(),
                    false
                )
                photo.setImageBitmap(bitmap2)
            } else {
                photo.setImageBitmap(bitmap)
            }
            // Yes uploads as photo type 0 with visibility 0 and no description. No recycles both
            // bitmaps and clears the saved confirmation. Edit reopens the crop screen.
            builder.setTitle(Utilities.getLocalizedString(context, R.string.and_confirm_upload_photo))
                .setPositiveButton(Utilities.getLocalizedString(context, R.string.and_yes)) { _: DialogInterface?, _: Int ->
                    displayLoadingDialog()
                    uploadPhotoScope.launch {
                        uploadPhoto(bitmap, 0, "", 0)
                    }
                }.setNegativeButton(Utilities.getLocalizedString(context, R.string.and_no)) { dialog: DialogInterface?, _: Int ->
                    dialog?.dismiss()
                    if (confirmationBitmap != null) {
                        confirmationBitmap!!.recycle()
                    }
                    bitmap?.recycle()
                    confirmationBitmap = null
                    confirmationUri = null
                }.setNeutralButton(Utilities.getLocalizedString(context, R.string.edit)) { _: DialogInterface?, _: Int ->
                    displayEditView(bitmap, uri)
                }
            builder.setView(photo)
            val dialog = builder.create()
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } catch (ex: Exception) {
            // If building or showing the dialog throws, the photo is uploaded without
            // confirmation.
            displayLoadingDialog()
            uploadPhotoScope.launch {
                uploadPhoto(bitmap, 0, "", 0)
            }
        }
    }

    /**
     * The message is centred after show(), because the dialog's message TextView can only be found
     * once show() has built the layout.
     */
    fun displayErrorDialog() {
        val builder = MaterialAlertDialogBuilder(context!!, R.style.BcpiDialog)
        builder.setMessage(Utilities.getLocalizedString(context, R.string.and_error_uploading_photo))
            .setPositiveButton(R.string.ok) { _: DialogInterface?, _: Int -> }
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        (dialog.findViewById<View>(android.R.id.message) as TextView).gravity = Gravity.CENTER
    }

    /**
     * Decodes and previews the image the same way as displayProfilePhotoDialog. Yes leads to the
     * visibility choice in displayPermsDialog rather than uploading directly. If building the
     * dialog throws, it goes straight to that choice.
     */
    private fun displayPrivatePhotoDialog(uri: Uri?, editedBitmap: Bitmap?) {
        if (uri == null && editedBitmap == null) {
            displayErrorDialog()
            return
        }
        var bitmap = editedBitmap
        // Cropped photo overrides unedited access
        if (bitmap == null && uri != null) {
            try {
                @Suppress("DEPRECATION") bitmap =
                    if (Build.VERSION.SDK_INT < 28) {
                        MediaStore.Images.Media.getBitmap(
                            context!!.contentResolver,
                            uri
                        )
                    } else {
                        val source =
                            ImageDecoder.createSource(context!!.contentResolver, uri)
                        ImageDecoder.decodeBitmap(source)
                    }
            } catch (fe: FileNotFoundException) {
                displayErrorDialog()
                return
            } catch (npe: NullPointerException) {
                displayErrorDialog()
                return
            } catch (ex: Exception) {
                displayErrorDialog()
                return
            }
        }
        try {
            val builder =
                MaterialAlertDialogBuilder(context!!, R.style.BcpiDialog)
            val photo = ImageView(context)
            val newWidth: Int
            val newHeight: Int
            if (bitmap != null) {
                val deviceWidth = Resources.getSystem().displayMetrics.widthPixels
                val deviceHeight = Resources.getSystem().displayMetrics.heightPixels
                // Get a suitable size for the preview display
                var scaleFactor = 1f
                if (bitmap.width > bitmap.height) {
                    if (deviceWidth * 0.75 < 1200)
                        scaleFactor = (deviceWidth * 0.75f) / bitmap.width
                    else
                        scaleFactor = 1200f / bitmap.width
                } else {
                    if (deviceHeight * 0.75 < 1200)
                        scaleFactor = (deviceHeight * 0.75f) / bitmap.height
                    else
                        scaleFactor = 1200f / bitmap.height
                }
                newWidth = (bitmap.width * scaleFactor).toInt()
                newHeight = (bitmap.height * scaleFactor).toInt()
                val bitmap2 = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false)
                photo.setImageBitmap(bitmap2)
            } else
                photo.setImageBitmap(bitmap)
            builder.setTitle(Utilities.getLocalizedString(context, R.string.and_confirm_upload_photo))
                .setPositiveButton(
                    Utilities.getLocalizedString(
                        context,
                        R.string.and_yes
                    )
                ) { _: DialogInterface?, _: Int ->
                    bitmap?.let {
                        displayPermsDialog(
                            it
                        )
                    }
                }.setNegativeButton(Utilities.getLocalizedString(context, R.string.and_no))
                { dialog: DialogInterface?, _: Int ->
                    dialog?.dismiss()
                    if (confirmationBitmap != null) {
                        confirmationBitmap!!.recycle()
                    }
                    bitmap?.recycle()
                    confirmationBitmap = null
                    confirmationUri = null
                }
                .setNeutralButton(Utilities.getLocalizedString(context, R.string.edit)) { _: DialogInterface?, _: Int ->
                    displayEditView(bitmap, uri)
                }
            builder.setView(photo)
            val dialog = builder.create()
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } catch (ex: Exception) {
            bitmap?.let {
                displayPermsDialog(
                    it
                )
            }
        }
    }

    /*
     * Display list of viewing permissions for photos
     */
    private fun displayPermsDialog(bitmap: Bitmap) {
        // Shows a square thumbnail and three visibility rows. The tapped row's position (0
        // everyone, 1 premium citizens only, 2 unlocked citizens only) becomes the upload's
        // securityId, with photo type 2 (album). An IllegalStateException while building or
        // showing the dialog is swallowed, so no dialog appears.
        try {
            val builder =
                MaterialAlertDialogBuilder(context!!, R.style.BcpiDialog)
            val container = LinearLayout(context)
            container.orientation = LinearLayout.VERTICAL
            container.layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            // Display image for confirmation
            val photo = ImageView(context)
            photo.setPadding(5, 5, 5, 5)
            photo.adjustViewBounds = true
            photo.scaleType = ImageView.ScaleType.CENTER_INSIDE
            photo.setImageBitmap(
                Utilities.cropToSquare(
                    bitmap,
                    400
                )
            )
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            // 100 dp rounded to pixels. At density 3 this gives 300 px, and the height is set
            // equal to the width.
            layoutParams.width = (100 * context!!.resources.displayMetrics.density + 0.5f).toInt()
            layoutParams.height = layoutParams.width
            photo.layoutParams = layoutParams
            container.addView(photo)
            // Select list of permissions
            val listView = ListView(context)
            val permsArray = arrayOf(
                Utilities.getLocalizedString(context, R.string.everyone),
                Utilities.getLocalizedString(context, R.string.premium_citizens_only),
                Utilities.getLocalizedString(context, R.string.unlocked_citizens_only)
            )
            listView.adapter = object : ArrayAdapter<String>(context!!, android.R.layout.simple_list_item_1, permsArray) {}
            listView.onItemClickListener =
                AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
                    uploadPermsDialog?.dismiss()
                    displayDescDialog(bitmap, position, 2)
                }
            listView.layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            container.addView(listView)
            // Render dialog
            builder.setTitle(
                Utilities.getLocalizedString(
                    context,
                    R.string.make_this_photo_visible_to
                )
            )
            builder.setView(container)
            uploadPermsDialog = builder.create()
            uploadPermsDialog?.setCanceledOnTouchOutside(false)
            uploadPermsDialog?.show()
        } catch (_: IllegalStateException) {
        }
    }

    /**
     * Both buttons upload. Save sends the typed text and Skip sends an empty description. It is
     * reached from the visibility choice for album photos and from a cover crop, where perms is 0.
     */
    private fun displayDescDialog(fileImage: Bitmap?, perms: Int, photoType: Int) {
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        builder.setTitle(Utilities.getLocalizedString(context, R.string.add_description))

        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.dialog_video_desc, null) as LinearLayout

        val edittext = dialogLayout.findViewById<EditText>(R.id.etDesc)
        edittext.requestFocus()

        builder.setView(dialogLayout)
        builder.setPositiveButton(Utilities.getLocalizedString(context, R.string.save)
        ) { dialog, _ ->
            uploadPhotoScope.launch {
                uploadPhoto(fileImage, perms, edittext.text.toString(), photoType)
            }
            dialog.dismiss()
        }
        builder.setNegativeButton(Utilities.getLocalizedString(context, R.string.skip)
        ) { dialog, _ ->
            uploadPhotoScope.launch {
                uploadPhoto(fileImage, perms, "", photoType)
            }
            dialog.dismiss()
        }

        val alertDialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * Uploads the JPEG bytes as multipart, with description and securityId, to the endpoint chosen
     * by photoType: 0 index, 1 cover, anything else album. On status 1 the temporary camera file
     * is deleted and the loading dialog dismissed. Index and cover uploads then show the updating
     * dialog and refetch the media, which dismisses it. Album uploads open the parent's photo
     * viewer.
     */
    fun postPhoto(data: ImageData, photoPerms: Int, description: String, photoType: Int) {
        val params = JSONObject()
        params.put("description", description)
        params.put("securityId", photoPerms)

        val url = when (photoType) {
            0 -> "user/photos/index"
            1 -> "user/photos/cover"
            else -> "user/photos/album"
        }

        VolleyCache.enableSkip(-1)

        uploadRequest = VolleyRestClient.performMultipartRequest(
            context,
            url,
            params,
            data,
            object : VolleyResponseHandler() {

                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)

                    if (status == 1) {
                        Globals.REFRESH_MORE = true

                        if (photoFile != null && photoFile!!.exists()) {
                            photoFile?.delete()
                        }

                        uploadDialog?.dismiss()

                        if (photoType == 0 || photoType == 1) {
                            profilePhotoUpdated = true
                            displayUpdateProfileDialog()
                            getMemberProfile(true)
                        } else {
                            iUpdateProfileFragment?.displayPhoto(
                                Globals.PhotoType.PROFILE,
                                "",
                                auth.memberId,
                                0,
                                false,
                                true,
                                ArrayList(),
                                null
                            )
                        }
                    }
                }
            }
        )
    }

    fun displayLoadingDialog() {
        // Replaces any earlier loading dialog, so calling it twice shows one dialog. Back and
        // outside touches do not close it, and Cancel cancels uploadRequest.
        uploadDialog?.dismiss()
        val relativeLayout = RelativeLayout(context)
        val progressBar = ProgressBar(context)

        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_IN_PARENT)

        progressBar.layoutParams = params
        relativeLayout.addView(progressBar)

        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            .setView(relativeLayout)
            .setCancelable(false)
            .setTitle(Utilities.getLocalizedString(context, R.string.uploading))
            .setNegativeButton(R.string.cancel) {_, _ ->
                uploadRequest?.cancel()
            }

        uploadDialog = builder.create()
        uploadDialog?.setCanceledOnTouchOutside(false)
        uploadDialog?.show()
    }

    /**
     * Has no buttons and ignores outside touches. updateActivityViews dismisses it once the
     * refetched profile has been drawn.
     */
    fun displayUpdateProfileDialog() {
        val relativeLayout = RelativeLayout(context)
        val progressBar = ProgressBar(context)

        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        params.setMargins(16, 16, 16, 16)

        progressBar.layoutParams = params
        relativeLayout.addView(progressBar)

        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            .setView(relativeLayout)
            .setTitle(Utilities.getLocalizedString(context, R.string.updating_profile))

        updateProfileDialog = builder.create()
        updateProfileDialog?.setCanceledOnTouchOutside(false)
        updateProfileDialog?.show()
    }

    @SuppressLint("RtlHardcoded")
    private fun displayNewProfileAlert() {
        val relativeLayout = RelativeLayout(context)
        // Sizes come from the truncated density. At density 2.75 (truncated to 2) the side padding
        // is 48 px, the vertical padding 16 px and the icon 192 px square.
        val density = (context.resources.displayMetrics.density).toInt()
        val padding = 3 * (8 * density)
        relativeLayout.setPadding(padding, density * 8, padding, density * 8)

        val imageView = ImageView(context)
        imageView.setImageResource(R.drawable.ic_profile_almost_done)
        imageView.id = View.generateViewId()
        val params = RelativeLayout.LayoutParams(density * 96, density * 96)
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        relativeLayout.addView(imageView, params)

        val textView = TextView(context)
        textView.textSize = 16F

        // Context.getColor exists from API 23, and older devices use the deprecated
        // Resources.getColor for the text and icon tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextColor(context.getColor(R.color.colorSecondaryText))

            imageView.setColorFilter(
                context.getColor(R.color.colorSecondaryText),
                android.graphics.PorterDuff.Mode.SRC_IN
            )
        } else {
            textView.setTextColor(context.resources.getColor(R.color.colorSecondaryText))

            imageView.setColorFilter(
                context.resources.getColor(R.color.colorSecondaryText),
                android.graphics.PorterDuff.Mode.SRC_IN
            )
        }

        textView.text = Utilities.getLocalizedString(context, R.string.complete_your_profile)

        val textParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        textParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
        textParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
        textParams.addRule(RelativeLayout.BELOW, imageView.id)
        textParams.setMargins(0, density * 8, 0, 0)
        relativeLayout.addView(textView, textParams)

        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            .setTitle(Utilities.getLocalizedString(context, R.string.almost_done))
            .setPositiveButton(Utilities.getLocalizedString(context, R.string.ok)
            ) { dialog, _ ->
                dialog.dismiss()
            }
            .setView(relativeLayout)

        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Called by the transcoder when the selected video cannot be found. It shows a non-blocking
     * alert.
     */
    override fun displayVideoNotFound() {
        Utilities.displayAlert(
            context,
            Utilities.getLocalizedString(context, R.string.video_not_found),
            false
        )
    }

    /**
     * On status 1, flags Globals.REFRESH_MORE and refetches the media so the slot redraws. The
     * result is ignored once the view is gone.
     */
    private fun deleteVideo(videoId: Int) {
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(
            context,
            VolleyRestClient.RequestMethod.DELETE,
            "user/videos/album/${videoId}",
            null,
            false,
            true,
            object : VolleyResponseHandler() {

                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)

                    if (_binding == null) {
                        return
                    }

                    if (status == 1) {
                        Globals.REFRESH_MORE = true
                        getMemberProfile(true)
                    }
                }
            }
        )
    }

    /**
     * The upgrade dialog is shown only when the host is a MainActivity.
     */
    fun showUpgradeDialog() {
        if (activity is MainActivity) {
            (activity as MainActivity).showUpgradeDialog()
        }
    }

    /**
     * Hides both premium cards after an upgrade. Binding must exist when this is called.
     */
    fun upgradeMembershipSuccess() {
        if(binding.cardPremiumPublish.visibility != View.GONE) {
            binding.cardPremiumPublish.visibility = View.GONE
        }

        if(binding.cardPremiumPublishSocial.visibility != View.GONE) {
            binding.cardPremiumPublishSocial.visibility = View.GONE
        }
    }

    /**
     * A null bitmap dismisses the loading dialog and shows the error. Otherwise the bitmap is
     * compressed to JPEG at quality 100 on Dispatchers.Default, and the main dispatcher shows the
     * loading dialog and posts. Because this runs in uploadPhotoScope, onDestroy's cancel stops it
     * before posting.
     */
    suspend fun uploadPhoto(fileImage: Bitmap?, perms: Int, description: String, photoType: Int) {
        if (fileImage == null) {
            uploadDialog?.dismiss()
            displayErrorDialog()
            return
        }
        withContext(Dispatchers.Default) {
            // Compress off the main thread, then start the upload from the main thread
            val stream = ByteArrayOutputStream()
            fileImage!!.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            val imageData = ImageData().also { it.scaledImageArray = stream.toByteArray() }
            withContext(Dispatchers.Main) {
                displayLoadingDialog()
                postPhoto(imageData, perms, description, photoType)
            }
        }
    }

    /**
     * Removes the row by its adapter position once the server confirms. When a member below level
     * 20 deletes the last plan, the premium card is hidden and the adapter dropped, so the next
     * updateProfileTravelViews builds a new one. Binding is read directly here.
     */
    private fun deletePlan(travelPlanModel: TravelPlanModel, position: Int) {
        VolleyRestClient.performRestCall(
            context,
            VolleyRestClient.RequestMethod.DELETE,
            "user/profile/edit/travel/${travelPlanModel.travelId}",
            null,
            false,
            true,
            object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)

                    if(status == 1) {
                        travelAdapter?.removeItem(position)

                        if(auth.memberLevel < 20
                            && binding.cardPremiumPublish.visibility != View.GONE
                            && travelAdapter != null
                            && travelAdapter!!.itemCount == 0) {
                            binding.cardPremiumPublish.visibility = View.GONE
                            travelAdapter = null
                        }
                    }
                }
            }
        )
    }

    /**
     * The dialog title is the event name when eventId is positive, and the city otherwise.
     */
    override fun onDeletePlan(travelPlanModel: TravelPlanModel, position: Int) {
        MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            .setTitle(if(travelPlanModel.eventId > 0) travelPlanModel.eventName else travelPlanModel.city)
            .setMessage(Utilities.getLocalizedString(context, R.string.travel_delete_confirm))
            .setPositiveButton(R.string.and_yes) { _, _ ->
                deletePlan(travelPlanModel, position)
            }
            .setNegativeButton(R.string.and_no) { _, _ -> }
            .show()
    }

    /**
     * Events are not opened from this screen, so the callback is ignored.
     */
    override fun viewEvent(eventId: Int, eventName: String, eventPhoto: String) {
        return
    }

    /**
     * The personality and interests lists are returned as the fields themselves, not as copies.
     */
    override fun getFilter(filterType: Int): ArrayList<FilterItem> {
        // Type 109 is personality and 110 is interests. Any other type gets a new empty list.
        return when(filterType) {
            109 -> {
                personalityList
            }
            110 -> {
                interestsList
            }
            else -> {
                arrayListOf()
            }
        }
    }

    /**
     * Returns the stored '|'-joined ids for the filter type, or an empty string for any other
     * type.
     */
    override fun getFilterString(filterType: Int): String {
        return when(filterType) {
            109 -> {
                updateProfileViewModel.profile.details.personality
            }
            110 -> {
                updateProfileViewModel.profile.details.interests
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Writes the new id string into the model and redraws only that chip group. Unknown types are
     * ignored.
     */
    override fun setFilter(filterType: Int, updatedFilter: String) {
        when(filterType) {
            109 -> {
                updateProfileViewModel.profile.details.personality = updatedFilter
                updatePersonalityViews()
            }
            110 -> {
                updateProfileViewModel.profile.details.interests = updatedFilter
                updateInterestsViews()
            }
            else -> { }
        }
    }

    /**
     * The values of profile.require, which the checks above compare as plain numbers. personalAd
     * requires a description of at least 30 characters, indexPhoto requires an index photo, and
     * both requires both.
     */
    object ProfileRequire {
        const val none = 0
        const val personalAd = 1
        const val indexPhoto = 2
        const val both = 3
    }
}
