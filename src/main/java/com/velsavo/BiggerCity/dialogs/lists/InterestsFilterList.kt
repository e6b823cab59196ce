/*
 * Produces the option list for an interests filter: a "0" entry labelled with the P0 resource,
 * then codes 206 through 225 in ascending order, each label fetched via
 * Utilities.getLocalizedString for the given context. A new ArrayList is built on every call, so a
 * caller's changes to its copy do not reach later calls.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

class InterestsFilterList {

    fun createList(context: Context): ArrayList<FilterItem> {
        // The 21 entries form one contiguous run after the first, so for any index i from 1 to 20
        // the code is 205 + i; for example, index 3 holds "208". Inserting an entry mid-list would
        // shift every later index.
        val list: ArrayList<FilterItem> = ArrayList()
        list.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.P0)))
        list.add(FilterItem("206", Utilities.getLocalizedString(context, R.string.P206)))
        list.add(FilterItem("207", Utilities.getLocalizedString(context, R.string.P207)))
        list.add(FilterItem("208", Utilities.getLocalizedString(context, R.string.P208)))
        list.add(FilterItem("209", Utilities.getLocalizedString(context, R.string.P209)))
        list.add(FilterItem("210", Utilities.getLocalizedString(context, R.string.P210)))
        list.add(FilterItem("211", Utilities.getLocalizedString(context, R.string.P211)))
        list.add(FilterItem("212", Utilities.getLocalizedString(context, R.string.P212)))
        list.add(FilterItem("213", Utilities.getLocalizedString(context, R.string.P213)))
        list.add(FilterItem("214", Utilities.getLocalizedString(context, R.string.P214)))
        list.add(FilterItem("215", Utilities.getLocalizedString(context, R.string.P215)))
        list.add(FilterItem("216", Utilities.getLocalizedString(context, R.string.P216)))
        list.add(FilterItem("217", Utilities.getLocalizedString(context, R.string.P217)))
        list.add(FilterItem("218", Utilities.getLocalizedString(context, R.string.P218)))
        list.add(FilterItem("219", Utilities.getLocalizedString(context, R.string.P219)))
        list.add(FilterItem("220", Utilities.getLocalizedString(context, R.string.P220)))
        list.add(FilterItem("221", Utilities.getLocalizedString(context, R.string.P221)))
        list.add(FilterItem("222", Utilities.getLocalizedString(context, R.string.P222)))
        list.add(FilterItem("223", Utilities.getLocalizedString(context, R.string.P223)))
        list.add(FilterItem("224", Utilities.getLocalizedString(context, R.string.P224)))
        list.add(FilterItem("225", Utilities.getLocalizedString(context, R.string.P225)))

        return list
    }
}
