/*
 * Lets a photo viewer open help or the upgrade screen, and report on close whether a photo or the
 * profile photo changed.
 */
package com.velsavo.BiggerCity.profiles

import com.velsavo.BiggerCity.buzz.MediaReactionModel

interface IProfilePhotosFragment {
    fun openHelp(url: String)
    fun onClosePhoto(
        photoUpdated: Boolean, profilePhotoChanged: Boolean, profilePhotoFilename: String,
        updatedMediaReactionModel: MediaReactionModel?
    )
    fun openUpgradeFragment()
}
