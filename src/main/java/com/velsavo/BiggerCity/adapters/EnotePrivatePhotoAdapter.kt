/*
 * Shows a member's private photos as a selectable grid, where the selected state lives on each
 * ProfileMediaModel's own selected flag. Binding draws four border views from that flag and loads
 * the image with the model's token. A tap flips the flag, tells the IPrivatePhotoAdapter listener
 * and redraws the row. Other screens change the shared list through the add, remove, append and
 * clear methods, which send matching RecyclerView notifications.
 */
package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.EnotePhotoGridItemBinding
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.velsavo.BiggerCity.volley.NetworkImageView
import com.velsavo.BiggerCity.volley.VolleyRestClient

/**
 * mData keeps the caller's list reference, so changes made here also appear in the caller's list.
 */
class EnotePrivatePhotoAdapter (private val context: Context, private val mData: MutableList<ProfileMediaModel>, listener: IPrivatePhotoAdapter): RecyclerView.Adapter<EnotePrivatePhotoAdapter.PrivatePhotoViewHolder>() {
    private val mListener: IPrivatePhotoAdapter = listener
    private val imageLoader: ImageLoader = BiggerCitySingleton.getInstance(context).imageLoader

    /**
     * canAdd gates every new selection, and onPhotoAdded or onPhotoRemoved runs before the model's
     * selected flag is flipped.
     */
    interface IPrivatePhotoAdapter {
        fun onPhotoAdded(profilePhoto: ProfileMediaModel)
        fun onPhotoRemoved(profilePhoto: ProfileMediaModel)
        fun canAdd(): Boolean
    }


    inner class PrivatePhotoViewHolder(val binding: EnotePhotoGridItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Holds an empty model until setData runs, and the click handler reads this field.
         */
        var profileMediaModel: ProfileMediaModel = ProfileMediaModel()

        fun setData(profileMediaModel: ProfileMediaModel, position: Int) {
            this.profileMediaModel = profileMediaModel

            // INVISIBLE keeps the border views' layout space, so the cell size stays the same
            // whether or not it is selected.
            if (profileMediaModel.selected)
            {
                binding.selectedTop.visibility = View.VISIBLE
                binding.selectedBottom.visibility = View.VISIBLE
                binding.selectedLeft.visibility = View.VISIBLE
                binding.selectedRight.visibility = View.VISIBLE
            }
            else
            {
                binding.selectedTop.visibility = View.INVISIBLE
                binding.selectedBottom.visibility = View.INVISIBLE
                binding.selectedLeft.visibility = View.INVISIBLE
                binding.selectedRight.visibility = View.INVISIBLE

            }

            val filename = profileMediaModel.filename
            val token = profileMediaModel.token

            loadPrivatePhoto(filename, token, binding.ivEnotePhoto)
        }

        private fun loadPrivatePhoto (filename: String, headerToken: String?, ivPhoto: NetworkImageView) {

            // An empty filename shows the placeholder drawable with no network request.
            if (filename.isNotEmpty()) {
                ivPhoto.setDefaultImageResId(R.drawable.no_photo_dark_idx)
                // A null URL is set here before the real one below, on the same possibly recycled
                // view.
                ivPhoto.setImageUrl(null, imageLoader)

                ivPhoto.setErrorImageResId(R.drawable.no_photo_dark_idx)

                // The URL joins the media URL for the given path with the model's filename through
                // Utilities.getPhoto.
                val photoUrl = Utilities.getPhoto(VolleyRestClient.mediaUrl("prot/members/"), filename)

                // private photos are fetched with the member's token as request header
                ivPhoto.setImageUrl(photoUrl, headerToken, imageLoader)
            }
            else
                ivPhoto.setImageResource(R.drawable.no_photo_dark_idx)
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrivatePhotoViewHolder {
        val binding = EnotePhotoGridItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PrivatePhotoViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return mData.size
    }


    fun clear() {
        mData.clear()
    }


    /**
     * With 5 items, removing position 2 leaves 4, and rows 2 to 3 (count 4 - 2 = 2) are rebound so
     * they get their new positions.
     */
    fun removeItem(position: Int) {

        mData.removeAt(position)

        notifyItemRemoved(position)
        notifyItemRangeChanged(position, mData.size - position)
    }

    fun addItem(position: Int, profileMediaModel: ProfileMediaModel) {

        mData.add(position, profileMediaModel)

        notifyItemInserted(position)
        notifyItemRangeChanged(position, mData.size)
    }


    /**
     * The tap handler reads holder.profileMediaModel, the model that setData stored for this row.
     */
    override fun onBindViewHolder(holder: PrivatePhotoViewHolder, position: Int) {
        holder.setData(mData[position], position)

        // tapping toggles selection; adding is only allowed when the listener permits it
        holder.binding.root.setOnClickListener{

            if (holder.profileMediaModel.selected)
            {
                mListener.onPhotoRemoved(holder.profileMediaModel)

                holder.profileMediaModel.selected = false

                notifyItemChanged(position)
            } else
            {
                // If canAdd returns false, the tap changes nothing and the listener is not told.
                if (mListener.canAdd())
                {
                    mListener.onPhotoAdded(holder.profileMediaModel)

                    holder.profileMediaModel.selected = true
                    notifyItemChanged(position)
                }
            }
        }
    }

    /**
     * A position at or past the end returns a new empty ProfileMediaModel instead of throwing.
     */
    fun getItem(position: Int): ProfileMediaModel {
        return if (position < mData.size) {
            mData[position]
        } else ProfileMediaModel()
    }

    fun appendPhotos(photos: ArrayList<ProfileMediaModel>) {
        for (i in photos.indices) {
            mData.add(photos[i])
        }
        // With 3 existing items and 2 appended, the list has 5, so the insert starts at 5 - 2 = 3
        // with a count of 2.
        notifyItemRangeInserted(mData.size - photos.size, photos.size)
    }


    /**
     * Only rows whose flag was set are cleared and notified, and the listener is not called.
     */
    fun clearSelected() {
        val nSelected = mData.size
        for (i in 0 until nSelected) {

            if (mData[i].selected) {
                mData[i].selected = false
                notifyItemChanged(i)
            }
        }
    }

    companion object {
        val LOG_TAG: String = "EnotePrivatePhotoAdapter"
    }
}
