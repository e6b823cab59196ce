/*
 * Builds the thirteen-entry list for a month selector: code "0" with the C0 label, then codes 1 to
 * 12 labelled with the month resources in calendar order, each resolved through
 * Utilities.getLocalizedString.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

class MonthFilterList {

    fun createList(context: Context): ArrayList<FilterItem> {
        val list: ArrayList<FilterItem> = ArrayList()
        // Each code equals its index in the list, so index 4 is code "4" with the and_apr label.
        // The "0" entry keeps that alignment by taking position 0, and codes have no zero padding,
        // so October is "10".
        list.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.C0)))
        list.add(FilterItem("1", Utilities.getLocalizedString(context, R.string.and_jan)))
        list.add(FilterItem("2", Utilities.getLocalizedString(context, R.string.and_feb)))
        list.add(FilterItem("3", Utilities.getLocalizedString(context, R.string.and_mar)))
        list.add(FilterItem("4", Utilities.getLocalizedString(context, R.string.and_apr)))
        list.add(FilterItem("5", Utilities.getLocalizedString(context, R.string.and_may)))
        list.add(FilterItem("6", Utilities.getLocalizedString(context, R.string.and_jun)))
        list.add(FilterItem("7", Utilities.getLocalizedString(context, R.string.and_jul)))
        list.add(FilterItem("8", Utilities.getLocalizedString(context, R.string.and_aug)))
        list.add(FilterItem("9", Utilities.getLocalizedString(context, R.string.and_sep)))
        list.add(FilterItem("10", Utilities.getLocalizedString(context, R.string.and_oct)))
        list.add(FilterItem("11", Utilities.getLocalizedString(context, R.string.and_nov)))
        list.add(FilterItem("12", Utilities.getLocalizedString(context, R.string.and_dec)))
        return list
    }
}
