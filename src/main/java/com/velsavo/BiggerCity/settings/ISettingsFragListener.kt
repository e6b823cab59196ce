/*
 * Declares three listener callbacks: upgrade alert, saved settings, and an options-selected query.
 */
package com.velsavo.BiggerCity.settings

interface ISettingsFragListener {
    fun displayUpgradeAlert()
    fun settingsSaved(settingsModel: SettingsModel)
    fun isOptionsSelected(): Boolean
}
