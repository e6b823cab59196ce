/*
 * Limit-reached callbacks for favorites. Retry calls container.updateFavorite with the stored
 * arguments plus a final true. Upgrade opens the upgrade activity. Manage calls displayFavs, which
 * is skipped when iBuzzFragContainer is null.
 */
package com.velsavo.BiggerCity.buzz

import com.velsavo.BiggerCity.utils.LimitReachedResponseHandler

class FavoriteLimitHandler (val container: BuzzFragContainer,
                             val vFaved: Boolean,
                             val memberId: Int,
                             val username: String,
                            val selectedPosition: Int) : LimitReachedResponseHandler() {

    override fun retryCallback() {
        container.updateFavorite(vFaved, memberId, username, selectedPosition, true)
    }

    override fun upgradeCallback() {
        container.openUpgradeActivity()
    }

    override fun manageCallback() {
        container.iBuzzFragContainer?.displayFavs()
    }

}
