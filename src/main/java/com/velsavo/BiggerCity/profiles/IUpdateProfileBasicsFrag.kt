/*
 * Lets the basics editor go back, report a save, or open location selection.
 */
package com.velsavo.BiggerCity.profiles

interface IUpdateProfileBasicsFrag {
    fun handleBackPressed()
    fun basicsSaved()
    fun displaySelectLocationFragment(profileLocation: Boolean)
}
