package com.velsavo.BiggerCity.profiles

import android.graphics.Bitmap

// Uploads the photo with an empty description
internal suspend fun UpdateProfileFragment.uploadUndescribedPhoto(
    fileImage: Bitmap,
    perms: Int,
    photoType: Int
) {
    displayLoadingDialog()
    // The description is always sent as an empty string, never null.
    uploadPhoto(fileImage, perms, "", photoType)
}
