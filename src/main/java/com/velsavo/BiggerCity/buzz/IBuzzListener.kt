/*
 * Callbacks a buzz screen uses to reach its host for location state, ads and banner choice,
 * filters, favorites, tabs, the floating button, upgrade and member level, and navigation to
 * profiles, forums, surveys, events and media. Both location getters return nullable values, so
 * callers must handle a missing fix.
 */
package com.velsavo.BiggerCity.buzz

import android.location.Location
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.reactions.ReactionView

interface IBuzzListener {

    fun getIReactionListener(): ReactionView.IReactionListener

    fun viewProfile(memberId: Int)

    fun updateLocation()

    fun updateFab(visible: Boolean)

    /**
     * May return null when no fix exists.
     */
    fun getLastKnownLocation(): Location?

    fun markLastLocationUsed(locationUsed: Boolean)

    fun getLocationTimeout(): Boolean

    fun loadAd()

    fun viewActivity(activityId: String)

    fun resetLocationTimeout()

    /**
     * Nullable like getLastKnownLocation, so callers need a fallback when no location is known.
     */
    fun getCitizenLocation(): Location?

    fun displayViewers()

    fun useStaticBanner() : Boolean

    fun getIsGPSEnabled(): Boolean

    fun retrieveFiltersValues()

    fun filterButtonPressed()

    fun removeFavorite(memberId: Int)

    fun updateTabs()

    fun openUpgradeActivity()

    fun getFragName(): String

    fun getMemberLevel(): Int

    fun getCitizensFilter(): CitizensFilter

    fun fabIsShown(): Boolean

    fun playRefresh()

    fun openEnotes()

    fun viewForum(id: Int)

    fun viewSurvey(id: Int)

    fun viewEvent(eventId: Int, eventName: String, eventPhoto: String)

    fun viewPhoto(
        mediaItem: MediaItemModel,
        mediaReactionModel: MediaReactionModel,
        memberId: Int,
        promoLink: String,
        arrayIndex: Int,
        dsc: Boolean)

    /**
     * Unlike viewPhoto, this takes no reaction model or promo link.
     */
    fun viewVideo(
            mediaItem: MediaItemModel,
            memberId: Int,
            arrayIndex: Int,
            dsc: Boolean)
}
