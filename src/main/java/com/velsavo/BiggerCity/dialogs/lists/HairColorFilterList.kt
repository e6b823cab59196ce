/*
 * Returns nine hair colour entries: id "0" with the P0 label, then ids 105 through 112 in
 * ascending order, each titled by the localized P resource with the same number.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context

import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

import java.util.ArrayList

class HairColorFilterList {
    fun createList(context: Context): ArrayList<FilterItem> {
        val hairColorFilterList = ArrayList<FilterItem>()
        // Apart from the shared "0", these ids do not overlap the ids of the other attribute lists
        // here; eye colour, for example, uses 100 to 104.
        hairColorFilterList.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.P0)))
        hairColorFilterList.add(FilterItem("105", Utilities.getLocalizedString(context, R.string.P105)))
        hairColorFilterList.add(FilterItem("106", Utilities.getLocalizedString(context, R.string.P106)))
        hairColorFilterList.add(FilterItem("107", Utilities.getLocalizedString(context, R.string.P107)))
        hairColorFilterList.add(FilterItem("108", Utilities.getLocalizedString(context, R.string.P108)))
        hairColorFilterList.add(FilterItem("109", Utilities.getLocalizedString(context, R.string.P109)))
        hairColorFilterList.add(FilterItem("110", Utilities.getLocalizedString(context, R.string.P110)))
        hairColorFilterList.add(FilterItem("111", Utilities.getLocalizedString(context, R.string.P111)))
        hairColorFilterList.add(FilterItem("112", Utilities.getLocalizedString(context, R.string.P112)))
        return hairColorFilterList
    }
}
