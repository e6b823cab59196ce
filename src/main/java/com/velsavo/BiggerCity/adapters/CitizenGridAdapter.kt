/*
 * Shows citizen thumbnails in a RecyclerView grid backed by one mutable list, where flags on each
 * model turn a row into a footer, a header, a featured strip or an ordinary citizen cell.
 * getItemViewType and onCreateViewHolder map those flags to four holder classes, and
 * onBindViewHolder fills each one; the featured strip hosts a nested horizontal list built from
 * mFeaturedData. updateFeatured puts a featured row at index 0 and a header at index 1 when they
 * are missing, while appendCitizens, removeItem and clear edit the list and send matching
 * notifications. A long press records selectedPosition, and the context menu items created
 * afterwards read that position. fragName and subId, set through setFragInfo, decide what the rank
 * label on each cell shows.
 */
package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.citizens.FeaturedRecyclerView
import com.velsavo.BiggerCity.databinding.CitizenFeaturedItemBinding
import com.velsavo.BiggerCity.databinding.CitizenFooterViewBinding
import com.velsavo.BiggerCity.databinding.CitizenGridItemBinding
import com.velsavo.BiggerCity.databinding.CitizenHeaderViewBinding
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.NpaLinearLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton

import java.text.SimpleDateFormat
import java.util.Date

/**
 * mData is the caller's list object, edited in place, so the caller sees every insert and removal
 * this adapter makes; mFeaturedData is replaced whole by updateFeatured.
 */
class CitizenGridAdapter(private val context: Context, private val mData: MutableList<CitizensThumbsModel>, private var mFeaturedData: MutableList<CitizensThumbsModel>, private val mListener: CitizenGridListener, private val mFeaturedListener: CitizensFeaturedAdapter.CitizenFeaturedListener?) : RecyclerView.Adapter<CitizenGridAdapter.CitizenViewHolder>() {
    /**
     * Fallback type for any row whose footer, header and featured flags are all false; the private
     * setter leaves it read-only outside the class.
     */
    var TYPE_CITIZEN = 0
        private set
    /**
     * Adapter position of the last long-pressed citizen cell, written by the long-click listener
     * in setData and read by every context menu item; it starts at 0.
     */
    var selectedPosition: Int = 0

    val TYPE_FOOTER = 1
    val TYPE_HEADER = 2
    val TYPE_FEATURED = 3

    /**
     * One loader, taken from the app singleton, serves every thumbnail this adapter binds.
     */
    private val imageLoader: ImageLoader = BiggerCitySingleton.Companion.getInstance(context).imageLoader

    /**
     * Read by setData during binding, so a change reaches only cells bound after it.
     */
    var fragName = ""
    var subId = ""

    /**
     * Any viewType other than the three special values gets a citizen grid cell.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CitizenViewHolder {
        if (viewType == TYPE_FOOTER) {
            return CitizensFooterViewHolder(CitizenFooterViewBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        } else if (viewType == TYPE_HEADER) {
            return CitizensHeaderViewHolder(CitizenHeaderViewBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        } else if (viewType == TYPE_FEATURED) {
            return CitizensFeaturedViewHolder(CitizenFeaturedItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        } else {
            return CitizensGridViewHolder(CitizenGridItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }

    /**
     * The checks run in a fixed order, so a model flagged both footer and header is treated as a
     * footer; onBindViewHolder tests the flags in the same order, which keeps its casts matching
     * the holder made here.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mData[position].footer) {
            TYPE_FOOTER
        } else if (mData[position].header) {
            TYPE_HEADER
        } else if (mData[position].featured) {
            TYPE_FEATURED
        } else {
            TYPE_CITIZEN
        }
    }

    /**
     * Only the last row is inspected, and an empty list gives false.
     */
    val isFooterPresent: Boolean
        get() = if (mData.size == 0) {
            false
        } else {
            getItem(mData.size - 1).footer
        }

