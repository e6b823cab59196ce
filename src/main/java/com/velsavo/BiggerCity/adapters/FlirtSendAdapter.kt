/*
 * Shows a grid of FlirtsGridItem entries, each with a description, an image resource and a text
 * color that is the accent color once repliedEmotion is set. onBindViewHolder attaches a click
 * listener that passes the holder's current item and its image view to FlirtSendListener. The list
 * changes through add, remove and append methods that notify the matching ranges.
 */
package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.FlirtSendGridItemBinding
import com.velsavo.BiggerCity.flirts.FlirtsGridItem

class FlirtSendAdapter(
    private val context: Context,
    private val mData: MutableList<FlirtsGridItem>,
    listener: FlirtSendListener
) : RecyclerView.Adapter<FlirtSendAdapter.FlirtSendViewHolder>() {

    private val mListener: FlirtSendListener = listener

    inner class FlirtSendViewHolder(val binding: FlirtSendGridItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        var flirtItem: FlirtsGridItem = FlirtsGridItem()

        /**
         * The position parameter is not used in the binding.
         */
        fun setData(flirtItem: FlirtsGridItem, position: Int) {
            this.flirtItem = flirtItem
            binding.tvDescription.setText(flirtItem.flirtDescription)
            try {
                // A NoSuchMethodError from the color lookup is swallowed, and the view keeps
                // whatever color it had before.
                binding.tvDescription.setTextColor(
                    ContextCompat.getColor(
                        context,
                        if (flirtItem.repliedEmotion) R.color.colorAccent else R.color.colorPrimaryText
                    )
                )
            } catch (err: NoSuchMethodError) {
            }
            binding.ivFlirt.setImageResource(flirtItem.flirtImageResId)
        }
    }

    interface FlirtSendListener {
        fun flirtClicked(flirtItem: FlirtsGridItem, flirtImageView: ImageView)
    }

    /**
     * Return the size of your dataset (invoked by the layout manager)
     */
    override fun getItemCount(): Int {
        return mData.size
    }

    fun clear() {
        mData.clear()
    }


    /**
     * Remove an item from the RecyclerView
     */
    fun removeItem(position: Int) {
        mData.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, mData.size - position)
    }

    /**
     * Add an item to the RecyclerView
     */
    fun addItem(position: Int, gift: FlirtsGridItem) {
        mData.add(position, gift)
        notifyItemInserted(position)
        notifyItemRangeChanged(position, mData.size)
    }

    /**
     * return a view holder for recycling
     *
     * It is called by the layout manager when it needs a new view.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FlirtSendViewHolder {
        val binding = FlirtSendGridItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FlirtSendViewHolder(binding)
    }

    /**
     * Binds an object to a given ViewHolder
     */
    override fun onBindViewHolder(
        holder: FlirtSendViewHolder,
        position: Int
    ) {
        holder.setData(mData[position], position)
        // The listener reads holder.flirtItem when the click happens, so a recycled holder reports
        // the item bound most recently.
        holder.binding.root.setOnClickListener { v ->
            mListener.flirtClicked(holder.flirtItem, holder.binding.ivFlirt)
        }
    }

    /**
     * Append new flirts to the adapter
     */
    fun appendFlirtItem(flirts: ArrayList<FlirtsGridItem>) {
        // The start index is taken after adding, e.g. 8 items plus 4 flirts gives an inserted
        // range starting at 8 with 4 items.
        for (item in flirts) mData.add(item)
        notifyItemRangeInserted(mData.size - flirts.size, flirts.size)
    }

    /**
     * An out-of-range position returns a fresh empty FlirtsGridItem instead of throwing.
     */
    fun getItem(position: Int): FlirtsGridItem {
        return try {
            mData[position]
        } catch (iobe: IndexOutOfBoundsException) {
            FlirtsGridItem()
        }
    }

    companion object {
        private const val LOG_TAG = "FlirtSendAdapter"
    }

}
