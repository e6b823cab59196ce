/*
 * Mutable response record where interval defaults to 1, the other numbers to zero and the date to
 * creation time.
 */
package com.velsavo.BiggerCity.coins

import java.util.Date

class ProfileBoostResponseModel {
    var statusId: Int = 0
    var minBid: Int = 0
    var maxBid: Int = 0
    var featLimit: Int = 0
    var bid: Int = 0
    var lastWinningBid: Date = Date()
    var interval: Int = 1
    var detailsUrl: String = ""
}
