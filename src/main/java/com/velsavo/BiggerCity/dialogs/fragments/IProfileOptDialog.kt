package com.velsavo.BiggerCity.dialogs.fragments

import com.velsavo.BiggerCity.dialogs.lists.FilterItem

/**
 * Single-choice dialog host; selectedOpt holds the current choice as an Int.
 */
interface IProfileOptDialog {
    var selectedOpt: Int
    val title: String
    val list: ArrayList<FilterItem>
}
