/*
 * Operations that a host of the events screens offers its child fragments: opening a citizen
 * profile, the guest list or the event website, sending an e-note, setting the title, playing the
 * refresh sound, and back, favourites and keys navigation. A child calls these instead of
 * switching screens itself.
 */
package com.velsavo.BiggerCity.events

import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.profiles.ProfileStatsModel

import java.util.ArrayList

interface IEventsFragContainer {

    fun onCitizenSelected(
        citizensStatsArray: ArrayList<ProfileStatsModel>,
        selectedCitizen: CitizensThumbsModel,
        position: Int,
        fragmentName: String,
        trackView: Boolean,
        openedFromMessage: Boolean
    )

    fun setTitle(title: String)

    fun displayEventGuests(eventName: String, eventId: Int)

    fun displayEventWebsite(eventName: String, eventUrl: String, safeUrl: Boolean)

    fun sendEnote(citizenProfileArray: ArrayList<ProfileStatsModel>, selectedIndex: Int, trackView: Boolean, fragmentName: String)

    fun playRefreshSound()

    fun handleBackPressed()

    fun displayFavs()

    fun displayKeys()

}
