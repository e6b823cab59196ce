/*
 * Pages through the members in citizensStatsArray, one profile per page, through the inner
 * ProfilePagerAdapter, and acts on the member shown: message, flirt, gift, call, favorite, key,
 * block and report. Each member's details come from one request in loadProfile; the result is
 * cached in profileDetails, and loadingDetails stops a second request for the same member while
 * one is running. Favorite, key and block changes go through updateRelation, and updateMember
 * writes the result into every matching entry and rebinds those pages. While an EnotesThreadFrag
 * sits on the child back stack in layoutProfileContainer, the pager is hidden and menu, back and
 * push events go to that thread. The caller sets the public fields before the fragment is created,
 * and onBackPressed hands the collected change flags to IProfileFragContainer.
 */
package com.velsavo.BiggerCity.profiles

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.ThumbnailAdapter
import com.velsavo.BiggerCity.adapters.TravelListAdapter
import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.databinding.FragmentProfileContainerBinding
import com.velsavo.BiggerCity.databinding.FragmentProfileViewBinding
import com.velsavo.BiggerCity.enotes.EnoteItem
import com.velsavo.BiggerCity.enotes.EnotesThreadFrag
import com.velsavo.BiggerCity.flirts.IFlirtsListener
import com.velsavo.BiggerCity.flirts.SendFlirtFragment
import com.velsavo.BiggerCity.sqlite.BcDatabaseHelper
import com.velsavo.BiggerCity.sqlite.ViewLogModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.LimitReachedResponseHandler
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Pages through the members handed in by the caller, one profile a page, and acts on the member
 * shown. A message thread opened from a profile is shown inside this container, over the pages.
 */
class ProfileFragContainer : BaseFragment(), EnotesThreadFrag.IEnoteThreadFragListener, IFlirtsListener {

    /**
     * Tags for child fragments: the thread tag names its back stack entry, and the flirt tag names
     * the dialog shown through childFragmentManager.
     */
    companion object {
        private const val FRAG_TAG_ENOTE_THREAD = "EnotesThreadFrag"
        private const val FRAG_TAG_FLIRTS_DIALOG = "FlirtsDialogFragment"
    }

    /**
     * These three are set in onAttach, so reading them before the fragment is attached throws
     * UninitializedPropertyAccessException.
     */
    lateinit var auth: Authentication
    lateinit var iProfileFragContainer: IProfileFragContainer
    lateinit var ctx: Context
    private var _binding: FragmentProfileContainerBinding? = null
    /**
     * Throws outside the view's lifetime, so network callbacks check _binding or isAdded before
     * they touch it.
     */
    private val binding get() = _binding!!
    /**
     * A new adapter is made in each onViewCreated and dropped in onDestroyView, so every call on
     * it goes through a safe call.
     */
    private var pagerAdapter: ProfilePagerAdapter? = null

    /**
     * Copied into selectedPosition in onCreate only when above zero, so 0 leaves any position
     * already set in place.
     */
    var initialPosition = 0
    /**
     * Index of the page on screen. The page callback and sendEnote update it, and it is handed
     * back to the host on close.
     */
    var selectedPosition = 0
    /**
     * When true, the message button closes the profile back to the thread it came from instead of
     * opening a second one.
     */
    var openedFromMessage = false
    var fragName = ""
    /**
     * Turns on writing to the view log, both when a page is selected and when the viewer acts on
     * the member.
     */
    var trackView = false
    /**
     * The adapter reads this list directly, so any change to it needs a notify call; the same list
     * is handed back on close.
     */
    var citizensStatsArray = ArrayList<ProfileStatsModel>()
    var openedFrom = ""
    /**
     * In preview no actions or menu items are offered and no views are logged.
     */
    var previewMode = false
    /**
     * Passed unchanged to the host's video viewer.
     */
    var eventModuleId = 0
    /**
     * Used only when no list was given: onCreate then builds a single page for this id.
     */
    var viewMemberId = 0
    // Set when the screen was refreshed while a thread covered the pages; they are rebuilt once
    // the thread closes.
    var orientationChanged = false

    /**
     * True while a message thread opened from the profile is shown, so the back button belongs to
     * the thread.
     */
    val isBackButtonPresent: Boolean
        get() = isAdded && childFragmentManager.findFragmentById(R.id.layoutProfileContainer) is EnotesThreadFrag

    // Results handed back to the host when the profile closes
    private var updateFavs = false
    /**
     * Changes made on this screen, reported to the host through onCloseProfile.
     */
    private var updateUnlocks = false
    private var updateBlocks = false
    /**
     * Set together with unlockEnoteId only when the server returned the id of the key message.
     */
    private var grantedUnlock = false
    private var unlockEnoteId = 0
    private var profilePhotoUpdated = false
    /**
     * Non-null only after one's own profile was edited from here.
     */
    private var updatedUserProfile: UpdateProfileModel? = null
    /**
     * Stays -1 when one's own profile is not among the pages, since indexOfFirst returns -1 when
     * nothing matches.
     */
    private var updatedIndex = -1
    /**
     * Set by every page bind. While false, onBackStackChanged rebinds all pages; resetDescLoaded
     * clears it.
     */
    private var descLoaded = false
    /**
     * Holds the member between showFlirtsDialog and the dialog's sendFlirt callback.
     */
    private var flirtMemberId = 0
    // Each member's details, loaded from the server once a page
    private val profileDetails = HashMap<Int, ProfileDetailsModel>()
    /**
     * Ids with a profile request in flight. HashSet.add returns false for an id already present,
     * which loadProfile uses to skip a repeat.
     */
    private val loadingDetails = HashSet<Int>()

    /**
     * Registered in onViewCreated and removed in onDestroyView, so it never outlives the
     * ViewPager2 it listens to.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            selectedPosition = position
            onProfileSelected()
        }
    }

    /**
     * Captures the context and the Authentication built from it before any other lifecycle call
     * needs them.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        auth = Authentication(context)
        ctx = context
        // A parent fragment that hosts profiles (the profile editor's preview) takes precedence
        // over the activity.
        iProfileFragContainer = try {
            (parentFragment as? IProfileFragContainer) ?: context as IProfileFragContainer
        } catch (e: ClassCastException) {
            // Raised when neither the parent fragment nor the context is an IProfileFragContainer,
            // naming the context in the message.
            throw ClassCastException("$context must implement IProfileFragContainer!")
        }
    }

    /**
     * Returns a non-null context, so builders such as MaterialAlertDialogBuilder(context, ...)
     * take it as is. Before attach the lateinit read throws instead of returning null.
     */
    override fun getContext(): Context {
        return ctx
    }

