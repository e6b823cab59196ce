/*
 * Supplies the limit-reached callbacks for a key update. Retry repeats updateKey with the stored
 * flag, member, name and position. Upgrade shows the upgrade dialog, and manage shows the keys
 * list.
 */
package com.velsavo.BiggerCity

import com.velsavo.BiggerCity.utils.LimitReachedResponseHandler

internal class KeyLimitHandler(
    activity: MainActivity,
    vKey: Boolean,
    memberId: Int,
    username: String,
    selectedPosition: Int
) : LimitReachedResponseHandler() {
    private val activity: MainActivity
    private val vKey: Boolean
    private val memberId: Int
    private val username: String
    private val selectedPosition: Int
    override fun retryCallback() {
        // The trailing true is the only argument not taken from the constructor.
        activity.updateKey(vKey, memberId, username, selectedPosition, true)
    }

    override fun upgradeCallback() {
        activity.showUpgradeDialog()
    }

    override fun manageCallback() {
        activity.displayKeys()
    }

    init {
        this.activity = activity
        this.vKey = vKey
        this.memberId = memberId
        this.username = username
        this.selectedPosition = selectedPosition
    }
}
