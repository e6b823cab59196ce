/*
 * Hosts the messages screen: an EnotesFrag list, whose view pager has four folder pages, sits in
 * enoteFragHook, and tablet layouts that contain layoutTablet add a right pane,
 * enote_thread_frag_hook, showing a watermark, a thread or the create screen. Child callbacks
 * arrive through the listener interfaces implemented here and either act on a child found by
 * container id or are forwarded to the parent through iEnotesFragContainer. Push payloads are
 * parsed into a list row plus, when the matching thread is open, a thread message. State is shared
 * through the Globals refresh flags, the unread and badge counters on auth, and selectedPage,
 * which drives the FAB, the title and the menu. Server calls go through VolleyRestClient, usually
 * after telling VolleyCache to skip cached data.
 */
package com.velsavo.BiggerCity.enotes

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.ScaleAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.EnoteListAdapter
import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.databinding.FragmentEnotesContainerBinding
import com.velsavo.BiggerCity.extensions.Mode
import com.velsavo.BiggerCity.extensions.setColorFilter
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.LimitReachedResponseHandler
import com.velsavo.BiggerCity.utils.NotificationHelper
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import me.leolin.shortcutbadger.ShortcutBadger

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The four listener interfaces let the list, thread, pager and create children call back into this
 * container. Most of these callbacks look up the child currently in one of the two containers and
 * act on it, or hand the request to the parent fragment unchanged.
 */
