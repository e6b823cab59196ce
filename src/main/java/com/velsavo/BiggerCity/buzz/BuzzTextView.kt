/*
 * Text view that carries a member id, a media item and an action key with its text, each starting
 * empty or zero.
 */
package com.velsavo.BiggerCity.buzz

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView

@Suppress("unused")
class BuzzTextView(context: Context) : AppCompatTextView(context) {
    var memberId: Int = 0
    var mediaModel = MediaItemModel()
    var actionKey: String = ""

}
