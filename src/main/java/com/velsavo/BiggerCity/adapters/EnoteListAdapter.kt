/*
 * Binds a caller-owned mutable list of EnoteItem rows into a RecyclerView, showing for each row
 * the username, a preview of the last message, the date, an online dot, a read or reply status
 * icon and a profile thumbnail. Row clicks, context-menu choices and expired typing indicators go
 * out through the EnoteListener given at construction. The list helpers edit the shared list in
 * place and then fire the matching notify calls, so the RecyclerView rebinds the affected rows.
 * With a null list, getItemCount returns 0 and the helpers skip their list edits.
 */
package com.velsavo.BiggerCity.adapters

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.os.Build
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.EnoteListItemBinding
import com.velsavo.BiggerCity.enotes.EnoteItem
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The list passed in is held by reference, so the caller and the adapter edit the same list.
 */
class EnoteListAdapter(context: Context, mData: MutableList<EnoteItem>?, listener: EnoteListener?) : RecyclerView.Adapter<EnoteListAdapter.EnotesViewHolder>() {

    private val mInflater: LayoutInflater
    private val context: Context = context
    private val mData: MutableList<EnoteItem>? = mData
    /**
     * Its memberId is compared with lastFrMemberId to choose between the sent-message templates
     * (r_) and the received-message templates (l_).
     */
    var auth = Authentication(context)
    /**
     * Set on long press, before the context menu appears, so the host can tell which row a chosen
     * menu item applies to.
     */
    var selectedPosition = 0
    private val mListener = listener
    val LOG_TAG = "EnoteListAdapter"

    interface EnoteListener {
        fun onMessageClicked(enoteItem: EnoteItem, position: Int)
        fun onContextItemSelected(item: MenuItem): Boolean
        /**
         * Receives a payload with "fr" set to the member id and "on" set to false when a typing
         * indicator times out.
         */
        fun updateTyping(payload: JSONObject)
    }

    init {
        this.mInflater = LayoutInflater.from(context)
    }

