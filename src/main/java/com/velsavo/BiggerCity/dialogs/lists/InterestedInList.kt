/*
 * Builds the six-entry option list for one selection field, pairing each numeric code string with
 * a label resolved through Utilities.getLocalizedString. Only the label of code "0" depends on the
 * flag.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

class InterestedInList {

    fun createList(context: Context, fromProfileUpdate: Boolean): ArrayList<FilterItem> {

        val list: ArrayList<FilterItem> = ArrayList()

        // Only the label changes here, so the list has the same length in both modes and an index
        // chosen in one mode maps to the same code in the other.
        if(fromProfileUpdate){
            list.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.opt_anyone)))
        }else{
            list.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.any)))
        }

        list.add(FilterItem("60", Utilities.getLocalizedString(context, R.string.P60)))
        list.add(FilterItem("61", Utilities.getLocalizedString(context, R.string.P61)))
        list.add(FilterItem("62", Utilities.getLocalizedString(context, R.string.P62)))
        list.add(FilterItem("63", Utilities.getLocalizedString(context, R.string.P63)))
        list.add(FilterItem("79", Utilities.getLocalizedString(context, R.string.P79)))

        return list
    }
}
