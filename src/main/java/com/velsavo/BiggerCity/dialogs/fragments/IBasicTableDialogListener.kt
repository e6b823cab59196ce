/*
 * Contract per integer table type: supply BasicTableModel rows, a title and the current selection
 * string, and receive the chosen row.
 */
package com.velsavo.BiggerCity.dialogs.fragments

interface IBasicTableDialogListener {
    fun setSelectedItem(tableType: Int, selection: BasicTableModel)
    fun getArray(tableType: Int): ArrayList<BasicTableModel>
    fun getTitle(tableType: Int): String
    fun getSelectedItem(tableType: Int): String?
}
