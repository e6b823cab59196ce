/*
 * Shows the loading dialog, then uploads the bitmap with the description field's current text.
 */
package com.velsavo.BiggerCity.profiles

import android.graphics.Bitmap
import android.widget.EditText

suspend fun ProfilePhotosFragment.uploadWithDescription(fileImage : Bitmap, perms: Int, description: EditText) {
    displayLoadingDialog()

    uploadPhoto(fileImage, perms, description.text.toString())
}
