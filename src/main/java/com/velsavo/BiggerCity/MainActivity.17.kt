package com.velsavo.BiggerCity

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.billing.IUpgradeMembershipFragment
import com.velsavo.BiggerCity.broadcast.IBroadcastFragment
import com.velsavo.BiggerCity.buzz.IBuzzListener
import com.velsavo.BiggerCity.citizens.CitizensFilterDialogFragment
import com.velsavo.BiggerCity.citizens.LoginFragment
import com.velsavo.BiggerCity.coins.IFeatureBidFragment
import com.velsavo.BiggerCity.coins.IPurchaseCoins
import com.velsavo.BiggerCity.coins.ISendGiftFragment
import com.velsavo.BiggerCity.coins.IWalletFragment
import com.velsavo.BiggerCity.databinding.ActivityMainBinding
import com.velsavo.BiggerCity.enotes.EnoteGroupSettingsFragment
import com.velsavo.BiggerCity.enotes.EnoteItem
import com.velsavo.BiggerCity.enotes.EnotesCreateFrag
import com.velsavo.BiggerCity.enotes.EnotesFrag
import com.velsavo.BiggerCity.enotes.EnotesSettingsFragment
import com.velsavo.BiggerCity.enotes.EnotesThreadFrag
import com.velsavo.BiggerCity.enotes.IEnoteGroupSettings
import com.velsavo.BiggerCity.enotes.IEnoteSettingsListener
import com.velsavo.BiggerCity.enotes.ISendLocationListener
import com.velsavo.BiggerCity.eventmodule.EventModuleFragContainer
import com.velsavo.BiggerCity.eventmodule.IEventModuleFragContainer
import com.velsavo.BiggerCity.events.EventsDetailFrag
import com.velsavo.BiggerCity.events.EventsGuestsGridFrag
import com.velsavo.BiggerCity.events.IEventPublishFragment
import com.velsavo.BiggerCity.events.IEventsFragContainer
import com.velsavo.BiggerCity.flirts.IFlirtsListener
import com.velsavo.BiggerCity.icelink.ICallFragment
import com.velsavo.BiggerCity.icelink.ICallHistoryFragment
import com.velsavo.BiggerCity.login.ILoginFragment
import com.velsavo.BiggerCity.navigation.IMainNavigationFragment
import com.velsavo.BiggerCity.navigation.MainNavigationFragment
import com.velsavo.BiggerCity.polls.IPollsFragment
import com.velsavo.BiggerCity.profiles.IProfileFragContainer
import com.velsavo.BiggerCity.profiles.IProfilePhotosFragment
import com.velsavo.BiggerCity.profiles.IReportFragment
import com.velsavo.BiggerCity.profiles.IUpdateProfileFragContainer
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.profiles.UpdateProfileModel
import com.velsavo.BiggerCity.reactions.ILikesFragment
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.search.ISearchFragContainer
import com.velsavo.BiggerCity.settings.ISettingsFragment
import com.velsavo.BiggerCity.sqlite.BcDatabaseHelper
import com.velsavo.BiggerCity.termspolicies.ITermsPoliciesFragContainer
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.NotificationHelper
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.video.IVideoFragContainer
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.json.JSONObject

/**
 * One activity hosts every screen in mainFragHook and answers the callbacks of the fragments and
 * dialogs placed there.
 */
