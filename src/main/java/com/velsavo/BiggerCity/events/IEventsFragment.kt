/*
 * Calls that an events list fragment accepts from its host and list adapters: selecting a citizen,
 * receiving stats lists, reflecting favourite and key changes, updating the title, managing the
 * events filter, and forwarding guest, website, e-note and flirt requests.
 */
package com.velsavo.BiggerCity.events

import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.dialogs.EventsFilter
import com.velsavo.BiggerCity.profiles.ProfileStatsModel

import java.util.ArrayList

interface IEventsFragment {

    fun onCitizenSelected(
        selectedCitizen: CitizensThumbsModel,
        position: Int
    )

    fun setCitizensStats(listAction: Int, citizensStatsArray: ArrayList<ProfileStatsModel>)

    fun updateFavorite(
        vFaved: Boolean,
        memberId: Int,
        username: String,
        selectedPosition: Int,
        purgeOldest: Boolean
    )

    fun updateKey(
        vKey: Boolean,
        memberId: Int,
        username: String,
        selectedPosition: Int,
        purgeOldest: Boolean
    )

    fun updateTitle(title: String?)

    /**
     * The getter is nullable while the setter takes a non-null filter, so callers must handle a
     * missing filter.
     */
    fun getEventsFilter(): EventsFilter?
    fun setEventsFilter(eventsFilter: EventsFilter)

    fun eventFilterButtonPressed()

    fun displayEventGuests(eventName: String, eventId: Int)

    fun displayEventWebsite(eventName: String, eventUrl: String, safeUrl: Boolean)

    fun sendEnote(selectedIndex: Int)

    fun showFlirtsDialog(citizen: CitizensThumbsModel)

}
