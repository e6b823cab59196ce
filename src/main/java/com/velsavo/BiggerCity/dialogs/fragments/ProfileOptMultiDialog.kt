package com.velsavo.BiggerCity.dialogs.fragments

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.dialogs.lists.FilterItem

class ProfileOptMultiDialog : DialogFragment() {
    companion object {
        private val LOG_TAG: String = "ProfileOptMultiDialog"
        /**
         * Item 0 is the "don't show" choice. Unless mustSelectOpt() is true, it cannot be combined
         * with other items, and saving it stores an empty selection.
         */
        private const val DONT_SHOW_INDEX = 0
    }

    lateinit var ctx: Context

    var iProfileOptMultiDialog: IProfileOptMultiDialog? = null

    private var optFilter: ArrayList<FilterItem> = ArrayList()

    private var selectedItems: ArrayList<Int> = ArrayList()

    private lateinit var isSelectedArray: BooleanArray

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context

        iProfileOptMultiDialog =
            try {
                parentFragment as IProfileOptMultiDialog
            } catch (e: ClassCastException) {
                throw ClassCastException("$parentFragment must implement ProfileOptMultiDialog")
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        optFilter = (iProfileOptMultiDialog?.getList()?: ArrayList<FilterItem>())
        val items = mutableListOf<CharSequence>().apply {
            optFilter.forEach { add(it.title) }
        }
        // getOpts() reads optFilter and also rebuilds selectedItems, so it must run after
        // optFilter is assigned.
        isSelectedArray = getOpts()

        // Initialize the AlertDialog Builder.
        val builder: AlertDialog.Builder = MaterialAlertDialogBuilder(ctx, R.style.BcpiDialog)

        // Specify the list array, the items to be selected by default,
        // and the listener through which to receive callbacks when items are selected
        builder.setTitle(iProfileOptMultiDialog?.getTitle()?: "")
            .setMultiChoiceItems(
                items.toTypedArray(), isSelectedArray
            ) { di, which, isChecked ->
                if (isChecked) {
                    if (iProfileOptMultiDialog?.mustSelectOpt() == true) {
                        // Any combination of options may be selected.
                    } else {
                        // DONT_SHOW_INDEX excludes the other options:
                        // clear the current selection before adding the new one
                        if (which == DONT_SHOW_INDEX ||
                            (selectedItems.size > 0 && selectedItems[DONT_SHOW_INDEX] == DONT_SHOW_INDEX)) {
                            // Both the backing array and the list view are unchecked, which keeps
                            // them in step. selectedItems holds list indices.
                            for (i in 0 until selectedItems.size) {
                                isSelectedArray[selectedItems[i]] = false
                                (di as AlertDialog).listView.setItemChecked(selectedItems[i], false)
                            }
                            selectedItems.clear()
                        }
                    }
                    // If the user checked the item, add it to the selected items
                    selectedItems.add(which)
                    isSelectedArray[which] = true
                } else if (selectedItems.contains(which)) {
                    // Else, if the item is already in the array, remove it unless it is the last one
                    if (selectedItems.size > 1) {
                        // This removes the value, not the position, because which is an element of
                        // the Int list.
                        selectedItems.remove(which)
                        isSelectedArray[which] = false
                    } else {
                        (di as AlertDialog).listView.setItemChecked(selectedItems[0], true)
                        isSelectedArray[selectedItems[0]] = true
                    }
                }
            }

            // Set the positive/yes button click listener
            .setPositiveButton(R.string.and_set) { _, _ ->
                setOpts()
            }
            .setNegativeButton(R.string.cancel) { _, _ ->

            }

        // Create the AlertDialog.
        val alertDialog: AlertDialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        return alertDialog
    }
    override fun onPause() {
        super.onPause()
        this@ProfileOptMultiDialog.dismiss()
    }

    private fun getOpts(): BooleanArray {
        selectedItems = ArrayList()
        // Saved options are itemIds joined by "|". An item is checked when its itemId appears
        // among them, and selectedItems ends up in list order.
        val idsList = (iProfileOptMultiDialog?.getSelectedOpts()?: "").split("|")

        val isChecked: ArrayList<Boolean> = ArrayList()
        for (i in optFilter.indices) {
            if (idsList.firstOrNull { s -> s == optFilter[i].itemId } != null) {
                isChecked.add(true)
                selectedItems.add(i)
            } else {
                isChecked.add(false)
            }
        }

        return isChecked.toTypedArray().toBooleanArray()
    }

    /**
     * Only the positive button calls this, so cancelling or pausing leaves the parent's value
     * unchanged.
     */
    private fun setOpts() {
        val selectedIndex = 0 until isSelectedArray.size
        var rawOpts = ""
        selectedIndex.forEach {
            if (isSelectedArray[it]) {
                if (iProfileOptMultiDialog?.mustSelectOpt() == true ||
                    it != DONT_SHOW_INDEX) {
                    rawOpts += optFilter[it].itemId + "|"
                } else {
                    // This is just to not set DONT_SHOW_INDEX if it's the only one selected.
                    // If DONT_SHOW_INDEX is not the only one selected, it should have been removed.
                    iProfileOptMultiDialog?.setSelectedOpts(rawOpts)
                    // The loop starts at index 0, so reaching this point means nothing has been
                    // added yet. Item 0 therefore saves an empty string and ignores other checks.
                    return
                }
            }
        }
        if (rawOpts.isNotEmpty()) {
            // This drops the trailing separator, so items with itemIds "a" and "c" give "a|c|",
            // which becomes "a|c".
            rawOpts = rawOpts.substring(0, rawOpts.length - 1)
        }
        iProfileOptMultiDialog?.setSelectedOpts(rawOpts)
    }
}
