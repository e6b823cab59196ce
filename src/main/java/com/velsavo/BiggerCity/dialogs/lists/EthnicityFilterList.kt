/*
 * Builds the ethnicity choices: a leading id "0" entry, then ids 113 through 122 in ascending
 * order, for eleven entries in all. Every other title comes from the localized resource named
 * after its id.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context

import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

import java.util.ArrayList

class EthnicityFilterList {
    fun createList(context: Context, fromProfileUpdate: Boolean): ArrayList<FilterItem> {
        val ethnicityFilterList = ArrayList<FilterItem>()
        // The flag changes only the label of the "0" entry: profile editing shows the P0 text and
        // other callers see "any". The id stays "0" in both cases, so code reading the selection
        // cannot tell which label was shown.
        if (fromProfileUpdate) {
            ethnicityFilterList.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.P0)))
        } else {
            ethnicityFilterList.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.any)))
        }
        ethnicityFilterList.add(FilterItem("113", Utilities.getLocalizedString(context, R.string.P113)))
        ethnicityFilterList.add(FilterItem("114", Utilities.getLocalizedString(context, R.string.P114)))
        ethnicityFilterList.add(FilterItem("115", Utilities.getLocalizedString(context, R.string.P115)))
        ethnicityFilterList.add(FilterItem("116", Utilities.getLocalizedString(context, R.string.P116)))
        ethnicityFilterList.add(FilterItem("117", Utilities.getLocalizedString(context, R.string.P117)))
        ethnicityFilterList.add(FilterItem("118", Utilities.getLocalizedString(context, R.string.P118)))
        ethnicityFilterList.add(FilterItem("119", Utilities.getLocalizedString(context, R.string.P119)))
        ethnicityFilterList.add(FilterItem("120", Utilities.getLocalizedString(context, R.string.P120)))
        ethnicityFilterList.add(FilterItem("121", Utilities.getLocalizedString(context, R.string.P121)))
        ethnicityFilterList.add(FilterItem("122", Utilities.getLocalizedString(context, R.string.P122)))
        return ethnicityFilterList
    }
}
