/*
 * Shows a broadcast's photos as rounded tiles in a RecyclerView, loading each image through the
 * shared Volley image loader. Each holder's setData starts an image request whose
 * BroadcastPreviewImageListener fills the tile later, and picks a corner-rounding background from
 * the tile's position and the list size. Taps and long presses are passed to the
 * IBroadcastPreviewAdapter callback. The adapter edits the list it was constructed with, so
 * addItem, removeItem and clear change the caller's list too.
 */
package com.velsavo.BiggerCity.broadcast

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.BroadcastPreviewPhotoBinding
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.velsavo.BiggerCity.volley.VolleyRestClient

class BroadcastPreviewAdapter(
    private val context: Context,
    private val mData: MutableList<ProfileMediaModel>,
    private val iBroadcastPreviewAdapter: IBroadcastPreviewAdapter,
    val statusId: Int = 1
) : RecyclerView.Adapter<BroadcastPreviewAdapter.BroadcastPreviewViewHolder>() {

    inner class BroadcastPreviewViewHolder(val binding: BroadcastPreviewPhotoBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private var profileMediaModel: ProfileMediaModel = ProfileMediaModel()

        fun setData(profileMediaModel: ProfileMediaModel, position: Int) {
            this.profileMediaModel = profileMediaModel

            // An empty filename starts no request and shows the placeholder drawable straight
            // away.
            if (profileMediaModel.filename.isNotEmpty()) {
                BiggerCitySingleton.getInstance(context).imageLoader.get(
                    Utilities.getPhoto(VolleyRestClient.mediaUrl("prot/members/"), profileMediaModel.filename),
                    profileMediaModel.token, BroadcastPreviewImageListener(this@BroadcastPreviewAdapter, this)
                )
            } else {
                binding.ivPhoto.setImageResource(R.drawable.no_photo_dark_idx)
            }


            // Clipping to the outline makes the bitmap follow the rounded shape of the background
            // set below.
            binding.ivPhoto.clipToOutline = true

            // Tiles are rounded as one block: size 1 gives all corners; size 2 gives left, right;
            // size 3 gives top-left, right, bottom; size 4 gives top-left, top-right, bottom-left,
            // bottom-right; size 5 gives top-left, top-right, none, bottom-right, bottom.
            // Positions 5 and above match no branch, so the background is left as it was.
            when (position) {
                0 -> {

                    when (mData.size) {
                        1 -> {
                            binding.ivPhoto.background = ContextCompat.getDrawable(context, R.drawable.background_photo_round_all)
                        }
                        2 -> {
                            binding.ivPhoto.background = ContextCompat.getDrawable(context, R.drawable.background_photo_round_left)
                        }
                        else -> {
                            binding.ivPhoto.background = ContextCompat.getDrawable(context, R.drawable.background_photo_round_top_left)
                        }
                    }
                }
                1 -> {
                    when (mData.size) {
                        2, 3 -> {
                            binding.ivPhoto.background = ContextCompat.getDrawable(context, R.drawable.background_photo_round_right)
                        }
                        else -> {
                            binding.ivPhoto.background = ContextCompat.getDrawable(context, R.drawable.background_photo_round_top_right)
                        }
                    }
                }
                2 -> {
                    when (mData.size) {
                        3 -> {
                            binding.ivPhoto.background = ContextCompat.getDrawable(context, R.drawable.background_photo_round_bottom)
                        }
                        5 -> {
                            binding.ivPhoto.background = ContextCompat.getDrawable(context, R.drawable.background_photo_round_none)
                        }
                        else -> {
                            binding.ivPhoto.background = ContextCompat.getDrawable(context, R.drawable.background_photo_round_bottom_left)
                        }
                    }
                }
                3 -> {
                    binding.ivPhoto.background = ContextCompat.getDrawable(context, R.drawable.background_photo_round_bottom_right)
                }
                4 -> {
                    binding.ivPhoto.background = ContextCompat.getDrawable(context, R.drawable.background_photo_round_bottom)
                }

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BroadcastPreviewViewHolder {
        return BroadcastPreviewViewHolder(
            BroadcastPreviewPhotoBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Only empties the list; no change notification is sent here.
     */
    fun clear() {
        mData.clear()
    }

    /**
     * After notifying the removal, the items from position to the end are marked changed so they
     * rebind: setData picks backgrounds by position and the click listener captures the bind-time
     * position. Example: four items, remove position 1, size becomes 3 and positions 1 and 2 are
     * rebound.
     */
    fun removeItem(position: Int) {
        mData.removeAt(position)

        // notify the item removed by position
        // NOTE: don't call notifyDataSetChanged()
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, mData.size - position)
    }

    /**
     * Inserting shifts later tiles, so items from position onward are marked changed to rerun
     * setData and refresh their captured positions.
     */
    fun addItem(position: Int, profileMediaModel: ProfileMediaModel) {
        mData.add(position, profileMediaModel)

        // notify item added by position
        notifyItemInserted(position)
        notifyItemRangeChanged(position, mData.size)
    }
    
    /**
     * Each bind replaces both listeners. The tap passes the position captured at bind time and a
     * new ArrayList copy of the photos.
     */
    override fun onBindViewHolder(holder: BroadcastPreviewViewHolder, position: Int) {
        holder.setData(mData[position], position)
        holder.binding.ivPhoto.setOnClickListener {
            iBroadcastPreviewAdapter.displayPhoto(position, ArrayList(mData))
        }
        holder.binding.ivPhoto.setOnLongClickListener {
            iBroadcastPreviewAdapter.displayContextMenu()
            // Returning true consumes the long press so no tap follows it.
            return@setOnLongClickListener true
        }

    }

    companion object {
        private const val LOG_TAG = "BroadcastPreviewAdapter"
    }
}
