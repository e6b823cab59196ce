/*
 * Lets the add-social screen go back or report that it added an entry.
 */
package com.velsavo.BiggerCity.profiles

interface IUpdateProfileAddSocialFrag {
    fun handleBackPressed()
    fun socialAdded()
}
