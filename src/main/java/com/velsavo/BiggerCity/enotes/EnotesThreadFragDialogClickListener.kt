/*
 * Turns a dialog button press into one call to handleDialogClick. It passes along the fragment,
 * the animated flag, the uri and the pressed button index.
 */
package com.velsavo.BiggerCity.enotes

import android.content.DialogInterface
import android.net.Uri

import kotlin.jvm.internal.Ref

/**
 * The image and MIME type arrive as Ref.ObjectRef holders rather than plain values. The holders
 * themselves are what reach handleDialogClick.
 */
class EnotesThreadFragDialogClickListener internal constructor(
    private val frag: EnotesThreadFrag,
    private val isAnimated: Boolean,
    private val imageRef: Ref.ObjectRef<*>,
    private val uri: Uri,
    private val mimeTypeRef: Ref.ObjectRef<*>
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        handleDialogClick(
            frag,
            isAnimated,
            imageRef,
            uri,
            mimeTypeRef,
            dialogInterface,
            i
        )
    }
}
