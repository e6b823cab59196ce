package com.velsavo.BiggerCity.enotes

import android.content.Context
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.IEnoteThreadAdapter
import com.velsavo.BiggerCity.databinding.FragmentEnoteThreadBinding
import com.velsavo.BiggerCity.eventmodule.EventModuleFragContainer
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.sqlite.BcDatabaseHelper
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities
import kotlinx.coroutines.launch

class EnotesThreadFrag : BaseFragment(), AdapterView.OnItemClickListener, View.OnClickListener,
    MessageEditText.IMessageTextListener, EnotePhotoDialogFragment.IEnotePrivatePhotoListener, IEnoteThreadAdapter,
    AudioRecordDialogFragment.IAudioRecordListener, AudioTimer.OnTimerTickListener,
    ReactionMessageView.IReactionMessageListener {
    private var _binding: FragmentEnoteThreadBinding? = null

    private lateinit var ctx: Context

    /**
     * Returns the lateinit ctx, so any context access before it is assigned throws
     * UninitializedPropertyAccessException rather than returning null.
     */
    override fun getContext(): Context = ctx

    var enoteItem = EnoteItem()
    private var createList = false

    private var citizenStatsArray = ArrayList<ProfileStatsModel>()

    private var errorAlert: AlertDialog? = null
    private var playSound = false
    private var vibrate = false

    private var groupChatStatusId = EventModuleFragContainer.GroupChatType.enabled
    private var eventName = ""
    private var eventPhoto = ""
    private var eventDescription = ""

    lateinit var iEnoteThreadFragListener: IEnoteThreadFragListener

    override fun onResume() {

        super.onResume()

        if (groupChat) _binding?.recyclerMessages?.setPadding(
            _binding!!.recyclerMessages.paddingLeft,
            _binding!!.recyclerMessages.paddingTop,
            _binding!!.recyclerMessages.paddingRight,
            Utilities.dpToPx(8)
        )

        // Insets and toolbar are adjusted only in single-pane mode.
        if (!iEnoteThreadFragListener.isDualPane()) {
            (activity as? MainActivity)?.also { mainActivity->
                mainActivity.windowInsets?.let { insets ->
                    // realign for bottom insets
                    if (_binding?.root?.paddingBottom != insets.bottom) {
                        _binding?.root?.setPadding (0, 0, 0, insets.bottom)
                    }
                }

                if (groupChat)
                    mainActivity.updateToolbarVisibility(0, R.drawable.bg_nav_event_module)
                else
                    mainActivity.updateToolbarVisibility(0,R.drawable.bg_navbar)
            }
        }

        errorAlert?.dismiss()

        // are we playing sound or not?
        val effects = Authentication(this.context).getEffects()
        // Both flags start false on every resume, so only what updateEffects sets from the current
        // settings applies.
        playSound = false
        vibrate = false
        updateEffects(effects)

        // createList is one-shot: the first resume after it is set builds the list, then it is
        // cleared so later resumes only sync and refresh the action bar.
        if (createList) {
            // The cache path applies only to non-group inbox threads whose lastMsgStatus is
            // non-zero; every other case loads from the server.
            if (enoteItem.folder == "inbox" && enoteItem.lastMsgStatus != 0 && !groupChat) {
                // load message from cache (if available)
                launch {
                    val dbHelper = BcDatabaseHelper(this@EnotesThreadFrag.context, this)
                    // toInt throws NumberFormatException if memberId is not numeric.
                    val cacheArray = dbHelper.getCachePage(memberId, enoteItem.memberId.toInt())
                    // The cached page is used only when it has rows and the message-cache setting
                    // is on; otherwise page 0 is fetched.
                    if (cacheArray.length() > 0 && Authentication(this@EnotesThreadFrag.context).getMsgCache()) {
                        handleThreadPopulate(
                            jsonArray = cacheArray,
                            action = 0,
                            lastRR = null
                        )
                        // The cached page is rendered first, and the sync runs in its own
                        // coroutine so it does not delay that display.
                        launch { syncCachedThread(this@EnotesThreadFrag) }
                    } else loadMessages(0)
                }

            } else if (groupChat && groupChatStatusId != EventModuleFragContainer.GroupChatType.enabled) {
                displayJoinGroupChatView(groupChatStatusId, eventName, eventPhoto, eventDescription)

            } else loadMessages(0)
            createList = false

            // clear the pending thread sync flag
            (activity as? MainActivity)?.also {
                if (it.syncMessageThread) it.syncMessageThread = false
            }

        } else {
            (activity as? MainActivity)?.also {
                // The flag is consumed once here, so one pending request triggers exactly one
                // syncMessages(false).
                if (it.syncMessageThread) {
                    it.syncMessageThread = false
                    syncMessages(false)
                }
            }
            updateActionBarView()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // No menu if this is a group chat
        if (groupChat) return

        // Clears items from earlier inflations so the folder menus never stack.
        menu.clear()
        if (enoteItem.folder.isNotEmpty()) {
            // Order matters: any statusId other than 1 gets the inbox menu whatever the folder; a
            // folder matching no branch inflates nothing.
            when {
                enoteItem.statusId != 1 -> inflater.inflate(R.menu.menu_enote_inbox, menu)
                enoteItem.folder == "inbox" || enoteItem.folder == "unread" -> inflater.inflate(
                    R.menu.menu_enote_inbox,
                    menu
                )
                enoteItem.folder == "saved" -> inflater.inflate(R.menu.menu_enote_saved, menu)
                enoteItem.folder == "trash" -> inflater.inflate(R.menu.menu_enote_trash, menu)
            }
        } else inflater.inflate(R.menu.menu_enote, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // No menu if this is a group chat
        if (groupChat) return
        // Call is shown only when talk is enabled and statusId is 1.
        menu.findItem(R.id.menuCall)?.isVisible = if (Authentication(this.context).getTalkEnabled())
            enoteItem.statusId == 1
        else false

        //disable report and block button
        if (enoteItem.memberId == "1" || enoteItem.memberId == "35" || enoteItem.memberId == "340956" || enoteItem.folder != "inbox") {
            // Report and block are hidden for these three member ids and for every folder other
            // than inbox.
            menu.findItem(R.id.menuReport)?.isVisible = false
            menu.findItem(R.id.menuBlock)?.isVisible = false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        hideKeyboard()
        when (item.itemId) {
            R.id.menuBlock -> confirmBlock()
            R.id.menuCall -> displayCallDialog()
            R.id.menuViewProfile -> iEnoteThreadFragListener.displayProfile(citizenStatsArray)
            R.id.menuSaved -> if (enoteItem.folder == "saved") Utilities.displayAlert(
                context,
                Utilities.getLocalizedString(context, R.string.and_enote_already_in_saved),
                false
            ) else moveEnote(item.itemId, enoteItem.folder)
            R.id.menuInbox -> if (enoteItem.folder == "inbox") Utilities.displayAlert(
                context,
                Utilities.getLocalizedString(context, R.string.and_enote_already_in_inbox),
                false
            ) else moveEnote(item.itemId, enoteItem.folder)
            // Only deleting from trash asks for confirmation; from any other folder the note is
            // moved at once.
            R.id.menuDelete -> if (enoteItem.folder == "trash") {
                val alertDialog = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
                alertDialog.setTitle(R.string.and_enote_delete)
                alertDialog.setMessage(R.string.and_enote_confirm_delete)
                alertDialog.setPositiveButton(
                    Utilities.getLocalizedString(
                        context,
                        R.string.and_yes
                    )
                ) { _, _ ->
                    // close the current thread view if in dual pane
                    val fragment = childFragmentManager.findFragmentById(
                        if (iEnoteThreadFragListener.isDualPane()) R.id.enote_thread_frag_hook else R.id.enoteFragHook
                    )
                    // In dual pane the thread fragment is detached with a fade; otherwise the back
                    // stack is popped. Either way the note is then moved with "trash" as its
                    // source folder.
                    if (iEnoteThreadFragListener.isDualPane() && fragment is EnotesThreadFrag) {
                        childFragmentManager.beginTransaction().apply {
                            setCustomAnimations(
                                R.anim.fade_in,
                                R.anim.fade_out,
                                R.anim.fade_in,
                                R.anim.fade_out
                            )
                            detach(fragment)
                        }.commit()
                    } else {
                        childFragmentManager.popBackStack()
                    }
                    moveEnote(R.id.menuDelete, "trash")
                }
                alertDialog.setNegativeButton(
                    Utilities.getLocalizedString(
                        context,
                        R.string.cancel
                    )
                ) { _, _ -> }
                alertDialog.show()
            } else moveEnote(item.itemId, enoteItem.folder)
            R.id.menuUnread -> iEnoteThreadFragListener.onMenuItemSelected(
                item.itemId,
                enoteItem,
                enoteItem.folder
            )
            R.id.menuReport -> {
                // toInt throws NumberFormatException if memberId is not numeric.
                if (enoteItem.memberId.toInt() != 1 && enoteItem.memberId.toInt() != 35) {
                    val alertDialog = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
                    alertDialog
                        .setTitle(
                            String.format(
                                Utilities.getLocalizedString(
                                    context,
                                    R.string.report_user_ask_mask
                                ), enoteItem.username
                            )
                        )
                        .setMessage(
                            Utilities.getLocalizedString(
                                context,
                                R.string.report_notice
                            )
                        )
                        .setNeutralButton(
                            String.format(
                                Utilities.getLocalizedString(
                                    context,
                                    R.string.profile_block_mask
                                ), enoteItem.username
                            )
                        ){dialog, _->
                            confirmBlock()
                            dialog.dismiss()
                        }
                        .setPositiveButton(
                            Utilities.getLocalizedString(
                                context,
                                R.string.report
                            )
                        ) { _, _ ->
                            iEnoteThreadFragListener.reportUser(
                                enoteItem.username,
                                enoteItem.memberId.toInt(),
                                getConversation(enoteItem.username),
                                1
                            )
                        }
                        .setNegativeButton(
                            Utilities.getLocalizedString(
                                context,
                                R.string.cancel
                            )
                        ) { _, _ -> }
                    // The dialog must be shown before findViewById, because its buttons exist only
                    // after show().
                    val dialog = alertDialog.create()
                    // Only the buttons close this dialog; touching outside does nothing.
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                    val b1 = dialog.findViewById<Button>(android.R.id.button1)
                    val b2 = dialog.findViewById<Button>(android.R.id.button2)
                    val b3 = dialog.findViewById<Button>(android.R.id.button3)
                    // b1 is the positive button and is asserted non-null; b2 (negative) and b3
                    // (neutral) may be null.
                    val parent = b1!!.parent as ViewGroup
                    // The stock button bar is replaced with a vertical stack ordered neutral
                    // (block), positive (report), negative (cancel), each right-aligned through
                    // Gravity.END.
                    parent.removeAllViews()
                    val buttonLayout = LinearLayout(context)
                    val params: LinearLayout.LayoutParams =
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT
                        )
                    params.weight = 1.0f
                    params.gravity = Gravity.END
                    buttonLayout.layoutParams =
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                    buttonLayout.orientation = LinearLayout.VERTICAL
                    b3?.layoutParams = params
                    b1.layoutParams = params
                    b2?.layoutParams = params
                    buttonLayout.addView(b3)
                    buttonLayout.addView(b1)
                    buttonLayout.addView(b2)
                    parent.addView(buttonLayout)
                }
            }
        }
        // Every branch falls through to super, whose default result is false, so the item is never
        // reported as consumed here.
        return super.onOptionsItemSelected(item)
    }
}
