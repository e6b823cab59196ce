/*
 * Contract an events dialog's host implements: supplies year, month and their option lists, and
 * handles the positive-button click.
 */
package com.velsavo.BiggerCity.dialogs

import androidx.fragment.app.DialogFragment

interface IEventsDialogListener {
    val year: Int
    val month: Int
    /*--------------------*
     * Filters
     *--------------------*/
    val monthFilter:ArrayList<String>
    val yearFilter:ArrayList<String>

    // function for dialog listener/Activity
    fun onDialogPositiveClick(dialog: DialogFragment)
}
