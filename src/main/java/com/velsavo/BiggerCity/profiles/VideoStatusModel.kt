/*
 * Mutable holder for a video status: two ids, a thumbnail and t.
 */
package com.velsavo.BiggerCity.profiles

class VideoStatusModel {
    var statusId: Int = 0
    var videoId: Int = 0
    var thumbnail = ""
    var t = ""
}
