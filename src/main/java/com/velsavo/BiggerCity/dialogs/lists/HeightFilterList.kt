/*
 * Builds the height choices after a leading "0" entry titled "any", choosing a branch from the
 * units value that Utilities.getUnits returns. Units 0 or 1 give inch ids with feet-and-inches
 * titles; any other value gives ids scaled to two decimals with integer titles.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context
import android.os.Build

import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Utilities

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.Locale

class HeightFilterList {
    fun createList(context: Context): ArrayList<FilterItem> {
        val countryCode: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0].country
        } else {
            context.resources.configuration.locale.country
        }
        return createHeightFilter(context, countryCode)
    }

    /**
     * Splits a whole-number string into feet and leftover inches and leaves out a zero inch part:
     * "39" gives 3' 3" and "36" gives 3'. A string that is not an integer makes toInt throw
     * NumberFormatException.
     */
    fun convertInchesToFeet(totalInches: String): String {
        val feet = totalInches.toInt() / 12
        val remainingInches = totalInches.toInt() % 12
        return if (remainingInches == 0) "$feet'" else "$feet' $remainingInches\""
    }

    private fun createHeightFilter(context: Context, countryCode: String?): ArrayList<FilterItem> {
        // fill up list
        val heightFilterList = ArrayList<FilterItem>()
        heightFilterList.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.any)))
        val units = Utilities.getUnits(Authentication(context).units, context)
        if (units == 0 || units == 1) {
            var i = 36
            // The range 36 to 90 in steps of 3 gives 19 entries, the last shown as 7' 6".
            while (i <= 90) {
                heightFilterList.add(FilterItem(i.toString(), convertInchesToFeet(i.toString())))
                i += 3
            }
        } else {
            var i = 90
            while (i <= 230) {
                val symbols = DecimalFormatSymbols(Locale.US)
                val df: DecimalFormat = DecimalFormat("##.00", symbols)
                // For i = 90 the id is 90 * 0.39370079 = 35.4330711, formatted as "35.43", and the
                // title is "90". This branch gives 15 entries, up to 230.
                heightFilterList.add(FilterItem(df.format(i * 0.39370079), i.toString()))
                i += 10
            }
        }
        return heightFilterList
    }

    companion object
}
