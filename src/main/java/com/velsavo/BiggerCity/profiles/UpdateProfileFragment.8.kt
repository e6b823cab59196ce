package com.velsavo.BiggerCity.profiles

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.content.res.Resources
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.view.MenuProvider
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.TravelListAdapter
import com.velsavo.BiggerCity.dialogs.IFilterMultiDialogListener
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.VideoTranscodeListener
import java.io.FileNotFoundException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UpdateProfileFragment : BaseFragment(), View.OnClickListener, VideoTranscodeListener, TravelListAdapter.TravelPlanListener, IFilterMultiDialogListener, PopupMenu.OnMenuItemClickListener, MenuProvider {
    var confirmationBitmap: Bitmap? = null
    var confirmationUri: Uri? = null
    var uploadMediaType = 0
    private val uploadPhotoScope = CoroutineScope(Dispatchers.IO)
    private var cropProfileImage: ActivityResultLauncher<CropImageContractOptions>? = null
    private var uploadPermsDialog: AlertDialog? = null
    /**
     * The bitmap and uri are kept on the fragment so a later decline can recycle them. Nothing
     * launches if the cropper launcher has not been set.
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

    private fun displayProfilePhotoDialog(uri: Uri?, editedBitmap: Bitmap?) {
        // With neither a uri nor an edited bitmap there is nothing to show, so only the error
        // dialog appears.
        if (uri == null && editedBitmap == null) {
            displayErrorDialog()
            return
        }
        var bitmap = editedBitmap
        if (bitmap == null && uri != null) {
            try {
                // ImageDecoder exists from API 28. Older releases fall back to
                // MediaStore.Images.Media.getBitmap.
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
                // The longer side is scaled to 75% of the matching screen dimension, capped at
                // 1200 px. Square images take the height branch. For example, a 4000x3000 photo on
                // a 1080 px wide screen gives 0.75*1080 = 810 < 1200, so the scale is 810/4000 =
                // 0.2025 and the preview is 810x607.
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
                // The scaled copy is only for the preview. The upload below uses the full decoded
                // bitmap.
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
            builder.setTitle(Utilities.getLocalizedString(context, R.string.and_confirm_upload_photo))
                .setPositiveButton(Utilities.getLocalizedString(context, R.string.and_yes)) { _: DialogInterface?, _: Int ->
                    displayLoadingDialog()
                    // The upload runs on the IO dispatcher, off the main thread.
                    uploadPhotoScope.launch {
                        uploadPhoto(bitmap, 0, "", 0)
                    }
                }.setNegativeButton(Utilities.getLocalizedString(context, R.string.and_no)) { dialog: DialogInterface?, _: Int ->
                    dialog?.dismiss()
                    // Declining frees both bitmaps and clears the stored state, so a later edit or
                    // upload starts fresh.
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
            // Taps outside do not close the dialog, so the user picks through its buttons.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } catch (ex: Exception) {
            displayLoadingDialog()
            uploadPhotoScope.launch {
                uploadPhoto(bitmap, 0, "", 0)
            }
        }
    }

    fun displayErrorDialog() {
        val builder = MaterialAlertDialogBuilder(context!!, R.style.BcpiDialog)
        builder.setMessage(Utilities.getLocalizedString(context, R.string.and_error_uploading_photo))
            .setPositiveButton(R.string.ok) { _: DialogInterface?, _: Int -> }
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        (dialog.findViewById<View>(android.R.id.message) as TextView).gravity = Gravity.CENTER
    }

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
                // This uses the same sizing rule as the profile preview: the longer side is set to
                // min(0.75 * screen side, 1200 px).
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
                    // Declining frees both bitmaps and clears the stored state, as in the profile
                    // dialog.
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
            // This converts 100 dp to pixels with rounding. At density 2.0, 100*2.0 + 0.5 = 200.5
            // gives 200 px. The height copies the width, so the preview is square.
            layoutParams.width = (100 * context!!.resources.displayMetrics.density + 0.5f).toInt()
            layoutParams.height = layoutParams.width
            photo.layoutParams = layoutParams
            container.addView(photo)
            // Select list of permissions
            val listView = ListView(context)
            // The order here fixes the position passed on a click: 0 is everyone, 1 is premium
            // citizens, 2 is unlocked citizens.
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
            // The reference is stored before show() so the item click handler can dismiss this
            // dialog.
            uploadPermsDialog = builder.create()
            uploadPermsDialog?.setCanceledOnTouchOutside(false)
            uploadPermsDialog?.show()
        } catch (_: IllegalStateException) {
        }
    }

}
