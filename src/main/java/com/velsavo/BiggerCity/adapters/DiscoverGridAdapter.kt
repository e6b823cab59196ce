/*
 * Shows a fixed list of discover entries, each drawn as an icon with a title below it. Both the
 * icon and the title take the primary colour when the entry is marked selected and the primary
 * text colour when it is not. The adapter only reads the selected flag; nothing in this file
 * changes it or refreshes rows. Taps are passed to the DiscoverGridListener as the row position
 * only, and the listener looks up the entry itself.
 */
package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.citizens.DiscoverGridItem
import com.velsavo.BiggerCity.databinding.DiscoverGridItemBinding

class DiscoverGridAdapter(
    private val context: Context,
    private val mData: List<DiscoverGridItem>,
    listener: DiscoverGridListener
) : RecyclerView.Adapter<DiscoverGridAdapter.DiscoverGridViewHolder>() {

    private val mListener: DiscoverGridListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscoverGridViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val dataBinding = DiscoverGridItemBinding.inflate(layoutInflater, parent, false)
        return DiscoverGridViewHolder(dataBinding)
    }

    override fun onBindViewHolder(holder: DiscoverGridViewHolder, position: Int) {
        holder.setData(mData[position])
        // The captured position is the one from bind time, and it is passed on without a range
        // check.
        holder.binding.root.setOnClickListener { mListener.onDiscoverItemClicked(position) }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    inner class DiscoverGridViewHolder(val binding: DiscoverGridItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Kept after binding but not read anywhere in the holder.
         */
        private var discoverItem: DiscoverGridItem? = null
        fun setData(discoverItem: DiscoverGridItem) {
            this.discoverItem = discoverItem
            binding.ivIcon.setImageResource(discoverItem.iconResId)
            binding.tvTitle.text = discoverItem.title
            // Context.getColor exists only from API 23 (M); older versions use the deprecated
            // Resources.getColor. Both branches choose the same colour for icon and title.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                binding.tvTitle.setTextColor(context.getColor(if (discoverItem.selected) R.color.colorPrimary else R.color.colorPrimaryText))
                // SRC_IN keeps the icon's shape and replaces its colours with the chosen one.
                binding.ivIcon.setColorFilter(
                    context.getColor(if (discoverItem.selected) R.color.colorPrimary else R.color.colorPrimaryText),
                    PorterDuff.Mode.SRC_IN
                )
            } else {
                binding.tvTitle.setTextColor(
                    context.resources.getColor(
                        if (discoverItem.selected) R.color.colorPrimary else R.color.colorPrimaryText
                    )
                )
                binding.ivIcon.setColorFilter(
                    context.resources.getColor(
                        if (discoverItem.selected) R.color.colorPrimary else R.color.colorPrimaryText
                    ),
                    PorterDuff.Mode.SRC_IN
                )
            }
        }

    }

    init {
        mListener = listener
    }

    interface DiscoverGridListener {
        fun onDiscoverItemClicked(position: Int)
    }

    companion object {
        private const val LOG_TAG = "DiscoverGridAdapter"
    }
}
