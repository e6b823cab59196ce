/*
 * RecyclerView adapter that turns reaction records into list rows. Each row shows a username, a
 * location, a tinted online-status dot, an age and identity line, a profile thumbnail fetched
 * through the shared Volley image loader, and an icon for the reaction. Rows are drawn from mData,
 * which the caller hands in and which clear and appendReactions change in place. onBindViewHolder
 * passes each item to the holder's setData. Row clicks go to iReactionsListAdapter with the item
 * the holder last bound.
 */
package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.ReactionListItemBinding
import com.velsavo.BiggerCity.reactions.ReactionsThumbModel
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton

/**
 * mData is the caller's own list rather than a copy, so changes made here through clear or
 * appendReactions also show in the caller's list.
 */
class ReactionsListAdapter(private val context: Context, private val mData: MutableList<ReactionsThumbModel>,
                           private val iReactionsListAdapter: IReactionsListAdapter)
    : RecyclerView.Adapter<ReactionsListAdapter.ReactionsListViewHolder>()
{
    var keyword = ""
    ///////////////////////////////////////////////////////////////////////////////
    // REACTIONS LIST VIEW HOLDER
    ///////////////////////////////////////////////////////////////////////////////
    inner class ReactionsListViewHolder(val binding: ReactionListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Holds the model from the last setData call, so a click reports the item the row is
         * showing now.
         */
        var reactionItem: ReactionsThumbModel? = null
        fun setData(reaction: ReactionsThumbModel) {
            reactionItem = reaction
            if (reactionItem != null) {
                val resources: Resources = context.resources
                // Context.getColor(int) exists from API 23 (M) on; older devices fall back to the
                // deprecated Resources.getColor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    binding.tvUsernameTitle.setTextColor(context.getColor(R.color.colorPrimaryText))
                } else {
                    binding.tvUsernameTitle.setTextColor(
                        context.resources.getColor(R.color.colorPrimaryText)
                    )
                }
                binding.tvUsernameTitle.text = reactionItem?.username
                // Location text is built from the stats' city, area and flag fields.
                binding.tvLocation.text = Utilities.getLocationString(
                        context, reactionItem!!.stats.city, reactionItem!!.stats.area, reactionItem!!.stats.flag
                    )
                // 4 = online, 3 = recently online
                when (reactionItem!!.onlineStatusId) {
                    // SRC_IN replaces the icon's colour with the tint but keeps the icon's shape,
                    // giving a green dot for online and the recent colour for recently online.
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
                    Globals.STATUS_RECENT -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            binding.ivOnlineStatus.setColorFilter(
                                context.getColor(R.color.colorOnlineRecent),
                                PorterDuff.Mode.SRC_IN
                            )
                        } else {
                            binding.ivOnlineStatus.setColorFilter(
                                context.resources.getColor(R.color.colorOnlineRecent),
                                PorterDuff.Mode.SRC_IN
                            )
                        }
                        binding.ivOnlineStatus.visibility = View.VISIBLE
                    }
                    else -> binding.ivOnlineStatus.visibility = View.INVISIBLE
                }
                // A null indexPhoto becomes an empty string, which loadProfilePic treats as "no
                // photo".
                val photoLocation = reactionItem?.indexPhoto ?: ""
                loadProfilePic(photoLocation)
                // Visibility is set back to VISIBLE first because a recycled holder may still be
                // INVISIBLE from an earlier row that reached the final else branch.
                binding.tvAgeIdentAs.visibility = View.VISIBLE
                // identAs holds the name of a string resource, looked up with getIdentifier. With
                // age 30 and identAs set, age_identas_mask is filled with "30" and the localized
                // identity text. Age alone uses age_mask, identAs alone shows only the identity,
                // and with neither the line is hidden.
                if (reactionItem!!.stats.age > 0 && reactionItem!!.stats.identAs.isNotEmpty()) {
                    binding.tvAgeIdentAs.text = String.format(
                        Utilities.getLocalizedString(context,
                            R.string.age_identas_mask
                        ),
                        reactionItem!!.stats.age.toString(), Utilities.getLocalizedString(
                            context, resources.getIdentifier(
                                reactionItem!!.stats.identAs, "string", context.packageName
                            )
                        )
                    )
                } else if (reactionItem!!.stats.age > 0) {
                    binding.tvAgeIdentAs.text = String.format(
                        Utilities.getLocalizedString(context, R.string.age_mask),
                        reaction.stats.age.toString()
                    )
                } else if (reactionItem!!.stats.identAs.isNotEmpty()) {
                    binding.tvAgeIdentAs.text = Utilities.getLocalizedString(context,
                        resources.getIdentifier(
                            reactionItem!!.stats.identAs, "string", context.packageName
                        )
                    )
                } else {
                    binding.tvAgeIdentAs.visibility = View.INVISIBLE
                }
                // Reaction codes 1 to 6 each pick their own drawable; any other value, including
                // 0, shows the like icon.
                when (reactionItem!!.reaction) {
                    1 -> binding.ivReaction.setImageResource(R.drawable.sweet)
                    2 -> binding.ivReaction.setImageResource(R.drawable.love)
                    3 -> binding.ivReaction.setImageResource(R.drawable.hot)
                    4 -> binding.ivReaction.setImageResource(R.drawable.wow)
                    5 -> binding.ivReaction.setImageResource(R.drawable.lol)
                    6 -> binding.ivReaction.setImageResource(R.drawable.dislike)
                    else -> binding.ivReaction.setImageResource(R.drawable.like)
                }
            }
        }

        /**
         * Shows the no_photo placeholder first. Passing a null URL to the Volley NetworkImageView
         * clears any request left from the row this recycled view showed before, so an old picture
         * cannot appear here.
         */
        private fun loadProfilePic(photoLocation: String) {
            binding.ivUserPic.setDefaultImageResId(R.drawable.no_photo_52)
            val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.no_photo_52)
            Utilities.loadImage(bitmap, binding.ivUserPic as ImageView)
            binding.ivUserPic.setImageUrl(
                null,
                BiggerCitySingleton.getInstance(context).imageLoader
            )
            // A network load starts only when there is a photo path; a failed load falls back to
            // the same placeholder.
            if (photoLocation.isNotEmpty()) {
                binding.ivUserPic.setErrorImageResId(R.drawable.no_photo_52)
                binding.ivUserPic.setImageUrl(
                    Utilities.getIndexThumb(photoLocation),
                    BiggerCitySingleton.getInstance(context).imageLoader
                )
            }
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReactionsListViewHolder {
        val binding = ReactionListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ReactionsListViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    fun clear() {
        mData.clear()
    }


    /**
     * The click listener is set again on every bind. The position < mData.size check stops a stale
     * click after clear, and clicks are forwarded only when the adapter was built with a
     * MainActivity context.
     */
    override fun onBindViewHolder(holder: ReactionsListViewHolder, position: Int) {
        holder.setData(mData[position])
        holder.binding.root.setOnClickListener {
            if (position < mData.size && context is MainActivity && (holder.reactionItem != null)) {
                iReactionsListAdapter.onReactionClicked(holder.reactionItem!!)
            }
        }
    }

    /**
     * The inserted range starts at the old size. For example, with 10 existing rows, appending 5
     * gives size 15 and notifies an insert at 10 with count 5. Duplicates are not filtered out.
     */
    fun appendReactions(reactions: java.util.ArrayList<ReactionsThumbModel>) {
        for (r in reactions) {
            mData.add(r)
        }
        notifyItemRangeInserted(mData.size - reactions.size, reactions.size)
    }

    companion object {
        private const val LOG_TAG = "ReactionsListAdapter"
    }

}
