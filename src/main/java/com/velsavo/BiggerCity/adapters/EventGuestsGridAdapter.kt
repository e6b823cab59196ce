/*
 * Shows a grid of citizen thumbnails, each with a username, an online-status dot and a profile
 * picture, in a RecyclerView. The adapter owns a mutable list, `mData`, which its insert and
 * remove helpers change in place before they send the matching RecyclerView notifications. Each
 * view holder keeps the citizen it last bound in `citizenItem`. The click handler and the
 * context-menu handler both read that field. A long click stores the bound position in
 * `selectedPosition` before the context menu opens. Menu item clicks then go to the listener.
 */
package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.os.Build
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.databinding.CitizenGridItemBinding
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton

class EventGuestsGridAdapter     (private val context: Context,
                                  private val mData: MutableList<CitizensThumbsModel>,
                                  listener: CitizenGuestGridListener)
    : RecyclerView.Adapter<EventGuestsGridAdapter.CitizensGridViewHolder>() {
    private val mListener: CitizenGuestGridListener = listener
    /**
     * Starts at 0 and changes only when a long click records a position. It is not reset when
     * items are removed or the list is cleared.
     */
    var selectedPosition = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CitizensGridViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding = CitizenGridItemBinding.inflate(layoutInflater, parent, false)
        return CitizensGridViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Empties the backing list only. This method sends no change notification.
     */
    fun clear(){
        mData.clear()
    }

    /**
     * After a removal, the rows from `position` to the end are rebound. Bind-time lambdas capture
     * positions, so the shifted rows need new ones. Example: with 5 items, removing position 2
     * leaves 4, and positions 2 and 3 are rebound.
     */
    fun removeItem(position: Int) {
        if (position < mData.size) {
            mData.removeAt(position)
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, mData.size - position);
        }
    }

    fun getItem(position: Int): CitizensThumbsModel {
        // An index past the end gives a new empty model rather than throwing.
        return if (position < mData.size) mData[position] else CitizensThumbsModel()
    }

    override fun onBindViewHolder(holder: CitizensGridViewHolder, position: Int) {
        holder.setData(mData[position], position) /* Pass the position to viewholder object */
        // The lambda captures `position` at bind time, so it relies on a rebind whenever rows
        // shift.
        holder.binding.root.setOnClickListener { mListener.onCitizenClicked(holder.citizenItem, position) }
    }

    fun appendCitizens(citizens: ArrayList<CitizensThumbsModel>) {
        for (cm in citizens) {
            mData.add(cm)
        }
        // The items are appended first, so the insert range starts at the old size. Example: 10
        // existing items plus 3 new ones gives a size of 13, so 3 items are inserted at index 10.
        notifyItemRangeInserted(mData.size - citizens.size, citizens.size)
    }

    /**
     * This is the `rawSubDate` of the last item, or an empty string when there are no items.
     */
    val lastSubDate: String
        get() = if (itemCount == 0) "" else getItem(itemCount - 1).rawSubDate

    interface CitizenGuestGridListener {
        fun displayUsername(): Boolean
        fun onCitizenClicked(selectedCitizen: CitizensThumbsModel, position: Int)
        fun onContextItemSelected(item: MenuItem): Boolean
    }

    /**
     * `citizenItem` is replaced on every bind. The context-menu listener set in `init` reads it
     * when the menu is built, so the menu always reflects the citizen currently bound.
     */
    inner class CitizensGridViewHolder(val binding: CitizenGridItemBinding) : RecyclerView.ViewHolder(binding.root) {
        var citizenItem = CitizensThumbsModel()
        fun setData(citizen: CitizensThumbsModel, position: Int) {
            // Returning false leaves the long click unconsumed, so the context menu still opens
            // after the position is recorded.
            binding.root.setOnLongClickListener {
                selectedPosition = position
                false
            }
            citizenItem = citizen
            binding.tvUsernameTitle.text = citizenItem.username
            // INVISIBLE keeps the title's space in the layout, so cells stay the same size whether
            // or not names are shown.
            binding.tvUsernameTitle.visibility = if (mListener.displayUsername()) View.VISIBLE else View.INVISIBLE
            // Online and recent statuses tint the dot with different colours. Any other status
            // hides the dot.
            when (citizenItem.onlineStatusId) {
                Globals.STATUS_ONLINE -> {
                    // `Context.getColor` needs API 23. Older devices fall back to
                    // `Resources.getColor`.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        binding.ivOnlineStatus.setColorFilter(context.getColor(R.color.colorOnlineGreen), PorterDuff.Mode.SRC_IN)
                    } else {
                        binding.ivOnlineStatus.setColorFilter(context.resources.getColor(R.color.colorOnlineGreen), PorterDuff.Mode.SRC_IN)
                    }
                    binding.ivOnlineStatus.visibility = View.VISIBLE
                }
                Globals.STATUS_RECENT -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        binding.ivOnlineStatus.setColorFilter(context.getColor(R.color.colorOnlineRecent), PorterDuff.Mode.SRC_IN)
                    } else {
                        binding.ivOnlineStatus.setColorFilter(context.resources.getColor(R.color.colorOnlineRecent), PorterDuff.Mode.SRC_IN)
                    }
                    binding.ivOnlineStatus.visibility = View.VISIBLE
                }
                else -> binding.ivOnlineStatus.visibility = View.GONE
            }
            // The rank label is always hidden in this grid.
            binding.tvRank.visibility = View.GONE
            loadProfilePic(citizenItem.indexPhoto)
            // Each `bringToFront` call moves a view to the top of its parent. Views raised later,
            // ending with `tvRank`, stack above the earlier ones.
            binding.ivUserPic.bringToFront()
            binding.tvUsernameTitle.bringToFront()
            binding.ivOnlineStatus.bringToFront()
            binding.tvRank.bringToFront()
        }

        private fun loadProfilePic(photoLocation: String) {
            // The default image and a null URL are set first. This clears any picture left over
            // from a recycled holder before the new thumbnail loads.
            binding.ivUserPic.setDefaultImageResId(R.drawable.no_photo_dark_idx)
            binding.ivUserPic.setImageUrl(null, BiggerCitySingleton.getInstance(context).imageLoader)
            if (photoLocation.isNotEmpty()) {
                binding.ivUserPic.setErrorImageResId(R.drawable.no_photo_dark_idx)
                binding.ivUserPic.setImageUrl(Utilities.getIndexThumb(photoLocation), BiggerCitySingleton.getInstance(context).imageLoader)
            }
        }

        init {
            // Menus are built only when the context is a `MainActivity`. The logged-in member's
            // own entry gets the profile menu. Otherwise, one of four menus is chosen from the two
            // flags `vFaved` and `vKey`.
            binding.root.setOnCreateContextMenuListener { menu, v, menuInfo ->
                if (context is MainActivity) {
                    val inflater = context.menuInflater
                    val loggedInMemberId = Authentication(context).memberId
                    if (loggedInMemberId == citizenItem.memberId) {
                        inflater.inflate(R.menu.menu_citizen_context_profile, menu)
                    } else if (citizenItem.vFaved && citizenItem.vKey) {
                        inflater.inflate(R.menu.menu_citizen_context_unfav_lock, menu)
                    } else if (citizenItem.vFaved && !citizenItem.vKey) {
                        inflater.inflate(R.menu.menu_citizen_context_unfav_unlock, menu)
                    } else if (!citizenItem.vFaved && citizenItem.vKey) {
                        inflater.inflate(R.menu.menu_citizen_context_fav_lock, menu)
                    } else if (!citizenItem.vFaved && !citizenItem.vKey) {
                        inflater.inflate(R.menu.menu_citizen_context_fav_unlock, menu)
                    }
                    // Each item forwards its click to the listener and returns true, which marks
                    // the click as handled.
                    for (i in 0 until menu.size()) {
                        val menuItem = menu.getItem(i)
                        menuItem.setOnMenuItemClickListener { item ->
                            mListener.onContextItemSelected(item)
                            true
                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val LOG_TAG = "EventGuestsGridAdapter"
    }

}
