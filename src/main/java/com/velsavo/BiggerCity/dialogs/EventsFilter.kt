/*
 * Holds the event search state: a location given by coordinates, city, state or province, country
 * code and display text, plus a selected index into each of three option lists for category, month
 * and year. createFilterLists must fill the lists before any query getter runs, because each
 * getter reads its list at the stored index and returns that entry's itemId. copyValues moves one
 * filter's whole state onto another.
 */
package com.velsavo.BiggerCity.dialogs

import android.content.Context

import com.velsavo.BiggerCity.dialogs.lists.CategoryFilterList
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.dialogs.lists.MonthFilterList
import com.velsavo.BiggerCity.dialogs.lists.YearFilterList

class EventsFilter {
    val defaultLat: Double = 0.0
    val defaultLng: Double = 0.0
    val defaultCategoryFilter: Int = 0
    val defaultMonthFilter: Int = 0
    val defaultYearFilter: Int = 0
    var city = ""
    var stateProv = ""
    var countryCode = ""
    var displayText = ""
    var categoryList = ArrayList<FilterItem>()
    var monthList = ArrayList<FilterItem>()
    var yearList = ArrayList<FilterItem>()
    var lat = defaultLat
    var lng = defaultLng
    var categoryFilter = defaultCategoryFilter
    var monthFilter = defaultMonthFilter
    var yearFilter = defaultYearFilter

    fun createFilterLists(context: Context?) {
        // The !! throws on a null context.
        categoryList = CategoryFilterList().createList(context!!)
        monthList = MonthFilterList().createList(context)
        yearList = YearFilterList().createList(context)
    }

    fun getCategoryQuery(): String {
        return categoryList[categoryFilter].itemId
    }

    fun getMonthQuery(): String {
        return monthList[monthFilter].itemId
    }

    fun getYearQuery(): String {
        return yearList[yearFilter].itemId
    }

    fun copyValues(filter: EventsFilter) {
        lat = filter.lat
        lng = filter.lng
        city = filter.city
        stateProv = filter.stateProv
        countryCode = filter.countryCode
        displayText = filter.displayText
        categoryFilter = filter.categoryFilter
        monthFilter = filter.monthFilter
        yearFilter = filter.yearFilter
        // References are assigned, so both filters then share the same list objects.
        categoryList = filter.categoryList
        monthList = filter.monthList
        yearList = filter.yearList
    }

}
