/*
 * Posts the image only when its file is valid. Otherwise it closes any open upload dialog and
 * shows the error dialog.
 */
package com.velsavo.BiggerCity.profiles

import com.velsavo.BiggerCity.utils.ImageData

fun ProfilePhotosFragment.validateAndPost(data: ImageData, fragment: ProfilePhotosFragment, perms: Int, description : String) {
    if (!data.validFile) {
        if (fragment.uploadDialog != null) {
            fragment.uploadDialog!!.dismiss()
        }
        fragment.displayErrorDialog()
    } else {
        fragment.postPhoto(data, perms, description)
    }
}
