package com.velsavo.BiggerCity.enotes

import android.graphics.Bitmap
import android.net.Uri

import kotlin.jvm.internal.Ref

class ConfirmationPhotoUploader internal constructor(
    private val isAnimated: Boolean,
    private val frag: EnotesThreadFrag,
    private val image: Ref.ObjectRef<Bitmap?>,
    private val uri: Uri,
    private val mimeType: Ref.ObjectRef<String?>
) {
    /**
     * The refs are read when upload runs, not when the object is built. The uri is passed only for
     * animated images. Otherwise it is null.
     */
    suspend fun upload() {
        if (isAnimated) {
            frag.uploadPhoto(image.element, uri, mimeType.element)
        } else {
            frag.uploadPhoto(image.element, null, mimeType.element)
        }
    }
}
