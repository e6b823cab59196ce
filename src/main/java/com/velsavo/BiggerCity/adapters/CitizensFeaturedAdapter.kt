/*
 * Shows a grid of featured citizens from a list that the adapter stores and changes in place,
 * using one of two tile layouts per entry. getItemViewType reads each entry's featuredAdd flag,
 * onCreateViewHolder inflates the matching binding, and onBindViewHolder casts the holder back,
 * fills it through setData and wires clicks to the optional CitizenFeaturedListener. On a citizen
 * tile, a long press stores its position in selectedPosition before the context menu opens, and
 * the menu's item handlers later read that shared field. Both tile kinds size themselves from the
 * listener's parent width divided by a span count that depends on orientation and the isTablet
 * resource.
 */
package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.databinding.CitizenFeaturedAddBinding
import com.velsavo.BiggerCity.databinding.CitizenFeaturedGridItemBinding
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton

class CitizensFeaturedAdapter(
    private val context: Context,
    private val mFeaturedData: MutableList<CitizensThumbsModel>,
    private val mListener: CitizenFeaturedListener?
) : RecyclerView.Adapter<CitizensFeaturedAdapter.CitizenFeaturedViewHolder>() {

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder builds a citizen tile for
     * any code other than TYPE_ADD.
     */
    var TYPE_CITIZEN: Int = 0
        private set
    val TYPE_ADD: Int = 1
    /**
     * Written by a citizen tile's long-click and read when a context menu item is chosen. It
     * starts at 0, so a menu opened without that long-click would report the first entry.
     */
    var selectedPosition: Int = 0
    private val imageLoader: ImageLoader

    init {
        // Get the ImageLoader through your singleton class.
        this.imageLoader = BiggerCitySingleton.getInstance(this.context).imageLoader
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CitizenFeaturedViewHolder {
        // Each branch must return the holder subclass that onBindViewHolder later casts to for
        // that entry's flag, or the cast fails.
        if (viewType == TYPE_ADD) {
            val inflater = LayoutInflater.from(parent.context)
            val binding = CitizenFeaturedAddBinding.inflate(inflater, parent, false)
            return CitizensFeaturedAddViewHolder(binding)
        }

        val inflater = LayoutInflater.from(parent.context)
        val binding = CitizenFeaturedGridItemBinding.inflate(inflater, parent, false)
        return CitizensFeaturedGridViewHolder(binding)
    }


    /**
     * An entry whose featuredAdd is true maps to TYPE_ADD (1); every other entry maps to
     * TYPE_CITIZEN (0).
     */
    override fun getItemViewType(position: Int): Int {
        return if (mFeaturedData[position].featuredAdd) {
            TYPE_ADD

        } else TYPE_CITIZEN
    }

    override fun getItemCount(): Int {
        return mFeaturedData.size
    }

    fun clear() {
        // The size is taken before clearing so the removal notice covers every former row; an
        // empty list sends a zero-length range.
        val size: Int = mFeaturedData.size
        mFeaturedData.clear()
        notifyItemRangeRemoved(0, size)
    }

    fun removeItem(position: Int) {
        // Only the upper bound is checked, so positions at or past the end are ignored without any
        // notification.
        if (position < mFeaturedData.size) {
            mFeaturedData.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun getItem(position: Int): CitizensThumbsModel {
        // Out-of-range positions yield a fresh blank model instead of throwing.
        return if (position < mFeaturedData.size) mFeaturedData[position] else CitizensThumbsModel()
    }

    override fun onBindViewHolder(
        holder: CitizenFeaturedViewHolder,
        position: Int
    ) {

        // Skips binding entirely when the position no longer fits the list, leaving the holder
        // with its previous content.
        if (mFeaturedData.isNotEmpty() && position < mFeaturedData.size) {

            val selectedCitizen = mFeaturedData[position]

            if (selectedCitizen.featuredAdd) {
                val addHolder = holder as CitizensFeaturedAddViewHolder
                addHolder.setData(selectedCitizen, position)
                // The lambda captures the position from bind time, so the click is dropped only if
                // the list has since shrunk below it.
                addHolder.binding.root.setOnClickListener {
                    if (position < mFeaturedData.size) {
                        mListener?.addFeaturedClicked()
                    }

                }

            } else {
                val generalHolder = holder as CitizensFeaturedGridViewHolder
                generalHolder.setData(selectedCitizen, position)

                generalHolder.binding.root.setOnClickListener {
                    // Works on a copy so dropping the trailing add tile leaves the adapter's list
                    // untouched. Only the last entry is checked: for [A, B, add] the listener gets
                    // [A, B], and a click at position 1 refers to B.
                    val mData: MutableList<CitizensThumbsModel> = mFeaturedData.toMutableList()

                    if (mData.isNotEmpty() && mData[mData.size - 1].featuredAdd) {
                        mData.removeLast()
                    }

                    // Bind-time positions can fall outside the trimmed copy after the list
                    // changes, in which case the click is ignored.
                    if (position < mData.size) {
                        mListener?.onCitizenClicked(
                            (holder as CitizensFeaturedGridViewHolder).citizenItem,
                            position,
                            mData
                        )
                    }
                }
            }
        }
    }

    /**
     * Callbacks the host supplies; the adapter calls them only when a listener was given.
     */
    interface CitizenFeaturedListener {
        fun onContextItemSelected(
            item: MenuItem,
            selectedCitizen: CitizensThumbsModel,
            position: Int,
            citizens: List<CitizensThumbsModel>
        ): Boolean

        fun onCitizenClicked(
            selectedCitizen: CitizensThumbsModel,
            position: Int,
            citizens: List<CitizensThumbsModel>
        )

        /**
         * Width in pixels that the tiles divide among the span count.
         */
        fun getParentWidth(): Int

        fun addFeaturedClicked()
    }

    /**
     * Common holder type so one adapter can bind both the citizen tile and the add tile.
     */
    open inner class CitizenFeaturedViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    inner class CitizensFeaturedGridViewHolder(binding: CitizenFeaturedGridItemBinding) :
        CitizenFeaturedViewHolder(binding.root) {
        val binding: CitizenFeaturedGridItemBinding
        /**
         * Replaced in setData and read by the context menu builder and the click handler.
         */
        var citizenItem: CitizensThumbsModel = CitizensThumbsModel()

        init {
            this.binding = binding

            // Builds a menu on every long press. For statusId 1 it picks a profile menu when the
            // item is the signed-in member, otherwise one of four menus from the vFaved and vKey
            // pair. For other statuses, a faved entry gets an unfav variant, and everything else
            // gets the plain inactive menu.
            binding.root.setOnCreateContextMenuListener { menu: ContextMenu, _: View?, _: ContextMenu.ContextMenuInfo? ->
                if (context is MainActivity) {
                    val inflater = (context as MainActivity).menuInflater
                    if (citizenItem.stats.statusId == 1) {
                        if (Authentication(context).memberId == citizenItem.memberId) {
                            inflater.inflate(R.menu.menu_citizen_context_profile, menu)

                        } else if (citizenItem.vFaved && citizenItem.vKey) {
                            inflater.inflate(R.menu.menu_citizen_context_unfav_lock, menu)

                        } else if (citizenItem.vFaved && !citizenItem.vKey) {
                            inflater.inflate(R.menu.menu_citizen_context_unfav_unlock, menu)
                        } else if (!citizenItem.vFaved && citizenItem.vKey) {
                            inflater.inflate(R.menu.menu_citizen_context_fav_lock, menu)

                        } else if (!citizenItem.vFaved &&
                            !citizenItem.vKey
                        ) {
                            inflater.inflate(R.menu.menu_citizen_context_fav_unlock, menu)
                        } else {
                            inflater.inflate(R.menu.menu_citizen_context_fav_unlock, menu)
                        }

                    } else if (citizenItem.vFaved && citizenItem.vKey) {
                        inflater.inflate(R.menu.menu_citizen_context_unfav_lock_inactive, menu)

                    } else if (citizenItem.vFaved && !citizenItem.vKey) {
                        inflater.inflate(R.menu.menu_citizen_context_unfav_inactive, menu)

                    } else {
                        inflater.inflate(R.menu.menu_citizen_context_inactive, menu)
                    }


                    // Each item reports the entry at selectedPosition rather than citizenItem, and
                    // returns true so the click counts as handled even when no listener is set.
                    val size = menu.size()
                    for (i in 0..<size) {
                        val item = menu.getItem(i)
                        item.setOnMenuItemClickListener { item ->
                            if (mListener != null && selectedPosition != RecyclerView.NO_POSITION) {
                                mListener.onContextItemSelected(
                                    item,
                                    mFeaturedData.get(selectedPosition),
                                    selectedPosition,
                                    mFeaturedData
                                )
                            }
                            true
                        }
                    }
                }
            }
        }

        fun setData(citizen: CitizensThumbsModel, position: Int) {

            if (mFeaturedData.isNotEmpty() && position < mFeaturedData.size) {
                binding.root.setOnLongClickListener { v: View? ->
                    selectedPosition = bindingAdapterPosition
                    false
                }

                citizenItem = citizen

                // set name below image
                binding.tvUsernameTitle.setText(citizenItem.username)

                binding.tvUsernameTitle.setShadowLayer(4f, 2f, 2f, Color.BLACK)

                // Recent and online statuses show a tinted status dot; any other id hides it so a
                // recycled tile does not keep an old dot.
                when (citizenItem.onlineStatusId) {
                    Globals.STATUS_RECENT -> {
                        // Context.getColor exists from API 23, so older devices use
                        // Resources.getColor.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            binding.ivOnlineStatus.setColorFilter(
                                context.getColor(
                                    R.color.colorOnlineRecent
                                ), PorterDuff.Mode.SRC_IN
                            )
                        } else {
                            binding.ivOnlineStatus.setColorFilter(
                                context.resources.getColor(R.color.colorOnlineRecent),
                                PorterDuff.Mode.SRC_IN
                            )
                        }
                        binding.ivOnlineStatus.visibility = View.VISIBLE
                    }

                    Globals.STATUS_ONLINE -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            binding.ivOnlineStatus.setColorFilter(
                                context.getColor(R.color.colorOnlineGreen),
                                PorterDuff.Mode.SRC_IN
                            )
                        } else {
                            binding.ivOnlineStatus.setColorFilter(
                                context.resources.getColor(R.color.colorOnlineGreen),
                                PorterDuff.Mode.SRC_IN
                            )
                        }
                        binding.ivOnlineStatus.visibility = View.VISIBLE
                    }

                    else -> {
                        binding.ivOnlineStatus.visibility = View.GONE
                    }
                }

                // Once the photo is requested, the picture, name and status dot are raised in that
                // order, leaving the dot on top.
                loadProfilePic(citizenItem.indexPhoto)
                // Force the text and image to be ON TOP!
                binding.ivUserPic.bringToFront()
                binding.tvUsernameTitle.bringToFront()
                binding.ivOnlineStatus.bringToFront()


                val param = binding.ivUserPic.layoutParams

                // Without a listener the tile keeps the size from its inflated layout.
                if (mListener != null) {
                    // Landscape uses 5 columns, tablet portrait 4, phones 3. With a parent width
                    // of 1080 on a phone, each column is 360; if dpToPx(20) returned 60, the width
                    // is 300 and the height 300 plus dpToPx(100).
                    val spanCount = if ((context.resources.configuration.orientation
                                == ORIENTATION_LANDSCAPE)
                    ) 5
                    else if ((context.resources.getBoolean(R.bool.isTablet))) 4 else 3
                    param.width =
                        mListener.getParentWidth() / spanCount - Utilities.dpToPx(20)

                    param.height = param.width + Utilities.dpToPx(100)
                    binding.ivUserPic.layoutParams = param
                }
            }
        }

        private fun loadProfilePic(photoLocation: String) {

            // Load photo if available.
            binding.ivUserPic.setDefaultImageResId(R.drawable.no_photo_dark_idx)
            // Clearing the URL first drops any image left from a recycled row and shows the
            // default drawable until a new load finishes.
            binding.ivUserPic.setImageUrl(null, imageLoader)

            // Only an empty path skips the network load; any other string is passed through
            // getIndexThumb.
            if (photoLocation.isNotEmpty()) {
                binding.ivUserPic.setErrorImageResId(R.drawable.no_photo_dark_idx)
                binding.ivUserPic.setImageUrl(
                    Utilities.getIndexThumb(photoLocation),
                    imageLoader
                )
            }
        }
    }

    inner class CitizensFeaturedAddViewHolder(binding: CitizenFeaturedAddBinding) :
        CitizenFeaturedViewHolder(binding.root) {
        val binding: CitizenFeaturedAddBinding
        var citizenItem: CitizensThumbsModel = CitizensThumbsModel()

        init {
            this.binding = binding
        }

        fun setData(citizen: CitizensThumbsModel, position: Int) {

            // The add tile shows the signed-in member's index photo, not the bound entry's.
            loadProfilePic(Authentication(context).indexPhoto)

            val param = binding.layoutFeaturedAdd.layoutParams
            if (mListener != null) {
                val spanCount = if ((context.resources.configuration.orientation
                            == ORIENTATION_LANDSCAPE)
                ) 5
                else if ((context.resources.getBoolean(R.bool.isTablet))) 4 else 3
                // Same sizing rule as the citizen tile, so both kinds line up in the grid.
                param.width = mListener.getParentWidth() / spanCount - Utilities.dpToPx(20)
                param.height = param.width + Utilities.dpToPx(100)
                binding.layoutFeaturedAdd.layoutParams = param
            }
        }

        private fun loadProfilePic(photoLocation: String) {

            // Load photo if available.
            binding.ivIndexPhoto.setDefaultImageResId(R.drawable.no_photo_52)
            // Resets the image so a recycled add tile shows the default until the new photo loads.
            binding.ivIndexPhoto.setImageUrl(null, imageLoader)

            if (photoLocation.isNotEmpty()) {
                binding.ivIndexPhoto.setErrorImageResId(R.drawable.no_photo_52)
                binding.ivIndexPhoto.setImageUrl(
                    Utilities.getIndexThumb(photoLocation),
                    imageLoader
                )
            }
        }
    }

    /**
     * New entries go at the end of the stored list.
     */
    fun appendCitizens(citizens: ArrayList<CitizensThumbsModel>) {
        for (thumbData in citizens) {
            mFeaturedData.add(thumbData)
        }

        // Force start position and size.
        notifyItemRangeInserted(mFeaturedData.size - citizens.size, citizens.size)
    }

    /**
     * Each read builds a new list holding the same model objects, so changes to the returned list
     * leave the adapter's list alone, but edits to the models are shared.
     */
    val values: ArrayList<CitizensThumbsModel>
        get() {
            val mClone: ArrayList<CitizensThumbsModel> = ArrayList()
            val size = mFeaturedData.size
            for (counter in 0..<size) {
                val clone = mFeaturedData[counter]
                mClone.add(clone)
            }
            return mClone
        }

    companion object {
        private const val LOG_TAG = "CitizensFeaturedAdapter"
    }
}
