package com.velsavo.BiggerCity.enotes

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.IEnoteThreadAdapter
import com.velsavo.BiggerCity.databinding.FragmentEnoteThreadBinding
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.sqlite.BcDatabaseHelper
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.Utilities
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class EnotesThreadFrag : BaseFragment(), AdapterView.OnItemClickListener, View.OnClickListener, MessageEditText.IMessageTextListener,
    EnotePhotoDialogFragment.IEnotePrivatePhotoListener, IEnoteThreadAdapter, AudioRecordDialogFragment.IAudioRecordListener,
    AudioTimer.OnTimerTickListener, ReactionMessageView.IReactionMessageListener {
    var enoteItem: EnoteItem = EnoteItem()
    private var citizenStatsArray: ArrayList<ProfileStatsModel> = ArrayList()
    private var messagelayout: ConstraintLayout? = null
    private var reactionView: ConstraintLayout? = null

    private var selfIsTyping = false

    internal lateinit var iEnoteThreadFragListener: IEnoteThreadFragListener
    private var markUnreadJob: Job? = null
    private var callStatusJob: Job? = null

    private var _binding: FragmentEnoteThreadBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, since _binding is null outside
     * that span.
     */
    private val binding get() = _binding!!

    private var skipMarkUnreadOnExit: Boolean = true
    var groupId: Int = -1

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentEnoteThreadBinding.inflate(inflater, container, false)
        val root = binding.root

        setUpViews()
        Globals.REFRESH_ENOTE_THREAD = false

        ViewCompat.setNestedScrollingEnabled(binding.recyclerMessages, false)


        val authentication = Authentication(context)
        val regAgeMonths = authentication.regAge
        // Exactly one banner is chosen, and this branch wins over the next. It needs the other
        // party's regAge below 14, the own account's regAge above 30 months, and a groupId of 0 or
        // less.
        if ((enoteItem.regAge < 14) && (regAgeMonths > 30) && groupId <= 0) {
            // use new_user_alert
            binding.cardNewUser.visibility = View.VISIBLE
            binding.ivNewUserAlert.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_alert))
            binding.ivNewUserAlert.setColorFilter(ContextCompat.getColor(context!!, R.color.colorRed))
            binding.tvNewUserAlert.text = Utilities.getLocalizedString(context, R.string.new_user_alert_hdr)
            binding.tvNewUserAlert.setTextColor(ContextCompat.getColor(context!!, R.color.colorRed))
            binding.cardNewUser.setCardBackgroundColor(ContextCompat.getColor(context!!, R.color.warnBg))
            binding.cardNewUser.setOnClickListener {
                hideKeyboard()
                displayNewUserAlert()
            }
        } else if (((enoteItem.folder == "inbox") || (enoteItem.folder == "unread")) && (regAgeMonths <= 30) && (!groupChat)) {
            // use anti-grooming warning
            binding.cardNewUser.visibility = View.VISIBLE
            binding.cardNewUser.setCardBackgroundColor(ContextCompat.getColor(context!!, R.color.cardBackground))
            binding.cardNewUser.setOnClickListener {
                hideKeyboard()
                stopRecording()
                iEnoteThreadFragListener.openHelp("https://www.chatsite.example/app/terms/community#messaging")
            }
        } else {
            binding.cardNewUser.visibility = View.INVISIBLE
        }

        // use faker alert
        if (enoteItem.statusId == -3) {
            binding.tvFooter.visibility = View.VISIBLE
            binding.etMessage.visibility = View.INVISIBLE
            binding.etMessage.layoutParams.height = Utilities.dpToPx(100)
            binding.btnSend.visibility = View.INVISIBLE
            binding.layoutAdd.visibility = View.INVISIBLE

            val clickText =
                    String.format(Utilities.getLocalizedString(context, R.string.non_active_faker), enoteItem.username)
            val clickHtml = "<a href='#'>$clickText</a>"
            binding.tvFooter.text = HtmlCompat.fromHtml(clickHtml, 0)

            // Context.getColor(Int) exists from API 23, so older devices use the Resources
            // overload.
            if (Build.VERSION.SDK_INT >= 23)
                binding.tvFooter.setBackgroundColor(context!!.getColor(R.color.colorFakerBackground))
            else
                binding.tvFooter.setBackgroundColor(resources.getColor(R.color.colorFakerBackground))
            binding.tvFooter.setOnClickListener {
                iEnoteThreadFragListener.openHelp("https://www.chatsite.example/app/help/safety")
            }
        }

        if (enoteItem.memberId.isNotEmpty()) {
            // memberId must hold a decimal integer here, because toInt() throws
            // NumberFormatException otherwise.
            when (enoteItem.memberId.toInt()) {
                35 -> { // use app message alert
                    binding.tvFooter.visibility = View.VISIBLE
                    binding.etMessage.visibility = View.INVISIBLE
                    binding.etMessage.setText(Utilities.getLocalizedString(context, R.string.app_name))
                    binding.btnSend.visibility = View.INVISIBLE
                    binding.layoutAdd.visibility = View.INVISIBLE

                    binding.tvFooter.setBackgroundColor(Color.TRANSPARENT)
                    binding.tvFooter.text = Utilities.getLocalizedString(context, R.string.app_name)
                    binding.tvFooter.isEnabled = false
                }
            }
        }

        if (iEnoteThreadFragListener.isDualPane()) {
            binding.tvHeader.visibility = View.VISIBLE
            binding.tvHeader.setBackgroundColor(Color.TRANSPARENT)
            binding.tvHeader.text =
                    String.format(Utilities.getLocalizedString(context, R.string.conv_with_mask), enoteItem.username)
            binding.tvHeader.isClickable = true

            binding.tvHeader.setOnClickListener {
                hideKeyboard()
                stopRecording()
                iEnoteThreadFragListener.displayProfile(citizenStatsArray)
            }
        }

        // This runs after the faker and app-message blocks, so for saved or trash threads its
        // footer text, colour and background replace theirs.
        if ((enoteItem.folder == "saved") || (enoteItem.folder == "trash")) {
            binding.tvFooter.visibility = View.VISIBLE
            binding.etMessage.visibility = View.INVISIBLE
            binding.etMessage.setText(Utilities.getLocalizedString(context, R.string.reply_from_inbox))
            binding.btnSend.visibility = View.INVISIBLE
            binding.layoutAdd.visibility = View.INVISIBLE

            binding.tvFooter.setBackgroundColor(Color.TRANSPARENT)
            binding.tvFooter.text = Utilities.getLocalizedString(context, R.string.reply_from_inbox)
            binding.tvFooter.setTextColor(Color.RED)

            if (Build.VERSION.SDK_INT >= 23)
                binding.tvFooter.setBackgroundColor(context!!.getColor(R.color.colorFakerBackground))
            else
                binding.tvFooter.setBackgroundColor(resources.getColor(R.color.colorFakerBackground))
        }

        // restore the cached draft message for this conversation
        launch {
            if ((enoteItem.memberId.length > 0) || (groupChat)) {
                val bcDatabaseHelper = BcDatabaseHelper(context,this)
                // Group drafts are keyed by the negated group id, so group 12 is stored under -12
                // and stays apart from positive member ids.
                val inputMemberId  = if (groupChat) -groupId else enoteItem.memberId.toInt()

                val input = bcDatabaseHelper.getCacheInput(memberId, inputMemberId)

                // The coroutine can finish after onDestroyView, when binding would throw, so the
                // view is touched only while it still exists.
                if(_binding != null)
                binding.etMessage.setText(input)
            }
        }

        reactionView = binding.layoutReactions.layoutReactionMessageView
        messagelayout = ConstraintLayout(context!!)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }


    override fun onPause() {
        hideReactionView()
        hideKeyboard()
        callStatusJob?.cancel()
        if ((enoteItem.folder == "inbox") || (enoteItem.folder == "unread") || (groupChat)) {
            // The "stopped typing" signal goes out only if this side had announced typing, and
            // only in one-to-one chats.
            if (selfIsTyping && !groupChat)
                wsSendTypingIndicator(false)

            if (!groupChat)
                updateTyping(false)

            if (_binding != null) {
                if (binding.etMessage.text.toString().isNotEmpty()) {
                    // The text and key are read now because the coroutine below may run after the
                    // view is gone.
                    val inputText = binding.etMessage.text.toString()
                    val inputMemberId = if (groupChat) -groupId else enoteItem.memberId.toInt()

                    launch {
                        val bcDatabaseHelper = BcDatabaseHelper(context,this)

                        bcDatabaseHelper.setCachedInput(memberId, inputMemberId, inputText)
                    }
                }
            }

            if (!groupChat)
                cachePage()
        }
        markUnreadJob?.cancel()
        // Runs only once skipMarkUnreadOnExit has been cleared. The item is set to status 1 before
        // updateThread, so the local copy matches what is passed on.
        if ((enoteItem.lastMsgStatus == 0) && (!skipMarkUnreadOnExit)) {
            enoteItem.lastMsgStatus = 1
            updateThread(enoteItem, 1, false)
        }

        // This stops any recording in progress so it never outlives the visible screen. It is also
        // done before help or a profile opens.
        stopRecording()

        super.onPause()
    }

    fun updateThread(enoteItem: EnoteItem, msgStatus: Int, displaySnackbar: Boolean) {
        // Group chats never forward thread updates. One-to-one updates are forwarded only when the
        // host activity is MainActivity.
        if ((groupChat == false) && (activity is MainActivity)) {
            (activity as MainActivity).updateThread(enoteItem, msgStatus, displaySnackbar)
        }
    }
}
