/*
 * Returns eight category entries with ids "0" through "7", each titled by the localized resource
 * C0 to C7 with the same digit.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context

import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

import java.util.ArrayList

class CategoryFilterList {
    fun createList(context: Context): ArrayList<FilterItem> {
        val categoryFilterList = ArrayList<FilterItem>()
        // Unlike most lists here, id "0" is a normal category with its own C0 label, not an "any"
        // or unset choice, and every position matches its id.
        categoryFilterList.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.C0)))
        categoryFilterList.add(FilterItem("1", Utilities.getLocalizedString(context, R.string.C1)))
        categoryFilterList.add(FilterItem("2", Utilities.getLocalizedString(context, R.string.C2)))
        categoryFilterList.add(FilterItem("3", Utilities.getLocalizedString(context, R.string.C3)))
        categoryFilterList.add(FilterItem("4", Utilities.getLocalizedString(context, R.string.C4)))
        categoryFilterList.add(FilterItem("5", Utilities.getLocalizedString(context, R.string.C5)))
        categoryFilterList.add(FilterItem("6", Utilities.getLocalizedString(context, R.string.C6)))
        categoryFilterList.add(FilterItem("7", Utilities.getLocalizedString(context, R.string.C7)))
        return categoryFilterList
    }
}
