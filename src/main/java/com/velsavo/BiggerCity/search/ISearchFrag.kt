/*
 * Contract that SearchFrag's parent fragment must implement. SearchFrag casts its parent to it in
 * onAttach and forwards location lookups, searches, profile selection, title updates and filter
 * reads through it.
 */
package com.velsavo.BiggerCity.search

import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.profiles.ProfileStatsModel

import java.util.ArrayList

internal interface ISearchFrag {
    fun openCitizenSearch(filter: CitizensFilter)
    fun onCitizenSelected(citizensStatsArray: ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel, position: Int)
    fun getLocation(citizensFilter: CitizensFilter, locationText: String)
    fun updateActionBarTitle(citizensFilter: CitizensFilter?)
    fun getCitizenFilter(): CitizensFilter
    fun openUpgradeFragment()
}
