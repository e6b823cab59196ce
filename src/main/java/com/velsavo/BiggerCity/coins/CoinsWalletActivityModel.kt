/*
 * Mutable wallet-activity record whose numbers default to zero and whose date defaults to creation
 * time.
 */
package com.velsavo.BiggerCity.coins

import java.util.Date

class CoinsWalletActivityModel {
    var amount: Int = 0
    var balance: Int = 0
    var giftMemberId: Int = 0
    var itemId: Int = 0
    var typeId: Int = 0
    var subDate: Date = Date()
    var giftUsername: String = ""
}
