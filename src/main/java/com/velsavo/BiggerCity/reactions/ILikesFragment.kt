/*
 * Callbacks the host of LikesFragment must implement; LikesFragment casts its attached context to
 * this type and routes every navigation out of the likes sheet through it. Most of these calls are
 * followed by the sheet dismissing itself without calling likesDialogClosing, so the host receives
 * that call only when the sheet closes some other way.
 */
package com.velsavo.BiggerCity.reactions

import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.utils.Globals

interface ILikesFragment {
    fun displayProfile(citizensStatsArray: ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel,
                       position: Int, fragmentName: String,
                       trackView: Boolean, openedFromMessage: Boolean,
                       sendEnote: Boolean, eventModuleId: Int)
    fun viewForumPost(id: Int)
    fun viewActivity(activityId: String)
    fun displayPhoto(
        photoType: Globals.PhotoType,
        indexFileName: String,
        memberId: Int,
        selectedPosition: Int,
        displayThumbs: Boolean,
        photoUpdated: Boolean,
        photoArray: ArrayList<ProfileMediaModel>,
        mediaReactionModel: MediaReactionModel?,
        dsc: Boolean,
    )

    fun displayVideo(
        filename: String,
        memberId: Int,
        displayThumbs: Boolean,
        eventModuleId: Int,
        mediaReactionModel: MediaReactionModel?,
        selectedIndex: Int,
        enoteVideo: Boolean,
        dsc: Boolean
    )

    fun openPolls()
    fun viewEvent(eventId: Int, eventName: String, eventPhoto: String)
    /**
     * Called from LikesFragment.onDismiss only while its informDialogClosing flag is still true.
     */
    fun likesDialogClosing()
}
