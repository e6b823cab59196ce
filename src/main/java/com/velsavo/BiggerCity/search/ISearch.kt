/*
 * Contract for a search host, covering location lookup, starting a citizen search, membership
 * level and upgrade prompt, profile viewing, and recent-search state.
 */
package com.velsavo.BiggerCity.search

import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.profiles.ProfileStatsModel

interface ISearch {
    fun getLocation(citizensFilter: CitizensFilter, locationText: String)
    fun openCitizenSearch(filter: CitizensFilter)
    val memLevel: Int
    fun showUpgradeDialog()
    fun viewProfile(citizenProfile: ProfileStatsModel)
    val citizenFilter: CitizensFilter
    val recentSearches: Boolean
    fun resetRecentSearches()
    fun displayRecentSearches(): Boolean
}
