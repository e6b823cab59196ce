/*
 * Binds one enote thread to a RecyclerView. The list runs newest-first: index 0 holds the newest
 * message, or the typing indicator when there is one, and older pages are appended at the end.
 * Each row is bound as a received message, a sent message or a typing indicator. The adapter edits
 * the shared list mData in place as the host reports events such as new pages, reactions, read
 * receipts, status and admin changes, and audio progress. Each edit is followed by a matching
 * notify call, so only the affected rows rebind. Holders route taps, long presses, playback and
 * photo viewing back to the host through IEnoteThreadAdapter. Audio rows cache their file in the
 * app cache before Amplituda draws a waveform, and photos load through the Volley image loader or
 * through Glide with a bearer token.
 */
package com.velsavo.BiggerCity.adapters

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.MaskFilter
import android.net.Uri
import android.os.Build
import android.text.format.DateFormat.getBestDateTimePattern
import android.util.Patterns
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import com.masoudss.lib.SeekBarOnProgressChanged
import com.masoudss.lib.WaveformSeekBar
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.broadcast.BroadcastPreviewAdapter
import com.velsavo.BiggerCity.broadcast.IBroadcastPreviewAdapter
import com.velsavo.BiggerCity.databinding.EnoteMessageReceivedBinding
import com.velsavo.BiggerCity.databinding.EnoteMessageSentBinding
import com.velsavo.BiggerCity.databinding.EnoteThreadTypingBinding
import com.velsavo.BiggerCity.enotes.EnoteThreadItem
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.reactions.ReactionModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.ImageLoader
import com.velsavo.BiggerCity.utils.NpaGridLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.Utilities.dpToPx
import com.velsavo.BiggerCity.utils.Utilities.fastblur
import com.velsavo.BiggerCity.utils.Utilities.getLocalizedString
import com.velsavo.BiggerCity.utils.Utilities.openInGooglePlay
import com.velsavo.BiggerCity.utils.ViewIdGenerator
import com.velsavo.BiggerCity.volley.AudioRequest
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.io.File
import java.io.FileOutputStream
import java.net.URI
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import linc.com.amplituda.Amplituda
import linc.com.amplituda.AmplitudaResult
import linc.com.amplituda.Cache


/**
 * The adapter keeps mData as given rather than copying it, so the caller's list and the rows shown
 * are the same object. Every change to that list must go through these methods or be followed by a
 * notify call. groupChat turns on the sender name and photo, the unread banner and the narrower
 * width in received rows. It also turns off the Read and Delivered labels in sent rows.
 */
