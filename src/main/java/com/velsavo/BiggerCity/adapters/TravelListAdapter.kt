/*
 * Binds TravelPlanModel entries to RecyclerView rows showing flag, place, dates, travel method, an
 * optional event and the look-for items. A single displayDelete flag, fixed at construction,
 * decides both whether rows offer a delete button and which of two colour schemes they use. Row
 * taps and delete taps go back through TravelPlanListener with positions kept from bind time, so
 * removeItem rebinds the rows after the removed one. The constructor's list is changed in place by
 * clear, removeItem and appendPlan.
 */
package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.TravelListItemBinding
import com.velsavo.BiggerCity.profiles.TravelPlanModel
import com.velsavo.BiggerCity.utils.Utilities
import java.text.SimpleDateFormat
import java.util.TimeZone

class TravelListAdapter(
    private val context: Context,
    private val mData: MutableList<TravelPlanModel>,
    private val mListener: TravelPlanListener,
    displayDelete: Boolean
) : RecyclerView.Adapter<TravelListAdapter.TravelPlanViewHolder>() {
        companion object {
            private const val LOG_TAG = "TravelListAdapter"
        }

    private val displayDelete: Boolean


    /**
     * viewEvent fires for a tap on a row with an event; onDeletePlan fires for the delete button
     * with the plan and its bind-time position.
     */
    interface TravelPlanListener {
        fun viewEvent(eventId: Int, eventName: String, eventPhoto: String)
        fun onDeletePlan(travelPlanModel: TravelPlanModel, position: Int)
    }

    init {
        this.displayDelete = displayDelete
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TravelPlanViewHolder {
        val view = TravelListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TravelPlanViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }


    /**
     * Empties the backing list without notifying, so the caller must notify the adapter itself.
     */
    fun clear() {
        mData.clear()
    }

    /**
     * Later rows must rebind so their click lambdas pick up their new positions: removing index 2
     * from 5 plans leaves 4, and positions 2 and 3 are rebound.
     */
    fun removeItem(position: Int) {
        mData.removeAt(position)
        // notify the item removed by position
        // to perform recycler view delete animations
        notifyItemRemoved(position)
        // Issue this notification so that positions are adjusted
        notifyItemRangeChanged(position, mData.size - position)
    }

    override fun onBindViewHolder(holder: TravelPlanViewHolder, position: Int) {
        val travelPlan = mData[position]
        holder.setData(travelPlan, position)

        // A tap opens an event only when the plan has a positive eventId and a non-empty name, and
        // the photo argument is always empty.
        holder.binding.travelLayout.setOnClickListener {
            if ((position < mData.size) && (travelPlan.eventId > 0) && (travelPlan.eventName.isNotEmpty()))
                mListener.viewEvent(travelPlan.eventId, travelPlan.eventName, "")
        }
    }

    fun appendPlan(plan: TravelPlanModel) {
        mData += plan
        notifyItemInserted(mData.size - 1)
    }

    /**
     * An out-of-range position returns a new default TravelPlanModel instead of throwing.
     */
    fun getItem(position: Int): TravelPlanModel {
        return try {
            mData[position]
        } catch (e: IndexOutOfBoundsException) {
            TravelPlanModel()
        }
    }
    

    inner class TravelPlanViewHolder(viewBinding: TravelListItemBinding) : RecyclerView.ViewHolder(viewBinding.root) {
        val binding: TravelListItemBinding
        private var travelPlan: TravelPlanModel = TravelPlanModel()
        /**
         * Each holder owns its formatter, giving an abbreviated month, day and four-digit year in
         * the default locale; setData resets it to UTC on every bind.
         */
        var formatter = SimpleDateFormat("MMM d yyyy")

        init {
            binding = viewBinding
        }

        fun setData(travelPlanModel: TravelPlanModel, position: Int) {
            travelPlan = travelPlanModel
            formatter.timeZone = TimeZone.getTimeZone("UTC")

            if (displayDelete) {
                binding.btnDelete.visibility = View.VISIBLE

                // The lambda keeps this bind's position, and removeItem's range notification
                // rebinds later rows so that position stays current.
                binding.btnDelete.setOnClickListener {
                    mListener.onDeletePlan(travelPlanModel, position)
                }
            } else {
                binding.btnDelete.visibility = View.GONE
            }

            binding.tvFlag.text = Utilities.getCountryFlag(null, travelPlan.countryCode, true)

            // Only a positive eventId shows the event name and makes the row clickable.
            if (travelPlan.eventId > 0) {
                binding.tvEvent.visibility = View.VISIBLE
                binding.tvEvent.text = travelPlanModel.eventName
                binding.travelLayout.isClickable = true
            } else {
                binding.tvEvent.visibility = View.GONE
                binding.travelLayout.isClickable = false
            }

            // City and stateProv are joined with the localized separator only when both are
            // present; either one alone shows as it is, and both empty gives an empty label.
            var location = if (travelPlan.city.isNotEmpty()) travelPlan.city else ""
            location += if (travelPlan.stateProv.isNotEmpty()) {
                val separator = if (travelPlan.city.isNotEmpty()) {
                    Utilities.getLocalizedString(context, R.string.list_separator)
                } else {
                    ""
                }

                "$separator${travelPlan.stateProv}"
            } else {
                ""
            }

            binding.tvLocation.text = location
            binding.ivArrival.setImageResource(Utilities.getTravelIconResId(travelPlan.methodId))
            val arrivalString = formatter.format(travelPlan.arrival)?: ""
            val departureString = formatter.format(travelPlan.departure)?: ""

            // A plan that starts and ends on the same UTC calendar day shows only the date;
            // otherwise the localized template gets the arrival date and an inclusive day count.
            if (arrivalString.contentEquals(departureString)) {
                binding.tvArrival.text = arrivalString
            } else {
                // Whole elapsed days are truncated and then 1 is added: two days apart at the same
                // hour gives 2 + 1 = 3, while 23:00 to 01:00 the next day is 2 hours, giving 0 + 1
                // = 1.
                val days = ((travelPlan.departure.time - travelPlan.arrival.time) / 86400000L).toInt() + 1
                val dateAndDuration: String = Utilities.getLocalizedString(context, R.string.date_and_duration)
                val formatted: String = String.format(dateAndDuration, arrivalString, days.toString())
                binding.tvArrival.text = formatted
            }

            // An empty look-for list hides both the text and its icon; otherwise the items are
            // joined with a spaced hollow bullet.
            if (travelPlan.lookFor.isEmpty()) {
                binding.tvLookFor.visibility = View.GONE
                binding.ivLookFor.visibility = View.GONE
            } else {
                binding.tvLookFor.visibility = View.VISIBLE
                binding.ivLookFor.visibility = View.VISIBLE
                binding.tvLookFor.text = Utilities.getProfileItemsString(context, travelPlan.lookFor, " \u25E6 ")
            }

            // The delete scheme uses primary text with an accent event label; the other scheme
            // uses white primary text for the location, dim grey for the rest and the light
            // primary colour for the event.
            if (displayDelete) {
                binding.tvLocation.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText))
                binding.tvArrival.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText))
                binding.tvLookFor.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText))
                binding.ivArrival.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryText))
                binding.ivLookFor.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryText))
                binding.tvEvent.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            } else {
                binding.tvLocation.setTextColor(ContextCompat.getColor(context, R.color.colorWhitePrimaryText))
                binding.tvArrival.setTextColor(ContextCompat.getColor(context, R.color.dim_grey))
                binding.tvLookFor.setTextColor(ContextCompat.getColor(context, R.color.dim_grey))
                binding.ivArrival.setColorFilter(ContextCompat.getColor(context, R.color.dim_grey))
                binding.ivLookFor.setColorFilter(ContextCompat.getColor(context, R.color.dim_grey))
                binding.tvEvent.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryLight))
            }
        }
    }
}
