/*
 * Connects the photo-preview callbacks of one sent message to the thread adapter's host interface.
 * Opening a photo first clears every photo's `selected` flag. It then asks the host to show the
 * chosen file as a private enote photo for the holder's member. A context request shows the
 * reaction view unless the message failed to send.
 */
package com.velsavo.BiggerCity.adapters

import com.velsavo.BiggerCity.broadcast.IBroadcastPreviewAdapter
import com.velsavo.BiggerCity.enotes.EnoteThreadItem
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.utils.Globals

internal class MessageSentPhotoListener(private val adapter: EnoteThreadAdapter, private val holder: EnoteThreadAdapter.MessageSentViewHolder, private val currentItem: EnoteThreadItem) : IBroadcastPreviewAdapter {

    override fun displayPhoto(selectedPosition: Int, photoArray: ArrayList<ProfileMediaModel>) {
        for (pm in photoArray) {
            pm.selected = false
        }
        // `selectedPosition` must be a valid index into `photoArray`.
        adapter.iEnoteThreadAdapter.displayPhoto(Globals.PhotoType.ENOTE_PRIVATE, photoArray[selectedPosition].filename, holder.memberId, selectedPosition, false, false, photoArray, null)
    }

    override fun displayContextMenu() {
        // Messages that failed to send get no reaction view.
        if (!currentItem.sendingFailed) {
            adapter.iEnoteThreadAdapter.displayReactionView(currentItem, holder.layoutMessage, holder.binding.layoutAudio, holder.binding.cardPhotos)
        }
    }
}
