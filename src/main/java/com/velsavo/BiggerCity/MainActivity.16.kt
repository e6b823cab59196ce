package com.velsavo.BiggerCity

import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.billing.IUpgradeMembershipFragment
import com.velsavo.BiggerCity.broadcast.IBroadcastFragment
import com.velsavo.BiggerCity.buzz.IBuzzListener
import com.velsavo.BiggerCity.citizens.CitizensFilterDialogFragment
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.citizens.LoginFragment
import com.velsavo.BiggerCity.coins.IFeatureBidFragment
import com.velsavo.BiggerCity.coins.IPurchaseCoins
import com.velsavo.BiggerCity.coins.ISendGiftFragment
import com.velsavo.BiggerCity.coins.IWalletFragment
import com.velsavo.BiggerCity.databinding.ActivityMainBinding
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.enotes.EnoteItem
import com.velsavo.BiggerCity.enotes.EnotesCreateFrag
import com.velsavo.BiggerCity.enotes.EnotesFrag
import com.velsavo.BiggerCity.enotes.EnotesThreadFrag
import com.velsavo.BiggerCity.enotes.IEnoteGroupSettings
import com.velsavo.BiggerCity.enotes.IEnoteSettingsListener
import com.velsavo.BiggerCity.enotes.ISendLocationListener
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
import com.velsavo.BiggerCity.reactions.ILikesFragment
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.search.ISearchFragContainer
import com.velsavo.BiggerCity.search.SearchFragContainer
import com.velsavo.BiggerCity.settings.ISettingsFragment
import com.velsavo.BiggerCity.termspolicies.ITermsPoliciesFragContainer
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.NotificationHelper
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.video.IVideoFragContainer
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Most callbacks here act on whichever fragment is currently in mainFragHook, so a result that
 * arrives after navigation applies to the new top fragment or is dropped.
 */
