/*
 * Declares the calls a profile screen makes to its host: closing the profile with flags that say
 * what changed, opening member, photo, video, event, wallet, gift, help, upgrade and login
 * screens, and calling or reporting a member. The interface has no default bodies, so adding a
 * method here forces every implementing class to add it too.
 */
package com.velsavo.BiggerCity.profiles

import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.enotes.EnoteItem
import com.velsavo.BiggerCity.utils.Globals

interface IProfileFragContainer {
    fun onMenuItemSelected(id: Int, enoteItem: EnoteItem, folder: String)
    fun setTitle(title: String)
    fun isProfileContainerVisible(): Boolean
    fun playRefreshSound()
    fun refreshScreen()
    /**
     * Passes everything back in one call: the updateFavs, updateUnlocks and updateBlocks flags,
     * whether an unlock was granted and its enote id, whether the profile photo changed, the last
     * profile index, an optional updated profile with its index, and the stats list.
     * updatedUserProfile is nullable, so a caller with no edited profile passes null.
     */
    fun onCloseProfile(
        updateFavs: Boolean, updateUnlocks: Boolean,
        updateBlocks: Boolean, vKeysReturn: Boolean,
        grantedUnlock: Boolean, unlockEnoteId: Int,
        profilePhotoUpdated: Boolean, lastProfileIndex: Int,
        updatedUserProfile: UpdateProfileModel?, updatedIndex: Int,
        citizensStatsArray: ArrayList<ProfileStatsModel>
    )
    fun displaySendLocationFragment(withMemberId: String)
    /**
     * Takes the full stats list together with the selected citizen and a position.
     */
    fun onCitizenSelected(
        citizensStatsArray: ArrayList<ProfileStatsModel>,
        selectedCitizen: CitizensThumbsModel,
        position: Int, fragmentName: String,
        trackView: Boolean, openedFromMessage: Boolean
    )
    fun openEditProfile(displayPreview: Boolean, newProfile: Boolean)
    fun callUser(
        sessionId: String,
        calleeMemberId: Int,
        indexPhoto: String,
        calleeUsername: String,
        callType: Int
    )
    fun reportUser(username: String, memberId: Int, reportedConversation: String, sourceId: Int)
    /**
     * Has the same parameters as IUpdateProfileFragContainer.displayPhoto, so a class that
     * implements both interfaces needs only one displayPhoto override.
     */
    fun displayPhoto(photoType: Globals.PhotoType, indexFileName: String, memberId: Int, selectedPosition: Int, displayThumbs: Boolean, photoUpdated: Boolean, photoArray: ArrayList<ProfileMediaModel>, mediaReactionModel: MediaReactionModel?, profilePreview: Boolean, dsc: Boolean)
    /**
     * Matches IUpdateProfileFragContainer.displayVideo parameter for parameter, so one override
     * serves both interfaces.
     */
    fun displayVideo(
        filename: String,
        memberId: Int,
        displayThumbs: Boolean,
        eventModuleId: Int,
        mediaReactionModel: MediaReactionModel?,
        selectedIndex: Int,
        enoteVideo: Boolean,
        profilePreview: Boolean,
        dsc: Boolean
    )
    fun displayKeys()
    fun openUpgradeFragment()
    fun viewEvent(eventId: Int, eventName: String, eventPhoto: String)
    fun displayBlocks()
    fun displayFavs()
    fun openHelp(url: String)
    fun openWallet()
    fun openSendGift(profileStats: ProfileStatsModel)
    fun openEventModule()
    fun openLogin(memberId: Int)
}
