/*
 * Returns a new five-entry list: "0" labelled with P0, then codes 163 to 166, each labelled with
 * its same-numbered resource via Utilities.getLocalizedString.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

class SmokingFilterList {

    fun createList(context: Context): ArrayList<FilterItem> {
        val list: ArrayList<FilterItem> = ArrayList()
        list.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.P0)))
        // The codes run without gaps here, so index i from 1 to 4 holds code 162 + i.
        list.add(FilterItem("163", Utilities.getLocalizedString(context, R.string.P163)))
        list.add(FilterItem("164", Utilities.getLocalizedString(context, R.string.P164)))
        list.add(FilterItem("165", Utilities.getLocalizedString(context, R.string.P165)))
        list.add(FilterItem("166", Utilities.getLocalizedString(context, R.string.P166)))
        return list
    }
}