class EnoteThreadAdapter(
    private val context: Context,
    private val mData: MutableList<EnoteThreadItem>,
    val iEnoteThreadAdapter: IEnoteThreadAdapter,
    private val groupChat: Boolean
) :
    RecyclerView.Adapter<EnoteThreadAdapter.ThreadViewHolder>() {
    /**
     * These are the view type codes that getItemViewType returns and onCreateViewHolder switches
     * on. Any code that has no branch of its own gets the received layout.
     */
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
    /**
     * This is the month-and-day formatter for date headers of the current year.
     * getBestDateTimePattern reorders the skeleton for the device locale, so field order and month
     * wording follow that locale.
     */
    private var formatDate =
        SimpleDateFormat(format, Locale.getDefault())
    /**
     * This uses the same skeleton plus the year. It is picked when the message's year differs from
     * the year of the device clock.
     */
    private var formatWithYear = getBestDateTimePattern(Locale.getDefault(), "MMMM dd yyyy")
    private var formatDateWithYear =
        SimpleDateFormat(formatWithYear, Locale.getDefault())
    /**
     * This parses rawDate without milliseconds. The quoted Z is a literal, so the zone comes only
     * from setting the formatter to UTC before each parse in setData.
     */
    private var formatter: DateFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
    /**
     * This is the second parser, for rawDate strings that carry milliseconds. It is tried only
     * after the first pattern throws ParseException.
     */
    private var formatter1: DateFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    private val imageLoader: ImageLoader
    /**
     * This is the reaction catalogue built in init. Each list position equals its ReactionModel
     * id, 0 to 6. updateReactionDetail indexes it directly with the parsed type, so the order of
     * the adds must keep that match.
     */
    private var reactions: ArrayList<ReactionModel>
    private var options: RequestOptions
    private var selectedPosition = 0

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

    /**
     * This is the common base type, so onCreateViewHolder can return one type for all three
     * layouts. onBindViewHolder casts back to the concrete holder using the same sender test as
     * getItemViewType. The two tests must stay in step, or the cast throws for a recycled holder
     * of the other kind.
     */
    open inner class ThreadViewHolder (itemView: View): RecyclerView.ViewHolder(itemView) {
        // this is just a base class.... constructors take care of assoc views
    }

    /**
     * Each branch inflates with attachToParent set to false, because RecyclerView attaches the row
     * itself. TYPE_BLAST and unknown codes reuse the received layout and holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThreadViewHolder {
        val viewHolder: ThreadViewHolder
        val binding: EnoteMessageReceivedBinding
        val sentBinding: EnoteMessageSentBinding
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
                sentBinding = EnoteMessageSentBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                MessageSentViewHolder(sentBinding)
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

    /**
     * A row that is not the typing indicator and whose memberId differs from frMemberId is bound
     * as received. The typing indicator comes next. Everything else is a row this user sent.
     */
    override fun onBindViewHolder(holder: ThreadViewHolder, position: Int) {
        val currentItem = mData[position]

        // IF THE ENOTE COMES FROM SOMEONE ELSE THEN SHOW THE RECEIVED MESSAGE CELL OF BINDING THAT
        // WILL HAVE TO BE BOUND TO THE INCOMING MESSAGE OBJECTS
        if (currentItem.msgType != Globals.ENOTE_TYPE_TYPING && currentItem.memberId !== currentItem.frMemberId) {
            (holder as MessageReceivedViewHolder).binding.recyclerPhotos.visibility = View.INVISIBLE
            // A recycled row can still carry a visible photo grid and a top margin from its
            // earlier item. Both are reset before setData decides again whether the grid shows.
            val lp = holder.binding.recyclerPhotos.layoutParams as ConstraintLayout.LayoutParams
            lp.topMargin = 0
            holder.binding.recyclerPhotos.layoutParams = lp
            holder.setData(currentItem, position)

            // IF THIS IS THE TYPING INDICATOR THEN SHOW THE TYPING VIEW BINDED ITEM SPECIFIC FOR
            // THIS EXTRA CELL THAT IS INSERTED IN THE NOTE ADAPTER
        } else if (currentItem.msgType == Globals.ENOTE_TYPE_TYPING) {
            (holder as TypingMessageViewHolder).setData(currentItem, position)

            // ELSE IF IS MINE THEN SHOW THE SENT MESSAGE CELL OF BINDING THAT SHALL BE ALSO BOUND TO
            // THE INDIVIDUAL MESSAGES
        } else {
            (holder as MessageSentViewHolder).binding.recyclerPhotos.visibility =
                View.INVISIBLE
            // This is the same grid reset for sent rows. setData only shows the grid again when
            // the item has photos.
            val lp = holder.binding.recyclerPhotos.layoutParams as ConstraintLayout.LayoutParams
            lp.topMargin = 0
            holder.binding.recyclerPhotos.layoutParams = lp
            holder.setData(currentItem, position)
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * This gives index access, so callers can write adapter[i]. It throws for an index outside
     * mData, just as the list does.
     */
    operator fun get(index: Int): EnoteThreadItem {
        return mData[index]
    }

    /**
     * This empties the list without any notify call. The caller must notify the RecyclerView
     * before its next layout, or it will try to bind positions that no longer exist.
     */
    fun clear() {
        mData.clear()
    }

    /**
     * The typing indicator wins over the sender test. Otherwise the row is received when memberId
     * differs from frMemberId. Example: memberId 7 with frMemberId 9 gives TYPE_RECEIVED, and 7
     * with 7 gives TYPE_SENT.
     */
    override fun getItemViewType(position: Int): Int {
        val enote = mData[position]
        return if (enote.msgType == Globals.ENOTE_TYPE_TYPING) TYPE_TYPING else if (enote.memberId != enote.frMemberId) TYPE_RECEIVED else TYPE_SENT
    }

    /**
     * This builds the HTML that setData passes to HtmlCompat.fromHtml. The literal text "null"
     * gives an empty string. Otherwise newlines become <br> tags. A url that starts with http and
     * differs from the text is appended after a blank line, underlined, in yellow for sent rows
     * that are not commercial blasts and in blue for all other rows. An app: url appends the
     * localized tap prompt instead. If url is set but is neither kind, or equals the message, the
     * result stays empty.
     */
    fun getMessageWithUrl(enoteThreadItem: EnoteThreadItem, sentMessage: Boolean): String {

        // SET THE URL COLOR.
        val color = if (sentMessage && enoteThreadItem.msgType != Globals.ENOTE_TYPE_BLAST_COMMERCIAL) {
            "FECB2F"
        } else {
            "007aff"
        }

        // IF THE CONTENT IS NULL RETURN AN EMPTY STRING AND EXIT
        return if (enoteThreadItem.message == "null") {
            ""
        } else {
            // The newline swap has to happen before any HTML is appended. Html parsing folds raw
            // line breaks into spaces.
            val content = enoteThreadItem.message.replace("\n", "<br>")
            var message = ""
            // AT THIS POINT HANDLE THE URL CASES
            if (enoteThreadItem.url.length > 0) {
                // Example: message "hi" with a sent http url gives "hi<br><br><font
                // color='#FECB2F'><u>" followed by the url and the closing tags.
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

    /**
     * This returns the enoteId at the end of the list, which is where appendOlder places older
     * pages, so it is the oldest loaded id. An empty list gives 0.
     */
    fun getFirstId(): Int {
        if (mData.size == 0) return 0
        val enote =
            if (mData.size - 1 >= 0) mData[mData.size - 1] else null
        return enote?.enoteId ?: 0
    }

    /**
     * This returns the enoteId at index 0, where appendNewer inserts newer pages. An empty list
     * gives 0.
     */
    fun getLastId(): Int {
        if (mData.size == 0) return 0
        val enote = if (mData.size > 0) mData[0] else null
        return enote?.enoteId ?: 0
    }

    /**
     * This is the row at the end of the list, the oldest one loaded. An empty list yields a fresh
     * EnoteThreadItem instead of an exception, so callers must not treat the result as a real row.
     */
    val lastEnote: EnoteThreadItem
        get() {
            return try {
                mData[mData.size - 1]
            } catch (e: IndexOutOfBoundsException) {
                EnoteThreadItem()
            }
        }

    /**
     * The insert and the notify use the same position. The position must lie in 0..size, or the
     * list throws.
     */
    fun addItem(position: Int, enote: EnoteThreadItem) {
        mData.add(position, enote)
        notifyItemInserted(position)
    }

    /**
     * Positions at or past the end are ignored, so a stale index from a callback does nothing.
     */
    fun removeItem(position: Int) {
        if (position < this.itemCount) {
            mData.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * This returns the removed item. A position past the end returns a new empty EnoteThreadItem,
     * so removeMessage and other callers get a value back in every case.
     */
    fun remove(position: Int): EnoteThreadItem {
        val acceptedEnote: EnoteThreadItem
        if (position < this.itemCount) {
            notifyItemRemoved(position)
            acceptedEnote = mData.removeAt(position)
        } else {
            acceptedEnote = EnoteThreadItem()
        }
        return acceptedEnote
    }

    /**
     * This applies an admin action to every row sent by frMemberId and rebinds each one. Traced
     * through the code: action 2 sets frMuted and userBanned. Action 3 sets frMuted and statusId
     * 0. Action 4 clears both flags and sets statusId 1. Any other action clears both flags and
     * leaves statusId alone.
     */
    fun updateThreadWithAdminAction(action: Int, frMemberId: Int) {
        for (i in 0 until mData.size) {
            if (mData[i].frMemberId === frMemberId) {
                // frMuted and userBanned are computed again for every action. A later action with
                // another code therefore clears what an earlier action set.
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

    /**
     * The source row is rebound first, so it draws current data. Then it moves in mData and the
     * move is animated. Removing before adding shifts indexes: moving from 2 to 5 in a seven-row
     * list leaves the item at index 5 of the final list.
     */
    fun swapItem(fromPosition: Int, toPosition: Int) {
        notifyItemChanged(fromPosition)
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
        // The new rows fill the last enotes.size slots. With 20 rows before and 10 appended, the
        // range starts at 30 - 10 = 20 and covers 10 rows.
        notifyItemRangeInserted(mData.size - enotes.size, enotes.size)
    }

    /**
     * This is a linear scan that stops at the first row whose enoteId matches.
     */
    fun isEnoteIdPresent(enoteId: Int): Boolean {
        for (i in 0 until mData.size)
            if (mData[i].enoteId == enoteId)
                return true

        return false
    }

    /**
     * The scan runs from the end of the list, the oldest row, toward index 0. It clears only the
     * first firstUnseen flag it meets, so each call removes at most one unread banner.
     */
    fun hideUnseen() {
        for (i in mData.size - 1 downTo 0) {
            if (mData[i].firstUnseen) {
                mData[i].firstUnseen = false
                // The row is rebound only when it is past index 0 and the host reports its cell
                // visible. Otherwise the cleared flag still takes effect at the row's next bind.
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
            // Scanning from the oldest row means the row returned is the oldest unseen one. Only
            // that row gets firstUnseen, which shows the unread banner in group chats. No notify
            // call is made here, so the caller must refresh the row or wait for its next bind.
            if (mData[i].unseen) {
                mData[i].firstUnseen = true
                return i
            }
        }
        // 0 is also returned when the only unseen row is at index 0.
        return 0
    }

    /**
     * This inserts a page of newer messages at the top. The page order is kept, so it must already
     * be newest-first.
     */
    fun appendNewer(enotes: ArrayList<EnoteThreadItem>) {
        var offset = 0
        // When the typing indicator holds index 0, it stays the newest row and the page goes in at
        // index 1. Example: with the indicator present, 3 new items take positions 1 to 3, and
        // exactly that range is notified.
        val containsTyping = mData.size > 0 && mData[0].msgType == Globals.ENOTE_TYPE_TYPING
        if (containsTyping) offset = 1
        mData.addAll(offset, enotes)
        notifyItemRangeInserted(offset, enotes.size)
    }

    /**
     * This builds a plain-text transcript in list order, newest first. Rows from someone else use
     * frUsername and frMemberId. Rows from this user use the given username and the row's
     * memberId.
     */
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
            // subDate is printed through Date.toString in the device zone. A null date prints as
            // the text "null".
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
     * This changes no data. It only rebinds the first row with the given enoteId, so that sent row
     * can redraw its receipt label against the host's current getLastSelfEnoteId.
     */
    fun removeLastEnoteId(previousLastSelfEnoteId: Int) {
        for (i in mData.indices) {
            if (mData[i].enoteId == previousLastSelfEnoteId) {
                notifyItemChanged(i)
                return
            }
        }
    }

    /**
     * A lastRR of 0 means nothing has been read yet. The method then returns before touching any
     * row or the host's stored id.
     */
    fun updateReadReceipt(lastRR: Int) {
        // MARK READ RECEIPTS ONLY IF THERE IS A MESSAGE SEEN BY THE CONTACT
        if (lastRR == 0)
            return

        // Both positions default to 0. If an id is not found among this user's rows, row 0 is the
        // one rebound for it.
        var lastReadRecord = 0
        var lastDelivered = 0
        val selfId = Authentication(context).memberId

        // ADD THE LAST ENOTE SEEN BY THE RECIPIENT OF THE MESSAGE
        for (i in mData.indices) {
            if ((mData[i].frMemberId === selfId)) {
                // Every row this user sent with an id at or below lastRR becomes read. Example:
                // sent ids 10, 12 and 15 with lastRR 12 set rr on 10 and 12, and 15 stays unread.
                if (!mData[i].rr && lastRR >= mData[i].enoteId)
                    mData[i].rr = true

                // getLastReadEnoteId is read inside the loop, before updateLastReadEnoteId runs
                // below. lastReadRecord is therefore the row of the old marker.
                if (mData[i].enoteId == iEnoteThreadAdapter.getLastReadEnoteId())
                    lastReadRecord = i

                // REMEMBER THE POSITION OF THE LAST ENOTE SEEN BY THE CONTACT
                if (lastRR > 0 && mData[i].enoteId == lastRR)
                    // This is the row of the new marker. Rebinding both rows moves the Read label
                    // from the old one to the new one.
                    lastDelivered = i
            }
        }
        // The host's marker is updated only after the loop, so the loop above still compares
        // against the previous value.
        iEnoteThreadAdapter.updateLastReadEnoteId(lastRR)
        notifyItemChanged(lastReadRecord)
        notifyItemChanged(lastDelivered)
    }

    /**
     * This returns true once the clip is set. The confirmation snackbar needs a root view from the
     * host and is skipped when there is none. A SecurityException from the clipboard makes it
     * return false.
     */
    fun copyMessage(message: String): Boolean {
        var rc = false

        // COPY THE TEXT MESSAGE TO THE CLIPBOARD
        try {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("simple text", message)
            clipboard.setPrimaryClip(clip)
            val root: View? = iEnoteThreadAdapter.getBindingRoot()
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
            // find is used rather than matches, so a word only has to contain a URL-shaped part
            // somewhere, for example with punctuation attached.
            if (Patterns.WEB_URL.matcher(word).find()) {
                if (word.lowercase(Locale.ROOT).contains("www.")) {
                    urls.add(word)
                    break
                }
            }
        }
        return urls
    }

    /**
     * This returns every match in text order, duplicates included. The domain must end in a dot
     * followed by 2 to 6 letters.
     */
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

    /**
     * This sets the reaction fields of the first row with the given enoteId and rebinds it.
     * incomingReact also gets vReact, so the bind plays the four-image burst for that reaction
     * once, after which setData resets it to -1.
     */
    fun updateReaction(enoteId: Int, vReact: Int, reactTypes: String, reactTotal: Int) {
        for (i in mData.indices) {
            if (mData[i].enoteId == enoteId) {
                mData[i]!!.incomingReact = vReact
                mData[i]!!.vReact = vReact
                mData[i]!!.reactTypes = reactTypes
                mData[i]!!.reactTotal = reactTotal
                notifyItemChanged(i)
                return
            }
        }
    }

    /**
     * Only the first matching row changes. A statusId of 0 dims group rows to 0.3 alpha at the
     * next bind.
     */
    fun updateMsgStatus(enoteId: Int, statusId: Int) {
        for (i in mData.indices) {
            if (mData[i].enoteId == enoteId) {
                mData[i].statusId = statusId
                notifyItemChanged(i)
                return
            }
        }
    }

    /**
     * muted is written to the matching row first. Then updateThreadWithAdminAction recomputes
     * frMuted for every row of frMemberId from action, so for that member's rows the final flag
     * follows action. Nothing changes when enoteId is absent.
     */
    fun updateMuted(enoteId: Int, muted: Boolean, action: Int, frMemberId: Int) {
        val itemCount = mData.size
        for (i in 0 until itemCount) {
            if (mData[i].enoteId == enoteId) {
                mData[i].frMuted = muted
                updateThreadWithAdminAction(action, frMemberId)
                break
            }
        }
    }

    /**
     * userBanned is set here, then recomputed for every row of frMemberId from action by
     * updateThreadWithAdminAction. The final value is therefore true only when action is 2. A
     * missing enoteId changes nothing.
     */
    fun banUser(enoteId: Int, action: Int, frMemberId: Int) {
        val itemCount = mData.size
        for (i in 0 until itemCount) {
            if (mData[i].enoteId == enoteId) {
                mData[i].userBanned = true
                updateThreadWithAdminAction(action, frMemberId)
                break
            }
        }
    }

    /**
     * This removes the first row with the given enoteId through remove, which also notifies the
     * removal.
     */
    fun removeMessage(enoteId: Int) {
        val itemCount = mData.size
        for (i in 0 until itemCount) {
            if (mData[i].enoteId == enoteId) {
                remove(i)
                break
            }
        }
    }

    /**
     * The match is a substring test: the first row whose first media filename occurs in url gets
     * position as audioProgress, in the same milliseconds as mediaDuration, and is rebound. An
     * empty filename occurs in every url.
     */
    fun updateAudioWaveform(url: String, position: Long) {
        val itemCount = mData.size
        for (i in 0 until itemCount) {
            val mediaModels = mData[i].media
            if (!mediaModels.isNullOrEmpty()) {
                if (url.contains(mediaModels[0]!!.filename)) {
                    mediaModels[0]!!.audioProgress = position.toFloat()
                    notifyItemChanged(i)
                    break
                }
            }
        }
    }

    /**
     * This uses the same substring match as updateAudioWaveform. reset sets progress back to 0, so
     * the bar and timestamp restart. Either way the row rebinds and picks its play or pause icon
     * from the host's current playing url.
     */
    fun updateAudioPlayPause(url: String, reset: Boolean) {
        val itemCount = mData.size
        for (i in 0 until itemCount) {
            val mediaModels = mData[i].media
            if (!mediaModels.isNullOrEmpty()) {
                if (url.contains(mediaModels[0]!!.filename)) {
                    if (reset) {
                        mediaModels[0]!!.audioProgress = 0f
                    }
                    notifyItemChanged(i)
                    break
                }
            }
        }
    }

    /**
     * This finds the row by enoteMsgId, copies reactTotal and reactTypes from the incoming item,
     * rebinds the row and returns true. It returns false when no row matches.
     */
    fun processReaction(enoteThreadItem: EnoteThreadItem): Boolean {
        val itemCount = mData.size
        for (i in 0 until itemCount) {
            if (mData[i].enoteMsgId == enoteThreadItem.enoteMsgId) {
                // For a visible cell, the animation plays the first type that is missing from the
                // row's current string, found by a substring test. Example: old "0|2" with
                // incoming "0|2|4" gives 4. If every type is already present, incomingReact keeps
                // its value.
                if (iEnoteThreadAdapter.isCellVisible(i)) {
                    // the first reaction type not yet shown on the cell is the incoming one
                    val reactTypes = enoteThreadItem.reactTypes.split("|")
                    for (reactType in reactTypes) {
                        if (!mData[i].reactTypes.contains(reactType)) {
                            try {
                                mData[i].incomingReact = Integer.parseInt(reactType)
                            } catch (e: NumberFormatException) {
                                mData[i].incomingReact = -1
                            }
                            break
                        }
                    }
                } else {
                    mData[i].incomingReact = -1
                }
                // An off-screen row or a type that is not a number gets -1, so no burst plays when
                // that row is next bound.
                mData[i].reactTotal = enoteThreadItem.reactTotal
                mData[i].reactTypes = enoteThreadItem.reactTypes
                notifyItemChanged(i)
                return true
            }
        }
        return false
    }

    /**
     * This runs three chained steps of 300 ms each, 900 ms in all. The view grows to full size and
     * opacity, spins twice around the Y axis (720 degrees), then shrinks and fades to zero. Each
     * step starts from the previous step's end action, and the view ends hidden at scale and alpha
     * 0 until the next call.
     */
    fun animateReactionViews(imageView: ImageView?) {
        imageView?.animate()
            ?.scaleX(1f)
            ?.scaleY(1f)
            ?.alpha(1f)
            ?.setDuration(300)
            ?.withEndAction {
                imageView.animate()
                    ?.rotationYBy(720f)
                    ?.setDuration(300)
                    ?.withEndAction {
                        imageView.animate()
                            ?.scaleX(0f)
                            ?.scaleY(0f)
                            ?.alpha(0f)
                            ?.setDuration(300)
                    }
            }
    }

    /**
     * This rebuilds the reaction strip on every bind, so old children are removed first. The types
     * come from reactTypes split on "|". reactions[index] supplies each icon, which relies on ids
     * matching list positions.
     */
    fun updateReactionDetail(
        enoteThreadItem: EnoteThreadItem,
        layoutReactionDetails: RelativeLayout
    ) {
        val reactTypes = enoteThreadItem.reactTypes.split("|")
        layoutReactionDetails.removeAllViews()
        // split returns at least one element, even for an empty string, so reactTotal 0 is what
        // hides the strip. The top margin goes back to 0 so a hidden strip leaves no gap.
        if (reactTypes.isEmpty() || enoteThreadItem.reactTotal == 0) {
            layoutReactionDetails.isClickable = false
            layoutReactionDetails.visibility = View.GONE
            var params: ConstraintLayout.LayoutParams =
                layoutReactionDetails.layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = Utilities.dpToPx(0)
            layoutReactionDetails.layoutParams = params
            return
        }
        // A visible strip sits 4dp below the content above it.
        layoutReactionDetails.isClickable = true
        var params: ConstraintLayout.LayoutParams =
            layoutReactionDetails.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = Utilities.dpToPx(4)
        layoutReactionDetails.layoutParams = params
        layoutReactionDetails.visibility = View.VISIBLE
        // Only group rows attach a listener here, and it opens the reactions dialog for the row's
        // enoteMsgId.
        if (enoteThreadItem.groupId > 0) {
            layoutReactionDetails.setOnClickListener {
                iEnoteThreadAdapter.displayReactionsDialog(
                    enoteThreadItem.enoteMsgId
                )
            }
        }
        val authentication = Authentication(context)
        val memberId = authentication.memberId

        try {
            // This is the total-count label. It is added only in group rows with more than one
            // reaction: at the start for this user's own rows, and after the icons for other
            // members' rows.
            val textView = TextView(context)
            textView.id = ViewIdGenerator.generateViewId()
            textView.textSize = 12f
            textView.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorPrimaryText
                )
            )
            textView.text = enoteThreadItem.reactTotal.toString()
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
            // reactions are stacked from the last to the first, each shifted 12dp further to the end
            for (r in reactTypes.indices.reversed()) {
                // An entry that does not parse as a number keeps index 0 and so shows the first
                // reaction icon. An index outside 0..6 throws and ends the build in the catch
                // below.
                var reactionIndex = 0
                try {
                    reactionIndex = reactTypes[r].toInt()
                } catch (e: java.lang.NumberFormatException) {
                    // Ignore error
                }
                // For this user's own group rows, the count is added on the last pass (r is 0) and
                // anchored at the parent start. Each icon block lays out END_OF the count, which
                // RelativeLayout resolves at layout time, so blocks added before the label can
                // still refer to it.
                if (r == 0 && enoteThreadItem.reactTotal > 1 && enoteThreadItem.groupId > 0 &&
                    enoteThreadItem.frMemberId == memberId
                ) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                    layoutReactionDetails.addView(textView, layoutParams)
                }
                // Each block is a 22dp bordered circle with an 18dp icon on top of it. The block
                // height is also the 22dp that photo containers add when a row has reactions.
                val detailLayout = RelativeLayout(context)
                detailLayout.id = ViewIdGenerator.generateViewId()
                val detailView = View(context)
                detailView.setBackgroundResource(R.drawable.reaction_border_messages)
                val layoutParamsDetailView = RelativeLayout.LayoutParams(
                    Utilities.dpToPx(22),
                    Utilities.dpToPx(22)
                )
                layoutParamsDetailView.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                layoutParamsDetailView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                // With a count label in front, the circle and icon shift after the label.
                // Otherwise they start at the block's edge.
                if (enoteThreadItem.reactTotal > 1 && enoteThreadItem.groupId > 0 &&
                    enoteThreadItem.frMemberId == memberId
                ) {
                    layoutParamsDetailView.addRule(RelativeLayout.END_OF, textView.id)
                    layoutParamsDetailView.setMargins(Utilities.dpToPx(2), 0, 0, 0)
                } else {
                    layoutParamsDetailView.addRule(RelativeLayout.ALIGN_PARENT_START)
                }
                detailLayout.addView(detailView, layoutParamsDetailView)
                val imageView = ImageView(context)
                imageView.setImageResource(reactions[reactionIndex].resId)
                val layoutParamsImage = RelativeLayout.LayoutParams(
                    Utilities.dpToPx(18),
                    Utilities.dpToPx(18)
                )
                layoutParamsImage.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                layoutParamsImage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                if (enoteThreadItem.reactTotal > 1 && enoteThreadItem.groupId > 0 &&
                    enoteThreadItem.frMemberId == memberId
                ) {
                    layoutParamsImage.addRule(RelativeLayout.END_OF, textView.id)
                    layoutParamsImage.setMargins(
                        Utilities.dpToPx(4),
                        Utilities.dpToPx(2),
                        Utilities.dpToPx(2),
                        Utilities.dpToPx(2)
                    )
                } else {
                    layoutParamsImage.addRule(RelativeLayout.ALIGN_PARENT_START)
                    layoutParamsImage.setMargins(
                        Utilities.dpToPx(2),
                        Utilities.dpToPx(2),
                        0,
                        Utilities.dpToPx(2)
                    )
                }
                detailLayout.addView(imageView, layoutParamsImage)
                val layoutParamsDetail = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    Utilities.dpToPx(22)
                )
                layoutParamsDetail.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                layoutParamsDetail.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                if (enoteThreadItem.reactTotal > 1 && enoteThreadItem.groupId > 0 &&
                    enoteThreadItem.frMemberId == memberId
                ) {
                    layoutParamsDetail.addRule(RelativeLayout.END_OF, textView.id)
                    // The start margin is 12dp times the type's index. Types "1|4|2" place blocks
                    // at 24dp, 12dp and 0dp for indexes 2, 1 and 0, so the first type, added last,
                    // is drawn on top.
                    layoutParamsDetail.setMargins(Utilities.dpToPx(12) * r, 0, 0, 0)
                } else {
                    layoutParamsDetail.addRule(RelativeLayout.ALIGN_PARENT_START)
                    layoutParamsDetail.setMargins(Utilities.dpToPx(12) * r, 0, 0, 0)
                }
                layoutReactionDetails.addView(detailLayout, layoutParamsDetail)
                // For other members' rows, the count goes after the block placed on the first
                // pass, which is the last type and has the largest margin, so the count ends the
                // strip.
                if (r == reactTypes.size - 1 && enoteThreadItem.reactTotal > 1 && enoteThreadItem.groupId > 0 &&
                    enoteThreadItem.frMemberId != memberId
                ) {
                    layoutParams.addRule(RelativeLayout.END_OF, detailLayout.id)
                    layoutParams.setMargins(Utilities.dpToPx(2), 0, 0, Utilities.dpToPx(2))
                    layoutReactionDetails.addView(textView, layoutParams)
                }
            }
        } catch (e: IndexOutOfBoundsException) {
            // unknown reaction type, leave the details as built so far
        }
    }

    /**
     * This turns a tapped url into a host action. Web paths are first rewritten to app: forms: a
     * path ending "/gifts/redeem/K" becomes "app:gifts-redeem:K". The rewritten url then selects
     * one of these actions: the wallet, gift redeem, events, event module, or displayUrl for
     * anything else.
     */
    fun mediaClicked(urlString: String) {
        var url = urlString
        if (urlString.contains("/gifts/redeem")) {
            val parts = urlString.split("/")
            if (parts.size > 1) {
                url = "app:gifts-redeem:" + parts[parts.size - 1]
            }
        }
        // This test uses the original urlString, so a url with both paths ends up as the wallet
        // form.
        if (urlString.contains("/coins/wallet")) {
            url = "app:coins-wallet"
        }
        // The gift key is the text after the last colon. "app:gifts-redeem:K" calls
        // onGiftReceivedClick with "K".
        if (url == "app:coins-wallet") {
            iEnoteThreadAdapter.onGiftSentClick()
        } else if (url.contains("app:gifts-redeem:")) {
            val parts = url.split(":")
            if (parts.size > 1) {
                val key = parts[parts.size - 1]
                iEnoteThreadAdapter.onGiftReceivedClick(key)
            }
        } else if (url.contains("app:events:")) {
            // The event id is the part after the last colon. "app:events:42" opens event 42, and a
            // non-numeric id falls back to viewEvent(0).
            val parts = url.split(":")
            if (parts.size > 1) {
                val id = parts[parts.size - 1].toIntOrNull()
                if (id != null) {
                    iEnoteThreadAdapter.viewEvent(id)
                    return
                }
            }
            iEnoteThreadAdapter.viewEvent(0)
        } else if (url.contains("app:eventmodule:")) {
            // The url is split on colons: "app:eventmodule:3:77" gives module 3 and eventId "77",
            // and a url without a fourth part passes an empty eventId.
            val parts = url.split(":")
            if (parts.size > 2) {
                val module = parts[2].toIntOrNull()
                if (module != null) {
                    var eventId = ""
                    if (parts.size > 3) {
                        eventId = parts[3]
                    }
                    // The module opens only when it equals the user's stored eventModule. A
                    // mismatch, a bad number or too few parts falls back to viewEvent(0).
                    if (Authentication(context).eventModule == module) {
                        iEnoteThreadAdapter.openEventModule(false, eventId)
                        return
                    }
                }
            }
            iEnoteThreadAdapter.viewEvent(0)
        } else {
            // Plain web urls and app: forms with no branch above go to the host's url display.
            iEnoteThreadAdapter.displayUrl(url, false)
        }
    }

    /**
     * These message types always show their time label. For them, a tap on the row does not toggle
     * showSubDate.
     */
    fun displayTime(msgType: Int): Boolean {
        return msgType == Globals.ENOTE_TYPE_PROFILE_PHOTOS || msgType == Globals.ENOTE_TYPE_PHOTO || msgType == Globals.ENOTE_TYPE_EPHEMERAL_PHOTO || msgType == Globals.ENOTE_TYPE_AUDIO ||
                msgType == Globals.ENOTE_TYPE_LOCATION || msgType == Globals.ENOTE_TYPE_ANIMATED_IMAGE || msgType == Globals.ENOTE_TYPE_PROMO
    }

    /**
     * This is a read-only view of the same list, not a copy, so it reflects later edits.
     */
    val data: List<EnoteThreadItem>
        get() = mData

    /**
     * This holder binds messages from other members. enoteThreadItem tracks the item of the latest
     * setData, and memberId tracks that item's sender.
     */
    inner class MessageReceivedViewHolder(val binding: EnoteMessageReceivedBinding) : ThreadViewHolder(binding.root) {
        private var tvMessage: TextView = binding.tvMessage
        private var tvTime: TextView = binding.tvTime
        private var recyclerPhotos: RecyclerView = binding.recyclerPhotos
        internal var layoutMessage: ConstraintLayout = binding.layoutMessage
        private var layoutAudio: ConstraintLayout = binding.layoutAudio
        internal var ivAdPhoto: ImageView = binding.ivAdPhoto
        private var ivAnimatedPhoto: ImageView = binding.ivAnimatedPhoto
        private var photoType = Globals.PhotoType.ENOTE_PHOTO
        var memberId: Int = 0
        private var enoteThreadItem: EnoteThreadItem = EnoteThreadItem()

        init {
            layoutMessage.setPadding(0, 0, 0, 0)
        }

        /**
         * This formats milliseconds as mm:ss. Minutes wrap at 60 and no hours are shown: 75000
         * gives "01:15", and 3660000 gives "01:00".
         */
        private fun getFormattedTime(time: Float): String {
            return String.format(
                "%02d:%02d",
                (time.toInt() / (1000 * 60)) % 60,
                (time.toInt() / 1000) % 60
            )
        }

        /**
         * This downloads the first media file with its token from the group or direct audio path.
         * It writes the bytes into the app cache under the media filename, records that path in
         * filePath, and redraws the waveform. A network error or a failed write shows the failure
         * layout instead.
         */
        private fun cacheAudioFile(currentItem: EnoteThreadItem) {
            val cdnSuffix = if (currentItem.groupId > 0) VolleyRestClient.mediaUrl("prot/groups_audio/") + currentItem.media!!.get(0).filename
                else VolleyRestClient.mediaUrl("prot/enotes_audio/") + currentItem.media!!.get(0).filename
            val params = HashMap<String, String>()
            val request = AudioRequest(
                Request.Method.GET,
                cdnSuffix,
                currentItem.media!!.get(0).token,
                Response.Listener { response ->
                    if (response != null) {
                        try {
                            val cacheDirPath = context.cacheDir.canonicalPath
                            val cacheFile = File(context.cacheDir, currentItem.media!!.get(0).filename)
                            // Before anything is written, the canonical-path check rejects a
                            // filename that resolves outside the cache directory, such as one with
                            // "../" segments.
                            if (!cacheFile.canonicalPath.startsWith(cacheDirPath + File.separator)) {
                                throw SecurityException("Audio file name resolves outside the cache directory")
                            }
                            // filePath is set only after the check passes. Once
                            // updateWaveformViews has also stored mediaDuration, later binds see
                            // both and skip the download.
                            currentItem.media!!.get(0).filePath = context.cacheDir.toString() + "/" + currentItem.media!!.get(0).filename
                            FileOutputStream(currentItem.media!!.get(0).filePath).use { outputStream ->
                                outputStream.write(response)
                            }
                            // The redraw goes through a main-thread coroutine because it changes
                            // views.
                            CoroutineScope(Dispatchers.Main).launch {
                                updateWaveformViews(currentItem)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            CoroutineScope(Dispatchers.Main).launch {
                                binding.layoutAudioFailed.visibility = View.VISIBLE
                                binding.layoutWaveform.visibility = View.INVISIBLE
                                binding.pbLoadingAudio.visibility = View.INVISIBLE
                            }
                        }
                    }
                },
                Response.ErrorListener { e ->
                    e.printStackTrace()
                    CoroutineScope(Dispatchers.Main).launch {
                        binding.layoutAudioFailed.visibility = View.VISIBLE
                        binding.layoutWaveform.visibility = View.INVISIBLE
                        binding.pbLoadingAudio.visibility = View.INVISIBLE
                    }
                },
                params
            )
            BiggerCitySingleton.getInstance(context).addToRequestQueue(request)
        }

        /**
         * This shows the failure layout when there is no media, no local file path, or a .webm
         * file. If the bar has no samples and the file is missing, it starts cacheAudioFile, which
         * calls back here after writing. Otherwise it decodes amplitudes with Amplituda, and get
         * blocks the calling thread until decoding ends.
         */
        internal fun updateWaveformViews(currentItem: EnoteThreadItem) {
            if (currentItem.media == null || currentItem.media!!.isEmpty() ||
                currentItem.media!!.get(0).filePath.isEmpty() ||
                currentItem.media!!.get(0).filename.endsWith(".webm")
            ) {
                binding.layoutAudioFailed.visibility = View.VISIBLE
                binding.layoutWaveform.visibility = View.INVISIBLE
                binding.pbLoadingAudio.visibility = View.INVISIBLE
            } else {
                val file = File(currentItem.media!!.get(0).filePath)
                if (binding.waveformSeekBar.sample.isNullOrEmpty() && !file.exists()) {
                    //cache and wait for cached to be updated
                    cacheAudioFile(currentItem)
                } else {
                    // Decoding also yields the clip length in milliseconds. That length is stored
                    // as mediaDuration and used for the percent below and for the idle timestamp.
                    val result = Amplituda(context).processAudio(file, Cache.withParams(3)).get()
                    val samples: IntArray = result.amplitudesAsList().toIntArray()
                    if (samples.isEmpty()) {
                        //could not read
                        binding.layoutAudioFailed.visibility = View.VISIBLE
                        binding.layoutWaveform.visibility = View.INVISIBLE
                        binding.pbLoadingAudio.visibility = View.INVISIBLE
                    } else {
                        currentItem.media!!.get(0).mediaDuration = result.getAudioDuration(AmplitudaResult.DurationUnit.MILLIS)
                        binding.waveformSeekBar.setSampleFrom(samples)
                        // Progress is a percent: audioProgress 15000 ms of a mediaDuration of
                        // 60000 ms gives 25.
                        binding.waveformSeekBar.progress =
                            currentItem.media!!.get(0).audioProgress /
                                    currentItem.media!!.get(0).mediaDuration * 100
                        binding.layoutAudioFailed.visibility = View.INVISIBLE
                        binding.layoutWaveform.visibility = View.VISIBLE
                        binding.pbLoadingAudio.visibility = View.INVISIBLE
                        currentItem.media?.let { mediaList ->
                            if (mediaList.isNotEmpty()) {
                                // The row is the one playing when the host's playing url contains
                                // its filename. It then shows elapsed time and the pause icon,
                                // while other rows show total length and the play icon.
                                if (iEnoteThreadAdapter.getPlayingAudioUrl().contains(mediaList[0].filename)) {
                                    binding.tvTimestamp.text = getFormattedTime(mediaList[0].audioProgress)
                                    binding.ivPlayPause.setImageDrawable(
                                        ContextCompat.getDrawable(context, R.drawable.ic_pause_large)
                                    )
                                } else {
                                    binding.tvTimestamp.text = getFormattedTime(mediaList[0].mediaDuration.toFloat())
                                    binding.ivPlayPause.setImageDrawable(
                                        ContextCompat.getDrawable(context, R.drawable.ic_play_large)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * The default image is shown and any url cleared first, so a recycled row never keeps the
         * previous sender's photo while the new one loads. An empty location leaves the default in
         * place.
         */
        private fun loadProfilePic(photoLocation: String) {
            binding.ivIndexPhoto.setDefaultImageResId(R.drawable.no_photo_52)
            val bitmap = BitmapFactory.decodeResource(
                context.resources,
                R.drawable.no_photo_52
            )
            Utilities.loadImage(bitmap, binding.ivIndexPhoto)
            binding.ivIndexPhoto.setImageUrl(null, BiggerCitySingleton.getInstance(context).imageLoader)
            if (photoLocation.isNotEmpty()) {
                binding.ivIndexPhoto.setErrorImageResId(R.drawable.no_photo_52)
                binding.ivIndexPhoto.setImageUrl(Utilities.getIndexThumb(photoLocation), BiggerCitySingleton.getInstance(context).imageLoader)
            }
        }
        /**
         * This binds one incoming row. Holders are recycled, so most visibility, alpha, margin and
         * listener settings are written on both sides of each branch. The listeners capture this
         * bind's currentItem and position. The order is: banners and date header, reactions, tap
         * handlers, sender header, time label, blast chip, tint, photo grid, single media or
         * audio, message text, then bubble layout and blur.
         */
        fun setData(currentItem: EnoteThreadItem, position: Int) {
            enoteThreadItem = currentItem

            // The unread banner shows only in group chats, on the row that firstUnseen marked.
            if (currentItem.firstUnseen && groupChat) {
                binding.layoutUnread.visibility = View.VISIBLE
            } else {
                binding.layoutUnread.visibility = View.GONE
            }
            // When listDate is set, the header shows month and day if the message's year matches
            // the device year, and the year too otherwise.
            if (currentItem.listDate) {
                binding.layoutDate.visibility = View.VISIBLE
                val date1 = Date()
                val cal1 = GregorianCalendar()
                cal1.time = date1
                val year1 = cal1.get(Calendar.YEAR)
                val date2 = currentItem.subDate
                val cal2 = GregorianCalendar()
                // A null subDate is treated as the epoch, so its year is compared and printed in
                // place of a missing date.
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
            // A non-negative incomingReact plays the burst on all four images with the matching
            // icon.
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
            // The reset happens on both the bound item and mData[position], so a later rebind for
            // any reason does not replay the burst.
            enoteThreadItem.incomingReact = -1
            mData[position].incomingReact = -1

            // A long press opens the reaction picker unless the row failed to send. Returning true
            // consumes the event, so no tap follows it.
            binding.root.setOnLongClickListener {
                if (!currentItem.sendingFailed) {
                    iEnoteThreadAdapter.displayReactionView(currentItem, layoutMessage, binding.layoutAudio, binding.cardPhotos)
                }
                true
            }
            // A tap first dismisses an open reaction picker. Otherwise, for types not in
            // displayTime, it flips showSubDate and rebinds this position to show or hide the
            // time.
            binding.root.setOnClickListener {
                if (iEnoteThreadAdapter.isReactionViewVisible()) {
                    iEnoteThreadAdapter.hideReactionView()
                    return@setOnClickListener
                }
                if (!displayTime(currentItem.msgType)) {
                    currentItem.showSubDate = !currentItem.showSubDate
                    notifyItemChanged(position)
                }
            }
            memberId = currentItem.frMemberId
            // The item keeps a reference to its time view, so the text tap handler can toggle the
            // label without a rebind.
            currentItem.tvTime = tvTime
            // Group rows show the sender's name and photo and take 75% of the width. One-to-one
            // rows hide both and take 85%.
            if (groupChat) {
                binding.tvUsername.text = currentItem.frUsername
                binding.ivIndexPhoto.visibility = View.VISIBLE
                binding.tvUsername.visibility = View.VISIBLE
                loadProfilePic(currentItem.frIndexPhoto)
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
                    if (iEnoteThreadAdapter.isReactionViewVisible()) {
                        iEnoteThreadAdapter.hideReactionView()
                        return@setOnClickListener
                    }
                    iEnoteThreadAdapter.indexPhotoClicked(currentItem)
                }
                // statusId 0 or a muted sender fades the message and photos to 0.3. A banned
                // sender fades the whole row, and a muted one also fades the photo.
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
            // The time shows when the user toggled it on, for displayTime types, or when the row
            // carries a url.
            if (currentItem.showSubDate || displayTime(currentItem.msgType) || currentItem.url.isNotEmpty()) {
                tvTime.visibility = View.VISIBLE
            } else {
                tvTime.visibility = View.GONE
            }
            // rawDate is parsed as UTC, first without and then with milliseconds. It is printed in
            // the device zone with kk:mm (hours 1 to 24) under the 24-hour setting, or with h:mm a
            // otherwise. When both parses fail the label is empty.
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
            // Blast rows get an info chip. Type 13 uses the first text and help link, and every
            // other blast type uses the second. The chip opens its link through displayUrl.
            if (currentItem.msgType == Globals.ENOTE_TYPE_BLAST_PERSONAL || currentItem.msgType == Globals.ENOTE_TYPE_BLAST_COMMERCIAL) {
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
                    if (iEnoteThreadAdapter.isReactionViewVisible()) {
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
            // The bubble and audio tint follow the same rule: commercial blasts use the second
            // left colour, rows from the group owner use the owner colour, and all other rows use
            // the default left colour.
            binding.layoutMessage.backgroundTintList = if (currentItem.msgType == Globals.ENOTE_TYPE_BLAST_COMMERCIAL) {
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.chatLeftBg2))
            } else {
                if (groupChat && currentItem.frMemberId == iEnoteThreadAdapter.getGroupOwnerMemberId()) {
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.groupOwnerBg))
                } else {
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.chatLeftBg))
                }
            }
            binding.layoutAudio.backgroundTintList = if (currentItem.msgType == Globals.ENOTE_TYPE_BLAST_COMMERCIAL) {
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.chatLeftBg2))
            } else {
                if (groupChat && currentItem.frMemberId == iEnoteThreadAdapter.getGroupOwnerMemberId()) {
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.groupOwnerBg))
                } else {
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.chatLeftBg))
                }
            }
            // The photo container goes back to match-constraint width and wrap height on every
            // bind, because the animated-image branch fixes both to pixel sizes.
            val layoutPhotos = binding.layoutPhotos
            var photosParams = layoutPhotos.layoutParams as ConstraintLayout.LayoutParams
            photosParams.width = 0
            photosParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
            layoutPhotos.layoutParams = photosParams

            // Without photos, the grid is hidden and its margin removed, so it takes no space.
            if (currentItem.photos == null) {
                recyclerPhotos.visibility = View.GONE
                val paramsRecy = recyclerPhotos.layoutParams as ConstraintLayout.LayoutParams
                paramsRecy.topMargin = 0
                recyclerPhotos.layoutParams = paramsRecy
            } else {
                // A 12-span grid lets a row hold 1, 2, 3 or 4 equal cells. For types 5, 8 and 9: 1
                // photo spans 12 (full width), 2 span 6, 3 span 4, 5 or 6 span 6, and 4 or 7 and
                // more span 4 (three per row). Every other type uses 4.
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
                // Taps on grid photos come back through ReceivedBroadcastPreviewAdapter, which is
                // given this adapter, this holder and the item.
                recyclerPhotos.setAdapter(BroadcastPreviewAdapter(context, currentItem.photos!!, ReceivedBroadcastPreviewAdapter(this@EnoteThreadAdapter, this, currentItem), currentItem.msgType))
                recyclerPhotos.visibility = View.VISIBLE
                // With reactions, the card starts 14dp lower. Without them, it sits flush.
                val paramsCard = binding.cardPhotos.layoutParams as ConstraintLayout.LayoutParams
                paramsCard.topMargin = if (enoteThreadItem.reactTotal > 0) dpToPx(14) else dpToPx(0)
                binding.cardPhotos.layoutParams = paramsCard
                // Audio rows keep the photo container hidden even when media is set.
                if (currentItem.media == null && currentItem.sendingImage?.scaledImageArray == null
                        && currentItem.photos == null) {
                    binding.layoutPhotos.visibility = View.GONE
                } else {
                    if (currentItem.msgType == Globals.ENOTE_TYPE_AUDIO) {
                        binding.layoutPhotos.visibility = View.GONE
                    } else {
                        binding.layoutPhotos.visibility = View.VISIBLE
                    }
                }
            }
            // This is the single-media branch: a known type other than audio that has server
            // media, has local bytes of a photo being sent, or is an ephemeral photo.
            if (Globals.MSG_TYPES.contains(currentItem.msgType) && currentItem.msgType != Globals.ENOTE_TYPE_AUDIO
                    && (currentItem.media != null || currentItem.sendingImage?.scaledImageArray != null
                    || currentItem.msgType == Globals.ENOTE_TYPE_EPHEMERAL_PHOTO)) {
                layoutAudio.visibility = View.GONE
                binding.ivTimer.visibility = if (currentItem.msgType == Globals.ENOTE_TYPE_EPHEMERAL_PHOTO) View.VISIBLE else View.GONE
                if (currentItem.msgType == Globals.ENOTE_TYPE_ANIMATED_IMAGE) {
                    ivAdPhoto.visibility = View.GONE
                    ivAnimatedPhoto.visibility = View.VISIBLE
                } else {
                    ivAdPhoto.visibility = View.VISIBLE
                    ivAnimatedPhoto.visibility = View.GONE
                }
                val paramsCard = binding.cardPhotos.layoutParams as ConstraintLayout.LayoutParams
                paramsCard.topMargin = if (enoteThreadItem.reactTotal > 0) dpToPx(14) else dpToPx(0)
                binding.cardPhotos.layoutParams = paramsCard
                // Ephemeral photos always show the blurred placeholder drawable and never load
                // their content here.
                if (currentItem.msgType == Globals.ENOTE_TYPE_EPHEMERAL_PHOTO) {
                    ivAdPhoto.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.blurred_photo))
                }
                else if (currentItem.enoteId > 0 && currentItem.msgType != Globals.ENOTE_TYPE_PHOTO
                        || currentItem.sendingImage?.scaledImageArray == null) {
                    // This branch runs when the row has an id and is not a plain photo, or when
                    // there are no local bytes. It loads media[0] from the server. A plain photo
                    // with local bytes, or any row with local bytes but no id, draws from
                    // sendingImage instead.
                    val jImg = currentItem.media!![0]
                    val photoUrl: String
                    photoUrl = if (currentItem.groupId > 0) {
                        VolleyRestClient.mediaUrl("prot/groups_photo/") + jImg.filename
                    } else {
                        VolleyRestClient.mediaUrl("prot/enotes/") + jImg.filename
                    }
                    if (currentItem.msgType == Globals.ENOTE_TYPE_ANIMATED_IMAGE) {
                        // Glide sends the media token as a bearer Authorization header with the
                        // request.
                        val glideUrl = GlideUrl(photoUrl) { mapOf("Authorization" to "Bearer ${jImg.token}") }
                        ivAnimatedPhoto.visibility = View.VISIBLE
                        ivAdPhoto.setImageDrawable(null)
                        ivAdPhoto.visibility = View.GONE
                        // updateAnimatedImageDimensions fits the media to the parent width. Its
                        // width and height in pixels then size both the image and its container,
                        // and the container adds 22dp, the strip height, when the row has
                        // reactions.
                        currentItem.updateAnimatedImageDimensions(iEnoteThreadAdapter.getParentWidth().toFloat())
                        val widthPx = currentItem.media!![0].width.toInt()
                        val heightPx = currentItem.media!![0].height.toInt()
                        var paramsIAnim = ivAnimatedPhoto.layoutParams as ConstraintLayout.LayoutParams
                        paramsIAnim.width = widthPx
                        paramsIAnim.height = heightPx
                        ivAnimatedPhoto.layoutParams = paramsIAnim
                        val cl = binding.layoutPhotos
                        var paramsCL = cl.layoutParams as ConstraintLayout.LayoutParams
                        paramsCL.width = widthPx
                        paramsCL.height = if (enoteThreadItem.reactTotal > 0) heightPx + dpToPx(22) else heightPx
                        cl.layoutParams = paramsCL
                        val requestOptions = RequestOptions()
                                .placeholder(R.drawable.no_photo_52)
                                .error(R.drawable.no_photo_52).override(widthPx, heightPx)
                        Glide.with(context).load(glideUrl).apply(requestOptions)
                                .into(ivAnimatedPhoto)
                    } else {
                        ivAnimatedPhoto.visibility = View.GONE
                        ivAnimatedPhoto.setImageDrawable(null)
                        ivAdPhoto.visibility = View.VISIBLE
                        val imageLoader = BiggerCitySingleton.getInstance(context).imageLoader
                        // Two requests go to the same url. The stock listener handles placeholder
                        // and error images. The second replaces the result with a copy that has
                        // corners rounded at radius 14, and it ignores errors.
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
                    // The local bytes are decoded once and shown in one of three ways: blurred
                    // under account status -3, as the placeholder for ephemeral photos, or as they
                    // are.
                    val photo = BitmapFactory.decodeByteArray(currentItem.sendingImage!!.scaledImageArray, 0, currentItem.sendingImage!!.scaledImageArray!!.size)
                    // Under status -3 the photo is blurred in whichever view its type uses.
                    if (iEnoteThreadAdapter.getAccountStatusId() == -3) {
                        if (currentItem.msgType == Globals.ENOTE_TYPE_ANIMATED_IMAGE) {
                            ivAnimatedPhoto.setImageBitmap(fastblur(photo, 0.4f, 1))
                        } else {
                            ivAdPhoto.setImageBitmap(fastblur(photo, 0.4f, 1))
                        }
                    } else if (currentItem.msgType == Globals.ENOTE_TYPE_EPHEMERAL_PHOTO) {
                        ivAdPhoto.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.blurred_photo))
                    } else {
                        if (currentItem.msgType == Globals.ENOTE_TYPE_ANIMATED_IMAGE) {
                            ivAnimatedPhoto.visibility = View.VISIBLE
                            ivAdPhoto.setImageDrawable(null)
                            ivAdPhoto.visibility = View.GONE
                            currentItem.updateAnimatedImageDimensions(iEnoteThreadAdapter.getParentWidth().toFloat())
                            // Here the size comes from sendingImage and is converted from dp, so
                            // the container matches the local bitmap.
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
                // The tag identifies the row for tap handlers: enoteId once the server has
                // assigned one, otherwise sendingTime.
                if (currentItem.enoteId > 0) {
                    ivAdPhoto.tag = currentItem.enoteId
                } else {
                    ivAdPhoto.tag = currentItem.sendingTime
                }
                // Under account status -3, no tap or long-press handler is attached to the photo.
                if (iEnoteThreadAdapter.getAccountStatusId() != -3) {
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
                    // A photo with a url (the row's own, or else media[0]'s) opens it through
                    // mediaClicked. An empty url or the text "null" falls through to the viewer
                    // path.
                    if (url != null && url.isNotEmpty() && url != "null") {
                        val targetUrl: String = url
                        ivAdPhoto.setOnClickListener {
                            if (iEnoteThreadAdapter.isReactionViewVisible()) {
                                iEnoteThreadAdapter.hideReactionView()
                                return@setOnClickListener
                            }
                            mediaClicked(targetUrl)
                        }
                    } else {
                        // Without a url, a tap offers a resend for failed rows, or else opens the
                        // photo viewer through handleDataClick.
                        tvMessage.isClickable = false
                        ivAdPhoto.setOnClickListener {
                            if (currentItem.sendingFailed) {
                                iEnoteThreadAdapter.displayResendMessageAlert(currentItem, position)
                                return@setOnClickListener
                            }
                            if (iEnoteThreadAdapter.isReactionViewVisible()) {
                                iEnoteThreadAdapter.hideReactionView()
                                return@setOnClickListener
                            }
                            handleDataClick(currentItem, position, it)
                        }
                    }
                }
            } else {
                // For audio, the photo view is hidden and its margin removed. The spinner shows
                // until the bar holds samples, and an empty or missing sample set keeps the
                // waveform and failure layouts hidden.
                if (currentItem.msgType == Globals.ENOTE_TYPE_AUDIO) {
                    binding.ivTimer.visibility = View.GONE
                    ivAdPhoto.visibility = View.GONE
                    val paramsCard = ivAdPhoto.layoutParams as ConstraintLayout.LayoutParams
                    paramsCard.topMargin = 0
                    ivAdPhoto.layoutParams = paramsCard
                    layoutAudio.visibility = View.VISIBLE
                    // A recycled holder can still carry samples from its earlier row. Those
                    // samples only affect which layout shows until the waveform is redrawn below.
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
                    // A user drag converts the bar percent back to milliseconds: 25 on a 60000 ms
                    // clip stores 15000 as audioProgress. The next play passes that value to
                    // playPauseClicked.
                    binding.waveformSeekBar.onProgressChanged = object : SeekBarOnProgressChanged {
                        override fun onProgressChanged(waveformSeekBar: WaveformSeekBar, progress: Float, fromUser: Boolean) {
                            // Remember where the user dragged the waveform to
                            if (fromUser && currentItem.media != null && currentItem.media!!.isNotEmpty()) {
                                currentItem.media!![0].audioProgress = progress / 100f * currentItem.media!![0].mediaDuration.toFloat()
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
                        if (iEnoteThreadAdapter.isReactionViewVisible()) {
                            iEnoteThreadAdapter.hideReactionView()
                            return@setOnClickListener
                        }
                        // Failed rows play their local filePath, and other rows stream from the
                        // server url with the token. updateAudioPlayPause then rebinds the row
                        // matching that url, so its icon follows the host's playing state.
                        if (currentItem.media != null && currentItem.media!!.isNotEmpty()) {
                            if (currentItem.sendingFailed && currentItem.media != null && currentItem.media!!.isNotEmpty()) {
                                val jImg = currentItem.media!![0]
                                iEnoteThreadAdapter.playPauseClicked(jImg.filePath, jImg.token,
                                        jImg.audioProgress)
                                updateAudioPlayPause(jImg.filePath, false)
                            } else {
                                val jImg = currentItem.media!![0]
                                val audioUrl: String
                                audioUrl = if (currentItem.groupId > 0) {
                                    VolleyRestClient.mediaUrl("prot/groups_audio/") + jImg.filename
                                } else {
                                    VolleyRestClient.mediaUrl("prot/enotes_audio/") + jImg.filename
                                }
                                iEnoteThreadAdapter.playPauseClicked(audioUrl, jImg.token,
                                        jImg.audioProgress)
                                updateAudioPlayPause(audioUrl, false)
                            }
                        }
                    }
                    // A known length and a local path mean the file was cached before, so the
                    // waveform is drawn at once. Otherwise the download starts and draws when
                    // done.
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
            // tvMessage gets the same id-or-sendingTime tag as the photo. Its tap handler finds
            // the row by that tag rather than by the position captured at bind time.
            if (mData[position].enoteId > 0) {
                tvMessage.tag = mData[position].enoteId
            } else {
                tvMessage.tag = mData[position].sendingTime
            }
            // Under account status -3, the text gets no tap or long-press handler in this block.
            if (iEnoteThreadAdapter.getAccountStatusId() != -3) {
                tvMessage.isClickable = true
                tvMessage.setOnClickListener { v: View ->
                    if (iEnoteThreadAdapter.isReactionViewVisible()) {
                        iEnoteThreadAdapter.hideReactionView()
                        return@setOnClickListener
                    }
                    if (mData[position].url.isNotEmpty()) {
                        if (iEnoteThreadAdapter.getAccountStatusId() != -3) {
                            mediaClicked(mData[position].url)
                        }
                    } else {
                        try {
                            for (i in mData.indices) {
                                // A row with an id toggles its time label in place through the
                                // stored tvTime view, without a rebind. A row without an id offers
                                // a resend only if it failed.
                                if (mData[i].enoteId == (v.tag ?: false) || mData[i].sendingTime == v.tag) {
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
                if (currentItem.msgType != Globals.ENOTE_TYPE_TEXT && currentItem.msgType != Globals.ENOTE_TYPE_VIDEO_CALL_MISSED && currentItem.msgType != Globals.ENOTE_TYPE_VIDEO_CALL_ENDED && currentItem.msgType != Globals.ENOTE_TYPE_VOICE_CALL_MISSED && currentItem.msgType != Globals.ENOTE_TYPE_VOICE_CALL_ENDED
                        && currentItem.msgType != Globals.ENOTE_TYPE_BLAST_COMMERCIAL && currentItem.msgType != Globals.ENOTE_TYPE_BLAST_PERSONAL) {
                    if (currentItem.msgType == Globals.ENOTE_TYPE_PROFILE_PHOTOS && currentItem.message.isNotEmpty()) {
                        if (currentItem.message == "null") {
                        }
                    }
                }
            }
            // Emoji-only text of 1 to 3 emoji is drawn large without a bubble. The test runs on
            // the raw message here, and again below on the built text for types without fixed
            // text.
            var containsOnlyEmoji = false
            if (Utilities.containsOnlyEmoji(currentItem.message)) {
                val emojiCount = Utilities.getEmojiCount(currentItem.message)
                if (emojiCount in 1..3) containsOnlyEmoji = true
            }
            var message = getMessageWithUrl(currentItem, false)
            // Fixed-text types replace the built message. Type 1 uses the profile-unlocked string
            // with a symbol filled in. Types 8 to 11 choose a left or right string by whether
            // memberId differs from frMemberId. Type 4 may switch to an upgrade prompt.
            when (currentItem.msgType) {
                1 -> {
                    message = getLocalizedString(context, R.string.and_my_profile_unlocked).format("\uD83D\uDD13")
                }
                8 -> {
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
                // The app's own version code is read as longVersionCode on API 28 and later, and
                // as the older int field before that.
                4 -> {
                    try {
                        var versionCode = 0L
                        versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
                        } else {
                            context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toLong()
                        }
                        // Below version code 1000, the text turns into an upgrade prompt in the
                        // primary colour that opens the store listing through openInGooglePlay.
                        // Newer builds keep the built message.
                        if (versionCode < 1000) {
                            tvMessage.visibility = View.VISIBLE
                            tvMessage.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                            message = getLocalizedString(context, R.string.upgrade_for_video)
                            tvMessage.setOnClickListener { v ->
                                if (iEnoteThreadAdapter.isReactionViewVisible()) {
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
            // Non-empty text is rendered as HTML, so the <br> and font tags from getMessageWithUrl
            // take effect.
            if (message.isNotEmpty()) {
                tvMessage.visibility = View.VISIBLE
                tvMessage.text = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY)
            } else {
                // Empty text hides the message view for known types. An unknown type shows an
                // update-app prompt that opens the store listing.
                if (Globals.MSG_TYPES.contains(currentItem.msgType)) {
                    tvMessage.visibility = View.GONE
                } else {
                    tvMessage.visibility = View.VISIBLE
                    tvMessage.text = getLocalizedString(context, R.string.messages_update_app)
                    tvMessage.isClickable = false
                    tvMessage.setOnClickListener { v ->
                        if (iEnoteThreadAdapter.isReactionViewVisible()) {
                            iEnoteThreadAdapter.hideReactionView()
                            return@setOnClickListener
                        }
                        openInGooglePlay(context)
                    }
                }
            }
            // Layout depends on the content. Emoji-only text is 46sp with no bubble. Audio shows
            // only the audio layout. Everything else is 16sp with the received bubble. In every
            // case the message moves down 4dp or 8dp when the row has reactions.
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
            } else if (currentItem.msgType == Globals.ENOTE_TYPE_AUDIO) {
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
                // These are media-only rows: a known type other than unlock and call types whose
                // text is empty, equals the url, belongs to an ephemeral photo, or equals
                // media[0].url. They drop the bubble, hide the text container and pull the info
                // row up 6dp.
                if (Globals.MSG_TYPES.contains(currentItem.msgType) && currentItem.msgType != Globals.ENOTE_TYPE_PROFILE_UNLOCK && currentItem.msgType != Globals.ENOTE_TYPE_VIDEO_CALL_MISSED
                        && currentItem.msgType != Globals.ENOTE_TYPE_VIDEO_CALL_ENDED && currentItem.msgType != Globals.ENOTE_TYPE_VOICE_CALL_MISSED && currentItem.msgType != Globals.ENOTE_TYPE_VOICE_CALL_ENDED
                        && (currentItem.message.isEmpty() || currentItem.message == currentItem.url || currentItem.msgType == Globals.ENOTE_TYPE_EPHEMERAL_PHOTO
                        || (currentItem.media != null && currentItem.media!!.isNotEmpty()) && (currentItem.message.isEmpty() || currentItem.message == currentItem.media!![0].url))) {
                    layoutMessage.setBackgroundResource(0)
                    binding.layoutMessageReceived.visibility = View.GONE
                    val clParams = binding.layoutInfo.layoutParams as ConstraintLayout.LayoutParams
                    clParams.setMargins(clParams.leftMargin, dpToPx(-6), clParams.rightMargin, clParams.bottomMargin)
                } else {
                    layoutMessage.setBackgroundResource(R.drawable.bubble_receive)
                    binding.layoutMessageReceived.visibility = View.VISIBLE
                    val clParams = binding.layoutInfo.layoutParams as ConstraintLayout.LayoutParams
                    if (currentItem.msgType == Globals.ENOTE_TYPE_BLAST_PERSONAL || currentItem.msgType == Globals.ENOTE_TYPE_BLAST_COMMERCIAL) {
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
            // Under account status -3, the text is blurred with a mask filter whose radius equals
            // the text size in pixels. BlurMaskFilter is not drawn under hardware acceleration,
            // which is why the software layer is set.
            if (iEnoteThreadAdapter.getAccountStatusId() == -3) {
                tvMessage.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                val radius = tvMessage.textSize / 1
                val filter: MaskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
                tvMessage.paint.maskFilter = filter
            }
            // A row with a url always opens it on tap. This replaces any tap handler set above,
            // because the later assignment wins.
            if (currentItem.url.isNotEmpty()) {
                tvMessage.isClickable = true
                tvMessage.setOnClickListener { v ->
                    if (iEnoteThreadAdapter.isReactionViewVisible()) {
                        iEnoteThreadAdapter.hideReactionView()
                        return@setOnClickListener
                    }
                    if (iEnoteThreadAdapter.getAccountStatusId() != -3) {
                        mediaClicked(currentItem.url)
                    }
                }
            } else if (Globals.MSG_TYPES.contains(currentItem.msgType)) {
                tvMessage.isClickable = false
            }
            // A long press on the text opens the reaction picker, except for failed rows and under
            // account status -3.
            if (iEnoteThreadAdapter.getAccountStatusId() != -3) {
                tvMessage.setOnLongClickListener {
                    if (!currentItem.sendingFailed) {
                        iEnoteThreadAdapter.displayReactionView(currentItem, layoutMessage, binding.layoutAudio, binding.cardPhotos)
                    }
                    true
                }
                binding.ivIndexPhoto.setOnCreateContextMenuListener { menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo? -> }
            }
        }

        /**
         * This opens the photo viewer for a tapped photo without a url. It gathers the media of
         * eligible rows in list order. When the loop reaches the tapped row, matched by tag, pos
         * becomes the last collected entry. Example: row 0 has two photos, row 1 is text, and row
         * 2 has one photo and is tapped, which gives a list of 3 and pos 2.
         */
        private fun handleDataClick(
            mReceivedObject: EnoteThreadItem,
            position: Int,
            view: View
        ) {
            if (iEnoteThreadAdapter.isReactionViewVisible()) {
                iEnoteThreadAdapter.hideReactionView()
                return
            }
            var pos = position
            var type =
                if (mReceivedObject.groupId > 0) Globals.PhotoType.ENOTE_GROUP_PHOTO else Globals.PhotoType.ENOTE_PHOTO
            var media = ArrayList<ProfileMediaModel>()
            // Failed rows only get the resend alert. The empty list keeps the viewer closed.
            if (mData[position].sendingFailed) {
                iEnoteThreadAdapter.displayResendMessageAlert(mData[position], position)
                media = ArrayList()
            } else if (mData[position].msgType == Globals.ENOTE_TYPE_EPHEMERAL_PHOTO) {
                // An ephemeral photo passes only its enoteId as the filename. pos becomes the
                // index of the row whose tag matches.
                type = Globals.PhotoType.EPHEMERAL_PHOTO
                val photo = ProfileMediaModel()
                photo.filename = mReceivedObject.enoteId.toString()
                media.add(photo)
                for (i in mData.indices) {
                    if (mData[i].enoteId == view.tag && mData[i].enoteId > 0) {
                        pos = i
                        break
                    }
                }
            } else {
                // The rows collected are those with an id and media that are not location,
                // ephemeral, promo or blast rows. Collection goes on past the tapped row, so the
                // viewer gets the whole thread.
                for (i in mData.indices) {
                    if (mData[i].msgType != Globals.ENOTE_TYPE_LOCATION && mData[i].msgType != Globals.ENOTE_TYPE_EPHEMERAL_PHOTO && mData[i].msgType != Globals.ENOTE_TYPE_PROMO && mData[i].msgType != Globals.ENOTE_TYPE_BLAST_PERSONAL && mData[i].msgType != Globals.ENOTE_TYPE_BLAST_COMMERCIAL && mData[i].media != null && mData[i].enoteId > 0) {
                        for (j in mData[i].media!!.indices) {
                            val photo = ProfileMediaModel()
                            photo.mediaId = 0
                            photo.filename = mData[i].media!![j].filename
                            photo.token = mData[i].media!![j].token
                            media.add(photo)
                        }
                    }
                    // A location row opens a maps web url at the coordinates of its first media
                    // item, labelled with the sender's name. A promo row goes through
                    // mediaClicked. Both clear the list and stop, so the viewer does not open.
                    if (((mData[i].enoteId == view.tag || mData[i].sendingTime == view.tag)) && mData[i].enoteId > 0) {
                        if (mReceivedObject.msgType == Globals.ENOTE_TYPE_LOCATION && mReceivedObject.media != null) {
                            val latitude: Double = mReceivedObject.media!![0].geo.latitude
                            val longitude: Double = mReceivedObject.media!![0].geo.longitude
                            val geoUri =
                                "https://maps.google.com/maps?q=loc:$latitude,$longitude (${mReceivedObject.frUsername})"
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(geoUri))
                            context.startActivity(intent)
                            media = ArrayList()
                            break
                        }
                        if (mReceivedObject.msgType == Globals.ENOTE_TYPE_PROMO && mReceivedObject.media != null) {
                            mediaClicked(mReceivedObject.media!![0].url)
                            media = ArrayList()
                            break
                        }
                        // The index points at the last entry collected so far, which is the last
                        // media item of the tapped row.
                        pos = if (media.isNotEmpty()) media.size - 1 else media.size
                        type =
                            if (mReceivedObject.groupId > 0) Globals.PhotoType.ENOTE_GROUP_PHOTO else Globals.PhotoType.ENOTE_PHOTO
                    }
                }
            }
            // The viewer opens only when something was collected. Its member id comes from mData
            // at pos.
            if (media.isNotEmpty()) iEnoteThreadAdapter.displayPhoto(
                type,
                "",
                mData[pos].frMemberId,
                pos,
                displayThumbs = false,
                photoUpdated = false,
                media,
                null
            )
        }
    }

    /**
     * This holder binds rows this user sent, including rows still sending or failed, which have no
     * enoteId yet and are found by sendingTime instead.
     */
    inner class MessageSentViewHolder(val binding: EnoteMessageSentBinding) :
        ThreadViewHolder(binding.root) {
        var memberId: Int = 0
        internal val ivAdPhoto = binding.ivAdPhoto
        private val tvMessage = binding.tvMessage
        private val layoutAudio = binding.layoutAudio
        private val tvTime = binding.tvTime
        private val recyclerPhotos = binding.recyclerPhotos
        private val ivAnimatedPhoto = binding.ivAnimatedPhoto
        private var photoType = Globals.PhotoType.ENOTE_PHOTO
        private var enoteThreadItem: EnoteThreadItem = EnoteThreadItem()
        internal val layoutMessage = binding.layoutMessage

        /**
         * This is the same mm:ss formatting as in received rows, so 75000 ms gives "01:15".
         */
        private fun getFormattedTime(time: Float): String {
            val timeInMillis = time.toInt()
            val seconds = timeInMillis / 1000 % 60

            return String.format("%02d:%02d", timeInMillis / 60000 % 60, seconds)
        }

        /**
         * Failed rows read the local file at filePath instead of downloading. The last path
         * segment becomes the filename, so the playing-url match still works, and the waveform is
         * drawn when that file exists. All other rows download like received rows.
         */
        private fun cacheAudioFile(currentItem: EnoteThreadItem) {
            if (currentItem.sendingFailed) {
                val sendingAudioPath = URI(currentItem!!.media!![0].filePath).path
                val sendingAudioPathArray = sendingAudioPath.split("/".toRegex())
                val sendingAudioFilename =
                    sendingAudioPathArray.dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                // Example: a filePath of "/data/rec/clip.m4a" sets the filename to "clip.m4a".
                // Trailing empty segments are dropped first.
                if (sendingAudioFilename.isNotEmpty()) currentItem!!.media!![0].filename =
                    sendingAudioFilename[sendingAudioFilename.size - 1]
                if (File(currentItem.media!![0].filePath).exists()) {
                    updateWaveformViews(currentItem!!)
                } else {
                    binding.layoutAudioFailed.visibility = View.VISIBLE
                    binding.layoutWaveform.visibility = View.INVISIBLE
                    binding.pbLoadingAudio.visibility = View.INVISIBLE
                }
            } else {
                // A row without a filename has no server path to request, so nothing is downloaded
                // and the spinner stays.
                if (currentItem!!.media!![0].filename.isEmpty()) return
                val url: String =
                    if (currentItem.groupId > 0) (VolleyRestClient.mediaUrl("prot/groups_audio/") + currentItem!!.media!![0].filename)
                    else (VolleyRestClient.mediaUrl("prot/enotes_audio/") + currentItem!!.media!![0].filename)
                val params = java.util.HashMap<String, String>()
                val token = currentItem.media!![0].token
                var imageRequest = AudioRequest(Request.Method.GET,
                    url,
                    token,
                    Response.Listener { response ->
                        if (response != null) {
                            try {
                                val cacheFile = File(context.cacheDir, currentItem.media!![0].filename)
                                // This is the same cache-directory containment check as in
                                // received rows. A rejected name ends in the failure layout.
                                if (!cacheFile.canonicalPath.startsWith(context.cacheDir.canonicalPath + File.separator)) {
                                    throw IllegalArgumentException("Invalid audio filename")
                                }
                                currentItem.media!![0].filePath =
                                    context.cacheDir.toString() + "/" + currentItem.media!![0].filename
                                FileOutputStream(currentItem.media!![0].filePath).use { fo ->
                                    fo.write(response)
                                }

                                CoroutineScope(Dispatchers.Main).launch {
                                    updateWaveformViews(currentItem)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                CoroutineScope(Dispatchers.Main).launch {
                                    binding.layoutAudioFailed.visibility = View.VISIBLE
                                    binding.layoutWaveform.visibility = View.INVISIBLE
                                    binding.pbLoadingAudio.visibility = View.INVISIBLE
                                }
                            }
                        }
                    },
                    Response.ErrorListener { error ->
                        error.printStackTrace()
                        CoroutineScope(Dispatchers.Main).launch {
                            binding.layoutAudioFailed.visibility = View.VISIBLE
                            binding.layoutWaveform.visibility = View.INVISIBLE
                            binding.pbLoadingAudio.visibility = View.INVISIBLE
                        }
                    }, params)
                BiggerCitySingleton.getInstance(context).addToRequestQueue(imageRequest)
            }
        }

        /**
         * This follows the same flow as in received rows: the failure layout for missing media, a
         * missing path or .webm; a download when the bar has no samples and the file is missing;
         * otherwise a blocking decode, then the length, the percent progress and the play or pause
         * icon.
         */
        fun updateWaveformViews(currentItem: EnoteThreadItem) {
            if (currentItem.media == null || currentItem.media!!.isEmpty() || currentItem.media!![0].filePath.isEmpty() || currentItem.media!![0].filename.endsWith(
                    ".webm"
                )
            ) {
                binding.layoutAudioFailed.visibility = View.VISIBLE
                binding.layoutWaveform.visibility = View.INVISIBLE
                binding.pbLoadingAudio.visibility = View.INVISIBLE
                return
            }

            val audioFile = File(currentItem.media!![0].filePath)
            // This is the same sample-and-file test as in received rows. Either condition being
            // met leads to the decode below.
            if (binding.waveformSeekBar.sample.isNullOrEmpty() && !audioFile.exists()) {
                cacheAudioFile(currentItem)
            } else {
                val result =
                    Amplituda(context).processAudio(audioFile, Cache.withParams(3))
                        .get()
                val amplitudes = result.amplitudesAsList()
                val sample = amplitudes.toIntArray()
                if (sample.isEmpty()) {
                    binding.layoutAudioFailed.visibility = View.VISIBLE
                    binding.layoutWaveform.visibility = View.INVISIBLE
                    binding.pbLoadingAudio.visibility = View.INVISIBLE
                } else {
                    currentItem.media!![0].mediaDuration =
                        result.getAudioDuration(AmplitudaResult.DurationUnit.MILLIS)
                    binding.waveformSeekBar.setSampleFrom(sample)
                    binding.waveformSeekBar.progress =
                        (currentItem.media!![0].audioProgress / currentItem.media!![0].mediaDuration) * 100
                    binding.layoutAudioFailed.visibility = View.INVISIBLE
                    binding.layoutWaveform.visibility = View.VISIBLE
                    binding.pbLoadingAudio.visibility = View.INVISIBLE

                    // update the view based on the audio status currently playing
                    // Check if the current audio is the one that's playing and change corresponding audio drawable
                    if (currentItem.media != null && currentItem.media!!.isNotEmpty() && iEnoteThreadAdapter.getPlayingAudioUrl()
                            .contains(
                                currentItem.media!![0].filename
                            )
                    ) {
                        binding.tvTimestamp.text = getFormattedTime(currentItem.media!![0].audioProgress)
                        binding.ivPlayPause.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_pause_large
                            )
                        )
                    } else if (currentItem.media != null && currentItem.media!!.isNotEmpty()) {
                        binding.tvTimestamp.text = getFormattedTime(currentItem.media!![0].mediaDuration.toFloat())
                        binding.ivPlayPause.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_play_large
                            )
                        )
                    }
                }

            }
        }

        init {

            layoutMessage.setPadding(0, 0, 0, 0)
        }

        /**
         * This binds a sent row. The order is: unread banner, date header, reactions, group
         * dimming, tap handlers, time, blast chip, colours, photo grid, single media or audio, the
         * retry icon, the receipt label, the message text and the bubble layout.
         */
        fun setData(currentItem: EnoteThreadItem, position:Int) {
           enoteThreadItem = currentItem
           memberId = enoteThreadItem.frMemberId
           enoteThreadItem.tvTime = tvTime

           if (enoteThreadItem.firstUnseen && groupChat) {
               binding.layoutUnread.visibility = View.VISIBLE
           } else {
               binding.layoutUnread.visibility = View.GONE
           }

           // This is the same header rule as in received rows: month and day in the current year,
           // the year added otherwise, and the epoch for a null date.
           if (enoteThreadItem.listDate) {
               binding.layoutDate.visibility = View.VISIBLE
               val now:Date = Date()
               val cal1:Calendar = GregorianCalendar()
               cal1.time = now
               val currentYear = cal1.get(Calendar.YEAR)

               val cal2:Calendar = GregorianCalendar()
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

           // The burst plays once. incomingReact is then reset on the item and in mData so a
           // rebind does not replay it.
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
           enoteThreadItem.incomingReact = -1
           mData[position].incomingReact = -1

            // Dimming applies only in groups. statusId 0 or frMuted fades the message and photos
            // to 0.3, and userBanned fades the whole row.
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

           // Failed rows swallow the long press without opening the picker.
           binding.root.setOnLongClickListener {
                if (currentItem.sendingFailed) {
                    return@setOnLongClickListener true
                }
                iEnoteThreadAdapter.displayReactionView(currentItem,layoutMessage,binding.layoutAudio,binding.cardPhotos)
               return@setOnLongClickListener true
           }

           // A tap dismisses an open picker. Otherwise, for types not in displayTime, it toggles
           // the time label and rebinds the row.
           binding.root.setOnClickListener {
                if(iEnoteThreadAdapter.isReactionViewVisible()) {
                    iEnoteThreadAdapter.hideReactionView()
                    return@setOnClickListener
                }
               if (!displayTime(currentItem.msgType)) {
                   currentItem.showSubDate = !currentItem.showSubDate

                   notifyItemChanged(position)
               }
            }

            if (currentItem.showSubDate || this@EnoteThreadAdapter.displayTime(currentItem.msgType) || currentItem.url.isNotEmpty()) {
                tvTime.visibility = View.VISIBLE
            } else {
                tvTime.visibility = View.GONE
            }

            // This uses the same two-step UTC parse and 24-hour or 12-hour output as in received
            // rows. An empty label means both patterns failed.
            try {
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

            // Personal blasts get the first info text and link, and other blasts the second.
            // tvRead gets 4dp end padding beside the chip and loses it when the chip is hidden.
            if (currentItem.msgType == Globals.ENOTE_TYPE_BLAST_PERSONAL || currentItem.msgType == Globals.ENOTE_TYPE_BLAST_COMMERCIAL) {
                binding.chipInfo.visibility = View.VISIBLE
                binding.chipInfo.text = if (currentItem.msgType == Globals.ENOTE_TYPE_BLAST_PERSONAL) Utilities.getLocalizedString(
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
                    var url = if (currentItem.msgType == Globals.ENOTE_TYPE_BLAST_PERSONAL) "https://support.example/servicedesk/customer/kb/view/1559265281" else "https://support.example/servicedesk/customer/kb/view/1559330818"

                    iEnoteThreadAdapter.displayUrl(url, false)
                }
            } else {
                binding.chipInfo.visibility = View.GONE
                binding.tvRead.setPadding(binding.tvRead.paddingLeft,binding.tvRead.paddingTop,
                    0,binding.tvRead.paddingBottom)
            }

           // Commercial blasts draw black text on the second left colour. All other sent rows draw
           // white text on the right colour, which matches the link colour chosen in
           // getMessageWithUrl.
           if (currentItem.msgType == Globals.ENOTE_TYPE_BLAST_COMMERCIAL) {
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

           // The photo container's width and height are reset on every bind, because the animated
           // branches below fix them in pixels.
           val layoutPhotos = binding.layoutPhotos
           var layoutParams = layoutPhotos.layoutParams as ConstraintLayout.LayoutParams
           layoutParams.width = 0
           layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
           layoutPhotos.layoutParams = layoutParams

            // Sent grids use these spans: 1 photo takes 12, 2 or 4 take 6 (two per row), 3, 5 or 6
            // take 4 (three per row), and any other count takes 3 (four per row). Seven photos
            // therefore fill one row of four and one of three.
            if (currentItem.photos != null) {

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

                // Taps on grid photos come back through MessageSentPhotoListener, which is given
                // this adapter, this holder and the item.
                recyclerPhotos.adapter = BroadcastPreviewAdapter(context, currentItem.photos!!, MessageSentPhotoListener(this@EnoteThreadAdapter, this, currentItem))
                recyclerPhotos.visibility = View.VISIBLE
                binding.cardPhotos.layoutParams = (binding.cardPhotos.layoutParams as ConstraintLayout.LayoutParams).also {
                    it.topMargin = if (enoteThreadItem.reactTotal > 0) Utilities.dpToPx(14) else Utilities.dpToPx(0)
                }
                // Audio rows keep the photo container hidden even when media is present.
                if ((currentItem.media == null && currentItem.sendingImage?.scaledImageArray == null && currentItem.photos == null) || currentItem.msgType == Globals.ENOTE_TYPE_AUDIO) {
                    binding.layoutPhotos.visibility = View.GONE
                } else {
                    binding.layoutPhotos.visibility = View.VISIBLE
                }
            } else {
                recyclerPhotos.visibility = View.GONE
                recyclerPhotos.layoutParams = (recyclerPhotos.layoutParams as ConstraintLayout.LayoutParams).also {
                    it.topMargin = 0
                }
            }

            // This is the single-media branch: a known type other than audio with server media,
            // with local bytes, or an ephemeral photo. With reactions the card moves down 14dp.
            if ((currentItem.msgType in Globals.MSG_TYPES) && currentItem.msgType != Globals.ENOTE_TYPE_AUDIO && (currentItem.media != null || currentItem.sendingImage?.scaledImageArray != null || currentItem.msgType == Globals.ENOTE_TYPE_EPHEMERAL_PHOTO )) {
                layoutAudio.visibility = View.GONE
                binding.ivTimer.visibility = if (currentItem.msgType == Globals.ENOTE_TYPE_EPHEMERAL_PHOTO) View.VISIBLE else View.GONE
                ivAdPhoto.visibility = View.VISIBLE
                binding.cardPhotos.layoutParams = (binding.cardPhotos.layoutParams as ConstraintLayout.LayoutParams).also {
                    it.topMargin = if (enoteThreadItem.reactTotal > 0) Utilities.dpToPx(14) else Utilities.dpToPx(0)
                }

                if ((currentItem.msgType == Globals.ENOTE_TYPE_EPHEMERAL_PHOTO)) {
                    ivAdPhoto.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.blurred_photo))
                }
                else {
                    // if enoteId <= 0, it means that it is a pending send message; data is stored in currentItem.sendingImage
                    if (currentItem.enoteId <= 0 || currentItem.msgType == Globals.ENOTE_TYPE_PHOTO) {
                        // Local bytes win when present, so a photo being sent shows at once
                        // without a network fetch.
                        if (currentItem.sendingImage?.scaledImageArray != null) {
                            val bitmap =
                                BitmapFactory.decodeByteArray(
                                    currentItem.sendingImage?.scaledImageArray,
                                    0,
                                    currentItem.sendingImage?.scaledImageArray?.size ?: 0
                                )

                            if ((currentItem.msgType == Globals.ENOTE_TYPE_EPHEMERAL_PHOTO)) {
                                ivAdPhoto.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.blurred_photo))
                            }
                            else if (currentItem.msgType == Globals.ENOTE_TYPE_ANIMATED_IMAGE) {
                                ivAnimatedPhoto.visibility = View.VISIBLE
                                ivAdPhoto.setImageDrawable(null)
                                ivAdPhoto.visibility = View.GONE

                                currentItem.updateAnimatedImageDimensions(iEnoteThreadAdapter.getParentWidth().toFloat())

                                // The size comes from sendingImage after
                                // updateAnimatedImageDimensions. The container adds 22dp when the
                                // row has reactions.
                                val w:Int = currentItem.sendingImage!!.imageWidth
                                val h:Int = currentItem.sendingImage!!.imageHeight

                                ivAnimatedPhoto.layoutParams = (ivAnimatedPhoto.layoutParams as ConstraintLayout.LayoutParams).also {
                                    it.width = w
                                    it.height = h
                                }
                                binding.layoutPhotos.layoutParams = (binding.layoutPhotos.layoutParams as ConstraintLayout.LayoutParams).also {
                                    it.width = w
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
                            // With no local bytes, media[0] is fetched from the group or direct
                            // photo path with its token.
                            val url =
                                (if (currentItem.groupId > 0) VolleyRestClient.mediaUrl("prot/groups_photo/") + mediaModel.filename else VolleyRestClient.mediaUrl("prot/enotes/") + mediaModel.filename)
                            if (currentItem.msgType == Globals.ENOTE_TYPE_ANIMATED_IMAGE) {
                                var headers:HashMap<String,String> = HashMap()
                                headers.put("Authorization", "Bearer " + mediaModel.token)
                                val gUrl:GlideUrl = GlideUrl(url) { headers }

                                ivAnimatedPhoto.visibility = View.VISIBLE
                                ivAdPhoto.setImageDrawable(null)
                                ivAdPhoto.visibility = View.GONE

                                currentItem.updateAnimatedImageDimensions(iEnoteThreadAdapter.getParentWidth().toFloat())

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
                                // When local bytes exist, Glide gets no placeholder. Otherwise the
                                // small no-photo image shows while it loads, and the same image is
                                // the error fallback in both cases.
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
                                // The large placeholder shows at once. The stock listener and the
                                // second request then set the fetched bitmap, which is not rounded
                                // in sent rows.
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
                        // Rows that have an id and are not plain photos always load media[0] from
                        // the server by filename. They use the same animated and still paths as
                        // above.
                        val mediaModel = currentItem.media!![0]
                        val url = if (currentItem.groupId > 0) VolleyRestClient.mediaUrl("prot/groups_photo/") + mediaModel.filename else VolleyRestClient.mediaUrl("prot/enotes/") + mediaModel.filename
                        if (currentItem.msgType == Globals.ENOTE_TYPE_ANIMATED_IMAGE) {
                            var headers:HashMap<String,String> = HashMap()
                            headers.put("Authorization", "Bearer " + mediaModel.token)
                            val gUrl:GlideUrl = GlideUrl(url) { headers }

                            ivAnimatedPhoto.visibility = View.VISIBLE
                            ivAdPhoto.setImageDrawable(null)
                            ivAdPhoto.visibility = View.GONE

                            currentItem.updateAnimatedImageDimensions(iEnoteThreadAdapter.getParentWidth().toFloat())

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
                ivAnimatedPhoto.isClickable = false

                // The tag is enoteId once assigned and sendingTime before that. The viewer and
                // resend handlers find the row by it.
                if (currentItem.enoteId > 0) {
                    ivAdPhoto.tag = currentItem.enoteId
                } else {
                    ivAdPhoto.tag = currentItem.sendingTime
                }
                // The tap target is the row url, or else media[0].url, and a missing value becomes
                // an empty string.
                var url = ""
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

                // An empty url or the text "null" falls through to handleItemClick.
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
                        // Without a url, a tap opens the thread's photos from this one (or offers a
                        // resend for a failed row).
                        handleItemClick(this@EnoteThreadAdapter, position, currentItem, it)
                    }
                }
            } else if (currentItem.msgType == Globals.ENOTE_TYPE_AUDIO) {
                // Each bind resets the audio block to the loading state and clears the bar's
                // samples, so a recycled view never shows another clip's waveform. The block stays
                // invisible until the end of this branch.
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
                binding.waveformSeekBar.setSample(null)
                binding.tvTimestamp.text = ""

                // A user drag stores milliseconds from the percent: 50 on a 40000 ms clip gives
                // 20000, which the next play passes on.
                binding.waveformSeekBar.onProgressChanged = object : SeekBarOnProgressChanged {
                    override fun onProgressChanged(waveformSeekBar: WaveformSeekBar, progress: Float, fromUser: Boolean) {
                        if (fromUser && currentItem.media?.isNotEmpty() == true) {
                            currentItem.media!![0].audioProgress = progress / 100f * currentItem.media!![0].mediaDuration.toFloat()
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

                // A tap dismisses an open picker first. Otherwise it starts or pauses playback for
                // rows with media.
                binding.ivPlayPause.setOnClickListener {
                    if(iEnoteThreadAdapter.isReactionViewVisible()) {
                        iEnoteThreadAdapter.hideReactionView()
                        return@setOnClickListener
                    }
                    if (currentItem.media != null) {
                        if (currentItem.media?.isNotEmpty() == true) {
                            // Failed rows play their local filePath, and other rows the server
                            // url. The same url then selects the row that updateAudioPlayPause
                            // refreshes.
                            var url = if (currentItem.sendingFailed && currentItem.media != null) {
                                if (currentItem.media?.isNotEmpty() == true) {
                                    currentItem.media!![0].filePath
                                } else {
                                    if (currentItem.groupId > 0) VolleyRestClient.mediaUrl("prot/groups_audio/") + currentItem.media!![0].filename else VolleyRestClient.mediaUrl("prot/enotes_audio/") + currentItem.media!![0].filename
                                }
                            } else {
                                if (currentItem.groupId > 0) VolleyRestClient.mediaUrl("prot/groups_audio/") + currentItem.media!![0].filename else VolleyRestClient.mediaUrl("prot/enotes_audio/") + currentItem.media!![0].filename
                            }

                            iEnoteThreadAdapter.playPauseClicked(
                                url,
                                currentItem.media!![0].token,
                                currentItem.media!![0].audioProgress
                            )
                            updateAudioPlayPause(url, false)
                        }
                    }
                }

                // A download, or the local read for failed rows, starts when the length is still 0
                // or no local path is stored. Missing or empty media shows the failure layout.
                // Otherwise the cached file is decoded at once.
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

                // If decoding already filled the bar, the spinner and failure layout give way to
                // the waveform.
                if (binding.waveformSeekBar.sample?.isNotEmpty() == true) {
                    binding.pbLoadingAudio.visibility = View.INVISIBLE
                    binding.layoutAudioFailed.visibility = View.INVISIBLE
                    binding.layoutWaveform.visibility = View.VISIBLE
                }

                // The audio block is made visible only now, after its inner state is settled.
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
                // The retry icon's tag is the row's sendingTime, set in the receipt block below. A
                // tap finds that row and offers a resend only if it is still failed.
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
            // The receipt label depends on member level. At 10 or below: a failed row shows red
            // not-delivered with the retry icon, the last self row in a one-to-one thread shows a
            // clickable prompt that opens the upgrade screen, and other rows hide it. Hidden views
            // get a 0 by 0 size so they take no room, and shown ones wrap their content.
            if (authentication.memberLevel <= 10) {// ** FREE
                if (mData[position].sendingFailed == true) {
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

                } else if (mData[position].enoteId == iEnoteThreadAdapter.getLastSelfEnoteId() && !groupChat) {// ** Set last self sent as "read?"
                    // This prompt appears only on the row whose enoteId equals the host's last
                    // self id, and never in groups.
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
                // Above level 10, in one-to-one threads, the row at the host's last read id shows
                // Read. Rows with an id at or above the last self id show Delivered. Failed rows
                // show not-delivered with the retry icon, and all others hide the label.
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

            // The text gets the same id-or-sendingTime tag used by its tap handler.
            if (mData[position].enoteId > 0) {
                tvMessage.tag = mData[position].enoteId
            } else {
                tvMessage.tag = mData[position].sendingTime
            }
            tvMessage.isClickable = true
            // With a url, a tap goes to mediaClicked. Without one, it finds the row by tag: a row
            // with an id toggles its time label in place, and a failed row without an id gets the
            // resend alert.
            tvMessage.setOnClickListener {
                if(iEnoteThreadAdapter.isReactionViewVisible()) {
                    iEnoteThreadAdapter.hideReactionView()
                    return@setOnClickListener
                }
                if (mData[position].url.isNotEmpty()) {
                    this@EnoteThreadAdapter.mediaClicked(mData[position].url)
                } else {
                    // The list size is read once before the loop. The caught
                    // IndexOutOfBoundsException covers a list that shrinks while the loop runs.
                    try {
                        val mDataSize = mData.size
                        for (index in 0..mDataSize - 1) {
                            if (mData[index].enoteId == it.tag || mData[index].sendingTime == it.tag) {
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

            // newNumber holds the message HTML built with the sent link colour. Fixed-text types
            // then replace it, as in received rows.
            var newNumber = getMessageWithUrl(currentItem, true)
            when (currentItem.msgType) {
                1 -> {
                    newNumber = String.format(Utilities.getLocalizedString(context, R.string.and_my_profile_unlocked), "\ud83d\udd13")
                }
                // Below version code 1000 of the installed app, the text becomes the upgrade
                // prompt that opens the store listing. Newer builds keep the built text.
                4 -> {
                    try {
                        var pInfo: PackageInfo = this@EnoteThreadAdapter.context.packageManager.getPackageInfo(
                            this@EnoteThreadAdapter.context.packageName, 0
                        )

                        // The version is read as longVersionCode from API 28 and as the int
                        // versionCode below that.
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
                    if (Utilities.containsOnlyEmoji(newNumber) && Utilities.getEmojiCount(newNumber) in 1..3) {
                        emojiTest = true
                    }
                }
            }

            // Non-empty text is rendered as HTML. Empty text hides the view for known types and
            // shows the update-app prompt for unknown ones.
            if (newNumber.isNotEmpty()) {
                tvMessage.visibility = View.VISIBLE
                tvMessage.text = HtmlCompat.fromHtml(
                    newNumber, HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            } else {
                // Unknown types never carry usable text here, so the prompt is the only content
                // shown.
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
                // Emoji-only text is 46sp with no bubble. The message moves down 4dp when the row
                // has reactions.
                layoutAudio.visibility = View.GONE
                layoutMessage.visibility = View.VISIBLE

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
            } else if (currentItem.msgType == Globals.ENOTE_TYPE_AUDIO) {
                // Audio rows show only the audio block. The message moves down 8dp when the row
                // has reactions.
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
                if (currentItem.msgType !in Globals.MSG_TYPES || currentItem.msgType == Globals.ENOTE_TYPE_PROFILE_UNLOCK || currentItem.msgType == Globals.ENOTE_TYPE_VIDEO_CALL_MISSED || currentItem.msgType == Globals.ENOTE_TYPE_VIDEO_CALL_ENDED || currentItem.msgType == Globals.ENOTE_TYPE_VOICE_CALL_MISSED || currentItem.msgType == Globals.ENOTE_TYPE_VOICE_CALL_ENDED || currentItem.msgType == Globals.ENOTE_TYPE_AUDIO) {
                    // Unknown, unlock, call and audio types always get the sent bubble. Blast rows
                    // also pull the info row up 4dp.
                    layoutMessage.setBackgroundResource(R.drawable.bubble_sent)
                    binding.layoutMessageSent.visibility = View.VISIBLE
                    binding.layoutInfo.layoutParams = (binding.layoutInfo.layoutParams as ConstraintLayout.LayoutParams).also {
                        if (currentItem.msgType == Globals.ENOTE_TYPE_BLAST_PERSONAL || currentItem.msgType == Globals.ENOTE_TYPE_BLAST_COMMERCIAL) {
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
                    // The remaining types get a bubble only for real text that is not just the
                    // row's url or media[0].url and does not belong to an ephemeral photo.
                    if (currentItem.message.isNotEmpty() && currentItem.message != currentItem.url && currentItem.msgType != Globals.ENOTE_TYPE_EPHEMERAL_PHOTO && (currentItem.media.isNullOrEmpty() || currentItem.message != currentItem.media!![0].url)) {
                        layoutMessage.setBackgroundResource(R.drawable.bubble_sent)
                        binding.layoutMessageSent.visibility = View.VISIBLE
                        binding.layoutInfo.layoutParams = (binding.layoutInfo.layoutParams as ConstraintLayout.LayoutParams).also {
                            if (currentItem.msgType == Globals.ENOTE_TYPE_BLAST_PERSONAL || currentItem.msgType == Globals.ENOTE_TYPE_BLAST_COMMERCIAL) {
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
                        // Media-only rows drop the bubble, hide the text container and pull the
                        // info row up 6dp under the photo.
                        layoutMessage.setBackgroundResource(0)

                        binding.layoutMessageSent.visibility = View.GONE

                        binding.layoutInfo.layoutParams = (binding.layoutInfo.layoutParams as ConstraintLayout.LayoutParams).also {
                            it.setMargins(it.leftMargin, Utilities.dpToPx(-6),it.rightMargin, it.bottomMargin)
                        }
                    }
                }

                // The message moves down 8dp when the row has reactions, the same as for audio
                // rows.
                layoutMessage.layoutParams = (layoutMessage.layoutParams as ConstraintLayout.LayoutParams).also {
                    it.topMargin = if (enoteThreadItem.reactTotal > 0) Utilities.dpToPx(8) else Utilities.dpToPx(0)
                }
            }

            // -- ENOTE URL LINK BINDINGS ** //
            if (currentItem.url.isNotEmpty()) {
                // A url always makes the text tappable, and this handler replaces any set earlier
                // in setData.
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

            // A long press on the text opens the reaction picker except for failed rows. Sent rows
            // do not check account status here.
            tvMessage.setOnLongClickListener {
                if (currentItem.sendingFailed) {
                    return@setOnLongClickListener true
                }
                iEnoteThreadAdapter.displayReactionView(currentItem,layoutMessage,binding.layoutAudio,binding.cardPhotos)
                return@setOnLongClickListener true
            }
        }

        /**
         * Re-binds a photo row that has no url. It re-applies photo visibility, outline and tag,
         * chooses the animated or still view by msgType, and replaces the tap handler. Nothing calls it
         * now: a tap on a photo without a url goes to handleItemClick.
         */
        private fun rebindPhotoWithoutUrl(position: Int, currentItem: EnoteThreadItem, it: View) {
            // The photo view is shown and the audio block hidden before the tag and handlers are
            // set.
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
            // The url is chosen in the same order as in setData: the row url, then media[0].url,
            // then empty.
            val url = if (currentItem.url.isNotEmpty()) currentItem.url else if (currentItem.media?.isNotEmpty() == true) (currentItem.media?.get(0)?.url ?: "") else ""
            ivAdPhoto.setOnLongClickListener {
                if (currentItem.sendingFailed) {
                    return@setOnLongClickListener true
                }
                iEnoteThreadAdapter.displayReactionView(currentItem,layoutMessage,binding.layoutAudio, binding.cardPhotos)
                return@setOnLongClickListener true
            }
            if (currentItem.msgType == Globals.ENOTE_TYPE_ANIMATED_IMAGE) {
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
                // Without a usable url, the tap handler is removed rather than left from an
                // earlier row.
                ivAdPhoto.setOnClickListener(null)
            }
        }

        // Tap on a sent message: offers a resend for failed ones, opens a shared location or media link,
        // or shows the thread's photos starting at the tapped one
        private fun handleItemClick(adapter: EnoteThreadAdapter, position: Int, item: EnoteThreadItem, view: View) {
            // This follows the same flow as handleDataClick in received rows. Eligible rows' media
            // are gathered in list order, the index becomes the last collected entry when the
            // tapped row (matched by view.tag) is reached, and the viewer opens only when the list
            // is non-empty.
            if (iEnoteThreadAdapter.isReactionViewVisible()) {
                iEnoteThreadAdapter.hideReactionView()
                return
            } else {
                var index = position
                var photoType = if (mData[position].groupId > 0) {
                    Globals.PhotoType.ENOTE_GROUP_PHOTO
                } else {
                    Globals.PhotoType.ENOTE_PHOTO
                }
                var list = ArrayList<ProfileMediaModel>()
                // Failed rows only get the resend alert. The list stays empty, so the viewer does
                // not open.
                if (mData[position].sendingFailed) {
                    val item = mData[index]
                    iEnoteThreadAdapter.displayResendMessageAlert(item, index)
                } else {
                    // An ephemeral photo passes only its enoteId as the filename, and the index
                    // becomes the position of the row whose tag matches.
                    if (mData[position].msgType == Globals.ENOTE_TYPE_EPHEMERAL_PHOTO) {
                        photoType = Globals.PhotoType.EPHEMERAL_PHOTO
                        val photo = ProfileMediaModel()
                        photo.filename = item.enoteId.toString()
                        list.add(photo)
                        val mDataSize = mData.size
                        for (i in 0 until mDataSize) {
                            if (mData[i].enoteId == view.tag && mData[i].enoteId > 0) {
                                index = i
                                break
                            }
                        }
                    } else {
                        val mDataSize = mData.size

                        for (i in 0 until mDataSize) {
                            if (mData[i].msgType != Globals.ENOTE_TYPE_LOCATION &&
                                mData[i].msgType != Globals.ENOTE_TYPE_EPHEMERAL_PHOTO &&
                                mData[i].msgType != Globals.ENOTE_TYPE_PROMO &&
                                mData[i].msgType != Globals.ENOTE_TYPE_BLAST_PERSONAL &&
                                mData[i].msgType != Globals.ENOTE_TYPE_BLAST_COMMERCIAL && mData[i].media != null &&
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
                            if ((mData[i].enoteId == view.tag || mData[i].sendingTime == view.tag) && mData[i].enoteId > 0) {
                                if (item.msgType == Globals.ENOTE_TYPE_LOCATION && item.media != null) {
                                    val strUri =
                                        "https://maps.google.com/maps?q=loc:" + item.media!![0].geo.latitude + "," + item.media!![0].geo.longitude + " (" + item.frUsername + ")"
                                    val intent =
                                        Intent(Intent.ACTION_VIEW, Uri.parse(strUri))
                                    context.startActivity(intent)
                                    list = ArrayList()
                                    break
                                } else if (item.msgType == Globals.ENOTE_TYPE_PROMO && item.media != null) {
                                    mediaClicked(item.media!![0].url)
                                    list = ArrayList()
                                    break
                                } else {
                                    // With rows 0 (two photos) and 2 (one photo, tapped), the list
                                    // holds 3 entries when row 2 is reached, so the index is 2.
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
                // The member id given to the viewer is read from mData at the computed index.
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

    /**
     * This is the typing-indicator row. Its container padding is cleared once when the holder is
     * created.
     */
    inner class TypingMessageViewHolder(val binding: EnoteThreadTypingBinding) : ThreadViewHolder(binding.root) {
        private var layoutMessage: RelativeLayout

        init {
            layoutMessage = binding.layoutMessageReceived
            val padding = 0
            layoutMessage.setPadding(padding, padding, padding, padding)
        }

        /**
         * The indicator binds no fields of the item.
         */
        fun setData(currentItem: EnoteThreadItem, position: Int) {
        }
    }
}
