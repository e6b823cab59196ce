package com.velsavo.BiggerCity.profiles

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.widget.PopupMenu
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.MenuProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.TravelListAdapter
import com.velsavo.BiggerCity.databinding.FragmentUpdateProfileBinding
import com.velsavo.BiggerCity.dialogs.IFilterMultiDialogListener
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.VideoTranscodeListener
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import com.velsavo.BiggerCity.volley.VolleyRestClient.RequestMethod
import java.io.File
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Profile editing screen that starts photo and video capture or picking, checks permissions and
 * server upload limits first, and routes each picked image to the matching confirmation dialog.
 */
class UpdateProfileFragment : BaseFragment(), View.OnClickListener, VideoTranscodeListener,
    TravelListAdapter.TravelPlanListener, IFilterMultiDialogListener, PopupMenu.OnMenuItemClickListener, MenuProvider {
    private var profile = UpdateProfileModel()
    private var iUpdateProfileFragment: IUpdateProfileFragment? = null
    private var photoFile: File? = null
    private var googleDevice = false
    private var uploadView: View? = null
    private var photoPermission = false
    private var permissionMediaType = 0
    private var updateProfilePhoto = false
    private var photoNewLauncher: ActivityResultLauncher<Intent>? = null
    private var photoExistingLauncher: ActivityResultLauncher<Intent>? = null
    private lateinit var videoNewLauncher: ActivityResultLauncher<Intent>
    private lateinit var videoExistingLauncher: ActivityResultLauncher<Intent>
    var uploadMediaType: Int = 0
    private var mCurrentMediaPath: String? = null
    private lateinit var requestMultiplePermissions: ActivityResultLauncher<Array<String>>
    private var _binding: FragmentUpdateProfileBinding? = null

    private fun choosePhoto(mediaType: Int) {
        mCurrentMediaPath = ""
        // Set before the picker opens because displayConfirmationDialog reads it to choose between
        // the profile photo and private photo dialogs.
        updateProfilePhoto = mediaType == 0
        try {
            // ACTION_PICK is tried first. launch throws ActivityNotFoundException when no app
            // handles it, and then ACTION_GET_CONTENT with the same image type is used instead.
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
                    // The system dialog is only requested while no rationale is due for any needed
                    // permission. Otherwise the explanatory alert is shown and nothing is
                    // requested.
                    if (((!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                                && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))) {
                        // Stored before the request so the media type is already set while the
                        // permission result is pending.
                        uploadMediaType = mediaType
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

    private fun displayUploadPhotoDialog(mediaType: Int, clickedView: View?) {
        // Same rule as the rules dialog: storage is checked only below Q, and CAMERA is always
        // checked.
        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            if ((shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                        || shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))) {
                if (activity != null) {
                    Utilities.displayPermissionAlert(requireActivity(), Utilities.getLocalizedString(context, R.string.and_storage_perm_app_desc))
                }
            } else {
                // The anchor view, media type and photoPermission flag are stored before the
                // request so they are set while the permission result is pending.
                uploadView = clickedView
                permissionMediaType = mediaType
                photoPermission = true
                requestMultiplePermissions.launch(arrayOf(Manifest.permission.CAMERA))
            }
        } else {
            // binding is only read when _binding is non-null, so a popup is never built once the
            // view is gone and no clicked view was passed.
            if (clickedView != null || _binding != null) {
                // A clicked view takes precedence as the anchor. Otherwise the anchor is the
                // button that matches mediaType, and any value other than 0 or 1 uses the general
                // upload button.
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
                // The camLock menus replace the regular ones. For types 0 and 1, an empty current
                // photo selects the "new" variant of each menu.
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

    private fun performPhotoPreCheck(action: String, profilePhoto: Boolean) {
        VolleyRestClient.performRestCall(context, RequestMethod.GET, "user/photos/album/precheck", null, true, false, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)
                // Status 1 lets the photo flow continue. A limit status shows the limit alert, and
                // any other status ends the flow with no message.
                if (status == 1) {
                    getPhoto(action, profilePhoto)
                } else if (status == Globals.MAX_LIMIT_REACHED.PHOTOS) {
                    // Falls back to the photos limit type when the response has no "type".
                    var type = Globals.LIMIT_REACHED_TYPE.PHOTOS
                    try {
                        type = jsonObject.getInt("type")
                    } catch (e: JSONException) {
                        // do nothing
                    }
                    // A missing count, limit or upgrade value is passed to the alert as 0.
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
                    // The handler receives action and profilePhoto, so the request that hit the
                    // limit stays available to it.
                    Utilities.displayLimitReachedAlert(context, type, 1, count, limit, upgrade, auth.username, PhotoLimitResponseHandler(this@UpdateProfileFragment, action, profilePhoto))
                }
            }
        })
    }

    fun getPhoto(action: String, profilePhoto: Boolean) {
        // Capture runs only when some activity can handle ACTION_IMAGE_CAPTURE. Otherwise the call
        // does nothing.
        if (action == MediaStore.ACTION_IMAGE_CAPTURE) {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (takePictureIntent.resolveActivity(context.packageManager) != null) {
                // Cleared first so a failed file creation cannot leave an earlier capture file in
                // place. An IOException ends the call silently.
                photoFile = null
                try {
                    photoFile = Utilities.createImageFile(context)
                } catch (ex: IOException) {
                    return
                }
                if (photoFile != null) {
                    // EXTRA_OUTPUT makes the camera write the full image into photoFile. The
                    // FileProvider authority must match the provider declared in the manifest, or
                    // getUriForFile throws.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "com.velsavo.BiggerCity.provider", photoFile!!))
                    // Set only when the camera is actually launched.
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

    private fun performVideoPreCheck(action: String) {
        val jsonObject = JSONObject()
        // Sent as explicit JSON nulls because the check runs before any video has been chosen.
        jsonObject.put("checksum", JSONObject.NULL)
        jsonObject.put("size", JSONObject.NULL)
        jsonObject.put("duration", JSONObject.NULL)
        VolleyRestClient.performRestCall(context, RequestMethod.POST, "user/videos/album/precheck", jsonObject, false, false, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)
                // Status 1 continues to getVideo. A limit status shows the alert, and any other
                // status ends the flow with no message.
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
                    Utilities.displayLimitReachedAlert(context, type, 1, count, limit, upgrade, auth.username, VideoLimitResponseHandler(this@UpdateProfileFragment, action))
                }
            }
        })
    }

    fun getVideo(action: String) {
        // ACTION_MAIN here means "record a new video"; ACTION_PICK means "choose an existing one".
        if (action == Intent.ACTION_MAIN) {
            // check whether the default home app is a Google one
            val intentResolve = Intent(Intent.ACTION_MAIN)
            intentResolve.addCategory(Intent.CATEGORY_HOME)
            val resInfo = context.packageManager.resolveActivity(intentResolve, PackageManager.MATCH_DEFAULT_ONLY)
            // A missing resolve result or package name counts as a device without a Google home
            // app.
            googleDevice = resInfo?.activityInfo?.packageName?.contains("com.google.android") ?: false
            val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            // EXTRA_DURATION_LIMIT is in seconds.
            takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 300)
            takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
            if (takeVideoIntent.resolveActivity(context.packageManager) != null) {
                // When googleDevice is true, the capture intent is launched without EXTRA_OUTPUT
                // and no file is created here.
                if (googleDevice) {
                    videoNewLauncher.launch(takeVideoIntent)
                } else {
                    var videoFile: File? = null
                    try {
                        videoFile = Utilities.createVideoFile(context)
                        // Stored as a "file:" URI string pointing at the file the camera is asked
                        // to write.
                        mCurrentMediaPath = "file:" + videoFile.absolutePath
                    } catch (ex: IOException) {
                        ex.printStackTrace()
                    }
                    // If createVideoFile threw, videoFile is still null and no recording is
                    // started.
                    if (videoFile != null) {
                        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "com.velsavo.BiggerCity.provider", videoFile))
                        if (takeVideoIntent.resolveActivity(context.packageManager) != null) {
                            videoNewLauncher.launch(takeVideoIntent)
                        }
                    }
                }
            }
        } else if (action == Intent.ACTION_PICK) {
            // Cleared so a path from an earlier recording is not reused for a picked video.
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

    private fun displayUploadVideoDialog(clickedView: View?) {
        // Stored before any branch, including the upgrade path.
        uploadView = clickedView
        // Members below level 20 get the upgrade dialog, and no permission check or menu happens.
        if (auth.memberLevel < 20) {
            showUpgradeDialog()
        } else {
            // Video also needs RECORD_AUDIO. Storage again only matters below Q.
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
                    // 3 is the media type recorded for video before the permission request.
                    uploadMediaType = 3
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        requestMultiplePermissions.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA))
                    } else {
                        requestMultiplePermissions.launch(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA))
                    }
                }
            } else {
                if (clickedView != null || _binding != null) {
                    // Falls back to the upload video button when no view was clicked.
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

    private fun displayConfirmationDialog(uri: Uri) {
        // Media type 1 goes to the edit view. Every other type is sent to the profile or private
        // photo dialog depending on updateProfilePhoto.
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

}
