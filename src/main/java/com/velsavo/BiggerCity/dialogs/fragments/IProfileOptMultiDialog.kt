package com.velsavo.BiggerCity.dialogs.fragments

import com.velsavo.BiggerCity.dialogs.lists.FilterItem

/**
 * Supplies a nullable title and FilterItem list and the mustSelectOpt flag, with the selected
 * options read and written as one String.
 */
interface IProfileOptMultiDialog {
    fun getTitle(): String?
    fun getList(): ArrayList<FilterItem>?
    fun mustSelectOpt(): Boolean
    fun getSelectedOpts(): String?
    fun setSelectedOpts(selectedOpts: String)
}
