/*
 * Builds a weight option list whose labels use the user's unit while every non-zero code is a
 * pound value. createList reads the device country from the configuration and calls
 * createWeightFilter. That function takes the units value from an Authentication instance and maps
 * it through Utilities.getUnits to one of three branches.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context
import android.os.Build
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Utilities
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class WeightFilterList {

    fun createList(context: Context): ArrayList<FilterItem> {
        // Configuration.getLocales exists from API 24, so older versions fall back to the single
        // configuration locale; index 0 is the primary locale.
        val countryCode = if(Build.VERSION.SDK_INT >= 24)
            context.resources.configuration.locales[0].country
        else context.resources.configuration.locale.country

        return createWeightFilter(context, countryCode)
    }

    companion object {
        @Suppress("SameParameterValue")
        fun createWeightFilter(context: Context, countryCode: String): ArrayList<FilterItem> {

            val list: ArrayList<FilterItem> = ArrayList()
            val any = Utilities.getLocalizedString(context, R.string.any)
            list.add(FilterItem("0", any))

            val authentication = Authentication(context)
            val userUnit = authentication.units

            // Result 0 gives 57 pound steps of 20 from 80 to 1200. Result 1 gives stones 6 to 86
            // as 81 entries, where 10 stone has code "140". Any other value takes the kilogram
            // branch.
            when (Utilities.getUnits(userUnit, context)) {
                0 -> {
                    // pounds: value and label are the same
                    var k = 80
                    while (k <= 1200) {
                        list.add(FilterItem(k.toString(), k.toString()))
                        k += 20
                    }
                }
                1 -> {
                    // stone labels, values converted to pounds
                    for (k in 6..86) {
                        list.add(FilterItem((k * 14).toString(), k.toString()))
                    }
                }
                else -> {
                    // kilogram labels, values converted to pounds
                    var k = 35
                    while (k <= 545) {
                        // Each kilogram label is converted to pounds and formatted with two
                        // decimals using US symbols, so the separator is always a dot. For
                        // example, 35 kg becomes "77.16", and the last step, 545, gives "1201.52".
                        val value = k * 2.20462262
                        val symbols = DecimalFormatSymbols(Locale.US)
                        val df = DecimalFormat("##.00", symbols)
                        val weigthText = df.format(value)

                        list.add(FilterItem(weigthText, k.toString()))
                        k += 10
                    }
                }
            }
            return list
        }
    }
}
