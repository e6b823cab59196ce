/*
 * Callbacks a citizens screen uses to reach its host: navigation to login, search, upgrade, help
 * and contact, plus nav badges, title, app bar height, refresh sound, banner and ad handling,
 * feedback requests, and opening or messaging a chosen citizen with the stats list.
 */
package com.velsavo.BiggerCity.citizens

import com.google.android.gms.ads.AdView
import com.velsavo.BiggerCity.profiles.ProfileStatsModel

interface ICitizensFragment {
    fun updateNavBadges()
    fun openLogin()
    fun openSearch()
    fun openUpgradeFragment()
    fun setTitle(title: String)
    fun getAppBarHeight(): Int
    fun playRefreshSound()
    fun onCitizenSelected(citizensStatsArray: ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel, position: Int, fragmentName: String, trackView: Boolean, openedFromMessage: Boolean)
    fun updateStaticBanner(forceHide: Boolean)
    fun openHelp(url: String)
    fun sendEnote(citizenProfileArray: ArrayList<ProfileStatsModel>, selectedIndex: Int, trackView: Boolean, fragmentName: String)
    fun requestAppFeedback()
    fun openContact(feedback: Boolean)
    fun adView(): AdView?
}
