/*
 * Connects a broadcast photo preview inside a received message to the thread adapter's host
 * callbacks. Tapping a photo clears the selected flag on every photo and asks the host to open the
 * tapped one as an ENOTE_PRIVATE photo from the sender. A long press opens the reaction view
 * unless the message failed to send.
 */
package com.velsavo.BiggerCity.adapters

import com.velsavo.BiggerCity.adapters.EnoteThreadAdapter.MessageReceivedViewHolder
import com.velsavo.BiggerCity.broadcast.IBroadcastPreviewAdapter
import com.velsavo.BiggerCity.enotes.EnoteThreadItem
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.utils.Globals

class ReceivedBroadcastPreviewAdapter(
    private val adapter: EnoteThreadAdapter,
    private val holder: MessageReceivedViewHolder,
    private val currentItem: EnoteThreadItem
) : IBroadcastPreviewAdapter {

    override fun displayPhoto(selectedPosition: Int, photoArray: ArrayList<ProfileMediaModel>) {
        // Flags are cleared in the shared list even when status -3 then stops the photo from
        // opening.
        for (photo in photoArray) {
            photo.selected = false
        }
        // Account status -3 blocks the photo viewer entirely.
        if (adapter.iEnoteThreadAdapter.getAccountStatusId() != -3) {
            // selectedPosition must index into photoArray, or the filename lookup throws.
            adapter.iEnoteThreadAdapter.displayPhoto(
                Globals.PhotoType.ENOTE_PRIVATE,
                photoArray[selectedPosition].filename,
                holder.memberId,
                selectedPosition,
                false,
                false,
                photoArray,
                null
            )
        }
    }

    override fun displayContextMenu() {
        if (!currentItem.sendingFailed) {
            adapter.iEnoteThreadAdapter.displayReactionView(currentItem, holder.layoutMessage, holder.binding.layoutAudio, holder.binding.cardPhotos)
        }
    }
}
