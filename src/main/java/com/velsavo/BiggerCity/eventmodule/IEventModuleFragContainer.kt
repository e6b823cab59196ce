/*
 * Declares the calls an event module fragment makes on its host to move between screens: video and
 * photo viewers, chat settings, upgrade and help pages, citizen profiles and enotes, and
 * favourite, key and block lists, plus reporting a user, refreshing nav badges and playing a
 * sound. It holds no state or logic, and leaves to the implementing class how and in what order
 * these run.
 */
package com.velsavo.BiggerCity.eventmodule

import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.utils.Globals

import java.util.ArrayList

interface IEventModuleFragContainer {
    fun handleBackPressed()

    /**
     * Both media viewers take an eventModuleId and a nullable MediaReactionModel, so a caller
     * without reaction data passes null.
     */
    fun displayVideo(filename: String, memberId: Int, displayThumbs: Boolean, eventModuleId: Int, mediaReactionModel: MediaReactionModel?,
                     selectedIndex: Int, enoteVideo: Boolean, dsc: Boolean)

    fun displayPhoto(photoType: Globals.PhotoType, indexFileName: String, memberId: Int, selectedPosition: Int, displayThumbs: Boolean,
                     photoUpdated: Boolean, photoArray: ArrayList<ProfileMediaModel>, mediaReactionModel: MediaReactionModel?, dsc: Boolean, eventModuleId: Int)

    fun displayGroupChatSettings(groupId: Int)

    fun openUpgradeFragment()

    fun playRefreshSound()

    fun sendEnote(citizenProfileArray: ArrayList<ProfileStatsModel>, selectedIndex: Int, trackView: Boolean, fragmentName: String, eventModuleId: Int)

    fun onCitizenSelected(citizensStatsArray: ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel, position: Int,
                          fragmentName: String, trackView: Boolean, openedFromMessage: Boolean, eventModuleId: Int)

    fun updateNavBadges()

    fun displayFavs()

    fun displayKeys()

    fun displayBlocks()

    fun openHelp(url: String)

    fun reportUser(username: String, memberId: Int, reportedConversation: String, sourceId: Int)
}
