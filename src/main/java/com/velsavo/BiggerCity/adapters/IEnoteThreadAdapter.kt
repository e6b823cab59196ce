/*
 * Declares the callbacks a thread message adapter needs from its host. They cover showing photos,
 * links, events and reaction views, and controlling audio playback and progress. They also read or
 * update thread state such as the last read enote id, the last self-sent enote id, the account
 * status and the group owner. Each implementer must provide every member.
 */
package com.velsavo.BiggerCity.adapters

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.card.MaterialCardView
import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.enotes.EnoteThreadItem
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.utils.Globals

interface IEnoteThreadAdapter {
    fun displayPhoto(photoType: Globals.PhotoType, indexFileName: String, memberId: Int, selectedPosition: Int,
                     displayThumbs: Boolean, photoUpdated: Boolean, photoArray: ArrayList<ProfileMediaModel>, mediaReactionModel: MediaReactionModel?)
    fun playPauseClicked(url: String, audioToken: String, startPosition: Float)
    fun mentionUser(username: String)
    fun indexPhotoClicked(message: EnoteThreadItem)
    fun viewEvent(eventId: Int)
    fun isCellVisible(index: Int): Boolean
    /**
     * failedIndex is nullable, so the alert can be requested without naming a specific failed
     * index.
     */
    fun displayResendMessageAlert(enoteThreadItem: EnoteThreadItem, failedIndex: Int?)
    fun getLastSelfEnoteId() : Int
    fun getLastReadEnoteId() : Int
    fun updateLastReadEnoteId(lastReadEnoteId: Int)
    /**
     * May return null, so callers must handle there being no root view.
     */
    fun getBindingRoot(): View?
    fun getParentWidth(): Int
    fun displayUrl(url: String, userSentUrl: Boolean)
    fun isReactionViewVisible(): Boolean
    fun hideReactionView()
    fun getPlayingAudioUrl(): String
    fun updateAudioProgress(url: String, progress: Float)
    fun sendEmail(email: String)
    fun getAccountStatusId() : Int
    fun getGroupOwnerMemberId() : Int
    fun onGiftReceivedClick(giftCode: String)
    fun onGiftSentClick()
    fun openEventModule(openGroupChat: Boolean, tabName: String)
    fun openUpgradeFragment()
    fun displayReactionsDialog(itemId: Int)
    fun displayReactionView(message: EnoteThreadItem, messageLayout: ConstraintLayout, layoutAudio: ConstraintLayout, cardPhotos: MaterialCardView)
}
