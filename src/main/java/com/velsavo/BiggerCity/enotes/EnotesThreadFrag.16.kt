package com.velsavo.BiggerCity.enotes

import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.exoplayer.ExoPlayer

import com.android.volley.Request
import com.google.android.material.card.MaterialCardView
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.adapters.IEnoteThreadAdapter
import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.databinding.FragmentEnoteThreadBinding
import com.velsavo.BiggerCity.eventmodule.EventModuleFragContainer
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.NpaLinearLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.io.File
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

/**
 * Thread screen for a single conversation or a group chat. It also acts as the callback target for
 * its adapter, the reaction picker, the photo dialog and audio recording.
 */
class EnotesThreadFrag : BaseFragment(), AdapterView.OnItemClickListener,
    View.OnClickListener, MessageEditText.IMessageTextListener, EnotePhotoDialogFragment.IEnotePrivatePhotoListener,
    IEnoteThreadAdapter, AudioRecordDialogFragment.IAudioRecordListener, AudioTimer.OnTimerTickListener,
    ReactionMessageView.IReactionMessageListener {

        companion object

        var createList = false
        /**
         * Exposed as a plain field so Java code can read and write it without accessors.
         */
        @JvmField
        var lastReadEnoteId = 0
        @JvmField
        var lastSelfEnoteId = 0
        private var _binding: FragmentEnoteThreadBinding? = null
        var mLayoutManager: NpaLinearLayoutManager? = null
        var sendingRequest: Request<*>? = null
        var enoteItem: EnoteItem = EnoteItem()
        var photoFile: File? = null
        var groupId: Int = -1
        var groupOwnerMid: Int = 0
        var groupChatStatusId = EventModuleFragContainer.GroupChatType.enabled
        var eventName: String = ""
        var eventPhoto: String = ""
        var eventDescription: String = ""
        var skipMarkUnreadOnExit = true
        var selfIsTyping = false
        var audioLayout: ConstraintLayout? = null
        var audioRecordFragment: AudioRecordDialogFragment? = null
        var cardPhotos: MaterialCardView? = null
        var endOfList = false
        var errorAlert: AlertDialog? = null
        var exoPlayer: ExoPlayer? = null
        var initialScroll = false
        var messagelayout: ConstraintLayout? = null
        var msgSent = false
        var onlineStatusId = 0
        var reactionMessageView: ReactionMessageView? = null
        var reactionView: ConstraintLayout? = null
        var regAge = 0
        var unseenMessages = false
        var updatingList = false

        override fun didSelectReaction(enoteThreadItem: EnoteThreadItem, reactionId: Int, imageView: ImageView?) {
            // The reaction is posted only from the end action, after the 200 ms double spin, and
            // the reaction view is hidden at that moment. If imageView is null, the whole chain is
            // skipped and no request is sent.
            imageView?.animate()?.rotationYBy(720f)?.setDuration(200)?.withEndAction {
                hideReactionView()
                VolleyCache.enableSkip(-1)
                val jsThisPost = JSONObject()
                jsThisPost.put("reactType", reactionId)
                // group chats react on the enote, private threads on the single message
                if (groupChat){
                    jsThisPost.put("itemType", 8)
                    jsThisPost.put("itemId", enoteThreadItem.enoteId)
                }
                else{
                    jsThisPost.put("itemType", 7)
                    jsThisPost.put("itemId", enoteThreadItem.enoteMsgId)
                }
                Utilities.playReactionVibrate(context)
                VolleyRestClient.performRestCall(
                    context,
                    VolleyRestClient.RequestMethod.POST,
                    "reactions",
                    jsThisPost,
                    false,
                    true,
                    object : VolleyResponseHandler {
                        override fun onSuccess(response: JSONObject?) {
                        }

                        override fun onFailure(statusCode: Int) {
                        }
                    }
                )
            }
        }

        /**
         * Interfaccia per l'ascolto di eventi provenienti da EnotesThreadFrag
         */
        interface IEnoteThreadFragListener {
            fun updateEnoteList(enoteItem: EnoteItem)
            fun displayPhoto(photoType: Globals.PhotoType, indexFileName: String, memberId: Int, selectedPosition: Int, displayThumbs: Boolean, photoUpdated: Boolean, photoArray: ArrayList<ProfileMediaModel>, mediaReactionModel: MediaReactionModel, dsc: Boolean)
        /**
         * Ask to display citizen's profile
         *
         * @param profileArray may contain various citizens
         */
            fun displayProfile(profileArray: ArrayList<ProfileStatsModel>)
            /**
             * Declares the checked exception for Java callers, since Kotlin does not enforce it.
             */
            @Throws(JSONException::class)
            fun updateThread(enoteItem: EnoteItem, msgStatus: Int, displaySnackbar: Boolean)
            fun grantUnlock(withMemberId: String, username: String, purgeOldest: Boolean)

            fun getMemberId(): Int
            fun openWallet()
            fun openHelp(url: String)
            fun getUsername(): String
            fun setTitle(title: String)
            fun userBlocked()
            fun onCitizenSelected(citizensStatsArray: ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel, position: Int, fragmentName: String, trackView: Boolean, openedFromMessage: Boolean)
        /**
         * Ask the listener to update its menu
         */
            fun updateMenu()
            /**
             * Open the upgrade screen
             */
            fun openUpgradeFragment()
            fun reportUser(username: String, memberId: Int, reportedConversation: String, sourceId: Int)

            fun removedUnlock(withMemberId: String, username: String)

            fun isDualPane(): Boolean
            fun onMenuItemSelected(id: Int, enoteItem: EnoteItem, folder: String)

            fun callUser(sessionId: String, calleeMemberId: Int, indexPhoto: String, calleeUsername: String, callType: Int)

            /**
             * Open send location fragment
             */
            fun displaySendLocationFragment(withMemberId: String)

            fun updateTyping(payload: JSONObject)

            fun openSendGift(profileStats: ProfileStatsModel)

            fun joinGroupChatClicked()

            fun displayBlocks()
        }
        override fun getParentLayout() : RelativeLayout {
            // Falls back to a new, detached layout while the binding is null, so callers never get
            // null. Anything added to that fallback is not shown on screen.
            return _binding?.rlMessage ?: RelativeLayout(context)
        }
    var actionBarView: RelativeLayout? = null
    var citizenStatsArray: ArrayList<ProfileStatsModel> = arrayListOf()
    /**
     * Only a positive groupId marks a group chat, so the default of -1 and a value of 0 both mean
     * a private thread. This decides whether reactions target the enote or the single message.
     */
    val groupChat: Boolean
        get() = groupId > 0

    override fun getMessageView() : ConstraintLayout{
        // Same fallback as getParentLayout: never null, but detached until messagelayout is set.
        return messagelayout?: ConstraintLayout(context)
    }

    override fun getReactionLayout() : ConstraintLayout{
        // Never null. A detached layout is returned until reactionView is set.
        return reactionView?: ConstraintLayout(context)
    }

    override fun isCellVisible(index: Int): Boolean {
        val firstVisibleRequestedCell = mLayoutManager?.findFirstVisibleItemPosition()
        val lastVisibleRequestedCell = mLayoutManager?.findLastVisibleItemPosition()
        // Both bounds are inclusive, and there is no visible cell without a layout manager.
        // Example: if positions 3 to 7 are visible, indexes 3 and 7 return true and 8 returns
        // false.
        return firstVisibleRequestedCell != null && lastVisibleRequestedCell != null &&(index >= firstVisibleRequestedCell) && (index <= lastVisibleRequestedCell)
    }

    override fun openEventModule(openGroupChat: Boolean, tabName: String) {
        (activity as? MainActivity)?.openEventModule(openGroupChat, tabName)
    }

    override fun getGroupOwnerMemberId(): Int {
        return groupOwnerMid
    }

    override fun getLastReadEnoteId(): Int {
        return lastReadEnoteId
    }

    override fun getLastSelfEnoteId(): Int {
        return lastSelfEnoteId
    }

    /**
     * Overwrites unconditionally, so a lower id replaces a higher one.
     */
    override fun updateLastReadEnoteId(lastReadEnoteId: Int) {
        this.lastReadEnoteId = lastReadEnoteId
    }
}
