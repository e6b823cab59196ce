/*
 * Builds the contact choices: id "0" labelled with the opt_anywhere text, then ids 155 through
 * 159, each titled by the P resource with the same number.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context

import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

import java.util.ArrayList

class ContactFilterList {
    fun createList(context: Context): ArrayList<FilterItem> {
        val contactFilterList = ArrayList<FilterItem>()
        // The "0" entry comes first, so index 0 always holds the opt_anywhere choice; the other
        // five ids follow in increasing order.
        contactFilterList.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.opt_anywhere)))
        contactFilterList.add(FilterItem("155", Utilities.getLocalizedString(context, R.string.P155)))
        contactFilterList.add(FilterItem("156", Utilities.getLocalizedString(context, R.string.P156)))
        contactFilterList.add(FilterItem("157", Utilities.getLocalizedString(context, R.string.P157)))
        contactFilterList.add(FilterItem("158", Utilities.getLocalizedString(context, R.string.P158)))
        contactFilterList.add(FilterItem("159", Utilities.getLocalizedString(context, R.string.P159)))
        return contactFilterList
    }
}
