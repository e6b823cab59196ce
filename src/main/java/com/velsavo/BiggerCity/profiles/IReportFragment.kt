/*
 * Lets a report screen set its title and ask to be closed.
 */
package com.velsavo.BiggerCity.profiles

interface IReportFragment {
    fun setTitle(title: String)
    fun closeReport()
}
