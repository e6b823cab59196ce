/*
 * Supplies the limit-reached actions for a block request: retry calls blockUser again for the same
 * member with true, upgrade opens the upgrade screen, and manage shows the block list.
 */
package com.velsavo.BiggerCity.enotes

import com.velsavo.BiggerCity.utils.LimitReachedResponseHandler

/**
 * Register callbacks for Limit Reached handler for blocking user.
 */
class BlockUserResponseHandler(private val container: EnotesFragContainer,
                               private val memberId: Int)
    : LimitReachedResponseHandler() {
    override fun retryCallback() {
        container.blockUser(memberId, true)
    }

    override fun upgradeCallback() {
        container.openUpgradeFragment()
    }

    override fun manageCallback() {
        container.displayBlocks()
    }
}
