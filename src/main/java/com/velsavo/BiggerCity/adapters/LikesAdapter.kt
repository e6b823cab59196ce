/*
 * Shows a list of reactions in a RecyclerView. Each row has the reaction icon, a formatted date
 * and a description of the item reacted to, plus a thumbnail when that item is a photo or video.
 * The host passes in the mutable list and a LikesListener; add, append and remove edit that list
 * in place and notify RecyclerView of the changed range. The view holder keeps the bound model so
 * that a row tap reports it to the listener. An Authentication built from the context supplies the
 * current username when an update with an action key is described.
 */
package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.buzz.ActionDetailModel
import com.velsavo.BiggerCity.buzz.ActivityModel
import com.velsavo.BiggerCity.databinding.LikesItemBinding
import com.velsavo.BiggerCity.reactions.LikesModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.velsavo.BiggerCity.volley.VolleyRestClient

class LikesAdapter(private val context: Context, private val mData: MutableList<LikesModel>,
                   private val mListener: LikesListener) : RecyclerView.Adapter<LikesAdapter.LikesViewHolder>() {
    companion object {
        private const val LOG_TAG = "LikesAdapter"
    }
    /**
     * Built once in init from the constructor context; it is read only when describing an update
     * that has an action key.
     */
    private val auth : Authentication

    interface LikesListener {
        fun likeClicked(likeModel : LikesModel)
    }

    init {
        auth = Authentication(context)
    }

    fun clear(){
        mData.clear()
    }

    fun removeItem(position : Int){
        mData.removeAt(position)
        notifyItemRemoved(position)
        // Rebinds the rows after the removed one. For example, removing index 2 of 6 leaves 5
        // items and rebinds rows 2 to 4 (count 3).
        notifyItemRangeChanged(position, mData.size - position)
    }

    fun addItem(position: Int, likeModel: LikesModel){
        mData.add(position, likeModel)
        notifyItemInserted(position)
        notifyItemRangeChanged(position, mData.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LikesViewHolder {
        val binding = LikesItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return LikesViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: LikesViewHolder, position: Int) {
        holder.setData(mData[position], position)
        holder.binding.root.setOnClickListener {
            // Reads the holder's model at tap time, so a recycled row reports the model it was
            // last bound to, not one captured at bind time.
            mListener.likeClicked(holder.likesModel)
        }
    }

    fun appendLikeItem(likes : ArrayList<LikesModel>){
        for (model in likes){
            mData.add(model)
        }
        // The start index is computed after adding. For example, 4 existing items plus 2 new ones
        // gives size 6, so the insert is reported at 4 with count 2.
        notifyItemRangeInserted(mData.size - likes.size, likes.size)
    }

    // Returns an empty model when the position is out of range
    fun getItem(position: Int): LikesModel {
        return try {
            mData[position]
        } catch (e: IndexOutOfBoundsException) {
            LikesModel()
        }
    }

    inner class LikesViewHolder(val binding: LikesItemBinding) : RecyclerView.ViewHolder(binding.root) {
        var likesModel: LikesModel = LikesModel()

        fun setData(likesModel: LikesModel, position: Int) {
            this.likesModel = likesModel

            // Display reaction icon
            when (likesModel.reactType) {
                // Reaction types 1 to 4 each pick their own drawable; any other value, including
                // 0, falls back to the like drawable.
                1 -> binding.ivReaction.setImageResource(R.drawable.sweet)
                2 -> binding.ivReaction.setImageResource(R.drawable.love)
                3 -> binding.ivReaction.setImageResource(R.drawable.hot)
                4 -> binding.ivReaction.setImageResource(R.drawable.wow)
                else -> binding.ivReaction.setImageResource(R.drawable.like)
            }

            // Display subscription date
            val date = Utilities.getMessageDate(context, this.likesModel.subDate, 0)
            binding.tvDate.text = date

            // Display like item
            var photo = ""
            // Both stay empty unless a photo or video branch fills them, and the image is
            // requested only when both are non-empty.
            var thumbUrl = ""
            // Every branch sets media visibility, play-icon visibility, clickability and caption,
            // so a recycled holder keeps nothing from its previous row. Branches are checked in
            // order: type 10 counts as media only with mediaType 1 or 2, and otherwise reaches the
            // final else, which hides the media and blanks the caption.
            if (this.likesModel.likeItem.type == 0 || this.likesModel.likeItem.type == 5 || this.likesModel.likeItem.type == 6){   // Update, poll or forum post
                binding.ivMedia.visibility = View.GONE
                binding.layoutPlayIcon.visibility = View.GONE
                if (this.likesModel.likeItem.type == 5) {
                    binding.layoutLikeItem.isClickable = true
                    binding.tvReaction.text = String.format(Utilities.getLocalizedString(context, R.string.react_poll_mask),
                            this.likesModel.likeItem.question)
                } else if (this.likesModel.likeItem.type == 6) {
                    binding.layoutLikeItem.isClickable = true
                    binding.tvReaction.text = String.format(Utilities.getLocalizedString(context, R.string.react_forum_mask),
                            this.likesModel.likeItem.title)
                } else if (this.likesModel.likeItem.actionKey.isNotEmpty()){
                    val model = ActivityModel()
                    model.actionKey = likesModel.likeItem.actionKey
                    model.displayData = likesModel.likeItem.displayData
                    model.username = auth.username
                    // The row is clickable only when the built action has a positive id and the
                    // action key contains A1006. For example, an A1006 key whose action id is 0
                    // still leaves the row unclickable.
                    val action = Utilities.createActionDetail(likesModel.likeItem.actionKey,
                            likesModel.likeItem.displayData, "", 0, context)
                    binding.layoutLikeItem.isClickable = action.id > 0 && model.actionKey.contains("A1006")
                    binding.tvReaction.text = String.format(Utilities.getLocalizedString(context, R.string.react_update_mask),
                            action.actionText)
                } else {
                    // Updates without an action key get a fixed caption and are not clickable.
                    binding.layoutLikeItem.isClickable = false
                    binding.tvReaction.text = Utilities.getLocalizedString(context, R.string.react_update)
                }
            } else if (likesModel.likeItem.type == 1) { // Photo
                binding.ivMedia.visibility = View.VISIBLE
                binding.layoutPlayIcon.visibility = View.GONE
                // Member photos append the thumbnail name to the protected members media path,
                // while the t field is passed as the second URL to the image loader.
                photo = VolleyRestClient.mediaUrl("prot/members/") + likesModel.likeItem.thumbnail
                thumbUrl = likesModel.likeItem.t
                binding.layoutLikeItem.isClickable = true
                binding.tvReaction.text = Utilities.getLocalizedString(context, R.string.react_photo)
            } else if (likesModel.likeItem.type == 10 && likesModel.likeItem.mediaType == 1) {  // Gallery photo
                binding.ivMedia.visibility = View.VISIBLE
                binding.layoutPlayIcon.visibility = View.GONE
                // Gallery items build their URL through Utilities.getPhoto and, unlike member
                // photos and videos, leave the row unclickable.
                photo = Utilities.getPhoto(VolleyRestClient.mediaUrl("prot/galleries/photos/"), likesModel.likeItem.thumbnail)
                thumbUrl = likesModel.likeItem.t
                binding.layoutLikeItem.isClickable = false
                binding.tvReaction.text = Utilities.getLocalizedString(context, R.string.react_gallery_photo)
            } else if (likesModel.likeItem.type == 2) { // Video
                binding.ivMedia.visibility = View.VISIBLE
                binding.layoutPlayIcon.visibility = View.VISIBLE
                // Tints the play icon with transBaseTextLow using SRC_IN, which keeps the icon's
                // shape and replaces its colour.
                binding.ivPlay.setColorFilter(ContextCompat.getColor(context, R.color.transBaseTextLow), PorterDuff.Mode.SRC_IN)
                photo = VolleyRestClient.mediaUrl("prot/videos/mthumbs/") + likesModel.likeItem.thumbnail
                thumbUrl = likesModel.likeItem.t
                binding.layoutLikeItem.isClickable = true
                binding.tvReaction.text = Utilities.getLocalizedString(context, R.string.react_video)
            } else if (likesModel.likeItem.type == 10 && likesModel.likeItem.mediaType == 2) {  // Gallery video
                binding.ivMedia.visibility = View.VISIBLE
                binding.layoutPlayIcon.visibility = View.VISIBLE
                binding.ivPlay.setColorFilter(ContextCompat.getColor(context, R.color.transBaseTextLow), PorterDuff.Mode.SRC_IN)
                photo = Utilities.getPhoto(VolleyRestClient.mediaUrl("prot/galleries/videos/"), likesModel.likeItem.thumbnail)
                thumbUrl = likesModel.likeItem.t
                binding.layoutLikeItem.isClickable = false
                binding.tvReaction.text = Utilities.getLocalizedString(context, R.string.react_gallery_video)
            } else {
                binding.ivMedia.visibility = View.GONE
                binding.layoutPlayIcon.visibility = View.GONE
                binding.layoutLikeItem.isClickable = false
                binding.tvReaction.text = ""
            }

            // Load image
            if (photo.isNotEmpty() && thumbUrl.isNotEmpty()) {
                // The same no_photo_52 drawable is passed for both drawable arguments of the image
                // listener.
                val imageLoader = BiggerCitySingleton.getInstance(context)!!.imageLoader
                imageLoader.get(photo, thumbUrl, ImageLoader.getImageListener(binding.ivMedia,
                        R.drawable.no_photo_52, R.drawable.no_photo_52))
            }
        }
    }
}
