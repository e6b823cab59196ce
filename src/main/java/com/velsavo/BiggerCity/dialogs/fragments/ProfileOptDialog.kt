/*
 * Shows a single-choice list dialog whose title, items and current choice come from the parent
 * fragment, and passes the tapped index back to it. onAttach binds the parent as the callback
 * before onCreateDialog reads it. A tap reports the choice and closes the dialog; Cancel closes it
 * without reporting.
 */
package com.velsavo.BiggerCity.dialogs.fragments

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.dialogs.lists.FilterItem

class ProfileOptDialog : DialogFragment() {

    lateinit var ctx: Context

    var iProfileOptDialog: IProfileOptDialog? = null

    var selectItemListener = DialogInterface.OnClickListener { dialog, which ->
        iProfileOptDialog?.setSelectedOpt(which)
        dialog.dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context

        iProfileOptDialog =
            try {
                // Only the parent fragment is checked, not the host activity; if it lacks the
                // interface, attaching fails.
                parentFragment as IProfileOptDialog
            } catch (e: ClassCastException) {
                throw ClassCastException("$parentFragment must implement ProfileOptDialog")
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder: AlertDialog.Builder = MaterialAlertDialogBuilder(ctx, R.style.BcpiDialog)

        builder.setTitle(iProfileOptDialog?.getTitle() ?: "")
            .setNegativeButton(R.string.cancel) { _, _ ->
            }

        // With no callback the list is empty and no title is shown.
        val items = (iProfileOptDialog?.getList() ?: java.util.ArrayList<FilterItem>())
            .map { it.title }.toTypedArray()
        builder.setSingleChoiceItems(items, iProfileOptDialog?.getSelectedOpt() ?: 0, selectItemListener)

        // Create the AlertDialog.
        val alertDialog: AlertDialog = builder.create()
        // Touching outside does not close it, so only Cancel, Back or a tap on an item does.
        alertDialog.setCanceledOnTouchOutside(false)
        return alertDialog
    }

    override fun onPause() {
        super.onPause()
        // Dismissing whenever the fragment pauses keeps the dialog from being shown again when the
        // screen is recreated.
        this@ProfileOptDialog.dismiss()
    }
}
