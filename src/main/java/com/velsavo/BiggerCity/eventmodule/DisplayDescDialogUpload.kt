package com.velsavo.BiggerCity.eventmodule

import android.graphics.Bitmap

/*
 * Shows the loading dialog, then uploads the photo without a description.
 */
internal suspend fun displayDescDialogUpload(container: EventModuleFragContainer, bitmap: Bitmap?, perms: Int) {
    container.displayLoadingDialog()
    // An empty string uploads the photo with no description.
    container.uploadPhoto(bitmap, perms, "")
}
