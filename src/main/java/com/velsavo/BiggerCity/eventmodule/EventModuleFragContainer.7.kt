package com.velsavo.BiggerCity.eventmodule

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.view.MenuProvider

import com.android.volley.Request
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.citizens.CitizensFilterDialogFragment
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.databinding.FragmentEventModuleContainerBinding
import com.velsavo.BiggerCity.dialogs.IFilterMultiDialogListener
import com.velsavo.BiggerCity.enotes.EnotesThreadFrag
import com.velsavo.BiggerCity.flirts.IFlirtsListener
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.termspolicies.TermsPoliciesFrag
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.ImageData
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.VideoTranscodeListener
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

class EventModuleFragContainer : BaseFragment(), EventCitizensGridFrag.IBVCitizenFragListener, IFlirtsListener,
    CitizensFilterDialogFragment.ICitizensFilterListener, IFilterMultiDialogListener,
    TermsPoliciesFrag.ITermsFragListener, EventStreamFrag.IStreamListener, ReactionView.IReactionListener,
    VideoTranscodeListener, EnotesThreadFrag.IEnoteThreadFragListener, MenuProvider {
    private var _binding: FragmentEventModuleContainerBinding? = null
    private var moduleId: Int = 0
    private lateinit var photoNewLauncher: ActivityResultLauncher<Intent>
    private lateinit var videoNewLauncher: ActivityResultLauncher<Intent>
    private lateinit var cropImage: ActivityResultLauncher<CropImageContractOptions>
    private var mCurrentMediaPath = ""
    var googleDevice: Boolean = false
    private var mCurrentMediaUri: Uri? = null
    private var confirmationBitmap: Bitmap? = null
    private var confirmationUri: Uri? = null
    internal var uploadDialog: AlertDialog? = null
    private lateinit var uploadPhotoScope: CoroutineScope
    private var uploadRequest: Request<*>? = null
    internal var iEventModuleFragContainer: IEventModuleFragContainer? = null
    var photoFile: File? = null

    private fun takeMedia(photo: Boolean) {
        if (photo) {
            val takePhotoNewIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

            // Ensure that there's a camera activity to handle the intent
            if (takePhotoNewIntent.resolveActivity(context.packageManager) != null) {
                // Create the File where the photo should go
                photoFile = null

                try {
                    photoFile = Utilities.createImageFile(context)
                    // The "file:" prefix makes the stored path usable as a URI string rather than
                    // a plain filesystem path.
                    mCurrentMediaPath = "file:" + photoFile!!.absolutePath
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                    return
                }

                // Continue only if the File was successfully created
                photoFile?.let {
                    // The authority must match a FileProvider declared for the app, otherwise
                    // getUriForFile throws IllegalArgumentException.
                    val photoURI = FileProvider.getUriForFile(
                        context,
                        "com.velsavo.BiggerCity.provider",
                        it
                    )
                    takePhotoNewIntent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        photoURI
                    )
                    photoNewLauncher.launch(takePhotoNewIntent)
                }
            }
        } else {
                val launchIntent = Intent(Intent.ACTION_MAIN)
                launchIntent.addCategory(Intent.CATEGORY_HOME)
                val resolveInfo =
                    context.packageManager.resolveActivity(launchIntent, PackageManager.MATCH_DEFAULT_ONLY)
                // Video capture takes a different path when the default home launcher's package
                // name contains "com.google.android". With no resolvable home activity, the flag
                // falls back to false.
                googleDevice = resolveInfo?.activityInfo?.packageName?.contains("com.google.android") ?:
                false

            val takeVideoNewIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            // A value of 1 for EXTRA_VIDEO_QUALITY asks the camera for high quality; 0 would ask
            // for low.
            takeVideoNewIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)

            // Ensure that there's a camera activity to handle the intent
            if (takeVideoNewIntent.resolveActivity(context.packageManager) != null) {
                if (googleDevice) {
                    // On these devices no EXTRA_OUTPUT is set, so the camera app decides where the
                    // video is saved and returns it in the result.
                    videoNewLauncher.launch(takeVideoNewIntent)
                } else {
                    var videoFile: File
                    try {
                        // Create the File where the video should go
                        videoFile = Utilities.createVideoFile(context)
                        mCurrentMediaPath = "file:" + videoFile.absolutePath
                    } catch (ex: IOException) {
                        // Error occurred while creating the File
                        ex.printStackTrace()
                        // If the video file cannot be created, nothing is launched and
                        // mCurrentMediaUri keeps its previous value.
                        return
                    }

                    // Continue only if the File was successfully created

                    videoFile.let {
                        // Kept in a field so the result handler can find the video, because the
                        // camera writes to this URI instead of returning data.
                        mCurrentMediaUri = FileProvider.getUriForFile(
                            context,
                            "com.velsavo.BiggerCity.provider",
                            it
                        )
                        takeVideoNewIntent.putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            mCurrentMediaUri
                        )
                    }
                    if (takeVideoNewIntent.resolveActivity(context.packageManager) != null) {
                        videoNewLauncher.launch(takeVideoNewIntent)
                    }
                }
            }
        }
    }

    override fun videoUploadComplete() {
        // Once the view is destroyed _binding is null, and binding.root would fail, so the
        // snackbar is skipped.
        if (_binding != null) {
            Snackbar.make(
                binding.root,
                Utilities.getLocalizedString(context, R.string.processing_bv_video), Snackbar.LENGTH_LONG
            )
                .show()
        }
    }

    private fun displayConfirmationDialog(uri: Uri?, editedBitmap: Bitmap?) {
        // At least one image source is needed; with neither there is nothing to preview or upload.
        if (uri == null && editedBitmap == null) {
            displayErrorDialog()
            return
        }

        var bitmap: Bitmap? = editedBitmap
        if (bitmap == null && uri != null) {
            try {
                // Below API 28 ImageDecoder is unavailable, so the older MediaStore bitmap decode
                // is used.
                bitmap = if (Build.VERSION.SDK_INT < 28) {
                    MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
                } else {
                    val source = android.graphics.ImageDecoder.createSource(context.contentResolver, uri!!)
                    android.graphics.ImageDecoder.decodeBitmap(source)
                }
            } catch (e: FileNotFoundException) {
                displayErrorDialog()
                return
            } catch (e: NullPointerException) {
                displayErrorDialog()
                return
            } catch (e: Exception) {
                displayErrorDialog()
                return
            }
        }

        try {
            val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            val iv = ImageView(context)

            if (bitmap != null) {
                val width = Resources.getSystem().displayMetrics.widthPixels
                val height = Resources.getSystem().displayMetrics.heightPixels
                // Fit the preview into 75% of the screen, capped at 1200px
                val scale: Float = if (bitmap.width > bitmap.height) {
                    if (width * 0.75 < 1200) {
                        (width * 0.75).toFloat() / bitmap.width
                    } else {
                        1200f / bitmap.width
                    }
                } else {
                    if (height * 0.75 < 1200) {
                        (height * 0.75).toFloat() / bitmap.height
                    } else {
                        1200f / bitmap.height
                    }
                }
                // For example, a 4000x3000 photo on a 1080-wide screen gives 810 < 1200, so scale
                // = 810/4000 = 0.2025 and the preview is 810x607. Square bitmaps take the height
                // branch.
                val newWidth = (bitmap.width * scale).toInt()
                val newHeight = (bitmap.height * scale).toInt()

                // Only the preview is scaled. Filtering is off, so resizing is cheaper and
                // rougher, and the full-size bitmap is what gets uploaded.
                val scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false)
                iv.setImageBitmap(scaledBitmap)
            } else {
                // Fallback — just show whatever we have
                iv.setImageBitmap(bitmap)
            }

            val finalBitmap = bitmap // local val to avoid smart-cast issues in lambdas
            val finalUri = uri

            builder.setTitle(Utilities.getLocalizedString(context, R.string.and_confirm_upload_photo))
                .setPositiveButton(Utilities.getLocalizedString(context, R.string.and_yes)) { _, _ ->
                    confirmationBitmap?.recycle()
                    confirmationBitmap = null
                    confirmationUri = null
                    // The full-size bitmap goes on to the description step, and ownership passes
                    // with it, so it is not recycled here.
                    displayDescDialog(finalBitmap, 0)
                }
                .setNegativeButton(Utilities.getLocalizedString(context, R.string.and_no)) { _, _ ->
                    confirmationBitmap?.recycle()
                    // A declined photo is discarded, so its bitmap is recycled to release memory
                    // straight away.
                    finalBitmap?.recycle()
                    confirmationBitmap = null
                    confirmationUri = null
                }
                .setNeutralButton(Utilities.getLocalizedString(context, R.string.edit)) { _, _ ->
                    // Store both the bitmap and the uri
                    confirmationBitmap = finalBitmap
                    confirmationUri = finalUri
                    cropImage.launch(
                        CropImageContractOptions(
                            uri,
                            CropImageOptions(
                                guidelines = CropImageView.Guidelines.ON,
                                initialCropWindowPaddingRatio = 0f,
                                outputCompressFormat = Bitmap.CompressFormat.JPEG,
                                allowFlipping = true,
                                activityTitle = Utilities.getLocalizedString(context, R.string.edit),
                                cropMenuCropButtonTitle = Utilities.getLocalizedString(context, R.string.save)
                            )
                        )
                    )
                }
            builder.setView(iv)
            val a = builder.create()
            // Outside taps are disabled so the user must pick a button, and each button either
            // recycles the bitmap or hands it on.
            a.setCanceledOnTouchOutside(false)
            a.show()

        } catch (ex: Exception) {
            // If the preview dialog cannot be built, confirmation is skipped and the decoded
            // bitmap goes straight to the description step.
            displayDescDialog(bitmap, 0)
        }
    }

    /**
     * perms is sent as "securityId" in postPhoto; callers in this class always pass 0.
     */
    private fun displayDescDialog(fileImage: Bitmap?, perms: Int) {
        confirmationBitmap?.recycle()
        confirmationBitmap = null
        confirmationUri = null

        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            .setTitle(Utilities.getLocalizedString(context, R.string.add_description))

        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_video_desc, null) as LinearLayout
        val tv = dialogView.findViewById<EditText>(R.id.etDesc)
        tv.requestFocus()
        builder.setView(dialogView)
            .setPositiveButton(
                Utilities.getLocalizedString(context, R.string.save)
            ) { dialog, _ ->
                confirmationBitmap?.recycle()
                confirmationBitmap = null
                confirmationUri = null
                uploadPhotoScope.launch {
                    // The description is read when Save is tapped, not when the dialog opens.
                    uploadPhoto(fileImage, perms, tv.text.toString())
                }
                dialog.dismiss()
            }
            .setNegativeButton(
                Utilities.getLocalizedString(context, R.string.skip)
            ) { dialog, _ ->
                confirmationBitmap?.recycle()
                confirmationBitmap = null
                confirmationUri = null
                uploadPhotoScope.launch {
                    // Skip still uploads the photo, just with an empty description.
                    uploadPhoto(fileImage, perms, "")
                }
                dialog.dismiss()
            }
        val a = builder.create()
        a.setCanceledOnTouchOutside(false)
        a.show()
    }

    internal fun displayErrorDialog() {
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        builder.setMessage(Utilities.getLocalizedString(context, R.string.and_error_uploading_photo))
            .setPositiveButton(R.string.ok) { _, _ -> }
        val a = builder.create()
        a.setCanceledOnTouchOutside(false)
        a.show()
        (a.findViewById<View>(android.R.id.message) as TextView).gravity = Gravity.CENTER
    }

    internal suspend fun uploadPhoto(fileImage: Bitmap?, perms: Int, imageDescription: String) =
        withContext(Dispatchers.Default) {
            // The upload work runs on the Default dispatcher, keeping encoding and setup off the
            // main thread.
            uploadPhotoWork(fileImage, this@EventModuleFragContainer, perms, imageDescription)
        }

    internal fun displayLoadingDialog() {
        val rl = RelativeLayout(context)
        val mSpinner = ProgressBar(context)
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        mSpinner.layoutParams = layoutParams
        rl.addView(mSpinner)
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        // The dialog cannot be cancelled with Back or an outside tap. Only the Cancel button
        // closes it early, and that also cancels any request stored in uploadRequest.
        builder.setView(rl).setCancelable(false)
            .setTitle(Utilities.getLocalizedString(context, R.string.uploading))
            .setNegativeButton(R.string.cancel)
            { _, _ ->
                uploadRequest?.cancel()
            }
        uploadDialog = builder.create()
        uploadDialog?.setCanceledOnTouchOutside(false)
        uploadDialog?.show()
    }

    internal fun postPhoto(data: ImageData, photoPerms: Int, imageDescription: String) {
        val requestParams = JSONObject()
        requestParams.put("description", imageDescription)
        requestParams.put("securityId", photoPerms)

            VolleyCache.enableSkip(-1)
            VolleyRestClient.performMultipartRequest(
                context,
                "events/module/$moduleId/photos",
                requestParams,
                data,
                object : VolleyResponseHandler() {

                    override fun onResponse(
                        status: Int,
                        jsonObject: JSONObject,
                        jsonArray: JSONArray,
                        params: JSONObject?
                    ) {
                        super.onResponse(status, jsonObject, jsonArray, params)
                        // Status 1 means success. Only then is the captured photo file deleted and
                        // the screen refreshed; on failure the file is kept and the dialog is only
                        // dismissed.
                        if (status == 1) {
                            // This reads the fragment's field, not a local, so it sees whatever
                            // photoFile holds when the response arrives.
                            val photoFile = this@EventModuleFragContainer.photoFile
                            if (photoFile != null && photoFile.exists()) {
                                photoFile.delete()
                            }
                            uploadDialog?.dismiss()
                            refreshScreen()
                        } else {
                            uploadDialog?.dismiss()
                        }
                    }
                }
            )
    }

    override fun displayVideoNotFound() {
        Utilities.displayAlert(
            context,
            Utilities.getLocalizedString(context, R.string.video_not_found), false
        )
    }

    override fun resetBadgeCount() {
        // The badge counter is zeroed before the listener redraws the nav badges, so they show the
        // new count.
        getAuth().emCount = 0
        iEventModuleFragContainer?.updateNavBadges()
    }

    override fun getUsername(): String {
        return getAuth().username
    }

    override fun getIReactionListener(): ReactionView.IReactionListener {
        return this
    }

    override fun updateMenu() {
        activity?.invalidateOptionsMenu()
    }

    override fun getMemberId(): Int {
        return getAuth().memberId
    }

    override fun displayProfile(profileArray: ArrayList<ProfileStatsModel>) {
        // Only the first profile in the list is opened. The isNotEmpty check already guards the
        // index, and the catch only covers a list that changes concurrently.
        var pos = 0
        val thumb = CitizensThumbsModel()
        if (profileArray.isNotEmpty()) {
            try {
                thumb.username = profileArray[pos].username
                iEventModuleFragContainer?.onCitizenSelected(profileArray, thumb, pos, "inbox", true, true, moduleId)
            } catch (e: IndexOutOfBoundsException) {
            }
        }
    }
}