    /**
     * Removes whatever row is last, whatever its flags; isFooterPresent is the check for whether
     * that row is a footer.
     */
    fun removeFooter() {
        removeItem(mData.size - 1)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    //handy function to wipe the adapter clean
    fun clear() {
        // The size is taken before clearing so the removal notice covers every former row.
        val size = mData.size
        mData.clear()
        notifyItemRangeRemoved(0, size)
    }

    /**
     * Positions at or past the end are ignored.
     */
    fun removeItem(position: Int) {
        if (position < mData.size) {
            mData.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * A position past the end returns a new default model instead of throwing; for example
     * getItem(5) on a three-row list gives a fresh CitizensThumbsModel().
     */
    fun getItem(position: Int): CitizensThumbsModel {
        return if (position < mData.size) {
            mData[position]
        } else {
            CitizensThumbsModel()
        }
    }

    override fun onBindViewHolder(holder: CitizenViewHolder, position: Int) {
        val data = mData[position]

        if (data.footer) {
            //footer: upgrade and watch-ad actions
            val footerViewHolder = holder as CitizensFooterViewHolder
            footerViewHolder.binding.tvUpgrade.setClickable(true)
            footerViewHolder.binding.tvUpgrade.setOnClickListener { mListener.onUpgradeClicked() }
            // The watch-ad block is hidden and made unclickable when the model does not ask for
            // it, so a recycled footer does not keep the earlier state.
            if (data.displayWatchAd) {
                footerViewHolder.binding.layoutWatchAd.visibility = View.VISIBLE
                footerViewHolder.binding.tvWatchAd.setClickable(true)
                footerViewHolder.binding.tvWatchAd.setOnClickListener { mListener.onWatchAdClicked() }
            } else {
                footerViewHolder.binding.layoutWatchAd.visibility = View.GONE
                footerViewHolder.binding.tvWatchAd.setClickable(false)
            }

        } else if (data.header) {
            val headerViewHolder = holder as CitizensHeaderViewHolder
            headerViewHolder.binding.tvHeader.text = data.headerTitle
        } else if (data.featured) {
            val featuredViewHolder = holder as CitizensFeaturedViewHolder

            // Each bind of the featured row builds a new horizontal layout manager and, further
            // down, a new CitizensFeaturedAdapter.
            val layoutManager = NpaLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            featuredViewHolder.binding.recyclerFeatured.layoutManager = layoutManager
            // keep the parent from intercepting mostly horizontal swipes on the featured row
            featuredViewHolder.binding.recyclerFeatured.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                // Distances add up from ACTION_DOWN onward. For example, moves of (10, 3) and then
                // (5, 4) give xDistance 15 and yDistance 7, so the parent is told not to
                // intercept. Returning false leaves the nested list to handle the events itself.
                override fun onInterceptTouchEvent(rv: RecyclerView, ev: MotionEvent): Boolean {
                    val action = ev.action
                    if (rv is FeaturedRecyclerView) {

                        when (action) {
                            MotionEvent.ACTION_DOWN -> {
                                // A new gesture resets both totals and the last point.
                                rv.yDistance = 0.toFloat()
                                rv.xDistance = rv.yDistance
                                rv.lastX = ev.x
                                rv.lastY = ev.y
                            }
                            MotionEvent.ACTION_MOVE -> {
                                val curX = ev.x
                                val curY = ev.y
                                rv.xDistance = rv.xDistance + Math.abs(curX - rv.lastX)
                                rv.yDistance = rv.yDistance + Math.abs(curY - rv.lastY)
                                rv.lastX = curX
                                rv.lastY = curY
                                // A tie counts as horizontal, and xDistance must be above zero, so
                                // a touch with no movement leaves the parent free to intercept.
                                if (rv.xDistance > 0 && rv.xDistance >= rv.yDistance) {
                                    rv.parent.requestDisallowInterceptTouchEvent(true)
                                }
                            }
                        }
                    }
                    return false
                }

                override fun onTouchEvent(rv: RecyclerView, rvEvent: MotionEvent) {}

                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                }
            })

            // The featured list reads mFeaturedData when this row is bound; updateFeatured binds
            // this row again after setting a new list.
            featuredViewHolder.binding.recyclerFeatured.adapter = CitizensFeaturedAdapter(context, mFeaturedData, mFeaturedListener)

        } else {
            //bind citizen data to the view
            val citizensGridViewHolder = holder as CitizensGridViewHolder
            // setData stores the model on the holder, and the click listener below reads it from
            // there.
            citizensGridViewHolder.setData(data, position)


            //listener for clicking on the citizen pic
            citizensGridViewHolder.binding.root.setOnClickListener(View.OnClickListener { v ->
                if (mListener.isRefreshing()) {
                    return@OnClickListener
                }
                if (position < mData.size) {
                    val citizenItem = (holder as CitizensGridViewHolder).citizenItem
                    // get citizens data source - without header/featured
                    val citizens: MutableList<CitizensThumbsModel>
                    var pos = position
                    // In the global grid, featured and header rows are dropped and pos drops by
                    // one for each one found anywhere in the list. For example, with [featured,
                    // header, A, B, C] and a click on B at 3, pos becomes 1 and citizens is [A, B,
                    // C], so citizens[1] is B. Footer rows are kept.
                    if (mListener.getGrid() == "global") {
                        citizens = ArrayList()

                        mData.forEach { citizen: CitizensThumbsModel? ->
                            if (!citizen!!.featured && !citizen.header) {
                                citizens.add(citizen)
                            } else {
                                --pos
                            }
                        }
                    } else {
                        // Other grids get a copy of the whole list with the position unchanged.
                        citizens = mData.toMutableList()
                    }
                    mListener.onCitizenClicked(citizenItem, pos, citizens)
                }
            })

        }
    }

