package com.velsavo.BiggerCity.billing

/**
 * Every method defaults to a no-op; only the two fetch callbacks can be overridden.
 */
abstract class UpgradeAdListener {
    /**
     * Called when an ad has been successfully loaded.
     */
    open fun onAdFetchSucceeded() {}

    /**
     * Called when an ad fails to load.
     * @param code the error code of why the ad failed.
     */
    open fun onAdFetchFailed(code: UpgradeAdErrorCode) {}

    /**
     * Called when an ad presents a full screen content.
     */
    fun onAdFullScreen() {}

    /**
     * Called when an ad dismisses full screen content.
     */
    fun onAdClosed() {}
}
