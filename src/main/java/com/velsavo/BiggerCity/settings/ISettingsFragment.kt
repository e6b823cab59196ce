package com.velsavo.BiggerCity.settings

/**
 * SettingsFragment Interface to be used by other classes
 */
interface ISettingsFragment {
    fun setTitle(title: String)
    /**
     * Implementers decide how the fragment responds when back is pressed.
     */
    fun handleBackPressed()
}
