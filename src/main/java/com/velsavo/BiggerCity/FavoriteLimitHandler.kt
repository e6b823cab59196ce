/*
 * Supplies the three limit-reached callbacks for a favorite update. Retry repeats the update with
 * the same arguments. Upgrade shows the upgrade dialog, and manage opens the favorites list.
 */
package com.velsavo.BiggerCity

import com.velsavo.BiggerCity.utils.LimitReachedResponseHandler

internal class FavoriteLimitHandler(
    activity: MainActivity,
    vFaved: Boolean,
    memberId: Int,
    username: String,
    selectedPosition: Int
) : LimitReachedResponseHandler() {
    private val activity: MainActivity
    private val vFaved: Boolean
    private val memberId: Int
    private val username: String
    private val selectedPosition: Int
    override fun retryCallback() {
        // Replays the update with the values captured at construction. The only added value is the
        // trailing true.
        activity.updateFavorite(vFaved, memberId, username, selectedPosition, true)
    }

    override fun upgradeCallback() {
        activity.showUpgradeDialog()
    }

    override fun manageCallback() {
        activity.displayFavs()
    }

    init {
        this.activity = activity
        this.vFaved = vFaved
        this.memberId = memberId
        this.username = username
        this.selectedPosition = selectedPosition
    }
}
