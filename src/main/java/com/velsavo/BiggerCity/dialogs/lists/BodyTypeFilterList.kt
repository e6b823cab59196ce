/*
 * Builds the body type choices, whose first entry is always id "0". Its label depends on the
 * caller: the P0 text when fromProfileUpdate is true, the "any" text otherwise. The seven entries
 * after it are fixed.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context

import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

import java.util.ArrayList

class BodyTypeFilterList {
    fun createList(context: Context, fromProfileUpdate: Boolean): ArrayList<FilterItem> {
        val bodyTypeFilterList = ArrayList<FilterItem>()
        if (fromProfileUpdate) {
            bodyTypeFilterList.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.P0)))
        } else {
            bodyTypeFilterList.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.any)))
        }
        bodyTypeFilterList.add(FilterItem("123", Utilities.getLocalizedString(context, R.string.P123)))
        bodyTypeFilterList.add(FilterItem("124", Utilities.getLocalizedString(context, R.string.P124)))
        // Id 256 sits between 124 and 125, so list order, not numeric id order, sets the display
        // order; sorting by id would move it to the end.
        bodyTypeFilterList.add(FilterItem("256", Utilities.getLocalizedString(context, R.string.P256)))
        bodyTypeFilterList.add(FilterItem("125", Utilities.getLocalizedString(context, R.string.P125)))
        bodyTypeFilterList.add(FilterItem("126", Utilities.getLocalizedString(context, R.string.P126)))
        bodyTypeFilterList.add(FilterItem("127", Utilities.getLocalizedString(context, R.string.P127)))
        bodyTypeFilterList.add(FilterItem("128", Utilities.getLocalizedString(context, R.string.P128)))
        return bodyTypeFilterList
    }
}
