package com.velsavo.BiggerCity.dialogs.fragments

import com.velsavo.BiggerCity.dialogs.lists.FilterItem

/**
 * Supplies a nullable title, a nullable FilterItem list and one selected option as an Int, and
 * accepts a new selection.
 */
interface IProfileOptDialog {
    fun getSelectedOpt(): Int
    fun setSelectedOpt(selectedOpt: Int)
    fun getTitle(): String?
    fun getList(): ArrayList<FilterItem>?
}
