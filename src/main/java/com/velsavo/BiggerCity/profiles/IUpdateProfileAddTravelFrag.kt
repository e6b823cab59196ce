/*
 * Lets the add-travel screen go back, return the new travel plan, or open location selection.
 */
package com.velsavo.BiggerCity.profiles

interface IUpdateProfileAddTravelFrag {
    fun handleBackPressed()
    fun travelAdded(travelPlanModel: TravelPlanModel)
    fun displaySelectLocationFragment(profileLocation: Boolean)
}
