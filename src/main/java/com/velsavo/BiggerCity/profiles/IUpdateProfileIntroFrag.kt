/*
 * Lets the intro editor go back, report a save, or open guidelines at a url.
 */
package com.velsavo.BiggerCity.profiles

interface IUpdateProfileIntroFrag {
    fun handleBackPressed()
    fun introSaved()
    fun viewGuidelines(url: String)
}
