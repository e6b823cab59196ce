/*
 * Shows a list of ActionsModel notifications in a RecyclerView and turns taps on them into calls
 * on a NotificationListener. onCreateViewHolder inflates each row, and onBindViewHolder calls
 * setData to fill in the text, date, online dot, icon, profile picture and media thumbnail. It
 * then attaches a click listener that picks one callback from the substrings in the action key.
 * The list of models belongs to the caller and is shared by reference. clear, removeItem and
 * appendNotifications change that list in place, and the last two also send matching notify calls.
 */
package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.buzz.ActionsModel
import com.velsavo.BiggerCity.buzz.MediaItemModel
import com.velsavo.BiggerCity.databinding.NotificationListItemBinding
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * mData is the caller's own MutableList, not a copy, so changes made here show up in the caller's
 * list and the reverse.
 */
class NotificationAdapter(
    private val context: Context,
    private val mData: MutableList<ActionsModel>,
    private val mListener: NotificationListener
) : RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {

    /**
     * The adapter never navigates by itself: row taps, long presses and profile-picture taps each
     * end in one of these callbacks, and the host decides what happens.
     */
    interface NotificationListener {
        fun viewProfile(memberId: Int)
        fun viewForum(id: Int)
        fun viewActivity(activityId: String)
        fun viewEvent(eventId: Int, eventName: String)
        fun viewPhoto(mediaItem: MediaItemModel)
        fun viewVideo(mediaItem: MediaItemModel)
        fun openEnotes()
        fun displayViewers()
        fun openUpgradeActivity()
        /**
         * position is the adapter position captured when the row was bound, passed along with the
         * notification id and the text shown in the row.
         */
        fun displayHideDialog(position: Int, notificationId: Int, notificationText: String)
    }

    /**
     * Holds one row's binding and the model last bound to it, so the click listener set in
     * onBindViewHolder can read the current item through actionItem.
     */
    inner class NotificationViewHolder(val binding: NotificationListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private val cal: Calendar = Calendar.getInstance()
        var formatter = SimpleDateFormat("M/d/yyyy")
        /**
         * Stays an empty ActionsModel until setData runs for the first time.
         */
        var actionItem: ActionsModel = ActionsModel()

        /**
         * Every view is set on every path through this method, because a recycled row would
         * otherwise keep the state of the item it showed before.
         */
        fun setData(action: ActionsModel, position: Int) {
            actionItem = action

            // The same detail is built again on click to get the id and name used for routing;
            // here only actionText is used.
            val actionDetail = Utilities.createActionDetail(
                action.actionKey,
                action.displayData,
                action.username,
                action.displayCount,
                context
            )

            // Returns true so the long press is consumed and does not also fire the row's click
            // listener.
            binding.root.setOnLongClickListener {
                mListener.displayHideDialog(position, action.id, actionDetail.actionText)
                true
            }

            // Unseen items get a bullet prefix; the else branch clears it so a recycled row loses
            // an old marker.
            if (action.unseen)
                binding.tvNewIndicator.text = "● "
            else
                binding.tvNewIndicator.text = ""
            binding.tvNotification.text = actionDetail.actionText

            formatter.format(cal.time)

            // Zero means no category icon. Each key is tested in order and the first substring
            // found wins. For example, a key containing N2013 gets ic_tabs_unlocked, and a key
            // matching none of these falls through to the reaction logic below.
            var actionIcon = 0
            if (action.actionKey.contains("N2000"))
                actionIcon = R.drawable.ic_birthdays
            else if (action.actionKey.contains("N2002") || action.actionKey.contains("N2027"))
                actionIcon = R.drawable.ic_tabs_favs
            else if (action.actionKey.contains("N2007") || action.actionKey.contains("N2008"))
                actionIcon = R.drawable.ic_messages
            else if (action.actionKey.contains("N2009"))
                actionIcon = R.drawable.ic_traveling
            else if (action.actionKey.contains("N2010"))
                actionIcon = R.drawable.ic_blog
            else if (action.actionKey.contains("N2012"))
                actionIcon = R.drawable.ic_daily_profile
            else if (action.actionKey.contains("N2013"))
                actionIcon = R.drawable.ic_tabs_unlocked
            else if (action.actionKey.contains("N2028"))
                actionIcon = R.drawable.ic_tabs_viewers
            else if (action.actionKey.contains("N2029"))
                actionIcon = R.drawable.ic_sub_expired

            // The shown date comes from subDate alone.
            val messageDate = Utilities.getMessageDate(context, actionItem.subDate, 0)
            binding.tvDate.text = messageDate
            binding.tvDate.visibility = View.VISIBLE

            // Only the recent and online statuses show the dot, each tinted its own color. Any
            // other status uses INVISIBLE, not GONE, so the row layout keeps the same width.
            when (actionItem.onlineStatusId) {
                Globals.STATUS_RECENT -> {
                    // Context.getColor exists only from API 23; older devices go through
                    // Resources.getColor instead.
                    if (Build.VERSION.SDK_INT >= 23) {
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
                Globals.STATUS_ONLINE -> {
                    if (Build.VERSION.SDK_INT >= 23) {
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
                else -> binding.ivOnlineStatus.visibility = View.INVISIBLE
            }

            // The reaction slot is reset to visible, 17dp wide and 8dp of date padding before the
            // branches below, which may collapse it to zero width.
            binding.ivReaction.visibility = View.VISIBLE
            binding.ivReaction.layoutParams.width = Utilities.dpToPx(17)
            binding.tvDate.setPadding(Utilities.dpToPx(8), 0, 0, 0)

            // The reaction path runs only when no category icon matched and there is either
            // display data or an N2011 key.
            if (actionIcon == 0 && (action.displayData.isNotEmpty() || action.actionKey.contains("N2011"))) {

                // Drops any tint left by the category-icon branch, since reaction images are drawn
                // untinted.
                binding.ivReaction.colorFilter = null
                // The last pipe-separated field is read as a reaction code. For example, "text|3"
                // splits into two fields and shows the hot image, while a code outside 1 to 4
                // falls back to like.
                val messageArray = action.displayData.split("|").toTypedArray()
                if (messageArray.size > 1) {
                    try {
                        val messageReaction = Integer.parseInt(messageArray[messageArray.size - 1])
                        when (messageReaction) {
                            1 -> binding.ivReaction.setImageResource(R.drawable.sweet)
                            2 -> binding.ivReaction.setImageResource(R.drawable.love)
                            3 -> binding.ivReaction.setImageResource(R.drawable.hot)
                            4 -> binding.ivReaction.setImageResource(R.drawable.wow)
                            else -> binding.ivReaction.setImageResource(R.drawable.like)
                        }
                    } catch (e: NumberFormatException) {
                        // A last field that is not a number collapses the slot to zero width and
                        // removes the date padding, so the date lines up on the left.
                        binding.ivReaction.visibility = View.INVISIBLE
                        binding.ivReaction.layoutParams.width = Utilities.dpToPx(0)
                        binding.tvDate.setPadding(0, 0, 0, 0)
                    }
                } else if (action.actionKey.contains("N2011")) {
                    // With one field and an N2011 key, the like image is shown by default.
                    binding.ivReaction.setImageResource(R.drawable.like)
                } else {
                    // With no pipe and no N2011 key, the slot is collapsed the same way as for a
                    // bad number.
                    binding.ivReaction.visibility = View.INVISIBLE
                    binding.ivReaction.layoutParams.width = Utilities.dpToPx(0)
                    binding.tvDate.setPadding(0, 0, 0, 0)
                }
            } else {
                // Category icons are tinted with the secondary text color so they read as glyphs
                // rather than reaction images.
                binding.ivReaction.setImageResource(actionIcon)
                if (Build.VERSION.SDK_INT >= 23) {
                    binding.ivReaction.setColorFilter(
                        context.getColor(R.color.colorSecondaryText),
                        PorterDuff.Mode.SRC_IN
                    )
                } else {
                    binding.ivReaction.setColorFilter(
                        context.resources.getColor(R.color.colorSecondaryText),
                        PorterDuff.Mode.SRC_IN
                    )
                }
            }

            loadProfilePic(actionItem.indexPhoto)
            binding.ivProfilePic.isClickable = true
            // A tap on the picture always opens the member's profile, whatever the row's own click
            // would have routed to.
            binding.ivProfilePic.setOnClickListener {
                mListener.viewProfile(actionItem.memberId)
            }

            // Videos take precedence over photos, and only the first item is used. The thumbnail
            // URL is a media path prefix plus the item name, and the item's t value is passed to
            // the loader with no_photo_52 as both the default and the error image.
            if (action.photos.isNotEmpty() || action.videos.isNotEmpty()) {
                binding.ivNotification.visibility = View.VISIBLE
                val thumb: String
                val type: String
                if (action.videos.isNotEmpty()) {
                    binding.layoutPlayIcon.visibility = View.VISIBLE
                    if (Build.VERSION.SDK_INT >= 23) {
                        binding.ivPlay.setColorFilter(
                            context.getColor(R.color.transBaseTextLow),
                            PorterDuff.Mode.SRC_IN
                        )
                    } else {
                        binding.ivPlay.setColorFilter(
                            context.resources.getColor(R.color.transBaseTextLow),
                            PorterDuff.Mode.SRC_IN
                        )
                    }
                    thumb = VolleyRestClient.mediaUrl("prot/videos/mthumbs/") + action.videos[0].item
                    type = action.videos[0].t
                } else {
                    binding.layoutPlayIcon.visibility = View.INVISIBLE
                    thumb = VolleyRestClient.mediaUrl("prot/members/") + action.photos[0].item
                    type = action.photos[0].t
                }
                BiggerCitySingleton.getInstance(context).imageLoader.get(
                    thumb,
                    type,
                    ImageLoader.getImageListener(
                        binding.ivNotification,
                        R.drawable.no_photo_52,
                        R.drawable.no_photo_52
                    )
                )
            } else {
                // GONE frees the space of the thumbnail and play icon for rows that have no media.
                binding.ivNotification.visibility = View.GONE
                binding.layoutPlayIcon.visibility = View.GONE
            }
        }

        /**
         * The placeholder and a null URL are applied first. The real URL is set only for a
         * non-empty photoLocation, so an empty location leaves the placeholder showing.
         */
        private fun loadProfilePic(photoLocation: String) {

            binding.ivProfilePic.setDefaultImageResId(R.drawable.no_photo_52)
            val homeIcon = BitmapFactory.decodeResource(context.resources, R.drawable.no_photo_52)
            Utilities.loadImage(homeIcon, binding.ivProfilePic)

            binding.ivProfilePic.setImageUrl(
                null,
                BiggerCitySingleton.getInstance(context).imageLoader
            )
            if (photoLocation.isNotEmpty()) {
                binding.ivProfilePic.setErrorImageResId(R.drawable.no_photo_52)
                binding.ivProfilePic.setImageUrl(
                    Utilities.getIndexThumb(photoLocation),
                    BiggerCitySingleton.getInstance(context).imageLoader
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val binding = NotificationListItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return NotificationViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Empties the shared list in place, which also empties the caller's list, since both are the
     * same object.
     */
    fun clear() {
        mData.clear()
    }


    /**
     * Rows after the removed one are marked changed so that setData and the click listener are
     * bound again with their new positions. For example, removing index 1 from five items leaves
     * four and rebinds the range starting at 1 with a count of 3.
     */
    fun removeItem(position: Int) {
        mData.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, mData.size - position)
    }

    /**
     * The click listener is attached here rather than in the holder, and it captures position from
     * this bind.
     */
    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        holder.setData(mData[position], position)

        holder.binding.root.setOnClickListener(View.OnClickListener {

            // Ignores taps whose captured position is past the end of the list, for example after
            // items were removed.
            if (position >= mData.size)
                return@OnClickListener

            // The tests below run in order and the first match wins. N2007, N2008 and N2011 keys
            // open a forum, using the id parsed by createActionDetail.
            if (holder.actionItem.actionKey.contains("N2007") || holder.actionItem.actionKey.contains("N2008") || holder.actionItem.actionKey.contains(
                    "N2011"
                )
            ) {
                // go to the forum
                val actiondetails = Utilities.createActionDetail(
                    holder.actionItem.actionKey,
                    holder.actionItem.displayData,
                    holder.actionItem.username,
                    holder.actionItem.displayCount,
                    context
                )
                mListener.viewForum(actiondetails.id)
            } else if (holder.actionItem.actionKey.contains("N2009")) {
                // For N2009 keys, both the id and the name come from the parsed detail.
                val displaydetails = Utilities.createActionDetail(
                    holder.actionItem.actionKey,
                    holder.actionItem.displayData,
                    holder.actionItem.username,
                    holder.actionItem.displayCount,
                    context
                )
                mListener.viewEvent(displaydetails.id, displaydetails.name)
            } else if (holder.actionItem.actionKey.contains("2012")) {
                // go to profile
                mListener.viewProfile(holder.actionItem.memberId)
            } else if (holder.actionItem.photos.isNotEmpty() && (holder.actionItem.actionKey.contains("N2018") || holder.actionItem.actionKey.contains(
                    "N2019"
                ) || holder.actionItem.actionKey.contains("N2020") || holder.actionItem.actionKey.contains(
                    "N2027"
                ))
            ) {
                // a photo
                mListener.viewPhoto(holder.actionItem.photos[0])
            } else if (holder.actionItem.videos.isNotEmpty() && (holder.actionItem.actionKey.contains("N2021") || holder.actionItem.actionKey.contains(
                    "N2022"
                ) || holder.actionItem.actionKey.contains("N2023"))
            ) {
                // a video
                mListener.viewVideo(holder.actionItem.videos[0])
            } else if (holder.actionItem.actionKey.contains("N2024") || holder.actionItem.actionKey.contains(
                    "N2025"
                ) || holder.actionItem.actionKey.contains("N2026")
            ) {
                // open the activity named first in the display data
                val splitAction =
                    holder.actionItem.displayData.split("|").toTypedArray()
                // The first pipe-separated field of displayData is passed as the activity id. For
                // example, "abc|def" calls viewActivity("abc").
                if (splitAction.isNotEmpty()) {
                    mListener.viewActivity(splitAction[0])
                }
            } else if (holder.actionItem.actionKey.contains("N2005")) {
                // The checks for N2005, N2029 and N2003 run only after all the media and activity
                // keys above have failed to match.
                mListener.displayViewers()
            } else if (holder.actionItem.actionKey.contains("N2029")) {
                mListener.openUpgradeActivity()
            } else if (holder.actionItem.actionKey.contains("N2003")) {
                mListener.openEnotes()
            } else {
                // default
                mListener.viewProfile(holder.actionItem.memberId)
            }
        })
    }

    /**
     * New items go to the end, and the inserted range starts at the old size. For example, with 10
     * existing items and 3 appended, the call is notifyItemRangeInserted(10, 3).
     */
    fun appendNotifications(actions: ArrayList<ActionsModel>) {
        for (aci in actions) {
            mData.add(aci)
        }
        notifyItemRangeInserted(mData.size - actions.size, actions.size)
    }

    companion object {
        private const val LOG_TAG = "NewsfeedAdapter"
    }
}
