/*
 * Lists who may place calls, as six fixed entries with ids "0" through "5" in order: no one,
 * everyone, premium citizens only, favorites, keys, and favorites plus keys.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context

import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

import java.util.ArrayList

class CallsFromFilterList {
    fun createList(context: Context): ArrayList<FilterItem> {
        val callsFromFilterList = ArrayList<FilterItem>()
        // The ids start at 0 and have no gaps, so each entry's position equals its numeric id for
        // as long as this order is kept.
        callsFromFilterList.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.no_one)))
        callsFromFilterList.add(FilterItem("1", Utilities.getLocalizedString(context, R.string.everyone)))
        callsFromFilterList.add(FilterItem("2", Utilities.getLocalizedString(context, R.string.premium_citizens_only)))
        callsFromFilterList.add(FilterItem("3", Utilities.getLocalizedString(context, R.string.favorites)))
        callsFromFilterList.add(FilterItem("4", Utilities.getLocalizedString(context, R.string.keys)))
        callsFromFilterList.add(FilterItem("5", Utilities.getLocalizedString(context, R.string.favs_and_keys)))
        return callsFromFilterList
    }
}
