/*
 * Lists ages for selection: "0" labelled with the any resource, then 18 through 99, where the code
 * and label are the same number string.
 */
package com.velsavo.BiggerCity.dialogs.lists

import android.content.Context
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.utils.Utilities

class RmAgeList {

    fun createList(context: Context): ArrayList<FilterItem> = createAgeList(context)

    companion object {
        fun createAgeList(context: Context): ArrayList<FilterItem> {

            val list = ArrayList<FilterItem>()
            list.add(FilterItem("0", Utilities.getLocalizedString(context, R.string.any)))

            // The until range excludes 100, giving 82 ages and 83 entries in total; index i from 1
            // holds age 17 + i.
            for(i in 18 until 100)
                list.add(FilterItem(i.toString(), i.toString()))

            return list
        }
    }

}
