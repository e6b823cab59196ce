/*
 * Turns a picked bitmap into an ImageData for upload. Images wider than 800 pixels are scaled down
 * to 800 keeping the aspect ratio, and the result is compressed to JPEG at quality 70. The
 * function then switches to the main thread and either shows an error or calls postPhoto with the
 * perms and description.
 */
package com.velsavo.BiggerCity.eventmodule

import android.graphics.Bitmap
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velsavo.BiggerCity.utils.ImageData
import com.velsavo.BiggerCity.utils.Utilities
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/**
 * When the width is 800 or less, the bitmap recycled in finally is fileImage itself, so the caller
 * must not draw it afterwards.
 */
internal suspend fun EventModuleFragContainer.prepareAndPostPhoto(fileImage: Bitmap?, perms: Int, description: String) {
    val data = ImageData()
    if (fileImage == null) {
        data.validFile = false
    } else {
        var rotatedBitmap: Bitmap = fileImage
        try {
            if (rotatedBitmap.width > 800) {
                // For a 1600x1200 image, ratio 0.5 gives an 800x600 copy.
                val ratio = 800f / fileImage.width
                val resizedHeight = (fileImage.height * ratio).roundToInt()
                rotatedBitmap = Utilities.getResizedBitmap(fileImage, 800, resizedHeight)
            }
            val stream = ByteArrayOutputStream()
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream)
            data.scaledImageArray = stream.toByteArray()
            data.validFile = true
            // byteCount is the in-memory pixel size, not the length of the JPEG bytes.
            data.imageSize = rotatedBitmap.byteCount
            data.imageWidth = rotatedBitmap.width
            data.imageHeight = rotatedBitmap.height
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            data.validFile = false
            FirebaseCrashlytics.getInstance().recordException(e)
        } catch (npe: NullPointerException) {
            npe.printStackTrace()
            data.validFile = false
            FirebaseCrashlytics.getInstance().recordException(npe)
        } catch (e: Exception) {
            e.printStackTrace()
            data.validFile = false
            FirebaseCrashlytics.getInstance().recordException(e)
        } finally {
            rotatedBitmap.recycle()
        }
    }
    // UI Thread
    withContext(Dispatchers.Main) {
        if (!data.validFile) {
            uploadDialog?.dismiss()
            displayErrorDialog()
        } else {
            postPhoto(data, perms, description)
        }
    }
}
