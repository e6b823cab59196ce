/*
 * Declares the callbacks a container activity must provide so the eNotes fragments can hand off
 * navigation, calls, photo viewing, reporting, gifts, badges and title changes. The interface
 * holds no state and requires no call order. Implementers decide the behaviour of each method.
 */
package com.velsavo.BiggerCity.enotes

import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.utils.Globals

import java.util.ArrayList

/**
 * Container callbacks for the eNotes fragments
 */
interface IEnotesFragContainer {
    fun handleBackPressed()
    fun displayEnoteCreate()
    fun playRefreshSound()
    fun onMenuItemSelected(id: Int, enoteItem: EnoteItem, folder: String)
    fun setTitle(title: String)
    /**
     * callType is a plain int code, so the implementer must check it.
     */
    fun callUser(
        sessionId: String,
        calleeMemberId: Int,
        indexPhoto: String,
        calleeUsername: String,
        callType: Int
    )

    fun onCitizenSelected(
        citizensStatsArray: ArrayList<ProfileStatsModel>,
        selectedCitizen: CitizensThumbsModel,
        position: Int,
        fragmentName: String,
        trackView: Boolean,
        openedFromMessage: Boolean
    )

    /**
     * The enotesFrag argument may be null, so implementers must handle its absence.
     */
    fun onThreadSelected(
        enoteItem: EnoteItem,
        position: Int,
        citizensStatsArray: ArrayList<ProfileStatsModel>,
        enotesFrag: EnotesFrag?
    )

    fun openHelp(url: String)
    fun displayKeys()
    fun displayMessageSettings()
    fun openWallet()
    fun reportUser(username: String, memberId: Int, reportedConversation: String, sourceId: Int)
    fun displayBlocks()
    fun openSendGift(profileStats: ProfileStatsModel)
    /**
     * The mediaReactionModel argument may be null. The photo list is passed as an ArrayList that
     * the implementer receives directly.
     */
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

    /**
     * Takes no arguments, so the implementer must work out badge counts from its own state.
     */
    fun updateNavBadges()
    fun openUpgradeFragment()
    fun displaySendLocationFragment(withMemberId: String)
}
