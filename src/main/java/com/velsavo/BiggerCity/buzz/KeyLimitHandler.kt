/*
 * Limit-reached callbacks for keys. Retry repeats container.updateKey with the stored arguments
 * and a final true. Upgrade opens the upgrade activity. Manage calls displayKeys, which is skipped
 * when iBuzzFragContainer is null.
 */
package com.velsavo.BiggerCity.buzz

import com.velsavo.BiggerCity.utils.LimitReachedResponseHandler

class KeyLimitHandler (val container: BuzzFragContainer,
                             val vKey: Boolean,
                             val memberId: Int,
                             val username: String,
                            val selectedPosition: Int) : LimitReachedResponseHandler() {

    override fun retryCallback() {
        container.updateKey(vKey, memberId, username, selectedPosition, true)
    }

    override fun upgradeCallback() {
        container.openUpgradeActivity()
    }

    override fun manageCallback() {
        container.iBuzzFragContainer?.displayKeys()
    }

}
