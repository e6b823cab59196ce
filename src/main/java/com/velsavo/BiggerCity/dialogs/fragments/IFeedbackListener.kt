package com.velsavo.BiggerCity.dialogs.fragments

/**
 * Declares three no-argument callbacks for an implementer to provide: openKb, openRateApp and
 * openContact.
 */
interface IFeedbackListener {
    fun openKb()
    fun openRateApp()
    fun openContact()
}
