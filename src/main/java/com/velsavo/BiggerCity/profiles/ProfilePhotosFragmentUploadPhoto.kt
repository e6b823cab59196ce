/*
 * Converts an optional bitmap into an ImageData for ProfilePhotosFragment and passes it, with
 * perms and description, to validateAndPost. Scaling, square cropping and JPEG encoding run in a
 * try block. Any failure there, including OutOfMemoryError, is recorded to Crashlytics and only
 * marks the data invalid. The finally block recycles every bitmap it touched and clears the
 * fragment's confirmationBitmap and confirmationUri, so that pending confirmation state is dropped
 * whether encoding succeeds or fails.
 */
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
 * Shrinks the bitmap to at most 800 px wide, JPEG-encodes it and always hands the result to
 * validateAndPost on the main thread, even when it is invalid.
 */
suspend fun ProfilePhotosFragment.uploadPhoto(
    fileImage: Bitmap?,
    perms: Int,
    description: String
) {
    val imageData = ImageData()

    // A null bitmap is not an early return: validateAndPost still runs with validFile false.
    if (fileImage == null)
        imageData.validFile = false
    else {
        var scaledImage: Bitmap? = fileImage
        var profileImage: Bitmap? = null
        try {
            // size
            if (scaledImage!!.width > 800) {
                // Keeps the aspect ratio: a 1600x1200 image gives ratio 0.5 and height 600, so it
                // becomes 800x600.
                val ratio = 800.toFloat() / fileImage.width
                val height = (fileImage.height * ratio).roundToInt()
                scaledImage = Utilities.getResizedBitmap(fileImage, 800, height)
            }
            // profile
            profileImage = Utilities.cropToSquare(scaledImage!!, 75)
            // compress / make array
            val stream = ByteArrayOutputStream()
            scaledImage.compress(Bitmap.CompressFormat.JPEG, 70, stream)
            val byteArray = stream.toByteArray()
            imageData.scaledImageArray = byteArray
            imageData.validFile = true
            // byteCount is the decoded bitmap's in-memory size, not the length of the JPEG array
            // stored above.
            imageData.imageSize = scaledImage.byteCount
            imageData.imageWidth = scaledImage.width
            imageData.imageHeight = scaledImage.height
        } catch (e: OutOfMemoryError) {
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
            // Runs after the JPEG bytes have been copied out. When the width was 800 or less,
            // scaledImage is fileImage itself, so the caller's bitmap is recycled too and must not
            // be used afterwards.
            scaledImage?.recycle()
            profileImage?.recycle()
            confirmationBitmap?.recycle()
            confirmationBitmap = null
            confirmationUri = null
        }
    }

    // upload

    withContext(Dispatchers.Main) {
        validateAndPost(imageData, this@uploadPhoto, perms, description)
    }
}
