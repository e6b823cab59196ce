/*
 * Builds the eight-entry option list for a role field, pairing codes with labels from
 * Utilities.getLocalizedString.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

class RoleFilterList {

    fun createList(context: Context, fromProfileUpdate: Boolean): ArrayList<FilterItem> {
        val list: ArrayList<FilterItem> = ArrayList()

        // The flag only picks the label of the "0" entry (P0 for profile updates, any otherwise),
        // so the length and positions are the same in both modes.
        if(fromProfileUpdate){
            list.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.P0)))
        }else{
            list.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.any)))
        }

        list.add(FilterItem("160", Utilities.getLocalizedString(context, R.string.P160)))
        list.add(FilterItem("161", Utilities.getLocalizedString(context, R.string.P161)))
        list.add(FilterItem("162", Utilities.getLocalizedString(context, R.string.P162)))
        // Codes jump from "162" to "257" here; index 4 holds "257" and index 7 holds "260".
        list.add(FilterItem("257", Utilities.getLocalizedString(context, R.string.P257)))
        list.add(FilterItem("258", Utilities.getLocalizedString(context, R.string.P258)))
        list.add(FilterItem("259", Utilities.getLocalizedString(context, R.string.P259)))
        list.add(FilterItem("260", Utilities.getLocalizedString(context, R.string.P260)))

        return list
    }
}
