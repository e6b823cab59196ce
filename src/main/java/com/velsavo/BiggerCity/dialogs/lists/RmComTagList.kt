/*
 * Builds a six-entry list: "0" with the any label, then codes 40 to 43 and 59, each with its
 * same-numbered resource label.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

class RmComTagList {

    fun createList(context: Context): ArrayList<FilterItem> {
        val list = ArrayList<FilterItem>()
        list.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.any)))
        list.add(FilterItem("40", Utilities.getLocalizedString(context, R.string.P40)))
        list.add(FilterItem("41", Utilities.getLocalizedString(context, R.string.P41)))
        list.add(FilterItem("42", Utilities.getLocalizedString(context, R.string.P42)))
        list.add(FilterItem("43", Utilities.getLocalizedString(context, R.string.P43)))
        // The last code jumps from "43" to "59", so this entry's code does not follow the index by
        // a fixed offset.
        list.add(FilterItem("59", Utilities.getLocalizedString(context, R.string.P59)))
        return list
    }
}
