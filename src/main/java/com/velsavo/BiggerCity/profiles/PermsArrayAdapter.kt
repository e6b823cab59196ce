/*
 * Shows plain strings in the platform's one-line list item layout, recoloring each row's text to
 * the app's primary text color.
 */
package com.velsavo.BiggerCity.profiles

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.velsavo.BiggerCity.R

class PermsArrayAdapter internal constructor(ss: Array<String?>, context: Context?) :
    ArrayAdapter<String?>(context!!, android.R.layout.simple_list_item_1, ss) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The cast holds because the root of simple_list_item_1 is a TextView.
        val view = super.getView(position, convertView, parent) as TextView
        // Context.getColor exists only from API 23 (M), so older devices go through
        // Resources.getColor instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setTextColor(context.getColor(R.color.colorPrimaryText))
        } else {
            @Suppress("DEPRECATION")
            view.setTextColor(context.resources.getColor(R.color.colorPrimaryText))
        }
        return view
    }
}
