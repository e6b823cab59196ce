package com.velsavo.BiggerCity.profiles

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.PopupMenu
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.view.MenuProvider
import androidx.fragment.app.viewModels
import com.android.volley.Request
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.velsavo.BiggerCity.adapters.TravelListAdapter
import com.velsavo.BiggerCity.databinding.FragmentUpdateProfileBinding
import com.velsavo.BiggerCity.dialogs.IFilterMultiDialogListener
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.ImageFilePath
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.VideoTranscode
import com.velsavo.BiggerCity.utils.VideoTranscodeListener
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UpdateProfileFragment : BaseFragment(), View.OnClickListener, VideoTranscodeListener,
        TravelListAdapter.TravelPlanListener, IFilterMultiDialogListener,
        PopupMenu.OnMenuItemClickListener, MenuProvider {

    //VIEWS
    private var _binding: FragmentUpdateProfileBinding? = null
    /**
     * Throws if used while _binding is null, so it only works while the view binding is set.
     */
    private val binding get() = _binding!!
    private var uploadRequest: Request<*>? = null
    private var getProfileRequest: Request<*>? = null
    private var uploadPermsDialog: AlertDialog? = null
    /**
     * The view model is scoped to the parent fragment, so this fragment and its parent share the
     * same instance.
     */
    private val updateProfileViewModel: UpdateProfileViewModel by viewModels({ requireParentFragment() })

    //DATA
    lateinit var auth: Authentication
    lateinit var ctx: Context
    private var profile = UpdateProfileModel()

    private val uploadPhotoScope = CoroutineScope(Dispatchers.Main)
    private var photoFile: File? = null
    private var photoPermission = true
    private var uploadView: View? = null

    private var callsFromList = ArrayList<FilterItem>()
    private var interestsList = ArrayList<FilterItem>()
    private var personalityList = ArrayList<FilterItem>()
    private var interestedInArray = ArrayList<InterestedInModel>()

    private var imageLoader: ImageLoader? = null
    private var uploadDialog : AlertDialog? = null
    private var updateProfileDialog : AlertDialog? = null

    private var updateProfilePhoto = false
    private var newProfileAlertDisplayed = false
    private var profilePhotoUpdated: Boolean = false

    //DIALOG DATA
    private var dialogProfileType = 0
    private var confirmationUri: Uri? = null
    private var confirmationBitmap: Bitmap? = null

    private var permissionMediaType = 2
    private var uploadMediaType = 2
    private var newProfile = false

    //PERMS
    private val requestMultiplePermissions: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            permissions ->
                // Only continue when every requested permission was granted
                var allGranted = true
                // A single denied permission leaves allGranted false, and then no dialog opens.
                permissions.entries.forEach {
                    if (!it.value) allGranted = false
                }

                if (allGranted) {
                    // Media type 3 opens the video dialog. Every other type opens the photo
                    // dialog, using permissionMediaType.
                    if (uploadMediaType != 3)
                        displayUploadPhotoDialog(permissionMediaType, uploadView)
                    else
                        displayUploadVideoDialog(uploadView)
                }
        }

    //PHOTOS
    private lateinit var cropProfileImage: ActivityResultLauncher<CropImageContractOptions>
    private val cropPrivateImage: ActivityResultLauncher<CropImageContractOptions> =
        registerForActivityResult(CropImageContract()) {
            // If the crop fails, the private photo dialog reopens with the image saved for
            // confirmation.
            result ->
                if (result.isSuccessful) {
                    val uriContent: Uri? = result.uriContent
                    result.getUriFilePath(context)
                    val bitmap: Bitmap? = result.getBitmap(context)

                    // The cropped image is used only when both its uri and bitmap exist. Otherwise
                    // the original image is shown.
                    if (bitmap != null && uriContent != null)
                        displayPrivatePhotoDialog(uriContent, bitmap)
                    else
                        displayPrivatePhotoDialog(result.originalUri, result.originalBitmap)
                }
                else displayPrivatePhotoDialog(confirmationUri, confirmationBitmap)
        }
    private lateinit var photoNewLauncher: ActivityResultLauncher<Intent>
    private lateinit var photoExistingLauncher: ActivityResultLauncher<Intent>

    //VIDEO
    private var videoNewLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val data = result.data
                    // The result can arrive after the fragment is detached. Without this check,
                    // requireActivity would throw.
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
    private var videoExistingLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val data = result.data
                    // An existing video needs the picked uri, since its path is resolved from it.
                    if (activity != null && data?.data != null) {
                        val videoUri = data.data!!
                        val path = ImageFilePath.getPath(context, videoUri)
                        val transcode = VideoTranscode(requireActivity(), path, videoUri, false, this)
                        transcode.displayDescDialog(layoutInflater)
                    }
                }
        }
    private var googleDevice: Boolean = false
    private var mCurrentMediaPath: String? = ""
    private var displayPreview: Boolean = false

    //FRAG JUMP
    private var iUpdateProfileFragment: IUpdateProfileFragment? = null
    private var travelAdapter: TravelListAdapter? = null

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
         * Hands out view ids from a shared counter, so concurrent callers never get the same
         * value. Ids stay between 1 and 0x00FFFFFF, and 0 is never returned.
         */
        fun generateViewId(): Int {
            while (true) {
                val result = sNextGeneratedId.get()
                var newValue = result + 1
                // Example: with the counter at 0x00FFFFFF, this call returns 0x00FFFFFF and stores
                // 1, so the next caller gets 1.
                if (newValue > 0x00FFFFFF) newValue = 1 // Roll over to 1, not 0.
                // If another thread moved the counter after the read, the swap fails and the loop
                // reads the new value and tries again.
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
        auth = Authentication(ctx)
        imageLoader = BiggerCitySingleton.getInstance(ctx).imageLoader
        // Replaces the shared profile on every attach, which drops any data held from an earlier
        // attach.
        updateProfileViewModel.profile = UpdateProfileModel()

        // Fails at attach time when the parent fragment does not implement IUpdateProfileFragment.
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
        // The flag is reset on every create, so a new instance shows the new-profile alert again.
        newProfileAlertDisplayed = false
        profile = UpdateProfileModel()
        createFilters()
        getMemberProfile(false)

        // AndroidX requires result launchers to be registered before the fragment is started, so
        // they are registered here and in property initializers.
        cropProfileImage = registerForActivityResult(CropImageContract()) {
            result ->

                if (result.isSuccessful) {
                    // Use the returned uri.
                    val uriContent: Uri? = result.uriContent
                    val bitmap: Bitmap? = result.getBitmap(context)

                    // For media type 1, the cropped bitmap goes to the description dialog even if
                    // it is null. The crop uri is not used.
                    if(uploadMediaType == 1) {
                        uploadPhotoScope.launch {
                            displayDescDialog(bitmap, dialogProfileType, uploadMediaType)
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
                    // For media type 1, a cancelled or failed crop reopens nothing. Other types
                    // reopen their dialog with the image saved for confirmation.
                    if(uploadMediaType == 1) return@registerForActivityResult

                    if(uploadMediaType == 0)
                        displayProfilePhotoDialog(confirmationUri, confirmationBitmap)
                    else displayPrivatePhotoDialog(confirmationUri, confirmationBitmap)
                }
        }

        photoNewLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            result ->
                if(result.resultCode == Activity.RESULT_OK) {
                    // An OK result with no photoFile shows the error dialog instead of a
                    // confirmation.
                    if(photoFile != null) {
                        // The authority must match a FileProvider declared in the manifest, or
                        // getUriForFile throws IllegalArgumentException.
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

        // Setting the flag before showing the alert keeps later resumes of this instance from
        // showing it again.
        if(newProfile && !newProfileAlertDisplayed) {
            newProfileAlertDisplayed = true
            displayNewProfileAlert()
        }
    }

}
