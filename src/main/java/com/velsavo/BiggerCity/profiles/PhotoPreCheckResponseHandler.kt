/*
 * Maps the three choices of a limit-reached response back onto the profile fragment: retry fetches
 * the photo again with the same action and flag, upgrade opens the upgrade screen, and manage
 * calls displayProfilePhoto with 0.
 */
package com.velsavo.BiggerCity.profiles

import com.velsavo.BiggerCity.utils.LimitReachedResponseHandler

class PhotoPreCheckResponseHandler(
    private val fragment: UpdateProfileFragment,
    private val action: String,
    private val profilePhoto: Boolean,
) : LimitReachedResponseHandler() {

    override fun retryCallback() {
        fragment.getPhoto(action, profilePhoto)
    }

    override fun upgradeCallback() {
        // If the fragment has no interface set, nothing happens.
        fragment.iUpdateProfileFragment?.openUpgradeFragment()
    }

    override fun manageCallback() {
        fragment.displayProfilePhoto(0)
    }
}
