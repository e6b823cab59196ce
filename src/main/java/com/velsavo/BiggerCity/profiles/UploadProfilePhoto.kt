/*
 * Uploads a bitmap with perms 0, an empty description and photo type 0.
 */
package com.velsavo.BiggerCity.profiles

import android.graphics.Bitmap

internal suspend fun UpdateProfileFragment.uploadProfilePhoto(image: Bitmap) {
    uploadPhoto(image, 0, "", 0)
}
