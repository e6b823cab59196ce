/*
 * Lets the goals editor go back or report that it saved.
 */
package com.velsavo.BiggerCity.profiles

interface IUpdateProfileGoalsFrag {
    fun handleBackPressed()
    fun goalsSaved()
}
