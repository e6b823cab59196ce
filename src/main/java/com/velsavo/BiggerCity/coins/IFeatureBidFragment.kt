/*
 * Callback contract for reporting a submitted or cancelled bid and for opening or resetting coin
 * purchase.
 */
package com.velsavo.BiggerCity.coins

interface IFeatureBidFragment {
    fun bidSubmitted(cancelled: Boolean, featureInterval: Int, featLimit: Int)
    fun openPurchaseCoins(purchaseCoinsOrigin: Int)
    fun resetPurchaseCoinsOrigin()
}
