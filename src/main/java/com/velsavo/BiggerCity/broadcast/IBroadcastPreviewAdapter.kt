/*
 * Receives the preview adapter's photo taps and long presses.
 */
package com.velsavo.BiggerCity.broadcast

import com.velsavo.BiggerCity.profiles.ProfileMediaModel

interface IBroadcastPreviewAdapter {
    fun displayPhoto(selectedPosition: Int, photoArray: ArrayList<ProfileMediaModel>)
    fun displayContextMenu()
}
