package com.velsavo.BiggerCity.enotes

import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.nfc.FormatException
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.widget.AdapterView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.IEnoteThreadAdapter
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities
import java.io.FileNotFoundException
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EnotesThreadFrag : BaseFragment(),
    AdapterView.OnItemClickListener, View.OnClickListener, MessageEditText.IMessageTextListener,
    EnotePhotoDialogFragment.IEnotePrivatePhotoListener, IEnoteThreadAdapter, AudioRecordDialogFragment.IAudioRecordListener,
    AudioTimer.OnTimerTickListener, ReactionMessageView.IReactionMessageListener {

    private val uploadPhotoScope = CoroutineScope(Dispatchers.Main)
    private var cropLauncher: ActivityResultLauncher<CropImageContractOptions>? = null
    private var confirmationUri: Uri? = null
    private var confirmationBitmap: Bitmap? = null
    private var confirmationDialog: AlertDialog? = null
    private var disappearingCost: Int = 0
    private var enotePhotoConfirmLayout: EnotePhotoConfirmLayout? = null

    private fun displayConfirmationDialog(
        mediaUri: Uri?,
        mediaBitmap: Bitmap?,
        disappearingMessage: Boolean,
        editImage: Boolean,
        mediaMimeType: String? = null
    ) {
        // Recording is stopped so audio capture does not continue behind the dialog.
        hideKeyboard()
        stopRecording()
        val uri = mediaUri
        var bitmap = mediaBitmap
        var mimeType = mediaMimeType
        if (uri == null && bitmap == null) {
            displayErrorDialog()
            return
        }

        // Decodes from the uri when no bitmap was given. API 28+ uses ImageDecoder, older releases
        // MediaStore. Any failure shows the error dialog and no confirmation.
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

        // Animated types skip the edit button and the disappearing switch, and their preview is
        // loaded from the uri so the frames play. When a bitmap is passed in, this relies on the
        // caller's mediaMimeType.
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
                // Fits the longer side into 45% of the screen, capped at 1200 px; squares use the
                // height branch. Example: 1080 px wide screen, 2000x1000 bitmap gives 486/2000 =
                // 0.243, so 486x243. Small bitmaps are scaled up: 200x100 gives 2.43, so also
                // 486x243.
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

                // toInt() truncates, so sizes round down.
                val scaledWidth = (bitmap.width * scaleFactor).toInt()
                val scaledHeight = (bitmap.height * scaleFactor).toInt()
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
                        // Runs on the main-dispatcher scope and captures this call's bitmap, uri
                        // and mimeType, not the fields.
                        sendPhotoFromDialog(isAnimated,
                            this@EnotesThreadFrag,
                            bitmap,
                            uri,
                            mimeType)
                    }
                }
                .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { _: DialogInterface?, _: Int ->
                    confirmationBitmap?.recycle()
                    bitmap?.recycle()
                    confirmationBitmap = null
                    confirmationUri = null
                    disappearingCost = 0
                }
            // Only static images with editImage get Edit. The bitmap and uri are kept in fields
            // for the crop result. PNG stays PNG and everything else is cropped to JPEG.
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

            // Below level 20 a disappearing photo costs coins. The switch starts on only if coins
            // cover disappearingCost, and the price is shown. At level 20 or above it starts on
            // with no price.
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
                // Group chats and animated media never offer the switch. Otherwise its state comes
                // from getEphemeralStatus.
                if (groupChat || isAnimated) {
                    enotePhotoConfirmLayout?.swDisappearing?.visibility = View.GONE
                    enotePhotoConfirmLayout?.pbLoading?.visibility = View.GONE
                } else {
                    getEphemeralStatus()
                }
            }
            // This listener also fires when the switch is turned off. While the member is below
            // level 20 and short of coins, it keeps this call's bitmap and uri in the fields,
            // forces the switch off and offers coins.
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
            // Taps outside cannot dismiss it, so an accidental tap won't drop the pending photo.
            confirmationDialog!!.setCanceledOnTouchOutside(false)
            confirmationDialog!!.show()
        } catch (e: Exception) {
            confirmationBitmap?.recycle()
            confirmationBitmap = null
            confirmationUri = null
            disappearingCost = 0
            uploadPhotoScope.launch {
                sendPhotoAfterError(isAnimated, this@EnotesThreadFrag, bitmap, uri, mimeType)
            }
        }
    }

    /**
     * Shortage is cost minus current coins, e.g. cost 50 with 30 coins gives 20. Both numbers use
     * the default locale's grouping.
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
        // The mask takes the coin balance first, then the shortage.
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

}
