/*
 * Mutable product id, quantity and discount; both numbers start at zero.
 */
package com.velsavo.BiggerCity.coins

class CoinsBundleModel {
    var productId: String = ""
    var quantity: Int = 0
    var discount: Int = 0
}
