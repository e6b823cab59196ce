/*
 * Shows a coin wallet's activity entries in a RecyclerView, one row per entry with its date,
 * description, debit or deposit label, amount and balance. The list passed in is used directly as
 * the backing data. clear, removeItem and appendActivities change that list and then send the
 * matching RecyclerView notification, which keeps rows and data aligned. Each row is filled by its
 * view holder's setData, which picks a description string from the entry's type id. Tapping a row
 * with a negative amount reports that entry to the WalletActivityListener given at construction.
 */
package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.nfc.FormatException
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.coins.CoinsWalletActivityModel
import com.velsavo.BiggerCity.databinding.WalletActivityItemBinding
import com.velsavo.BiggerCity.utils.Utilities
import java.text.NumberFormat
import java.util.Locale

class WalletActivityAdapter(private val context: Context, private val mData: MutableList<CoinsWalletActivityModel>, listener: WalletActivityListener) : RecyclerView.Adapter<WalletActivityAdapter.WalletActivityViewHolder>() {

    private val mListener: WalletActivityListener
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WalletActivityViewHolder {
        val binding = WalletActivityItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return WalletActivityViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    fun clear() {
        // The size is read before clearing because afterwards it is 0, which would make the
        // removal range empty.
        val size = mData.size
        mData.clear()
        notifyItemRangeRemoved(0, size)
    }

    fun removeItem(position: Int) {
        mData.removeAt(position)
        notifyItemRemoved(position)
        // Rows after the removed one shift up by one, so they are rebound to refresh the positions
        // their click listeners captured. For example, removing index 1 of 5 leaves 4 items and
        // rebinds indices 1 to 3.
        notifyItemRangeChanged(position, mData.size - position)
    }

    override fun onBindViewHolder(holder: WalletActivityViewHolder, position: Int) {
        val `object` = mData[position]
        holder.setData(`object`, position)
        // The position is fixed at bind time. The size check skips a stale click once the list has
        // shrunk past it, and the entry reported is the one the holder currently shows.
        holder.binding.root.setOnClickListener {
            if (position < mData.size) {
                if (holder.activityItem.amount < 0) mListener.viewProfile(holder.activityItem)
            }
        }
    }

    fun appendActivities(activities: ArrayList<CoinsWalletActivityModel>) {
        for (activity in activities) {
            mData.add(activity)
        }
        // Items go at the end, so the first new index is the new size minus the count added. For
        // example, 10 existing items plus 5 new ones notify an insertion at index 10 for 5 rows.
        notifyItemRangeInserted(mData.size - activities.size, activities.size)
    }

    interface WalletActivityListener {
        fun viewProfile(coinsWalletActivity: CoinsWalletActivityModel)
    }

    inner class WalletActivityViewHolder(val binding: WalletActivityItemBinding) : RecyclerView.ViewHolder(binding.root) {
        var activityItem: CoinsWalletActivityModel
        /**
         * Any type id not listed below falls back to the coins_activity_type_na text. Types 0, 1,
         * 10 and 11 map to coins_activity_type_<id>, and types 30, 31, 40, 41, 50 and 51 map to
         * activity_type_<id>. For example, type 10 looks up coins_activity_type_10.
         */
        private fun getDescription(coinsWalletActivityModel: CoinsWalletActivityModel): String {
            val resourceId: Int
            var returnValue = Utilities.getLocalizedString(context, R.string.coins_activity_type_na)
            // descriptions are looked up by resource name built from the type or item id
            when (coinsWalletActivityModel.typeId) {
                0, 1, 10, 11 -> {
                    val stringIdNA = "coins_activity_type_" + coinsWalletActivityModel.typeId
                    resourceId = context.resources.getIdentifier(stringIdNA, "string", context.packageName)
                    returnValue = Utilities.getLocalizedString(context, resourceId)
                }
                // Gift types fill the type's template with two values: the gift text found under
                // the name gift_desc_<itemId>, and the gift's username. getIdentifier returns 0
                // when no string resource has that name.
                20 -> {
                    val colorId = "gift_desc_" + coinsWalletActivityModel.itemId
                    val itemImageResourceId = context.resources.getIdentifier(colorId, "string", context.packageName)
                    returnValue = String.format(Utilities.getLocalizedString(context, R.string.coins_activity_type_20), Utilities.getLocalizedString(context, itemImageResourceId), coinsWalletActivityModel.giftUsername)
                }
                21 -> {
                    val colorId = "gift_desc_" + coinsWalletActivityModel.itemId
                    val itemImageResourceId = context.resources.getIdentifier(colorId, "string", context.packageName)
                    returnValue = String.format(Utilities.getLocalizedString(context, R.string.coins_activity_type_21), Utilities.getLocalizedString(context, itemImageResourceId), coinsWalletActivityModel.giftUsername)
                }
                30, 31, 40, 41, 50, 51 -> {
                    val stringIdNA = "activity_type_" + coinsWalletActivityModel.typeId
                    resourceId = context.resources.getIdentifier(stringIdNA, "string", context.packageName)
                    returnValue = Utilities.getLocalizedString(context, resourceId)
                }
            }
            return returnValue
        }

        fun setData(coinsWalletActivity: CoinsWalletActivityModel, position: Int) {
            activityItem = coinsWalletActivity
            binding.tvDate.text = Utilities.getMessageDate(context, activityItem.subDate, 2)
            binding.tvDesc.text = getDescription(activityItem)
            // Negative amounts are debits and are the only clickable rows, which matches the
            // amount check in the click listener set in onBindViewHolder.
            if (activityItem.amount < 0) {
                binding.tvType.text = Utilities.getLocalizedString(context, R.string.debit)
                binding.layoutWalletActivity.isClickable = true
            } else {
                binding.tvType.text = Utilities.getLocalizedString(context, R.string.deposit)
                binding.layoutWalletActivity.isClickable = false
            }
            binding.tvAmount.text = try {
                // Formats with the device's default locale, so grouping and decimal marks follow
                // it. For example, 1234 shows as 1,234 under a US English locale.
                val format = NumberFormat.getNumberInstance(Locale.getDefault())
                format.format(activityItem.amount)
            } catch (e: FormatException) {
                activityItem.amount.toString()
            }
            binding.tvBalance.text = try {
                val format = NumberFormat.getNumberInstance(Locale.getDefault())
                format.format(activityItem.balance)
            } catch (e: FormatException) {
                activityItem.balance.toString()
            }
        }

        /**
         * Starts with an empty model, so activityItem already holds a value before the first
         * setData call.
         */
        init {
            activityItem = CoinsWalletActivityModel()
        }
    }

    /**
     * Out-of-range positions, including negative ones, return a new empty model instead of
     * throwing.
     */
    fun getItem(position: Int): CoinsWalletActivityModel {
        return try {
            mData[position]
        } catch (e: IndexOutOfBoundsException) {
            CoinsWalletActivityModel()
        }
    }

    companion object {
        private const val LOG_TAG = "WalletActivityAdapter"
    }

    init {
        mListener = listener
    }
}
