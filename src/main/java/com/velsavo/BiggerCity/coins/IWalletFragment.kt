/*
 * Host callbacks for setting a title, triggering a refresh, opening or resetting coin purchase,
 * and passing on a selected citizen along with the stats list, its position, the calling
 * fragment's name and two flags.
 */
package com.velsavo.BiggerCity.coins

import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import java.util.ArrayList

interface IWalletFragment {
    fun setTitle(title: String)
    fun playRefresh()
    fun openPurchaseCoins(purchaseCoinsOrigin: Int)
    fun resetPurchaseCoinsOrigin()
    fun onCitizenSelected(citizensStatsArray: ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel, position: Int, fragmentName: String, trackView: Boolean, openedFromMessage: Boolean)
}
