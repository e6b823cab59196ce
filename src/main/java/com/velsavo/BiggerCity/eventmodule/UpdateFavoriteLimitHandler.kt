/*
 * Handles a limit-reached reply to a favorite change. Retry calls updateFavorite again with the
 * same arguments plus a trailing true. Upgrade and manage go to the container's listener, and do
 * nothing if that listener is null.
 */
package com.velsavo.BiggerCity.eventmodule

import com.velsavo.BiggerCity.utils.LimitReachedResponseHandler

class UpdateFavoriteLimitHandler(
    private val container: EventModuleFragContainer,
    private val vFaved: Boolean,
    private val memberId: Int,
    private val username: String,
    private val selectedPosition: Int,
    private val trackViewLog: Boolean
) : LimitReachedResponseHandler() {
    override fun retryCallback() {
        container.updateFavorite(
            vFaved,
            memberId,
            username,
            selectedPosition,
            trackViewLog,
            true
        )
    }

    override fun upgradeCallback() {
        container.iEventModuleFragContainer?.openUpgradeFragment()
    }

    override fun manageCallback() {
        container.iEventModuleFragContainer?.displayFavs()
    }
}
