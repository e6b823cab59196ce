/*
 * Handles a block-limit outcome by offering three actions through the profile container: retrying
 * the same block change, opening the upgrade screen, or showing the blocked members list.
 */
package com.velsavo.BiggerCity.profiles

import com.velsavo.BiggerCity.utils.LimitReachedResponseHandler

class BlockLimitResponseHandler(
    private val container: ProfileFragContainer,
    private val vBlocked: Boolean,
    private val memberId: Int,
    private val username: String
) : LimitReachedResponseHandler() {
    override fun retryCallback() {
        // Resends the stored block state, member id and username, with true as the final argument.
        container.updateBlock(
            vBlocked,
            memberId,
            username,
            true
        )
    }

    override fun upgradeCallback() {
        container.openUpgradeFragment()
    }

    override fun manageCallback() {
        container.iProfileFragContainer.displayBlocks()
    }


}
