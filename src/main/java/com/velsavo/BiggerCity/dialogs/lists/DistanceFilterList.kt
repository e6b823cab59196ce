/*
 * Builds the distance choices from the units value that Utilities.getUnits derives from the stored
 * Authentication units. Units 0 or 1 give plain whole-number entries. Any other value gives
 * entries whose id is a scaled number with two decimals and whose title is an integer.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context
import android.os.Build

import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Utilities

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Locale

class DistanceFilterList {
    fun createList(context: Context): ArrayList<FilterItem> {
        val countryCode: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0].country
        } else {
            context.resources.configuration.locale.country
        }
        return createDistanceFilter(context, countryCode)
    }

    companion object {
        fun createDistanceFilter(context: Context, countryCode: String): ArrayList<FilterItem> {
            val distanceFilterList = ArrayList<FilterItem>()
            val units = Utilities.getUnits(Authentication(context).units, context)
            if (units == 0 || units == 1) {
                var i = 5
                // Steps of 5 from 5 to 150 give 30 entries.
                while (i <= 150) {
                    distanceFilterList.add(FilterItem(i.toString(), i.toString()))
                    i += 5
                }
            } else {
                var i = 1
                while (i < 250) {
                    // Locale.US keeps the decimal separator a dot whatever the device locale is.
                    val df: DecimalFormat = NumberFormat.getNumberInstance(Locale.US) as DecimalFormat
                    df.applyLocalizedPattern("##.00")
                    if (i == 1) {
                        // The first pass uses i and later passes use i - 1, so the titles are 1,
                        // 10, 20 and so on up to 240, for 25 entries. For i = 11 the id is 10 *
                        // 62.137119 / 100 = 6.2137119, formatted as "6.21".
                        distanceFilterList.add(FilterItem(df.format(i * 62.137119 / 100), i.toString()))
                    } else {
                        distanceFilterList.add(FilterItem(df.format((i - 1) * 62.137119 / 100), (i - 1).toString()))
                    }
                    i += 10
                }
            }
            return distanceFilterList
        }
    }
}
