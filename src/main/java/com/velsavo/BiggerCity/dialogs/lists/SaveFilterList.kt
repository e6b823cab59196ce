/*
 * Builds a five-entry list with codes "0" to "4", each labelled from the matching SF resource
 * through Utilities.getLocalizedString, so code and index always match. Adding a sixth option
 * needs both a code and a resource here.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

class SaveFilterList {

    fun createList(context: Context): ArrayList<FilterItem> {
        val list: ArrayList<FilterItem> = ArrayList()
        list.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.SF0)))
        list.add(FilterItem("1", Utilities.getLocalizedString(context, R.string.SF1)))
        list.add(FilterItem("2", Utilities.getLocalizedString(context, R.string.SF2)))
        list.add(FilterItem("3", Utilities.getLocalizedString(context, R.string.SF3)))
        list.add(FilterItem("4", Utilities.getLocalizedString(context, R.string.SF4)))
        return list
    }
}
