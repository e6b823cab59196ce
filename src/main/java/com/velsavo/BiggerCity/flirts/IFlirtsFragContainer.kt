/*
 * Host callbacks for the flirts screens: setting the title, refreshing navigation badges, playing
 * a refresh sound, and passing on a selected citizen with its stats list, position and flags.
 */
package com.velsavo.BiggerCity.flirts

import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.profiles.ProfileStatsModel

import java.util.ArrayList

interface IFlirtsFragContainer {
    fun setTitle(title: String)
    fun updateNavBadges()
    fun playRefreshSound()
    fun onCitizenSelected(
        citizensStatsArray: ArrayList<ProfileStatsModel>,
        selectedCitizen: CitizensThumbsModel,
        position: Int,
        fragmentName: String,
        trackView: Boolean,
        openedFromMessage: Boolean
    )
}
