package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.EnoteMessageReceivedBinding
import com.velsavo.BiggerCity.enotes.EnoteThreadItem
import com.velsavo.BiggerCity.reactions.ReactionModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.ViewIdGenerator
import java.text.DateFormat
import java.text.SimpleDateFormat

class EnoteThreadAdapter(
    private val context: Context,
    private val mData: MutableList<EnoteThreadItem>,
    val iEnoteThreadAdapter: IEnoteThreadAdapter,
    val groupChat: Boolean
) : RecyclerView.Adapter<EnoteThreadAdapter.ThreadViewHolder>() {
    var selectedPosition = 0
    var format: String? = null
    lateinit var formatDate: SimpleDateFormat
    var formatWithYear: String? = null
    lateinit var formatDateWithYear: SimpleDateFormat
    lateinit var formatter: DateFormat
    lateinit var formatter1: DateFormat
    lateinit var reactions: ArrayList<ReactionModel>
    var options: RequestOptions? = null

    /**
     * Only the first message with this enoteId is updated. The admin action is applied once, and
     * not at all when no message matches.
     */
    fun updateMuted(enoteId: Int, muted: Boolean, action: Int, frMemberId: Int) {
        val itemCount = mData.size
        for (i in 0 until itemCount) {
            if (mData[i].enoteId == enoteId) {
                mData[i].frMuted = muted
                updateThreadWithAdminAction(action, frMemberId)
                break
            }
        }
    }

    fun banUser(enoteId: Int, action: Int, frMemberId: Int) {
        val itemCount = mData.size
        for (i in 0 until itemCount) {
            if (mData[i].enoteId == enoteId) {
                mData[i].setUserBanned(true)
                updateThreadWithAdminAction(action, frMemberId)
                break
            }
        }
    }

    /**
     * Stopping after the first removal matters because removal shifts later indices.
     */
    fun removeMessage(enoteId: Int) {
        val itemCount = mData.size
        for (i in 0 until itemCount) {
            if (mData[i].enoteId == enoteId) {
                remove(i)
                break
            }
        }
    }

    /**
     * Only the first media entry of each message is compared, and the url need only contain its
     * filename. The first match wins. The playback position is stored as a Float progress.
     */
    fun updateAudioWaveform(url: String, position: Long) {
        val itemCount = mData.size
        for (i in 0 until itemCount) {
            val mediaModels = mData[i].media
            if (!mediaModels.isNullOrEmpty()) {
                if (url.contains(mediaModels[0]!!.filename)) {
                    mediaModels[0]!!.audioProgress = position.toFloat()
                    notifyItemChanged(i)
                    break
                }
            }
        }
    }

    /**
     * With reset the progress returns to 0. Otherwise the cell is only redrawn to pick up the new
     * play state.
     */
    fun updateAudioPlayPause(url: String, reset: Boolean) {
        val itemCount = mData.size
        for (i in 0 until itemCount) {
            val mediaModels = mData[i].media
            if (!mediaModels.isNullOrEmpty()) {
                if (url.contains(mediaModels[0]!!.filename)) {
                    if (reset) {
                        mediaModels[0]!!.audioProgress = 0f
                    }
                    notifyItemChanged(i)
                    break
                }
            }
        }
    }

    /**
     * Looks up the message by enoteMsgId and copies the new reaction count and types onto it.
     * Returns false, changing nothing, when no message in the list has that id.
     */
    fun processReaction(enoteThreadItem: EnoteThreadItem): Boolean {
        val itemCount = mData.size
        for (i in 0 until itemCount) {
            if (mData[i].enoteMsgId == enoteThreadItem.enoteMsgId) {
                if (iEnoteThreadAdapter.isCellVisible(i)) {
                    // the first reaction type not yet shown on the cell is the incoming one
                    val reactTypes = enoteThreadItem.reactTypes.split("|")
                    for (reactType in reactTypes) {
                        if (!mData[i].reactTypes.contains(reactType)) {
                            try {
                                mData[i].incomingReact = Integer.parseInt(reactType)
                            } catch (e: NumberFormatException) {
                                mData[i].incomingReact = -1
                            }
                            break
                        }
                    }
                } else {
                    // An off-screen cell gets -1, so no incoming reaction is recorded for it.
                    mData[i].incomingReact = -1
                }
                mData[i].reactTotal = enoteThreadItem.reactTotal
                mData[i].reactTypes = enoteThreadItem.reactTypes
                notifyItemChanged(i)
                return true
            }
        }
        return false
    }

    /**
     * Runs three 300ms stages, 900ms in all: grow and fade in, two full turns, then shrink and
     * fade out. The view ends at scale 0 and alpha 0.
     */
    fun animateReactionViews(imageView: ImageView?) {
        imageView?.animate()
            ?.scaleX(1f)
            ?.scaleY(1f)
            ?.alpha(1f)
            ?.setDuration(300)
            ?.withEndAction {
                imageView.animate()
                    ?.rotationYBy(720f)
                    ?.setDuration(300)
                    ?.withEndAction {
                        imageView.animate()
                            ?.scaleX(0f)
                            ?.scaleY(0f)
                            ?.alpha(0f)
                            ?.setDuration(300)
                    }
            }
    }

    /**
     * Rebuilds the reaction row from scratch on every call. A list split from a string always has
     * at least one element, so in practice only reactTotal == 0 hides the row.
     */
    fun updateReactionDetail(
        enoteThreadItem: EnoteThreadItem,
        layoutReactionDetails: RelativeLayout
    ) {
        val reactTypes = enoteThreadItem.reactTypes.split("|")
        layoutReactionDetails.removeAllViews()
        // The top margin drops to 0 so the hidden row takes no vertical space.
        if (reactTypes.isEmpty() || enoteThreadItem.reactTotal == 0) {
            layoutReactionDetails.isClickable = false
            layoutReactionDetails.visibility = View.GONE
            var params: ConstraintLayout.LayoutParams =
                layoutReactionDetails.layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = Utilities.dpToPx(0)
            layoutReactionDetails.layoutParams = params
            return
        }
        layoutReactionDetails.isClickable = true
        var params: ConstraintLayout.LayoutParams =
            layoutReactionDetails.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = Utilities.dpToPx(4)
        layoutReactionDetails.layoutParams = params
        layoutReactionDetails.visibility = View.VISIBLE
        if (enoteThreadItem.groupId > 0) {
            layoutReactionDetails.setOnClickListener {
                iEnoteThreadAdapter.displayReactionsDialog(
                    enoteThreadItem.enoteMsgId
                )
            }
        }
        val authentication = Authentication(context)
        val memberId = authentication.memberId

        try {
            val textView = TextView(context)
            textView.id = ViewIdGenerator.generateViewId()
            textView.textSize = 12f
            textView.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorPrimaryText
                )
            )
            textView.text = enoteThreadItem.reactTotal.toString()
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
            // reactions are stacked from the last to the first, each shifted 12dp further to the end
            for (r in reactTypes.indices.reversed()) {
                // An unparseable type falls back to index 0 of reactions.
                var r1 = 0
                try {
                    r1 = reactTypes[r].toInt()
                } catch (e: java.lang.NumberFormatException) {
                    // Ignore error
                }
                // On the member's own group message the count goes at the start. The detail views
                // anchor to it by id, which RelativeLayout resolves at layout time, so adding it
                // on the last pass still works.
                if (r == 0 && enoteThreadItem.reactTotal > 1 && enoteThreadItem.groupId > 0 &&
                    enoteThreadItem.frMemberId == memberId
                ) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                    layoutReactionDetails.addView(textView, layoutParams)
                }
                val detailLayout = RelativeLayout(context)
                detailLayout.id = ViewIdGenerator.generateViewId()
                val detailView = View(context)
                detailView.setBackgroundResource(R.drawable.reaction_border_messages)
                val layoutParamsDetailView = RelativeLayout.LayoutParams(
                    Utilities.dpToPx(22),
                    Utilities.dpToPx(22)
                )
                layoutParamsDetailView.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                layoutParamsDetailView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                if (enoteThreadItem.reactTotal > 1 && enoteThreadItem.groupId > 0 &&
                    enoteThreadItem.frMemberId == memberId
                ) {
                    layoutParamsDetailView.addRule(RelativeLayout.END_OF, textView.id)
                    layoutParamsDetailView.setMargins(Utilities.dpToPx(2), 0, 0, 0)
                } else {
                    layoutParamsDetailView.addRule(RelativeLayout.ALIGN_PARENT_START)
                }
                detailLayout.addView(detailView, layoutParamsDetailView)
                val imageView = ImageView(context)
                // An index outside reactions throws here. The catch below ends the loop, so the
                // lower-index reactions are not drawn.
                imageView.setImageResource(reactions[r1].resId)
                val layoutParamsImage = RelativeLayout.LayoutParams(
                    Utilities.dpToPx(18),
                    Utilities.dpToPx(18)
                )
                layoutParamsImage.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                layoutParamsImage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                if (enoteThreadItem.reactTotal > 1 && enoteThreadItem.groupId > 0 &&
                    enoteThreadItem.frMemberId == memberId
                ) {
                    layoutParamsImage.addRule(RelativeLayout.END_OF, textView.id)
                    layoutParamsImage.setMargins(
                        Utilities.dpToPx(4),
                        Utilities.dpToPx(2),
                        Utilities.dpToPx(2),
                        Utilities.dpToPx(2)
                    )
                } else {
                    layoutParamsImage.addRule(RelativeLayout.ALIGN_PARENT_START)
                    layoutParamsImage.setMargins(
                        Utilities.dpToPx(2),
                        Utilities.dpToPx(2),
                        0,
                        Utilities.dpToPx(2)
                    )
                }
                detailLayout.addView(imageView, layoutParamsImage)
                val layoutParamsDetail = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    Utilities.dpToPx(22)
                )
                layoutParamsDetail.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                layoutParamsDetail.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                if (enoteThreadItem.reactTotal > 1 && enoteThreadItem.groupId > 0 &&
                    enoteThreadItem.frMemberId == memberId
                ) {
                    layoutParamsDetail.addRule(RelativeLayout.END_OF, textView.id)
                    // Each badge is 22dp wide but shifted only 12dp, so badges overlap. Three
                    // reactions sit at 0, 12 and 24dp. Because they are added in reverse, index 0
                    // is drawn last and sits on top.
                    layoutParamsDetail.setMargins(Utilities.dpToPx(12) * r, 0, 0, 0)
                } else {
                    layoutParamsDetail.addRule(RelativeLayout.ALIGN_PARENT_START)
                    layoutParamsDetail.setMargins(Utilities.dpToPx(12) * r, 0, 0, 0)
                }
                layoutReactionDetails.addView(detailLayout, layoutParamsDetail)
                // On someone else's group message the count goes after the highest-index badge.
                // That badge is added on the first pass and sits furthest to the end.
                if (r == reactTypes.size - 1 && enoteThreadItem.reactTotal > 1 && enoteThreadItem.groupId > 0 &&
                    enoteThreadItem.frMemberId != memberId
                ) {
                    layoutParams.addRule(RelativeLayout.END_OF, detailLayout.id)
                    layoutParams.setMargins(Utilities.dpToPx(2), 0, 0, Utilities.dpToPx(2))
                    layoutReactionDetails.addView(textView, layoutParams)
                }
            }
        } catch (e: IndexOutOfBoundsException) {
            // unknown reaction type, leave the details as built so far
        }
    }

    /**
     * Rewrites web links to app links before dispatching. For example ".../gifts/redeem/ABC"
     * becomes "app:gifts-redeem:ABC" and opens the gift with key "ABC".
     */
    fun mediaClicked(urlString: String) {
        var url = urlString
        if (urlString.contains("/gifts/redeem")) {
            val parts = urlString.split("/")
            if (parts.size > 1) {
                url = "app:gifts-redeem:" + parts[parts.size - 1]
            }
        }
        // This is checked on the original string after the gift rewrite, so a link containing both
        // paths opens the wallet.
        if (urlString.contains("/coins/wallet")) {
            url = "app:coins-wallet"
        }
        if (url == "app:coins-wallet") {
            iEnoteThreadAdapter.onGiftSentClick()
        } else if (url.contains("app:gifts-redeem:")) {
            val parts = url.split(":")
            if (parts.size > 1) {
                val key = parts[parts.size - 1]
                iEnoteThreadAdapter.onGiftReceivedClick(key)
            }
        } else if (url.contains("app:events:")) {
            val parts = url.split(":")
            if (parts.size > 1) {
                val id = parts[parts.size - 1].toIntOrNull()
                if (id != null) {
                    iEnoteThreadAdapter.viewEvent(id)
                    return
                }
            }
            iEnoteThreadAdapter.viewEvent(0)
        } else if (url.contains("app:eventmodule:")) {
            val parts = url.split(":")
            if (parts.size > 2) {
                val module = parts[2].toIntOrNull()
                if (module != null) {
                    var eventId = ""
                    if (parts.size > 3) {
                        eventId = parts[3]
                    }
                    if (Authentication(context).eventModule == module) {
                        iEnoteThreadAdapter.openEventModule(false, eventId)
                        return
                    }
                }
            }
            iEnoteThreadAdapter.viewEvent(0)
        } else {
            iEnoteThreadAdapter.displayUrl(url, false)
        }
    }

    /**
     * True only for message types 2, 3, 5, 6, 7, 15 and 17.
     */
    fun displayTime(msgType: Int): Boolean {
        return msgType == 2 || msgType == 3 || msgType == 15 || msgType == 5 ||
                msgType == 6 || msgType == 17 || msgType == 7
    }

    /**
     * Returns mData itself, not a copy, so readers see later changes but cannot modify it through
     * this type.
     */
    val data: List<EnoteThreadItem>
        get() = mData


    inner class MessageReceivedViewHolder(itemView: View) : ThreadViewHolder(itemView) {
        private val binding: EnoteMessageReceivedBinding =
            EnoteMessageReceivedBinding.bind(itemView)
        private var tvMessage: TextView = binding.textViewMessage
        private var tvTime: TextView = binding.textViewTime
        private var recyclerPhotos: RecyclerView = binding.recyclerPhoto
        var layoutMessage: ConstraintLayout = binding.layoutMessage
        private var layoutAudio: ConstraintLayout = binding.layoutAudio
        var ivAdPhoto: ImageView = binding.ivEnoteEventPhoto
        private var ivAnimatedPhoto: ImageView = binding.ivAnimatedPhoto
        private lateinit var photoType: Globals.PhotoType
        private var memberId: Int = 0
        private lateinit var enoteThreadItem: EnoteThreadItem
    }

    open inner class ThreadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        val LOG_TAG: String = EnoteThreadAdapter::class.java.simpleName
    }

}
