/*
 * Feeds a RecyclerView from a shared mutable list of ActivityModel rows. A row whose footer flag
 * is set gets the upgrade and watch-ad footer, and every other row gets a card filled by
 * NewsfeedItemViewHolder. onBindViewHolder either wires the footer buttons or calls setData, which
 * fills the reaction button and summary, date, online dot and profile picture. setData then builds
 * the message area at runtime as a bullet list, a photo grid or video tiles. Taps never navigate
 * here; each becomes a NewsfeedListener call chosen from the row's actionKey and displayData.
 * Callers change rows through appendActions, removeItem, removeFooter, updateReaction and clear,
 * and clear is the only one that sends no RecyclerView notification.
 */
package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.buzz.ActivityModel
import com.velsavo.BiggerCity.buzz.BuzzImageView
import com.velsavo.BiggerCity.buzz.BuzzTextView
import com.velsavo.BiggerCity.buzz.MediaItemModel
import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.buzz.OverlayLayout
import com.velsavo.BiggerCity.databinding.NewsfeedFooterViewBinding
import com.velsavo.BiggerCity.databinding.NewsfeedItemBinding
import com.velsavo.BiggerCity.reactions.ReactionModel
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.ViewIdGenerator
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * mData is kept by reference, so the caller's list and the adapter share the same rows.
 * iReactionListener may be null and is only passed on to ReactionView on a long press.
 */
class NewsfeedAdapter(private val context: Context, private val iReactionListener: ReactionView.IReactionListener?, mData: MutableList<ActivityModel>, listener: NewsfeedListener): RecyclerView.Adapter<NewsfeedAdapter.NewsfeedViewHolder>() {
    /**
     * Reaction choices shared by every holder, filled in init so that each entry's id equals its
     * index. Stored vReact values and the ids parsed from reactTypes are used directly as indexes
     * into this list.
     */
    var reactions: ArrayList<ReactionModel>
    private val mListener: NewsfeedListener

    private val mData: MutableList<ActivityModel>
    /**
     * View-type codes returned by getItemViewType: 1 for a footer row, 0 for every other row.
     */
    val TYPE_FOOTER = 1
    var TYPE_NEWSFEED = 0
        private set

    /**
     * Every action a row can trigger goes through this interface. The adapter also reads fragName
     * and getParentWidth from it while laying out rows.
     */
    interface NewsfeedListener {
        fun didSelectReaction(reactionModel: ReactionModel?, index: Int, id: Int)
        fun viewProfile(memberId: Int)
        /**
         * arrayIndex is the photo's position within its row for the five reaction-bearing action
         * keys, and -1 otherwise. promoLink carries a promo path or an action-detail name, and dsc
         * is copied unchanged from the row.
         */
        fun viewPhoto(
            mediaItem: MediaItemModel,
            mediaReactionModel: MediaReactionModel,
            memberId: Int,
            promoLink: String,
            arrayIndex: Int,
            dsc: Boolean
        )
        fun viewVideo(mediaItem: MediaItemModel, memberId: Int, arrayIndex: Int, dsc: Boolean)
        fun viewEvent(eventId: Int, eventName: String)
        fun viewForum(id: Int)
        fun viewSurvey(id: Int)
        fun displayReactionsDialog(itemId: String, itemType: String)
        /**
         * Read once when each item holder is created; only the value "favorites" shows the popup
         * menu button.
         */
        val fragName: String
        fun removeFavorite(memberId: Int)
        /**
         * Pixel width available to a photo grid; createMessageMedia caps anything wider than
         * dpToPx(605) px.
         */
        fun getParentWidth(): Int
        fun onUpgradeClicked()
        fun onWatchAdClicked()
        fun openEventModule(tabName: String)
    }

    init {
        mListener = listener
        this.mData = mData
        // Adds the reactions in id order 0 to 4, so reactions.get(id) works as an id lookup for
        // the like button, updateReactionButton and updateReactionDetail.
        reactions = ArrayList()
        reactions.add(ReactionModel(0, Utilities.getLocalizedString(context, R.string.react_like), R.drawable.like))
        reactions.add(ReactionModel(1, Utilities.getLocalizedString(context, R.string.react_sweet), R.drawable.sweet))
        reactions.add(ReactionModel(2, Utilities.getLocalizedString(context, R.string.react_love), R.drawable.love))
        reactions.add(ReactionModel(3, Utilities.getLocalizedString(context, R.string.react_hot), R.drawable.hot))
        reactions.add(ReactionModel(4, Utilities.getLocalizedString(context, R.string.react_wow), R.drawable.wow))
    }

    /**
     * Chooses the binding from the view type. Both holders extend NewsfeedViewHolder, and
     * onBindViewHolder casts back using the same footer flag, so a row's type and its flag must
     * agree.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsfeedViewHolder {
        var viewHolder: NewsfeedViewHolder?
        if (viewType == TYPE_FOOTER) {
            var itemBinding = NewsfeedFooterViewBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            viewHolder = NewsfeedFooterViewHolder(itemBinding)
        } else {
            val itemBinding = NewsfeedItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            viewHolder = NewsfeedItemViewHolder(itemBinding)
        }

        return viewHolder
    }

    /**
     * Returns TYPE_FOOTER for a row whose footer flag is set and TYPE_NEWSFEED (0) for every other
     * row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mData.get(position).footer) {
            TYPE_FOOTER
        } else TYPE_NEWSFEED

    }

    /**
     * Only the last row is checked, so a footer anywhere else is not seen; an empty list answers
     * false.
     */
    fun isFooterPresent(): Boolean {
        return if (mData.size == 0) {
            false
        } else {
            getItem(mData.size - 1).footer
        }
    }

