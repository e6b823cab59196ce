/*
 * Uploads a bitmap with perms 0, an empty description and photo type 1.
 */
package com.velsavo.BiggerCity.profiles

import android.graphics.Bitmap

internal suspend fun UpdateProfileFragment.uploadResultBitmap(resultBitmap: Bitmap) {
    uploadPhoto(resultBitmap, 0, "", 1)
}
