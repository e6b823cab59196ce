package com.velsavo.BiggerCity.eventmodule

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.view.MenuProvider
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.citizens.CitizensFilterDialogFragment
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.dialogs.IFilterMultiDialogListener
import com.velsavo.BiggerCity.enotes.EnoteItem
import com.velsavo.BiggerCity.enotes.EnoteThreadItem
import com.velsavo.BiggerCity.enotes.EnotesThreadFrag
import com.velsavo.BiggerCity.flirts.IFlirtsListener
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.termspolicies.TermsPoliciesFrag
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.utils.VideoTranscodeListener
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.io.File
import kotlinx.coroutines.Job
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EventModuleFragContainer : BaseFragment(),
    EventCitizensGridFrag.IBVCitizenFragListener,
    IFlirtsListener, CitizensFilterDialogFragment.ICitizensFilterListener,
    IFilterMultiDialogListener,
    TermsPoliciesFrag.ITermsFragListener, EventStreamFrag.IStreamListener,
    ReactionView.IReactionListener, VideoTranscodeListener,
    EnotesThreadFrag.IEnoteThreadFragListener, MenuProvider {

    lateinit var auth: Authentication
    var chatOpened = false
    var checkedInJob: Job? = null
    lateinit var ctx: Context
    var groupChatJob: Job? = null
    var hotelJob: Job? = null
    var iEventModuleFragContainer: IEventModuleFragContainer? = null
    var infoJob: Job? = null
    var mapsJob: Job? = null
    var moduleId: Int = 0
    var ownerMid: Int = 0
    var photoFile: File? = null
    var registerJob: Job? = null
    var registeredJob: Job? = null
    var scheduleJob: Job? = null
    var streamJob: Job? = null
    var surveyJob: Job? = null
    var tabsPagerAdapter: TabsPagerAdapter? = null
    var icons = ArrayList<Int>()

    /**
     * Each tab index stays -1 until that tab is added; code must check for a non-negative value
     * before using it.
     */
    var infoIndex: Int = -1
    var registerIndex: Int = -1
    var registeredIndex: Int = -1
    var checkedInIndex: Int = -1
    var scheduleIndex: Int = -1
    var mapsIndex: Int = -1

    var streamIndex: Int = -1

    var surveyIndex: Int = -1
    var hotelIndex: Int = -1

    var groupChatIndex: Int = -1

    // Which pager tab will open initially
    var openTabName = ""

    /**
     * Starts as disabled until the event's chat status is set.
     */
    var groupChatStatusId = GroupChatType.disabled
    var eventName = ""
    var eventDescription = ""
    var eventPhoto = ""
    var eventUrl = ""

    // Indicate whether or not group chat is active, disabled, etc

    object GroupChatType
    {
        var disabled: Int = 0
        var showRegistered: Int = 1
        var showJoin: Int = 2
        var enabled: Int = 3
    }

    var setupTabsModel = SetupTabsModel()
    var badgeTabsModel = BadgeTabsModel()
    var setupWebViewsModel: SetupWebViewsModel = SetupWebViewsModel()

    var groupChatPushClicked = false

    override fun displayPhoto(photoType: Globals.PhotoType, indexFileName: String, memberId: Int, selectedPosition: Int, displayThumbs: Boolean, photoUpdated: Boolean, photoArray: ArrayList<ProfileMediaModel>, mediaReactionModel: MediaReactionModel?, dsc: Boolean) {
        // moduleId is passed along so the receiver knows which event module the photo came from.
        iEventModuleFragContainer?.displayPhoto(photoType, indexFileName, memberId, selectedPosition, displayThumbs, photoUpdated, photoArray, mediaReactionModel, dsc, moduleId)
    }

    override fun callUser(sessionId: String, calleeMemberId: Int, indexPhoto: String, calleeUsername: String, callType: Int) {
    }

    override fun openHelp(url: String) {
        iEventModuleFragContainer?.openHelp(url)
    }

    override fun openUpgradeFragment() {
        iEventModuleFragContainer?.openUpgradeFragment()
    }

    override fun openWallet() {
    }

    override fun reportUser(username: String, memberId: Int, reportedConversation: String, sourceId: Int) {
        iEventModuleFragContainer?.reportUser(username, memberId, reportedConversation, sourceId)
    }

    override fun displayBlocks() {
        iEventModuleFragContainer?.displayBlocks()
    }

    override fun grantUnlock(withMemberId: String, username: String, purgeOldest: Boolean) {
    }

    override fun removedUnlock(withMemberId: String, username: String) {
    }

    override fun openSendGift(profileStats: ProfileStatsModel) {
    }

    override fun displaySendLocationFragment(withMemberId: String) {
    }

    override fun onCitizenSelected(citizensStatsArray: ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel, position: Int, fragmentName: String, trackView: Boolean, openedFromMessage: Boolean) {

        // moduleId is passed along so the selection can be tied to this event module.
        iEventModuleFragContainer?.onCitizenSelected(citizensStatsArray, selectedCitizen, position, fragmentName, trackView, openedFromMessage, moduleId)
    }

    override var showRegistered: Boolean = true

    override fun updateThread(enoteItem: EnoteItem, msgStatus: Int, displaySnackbar: Boolean) {
    }


    override fun updateEnoteList(enoteItem: EnoteItem) {
    }

    override fun updateTyping(payload: JSONObject) {
    }

    override fun userBlocked() {
    }


    override fun setTitle(title: String) {
    }

    override fun onMenuItemSelected(id: Int, enoteItem: EnoteItem, folder: String) {
    }

    val badgeResetDelay = 0L

    override var regCount: Int = 0

    /**
     * This container always reports single pane and not Buzz to the fragments it hosts.
     */
    override fun isDualPane(): Boolean {
        return false
    }

    override fun isBuzz(): Boolean {
        return false
    }

    // Hand a group chat message or reaction to the open thread, or badge the group chat tab
    fun isGroupChatDisplayed(enoteThreadItem: EnoteThreadItem, dataType: String): Boolean {
        // Reactions whose item type is 7 are neither passed to an open thread nor badged; false
        // tells the caller they were not shown here.
        if (dataType == "reaction" && enoteThreadItem.reactItemType == 7)
            return false

        val currentFragment = getCurrentFragment()
        // True only when the open thread took the item. A message for another group while a thread
        // is open returns false and sets no badge.
        if (currentFragment is EnotesThreadFrag) {
            if (dataType == "reaction")
                // A reaction goes to the open thread whatever its group, and that thread's result
                // is returned as is.
                return currentFragment.processReaction(enoteThreadItem)

            if (currentFragment.groupId == enoteThreadItem.groupId) {
                currentFragment.add(enoteThreadItem)
                return true
            }
        } else if (dataType != "reaction") {
            // The flag is kept in the model even when the tab has no index yet, so the badge state
            // is not lost.
            badgeTabsModel.groupChat = true
            if (groupChatIndex >= 0)
                updateBadge(groupChatIndex, true)
        }
        return false
    }

    fun userLeftChat() {
        // The status is set before the view is redrawn so the thread shows the join state rather
        // than the chat.
        groupChatStatusId = GroupChatType.showJoin

        val currentFragment = getCurrentFragment()
        if (currentFragment is EnotesThreadFrag) {
            currentFragment.hideKeyboard()
            currentFragment.displayJoinGroupChatView(groupChatStatusId, eventName, eventPhoto, eventDescription)
        }
        // Rebuilds the options menu, whose items depend on the group chat status.
        activity?.invalidateOptionsMenu()
    }

// When user clicks on join chat button

    override fun joinGroupChatClicked() {
        // In the showRegistered state the user is sent to the event page in a browser instead of
        // joining.
        if (groupChatStatusId == GroupChatType.showRegistered) {
            try {
                Uri.parse(eventUrl)?.also { uri->
                    activity?.startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
            } catch (e: ActivityNotFoundException) {
                // Thrown when no installed app can open the URL; the click then does nothing.
                e.printStackTrace()
            }
        } else
            joinGroupChat()
    }


    // Allow user to join group chat

    private fun joinGroupChat() {
        VolleyCache.enableSkip(-1)                     // Skip caching for this request type

        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, "groups/$moduleId/membership", null, false, true, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {

                val visibleFragment = getCurrentFragment()

                // The button is enabled again before the status is checked, so it comes back after
                // a failed call as well.
                if (visibleFragment is EnotesThreadFrag)
                    visibleFragment.enableGroupChatBtn()                // Enable group chat button

                // Only statusId 2 enables chat and 255 shows an alert; any other value leaves the
                // state unchanged.
                if (status == 1) {
                    try {
                        val statusId = jsonObject.getInt("statusId")

                        when (statusId) {
                            2 -> {                          // All is good so set allow chat
                                groupChatStatusId = GroupChatType.enabled

                                if (visibleFragment is EnotesThreadFrag) {
                                    // The thread keeps its own copy of the status, so it is
                                    // updated along with this container's.
                                    visibleFragment.groupChatStatusId = GroupChatType.enabled

                                    visibleFragment.syncMessages(false) // Get all missed messages
                                }
                                activity?.invalidateOptionsMenu()
                            }
                            255                     -> {
                                Utilities.displayAlert(context, Utilities.getLocalizedString(context, R.string.unable_join_chat), false, "")
                            }
                        }
                    } catch (e: JSONException) {
                    }
                }
            }
        })
    }


    override fun termsViewCreated() {
    }

}