    /**
     * Removes the last row whatever it holds, so it is meant for when isFooterPresent() returns
     * true.
     */
    fun removeFooter() {
        this.removeItem(mData.size - 1)
    }

    /**
     * Common base so the adapter can be typed on a single holder class; it adds nothing itself.
     */
    open inner class NewsfeedViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        //Intentionally left blank
    }

    inner class NewsfeedFooterViewHolder(val binding: NewsfeedFooterViewBinding): NewsfeedViewHolder(binding.getRoot())

    /**
     * Click listeners capture the position they were bound at, so the rows after the removed one
     * are marked changed and rebound with their new positions. Example: with 10 rows, removing
     * position 3 leaves 9 and notifies a change over the range from 3 with count 6. A position at
     * or past the end is ignored.
     */
    fun removeItem(position: Int) {
        if (position < mData.size) {
            mData.removeAt(position)
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, mData.size - position)
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Returns "" for an empty list; otherwise it returns the last row's subDate, even when that
     * row is the footer.
     */
    fun getLastSubDate(): String? {
        return if (mData.size == 0) "" else mData.get(mData.size - 1).subDate
    }

    /**
     * Empties the shared list without notifying, so the caller must refresh the RecyclerView
     * itself.
     */
    fun clear() {
        mData.clear()
    }

    /**
     * Footers only get their two buttons wired. Item rows are filled by setData and then get the
     * card and popup listeners, which are replaced on every bind because they capture this
     * position and currentObj.
     */
    override fun onBindViewHolder(holder: NewsfeedViewHolder, position: Int) {
        val currentObj = mData.get(position)
        if (currentObj.footer) {
            val footerViewHolder = holder as NewsfeedFooterViewHolder
            // Listeners and visibility are set on every bind. A recycled footer whose row has
            // displayWatchAd false therefore ends up with the watch-ad block hidden and
            // unclickable.
            footerViewHolder.binding.tvUpgrade.setClickable(true)
            footerViewHolder.binding.tvUpgrade.setOnClickListener(View.OnClickListener { mListener.onUpgradeClicked() })
            if (currentObj.displayWatchAd) {
                footerViewHolder.binding.layoutWatchAd.setVisibility(View.VISIBLE)
                footerViewHolder.binding.tvWatchAd.setClickable(true)
                footerViewHolder.binding.tvWatchAd.setOnClickListener(View.OnClickListener { mListener.onWatchAdClicked() })
            } else {
                footerViewHolder.binding.layoutWatchAd.setVisibility(View.GONE)
                footerViewHolder.binding.tvWatchAd.setClickable(false)
            }
        } else {
            val newsfeedItemViewHolder = holder as NewsfeedItemViewHolder
            newsfeedItemViewHolder.setData(currentObj, position)
            // Routes a tap on the card by actionKey: A1006 opens the event or the profile, A1007 a
            // survey, A1008 a forum, and any key containing A1009 follows a link. Every other key
            // opens the member's profile.
            newsfeedItemViewHolder.binding.cardView.setOnClickListener(View.OnClickListener {
                // Skips the tap when the list has shrunk below the position captured at bind time.
                if (position < mData.size) {
                    // Uses the holder's actionItem, which setData set to this same row.
                    val actionItem = newsfeedItemViewHolder.actionItem
                    if (actionItem.actionKey.contentEquals("A1006")) {
                        val actionDetail = Utilities.createActionDetail(
                            actionItem.actionKey,
                            actionItem.displayData,
                            actionItem.username,
                            actionItem.displayCount,
                            context
                        )
                        // createActionDetail gives a positive id when the action names an event;
                        // otherwise the tap falls back to the member's profile.
                        if (actionDetail.id > 0) {
                            mListener.viewEvent(actionDetail.id, actionDetail.name)
                        } else {
                            mListener.viewProfile(actionItem.memberId)
                        }
                    } else if (actionItem.actionKey.contentEquals("A1007")) {
                        val actionDetail = Utilities.createActionDetail(
                            actionItem.actionKey,
                            actionItem.displayData,
                            actionItem.username,
                            actionItem.displayCount,
                            context
                        )
                        mListener.viewSurvey(actionDetail.id)
                    } else if (actionItem.actionKey.contentEquals("A1008")) {
                        val actionDetail = Utilities.createActionDetail(
                            actionItem.actionKey,
                            actionItem.displayData,
                            actionItem.username,
                            actionItem.displayCount,
                            context
                        )
                        mListener.viewForum(actionDetail.id)
                    } else if (actionItem.actionKey.contains("A1009")) {
                        var eventId = 0
                        var tabName = ""
                        // Example: "app:events:12" splits into ["app","events","12"], and the last
                        // part gives eventId 12. A last part that is not numeric leaves eventId at
                        // 0, and viewEvent is still called.
                        if (actionItem.displayData.contains("app:events:")) {
                            //event id is the last part of the link
                            val linkParts = actionItem.displayData.split(":").toTypedArray()
                            if (linkParts.size > 1) {
                                linkParts[linkParts.size - 1].toIntOrNull()?.let { eventId = it }
                            }
                            mListener.viewEvent(eventId, "")
                        } else if (actionItem.displayData.contains("app:eventmodule:")) {
                            //link is app:eventmodule:<module id>[:<tab name>]
                            val linkParts = actionItem.displayData.split(":").toTypedArray()
                            // Example: "app:eventmodule:5:info" gives module 5 and tab "info".
                            // Without a fourth part the tab stays "". A non-numeric module id does
                            // nothing.
                            if (linkParts.size > 2) {
                                linkParts[2].toIntOrNull()?.let { moduleId ->
                                    if (linkParts.size > 3) {
                                        tabName = linkParts[3]
                                    }
                                    // The module opens only when it equals the eventModule value
                                    // stored by Authentication; otherwise the tap is silently
                                    // dropped.
                                    if (Authentication(context).eventModule == moduleId) {
                                        mListener.openEventModule(tabName)
                                    }
                                }
                            }
                        } else {
                            // Any other A1009 link opens the photo viewer with an empty
                            // MediaItemModel, member 0 and the action detail's name as the promo
                            // link. The reaction state comes from this row.
                            val actionDetail = Utilities.createActionDetail(
                                actionItem.actionKey,
                                actionItem.displayData,
                                actionItem.username,
                                actionItem.displayCount,
                                context
                            )
                            val reaction = MediaReactionModel()
                            reaction.vReact = mData.get(position).vReact
                            reaction.reactTypes = mData.get(position).reactTypes
                            reaction.reactTotal = mData.get(position).reactTotal
                            // An arrayIndex of -1 makes a later updateReaction with this model hit
                            // IndexOutOfBounds, which it catches, so the list stays unchanged.
                            reaction.arrayIndex = -1
                            mListener.viewPhoto(
                                MediaItemModel(), reaction, 0, actionDetail.name, -1,
                                currentObj.dsc
                            )
                        }
                    } else {
                        mListener.viewProfile(actionItem.memberId)
                    }
                }
            })
            // The popup button is only shown on the favorites screen (see the holder's init), but
            // the listener is attached on every bind.
            newsfeedItemViewHolder.binding.ivPopup.setOnClickListener(View.OnClickListener {
                val popupMenu = PopupMenu(context, (holder as NewsfeedItemViewHolder).binding.ivPopup)
                // Menu item ids 0 and 1 are matched in the click handler below, 0 for view profile
                // and 1 for remove favorite. The order of these add calls does not affect the
                // matching.
                popupMenu.getMenu().add(0, 0, 0, Utilities.getLocalizedString(context, R.string.view_profile))
                popupMenu.getMenu().add(0, 1, 0, Utilities.getLocalizedString(context, R.string.remove_favorite))
                popupMenu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { menuItem ->
                    when (menuItem.getItemId()) {
                        0 -> mListener.viewProfile((holder as NewsfeedItemViewHolder).actionItem.memberId)
                        1 -> mListener.removeFavorite((holder as NewsfeedItemViewHolder).actionItem.memberId)
                    }
                    true
                })
                popupMenu.show()
            })
        }
    }

    /**
     * Holds one card. Listeners set in init read the actionItem field at click time, so they
     * always act on whatever row setData bound last.
     */
    inner class NewsfeedItemViewHolder(val binding: NewsfeedItemBinding): NewsfeedViewHolder(binding.getRoot()) {
        var formatter: SimpleDateFormat = SimpleDateFormat("M/d/yyyy")
        private val cal: Calendar
        var actionItem: ActivityModel

        init {
            // The popup button's visibility is decided once per holder from fragName, not on each
            // bind.
            if (mListener.fragName.equals("favorites")) {
                binding.ivPopup.setVisibility(View.VISIBLE)
                binding.ivPopup.setClickable(true)
            } else {
                binding.ivPopup.setVisibility(View.GONE)
            }
            // Placeholder until the first setData, so click handlers set up in init always have a
            // row to read.
            actionItem = ActivityModel()
            // Opens the reaction list for this row. The default is the row id with item type "0".
            // Keys A1001, A1002, A1003, A1101 and A1102 switch to reactItemId with type "1", and
            // A1003 and A1102 use type "2".
            binding.layoutReactionDetails.setOnClickListener(View.OnClickListener {
                var itemID: Int = actionItem.id
                var itemType: String = "0"
                if (actionItem.actionKey.equals("A1001") || actionItem.actionKey
                        .equals("A1002") || actionItem.actionKey
                        .equals("A1003") || actionItem.actionKey
                        .equals("A1101") || actionItem.actionKey.equals("A1102")
                ) {
                    itemID = actionItem.reactItemId
                    itemType = "1"
                    if (actionItem.actionKey.equals("A1003") || actionItem.actionKey
                            .equals("A1102")
                    ) {
                        itemType = "2"
                    }
                }
                mListener.displayReactionsDialog(itemID.toString(), itemType)
            })

            binding.layoutButton.setClickable(true)
            cal = Calendar.getInstance()
        }
        /**
         * A null action returns at once and leaves the holder showing its previous row. The steps
         * run in order: reaction views, action text, date, online dot, profile picture, then
         * message content.
         */
        fun setData(action: ActivityModel?, position: Int) {
            if (action == null) {
                return
            }
            actionItem = action
            // A long press opens the reaction picker for this position and item id.
            binding.layoutButton.setOnLongClickListener(View.OnLongClickListener {
                ReactionView().createReactionView(context, iReactionListener, reactions, position, actionItem.id)
                true
            })
            // A short press sends the row's current reaction, or reaction 0 when vReact is
            // negative, so an unreacted row reacts with the first entry.
            binding.layoutButton.setOnClickListener(View.OnClickListener {
                if (actionItem.getvReact() < 0) {
                    mListener.didSelectReaction(reactions.get(0), position, actionItem.id)
                } else {
                    mListener.didSelectReaction(
                        reactions.get(actionItem.getvReact()),
                        position,
                        actionItem.id
                    )
                }
            })
            // Rebuilds the reaction button and summary from actionItem, which must already point
            // at this row.
            updateReactionViews()
            //action detail
            val actionDetail = Utilities.createActionDetail(
                action.actionKey,
                action.displayData, action.username, action.displayCount, context
            )
            binding.tvAction.setText(actionDetail.actionText)

            //date
            val strDate: String = formatter.format(cal.getTime())
            // The date text comes from subDate through getMessageDate. updateMessageView may hide
            // it later and copy its text into the bullet list.
            binding.tvDate.setText(Utilities.getMessageDate(context, actionItem.subDate, 0))
            binding.tvDate.setVisibility(View.VISIBLE)

            //status
            when (actionItem.onlineStatusId) {
                // Recent and online states tint the same dot in different colours. Any other
                // status uses INVISIBLE, which keeps the dot's space so the row layout does not
                // shift.
                Globals.STATUS_RECENT -> {
                    // Context.getColor exists only from API 23 (M); older versions use the
                    // Resources overload, as in the other version checks in this file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        binding.ivOnlineStatus.setColorFilter(
                            context.getColor(R.color.colorOnlineRecent), PorterDuff.Mode.SRC_IN
                        )
                    } else {
                        binding.ivOnlineStatus.setColorFilter(
                            context.getResources().getColor(R.color.colorOnlineRecent),
                            PorterDuff.Mode.SRC_IN
                        )
                    }
                    binding.ivOnlineStatus.setVisibility(View.VISIBLE)
                }
                Globals.STATUS_ONLINE -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        binding.ivOnlineStatus.setColorFilter(
                            context.getColor(R.color.colorOnlineGreen), PorterDuff.Mode.SRC_IN
                        )
                    } else {
                        binding.ivOnlineStatus.setColorFilter(
                            context.getResources().getColor(R.color.colorOnlineGreen),
                            PorterDuff.Mode.SRC_IN
                        )
                    }
                    binding.ivOnlineStatus.setVisibility(View.VISIBLE)
                }
                else -> binding.ivOnlineStatus.setVisibility(View.INVISIBLE)
            }

            //profile pic
            loadProfilePic(actionItem.indexPhoto)
            // Tapping the picture opens the profile of the member bound at click time.
            binding.ivProfilePic.setClickable(true)
            binding.ivProfilePic.setOnClickListener(View.OnClickListener { mListener.viewProfile(actionItem.memberId) })

            //message
            binding.layoutMessage.removeAllViews()
            // Message children are created at runtime on every bind, so both containers are
            // emptied first. Without this, a recycled holder would keep stacking the previous
            // row's views.
            binding.layoutTraveling.removeAllViews()
            binding.layoutMessage.setVisibility(View.VISIBLE)
            binding.layoutMessage.setVisibility(View.GONE)
            binding.divider.setVisibility(View.VISIBLE)
            // updateMessageView decides the final visibility of layoutMessage and the divider for
            // this row.
            updateMessageView(position)
        }

        /**
         * Resets the view to the placeholder drawable and clears its URL before loading. A
         * recycled holder therefore never shows the previous member's photo while the new one
         * loads or when this row has none.
         */
        private fun loadProfilePic(photoLocation: String?) {
            //profile pic
            binding.ivProfilePic.setDefaultImageResId(R.drawable.no_photo_52)
            val pic = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_photo_52)
            Utilities.loadImage(pic, binding.ivProfilePic)
            binding.ivProfilePic.setImageUrl(null, BiggerCitySingleton.Companion.getInstance(context).imageLoader)
            // An empty path keeps the placeholder; otherwise the thumbnail path from getIndexThumb
            // is loaded, with the same drawable used on error.
            if (photoLocation!!.length > 0) {
                binding.ivProfilePic.setErrorImageResId(R.drawable.no_photo_52)
                binding.ivProfilePic.setImageUrl(
                    Utilities.getIndexThumb(photoLocation),
                    BiggerCitySingleton.Companion.getInstance(context).imageLoader
                )
            }
        }

        /**
         * Both parts read actionItem, so this must run after actionItem is assigned.
         */
        fun updateReactionViews() {
            updateReactionButton(actionItem.getvReact())
            updateReactionDetail()
        }

        /**
         * Only -1 shows the grey outline template with reaction 0's title. Any other value is used
         * as an index into reactions, so it must be between 0 and 4.
         */
        fun updateReactionButton(reactionId: Int) {
            if (reactionId == -1) {
                //no reaction selected
                binding.ivReaction.setImageResource(R.drawable.like_template)
                binding.tvReaction.setText(reactions.get(0).title)
                binding.ivReaction.setColorFilter(
                    ContextCompat.getColor(
                        context, R.color.colorSecondaryText
                    )
                )
            } else {
                binding.ivReaction.setImageResource(reactions.get(reactionId).resId)
                binding.tvReaction.setText(reactions.get(reactionId).title)
                binding.ivReaction.setColorFilter(Color.TRANSPARENT)
            }
        }

        /**
         * Rebuilds the summary strip: a count label on the left, followed by overlapping reaction
         * icons in the order listed in reactTypes. The strip is clickable only when there is
         * something to show.
         */
        private fun updateReactionDetail() {
            val reacts: Array<String>
            // Splitting always returns at least one element (an empty string gives [""]), so the
            // reactTotal check is what actually detects a row without reactions.
            reacts = actionItem.reactTypes.split("|").toTypedArray()
            binding.layoutReactionDetails.removeAllViews()
            if (reacts.isEmpty() || actionItem.reactTotal == 0) {
                binding.layoutReactionDetails.setClickable(false)
                return
            }
            binding.layoutReactionDetails.setClickable(true)
            val tvReactTotal = TextView(context)
            tvReactTotal.setId(ViewIdGenerator.generateViewId())
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvReactTotal.setTextColor(context.getColor(R.color.colorSecondaryText))
            } else {
                tvReactTotal.setTextColor(
                    context.getResources().getColor(R.color.colorSecondaryText)
                )
            }
            val reactTotalText: String
            // When the viewer has reacted (vReact >= 0), a total of 1 shows the "you" text and 2
            // shows "you and one other". A total of 5 fills the mask with "4". Without a reaction
            // from the viewer, the plain total is shown.
            if (actionItem.getvReact() >= 0) {
                if (actionItem.reactTotal > 1) {
                    reactTotalText = if (actionItem.reactTotal == 2) {
                        Utilities.getLocalizedString(context, R.string.react_you_and_one_other)
                    } else {
                        String.format(
                            Utilities.getLocalizedString(
                                context, R.string.react_you_and_others_mask
                            ), (actionItem.reactTotal - 1).toString()
                        )
                    }
                } else {
                    reactTotalText = Utilities.getLocalizedString(context, R.string.react_you)
                }
            } else {
                reactTotalText = actionItem.reactTotal.toString()
            }
            tvReactTotal.setText(reactTotalText)
            var tvParams: RelativeLayout.LayoutParams
            tvParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            // The label is vertically centred at the start edge, and every icon is positioned
            // END_OF it.
            tvParams.addRule(RelativeLayout.CENTER_VERTICAL)
            tvParams.addRule(RelativeLayout.ALIGN_PARENT_START)
            tvParams.setMargins(0, 0, Utilities.dpToPx(6), 0)
            binding.layoutReactionDetails.addView(tvReactTotal, tvParams)
            // Walks the ids from last to first. Each icon is offset i times dpToPx(18) from the
            // label, while its white circle is 22dp wide, so neighbours overlap. Views added later
            // draw on top, so the first listed reaction appears frontmost. Example: "0|2" adds id
            // 2 at offset 18dp, then id 0 at offset 0.
            var i = reacts.size - 1
            while (i >= 0) {
                var reactId = 0
                // A part that is not a number falls back to reaction 0, the like icon.
                try {
                    reactId = reacts.get(i).toInt()
                } catch (e: NumberFormatException) {
                    //intentionally left blank
                }
                val reactLayout = RelativeLayout(context)
                reactLayout.setId(ViewIdGenerator.generateViewId())
                val circle = View(context)
                circle.setBackgroundResource(R.drawable.reaction_border_white)
                val circleParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                    Utilities.dpToPx(22), Utilities.dpToPx(22)
                )
                circleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                circleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                circleParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                reactLayout.addView(circle, circleParams)
                val reactIcon = ImageView(context)
                reactIcon.setImageResource(reactions.get(reactId).resId)
                val iconParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                    Utilities.dpToPx(18), Utilities.dpToPx(18)
                )
                iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                iconParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                iconParams.setMargins(
                    Utilities.dpToPx(2), Utilities.dpToPx(2),
                    0, Utilities.dpToPx(2)
                )
                reactLayout.addView(reactIcon, iconParams)
                val layoutParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, Utilities.dpToPx(22)
                )
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                layoutParams.addRule(RelativeLayout.END_OF, tvReactTotal.getId())
                layoutParams.setMargins(i * Utilities.dpToPx(18), 0, 0, 0)
                binding.layoutReactionDetails.addView(reactLayout, layoutParams)
                i--
            }
        }

        /**
         * Content is chosen in priority order: list items (litems) first, then photos, then
         * videos. With none of them, the message area is hidden.
         */
        private fun updateMessageView(position: Int) {
            // For list-type rows, the header date is hidden and a bullet line is added for each
            // list item, with a copy of the date after the last one.
            if (actionItem.litems.size > 0) {
                binding.layoutMessage.setVisibility(View.GONE)
                binding.layoutTraveling.setVisibility(View.VISIBLE)
                binding.tvDate.setVisibility(View.INVISIBLE)
                val mItem = arrayOfNulls<TextView>(actionItem.litems!!.size)

                for (i in 0 until actionItem.litems!!.size) {
                    val detail = actionItem.litems!!.get(i)
                    val layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    val tvActionItem = BuzzTextView(context)
                    tvActionItem.setId(ViewIdGenerator.generateViewId())
                    tvActionItem.mediaModel = detail
                    tvActionItem.actionKey = actionItem.actionKey
                    tvActionItem.memberId = actionItem.memberId
                    tvActionItem.setTextSize(16f)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        tvActionItem.setTextColor(context.getColor(R.color.colorPrimaryText))
                    } else {
                        tvActionItem.setTextColor(
                            context.getResources().getColor(R.color.colorPrimaryText)
                        )
                    }
                    // Each line starts with a bullet character and a space.
                    tvActionItem.setText("\u2022 " + detail.item)
                    mItem[i] = tvActionItem

                    binding.layoutTraveling.addView(mItem[i], layoutParams)
                    tvActionItem.setClickable(true)

                    //listener
                    tvActionItem.setOnClickListener(View.OnClickListener { button: View? ->
                        if (button is BuzzTextView) {
                            val tvDetail = button as BuzzTextView
                            val key = tvDetail.actionKey
                            val mediaInfo = tvDetail.mediaModel
                            if (key.contentEquals("A1006P")) {
                                if (mediaInfo.id > 0) {
                                    mListener.viewEvent(mediaInfo.id, mediaInfo.item)
                                } else {
                                    mListener.viewProfile(tvDetail.memberId)
                                }
                            } else if (tvDetail.actionKey.contentEquals("A1008P")) {
                                mListener.viewForum(mediaInfo.id)
                            }
                        }
                    })

                    //create date for traveling activity types
                    if (i == actionItem.litems!!.size - 1) {
                        // The copied date reads tvDate's current text, which setData has already
                        // set for this row.
                        val dateParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        val tvDate = TextView(context)
                        tvDate.setText(binding.tvDate.getText().toString())
                        tvDate.setTextSize(14f)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            tvDate.setTextColor(context.getColor(R.color.colorSecondaryText))
                        } else {
                            tvDate.setTextColor(
                                context.getResources().getColor(R.color.colorSecondaryText)
                            )
                        }
                        dateParams.setMargins(0, Utilities.dpToPx(6), 0, 0)
                        binding.layoutTraveling.addView(tvDate, dateParams)
                    }
                }
            } else if (actionItem.photos!!.size > 0) {
                // Photos hide the divider and fill layoutMessage with a grid. The videos branch
                // below does the same with the video flag set.
                binding.layoutMessage.setVisibility(View.VISIBLE)
                binding.divider.setVisibility(View.GONE)
                createMessageMedia(actionItem.photos, false, position)
            } else if (actionItem.videos!!.size > 0) {
                binding.layoutMessage.setVisibility(View.VISIBLE)
                binding.divider.setVisibility(View.GONE)
                createMessageMedia(actionItem.videos, true, position)
            } else {
                binding.layoutMessage.setVisibility(View.GONE)
            }
        }

        /**
         * Adds one image tile per media item to layoutMessage. Each tile refers to the previous
         * ones by view id, so tiles must be added in index order. Video tiles get a darkened
         * overlay with a play icon, and the fourth tile gets a "+N more" cover when displayCount
         * exceeds 4. Photo and video taps go to viewPhoto or viewVideo with the tile's media item.
         */
        private fun createMessageMedia(
            mediaArray: ArrayList<MediaItemModel>?, videoMedia: Boolean, position: Int
        ) {
            // Any NullPointerException, including one from the !! checks, stops the build at that
            // point; the tiles already added stay in place.
            try {
                val mItem = arrayOfNulls<BuzzImageView>(mediaArray!!.size)
                val imageWidth = 2
                var layoutParams: RelativeLayout.LayoutParams
                var topMargin: Int
                var leftMargin: Int
                for (i in mediaArray.indices) {
                    val tvActionItem = BuzzImageView(context)
                    tvActionItem.setScaleType(ImageView.ScaleType.CENTER_CROP)
                    tvActionItem.setId(ViewIdGenerator.generateViewId())
                    tvActionItem.mediaItem = mediaArray.get(i)
                    tvActionItem.memberId = actionItem.memberId
                    // Only these five keys give tiles their real array index; other keys use -1.
                    // The same index later reaches viewPhoto and viewVideo, and through
                    // MediaReactionModel it can reach updateReaction.
                    if (actionItem.actionKey == "A1001" ||
                        actionItem.actionKey == "A1002" ||
                        actionItem.actionKey == "A1003" ||
                        actionItem.actionKey == "A1101" ||
                        actionItem.actionKey == "A1102"
                    ) {
                        tvActionItem.arrayIndex = i
                    } else {
                        tvActionItem.arrayIndex = -1
                    }
                    // For any key containing A1009, the action detail's name is stored as the
                    // promo path and handed to viewPhoto.
                    if (actionItem.actionKey!!.contains("A1009")) {
                        val ad = Utilities.createActionDetail(
                            actionItem.actionKey,
                            actionItem.displayData,
                            actionItem.username,
                            actionItem.displayCount,
                            context
                        )
                        tvActionItem.promoPath = ad.name
                    }

                    //create layout params based on number of items
                    var layoutWidth: Int
                    // Example: with a parent width of 1400 px where dpToPx(605) is 1210, the grid
                    // is laid out in 1210 px.
                    if (mListener.getParentWidth() > Utilities.dpToPx(605)) {
                        layoutWidth = Utilities.dpToPx(605)
                    } else {
                        layoutWidth = mListener.getParentWidth()
                    }
                    val itemDim: Int
                    // With fewer than 4 items, all tiles share one row. For 3 items in 900 px with
                    // dpToPx(4) = 8, itemDim = (900 - (8 + 2*2)) / 3 = 296 px. With 4 or more
                    // items, each tile is half the width minus dpToPx(2).
                    if (mediaArray.size < 4) {
                        itemDim = (layoutWidth - (Utilities.dpToPx(imageWidth * 2) +
                                (mediaArray.size - 1) * imageWidth)) /
                                mediaArray.size
                    } else {
                        itemDim = (layoutWidth / 2) - Utilities.dpToPx(imageWidth)
                    }
                    layoutParams =
                        RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                        )
                    layoutParams.height = itemDim
                    layoutParams.width = itemDim
                    topMargin = 0
                    leftMargin = 0
                    //set constraints: top, start, end, align bottom
                    if (mediaArray.size >= 4 &&
                        (mediaArray.size != 4 || i >= 2)
                    ) {
                        // With exactly four items, indices 2 and 3 are placed below indices 0 and
                        // 1 and share their start edge, making a 2-by-2 grid with a dpToPx(2) gap
                        // above the lower row.
                        layoutParams.addRule(RelativeLayout.BELOW, mItem[i - 2]!!.getId())
                        layoutParams.addRule(RelativeLayout.ALIGN_START, mItem[i - 2]!!.getId())
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        topMargin = Utilities.dpToPx(imageWidth)
                    } else {
                        // Top-row tiles start at the parent's start edge or at the end of the
                        // previous tile with a dpToPx(2) gap. A single row also stretches to the
                        // bottom.
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        if (i == 0) {
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                        } else {
                            layoutParams.addRule(RelativeLayout.END_OF, mItem[i - 1]!!.getId())
                            leftMargin = Utilities.dpToPx(imageWidth)
                        }
                        if (mediaArray.size < 4) {
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        }
                    }
                    // The last tile, and index 1 in the four-item grid, is also pinned to the
                    // parent's end edge.
                    if (i == mediaArray.size - 1 ||
                        (mediaArray.size == 4 && i == 1)
                    ) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
                    }
                    layoutParams.setMargins(leftMargin, topMargin, 0, 0)

                    //add buzz image view to layout
                    binding.layoutMessage.addView(tvActionItem, layoutParams)
                    // Stored after it is added, so the next tiles can refer to this tile's id in
                    // their BELOW, ALIGN_START and END_OF rules.
                    mItem[i] = tvActionItem

                    // Used to turn tile widths from pixels into dp for the sizes of the play icon
                    // and the "more" labels.
                    val density = context.getResources().getDisplayMetrics().density
                    var pathToImage: String?
                    var imageType: String?
                    //check if video
                    if (videoMedia) {
                        //create a container for play icon and darken overlay
                        val videoOverlay = OverlayLayout(context)
                        // Video overlays copy the tile's media item, member and array index,
                        // because their own click handler reads them from the overlay view.
                        videoOverlay.setId(ViewIdGenerator.generateViewId())
                        videoOverlay.mediaItem = mediaArray.get(i)
                        videoOverlay.memberId = tvActionItem.memberId
                        if (actionItem.actionKey == "A1001" ||
                            actionItem.actionKey == "A1002" ||
                            actionItem.actionKey == "A1003" ||
                            actionItem.actionKey == "A1101" ||
                            actionItem.actionKey == "A1102"
                        ) {
                            videoOverlay.arrayIndex = i
                        } else {
                            videoOverlay.arrayIndex = -1
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            videoOverlay.setBackgroundColor(context.getColor(R.color.colorCitizenFilter))
                        } else {
                            videoOverlay.setBackgroundColor(
                                context.getResources().getColor(R.color.colorCitizenFilter)
                            )
                        }
                        val containerParams: RelativeLayout.LayoutParams =
                            RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT
                            )
                        // Aligned to all four edges of the tile, so the tint and the centred play
                        // icon cover it exactly.
                        containerParams.addRule(RelativeLayout.ALIGN_START, tvActionItem.getId())
                        containerParams.addRule(RelativeLayout.ALIGN_END, tvActionItem.getId())
                        containerParams.addRule(RelativeLayout.ALIGN_TOP, tvActionItem.getId())
                        containerParams.addRule(
                            RelativeLayout.ALIGN_BOTTOM,
                            tvActionItem.getId()
                        )

                        //play icon
                        val playImage = ImageView(context)
                        val imageParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                        )
                        // Example: a 296 px tile at density 2 is 148 dp, so the play icon is 148 *
                        // 0.25 = 37, used directly as a pixel size.
                        imageParams.width = ((layoutParams.width / density) * 0.25).toInt()
                        imageParams.height = imageParams.width
                        playImage.setLayoutParams(imageParams)
                        playImage.setImageResource(R.drawable.ic_play_large)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            playImage.setColorFilter(
                                context.getColor(R.color.transBaseTextLow), PorterDuff.Mode.SRC_IN
                            )
                        } else {
                            playImage.setColorFilter(
                                context.getResources().getColor(R.color.transBaseTextLow),
                                PorterDuff.Mode.SRC_IN
                            )
                        }
                        val frameParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                        )
                        frameParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                        videoOverlay.addView(playImage, frameParams)

                        videoOverlay.setClickable(true)
                        binding.layoutMessage.addView(videoOverlay, containerParams)
                        // A tap passes the overlay's media item and array index, together with the
                        // member and the dsc flag from the row bound at click time.
                        videoOverlay.setOnClickListener(View.OnClickListener { v: View? ->
                            if (v is OverlayLayout) {
                                val tvDetail = v as OverlayLayout
                                mListener.viewVideo(
                                    tvDetail.mediaItem,
                                    actionItem.memberId,
                                    tvDetail.arrayIndex,
                                    actionItem.dsc
                                )
                            }
                        })
                        // Video tiles show a thumbnail under the mthumbs media path and keep the
                        // item's type string.
                        pathToImage = VolleyRestClient.mediaUrl("prot/videos/mthumbs/") + mediaArray.get(
                            i
                        ).item
                        imageType = mediaArray.get(i).t
                    } else {
                        // Photo URLs depend on the key: A1001 uses pub/index/, A1009 uses promos/,
                        // and anything else uses prot/members/ with the item's type. The first two
                        // pass "" as the type.
                        if (actionItem.actionKey!!.contains("A1001")) {
                            pathToImage = VolleyRestClient.mediaUrl("pub/index/") + mediaArray.get(
                                i
                            ).item
                            imageType = ""
                        } else if (actionItem.actionKey!!.contains("A1009")) {
                            pathToImage = VolleyRestClient.mediaUrl("promos/") + mediaArray.get(i)
                                .item
                            imageType = ""
                        } else {
                            pathToImage = VolleyRestClient.mediaUrl("prot/members/") + mediaArray.get(i)
                                .item
                            imageType = mediaArray.get(i).t
                        }
                        // An A1009 photo whose displayData holds an app:eventmodule link gets no
                        // tap handler, so only its card responds.
                        if (actionItem.actionKey!!.contains("A1009") &&
                            actionItem.displayData!!
                                .contains("app:eventmodule")
                        ) {
                            //event module photo - not clickable
                            tvActionItem.setClickable(false)
                        } else {
                            tvActionItem.setClickable(true)
                            // The photo viewer receives the reaction state of the row at the
                            // captured position, plus the tile's own media item, member, promo
                            // path and index.
                            tvActionItem.setOnClickListener(View.OnClickListener { button: View? ->
                                if (button is BuzzImageView) {
                                    val tvDetail = button as BuzzImageView
                                    var reaction = MediaReactionModel()
                                    reaction.vReact = mData.get(position).vReact
                                    reaction.reactTypes = mData.get(position)
                                            .reactTypes
                                    reaction.reactTotal = mData.get(position)
                                            .reactTotal
                                    reaction.arrayIndex = tvDetail.arrayIndex
                                    mListener.viewPhoto(
                                        tvDetail.mediaItem, reaction,
                                        tvDetail.memberId, tvDetail.promoPath,
                                        tvDetail.arrayIndex, actionItem.dsc
                                    )
                                }
                            })
                        }
                    }
                    //plus more icon if there are other photos
                    if (i == 3 && actionItem.displayCount > 4) {
                        // Added only over the fourth tile. Example: displayCount 7 shows "4" (7 -
                        // 3) over that tile, with the "more" text below the number.
                        val container = RelativeLayout(context)
                        container.setId(ViewIdGenerator.generateViewId())
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            container.setBackgroundColor(context.getColor(R.color.colorCitizenFilter))
                        } else {
                            container.setBackgroundColor(
                                context.getResources().getColor(R.color.colorCitizenFilter)
                            )
                        }
                        val containerParams: RelativeLayout.LayoutParams =
                            RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT
                            )
                        containerParams.addRule(RelativeLayout.ALIGN_START, tvActionItem.getId())
                        containerParams.addRule(RelativeLayout.ALIGN_END, tvActionItem.getId())
                        containerParams.addRule(RelativeLayout.ALIGN_TOP, tvActionItem.getId())
                        containerParams.addRule(
                            RelativeLayout.ALIGN_BOTTOM,
                            tvActionItem.getId()
                        )
                        // Text size scales with the tile: a 148 dp tile gives 148 * 0.503, about
                        // 74.4 sp, for the number and 148 * 0.178, about 26.3 sp, for the label.
                        val plusTotal = TextView(context)
                        plusTotal.setTextSize(
                            (((layoutParams.width / density).toDouble()) * 0.503).toFloat()
                        )
                        plusTotal.setTypeface(null, Typeface.BOLD)
                        plusTotal.setTextColor(Color.WHITE)
                        val textParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                        )
                        textParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                        plusTotal.setText((actionItem.displayCount - 3).toString())
                        container.addView(plusTotal, textParams)

                        //more text
                        val photosMore = TextView(context)
                        photosMore.setTextSize(
                            (((layoutParams.width / density).toDouble()) * 0.178).toFloat()
                        )
                        photosMore.setTextColor(Color.WHITE)
                        val moreParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                        )
                        moreParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                        moreParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        photosMore.setText(
                            Utilities.getLocalizedString(
                                context,
                                R.string.photos_more
                            )
                        )
                        container.addView(photosMore, moreParams)
                        binding.layoutMessage.addView(container, containerParams)
                    }

                    //image view
                    mItem[i]!!.setDefaultImageResId(R.drawable.no_photo_lg)
                    // Both no_photo_lg drawables are set before the URL, so a tile shows the
                    // placeholder while loading and after a failure. Every branch above assigns
                    // imageType.
                    mItem[i]!!.setErrorImageResId(R.drawable.no_photo_lg)
                    mItem[i]!!.setImageUrl(
                        pathToImage,
                        imageType!!,
                        BiggerCitySingleton.Companion.getInstance(context).imageLoader
                    )
                    // Requests a redraw of the grid after each tile is added.
                    binding.layoutMessage.invalidate()
                }
            } catch (npe: NullPointerException) {
            }
        }

        /**
         * Gives callers the reaction button container for this card.
         */
        fun getButtonLayout(): RelativeLayout {
            return binding.layoutButton
        }
    }

    /**
     * Rows are added to the end of the shared list, and then the inserted range is reported.
     * Example: with 20 rows and 10 appended, the size becomes 30 and the range starts at 20 with
     * count 10.
     */
    fun appendActions(activities: ArrayList<ActivityModel>) {
        for (action: ActivityModel in activities) {
            mData.add(action)
        }
        notifyItemRangeInserted(mData.size - activities.size, activities.size)
    }

    /**
     * Throws for a position outside the list, as MutableList.get does.
     */
    fun getItem(position: Int): ActivityModel {
        return mData.get(position)
    }

    /**
     * Treats arrayIndex as an adapter position and copies the three reaction fields into that row,
     * then rebinds it. An index that is out of range, such as -1, is caught and dropped, so
     * nothing changes.
     */
    fun updateReaction(mediaReactionModel: MediaReactionModel) {
        try {
            mData.get(mediaReactionModel.arrayIndex).vReact = mediaReactionModel.vReact
            mData.get(mediaReactionModel.arrayIndex)
                .reactTotal = mediaReactionModel.reactTotal
            mData.get(mediaReactionModel.arrayIndex)
                .reactTypes = mediaReactionModel.reactTypes
            notifyItemChanged(mediaReactionModel.arrayIndex)
        } catch (iobe: IndexOutOfBoundsException) {
        }
    }

    companion object {
        private val LOG_TAG = "NewsfeedAdapter"
    }
}
