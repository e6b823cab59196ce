package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.dialogs.lists.FilterItem

/**
 * Adapter that can pair a title to a value.
 */
class SpinAdapter(
    private val ctx: Context,
    textViewResourceId: Int,
    private val values: ArrayList<FilterItem>
) : ArrayAdapter<FilterItem>(
    ctx, textViewResourceId, values
) {

    /**
     * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
     */
    private var selectedPosition = -1 // This is a flag to tell this adapter which position to highlight


    override fun getCount(): Int {
        return values.size
    }

    override fun getItem(position: Int): FilterItem {
        return values[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val label = super.getView(position, convertView, parent)
        // Only set the title when the view is a TextView
        if (label is TextView) {
            label.text = values[position].title
        }
        return label
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Drop-down rows are built with the same view as the closed spinner and only differ by
        // background color.
        val row = super.getView(position, convertView, parent)
        // Only set the title when the view is a TextView
        if (row is TextView) {
            row.text = values[position].title
        }
        // Context.getColor exists only from API 23 (M), so older releases read the color through
        // resources instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            row.setBackgroundColor(if (position == selectedPosition) context.getColor(R.color.colorControlHighlight) else context.getColor(R.color.listBackground))
        } else {
            row.setBackgroundColor(if (position == selectedPosition) context.resources.getColor(R.color.colorControlHighlight) else context.resources.getColor(R.color.listBackground))
        }

        return row
    }

    /**
     * The data-set notification makes an open drop-down repaint its rows with the new highlight.
     */
    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
        // refresh the views
        notifyDataSetChanged()
    }

    /**
     * Color lookups in getDropDownView resolve through this constructor context.
     */
    override fun getContext(): Context {
        return ctx
    }
}
