/*
 * Handles a favorite-limit outcome by offering three actions through the profile container:
 * retrying the same favorite change, opening the upgrade screen, or showing the favorites list.
 */
package com.velsavo.BiggerCity.profiles

import com.velsavo.BiggerCity.utils.LimitReachedResponseHandler

class FavoriteLimitResponseHandler(
    private val container: ProfileFragContainer,
    private val vFaved: Boolean,
    private val memberId: Int,
    private val username: String
) : LimitReachedResponseHandler() {
    override fun retryCallback() {
        // Resends the stored favorite state, member id and username, with true as the final
        // argument.
        container.updateFavorite(
            vFaved,
            memberId,
            username,
            true
        )
    }

    override fun upgradeCallback() {
        container.openUpgradeFragment()
    }

    override fun manageCallback() {
        container.iProfileFragContainer.displayFavs()
    }


}
