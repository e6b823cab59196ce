/*
 * Supplies the limit-reached actions for an unlock grant: retry calls grantUnlock again with the
 * same member and username plus true, upgrade opens the upgrade screen, and manage shows keys
 * through iEnotesFragContainer.
 */
package com.velsavo.BiggerCity.enotes

import com.velsavo.BiggerCity.utils.LimitReachedResponseHandler

/**
 * Register handler for granting unlock
 */
class GrantUnlockResponseHandler(private val container: EnotesFragContainer,
                                 private val withMemberId: String,
                                 private val username: String)
    : LimitReachedResponseHandler() {
    override fun retryCallback() {
        container.grantUnlock(withMemberId, username, true)
    }

    override fun upgradeCallback() {
        container.openUpgradeFragment()
    }

    override fun manageCallback() {
        container.iEnotesFragContainer.displayKeys()
    }
}
