package com.velsavo.BiggerCity.adapters

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.os.Build
import android.view.View
import android.view.ViewGroup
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
import com.velsavo.BiggerCity.databinding.EnoteMessageSentBinding
import com.velsavo.BiggerCity.enotes.EnoteThreadItem
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.NpaGridLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.masoudss.lib.SeekBarOnProgressChanged
import com.masoudss.lib.WaveformSeekBar
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

/**
 * Common base so the adapter can return different row holders.
 */
open inner class ThreadViewHolder (itemView: View): RecyclerView.ViewHolder(itemView) {
    // this is just a base class.... constructors take care of assoc views
}

/**
 * Holder for messages sent by the user, bound through EnoteMessageSentBinding.
 */
inner class MessageSentViewHolder(itemView: View, binding: EnoteMessageSentBinding): ThreadViewHolder(itemView) {
    private lateinit var tvMessage:TextView
    private lateinit var tvTime:TextView
    private lateinit var recyclerPhotos: RecyclerView
    private lateinit var ivAnimatedPhoto: ImageView
    private var memberId:Int = 0
    lateinit var layoutMessage: ConstraintLayout
    lateinit var ivAdPhoto: ImageView
    private lateinit var layoutAudio: ConstraintLayout
    private lateinit var enoteThreadItem: EnoteThreadItem
    private val binding = binding

    fun setData(currentItem: EnoteThreadItem, position:Int) {
       enoteThreadItem = currentItem
       memberId = enoteThreadItem.frMemberId
       // The row's time view is stored on the item so the message tap handler below can flip its
       // visibility directly, without rebinding the row.
       enoteThreadItem.tvTime = tvTime

       // The first-unseen divider is shown only in group chats.
       if (enoteThreadItem.firstUnseen && groupChat) {
           binding.layoutUnread.visibility = View.VISIBLE
       } else {
           binding.layoutUnread.visibility = View.GONE
       }

       if (enoteThreadItem.listDate) {
           binding.layoutDate.visibility = View.VISIBLE
           val now:Date = Date()
           val cal1:Calendar = GregorianCalendar()
           cal1.time = now
           val currentYear = cal1.get(Calendar.YEAR)

           val cal2:Calendar = GregorianCalendar()
           // A null subDate falls back to the epoch, which is never the current year, so such rows
           // take the with-year format.
           cal2.time = enoteThreadItem.subDate ?: Date(0)
           val subYear = cal2.get(Calendar.YEAR)


           try {
               if (currentYear == subYear) {
                   binding.tvDate.text = formatDate.format(enoteThreadItem.subDate ?: Date(0))
               } else {
                   binding.tvDate.text = formatDateWithYear.format(enoteThreadItem.subDate ?: Date(0))
               }
           } catch (e:NullPointerException) {
               binding.tvDate.text = ""
           }
       } else {
           binding.layoutDate.visibility = View.GONE
       }

        this@EnoteThreadAdapter.updateReactionDetail(enoteThreadItem, binding.layoutReactionDetails)

       // A value of 0 or more is a pending incoming reaction, and -1 means none. All four images
       // get the icon whose id matches. If none matches, the images keep their current icon but
       // still animate.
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
           this@EnoteThreadAdapter.animateReactionViews(binding.reactionImage1)
           this@EnoteThreadAdapter.animateReactionViews(binding.reactionImage2)
           this@EnoteThreadAdapter.animateReactionViews(binding.reactionImage3)
           this@EnoteThreadAdapter.animateReactionViews(binding.reactionImage4)
       }
       // The reaction is cleared on both the bound item and the list entry, so the next bind of
       // this row does not replay the animation.
       enoteThreadItem.incomingReact = -1
       mData[position].incomingReact = -1



        // Dimming applies to group messages only. statusId 0 or muted drops photos and bubble to
        // 30% alpha, and a banned user dims the whole sent block.
        if (currentItem.groupId > 0) {
            if (currentItem.statusId == 0 || currentItem.frMuted) {
                binding.layoutPhotos.alpha = .3f
                binding.layoutMessageSent.alpha = .3f
            } else {
                binding.layoutPhotos.alpha = 1f
                binding.layoutMessageSent.alpha = 1f
            }
            if (currentItem.userBanned) {
                binding.layoutSent.alpha = .3f
            } else {
                binding.layoutSent.alpha = 1f
            }
        }

       // A long press opens the reaction picker unless sending failed. Returning true consumes the
       // press so no click follows.
       binding.root.setOnLongClickListener {
            if (currentItem.sendingFailed) {
                return@setOnLongClickListener true
            }
            iEnoteThreadAdapter.displayReactionView(currentItem,layoutMessage,binding.layoutAudio,binding.cardPhotos)
           return@setOnLongClickListener true
       }

       binding.root.setOnClickListener {
            // While the reaction view is showing, any tap only closes it. Every tap handler here
            // follows this rule.
            if(iEnoteThreadAdapter.isReactionViewVisible()) {
                iEnoteThreadAdapter.hideReactionView()
                return@setOnClickListener
            }
           // Tapping toggles the time only for types where displayTime is false. The others always
           // show it.
           if (!displayTime(currentItem.msgType)) {
               currentItem.showSubDate = !currentItem.showSubDate

               notifyItemChanged(position)
           }
        }

        // The time shows when toggled on, when the type always shows it, or when the item carries
        // a url.
        if (currentItem.showSubDate || this@EnoteThreadAdapter.displayTime(currentItem.msgType) || currentItem.url.isNotEmpty()) {
            tvTime.visibility = View.VISIBLE
        } else {
            tvTime.visibility = View.GONE
        }

        try {
            // rawDate is parsed as UTC, while the output formats use the device's default zone, so
            // the shown time is local. In "kk:mm" hours run 1–24, so half past midnight prints as
            // 24:30.
            this@EnoteThreadAdapter.formatter.timeZone = TimeZone.getTimeZone("UTC")
            if (android.text.format.DateFormat.is24HourFormat(this@EnoteThreadAdapter.context)){
                val outputFormat = SimpleDateFormat("kk:mm")
                val date = this@EnoteThreadAdapter.formatter.parse(currentItem.rawDate)

                tvTime.text = outputFormat.format(date)
            } else {
                val outputFormat = SimpleDateFormat("h:mm a")
                val date = this@EnoteThreadAdapter.formatter.parse(currentItem.rawDate)

                tvTime.text = outputFormat.format(date)
            }

        } catch (e:ParseException) {
            // formatter1 is the second accepted layout for rawDate. If neither layout parses it,
            // the time is left blank.
            try {
                this@EnoteThreadAdapter.formatter1.timeZone = TimeZone.getTimeZone("UTC")
                if (android.text.format.DateFormat.is24HourFormat(this@EnoteThreadAdapter.context)){
                    val outputFormat = SimpleDateFormat("kk:mm")
                    val date = this@EnoteThreadAdapter.formatter1.parse(currentItem.rawDate)

                    tvTime.text = outputFormat.format(date)
                } else {
                    val outputFormat = SimpleDateFormat("h:mm a")
                    val date = this@EnoteThreadAdapter.formatter1.parse(currentItem.rawDate)

                    tvTime.text = outputFormat.format(date)
                }
            } catch (e1: ParseException) {
                tvTime.text = ""
            }
        }



        // Types 13 and 14 show an info chip and give tvRead 4dp of right padding. Other types
        // reset it to 0, because rows are recycled.
        if (currentItem.msgType == 13 || currentItem.msgType == 14) {
            binding.chipInfo.visibility = View.VISIBLE
            binding.chipInfo.text = if (currentItem.msgType == 13) Utilities.getLocalizedString(
                context,
                R.string.blast_info_1
            )                               else Utilities.getLocalizedString(context, R.string.blast_info_2)

            binding.tvRead.setPadding(binding.tvRead.paddingLeft,binding.tvRead.paddingTop,
                Utilities.dpToPx(4),binding.tvRead.paddingBottom)

            binding.chipInfo.isClickable = true
            binding.chipInfo.setOnClickListener {
                if(iEnoteThreadAdapter.isReactionViewVisible()) {
                    iEnoteThreadAdapter.hideReactionView()
                    return@setOnClickListener
                }
                var url = if (currentItem.msgType == 13) "https://support.example/servicedesk/customer/kb/view/1559265281" else "https://support.example/servicedesk/customer/kb/view/1559330818"

                iEnoteThreadAdapter.displayUrl(url, false)
            }
        } else {
            binding.chipInfo.visibility = View.GONE
            binding.tvRead.setPadding(binding.tvRead.paddingLeft,binding.tvRead.paddingTop,
                0,binding.tvRead.paddingBottom)
        }

       // Type 14 uses a different bubble tint with black text. All other types use the sent tint
       // with white text.
       if (currentItem.msgType == 14) {
           binding.layoutMessage.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context,
               R.color.chatLeftBg2));
           binding.tvMessage.setTextColor(ContextCompat.getColor(context,
               R.color.black));
       } else {
           binding.layoutMessage.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context,
               R.color.chatRightBg));
           binding.tvMessage.setTextColor(ContextCompat.getColor(context,
               R.color.white));
       }

       // Width 0 (match constraints) and wrap-content height are restored on every bind, because
       // the msgType 17 paths below give layoutPhotos a fixed w×h that a recycled row would
       // otherwise keep.
       val layoutPhotos = binding.layoutPhotos
       var layoutParams = layoutPhotos.layoutParams as ConstraintLayout.LayoutParams
       layoutParams.width = 0
       layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
       layoutPhotos.layoutParams = layoutParams

        if (currentItem.photos != null) {

          // The grid has 12 spans, so each span size sets how many photos fit on a row. 1 photo
          // takes 12 spans (full width). 2 or 4 photos take 6 each (two per row). 3, 5 or 6 take 4
          // each (three per row). Any other count takes 3 each (four per row), so 7 photos lay out
          // as 4 + 3.
          var lm:NpaGridLayoutManager = NpaGridLayoutManager(context, 12).also {
              it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                  override fun getSpanSize(position: Int): Int {
                      return if (currentItem.photos?.size == 1) {
                          12 / 1
                      } else if (currentItem.photos?.size == 2 || currentItem.photos?.size == 4) {
                          12 / 2
                      } else if (currentItem.photos?.size == 3 || currentItem.photos?.size == 5 || currentItem.photos?.size == 6) {
                          12 / 3
                      } else {
                          12 / 4
                      }
                  }
              }
          }

            recyclerPhotos.layoutManager = lm

            // photos was checked non-null just above.
            recyclerPhotos.adapter = BroadcastPreviewAdapter(context, currentItem.photos!!, IBroadcastPreviewAdapter {
                this@EnoteThreadAdapter.iEnoteThreadAdapter.openPhotoViewer(recyclerPhotos, currentItem.photos ?: ArrayList(),
                    it, true, "https://cdn.app.example/media/prot/enotes/", currentItem.enoteId, true)
            })
            recyclerPhotos.visibility = View.VISIBLE
            binding.cardPhotos.layoutParams = (binding.cardPhotos.layoutParams as ConstraintLayout.LayoutParams).also {
                // Photos sit 14dp lower when the message has reactions.
                it.topMargin = if (enoteThreadItem.reactTotal > 0) Utilities.dpToPx(14) else Utilities.dpToPx(0)
            }
            if ((currentItem.media == null && currentItem.sendingImage?.scaledImageArray == null && currentItem.photos == null) || currentItem.msgType == 5) {
                binding.layoutPhotos.visibility = View.GONE
            } else {
                binding.layoutPhotos.visibility = View.VISIBLE
            }
        } else {
            // The photo grid's top margin is reset so a recycled row does not keep it.
            recyclerPhotos.visibility = View.GONE
            recyclerPhotos.layoutParams = (recyclerPhotos.layoutParams as ConstraintLayout.LayoutParams).also {
                it.topMargin = 0
            }
        }






        // The image branch covers known types other than 5 that carry media, pending image bytes,
        // or type 15.
        if ((currentItem.msgType in Globals.MSG_TYPES) && currentItem.msgType != 5 && (currentItem.media != null || currentItem.sendingImage?.scaledImageArray != null || currentItem.msgType == 15 )) {
            layoutAudio.visibility = View.GONE
            // The timer icon is shown only for type 15.
            binding.ivTimer.visibility = if (currentItem.msgType == 15) View.VISIBLE else View.GONE
            ivAdPhoto.visibility = View.VISIBLE
            binding.cardPhotos.layoutParams = (binding.cardPhotos.layoutParams as ConstraintLayout.LayoutParams).also {
                it.topMargin = if (enoteThreadItem.reactTotal > 0) Utilities.dpToPx(14) else Utilities.dpToPx(0)
            }

            // Type 15 always shows the fixed blurred drawable, and no real image is loaded.
            if ((currentItem.msgType == 15)) {
                ivAdPhoto.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.blurred_photo))
            }
            else {
                // if enoteId <= 0, it means that it is a pending send message; data is stored in currentItem.sendingImage
                if (currentItem.enoteId <= 0 || currentItem.msgType == 3) {
                    // decodeByteArray returns null for bytes it cannot decode, and setting a null
                    // bitmap leaves the view empty.
                    if (currentItem.sendingImage?.scaledImageArray != null) {
                        val bitmap =
                            BitmapFactory.decodeByteArray(
                                currentItem.sendingImage?.scaledImageArray,
                                0,
                                currentItem.sendingImage?.scaledImageArray?.size ?: 0
                            )

                        if ((currentItem.msgType == 15)) {
                            ivAdPhoto.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.blurred_photo))
                        }
                        else if (currentItem.msgType == 17) {
                            ivAnimatedPhoto.visibility = View.VISIBLE
                            ivAdPhoto.setImageDrawable(null)
                            ivAdPhoto.visibility = View.GONE

                            // Dimensions are updated before imageWidth and imageHeight are read,
                            // so the sizes below reflect the current parent width.
                            currentItem.updateAnimatedImageDimensions(iEnoteThreadAdapter.getParentWidth())

                            // sendingImage is non-null here, since its scaledImageArray was just
                            // checked.
                            val w:Int = currentItem.sendingImage!!.imageWidth
                            val h:Int = currentItem.sendingImage!!.imageHeight

                            ivAnimatedPhoto.layoutParams = (ivAnimatedPhoto.layoutParams as ConstraintLayout.LayoutParams).also {
                                it.width = w
                                it.height = h
                            }
                            binding.layoutPhotos.layoutParams = (binding.layoutPhotos.layoutParams as ConstraintLayout.LayoutParams).also {
                                it.width = w
                                // With reactions, the photo container is 22dp taller than the
                                // image to fit the reaction row. For example, h = 300px gives
                                // 300px plus dpToPx(22).
                                it.height = if (enoteThreadItem.reactTotal > 0) h + Utilities.dpToPx(22) else h
                            }

                            ivAnimatedPhoto.setImageBitmap(bitmap)

                        } else {
                            ivAnimatedPhoto.visibility = View.GONE
                            ivAnimatedPhoto.setImageDrawable(null)
                            ivAdPhoto.visibility = View.VISIBLE
                            ivAdPhoto.setImageBitmap(bitmap)
                        }
                    }
                    else {
                        // fetch image based on url
                        val mediaModel = currentItem.media!![0]
                        // Group messages load from the group photo path and others from the enote
                        // path, both keyed by the stored filename.
                        val url =
                            (if (currentItem.groupId > 0) "https://cdn.app.example/media/prot/groups_photo/" + mediaModel.filename else "https://cdn.app.example/media/prot/enotes/" + mediaModel.filename)
                        if (currentItem.msgType == 17) {
                            var headers:HashMap<String,String> = HashMap()
                            // Animated images go through Glide with the media token sent as a
                            // bearer Authorization header.
                            headers.put("Authorization", "Bearer " + mediaModel.token)
                            val gUrl:GlideUrl = GlideUrl(url) { headers }

                            ivAnimatedPhoto.visibility = View.VISIBLE
                            ivAdPhoto.setImageDrawable(null)
                            ivAdPhoto.visibility = View.GONE

                            currentItem.updateAnimatedImageDimensions(iEnoteThreadAdapter.getParentWidth())

                            val w:Int = currentItem.media!![0].width.toInt()
                            val h:Int = currentItem.media!![0].height.toInt()

                            ivAnimatedPhoto.layoutParams = (ivAnimatedPhoto.layoutParams as ConstraintLayout.LayoutParams).also {
                                it.width = w
                                it.height = h
                            }
                            binding.layoutPhotos.layoutParams = (binding.layoutPhotos.layoutParams as ConstraintLayout.LayoutParams).also {
                                it.width = w
                                it.height = if (enoteThreadItem.reactTotal > 0) h + Utilities.dpToPx(22) else h
                            }

                            var requestOptions:RequestOptions
                            // The placeholder is used only when there are no local bytes. The
                            // error drawable is used either way. override decodes at exactly w×h.
                            if (currentItem.sendingImage?.scaledImageArray != null){
                                requestOptions = RequestOptions().error(R.drawable.no_photo_52).override(w, h)

                            } else {
                                requestOptions = RequestOptions().placeholder(R.drawable.no_photo_52).error(R.drawable.no_photo_52).override(w, h)
                            }

                            Glide.with(context).load(gUrl).apply(requestOptions).into(ivAnimatedPhoto)

                        } else {
                            ivAnimatedPhoto.visibility = View.GONE
                            ivAnimatedPhoto.setImageDrawable(null)
                            ivAdPhoto.visibility = View.VISIBLE
                            // The fallback drawable is set before the async load so a recycled row
                            // never shows the previous item's photo meanwhile.
                            ivAdPhoto.setImageResource(R.drawable.no_photo_lg)

                            val imageLoader:ImageLoader = BiggerCitySingleton.getInstance(context).imageLoader
                            imageLoader.get(
                                url,
                                mediaModel.token,
                                ImageLoader.getImageListener(
                                    ivAdPhoto,
                                    R.drawable.no_photo_lg,
                                    R.drawable.no_photo_lg
                                )
                            )

                            // This second request has its own listener that sets the bitmap only
                            // when one arrives. Errors leave the current drawable in place.
                            imageLoader.get(url,
                                mediaModel.token,
                                object: ImageLoader.ImageListener {
                                    override fun onErrorResponse(error: VolleyError?) {
                                    }
                                    override fun onResponse(
                                        response: ImageLoader.ImageContainer?,
                                        isImmediate: Boolean
                                    ) {
                                        if (response?.bitmap != null) {
                                            ivAdPhoto.setImageBitmap(response.bitmap)
                                        }
                                    }
                                }
                            )
                        }
                    }
                }
                // if enoteId > 0, the image is loaded from its stored filename
                else {
                    val mediaModel = currentItem.media!![0]
                    val url = if (currentItem.groupId > 0) "https://cdn.app.example/media/prot/groups_photo/" + mediaModel.filename else "https://cdn.app.example/media/prot/enotes/" + mediaModel.filename
                    if (currentItem.msgType == 17) {
                        var headers:HashMap<String,String> = HashMap()
                        headers.put("Authorization", "Bearer " + mediaModel.token)
                        val gUrl:GlideUrl = GlideUrl(url) { headers }

                        ivAnimatedPhoto.visibility = View.VISIBLE
                        ivAdPhoto.setImageDrawable(null)
                        ivAdPhoto.visibility = View.GONE

                        currentItem.updateAnimatedImageDimensions(iEnoteThreadAdapter.getParentWidth())

                        val w:Int = currentItem.media!![0].width.toInt()
                        val h:Int = currentItem.media!![0].height.toInt()

                        ivAnimatedPhoto.layoutParams = (ivAnimatedPhoto.layoutParams as ConstraintLayout.LayoutParams).also {
                            it.width = w
                            it.height = h
                        }
                        binding.layoutPhotos.layoutParams = (binding.layoutPhotos.layoutParams as ConstraintLayout.LayoutParams).also {
                            it.width = w
                            it.height = if (enoteThreadItem.reactTotal > 0)  h + Utilities.dpToPx(22) else h
                        }

                        var requestOptions:RequestOptions = if ((currentItem.sendingImage?.scaledImageArray) != null){
                            RequestOptions().error(R.drawable.no_photo_52).override(w, h)
                        } else {
                            RequestOptions().placeholder(R.drawable.no_photo_52).error(R.drawable.no_photo_52).override(w, h)
                        }

                        Glide.with(context).load(gUrl).apply(requestOptions).into(ivAnimatedPhoto)



                    } else {
                        ivAnimatedPhoto.visibility = View.GONE
                        ivAnimatedPhoto.setImageDrawable(null)
                        ivAdPhoto.visibility = View.VISIBLE
                        ivAdPhoto.setImageResource(R.drawable.no_photo_lg)

                        val imageLoader: ImageLoader =
                            BiggerCitySingleton.getInstance(context).imageLoader
                        imageLoader.get(
                            url,
                            mediaModel.token,
                            ImageLoader.getImageListener(
                                ivAdPhoto,
                                R.drawable.no_photo_lg,
                                R.drawable.no_photo_lg
                            )
                        )

                        imageLoader.get(url,
                            mediaModel.token,
                            object: ImageLoader.ImageListener {
                                override fun onErrorResponse(error: VolleyError?) {
                                }
                                override fun onResponse(
                                    response: ImageLoader.ImageContainer?,
                                    isImmediate: Boolean
                                ) {
                                    if (response?.bitmap != null) {
                                        ivAdPhoto.setImageBitmap(response.bitmap)
                                    }
                                }
                            }
                        )
                    }
                }
            }


            ivAdPhoto.clipToOutline = true
            ivAdPhoto.background = ContextCompat.getDrawable(context, R.drawable.background_photo_round_all)
            ivAdPhoto.isClickable = true

            ivAnimatedPhoto.clipToOutline = true
            ivAnimatedPhoto.background = ContextCompat.getDrawable(context, R.drawable.background_photo_round_all)
            // The animated view is not clickable, so taps on it fall through to the row's own
            // handlers.
            ivAnimatedPhoto.isClickable = false


            // The tag identifies the row: the server enoteId once assigned, otherwise the
            // sendingTime of a pending send.
            if (currentItem.enoteId > 0) {
                ivAdPhoto.tag = currentItem.enoteId
            } else {
                ivAdPhoto.tag = currentItem.sendingTime
            }
            var url = ""
            // The tap target is the item's url first, then the first media url, else empty.
            if (currentItem.url.isNotEmpty()) {
                url = currentItem.url
            } else if (currentItem.media != null) {
                if (currentItem.media?.isNotEmpty() == true) {
                    url = currentItem.media?.get(0)?.url ?: ""
                }
            }



            ivAdPhoto.setOnLongClickListener {
                if (currentItem.sendingFailed) {
                    return@setOnLongClickListener true
                }
                iEnoteThreadAdapter.displayReactionView(currentItem,layoutMessage,binding.layoutAudio, binding.cardPhotos)
                return@setOnLongClickListener true
            }

            // The literal string "null" is treated as no url.
            if (url.isNotEmpty() && url != "null") {
                ivAdPhoto.setOnClickListener {
                    if(iEnoteThreadAdapter.isReactionViewVisible()) {
                        iEnoteThreadAdapter.hideReactionView()
                        return@setOnClickListener
                    }
                    this@EnoteThreadAdapter.mediaClicked(url)
                }
            } else {
                tvMessage.isClickable = false
                ivAdPhoto.setOnClickListener {
                    // Without a url, a tap re-applies the photo state and installs a new tap
                    // handler.
                    setDataLambda19(position,currentItem,it)
                }
            }
        } else if (currentItem.msgType == 5) {
            // Audio messages hide the photo and zero its top margin.
            binding.ivTimer.visibility = View.GONE
            ivAdPhoto.visibility = View.GONE
            ivAdPhoto.layoutParams = (ivAdPhoto.layoutParams as ConstraintLayout.LayoutParams).also {
                it.topMargin = 0
            }
            // -- AUDIO
            binding.layoutAudio.visibility = View.INVISIBLE
            binding.layoutWaveform.visibility = View.INVISIBLE
            binding.layoutAudioFailed.visibility = View.INVISIBLE
            binding.pbLoadingAudio.visibility = View.VISIBLE
            // The waveform sample is cleared first so the non-empty check near the end of this
            // branch only sees a sample set for this item, not one left over from a recycled row.
            binding.waveformSeekBar.setSample(null)
            binding.tvTimestamp.text = ""

            binding.waveformSeekBar.onProgressChanged = object : SeekBarOnProgressChanged {
                override fun onProgressChanged(waveformSeekBar: WaveformSeekBar, progress: Float, fromUser: Boolean) {
                    // Only user drags are stored. The saved progress is handed to playback on the
                    // next play so it resumes there.
                    if (fromUser && currentItem.media?.isNotEmpty() == true) {
                        currentItem.media!![0].audioProgress = progress.toInt()
                    }
                }
            }

            binding.ivPlayPause.isClickable = true
            binding.ivPlayPause.setOnLongClickListener {
                if (currentItem.sendingFailed) {
                    return@setOnLongClickListener true
                }
                iEnoteThreadAdapter.displayReactionView(currentItem,layoutMessage, binding.layoutAudio,binding.cardPhotos)
                return@setOnLongClickListener true
            }

            binding.ivPlayPause.setOnClickListener {
                if(iEnoteThreadAdapter.isReactionViewVisible()) {
                    iEnoteThreadAdapter.hideReactionView()
                    return@setOnClickListener
                }
                if (currentItem.media != null) {
                    if (currentItem.media?.isNotEmpty() == true) {
                        // Failed sends play from media[0].filePath. Otherwise the server path is
                        // built from the filename, with group and enote audio kept apart by
                        // groupId.
                        var url = if (currentItem.sendingFailed && currentItem.media != null) {
                            if (currentItem.media?.isNotEmpty() == true) {
                                currentItem.media!![0].filePath
                            } else {
                                if (currentItem.groupId > 0) "https://cdn.app.example/media/prot/groups_audio/" + currentItem.media!![0].filename else "https://cdn.app.example/media/prot/enotes_audio/" + currentItem.media!![0].filename
                            }
                        } else {
                            if (currentItem.groupId > 0) "https://cdn.app.example/media/prot/groups_audio/" + currentItem.media!![0].filename else "https://cdn.app.example/media/prot/enotes_audio/" + currentItem.media!![0].filename
                        }

                        iEnoteThreadAdapter.playPauseClicked(
                            url,
                            currentItem.media!![0].token,
                            currentItem.media!![0].audioProgress
                        )
                        // The play/pause icon is updated for this url right after playback is
                        // requested.
                        updateAudioPlayPause(url, false)
                    }
                }
            }

            // Audio counts as ready only when media[0] has a non-zero duration and a non-empty
            // filePath. The elvis makes a null path count as length 0. When it is not ready and
            // media has entries, the file is cached. With null or empty media, the failed state
            // shows instead.
            if (currentItem.media == null || (currentItem.media?.isNotEmpty() == false) || !(currentItem.media?.get(0)?.mediaDuration != 0.0f && currentItem.media?.get(0)?.filePath?.length ?: 0 > 0)) {
                if (currentItem.media != null) {
                    if (currentItem.media?.isNotEmpty() == true) {
                        cacheAudioFile(currentItem)
                    } else {
                        binding.layoutAudioFailed.visibility = View.VISIBLE
                        binding.layoutWaveform.visibility = View.INVISIBLE
                        binding.pbLoadingAudio.visibility = View.INVISIBLE
                    }
                } else {
                    binding.layoutAudioFailed.visibility = View.VISIBLE
                    binding.layoutWaveform.visibility = View.INVISIBLE
                    binding.pbLoadingAudio.visibility = View.INVISIBLE
                }
            } else {
                updateWaveformViews(currentItem)
            }

            // Whenever a waveform sample is present at this point, the spinner and failed state
            // give way to the waveform.
            if (binding.waveformSeekBar.sample?.isNotEmpty() == true) {
                binding.pbLoadingAudio.visibility = View.INVISIBLE
                binding.layoutAudioFailed.visibility = View.INVISIBLE
                binding.layoutWaveform.visibility = View.VISIBLE
            }

            // The audio container is made visible only after its child states are set.
            layoutAudio.visibility = View.VISIBLE

        } else {
            layoutAudio.visibility = View.GONE
            binding.ivTimer.visibility = View.GONE
            ivAdPhoto.visibility = View.GONE
            ivAdPhoto.layoutParams = (ivAdPhoto.layoutParams as ConstraintLayout.LayoutParams).also {
                it.topMargin = 0
            }
        }

        // ** Failed bindings ** //

        binding.ivFailed.setOnClickListener {
            if(iEnoteThreadAdapter.isReactionViewVisible()) {
                iEnoteThreadAdapter.hideReactionView()
                return@setOnClickListener
            }
            // The failed item is found through the sendingTime stored in the view's tag rather
            // than the bind-time position, so the index passed on is the item's index when tapped.
            // The loop stops at the first match. If the list shrinks while it runs, the
            // IndexOutOfBoundsException is swallowed.
            try {
                val mDataSize = mData.size
                for (index in 0..mDataSize - 1) {
                    if (mData[index].sendingTime == it.tag) {
                        if (mData[index].sendingFailed) {
                            iEnoteThreadAdapter.displayResendMessageAlert(mData[index],index)
                        }
                        break
                    }
                }
            } catch (ex:IndexOutOfBoundsException) {

            }
        }

        // ** Read Receipt Bindings ** //

        val authentication = Authentication(context)
        if (authentication.memberLevel <= 10) {// ** FREE
            if (mData[position].sendingFailed == true) {
                binding.tvRead.visibility = View.VISIBLE
                // Hidden status views are both INVISIBLE and sized 0×0, so they take no room.
                // Visible ones go back to wrap-content.
                binding.tvRead.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                binding.tvRead.layoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
                binding.tvRead.text = Utilities.getLocalizedString(context, R.string.not_delivered)
                binding.tvRead.setTextColor(ContextCompat.getColor(context, R.color.colorRed))
                binding.tvRead.isClickable = false
                binding.ivFailed.visibility = View.VISIBLE
                binding.ivFailed.layoutParams.height = Utilities.dpToPx(24)
                binding.ivFailed.layoutParams.width = Utilities.dpToPx(24)
                // ivFailed's tag holds the sendingTime that its tap handler matches against the
                // list.
                binding.ivFailed.tag = mData[position].sendingTime
                binding.ivFailed.isClickable = true

            } else if (mData[position].enoteId == iEnoteThreadAdapter.getLastSelfEnoteId() && !groupChat) {// ** Set last self sent as "read?"
                binding.tvRead.visibility = View.VISIBLE
                binding.tvRead.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                binding.tvRead.layoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
                binding.tvRead.text = Utilities.getLocalizedString(context, R.string.read_question)
                binding.tvRead.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryText))
                binding.tvRead.isClickable = true
                binding.tvRead.setOnClickListener {
                    if(iEnoteThreadAdapter.isReactionViewVisible()) {
                        iEnoteThreadAdapter.hideReactionView()
                        return@setOnClickListener
                    }
                    iEnoteThreadAdapter.openUpgradeFragment()
                }
                binding.ivFailed.visibility = View.INVISIBLE
                binding.ivFailed.layoutParams.height = 0
                binding.ivFailed.layoutParams.width = 0
            } else {// ** Otherwise, hide
                binding.tvRead.visibility = View.INVISIBLE
                binding.tvRead.layoutParams.height = 0
                binding.tvRead.layoutParams.width = 0
                binding.tvRead.isClickable = false
                binding.ivFailed.visibility = View.INVISIBLE
                binding.ivFailed.layoutParams.height = 0
                binding.ivFailed.layoutParams.width = 0
            }
        } else {
            // The order of checks matters. The last-read enote shows "read" first. Any sent enote
            // at or above the last self-sent id shows "delivered". Failed sends come next, and
            // everything else is hidden. enoteId > 0 keeps pending items out of the first two
            // cases.
            if (mData[position].enoteId > 0 && mData[position].enoteId == iEnoteThreadAdapter.getLastReadEnoteId() && !groupChat) {// ** Last In Thread Read?
                binding.tvRead.visibility = View.VISIBLE
                binding.tvRead.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                binding.tvRead.layoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
                binding.tvRead.text = Utilities.getLocalizedString(context, R.string.read)
                binding.tvRead.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryText))
                binding.tvRead.isClickable = false
                binding.ivFailed.visibility = View.INVISIBLE
                binding.ivFailed.layoutParams.height = 0
                binding.ivFailed.layoutParams.width = 0
            } else if (mData[position].enoteId > 0 && mData[position].enoteId >= iEnoteThreadAdapter.getLastSelfEnoteId() && !groupChat) {// ** Set last self sent as "delivered"
                binding.tvRead.visibility = View.VISIBLE
                binding.tvRead.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                binding.tvRead.layoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
                binding.tvRead.text = Utilities.getLocalizedString(context, R.string.delivered)
                binding.tvRead.setTextColor(ContextCompat.getColor(context, R.color.colorSecondaryText))
                binding.tvRead.isClickable = false
                binding.ivFailed.visibility = View.INVISIBLE
                binding.ivFailed.layoutParams.height = 0
                binding.ivFailed.layoutParams.width = 0
            } else if (mData[position].sendingFailed) {// ** Error sending
                binding.tvRead.visibility = View.VISIBLE
                binding.tvRead.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                binding.tvRead.layoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
                binding.tvRead.text = Utilities.getLocalizedString(context, R.string.not_delivered)
                binding.tvRead.setTextColor(ContextCompat.getColor(context, R.color.colorRed))
                binding.tvRead.isClickable = false
                binding.ivFailed.visibility = View.VISIBLE
                binding.ivFailed.layoutParams.height = Utilities.dpToPx(24)
                binding.ivFailed.layoutParams.width = Utilities.dpToPx(24)
                binding.ivFailed.tag = mData[position].sendingTime
                binding.ivFailed.isClickable = true
            } else {// ** Otherwise, hide
                binding.tvRead.visibility = View.INVISIBLE
                binding.tvRead.layoutParams.height = 0
                binding.tvRead.layoutParams.width = 0
                binding.tvRead.isClickable = false
                binding.ivFailed.visibility = View.INVISIBLE
                binding.ivFailed.layoutParams.height = 0
                binding.ivFailed.layoutParams.width = 0
            }

        }

        // tvMessage is tagged the same way as the photo, so its tap handler can find the item by
        // enoteId or sendingTime.
        if (mData[position].enoteId > 0) {
            tvMessage.tag = mData[position].enoteId
        } else {
            tvMessage.tag = mData[position].sendingTime
        }
        tvMessage.isClickable = true
        tvMessage.setOnClickListener {
            if(iEnoteThreadAdapter.isReactionViewVisible()) {
                iEnoteThreadAdapter.hideReactionView()
                return@setOnClickListener
            }
            if (mData[position].url.isNotEmpty()) {
                this@EnoteThreadAdapter.mediaClicked(mData[position].url)
            } else {
                try {
                    val mDataSize = mData.size
                    for (index in 0..mDataSize - 1) {
                        if (mData[index].enoteId == it.tag || mData[index].sendingTime == it.tag) {
                            // Items with a server id toggle their time in place through the stored
                            // view. Pending items only react when sending failed, by offering a
                            // resend.
                            if (mData[index].enoteId > 0) {
                                mData[index].showSubDate = !mData[index].showSubDate
                                if (mData[index].tvTime != null) { mData[index].tvTime?.visibility = if (mData[index].showSubDate) View.VISIBLE else View.GONE }
                            } else {
                                if (mData[index].sendingFailed) {
                                    iEnoteThreadAdapter.displayResendMessageAlert(mData[index],index)
                                } }
                            break
                        }
                    }
                } catch (ex:IndexOutOfBoundsException) {

                }
            }
        }

        // short emoji-only messages are shown enlarged without a bubble
        var emojiTest = Utilities.containsOnlyEmoji(currentItem.message) &&
                Utilities.getEmojiCount(currentItem.message) in 1..3

        // newNumber holds the text to display. Types 1 and 8–11 replace it with fixed localized
        // text. Types 8–11 pick the left or right wording by whether memberId differs from
        // frMemberId.
        var newNumber = getMessageWithUrl(currentItem, true)
        when (currentItem.msgType) {
            1 -> {
                // A fixed emoji is formatted into the localized string.
                newNumber = String.format(Utilities.getLocalizedString(context, R.string.and_my_profile_unlocked), "\ud83d\udd13")
            }
            4 -> {
                try {
                    var pInfo: PackageInfo = this@EnoteThreadAdapter.context.packageManager.getPackageInfo(
                        this@EnoteThreadAdapter.context.packageName, 0
                    )

                    // Type 4 shows an upgrade prompt that opens the store when the installed
                    // version code is below 1000. longVersionCode is used from API 28, versionCode
                    // before that.
                    if (if (Build.VERSION.SDK_INT >= 28) pInfo.longVersionCode < 1000L else pInfo.versionCode < 1000) {
                        tvMessage.visibility = View.VISIBLE
                        tvMessage.setTextColor(
                            ContextCompat.getColor(
                                this@EnoteThreadAdapter.context,
                                R.color.colorPrimary
                            )
                        )
                        newNumber = Utilities.getLocalizedString( this@EnoteThreadAdapter.context, R.string.upgrade_for_video)
                        tvMessage.setOnClickListener {
                            if(iEnoteThreadAdapter.isReactionViewVisible()) {
                                iEnoteThreadAdapter.hideReactionView()
                                return@setOnClickListener
                            }
                            Utilities.openInGooglePlay(this@EnoteThreadAdapter.context)
                        }
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                }
            }
            5 -> { tvMessage.visibility = View.GONE }
            8 -> {
                newNumber = if (currentItem.memberId != currentItem.frMemberId) Utilities.getLocalizedString( context, R.string.and_msg_type_l_8) else Utilities.getLocalizedString( context, R.string.and_msg_type_r_8)
            }
            9 -> {
                newNumber = if (currentItem.memberId != currentItem.frMemberId) Utilities.getLocalizedString( context, R.string.and_msg_type_l_9) else Utilities.getLocalizedString( context, R.string.and_msg_type_r_9)
            }
            10 -> {
                newNumber = if (currentItem.memberId != currentItem.frMemberId) Utilities.getLocalizedString( context, R.string.and_msg_type_l_10) else Utilities.getLocalizedString( context, R.string.and_msg_type_r_10)
            }
            11 -> {
                newNumber = if (currentItem.memberId != currentItem.frMemberId) Utilities.getLocalizedString( context, R.string.and_msg_type_l_11) else Utilities.getLocalizedString( context, R.string.and_msg_type_r_11)
            }
            else -> {
                // For other types, an emoji-only text of 1 to 3 emojis, after url handling, also
                // counts as enlarged emoji.
                if (Utilities.containsOnlyEmoji(newNumber) && Utilities.getEmojiCount(newNumber) in 1..3) {
                    emojiTest = true
                }
            }
        }

        // The text is rendered as HTML in legacy mode. When it is empty, an unknown type shows an
        // update-app notice that opens the store, and a known type hides the text.
        if (newNumber.isNotEmpty()) {
            tvMessage.visibility = View.VISIBLE
            tvMessage.text = HtmlCompat.fromHtml(
                newNumber, HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        } else {
            if (currentItem.msgType !in Globals.MSG_TYPES) {
                tvMessage.visibility = View.VISIBLE
                tvMessage.text = Utilities.getLocalizedString( context, R.string.messages_update_app)
                tvMessage.isClickable = false
                tvMessage.setOnClickListener {
                    if(iEnoteThreadAdapter.isReactionViewVisible()) {
                        iEnoteThreadAdapter.hideReactionView()
                        return@setOnClickListener
                    }
                    Utilities.openInGooglePlay(this@EnoteThreadAdapter.context)
                }
            } else {
                tvMessage.visibility = View.GONE
            }
        }

        // -- EMOJI TEST -- //
        if (emojiTest) {
            layoutAudio.visibility = View.GONE
            layoutMessage.visibility = View.VISIBLE

            // Emoji-only text is shown at 46sp with no bubble. The other branch sets 16sp back,
            // since rows are recycled.
            tvMessage.textSize = 46f
            layoutMessage.setBackgroundResource(0)
            layoutMessage.invalidate()

            binding.layoutMessageSent.visibility = View.VISIBLE
            binding.layoutInfo.layoutParams = (binding.layoutInfo.layoutParams as ConstraintLayout.LayoutParams).also {
                it.setMargins(it.leftMargin, 0,it.rightMargin, it.bottomMargin)
            }
            layoutMessage.layoutParams = (layoutMessage.layoutParams as ConstraintLayout.LayoutParams).also {
                it.topMargin = if (enoteThreadItem.reactTotal > 0) Utilities.dpToPx(4) else Utilities.dpToPx(0)
            }
        } else if (currentItem.msgType == 5) {
            layoutAudio.visibility = View.VISIBLE
            layoutMessage.visibility = View.GONE
            binding.layoutMessageSent.visibility = View.VISIBLE
            binding.layoutInfo.layoutParams = (binding.layoutInfo.layoutParams as ConstraintLayout.LayoutParams).also {
                it.setMargins(it.leftMargin, 0,it.rightMargin, it.bottomMargin)
            }
            layoutMessage.layoutParams = (layoutMessage.layoutParams as ConstraintLayout.LayoutParams).also {
                it.topMargin = if (enoteThreadItem.reactTotal > 0) Utilities.dpToPx(8) else Utilities.dpToPx(0)
            }
        } else {
            layoutAudio.visibility = View.GONE
            layoutMessage.visibility = View.VISIBLE
            tvMessage.textSize = 16f
            layoutMessage.invalidate()


            // -- BUBBLE BACKGROUND BINDINGS ** //
            if (currentItem.msgType !in Globals.MSG_TYPES || currentItem.msgType == 1 || currentItem.msgType == 8 || currentItem.msgType == 9 || currentItem.msgType == 10 || currentItem.msgType == 11 || currentItem.msgType == 5) {
                layoutMessage.setBackgroundResource(R.drawable.bubble_sent)
                binding.layoutMessageSent.visibility = View.VISIBLE
                binding.layoutInfo.layoutParams = (binding.layoutInfo.layoutParams as ConstraintLayout.LayoutParams).also {
                    // Types 13 and 14 pull the info row up by 4dp, where the others keep a zero
                    // top margin.
                    if (currentItem.msgType == 13 || currentItem.msgType == 14) {
                        it.setMargins(
                            it.leftMargin,
                            Utilities.dpToPx(-4),
                            it.rightMargin,
                            it.bottomMargin
                        )
                    } else {
                        it.setMargins(it.leftMargin, 0, it.rightMargin, it.bottomMargin)
                    }
                }
            }  else {
                if (currentItem.message.isNotEmpty() && currentItem.message != currentItem.url && currentItem.msgType != 15 && (currentItem.media.isNullOrEmpty() || currentItem.message != currentItem.media!![0].url)) {
                    layoutMessage.setBackgroundResource(R.drawable.bubble_sent)
                    binding.layoutMessageSent.visibility = View.VISIBLE
                    binding.layoutInfo.layoutParams = (binding.layoutInfo.layoutParams as ConstraintLayout.LayoutParams).also {
                        if (currentItem.msgType == 13 || currentItem.msgType == 14) {
                            it.setMargins(
                                it.leftMargin,
                                Utilities.dpToPx(-4),
                                it.rightMargin,
                                it.bottomMargin
                            )
                        } else {
                            it.setMargins(it.leftMargin, 0, it.rightMargin, it.bottomMargin)
                        }
                    }
                } else {
                    layoutMessage.setBackgroundResource(0)

                    binding.layoutMessageSent.visibility = View.GONE

                    binding.layoutInfo.layoutParams = (binding.layoutInfo.layoutParams as ConstraintLayout.LayoutParams).also {
                        it.setMargins(it.leftMargin, Utilities.dpToPx(-6),it.rightMargin, it.bottomMargin)
                    }
                }
            }

            // The bubble moves down 8dp when the message has reactions.
            layoutMessage.layoutParams = (layoutMessage.layoutParams as ConstraintLayout.LayoutParams).also {
                it.topMargin = if (enoteThreadItem.reactTotal > 0) Utilities.dpToPx(8) else Utilities.dpToPx(0)
            }
        }

        // -- ENOTE URL LINK BINDINGS ** //
        if (currentItem.url.isNotEmpty()) {
            tvMessage.isClickable = true
            tvMessage.setOnClickListener {
                if(iEnoteThreadAdapter.isReactionViewVisible()) {
                    iEnoteThreadAdapter.hideReactionView()
                    return@setOnClickListener
                }
                this@EnoteThreadAdapter.mediaClicked(currentItem.url)
            }
        } else {
            if (currentItem.msgType in Globals.MSG_TYPES) {
                tvMessage.isClickable = false
            }
        }

        tvMessage.setOnLongClickListener {
            if (currentItem.sendingFailed) {
                return@setOnLongClickListener true
            }
            iEnoteThreadAdapter.displayReactionView(currentItem,layoutMessage,binding.layoutAudio,binding.cardPhotos)
            return@setOnLongClickListener true
        }
    }

    /**
     * Tap handler for a photo with no url. It re-applies photo visibility, outline and tag,
     * chooses the animated or still view by msgType, and replaces the tap handler. If a url is now
     * found, the next tap opens it. Otherwise the handler is removed.
     */
    private fun setDataLambda19(position: Int, currentItem: EnoteThreadItem, it: View) {
        binding.layoutAudio.visibility = View.GONE
        ivAdPhoto.visibility = View.VISIBLE
        var adParams:ConstraintLayout.LayoutParams = ivAdPhoto.layoutParams as ConstraintLayout.LayoutParams
        adParams.topMargin = if (currentItem.reactTotal > 0) Utilities.dpToPx(14) else Utilities.dpToPx(0)


        ivAdPhoto.clipToOutline = true
        ivAdPhoto.background = ContextCompat.getDrawable(context, R.drawable.background_photo_round_all)
        ivAdPhoto.isClickable = true
        if (currentItem.enoteId > 0) {
            ivAdPhoto.tag = currentItem.enoteId
        } else {
            ivAdPhoto.tag = currentItem.sendingTime
        }
        // The same url rule as in setData: item url, then first media url, else empty.
        val url = if (currentItem.url.isNotEmpty()) currentItem.url else if (currentItem.media?.isNotEmpty() == true) (currentItem.media?.get(0)?.url ?: "") else ""
        ivAdPhoto.setOnLongClickListener {
            if (currentItem.sendingFailed) {
                return@setOnLongClickListener true
            }
            iEnoteThreadAdapter.displayReactionView(currentItem,layoutMessage,binding.layoutAudio, binding.cardPhotos)
            return@setOnLongClickListener true
        }
        if (currentItem.msgType == 17) {
            ivAnimatedPhoto.visibility = View.VISIBLE
            ivAdPhoto.setImageDrawable(null)
            ivAdPhoto.visibility = View.GONE
        } else {
            ivAnimatedPhoto.visibility = View.GONE
            ivAnimatedPhoto.setImageDrawable(null)
            ivAdPhoto.visibility = View.VISIBLE
        }
        if (url.isNotEmpty() && url != "null") {
            ivAdPhoto.setOnClickListener {
                if(iEnoteThreadAdapter.isReactionViewVisible()) {
                    iEnoteThreadAdapter.hideReactionView()
                    return@setOnClickListener
                }
                this@EnoteThreadAdapter.mediaClicked(url)
            }
        } else {
            ivAdPhoto.setOnClickListener(null)
        }
    }

}
