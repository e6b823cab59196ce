package com.velsavo.BiggerCity.utils

import android.graphics.Bitmap
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface

object ExifUtils
{
    /**
     * Rotates bitmap by angle
     * @param source bitmap to apply the rotation
     * @param angle rotation in degrees
     * @returns a rotated bitmap
     */
    fun rotateImage(source: Bitmap, angle: Float) : Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        // Filtering smooths angles that are not multiples of 90 degrees.
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height,
            matrix, true)
    }

    /**
     * reads the exif of the image and returns the rotated bitmap
     * @param bitmap
     * @param exif
     */
    fun rotateBitmapByExif(bitmap: Bitmap, exif: ExifInterface) : Bitmap {
        // A missing tag reads as NORMAL, which matches no branch and leaves the matrix as
        // identity.
        val orientation = exif.getAttributeInt(
            ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
        )
        val rotationMatrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotationMatrix.setRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> rotationMatrix.setRotate(180f)
            // -90 degrees equals 270 clockwise.
            ExifInterface.ORIENTATION_ROTATE_270 -> rotationMatrix.setRotate(-90f)
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> rotationMatrix.setScale(-1f, 1f)
            // Rotate 180 then mirror horizontally, which equals a vertical flip.
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                rotationMatrix.setRotate(180f)
                rotationMatrix.postScale(-1f, 1f)
            }
            // Rotate 90 then mirror; postScale applies the mirror after the rotation.
            ExifInterface.ORIENTATION_TRANSPOSE -> {
                rotationMatrix.setRotate(90f)
                rotationMatrix.postScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_TRANSVERSE -> {
                rotationMatrix.setRotate(-90f)
                rotationMatrix.postScale(-1f, 1f)
            }
        }
        // On OutOfMemoryError the unrotated bitmap is returned, so callers get the original
        // orientation rather than a crash.
        return try {
            // NOTE this may return the same object that was passed as a parameter if no
            // transformation is needed
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, rotationMatrix, true)
        } catch (e: OutOfMemoryError) {
            bitmap
        }
    }
}
