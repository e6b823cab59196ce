package com.velsavo.BiggerCity.enotes

import android.graphics.Bitmap
import android.net.Uri

class AlertConfirmationPhotoUploader internal constructor(
    private val isAnimated: Boolean,
    private val frag: EnotesThreadFrag,
    private val image: Bitmap?,
    private val uri: Uri?,
    private val mimeType: String?
) {
    /**
     * The uri is passed only for animated images. Otherwise it is null.
     */
    suspend fun upload() {
        if (isAnimated) {
            frag.uploadPhoto(image!!, uri, mimeType ?: "")
        } else {
            frag.uploadPhoto(image!!, null, mimeType ?: "")
        }
    }
}
