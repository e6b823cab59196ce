/*
 * Supplies the limit-reached callbacks for granting an unlock. Retry grants again for the same
 * member and name, with true as the last argument. Upgrade opens the upgrade fragment, and manage
 * shows the keys list.
 */
package com.velsavo.BiggerCity

import com.velsavo.BiggerCity.utils.LimitReachedResponseHandler

internal class GrantUnlockLimitHandler(activity: MainActivity, withMemberId: String, username: String) :
    LimitReachedResponseHandler() {
    private val activity: MainActivity
    private val withMemberId: String
    private val username: String
    override fun retryCallback() {
        activity.grantUnlock(withMemberId, username, true)
    }

    override fun upgradeCallback() {
        activity.openUpgradeFragment()
    }

    override fun manageCallback() {
        activity.displayKeys()
    }

    init {
        this.activity = activity
        this.withMemberId = withMemberId
        this.username = username
    }
}
