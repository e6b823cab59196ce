/*
 * Shows nullable strings in the platform's one-line list item layout and recolours every row's
 * text to the app's primary text colour.
 */
package com.velsavo.BiggerCity.profiles

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.velsavo.BiggerCity.R

/**
 * A null resource array throws here at construction because of the !! on it.
 */
class PermsAdapter(
    resource: Array<String?>?,
    private val context: Context
) :
    ArrayAdapter<String?>(
        context,
        android.R.layout.simple_list_item_1,
        resource!!
    ) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view =
            super.getView(position, convertView, parent) as TextView
        // change the color of itemView;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setTextColor(context.getColor(R.color.colorPrimaryText))
        } else {
            view.setTextColor(context.resources.getColor(R.color.colorPrimaryText))
        }
        return view
    }
}
