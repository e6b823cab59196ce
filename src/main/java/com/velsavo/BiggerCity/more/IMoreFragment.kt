/*
 * Callbacks the More screen uses to ask its host to open events, polls, settings, wallet, help,
 * profile editing, login and other screens, and to set its title.
 */
package com.velsavo.BiggerCity.more

interface IMoreFragment {

    fun openEvents()
    fun openPolls()
    fun openEventModule(openGroupChat: Boolean)
    fun openCallHistory()
    fun openWallet()
    fun openSettings(displayNotificationSettins: Boolean)
    fun openUpgradeFragment()
    fun openTerms()
    fun openAbout()
    fun requestAppFeedback()
    fun openHelp(url: String)
    fun openContact(feedback: Boolean)
    fun openEditProfile(displayPreview: Boolean, newProfile: Boolean)
    fun openLogin()
    fun setTitle(title: String)

}
