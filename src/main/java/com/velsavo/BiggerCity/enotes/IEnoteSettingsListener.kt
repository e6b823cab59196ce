package com.velsavo.BiggerCity.enotes

/**
 * Callbacks for the settings fragments
 */
interface IEnoteSettingsListener {
    /**
     * Both back hooks must be implemented, since neither has a default body.
     */
    fun onBackPressed()
    fun handleBackPressed()
    fun updateSearchTitle(title: String)
    fun openUpgradeFragment()
}
