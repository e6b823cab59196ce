/*
 * Actions for opening guidelines or coin purchase, each passed a MessageBlastStatusModel, plus
 * resetting the purchase origin.
 */
package com.velsavo.BiggerCity.broadcast

interface IBroadcastFragment {
    fun openGuidelines(messageBlastStatusModel: MessageBlastStatusModel, url: String?)
    fun resetPurchaseCoinsOrigin()
    fun openPurchaseCoins(messageBlastStatusModel: MessageBlastStatusModel, purchaseCoinsOrigin: Int)
}