    inner class EnotesViewHolder(val binding: EnoteListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * There is one timer per holder, and it is cancelled on every bind, so a recycled holder's
         * old timer can't clear the typing indicator of the member it now shows.
         */
        private var typingJob: Job? = null
        fun setData(enoteItem: EnoteItem, position: Int) {
            // Returning false leaves the long click unconsumed, so Android still opens the context
            // menu registered in init.
            binding.root.setOnLongClickListener(View.OnLongClickListener {
                selectedPosition = position
                return@OnLongClickListener false
            })

            // Stored so the context-menu listener, registered once in init, reads whichever item
            // this holder was bound to most recently.
            this.enoteItem = enoteItem
            binding.tvUsernameTitle.text = enoteItem.username

            typingJob?.cancel()
            if (enoteItem.isTyping) {
                binding.tvSubject.visibility = View.INVISIBLE
                binding.viewTyping.visibility = View.VISIBLE

                // clear the typing indicator if no update arrives within 30 seconds
                typingJob = CoroutineScope(Dispatchers.Main).launch {
                    delay(30000)
                    // The adapter doesn't change the item itself; it hands the listener the same
                    // kind of payload a typing update carries, so the host can clear the flag and
                    // rebind.
                    var payload = JSONObject()
                    payload.put("fr", enoteItem.memberId)
                    payload.put("on", false)

                    mListener?.updateTyping(payload)
                }
            } else {
                binding.tvSubject.visibility = View.VISIBLE
                binding.viewTyping.visibility = View.GONE

                // Type 3 shows the subject as it is, unless the subject is empty or is the literal
                // text "null".
                if (enoteItem.lastSubject.isNotEmpty() && enoteItem.lastMsgType == 3 && enoteItem.lastSubject != "null") {
                    binding.tvSubject.text = enoteItem.lastSubject
                } else {
                    // The chosen symbol is passed as the format argument into whichever localized
                    // template is picked below.
                    var extra: String = ""

                    if (enoteItem.lastMsgType == 5) {
                        //Audio
                        extra = "\uD83D\uDD0A"
                    } else if (enoteItem.lastMsgType == 1) {
                        extra = "\uD83D\uDD13"
                    } else if (enoteItem.lastMsgType == 6) {
                        extra = "\uD83D\uDCCD"
                    } else if (enoteItem.lastMsgType == 4) {
                        //Video
                        extra = "\uD83D\uDCF9"
                    } else if (enoteItem.lastMsgType == 2 || enoteItem.lastMsgType == 3 || enoteItem.lastMsgType == 7) {
                        extra = "\uD83D\uDCF7"
                    } else if (enoteItem.lastMsgType == 15 || enoteItem.lastMsgType == 17) {
                        //Photo
                        extra = "\uD83D\uDCF7"
                    } else {
                        extra = ""
                    }

                    // If a string can't be resolved and Resources.NotFoundException is thrown, the
                    // catch below shows lastSubject instead.
                    try {
                        if (enoteItem.lastMsgType == 0) {
                            binding.tvSubject.text = enoteItem.lastSubject
                        } else if (enoteItem.lastMsgType == 7) {
                            binding.tvSubject.text = String.format(Utilities.getLocalizedString(context, R.string.and_msg_type_l_3), extra)
                        } else if (enoteItem.lastFrMemberId == auth.memberId) {
                            // The resource is looked up by name, so lastMsgType 5 resolves
                            // "and_msg_type_r_5" in the app package; getIdentifier returns 0 when
                            // no such string exists.
                            val structName: String =
                                "and_msg_type_r_" + enoteItem.lastMsgType
                            val resId: Int = context.getResources().getIdentifier(structName, "string", context.getPackageName())

                            var reply =
                                String.format(Utilities.getLocalizedString(context, resId), extra)
                            // A formatted result equal to "0" is treated as having no usable text,
                            // and the messages_update_app string is shown instead.
                            if (reply != "0")
                                binding.tvSubject.text = reply
                            else
                                binding.tvSubject.text = Utilities.getLocalizedString(context, R.string.messages_update_app)
                        } else {
                            // For a received message, a non-empty subject takes priority over the
                            // type template.
                            if (enoteItem.lastSubject.isNotEmpty()) {
                                binding.tvSubject.text = enoteItem.lastSubject
                            } else {
                                val structName: String =
                                    "and_msg_type_l_" + enoteItem.lastMsgType
                                val resId: Int = context.getResources().getIdentifier(structName, "string", context.getPackageName())

                                var notice =
                                    String.format(Utilities.getLocalizedString(context, resId), extra)
                                if (notice != "0")
                                    binding.tvSubject.text = notice
                                else
                                    binding.tvSubject.text = Utilities.getLocalizedString(context, R.string.messages_update_app)
                            }
                        }
                    } catch (exception: Resources.NotFoundException) {
                        binding.tvSubject.text = enoteItem.lastSubject
                    }
                }
            }

            binding.tvDate.text = Utilities.getMessageDate(context, enoteItem.lastSubDate, 0)

            // Only the recent and online states show the dot, tinted by state; any other value
            // hides it with INVISIBLE, so the row keeps its layout. Context.getColor exists from
            // API 23 (M), and older devices use Resources.getColor.
            when (enoteItem.onlineStatusId) {
                Globals.STATUS_RECENT -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        binding.ivOnlineStatus.setColorFilter(context.getColor(R.color.colorOnlineRecent), PorterDuff.Mode.SRC_IN)
                    else
                        binding.ivOnlineStatus.setColorFilter(context.getResources().getColor(R.color.colorOnlineRecent), PorterDuff.Mode.SRC_IN)

                    binding.ivOnlineStatus.visibility = View.VISIBLE
                }
                Globals.STATUS_ONLINE -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        binding.ivOnlineStatus.setColorFilter(context.getColor(R.color.colorOnlineGreen), PorterDuff.Mode.SRC_IN)
                    else
                        binding.ivOnlineStatus.setColorFilter(context.getResources().getColor(R.color.colorOnlineGreen), PorterDuff.Mode.SRC_IN)

                    binding.ivOnlineStatus.visibility = View.VISIBLE
                }
                else -> binding.ivOnlineStatus.visibility = View.INVISIBLE
            }