    /**
     * The insert range is worked out after adding: with 10 rows and 5 new ones the size is 15, so
     * the range starts at 10 and holds 5.
     */
    fun appendCitizens(citizens: ArrayList<CitizensThumbsModel>) {
        for (citizen in citizens) {
            mData.add(citizen)
        }
        notifyItemRangeInserted(mData.size - citizens.size, citizens.size)
    }

    /**
     * With [A, B], a featured row goes in first, giving [F, A, B], and then a header goes in at 1,
     * giving [F, H, A, B]. When both are already there, only mFeaturedData is replaced. On an
     * empty list, only the featured row is added, since no row follows it to need a header.
     */
    fun updateFeatured(citizens: ArrayList<CitizensThumbsModel>) {
        if (mData.isEmpty() || !mData[0].featured) {
            val featured = CitizensThumbsModel()
            featured.featured = true
            mData.add(0, featured)
            mFeaturedData = citizens
            notifyItemInserted(0)
        } else {
            mFeaturedData = citizens
        }

        // A header is added only when some row follows the featured one and that row is not
        // already a header.
        if (mData.size > 1 && mData[1].header) {
            mFeaturedData = citizens
        } else if (mData.size > 1) {
            val header = CitizensThumbsModel()
            header.header = true
            header.headerTitle = Utilities.getLocalizedString(context, R.string.global)
            mData.add(1, header)
            notifyItemInserted(1)
        }
        // The featured row is bound again so that it shows the new list.
        notifyItemChanged(0)
    }

    /**
     * Returns the raw online time of the last row, whatever that row is, or an empty string when
     * there are no rows; the two getters below follow the same rule for follow and visit times.
     */
    val lastOnlineTime: String
        get() {
            if (mData.size == 0) {
                return ""
            } else {
                return mData[mData.size - 1].rawOnlineTime
            }
        }

    val lastFollowTime: String
        get() {
            if (mData.size == 0) {
                return ""
            } else {
                return mData[mData.size - 1].rawFollowTime
            }
        }

    val lastVisitedTime: String
        get() {
            if (mData.size == 0) {
                return ""
            } else {
                return mData[mData.size - 1].rawVisitedTime
            }
        }

    /**
     * Returns a new list holding the same model objects, so later adds and removes on the adapter
     * do not change it, but edits to a model show in both.
     */
    val values: ArrayList<CitizensThumbsModel>
        get() {
            val current = ArrayList<CitizensThumbsModel>()
            for (i in mData.indices) {
                current.add(mData[i])
            }
            return current
        }

