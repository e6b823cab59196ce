/*
 * Builds the nine-entry option list for a status field. The flag changes only the label of code
 * "0" (P0 when true, any when false) and leaves every position unchanged.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

class StatusFilterList {

    fun createList(context: Context, fromProfileUpdate: Boolean): ArrayList<FilterItem> {

        val list: ArrayList<FilterItem> = ArrayList()

        if(fromProfileUpdate){
            list.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.P0)))
        }else{
            list.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.any)))
        }

        // Codes are added out of numeric order, and positions follow that order: index 1 is "139",
        // index 4 is "141", "230" sits at index 7 and "140" is last at index 8.
        list.add(FilterItem("139", Utilities.getLocalizedString(context, R.string.P139)))
        list.add(FilterItem("142", Utilities.getLocalizedString(context, R.string.P142)))
        list.add(FilterItem("143", Utilities.getLocalizedString(context, R.string.P143)))
        list.add(FilterItem("141", Utilities.getLocalizedString(context, R.string.P141)))
        list.add(FilterItem("144", Utilities.getLocalizedString(context, R.string.P144)))
        list.add(FilterItem("145", Utilities.getLocalizedString(context, R.string.P145)))
        list.add(FilterItem("230", Utilities.getLocalizedString(context, R.string.P230)))
        list.add(FilterItem("140", Utilities.getLocalizedString(context, R.string.P140)))

        return list
    }
}
