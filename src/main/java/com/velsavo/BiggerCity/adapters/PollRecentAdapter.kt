/*
 * Shows recent polls, each row giving the question, the weekday it was published and a localized
 * vote count. Each holder keeps its bound model so that a tap can pass that model's pollId to
 * PollRecentListener.getPoll. A long press records the row's position in selectedPosition, which
 * the caller can read afterward.
 */
package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.RecentPollItemBinding
import com.velsavo.BiggerCity.polls.PollRecentModel
import com.velsavo.BiggerCity.utils.Utilities
import java.text.SimpleDateFormat
import java.util.Locale

class PollRecentAdapter(
        private val context: Context,
        private val mData: MutableList<PollRecentModel>,
        private val mListener: PollRecentListener) : RecyclerView.Adapter<PollRecentAdapter.PollRecentListViewHolder>() {

    /**
     * Set by a long press on a row and stays at 0 until one happens.
     */
    var selectedPosition: Int = 0
    /**
     * Pattern EEEE gives the full weekday name in the device locale, such as Monday.
     */
    var formatter: SimpleDateFormat =  SimpleDateFormat("EEEE", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PollRecentListViewHolder {
        val binding = RecentPollItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PollRecentListViewHolder(binding)
    }

    override fun getItemCount() = mData.size

    /**
     * Positions at or past the end return an empty PollRecentModel instead of throwing.
     */
    fun getItem(position: Int): PollRecentModel {
        return if (position < itemCount) {
            mData[position]
        } else PollRecentModel()
    }

    fun clear() {
        mData.clear()
    }

    /**
     * Later rows shift down by one, so they are flagged as changed and rebind with the new
     * position captured by their long-click listener; with 5 items and position 1 removed, rows 1
     * to 3 rebind.
     */
    fun removeItem(position: Int) {
        if (position < itemCount) {
            mData.removeAt(position)
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, mData.size - position)
        }
    }

    override fun onBindViewHolder(holder: PollRecentListViewHolder, position: Int) {
        holder.setData(mData[position], position)
        holder.binding.root.setOnClickListener {
            if (holder.recentModel != null)
                mListener.getPoll(holder.recentModel!!.pollId)
        }
    }

    inner class PollRecentListViewHolder constructor (val binding: RecentPollItemBinding): RecyclerView.ViewHolder(binding.root) {
        var recentModel: PollRecentModel? = null

        fun setData(recentModel: PollRecentModel, position: Int) {
            // Returning false leaves the long press unconsumed, so other long-click handling still
            // runs.
            binding.root.setOnLongClickListener {
                selectedPosition = position
                false
            }
            this.recentModel = recentModel

            binding.tvPollTitle.text = recentModel.question
            binding.tvPollDay.text = formatter.format(recentModel.published)
            binding.tvVotes.text = String.format(Utilities.getLocalizedString(context, R.string.votes_mask), recentModel.totalVotes.toString())

        }
    }

    interface PollRecentListener {
        fun getPoll(pollId: Int)
    }

    companion object {
        private val LOG_TAG = "RecentSearchListAdapter"
    }

}
