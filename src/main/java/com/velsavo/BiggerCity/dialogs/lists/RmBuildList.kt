/*
 * Returns a new seven-entry list: "0" with the any label, then six codes, each labelled by its
 * same-numbered resource via Utilities.getLocalizedString.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

class RmBuildList {

    fun createList(context: Context): ArrayList<FilterItem> {
        val list = ArrayList<FilterItem>()

        list.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.any)))
        list.add(FilterItem("123", Utilities.getLocalizedString(context, R.string.P123)))
        // Positions follow insertion order, so "256" sits at index 2, between "123" and "125", and
        // "124" does not appear.
        list.add(FilterItem("256", Utilities.getLocalizedString(context, R.string.P256)))
        list.add(FilterItem("125", Utilities.getLocalizedString(context, R.string.P125)))
        list.add(FilterItem("126", Utilities.getLocalizedString(context, R.string.P126)))
        list.add(FilterItem("127", Utilities.getLocalizedString(context, R.string.P127)))
        list.add(FilterItem("128", Utilities.getLocalizedString(context, R.string.P128)))

        return list
    }
}
