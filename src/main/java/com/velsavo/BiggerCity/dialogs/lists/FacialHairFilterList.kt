/*
 * Returns seven facial hair entries: id "0" with the P0 label, then ids 132, 133, 134, 136, 137
 * and 138, titled by the P resources with the same numbers.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context

import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

import java.util.ArrayList

class FacialHairFilterList {
    fun createList(context: Context): ArrayList<FilterItem> {
        val facialHairFilterList = ArrayList<FilterItem>()
        facialHairFilterList.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.P0)))
        facialHairFilterList.add(FilterItem("132", Utilities.getLocalizedString(context, R.string.P132)))
        facialHairFilterList.add(FilterItem("133", Utilities.getLocalizedString(context, R.string.P133)))
        facialHairFilterList.add(FilterItem("134", Utilities.getLocalizedString(context, R.string.P134)))
        // The ids skip 135, so an id cannot be worked out from a list position by adding an
        // offset; look entries up by itemId instead.
        facialHairFilterList.add(FilterItem("136", Utilities.getLocalizedString(context, R.string.P136)))
        facialHairFilterList.add(FilterItem("137", Utilities.getLocalizedString(context, R.string.P137)))
        facialHairFilterList.add(FilterItem("138", Utilities.getLocalizedString(context, R.string.P138)))
        return facialHairFilterList
    }
}
