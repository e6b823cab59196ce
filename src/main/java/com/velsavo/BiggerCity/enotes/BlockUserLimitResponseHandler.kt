/*
 * Sends each choice on a limit-reached prompt back to the thread fragment: retry the block, open
 * upgrades, or show blocks.
 */
package com.velsavo.BiggerCity.enotes

import com.velsavo.BiggerCity.utils.LimitReachedResponseHandler

class BlockUserLimitResponseHandler internal constructor(private val frag: EnotesThreadFrag) :
    LimitReachedResponseHandler() {
    override fun retryCallback() {
        // The true argument marks this block call as a retry.
        frag.blockUser(true)
    }

    override fun upgradeCallback() {
        frag.openUpgradeFragment()
    }

    override fun manageCallback() {
        frag.iEnoteThreadFragListener.displayBlocks()
    }
}
