/*
 * Mutable holder for message media fields. Each field defaults to an empty string, zero, or
 * LatLng(0.0, 0.0).
 */
package com.velsavo.BiggerCity.enotes

import com.google.android.gms.maps.model.LatLng

/**
 * Model for message media
 */
class MediaModel {
    var token = ""
    var filename = ""
    var geo: LatLng = LatLng(0.0, 0.0)
    var url = ""
    var filePath = ""
    var width = 0f
    var height = 0f
    var mediaDuration = 0f
    var audioProgress = 0f
    var viewerMemberId = 0
}
