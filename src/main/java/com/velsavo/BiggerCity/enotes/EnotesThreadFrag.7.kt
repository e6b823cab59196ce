package com.velsavo.BiggerCity.enotes

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.media3.exoplayer.ExoPlayer
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.EnoteThreadAdapter
import com.velsavo.BiggerCity.adapters.IEnoteThreadAdapter
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.databinding.FragmentEnoteThreadBinding
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.reactions.ReactionsDialogFragment
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EnotesThreadFrag : BaseFragment(), AdapterView.OnItemClickListener, View.OnClickListener,
    MessageEditText.IMessageTextListener, EnotePhotoDialogFragment.IEnotePrivatePhotoListener, IEnoteThreadAdapter,
    AudioRecordDialogFragment.IAudioRecordListener, AudioTimer.OnTimerTickListener, ReactionMessageView.IReactionMessageListener {

    private var _binding: FragmentEnoteThreadBinding? = null

    var adapter: EnoteThreadAdapter? = null
    private var exoPlayer: ExoPlayer? = null
    private var enoteItem = EnoteItem()
    private var citizenStatsArray = ArrayList<ProfileStatsModel>()
    private var groupId = -1
    private var reactionView: ConstraintLayout? = null
    var cardPhotos: MaterialCardView? = null
    lateinit var iEnoteThreadFragListener: IEnoteThreadFragListener
    private var audioRecordFragment: AudioRecordDialogFragment? = null
    private var audioPlayingUrl = ""
    private var timer: AudioTimer? = null
    var messagelayout: ConstraintLayout? = null
    var audioLayout: ConstraintLayout? = null
    private var groupOwnerMid = 0
    var reactionMessageView : ReactionMessageView? = null

    /**
     * Order matters: the in-progress recording is stopped, its file deleted, then the dialog
     * dismissed, so no partial audio file is left behind.
     */
    fun stopRecording() {
        audioRecordFragment?.let {
            it.stopRecording()
            deleteRecording(it.audioFilePath)
            it.dismiss()
        }
        try {
            // The timer check also catches playback that was started but is not reporting
            // isPlaying at this moment.
            if ((exoPlayer?.isPlaying == true) || timer != null) {
                // The adapter is told to show the paused state using audioPlayingUrl, so this must
                // run before that field is cleared below.
                adapter?.updateAudioPlayPause(audioPlayingUrl, false)
                stopMediaPlayer()
            }
        } catch (ise : IllegalStateException) {
            ise.printStackTrace()
        }
        // Cleared even when nothing was playing, so no row is later treated as the playing one.
        audioPlayingUrl = ""
    }
    fun hideKeyboard() {
        // Focus is cleared first so the field does not request the keyboard again after it is
        // hidden.
        _binding?.etMessage?.clearFocus()
        val imm: InputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.etMessage.windowToken, 0)
    }

    private fun displayProfile() {
        hideKeyboard()
        // Recording and playback are stopped before leaving, so audio does not keep running behind
        // the profile screen.
        stopRecording()
        iEnoteThreadFragListener.displayProfile(citizenStatsArray)
    }

    override fun indexPhotoClicked(message: EnoteThreadItem) {
        hideKeyboard()
        // The menu order fixes the indices used in the when below; reordering this array means
        // reordering the branches too.
        val chatMenu = arrayOf<CharSequence>(
            Utilities.getLocalizedString(context, R.string.view_profile),
            Utilities.getLocalizedString(context, R.string.private_message),
            Utilities.getLocalizedString(context, R.string.quick_private_message),
            Utilities.getLocalizedString(context, R.string.mention)
        )
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        builder.setTitle(message.frUsername)
        builder.setItems(chatMenu) { _: DialogInterface?, i: Int ->
            when (i) {
                0 -> { // View Profile
                    displayProfile(message.frMemberId)
                }
                1 -> { // PM
                    // Starting a private message is only possible when hosted by MainActivity;
                    // otherwise this choice does nothing.
                    if (activity is MainActivity) {
                        val profileStatsModel = ProfileStatsModel()
                        profileStatsModel.memberId = message.frMemberId
                        profileStatsModel.indexPhoto = message.frIndexPhoto
                        profileStatsModel.username = message.frUsername
                        profileStatsModel.onlineStatusId = message.frOnlineStatusId
                        profileStatsModel.statusId = 1
                        val profileStatsArray = ArrayList<ProfileStatsModel>()
                        profileStatsArray.add(profileStatsModel)
                        val enoteStartChat = EnoteItem()
                        enoteStartChat.memberId = message.frMemberId.toString()
                        enoteStartChat.indexPhoto = message.frIndexPhoto
                        enoteStartChat.username = message.frUsername
                        enoteStartChat.regAge = 14
                        enoteStartChat.onlineStatusId = message.frOnlineStatusId
                        enoteStartChat.folder = "inbox"
                        enoteStartChat.statusId = 1
                        (activity as MainActivity).onThreadSelected(enoteStartChat, 0, profileStatsArray, null)
                    }
                }
                2 -> { // QPM
                    val fragQuickPM = QuickMessageDialogFragment()
                    fragQuickPM.memberId = message.frMemberId
                    fragQuickPM.username = message.frUsername
                    fragQuickPM.show(childFragmentManager, "QuickMessageDialog")
                }
                3 -> mentionUser(message.frUsername)
            }
        }
        // The dialog is created before show() so its list view can be styled first.
        val dialog = builder.create()
        dialog.listView.dividerHeight = Utilities.dpToPx(1)
        dialog.listView.isFooterDividersEnabled = false
        dialog.listView.addFooterView(View(context))
        dialog.listView.divider =
            ContextCompat.getDrawable(context, R.drawable.divider)
        dialog.show()
    }

    override fun displayProfile(memberId: Int) {
        val citizenSelected = CitizensThumbsModel()
        citizenSelected.memberId = memberId
        // Only memberId is filled in, and an empty list is passed, so the listener gets no other
        // details about the citizen.
        iEnoteThreadFragListener.onCitizenSelected(ArrayList(), citizenSelected, 0, 
            "inbox", true, false)
    }

    override fun displayUrl(url: String, userSentUrl: Boolean) {
        // Links written by a user open in an external app; others open inside the app through
        // MainActivity.
        if (userSentUrl) {
            val uri = Uri.parse(url)
            try {
                if (uri != null) {
                    activity?.startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
            } catch (ex: ActivityNotFoundException) {
                ex.printStackTrace()
            }
        } else if (activity is MainActivity) {
            // An empty memberId is passed as 0, because toInt() would throw on an empty string.
            if (enoteItem.memberId.isNotEmpty()) {
                (activity as MainActivity).displayUrl(url, 4, enoteItem.memberId.toInt(), enoteItem.memLevel)
            } else {
                (activity as MainActivity).displayUrl(url, 4, 0, enoteItem.memLevel)
            }
        }
    }

    /**
     * groupOwnerMid starts at 0, so this is false until an owner id has been set.
     */
    override fun isGroupOwner() = groupOwnerMid == Authentication(context).memberId

    override fun sendEmail(email: String) {
        val selectorIntent = Intent(Intent.ACTION_SENDTO)
        selectorIntent.setData(Uri.parse("mailto:"))
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "")
        emailIntent.putExtra(Intent.EXTRA_TEXT, "")
        // The mailto selector limits the chooser to email apps, while the ACTION_SEND intent
        // carries the address and extras.
        emailIntent.selector = selectorIntent
        try {
            activity?.startActivity(
                Intent.createChooser(
                    emailIntent,
                    Utilities.getLocalizedString(context, R.string.email)
                )
            )
        } catch (ex: ActivityNotFoundException) { }
    }

    override fun mentionUser(username: String) {
        _binding?.etMessage?.let { msgEditText ->
            val currentStringLength = msgEditText.text.toString().length
            // The mention is always appended at the end of the text, whatever the cursor position.
            msgEditText.append("@$username: ")
        }
    }

    override fun getAccountStatusId(): Int {
        // Group chats always report status 1, whatever statusId the item holds.
        return if (enoteItem.groupId > 0)
            1
        else
            enoteItem.statusId
    }

    override fun displayReactionView(
        message: EnoteThreadItem,
        messageLayout: ConstraintLayout,
        layoutAudio: ConstraintLayout,
        cardPhotos: MaterialCardView
    ) {
        hideKeyboard()
        launch {
            // Runs 50 ms after the keyboard hide has been requested.
            delay(50)
            // The previously highlighted message is restored before its references are overwritten
            // below; reversing these steps would leave the old row tinted.
            hideReactionView()
            reactionMessageView = ReactionMessageView()
            reactionMessageView?.setIReactionMessageListener(this@EnotesThreadFrag)
            reactionMessageView?.setEnoteThreadItem(message)
            // Keeping references so the colors can be updated on hiding
            this@EnotesThreadFrag.messagelayout = messageLayout
            audioLayout = layoutAudio
            this@EnotesThreadFrag.cardPhotos = cardPhotos
            if (message.frMemberId == Authentication(context).memberId) {
                this@EnotesThreadFrag.messagelayout?.backgroundTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.messageContextSent))
                audioLayout?.backgroundTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.messageContextSent))
            } else {
                this@EnotesThreadFrag.messagelayout?.backgroundTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.messageContextReceived))
                audioLayout?.backgroundTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.messageContextReceived))
            }
            this@EnotesThreadFrag.cardPhotos?.setStrokeColor(
                    ContextCompat.getColor(context, R.color.messageContextPhotos))
            // A message of only 1 to 3 emojis has no bubble normally, as hideReactionView shows,
            // so a bubble is added back while it is highlighted.
            if (Utilities.containsOnlyEmoji(message.message)) {
                val emojiCount = Utilities.getEmojiCount(message.message)
                if (emojiCount in 1..3) {
                    if (message.frMemberId == Authentication(context).memberId) {
                        this@EnotesThreadFrag.messagelayout?.setBackgroundResource(R.drawable.bubble_sent)
                    } else {
                        this@EnotesThreadFrag.messagelayout?.setBackgroundResource(R.drawable.bubble_receive)
                    }
                }
            }
            reactionMessageView?.createReactionView(context)
        }
    }

    override fun hideReactionView() {
        // Colors are only reset when a message is currently highlighted; the stroke and visibility
        // below are reset either way.
        reactionMessageView?.getEnoteThreadItem()?.let { enoteThreadItem ->
            //first reset color
            if (reactionMessageView?.getEnoteThreadItem()?.frMemberId == Authentication(context).memberId)  {
                messagelayout?.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(context, R.color.chatRightBg)
                )
                audioLayout?.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(context, R.color.chatRightBg)
                )
            } else {
                // In a group chat, messages from the group owner get their own color; all other
                // received messages use chatLeftBg.
                if (groupChat) { //GroupChat Dif Color
                    if (groupOwnerMid == enoteThreadItem.frMemberId) {
                        messagelayout?.backgroundTintList =
                            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.groupOwnerBg))
                        audioLayout?.backgroundTintList =
                            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.groupOwnerBg))
                    } else {
                        messagelayout?.backgroundTintList =
                            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.chatLeftBg))
                        audioLayout?.backgroundTintList =
                            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.chatLeftBg))
                    }
                } else {
                    messagelayout?.backgroundTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.chatLeftBg))
                    audioLayout?.backgroundTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.chatLeftBg))
                }
            }
            if (Utilities.containsOnlyEmoji(enoteThreadItem.message)) {
                val emojiCount = Utilities.getEmojiCount(enoteThreadItem.message)
                // Removing the background here undoes the bubble added while the message was
                // highlighted.
                if (emojiCount in 1..3) { // no bubble bg for 1-3 emojis only
                    messagelayout?.setBackgroundResource(0)
                }
            }
        }
        cardPhotos?.setStrokeColor(ContextCompat.getColor(context, android.R.color.transparent))
        reactionView?.visibility = View.INVISIBLE
    }

    /**
     * A missing reaction view counts as not visible.
     */
    override fun isReactionViewVisible(): Boolean = reactionView?.visibility == View.VISIBLE

    override fun displayReactionsDialog(itemId: Int) {
        // Group threads (groupId > 0) open the reactions dialog as type "8", and other threads as
        // type "7".
        val dialogType = if (groupId > 0)
                            "8"
                        else
                            "7"
        ReactionsDialogFragment
            .newInstance(itemId.toString(), dialogType)
            .show(childFragmentManager, "ReactionsDialogFragment")
    }
}
