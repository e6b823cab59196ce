/*
 * Receives the bytes Glide produces for a chosen photo and completes the upload data with them.
 * The width and height are taken from the source bitmap and passed through dpToPx. The data is
 * then handed to the fragment to post.
 */
package com.velsavo.BiggerCity.enotes

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.velsavo.BiggerCity.utils.ImageData
import com.velsavo.BiggerCity.utils.Utilities

class PhotoUploadTarget internal constructor(
    private val data: ImageData,
    private val fileImage: Bitmap?,
    private val frag: EnotesThreadFrag
) : CustomTarget<ByteArray?>() {
    override fun onResourceReady(resource: ByteArray, transition: Transition<in ByteArray?>?) {
        data.scaledImageArray = resource
        // fileImage must be non-null here, or the `!!` throws.
        data.imageWidth = Utilities.dpToPx(fileImage!!.width)
        data.imageHeight = Utilities.dpToPx(fileImage.height)
        // Marks the data valid before postPhoto runs.
        data.validFile = true
        frag.postPhoto(data, null)
    }

    /**
     * Nothing is cleared because this target keeps no view or drawable.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}
    override fun onLoadFailed(errorDrawable: Drawable?) {
        // A failed load posts nothing and shows the fragment's error dialog instead.
        super.onLoadFailed(errorDrawable)
        frag.displayErrorDialog()
    }
}
