/*
 * Returns a fixed four-entry list of body hair choices: id "0" with the P0 label, then ids 129,
 * 130 and 131, each titled by the localized resource with the same number.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context

import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

import java.util.ArrayList

class BodyHairFilterList {

    fun createList(context: Context): ArrayList<FilterItem> {
        val bodyHairFilterList = ArrayList<FilterItem>()
        bodyHairFilterList.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.P0)))
        bodyHairFilterList.add(FilterItem("129", Utilities.getLocalizedString(context, R.string.P129)))
        bodyHairFilterList.add(FilterItem("130", Utilities.getLocalizedString(context, R.string.P130)))
        bodyHairFilterList.add(FilterItem("131", Utilities.getLocalizedString(context, R.string.P131)))
        return bodyHairFilterList
    }
}
