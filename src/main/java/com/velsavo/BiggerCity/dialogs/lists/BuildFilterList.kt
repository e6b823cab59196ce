/*
 * Builds the same id sequence as the body type list (0, 123, 124, 256, then 125 to 128) and
 * differs only in how the leading "0" entry is labelled.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context

import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

import java.util.ArrayList

class BuildFilterList {
    fun createList(context: Context, fromProfileUpdate: Boolean): ArrayList<FilterItem> {
        val bodyTypeFilterList = ArrayList<FilterItem>()
        // With fromProfileUpdate true the "0" entry shows the opt_alltypes text, otherwise "any";
        // the id stays "0" under both labels.
        if (fromProfileUpdate) {
            bodyTypeFilterList.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.opt_alltypes)))
        } else {
            bodyTypeFilterList.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.any)))
        }
        bodyTypeFilterList.add(FilterItem("123", Utilities.getLocalizedString(context, R.string.P123)))
        bodyTypeFilterList.add(FilterItem("124", Utilities.getLocalizedString(context, R.string.P124)))
        bodyTypeFilterList.add(FilterItem("256", Utilities.getLocalizedString(context, R.string.P256)))
        bodyTypeFilterList.add(FilterItem("125", Utilities.getLocalizedString(context, R.string.P125)))
        bodyTypeFilterList.add(FilterItem("126", Utilities.getLocalizedString(context, R.string.P126)))
        bodyTypeFilterList.add(FilterItem("127", Utilities.getLocalizedString(context, R.string.P127)))
        bodyTypeFilterList.add(FilterItem("128", Utilities.getLocalizedString(context, R.string.P128)))
        return bodyTypeFilterList
    }
}
