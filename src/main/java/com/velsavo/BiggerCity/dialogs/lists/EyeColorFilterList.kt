/*
 * Returns six eye colour entries: id "0" labelled with P0, then ids 100 to 104, each titled by the
 * P resource with the same number.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context

import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

import java.util.ArrayList

class EyeColorFilterList {
    fun createList(context: Context): ArrayList<FilterItem> {
        val eyeColorFilterList = ArrayList<FilterItem>()
        // The ids are strings, so a caller matching a stored value must compare text such as
        // "101", not the number 101.
        eyeColorFilterList.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.P0)))
        eyeColorFilterList.add(FilterItem("100", Utilities.getLocalizedString(context, R.string.P100)))
        eyeColorFilterList.add(FilterItem("101", Utilities.getLocalizedString(context, R.string.P101)))
        eyeColorFilterList.add(FilterItem("102", Utilities.getLocalizedString(context, R.string.P102)))
        eyeColorFilterList.add(FilterItem("103", Utilities.getLocalizedString(context, R.string.P103)))
        eyeColorFilterList.add(FilterItem("104", Utilities.getLocalizedString(context, R.string.P104)))
        return eyeColorFilterList
    }
}
