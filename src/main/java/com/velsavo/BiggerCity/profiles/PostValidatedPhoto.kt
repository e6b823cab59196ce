/*
 * Checks the image before upload: an invalid file closes the upload dialog and shows an error, and
 * a valid one is posted.
 */
package com.velsavo.BiggerCity.profiles

import com.velsavo.BiggerCity.utils.ImageData

internal fun UpdateProfileFragment.postValidatedPhoto(
    data: ImageData,
    perms: Int,
    description: String,
    photoType: Int
) {
    if (!data.validFile) {
        uploadDialog?.dismiss()
        displayErrorDialog()
    } else {
        postPhoto(data, perms, description, photoType)
    }
}
