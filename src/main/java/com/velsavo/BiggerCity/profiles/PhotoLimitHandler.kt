/*
 * Answers a limit-reached reply for a photo request: retry calls getPhoto again with the same
 * action, upgrade opens the upgrade screen, and manage does nothing.
 */
package com.velsavo.BiggerCity.profiles

import com.velsavo.BiggerCity.utils.LimitReachedResponseHandler

class PhotoLimitHandler(private val fragment: ProfilePhotosFragment, private val action: String) :
    LimitReachedResponseHandler() {

    override fun retryCallback() {
        fragment.getPhoto(action)
    }

    override fun upgradeCallback() {
        fragment.iProfilePhotosFragment.openUpgradeFragment()
    }

    override fun manageCallback() {
        // Not implemented
    }
}
