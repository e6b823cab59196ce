/*
 * Operations a search container exposes. It opens a selected citizen's profile with tracking and
 * message-origin flags, sends enotes and flirts, and toggles favorites and keys for a member at a
 * list position. It also drives the bottom navigation, the app bar's expansion and title, the
 * refresh sound and the upgrade screen.
 */
package com.velsavo.BiggerCity.search

import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.profiles.ProfileStatsModel

import java.util.ArrayList

interface ISearchFragContainer {
    fun onCitizenSelected(citizensStatsArray: ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel, position: Int, fragmentName: String, trackView: Boolean, openedFromMessage: Boolean)
    fun playRefreshSound()
    fun updateBottomNav(useDarkNavBar: Boolean)
    fun sendEnote(citizenProfileArray: ArrayList<ProfileStatsModel>, selectedIndex: Int, trackView: Boolean, fragmentName: String)
    fun sendFlirt(flirtEmotion: String, selectedFlirtPosition: Int)
    fun showFlirtsDialog(citizen: CitizensThumbsModel)
    fun displayFavs()
    fun displayKeys()
    fun updateFavorite(vFaved: Boolean, memberId: Int, username: String, selectedPosition: Int, purgeOldest: Boolean)
    fun updateKey(vKey: Boolean, memberId: Int, username: String, selectedPosition: Int, purgeOldest: Boolean)
    fun setAppBarLayoutExtended(expanded: Boolean, animated: Boolean)
    fun setTitle(title: String)
    fun openUpgradeFragment()
}
