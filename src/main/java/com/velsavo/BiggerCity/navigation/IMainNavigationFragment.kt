/*
 * Contract the main navigation host implements so that child screens can place calls, open
 * profiles, photos, videos and enote threads, open settings and other screens, and report users.
 * It also lets them change the toolbar, the status bar colour and the bottom margin. The
 * parameters carry the lists, models and ids each target screen needs to open at the right item.
 */
package com.velsavo.BiggerCity.navigation

import androidx.appcompat.widget.Toolbar

import com.velsavo.BiggerCity.buzz.MediaItemModel
import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.enotes.EnoteItem
import com.velsavo.BiggerCity.enotes.EnotesFrag
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.utils.Globals

import java.util.ArrayList

interface IMainNavigationFragment {

    fun callUser(sessionId: String, calleeMemberId: Int, indexPhoto: String, calleeUsername: String, callType: Int)
    fun isMainNavFragVisible(): Boolean
    /**
     * sendEnote has a default but eventModuleId after it does not, so a caller that leaves out
     * sendEnote must pass eventModuleId by name.
     */
    fun displayProfile(citizensStatsArray: ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel, position: Int, fragmentName: String, trackView: Boolean, openedFromMessage: Boolean, sendEnote: Boolean = false, eventModuleId: Int)
    /**
     * mediaReactionModel may be null here, while viewPhoto requires one.
     */
    fun displayPhoto(photoType: Globals.PhotoType, indexFileName: String, memberId: Int, selectedPosition: Int, displayThumbs: Boolean, photoUpdated: Boolean, photoArray: ArrayList<ProfileMediaModel>, mediaReactionModel: MediaReactionModel?, dsc: Boolean)
    fun updateBottomMargin(bottomMargin: Int)
    /**
     * enotesFrag may be null, so implementations must handle calls that come without a source
     * fragment.
     */
    fun onThreadSelected(enoteItem: EnoteItem, position: Int, citizensStatsArray: ArrayList<ProfileStatsModel>, enotesFrag: EnotesFrag?)
    fun displayEnoteCreate()
    fun onMenuItemSelected(id: Int, enoteItem: EnoteItem, folder: String)
    fun displayLikes(citizensStatsArray: ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel, position: Int)
    fun setToolbar(toolbar: Toolbar)
    fun viewPhoto(mediaItem: MediaItemModel, mediaReactionModel: MediaReactionModel, memberId: Int, promoLink: String, arrayIndex: Int, dsc: Boolean)
    fun openEditProfile(displayPreview: Boolean, newProfile: Boolean)
    fun viewVideo(mediaItem: MediaItemModel, memberId: Int, arrayIndex: Int, dsc: Boolean)
    fun openSettings(displayNotificationSettings: Boolean)
    fun openTerms()
    fun openHelp(url: String)
    fun displayMessageSettings()
    fun openWallet()
    fun openAbout()
    fun openContact(feedback: Boolean)
    fun openCallHistory()
    fun openEventModule(openGroupChat: Boolean)
    /**
     * Unlike IMoreFragment.openLogin, this variant takes a member id.
     */
    fun openLogin(memberId: Int)
    fun openEvents()
    fun openSendGift(profileStats: ProfileStatsModel)
    fun reportUser(username: String, memberId: Int, reportedConversation: String, sourceId: Int)
    fun setStatusBarColor(colorId: Int)
    fun displaySendLocationFragment(withMemberId: String)
    fun openSearch()
    fun viewForum(id: Int)
    fun viewActivity(activityId: String)
    fun viewEvent(eventId: Int, eventName: String, eventPhoto: String)
    fun viewSurvey(id: Int)

    fun openPolls()
}
