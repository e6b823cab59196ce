/*
 * Host callbacks that SendGiftFragment requires of its context, covering sent gifts, coin purchase
 * and resets.
 */
package com.velsavo.BiggerCity.coins

interface ISendGiftFragment {
    fun giftSent()
    fun openPurchaseCoins(giftSending: GiftItemModel?, purchaseCoinsOrigin: Int)
    fun resetPurchaseCoinsOrigin()
    fun resetGiftProfileStats()
    fun getGiftSendingObject(): GiftItemModel?
}
