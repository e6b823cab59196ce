/*
 * Pairs a mutable id with a display title. Ordering compares titles only, ignoring case, so itemId
 * never affects sorting.
 */
package com.velsavo.BiggerCity.dialogs.lists

class FilterItem(var itemId: String, var title: String) : Comparable<FilterItem> {
    override operator fun compareTo(another: FilterItem): Int {
        return title.compareTo(another.title, ignoreCase = true)
    }

}
