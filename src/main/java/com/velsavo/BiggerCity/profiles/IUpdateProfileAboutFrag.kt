/*
 * Lets the about editor go back or report that it saved.
 */
package com.velsavo.BiggerCity.profiles

interface IUpdateProfileAboutFrag {
    fun handleBackPressed()
    fun aboutSaved()
}
