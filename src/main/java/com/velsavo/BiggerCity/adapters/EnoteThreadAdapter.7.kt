package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.velsavo.BiggerCity.databinding.EnoteMessageSentBinding
import com.velsavo.BiggerCity.databinding.EnoteThreadTypingBinding
import com.velsavo.BiggerCity.enotes.EnoteThreadItem
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.utils.Globals

class EnoteThreadAdapter(private val context: Context, private val mData: List<EnoteThreadItem>) : RecyclerView.Adapter<EnoteThreadAdapter.ThreadViewHolder>() {

    inner class MessageSentViewHolder(itemView: View, val binding: EnoteMessageSentBinding) : ThreadViewHolder(itemView) {
        var memberId: Int = 0
        lateinit var photoType: Globals.PhotoType
        lateinit var enoteThreadItem: EnoteThreadItem

        // Tap on a sent message: offers a resend for failed ones, opens a shared location or media link,
        // or shows the thread's photos starting at the tapped one
        private fun handleItemClick(adapter: EnoteThreadAdapter, position: Int, item: EnoteThreadItem, view: View) {
            // While the reaction picker is open, a tap only closes it and does not open the
            // message.
            if (iEnoteThreadAdapter.isReactionViewVisible()) {
                iEnoteThreadAdapter.hideReactionView()
                return
            } else {
                var index = position
                // Group threads (groupId above zero) use the group photo type so the viewer
                // fetches from the group source.
                var photoType = if (mData[position].groupId > 0) {
                    Globals.PhotoType.ENOTE_GROUP_PHOTO
                } else {
                    Globals.PhotoType.ENOTE_PHOTO
                }
                var list = ArrayList<ProfileMediaModel>()
                // A failed send is never opened as media; the tap offers a resend of that row
                // instead.
                if (mData[position].sendingFailed) {
                    val item = mData[index]
                    iEnoteThreadAdapter.displayResendMessageAlert(item, index)
                } else {
                    // Type 15 is shown on its own as a single-entry gallery named by its enoteId,
                    // never mixed with the thread's photos.
                    if (mData[position].msgType == 15) {
                        photoType = Globals.PhotoType.EPHEMERAL_PHOTO
                        val photo = ProfileMediaModel()
                        photo.filename = item.enoteId.toString()
                        list.add(photo)
                        val mDataSize = mData.size
                        for (i in 0 until mDataSize) {
                            // The row is found by the view's tag, so the sender id passed to
                            // displayPhoto comes from the tapped message.
                            if (mData[i].enoteId == view.tag && mData[i].enoteId > 0) {
                                index = i
                                break
                            }
                        }
                    } else {
                        val mDataSize = mData.size

                        for (i in 0 until mDataSize) {
                            // Types 6, 15, 7, 13 and 14 and unsent rows (enoteId 0 or less) add no
                            // photos to the thread gallery.
                            if (mData[i].msgType != 6 &&
                                mData[i].msgType != 15 &&
                                mData[i].msgType != 7 &&
                                mData[i].msgType != 13 &&
                                mData[i].msgType != 14 && mData[i].media != null &&
                                mData[i].enoteId > 0
                            ) {

                                for (mediaIndex in 0 until (mData[i].media!!.size)) {
                                    val photo = ProfileMediaModel()
                                    photo.mediaId = 0
                                    photo.filename = mData[i].media!![mediaIndex].filename
                                    photo.token = mData[i].media!![mediaIndex].token
                                    list.add(photo)


                                }
                            }
                            // A row matches on enoteId or sendingTime, so the tag may hold either
                            // one.
                            if ((mData[i].enoteId == view.tag || mData[i].sendingTime == view.tag) && mData[i].enoteId > 0) {
                                if (item.msgType == 6 && item.media != null) {
                                    val strUri =
                                        "https://maps.google.com/maps?q=loc:" + item.media!![0].geo.latitude + "," + item.media!![0].geo.longitude + " (" + item.frUsername + ")"
                                    val intent =
                                        Intent(Intent.ACTION_VIEW, Uri.parse(strUri))
                                    context.startActivity(intent)
                                    // Emptying the list skips displayPhoto after handing off to
                                    // the map or media link.
                                    list = ArrayList()
                                    break
                                } else if (item.msgType == 7 && item.media != null) {
                                    mediaClicked(item.media!![0].url)
                                    list = ArrayList()
                                    break
                                } else {
                                    // The photos before and including the tapped row are already
                                    // in the list, so its last photo is the start. With 1, 1 and
                                    // then 2 photos, the list holds 4 and the index is 3.
                                    index = if (list.size > 0)
                                        list.size - 1
                                    else
                                        list.size
                                    photoType = if (item.groupId > 0)
                                        Globals.PhotoType.ENOTE_GROUP_PHOTO
                                    else
                                        Globals.PhotoType.ENOTE_PHOTO
                                }
                            }
                        }
                    }
                }
                // An empty list, as after a resend prompt or with no media, opens nothing.
                if (list.isNotEmpty()) {
                    iEnoteThreadAdapter.displayPhoto(
                        photoType,
                        "",
                        mData[index].frMemberId,
                        index,
                        false,
                        false,
                        list,
                        null
                    )
                }
            }
        }
    }

    open inner class ThreadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class TypingMessageViewHolder(val binding: EnoteThreadTypingBinding) : ThreadViewHolder(binding.root) {
        private var layoutMessage: RelativeLayout

        init {
            layoutMessage = binding.layoutMessageReceived
            // The typing row is drawn with no inner padding.
            val padding = 0
            layoutMessage.setPadding(padding, padding, padding, padding)
        }

        fun setData(currentItem: EnoteThreadItem, position: Int) {
        }
    }
}
