/*
 * Host callbacks for a support screen: back handling and title.
 */
package com.velsavo.BiggerCity

interface IContactSupportFragment {
    fun handleBackPressed()

    fun setTitle(title: String)
}
