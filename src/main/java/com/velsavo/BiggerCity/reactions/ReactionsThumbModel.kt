/*
 * Holds one reacting member's row: reaction and profile fields, parsed dates with their raw
 * strings, and a stats object; every field starts at zero, false, empty or epoch 0.
 */
package com.velsavo.BiggerCity.reactions

import com.velsavo.BiggerCity.profiles.ProfileStatsModel

import java.util.Date

class ReactionsThumbModel {
    var reaction = 0
    var memberId = 0
    var memLevel = 0
    var username: String = ""
    var indexPhoto: String = ""
    var statusId = 0
    var regAge = 0
    var onlineStatusId = 0
    var unlocked = false
    var distance = 0.0
    var geoUpdated = Date(0L)
    var rawGeoUpdated: String = ""
    var onlineTime = Date(0L)
    var rawOnlineTime: String = ""
    var stats = ProfileStatsModel()
}