class EnotesFragContainer : BaseFragment(), EnotesListFrag.IEnoteFragListener, EnotesThreadFrag.IEnoteThreadFragListener,
    EnotesFrag.IEnotesFragListener, EnotesCreateFrag.IEnoteCreate {

    /**
     * Set in onCreateView and cleared in onDestroy. Network callbacks test this field instead of
     * binding, because the non-null getter below throws once it has been cleared and a response
     * can arrive after the fragment is gone.
     */
    private var _binding: FragmentEnotesContainerBinding? = null
    val binding get() = _binding!!

    /**
     * Captured in onAttach and returned by the getContext override. As a result, context is
     * non-null throughout this class, but reading it before onAttach throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ctx: Context
    /**
     * Built from the attached context. It supplies the unread enote count, the flirt, notification
     * and visit counters, the badge count, the talk and broadcast switches, the effects setting
     * used for sounds, and the signed-in member id and username.
     */
    lateinit var auth: Authentication

    /**
     * The list fragment. onCreateView either finds it again by FRAG_TAG_ENOTES or creates it, and
     * on phones onThreadSelected and onCreateEnote reassign it when the list is on top. Typing
     * updates, list updates, removal and read/unread marking all go through this reference, so
     * those calls are silently skipped while it is null.
     */
    var enotesFrag: EnotesFrag? = null
    private var inboxView: RelativeLayout? = null
    private var unreadView: RelativeLayout? = null
    private var tabBadgeInbox: ImageView? = null
    private var tabBadgeUnread: ImageView? = null
    /**
     * True when the inflated layout contains the layoutTablet view. It chooses the container that
     * holds a thread: enote_thread_frag_hook in dual pane, and enoteFragHook, on top of the list,
     * on phones.
     */
    private var dualPane: Boolean = false
    /** Don't display FAB when returning from folders, etc., if FAB should be hidden */
    private var displayFabOnReturn = true
    /**
     * Reset to false on every child back stack change in onBackStackChanged.
     */
    private var openedFromNotification = false
    /**
     * A notification waiting to be handled. onBackStackChanged passes it to
     * handleNotificationClick once the child back stack changes and then sets it back to null, so
     * each payload is handled at most once.
     */
    var notificationPayload: JSONObject? = null

    /**
     * Member id of the thread shown in the right pane. It is -1 after displayWatermark, and
     * onThreadSelected compares it with the tapped row so that tapping the thread already on
     * screen does not replace it.
     */
    private var selectedMemberId = -1
    /**
     * Index of the current pager page, matching the order of icons: 0 inbox, 1 unread, 2 saved, 3
     * trash. The FAB click creates a message on pages 0 to 2 and offers to empty the trash on page
     * 3. onCreateOptionsMenu also checks for page 3 to choose the trash menus.
     */
    var selectedPage = 0
    var pagerCurrentItem = 0
    /** Folder of the thread opened on phones */
    private var phoneFolder = ""
    var sentMedia = false
    /**
     * Set by updateTitle, and true only while tab 1, the unread tab, is selected.
     */
    private var unreadTabSelected = false
    /**
     * Kept after creation so that its button views can be looked up and rearranged once the dialog
     * is showing.
     */
    var reportAlert: AlertDialog? = null

    /**
     * Parses the subDate of pushed messages in a pattern with milliseconds and no zone, using the
     * default locale and time zone. An empty or differently shaped string throws ParseException,
     * which handlePushNotification catches.
     */
    private val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")

    /**
     * The parent fragment, cast in onAttach. It receives navigation requests (create, threads,
     * profiles, photos, settings, upgrade, wallet, gifts, blocks, calls) together with titles and
     * navigation badge updates.
     */
    lateinit var iEnotesFragContainer: IEnotesFragContainer

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        auth = Authentication(context)

        // This container only works nested inside a fragment that implements IEnotesFragContainer.
        // If it is added directly to an activity, or its parent lacks the interface, attaching
        // fails with a ClassCastException that names the parent.
        try {
            iEnotesFragContainer = parentFragment as IEnotesFragContainer
        }
        catch(e: ClassCastException){
            throw ClassCastException(parentFragment.toString() + " must implement EnotesFragContainer!")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflated here and released in onDestroy. Whether layoutTablet and tabLayout exist
        // depends on which layout variant the resources resolve to, which is why those views are
        // nullable.
        _binding = FragmentEnotesContainerBinding.inflate(inflater, container, false)
        val view = binding.root

        // Determine if dual pane
        dualPane = binding.layoutTablet != null

        // Reset refresh flags
        Globals.REFRESH_ENOTE_LIST = false

        // Turns off nested scrolling on the list container.
        ViewCompat.setNestedScrollingEnabled(binding.enoteFragHook, false)

        // On tablets the right pane starts with the watermark, so it is never empty before a
        // thread is chosen.
        if(dualPane)
            displayWatermark()

        // After recreation the existing list fragment is found by tag, so a second copy is not
        // added. A new one is added to the back stack, which makes the list itself the first back
        // stack entry; this is why onBackPressed hands control to the parent instead of popping
        // when the list is on top.
        enotesFrag = childFragmentManager.findFragmentByTag(FRAG_TAG_ENOTES) as EnotesFrag?
        if(enotesFrag == null) {
            enotesFrag = EnotesFrag()
            this.childFragmentManager.beginTransaction().add(R.id.enoteFragHook, enotesFrag!!, FRAG_TAG_ENOTES).addToBackStack(FRAG_TAG_ENOTES).commit()
        }

        // The inbox and unread tab views come from tab_message, and the badge image of each is
        // kept in tabBadgeInbox and tabBadgeUnread.
        inboxView = inflater.inflate(R.layout.tab_message, container, false) as RelativeLayout
        inboxView!!.findViewById<ImageView>(R.id.ivTabIcon)?.setImageResource(R.drawable.ic_tabs_inbox)
        tabBadgeInbox = inboxView!!.findViewById<View>(R.id.ivBadge) as ImageView

        unreadView = inflater.inflate(R.layout.tab_message, container, false) as RelativeLayout
        unreadView!!.findViewById<ImageView>(R.id.ivTabIcon)?.setImageResource(R.drawable.ic_tabs_unread)
        tabBadgeUnread = unreadView!!.findViewById<View>(R.id.ivBadge) as ImageView

        // Each new view starts on the inbox page, matching selectTab(0) in viewPagerInitialized.
        selectedPage = 0

        if(dualPane) {
            binding.tabLayout?.clipChildren = false
        }

        // From API 23, Context.getColor resolves the tint. Older versions use the
        // Resources.getColor overload without a theme. Both paths tint the FAB icon with
        // colorTabSelected.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            binding.fab.drawable.setColorFilter(context.getColor(R.color.colorTabSelected), Mode.SRC_IN)
        }
        else {
            binding.fab.drawable.setColorFilter(context.resources.getColor(R.color.colorTabSelected),
                PorterDuff.Mode.SRC_IN
            )
        }

        binding.fab.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.btnBackground))
        // selectedPage decides what the FAB does. For example, on page 1 it opens the create
        // screen, while on page 3 it asks to empty the trash.
        binding.fab.setOnClickListener {
            if(selectedPage < 3) {
                if(dualPane) {
                    // On tablets the create screen is added over the right pane and can be left
                    // with back. On phones the parent is asked to show it.
                    childFragmentManager.beginTransaction()
                        .add(R.id.enote_thread_frag_hook, EnotesCreateFrag())
                        .addToBackStack(FRAG_TAG_ENOTE_CREATE)
                        .commit()
                }
                else {
                    iEnotesFragContainer.displayEnoteCreate()
                }
            }
            else {
                val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
                builder.setTitle(R.string.empty_trash)
                builder.setMessage(R.string.and_enote_confirm_emtpy_trash)
                // The trash is emptied on the server, and the local list page is cleared in the
                // emptyTrash response. A right-pane thread whose folder is "trash" is detached
                // right away, without waiting for that response.
                builder.setPositiveButton(Utilities.getLocalizedString(context, R.string.and_yes)) { _, _ ->
                    emptyTrash()

                    if(dualPane) {
                        val frag = childFragmentManager.findFragmentById(R.id.enote_thread_frag_hook)

                        if(frag is EnotesThreadFrag) {
                            // When emptying trash, if current thread is 'trash', remove it
                            if(frag.enoteItem.folder.contentEquals("trash")) {
                                val transaction = childFragmentManager.beginTransaction()
                                // The four animations cover enter, exit, pop enter and pop exit,
                                // so a later back press animates the same way.
                                transaction.setCustomAnimations(R.anim.enote_thread_open, R.anim.enote_thread_close, R.anim.enote_thread_open, R.anim.enote_thread_close)
                                transaction.detach(frag).commit()
                            }
                        }
                    }
                }
                builder.setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { _, _ -> }
                builder.show()
            }
        }

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sentMedia = false

        // Clears the enote notifications NotificationHelper is keeping, both when this screen is
        // created and again in onResume.
        NotificationHelper.clearEnoteCitizens()
        Globals.REFRESH_ENOTE_LIST = false

        // Every push or pop in the child manager runs onBackStackChanged, which retitles the
        // screen, rebuilds the menu and handles pending notifications and refreshes.
        this.childFragmentManager.addOnBackStackChangedListener {
            this.onBackStackChanged()
        }

        // Android 13 and later need the runtime POST_NOTIFICATIONS permission. The request is made
        // only when the system would not show a rationale. requestNotificationPermission is
        // registered as a property initializer, which happens before onCreate, as
        // registerForActivityResult requires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                requestNotificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    /**
     * Called after every child back stack change. It updates the title or action bar, rebuilds the
     * menu and tab badges, may show the FAB, handles a waiting notification, and then refreshes
     * whatever the Globals flags request.
     */
    fun onBackStackChanged() {
        val f = this.childFragmentManager.findFragmentById(R.id.enoteFragHook)

        if(f is EnotesFrag) {
            // With the list on top, the title follows the pager's current page. With a thread on
            // top, the thread redraws its own action bar view.
            updateTitle(f.getCurrentItem())
        }
        else if(f is EnotesThreadFrag) {
            f.updateActionBarView()
        }

        activity?.invalidateOptionsMenu()
        setTabTitles()
        openedFromNotification = false

        if(f is EnotesFrag) {
            val adapter = f.getAdapter()

            // The FAB is only shown when it is hidden and displayFabOnReturn allows it. Because &&
            // binds tighter than ||, page 0 always qualifies and page 3 qualifies only if its
            // adapter has rows, while pages 1 and 2 never do. For example, page 3 with zero rows
            // keeps the FAB hidden.
            if(binding.fab.visibility != View.VISIBLE && displayFabOnReturn) {
                // Show FAB on the inbox, or on trash when it has items
                if (selectedPage < 1 || selectedPage == 3 && adapter != null && adapter.itemCount > 0) {
                    binding.fab.show()
                }
            }
        }

        // Handle a pending notification once back on the list
        if(notificationPayload != null)
            // The payload is handled only after the back stack has changed, so
            // handleNotificationClick sees the fragment that is now on top.
            handleNotificationClick(notificationPayload!!)

        notificationPayload = null

        // Three cases are checked in order: the list on top with a list refresh pending, a thread
        // on top with a thread refresh pending, and finally a tablet whose right pane holds a
        // thread while a thread refresh is pending.
        if(f is EnotesFrag && Globals.REFRESH_ENOTE_LIST) {
            // Refresh list when an enote list reset is needed
            refreshScreen()
        }
        else if(f is EnotesThreadFrag && Globals.REFRESH_ENOTE_THREAD) {
            // Refresh the open thread
            refreshScreen()
        }
        else if(dualPane && Globals.REFRESH_ENOTE_THREAD) {
            val threadFrag = childFragmentManager.findFragmentById(R.id.enote_thread_frag_hook)

            if(threadFrag is EnotesThreadFrag) {
                // Needed after sending message to update enote list
                if(Globals.REFRESH_ENOTE_THREAD)
                    refreshScreen()
            }
        }
    }

    /**
     * Reloads whatever is on screen. The fragment in enoteFragHook decides the path: the list,
     * with the right pane too on tablets, or a phone thread. The Globals flags are cleared once
     * the reload they request has been started.
     */
    fun refreshScreen() {
        val listFrag = childFragmentManager.findFragmentById(R.id.enoteFragHook)

        // Ensure that cached data is never pulled after updating details
        if(Globals.REFRESH_ENOTE_LIST || Globals.REFRESH_ENOTE_THREAD)
            // Skipping the cache here makes the reloads below fetch fresh data whenever either
            // flag asks for a refresh.
            VolleyCache.enableSkip(-1)

        if(listFrag is EnotesFrag) {
            // onListResume(true) runs before the flag checks, so the FAB, title and MainActivity
            // home button are updated first. It can also reload the list itself if
            // REFRESH_ENOTE_LIST is still set.
            onListResume(true) // Refresh data

            // If dual pane, refresh both the list and the open thread
            if(dualPane && (Globals.REFRESH_ENOTE_LIST || Globals.REFRESH_ENOTE_THREAD)) {
                // On tablets either flag reloads the list and the open thread together, and both
                // flags are cleared afterwards.
                listFrag.refreshList()

                val threadFrag = childFragmentManager.findFragmentById(R.id.enote_thread_frag_hook)

                if(threadFrag is EnotesThreadFrag) {
                    threadFrag.appResumed() // Refresh the right-side thread with messages + info

                    // Update action bar view
                    threadFrag.onResume()
                }

                // Turn flags off
                Globals.REFRESH_ENOTE_LIST = false
                Globals.REFRESH_ENOTE_THREAD = false
            }
            else if(!dualPane && Globals.REFRESH_ENOTE_LIST) {
                // Reload the enote list and set the refresh flag to false
                listFrag.refreshList()
                // On phones only REFRESH_ENOTE_LIST is acted on and cleared here.
                // REFRESH_ENOTE_THREAD stays set until a thread is on top.
                Globals.REFRESH_ENOTE_LIST = false
            }
        }
        else if(listFrag is EnotesThreadFrag) {
            // On phones with a thread on top, the thread reloads its messages and onResume redraws
            // the action bar. No flag is cleared in this branch.
            listFrag.appResumed()

            // Update action bar view
            listFrag.onResume()
        }
    }

    /**
     * Reads frMemberId and lastRR from the payload, defaulting each missing key to 0. The open
     * thread is updated only when its member id string matches. For example, frMemberId 42 updates
     * a thread whose memberId is "42".
     */
    fun updateReadReceipt(payload: JSONObject) {
        var frMemberId = 0
        var lastRR = 0

        val threadFrag: Fragment? = childFragmentManager.findFragmentById(if(dualPane) R.id.enote_thread_frag_hook else R.id.enoteFragHook)

        try { frMemberId = payload.getInt("frMemberId") } catch (e: JSONException) { }
        try { lastRR = payload.getInt("lastRR") } catch (e: JSONException) { }

        if(threadFrag is EnotesThreadFrag) {
            if (threadFrag.enoteItem.memberId == frMemberId.toString())
                threadFrag.updateReadReceipt(lastRR)
        }
    }

    /**
     * Forwards to the list only. The payload overload below also updates a matching open thread.
     */
    fun updateTyping(frMemberId: Int, on: Boolean) {
        enotesFrag?.updateTyping(frMemberId, on)
    }

    /**
     * The sender comes from "fr" and the state from "on", defaulting to 0 and false. A matching
     * open thread shows the indicator, and the list is always told so its row can show it. An
     * IllegalStateException, such as the child manager being used while detached, is swallowed.
     */
    override fun updateTyping(payload: JSONObject) {
        var frMemberId = 0
        var on = false

        try { frMemberId = payload.getInt("fr"); } catch (e: JSONException) { }
        try { on = payload.getBoolean("on"); } catch (e: JSONException) { }

        try {
            val threadFrag: Fragment? = childFragmentManager.findFragmentById(if(dualPane) R.id.enote_thread_frag_hook else R.id.enoteFragHook)

            if(threadFrag is EnotesThreadFrag) {
                if (threadFrag.enoteItem.memberId == frMemberId.toString())
                    threadFrag.updateTyping(on)
            }

            enotesFrag?.updateTyping(frMemberId, on)
        }
        catch(e: IllegalStateException) {
            //
        }
    }

    /**
     * Opens the conversation named by a tapped notification. If that thread is already open, the
     * payload is appended to it and nothing else happens. On phones a different open thread is
     * popped first, then the matching list row is selected.
     */
    fun handleNotificationClick(payload: JSONObject?) {
        var frMemberId = 0
        val threadFrag: Fragment? = childFragmentManager.findFragmentById(if(dualPane) R.id.enote_thread_frag_hook else R.id.enoteFragHook)

        if(payload != null) {
            // A null payload, or one without frMemberId, leaves frMemberId at 0. That usually
            // matches no row, so the first row is opened.
            try { frMemberId = payload.getInt("frMemberId") } catch (e: JSONException) { }
        }

        if(threadFrag is EnotesThreadFrag) {
            // Determine whether the thread that's currently open the one in the notification
            if (threadFrag.enoteItem.memberId == frMemberId.toString()) {
                handlePushNotification(payload)
                return
            }
            else if(!dualPane) {
                childFragmentManager.popBackStack()
            }
        }

        if(enotesFrag != null) {
            // Runs on the main thread. Phones wait 750 ms after the pop above before reading the
            // adapter, while tablets read it immediately.
            CoroutineScope(Dispatchers.Main).launch {
                if(!dualPane) {
                    delay(750)
                }

                val adapter = enotesFrag!!.getAdapter()
                val citizenStatsArray = enotesFrag!!.getCitizenStatsArray()

                if(adapter != null && adapter.itemCount > 0) {
                    // If no row belongs to the member, the index is -1 and the first row is opened
                    // instead. For example, -1 becomes 0. An empty adapter instead asks the list
                    // to show the message once it has loaded.
                    var position = adapter.findIndexOfMemberId(frMemberId.toString())
                    position = if (position >= 0) position else 0

                    onThreadSelected(adapter.getItem(position), position, citizenStatsArray)
                }
                else {
                    enotesFrag?.displayMessageAfterLoad()
                }
            }
        }
    }

    /**
     * Returns the context stored in onAttach instead of the framework value, so callers get a
     * non-null Context. Before onAttach it throws because ctx is lateinit.
     */
    override fun getContext(): Context {
        return ctx
    }

    /**
     * Shrinks the FAB to 20% around its centre in 150 ms, swaps the icon when the shrink ends
     * (create for page 0, delete for any other page), then grows it back in 150 ms. clearAnimation
     * first cancels any animation still running.
     */
    private fun animateFab(position: Int) {
        binding.fab.clearAnimation()
        // Scale down animation
        val shrink = ScaleAnimation(1f, 0.2f, 1f, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        shrink.duration = 150

        shrink.interpolator = DecelerateInterpolator()
        shrink.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) { }

            override fun onAnimationRepeat(animation: Animation) { }

            override fun onAnimationEnd(animation: Animation) {
                // Swap the icon for the new page, then scale the FAB back up
                binding.fab.setImageResource(if (position == 0) R.drawable.ic_fab_create else R.drawable.ic_fab_delete)

                val grow = ScaleAnimation(0.2f, 1f, 0.2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                grow.duration = 150
                grow.interpolator = DecelerateInterpolator()
                binding.fab.startAnimation(grow)
            }
        })

        binding.fab.startAnimation(shrink)
    }

    /**
     * Shows the delete FAB with a red background and the colorTabSelected icon tint, or hides it.
     * An IllegalStateException, such as requireContext being called while detached, is swallowed.
     */
    override fun updateDeleteFab(show: Boolean) {
        try {
            if (show) {
                binding.fab.setImageResource(R.drawable.ic_fab_delete)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // API 23 and later resolve the tint list against the current theme. Older
                    // versions use AppCompatResources.
                    binding.fab.backgroundTintList = this.resources.getColorStateList(R.color.colorRed, requireContext().theme)
                    binding.fab.drawable?.setColorFilter(requireContext().getColor(R.color.colorTabSelected), Mode.SRC_IN)
                }
                else {
                    binding.fab.backgroundTintList = AppCompatResources.getColorStateList(context, R.color.colorRed)
                    binding.fab.drawable?.setColorFilter(context.resources.getColor(R.color.colorTabSelected),
                        PorterDuff.Mode.SRC_IN
                    )
                }

                binding.fab.show()
            } else {
                binding.fab.hide()
            }
        }
        catch(e: IllegalStateException) {
            //
        }
    }

    override fun fabIsShown(): Boolean {
        // Returns false instead of throwing when no view exists.
        _binding?.let { binding ->
            return binding.fab.isShown
        }

        return false
    }

    override fun updateFab(visible: Boolean) {
        if(visible)
            binding.fab.show()
        else
            binding.fab.hide()
    }

    override fun onResume() {
        super.onResume()
        // Notifications are cleared and the tab badges redrawn on every resume, so counts that
        // changed while paused are shown.
        NotificationHelper.clearEnoteCitizens()
        setTabTitles()
        val f = childFragmentManager.findFragmentById(R.id.enoteFragHook)

        if(f is EnotesThreadFrag) {
            f.updateActionBarView()
        }
    }

    override fun onPause() {
        super.onPause()
        // Any list refresh requested while the screen was visible and not yet handled is dropped
        // when it pauses.
        Globals.REFRESH_ENOTE_LIST = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // From here on binding throws. The response handlers that check _binding return early
        // instead.
        _binding = null
    }

    /**
     * When the list is on top, the parent handles back, because popping the list's own back stack
     * entry would leave enoteFragHook empty. Otherwise one child entry, such as a thread, is
     * popped.
     */
    fun onBackPressed() {
        if(childFragmentManager.findFragmentById(R.id.enoteFragHook) is EnotesFrag) {
            iEnotesFragContainer.handleBackPressed()
        }
        else {
            childFragmentManager.popBackStack()
        }
    }

    /**
     * Called when the list becomes visible again. It applies the same FAB rule as
     * onBackStackChanged, but also requires displayFab. It updates the MainActivity home button
     * and, unless MainActivity reports a thread as visible, the title and any pending list
     * refresh.
     */
    override fun onListResume(displayFab: Boolean) {
        val f = childFragmentManager.findFragmentById(R.id.enoteFragHook)

        if(f is EnotesFrag) {
            val adapter = f.getAdapter()

            // Show FAB
            if(binding.fab.visibility != View.VISIBLE && displayFabOnReturn) {
                // Show FAB on the inbox, or on trash when it has items
                if(selectedPage < 1 || selectedPage == 3 && adapter != null && adapter.itemCount > 0){
                    if(displayFab) {
                        binding.fab.show()
                    }
                }
            }

            // All MainActivity work is skipped when the host is another activity type.
            if(activity is MainActivity) {
                val mainActivity = activity as MainActivity?

                mainActivity!!.updateEventHomeButton()

                // Skip this if a thread frag is currently displayed
                if(!(activity as MainActivity).isThreadFragVisible()) {
                    updateTitle(selectedPage)

                    if (Globals.REFRESH_ENOTE_LIST) {
                        f.refreshList()
                        Globals.REFRESH_ENOTE_LIST = false
                    }
                }
            }
        }
    }

    /**
     * On tablets the badge images on the custom tab views are updated here. On phones the list
     * fragment updates its own tabs. Either way the parent then refreshes the navigation badges.
     */
    fun setTabTitles() {
        if(dualPane) {
            if(view != null && binding.tabLayout != null) {
                // Update tab titles
                for(i in 0 until 2) {
                    val tabView = binding.tabLayout?.getTabAt(i)?.customView as RelativeLayout?
                    val ivWarning = tabView?.findViewById<ImageView>(R.id.ivBadge)

                    if(i > 1) {
                        ivWarning?.visibility = View.GONE
                    }
                    else {
                        // Enable warning
                        if (auth.newEnotes > 0 && auth.enoteNotificationEnabled) {
                            ivWarning?.visibility = View.VISIBLE
                        }
                        else {
                            ivWarning?.visibility = View.GONE
                        }
                    }

                    binding.tabLayout?.getTabAt(i)?.setCustomView(tabView)
                }
            }
        } else {
            try {
                val fragment = this.childFragmentManager.findFragmentById(R.id.enoteFragHook)

                if (fragment is EnotesFrag) {
                    fragment.setTabTitles()
                }
            }
            catch(e: IllegalStateException) {
                //
            }
        }

        iEnotesFragContainer.updateNavBadges()
    }

    /**
     * Replaces whatever is in the right pane with the watermark and records it under the thread
     * back stack name. selectedMemberId is reset to -1, so selecting any row afterwards opens that
     * thread again.
     */
    fun displayWatermark() {
        val threadFrag = childFragmentManager.findFragmentById(R.id.enote_thread_frag_hook)

        if (threadFrag != null) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            transaction.remove(threadFrag)
        }

        childFragmentManager.beginTransaction()
            .replace(R.id.enote_thread_frag_hook, WatermarkFrag())
            .addToBackStack(FRAG_TAG_ENOTE_THREAD)
            .commit()

        selectedMemberId = -1
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The cast and !! assume a MainActivity host. While the event module is displayed, the
        // menu is left untouched.
        val activity = activity as MainActivity?

        if(activity!!.isEventModuleDisplayed())
            return

        val fragment = childFragmentManager.findFragmentById(R.id.enoteFragHook)

        // On phones a thread on top prepares its own menu items.
        if(fragment is EnotesThreadFrag) {
            fragment.onPrepareOptionsMenu(menu)
        }
        else if(fragment is EnotesThreadFrag) {
            fragment.onPrepareOptionsMenu(menu)
        }
        else {
            val frag = childFragmentManager.findFragmentById(R.id.enote_thread_frag_hook)

            // The call item stays visible unless the right pane shows a thread whose statusId is
            // not 1. For example, statusId 2 hides it, as does talk being disabled.
            val displayCall = !(frag is EnotesThreadFrag && frag.enoteItem.statusId != 1)

            // Display call item only if talk is enabled and the other member's status allows it
            val callItem = menu.findItem(R.id.menuCall)
            callItem?.isVisible = auth.talkEnabled && displayCall
        }

        val broadcastItem = menu.findItem(R.id.menuBroadcast)
        broadcastItem?.isVisible = auth.displayMessageBlast

        val menuItem = menu.findItem(R.id.menuNotifications)
        if(menuItem != null) {
            // If Android version is Tiramisu and notifications are not enabled, display menu item
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
            )
                menuItem.isVisible = true
            else
                menuItem.isVisible = false
        }
    }

    /**
     * Picks the menu resource. The settings screen supplies its own menu. On tablets the
     * right-pane thread's folder and the current page decide, and on phones an open thread with a
     * folder builds its own menu.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val threadFrag = childFragmentManager.findFragmentById(R.id.enoteFragHook)

        if(threadFrag is EnotesSettingsFragment) {
            threadFrag.onCreateOptionsMenu(menu, inflater)
            super.onCreateOptionsMenu(menu, inflater)
            return
        }

        if(dualPane) {
            val frag = childFragmentManager.findFragmentById(R.id.enote_thread_frag_hook)

            if(frag is EnotesThreadFrag) {
                if(frag.enoteItem.folder.isNotEmpty()) {
                    val statusId = frag.enoteItem.statusId

                    // On the trash page only threads with statusId 1 get a trash menu variant,
                    // chosen by folder. For example, a "saved" thread gets
                    // menu_enote_tablet_saved_trash. Any other combination adds nothing here.
                    if (selectedPage == 3) { // trash page
                        if (statusId == 1) {
                            when {
                                frag.enoteItem.folder.contentEquals("inbox") -> inflater.inflate(R.menu.menu_enote_tablet_inbox_trash, menu)
                                frag.enoteItem.folder.contentEquals("saved") -> inflater.inflate(R.menu.menu_enote_tablet_saved_trash, menu)
                                frag.enoteItem.folder.contentEquals("trash") -> inflater.inflate(R.menu.menu_enote_tablet_trash_trash, menu)
                            }
                        }
                    } else {
                        // On other pages, "inbox" and "saved" get their own menus and any other
                        // folder gets the tablet trash menu.
                        when {
                            frag.enoteItem.folder.contentEquals("inbox") -> inflater.inflate(R.menu.menu_enote_tablet_inbox, menu)
                            frag.enoteItem.folder.contentEquals("saved") -> inflater.inflate(R.menu.menu_enote_tablet_saved, menu)
                            else -> inflater.inflate(R.menu.menu_enote_tablet_trash, menu)
                        }
                    }
                }
                else {
                    // A thread without a folder, such as a new conversation, shows the general
                    // enote menu.
                    inflater.inflate(R.menu.menu_enote, menu)
                }
            }
            else {
                inflater.inflate(R.menu.menu_enote, menu)
            }
        }
        else {
            val thread = childFragmentManager.findFragmentById(R.id.enoteFragHook)

            if (thread is EnotesThreadFrag) {
                if(thread.enoteItem.folder.isNotEmpty()) {
                    thread.onCreateOptionsMenu(menu, inflater)
                }
                else {
                    inflater.inflate(R.menu.menu_enote, menu)
                }
            }
            else {
                inflater.inflate(R.menu.menu_enote, menu)
            }
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handles menu items for both layouts. threadFrag is the thread in the right pane on
        // tablets, or the fragment on top of the list on phones. The menu is always rebuilt
        // afterwards, because folders and states may have changed.
        val activity = activity as MainActivity?

        if(activity!!.isEventModuleDisplayed())
            return super.onOptionsItemSelected(item)

        val threadFrag = childFragmentManager.findFragmentById(if(dualPane) R.id.enote_thread_frag_hook else R.id.enoteFragHook)

        when (item.itemId) {
            R.id.menuNotifications -> {
                Utilities.displayPermissionAlert(requireActivity(),
                    Utilities.getLocalizedString(context, R.string.and_notifications_perm_app_desc),
                    Utilities.getLocalizedString(context, R.string.and_push_disabled_hdr))
            }
            R.id.menuBroadcast -> {
                if(activity is MainActivity) {
                    val mainActivity = activity as MainActivity?

                    mainActivity?.displayMessageBroadcast()
                }
            }
            R.id.menuCall -> {
                val frag = childFragmentManager.findFragmentById(R.id.enote_thread_frag_hook)

                if(frag is EnotesThreadFrag)
                    frag.displayCallDialog()
            }
            // Outside the trash, delete moves the conversation on from its current folder. Inside
            // the trash, it asks for confirmation and then removes the open thread before asking
            // for a move from "trash".
            R.id.menuDelete -> {
                if(threadFrag is EnotesThreadFrag) {
                    val folder = threadFrag.enoteItem.folder

                    if(!folder.contentEquals("trash")) {
                        moveEnote(threadFrag, item.itemId, folder)
                    }
                    else {
                        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
                        builder.setTitle(R.string.and_enote_delete)
                        builder.setMessage(R.string.and_enote_confirm_delete)
                        builder.setPositiveButton(Utilities.getLocalizedString(context, R.string.and_yes)) { _, _ ->
                            val currentThreadFrag = childFragmentManager.findFragmentById(if(dualPane) R.id.enote_thread_frag_hook else R.id.enoteFragHook)

                            // Remove thread from back stack
                            if(dualPane && currentThreadFrag is EnotesThreadFrag) {
                                val transaction = childFragmentManager.beginTransaction()
                                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                                transaction.detach(currentThreadFrag).commit()
                            }
                            else {
                                // popBackStack runs asynchronously, so on phones the thread is
                                // still in enoteFragHook when moveEnote looks for it just below.
                                childFragmentManager.popBackStack()
                            }

                            if(currentThreadFrag != null)
                                moveEnote(currentThreadFrag, R.id.menuDelete, "trash")
                        }
                        builder.setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { _, _ -> }
                        builder.show()
                    }
                }
                else {
                    Utilities.displayAlert(context, Utilities.getLocalizedString(context, R.string.and_enote_must_open_thread), false)
                }
            }
            R.id.menuInbox -> {
                if(threadFrag is EnotesThreadFrag) {
                    val folder = threadFrag.enoteItem.folder

                    // A conversation already in the inbox gets an alert instead of a move request.
                    if(folder.contentEquals("inbox")) {
                        Utilities.displayAlert(context, Utilities.getLocalizedString(context, R.string.and_enote_already_in_inbox), false)
                    }
                    else {
                        moveEnote(threadFrag, item.itemId, folder)
                    }
                }
                else {
                    Utilities.displayAlert(context, Utilities.getLocalizedString(context,
                        R.string.and_enote_must_open_thread), false)
                }
            }
            R.id.menuOptions -> {
                iEnotesFragContainer.displayMessageSettings()
            }
            R.id.menuReport -> {
                // The report dialog is not offered for member ids 1 and 35. For every other member
                // it offers report, block and cancel.
                if(threadFrag is EnotesThreadFrag) {
                    // These members cannot be reported
                    if(threadFrag.enoteItem.memberId.toInt() != 1 && threadFrag.enoteItem.memberId.toInt() != 35) {
                        val builder = MaterialAlertDialogBuilder(requireContext(), R.style.BcpiDialog)
                            .setTitle(String.format(
                                Utilities.getLocalizedString(context, R.string.report_user_ask_mask),
                                threadFrag.enoteItem.username))
                            .setMessage(Utilities.getLocalizedString(context, R.string.report_notice))
                            .setPositiveButton(Utilities.getLocalizedString(context, R.string.report)) { _, _ ->
                                val threadFrag = childFragmentManager.findFragmentById(if(dualPane) R.id.enote_thread_frag_hook else R.id.enoteFragHook)

                                if(threadFrag is EnotesThreadFrag)
                                    iEnotesFragContainer.reportUser(threadFrag.enoteItem.username, threadFrag.enoteItem.memberId.toInt(),
                                        threadFrag.getConversation(auth.username!!), 1)
                            }
                            .setNeutralButton(String.format(
                                Utilities.getLocalizedString(context, R.string.profile_block_mask),
                                threadFrag.enoteItem.username)) { d, _ ->
                                    confirmBlock()
                                    d.dismiss()
                            }
                            .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { _, _ -> }

                        // Buttons exist only once the dialog is showing, so show() must run before
                        // the findViewById calls below. button1, button2 and button3 are the
                        // positive, negative and neutral buttons.
                        reportAlert = builder.create()
                        reportAlert!!.apply {
                            this.setCanceledOnTouchOutside(false)
                            this.show()
                        }

                        val btnReport = reportAlert!!.findViewById<Button>(android.R.id.button1)
                        val btnCancel = reportAlert!!.findViewById<Button>(android.R.id.button2)
                        val btnBlock = reportAlert!!.findViewById<Button>(android.R.id.button3)

                        // Stack the dialog buttons vertically
                        (btnReport!!.parent as ViewGroup).run {
                            removeAllViews()
                            val layout = LinearLayout(requireContext())
                            val layoutParams = LinearLayout.LayoutParams(
                                LayoutParams.WRAP_CONTENT,
                                LayoutParams.MATCH_PARENT)
                            layoutParams.weight = 1.0f
                            layoutParams.gravity = Gravity.END

                            layout.layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                            layout.orientation = LinearLayout.VERTICAL
                            btnBlock?.layoutParams = layoutParams
                            btnReport.layoutParams = layoutParams
                            btnCancel?.layoutParams = layoutParams

                            layout.addView(btnBlock)
                            layout.addView(btnReport)
                            layout.addView(btnCancel)

                            addView(layout)
                        }
                    }
                }
            }
            R.id.menuUnread -> {
                // Only acts when a thread is on top of enoteFragHook, which in the shown code
                // happens only on phones. The item is rebuilt from the thread's last message
                // before the request goes to the parent.
                if(childFragmentManager.findFragmentById(R.id.enoteFragHook) is EnotesThreadFrag) {
                    val frag = threadFrag as EnotesThreadFrag
                    val enoteItem = getEnoteItem(frag)
                    val folder = frag.enoteItem.folder
                    onMenuItemSelected(item.itemId, enoteItem, folder)
                }
            }
            R.id.menuSaved -> {
                if(threadFrag is EnotesThreadFrag) {
                    val folder = threadFrag.enoteItem.folder

                    if(threadFrag.enoteItem.folder.contentEquals("saved")) {
                        Utilities.displayAlert(context, Utilities.getLocalizedString(context, R.string.and_enote_already_in_saved), false)
                    }
                    else {
                        moveEnote(threadFrag, item.itemId, folder)
                    }
                }
                else {
                    Utilities.displayAlert(context, Utilities.getLocalizedString(context,
                        R.string.and_enote_must_open_thread), false)
                }
            }
            R.id.menuSave -> {
                // Save belongs to the settings screen, so it is passed on only when that screen is
                // on top.
                val fragment = childFragmentManager.findFragmentById(R.id.enoteFragHook)

                if(fragment is EnotesSettingsFragment)
                    fragment.onOptionsItemSelected(item)
            }
            R.id.menuViewProfile -> {
                if(threadFrag is EnotesThreadFrag)
                    displayProfile(threadFrag.citizenStatsArray)
            }
        }

        this.activity?.invalidateOptionsMenu()

        return super.onOptionsItemSelected(item)
    }

    /**
     * Asks for confirmation before blocking the member of the open thread. The purge flag starts
     * as false, and blockUser offers a retry with purging if the server reports a limit.
     */
    private fun confirmBlock() {
        val threadFrag: Fragment? = childFragmentManager.findFragmentById(if(dualPane) R.id.enote_thread_frag_hook else R.id.enoteFragHook)

        if(threadFrag is EnotesThreadFrag) {
            val builder = MaterialAlertDialogBuilder(requireContext(), R.style.BcpiDialog)
            builder.setTitle(String.format(
                Utilities.getLocalizedString(context, R.string.profile_block_ask_mask),
                threadFrag.enoteItem.username))
                .setMessage(Utilities.getLocalizedString(context, R.string.profile_block_confirm))
                .setPositiveButton(Utilities.getLocalizedString(context, R.string.block)) { d, _ -> run {
                    blockUser(threadFrag.enoteItem.memberId.toInt(), false)
                    d.dismiss()
                } }
                .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { d, _ -> d.dismiss() }

            val alert = builder.create()
            alert.setCanceledOnTouchOutside(false)
            alert.show()
        }
    }

    /**
     * POSTs to users/blocks/{memberId} with purgeOldest, skipping the cache. On status 1 the open
     * thread is moved using the delete action. On MAX_LIMIT_REACHED.FKB a limit alert is shown.
     */
    fun blockUser(memberId: Int, purgeOldest: Boolean) {
        VolleyCache.enableSkip(-1)
        val url = "users/blocks/" + memberId
        val params = JSONObject()
        params.put("purgeOldest", purgeOldest)

        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, url, params, false, true,
            object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonResults: JSONObject, jsonArray: JSONArray, it: JSONObject?) {
                    super.onResponse(status, jsonResults, jsonArray, it)

                    if (status == 1) {
                        val threadFrag: Fragment? = childFragmentManager.findFragmentById(if(dualPane) R.id.enote_thread_frag_hook else R.id.enoteFragHook)

                        if(threadFrag is EnotesThreadFrag) {
                            moveEnote(threadFrag, R.id.menuDelete, threadFrag.enoteItem.folder)
                        }
                    }
                    else if (status == Globals.MAX_LIMIT_REACHED.FKB){
                        // Any field missing from the limit response keeps its default: the BLOCKS
                        // type and counts of 0.
                        var type = Globals.LIMIT_REACHED_TYPE.BLOCKS
                        var count = 0
                        var limit = 0
                        var upgrade = 0

                        try { type = jsonResults.getInt("type") } catch (e: JSONException) { /* KEEP DEFAULT */ }
                        try { count = jsonResults.getInt("count") } catch (e: JSONException) { /* KEEP DEFAULT */ }
                        try { limit = jsonResults.getInt("limit") } catch (e: JSONException) { /* KEEP DEFAULT */ }
                        try { upgrade = jsonResults.getInt("upgrade") } catch (e: JSONException) { /* KEEP DEFAULT */ }

                        val threadFrag: Fragment? = childFragmentManager.findFragmentById(if(dualPane) R.id.enote_thread_frag_hook else R.id.enoteFragHook)

                        if(threadFrag is EnotesThreadFrag) {
                            Utilities.displayLimitReachedAlert(context, type, 1, count, limit, upgrade,
                                threadFrag.enoteItem.username, object : LimitReachedResponseHandler() {
                                    // The alert reports its answer through message.obj. The text
                                    // "true" repeats the request with purgeOldest set, so the
                                    // first call sends false and the retry sends true.
                                    override fun handleMessage(message: Message) {
                                        // Retry, purging the oldest block
                                        if(message.obj.toString().contentEquals("true")) {
                                            blockUser(memberId, true)
                                        }
                                    }
                                })
                        }
                    }
                }
            })
    }

    /**
     * Hides the soft keyboard using the window token of the activity's focused view. With nothing
     * focused, the token passed is null.
     */
    private fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Grab the window token from the currently focused view, if any
        val windowToken = activity?.currentFocus?.windowToken

        imm.hideSoftInputFromWindow(windowToken, 0)
    }

    private fun getViewPagerFragment(f: EnotesFrag): Fragment? {
        return f.viewPagerFragment
    }

    /**
     * Builds an item from the thread's last message and passes the move to onMenuItemSelected,
     * which forwards it to the parent. On tablets this only happens when the list is showing a
     * list page, and on phones only when a thread is on top. Other fragments are ignored.
     */
    private fun moveEnote(f: Fragment, id: Int, currentFolder: String) {
        if(f is EnotesThreadFrag) {
            val enoteItem = getEnoteItem(f)
            val fragment = childFragmentManager.findFragmentById(R.id.enoteFragHook)

            if (dualPane && fragment is EnotesFrag) {
                val enotesFrag = fragment as EnotesFrag?
                val viewpagerFragment = getViewPagerFragment(enotesFrag!!)

                if (viewpagerFragment != null && viewpagerFragment is EnotesListFrag) {
                    onMenuItemSelected(id, enoteItem, currentFolder)
                }
            } else if(!dualPane && fragment is EnotesThreadFrag) {
                onMenuItemSelected(id, enoteItem, currentFolder)
            }
        }
    }

    override fun reportUser(
            username: String,
            memberId: Int,
            reportedConversation: String,
            sourceId: Int
    ) {
        iEnotesFragContainer.reportUser(username, memberId, reportedConversation, sourceId)
    }

    /**
     * The member id comes from the open thread. The username, photo, date, status and message id
     * come from its last message. The last message's raw date becomes lastSubDate.
     */
    private fun getEnoteItem(threadFrag: EnotesThreadFrag): EnoteItem {
        val lastMessage = threadFrag.getLastEnote()
        val enoteItem = EnoteItem()
        enoteItem.memberId = threadFrag.enoteItem.memberId
        enoteItem.username = lastMessage.frUsername
        enoteItem.indexPhoto = lastMessage.frIndexPhoto
        enoteItem.lastSubDate = lastMessage.rawDate
        enoteItem.lastMsgStatus = lastMessage.msgStatus
        enoteItem.lastEnoteId = lastMessage.enoteId

        return enoteItem
    }

    /**
     * Opens the thread for a tapped row. It returns false when nothing may be opened: the fragment
     * is not added, or on phones a thread is already on top. Otherwise it returns true, and
     * reading an unread row lowers the unread count.
     */
    override fun onThreadSelected(enoteItem: EnoteItem, position: Int, citizensStatsArray: ArrayList<ProfileStatsModel>): Boolean {
        /**
         * A list holding only the selected citizen's stats is handed to the dual pane thread
         */
        val statsArray = ArrayList<ProfileStatsModel>()

        // Call new fragment to display all messages in thread
        try {
            // The stats entry for the row is refreshed with the row's online status. If position
            // is outside the array, for example position 5 with 3 entries, the exception is
            // swallowed and statsArray stays empty.
            if (citizensStatsArray.isNotEmpty()) {
                // Update online status in case it changed since last refresh
                citizensStatsArray[position].onlineStatusId = enoteItem.onlineStatusId
                statsArray.add(citizensStatsArray[position])
            }
        } catch (e: IndexOutOfBoundsException) {
            // Do nothing
        }

        // Checked before any fragment transaction. Committing on a detached fragment's child
        // manager would throw.
        if (!isAdded) {
            return false
        }

        if(dualPane) {
            val f = childFragmentManager.findFragmentById(R.id.enote_thread_frag_hook)

            // A thread is created only if the stats exist and the pane holds no thread or a
            // different member. For example, with selectedMemberId 42, tapping member 42 again
            // changes nothing. An empty statsArray also opens nothing on tablets.
            if(statsArray.size > 0 && (f == null || f !is EnotesThreadFrag || statsArray[0].memberId != selectedMemberId)) {
                selectedMemberId = statsArray[0].memberId

                val thread = EnotesThreadFrag()
                thread.enoteItem = enoteItem
                thread.citizenStatsArray = statsArray

                // The commit can throw IllegalStateException if state has already been saved. That
                // exception is ignored, and the thread simply does not open.
                try {
                    childFragmentManager.beginTransaction()
                        .replace(R.id.enote_thread_frag_hook, thread)
                        .addToBackStack(FRAG_TAG_ENOTE_THREAD)
                        .commit()
                }
                catch(e: IllegalStateException) {
                    //
                }
            } // else: thread is currently displayed, do nothing
        }
        else {
            // On phones, hide FAB & proceed
            if(binding.fab.visibility == View.VISIBLE) {
                binding.fab.hide()
            }

            val currentFrag = childFragmentManager.findFragmentById(R.id.enoteFragHook)

            // If a thread is already on top, don't open another
            if (currentFrag is EnotesThreadFrag) {
                return false
            }
            else if(currentFrag is EnotesFrag) {
                enotesFrag = currentFrag
            }

            phoneFolder = enoteItem.folder

            // On phones the parent opens the thread and receives the full stats array with the row
            // position, not the single-entry copy.
            iEnotesFragContainer.onThreadSelected(enoteItem, position, citizensStatsArray, enotesFrag)
        }

        // Update auth variable
        if (enoteItem.lastMsgStatus == 0) {
            auth.newEnotes = auth.newEnotes - 1
            updateFolders()

            // Update app badge
            auth.setBadgeCount(auth.newEnotes, auth.newFlirts, auth.newNotifications, auth.newVisits)
            ShortcutBadger.applyCount(context, auth.badgeCount)
        }

        return true
    }

    /**
     * Starts a conversation from a profile in the inbox folder. On tablets a thread fragment is
     * set up and placed directly in the right pane. On phones the parent opens the thread at
     * position 0 with a one-entry stats array.
     */
    override fun onCreateEnote(profile: ProfileStatsModel) {
        val statsArray = ArrayList<ProfileStatsModel>().also {
            it.add(profile)
        }

        if(dualPane) {
            // The new thread's own enoteItem is filled in place. selectedMemberId is not updated
            // on this path.
            val enotesThreadFrag = EnotesThreadFrag().apply {
                this.enoteItem.memberId = profile.memberId.toString()
                this.enoteItem.username = profile.username
                this.enoteItem.indexPhoto = profile.indexPhoto
                this.enoteItem.folder = "inbox"
                this.enoteItem.statusId = profile.statusId
                this.citizenStatsArray = statsArray
            }

            childFragmentManager.beginTransaction()
                .replace(R.id.enote_thread_frag_hook, enotesThreadFrag)
                .addToBackStack(FRAG_TAG_ENOTE_THREAD)
                .commit()
        }
        else {
            val enoteItem = EnoteItem().apply {
                this.folder = "inbox"
                this.memberId = profile.memberId.toString()
                this.username = profile.username
                this.indexPhoto = profile.indexPhoto
                this.statusId = profile.statusId
                this.regAge = profile.regAge
            }

            val currentFrag = childFragmentManager.findFragmentById(R.id.enoteFragHook)

            if(currentFrag is EnotesFrag) {
                enotesFrag = currentFrag
            }

            phoneFolder = "inbox"

            iEnotesFragContainer.onThreadSelected(enoteItem, 0, statsArray, enotesFrag)
        }
    }

    override fun updateFolders() {
        setTabTitles()
    }

    /**
     * Applies a folder move to the thread in the right pane, on tablets only. It acts when the
     * thread already shows the destination folder or belongs to the moved member. A move from
     * trash to trash removes the thread. Any other move redraws it for the new folder.
     */
    override fun updateEnoteThread(currentFolder: String, moveToFolder: String, withMemberId: String) {
        if(dualPane) {
            val threadFrag = childFragmentManager.findFragmentById(R.id.enote_thread_frag_hook)

            if(threadFrag is EnotesThreadFrag) {
                if(moveToFolder.contentEquals(threadFrag.enoteItem.folder) || withMemberId.contentEquals(threadFrag.enoteItem.memberId)) {
                    if(currentFolder.contentEquals("trash") && moveToFolder.contentEquals("trash")) {
                        val transaction = childFragmentManager.beginTransaction()
                        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                        transaction.detach(threadFrag).commit()
                    }
                    else {
                        threadFrag.updateThreadUI(moveToFolder)
                    }
                }
            }
        }
    }

    /**
     * Sends DELETE messages/trash with the cache skipped. On status 1 it hides the FAB and, if the
     * trash page is still selected, clears that list page locally and rebuilds the menu. Responses
     * that arrive after the view is gone are ignored.
     */
    private fun emptyTrash() {
        VolleyCache.enableSkip(-1)
        val url = "messages/trash"

        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.DELETE, url, null, false, true,
            object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, it: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, it)

                    if(_binding == null)
                        return

                    if (status == 1) {
                        binding.fab.hide()

                        if (selectedPage == 3) {
                            val frag = childFragmentManager.findFragmentById(R.id.enoteFragHook)

                            if (frag is EnotesFrag) {
                                val enotesFrag = frag
                                val viewPagerFragment = getViewPagerFragment(enotesFrag)

                                if (viewPagerFragment is EnotesListFrag) {
                                    viewPagerFragment.emptyTrash()
                                }

                                activity?.invalidateOptionsMenu()
                            }
                        }
                    }
                }
            })
    }

    /**
     * POSTs to user/stats and, on status 1, reads the inbox, flirts, ntf and visits counters plus
     * the log flag, defaulting each missing field to 0 or leaving it unchanged. It redraws the tab
     * badges, stores the four counters as badge counts and applies the result to the launcher
     * badge.
     */
    private fun getEnoteNotification() {
        val url = "user/stats"

        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, url, null, true, false,
            object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, it: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, it)
                    if (status == 1) {
                        var newEnotes = 0
                        var newFlirts = 0
                        var newNotifications = 0
                        var newVisits = 0

                        try { newEnotes = jsonObject.getInt("inbox") } catch (e: JSONException) { }
                        try { newFlirts = jsonObject.getInt("flirts") } catch (e: JSONException) { }
                        try { newNotifications = jsonObject.getInt("ntf") } catch (e: JSONException) { }
                        try { newVisits = jsonObject.getInt("visits") } catch (e: JSONException) { }
                        try { auth.log = jsonObject.getBoolean("log") } catch (e: JSONException) { }

                        setTabTitles()

                        // Update app badge
                        auth.setBadgeCount(newEnotes, newFlirts, newNotifications, newVisits)
                        ShortcutBadger.applyCount(context, auth.badgeCount)
                    }
                }
            })
    }

    /**
     * Passes a changed row to the list. On tablets this only happens when the right-pane thread
     * has sent a message, and the list is looked up in enoteFragHook. On phones the stored
     * enotesFrag is used.
     */
    override fun updateEnoteList(enoteItem: EnoteItem) {
        if(dualPane) {
            // If left ListView for tablet, check if right side is thread frag
            val frag = childFragmentManager.findFragmentById(R.id.enote_thread_frag_hook)
            if(frag is EnotesThreadFrag && frag.msgSent) {
                val threadFrag = childFragmentManager.findFragmentById(R.id.enoteFragHook)

                if(threadFrag is EnotesFrag) {
                    threadFrag.updateList(enoteItem)
                }
            }
        }
        else {
            enotesFrag?.updateList(enoteItem)
        }
    }

    override
    fun updateMenu() {
        activity?.invalidateOptionsMenu()
    }

    /**
     * Opens the first profile in the array, labelled "inbox" and marked as opened from a message.
     * An empty array opens nothing.
     */
    override fun displayProfile(profileArray: ArrayList<ProfileStatsModel>) {
        val citizensThumbsModel = CitizensThumbsModel()

        try {
            if(profileArray.isNotEmpty()) {
                citizensThumbsModel.username = profileArray[0].username
                iEnotesFragContainer.onCitizenSelected(profileArray, citizensThumbsModel, 0,
                    "inbox", true, true)
            }
        }
        catch (e: IndexOutOfBoundsException) {
            // Do nothing
        }

    }

    override fun onCitizenSelected(citizensStatsArray: ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel, position: Int, fragmentName: String, trackView: Boolean,
                                   openedFromMessage: Boolean) {
        iEnotesFragContainer.onCitizenSelected(citizensStatsArray, selectedCitizen, position, fragmentName, trackView, openedFromMessage)
    }

    /**
     * Sets vKey on whichever thread is open for the current layout. Any other fragment is left
     * alone.
     */
    fun setVKey(vKey: Boolean) {
        val f = childFragmentManager.findFragmentById(if(dualPane) R.id.enote_thread_frag_hook else R.id.enoteFragHook)

        if(f is EnotesThreadFrag) {
            f.vKey = vKey
        }
    }

    /**
     * POSTs to users/keys/{withMemberId} with purgeOldest, skipping the cache. Status 1 marks the
     * open thread as unlocked and sending. MAX_LIMIT_REACHED.FKB shows the limit alert, with an
     * optional purge retry. Any other status sets vKey back to false.
     */
    override fun grantUnlock(withMemberId: String, username: String, purgeOldest: Boolean) {
        val recipientId = withMemberId
        val url = "users/keys/" + recipientId

        VolleyCache.enableSkip(-1)

        val params = JSONObject()
        params.put("purgeOldest", purgeOldest)

        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, url, params, false, true,
            object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, it: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, it)
                    if (status == 1) {
                        if (isAdded) {
                            val frag = childFragmentManager.findFragmentById(if(dualPane) R.id.enote_thread_frag_hook else R.id.enoteFragHook)

                            if (frag is EnotesThreadFrag) {
                                val threadFrag = frag
                                threadFrag.vKey = true
                                threadFrag.msgSent = true

                                // Append the key message to the open thread
                                try {
                                    // Appends the server's new message id to the thread. If the
                                    // response has no enoteId, the getInt call throws, the
                                    // exception is caught, and nothing is appended.
                                    threadFrag.appendMessage("", 1, "null",
                                        JSONObject(), jsonObject.getInt("enoteId"), 2, false)
                                } catch (e: JSONException) {
                                    // Do nothing
                                }
                            }
                        }

                        activity?.invalidateOptionsMenu()
                    } else if(status == Globals.MAX_LIMIT_REACHED.FKB) {
                        // As in blockUser, missing fields keep the KEYS type and zero counts, and
                        // answering "true" repeats the call with purgeOldest set.
                        var type = Globals.LIMIT_REACHED_TYPE.KEYS
                        var count = 0
                        var limit = 0
                        var upgrade = 0

                        try { type = jsonObject.getInt("type") } catch (e: JSONException) { /* KEEP DEFAULT */ }
                        try { count = jsonObject.getInt("count") } catch (e: JSONException) { /* KEEP DEFAULT */ }
                        try { limit = jsonObject.getInt("limit") } catch (e: JSONException) { /* KEEP DEFAULT */ }
                        try { upgrade = jsonObject.getInt("upgrade") } catch (e: JSONException) { /* KEEP DEFAULT */ }

                        Utilities.displayLimitReachedAlert(context, type, 1, count, limit, upgrade, username,
                            object : LimitReachedResponseHandler() {
                                override fun handleMessage(message: Message) {
                                    // Retry, purging the oldest key
                                    if(message.obj.toString().contentEquals("true")) {
                                        grantUnlock(withMemberId, username, true)
                                    }
                                }
                            })
                    }
                    else {
                        if (isAdded) {
                            val f = childFragmentManager.findFragmentById(if(dualPane) R.id.enote_thread_frag_hook else R.id.enoteFragHook)

                            if (f is EnotesThreadFrag) {
                                val threadFrag: EnotesThreadFrag = f
                                threadFrag.vKey = false
                            }
                        }
                    }
                }
            })
    }

    /**
     * Sends DELETE users/keys/{withMemberId} with the cache skipped. On status 1 it shows a
     * snackbar naming the user, clears vKey on a thread in the right pane and rebuilds the menu.
     */
    override fun removedUnlock(withMemberId: String, username: String) {
        val recipientId = withMemberId
        val url = "users/keys/" + recipientId
        VolleyCache.enableSkip(-1)

        VolleyRestClient.performRestCall(context,
            VolleyRestClient.RequestMethod.DELETE, url, null, false, true,
            object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, it: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, it)
                    // Ensures that services cannot refresh page if this fragment isn't available
                    if(_binding == null)
                        return

                    if (status == 1) {
                        Snackbar.make(binding.root, String.format(
                            Utilities.getLocalizedString(context, R.string.profile_now_locked_mask),
                            username), Snackbar.LENGTH_SHORT).show()

                        if (isAdded) {
                            // The lookup uses the right-pane container in both layouts.
                            val frag = childFragmentManager.findFragmentById(R.id.enote_thread_frag_hook)
                            if (frag is EnotesThreadFrag) {
                                val threadFrag: EnotesThreadFrag = frag
                                threadFrag.vKey = false
                            }
                        }

                        activity?.invalidateOptionsMenu()
                    }
                }
            })
    }

    /**
     * Opens a single profile through the parent with fragment name "inbox", track view on, and not
     * marked as opened from a message.
     */
    override fun viewProfile(citizenProfile: ProfileStatsModel) {
        val selectedCitizensArrayList = ArrayList<ProfileStatsModel>().also {
            it.add(citizenProfile)
        }
        val citizensThumbsModel = CitizensThumbsModel().also {
            it.username = selectedCitizensArrayList[0].username
        }

        iEnotesFragContainer.onCitizenSelected(selectedCitizensArrayList, citizensThumbsModel, 0,
            "inbox", true, false)
    }

    override fun getMemberId(): Int {
        return auth.memberId
    }

    override fun getUsername(): String {
        // Throws if auth has no username stored.
        return auth.username!!
    }

    override fun displaySendLocationFragment(withMemberId: String) {
        // The FAB is hidden before the parent shows the location screen.
        binding.fab.hide()
        iEnotesFragContainer.displaySendLocationFragment(withMemberId)
    }

    override fun callUser(
            sessionId: String,
            calleeMemberId: Int,
            indexPhoto: String,
            calleeUsername: String,
            callType: Int
    ){
        iEnotesFragContainer.callUser(sessionId, calleeMemberId, indexPhoto, calleeUsername, callType)
    }

    /**
     * Plays the push sound only when the ringer mode is normal. If MediaPlayer.create returns
     * null, the resulting NullPointerException is caught. The player is released when playback
     * completes.
     */
    private fun playReceive() {
        try {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            if (audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                val mp = MediaPlayer.create(context, R.raw.push)

                mp.setOnCompletionListener { mp -> stop(mp) }
                mp.start()
            }
        }
        catch (e: NullPointerException) {
            // Do nothing
        }
    }

    override fun playRefresh() {
        iEnotesFragContainer.playRefreshSound()
    }

    fun stop(mp: MediaPlayer?) {
        // Releases a player once playback has finished. A null player is ignored.
        mp?.release()
    }

    /**
     * Uses auth.effects, where 1 means sound, 2 vibration and 3 both. The sound plays only when
     * the ringer mode is normal, and vibration only when the device has a vibrator.
     */
    private fun playNotificationSound() {
        val effects = auth.effects
        // 1 = sound, 2 = vibrate, 3 = both
        if(effects == 1 || effects == 3) {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

            if (audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                val mp = MediaPlayer.create(context, R.raw.bcbeep)
                mp!!.setOnCompletionListener { p -> stop(p) }
                mp.start()
            }
        }

        if(effects == 2 || effects == 3) {
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

            if (vibrator.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // A 250 ms one-shot vibration. The second argument, -1, is
                    // VibrationEffect.DEFAULT_AMPLITUDE. Before API 26 the older vibrate(long)
                    // call is used.
                    vibrator.vibrate(VibrationEffect.createOneShot(250, -1))
                }
                else {
                    vibrator.vibrate(250)
                }
            }
        }
    }

    /**
     * Handles a notification forwarded from the activity; returns whether it still
     * needs to be displayed
     */
    fun displayEnoteNotification(payload: JSONObject?): Boolean {
        // The payload is always processed first, which updates the list and possibly the open
        // thread, before the return value is decided.
        handlePushNotification(payload)
        val frag = childFragmentManager.findFragmentById(if(dualPane) R.id.enote_thread_frag_hook else R.id.enoteFragHook)

        if(frag is EnotesThreadFrag) {
            var jsonEnote = JSONObject()
            var jsonThread = JSONObject()
            var lastFrMemberId = 0

            // Unwrap the payload
            try { jsonEnote = payload?.getJSONObject("payload") ?: JSONObject() } catch (e: JSONException) {  /* Thread doesn't exist */ }
            // The payload carries a thread object inside a payload object. Any missing level
            // leaves lastFrMemberId at 0.
            try { jsonThread = jsonEnote.getJSONObject("thread") } catch (e: JSONException) {  /* Thread doesn't exist */ }
            try { lastFrMemberId = jsonThread.getInt("lastFrMemberId") } catch (e: JSONException) {  /* Thread doesn't exist */ }

            // The notification for the open thread is shown in the thread itself
            return if(frag.enoteItem.memberId == lastFrMemberId.toString()) {
                false
            } else {
                true
            }
        }
        else if(selectedPage == 0 || selectedPage == 1){
            return false
        }

        return true
    }

    /**
     * Turns a pushed payload into an EnoteThreadItem for an open thread and an EnoteItem for the
     * list. If the matching thread is open, the message is appended there with a receive sound.
     * Otherwise the notification sound plays and the unread counts rise, unless the message id is
     * already listed.
     */
    private fun handlePushNotification(payload: JSONObject?) {
        var json = JSONObject()
        val enoteMessage = EnoteThreadItem()
        val enoteItem = EnoteItem()
        // The thread that may receive the message is found in the right pane on tablets, or on top
        // of the list on phones.
        val frag = if(dualPane) {
            childFragmentManager.findFragmentById(R.id.enote_thread_frag_hook)
        }
        else {
            childFragmentManager.findFragmentById(R.id.enoteFragHook)
        }

        var displayOnThread = false

        if(payload != null) {
            // Unwrap the payload
            try { json = payload.getJSONObject("payload") } catch (e: JSONException) {  /* Thread doesn't exist */ }
            val message = try { json.getJSONObject("message") } catch (e: JSONException) { JSONObject() }

            var frMemberId = 0
            var frUsername = ""
            var frIndexPhoto = ""
            var regAge = 0
            var folder = ""
            var enoteId = 0
            var messageText = ""
            var msgType = 0
            val photoArray = arrayListOf<ProfileMediaModel>()
            var frOnlineStatusId = 0

            try { frMemberId = message.getInt("frMemberId") } catch (e: JSONException) { /* do nothing */ }
            enoteMessage.frMemberId = frMemberId
            enoteMessage.memberId = auth.memberId

            try { frUsername = message.getString("frUsername") } catch (e: JSONException) { /* do nothing */ }
            enoteMessage.frUsername = frUsername
            try { frIndexPhoto = message.getString("frIndexPhoto") } catch (e: JSONException) { /* do nothing */ }
            enoteMessage.frIndexPhoto = frIndexPhoto

            try { regAge = message.getInt("frRegAge") } catch (e: JSONException) { /* do nothing */ }
            enoteItem.regAge = regAge

            try { folder = message.getString("folder") } catch (e: JSONException) { /* do nothing */ }
            enoteMessage.folder = folder
            try { enoteId = message.getInt("enoteId") } catch (e: JSONException) { /* do nothing */ }
            enoteMessage.enoteId = enoteId
            try { enoteMessage.message = message.getString("message") } catch (e: JSONException) { /* do nothing */ }
            try { messageText = message.getString("message") } catch (e: JSONException) { /* do nothing */ }
            enoteMessage.message = messageText
            enoteMessage.statusId = 1
            try { msgType = message.getInt("msgType") } catch (e: JSONException) { /* do nothing */ }
            enoteMessage.msgType = msgType

            // Bind photos that come in WS
            val photos = try {
                // Each entry in photos is read as an object with filename and t fields.
                message.getJSONArray("photos")
            }
            catch (e: JSONException) {
                enoteMessage.photos = null
                JSONArray()
            }

            for(i in 0 until photos.length()) {
                val photo = ProfileMediaModel()
                photo.filename = (photos.get(i) as JSONObject).getString("filename")
                photo.token = (photos.get(i) as JSONObject).getString("t")

                photoArray.add(photo)
            }

            enoteMessage.photos = photoArray

            // Bind gif that comes in WS
            val jsonMedia = try {
                message.getJSONObject("media")
            }
            catch (e: JSONException) {
                enoteMessage.media = null
                JSONObject()
            }

            // Only a non-empty media object produces a media entry. Its token, filename and url
            // default to "".
            if(jsonMedia.length() > 0) {
                val photoMedia = arrayListOf<MediaModel>()
                val media = MediaModel()

                media.token = try { jsonMedia.getString("t") } catch (e: JSONException) { "" }
                media.filename = try { jsonMedia.getString("filename") } catch (e: JSONException) { "" }

                val geo = try { jsonMedia.getString("geo") } catch (e: JSONException) { "" }

                // getString returns the text "null" when geo holds a JSON null, and that case
                // skips building a location.
                if(geo != "null") {
                    var jsonLocation = JSONObject()
                    var lat = 0.0
                    var lng = 0.0

                    try { jsonLocation = jsonMedia.getJSONObject("geo") } catch (e: JSONException) { /* do nothing */ }
                    try { lat = jsonLocation.getString("lat").toDouble() } catch (e: JSONException) { /* do nothing */ }
                    try { lng = jsonLocation.getString("lng").toDouble() } catch (e: JSONException) { /* do nothing */ }

                    media.geo = LatLng(lat, lng)
                }

                media.url = try { jsonMedia.getString("url") } catch (e: JSONException) { "" }

                photoMedia.add(media)
                enoteMessage.media = photoMedia
            }

            // Determine frOnlineStatusId
            try { frOnlineStatusId = message.getInt("onlineStatusId") } catch (e: JSONException) { /*  */ }
            enoteMessage.frOnlineStatusId = frOnlineStatusId

            var subDate: Date
            var subDateTemp = ""
            var subDateFmt = ""

            // A missing subDate leaves the raw date empty. The parse below then throws
            // ParseException, so rawDate stays "".
            subDateTemp = try {
                message.getString("subDate")
            } catch (e: JSONException) {
                "" // Default
            }

            enoteMessage.rawDate = subDateTemp

            // After a successful parse, rawDate is replaced with the date reformatted without
            // milliseconds and with a trailing literal Z. subDate holds the parsed Date.
            try {
                subDate = formatter.parse(enoteMessage.rawDate)!!
                enoteMessage.subDate = subDate

                val outputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
                subDateFmt = outputFormat.format(subDate)

                enoteMessage.rawDate = subDateFmt
            } catch (e: ParseException) {
                // Keep the raw date when it cannot be parsed
            }

            var msgStatus = 0
            try { msgStatus = message.getInt("lastMsgStatus") } catch (e: JSONException) { /* do nothing */ }
            enoteMessage.msgStatus = msgStatus

            // If the message is sent to an open thread, append it
            if(frag != null && frag is EnotesThreadFrag &&
                enoteMessage.frMemberId == frag.enoteItem.memberId.toInt() && enoteMessage.folder.contentEquals(frag.enoteItem.folder)) {
                // add reports whether the message was shown. If it was, the typing indicator is
                // cleared and a read receipt is sent, because the member is looking at the thread.
                displayOnThread = frag.add(enoteMessage)

                if(displayOnThread) {
                    frag.updateTyping(false)
                    frag.sendReadReceipt()
                }

                // Update online status
                if(frag.actionBarView != null) {
                    val vOnlineStatus: View? = frag.actionBarView?.findViewById(R.id.vOnlineStatus)

                    // The action bar dot shows the recent or online drawable. Any other status
                    // hides it.
                    when(enoteMessage.frOnlineStatusId) {
                        Globals.STATUS_RECENT -> {
                            vOnlineStatus?.setBackgroundResource(R.drawable.online_recent)
                            vOnlineStatus?.visibility = View.VISIBLE
                        }
                        Globals.STATUS_ONLINE -> {
                            vOnlineStatus?.setBackgroundResource(R.drawable.online_circle)
                            vOnlineStatus?.visibility = View.VISIBLE
                        }
                        else -> {
                            vOnlineStatus?.visibility = View.GONE
                        }
                    }
                }
            }
        }

        // Set enote item stuff
        enoteItem.memberId = enoteMessage.frMemberId.toString()
        enoteItem.username = enoteMessage.frUsername
        enoteItem.indexPhoto = enoteMessage.frIndexPhoto
        enoteItem.statusId = 1
        enoteItem.folder = enoteMessage.folder
        enoteItem.lastEnoteId = enoteMessage.enoteId
        enoteItem.lastMsgType = enoteMessage.msgType
        enoteItem.onlineStatusId = enoteMessage.frOnlineStatusId

        // Set new enote at top of list
        var lastSubDate = ""
        var lastSubject = ""
        var memLevel = 0

        val thread = try { json.getJSONObject("thread") } catch (e: JSONException) { JSONObject() }

        try { lastSubDate = thread.getString("lastSubDate") } catch (e: JSONException) { /* do nothing */ }
        enoteItem.lastSubDate = lastSubDate

        try { lastSubject = thread.optString("lastSubject", "") } catch (e: JSONException) { lastSubject = "" }
        enoteItem.lastSubject = lastSubject

        // JSON info coming across str is, literally, the string 'null'
        if(enoteItem.lastSubject == "null") {
            enoteItem.lastSubject = ""
        }

        try { memLevel = thread.getInt("memLevel") } catch (e: JSONException) { /* do nothing */ }
        enoteItem.memLevel = memLevel

        // A message that was shown in the open thread counts as read, so it plays the receive
        // sound or vibration instead of the notification sound and does not raise the unread
        // counts.
        if(displayOnThread) {
            enoteItem.lastMsgStatus = 1

            val effects = auth.effects

            if(effects == 1 || effects == 3) {
                playReceive()
            }

            if(effects == 2 || effects == 3) {
                val v = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

                // Vibrate for 250 milliseconds
                if (v.hasVibrator()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(250, -1))
                    }
                    else {
                        v.vibrate(250)
                    }
                }
            }
        }
        else {
            // Don't notify or update the badge counts if the enote is already listed
            var addPhoto = false

            if(enotesFrag != null && enotesFrag!!.getAdapter() != null){
                addPhoto = enotesFrag!!.getAdapter()!!.isEnoteIdPresent(enoteMessage.enoteId)
            }

            // If the list already holds this message id, neither sound nor badge change happens.
            // This keeps a duplicate push from being counted twice.
            if (!addPhoto) {
                playNotificationSound()
                var msgStatus = 0

                try { msgStatus = thread.getInt("lastMsgStatus") } catch (e: JSONException) { /* do nothing */ }

                enoteItem.lastMsgStatus = msgStatus

                if(payload != null) {
                    val badgeCount = try {
                        payload.getInt("badgeCount")
                    } catch (e: JSONException) {
                        // Without a badgeCount in the payload, the stored enote count plus one
                        // becomes the new enote count. For example, newEnotes 4 gives
                        // setNewEnotes(5).
                        auth.newEnotes + 1
                    }

                    // Updates the stored unread count and the badge counts. Unlike
                    // onThreadSelected, this path does not call ShortcutBadger.
                    auth.newEnotes = badgeCount

                    setTabTitles()

                    // Update app badge
                    auth.setBadgeCount(badgeCount, auth.newFlirts, auth.newNotifications, auth.newVisits)
                }
            }
        }

        // The list always receives the row, whether or not the message was shown in a thread.
        // Enote notifications are then cleared.
        enotesFrag?.updateList(enoteItem)
        NotificationHelper.clearEnoteCitizens()
    }

    /**
     * popBackStackImmediate finishes the pop before returning, so the lookup below sees the
     * fragment that is now on top. If that fragment is a thread, it sends the location.
     */
    fun onSendLocation(locationJson: JSONObject) {
        // pop thread frag & update message list
        childFragmentManager.popBackStackImmediate()

        val frag = childFragmentManager.findFragmentById(if(dualPane) R.id.enote_thread_frag_hook else R.id.enoteFragHook)

        if(frag is EnotesThreadFrag) {
            frag.onSendLocation(locationJson)
        }
    }

    override fun joinGroupChatClicked() {
        //
    }

    override fun userBlocked() {
        //
    }

    override fun displayPhoto(photoType: Globals.PhotoType, indexFileName: String, memberId: Int,
                              selectedPosition: Int, displayThumbs: Boolean, photoUpdated: Boolean,
                              photoArray: ArrayList<ProfileMediaModel>, mediaReactionModel: MediaReactionModel?, dsc: Boolean) {
        iEnotesFragContainer.displayPhoto(photoType, indexFileName, memberId, selectedPosition, displayThumbs, photoUpdated, photoArray, mediaReactionModel, dsc)
    }

    override fun openHelp(url: String) {
        iEnotesFragContainer.openHelp(url)
    }

    /**
     * After a photo viewer closes, the visible thread reloads. On phones with the list on top, the
     * list handles the close instead.
     */
    fun onClosePhoto() {
        if(dualPane) {
            val threadFrag = childFragmentManager.findFragmentById(R.id.enote_thread_frag_hook)

            if(threadFrag is EnotesThreadFrag) {
                threadFrag.appResumed()
            }
        }
        else {
            val f = childFragmentManager.findFragmentById(R.id.enoteFragHook)

            if(f is EnotesFrag) {
                f.onClosePhoto()
            }
            else if(f is EnotesThreadFrag) {
                f.appResumed()
            }
        }
    }

    /**
     * Returns without changes when the fragment is not added or the current pager page is not a
     * list. Otherwise the right pane is updated first and the list then moves the row to
     * newFolder.
     */
    fun updateEnoteFolder(enoteItem: EnoteItem, folder: String, newFolder: String) {
        val f = if(!isAdded) null else {
            childFragmentManager.findFragmentById(R.id.enoteFragHook)
        }

        val listFragment = if( f is EnotesFrag) { f.viewPagerFragment } else null

        if(listFragment is EnotesListFrag) {
            updateEnoteThread(folder, newFolder, enoteItem.memberId)
            listFragment.performFolderMove(enoteItem, newFolder)
        }
    }

    /**
     * A msgStatus of 1 marks the member's conversation read and any other value marks it unread.
     * In the unread folder a read conversation is removed, because it no longer belongs there.
     */
    fun updateThread(memberId: String, msgStatus: Int, displaySnackbar: Boolean) {
        if(msgStatus == 1) {
            if(displaySnackbar) {
                Snackbar.make(binding.root,
                    Utilities.getLocalizedString(context, R.string.conv_marked_read),
                    Snackbar.LENGTH_SHORT).show()

                // The count drops only on the snackbar path. For example, 2 becomes 1 when marking
                // read from the menu. Marking unread below always adds one.
                auth.newEnotes = auth.newEnotes - 1
                setTabTitles()
            }

            if(getFolder() == "unread") {
                removeItem(memberId)
            }
            else {
                markRead(memberId)
            }
        }
        else {
            if(displaySnackbar) {
                Snackbar.make(binding.root,
                    Utilities.getLocalizedString(context, R.string.conv_marked_unread),
                    Snackbar.LENGTH_SHORT).show()

                val frag = childFragmentManager.findFragmentById(if(dualPane) R.id.enote_thread_frag_hook else R.id.enoteFragHook)

                // When the open thread belongs to the same member, skipMarkUnreadOnExit is set on
                // it before the unread marking below.
                if(frag is EnotesThreadFrag) {
                    if(memberId == frag.enoteItem.memberId) {
                        frag.apply {
                            this.skipMarkUnreadOnExit = true
                        }
                    }
                }
            }

            auth.newEnotes = auth.newEnotes + 1
            setTabTitles()
            markUnread(memberId)
        }
    }

    /**
     * Same steps as updateThread(String, Int, Boolean) above, using the member id taken from the
     * item.
     */
    override fun updateThread(enoteItem: EnoteItem, msgStatus: Int, displaySnackbar: Boolean) {
        if(msgStatus == 1) {
            if(displaySnackbar) {
                Snackbar.make(binding.root,
                    Utilities.getLocalizedString(context, R.string.conv_marked_read),
                    Snackbar.LENGTH_SHORT).show()

                auth.newEnotes = auth.newEnotes - 1
                setTabTitles()
            }

            if(getFolder() == "unread") {
                removeItem(enoteItem.memberId)
            }
            else {
                markRead(enoteItem.memberId)
            }
        }
        else {
            if(displaySnackbar) {
                Snackbar.make(binding.root,
                    Utilities.getLocalizedString(context, R.string.conv_marked_unread),
                    Snackbar.LENGTH_SHORT).show()

                val frag = childFragmentManager.findFragmentById(if(dualPane) R.id.enote_thread_frag_hook else R.id.enoteFragHook)

                if(frag is EnotesThreadFrag) {
                    if(enoteItem.memberId == frag.enoteItem.memberId) {
                        frag.apply {
                            this.skipMarkUnreadOnExit = true
                        }
                    }
                }
            }

            auth.newEnotes = auth.newEnotes + 1
            setTabTitles()
            markUnread(enoteItem.memberId)
        }
    }

    /**
     * Removes the member's row from the stored list fragment, then may hide the FAB depending on
     * the folder and the remaining rows. A NullPointerException from that check is ignored.
     */
    fun removeItem(memberId: String) {
        enotesFrag?.removeItem(memberId)

        // Hide the FAB once the list is empty
        val listFragment = enotesFrag
        val adapter = listFragment?.getAdapter()

        try {
            if(getFolder() == "trash" && adapter == null || adapter!!.itemCount == 0) {
                binding.fab.hide()
            }
        }
        catch(e: NullPointerException) {
            // Do nothing
        }
    }

    fun markUnread(memberId: String) {
        enotesFrag?.markUnread(memberId)
    }

    fun markRead(memberId: String) {
        enotesFrag?.markRead(memberId)
    }

    private fun deleteEnote(enoteItem: EnoteItem) {
        val url = "messages/trash/" + enoteItem.memberId.toString()

        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.DELETE, url, null, false, true,
            object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, it: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, it)
                    if (status == 1) {
                        // Refresh badge counts
                        getEnoteNotification()
                        activity?.invalidateOptionsMenu()

                        if(isAdded) {
                            val frag = childFragmentManager.findFragmentById(R.id.enoteFragHook)
                            if (frag is EnotesFrag) {
                                val enotesFrag = frag
                                val viewPagerFragment = getViewPagerFragment(enotesFrag)

                                if (viewPagerFragment is EnotesListFrag) {
                                    // Move enote item to 'trash' folder
                                    viewPagerFragment.performFolderMove(enoteItem, "trash")
                                }
                            }
                        }
                    }
                }
            })
    }

    /**
     * Maps a page index to its title and marks whether the unread tab is selected. For example, 3
     * gives the trash title. Any index outside 0 to 3 gives the general messages title. The menu
     * is rebuilt afterwards.
     */
    fun updateTitle(tabSelected: Int) {
        if(tabSelected == 0) {
            unreadTabSelected = false
            iEnotesFragContainer.setTitle(Utilities.getLocalizedString(context, R.string.inbox))
        }
        else if(tabSelected == 1) {
            unreadTabSelected = true
            iEnotesFragContainer.setTitle(Utilities.getLocalizedString(context, R.string.unread))
        }
        else if(tabSelected == 2) {
            unreadTabSelected = false
            iEnotesFragContainer.setTitle(Utilities.getLocalizedString(context, R.string.saved))
        }
        else if(tabSelected == 3) {
            unreadTabSelected = false
            iEnotesFragContainer.setTitle(Utilities.getLocalizedString(context, R.string.trash))
        }
        else {
            unreadTabSelected = false
            iEnotesFragContainer.setTitle(Utilities.getLocalizedString(context, R.string.messages))
        }

        activity?.invalidateOptionsMenu()
    }

    override fun updateSearchTitle(title: String) {
        iEnotesFragContainer.setTitle(title)
        activity?.invalidateOptionsMenu()
    }

    override fun setTitle(title: String) {
        iEnotesFragContainer.setTitle(title)
    }

    /**
     * Returns the current list page's folder. On phones without a list page it returns
     * phoneFolder. In every other case, including a NullPointerException or an
     * IllegalStateException, it returns "".
     */
    override fun getFolder(): String {
        try {
            val frag = childFragmentManager.findFragmentById(R.id.enoteFragHook)

            if (frag is EnotesFrag) {
                val viewPagerFragment = getViewPagerFragment(frag)

                if (viewPagerFragment is EnotesListFrag) {
                    return viewPagerFragment.getFragFolder()
                }
                else if(!dualPane) {
                    return phoneFolder
                }
            }
        } catch (e: NullPointerException) {
            return ""
        } catch(e: IllegalStateException) {
            //
        }

        return ""
    }

    /**
     * Builds the custom view for one tab from tab_enote, using the icon at the same index. Only
     * tabs 0 and 1 can show the badge, and only with unread enotes and enote notifications
     * enabled. For example, index 2 always hides it.
     */
    private fun setUpTabLayout(tabIndex: Int)
    {
        val inflater :  LayoutInflater = LayoutInflater.from(context)
        val tabView = inflater.inflate(R.layout.tab_enote, null) as RelativeLayout
        tabView.findViewById<ImageView>(R.id.ivIcon).setImageResource(icons[tabIndex])
        val ivWarning = tabView.findViewById<ImageView>(R.id.ivBadge)

        // Only the inbox and unread tabs can show a badge
        if(tabIndex > 1) {
            ivWarning.visibility = View.GONE
        }
        else {
            if (auth.newEnotes > 0 && auth.enoteNotificationEnabled) {
                ivWarning.visibility = View.VISIBLE
            }
            else {
                ivWarning.visibility = View.GONE
            }
        }

        binding.tabLayout?.getTabAt(tabIndex)?.customView = tabView
    }

    /**
     * Sets each tab's icon, then tints the custom icon of tabIndex with colorTabSelected and every
     * other tab with colorTabUnselected. Tabs without a custom view are skipped.
     */
    fun selectTab(tabIndex: Int) {
        for(i in icons.indices) {
            // Init tabs
            binding.tabLayout?.getTabAt(i)?.setIcon(icons[i])

            val tabView = binding.tabLayout?.getTabAt(i)?.customView as RelativeLayout?

            val iv = tabView?.findViewById<View>(R.id.ivIcon) as ImageView?

            if (i == tabIndex) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    iv?.setColorFilter(context.getColor(R.color.colorTabSelected), PorterDuff.Mode.SRC_IN)
                }
                else {
                    iv?.setColorFilter(context.resources.getColor(R.color.colorTabSelected),
                        PorterDuff.Mode.SRC_IN
                    )
                }
            }
            else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    iv?.setColorFilter(context.getColor(R.color.colorTabUnselected), PorterDuff.Mode.SRC_IN)
                }
                else {
                    iv?.setColorFilter(context.resources.getColor(R.color.colorTabUnselected),
                        PorterDuff.Mode.SRC_IN
                    )
                }
            }
        }
    }

    /**
     * VP calls when letting hosting fragment know that it registered an adapter and
     * that the view pager fragment (on current thread) is initialized
     */
    override fun viewPagerInitialized(viewPager: ViewPager2) {
        // The mediator creates one tab per pager page and keeps tabs and pages in sync. The text
        // on the first two tabs is the unread count when it is above 0, and "0" otherwise.
        binding.tabLayout?.let { tabLayout ->
            TabLayoutMediator(tabLayout, viewPager, TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                if((position == 0 || position == 1) && auth.newEnotes > 0) {
                    tab.text = auth.newEnotes.toString()
                }
                else {
                    tab.text = "0"
                }

                // Badge not available yet; Use custom view
            }).attach()
        }

        // The custom views are applied after attach, because attach creates the tabs.
        for(i in icons.indices) {
            setUpTabLayout(i)
        }

        selectTab(0)

        // Selecting a tab hides the keyboard, retints the icons and moves the pager. Reselecting
        // the current tab goes to tabReselected.
        binding.tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                hideKeyboard()
                selectTab(tab.position)

                val f = childFragmentManager.findFragmentById(R.id.enoteFragHook)

                if(f is EnotesFrag) {
                    f.setCurrentItem(tab.position)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) { }

            override fun onTabReselected(tab: TabLayout.Tab) { tabReselected() }

        })
    }

    fun scrollToTop() {
        tabReselected()
    }

    /**
     * Forwards a reselect to the list page currently showing, after hiding the keyboard.
     */
    fun tabReselected() {
        hideKeyboard()

        val f = childFragmentManager.findFragmentById(R.id.enoteFragHook)

        if(f is EnotesFrag) {
            val vpFragment = getViewPagerFragment(f)

            if(vpFragment is EnotesListFrag) {
                vpFragment.tabReselected()
            }
        }
    }
    /**
     * Runs when the pager settles on a page. It returns early for the page already selected.
     * Otherwise it adjusts the FAB, the title, the right pane and the new page's list, then
     * rebuilds the menu.
     */
    override fun pageChanged(position: Int) {
        if(selectedPage == position)
            return

        // Hide the FAB when leaving the inbox; restore the create FAB when returning to it
        if(selectedPage == 0 && position > 0) {
            binding.fab.hide()
        }
        else if(selectedPage > 0 && position == 0) {
            if(binding.fab.visibility != View.VISIBLE) {
                binding.fab.setImageResource(R.drawable.ic_fab_create)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    binding.fab.backgroundTintList = this.resources.getColorStateList(R.color.colorAccent, requireContext().theme)
                    binding.fab.drawable?.setColorFilter(requireContext().getColor(R.color.colorTabSelected), Mode.SRC_IN)
                }
                else {
                    binding.fab.backgroundTintList = AppCompatResources.getColorStateList(context, R.color.colorAccent)
                    binding.fab.drawable?.setColorFilter(context.resources.getColor(R.color.colorTabSelected),
                        PorterDuff.Mode.SRC_IN
                    )
                }

                binding.fab.show()
            }
            else {
                animateFab(position)
            }
        }

        selectedPage = position
        updateTitle(position)

        // Changing pages clears the right pane on tablets, so a thread from the previous folder is
        // not left showing.
        if (dualPane)
            displayWatermark()

        // Refresh the list on the new page
        val f = childFragmentManager.findFragmentById(R.id.enoteFragHook)

        try {
            if (f is EnotesFrag) {
                val vpFragment = getViewPagerFragment(f)

                // The new page's list is reloaded. A NullPointerException during that lookup is
                // ignored.
                if (vpFragment is EnotesListFrag) {
                    vpFragment.refreshList()
                }
            }
        }
        catch(e: NullPointerException) {
            // Do nothing
        }

        activity?.invalidateOptionsMenu()
    }

    fun openLogin() {
        //
    }

    override fun openUpgradeFragment() { iEnotesFragContainer.openUpgradeFragment() }

    override fun onMenuItemSelected(id: Int, enoteItem: EnoteItem, folder: String) {
        iEnotesFragContainer.onMenuItemSelected(id, enoteItem, folder)
    }

    override fun openWallet() {
        iEnotesFragContainer.openWallet()
    }

    override fun openSendGift(profileStats: ProfileStatsModel) {
        iEnotesFragContainer.openSendGift(profileStats)
    }

    /**
     * Reloads the open thread's messages after a gift is sent: the right-pane thread on tablets,
     * or the thread on top on phones.
     */
    fun giftSent() {
        val frag = childFragmentManager.findFragmentById(R.id.enoteFragHook)

        if(frag is EnotesFrag) {
            if (dualPane) {
                val threadFrag = childFragmentManager.findFragmentById(R.id.enote_thread_frag_hook)

                if(threadFrag is EnotesThreadFrag) {
                    threadFrag.syncMessages(false)
                }
            }
        }
        else if(frag is EnotesThreadFrag) {
            frag.syncMessages(false)
        }
    }

    override fun displayBlocks() {
        iEnotesFragContainer.displayBlocks()
    }

    /**
     * Always returns false and keeps neither the adapter nor the stats array.
     */
    override fun onAdapterSet(adapter: EnoteListAdapter, citizensStatsArray: ArrayList<ProfileStatsModel>): Boolean {
        return false
    }

    override fun isDualPane(): Boolean {
        return dualPane
    }

    /**
     * The permission result only matters when granted. The menu is then rebuilt, and
     * onPrepareOptionsMenu hides the notifications item.
     */
    private val requestNotificationPermission =  registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        if (it) {
            activity?.invalidateOptionsMenu()
        }
    }

    companion object {
        private val LOG_TAG = "EnotesFragContainer"
        private const val INDEX_TAG = "index"

        private const val FRAG_TAG_ENOTE_LIST = "enoteList"
        private const val FRAG_TAG_ENOTE_THREAD = "enoteThread"
        private const val FRAG_TAG_ENOTES = "enotesFrag"
        private const val FRAG_TAG_ENOTE_CREATE = "enotesCreateFrag"
        private const val FRAG_TAG_ENOTE_SETTINGS = "enoteSettings"

        /**
         * The order defines the tab order and the meaning of selectedPage: inbox, unread, saved,
         * trash. setUpTabLayout and selectTab index into this array, so it must keep one entry per
         * pager page.
         */
        val icons = intArrayOf(R.drawable.ic_tabs_inbox,
                R.drawable.ic_tabs_unread,
                R.drawable.ic_tabs_saved,
                R.drawable.ic_tabs_trash)
    }
}
