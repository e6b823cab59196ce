package com.velsavo.BiggerCity.profiles

import android.graphics.Bitmap
import android.widget.EditText

// Uploads the photo with the description typed into the dialog
internal suspend fun UpdateProfileFragment.uploadDescribedPhoto(
    fileImage: Bitmap,
    perms: Int,
    desc: EditText,
    photoType: Int
) {
    displayLoadingDialog()
    // The text is read once here, so later edits to the field don't change this upload.
    val description = desc.text.toString()
    uploadPhoto(fileImage, perms, description, photoType)
}
