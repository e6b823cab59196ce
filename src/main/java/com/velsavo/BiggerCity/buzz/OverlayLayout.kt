/*
 * RelativeLayout tagged with a member id and media item; arrayIndex starts at -1, outside any
 * valid list position.
 */
package com.velsavo.BiggerCity.buzz

import android.content.Context
import android.widget.RelativeLayout

@Suppress("unused", "UNUSED_PARAMETER")
class OverlayLayout(context: Context) : RelativeLayout(context) {
    var memberId = 0
    var mediaItem = MediaItemModel()
    var arrayIndex = -1
}