class MainActivity : AppCompatActivity(),
    ILoginFragment, LoginFragment.ILoginFragListener, IProfilePhotosFragment, IVideoFragContainer,
    ICallFragment, NotificationHelper.INotificationHelper, IMainNavigationFragment, IProfileFragContainer,
    ISendLocationListener, IUpgradeMembershipFragment, IReportFragment, IBuzzListener,
    ReactionView.IReactionListener, EventsDetailFrag.IEventsDetailFragListener,
    EventsGuestsGridFrag.IEventGuestsFragListener,
    IFlirtsListener, CitizensFilterDialogFragment.ICitizensFilterListener, ISearchFragContainer,
    EnotesThreadFrag.IEnoteThreadFragListener, EnotesCreateFrag.IEnoteCreate,
    IUpdateProfileFragContainer, IEventModuleFragContainer, IEventsFragContainer,
    ICallHistoryFragment, ISettingsFragment, IHelpFragment, IContactSupportFragment,
    ITermsPoliciesFragContainer, IAboutFragment, IPollsFragment, IWalletFragment, ISendGiftFragment, IPurchaseCoins, ILikesFragment,
    IFeatureBidFragment, IBroadcastFragment, IEnoteSettingsListener, IEventPublishFragment, IEnoteGroupSettings{

    private var _binding: ActivityMainBinding? = null
    private lateinit var auth: Authentication
    private var enotesFrag: EnotesFrag? = null
    private var enotesJson: JSONObject? = null
    private var filterDialog: CitizensFilterDialogFragment? = null
    private var newEnoteProfile: ProfileStatsModel? = null
    private var eventCitizensFilter: CitizensFilter? = null
    private var citizensStatsArray: ArrayList<ProfileStatsModel>? = null

    override fun filterButtonPressed() {
        val currentFragment =
            this.supportFragmentManager.findFragmentById(R.id.mainFragHook)
        // The filter dialog opens only while the event guests grid is on top. Otherwise the press
        // is ignored.
        if (currentFragment is EventsGuestsGridFrag) {
            filterDialog = CitizensFilterDialogFragment()
            filterDialog?.citizensFilter = CitizensFilter()
            // The dialog edits a fresh CitizensFilter, so eventCitizensFilter changes only when
            // updateFilter is called.
            filterDialog?.citizensFilter?.copyValues(eventCitizensFilter)
            filterDialog?.fragName = "none"
            filterDialog?.show(this.supportFragmentManager, "CitizensFilterDialogFragment")
        }
    }//filterButtonPressed

    override fun updateFilter(citizensFilter: CitizensFilter) {
        val currentFragment =
            this.supportFragmentManager.findFragmentById(R.id.mainFragHook)
        // A filter result is applied only if the guests grid is still on top.
        if (currentFragment is EventsGuestsGridFrag) {
            eventCitizensFilter = citizensFilter
            // The list is repopulated from 0 so the grid reflects only the new filter.
            currentFragment.populateCitizensList(0)
        }
    }//updateFilter

    override fun openSearch() {
        val fragment: SearchFragContainer? = SearchFragContainer()
        val transaction = this.supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.fade_in, R.anim.fade_out,
            R.anim.fade_in, R.anim.fade_out
        )
        // Plain commit() throws if it runs after the activity state has been saved.
        transaction.add(R.id.mainFragHook, fragment)
            .addToBackStack("SearchFragmentContainer")
            .commit()
    }//openSearch

    override fun updateEnoteList(enoteItem: EnoteItem) {
        // Without a held list fragment, the global flag marks the list as stale so it is refreshed
        // later.
        if (enotesFrag != null) {
            enotesFrag!!.updateList(enoteItem)
        } else {
            Globals.REFRESH_ENOTE_LIST = true
        }
    }

    override fun displayProfile(profileArray: ArrayList<ProfileStatsModel>) {
        val citizenItem = CitizensThumbsModel()
        // Only the first profile supplies the username and is opened at index 0. An empty list
        // does nothing.
        if (profileArray.isNotEmpty()) {
            try {
                citizenItem.username = profileArray[0].username
                onCitizenSelected(profileArray, citizenItem, 0, "inbox", true,true)
            } catch (e: IndexOutOfBoundsException) { /*do nothing*/ }
        }
    }

    override fun updateMenu() {
        invalidateOptionsMenu()
    }

    override fun getMemberId(): Int {
        return auth.memberId
    }

    override fun removedUnlock(withMemberId: String, username: String) {
        val endpoint = "users/keys/" + withMemberId

        VolleyCache.enableSkip((-1))
        VolleyRestClient.performRestCall(
            this,
            VolleyRestClient.RequestMethod.DELETE,
            endpoint,
            null,
            false,
            true, object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject?
                ) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    // The response can arrive after the view binding has been cleared, and
                    // binding.root would then fail, so the handler stops here before touching any
                    // views.
                    if (_binding == null) return
                    if (status == 1) { //SERVER RESPONSE OK
                        val rootView = binding.root
                        Snackbar.make(
                            rootView,
                            String.format(
                                Utilities.getLocalizedString(
                                    this@MainActivity,
                                    R.string.profile_now_locked_mask
                                ), username
                            ),
                            Snackbar.LENGTH_SHORT
                        ).show()
                        val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                        if (fragment is EnotesThreadFrag) {
                            // Once the unlock is removed, an open thread must stop showing the key
                            // as granted.
                            fragment.setVKey(false)
                        }
                        // The options menu is rebuilt so it matches the new key state.
                        invalidateOptionsMenu()
                    } //SERVER RESPONSE OK
                } //onResponse
            })
    }//removedUnlock

    override fun grantUnlock(withMemberId: String, username: String, purgeOldest: Boolean) {
        val endpoint = "users/keys/" + withMemberId

        VolleyCache.enableSkip((-1))
        val requestParams = JSONObject()
        // purgeOldest is passed to the server with the grant request.
        requestParams.put("purgeOldest", purgeOldest)
        VolleyRestClient.performRestCall(
            this,
            VolleyRestClient.RequestMethod.POST,
            endpoint,
            requestParams,
            false,
            true, object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject?
                ) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    if (status == 1) { //SERVER RESPONSE OK
                        val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                        if (fragment is EnotesThreadFrag) {
                            // On success the key flag is set before the visible message is
                            // appended. If enoteId is absent, the append is skipped but the key
                            // state stays set.
                            fragment.setVKey(true)

                            /* Add a visible message */
                            fragment.setMsgSent(true)
                            try {
                                fragment.appendMessage(
                                    "",
                                    1,
                                    "null",
                                    JSONObject(),
                                    jsonObject.getInt("enoteId"),
                                    2,
                                    false
                                )
                            } catch (e: JSONException) {
                               /* do nothing */
                            }

                        }
                        invalidateOptionsMenu()
                    } else if (status == Globals.MAX_LIMIT_REACHED.FKB) { //max unlock keys reached
                        // Any field missing from the limit response falls back to a default: the
                        // type falls back to KEYS and the numbers to 0.
                        val limitType: Int = try { jsonObject.getInt("type") } catch (e: JSONException) { Globals.LIMIT_REACHED_TYPE.KEYS }
                        val usageCounter: Int = try { jsonObject.getInt("count") } catch (e: JSONException) { 0 }
                        val usageLimit: Int = try { jsonObject.getInt("limit") } catch (e: JSONException) { 0 }
                        val upgradeTo: Int = try { jsonObject.getInt("upgrade") } catch (e: JSONException) { 0 }
                        // The handler receives this request's member id and username.
                        Utilities.displayLimitReachedAlert(this@MainActivity, limitType, 1, usageCounter, usageLimit, upgradeTo, username, GrantUnlockLimitHandler(this@MainActivity, withMemberId, username))
                    } else {
                        // Any other status clears the key flag, so the thread does not show as
                        // unlocked after a failed grant.
                        val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                        if (fragment is EnotesThreadFrag) {
                            fragment.setVKey(false)
                        }
                        invalidateOptionsMenu()
                    }
                } //onResponse
            })
    }

    override fun getUsername(): String {
        return auth.username
    }

    override fun updateThread(enoteItem: EnoteItem, msgStatus: Int, displaySnackbar: Boolean) {
        VolleyCache.enableSkip((-1))
        val memberLevel = auth.memberLevel
        // A read receipt is requested only when marking read (msgStatus 1) and mustSendRR agrees
        // for the two member levels.
        val updateRR =
            msgStatus == 1 && Utilities.mustSendRR(this, memberLevel, enoteItem.memLevel)
        val requestParams = JSONObject()
        requestParams.put("msgStatus", msgStatus)
        requestParams.put("updateRR", updateRR)
        val endpoint = "messages/inbox/" + enoteItem.memberId
        VolleyRestClient.performRestCall(
            this,
            VolleyRestClient.RequestMethod.POST,
            endpoint,
            requestParams,
            false,
            true, object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject?
                ) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    // Same guard as in removedUnlock: the request can outlive the binding, and
                    // both Snackbar calls below use binding.root.
                    if (_binding == null) return
                    if (status == 1) { //SERVER RESPONSE OK
                        try {
                            // The server's msgStatus takes precedence. If the response lacks it,
                            // the requested status is assumed to have been applied.
                            enoteItem.lastMsgStatus = jsonObject.getInt("msgStatus")
                        } catch (e: JSONException) {
                            enoteItem.lastMsgStatus = msgStatus
                        }
                        val currentFragment =
                            this@MainActivity.supportFragmentManager.findFragmentById(R.id.mainFragHook)
                        // When the navigation fragment is on top, it updates the thread itself.
                        // Otherwise the held list fragment is updated, and the unread counter
                        // changes only while a thread fragment is showing.
                        if (currentFragment is MainNavigationFragment) {
                            currentFragment.updateThread(
                                enoteItem.memberId,
                                msgStatus,
                                displaySnackbar
                            )
                        } else {
                            val frag = getEnotesFrag()
                            frag?.updateThread(enoteItem, msgStatus, displaySnackbar)
                            if (currentFragment is EnotesThreadFrag) {
                                if (msgStatus == 1) {
                                    if (displaySnackbar) {
                                        Snackbar.make(
                                            binding.root,
                                            Utilities.getLocalizedString(
                                                this@MainActivity,
                                                R.string.conv_marked_read
                                            ),
                                            Snackbar.LENGTH_SHORT
                                        ).show()
                                    }
                                    // Marking read lowers the unread count by one. Marking unread
                                    // below raises it by one.
                                    this@MainActivity.auth.newEnotes -= 1
                                } else {
                                    if (displaySnackbar) {
                                        Snackbar.make(
                                            binding.root,
                                            Utilities.getLocalizedString(
                                                this@MainActivity,
                                                R.string.conv_marked_unread
                                            ),
                                            Snackbar.LENGTH_SHORT
                                        ).show()
                                        // The skip flag is set only when the Snackbar is shown and
                                        // the thread marked unread is the one currently open.
                                        if (enoteItem.memberId == currentFragment.enoteItem.memberId) {
                                            currentFragment.setSkipMarkUnreadOnExit(true)
                                        }
                                    }
                                    this@MainActivity.auth.newEnotes += 1
                                }
                            }
                        }
                        invalidateOptionsMenu()
                    } //SERVER RESPONSE OK
                } //onResponse
            })
    }

    override fun updateTyping(payload: JSONObject) {
        val currentFragment =
            this@MainActivity.supportFragmentManager.findFragmentById(R.id.mainFragHook)
        if (currentFragment is MainNavigationFragment) {
            currentFragment.updateTyping(payload)
        } else if (currentFragment is EnotesThreadFrag) {
            // Missing fields default to 0 and false, so a malformed payload turns the typing
            // indicator off instead of on.
            var fromMemberId: Int
            var isTyping: Boolean
            try {
                fromMemberId = payload.getInt("fr")
            } catch (e: JSONException) {
                fromMemberId = 0
            }
            try {
                isTyping = payload.getBoolean("on")
            } catch (e: JSONException) {
                isTyping = false
            }
            // memberId is a String, so the sender id is compared as text. If "fr" is missing it
            // defaults to 0, which matches only a thread whose id is "0".
            if (currentFragment.enoteItem.memberId == fromMemberId.toString()) {
                currentFragment.updateTyping(isTyping)
            }
        }
    }

    override fun onThreadSelected(
        enoteItem: EnoteItem,
        position: Int,
        citizensStatsArray: ArrayList<ProfileStatsModel>,
        enotesFrag: EnotesFrag?
    ) {
        // These are cleared so data from an earlier new-enote flow does not carry into this
        // thread.
        enotesJson = null
        newEnoteProfile = null
        val filterList = ArrayList<ProfileStatsModel>()
        // Only the selected profile is passed to the thread, with its onlineStatusId overwritten
        // from enoteItem. This changes the element in the caller's list. An out-of-range position
        // leaves filterList empty.
        try {
            if (citizensStatsArray.isNotEmpty()) {
                citizensStatsArray[position].onlineStatusId = enoteItem.onlineStatusId
                filterList.add(citizensStatsArray[position])
            }
        } catch (e: IndexOutOfBoundsException) { /* do nothing */
        }
        // This reference is kept so that updateEnoteList and updateThread can reach the list while
        // a thread covers it.
        this.enotesFrag = enotesFrag
        val fragment: EnotesThreadFrag? = EnotesThreadFrag()
        fragment!!.enoteItem.copyData(enoteItem)
        fragment.regAge = 14
        fragment.onlineStatusId = enoteItem.onlineStatusId
        fragment.groupId = enoteItem.groupId
        fragment.citizenStatsArray = filterList
        //FRAGMENT TRANSITION ANIMATION//
        val transaction = this.supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.fade_in, R.anim.fade_out,
            R.anim.fade_in, R.anim.fade_out
        )
        // The thread is added on top rather than replacing the current fragment, so Back pops it
        // and shows the list underneath. commitAllowingStateLoss lets this run after
        // onSaveInstanceState without throwing, but the transaction can be lost if the state is
        // restored.
        transaction.add(R.id.mainFragHook, fragment)
            .addToBackStack("enoteThread")
            .commitAllowingStateLoss()
    }//onThreadSelected

}
