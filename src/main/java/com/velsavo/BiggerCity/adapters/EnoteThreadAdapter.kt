package com.velsavo.BiggerCity.adapters

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.format.DateFormat.getBestDateTimePattern
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.EnoteMessageReceivedBinding
import com.velsavo.BiggerCity.databinding.EnoteMessageSentBinding
import com.velsavo.BiggerCity.databinding.EnoteThreadTypingBinding
import com.velsavo.BiggerCity.enotes.EnoteThreadItem
import com.velsavo.BiggerCity.reactions.ReactionModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

class EnoteThreadAdapter(
    private val context: Context,
    private val mData: MutableList<EnoteThreadItem>,
    private val iEnoteThreadAdapter: IEnoteThreadAdapter,
    private val groupChat: Boolean
) :
    RecyclerView.Adapter<EnoteThreadAdapter.ThreadViewHolder>() {
    companion object {
        private const val TYPE_RECEIVED = 0  // view holder for incoming enotes
        private const val TYPE_SENT = 1 // view holder for outgoing enotes
        private const val TYPE_DATE = 3 // this view holder is not longer used
        private const val TYPE_TYPING = 4  // used to display that enote is typing
        private const val TYPE_BLAST = 5 // show this view holder for a delivered blast enote
        val LOG_TAG = "EnoteThreadAdapter"
    }

    // CALCULATE THE DEFAULT THREAD DATE FORMAT ONLY ONCE

    private var format = getBestDateTimePattern(Locale.getDefault(), "MMMM dd")
    private var formatDate =
        SimpleDateFormat(format, Locale.getDefault())
    private var formatWithYear = getBestDateTimePattern(Locale.getDefault(), "MMMM dd yyyy")
    private var formatDateWithYear =
        SimpleDateFormat(formatWithYear, Locale.getDefault())
    /**
     * These patterns treat 'Z' as a literal character, and no time zone is set on the formatter.
     */
    private var formatter: DateFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
    private var formatter1: DateFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    private val imageLoader: ImageLoader
    private var reactions: ArrayList<ReactionModel>
    private var options: RequestOptions
    private var selectedPosition = 0

    /**
     * Reaction ids 0 to 6 match their position in the list.
     */
    init {
        imageLoader = BiggerCitySingleton.getInstance(context).imageLoader
        reactions = ArrayList()
        reactions.add(ReactionModel(0, Utilities.getLocalizedString(context, R.string.react_like), R.drawable.like))
        reactions.add(ReactionModel(1, Utilities.getLocalizedString(context, R.string.react_sweet), R.drawable.sweet))
        reactions.add(ReactionModel(2, Utilities.getLocalizedString(context, R.string.react_love), R.drawable.love))
        reactions.add(ReactionModel(3, Utilities.getLocalizedString(context, R.string.react_hot), R.drawable.hot))
        reactions.add(ReactionModel(4, Utilities.getLocalizedString(context, R.string.react_wow), R.drawable.wow))
        reactions.add(ReactionModel(5, "Lol", R.drawable.lol))
        reactions.add(ReactionModel(6, "Dislike", R.drawable.dislike))
        options = RequestOptions().optionalFitCenter().placeholder(R.drawable.no_photo_52)
            .error(R.drawable.no_photo_52)
    }

    open inner class ThreadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * TYPE_BLAST and any unknown type use the received layout, so a received holder is the
     * fallback for every value other than sent and typing.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThreadViewHolder {
        val viewHolder: ThreadViewHolder
        val binding: EnoteMessageReceivedBinding
        val receivedBinding: EnoteMessageSentBinding
        val typingBinding: EnoteThreadTypingBinding
        viewHolder = when (viewType) {
            TYPE_RECEIVED -> {
                binding = EnoteMessageReceivedBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                MessageReceivedViewHolder(binding)
            }
            TYPE_SENT -> {
                receivedBinding = EnoteMessageSentBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                MessageSentViewHolder(receivedBinding)
            }
            TYPE_TYPING -> {
                typingBinding = EnoteThreadTypingBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                TypingMessageViewHolder(typingBinding)
            }
            TYPE_BLAST -> {
                binding = EnoteMessageReceivedBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                MessageReceivedViewHolder(binding)
            }
            else -> {
                binding = EnoteMessageReceivedBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                MessageReceivedViewHolder(binding)
            }
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: ThreadViewHolder, position: Int) {
        val currentItem = mData[position]

        // IF THE ENOTE COMES FROM SOMEONE ELSE THEN SHOW THE RECEIVED MESSAGE CELL OF BINDING THAT
        // WILL HAVE TO BE BOUND TO THE INCOMING MESSAGE OBJECTS
        if (currentItem.memberId !== currentItem.frMemberId) {
            (holder as MessageReceivedViewHolder).binding.recyclerPhotos.visibility = View.INVISIBLE
            // Holders are recycled, so the photo strip is hidden and its top margin reset before
            // setData. Otherwise a previous item's layout would carry over.
            val lp = holder.binding.recyclerPhotos.layoutParams as ConstraintLayout.LayoutParams
            lp.topMargin = 0
            holder.binding.recyclerPhotos.layoutParams = lp
            holder.setData(currentItem, position)

            // IF THIS IS THE TYPING INDICATOR THEN SHOW THE TYPING VIEW BINDED ITEM SPECIFIC FOR
            // THIS EXTRA CELL THAT IS INSERTED IN THE NOTE ADAPTER
        } else if (currentItem.msgType == -3) {
            (holder as TypingMessageViewHolder).setData(currentItem, position)

            // ELSE IF IS MINE THEN SHOW THE SENT MESSAGE CELL OF BINDING THAT SHALL BE ALSO BOUND TO
            // THE INDIVIDUAL MESSAGES
        } else {
            (holder as MessageSentViewHolder).binding.recyclerPhotos.visibility =
                View.INVISIBLE
            val lp = holder.binding.recyclerPhotos.layoutParams as ConstraintLayout.LayoutParams
            lp.topMargin = 0
            holder.binding.recyclerPhotos.layoutParams = lp
            holder.setData(currentItem, position)
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    operator fun get(index: Int): EnoteThreadItem {
        return mData[index]
    }

    fun clear() {
        mData.clear()
    }

    override fun getItemViewType(position: Int): Int {
        val enote = mData[position]
        // Typing rows are checked first, so a -3 row never counts as sent or received. Only
        // TYPE_TYPING, TYPE_RECEIVED and TYPE_SENT come back from here, and onBindViewHolder casts
        // the holder based on this choice.
        return if (enote.msgType == -3) TYPE_TYPING else if (enote.memberId != enote.frMemberId) TYPE_RECEIVED else TYPE_SENT
    }

    fun getMessageWithUrl(enoteThreadItem: EnoteThreadItem, sentMessage: Boolean): String {

        // SET THE URL COLOR.
        val color = if (sentMessage && enoteThreadItem.msgType != 14) {
            "FECB2F"
        } else {
            "007aff"
        }

        // IF THE CONTENT IS NULL RETURN AN EMPTY STRING AND EXIT
        return if (enoteThreadItem.message == "null") {
            ""
        } else {
            // Newlines become <br> because the result is HTML markup.
            val content = enoteThreadItem.message.replace("\n", "<br>")
            var message = ""
            // AT THIS POINT HANDLE THE URL CASES
            if (enoteThreadItem.url.length > 0) {
                // The url is added only when it differs from the message. If a url starts with
                // neither "http" nor "app:", or equals the message, the result is an empty string.
                if (enoteThreadItem.url.startsWith("http") && enoteThreadItem.url != enoteThreadItem.message) {
                    message =
                        content + "<br>" + "<br>" + "<font color='#" + color + "'>" + "<u>" + enoteThreadItem.url + "</u>" + "</font>"
                } else if (enoteThreadItem.url.startsWith("app:") && enoteThreadItem.url != enoteThreadItem.message) {
                    message =
                        content + "<br>" + "<br>" + "<font color='#" + color + "'>" + Utilities.getLocalizedString(
                            context,
                            R.string.tap_message
                        ) + "</font>"
                }
            } else {
                message = content
            }
            message
        }
    }

    fun getFirstId(): Int {
        // Older enotes are appended at the end, so the last element is the oldest loaded one.
        // Returns 0 on an empty list.
        if (mData.size == 0) return 0
        val enote =
            if (mData.size - 1 >= 0) mData[mData.size - 1] else null
        return enote?.enoteId ?: 0
    }

    fun getLastId(): Int {
        // Index 0 holds the newest entry, which is the typing row while it is shown. Returns 0 on
        // an empty list.
        if (mData.size == 0) return 0
        val enote = if (mData.size > 0) mData[0] else null
        return enote?.enoteId ?: 0
    }

    val lastEnote: EnoteThreadItem
        get() {
            // An empty list yields a fresh EnoteThreadItem instead of throwing.
            return try {
                mData[mData.size - 1]
            } catch (e: IndexOutOfBoundsException) {
                EnoteThreadItem()
            }
        }

    fun addItem(position: Int, enote: EnoteThreadItem) {
        mData.add(position, enote)
        notifyItemInserted(position)
    }

    fun removeItem(position: Int) {
        // Positions at or past the end are ignored.
        if (position < this.itemCount) {
            mData.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun remove(position: Int): EnoteThreadItem {
        val acceptedEnote: EnoteThreadItem
        if (position < this.itemCount) {
            notifyItemRemoved(position)
            acceptedEnote = mData.removeAt(position)
        } else {
            // An out-of-range position returns a fresh EnoteThreadItem, and no notification is
            // sent.
            acceptedEnote = EnoteThreadItem()
        }
        return acceptedEnote
    }

    fun updateThreadWithAdminAction(action: Int, frMemberId: Int) {
        for (i in 0 until mData.size) {
            if (mData[i].frMemberId === frMemberId) {
                // Every call overwrites both flags. Actions 2 and 3 mute, only 2 bans, and any
                // other action clears both. Only 3 and 4 change statusId, to 0 and 1.
                mData[i].frMuted = (action == 3 || action == 2)
                when (action) {
                    3 -> mData[i].statusId = 0
                    4 -> mData[i].statusId = 1
                }
                mData[i].userBanned = (action == 2)
                notifyItemChanged(i)
            }
        }
    }

    fun swapItem(fromPosition: Int, toPosition: Int) {
        notifyItemChanged(fromPosition)
        // toPosition is an index in the list after the removal.
        val mSwappedItem = mData.removeAt(fromPosition)
        mData.add(toPosition, mSwappedItem)
        notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * THIS FUNCTION APPEND OLDER MESSAGES AT THE END OF THE THREAD WHICH MEANS AT THE END OF
     * THE ARRAYLIST
     *
     * @param enotes this is the array list of messages to be displayed
     */
    fun appendOlder(enotes: ArrayList<EnoteThreadItem>) {
        for (enote in enotes) {
            mData.add(enote)
        }
        // The range starts at the old size. For example, 10 items plus 3 older ones notifies
        // positions 10 to 12.
        notifyItemRangeInserted(mData.size - enotes.size, enotes.size)
    }

    fun isEnoteIdPresent(enoteId: Int): Boolean {
        for (i in 0 until mData.size)
            if (mData[i].enoteId == enoteId)
                return true

        return false
    }

    fun hideUnseen() {
        // Scans from the oldest end and clears only the first flagged item. Index 0 is never
        // redrawn here, and other rows only if the cell is visible.
        for (i in mData.size - 1 downTo 0) {
            if (mData[i].firstUnseen) {
                mData[i].firstUnseen = false
                if (i > 0 && iEnoteThreadAdapter.isCellVisible(i)) {
                    notifyItemChanged(i)
                }
                return
            }
        }
    }

    /**
     * THIS FUNCTION SCROLL THROUGH THE ARRAY LIST IN REVERSE ORDER UNTIL IT FINDS THE FIRST UNSEEN
     * NOTE IT TOGGLES THE FIRSTUNSEEN FLAG TO TRUE SO IT WILL ALLOW THE ADAPTER TO RENDER THE
     * PROPERLY THE THREAD CELL
     *
     * @return THE INDEX OF THE FIRST UNSEEN THREAD, OR 0 IF THERE IS NONE
     */
    fun firstUnseen(): Int {
        // FIND THE FIRST UNSEEN ITEM AND MARK THREAD COLLECTION
        for (i in mData.size - 1 downTo 0) {
            if (mData[i].unseen) {
                mData[i].firstUnseen = true
                return i
            }
        }
        return 0
    }

    fun appendNewer(enotes: ArrayList<EnoteThreadItem>) {
        var offset = 0
        // The typing row stays at index 0 and newer enotes go right after it. For example, with a
        // typing row and 5 items, adding 2 inserts them at positions 1 and 2.
        val containsTyping = mData.size > 0 && mData[0].msgType == -3
        if (containsTyping) offset = 1
        mData.addAll(offset, enotes)
        notifyItemRangeInserted(offset, enotes.size)
    }

    fun getConversation(username: String): String {
        var fullThread = "Conversation:\n\n"
        for (i in 0 until mData.size) {
            var name: String? = null
            var memberId = 0
            val subDate: Date?
            val message: String?
            if (mData[i].memberId !== mData[i].frMemberId) {
                name = mData[i].frUsername
                memberId = mData[i].frMemberId
                subDate = mData[i].subDate
                message = mData[i].message
            } else {
                name = username
                memberId = mData[i].memberId
                subDate = mData[i].subDate
                message = mData[i].message
            }
            // subDate is written with Date.toString. Rows from others show their name and
            // frMemberId, and own rows show the given username and memberId.
            fullThread += "----------------------------------------------------" +
                    "\n                    " + name + " (" + memberId + ")" +
                    "\n                    " + subDate +
                    "\n                    " + message +
                    "\n                    " +
                    "\n                    "
        }
        return fullThread
    }

    /**
     * Nothing is removed. The row holding that id is only redrawn so it can re-render without the
     * marker.
     */
    fun removeLastEnoteId(previousLastSelfEnoteId: Int) {
        for (i in mData.indices) {
            if (mData[i].enoteId == previousLastSelfEnoteId) {
                notifyItemChanged(i)
                return
            }
        }
    }

    fun updateReadReceipt(lastRR: Int) {
        // MARK READ RECEIPTS ONLY IF THERE IS A MESSAGE SEEN BY THE CONTACT
        if (lastRR == 0)
            return


        var lastReadRecord = 0
        var lastDelivered = 0
        val selfId = Authentication(context).memberId

        // ADD THE LAST ENOTE SEEN BY THE RECIPIENT OF THE MESSAGE
        for (i in mData.indices) {
            if ((mData[i].frMemberId === selfId)) {
                // Every own enote with an id at or below lastRR is marked read, so ids are
                // compared numerically against the receipt.
                if (!mData[i].rr && lastRR >= mData[i].enoteId)
                    mData[i].rr = true

                if (mData[i].enoteId == iEnoteThreadAdapter.lastReadEnoteId)
                    lastReadRecord = i

                // REMEMBER THE POSITION OF THE LAST ENOTE SEEN BY THE CONTACT
                if (lastRR > 0 && mData[i].enoteId == lastRR)
                    lastDelivered = i
            }
        }
        iEnoteThreadAdapter.updateLastReadEnoteId(lastRR)
        // Both positions default to 0, so row 0 is redrawn when an id is not found.
        notifyItemChanged(lastReadRecord)
        notifyItemChanged(lastDelivered)
    }

    fun copyMessage(message: String): Boolean {
        var rc = false

        // COPY THE TEXT MESSAGE TO THE CLIPBOARD
        try {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("simple text", message)
            clipboard.setPrimaryClip(clip)
            // The text is copied even when there is no root view for the Snackbar.
            val root: View? = iEnoteThreadAdapter.bindingRoot
            if (root != null) {
                Snackbar.make(
                    root, Utilities.getLocalizedString(
                        context, R.string.copied_to_clipboard
                    ), Snackbar.LENGTH_SHORT
                ).show()
            }
            rc = true
        } catch (ex: SecurityException) {
            rc = false
        }
        return rc
    }

    fun extractURL(str: String): ArrayList<String> {
        val urls = ArrayList<String>()

        val pattern = Pattern
            .compile(
                "\\b((?:https?|ftp|file):\\/\\/[a-zA-Z0-9+&@#\\/%?=~_|!:,.;]*[a-zA-Z0-9+&@#\\/%=~_|])",
                Pattern.CASE_INSENSITIVE
            )

        val words = str.split(" ".toRegex()).toTypedArray()
        for (word in words) {
            if (Patterns.WEB_URL.matcher(word).find()) {
                if (word.lowercase(Locale.ROOT).contains("www.")) {
                    urls.add(word)
                    break
                }
            }
        }
        return urls
    }

    fun extractEmailAddress(text: String): ArrayList<String> {
        val e_list = ArrayList<String>()

        //Set the email pattern string
        val p: Pattern = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}")

        //Match the given string with the pattern
        val m: Matcher = p.matcher(text)

        //Check whether match is found
        while (m.find()) {
            val email = m.group()
            e_list.add(email)
        }

        return e_list
    }

    fun updateReaction(enoteId: Int, vReact: Int, reactTypes: String, reactTotal: Int) {
        for (i in mData.indices) {
            if (mData[i].enoteId == enoteId) {
                // Stops at the first matching id. Both incomingReact and vReact take vReact.
                mData[i]!!.incomingReact = vReact
                mData[i]!!.vReact = vReact
                mData[i]!!.reactTypes = reactTypes
                mData[i]!!.reactTotal = reactTotal
                notifyItemChanged(i)
                return
            }
        }
    }

    fun updateMsgStatus(enoteId: Int, statusId: Int) {
        for (i in mData.indices) {
            if (mData[i].enoteId == enoteId) {
                mData[i].statusId = statusId
                notifyItemChanged(i)
                return
            }
        }
    }
}
