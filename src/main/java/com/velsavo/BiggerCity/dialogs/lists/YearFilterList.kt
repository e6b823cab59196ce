/*
 * Builds a year choice list: a localized entry coded "0", then the current year and the next two.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities
import java.util.Calendar

class YearFilterList {
    // Create Year selection list
    fun createList(context: Context): ArrayList<FilterItem> {
        val cal: Calendar = Calendar.getInstance()
        val currentYear = cal.get(Calendar.YEAR)
        val yearsList = ArrayList<FilterItem>()
        yearsList.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.C0)))
        // Each year serves as both code and label; if the current year is Y, the entries are Y,
        // Y+1 and Y+2.
        for (i in 0..2) {
            val year = currentYear + i
            yearsList.add(FilterItem(year.toString(), year.toString()))
        }
        return yearsList
    }
}