    /**
     * Runs once per fragment instance, so the setup here is not repeated when only the view is
     * recreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity builds the menu only when it hosts this container directly; a parent
        // fragment forwards its own.
        if (parentFragment == null) {
            setHasOptionsMenu(true)
        }
        // For example, initialPosition 3 opens on the fourth page; out-of-range values are checked
        // later in onViewCreated.
        if (initialPosition > 0) {
            selectedPosition = initialPosition
        }
        // Without a list only the member named by viewMemberId is shown
        if (citizensStatsArray.isEmpty() && viewMemberId > 0) {
            // For example, viewMemberId 42 with an empty list gives one page with statusId 1. For
            // anyone else that page holds only the id until loadProfile fills it.
            citizensStatsArray.add(memberProfile(viewMemberId))
        }
        // Added here rather than with the view so it is registered once. onThreadChanged returns
        // early while no view exists.
        childFragmentManager.addOnBackStackChangedListener { onThreadChanged() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentProfileContainerBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Builds the pager over the existing list; the data outlives the view, so the pages come back
     * as they were after a view recreation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pagerAdapter = ProfilePagerAdapter()
        binding.viewPager.adapter = pagerAdapter
        // The jump happens before the callback is registered, so it does not fire onPageSelected;
        // onProfileSelected is called once at the end instead.
        if (selectedPosition in citizensStatsArray.indices) {
            binding.viewPager.setCurrentItem(selectedPosition, false)
        }
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback)
        // A thread restored by the child fragment manager keeps covering the pages after
        // recreation.
        binding.viewPager.visibility = if (isBackButtonPresent) View.GONE else View.VISIBLE
        // The new pager is built from current data, so no rebuild is still owed.
        orientationChanged = false
        onProfileSelected()
    }

    override fun onDestroyView() {
        _binding?.viewPager?.unregisterOnPageChangeCallback(pageChangeCallback)
        // Clears the discreet flag so it does not stay on the activity after this view is gone.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        super.onDestroyView()
        _binding = null
        pagerAdapter = null
    }

    /**
     * Returns null for an empty list or an out-of-range position, and callers then stop early.
     */
    private fun currentProfile(): ProfileStatsModel? = citizensStatsArray.getOrNull(selectedPosition)

    /**
     * Checks isAdded first because the child fragment manager is not available on a detached
     * fragment.
     */
    private fun threadFrag(): EnotesThreadFrag? =
        if (isAdded) childFragmentManager.findFragmentById(R.id.layoutProfileContainer) as? EnotesThreadFrag else null

    /**
     * The page for a member known only by id. One's own profile is filled from the member's
     * stored data.
     */
    private fun memberProfile(memberId: Int): ProfileStatsModel {
        // Only id and status are set for other members; loadProfile fills in the rest from the
        // server.
        val profile = ProfileStatsModel()
        profile.memberId = memberId
        // 1 is the status the pages treat as active: any other value shows the inactive label and
        // hides the actions.
        profile.statusId = 1
        // One's own page is filled at once from the stored account data, so it has a name and
        // photo before any reply.
        if (memberId == auth.memberId) {
            profile.username = auth.username
            profile.indexPhoto = auth.indexPhoto
            profile.memLevel = auth.memberLevel
            profile.regAge = auth.regAge
            profile.city = auth.geoCity
            profile.area = auth.geoStateProv
            profile.flag = auth.geoCountryCode
        }
        return profile
    }

