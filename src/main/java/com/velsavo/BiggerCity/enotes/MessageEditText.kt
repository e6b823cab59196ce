/*
 * An edit text that tells keyboards it accepts PNG, JPEG, GIF and WebP images and passes each
 * committed image URI to a listener fragment. setMessageTextListener must be called before content
 * arrives. Until then, or if the fragment does not implement IMessageTextListener, committed
 * images are reported as handled but dropped.
 */
package com.velsavo.BiggerCity.enotes

import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.fragment.app.Fragment

/**
 * Handles keyboard image input received via SDK 25 [InputContentInfo]
 */
internal class MessageEditText : AppCompatEditText {
    private var iMessageTextListener: IMessageTextListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setMessageTextListener(fragment: Fragment) {
        try {
            // A failed cast is caught below, which leaves any earlier listener in place.
            iMessageTextListener = fragment as IMessageTextListener
        } catch (e: ClassCastException) {
            // The fragment doesn't implement the interface, be gentle about it
            e.printStackTrace()
        }
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection {
        val inputConnection = super.onCreateInputConnection(outAttrs)
        // Keyboards read these MIME types from outAttrs to decide whether they may offer image
        // insertion.
        EditorInfoCompat.setContentMimeTypes(
            outAttrs, arrayOf("image/png", "image/jpeg", "image/jpg", "image/gif", "image/webp")
        )

        val callback =
            InputConnectionCompat.OnCommitContentListener { inputContentInfo, flags, _ ->
                if (Build.VERSION.SDK_INT >= 25) {
                    // Content is forwarded only when the keyboard granted read permission on the
                    // URI. Otherwise it is still reported as handled.
                    if (flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION != 0) {
                        try {
                            iMessageTextListener?.displayPhotoDialog(inputContentInfo.contentUri)
                        } catch (e: Exception) {
                            // Returning false tells the keyboard the commit failed.
                            return@OnCommitContentListener false
                        }
                    }
                }
                true
            }
        // The !! throws if the superclass returned no connection.
        return InputConnectionCompat.createWrapper(
            inputConnection!!,
            outAttrs,
            callback
        )
    }

    internal interface IMessageTextListener {
        fun displayPhotoDialog(uri: Uri?)
    }
}
