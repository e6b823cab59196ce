package com.velsavo.BiggerCity.enotes

import android.graphics.Bitmap
import android.net.Uri

import com.bumptech.glide.Glide
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velsavo.BiggerCity.utils.ImageData
import com.velsavo.BiggerCity.utils.Utilities

import java.io.ByteArrayOutputStream
import java.io.IOException

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Converts a photo into a ByteArray, scaling static images down to a width of 800 if wider
 * @param mimeType one of gif, webp, apng, jpeg or png; anything else is sent as jpeg
 */
internal suspend fun EnotesThreadFrag.uploadPhoto(
    animatedImageUri: Uri?,
    mimeType: String,
    fileImage: Bitmap?
) {

    // Local variables
    var currentFileBitmap: Bitmap?
    var currentBitmap: Bitmap? = null
    var imageArray: ByteArray
    var rndInt: Int
    var ratio: Float
    val resultData = ImageData()
    resultData.animatedImage = animatedImageUri != null

    // Set mime type
    when (mimeType) {
        "gif", "webp", "apng", "jpeg", "png" -> resultData.mimeType = mimeType
        else -> resultData.mimeType = "jpeg"
    }

    // Set bitmap data
    if (fileImage == null) {
        // With no bitmap the result is still posted below, carrying only mimeType, isAnimatedImage
        // and isValidFile false.
        resultData.validFile = false
    } else if (animatedImageUri != null) {
        // Send the animated file as raw bytes, falling back to Glide if it can't be read
        try {
            resultData.scaledImageArray = readBytes(animatedImageUri)
            resultData.imageWidth = Utilities.dpToPx(fileImage.width)
            resultData.imageHeight = Utilities.dpToPx(fileImage.height)
            resultData.validFile = true
        } catch (e: IOException) {
            e.printStackTrace()
            // Returning here skips uploadPhotoResult below, so on this path resultData goes only
            // to the Glide target.
            Glide.with(context!!)
                .`as`(ByteArray::class.java)
                .load(animatedImageUri)
                .into(PhotoUploadTarget(resultData, fileImage, this))
            return
        }

    } else {
        currentFileBitmap = fileImage
        try {
            // Resize to a specific width - max width for photo
            val maxPhotoWidth = 800
            if (currentFileBitmap.width > maxPhotoWidth) {
                // The height keeps the aspect ratio: a 1600x1200 image gives ratio 0.5 and height
                // 600, so it becomes 800x600.
                ratio = maxPhotoWidth.toFloat() / fileImage.width
                rndInt = (fileImage.height * ratio).roundToInt()
                currentFileBitmap = Utilities.getResizedBitmap(fileImage, maxPhotoWidth, rndInt)
            }

            // Crop to a square
            val cropDimension = 150
            currentBitmap = Utilities.cropToSquare(currentFileBitmap, cropDimension)
            val bos = ByteArrayOutputStream()

            // Only png is encoded losslessly. Every other type, including static gif, webp or
            // apng, is written as JPEG at quality 70 while mimeType keeps its label.
            if (mimeType == "png") {
                currentFileBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
            } else {
                currentFileBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos)
            }

            imageArray = bos.toByteArray()
            resultData.scaledImageArray = imageArray
            resultData.validFile = true
            // byteCount is the decoded bitmap's memory size, not the compressed array length. At 4
            // bytes per pixel, 800x600 is 1,920,000.
            resultData.imageSize = currentFileBitmap.byteCount
            resultData.imageWidth = currentFileBitmap.width
            resultData.imageHeight = currentFileBitmap.height
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            resultData.validFile = false
            FirebaseCrashlytics.getInstance().recordException(e)

        } catch (e: NullPointerException) {
            e.printStackTrace()
            resultData.validFile = false
            FirebaseCrashlytics.getInstance().recordException(e)

        } catch (e: Exception) {
            e.printStackTrace()
            // Catch any other type of exception
            resultData.validFile = false
            FirebaseCrashlytics.getInstance().recordException(e)

        } finally {
            // Recycle the created bitmaps and the confirmation image
            currentFileBitmap?.recycle()
            currentBitmap?.recycle()
            // In this branch the confirmation bitmap, uri and cost are cleared whether encoding
            // succeeded or threw.
            confirmationBitmap?.recycle()
            confirmationBitmap = null
            confirmationUri = null
            disappearingCost = 0
        }
    }

    // PhotoValidationCheck runs on the main thread. Every path except the Glide fallback reaches it.
    withContext(Dispatchers.Main) {
        PhotoValidationCheck(resultData, this@uploadPhoto).run()
    }
}
