/*
 * Host contract, keyed by filter type, that supplies a filter's options and string and accepts
 * updates.
 */
package com.velsavo.BiggerCity.dialogs

import com.velsavo.BiggerCity.dialogs.lists.FilterItem

interface IFilterMultiDialogListener {
    fun getFilterString(filterType: Int): String
    fun getFilter(filterType: Int): ArrayList<FilterItem>
    fun setFilter(filterType: Int, updatedFilter: String)
}
