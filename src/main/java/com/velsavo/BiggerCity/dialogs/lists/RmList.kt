/*
 * Returns three options with codes "0", "1" and "2", labelled from the opt_anyone,
 * opt_someone_like_me and opt_this_type resources; each code equals its index in the list.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

class RmList {

    fun createList(context: Context): ArrayList<FilterItem> {
        val list = ArrayList<FilterItem>()
        list.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.opt_anyone)))
        list.add(FilterItem("1", Utilities.getLocalizedString(context, R.string.opt_someone_like_me)))
        list.add(FilterItem("2", Utilities.getLocalizedString(context, R.string.opt_this_type)))
        return list
    }
}