    /**
     * Shared base type so the adapter's single holder type can carry all four row kinds.
     */
    open inner class CitizenViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class CitizensGridViewHolder(val binding: CitizenGridItemBinding) : CitizenViewHolder(binding.root) {
        /**
         * Holds the model from the last setData call and is read by both the click listener and
         * the context menu when they fire.
         */
        var citizenItem: CitizensThumbsModel = CitizensThumbsModel()
        var formatter: SimpleDateFormat = SimpleDateFormat("M/d/yyyy")

        /**
         * The menu listener is set once per holder and reads citizenItem when the menu opens, so
         * it reflects the latest bind.
         */
        init {
            //context menu listener
            binding.root.setOnCreateContextMenuListener { menu, view, menuInfo ->
                if (mListener.isRefreshing()) {
                    return@setOnCreateContextMenuListener
                }
                // pick the context menu for this citizen
                if (context is MainActivity) {
                    val inflater = (context as MainActivity).menuInflater
                    // A statusId equal to 1 takes the first set of menus, and any other value
                    // takes the inactive menus.
                    if (citizenItem.stats.statusId == 1) {
                        if (Authentication(context).memberId == citizenItem.memberId || mListener.getGrid()=="blocks") { // own profile or blocks grid
                            inflater.inflate(R.menu.menu_citizen_context_profile, menu)
                        } else {  // Favorite/Block menu
                            // Each combination of vFaved and vKey picks its own menu file.
                            if (citizenItem.vFaved && citizenItem.vKey) {
                                inflater.inflate(R.menu.menu_citizen_context_unfav_lock, menu)
                            } else if (citizenItem.vFaved && !citizenItem.vKey) {
                                inflater.inflate(R.menu.menu_citizen_context_unfav_unlock, menu)
                            } else if (!citizenItem.vFaved && citizenItem.vKey) {
                                inflater.inflate(R.menu.menu_citizen_context_fav_lock, menu)
                            } else if (!citizenItem.vFaved && !citizenItem.vKey) {
                                inflater.inflate(R.menu.menu_citizen_context_fav_unlock, menu)
                            } else { // safe default
                                inflater.inflate(R.menu.menu_citizen_context_fav_unlock, menu)
                            }
                        }
                    } else {  // inactive users
                        if (citizenItem.vFaved && citizenItem.vKey) {
                            inflater.inflate(R.menu.menu_citizen_context_unfav_lock_inactive, menu)
                        } else if (citizenItem.vFaved && !citizenItem.vKey) {
                            inflater.inflate(R.menu.menu_citizen_context_unfav_inactive, menu)
                        } else {
                            inflater.inflate(R.menu.menu_citizen_context_inactive, menu)
                        }
                    }

                    // set the click listener for the entire context menu
                    val size = menu.size()
                    for (i in 0 until size) {
                        val item = menu.getItem(i)
                        item.setOnMenuItemClickListener { menuItem ->
                            // get the cached user from the selected long press position
                            if (selectedPosition != RecyclerView.NO_POSITION) {
                                mListener.onContextItemSelected(menuItem, mData[selectedPosition], selectedPosition, mData)
                            }
                            true // is handled
                        }
                    }
                }
            }
        }

        /**
         * Returns without binding anything when the list is empty or the position is past its end.
         */
        fun setData(citizen: CitizensThumbsModel, position: Int) {
            if (mData.isEmpty() || position >= mData.size) {
                return
            }
            //remember the long-pressed position for the context menu
            binding.root.setOnLongClickListener { view ->
                selectedPosition = bindingAdapterPosition
                false
            }

            citizenItem = citizen

            //set citizen thumb title
            binding.tvUsernameTitle.text = citizenItem.username
            binding.tvUsernameTitle.setShadowLayer(4f, 2f, 2f, Color.BLACK)
            // The name stays visible when there is no photo, so a cell without a photo still has a
            // label; INVISIBLE keeps its layout space.
            binding.tvUsernameTitle.visibility = if(mListener.displayUsername() || citizenItem.indexPhoto.isEmpty()) View.VISIBLE else View.INVISIBLE
            // Online and recent states tint the status dot with different colors, and any other
            // state hides it; before API 23 the older resources.getColor call is used.
            when (citizenItem.onlineStatusId) {
                Globals.STATUS_ONLINE -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        binding.ivOnlineStatus.setColorFilter(context.getColor(R.color.colorOnlineGreen), PorterDuff.Mode.SRC_IN)
                    }
                    else {
                        binding.ivOnlineStatus.setColorFilter(context.resources.getColor(R.color.colorOnlineGreen), PorterDuff.Mode.SRC_IN)
                    }
                    binding.ivOnlineStatus.visibility = View.VISIBLE
                }
                Globals.STATUS_RECENT -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        binding.ivOnlineStatus.setColorFilter(context.getColor(R.color.colorOnlineRecent), PorterDuff.Mode.SRC_IN)
                    }
                    else {
                        binding.ivOnlineStatus.setColorFilter(context.resources.getColor(R.color.colorOnlineRecent), PorterDuff.Mode.SRC_IN)
                    }
                    binding.ivOnlineStatus.visibility = View.VISIBLE
                }
                else -> {
                    binding.ivOnlineStatus.visibility = View.GONE
                }
            }

            //set travel icon
            if (citizenItem.stats.traveling && (fragName.contentEquals("nearby") || fragName.contentEquals("search"))) {
                binding.ivTraveling.visibility = View.VISIBLE
            } else {
                binding.ivTraveling.visibility = View.GONE
            }

            //localized rank/header text
            if (fragName.length > 0) {
                if (fragName.contentEquals("discover") && !subId.contentEquals("recent") && subId.length > 0) {
                    binding.tvRank.visibility = View.VISIBLE
                    if (subId.contentEquals("birthdays")) {
                        binding.tvRank.text = citizenItem.stats.age.toString()
                    } else {
                        binding.tvRank.text = (position + 1).toString()
                    }
                } else if (fragName.contentEquals("viewers")) {
                    binding.tvRank.visibility = View.VISIBLE
                    binding.tvRank.text = citizenItem.label
                } else if (fragName.contentEquals("followers")) {
                    // Date(0) marks a missing follow time, and the label is hidden for it.
                    if (citizenItem.followTime != Date(0)) {
                        binding.tvRank.visibility = View.VISIBLE
                        val indexOnline = Utilities.getLastOnlineTime(context, citizenItem.followTime)
                        binding.tvRank.text = indexOnline
                    } else {
                        binding.tvRank.visibility = View.GONE
                    }
                } else {
                    binding.tvRank.visibility = View.GONE
                }
            } else {
                binding.tvRank.visibility = View.GONE
            }

            //load citizen pic
            loadProfilePic(citizenItem.indexPhoto)

            // Each call raises its view above the others, so after these five calls tvRank is
            // topmost and the picture is under the four overlays.
            binding.ivUserPic.bringToFront()
            binding.tvUsernameTitle.bringToFront()
            binding.ivTraveling.bringToFront()
            binding.ivOnlineStatus.bringToFront()
            binding.tvRank.bringToFront()
        }

        /**
         * The default image is set and the URL cleared on every bind; only a non-empty path gets a
         * new thumbnail URL, and it uses the same drawable on error.
         */
        private fun loadProfilePic(photoLocation: String) {
            binding.ivUserPic.setDefaultImageResId(R.drawable.no_photo_dark_idx)
            binding.ivUserPic.setImageUrl(null, imageLoader)
            if (photoLocation.isNotEmpty()) {
                binding.ivUserPic.setErrorImageResId(R.drawable.no_photo_dark_idx)
                binding.ivUserPic.setImageUrl(Utilities.getIndexThumb(photoLocation), imageLoader)
            }
        }
    }

    inner class CitizensHeaderViewHolder(val binding: CitizenHeaderViewBinding) : CitizenViewHolder(binding.root)

    inner class CitizensFooterViewHolder(val binding: CitizenFooterViewBinding) : CitizenViewHolder(binding.root)

    inner class CitizensFeaturedViewHolder(val binding: CitizenFeaturedItemBinding) : CitizenViewHolder(binding.root)

    /**
     * Affects only cells bound after the call; rows already on screen keep their labels until they
     * are bound again.
     */
    fun setFragInfo(fragName: String, subId: String) {
        this.fragName = fragName
        this.subId = subId
    }

    /**
     * While isRefreshing returns true, cell clicks and context menus do nothing; getGrid is
     * compared with "global" when a cell is clicked and with "blocks" when the context menu is
     * chosen.
     */
    interface CitizenGridListener {
        fun onCitizenClicked(citizenSelected: CitizensThumbsModel, position: Int, citizens: List<CitizensThumbsModel>)

        fun displayUsername(): Boolean

        fun onUpgradeClicked()
        fun onWatchAdClicked()
        fun onContextItemSelected(item: MenuItem, selectedCitizen: CitizensThumbsModel, position: Int, citizens: List<CitizensThumbsModel>): Boolean

        fun isRefreshing() : Boolean
        fun getGrid() : String
    }

    companion object {
        private const val LOG_TAG = "CitizenGridAdapter"
    }
}
