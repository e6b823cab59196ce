/*
 * Returns a new seven-entry option list whose first entry, code "0", uses the opt_anything
 * resource; each remaining label comes from the resource matching its code.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

class LookForFilterList {

    fun createList(context: Context) : ArrayList<FilterItem> {
        val list = ArrayList<FilterItem>()
        list.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.opt_anything)))
        // Codes are added in this non-numeric order, and list positions follow it: index 1 is
        // "150" and index 5 is "148".
        list.add(FilterItem("150", Utilities.getLocalizedString(context, R.string.P150)))
        list.add(FilterItem("147", Utilities.getLocalizedString(context, R.string.P147)))
        list.add(FilterItem("146", Utilities.getLocalizedString(context, R.string.P146)))
        list.add(FilterItem("149", Utilities.getLocalizedString(context, R.string.P149)))
        list.add(FilterItem("148", Utilities.getLocalizedString(context, R.string.P148)))
        list.add(FilterItem("261", Utilities.getLocalizedString(context, R.string.P261)))
        return list
    }
}
