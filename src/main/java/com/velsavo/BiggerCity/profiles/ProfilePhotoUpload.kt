package com.velsavo.BiggerCity.profiles

import android.graphics.Bitmap
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velsavo.BiggerCity.utils.ImageData
import com.velsavo.BiggerCity.utils.Utilities
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/**
 * Scales and JPEG-compresses the chosen photo, releases the bitmaps held by the fragment,
 * then hands the result to the upload step on the main thread.
 */
suspend fun prepareProfilePhoto(
    fileImage: Bitmap?,
    fragment: UpdateProfileFragment,
    perms: Int,
    description: String,
    photoType: Int
) {
    // ImageData to pass on to postValidatedPhoto()
    val imageData = ImageData()

    // No image: mark the data as invalid and pass it on anyway.
    if (fileImage == null) {
        imageData.validFile = false
    } else {
        // Max width is 940px for upload media type 1, 800px otherwise.
        val maxDimen: Int = if (fragment.uploadMediaType == 1) 940 else 800
        var bitmap: Bitmap = fileImage

        try {
            // Resize bitmap down to max dimension if it is larger. Keep aspect ratio.
            if (bitmap.width > maxDimen) {
                // Float division keeps the aspect ratio. For example, 2000x1500 with max 800 gives
                // 800 / 2000 * 1500 = 600, so the result is 800x600.
                val newHeight: Int = (maxDimen.toFloat() / bitmap.width * bitmap.height).roundToInt()
                bitmap = Utilities.getResizedBitmap(bitmap, maxDimen, newHeight)
            }

            // Then compress with quality 70.
            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream)
            imageData.scaledImageArray = stream.toByteArray()
            imageData.validFile = true
            // This is the in-memory pixel size of the bitmap, not the length of the JPEG bytes.
            imageData.imageSize = bitmap.byteCount
            // These values must be read here, because the finally block recycles the bitmap.
            imageData.imageWidth = bitmap.width
            imageData.imageHeight = bitmap.height
        } catch (e: OutOfMemoryError) {
            // OutOfMemoryError is not an Exception, so the general catch would not handle it.
            e.printStackTrace()
            imageData.validFile = false
            FirebaseCrashlytics.getInstance().recordException(e)
        } catch (e: NullPointerException) {
            e.printStackTrace()
            imageData.validFile = false
            FirebaseCrashlytics.getInstance().recordException(e)
        } catch (e: Exception) {
            e.printStackTrace()
            imageData.validFile = false
            FirebaseCrashlytics.getInstance().recordException(e)
        } finally {
            // When no resize ran, bitmap is fileImage itself, so the caller's bitmap is recycled
            // too.
            bitmap.recycle()
            fragment.confirmationBitmap?.recycle()
            fragment.confirmationBitmap = null
            fragment.confirmationUri = null
        }
    }

    // Send Photo back to UpdateProfileFragment
    withContext(Dispatchers.Main) {
        // This runs even when validFile is false.
        fragment.postValidatedPhoto(imageData, perms, description, photoType)
    }
}
