/*
 * Builds the age picker list: a leading "0" entry titled with the localized "any" text, then one
 * entry per age, with the same number as both id and title.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context

import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

import java.util.ArrayList

class AgeFilterList {
    fun createList(context: Context): ArrayList<FilterItem> {
        return createAgeFilter(context)
    }

    companion object {
        fun createAgeFilter(context: Context): ArrayList<FilterItem> {
            // fill up list
            val filterList = ArrayList<FilterItem>()
            filterList.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.any)))
            run {
                var i = 18
                // The loop stops before 100, so ages run from 18 to 99, giving 83 entries
                // including the "0" entry.
                while (i < 100) {
                    filterList.add(FilterItem(i.toString(), i.toString()))
                    i++
                }
            }
            return filterList
        }
    }
}
