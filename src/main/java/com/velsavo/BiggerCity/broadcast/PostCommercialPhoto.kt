/*
 * Forwards the optional image data to the fragment's postPhoto.
 */
package com.velsavo.BiggerCity.broadcast

import com.velsavo.BiggerCity.utils.ImageData

fun BroadcastFragment.postCommercialPhoto(imageData: ImageData?) {
    postPhoto(imageData)
}
