/*
 * Handles a key-limit outcome by offering three actions through the profile container: retrying
 * the same key change, opening the upgrade screen, or showing the keys list.
 */
package com.velsavo.BiggerCity.profiles

import com.velsavo.BiggerCity.utils.LimitReachedResponseHandler

class KeyLimitResponseHandler(
    private val container: ProfileFragContainer,
    private val vKey: Boolean,
    private val memberId: Int,
    private val username: String
) : LimitReachedResponseHandler() {
    override fun retryCallback() {
        // Resends the stored key state, member id and username, with true as the final argument.
        container.updateKey(
            vKey,
            memberId,
            username,
            true
        )
    }

    override fun upgradeCallback() {
        container.openUpgradeFragment()
    }

    override fun manageCallback() {
        container.iProfileFragContainer.displayKeys()
    }


}
