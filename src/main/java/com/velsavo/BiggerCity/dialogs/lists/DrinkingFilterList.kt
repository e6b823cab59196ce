/*
 * Returns five drinking entries: id "0" with the P0 label, then ids 226 to 229 in ascending order,
 * each titled by the P resource with the same number.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context

import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

import java.util.ArrayList

class DrinkingFilterList {
    fun createList(context: Context): ArrayList<FilterItem> {
        val drinkingFilterList = ArrayList<FilterItem>()
        // There is no "any" variant here, so index 0 always holds the P0 choice.
        drinkingFilterList.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.P0)))
        drinkingFilterList.add(FilterItem("226", Utilities.getLocalizedString(context, R.string.P226)))
        drinkingFilterList.add(FilterItem("227", Utilities.getLocalizedString(context, R.string.P227)))
        drinkingFilterList.add(FilterItem("228", Utilities.getLocalizedString(context, R.string.P228)))
        drinkingFilterList.add(FilterItem("229", Utilities.getLocalizedString(context, R.string.P229)))
        return drinkingFilterList
    }
}
