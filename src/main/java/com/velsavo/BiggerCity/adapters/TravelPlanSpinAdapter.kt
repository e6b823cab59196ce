/*
 * Backs a spinner whose rows list events, each shown as a country flag, the event name, the city
 * and, when present, the state or province. The ArrayAdapter superclass builds the closed view and
 * each drop-down row, and this class then rewrites them. The tvItem label gets the text from
 * getEventDisplayText and the primary text color. The row background is the highlight color for
 * the position stored by setSelectedPosition and the list background for every other row.
 */
package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.events.EventsDetailModel
import com.velsavo.BiggerCity.utils.Utilities

/**
 * The textViewResourceId goes only to the superclass, which fills that view from each item before
 * this class overwrites the tvItem label.
 */
class TravelPlanSpinAdapter(
    private val ctx: Context,
    textViewResourceId: Int,
    private val layoutResourceId: Int,
    private val values: ArrayList<EventsDetailModel>
) : ArrayAdapter<EventsDetailModel>(ctx, layoutResourceId, textViewResourceId, values) {
    /**
     * Row index drawn with the highlight color. The value -1 matches no row because positions
     * start at 0, so nothing is highlighted until setSelectedPosition is called.
     */
    private var selectedPosition: Int = -1

    override fun getCount(): Int {
        return values.size
    }

    override fun getItem(position: Int): EventsDetailModel {
        return values[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getContext(): Context {
        return ctx
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View = super.getView(position, convertView, parent)
        // Context.getColor exists from API 23 (M), so older devices go through Resources.getColor.
        // The same split is repeated in each background step below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            convertView?.setBackgroundColor(context.getColor(R.color.listBackground))
        } else {
            convertView?.setBackgroundColor(context.resources.getColor(R.color.listBackground))
        }
        // Only a LinearLayout row root is searched for tvItem. Any other root keeps the text the
        // superclass set, and a missing tvItem is skipped by the safe call.
        if (view is LinearLayout) {
            (view.findViewById<View>(R.id.tvItem) as TextView?)?.apply {
                values[position].also {
                    text = getEventDisplayText(it)
                }
                setTextColor(ContextCompat.getColor(this@TravelPlanSpinAdapter.context, R.color.colorPrimaryText))
            }
        }
        // Runs after the label is set, so the final background reflects the selection. For
        // example, with selectedPosition 2 only row 2 gets colorControlHighlight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setBackgroundColor(
                if (position == selectedPosition) context.getColor(R.color.colorControlHighlight)
                else context.getColor(R.color.listBackground)
            )
        }
        else {
            view.setBackgroundColor(
                if (position == selectedPosition) context.resources.getColor(R.color.colorControlHighlight)
                else context.resources.getColor(R.color.listBackground)
            )
        }

        return view
    }

    override fun isEnabled(position: Int): Boolean {
        return true
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            convertView?.setBackgroundColor(context.getColor(R.color.listBackground))
        }
        else {
            convertView?.setBackgroundColor(context.resources.getColor(R.color.listBackground))
        }
        // Unlike getView, the reused view's background is reset before the superclass call. The
        // same label and selection rules as getView follow.
        val view: View = super.getDropDownView(position, convertView, parent)
        if (view is LinearLayout) {
            (view.findViewById<View>(R.id.tvItem) as TextView?)?.apply {
                values[position].also {
                    text = getEventDisplayText(it)
                }
                setTextColor(ContextCompat.getColor(this@TravelPlanSpinAdapter.context, R.color.colorPrimaryText))
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setBackgroundColor(
                if (position == selectedPosition) context.getColor(R.color.colorControlHighlight)
                else context.getColor(R.color.listBackground)
            )
        }
        else {
            view.setBackgroundColor(
                if (position == selectedPosition) context.resources.getColor(R.color.colorControlHighlight)
                else context.resources.getColor(R.color.listBackground)
            )
        }

        return view
    }

    /**
     * notifyDataSetChanged makes the spinner rebind its rows, so the highlight moves to the new
     * position at once.
     */
    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
        notifyDataSetChanged()
    }

    /**
     * With a non-empty stateProv, the localized list separator is placed after the city and
     * followed by a space and the stateProv. For example, name Fest, city Austin and stateProv TX
     * give the flag, "Fest • Austin", the separator, then " TX". With an empty stateProv the text
     * ends at the city.
     */
    fun getEventDisplayText(event: EventsDetailModel): String {
        val flag = Utilities.getCountryFlag(null, event.countryCode, true)
        return if (event.stateProv.length > 0) "$flag ${event.name} • ${event.city}${Utilities.getLocalizedString(context, R.string.list_separator)} ${event.stateProv}" else "$flag ${event.name} • ${event.city}"
    }
}