    /**
     * Runs when a page comes on screen: title, menu, the view log and the discreet flag of the
     * member shown.
     */
    private fun onProfileSelected() {
        // With no pages there is nothing to title, log or protect.
        val profile = currentProfile() ?: return
        // While a thread covers the pages, the title stays the thread's own.
        if (!isBackButtonPresent) {
            iProfileFragContainer.setTitle(profile.username)
        }
        // Rebuilds the menu, since report and block depend on the member shown.
        activity?.invalidateOptionsMenu()
        // viewLogged is kept on the model, so each entry is logged at most once however often its
        // page comes back.
        if (trackView && !profile.viewLogged && !previewMode) {
            updateViewLog(profile.memberId)
            profile.viewLogged = true
        }
        // A discreet member's profile cannot be captured, except by its owner or an admin
        if (profile.dsc && profile.memberId != auth.memberId && auth.memberLevel != 255) {
            // FLAG_SECURE applies to the whole activity window, so it is cleared again for the
            // next non-discreet page and when leaving.
            activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    /**
     * Public so the host can log views, and also called before each action on a member when
     * trackView is on.
     */
    fun updateViewLog(viewedMemberId: Int) {
        // Views of one's own profile are not logged, nor any view while logging is off
        if (viewedMemberId != auth.memberId && auth.log) {
            // The view time is stored in whole seconds since the epoch.
            BcDatabaseHelper(context, this).updateViewLog(ViewLogModel(auth.memberId, System.currentTimeMillis() / 1000, viewedMemberId))
        }
    }

    /**
     * Restores the page's member name as the title after another screen replaced it.
     */
    fun updateTitleOnReturn() {
        currentProfile()?.let { iProfileFragContainer.setTitle(it.username) }
    }

    /**
     * Called by the host when this container is on top again, e.g. after a photo, the upgrade
     * screen or a report closed.
     */
    fun onBackStackChanged() {
        // The thread, when one is open, takes the event and the pages are left alone.
        val thread = threadFrag()
        if (thread != null) {
            thread.onBackstackChanged()
        } else {
            // Rebinding every page repeats loadProfile for members whose details were cleared by
            // resetDescLoaded.
            if (!descLoaded) pagerAdapter?.notifyDataSetChanged()
            // Reapplies title, menu and discreet flag, which the screen that just closed may have
            // changed.
            onProfileSelected()
        }
    }

    /**
     * Runs on every push or pop of the child back stack, i.e. when a thread opens or closes.
     */
    private fun onThreadChanged() {
        if (_binding == null) return
        // The pager is hidden under a thread so its pages cannot take touches or be read behind
        // it.
        if (isBackButtonPresent) {
            binding.viewPager.visibility = View.GONE
        } else {
            binding.viewPager.visibility = View.VISIBLE
            // orientationChanged is set from outside; the owed rebuild is done once, then cleared.
            if (orientationChanged) {
                orientationChanged = false
                pagerAdapter?.notifyDataSetChanged()
            }
            onProfileSelected()
        }
        // The menu switches between the thread's items and the profile's items.
        activity?.invalidateOptionsMenu()
    }

    /**
     * Makes the pages load their details and fill their views again when this container is next
     * shown.
     */
    fun resetDescLoaded() {
        // Clearing the cache makes the next bind of each page show its spinner and request the
        // details again.
        descLoaded = false
        profileDetails.clear()
    }

    /**
     * Back closes an open thread first, then the profile, handing the changes made here to the
     * screen beneath.
     */
    fun onBackPressed() {
        // An open thread is closed first, with the keyboard hidden before the pop so it does not
        // stay up over the pages.
        val thread = threadFrag()
        if (thread != null) {
            thread.hideKeyboard()
            childFragmentManager.popBackStack()
            return
        }
        // Cleared before leaving so the next screen can be captured.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // The key state of the member on screen when closing is handed back, false with no pages.
        val vKeysReturn = currentProfile()?.vKey ?: false
        // Nested in the navigation fragment, the container is popped from there
        if (parentFragment != null) {
            // Popped immediately so the container is already gone when the host's onCloseProfile
            // runs.
            parentFragmentManager.popBackStackImmediate()
        }
        // Hands back every change flag together with the list, the last position and any edit of
        // one's own profile.
        iProfileFragContainer.onCloseProfile(updateFavs, updateUnlocks, updateBlocks, vKeysReturn, grantedUnlock,
            unlockEnoteId, profilePhotoUpdated, selectedPosition, updatedUserProfile, updatedIndex, citizensStatsArray)
    }

    // region menu

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // An open thread builds the whole menu, and the profile's items are left out.
        val thread = threadFrag()
        if (thread != null) {
            thread.onCreateOptionsMenu(menu, inflater)
            return
        }
        // Cleared first, so items from an earlier member or from the thread do not remain.
        menu.clear()
        val profile = currentProfile() ?: return
        // No items in preview, on one's own profile or with an empty jwt, the same case in which
        // the pages show the login button.
        if (!previewMode && profile.memberId != auth.memberId && auth.jwt.isNotEmpty()) {
            menu.add(Menu.NONE, R.id.menuReport, Menu.NONE, Utilities.getLocalizedString(context, R.string.report))
            // A member already blocked gets no block item.
            if (!profile.vBlocked) {
                menu.add(Menu.NONE, R.id.menuBlock, Menu.NONE, Utilities.getLocalizedString(context, R.string.block))
            }
        }
    }

    /**
     * Runs after onCreateOptionsMenu each time the menu is shown, and hides what that step added
     * for the system accounts.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val thread = threadFrag()
        if (thread != null) {
            thread.onPrepareOptionsMenu(menu)
            return
        }
        // System accounts cannot be reported or blocked
        val memberId = currentProfile()?.memberId ?: 0
        if (memberId == Globals.ADMIN_ACCOUNT || memberId == Globals.SYSTEM_ACCOUNT) {
            menu.findItem(R.id.menuReport)?.isVisible = false
            menu.findItem(R.id.menuBlock)?.isVisible = false
        }
    }

    /**
     * An open thread handles every item and its result is returned unchanged.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val thread = threadFrag()
        if (thread != null) {
            return thread.onOptionsItemSelected(item)
        }
        // Report and block open a confirmation first; the superclass result is still returned.
        val profile = currentProfile() ?: return super.onOptionsItemSelected(item)
        when (item.itemId) {
            R.id.menuReport -> confirmReport(profile)
            R.id.menuBlock -> confirmBlock(profile)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reporting itself is done by the host; this class only asks for confirmation with the
     * member's name in the title.
     */
    private fun confirmReport(profile: ProfileStatsModel) {
        val dialog = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            .setTitle(String.format(Utilities.getLocalizedString(context, R.string.report_user_ask_mask), profile.username))
            .setPositiveButton(Utilities.getLocalizedString(context, R.string.report)) { _, _ ->
                iProfileFragContainer.reportUser(profile.username, profile.memberId, "", 0)
            }
            .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { _, _ -> }
            .create()
        // A tap outside does not dismiss the dialog, so the choice has to be made with a button.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * On confirmation the member is blocked with purgeOldest false; at the limit the alert's
     * handler can try again.
     */
    private fun confirmBlock(profile: ProfileStatsModel) {
        val dialog = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            .setTitle(String.format(Utilities.getLocalizedString(context, R.string.profile_block_ask_mask), profile.username))
            .setMessage(Utilities.getLocalizedString(context, R.string.profile_block_confirm))
            .setPositiveButton(Utilities.getLocalizedString(context, R.string.block)) { _, _ ->
                updateBlock(true, profile.memberId, profile.username, false)
            }
            .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { _, _ -> }
            .create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    // endregion

    // region actions

    /**
     * Opens the thread with the member over the pages. Opened from that thread, the profile just
     * closes back to it.
     */
    fun sendEnote(profile: ProfileStatsModel, position: Int) {
        // Opened from a thread, the message button returns to that thread instead of stacking a
        // new one.
        if (openedFromMessage) {
            onBackPressed()
            return
        }
        // Messaging counts as viewing the profile, so it is logged when tracking is on.
        if (trackView) updateViewLog(profile.memberId)
        // Remembers the page so the pager comes back to it when the thread closes.
        selectedPosition = position

        // The thread is filled before the commit, so it has the member's data when it is created.
        val thread = EnotesThreadFrag()
        thread.enoteItem.memberId = profile.memberId.toString()
        thread.enoteItem.username = profile.username
        thread.enoteItem.indexPhoto = profile.indexPhoto
        thread.enoteItem.folder = "inbox"
        thread.enoteItem.statusId = profile.statusId
        thread.enoteItem.regAge = profile.regAge
        thread.regAge = profile.regAge
        thread.onlineStatusId = profile.onlineStatusId
        thread.vKey = profile.vKey
        // The thread gets only this member's entry, not the whole list.
        thread.citizenStatsArray = arrayListOf(profile)

        // Hidden at once rather than waiting for onThreadChanged after the commit.
        _binding?.viewPager?.visibility = View.GONE
        // The back stack entry lets Back and popBackStack remove only the thread, after which
        // onThreadChanged shows the pages again.
        childFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            .replace(R.id.layoutProfileContainer, thread)
            .addToBackStack(FRAG_TAG_ENOTE_THREAD)
            .commit()
    }

    /**
     * The dialog is a child of this fragment, so it calls back into sendFlirt through
     * IFlirtsListener.
     */
    private fun showFlirtsDialog(profile: ProfileStatsModel) {
        if (trackView) updateViewLog(profile.memberId)
        // Kept for sendFlirt, which the dialog calls back without the member id
        flirtMemberId = profile.memberId
        val flirtDialog = SendFlirtFragment()
        // Selection starts at the first flirt.
        flirtDialog.setSelection(0, profile.username, profile.indexPhoto, profile.onlineStatusId, false, "")
        flirtDialog.show(childFragmentManager, FRAG_TAG_FLIRTS_DIALOG)
    }

    /**
     * Posts the chosen emotion to flirtMemberId, the member saved when the dialog opened.
     */
    override fun sendFlirt(flirtEmotion: String, selectedFlirtPosition: Int) {
        val emotionMemberJson = JSONObject()
        emotionMemberJson.put("toMemberId", flirtMemberId)
        emotionMemberJson.put("emotion", flirtEmotion)

        VolleyCache.enableSkip(-1)
        // Only status 1 shows confirmation; any other status is left to the base handler.
        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, "flirts", emotionMemberJson, false, true, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)
                // A reply that arrives after the view is gone shows nothing.
                if (_binding == null) return
                if (status == 1) {
                    Snackbar.make(binding.root, Utilities.getLocalizedString(context, R.string.flirts_sent), Snackbar.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * POST adds the member to favorites, DELETE removes them. At the limit the alert offers to
     * retry with the oldest favorite purged.
     */
    fun updateFavorite(vFaved: Boolean, memberId: Int, username: String, purgeOldest: Boolean) {
        // Adding a favorite counts as a view when tracking is on.
        if (trackView) updateViewLog(memberId)
        // The handler takes the same arguments, so the limit alert can retry the call with the
        // oldest favorite purged.
        updateRelation("users/favorites/$memberId", vFaved, purgeOldest, Globals.LIMIT_REACHED_TYPE.FAVS, username,
            FavoriteLimitResponseHandler(this, vFaved, memberId, username)) {
            // Marks the change for the host and refreshes every page of the member.
            updateFavs = true
            updateMember(memberId) { it.vFaved = vFaved }
        }
    }

    /**
     * POST unlocks one's private photos for the member, DELETE locks them again.
     */
    fun updateKey(vKey: Boolean, memberId: Int, username: String, purgeOldest: Boolean) {
        // Unlocking counts as a view when tracking is on.
        if (trackView) updateViewLog(memberId)
        // The success block gets the server's reply, which is needed for the key message's id.
        updateRelation("users/keys/$memberId", vKey, purgeOldest, Globals.LIMIT_REACHED_TYPE.KEYS, username,
            KeyLimitResponseHandler(this, vKey, memberId, username)) { response ->
            updateUnlocks = true
            updateMember(memberId) { it.vKey = vKey }
            // With a thread open, it follows the new key state and, on unlock, shows the key
            // message at once.
            threadFrag()?.let { thread ->
                thread.vKey = vKey
                if (vKey) {
                    thread.msgSent = true
                    // Append the key message to the open thread
                    try {
                        // Without enoteId in the reply the exception skips the append, and
                        // grantedUnlock is not set.
                        unlockEnoteId = response.getInt("enoteId")
                        grantedUnlock = true
                        // Appends an empty message carrying the key message's id to the open
                        // thread.
                        thread.appendMessage("", 1, "null", JSONObject(), unlockEnoteId, 2, false)
                    } catch (e: JSONException) {
                    }
                }
            }
            // Locking confirms with a snackbar only while the view exists.
            if (!vKey && _binding != null) {
                Snackbar.make(binding.root, String.format(Utilities.getLocalizedString(context, R.string.profile_now_locked_mask), username), Snackbar.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Blocking is not logged as a view, unlike favorites and keys.
     */
    fun updateBlock(vBlocked: Boolean, memberId: Int, username: String, purgeOldest: Boolean) {
        updateRelation("users/blocks/$memberId", vBlocked, purgeOldest, Globals.LIMIT_REACHED_TYPE.BLOCKS, username,
            BlockLimitResponseHandler(this, vBlocked, memberId, username)) {
            updateBlocks = true
            updateMember(memberId) { it.vBlocked = vBlocked }
        }
    }

    /**
     * Shared by favorites, keys and blocks. For example add true and purgeOldest false sends POST
     * users/favorites/42 with {"purgeOldest":false}, while add false sends DELETE with no body.
     */
    private fun updateRelation(url: String, add: Boolean, purgeOldest: Boolean, limitType: Int, username: String,
                               limitHandler: LimitReachedResponseHandler, onSuccess: (JSONObject) -> Unit) {
        VolleyCache.enableSkip(-1)
        // add picks the method; the same url serves both.
        val method = if (add) VolleyRestClient.RequestMethod.POST else VolleyRestClient.RequestMethod.DELETE
        // Only the POST carries the purge flag
        val body = if (add) JSONObject().put("purgeOldest", purgeOldest) else null
        VolleyRestClient.performRestCall(context, method, url, body, false, true, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)
                // A reply after the fragment left is dropped, since the success code and the alert
                // both need it.
                if (!isAdded) return
                // Status 1 runs the caller's update with the reply; FKB shows the limit alert; any
                // other status does nothing here.
                if (status == 1) {
                    onSuccess(jsonObject)
                } else if (status == Globals.MAX_LIMIT_REACHED.FKB) {
                    // Fields missing from the limit reply fall back to the given type and zero
                    // counts.
                    val type = try { jsonObject.getInt("type") } catch (e: JSONException) { limitType }
                    val count = try { jsonObject.getInt("count") } catch (e: JSONException) { 0 }
                    val limit = try { jsonObject.getInt("limit") } catch (e: JSONException) { 0 }
                    val upgrade = try { jsonObject.getInt("upgrade") } catch (e: JSONException) { 0 }
                    // limitHandler gets the alert's choice, e.g. to retry with purgeOldest true.
                    Utilities.displayLimitReachedAlert(context, type, 1, count, limit, upgrade, username, limitHandler)
                }
            }
        })
    }

    /**
     * Applies a change to every page of the member and binds those pages again.
     */
    private fun updateMember(memberId: Int, change: (ProfileStatsModel) -> Unit) {
        // Every entry with the id is changed, so a member listed twice stays the same on both
        // pages.
        citizensStatsArray.forEachIndexed { index, profile ->
            if (profile.memberId == memberId) {
                change(profile)
                // Rebinds only the changed pages, keeping scroll position and the others' views.
                pagerAdapter?.notifyItemChanged(index)
            }
        }
        // The menu may depend on the change, e.g. block is dropped for a blocked member.
        activity?.invalidateOptionsMenu()
    }

    /**
     * Lists the call types by name; the index chosen picks the type.
     */
    private fun displayCallDialog(profile: ProfileStatsModel) {
        val types = arrayOf(Utilities.getLocalizedString(context, R.string.video_call), Utilities.getLocalizedString(context, R.string.voice_call))
        // 0 is the first entry, video; any other index is voice.
        MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            .setTitle(profile.username)
            .setItems(types) { _, which ->
                startCall(if (which == 0) Globals.CallType.VIDEO else Globals.CallType.VOICE)
            }
            .show()
    }

    /**
     * Asks the server whether the member shown can take the call; only an available member is
     * called. With one's own calls off, the member is first asked to turn them on.
     */
    fun startCall(callType: Int) {
        // Calls the member on the current page, not one passed in.
        val profile = currentProfile() ?: return
        // With one's own calls off, the alert offers to turn them on and starts the call only
        // after that succeeds.
        if (auth.talkSetupId == 0) {
            displayDisabledCallsAlert(callType)
            return
        }
        // Asks the server for the member's status before any call is placed.
        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.GET, "talk/" + profile.memberId + "/status", null, true, false, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)
                // Failures and replies after the fragment left are dropped without a message.
                if (status != 1 || !isAdded) return
                try {
                    // Saved to the account settings when the reply has it; otherwise the old value
                    // stays.
                    auth.videoTX = jsonObject.getInt("videoTX")
                } catch (e: JSONException) { }
                // A response without a status counts as available
                val calleeStatus = try { jsonObject.getInt("status") } catch (e: JSONException) { Globals.CalleeStatus.AVAILABLE }
                if (calleeStatus == Globals.CalleeStatus.AVAILABLE) {
                    try {
                        // The call needs the sessionId from the reply; without it the call is not
                        // placed.
                        iProfileFragContainer.callUser(jsonObject.getString("sessionId"), profile.memberId, profile.indexPhoto, profile.username, callType)
                    } catch (e: JSONException) { }
                } else {
                    // Other statuses become a message for that status and the member's name.
                    Utilities.displayAlert(context, Utilities.getCallErrorMessage(context, calleeStatus, profile.username), false)
                }
            }
        })
    }

    /**
     * Offers to turn on one's own calls for the requested type, named in the title.
     */
    private fun displayDisabledCallsAlert(callType: Int) {
        val title = Utilities.getLocalizedString(context, if (callType == Globals.CallType.VIDEO) R.string.video_call else R.string.voice_call)
        val dialog = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            .setMessage(Utilities.getLocalizedString(context, R.string.caller_disabled))
            .setTitle(title)
            .setPositiveButton(Utilities.getLocalizedString(context, R.string.enable)) { _, _ ->
                val setupObject = JSONObject()
                // On success the handler saves the setting and starts the call
                setupObject.put("setupId", 1)
                // The handler gets this fragment and the call type so it can place the call after
                // the setting is saved.
                VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, "talk/setup", setupObject, false, true, DisabledCallsResponseHandler(this, callType))
            }
            .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { _, _ -> }
            .create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Called by the thread or the limit alert; the host shows the upgrade screen.
     */
    override fun openUpgradeFragment() {
        iProfileFragContainer.openUpgradeFragment()
    }

    /**
     * The photo viewer opens on the index photo with the member's discreet flag, so it can be
     * protected there too.
     */
    private fun displayIndexPhoto(profile: ProfileStatsModel) {
        if (trackView) updateViewLog(profile.memberId)
        iProfileFragContainer.displayPhoto(Globals.PhotoType.INDEX, profile.indexPhoto, profile.memberId, 0, true, false,
            ArrayList(), null, previewMode, profile.dsc)
    }

    // endregion

    // region host events

    fun onClosePhoto(photoUpdated: Boolean, profilePhotoChanged: Boolean, filename: String?) {
        // A new profile photo of one's own shows on its pages and is handed back on close
        if (profilePhotoChanged) {
            // Only a change of profile photo is recorded; a plain photo update is not.
            profilePhotoUpdated = true
            if (!filename.isNullOrEmpty()) {
                // The new file name replaces the photo on one's own pages so they show it without
                // a reload.
                updateMember(auth.memberId) { it.indexPhoto = filename }
            }
        }
        // Then the same refresh as after any return to this container.
        onBackStackChanged()
    }

    /**
     * One's own profile was edited from here: its pages show the new data, and the model is handed
     * back on close.
     */
    fun onProfileUpdated(updateProfileModel: UpdateProfileModel) {
        // The model and one's own page index are kept to hand back on close.
        updatedUserProfile = updateProfileModel
        // -1 when one's own profile is not among the pages; updateMember then changes nothing.
        updatedIndex = citizensStatsArray.indexOfFirst { it.memberId == auth.memberId }
        updateMember(auth.memberId) {
            it.username = updateProfileModel.username
            it.indexPhoto = updateProfileModel.indexPhoto
            it.age = updateProfileModel.stats.age
            it.bDay = updateProfileModel.stats.bDay
            it.identAs = updateProfileModel.stats.identAs
            it.city = updateProfileModel.stats.city
            it.area = updateProfileModel.stats.area
            it.flag = updateProfileModel.stats.flag
            it.traveling = updateProfileModel.stats.traveling
        }
        // The title follows a changed username.
        updateTitleOnReturn()
    }

    /**
     * Returning from the video viewer refreshes as after any return.
     */
    fun onCloseVideo(mediaChanged: Boolean) {
        onBackStackChanged()
    }

    /**
     * Passes the sent location to the open thread, if any; without a thread it is dropped.
     */
    fun onSendLocation(locationJson: JSONObject?) {
        locationJson?.let { threadFrag()?.onSendLocation(it) }
    }

    fun giftSent() {
        // After a gift the open thread fetches its messages again so the gift shows.
        threadFrag()?.syncMessages(false)
    }

    /**
     * Read receipts go only to the thread with the sender. Member ids are compared as strings
     * because the thread keeps its id as a string.
     */
    fun updateReadReceipt(payload: JSONObject) {
        val thread = threadFrag() ?: return
        // Missing fields fall back to 0.
        val frMemberId = try { payload.getInt("frMemberId") } catch (e: JSONException) { 0 }
        val lastRR = try { payload.getInt("lastRR") } catch (e: JSONException) { 0 }
        if (thread.enoteItem.memberId == frMemberId.toString()) {
            thread.updateReadReceipt(lastRR)
        }
    }

    /**
     * A message from the member of the open thread is shown in the thread, so no notification is
     * needed for it.
     */
    fun displayEnoteNotification(payload: JSONObject?): Boolean {
        // Returns true when the notification should be shown: always with no thread open.
        val thread = threadFrag() ?: return true
        // Each missing level falls back to an empty object, giving lastFrMemberId 0.
        val data = try { payload?.getJSONObject("payload") ?: JSONObject() } catch (e: JSONException) { JSONObject() }
        val threadData = try { data.getJSONObject("thread") } catch (e: JSONException) { JSONObject() }
        val lastFrMemberId = try { threadData.getInt("lastFrMemberId") } catch (e: JSONException) { 0 }
        // For example lastFrMemberId 42 with the thread of member "42" open: it syncs and returns
        // false, so no notification is shown.
        if (thread.enoteItem.memberId == lastFrMemberId.toString()) {
            thread.syncMessages(false)
            return false
        }
        return true
    }

    // endregion

    // region thread listener

    override fun updateTyping(payload: JSONObject) {
        // Typing signals from the thread's member go to it; others are ignored. A missing "on"
        // counts as stopped.
        val thread = threadFrag() ?: return
        val frMemberId = try { payload.getInt("fr") } catch (e: JSONException) { 0 }
        val on = try { payload.getBoolean("on") } catch (e: JSONException) { false }
        if (thread.enoteItem.memberId == frMemberId.toString()) {
            thread.updateTyping(on)
        }
    }

    /**
     * No message list is kept here, so these thread updates need nothing.
     */
    override fun updateEnoteList(enoteItem: EnoteItem) {}

    override fun updateThread(enoteItem: EnoteItem, msgStatus: Int, displaySnackbar: Boolean) {}

    /**
     * Forwards to the host, replacing the thread's preview flag with this container's previewMode.
     */
    override fun displayPhoto(photoType: Globals.PhotoType, indexFileName: String, memberId: Int, selectedPosition: Int, displayThumbs: Boolean, photoUpdated: Boolean, photoArray: ArrayList<ProfileMediaModel>, mediaReactionModel: MediaReactionModel?, dsc: Boolean) {
        iProfileFragContainer.displayPhoto(photoType, indexFileName, memberId, selectedPosition, displayThumbs, photoUpdated, photoArray, mediaReactionModel, previewMode, dsc)
    }

    // The thread's "view profile" returns to the profile beneath it
    override fun displayProfile(profileArray: ArrayList<ProfileStatsModel>) {
        // The profile is already beneath the thread, so viewing it just closes the thread.
        childFragmentManager.popBackStack()
    }

    /**
     * A non-numeric id becomes 0.
     */
    override fun grantUnlock(withMemberId: String, username: String, purgeOldest: Boolean) {
        updateKey(true, withMemberId.toIntOrNull() ?: 0, username, purgeOldest)
    }

    override fun removedUnlock(withMemberId: String, username: String) {
        // Locking from the thread takes the same path as the lock button, purgeOldest false.
        updateKey(false, withMemberId.toIntOrNull() ?: 0, username, false)
    }

    /**
     * The thread asks for the signed-in member's id and name.
     */
    override fun getMemberId(): Int = auth.memberId

    override fun getUsername(): String = auth.username

    /**
     * These go straight to the host.
     */
    override fun openWallet() = iProfileFragContainer.openWallet()

    override fun openHelp(url: String) = iProfileFragContainer.openHelp(url)

    override fun setTitle(title: String) = iProfileFragContainer.setTitle(title)

    /**
     * The member blocked from the thread is the one on the current page, whose entries are marked
     * blocked.
     */
    override fun userBlocked() {
        updateBlocks = true
        currentProfile()?.let { updateMember(it.memberId) { profile -> profile.vBlocked = true } }
    }

    override fun onCitizenSelected(citizensStatsArray: ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel, position: Int, fragmentName: String, trackView: Boolean, openedFromMessage: Boolean) {
        iProfileFragContainer.onCitizenSelected(citizensStatsArray, selectedCitizen, position, fragmentName, trackView, openedFromMessage)
    }

    override fun updateMenu() {
        activity?.invalidateOptionsMenu()
    }

    override fun reportUser(username: String, memberId: Int, reportedConversation: String, sourceId: Int) {
        iProfileFragContainer.reportUser(username, memberId, reportedConversation, sourceId)
    }

    /**
     * The thread here takes the whole container, not a side pane.
     */
    override fun isDualPane(): Boolean = false

    override fun onMenuItemSelected(id: Int, enoteItem: EnoteItem, folder: String) {
        iProfileFragContainer.onMenuItemSelected(id, enoteItem, folder)
    }

    override fun callUser(sessionId: String, calleeMemberId: Int, indexPhoto: String, calleeUsername: String, callType: Int) {
        iProfileFragContainer.callUser(sessionId, calleeMemberId, indexPhoto, calleeUsername, callType)
    }

    override fun displaySendLocationFragment(withMemberId: String) {
        iProfileFragContainer.displaySendLocationFragment(withMemberId)
    }

    override fun openSendGift(profileStats: ProfileStatsModel) {
        iProfileFragContainer.openSendGift(profileStats)
    }

    /**
     * Group chat is not offered from a profile, so the click does nothing here.
     */
    override fun joinGroupChatClicked() {}

    override fun displayBlocks() {
        iProfileFragContainer.displayBlocks()
    }

    // endregion

    /**
     * One page a member: photo, name, age, place, distance and the actions on the member.
     */
    inner class ProfilePagerAdapter : RecyclerView.Adapter<ProfilePagerAdapter.PageHolder>() {

        /**
         * Holds the page's view binding; the adapter reads the data from citizensStatsArray at
         * bind time.
         */
        inner class PageHolder(val page: FragmentProfileViewBinding) : RecyclerView.ViewHolder(page.root)

        /**
         * Counts the entries in citizensStatsArray as read at the moment of the call.
         */
        override fun getItemCount(): Int = citizensStatsArray.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder =
            PageHolder(FragmentProfileViewBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        /**
         * Binds the page fully on every call, clearing listeners and views from an earlier member,
         * so recycled pages do not keep old data.
         */
        override fun onBindViewHolder(holder: PageHolder, position: Int) {
            val page = holder.page
            val profile = citizensStatsArray[position]
            // One's own page gets the edit button and no actions.
            val own = profile.memberId == auth.memberId
            // Acting on a member needs a login, and is never offered on one's own profile, in a
            // preview or on an inactive member
            val actions = !previewMode && !own && auth.jwt.isNotEmpty() && profile.statusId == 1 && !profile.vBlocked

            // An empty photo passes a null URL, so no request is made.
            page.ivProfilePic?.setImageUrl(if (profile.indexPhoto.isEmpty()) null else Utilities.getIndexThumb(profile.indexPhoto),
                BiggerCitySingleton.getInstance(context).imageLoader)
            page.ivProfilePic?.setOnClickListener { displayIndexPhoto(profile) }

            // For example age 34 and an identAs value give the age text and that value joined by "
            // ◦ "; missing parts are left out.
            val ageIdent = ArrayList<String>()
            if (profile.age > 0) ageIdent.add(String.format(Utilities.getLocalizedString(context, R.string.age_mask), profile.age.toString()))
            if (profile.identAs.isNotEmpty()) ageIdent.add(profile.identAs)
            page.tvAgeIdent?.text = ageIdent.joinToString(" ◦ ")
            // Empty parts are skipped, so city "Lyon", no area and flag "FR" give "Lyon, FR".
            page.tvLocation?.text = listOf(profile.city, profile.area, profile.flag).filter { it.isNotEmpty() }.joinToString(", ")
            // units 0 and 1 use the imperial mask, any other value the SI one
            val units = Utilities.getUnits(auth.units, context)
            val distanceMask = if (units != 0 && units != 1) R.string.distance_mask_si else R.string.distance_mask_en
            // Blank on one's own page and for a zero or negative distance; otherwise one decimal,
            // e.g. 3.456 shows as 3.5.
            page.tvDistance?.text = if (own || profile.distance <= 0.0) "" else
                String.format(Utilities.getLocalizedString(context, distanceMask), String.format("%.1f", profile.distance))
            page.ivTraveling?.visibility = visibleIf(profile.traveling)
            page.cardBirthday?.visibility = visibleIf(profile.bDay)
            page.layoutSeen?.visibility = visibleIf(profile.onlineStatusId == Globals.STATUS_ONLINE)
            page.tvSeen?.text = Utilities.getLocalizedString(context, R.string.online)
            page.tvInactive?.visibility = visibleIf(profile.statusId != 1)
            page.ivBlocked?.visibility = visibleIf(profile.vBlocked && !previewMode)
            // Tapping the blocked icon unblocks at once, with no confirmation.
            page.ivBlocked?.setOnClickListener { updateBlock(false, profile.memberId, profile.username, false) }

            // Preview hides the whole button row.
            page.layoutProfileButtons?.visibility = visibleIf(!previewMode)
            page.ivEditProfile?.visibility = visibleIf(own && !previewMode)
            page.ivEditProfile?.setOnClickListener { iProfileFragContainer.openEditProfile(false, false) }
            // With an empty jwt the login button shows, and login is opened for this member.
            page.ivLogin?.visibility = visibleIf(!previewMode && auth.jwt.isEmpty())
            page.ivLogin?.setOnClickListener { iProfileFragContainer.openLogin(profile.memberId) }

            page.ivEnote?.visibility = visibleIf(actions)
            // The position is read when tapped, so a page moved since binding still reports its
            // current index.
            page.ivEnote?.setOnClickListener { sendEnote(profile, holder.bindingAdapterPosition) }
            page.ivFlirt?.visibility = visibleIf(actions && profile.flirts)
            page.ivFlirt?.setOnClickListener { showFlirtsDialog(profile) }
            page.ivGift?.visibility = visibleIf(actions && profile.gifts)
            page.ivGift?.setOnClickListener { iProfileFragContainer.openSendGift(profile) }
            // Calling needs the member to accept calls and the account to have talk enabled.
            page.ivCall?.visibility = visibleIf(actions && profile.talk && auth.talkEnabled)
            page.ivCall?.setOnClickListener { displayCallDialog(profile) }

            page.flipperFavs?.visibility = visibleIf(actions)
            // The flipper shows child 1 while the member is a favorite and 0 otherwise.
            page.flipperFavs?.displayedChild = if (profile.vFaved) 1 else 0
            page.ivFavsAdd?.setOnClickListener { updateFavorite(true, profile.memberId, profile.username, false) }
            page.ivFavsDel?.setOnClickListener { updateFavorite(false, profile.memberId, profile.username, false) }
            page.flipperLock?.visibility = visibleIf(actions)
            // Same scheme for the key: child 1 while unlocked.
            page.flipperLock?.displayedChild = if (profile.vKey) 1 else 0
            // Unlocking asks first; locking again does not.
            page.ivLock?.setOnClickListener { confirmUnlock(profile) }
            page.ivUnlock?.setOnClickListener { updateKey(false, profile.memberId, profile.username, false) }

            // Without cached details the spinner shows and a request starts; its reply rebinds the
            // page.
            val details = profileDetails[profile.memberId]
            page.pbLoadingDetails?.visibility = visibleIf(details == null)
            if (details == null) loadProfile(profile.memberId) else bindDetails(page, profile, details)
            // Set by any bind, so a full rebind in onBackStackChanged happens only before the
            // first page was bound or after resetDescLoaded.
            descLoaded = true
        }
    }

    /**
     * Loads the member's profile once: the stats as the grid lists give them, which fill a member
     * known only by id, and the details of the page. A member the server does not give is shown
     * as inactive.
     */
    private fun loadProfile(memberId: Int) {
        // For example, when two pages of the same member bind, only the first sends a request.
        if (!loadingDetails.add(memberId)) return
        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.GET, "users/$memberId/profile", null, false, true, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)
                // Removed before the isAdded check, so the id can be requested again even if the
                // reply came late.
                loadingDetails.remove(memberId)
                if (!isAdded) return
                val details = ProfileDetailsModel()
                // On failure the empty details are still cached, so the page stops loading and is
                // not asked for again until resetDescLoaded.
                if (status == 1) {
                    details.storeData(try { jsonObject.getJSONObject("details") } catch (e: JSONException) { JSONObject() })
                }
                profileDetails[memberId] = details
                // Success fills the stats from the reply; failure sets statusId 0, which marks the
                // page inactive and hides its actions. Rebinding then shows the details.
                updateMember(memberId) { if (status == 1) it.storeData(jsonObject) else it.statusId = 0 }
                // A reply for the member on screen reapplies the title, menu and discreet flag
                // from the new stats.
                if (currentProfile()?.memberId == memberId) onProfileSelected()
            }
        })
    }

    /**
     * The member's details on the page: intro, about, traits, goals, social links, travel plans,
     * photos and videos.
     */
    private fun bindDetails(page: FragmentProfileViewBinding, profile: ProfileStatsModel, details: ProfileDetailsModel) {
        // HTML is stripped from the headline and description before they are shown.
        val headline = Utilities.stripHtml(details.headline)
        val desc = Utilities.stripHtml(details.desc)
        // Without a headline the generic about-me heading is used.
        page.tvHeader?.text = headline.ifEmpty { Utilities.getLocalizedString(context, R.string.about_me) }
        page.tvAboutMe?.text = desc
        page.layoutDescription?.visibility = visibleIf(desc.isNotEmpty())

        // About: height and weight in the member's units, then the options set
        val about = ArrayList<String>()
        val units = Utilities.getUnits(auth.units, context)
        // Height is stored in inches: units 0 or 1 show feet and inches, any other value
        // centimetres.
        if (details.heightIn > 0) about.add(if (units == 0 || units == 1) Utilities.getHeightFtIn(details.heightIn) else
            String.format(Utilities.getLocalizedString(context, R.string.height_mask_si), Utilities.getHeightCm(details.heightIn)))
        // Weight is stored in pounds: units 0 shows pounds, 2 kilograms, any other value stones.
        if (details.weightLbs > 0) about.add(when (units) {
            0 -> String.format(Utilities.getLocalizedString(context, R.string.weight_mask_en), details.weightLbs.toInt())
            2 -> String.format(Utilities.getLocalizedString(context, R.string.weight_mask_si), Utilities.getWeightKg(details.weightLbs))
            else -> Utilities.getWeightStones(context, details.weightLbs)
        })
        // Each option id above zero adds its text; zero or less means unset and adds nothing.
        listOf(details.build, details.ethnicity, details.eyes, details.hair, details.facialHair, details.bodyHair,
            details.smoking, details.drinking, details.role, profile.status).filter { it > 0 }
            .forEach { about.add(Utilities.getProfileItemsString(context, it.toString(), true)) }
        if (profile.langs.isNotEmpty()) about.add(Utilities.getProfileItemsString(context, profile.langs, true))
        // The list is cleared before filling so a rebind does not repeat lines.
        page.layoutExtended?.removeAllViews()
        about.forEach { item -> page.layoutExtended?.addView(TextView(context).also { it.text = item }) }
        page.layoutExtended?.visibility = visibleIf(about.isNotEmpty())

        // Each chip group and its title hide when there is nothing to show.
        fillChips(page.chipGroupPersonality, page.tvPersonalityTitle, R.string.personality, itemLabels(details.personality))
        fillChips(page.chipGroupInterests, page.tvInterestsTitle, R.string.interests, itemLabels(details.interests))
        // Goals: opted out (2) shows the card, set goals (1) what the member looks for
        val goals = details.gStatusId == 1
        page.cardOptOut?.visibility = visibleIf(details.gStatusId == 2)
        page.tvOptOut?.text = Utilities.getLocalizedString(context, R.string.opt_out_info)
        fillChips(page.chipGroupLookFor, page.tvGoalsTitle, R.string.looking_for, if (goals) itemLabels(details.gSeeking) else listOf())
        val interestedIn = ArrayList(itemLabels(details.gComTags))
        // The age range is added only when it differs from 18 to 99, e.g. 25 and 40 adds a chip,
        // 18 and 99 adds none.
        if (details.gAgeMin != 18 || details.gAgeMax != 99) interestedIn.add(String.format(Utilities.getLocalizedString(context, R.string.age_range_mask), details.gAgeMin, details.gAgeMax))
        interestedIn.addAll(itemLabels(details.gBuilds))
        fillChips(page.chipGroupInterestedIn, page.tvInterestedInTitle, R.string.interested_in, if (goals) interestedIn else listOf())
        // The contacts value is turned into a string so it can be split into ids like the others.
        fillChips(page.chipGroupContacts, page.tvContactsTitle, R.string.prefer_contacts, if (goals) itemLabels(details.gContacts.toString()) else listOf())
        // One chip per social link in list order, so chip index matches link index below.
        fillChips(page.chipGroupSocial, page.tvSocialTitle, R.string.social, details.social.map { it.name })
        // A link opens in an external app only when its url is set; empty or the text "null"
        // leaves the chip without a click.
        details.social.forEachIndexed { index, link ->
            if (link.url.isNotEmpty() && link.url != "null") {
                page.chipGroupSocial?.getChildAt(index)?.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link.url))) }
            }
        }

        page.tvTravel?.text = Utilities.getLocalizedString(context, R.string.travel_plans)
        page.tvTravel?.visibility = visibleIf(details.travel.isNotEmpty())
        page.recyclerTravel?.visibility = visibleIf(details.travel.isNotEmpty())
        // The travel list is set up on every bind, with a new adapter for the current member.
        page.recyclerTravel?.layoutManager = LinearLayoutManager(context)
        page.recyclerTravel?.adapter = TravelListAdapter(context, details.travel, object : TravelListAdapter.TravelPlanListener {
            // Events open through the host, and the false passed to the adapter goes with a delete
            // handler that does nothing here.
            override fun viewEvent(eventId: Int, eventName: String, eventPhoto: String) = iProfileFragContainer.viewEvent(eventId, eventName, eventPhoto)
            override fun onDeletePlan(travelPlanModel: TravelPlanModel, position: Int) {}
        }, false)

        // A thumbnail opens the member's photos or videos in the app's viewers
        fillMedia(page.layoutPhotos, page.tvPhotosTitle, R.string.photos, details.photos, details.photosCount, true) { position ->
            if (trackView) updateViewLog(profile.memberId)
            iProfileFragContainer.displayPhoto(Globals.PhotoType.PROFILE, "", profile.memberId, position, true, false, ArrayList(), null, previewMode, profile.dsc)
        }
        // A video opens by the tapped item's file name and the container's eventModuleId.
        fillMedia(page.layoutVideos, page.tvVideosTitle, R.string.videos, details.videos, details.videosCount, false) { position ->
            iProfileFragContainer.displayVideo(details.videos[position].filename, profile.memberId, true, eventModuleId, MediaReactionModel(), position, false, previewMode, profile.dsc)
        }
    }

    // Profile option ids ("a|b"); "0" and "-1" are none
    private fun itemLabels(items: String): List<String> =
        items.split("|").filter { it.isNotEmpty() && it != "0" && it != "-1" }.map { Utilities.getProfileItemsString(context, it, true) }

    /**
     * Clears and refills the group, then hides the group and title together when there are no
     * labels.
     */
    private fun fillChips(group: ChipGroup?, title: TextView?, titleRes: Int, labels: List<String>) {
        group?.removeAllViews()
        // Each chip gets the action chip style from the resource style before its label is set.
        labels.forEach { label -> group?.addView(Chip(context).also { it.setChipDrawable(ChipDrawable.createFromAttributes(context, null, 0, R.style.BcpiChipAction)); it.text = label }) }
        title?.text = Utilities.getLocalizedString(context, titleRes)
        group?.visibility = visibleIf(labels.isNotEmpty())
        title?.visibility = visibleIf(labels.isNotEmpty())
    }

    /**
     * Shows a horizontal thumbnail row under the title; open is called with the tapped position.
     */
    private fun fillMedia(layout: ConstraintLayout?, title: TextView?, titleRes: Int, media: ArrayList<ProfileMediaModel>, count: Int, photos: Boolean, open: (Int) -> Unit) {
        layout?.visibility = visibleIf(media.isNotEmpty())
        // The title shows the total count, which can be larger than the thumbnails given, e.g.
        // "Photos (12)".
        title?.text = Utilities.getLocalizedString(context, titleRes) + " ($count)"
        // An empty list leaves the section hidden without creating the row.
        if (layout == null || title == null || media.isEmpty()) return
        // The row is found by its tag, the title resource, so a rebind reuses it instead of adding
        // another.
        val thumbs = layout.findViewWithTag(titleRes) ?: RecyclerView(context).also {
            it.tag = titleRes
            it.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // A width of 0 with start and end constrained to the parent stretches the row across
            // the layout.
            val params = ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.topToBottom = title.id
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            layout.addView(it, params)
        }
        // A new adapter per bind shows the current member's media.
        thumbs.adapter = ThumbnailAdapter(context, media, object : ThumbnailAdapter.ThumbnailListener {
            override fun displayPhoto(position: Int) = open(position)
        }, photos, Globals.PhotoType.PROFILE)
    }

    /**
     * Hidden views use GONE so they take no space on the page.
     */
    private fun visibleIf(visible: Boolean): Int = if (visible) View.VISIBLE else View.GONE

    /**
     * Unlocking asks for confirmation with the member's name; on yes updateKey runs with
     * purgeOldest false.
     */
    private fun confirmUnlock(profile: ProfileStatsModel) {
        val dialog = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            .setTitle(Utilities.getLocalizedString(context, R.string.unlock_profile_ask))
            .setMessage(String.format(Utilities.getLocalizedString(context, R.string.unlock_profile_mask), profile.username))
            .setPositiveButton(Utilities.getLocalizedString(context, R.string.menu_unlock)) { _, _ ->
                updateKey(true, profile.memberId, profile.username, false)
            }
            .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { _, _ -> }
            .create()
        // Only a button closes the dialog, not a tap outside.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
}
