/*
 * Declares what the update-profile screen asks of its host. This covers opening each section
 * editor, previewing or passing on an edited profile, and opening photo, video, event, help,
 * upgrade and location screens. Its photo and video calls take fewer arguments than the container
 * versions.
 */
package com.velsavo.BiggerCity.profiles

import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.utils.Globals

interface IUpdateProfileFragment {
    fun setTitle(title: String)
    fun onProfileUpdated(updateProfileModel: UpdateProfileModel)
    fun displayEditBasics()
    fun displayEditIntro()
    fun displayAddTravel()
    fun displayAddSocial()
    fun displayEditAbout()
    fun displayEditGoals()
    fun displayEditOptions()
    fun openUpgradeFragment()
    fun previewProfile(profile: UpdateProfileModel)
    fun handleBackPressed()
    fun viewEvent(eventId: Int, eventName: String, eventPhoto: String)
    fun openHelp(url: String)
    fun displaySelectLocationFragment(profileLocation: Boolean)
    /**
     * Lacks profilePreview and dsc, so an implementer that forwards to
     * IUpdateProfileFragContainer.displayPhoto must supply those two values itself.
     */
    fun displayPhoto(
        photoType: Globals.PhotoType,
        indexFileName: String,
        memberId: Int,
        selectedPosition: Int,
        displayThumbs: Boolean,
        photoUpdated: Boolean,
        photoArray: ArrayList<ProfileMediaModel>,
        mediaReactionModel: MediaReactionModel?
    )
    /**
     * Also lacks profilePreview and dsc, so forwarding to the container's displayVideo needs both
     * values chosen here.
     */
    fun displayVideo(
        filename: String,
        memberId: Int,
        displayThumbs: Boolean,
        eventModuleId: Int,
        mediaReactionModel: MediaReactionModel?,
        selectedIndex: Int,
        enoteVideo: Boolean
    )
    fun displaySendLocationFragment(withMemberId: String)
}
