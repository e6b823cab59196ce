package com.velsavo.BiggerCity.eventmodule

import android.graphics.Bitmap
import android.widget.EditText

/*
 * Shows the loading dialog, then uploads the photo with the entered description.
 */
internal suspend fun displayDescDialogSend(container: EventModuleFragContainer, bitmap: Bitmap?, perms: Int, desc: EditText) {
    // The loading dialog goes up first, so it covers the whole upload.
    container.displayLoadingDialog()
    container.uploadPhoto(bitmap, perms, desc.text.toString())
}