class MainActivity : AppCompatActivity(), ILoginFragment, LoginFragment.ILoginFragListener,
    IProfilePhotosFragment, IVideoFragContainer, ICallFragment, NotificationHelper.INotificationHelper,
    IMainNavigationFragment, IProfileFragContainer, ISendLocationListener, IUpgradeMembershipFragment,
    IReportFragment, IBuzzListener, ReactionView.IReactionListener, EventsDetailFrag.IEventsDetailFragListener,
    EventsGuestsGridFrag.IEventGuestsFragListener, IFlirtsListener, CitizensFilterDialogFragment.ICitizensFilterListener,
    ISearchFragContainer, EnotesThreadFrag.IEnoteThreadFragListener, EnotesCreateFrag.IEnoteCreate, IUpdateProfileFragContainer,
    IEventModuleFragContainer, IEventsFragContainer, ICallHistoryFragment, ISettingsFragment, IHelpFragment,
    IContactSupportFragment, ITermsPoliciesFragContainer, IAboutFragment, IPollsFragment, IWalletFragment,
    ISendGiftFragment, IPurchaseCoins, ILikesFragment, IFeatureBidFragment, IBroadcastFragment, IEnoteSettingsListener,
    IEventPublishFragment, IEnoteGroupSettings
{
    private var _binding: ActivityMainBinding? = null
    private lateinit var auth: Authentication
    private var enotesFrag: EnotesFrag? = null
    private var groupMessageSettingsFrag: EnoteGroupSettingsFragment? = null
    private var newEnoteProfile: ProfileStatsModel? = null
    private var updateProfileModel: UpdateProfileModel? = null

    override fun displayMessageSettings() {
        val fragment = EnotesSettingsFragment()
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        // The fragment is added, not replaced, so the fragment below stays alive. Back pops the
        // "enoteSettings" entry to return to it.
        fragmentTransaction.add(R.id.mainFragHook, fragment).addToBackStack("enoteSettings").commit()
    }

    override fun userLeftChat() {
        val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        // Only the event module container reacts to a user leaving the chat. Any other top
        // fragment ignores the call.
        if (fragment is EventModuleFragContainer) fragment.userLeftChat()
    }

    // Only the top fragment in mainFragHook counts; a container lower in the back stack returns
    // false.
    fun isEventModuleDisplayed(): Boolean {
        return supportFragmentManager.findFragmentById(R.id.mainFragHook) is EventModuleFragContainer
    }

    override fun displayGroupChatSettings(groupId: Int)
    {
        // The dialog is kept in a field so the activity can still reach it after show.
        groupMessageSettingsFrag = EnoteGroupSettingsFragment()
        groupMessageSettingsFrag?.groupId = groupId
        groupMessageSettingsFrag?.show(supportFragmentManager, "EnoteGroupChatSetingsFragment")
    }

    override fun onMenuItemSelected(id: Int, enoteItem: EnoteItem, folder: String)
    {
        var newFolder = folder
        when (id) {
            R.id.menuDelete -> {
                // Deleting from trash is the only permanent delete: it goes to deleteEnote and
                // skips the move request. Any other folder moves the thread to trash.
                if (folder.contentEquals("trash"))
                {
                    deleteEnote(enoteItem)
                    return
                }
                newFolder = "trash"
                if (enoteItem.memberId.isNotEmpty()) {
                    val dbHandler =
                        BcDatabaseHelper(this,
                            CoroutineScope(Dispatchers.Main))
                    // The cached page for this conversation is dropped before the server confirms
                    // the move, so a failed move still clears it. The isNotEmpty guard keeps toInt
                    // from throwing on an empty member id.
                    dbHandler.deleteCachedPage(memberId, enoteItem.memberId.toInt())
                }
            }
            R.id.menuInbox -> {
                newFolder = "inbox"
            }
            R.id.menuRead -> {
                // Read and unread only change the thread status (1 read, 0 unread) and return
                // early, so no folder move is posted.
                updateThread(enoteItem,1, true)
                return
            }
            R.id.menuReport -> {
                reportUser(enoteItem.username, enoteItem.memberId.toInt(), "", 1)
            }
            R.id.menuSaved -> {
                newFolder = "saved"
            }
            R.id.menuUnread -> {
                updateThread(enoteItem, 0, true)
                return
            }
            else -> return
        }

        val data = JSONObject()
        data.put("folder", newFolder)
        // The path names the folder the thread is in now, and the body names where it goes.
        // Swapping them would ask the server to move it from the wrong folder.
        val url = "messages/$folder/${enoteItem.memberId}/move"
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(
            this,
            VolleyRestClient.RequestMethod.POST,
            url,
            data,
            isInterrupting = false,
            isCancellable = true,
            object : VolleyResponseHandler() {
                override fun onResponse(status: Int, response: JSONObject, prevResponse: JSONArray, originalParams: JSONObject?) {
                    super.onResponse(status, response, prevResponse, originalParams)

                    // The reply can arrive after the view binding is released. Returning here
                    // keeps the success branch from touching binding.root or fragments after that.
                    if (_binding == null) return

                    when (status) {
                        1 -> {
                            // The options menu is rebuilt because the current thread's folder has
                            // changed.
                            invalidateOptionsMenu()

                            //We requested message movement because we either deleted, moved to inbox, or moved to saved, so the root view was either MainNav or EnotesFrag. In all cases,
                            //we need to remove one of our threads from recycler view and decrement the inbox icon if necessary.
                            val currentFrag = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                            when (id) {
                                R.id.menuInbox -> {
                                    Snackbar.make(binding.root, String.format(Utilities.getLocalizedString(this@MainActivity, R.string.conv_moved_mask), newFolder), Snackbar.LENGTH_SHORT).show()
                                    // Both fragment checks use the fragment that was on top when
                                    // the reply arrived, which may differ from when the menu item
                                    // was chosen.
                                    val isMainNav = currentFrag is MainNavigationFragment
                                    if (isMainNav) (currentFrag as MainNavigationFragment).displayWatermark()

                                    //Decrement inbox count if msg was unread
                                    if (enoteItem.lastMsgStatus == 0) {
                                        // Only a thread whose last message is unread (status 0)
                                        // counts toward newEnotes. Decrementing for a read thread
                                        // would push the badge below the real count.
                                        auth.newEnotes -= 1

                                        if (isMainNav) (currentFrag as MainNavigationFragment).setTabTitles()
                                        else getEnotesFrag()?.setTabTitles()
                                    }

                                    //If we're in MainNav, handle differently than if we're in a EnotesFrag
                                    if (isMainNav) (currentFrag as MainNavigationFragment).updateEnoteFolder(enoteItem, folder, newFolder)
                                    else {
                                        // With no main navigation on top, the thread is removed
                                        // from the enotes list. An open thread view only gets its
                                        // folder title changed.
                                        getEnotesFrag()?.removeItem(enoteItem.memberId)
                                        //If we're in EnotesThreadFrag, switch the folder title to reflect the move
                                        if (currentFrag is EnotesThreadFrag) currentFrag.updateThreadUI(newFolder)
                                    }
                                }
                                R.id.menuDelete -> {
                                    Snackbar.make(binding.root, String.format(Utilities.getLocalizedString(this@MainActivity, R.string.conv_moved_mask), newFolder), Snackbar.LENGTH_SHORT).show()
                                    val isMainNav = currentFrag is MainNavigationFragment
                                    if (isMainNav) (currentFrag as MainNavigationFragment).displayWatermark()

                                    //Decrement inbox count if msg was unread
                                    if (enoteItem.lastMsgStatus == 0) {
                                        auth.newEnotes -= 1
                                        if (isMainNav) (currentFrag as MainNavigationFragment).setTabTitles()
                                        else getEnotesFrag()?.setTabTitles()
                                    }

                                    if (isMainNav) (currentFrag as MainNavigationFragment).updateEnoteFolder(enoteItem, folder, newFolder)
                                    else {
                                        getEnotesFrag()?.removeItem(enoteItem.memberId)
                                        if (currentFrag is EnotesThreadFrag) currentFrag.updateThreadUI(newFolder)
                                    }
                                }
                                R.id.menuSaved -> {
                                    Snackbar.make(binding.root, String.format(Utilities.getLocalizedString(this@MainActivity, R.string.conv_moved_mask), newFolder), Snackbar.LENGTH_SHORT).show()
                                    val isMainNav = currentFrag is MainNavigationFragment
                                    if (isMainNav) (currentFrag as MainNavigationFragment).displayWatermark()

                                    //Decrement inbox count if msg was unread
                                    if (enoteItem.lastMsgStatus == 0) {
                                        auth.newEnotes -= 1
                                        if (isMainNav) (currentFrag as MainNavigationFragment).setTabTitles()
                                        else getEnotesFrag()?.setTabTitles()
                                    }

                                    if (isMainNav) (currentFrag as MainNavigationFragment).updateEnoteFolder(enoteItem, folder, newFolder)
                                    else {
                                        getEnotesFrag()?.removeItem(enoteItem.memberId)
                                        if (currentFrag is EnotesThreadFrag) currentFrag.updateThreadUI(newFolder)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        )
    }

    private fun deleteEnote(enoteItem: EnoteItem)
    {
        val url = "messages/trash/${enoteItem.memberId}"
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(
            this,
            VolleyRestClient.RequestMethod.DELETE,
            url,
            null,
            isInterrupting = false,
            isCancellable = true,
            object : VolleyResponseHandler() {
                override fun onResponse(status: Int, response: JSONObject, prevResponse: JSONArray, originalParams: JSONObject?) {
                    super.onResponse(status, response, prevResponse, originalParams)

                    when (status) {
                        1 -> {
                            invalidateOptionsMenu()
                            val currentFrag = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                            if (currentFrag is MainNavigationFragment)
                            {
                                // Passing "trash" for both folders lets the navigation fragment
                                // drop the thread in place, since it never leaves the trash list.
                                currentFrag.updateEnoteFolder(enoteItem, "trash", "trash")
                            } else {
                                getEnotesFrag()?.removeItem(enoteItem.memberId)
                                // Outside the main navigation the user is on the thread or folder
                                // view of a conversation that no longer exists, so that screen is
                                // popped.
                                supportFragmentManager.popBackStack()
                            }
                        }
                    }
                }
            }
        )
    }

    override fun displayEnoteCreate() {
        val fragment = EnotesCreateFrag()
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        // Added on top with its own back stack entry, so onCreateEnote can pop back to the main
        // navigation in one step.
        fragmentTransaction.add(R.id.mainFragHook, fragment).addToBackStack("enotesCreateFrag").commit()
    }

    override fun onCreateEnote(profile: ProfileStatsModel)
    {
        newEnoteProfile = profile
        // Flag 0 pops everything above the "MainNavigationFragment" entry but keeps that entry.
        // newEnoteProfile holds the chosen profile until the navigation fragment is shown again.
        supportFragmentManager.popBackStackImmediate("MainNavigationFragment", 0)
    }

    override fun updateSearchTitle(title: String) {
        setTitle(title)
        invalidateOptionsMenu()
    }

    override fun onProfileUpdated(updateProfileModel: UpdateProfileModel) {
        // The edited model is kept on the activity because the fragment that produced it is popped
        // on the next line.
        this.updateProfileModel = updateProfileModel
        supportFragmentManager.popBackStack()
    }

    override fun openEventModule() {
        openEventModule(false)
    }

    // The overloads default to no group chat and an empty tab name.
    override fun openEventModule(openGroupChat: Boolean) {
        openEventModule(openGroupChat, "")
    }

    fun openEventModule(openGroupChat: Boolean, tabName: String)
    {
        // The event module count resets every time the module is opened, including when it is
        // already showing.
        auth.setEmCount(0)
        // The checks short-circuit, so the back stack is popped only when the top fragment isn't
        // already the event module. Flag 0 pops down to the "BiggerVegasFragContainer" entry but
        // keeps it, and returns true if that entry exists, so no second container is added.
        if (supportFragmentManager.findFragmentById(R.id.mainFragHook) is EventModuleFragContainer
            || supportFragmentManager.popBackStackImmediate("BiggerVegasFragContainer", 0)
            || supportFragmentManager.findFragmentByTag("BiggerVegasFragContainer") != null)
        {
            //Already in event module
        }
        else {
            val fragment = EventModuleFragContainer()
            fragment.groupChatPushClicked = openGroupChat
            // These are set before the transaction commits so the container can read them when it
            // is created.
            fragment.openTabName = tabName
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            fragmentTransaction.add(R.id.mainFragHook, fragment).addToBackStack("BiggerVegasFragContainer").commit()
        }

        //Set the main layout background to the event module toolbar tint
        _binding?.layoutMain?.setBackgroundColor(ContextCompat.getColor(this, R.color.bvToolbarTint))
    }
}
