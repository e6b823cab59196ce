/*
 * RecyclerView adapter for recent searches. Each row shows a country flag (or a search symbol for
 * keyword searches), a name and address chosen by the search type and level, a description, and a
 * date relative to today. A long press stores the row's position in selectedPosition, then lets
 * the view go on to the context menu built in the holder's init. A tap sends the item and its
 * bound position to mListener. removeItem deletes one row and makes the rows after it rebind,
 * since each bind captures its position.
 */
package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.RecentSearchListItemBinding
import com.velsavo.BiggerCity.search.SearchRecentModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Utilities
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class RecentSearchListAdapter(private val context: Context, private val mData: MutableList<SearchRecentModel>,
                              private val mListener: RecentListener)
    : RecyclerView.Adapter<RecentSearchListAdapter.RecentListViewHolder>()
{
    /**
     * Position of the row last long-pressed; it is 0 until any row is long-pressed.
     */
    var selectedPosition = 0
    /**
     * Read once when the adapter is built, so "today" for date labels stays fixed for the
     * adapter's lifetime.
     */
    private val cal: Calendar = Calendar.getInstance()
    /**
     * Month and day are not zero-padded, and the pattern is given no explicit locale.
     */
    var formatter = SimpleDateFormat("M/d/yyyy")
    /**
     * Text placed in the flag slot for keyword searches.
     */
    private var emojiSearch = "\uD83D\uDD0D"

    inner class RecentListViewHolder(val binding: RecentSearchListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        var searchItem: SearchRecentModel? = null

        fun setData(searchItem: SearchRecentModel, position: Int){
            // Returning false leaves the long click unconsumed, so the view goes on to show the
            // context menu registered in init after the position is recorded.
            binding.root.setOnLongClickListener {
                selectedPosition = position
                return@setOnLongClickListener false
            }
            this.searchItem = searchItem
            // The flag is shown only on API 22 and above, otherwise it is hidden. An empty stored
            // geo country code falls back to the device locale's country.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                var geoCountryCode = Authentication(context).geoCountryCode
                if(geoCountryCode.isEmpty()){ geoCountryCode = Locale.getDefault().country }
                binding.tvFlag.text = Utilities.getCountryFlag(geoCountryCode, searchItem.searchFilter.searchCountryCode, true)
            }
            else{
                binding.tvFlag.visibility = View.GONE
            }
            // searchType 0 is a place search, shown by level: 0 shows the city with "state,
            // separator, country" beneath; 1 shows the state with the country; 2 shows only the
            // country. Other levels have no branch.
            when(searchItem.searchFilter.searchType){
                0 ->when(searchItem.searchFilter.searchLevel){
                    0 ->{
                        binding.tvRecentName.text = searchItem.searchFilter.searchCity
                        binding.tvRecentAddress.visibility = View.VISIBLE
                        // With both state and country set, the address reads as the state, the
                        // localized list separator, then the country; an empty state leaves just
                        // the country.
                        var address = if (searchItem.searchFilter.searchStateProv.isEmpty()) "" else "${searchItem.searchFilter.searchStateProv}${Utilities.getLocalizedString(context, R.string.list_separator)}"
                        address += if (searchItem.searchFilter.searchCountry.isEmpty()) "" else searchItem.searchFilter.searchCountry
                        binding.tvRecentAddress.text = address
                    }
                    1 -> {
                        binding.tvRecentName.text = searchItem.searchFilter.searchStateProv
                        binding.tvRecentAddress.visibility = View.VISIBLE
                        binding.tvRecentAddress.text = searchItem.searchFilter.searchCountry
                    }
                    2 ->{
                        binding.tvRecentName.text = searchItem.searchFilter.searchCountry
                        binding.tvRecentAddress.visibility = View.GONE
                    }
                }
                else -> { // keyword search
                    // Keyword searches force the flag slot visible, even below API 22, so it can
                    // show the search symbol.
                    binding.tvRecentName.text = searchItem.searchFilter.searchKeywords
                    binding.tvRecentAddress.visibility = View.GONE
                    binding.tvFlag.visibility = View.VISIBLE
                    binding.tvFlag.text = emojiSearch
                }
            }
            binding.tvRecentDescription.text = Utilities.getSearchDesc(context, searchItem.searchFilter)
            // Today is formatted with the same pattern so getSearchDate can compare it with the
            // stored created value.
            val dateToday = formatter.format(cal.time)
            binding.tvDate.text = Utilities.getSearchDate(dateToday, searchItem.created)
            // Full opacity is restored on every bind, so a recycled view always comes out opaque
            // whatever its alpha was before.
            binding.tvFlag.alpha = 1f
            binding.tvRecentName.alpha = 1f
            binding.tvRecentAddress.alpha = 1f
            binding.tvRecentDescription.alpha = 1f
            binding.tvDate.alpha = 1f
        }

        init{
            // The menu is inflated only when the context is a MainActivity, using that activity's
            // menu inflater.
            binding.root.setOnCreateContextMenuListener { menu, _, _ ->
                if(context is MainActivity) {
                    val inflater = context.getMenuInflater()
                    inflater.inflate(R.menu.menu_recent_saerch_context, menu)
                }
            }
        }

    }

    interface RecentListener {
        fun onSearchClicked(search: SearchRecentModel, position: Int)
        fun displayUpgradeDialog()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentListViewHolder {
        val binding = RecentSearchListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return RecentListViewHolder(binding)
    }


    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * An out-of-range position returns a new empty SearchRecentModel rather than throwing.
     */
    fun getItem(position: Int): SearchRecentModel {
        return if(position < getItemCount()){
            mData[position]
        }else{
            SearchRecentModel()
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // REMOVE ALL ITEMS
    ///////////////////////////////////////////////////////////////////////////////
    fun clear() {
        mData.clear()
    }

    ///////////////////////////////////////////////////////////////////////////////
    // REMOVE SINGLE ITEM
    ///////////////////////////////////////////////////////////////////////////////
    fun removeItem(position: Int) {
        // Rows after the removed one are marked changed so they rebind with their new positions.
        // For example, with 5 items, removing position 1 leaves 4 and rebinds from 1 with count 3.
        if (position < getItemCount()) {
            mData.removeAt(position)
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, mData.size - position)
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // BIND DATA TO VIEW HOLDER
    ///////////////////////////////////////////////////////////////////////////////
    override fun onBindViewHolder(holder: RecentListViewHolder, position: Int) {
        // The click listener is rebuilt on each bind, capturing that bind's position.
        holder.setData(mData[position], position)
        holder.binding.root.setOnClickListener {
            if (holder.searchItem != null) {
                mListener.onSearchClicked(holder.searchItem!!, position)
            }
        }
    }

    companion object {
        private const val LOG_TAG = "RecentSearchListAdapter"
    }
}
