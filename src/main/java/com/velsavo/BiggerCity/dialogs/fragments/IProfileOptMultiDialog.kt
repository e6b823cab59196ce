package com.velsavo.BiggerCity.dialogs.fragments

import com.velsavo.BiggerCity.dialogs.lists.FilterItem

/**
 * Multi-choice dialog host; all selected options are kept together in one String.
 */
interface IProfileOptMultiDialog {
    val title: String
    val list: ArrayList<FilterItem>
    fun mustSelectOpt(): Boolean
    var selectedOpts: String
}
