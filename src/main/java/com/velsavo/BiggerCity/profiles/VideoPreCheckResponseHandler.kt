/*
 * Routes limit-reached choices for video back into the fragment: retry fetches video again for the
 * same action, upgrade shows the upgrade dialog, and manage calls handleVideoClick with 0 and
 * uploadView.
 */
package com.velsavo.BiggerCity.profiles

import com.velsavo.BiggerCity.utils.LimitReachedResponseHandler

class VideoPreCheckResponseHandler(
    private val fragment: UpdateProfileFragment,
    private val action: String,
) : LimitReachedResponseHandler() {

    override fun retryCallback() {
        fragment.getVideo(action)
    }

    override fun upgradeCallback() {
        fragment.showUpgradeDialog()
    }

    override fun manageCallback() {
        fragment.handleVideoClick(0, fragment.uploadView!!)
    }
}
