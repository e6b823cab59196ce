/*
 * Mutable gift record holding an id and a price, both zero until set.
 */
package com.velsavo.BiggerCity.coins

class GiftItemModel {
    var price: Int = 0
    var giftId: Int = 0
}
