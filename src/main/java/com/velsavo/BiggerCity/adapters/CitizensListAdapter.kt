/*
 * Shows a scrolling list of citizen profiles, one row each, backed by a mutable list that is
 * shared with the caller and can be extended page by page through appendCitizens. Each row's view
 * holder fills in the username, location, online dot, profile photo, age line and favourite marker
 * from one ProfileStatsModel. When the adapter's search keyword is non-empty, the first
 * case-insensitive match in the username is shown in a coloured font. A row tap is passed to the
 * CitizensListener together with the position the row had when it was bound.
 */
package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.CitizenListItemBinding
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import java.util.Locale

class CitizensListAdapter(private val context: Context,
                          private val mData: MutableList<ProfileStatsModel>,
                          listener: CitizensListener) :
    RecyclerView.Adapter<CitizensListAdapter.CitizensListViewHolder>() {

    private val mListener: CitizensListener

    /**
     * Read by setData at bind time, so changing it only affects rows bound afterwards; rows
     * already on screen keep their old highlighting until they are rebound.
     */
    var searchKeyword = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CitizensListViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val dataBinding = CitizenListItemBinding.inflate(layoutInflater, parent, false)
        return CitizensListViewHolder(dataBinding)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Empties the shared list in place; nothing here notifies the RecyclerView about the removal.
     */
    fun clear() {
        mData.clear()
    }

    override fun onBindViewHolder(holder: CitizensListViewHolder, position: Int) {
        holder.setData(mData[position])
        // The listener captures the position from bind time rather than asking the holder for its
        // current one.
        holder.binding.root.setOnClickListener {
            // Skips the callback when the list has shrunk below the captured position since the
            // row was bound, for example after clear.
            if (position < mData.size)
                mListener.onCitizenClicked(holder.profileItem, position)
        }
    }

    fun appendCitizens(profiles: ArrayList<ProfileStatsModel>) {
        for (profile in profiles)
            mData.add(profile)
        // The new items sit at the end, so the range starts at the new size minus the count: 20
        // existing rows plus 10 appended gives size 30, start 20, count 10.
        notifyItemRangeInserted(mData.size - profiles.size, profiles.size)
    }

    /**
     * Gives the same result as assigning searchKeyword directly.
     */
    fun setKeyword(keyword: String) {
        searchKeyword = keyword
    }

    inner class CitizensListViewHolder(val binding: CitizenListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Starts as an empty model so a click handled before the first bind still has a non-null
         * value.
         */
        var profileItem: ProfileStatsModel

        init {
            profileItem = ProfileStatsModel()
        }

        fun setData(profile: ProfileStatsModel) {
            profileItem = profile

            // Context.getColor exists only from API 23 (M); older versions fall back to the
            // deprecated Resources.getColor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                binding.tvUsernameTitle.setTextColor(context.getColor(R.color.colorPrimaryText))
            else
                binding.tvUsernameTitle.setTextColor(context.resources.getColor(R.color.colorPrimaryText))

            if (searchKeyword.isNotEmpty()) {
                // Both sides are lowercased with the default locale for matching, but the
                // substrings below are cut from the original username, so its case is kept.
                if (profileItem.username.lowercase(Locale.getDefault()).contains(searchKeyword.lowercase(Locale.getDefault()))) {
                    val positionOfMatch: Int = profileItem.username.lowercase(Locale.getDefault())
                        .indexOf(searchKeyword.lowercase(Locale.getDefault()), 0)
                    if (positionOfMatch >= 0) {
                        // Example: username "CityWalker" with keyword "walk" gives index 4, so the
                        // text becomes "City", then "Walk" in the font tag, then "er". A match at
                        // index 0 has no leading part, which is why that branch starts with the
                        // tag.
                        val titleHtmlString: String = if (positionOfMatch == 0) {
                            val title: String =
                                "<font color='#DE633B'>" + profileItem.username.substring(
                                    positionOfMatch,
                                    positionOfMatch + searchKeyword.length
                                ) + "</font>" +
                                        profileItem.username.substring(
                                            positionOfMatch + searchKeyword.length,
                                            profileItem.username.length
                                        )
                            title
                        } else {
                            profileItem.username.substring(0, positionOfMatch) +
                                    "<font color='#DE633B'>" + profileItem.username.substring(
                                positionOfMatch,
                                positionOfMatch + searchKeyword.length
                            ) + "</font>" +
                                    profileItem.username.substring(
                                        positionOfMatch + searchKeyword.length,
                                        profileItem.username.length
                                    )
                        }
                        binding.tvUsernameTitle.text =
                            HtmlCompat.fromHtml(titleHtmlString, HtmlCompat.FROM_HTML_MODE_LEGACY)
                    } else
                        binding.tvUsernameTitle.text = profileItem.username
                } else
                    binding.tvUsernameTitle.text = profileItem.username
            } else
                binding.tvUsernameTitle.text = profileItem.username

            binding.tvLocation.text = Utilities.getLocationString(
                context,
                profileItem.city,
                profileItem.area,
                profileItem.flag
            )

            // Only the recent and online states show the dot, each with its own tint; any other
            // value hides it with INVISIBLE, which keeps its space in the layout.
            when (profileItem.onlineStatusId) {
                Globals.STATUS_RECENT -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        binding.ivOnlineStatus.setColorFilter(
                            context.getColor(R.color.colorOnlineRecent),
                            PorterDuff.Mode.SRC_IN
                        )
                    else
                        binding.ivOnlineStatus.setColorFilter(
                            context.resources.getColor(R.color.colorOnlineRecent),
                            PorterDuff.Mode.SRC_IN
                        )
                    binding.ivOnlineStatus.visibility = View.VISIBLE
                }
                Globals.STATUS_ONLINE -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        binding.ivOnlineStatus.setColorFilter(
                            context.getColor(R.color.colorOnlineGreen),
                            PorterDuff.Mode.SRC_IN
                        )
                    else
                        binding.ivOnlineStatus.setColorFilter(
                            context.resources.getColor(R.color.colorOnlineGreen),
                            PorterDuff.Mode.SRC_IN
                        )
                    binding.ivOnlineStatus.visibility = View.VISIBLE
                }
                else -> binding.ivOnlineStatus.visibility = View.INVISIBLE
            }

            // Runs on every bind, so a recycled row always begins from the placeholder before the
            // new photo is requested.
            loadProfilePic(profileItem.indexPhoto)
            Utilities.setAgeIdentAs(context, binding.tvAgeIdentAs, profileItem.age, profileItem.identAs)
            if (profileItem.vFaved)
                binding.ivFavorite.visibility = View.VISIBLE
            else
                binding.ivFavorite.visibility = View.INVISIBLE
        }

        private fun loadProfilePic(photoLocation: String) {
            //Load user pic
            binding.ivUserPic.defaultImageResId = R.drawable.no_photo_52
            // Decodes the placeholder drawable as a bitmap on every bind.
            val defaultPic = BitmapFactory.decodeResource(
                context.resources,
                R.drawable.no_photo_52
            )
            Utilities.loadImage(defaultPic, binding.ivUserPic)

            // Sets the URL to null before any new one is given, so a recycled row does not carry
            // over the previous profile's photo request.
            binding.ivUserPic.setImageUrl(null, BiggerCitySingleton.getInstance(context).imageLoader)
            // With an empty photo location only the placeholder stays; otherwise the thumbnail URL
            // comes from Utilities.getIndexThumb, with the placeholder also used on load error.
            if (photoLocation.isNotEmpty()) {
                binding.ivUserPic.errorImageResId = R.drawable.no_photo_52
                binding.ivUserPic.setImageUrl(
                    Utilities.getIndexThumb(photoLocation),
                    BiggerCitySingleton.getInstance(context).imageLoader
                )
            }
        }
    }

    init {
        mListener = listener
    }

    interface CitizensListener {

        fun onCitizenClicked(profile: ProfileStatsModel, position: Int)
    }

    companion object {

        private const val LOG_TAG = "CitizensListAdapter"
    }
}
