/*
 * Posts the prepared photo data when its validFile flag is set, and otherwise shows the error
 * dialog.
 */
package com.velsavo.BiggerCity.enotes

import com.velsavo.BiggerCity.utils.ImageData

internal class PhotoValidationCheck(private val data: ImageData, private val frag: EnotesThreadFrag) {
    suspend fun run() {
        if (!data.validFile) {
            frag.displayErrorDialog()
        } else {
            frag.postPhoto(data, null)
        }
    }
}
