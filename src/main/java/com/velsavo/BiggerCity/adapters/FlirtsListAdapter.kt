/*
 * Shows a mutable list of FlirtsModel entries as rows in a RecyclerView, with an optional footer
 * row that offers an upgrade action. The view type comes from each entry's footer flag.
 * onCreateViewHolder inflates the matching binding, and onBindViewHolder either wires the upgrade
 * click or passes the entry to FlirtsCitizenViewHolder.setData. The list is shared with the caller
 * and changed in place by addItem, removeItem, appendFlirt and updateSentFlirt, each of which
 * posts its own notify calls. User actions go back through FlirtsListener, along with the position
 * captured when the row was bound.
 */
package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.FlirtListItemBinding
import com.velsavo.BiggerCity.databinding.FlirtsFooterViewBinding
import com.velsavo.BiggerCity.flirts.FlirtsModel
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class FlirtsListAdapter(
    private val context: Context,
    private val mData: MutableList<FlirtsModel>,
    private val mListener: FlirtsListener
) : RecyclerView.Adapter<FlirtsListAdapter.FlirtsViewHolder>() {

    /**
     * The setter is private, so only this class can change the value. It must stay different from
     * TYPE_FOOTER, because getItemViewType and onCreateViewHolder both branch on the two values.
     */
    var TYPE_FLIRT = 0
        private set
    val TYPE_FOOTER = 1
    private val cal: Calendar = Calendar.getInstance()
    var formatter: SimpleDateFormat = SimpleDateFormat("M/d/yyyy")

    override fun getItemViewType(position: Int): Int {
        if (mData.get(position).footer)
            return TYPE_FOOTER
        else
            return TYPE_FLIRT
    }

    /**
     * Only the last entry is checked, so a footer is assumed to sit at the end of the list. An
     * empty list gives false.
     */
    val isFooterPresent: Boolean
        get() = if (mData.size == 0) false
        else getItem(mData.size - 1).footer

    /**
     * Removes the last entry whatever it is, so callers pair this with isFooterPresent.
     */
    fun removeFooter() {
        removeItem(mData.size - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlirtsViewHolder {
        val vh: FlirtsViewHolder
        if (viewType == TYPE_FOOTER) {
            val binding = FlirtsFooterViewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            vh = FlirtsFooterViewHolder(binding)
        } else {
            val binding = FlirtListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            vh = FlirtsCitizenViewHolder(binding)
        }
        return vh

    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Posts no change notification, so the RecyclerView only learns of the emptied list through a
     * later notify call.
     */
    fun clear() {
        mData.clear()
    }

    /**
     * Rows after the removed one are rebound because their click listeners captured their old
     * positions. For example, with 5 entries, removing position 2 leaves 4, and the range (2, 2)
     * rebinds positions 2 and 3.
     */
    fun removeItem(position: Int) {
        mData.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, mData.size - position)
    }

    fun addItem(position: Int, flirt: FlirtsModel) {
        mData.add(position, flirt)
        notifyItemInserted(position)
        // Rebinds from the insert point onward, so shifted rows pick up new positions in their
        // click listeners.
        notifyItemRangeChanged(position, mData.size)
    }

    override fun onBindViewHolder(holder: FlirtsViewHolder, position: Int) {
        val item = mData[position]
        if (item.footer == true) {
            val footerViewHolder = holder as FlirtsFooterViewHolder
            footerViewHolder.binding.tvUpgrade.setClickable(true)
            footerViewHolder.binding.tvUpgrade.setOnClickListener { mListener.onUpgradeClicked() }
        } else {
            val viewHolderFromList = holder as FlirtsCitizenViewHolder
            viewHolderFromList.setData(item, position)
        }
    }

    /**
     * The start index is computed after the adds. For example, 10 entries plus 3 new ones give a
     * size of 13, so the inserted range starts at 10 with a count of 3.
     */
    fun appendFlirt(flirts: ArrayList<FlirtsModel>) {
        for (model in flirts)
            mData.add(model)
        notifyItemRangeInserted(mData.size - flirts.size, flirts.size)
    }

    /**
     * An out-of-range index returns a freshly constructed default FlirtsModel instead of throwing.
     */
    fun getItem(position: Int): FlirtsModel {
        try {
            return mData[position]

        } catch (ex: IndexOutOfBoundsException) {
            return FlirtsModel()
        }

    }

    /**
     * Returns the raw update time of the last entry, or an empty string when the list is empty.
     */
    val lastUpdatedTime: String
        get() {
            if (mData.size == 0)
                return ""
            return mData[mData.size - 1].rawUpdatedTime
        }

    /**
     * Marks the entry as replied with the given emotion, stamps it with the current UTC time in
     * ISO-8601 form, and moves it to the top of the list. For example, moving position 3 to 0 then
     * rebinds range (0, 4), because rows 0 to 3 all changed index.
     */
    fun updateSentFlirt(flirtEmotion: String, position: Int) {
        val item = mData[position]
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"))
        val sdf = dateFormat.format(Calendar.getInstance().time)
        item.setRawUpdateTime(sdf)
        item.reEmotion = flirtEmotion
        item.replied = true
        // replied = true together with type = 1 makes setData show the reply emotion icon instead
        // of the reply button.
        item.type = 1
        mData.removeAt(position)
        mData.add(0, item)
        notifyItemMoved(position, 0)
        notifyItemRangeChanged(0, position + 1)
    }

    /**
     * Common base type for both holders. onBindViewHolder casts by the entry's footer flag, so
     * that flag and the view type must agree.
     */
    open inner class FlirtsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class FlirtsCitizenViewHolder(val binding: FlirtListItemBinding) : FlirtsViewHolder(binding.root) {

        private var flirtItem = FlirtsModel()

        /**
         * Every click listener captures position at bind time and reads mData[position] again on
         * click. An IndexOutOfBoundsException is caught and ignored when the list has shrunk since
         * the row was bound.
         */
        fun setData(flirtItem: FlirtsModel, position: Int) {
            this.flirtItem = flirtItem

            binding.ivDelete.setOnClickListener { mListener.displayDeleteDialog(position, flirtItem) }

            binding.tvUsername.setText(flirtItem.username)
            loadProfilePic(flirtItem.indexPhoto)

            binding.ivUserPic.setOnClickListener {
                try {
                    mListener.onCitizenSelected(position)
                } catch (ex: IndexOutOfBoundsException) {
                }
            }

            // A non-empty emotion shows the photo in full colour and fully opaque. An empty
            // emotion hides the flirt layout and shows the photo greyscale at half alpha.
            if (flirtItem.emotion.length > 0) {
                binding.layoutFlirt.setVisibility(View.VISIBLE)
                val matrix = ColorMatrix()
                matrix.setSaturation(1F)
                binding.ivUserPic.setColorFilter(ColorMatrixColorFilter(matrix))
                binding.ivUserPic.setAlpha(1.0f)
                val resources = context.resources
                val flirtDesc = mData[position].emotion
                // The uppercased emotion is looked up as a string resource name. The localized
                // text is cached in the model's flirtDescription and then displayed.
                val resourceName = flirtDesc.uppercase()
                val resourceId = resources.getIdentifier(resourceName, "string",
                    context.packageName)
                mData[position].flirtDescription = Utilities.getLocalizedString(context, resourceId)
                binding.tvDescription.setText(flirtItem.flirtDescription)

                // When received is false, the new marker and the description show and the username
                // is hidden. Otherwise hideFlirtDesc chooses between the description and the
                // username.
                if (!flirtItem.received) {
                    binding.ivFlirtNew.setVisibility(View.VISIBLE)
                    binding.tvDescription.setVisibility(View.VISIBLE)
                    binding.tvUsername.setVisibility(View.INVISIBLE)
                } else {
                    binding.ivFlirtNew.setVisibility(View.INVISIBLE)
                    if (flirtItem.hideFlirtDesc) {
                        binding.tvDescription.setVisibility(View.INVISIBLE)
                        binding.tvUsername.setVisibility(View.VISIBLE)
                    } else {
                        binding.tvDescription.setVisibility(View.VISIBLE)
                        binding.tvUsername.setVisibility(View.INVISIBLE)
                    }
                }

                // The drawable is looked up by the emotion name lowercased with Locale.US.
                binding.ivFlirt.setImageResource(context.resources.getIdentifier(flirtItem.emotion.lowercase(Locale.US), "drawable", context.packageName))
                // A tap flips hideFlirtDesc based on whether the description is currently visible.
                // notifyItemChanged then rebinds the row so the visibility rules above apply the
                // new flag.
                binding.ivFlirt.setOnClickListener { view ->
                    try {
                        if (binding.tvDescription.getVisibility() == View.VISIBLE) {
                            mData[position].hideFlirtDesc = true
                        } else {
                            mData[position].hideFlirtDesc = false
                            // hide the description again after a delay if the flirt is still shown
                            binding.tvDescription.postDelayed({
                                // The bounds check covers the list shrinking during the 3000 ms
                                // delay. The visibility check skips the reset if the flirt icon is
                                // no longer visible.
                                if (position < itemCount && view.visibility == View.VISIBLE) {
                                    mData[position].hideFlirtDesc = true
                                    notifyItemChanged(position)
                                }
                            }, 3000)
                        }
                        notifyItemChanged(position)

                    } catch (ex: IndexOutOfBoundsException) {
                    }
                }
            } else {
                binding.layoutFlirt.setVisibility(View.GONE)
                binding.tvDescription.setVisibility(View.GONE)
                binding.ivFlirtNew.setVisibility(View.INVISIBLE)
                val matrix = ColorMatrix()
                matrix.setSaturation(0F)
                binding.ivUserPic.setColorFilter(ColorMatrixColorFilter(matrix))
                binding.ivUserPic.setAlpha(0.5f)
            }

            formatter.format(cal.time)
            binding.tvDate.setText(Utilities.getMessageDate(context, flirtItem.rawUpdatedTime, 1))


            // With no reply yet and a type other than 1, the reply button opens the dialog with
            // replying = true. Otherwise the reply emotion icon and the direction icon are shown,
            // and tapping the reply icon opens the dialog with replying = false.
            if (flirtItem.replied == false && flirtItem.type != 1) {
                binding.ivReply.setClickable(false)
                binding.ivReply.setVisibility(View.INVISIBLE)
                binding.btnReply.setVisibility(View.VISIBLE)
                binding.btnReply.setClickable(true)
                binding.ivDirection.setVisibility(View.INVISIBLE)
                binding.btnReply.setOnClickListener {
                    try {
                        val flirt = mData[position]
                        mListener.showFlirtsDialog(position, flirt.username, flirt.indexPhoto,
                            flirt.onlineStatusId, true, flirt.reEmotion)
                    } catch (ex: IndexOutOfBoundsException) {
                    }
                }
            } else {
                binding.ivReply.setVisibility(View.VISIBLE)
                binding.ivReply.setClickable(true)
                binding.ivReply.setImageResource(context.resources.getIdentifier(flirtItem.reEmotion.lowercase(Locale.ROOT), "drawable", context.packageName))
                binding.btnReply.setVisibility(View.INVISIBLE)
                binding.ivDirection.setVisibility(View.VISIBLE)
                binding.ivReply.setOnClickListener {
                    try {
                        val flirt = mData[position]
                        mListener.showFlirtsDialog(position, flirt.username, flirt.indexPhoto,
                            flirt.onlineStatusId, false, flirt.reEmotion)
                    } catch (ex: IndexOutOfBoundsException) {
                    }
                }
            }


        }

        /**
         * Resets the view to the no_photo_52 placeholder and sets a null URL first, so a recycled
         * row starts from the placeholder. Only a non-empty path then requests the thumbnail
         * through the shared image loader, with the placeholder as the error image.
         */
        private fun loadProfilePic(photoLocation: String) {
            binding.ivUserPic.setDefaultImageResId(R.drawable.no_photo_52)
            binding.ivUserPic.setImageResource(R.drawable.no_photo_52)
            val defaultIcon = BitmapFactory.decodeResource(context.resources, R.drawable.no_photo_52)
            Utilities.loadImage(defaultIcon, binding.ivUserPic)
            binding.ivUserPic.setImageUrl(null, BiggerCitySingleton.getInstance(context).imageLoader)

            if (photoLocation.length > 0) {
                binding.ivUserPic.setErrorImageResId(R.drawable.no_photo_52)
                binding.ivUserPic.setImageUrl(Utilities.getIndexThumb(photoLocation), BiggerCitySingleton.getInstance(
                    context).imageLoader)
            }
        }
    }

    inner class FlirtsFooterViewHolder(val binding: FlirtsFooterViewBinding) : FlirtsViewHolder(binding.root) {
    }

    /**
     * Every position passed to these callbacks is the adapter position captured when the row was
     * last bound.
     */
    interface FlirtsListener {
        fun showFlirtsDialog(position: Int, username: String, indexPhoto: String, onlineStatusId: Int, replying: Boolean, reEmotion: String)
        fun displayDeleteDialog(position: Int, flirt: FlirtsModel)
        fun onCitizenSelected(position: Int)
        fun onUpgradeClicked()
    }


    companion object {
        private const val LOG_TAG = "FlirtsListAdapter"
    }


}