            // Status 2 shows the reply icon, 1 hides the icon and 0 shows the unread icon. Any
            // other value leaves the icon as the previous bind set it.
            when (enoteItem.lastMsgStatus) {
                2 -> {
                    binding.ivEnoteStatus.visibility = View.VISIBLE
                    binding.ivEnoteStatus.setImageResource(R.drawable.ic_reply)
                    binding.ivEnoteStatus.setColorFilter(ContextCompat.getColor(context, R.color.colorSecondaryText))
                }
                1 -> {
                    binding.ivEnoteStatus.visibility = View.GONE
                }
                0 -> {
                    binding.ivEnoteStatus.visibility = View.VISIBLE
                    binding.ivEnoteStatus.setImageResource(R.drawable.ic_tabs_unread)
                    binding.ivEnoteStatus.setColorFilter(ContextCompat.getColor(context, R.color.colorHiLite2))
                }
            }

            // The default photo is set before the URL is reset, so a recycled row shows the
            // placeholder rather than the previous member's photo while any new request loads.
            binding.ivProfilePhoto.setDefaultImageResId(R.drawable.no_photo_52)
            val defaultImage: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.no_photo_52)
            Utilities.loadImage(defaultImage, binding.ivProfilePhoto)

            binding.ivProfilePhoto.setImageUrl(null, BiggerCitySingleton.getInstance(context).imageLoader)
            // A request is made only when indexPhoto is non-empty, and the error image falls back
            // to the same placeholder.
            if (enoteItem.indexPhoto.length > 0) {
                binding.ivProfilePhoto.setErrorImageResId(R.drawable.no_photo_52)
                binding.ivProfilePhoto.setImageUrl(Utilities.getIndexThumb(enoteItem.indexPhoto), BiggerCitySingleton.getInstance(context).imageLoader)
            }
        }

        init {
            // The first matching rule picks the menu. An inactive profile (statusId other than 1)
            // wins over any folder, and an unread inbox row (lastMsgStatus 0) is checked before
            // the plain inbox. Example: statusId 1, folder "inbox", lastMsgStatus 0 gives the
            // inbox-unread menu. Any other folder, or a context that isn't MainActivity, inflates
            // no menu.
            binding.root.setOnCreateContextMenuListener { menu, v, menuInfo ->
                if (context is MainActivity) {
                    val inflater: MenuInflater = (context as MainActivity).menuInflater
                    if (enoteItem.statusId != 1) {
                        inflater.inflate(R.menu.menu_enote_inactive_profile_context, menu)
                    }
                    else if (enoteItem.folder.contentEquals("inbox") && enoteItem.lastMsgStatus==0) {
                        inflater.inflate(R.menu.menu_enote_inbox_unread_context, menu)
                    }
                    else if (enoteItem.folder.contentEquals("inbox")) {
                        inflater.inflate(R.menu.menu_enote_inbox_context, menu)
                    }
                    else if (enoteItem.folder.contentEquals("unread")) {
                        inflater.inflate(R.menu.menu_enote_unread_context, menu)
                    }
                    else if (enoteItem.folder.contentEquals("saved")) {
                        inflater.inflate(R.menu.menu_enote_saved_context, menu)
                    }
                    else if (enoteItem.folder.contentEquals("trash")) {
                        inflater.inflate(R.menu.menu_enote_trash_context, menu)
                    }
                }

                for (i in 0 until menu.size()) {
                    // Every item forwards to the listener, and returning true consumes the click.
                    menu.getItem(i).setOnMenuItemClickListener {
                        mListener?.onContextItemSelected(it)
                        true
                    }
                }
            }
        }

        private val cal = Calendar.getInstance()
        var formatter = SimpleDateFormat("M/d/yyyy")

        /**
         * Starts as an empty EnoteItem and is replaced on each bind; the menu lambda reads it only
         * when a menu opens.
         */
        private var enoteItem = EnoteItem()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EnotesViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val binding = EnoteListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return EnotesViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return mData?.count() ?: 0
    }

    /**
     * No notify call is made here, so the rows on screen remain until the caller notifies the
     * adapter.
     */
    fun clear() {
        mData?.clear()
    }

    fun removeItem(position: Int) {
        if (mData != null && position < itemCount)
        {
            mData!!.removeAt(position)
            // Rows after the removed one shift up, and the range change rebinds them so the
            // positions captured in their listeners match again.
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, mData!!.size)
        }
    }

    fun findIndexOfMemberId(memberId: String) : Int {
        if (mData != null){
            // A linear scan that returns the first match, or -1 when there is none or the list is
            // null.
            for ((counter, enote) in mData!!.withIndex()) {
                if (enote.memberId == memberId)
                    return counter
            }
        }
        return -1
    }

    fun markUnread(position: Int) {
        if (mData != null && position < itemCount)
        {
            // Status 0 makes setData show the unread icon.
            mData!![position].lastMsgStatus = 0
            notifyItemChanged(position)
        }
    }

    fun markRead(position: Int) {
        if (mData != null && position < itemCount)
        {
            // Status 1 makes setData hide the status icon.
            mData!![position].lastMsgStatus = 1
            notifyItemChanged(position)
        }
    }

    fun addItem(position: Int, enote: EnoteItem) {
        if (mData != null)
        {
            // The position must lie within 0..size, or the list's add throws; the range change
            // then refreshes the captured positions of the rows after it.
            mData.add(position, enote)
            notifyItemInserted(position)
            notifyItemRangeChanged(position, mData.size)
        }
    }

    override fun onBindViewHolder(holder: EnotesViewHolder, position: Int) {
        if (mData != null) {
            holder.setData(mData!![position], position)
            // The listener captures the bind-time position; the size check prevents reading past
            // the end if the list shrank before this row was rebound.
            holder.binding.root.setOnClickListener {
                if (position < mData!!.size)
                    if (mListener != null)
                        mListener.onMessageClicked(mData!![position], position)
            }
        }
    }

    /**
     * Scans every row's lastEnoteId and returns at the first match.
     */
    fun isEnoteIdPresent(enoteId: Int) : Boolean    {
        if (mData != null)  {
            for (i in 0 until mData.size) {
                if (mData[i].lastEnoteId == enoteId)
                    return true
            }
        }
        return false
    }

    fun getItem(position: Int): EnoteItem   {
        // An out-of-range position returns a new empty EnoteItem instead of throwing.
        if (mData != null && position < mData.size)
            return mData!![position]
        else
            return EnoteItem()
    }

    fun appendEnotes(enotes: ArrayList<EnoteItem>) {
        if (mData != null){
            for (item in enotes) {
                mData!!.add(item)
            }
            // The start index is computed after adding: 10 existing rows plus 5 appended gives
            // size 15, so the range starts at 10 with count 5.
            notifyItemRangeInserted(mData!!.size - enotes.size, enotes.size)
        }
    }

    fun getLastEnoteId() : Int {
        if (itemCount != 0 && mData != null)
            // Returns the last row's lastEnoteId, or 0 when the list is empty.
            return mData!![itemCount-1].lastEnoteId
        else
            return 0
    }

    fun moveEnote(oldPosition: Int, newPosition: Int, updatedEnoteItem: EnoteItem)   {
        if (mData != null)    {
            // The old row's online state is carried over onto the updated item, which replaces it.
            val onlineStatusId = mData[oldPosition].onlineStatusId
            mData.removeAt(oldPosition)
            mData.add(newPosition, updatedEnoteItem)
            mData[newPosition].onlineStatusId = onlineStatusId
            notifyItemMoved(oldPosition, newPosition)
            // Every row from the lower index to the end is rebound. Example: moving from 4 to 0 in
            // a list of 10 rebinds rows 0 through 9.
            notifyItemRangeChanged(minOf(oldPosition, newPosition), mData.size - minOf(oldPosition, newPosition))
        }
    }

    fun updateEnote(position: Int, updatedEnoteItem: EnoteItem)   {
        if (mData != null)    {
            // The row is replaced in place by remove-then-add at the same index, so only that row
            // needs to be rebound.
            val itemNotUsed = mData?.removeAt(position)
        }
        if (mData != null)
            mData.add(position, updatedEnoteItem)

        notifyItemChanged(position)
    }

}
