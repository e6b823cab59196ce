/*
 * Hosts a ViewPager2 of e-note folder pages and passes callbacks between its child list and thread
 * pages and its parent fragment. The parent must implement IEnotesFragListener, and most overrides
 * simply forward to it, returning 0, "" or false when there is no parent. The page on screen is
 * found through viewPagerFragment, and actions such as refreshList, markRead or updateTyping reach
 * that page only when it is an EnotesListFrag. In single-pane mode a TabLayout with custom icon
 * views and unread badges drives the pager. In dual-pane mode no tabs are set up and the pager is
 * handed to the parent instead. The refreshInboxList and displayFirstMessageAfterLoad flags put
 * off work until a later tab switch or list load.
 */
package com.velsavo.BiggerCity.enotes

import android.content.Context
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.EnoteListAdapter
import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.databinding.FragmentEnotesBinding
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals

import java.lang.reflect.Field
import java.util.ArrayList

import org.json.JSONObject

/**
 * Implements both child listener interfaces, so the list and thread pages can call back into this
 * fragment, which then forwards to its own parent.
 */
class EnotesFrag : BaseFragment(), EnotesListFrag.IEnoteFragListener,
		EnotesThreadFrag.IEnoteThreadFragListener
{
	companion object
	{
		private val LOG_TAG = "EnotesFrag"
	}

	private var _binding: FragmentEnotesBinding? = null
	// This property is only valid between onCreateView and onDestroyView.
	private val binding get() = _binding!!
	
	// Created in onCreateView and null before then; viewPagerFragment uses its item ids to find
	// the page on screen.
	private var tabsPagerAdapter: TabsPagerAdapter? = null
	// Built in onAttach and shared with the pager adapter; its newEnotes count decides the tab
	// titles and badges.
	lateinit var auth: Authentication
	var iEnotesFragListener: IEnotesFragListener? = null
	// Set when a thread is opened while the unread tab (position 1) is shown; setCurrentItem
	// clears it and refreshes the inbox list on the next switch to position 0.
	private var refreshInboxList = false
	// Set by displayMessageAfterLoad and cleared by onThreadSelected; onAdapterSet checks it to
	// decide whether to open the first conversation by itself.
	private var displayFirstMessageAfterLoad = false
	// Holds the folder name for the tab last chosen through setCurrentItem, and stays "default"
	// until a tab from 0 to 3 is chosen.
	private var displayedFolder = "default"
	
	// Indexed by tab position: 0 inbox, 1 unread, 2 saved, 3 trash; its size bounds the
	// custom-view loop in onCreateView and the loop in selectTab.
	val icons = intArrayOf(
		R.drawable.ic_tabs_inbox,
		R.drawable.ic_tabs_unread,
		R.drawable.ic_tabs_saved,
		R.drawable.ic_tabs_trash
	)
	
	// Assigned in onAttach; the getContext override returns this field.
	lateinit var ctx: Context
	
	// Contract the parent fragment must meet; many methods mirror the child listener methods so
	// calls can be passed straight up.
	interface IEnotesFragListener
	{
		fun getContext(): Context
		fun displayBlocks()
		fun pageChanged(position: Int)
		fun viewPagerInitialized(viewPager: ViewPager2)
		fun onListResume(displayFab: Boolean)
		fun playRefresh()
		fun updateDeleteFab(show: Boolean)
		fun onThreadSelected(
			enoteItem: EnoteItem,
			position: Int,
			citizensStatsArray: ArrayList<ProfileStatsModel>
		): Boolean
		fun updateFolders()
		fun updateEnoteThread(currentFolder: String, moveToFolder: String, withMemberId: String)
		fun viewProfile(citizenProfile: ProfileStatsModel)
		fun isDualPane(): Boolean
		fun setTitle(title: String)
		fun onCitizenSelected(
			citizensStatsArray: ArrayList<ProfileStatsModel>,
			selectedCitizen: CitizensThumbsModel,
			position: Int,
			fragmentName: String,
			trackView: Boolean,
			openedFromMessage: Boolean
		)
		fun displayPhoto(
			photoType: Globals.PhotoType,
			indexFileName: String,
			memberId: Int,
			selectedPosition: Int,
			displayThumbs: Boolean,
			photoUpdated: Boolean,
			photoArray: ArrayList<ProfileMediaModel>,
			mediaReactionModel: MediaReactionModel?,
			dsc: Boolean
		)
		fun updateEnoteList(enoteItem: EnoteItem)
		fun openHelp(url: String)
		fun onMenuItemSelected(id: Int, enoteItem: EnoteItem, folder: String)
		fun updateMenu()
		fun updateThread(enoteItem: EnoteItem, msgStatus: Int, displaySnackbar: Boolean)
		fun openUpgradeFragment()
		fun displayProfile(profileArray: ArrayList<ProfileStatsModel>)
		fun getMemberId(): Int
		fun updateTyping(payload: JSONObject)
		fun removedUnlock(withMemberId: String, username: String)
		fun grantUnlock(withMemberId: String, username: String, purgeOldest: Boolean)
		fun reportUser(
			username: String,
			memberId: Int,
			reportedConversation: String,
			sourceId: Int
		)
		fun callUser(
			sessionId: String,
			calleeMemberId: Int,
			indexPhoto: String,
			calleeUsername: String,
			callType: Int
		)
		fun fabIsShown(): Boolean
		fun updateFab(visible: Boolean)
		fun openWallet()
		fun openSendGift(profileStats: ProfileStatsModel)
		fun getUsername(): String
		fun displaySendLocationFragment(withMemberId: String)
	}
	
	override fun onAttach(context: Context) {
		super.onAttach(context)
		ctx = context
		auth = Authentication(ctx)
		try
		{
			// Casting to the nullable type turns a missing parent into a null listener, while a
			// parent of the wrong type throws and is rethrown with a clearer message.
			iEnotesFragListener = parentFragment as IEnotesFragListener?
		}
		catch (e: ClassCastException)
		{
			throw ClassCastException(parentFragment.toString() + " must implement EnotesFragListener!")
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		_binding = FragmentEnotesBinding.inflate(inflater, container, false)
		val root: View = binding.root
		
		// Every page change, whether from a swipe or a tab tap, is reported to the parent with its
		// position.
		binding.viewPager.registerOnPageChangeCallback(pageChangeCallback)

		tabsPagerAdapter = TabsPagerAdapter(this)
		tabsPagerAdapter!!.auth = auth
		binding.viewPager.adapter = tabsPagerAdapter
		// Keeps two pages on each side of the current one alive; on tab 0, pages 1 and 2 stay
		// created while page 3 can be dropped.
		binding.viewPager.offscreenPageLimit = 2
		ViewCompat.setNestedScrollingEnabled(binding.viewPager, false)

		//dual pane mode, no tabs
		if (iEnotesFragListener?.isDualPane() == true)
		{
			iEnotesFragListener?.viewPagerInitialized(binding.viewPager)

			iEnotesFragListener?.viewPagerInitialized(binding.viewPager)
		}
		else
		{
			// set tabs
			binding.tabLayout?.clipChildren = false
			// attach() creates one tab per adapter page, so it must run before the loop below,
			// which reaches tabs through getTabAt. Titles default to "0"; with newEnotes = 3, the
			// inbox and unread tabs read "3" and the saved and trash tabs read "0".
			TabLayoutMediator(
				binding.tabLayout!!,
				binding.viewPager
			) { tab: TabLayout.Tab, position: Int ->
				tab.text = "0"
				when (position)
				{
					0, 1 -> {
						if (auth.newEnotes > 0)
							tab.text = auth.newEnotes.toString()
					}
					else -> {}
				}
			}.attach()

			// Gives each tab a custom icon view; the badge can appear only on positions 0 and 1,
			// and only while newEnotes is positive. The ?. chain skips any position that has no
			// tab.
			for (i in icons.indices)
			{
				val view: RelativeLayout = inflater
					.inflate(R.layout.tab_enote, container, false) as RelativeLayout
				val ivIcon = view.findViewById<ImageView>(R.id.ivIcon)
				ivIcon.setImageResource(icons[i])
				val ivBadge = view.findViewById<ImageView>(R.id.ivBadge)
				when
				{
					i > 1 -> ivBadge.visibility = View.GONE
					auth.newEnotes > 0 -> ivBadge.visibility = View.VISIBLE
					else -> ivBadge.visibility = View.GONE
				}

				//set the tab icon
				binding.tabLayout?.getTabAt(i)?.customView = view
			}

			// Tints the inbox icon as selected at startup, to match the pager's first page.
			selectTab(0)

			// set listener for tabs
			binding.tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener
			{
				// Recolours the icons first, then moves the pager and records the folder.
				override fun onTabSelected(tab: TabLayout.Tab) {
					selectTab(tab.position)
					setCurrentItem(tab.position)
				}
				
				override fun onTabUnselected(tab: TabLayout.Tab) {}
				
				// Tapping the tab already selected lets a list page react through tabReselected;
				// thread pages ignore it.
				override fun onTabReselected(tab: TabLayout.Tab) {
					val fragment = viewPagerFragment
					if (fragment is EnotesListFrag)
						fragment.tabReselected()
				}
			})
		}

		//modify the internal recyclerview: raise its touch slop fivefold
		val viewPagerId: Field = ViewPager2::class.java.getDeclaredField("mRecyclerView")
		// Reads the RecyclerView held in ViewPager2's private field, then that view's private
		// mTouchSlop. A slop of 8 px becomes 40 px, so a drag must go farther before a swipe
		// starts. Each view creation inflates a fresh pager with the default slop, so the change
		// does not add up across recreations.
		viewPagerId.isAccessible = true
		val viewPagerObj = viewPagerId.get(binding.viewPager) as RecyclerView
		
		val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
		touchSlopField.isAccessible = true
		val touchSlop = touchSlopField[viewPagerObj] as Int
		touchSlopField[viewPagerObj] = (touchSlop * 5)

		return root
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// After this, binding throws; getCurrentItem and viewPagerFragment check _binding first so
		// they can still be called.
		_binding = null
	}
	
	override fun getContext(): Context {
		return ctx
	}

	// Sets each tab's icon, then tints the icon inside its custom view. SRC_IN swaps the icon's
	// colour for the tint but keeps its alpha. Context.getColor exists only from API 23, so older
	// devices use Resources.getColor.
	fun selectTab(index: Int) {
		for (i in icons.indices)
		{
			binding.tabLayout?.getTabAt(i)?.setIcon(icons[i])
			val ll = binding.tabLayout?.getTabAt(i)?.customView as RelativeLayout?
			val ivIcon = ll?.findViewById<ImageView>(R.id.ivIcon)

			// highlight the selected icon
			if (i == index)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					ivIcon?.setColorFilter(context.getColor(R.color.colorTabSelected), PorterDuff.Mode.SRC_IN)
				else
					ivIcon?.setColorFilter(
						context.resources.getColor(R.color.colorTabSelected), PorterDuff.Mode.SRC_IN
					)
			}
			else
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					ivIcon?.setColorFilter(context.getColor(R.color.colorTabUnselected), PorterDuff.Mode.SRC_IN)
				else
					ivIcon?.setColorFilter(
						context.resources.getColor(R.color.colorTabUnselected), PorterDuff.Mode.SRC_IN
					)
			}
		}
	}

	// Records the folder and moves the pager before looking up the page, so the lookup finds the
	// inbox page. The pending refresh flag is cleared even when that page is not a list.
	fun setCurrentItem(position: Int) {
		setDisplayedFolder(position)
		
		binding.viewPager.currentItem = position
		if (position == 0)
		{
			// if the inbox needs to be refreshed
			if (refreshInboxList)
			{
				refreshInboxList = false
				val fragment = viewPagerFragment
				if (fragment is EnotesListFrag)
				{
					fragment.refreshList()
				}
			}
		}
	}

	fun getCurrentItem(): Int {
		// Returns position 0 once the view has been destroyed.
		return if (_binding != null) binding.viewPager.currentItem else 0
	}

	// shows or hides the unread badge on the inbox and unread tabs
	fun setTabTitles() {
		try
		{
			// Covers only the inbox and unread tabs. A badge shows when there are new e-notes and
			// notifications are on. The NullPointerException thrown by binding after onDestroyView
			// is swallowed, so the call then does nothing.
			for (i in 0..1)
			{
				val ll = binding.tabLayout?.getTabAt(i)?.customView as RelativeLayout?
				val ivBadge = ll?.findViewById<ImageView>(R.id.ivBadge)
				when {
					i > 1 -> ivBadge?.visibility = View.GONE

					auth.newEnotes > 0 && auth.enoteNotificationEnabled ->
						ivBadge?.visibility = View.VISIBLE

					else -> ivBadge?.visibility = View.GONE
				}
				binding.tabLayout?.getTabAt(i)?.customView = ll
			}
		}
		catch (e: NullPointerException)
		{
		}
	}

	// Clears any pending auto-open of the first message. Opening a thread from the unread tab
	// marks the inbox for a refresh. Returns the parent's answer, or false when there is no
	// parent.
	override fun onThreadSelected(
		enoteItem: EnoteItem,
		position: Int,
		citizensStatsArray: ArrayList<ProfileStatsModel>
	): Boolean {
		displayFirstMessageAfterLoad = false
		if (binding.viewPager.currentItem == 1)
			refreshInboxList = true
		return iEnotesFragListener?.onThreadSelected(enoteItem, position, citizensStatsArray) == true
	}
	
	override fun getMemberId(): Int {
		return iEnotesFragListener?.getMemberId() ?: 0
	}

	override fun updateFolders() {
		iEnotesFragListener?.updateFolders()
	}

	override fun updateEnoteThread(currentFolder: String, moveToFolder: String, withMemberId: String) {
		iEnotesFragListener?.updateEnoteThread(currentFolder, moveToFolder, withMemberId)
	}
	
	override fun viewProfile(citizenProfile: ProfileStatsModel) {
		iEnotesFragListener?.viewProfile(citizenProfile)
	}
	
	override fun joinGroupChatClicked() {

	}
	
	override fun userBlocked() {

	}

	override fun onMenuItemSelected(
		id: Int,
		enoteItem: EnoteItem,
		folder: String
	) {
		iEnotesFragListener?.onMenuItemSelected(id, enoteItem, folder)
	}

	override fun updateMenu() {
		iEnotesFragListener?.updateMenu()
	}
	
	override fun displayProfile(profileArray: ArrayList<ProfileStatsModel>) {
		iEnotesFragListener?.displayProfile(profileArray)
	}

	override fun displayBlocks() {
		iEnotesFragListener?.displayBlocks()
	}

	override fun onCitizenSelected(
		citizensStatsArray: ArrayList<ProfileStatsModel>,
		selectedCitizen: CitizensThumbsModel,
		position: Int,
		fragmentName: String,
		trackView: Boolean,
		openedFromMessage: Boolean
	) {
		iEnotesFragListener?.onCitizenSelected(
			citizensStatsArray,
			selectedCitizen,
			position,
			fragmentName,
			trackView,
			openedFromMessage
		)
	}

	override fun removedUnlock(withMemberId: String, username: String) {
		iEnotesFragListener?.removedUnlock(withMemberId, username)
	}

	override fun grantUnlock(withMemberId: String, username: String, purgeOldest: Boolean) {
		iEnotesFragListener?.grantUnlock(withMemberId, username, purgeOldest)
	}

	override fun displaySendLocationFragment(withMemberId: String) {
		iEnotesFragListener?.displaySendLocationFragment(withMemberId)
	}

	// Returns an empty string when the page on screen is not a list page.
	override fun getFolder(): String {
		val fragment = viewPagerFragment
		if (fragment is EnotesListFrag)
			return fragment.getFragFolder()
		return ""
	}
	
	// Looks up the child fragment tagged "f" followed by the adapter's item id for the current
	// position, and returns null before the view exists or after it is destroyed.
	val viewPagerFragment: Fragment?
		get() {
			if (_binding != null)
				tabsPagerAdapter?.let {
					return childFragmentManager.findFragmentByTag(
						"f" + it.getItemId(getCurrentItem())
					)
				}
			return null
		}
	
	override fun playRefresh() {
		iEnotesFragListener?.playRefresh()
	}
 	
	override fun updateDeleteFab(show: Boolean) {
		iEnotesFragListener?.updateDeleteFab(show)
	}
	
	fun getAdapter(): EnoteListAdapter? {
		val fragment = viewPagerFragment
		if (fragment is EnotesListFrag)
			return fragment.adapter
		return null
	}
	
	override fun onListResume(displayFab: Boolean) {
		iEnotesFragListener?.onListResume(displayFab)
	}
	
	// When the auto-open flag is armed and the loaded list is not empty, opens item 0.
	// onThreadSelected clears the flag, so this fires only once. With 5 items it returns true;
	// with 0 items it returns false and the flag stays armed for the next load.
	override fun onAdapterSet(
		adapter: EnoteListAdapter,
		citizensStatsArray: ArrayList<ProfileStatsModel>
	): Boolean {
		if (displayFirstMessageAfterLoad && adapter.itemCount > 0)
		{
			//load first message
			onThreadSelected(adapter.getItem(0), 0, citizensStatsArray)
			return true
		}
		return false
	}
	
	fun updateTyping(frMemberId: Int, typing: Boolean) {
		val fragment = viewPagerFragment
		if (fragment is EnotesListFrag)
		{
			fragment.updateTyping(frMemberId, typing)
		}
	}
	
	// When no list page is on screen, sets the global REFRESH_ENOTE_LIST flag instead of updating
	// a list.
	fun updateList(enoteItem: EnoteItem) {
		val fragment = viewPagerFragment
		if (fragment is EnotesListFrag)
			fragment.updateList(enoteItem)
		else
			Globals.REFRESH_ENOTE_LIST = true
	}

	fun removeItem(memberId: String) {
		val fragment = viewPagerFragment
		if (fragment is EnotesListFrag)
			fragment.removeItem(memberId)
	}
	
	fun markUnread(memberId: String) {
		val fragment = viewPagerFragment
		if (fragment is EnotesListFrag)
			fragment.markUnread(memberId)
	}
	
	fun markRead(memberId: String) {
		val fragment = viewPagerFragment
		if (fragment is EnotesListFrag)
			fragment.markRead(memberId)
	}

	// Returns a new empty list when the page on screen is not a list page.
	fun getCitizenStatsArray(): ArrayList<ProfileStatsModel> {
		val fragment = viewPagerFragment
		if (fragment is EnotesListFrag)
			return fragment.citizensStatsArray
		return ArrayList()
	}
	
	// Initialised with the object, so it already exists when onCreateView registers it; it only
	// passes the selected position to the parent.
	private val pageChangeCallback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {

		override fun onPageSelected(position: Int) {
			iEnotesFragListener?.pageChanged(position)
		}
	}
	
	override fun updateEnoteList(enoteItem: EnoteItem) {
		iEnotesFragListener?.updateEnoteList(enoteItem)
	}
	
	override fun isDualPane(): Boolean {
		return iEnotesFragListener?.isDualPane() == true
	}
	
	override fun setTitle(title: String) {
		iEnotesFragListener?.setTitle(title)
	}
	
	override fun displayPhoto(
		photoType: Globals.PhotoType,
		indexFileName: String,
		memberId: Int,
		selectedPosition: Int,
		displayThumbs: Boolean,
		photoUpdated: Boolean,
		photoArray: ArrayList<ProfileMediaModel>,
		mediaReactionModel: MediaReactionModel?,
		dsc: Boolean
	) {
		iEnotesFragListener?.displayPhoto(
			photoType, indexFileName, memberId, selectedPosition, displayThumbs,
			photoUpdated, photoArray, mediaReactionModel, dsc
		)
	}
	
	fun refreshList() {
		val fragment = viewPagerFragment
		if (fragment is EnotesListFrag)
			fragment.refreshList()
	}
	
	override fun openHelp(url: String) {
		iEnotesFragListener?.openHelp(url)
	}
	
	override fun updateThread(enoteItem: EnoteItem, msgStatus: Int, displaySnackbar: Boolean) {
		iEnotesFragListener?.updateThread(enoteItem, msgStatus, displaySnackbar)
	}
	
	override fun openUpgradeFragment() {
		iEnotesFragListener?.openUpgradeFragment()
	}
	
	override fun updateTyping(payload: JSONObject) {
		iEnotesFragListener?.updateTyping(payload)
	}
	
 	// Only a thread page on screen is told to resume; list pages ignore it.
 	fun onClosePhoto() {
		val fragment = viewPagerFragment
		if (fragment is EnotesThreadFrag)
			fragment.appResumed()
	}
	
	override fun reportUser(
		username: String,
		memberId: Int,
		reportedConversation: String,
		sourceId: Int
	) {
		iEnotesFragListener?.reportUser(username, memberId, reportedConversation, sourceId)
	}
	
	override fun callUser(
		sessionId: String,
		calleeMemberId: Int,
		indexPhoto: String,
		calleeUsername: String,
		callType: Int
	) {
		iEnotesFragListener?.callUser(
			sessionId,
			calleeMemberId,
			indexPhoto,
			calleeUsername,
			callType
		)
	}
	
	override fun fabIsShown(): Boolean {
		return iEnotesFragListener?.fabIsShown() == true
	}
	
	override fun updateFab(visible: Boolean) {
		iEnotesFragListener?.updateFab(visible)
	}
	
	override fun openWallet() {
		iEnotesFragListener?.openWallet()
	}
	
	override fun openSendGift(profileStats: ProfileStatsModel) {
		iEnotesFragListener?.openSendGift(profileStats)
	}
	
	override fun getUsername(): String {
		return iEnotesFragListener?.getUsername() ?: ""
	}

	// Arms the flag so the next non-empty list load opens its first conversation through
	// onAdapterSet.
	fun displayMessageAfterLoad() {
		displayFirstMessageAfterLoad = true
	}
	
	// Positions outside 0 to 3 leave the previous folder name unchanged.
	private fun setDisplayedFolder(selectedTab: Int) {
		when (selectedTab)
		{
			0 -> displayedFolder = "inbox"
			1 -> displayedFolder = "unread"
			2 -> displayedFolder = "saved"
			3 -> displayedFolder = "trash"
			else -> {}
		}
	}

}
