/*
 * Handles a limit-reached reply to a key change. Retry calls updateKey again with the same
 * arguments plus a trailing true. Upgrade and manage go to the container's listener, and do
 * nothing if it is null.
 */
package com.velsavo.BiggerCity.eventmodule

import com.velsavo.BiggerCity.utils.LimitReachedResponseHandler

class UpdateKeyLimitHandler(
    private val container: EventModuleFragContainer,
    private val vKey: Boolean,
    private val memberId: Int,
    private val username: String,
    private val selectedPosition: Int,
    private val trackViewLog: Boolean
) : LimitReachedResponseHandler() {
    override fun retryCallback() {
        container.updateKey(
            vKey,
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
        container.iEventModuleFragContainer?.displayKeys()
    }
}
