/*
 * Declares what the profile-editing flow asks of its host: back handling, passing on an updated
 * profile, title and bottom bar changes, and opening photo, video, event, help, wallet, gift,
 * upgrade and location screens. The interface has no default bodies, so every implementer must
 * define each method.
 */
package com.velsavo.BiggerCity.profiles

import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.utils.Globals

interface IUpdateProfileFragContainer {
    fun handleBackPressed()
    fun onProfileUpdated(updateProfileModel: UpdateProfileModel)
    fun setTitle(title: String)
    fun openUpgradeFragment()
    fun updateBottomNav(useDarkNavBar: Boolean)
    /**
     * profilePreview and dsc match the profile container's displayPhoto.
     */
    fun displayPhoto(photoType: Globals.PhotoType, indexFileName: String, memberId: Int, selectedPosition: Int, displayThumbs: Boolean, photoUpdated: Boolean, photoArray: ArrayList<ProfileMediaModel>, mediaReactionModel: MediaReactionModel?, profilePreview: Boolean, dsc: Boolean)
    /**
     * Has the same parameters as IProfileFragContainer.displayVideo, so a class implementing both
     * interfaces needs only one displayVideo override.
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
    fun viewEvent(eventId: Int, eventName: String, eventPhoto: String)
    fun openHelp(url: String)
    fun openEventModule()
    fun openWallet()
    fun openSendGift(profileStatsModel: ProfileStatsModel)
    fun displaySendLocationFragment(withMemberId: String)
}
