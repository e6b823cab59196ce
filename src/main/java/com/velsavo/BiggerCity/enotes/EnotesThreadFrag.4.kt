package com.velsavo.BiggerCity.enotes

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.AdapterView
import android.widget.ProgressBar
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.EnoteThreadAdapter
import com.velsavo.BiggerCity.adapters.IEnoteThreadAdapter
import com.velsavo.BiggerCity.databinding.FragmentEnoteThreadBinding
import com.velsavo.BiggerCity.sqlite.BcDatabaseHelper
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.NpaLinearLayoutManager
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.abs

class EnotesThreadFrag : BaseFragment(), AdapterView.OnItemClickListener,
        View.OnClickListener, MessageEditText.IMessageTextListener, EnotePhotoDialogFragment.IEnotePrivatePhotoListener,
        IEnoteThreadAdapter, AudioRecordDialogFragment.IAudioRecordListener, AudioTimer.OnTimerTickListener,
        ReactionMessageView.IReactionMessageListener {

    var updatingList = false
    private var threadAction = 0

    private var _binding: FragmentEnoteThreadBinding? = null

    private var adapter: EnoteThreadAdapter? = null
    var mLayoutManager: NpaLinearLayoutManager? = null
    private var headerView: View? = null
    private var pbLoadMore: ProgressBar? = null


    private var enoteList = ArrayList<EnoteThreadItem>()

    private var groupId = -1

    private lateinit var iEnoteThreadFragListener: IEnoteThreadFragListener
    var enoteItem = EnoteItem()

    private fun confirmBlock() {
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        builder.setTitle(String.format(Utilities.getLocalizedString(context, R.string.profile_block_ask_mask), enoteItem.username))
                .setMessage(Utilities.getLocalizedString(context, R.string.profile_block_confirm))
                .setPositiveButton(Utilities.getLocalizedString(context, R.string.block)) { di, _ ->
                    blockUser(false)
                    di.dismiss()
                }.setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { di, _ -> di.dismiss() }
        val dialog = builder.create()
        // Touching outside does not dismiss the dialog, so blocking needs an explicit Block or
        // Cancel.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    private fun moveEnote(id: Int, currentFolder: String) {
        iEnoteThreadFragListener.onMenuItemSelected(id, enoteItem, currentFolder)
    }

    fun appResumed() {
        updateActionBarView()
        if(!groupChat) {
            updateTyping(false)
        }

        // The sync waits 500 ms after resume before fetching missed messages.
        launch {
            delay(500)
            syncMessages(true)
        }
    }

    private fun setUpViews() {
        // Context.getColor is only available from API 23 (M). Older devices fall back to the
        // deprecated Resources.getColor.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            binding.ivAdd.setColorFilter(context.getColor(R.color.colorPrimary))
        } else {
            binding.ivAdd.setColorFilter(resources.getColor(R.color.colorPrimary))
        }

        binding.layoutAdd.setOnClickListener(this)
        binding.btnJoin.setOnClickListener(this)

        ViewCompat.setNestedScrollingEnabled(binding.recyclerMessages, false)
        mLayoutManager = NpaLinearLayoutManager(context).apply {
            orientation = RecyclerView.VERTICAL
        }
        // With reverseLayout, adapter position 0 sits at the bottom and holds the newest message.
        // That is why the fab scrolls to position 0 and why scrolling up with dy < 0 pages in
        // older messages.
        mLayoutManager?.reverseLayout = true
        binding.recyclerMessages.layoutManager = mLayoutManager
        binding.recyclerMessages.itemAnimator = DefaultItemAnimator()
        binding.recyclerMessages.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Movements under 5px are ignored, so small layout jitter does not close an open
                // reaction view.
                if (abs(dy) >= 5) {
                    hideReactionView()
                }

                // The first onScrolled callback, which can come from the initial layout, skips the
                // popup logic. initialScroll is cleared right after that first call.
                if (!updatingList && adapter != null && adapter!!.itemCount > 0 && !initialScroll) {
                    val scrollPercentage: Float = getScreenScrollPercentage()

                    //Hide new messages popup
                    if (unseenMessages && scrollPercentage <= 0.1f) {
                        unseenMessages = false
                        adapter?.hideUnseen()
                    }

                    //Show/hide scroll to bottom popup - 30% of total
                    if(!unseenMessages) {
                        // The fab appears once the scroll position passes 30% and hides again
                        // below 30%. It is only toggled when its visibility actually needs to
                        // change.
                        if (_binding?.cardFab?.visibility == View.VISIBLE && scrollPercentage < 0.30f) {
                            updateScrollFab(false)
                        } else if (_binding?.cardFab?.visibility != View.VISIBLE && scrollPercentage > 0.30f) {
                            updateScrollFab(true)
                        }
                    }
                }
                initialScroll = false

                if (dy < 0) {
                    if (mLayoutManager != null) {
                        val visibleItemCount = mLayoutManager!!.childCount
                        val totalItemCount = mLayoutManager!!.itemCount
                        val pastVisiblesItems = mLayoutManager!!.findFirstVisibleItemPosition()
                        if (!endOfList && !updatingList) {
                            // Older messages load once the last visible row reaches 80% of the
                            // list. For example, with 20 items, 10 visible and the first visible
                            // at position 6, 10 + 6 = 16 >= 16, so the load starts.
                            if (visibleItemCount + pastVisiblesItems >= totalItemCount * 0.8) {
                                loadMessages(1)
                            }
                        }
                    }
                }
            }
        })
        if (adapter != null) {
            binding.recyclerMessages.adapter = adapter
        }

        binding.btnSend.setOnClickListener(this)
        headerView = View.inflate(activity, R.layout.enote_thread_load_more, null)
        pbLoadMore = headerView?.findViewById(R.id.pbLoadMore)

        binding.btnSend.isEnabled = false
        binding.etMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
        binding.etMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (_binding != null) {
                    if (s.isNotEmpty()) {
                        val string = binding.etMessage.text.toString()

                        // Trim characters up to and including space from both ends
                        var startIx = 0
                        var endIx = string.length - 1
                        var startFound = false
                        while (startIx <= endIx) {
                            val startChar = if (!startFound) string[startIx] else string[endIx]
                            val isStartSpace = startChar <= ' '
                            if (!startFound) {
                                if (!isStartSpace) {
                                    startFound = true
                                } else {
                                    startIx++
                                }
                            } else {
                                if (!isStartSpace)
                                    break else endIx--
                            }
                        }
                        val stringNoSpace = string.subSequence(startIx, endIx + 1).toString()

                        if (stringNoSpace.isNotEmpty()) {
                            binding.btnSend.isEnabled = true
                            binding.etMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                            // The "typing" indicator is sent only if selfIsTyping is not already
                            // set, so repeated keystrokes do not resend it. The "stopped"
                            // indicator is sent on every change that leaves the field blank.
                            if (!selfIsTyping && !groupChat)
                                wsSendTypingIndicator(true)
                            return
                        }
                    }
                    binding.btnSend.isEnabled = false
                    binding.etMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                    if(!groupChat) {
                        wsSendTypingIndicator(false)
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        binding.etMessage.setMessageTextListener(this)
        binding.cardFab.setOnClickListener(this)
    }

    override fun displayPhotoDialog(uri: Uri?) {
        hideKeyboard()
        stopRecording()
        // mimeType stays an empty string when no uri is given.
        var mimeType = ""
        if (uri != null) {
            mimeType = getMimeType(context, uri).toString()
        }
        Glide.with(context).asBitmap().load(uri).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                displayConfirmationDialog(uri, resource, false, false, mimeType)
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }


    /**
     * OnClick
    */
    
    override fun onClick(v: View) {
        hideReactionView()
        when (v.id) {
            R.id.btnSend -> if (validateEnote()) {
                sendMessage(Utilities.stripHtml(binding.etMessage.text.toString()), "", 0, null)
            }
            R.id.btnJoin -> {
                hideKeyboard()
                // Join is disabled at once so repeated taps cannot start a second join.
                _binding?.btnJoin?.isEnabled = false
                iEnoteThreadFragListener.joinGroupChatClicked()
            }
            R.id.cardFab -> _binding?.recyclerMessages?.smoothScrollToPosition(0)
            R.id.layoutAdd -> {
                hideKeyboard()
                displayShareDialog()
            }
            else -> {}
        }
    }

    override fun onItemClick(arg0: AdapterView<*>?, view: View, position: Int,
                             id: Long) {
        // Tapping the "load more" header fetches the next page of older messages.
        if (view == headerView) {
            loadMessages(1)
        }
    }

    /**
     * Loads one page of up to 20 messages. Action 1 fetches messages older than the adapter's
     * firstId, action 2 fetches messages newer than its lastId, and any other value clears the
     * list and reloads the newest page. Only one request runs at a time. updatingList stays true
     * until the response is handled, and a call made meanwhile is dropped.
     */
    fun loadMessages(action: Int) {
        if (updatingList) return
        updatingList = true

        threadAction = action
        enoteList = ArrayList()

        pbLoadMore!!.visibility = View.VISIBLE
        var url = if (groupChat) "groups/$groupId/chat/messages" else "messages/${enoteItem.folder}/${enoteItem.memberId}"

        when (threadAction) {
            1 -> {
                url += "?top=20&lsMinId=${adapter?.firstId ?: 0}"
            }
            2 -> {
                url += "?top=20&lsMaxId=${adapter!!.lastId}"
            }
            else -> {
                url += "?top=20"
                if(adapter?.itemCount ?: 0 > 0) {
                    val client = adapter?.itemCount ?: 0
                    // The count is read before clear() because notifyItemRangeRemoved needs the
                    // number of rows that were actually removed.
                    adapter?.clear()
                    adapter?.notifyItemRangeRemoved(0, client)
                }
            }
        }

        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.GET, url, null, false, true,
                object : VolleyResponseHandler() {
                    override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                        super.onResponse(status, jsonObject, jsonArray, params)
                        if (_binding == null) return



                        // Only status 1 passes the page on to handleThreadPopulate. Any other
                        // status just releases the updatingList guard so the next scroll can
                        // retry.
                        if (status == 1) {
                            handleThreadPopulate(jsonArray, action, null)
                            // Only a full reload of a one-to-one thread with at least one message
                            // is cached. Paged results and group chats are never written to the
                            // cache.
                            if(action == 0 && jsonArray.length() > 0 && !groupChat) {
                                BcDatabaseHelper(context, this@EnotesThreadFrag).setCachedPage(memberId, enoteItem.memberId.toInt(), jsonArray.toString())
                            }
                        } else {
                            updatingList = false
                        }
                    }
                })
    }
}
