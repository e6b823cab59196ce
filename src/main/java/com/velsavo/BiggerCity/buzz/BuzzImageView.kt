/*
 * Network image view that also carries a member id, media item, promo path and an array index
 * starting at -1.
 */
package com.velsavo.BiggerCity.buzz

import android.content.Context

import com.velsavo.BiggerCity.utils.FadeInNetworkImageView

class BuzzImageView(context: Context) : FadeInNetworkImageView(context) {

    var memberId = 0
    var mediaItem: MediaItemModel = MediaItemModel()
    var promoPath = ""
    var arrayIndex = -1
}
