/*
 * Shows the loading dialog, then uploads the bitmap with an empty description.
 */
package com.velsavo.BiggerCity.profiles

import android.graphics.Bitmap

suspend fun ProfilePhotosFragment.uploadWithoutDescription(fileImage : Bitmap, perms: Int) {
    displayLoadingDialog()

    uploadPhoto(fileImage, perms, "")
}
