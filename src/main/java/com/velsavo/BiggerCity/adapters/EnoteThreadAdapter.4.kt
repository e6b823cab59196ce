package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.MaskFilter
import android.os.Build
import android.view.ContextMenu
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestOptions
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.broadcast.BroadcastPreviewAdapter
import com.velsavo.BiggerCity.broadcast.IBroadcastPreviewAdapter
import com.velsavo.BiggerCity.databinding.EnoteMessageReceivedBinding
import com.velsavo.BiggerCity.enotes.EnoteThreadItem
import com.velsavo.BiggerCity.reactions.ReactionModel
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.NpaGridLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.Utilities.dpToPx
import com.velsavo.BiggerCity.utils.Utilities.fastblur
import com.velsavo.BiggerCity.utils.Utilities.getLocalizedString
import com.velsavo.BiggerCity.utils.Utilities.openInGooglePlay
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.masoudss.lib.SeekBarOnProgressChanged
import com.masoudss.lib.WaveformSeekBar
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

/**
 * Adapter for the rows of one message thread. Items in mData are changed in place during binding:
 * incomingReact, showSubDate and tvTime.
 */
class EnoteThreadAdapter(
    private val context: Context,
    private val mData: List<EnoteThreadItem>,
    val iEnoteThreadAdapter: IEnoteThreadAdapter
) : RecyclerView.Adapter<EnoteThreadAdapter.ThreadViewHolder>() {

    private var options = RequestOptions().error(R.drawable.error_xl)
    private val imageLoader: ImageLoader = BiggerCitySingleton.getInstance(context).imageLoader
    val reactions: ArrayList<ReactionModel> = ArrayList()

    /**
     * Month names are always English, whatever the device locale. SimpleDateFormat is not
     * thread-safe, so these are only used during binding.
     */
    var formatDate = SimpleDateFormat("MMM d", Locale.ENGLISH)
    var formatDateWithYear = SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH)

    var groupChat = false
    var format: String? = ""
    /**
     * Both must be assigned before the first bind; setData reads them unconditionally and a
     * lateinit read before assignment throws.
     */
    lateinit var formatter: DateFormat
    lateinit var formatter1: DateFormat

    companion object {
        val LOG_TAG: String = EnoteThreadAdapter::class.java.simpleName
    }

    /**
     * Open and inner so row holders can extend it and read the adapter's state.
     */
    open inner class ThreadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * The lateinit views must be assigned before setData runs; reading one earlier throws.
     */
    inner class MessageReceivedViewHolder(private val binding: EnoteMessageReceivedBinding) : ThreadViewHolder(binding.root) {
        private var memberId = 0
        private lateinit var tvMessage: TextView
        private lateinit var tvTime: TextView
        private lateinit var recyclerPhotos: RecyclerView
        private lateinit var layoutMessage: ConstraintLayout
        private lateinit var layoutAudio: ConstraintLayout
        private lateinit var ivAdPhoto: ImageView
        private lateinit var ivAnimatedPhoto: ImageView
        private lateinit var enoteThreadItem: EnoteThreadItem
        /**
         * Resets every visibility, margin, tint and listener on each call, because holders are
         * recycled. position indexes mData and is the row passed to notifyItemChanged.
         */
        fun setData(currentItem: EnoteThreadItem, position: Int) {
            enoteThreadItem = currentItem

            if (currentItem.firstUnseen && groupChat) {
                binding.layoutUnread.visibility = View.VISIBLE
            } else {
                binding.layoutUnread.visibility = View.GONE
            }
            // The header shows month and day only, and adds the year when it differs from the
            // current year. A null subDate falls back to the epoch.
            if (currentItem.listDate) {
                binding.layoutDate.visibility = View.VISIBLE
                val date1 = Date()
                val cal1 = GregorianCalendar()
                cal1.time = date1
                val year1 = cal1.get(Calendar.YEAR)
                val date2 = currentItem.subDate
                val cal2 = GregorianCalendar()
                cal2.time = date2 ?: Date(0)
                val year2 = cal2.get(Calendar.YEAR)
                try {
                    binding.tvDate.text = if (year1 == year2) formatDate.format(currentItem.subDate
                            ?: Date(0)) else formatDateWithYear.format(currentItem.subDate ?: Date(0))
                } catch (e: NullPointerException) {
                    binding.tvDate.text = ""
                }
            } else {
                binding.layoutDate.visibility = View.GONE
            }
            updateReactionDetail(currentItem, binding.layoutReactionDetails)
            // Any id of 0 or more is a pending incoming reaction. The first entry in reactions
            // with that id supplies the image for all four views, and reactions starts empty and
            // only holds what has been added to it.
            if (enoteThreadItem.incomingReact >= 0) {
                for (reactionModel in reactions) {
                    if (reactionModel.id == enoteThreadItem.incomingReact) {
                        binding.reactionImage1.setImageResource(reactionModel.resId)
                        binding.reactionImage2.setImageResource(reactionModel.resId)
                        binding.reactionImage3.setImageResource(reactionModel.resId)
                        binding.reactionImage4.setImageResource(reactionModel.resId)
                        break
                    }
                }
                animateReactionViews(binding.reactionImage1)
                animateReactionViews(binding.reactionImage2)
                animateReactionViews(binding.reactionImage3)
                animateReactionViews(binding.reactionImage4)
            }
            // Clears the pending reaction on the item and on the list entry, so the burst plays
            // once; a later rebind of this row, such as the tap toggle below, sees -1 and skips
            // it.
            enoteThreadItem.incomingReact = -1
            mData[position].incomingReact = -1

            binding.root.setOnLongClickListener {
                if (!currentItem.sendingFailed) {
                    iEnoteThreadAdapter.displayReactionView(currentItem, layoutMessage, binding.layoutAudio, binding.cardPhotos)
                }
                true
            }
            binding.root.setOnClickListener {
                if (iEnoteThreadAdapter.isReactionViewVisible) {
                    iEnoteThreadAdapter.hideReactionView()
                    return@setOnClickListener
                }
                // Types whose time is always shown are not toggled by a tap.
                if (!displayTime(currentItem.msgType)) {
                    currentItem.showSubDate = !currentItem.showSubDate
                    notifyItemChanged(position)
                }
            }
            memberId = currentItem.frMemberId
            // Keeps a reference to this row's time view on the item so the message tap handler can
            // show or hide it directly, without notifyItemChanged.
            currentItem.tvTime = tvTime
            if (groupChat) {
                binding.tvUsername.text = currentItem.frUsername
                binding.ivIndexPhoto.visibility = View.VISIBLE
                binding.tvUsername.visibility = View.VISIBLE
                loadProfilePic(currentItem.frIndexPhoto)
                // Bubbles are narrower in group chats, where the avatar and username take space;
                // the other branch uses 85%.
                val cl = binding.layoutMessageReceived
                val params = cl.layoutParams as ConstraintLayout.LayoutParams
                params.matchConstraintPercentWidth = 0.75f
                cl.layoutParams = params
                binding.ivIndexPhoto.isClickable = true
                binding.ivIndexPhoto.setOnLongClickListener {
                    if (!currentItem.sendingFailed) {
                        iEnoteThreadAdapter.displayReactionView(currentItem, layoutMessage, binding.layoutAudio, binding.cardPhotos)
                    }
                    true
                }
                binding.ivIndexPhoto.setOnClickListener {
                    if (iEnoteThreadAdapter.isReactionViewVisible) {
                        iEnoteThreadAdapter.hideReactionView()
                        return@setOnClickListener
                    }
                    iEnoteThreadAdapter.indexPhotoClicked(currentItem)
                }
                // Rows are dimmed to 30% when statusId is 0 or the sender is muted; a banned user
                // dims the whole row, and muting also dims the avatar.
                if (currentItem.statusId == 0 || currentItem.frMuted) {
                    binding.layoutPhotos.alpha = 0.3f
                    binding.layoutMessageReceived.alpha = 0.3f
                } else {
                    binding.layoutPhotos.alpha = 1f
                    binding.layoutMessageReceived.alpha = 1f
                }
                if (currentItem.userBanned) binding.layoutReceived.alpha = 0.3f else binding.layoutReceived.alpha = 1f
                if (currentItem.frMuted) binding.ivIndexPhoto.alpha = 0.3f else binding.ivIndexPhoto.alpha = 1f
            } else {
                binding.ivIndexPhoto.visibility = View.GONE
                binding.tvUsername.visibility = View.GONE
                val cl = binding.layoutMessageReceived
                val params = cl.layoutParams as ConstraintLayout.LayoutParams
                params.matchConstraintPercentWidth = 0.85f
                cl.layoutParams = params
            }
            // The time is shown when toggled on, when the type always shows it, or when the row
            // carries a url.
            if (currentItem.showSubDate || displayTime(currentItem.msgType) || currentItem.url.isNotEmpty()) {
                tvTime.visibility = View.VISIBLE
            } else {
                tvTime.visibility = View.GONE
            }
            // rawDate is read as UTC, while the output formats use the device zone and locale. For
            // example, 14:30 UTC on a device at UTC+2 shows "16:30", or "4:30 PM" in 12-hour mode.
            // "kk" counts hours 1 to 24, so a time just after midnight shows as 24:05. If
            // formatter fails, formatter1 is tried, and the time is left empty if both fail.
            try {
                formatter!!.timeZone = TimeZone.getTimeZone("UTC")
                tvTime.text = if (android.text.format.DateFormat.is24HourFormat(context)) {
                    val newFormat = SimpleDateFormat("kk:mm")
                    val date = formatter!!.parse(currentItem.rawDate)
                    newFormat.format(date)
                } else {
                    val newFormat = SimpleDateFormat("h:mm a")
                    val date = formatter!!.parse(currentItem.rawDate)
                    newFormat.format(date)
                }
            } catch (e: ParseException) {
                try {
                    formatter1!!.timeZone = TimeZone.getTimeZone("UTC")
                    tvTime.text = if (android.text.format.DateFormat.is24HourFormat(context)) {
                        val newFormat = SimpleDateFormat("kk:mm")
                        val date = formatter1!!.parse(currentItem.rawDate)
                        newFormat.format(date)
                    } else {
                        val newFormat = SimpleDateFormat("h:mm a")
                        val date = formatter1!!.parse(currentItem.rawDate)
                        newFormat.format(date)
                    }
                } catch (e: ParseException) {
                    tvTime.text = ""
                }
            }
            // Types 13 and 14 get an info chip that opens a help page. The 8dp padding separates
            // the time from the chip and is reset to 0 otherwise, because holders are reused.
            if (currentItem.msgType == 13 || currentItem.msgType == 14) {
                binding.chipInfo.visibility = View.VISIBLE
                binding.chipInfo.text = when (currentItem.msgType) {
                    13 -> {
                        getLocalizedString(context, R.string.blast_info_1)
                    }
                    else -> {
                        getLocalizedString(context, R.string.blast_info_2)
                    }
                }
                binding.tvTime.setPadding(dpToPx(8), 0, 0, 0)
                binding.chipInfo.isClickable = true
                binding.chipInfo.setOnClickListener {
                    if (iEnoteThreadAdapter.isReactionViewVisible) {
                        iEnoteThreadAdapter.hideReactionView()
                        return@setOnClickListener
                    }
                    val url = when (currentItem.msgType) {
                        13 -> {
                            "https://support.app.example/servicedesk/customer/kb/view/1559265281"
                        }
                        else -> {
                            "https://support.app.example/servicedesk/customer/kb/view/1559330818"
                        }
                    }
                    iEnoteThreadAdapter.displayUrl(url, false)
                }
            } else {
                binding.chipInfo.visibility = View.GONE
                binding.tvTime.setPadding(0, 0, 0, 0)
            }
            // Type 14 uses its own tint, and the group owner's messages use another. The audio
            // bubble below follows the same rule.
            binding.layoutMessage.backgroundTintList = if (currentItem.msgType == 14) {
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.chatLeftBg2))
            } else {
                if (groupChat && currentItem.frMemberId == iEnoteThreadAdapter.groupOwnerMemberId) {
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.groupOwnerBg))
                } else {
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.chatLeftBg))
                }
            }
            binding.layoutAudio.backgroundTintList = if (currentItem.msgType == 14) {
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.chatLeftBg2))
            } else {
                if (groupChat && currentItem.frMemberId == iEnoteThreadAdapter.groupOwnerMemberId) {
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.groupOwnerBg))
                } else {
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.chatLeftBg))
                }
            }
            // Width 0 means match constraints; it is reset on every bind because the type 17 path
            // sets a fixed pixel size.
            val cl2 = binding.layoutPhotos
            var paramsCL2 = cl2.layoutParams as ConstraintLayout.LayoutParams
            paramsCL2.width = 0
            paramsCL2.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
            cl2.layoutParams = paramsCL2

            if (currentItem.photos == null) {
                recyclerPhotos.visibility = View.GONE
                val paramsRecy = recyclerPhotos.layoutParams as ConstraintLayout.LayoutParams
                paramsRecy.topMargin = 0
                recyclerPhotos.layoutParams = paramsRecy
            } else {
                // Twelve spans divide evenly into rows of one, two or three. For types 5, 8 and 9:
                // 1 photo takes 12 spans (full width), 2 take 6 each, 3 take 4 each, 5 or 6 take 6
                // each (two per row, e.g. 5 photos give rows of 2, 2 and 1), and 4 or 7 and more
                // take 4 each (e.g. 4 photos give 3 then 1). Every other type always uses 4.
                val layoutManager = NpaGridLayoutManager(context, 12)
                layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        when (currentItem.msgType) {
                            5 -> {
                                return when (currentItem.photos!!.size) {
                                    1 -> {
                                        12
                                    }
                                    2 -> {
                                        6
                                    }
                                    3 -> {
                                        4
                                    }
                                    5, 6 -> {
                                        6
                                    }
                                    else -> {
                                        4
                                    }
                                }
                            }
                            8, 9 -> {
                                return when (currentItem.photos!!.size) {
                                    1 -> {
                                        12
                                    }
                                    2 -> {
                                        6
                                    }
                                    3 -> {
                                        4
                                    }
                                    5, 6 -> {
                                        6
                                    }
                                    else -> {
                                        4
                                    }
                                }
                            }
                        }
                        return 4
                    }
                }
                recyclerPhotos.layoutManager = layoutManager
                // Every tap first closes an open reaction view and stops; isSingle is true only
                // for exactly one photo.
                recyclerPhotos.setAdapter(BroadcastPreviewAdapter(context, currentItem.photos!!, object : IBroadcastPreviewAdapter {
                    override fun photoClicked(mediumUrl: String?, fullSizeUrl: String?, filename: String?) {
                        if (iEnoteThreadAdapter.isReactionViewVisible) {
                            iEnoteThreadAdapter.hideReactionView()
                            return
                        }
                        iEnoteThreadAdapter.imageClicked(mediumUrl, fullSizeUrl, filename)
                    }
                    override fun videoClicked(videoUrl: String?) {
                        if (iEnoteThreadAdapter.isReactionViewVisible) {
                            iEnoteThreadAdapter.hideReactionView()
                            return
                        }
                        iEnoteThreadAdapter.videoClicked(videoUrl)
                    }
                    override fun isSingle(): Boolean {
                        return currentItem.photos!!.size == 1
                    }
                    override fun isSelectMode(): Boolean {
                        return false
                    }
                    override fun isFromSelectProfile(): Boolean {
                        return false
                    }
                    override fun isOpenedEnote(): Boolean {
                        return true
                    }
                    override fun isGroupEnote(): Boolean {
                        return false
                    }
                    override fun getMsgType(): Int {
                        return currentItem.msgType
                    }
                }, currentItem.msgType))
                recyclerPhotos.visibility = View.VISIBLE
                val paramsCard = binding.cardPhotos.layoutParams as ConstraintLayout.LayoutParams
                // Adds 14dp above the photo card when the message has reactions.
                paramsCard.topMargin = if (enoteThreadItem.reactTotal > 0) dpToPx(14) else dpToPx(0)
                binding.cardPhotos.layoutParams = paramsCard
                if (currentItem.media == null && currentItem.sendingImage?.scaledImageArray == null
                        && currentItem.photos == null) {
                    binding.layoutPhotos.visibility = View.GONE
                } else {
                    // Audio messages hide the photo layout; their content lives in layoutAudio.
                    if (currentItem.msgType == 5) {
                        binding.layoutPhotos.visibility = View.GONE
                    } else {
                        binding.layoutPhotos.visibility = View.VISIBLE
                    }
                }
            }
            // This is the single-media path: a known type other than audio that has server media,
            // local image bytes, or is type 15. Only type 15 shows the timer.
            if (Globals.MSG_TYPES.contains(currentItem.msgType) && currentItem.msgType != 5
                    && (currentItem.media != null || currentItem.sendingImage?.scaledImageArray != null
                    || currentItem.msgType == 15)) {
                binding.ivTimer.visibility = if (currentItem.msgType == 15) View.VISIBLE else View.GONE
                if (currentItem.msgType == 17) {
                    ivAdPhoto.visibility = View.GONE
                    ivAnimatedPhoto.visibility = View.VISIBLE
                } else {
                    ivAdPhoto.visibility = View.VISIBLE
                    ivAnimatedPhoto.visibility = View.GONE
                }
                val paramsCard = binding.cardPhotos.layoutParams as ConstraintLayout.LayoutParams
                paramsCard.topMargin = if (enoteThreadItem.reactTotal > 0) dpToPx(14) else dpToPx(0)
                binding.cardPhotos.layoutParams = paramsCard
                // Type 15 always shows the static blurred drawable and never loads the real image.
                if (currentItem.msgType == 15) {
                    ivAdPhoto.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.blurred_photo))
                }
                else if (currentItem.enoteId > 0 && currentItem.msgType != 3
                        || currentItem.sendingImage?.scaledImageArray == null) {
                    val jImg = currentItem.media!![0]
                    val photoUrl: String
                    // groupId above 0 selects the group media path.
                    photoUrl = if (currentItem.groupId > 0) {
                        "https://cdn.app.example/media/prot/groups_photo/" + jImg.filename
                    } else {
                        "https://cdn.app.example/media/prot/enotes/" + jImg.filename
                    }
                    if (currentItem.msgType == 17) {
                        // The media token is sent as a Bearer Authorization header on every Glide
                        // fetch of this URL.
                        val glideUrl = GlideUrl(photoUrl) { mapOf("Authorization" to "Bearer ${jImg.token}") }
                        ivAnimatedPhoto.visibility = View.VISIBLE
                        ivAdPhoto.setImageDrawable(null)
                        ivAdPhoto.visibility = View.GONE
                        // Must run before width and height are read below, because it sets the
                        // media dimensions used to size the view.
                        currentItem.updateAnimatedImageDimensions(iEnoteThreadAdapter.parentWidth)
                        val widthPx = currentItem.media!![0].width.toInt()
                        val heightPx = currentItem.media!![0].height.toInt()
                        var paramsIAnim = ivAnimatedPhoto.layoutParams as ConstraintLayout.LayoutParams
                        paramsIAnim.width = widthPx
                        paramsIAnim.height = heightPx
                        ivAnimatedPhoto.layoutParams = paramsIAnim
                        val cl = binding.layoutPhotos
                        var paramsCL = cl.layoutParams as ConstraintLayout.LayoutParams
                        paramsCL.width = widthPx
                        // With reactions, the container is 22dp taller than the image. For
                        // example, a 300x200 px image in a 300 px wide container gets a height of
                        // 200 px plus 22dp.
                        paramsCL.height = if (enoteThreadItem.reactTotal > 0) heightPx + dpToPx(22) else heightPx
                        cl.layoutParams = paramsCL
                        val requestOptions = RequestOptions()
                                .placeholder(R.drawable.no_photo_52)
                                .error(R.drawable.no_photo_52).override(widthPx, heightPx)
                        // override() makes Glide decode at the on-screen size rather than the
                        // source size.
                        Glide.with(context).load(glideUrl).apply(requestOptions)
                                .into(ivAnimatedPhoto)
                    } else {
                        ivAnimatedPhoto.visibility = View.GONE
                        ivAnimatedPhoto.setImageDrawable(null)
                        ivAdPhoto.visibility = View.VISIBLE
                        val imageLoader = BiggerCitySingleton.getInstance(context).imageLoader
                        // Two requests go to the same URL. This one shows no_photo_lg while
                        // loading and on error, and the second one swaps in a rounded copy when a
                        // bitmap arrives. Its errors are ignored, so the placeholder stays.
                        imageLoader.get(photoUrl, jImg.token, ImageLoader.getImageListener(ivAdPhoto, R.drawable.no_photo_lg, R.drawable.no_photo_lg))
                        imageLoader.get(photoUrl, jImg.token, object : ImageLoader.ImageListener {
                            override fun onResponse(response: ImageLoader.ImageContainer, isImmediate: Boolean) {
                                val photo = response.bitmap
                                if (photo != null) {
                                    ivAdPhoto.setImageBitmap(Utilities.getRoundedCornerBitmap(photo, 14))
                                }
                            }

                            override fun onErrorResponse(error: VolleyError?) {}
                        })
                    }
                } else {
                    val photo = BitmapFactory.decodeByteArray(currentItem.sendingImage!!.scaledImageArray, 0, currentItem.sendingImage!!.scaledImageArray!!.size)
                    // For account status -3 the local image is shown blurred, whichever of the two
                    // views it goes into.
                    if (iEnoteThreadAdapter.accountStatusId == -3) {
                        if (currentItem.msgType == 17) {
                            ivAnimatedPhoto.setImageBitmap(fastblur(photo, 0.4f, 1))
                        } else {
                            ivAdPhoto.setImageBitmap(fastblur(photo, 0.4f, 1))
                        }
                    } else if (currentItem.msgType == 15) {
                        ivAdPhoto.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.blurred_photo))
                    } else {
                        if (currentItem.msgType == 17) {
                            ivAnimatedPhoto.visibility = View.VISIBLE
                            ivAdPhoto.setImageDrawable(null)
                            ivAdPhoto.visibility = View.GONE
                            currentItem.updateAnimatedImageDimensions(iEnoteThreadAdapter.parentWidth)
                            // Local sends take their size from sendingImage in dp, while the
                            // server path uses the media size in px.
                            val widthPx = dpToPx(currentItem.sendingImage!!.imageWidth)
                            val heightPx = dpToPx(currentItem.sendingImage!!.imageHeight)
                            val paramsIAnim = ivAnimatedPhoto.layoutParams as ConstraintLayout.LayoutParams
                            paramsIAnim.width = widthPx
                            paramsIAnim.height = heightPx
                            ivAnimatedPhoto.layoutParams = paramsIAnim
                            val cl = binding.layoutPhotos
                            val paramsCL = cl.layoutParams as ConstraintLayout.LayoutParams
                            paramsCL.width = widthPx
                            paramsCL.height = if (enoteThreadItem.reactTotal > 0) heightPx + dpToPx(22) else heightPx
                            cl.layoutParams = paramsCL
                            ivAnimatedPhoto.setImageBitmap(photo)
                        } else {
                            ivAnimatedPhoto.visibility = View.GONE
                            ivAnimatedPhoto.setImageDrawable(null)
                            ivAdPhoto.visibility = View.VISIBLE
                            ivAdPhoto.setImageBitmap(photo)
                        }
                    }
                }
                ivAdPhoto.clipToOutline = true
                ivAdPhoto.background = ContextCompat.getDrawable(context, R.drawable.background_photo_round_all)
                ivAdPhoto.isClickable = true
                ivAnimatedPhoto.clipToOutline = true
                ivAnimatedPhoto.background = ContextCompat.getDrawable(context, R.drawable.background_photo_round_all)
                ivAnimatedPhoto.isClickable = false
                // Rows without a server id use sendingTime as their identity, which is the same
                // scheme the tag lookup in the message tap relies on.
                if (currentItem.enoteId > 0) {
                    ivAdPhoto.tag = currentItem.enoteId
                } else {
                    ivAdPhoto.tag = currentItem.sendingTime
                }
                // Media taps and long presses are only wired when the account status is not -3.
                if (iEnoteThreadAdapter.accountStatusId != -3) {
                    var url: String? = null
                    if (currentItem.url.isNotEmpty()) {
                        url = currentItem.url
                    } else if (currentItem.media != null && currentItem.media!!.isNotEmpty()) {
                        val jImg = currentItem.media!![0]
                        url = jImg.url
                    }
                    ivAdPhoto.setOnLongClickListener {
                        if (!currentItem.sendingFailed) {
                            iEnoteThreadAdapter.displayReactionView(currentItem, layoutMessage, binding.layoutAudio, binding.cardPhotos)
                        }
                        true
                    }
                    // The literal string "null" counts as no URL, just like an empty one.
                    if (url != null && url.isNotEmpty() && url != "null") {
                        val targetUrl: String = url
                        ivAdPhoto.setOnClickListener {
                            if (iEnoteThreadAdapter.isReactionViewVisible) {
                                iEnoteThreadAdapter.hideReactionView()
                                return@setOnClickListener
                            }
                            mediaClicked(targetUrl)
                        }
                    } else {
                        tvMessage.isClickable = false
                        ivAdPhoto.setOnClickListener {
                            // A failed send offers a resend before the reaction view check, so a
                            // tap on a failed photo never just dismisses the reaction view.
                            if (currentItem.sendingFailed) {
                                iEnoteThreadAdapter.displayResendMessageAlert(currentItem, position)
                                return@setOnClickListener
                            }
                            if (iEnoteThreadAdapter.isReactionViewVisible) {
                                iEnoteThreadAdapter.hideReactionView()
                                return@setOnClickListener
                            }
                            iEnoteThreadAdapter.imageClicked(currentItem.media!![0].imageUrl, currentItem.media!![0].imageUrl, "")
                        }
                    }
                }
            } else {
                if (currentItem.msgType == 5) {
                    binding.ivTimer.visibility = View.GONE
                    ivAdPhoto.visibility = View.GONE
                    val paramsCard = ivAdPhoto.layoutParams as ConstraintLayout.LayoutParams
                    paramsCard.topMargin = 0
                    ivAdPhoto.layoutParams = paramsCard
                    layoutAudio.visibility = View.VISIBLE
                    // A null or empty sample means the waveform is not ready, so the spinner
                    // shows; only a non-empty sample shows the waveform.
                    if (binding.waveformSeekBar.sample != null && binding.waveformSeekBar.sample!!.isEmpty()) {
                        binding.pbLoadingAudio.visibility = View.VISIBLE
                        binding.layoutAudioFailed.visibility = View.INVISIBLE
                        binding.layoutWaveform.visibility = View.INVISIBLE
                    } else if (binding.waveformSeekBar.sample != null && binding.waveformSeekBar.sample!!.isNotEmpty()) {
                        binding.pbLoadingAudio.visibility = View.INVISIBLE
                        binding.layoutAudioFailed.visibility = View.INVISIBLE
                        binding.layoutWaveform.visibility = View.VISIBLE
                    } else {
                        binding.pbLoadingAudio.visibility = View.VISIBLE
                        binding.layoutAudioFailed.visibility = View.INVISIBLE
                        binding.layoutWaveform.visibility = View.INVISIBLE
                    }
                    binding.waveformSeekBar.onProgressChanged = object : SeekBarOnProgressChanged {
                        override fun onProgressChanged(waveformSeekBar: WaveformSeekBar, progress: Float, fromUser: Boolean) {
                            // Remember where the user dragged the waveform to
                            if (fromUser && currentItem.media != null && currentItem.media!!.isNotEmpty()) {
                                currentItem.media!![0].audioProgress = progress
                            }
                        }
                    }
                    binding.ivPlayPause.isClickable = true
                    binding.ivPlayPause.setOnLongClickListener {
                        if (!currentItem.sendingFailed) {
                            iEnoteThreadAdapter.displayReactionView(currentItem, layoutMessage, binding.layoutAudio, binding.cardPhotos)
                        }
                        true
                    }
                    binding.ivPlayPause.setOnClickListener {
                        if (iEnoteThreadAdapter.isReactionViewVisible) {
                            iEnoteThreadAdapter.hideReactionView()
                            return@setOnClickListener
                        }
                        if (currentItem.media != null && currentItem.media!!.isNotEmpty()) {
                            // A failed send has no server copy, so it plays the local file;
                            // otherwise it streams from the group or direct audio path. The token
                            // and last dragged position are passed so playback resumes where the
                            // user left it.
                            if (currentItem.sendingFailed && currentItem.media != null && currentItem.media!!.isNotEmpty()) {
                                val jImg = currentItem.media!![0]
                                iEnoteThreadAdapter.playPauseClicked(jImg.filePath, jImg.token,
                                        jImg.audioProgress)
                                updateAudioPlayPause(jImg.filePath, false)
                            } else {
                                val jImg = currentItem.media!![0]
                                val audioUrl: String
                                audioUrl = if (currentItem.groupId > 0) {
                                    "https://cdn.app.example/media/prot/groups_audio/" + jImg.filename
                                } else {
                                    "https://cdn.app.example/media/prot/enotes_audio/" + jImg.filename
                                }
                                iEnoteThreadAdapter.playPauseClicked(audioUrl, jImg.token,
                                        jImg.audioProgress)
                                updateAudioPlayPause(audioUrl, false)
                            }
                        }
                    }
                    // The waveform is drawn only when a duration is known and a local file exists;
                    // otherwise the audio is cached first.
                    if (currentItem.media != null && currentItem.media!!.isNotEmpty() && currentItem.media!![0].mediaDuration != 0f
                            && currentItem.media!![0].filePath.isNotEmpty()) {
                        updateWaveformViews(currentItem)
                    } else if (currentItem.media != null && currentItem.media!!.isNotEmpty()) {
                        cacheAudioFile(currentItem)
                    }
                } else {
                    layoutAudio.visibility = View.GONE
                    binding.ivTimer.visibility = View.GONE
                    ivAdPhoto.visibility = View.GONE
                    val paramsCard = ivAdPhoto.layoutParams as ConstraintLayout.LayoutParams
                    paramsCard.topMargin = 0
                    ivAdPhoto.layoutParams = paramsCard
                }
            }
            if (mData[position].enoteId > 0) {
                tvMessage.tag = mData[position].enoteId
            } else {
                tvMessage.tag = mData[position].sendingTime
            }
            if (iEnoteThreadAdapter.accountStatusId != -3) {
                tvMessage.isClickable = true
                tvMessage.setOnClickListener { v: View ->
                    if (iEnoteThreadAdapter.isReactionViewVisible) {
                        iEnoteThreadAdapter.hideReactionView()
                        return@setOnClickListener
                    }
                    if (mData[position].url.isNotEmpty()) {
                        if (iEnoteThreadAdapter.accountStatusId != -3) {
                            mediaClicked(mData[position].url)
                        }
                    } else {
                        try {
                            for (i in mData.indices) {
                                // The tag holds either an enoteId or a sendingTime, so both fields
                                // are compared against it; a null tag becomes false, which never
                                // equals an id, and the first matching row wins.
                                if (mData[i].enoteId == (v.tag ?: false) || mData[i].sendingTime == v.tag) {
                                    // Rows that already have a server id toggle their time through
                                    // the TextView stored on the item at bind time, without a
                                    // rebind; rows without an id only react when their send
                                    // failed, and then offer a resend for the index found here.
                                    if (mData[i].enoteId > 0) {
                                        mData[i].showSubDate = !mData[i].showSubDate
                                        if (mData[i].tvTime != null) {
                                            if (mData[i].showSubDate) mData[i].tvTime!!.visibility = View.VISIBLE else mData[i].tvTime!!.visibility = View.GONE
                                        }
                                    } else {
                                        if (mData[i].sendingFailed) {
                                            val selectedData = mData[i]
                                            iEnoteThreadAdapter.displayResendMessageAlert(selectedData, i)
                                        }
                                    }
                                    break
                                }
                            }
                        } catch (ignored: IndexOutOfBoundsException) {
                        }
                    }
                }
                if (currentItem.msgType != 0 && currentItem.msgType != 8 && currentItem.msgType != 9 && currentItem.msgType != 10 && currentItem.msgType != 11
                        && currentItem.msgType != 14 && currentItem.msgType != 13) {
                    if (currentItem.msgType == 2 && currentItem.message.isNotEmpty()) {
                        if (currentItem.message == "null") {
                        }
                    }
                }
            }
            // One to three emoji and nothing else are shown large without a bubble. The raw
            // message is checked here, and types without a fixed text check the formatted message
            // again below.
            var containsOnlyEmoji = false
            if (Utilities.containsOnlyEmoji(currentItem.message)) {
                val emojiCount = Utilities.getEmojiCount(currentItem.message)
                if (emojiCount in 1..3) containsOnlyEmoji = true
            }
            var message = getMessageWithUrl(currentItem, false)
            when (currentItem.msgType) {
                1 -> {
                    message = getLocalizedString(context, R.string.and_my_profile_unlocked).format("\uD83D\uDD13")
                }
                8 -> {
                    // For types 8 to 11, the text depends on whether memberId differs from
                    // frMemberId.
                    message = if (currentItem.memberId != currentItem.frMemberId) getLocalizedString(context, R.string.and_msg_type_l_8) else getLocalizedString(context, R.string.and_msg_type_r_8)
                }
                9 -> {
                    message = if (currentItem.memberId != currentItem.frMemberId) getLocalizedString(context, R.string.and_msg_type_l_9) else getLocalizedString(context, R.string.and_msg_type_r_9)
                }
                10 -> {
                    message = if (currentItem.memberId != currentItem.frMemberId) getLocalizedString(context, R.string.and_msg_type_l_10) else getLocalizedString(context, R.string.and_msg_type_r_10)
                }
                11 -> {
                    message = if (currentItem.memberId != currentItem.frMemberId) getLocalizedString(context, R.string.and_msg_type_l_11) else getLocalizedString(context, R.string.and_msg_type_r_11)
                }
                4 -> {
                    try {
                        var versionCode = 0L
                        // longVersionCode exists from API 28; older releases only have the int
                        // versionCode.
                        versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
                        } else {
                            context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toLong()
                        }
                        // Below version 1000, video messages are replaced by an upgrade prompt
                        // that opens the store listing. If the package lookup fails, the message
                        // is left unchanged.
                        if (versionCode < 1000) {
                            tvMessage.visibility = View.VISIBLE
                            tvMessage.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                            message = getLocalizedString(context, R.string.upgrade_for_video)
                            tvMessage.setOnClickListener { v ->
                                if (iEnoteThreadAdapter.isReactionViewVisible) {
                                    iEnoteThreadAdapter.hideReactionView()
                                    return@setOnClickListener
                                }
                                openInGooglePlay(context)
                            }
                        }
                    } catch (ignored: PackageManager.NameNotFoundException) {
                    }
                }
                else -> {
                    if (Utilities.containsOnlyEmoji(message)) {
                        val emojiCount = Utilities.getEmojiCount(message)
                        if (emojiCount in 1..3) containsOnlyEmoji = true
                    }
                }
            }
            // Empty messages never reach HtmlCompat.
            if (message.isNotEmpty()) {
                tvMessage.visibility = View.VISIBLE
                // Legacy mode turns each paragraph into a double line break, matching how the HTML
                // was built.
                tvMessage.text = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY)
            } else {
                // An empty text for a known type hides the view; a type outside MSG_TYPES gets an
                // update-app prompt instead.
                if (Globals.MSG_TYPES.contains(currentItem.msgType)) {
                    tvMessage.visibility = View.GONE
                } else {
                    tvMessage.visibility = View.VISIBLE
                    tvMessage.text = getLocalizedString(context, R.string.messages_update_app)
                    tvMessage.isClickable = false
                    tvMessage.setOnClickListener { v ->
                        if (iEnoteThreadAdapter.isReactionViewVisible) {
                            iEnoteThreadAdapter.hideReactionView()
                            return@setOnClickListener
                        }
                        openInGooglePlay(context)
                    }
                }
            }
            if (containsOnlyEmoji) {
                layoutMessage.visibility = View.VISIBLE
                tvMessage.textSize = 46f
                layoutMessage.setBackgroundResource(0)
                layoutMessage.invalidate()
                binding.layoutMessageReceived.visibility = View.VISIBLE
                val clParams = binding.layoutInfo.layoutParams as ConstraintLayout.LayoutParams
                clParams.setMargins(clParams.leftMargin, 0, clParams.rightMargin, clParams.bottomMargin)
                val paramsTV = layoutMessage.layoutParams as ConstraintLayout.LayoutParams
                paramsTV.topMargin = if (enoteThreadItem.reactTotal > 0) dpToPx(4) else dpToPx(0)
                layoutMessage.layoutParams = paramsTV
            } else if (currentItem.msgType == 5) {
                layoutAudio.visibility = View.VISIBLE
                layoutMessage.visibility = View.GONE
                binding.layoutMessageReceived.visibility = View.VISIBLE
                val clParams = binding.layoutInfo.layoutParams as ConstraintLayout.LayoutParams
                clParams.setMargins(clParams.leftMargin, 0, clParams.rightMargin, clParams.bottomMargin)
                val paramsTV = layoutMessage.layoutParams as ConstraintLayout.LayoutParams
                paramsTV.topMargin = if (enoteThreadItem.reactTotal > 0) dpToPx(8) else dpToPx(0)
                layoutMessage.layoutParams = paramsTV
            } else {
                tvMessage.textSize = 16f
                layoutMessage.visibility = View.VISIBLE
                layoutMessage.invalidate()
                // Media-only rows drop the bubble. This applies to types in MSG_TYPES other than 1
                // and 8 to 11 whose text is empty, equals the url, is type 15, or equals the first
                // media url. The -6dp margin then pulls the info line up under the media.
                if (Globals.MSG_TYPES.contains(currentItem.msgType) && currentItem.msgType != 1 && currentItem.msgType != 8
                        && currentItem.msgType != 9 && currentItem.msgType != 10 && currentItem.msgType != 11
                        && (currentItem.message.isEmpty() || currentItem.message == currentItem.url || currentItem.msgType == 15
                        || (currentItem.media != null && currentItem.media!!.isNotEmpty()) && (currentItem.message.isEmpty() || currentItem.message == currentItem.media!![0].url))) {
                    layoutMessage.setBackgroundResource(0)
                    binding.layoutMessageReceived.visibility = View.GONE
                    val clParams = binding.layoutInfo.layoutParams as ConstraintLayout.LayoutParams
                    clParams.setMargins(clParams.leftMargin, dpToPx(-6), clParams.rightMargin, clParams.bottomMargin)
                } else {
                    layoutMessage.setBackgroundResource(R.drawable.bubble_receive)
                    binding.layoutMessageReceived.visibility = View.VISIBLE
                    val clParams = binding.layoutInfo.layoutParams as ConstraintLayout.LayoutParams
                    if (currentItem.msgType == 13 || currentItem.msgType == 14) {
                        clParams.setMargins(clParams.leftMargin, dpToPx(-4), clParams.rightMargin, clParams.bottomMargin)
                    }
                    else {
                        clParams.setMargins(clParams.leftMargin, 0, clParams.rightMargin, clParams.bottomMargin)
                    }
                }
                val paramsTV = layoutMessage.layoutParams as ConstraintLayout.LayoutParams
                paramsTV.topMargin = if (enoteThreadItem.reactTotal > 0) dpToPx(8) else dpToPx(0)
                layoutMessage.layoutParams = paramsTV
            }
            // BlurMaskFilter is not drawn on hardware-accelerated views, so this view switches to
            // a software layer. The radius equals the text size in px: 16sp at density 2 gives a
            // 32 px blur.
            if (iEnoteThreadAdapter.accountStatusId == -3) {
                tvMessage.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                val radius = tvMessage.textSize / 1
                val filter: MaskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
                tvMessage.paint.maskFilter = filter
            }
            if (currentItem.url.isNotEmpty()) {
                tvMessage.isClickable = true
                tvMessage.setOnClickListener { v ->
                    if (iEnoteThreadAdapter.isReactionViewVisible) {
                        iEnoteThreadAdapter.hideReactionView()
                        return@setOnClickListener
                    }
                    if (iEnoteThreadAdapter.accountStatusId != -3) {
                        mediaClicked(currentItem.url)
                    }
                }
            } else if (Globals.MSG_TYPES.contains(currentItem.msgType)) {
                tvMessage.isClickable = false
            }
            if (iEnoteThreadAdapter.accountStatusId != -3) {
                tvMessage.setOnLongClickListener {
                    if (!currentItem.sendingFailed) {
                        iEnoteThreadAdapter.displayReactionView(currentItem, layoutMessage, binding.layoutAudio, binding.cardPhotos)
                    }
                    true
                }
                binding.ivIndexPhoto.setOnCreateContextMenuListener { menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo? -> }
            }
        }

    }
}
