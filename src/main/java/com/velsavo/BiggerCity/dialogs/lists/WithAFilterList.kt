/*
 * Builds a fixed, ordered list of four filter choices, each pairing a code string with a label
 * looked up through the given context; the entry coded "0" always comes first.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

class WithAFilterList {
    fun createList(context: Context): ArrayList<FilterItem> {
        val withAList = ArrayList<FilterItem>()
        withAList.add(FilterItem("0",   Utilities.getLocalizedString(context, R.string.P0)))
        withAList.add(FilterItem("151", Utilities.getLocalizedString(context, R.string.P151)))
        withAList.add(FilterItem("152", Utilities.getLocalizedString(context, R.string.P152)))
        withAList.add(FilterItem("153", Utilities.getLocalizedString(context, R.string.P153)))
        return withAList
    }
}
