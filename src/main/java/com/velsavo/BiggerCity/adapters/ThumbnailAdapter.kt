/*
 * Feeds a RecyclerView with thumbnail tiles for a list of ProfileMediaModel items. The constructor
 * picks one base URL from photoMedia and photoType. Each bound holder joins that base with the
 * item's filename and loads the image with the item's token through the ImageLoader from
 * BiggerCitySingleton. Tapping a tile reports its position to the ThumbnailListener, and selected
 * items show a four-sided border. The list passed in is used directly, so appendActions and clear
 * change the caller's list too.
 */
package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.ThumbnailListItemBinding
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.utils.FadeInNetworkImageView
import com.velsavo.BiggerCity.utils.Globals.PhotoType
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.velsavo.BiggerCity.volley.VolleyRestClient

class ThumbnailAdapter(
    private val context: Context,
    private val mData: ArrayList<ProfileMediaModel>,
    private val mListener: ThumbnailListener,
    photoMedia: Boolean,
    photoType: PhotoType
) :
    RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder>() {
        companion object {
            private const val LOG_TAG = "ThumbnailAdapter"
        }

    var photoMedia = true
    var photoType = PhotoType.ENOTE_PHOTO
    var viewWidth = 0
    private val imageLoader: ImageLoader
    var location = VolleyRestClient.mediaUrl("prot/members/")

    init {
        this.photoMedia = photoMedia
        this.photoType = photoType

        // For photos, ENOTE_PHOTO and EPHEMERAL_PHOTO map to the enotes folder, ENOTE_GROUP_PHOTO
        // maps to groups_photo, and any other type maps to members; when photoMedia is false the
        // video thumbnail folder is used whatever photoType is.
        location = if (photoMedia) {
            if ((photoType == PhotoType.ENOTE_PHOTO) || (photoType == PhotoType.EPHEMERAL_PHOTO)) {
                VolleyRestClient.mediaUrl("prot/enotes/")
            } else if (photoType == PhotoType.ENOTE_GROUP_PHOTO) {
                VolleyRestClient.mediaUrl("prot/groups_photo/")
            } else {
                VolleyRestClient.mediaUrl("prot/members/")
            }
        } else {
            VolleyRestClient.mediaUrl("prot/videos/mthumbs/")
        }

        imageLoader = BiggerCitySingleton.getInstance(context).imageLoader
    }

    interface ThumbnailListener {
        fun displayPhoto(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailAdapter.ThumbnailViewHolder {
        val viewBinding = ThumbnailListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ThumbnailViewHolder(viewBinding)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Empties the backing list without any notify call, so the caller must notify the adapter
     * before the RecyclerView shows the change.
     */
    fun clear() {
        mData.clear()
    }

    override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int) {
        holder.setData(mData[position], position)
        // The listener keeps the position from bind time; the size check skips the callback if the
        // list has shrunk since then, as after clear.
        holder.binding.layoutThumbnail.setOnClickListener { v ->
            if ((position < mData.size)) {
                mListener.displayPhoto(position)
            }
        }
    }

    fun appendActions(mediaList: ArrayList<ProfileMediaModel>) {
        for (pp in mediaList) {
            mData += pp
        }
        // The new items sit at the tail: with 5 existing items and 3 appended, the size is 8 and
        // the range starts at 8 - 3 = 5 with a count of 3.
        notifyItemRangeInserted(mData.size - mediaList.size, mediaList.size)
    }

    inner class ThumbnailViewHolder(viewBinding: ThumbnailListItemBinding) : RecyclerView.ViewHolder(viewBinding.root) {
        val binding: ThumbnailListItemBinding
        var mediaItem: ProfileMediaModel = ProfileMediaModel()

        init {
            binding = viewBinding
            // Only a nonzero width read when a holder is created is kept; while itemView reports
            // 0, the field stays 0 and later holders try again.
            if (viewWidth == 0) viewWidth = itemView.width
        }

        fun setData(media: ProfileMediaModel?, position: Int) {
            // A null media leaves the holder's views as they were.
            if (media == null) return

            mediaItem = media

            if (mediaItem.selected) {
                binding.selectedTop.visibility = View.VISIBLE
                binding.selectedBottom.visibility = View.VISIBLE
                binding.selectedLeft.visibility = View.VISIBLE
                binding.selectedRight.visibility = View.VISIBLE
            } else {
                binding.selectedTop.visibility = View.INVISIBLE
                binding.selectedBottom.visibility = View.INVISIBLE
                binding.selectedLeft.visibility = View.INVISIBLE
                binding.selectedRight.visibility = View.INVISIBLE
            }

            // Photos build their URL through Utilities.getPhoto and videos by plain concatenation;
            // an empty filename gives an empty string, which loadGalleryPic turns into the
            // placeholder drawable.
            val photoLocation: String = if (photoMedia) {
                if (media.filename.isNotEmpty()) Utilities.getPhoto(
                    location,
                    media.filename
                ) else ""
            } else {
                if (media.filename.isNotEmpty()) location + media.filename else ""
            }

            loadGalleryPic(photoLocation, media.token, binding.ivThumbnail)
        }

        /**
         * With a URL, the placeholder is set as both default and error image, a null URL is set,
         * and then the real URL is requested with headerToken; without a URL, the placeholder is
         * shown directly.
         */
        private fun loadGalleryPic(photoLocation: String, headerToken: String, ivPhoto: FadeInNetworkImageView) {
            if (photoLocation.isNotEmpty()) {
                ivPhoto.setDefaultImageResId(R.drawable.no_photo_dark_idx)
                ivPhoto.setImageUrl(null, imageLoader)
                ivPhoto.setErrorImageResId(R.drawable.no_photo_dark_idx)
                ivPhoto.setImageUrl(photoLocation, headerToken, imageLoader)
            } else {
                // Set default photo image
                ivPhoto.setImageResource(R.drawable.no_photo_dark_idx)
            }
        }
    }

    /**
     * Indexes the list directly, so any position outside 0 until getItemCount throws.
     */
    fun getItem(position: Int): ProfileMediaModel {
        return mData[position]
    }
}
