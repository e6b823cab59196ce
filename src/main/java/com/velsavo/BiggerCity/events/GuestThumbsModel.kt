/*
 * Mutable holder for one guest thumbnail; both dates start at the epoch until assigned.
 */
package com.velsavo.BiggerCity.events

import java.util.Date

class GuestThumbsModel {
    var memberId = 0
    var username = ""
    var indexPhoto = ""
    var regAge = 0
    var onlineTime = Date(0)
    var onlineStatusId = 0
    var subDate = Date(0)
    var rawSubDate = ""
}
