/*
 * Contract a host screen implements so fragments can ask it to navigate and update shared chrome:
 * open notes, login and upgrade screens, set the title, handle back, refresh badges and the
 * banner, play a sound, and show profiles, forums, activities, surveys, events, photos and videos.
 */
package com.velsavo.BiggerCity.buzz

import com.google.android.gms.ads.AdView
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.profiles.ProfileStatsModel

interface IBuzzFragContainer {

    fun openEnotes()

    fun openLogin()

    fun setTitle(title: String)

    fun handleBackPressed()

    fun playRefreshSound()

    fun viewForum(id: Int)

    fun viewActivity(activityId: String)

    fun openUpgradeFragment()

    fun displayKeys()

    fun displayViewers()

    fun displayFavs()

    /**
     * Nullable, so callers must cope with a host that has no ad view.
     */
    fun adView(): AdView?

    fun updateStaticBanner(forceHide: Boolean)

    fun updateNavBadges()

    /**
     * Receives the stats list together with the chosen citizen and its position, plus a fragment
     * name and two flags.
     */
    fun onCitizenSelected(
        citizensStatsArray: ArrayList<ProfileStatsModel>,
        selectedCitizen: CitizensThumbsModel,
        position: Int,
        fragmentName: String,
        trackView: Boolean,
        openedFromMessage: Boolean
    )

    fun viewSurvey(id: Int)

    fun viewEvent(eventId: Int, eventName: String, eventPhoto: String)

    fun viewPhoto(
        mediaItem: MediaItemModel,
        mediaReactionModel: MediaReactionModel,
        memberId: Int,
        promoLink: String,
        arrayIndex: Int,
        dsc: Boolean)

    fun viewVideo(
        mediaItem: MediaItemModel,
        memberId: Int,
        arrayIndex: Int,
        dsc: Boolean)
}
