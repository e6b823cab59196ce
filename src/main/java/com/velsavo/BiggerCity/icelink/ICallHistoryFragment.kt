/*
 * Declares the callbacks a call-history screen provides: setting a title, playing a refresh sound,
 * and opening a selected citizen along with the surrounding stats list and position.
 */
package com.velsavo.BiggerCity.icelink

import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.profiles.ProfileStatsModel

import java.util.ArrayList

interface ICallHistoryFragment {
    fun setTitle(title: String)
    fun playRefreshSound()
    fun onCitizenSelected(citizensStatsArray : ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel, position: Int, fragmentName: String, trackView: Boolean, openedFromMessage: Boolean)
}
