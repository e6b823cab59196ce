/*
 * Shows member photos in a justified grid driven by the Greedo layout, along with each photo's
 * username and a reaction badge. Greedo asks this adapter, as its size delegate, for each photo's
 * width-to-height ratio. During binding, the cell size Greedo computed is copied onto the image
 * view before the image is loaded through the shared image loader. A tap packs the photo and its
 * reaction state, including its list index, into models for the listener. The listener can later
 * pass that reaction model to updateReaction, which writes the values back into the list and
 * redraws only that cell. setData and clear change the list without notifying the RecyclerView.
 */
package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fivehundredpx.greedolayout.GreedoLayoutManager
import com.fivehundredpx.greedolayout.GreedoLayoutSizeCalculator
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.buzz.MediaItemModel
import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.buzz.PhotoModel
import com.velsavo.BiggerCity.databinding.NewHotGridItemBinding
import com.velsavo.BiggerCity.reactions.ReactionModel
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.ViewIdGenerator
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.velsavo.BiggerCity.volley.VolleyRestClient

class NewHotAdapter(
    private val context: Context, private var mData: MutableList<PhotoModel>, private val mListener: NewHotListener
) : RecyclerView.Adapter<NewHotAdapter.NewHotViewHolder>(), GreedoLayoutSizeCalculator.SizeCalculatorDelegate {
    /**
     * The position in this list equals the reaction type id 0 to 4, and updateReactionDetail uses
     * the first id in a photo's reactTypes directly as an index here, so the order of the adds
     * below matters.
     */
    var reactions = ArrayList<ReactionModel>()

    init {
        reactions.add(ReactionModel(0, Utilities.getLocalizedString(context, R.string.react_like), R.drawable.like))
        reactions.add(ReactionModel(1, Utilities.getLocalizedString(context, R.string.react_sweet), R.drawable.sweet))
        reactions.add(ReactionModel(2, Utilities.getLocalizedString(context, R.string.react_love), R.drawable.love))
        reactions.add(ReactionModel(3, Utilities.getLocalizedString(context, R.string.react_hot), R.drawable.hot))
        reactions.add(ReactionModel(4, Utilities.getLocalizedString(context, R.string.react_wow), R.drawable.wow))
    }

    interface NewHotListener {
        fun viewPhoto(
            mediaItem: MediaItemModel,
            mediaReactionModel: MediaReactionModel,
            memberId: Int,
            promoLink: String,
            arrayIndex: Int,
            dsc: Boolean
        )

        fun viewProfile(memberId: Int)
    }

    inner class NewHotViewHolder(val binding: NewHotGridItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * updateReactionDetail reads the photo from this field, which is why setData assigns it
         * before calling that method.
         */
        private var photoModel: PhotoModel = PhotoModel()

        fun setData(photo: PhotoModel?, position: Int) {
            // A null photo returns early and leaves whatever the recycled holder showed before.
            if (photo == null) return
            photoModel = photo
            updateReactionDetail()
            binding.tvUsernameTitle.setText(photo.username)
            binding.tvUsernameTitle.setShadowLayer(4f, 2f, 2f, Color.BLACK)
            // The photo height goes into the URL as a query parameter. For example, height 400
            // turns the URL into the media path plus filename plus "?h=400".
            val h = "?h=" + photo.height
            val url = VolleyRestClient.mediaUrl("prot/members/") + photo.filename + h
            binding.ivPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP)
            // Clears the image left over from a recycled holder, so it does not show while the new
            // one loads.
            binding.ivPhoto.setImageResource(0)
            // Uses the Greedo-computed size for this position, so the image view fills its
            // justified cell.
            binding.ivPhoto.getLayoutParams().width = GreedoLayoutManager.sizeForChildAtPosition(position).width
            binding.ivPhoto.getLayoutParams().height = GreedoLayoutManager.sizeForChildAtPosition(position).height
            // An empty filename shows the placeholder drawable and makes no network request.
            if (photo.filename.length == 0) {
                binding.ivPhoto.setImageResource(R.drawable.no_photo_lg)
            } else {
                BiggerCitySingleton.getInstance(context).imageLoader.get(
                    url, photo.t, ImageLoader.getImageListener(
                        binding.ivPhoto, 0, R.drawable.no_photo_lg
                    )
                )
            }
        }

        private fun updateReactionDetail() {
            // reactTypes is "|"-separated, and only its first entry picks the icon; for example,
            // "3|0" shows the hot icon. split always returns at least one element, so the block
            // runs even for an empty string. In that case [""] fails toInt and index stays 0
            // (like).
            val arrayReactTypes: Array<String> = photoModel.reactTypes.split("|").toTypedArray()
            // Removes the badge from the previous bind, so recycled holders don't stack badges.
            binding.layoutReactionDetails.removeAllViews()
            if (arrayReactTypes.size > 0) {
                var index = 0
                try {
                    index = arrayReactTypes[0].toInt()
                } catch (e: NumberFormatException) {
                }
                val containerImage = RelativeLayout(context)
                // The container needs its own id because the count text is placed END_OF it.
                containerImage.setId(ViewIdGenerator.generateViewId())

                // REACTION BORDER
                val vOverlap = View(context)
                vOverlap.setBackgroundResource(R.drawable.reaction_border)
                // The 22dp border holds an 18dp icon with 2dp margins on top and bottom, so 2 + 18
                // + 2 = 22 and the icon sits inside the border.
                val paramsOverlap = RelativeLayout.LayoutParams(Utilities.dpToPx(22), Utilities.dpToPx(22))
                paramsOverlap.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                paramsOverlap.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                paramsOverlap.addRule(RelativeLayout.ALIGN_PARENT_START)
                containerImage.addView(vOverlap, paramsOverlap)

                // REACTION ICON
                val imgReaction = ImageView(context)
                imgReaction.setImageResource(reactions[index].resId)
                val paramsReaction = RelativeLayout.LayoutParams(Utilities.dpToPx(18), Utilities.dpToPx(18))
                paramsReaction.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                paramsReaction.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                paramsReaction.addRule(RelativeLayout.ALIGN_PARENT_START)
                paramsReaction.setMargins(Utilities.dpToPx(2), Utilities.dpToPx(2), 0, Utilities.dpToPx(2))
                containerImage.addView(imgReaction, paramsReaction)

                // TOTAL REACTIONS
                val paramsImage = RelativeLayout.LayoutParams(WRAP_CONTENT, Utilities.dpToPx(22))
                paramsImage.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                paramsImage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                paramsImage.addRule(RelativeLayout.ALIGN_PARENT_START)
                paramsImage.setMargins(0, 0, 0, 0)
                binding.layoutReactionDetails.addView(containerImage, paramsImage)
                val tvNum = TextView(context)
                tvNum.setTextColor(Color.WHITE)
                tvNum.setText(photoModel.reactTotal.toString())
                tvNum.setShadowLayer(4f, 2f, 2f, Color.BLACK)
                tvNum.setTextSize(13f)
                val paramsText = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                paramsText.addRule(RelativeLayout.CENTER_VERTICAL)
                paramsText.addRule(RelativeLayout.END_OF, containerImage.getId())
                // The total count sits 8dp after the badge and is vertically centred on it.
                paramsText.setMargins(Utilities.dpToPx(8), 0, 0, 0)
                binding.layoutReactionDetails.addView(tvNum, paramsText)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewHotViewHolder {
        val binding = NewHotGridItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return NewHotViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    fun clear() {
        mData.clear()
    }

    override fun onBindViewHolder(holder: NewHotViewHolder, position: Int) {
        val photoModel = mData[position]
        holder.setData(photoModel, position)
        // The click handler captures this bind's position and photo. It checks the size again at
        // click time because clear or setData may have shrunk the list since binding.
        holder.binding.root.setOnClickListener(View.OnClickListener { v: View? ->
            if (position < mData.size) {
                val mediaItemModel = MediaItemModel()
                mediaItemModel.id = photoModel.photoId
                mediaItemModel.item = photoModel.filename
                mediaItemModel.t = photoModel.t
                mediaItemModel.isIndex = photoModel.isIndex
                val mediaReactionModel = MediaReactionModel()
                // Reaction fields are read from the list at click time, so they reflect any write
                // made by updateReaction.
                mediaReactionModel.vReact = mData[position].vReact
                mediaReactionModel.reactTypes = mData[position].reactTypes
                mediaReactionModel.reactTotal = mData[position].reactTotal
                // arrayIndex records the list position so updateReaction can find this photo
                // again.
                mediaReactionModel.arrayIndex = position
                mListener.viewPhoto(
                    mediaItemModel, mediaReactionModel, photoModel.memberId, "", position, photoModel.dsc
                )
            }
        })
        holder.binding.tvUsernameTitle.setOnClickListener(View.OnClickListener { v: View? ->
            mListener.viewProfile(
                photoModel.memberId
            )
        })
    }

    /**
     * Greedo derives row layout from these ratios; for example, width 800 and height 600 give
     * 1.333. A position outside the list returns 0.1 instead of throwing.
     */
    override fun aspectRatioForIndex(position: Int): Double {
        return try {
            val photoModel = mData[position]
            photoModel.width.toDouble() / photoModel.height
        } catch (ex: IndexOutOfBoundsException) {
            0.1
        }
    }

    fun getItem(position: Int): PhotoModel {
        return mData[position]
    }

    /**
     * Overwrites vReact, reactTotal and reactTypes of the item at arrayIndex, then
     * notifyItemChanged rebinds only that cell, which rebuilds its badge.
     */
    fun updateReaction(mediaReactionModel: MediaReactionModel) {
        mData[mediaReactionModel.arrayIndex]!!.vReact = mediaReactionModel.vReact
        mData[mediaReactionModel.arrayIndex]!!.reactTotal = mediaReactionModel.reactTotal
        mData[mediaReactionModel.arrayIndex]!!.reactTypes = mediaReactionModel.reactTypes
        notifyItemChanged(mediaReactionModel.arrayIndex)
    }

    /**
     * Only swaps the list reference; the caller must notify the adapter so the RecyclerView and
     * Greedo pick up the new sizes.
     */
    fun setData(data: MutableList<PhotoModel>) {
        mData = data
    }

    companion object {
        private const val LOG_TAG = "NewHotAdapter"
    }
}
