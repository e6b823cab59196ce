/*
 * Lets the options editor go back, show an upgrade alert, or report a save.
 */
package com.velsavo.BiggerCity.profiles

interface IUpdateProfileOptionsFrag {
    fun handleBackPressed()
    fun displayUpgradeAlert()
    fun optionsSaved()
}
