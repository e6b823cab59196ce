/*
 * Creates the option list for a personality filter: a "0" entry with the P0 label, then codes 186
 * through 205 in ascending order, each labelled with its same-numbered resource through
 * Utilities.getLocalizedString. A new list is created on each call and nothing is cached, so each
 * call looks the labels up again with the context it is given.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

class PersonalityFilterList {

    fun createList(context: Context): ArrayList<FilterItem> {
        // After the first entry the codes run without gaps, so index i from 1 to 20 holds code 185
        // + i: index 1 is "186" and index 20 is "205". Each code string also matches its resource
        // suffix; for example, "190" pairs with P190.
        val list: ArrayList<FilterItem> = ArrayList()
        list.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.P0)))
        list.add(FilterItem("186", Utilities.getLocalizedString(context, R.string.P186)))
        list.add(FilterItem("187", Utilities.getLocalizedString(context, R.string.P187)))
        list.add(FilterItem("188", Utilities.getLocalizedString(context, R.string.P188)))
        list.add(FilterItem("189", Utilities.getLocalizedString(context, R.string.P189)))
        list.add(FilterItem("190", Utilities.getLocalizedString(context, R.string.P190)))
        list.add(FilterItem("191", Utilities.getLocalizedString(context, R.string.P191)))
        list.add(FilterItem("192", Utilities.getLocalizedString(context, R.string.P192)))
        list.add(FilterItem("193", Utilities.getLocalizedString(context, R.string.P193)))
        list.add(FilterItem("194", Utilities.getLocalizedString(context, R.string.P194)))
        list.add(FilterItem("195", Utilities.getLocalizedString(context, R.string.P195)))
        list.add(FilterItem("196", Utilities.getLocalizedString(context, R.string.P196)))
        list.add(FilterItem("197", Utilities.getLocalizedString(context, R.string.P197)))
        list.add(FilterItem("198", Utilities.getLocalizedString(context, R.string.P198)))
        list.add(FilterItem("199", Utilities.getLocalizedString(context, R.string.P199)))
        list.add(FilterItem("200", Utilities.getLocalizedString(context, R.string.P200)))
        list.add(FilterItem("201", Utilities.getLocalizedString(context, R.string.P201)))
        list.add(FilterItem("202", Utilities.getLocalizedString(context, R.string.P202)))
        list.add(FilterItem("203", Utilities.getLocalizedString(context, R.string.P203)))
        list.add(FilterItem("204", Utilities.getLocalizedString(context, R.string.P204)))
        list.add(FilterItem("205", Utilities.getLocalizedString(context, R.string.P205)))

        return list
    }
}
