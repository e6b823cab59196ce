/*
 * Displays a list of gift items in a RecyclerView, with each row showing the gift's image, a
 * localized title and its price in coins. The host supplies the mutable list and a
 * GiftSendListener. The add, append and remove methods edit that same list in place and tell
 * RecyclerView which rows changed. Binding stores the row's model in the view holder, and a tap
 * passes that stored model to the listener.
 */
package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.nfc.FormatException
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.coins.GiftItemModel
import com.velsavo.BiggerCity.databinding.GiftSendItemBinding
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import java.text.NumberFormat
import java.util.Locale

class GiftSendAdapter(private val context: Context, private val mData: MutableList<GiftItemModel>,
                      private val mListener: GiftSendListener) : RecyclerView.Adapter<GiftSendAdapter.GiftSendViewHolder>() {
    companion object {
        private const val LOG_TAG = "GiftSendAdapter"
    }

    interface GiftSendListener {
        fun giftClicked(giftItem : GiftItemModel)
    }

    fun clear(){
        mData.clear()
    }

    fun removeItem(position : Int){
        mData.removeAt(position)
        notifyItemRemoved(position)
        // Rebinds every row after the removed one so their position-based content refreshes. For
        // example, removing index 3 from 10 items leaves 9, so rows 3 to 8 (count 6) are rebound.
        notifyItemRangeChanged(position, mData.size - position)
    }

    fun addItem(position: Int, gift: GiftItemModel){
        mData.add(position,gift)
        notifyItemInserted(position)
        notifyItemRangeChanged(position, mData.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftSendViewHolder {
        val binding = GiftSendItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return GiftSendViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: GiftSendViewHolder, position: Int) {
        holder.setData(mData[position], position)
        holder.binding.root.setOnClickListener {
            // Reads holder.giftItem when the tap happens, so the listener gets whatever model the
            // recycled holder was last bound to.
            mListener.giftClicked(holder.giftItem)
        }
    }

    fun appendGiftItem(gifts : ArrayList<GiftItemModel>){
        for (model in gifts){
            mData.add(model)
        }
        // Items are added first, so the start index is the new size minus the batch size. For
        // example, 5 existing items plus 3 new ones gives size 8, so the insert is reported at 5
        // with count 3.
        notifyItemRangeInserted(mData.size - gifts.size, gifts.size)
    }

    // Returns an empty model when the position is out of range
    fun getItem(position: Int): GiftItemModel {
        return try {
            mData[position]
        } catch (e: IndexOutOfBoundsException) {
            GiftItemModel()
        }
    }

    inner class GiftSendViewHolder(val binding: GiftSendItemBinding) : RecyclerView.ViewHolder(binding.root) {

        var giftItem : GiftItemModel = GiftItemModel()

        fun setData(giftItemModel: GiftItemModel, position: Int) {
            giftItem = giftItemModel

            // Display gift image
            binding.ivGift.setImageUrl(Utilities.getGiftImage(giftItemModel.giftId, 1),
                    BiggerCitySingleton.getInstance(context)!!.imageLoader)

            // Display gift description
            var giftStr = "gift_desc_"+giftItem.giftId
            // Looks the title up by a resource name built from the gift id; getIdentifier returns
            // 0 when no such string resource exists.
            val resourceId = context.resources.getIdentifier(giftStr, "string", context.packageName)
            binding.tvGiftTitle.text = Utilities.getLocalizedString(context, resourceId)

            // Display gift price
            var coinsStr = try {
                // Groups digits according to the device locale before the result goes into the
                // coins_mask template, e.g. 1500 shows as 1,500 under US English.
                val formatter = NumberFormat.getNumberInstance(Locale.getDefault())
                formatter.format(giftItem.price)
            } catch (ex: FormatException) {
                giftItem.price.toString()
            }

            binding.tvGiftDesc.text = String.format(
                    Utilities.getLocalizedString(context, R.string.coins_mask), coinsStr)
        }

    }

}
