/*
 * Builds the option list for a languages field, pairing numeric code strings with labels from
 * Utilities.getLocalizedString. Here the flag decides whether a "0" entry exists at all, so the
 * list length and every index depend on it.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

class LanguagesFilterList {

    fun createList(context: Context, fromProfileUpdate: Boolean): ArrayList<FilterItem> {
        val list: ArrayList<FilterItem> = ArrayList()

        // When fromProfileUpdate is true, no "0" entry is added, leaving 18 entries with "168" at
        // index 0; otherwise there are 19 and "168" sits at index 1. Code that maps positions to
        // codes must account for this one-place shift.
        if(!fromProfileUpdate)
            list.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.any)))

        list.add(FilterItem("168", Utilities.getLocalizedString(context, R.string.P168)))
        list.add(FilterItem("169", Utilities.getLocalizedString(context, R.string.P169)))
        list.add(FilterItem("170", Utilities.getLocalizedString(context, R.string.P170)))
        list.add(FilterItem("171", Utilities.getLocalizedString(context, R.string.P171)))
        list.add(FilterItem("172", Utilities.getLocalizedString(context, R.string.P172)))
        list.add(FilterItem("173", Utilities.getLocalizedString(context, R.string.P173)))
        list.add(FilterItem("174", Utilities.getLocalizedString(context, R.string.P174)))
        list.add(FilterItem("175", Utilities.getLocalizedString(context, R.string.P175)))
        list.add(FilterItem("176", Utilities.getLocalizedString(context, R.string.P176)))
        list.add(FilterItem("177", Utilities.getLocalizedString(context, R.string.P177)))
        list.add(FilterItem("178", Utilities.getLocalizedString(context, R.string.P178)))
        list.add(FilterItem("179", Utilities.getLocalizedString(context, R.string.P179)))
        // The codes are not strictly sequential: "180" is absent, so after "179" the run continues
        // at "181".
        list.add(FilterItem("181", Utilities.getLocalizedString(context, R.string.P181)))
        list.add(FilterItem("182", Utilities.getLocalizedString(context, R.string.P182)))
        list.add(FilterItem("183", Utilities.getLocalizedString(context, R.string.P183)))
        list.add(FilterItem("184", Utilities.getLocalizedString(context, R.string.P184)))
        // Entries keep insertion order, so "231" comes before "185" at the end of the list; with
        // the "0" entry present they occupy indices 17 and 18.
        list.add(FilterItem("231", Utilities.getLocalizedString(context, R.string.P231)))
        list.add(FilterItem("185", Utilities.getLocalizedString(context, R.string.P185)))

        return list
    }
}
