package com.velsavo.BiggerCity.dialogs.fragments

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.R

/**
 * Single-choice list dialog. The table type comes from the arguments. The title, rows and current
 * selection come from the parent fragment, which must implement IBasicTableDialogListener.
 */
class BasicTableDialogFrag : DialogFragment() {

    var tableType = 0
    var title = ""
    var tableArray = ArrayList<BasicTableModel>()
    lateinit var ctx: Context
    var selectedItem: String? = ""
    var iBasicTableDialogListener: IBasicTableDialogListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        // Verify that the host fragment implements the callback interface
        try {
            // Instantiate the listener so we can send events to the host fragment
            iBasicTableDialogListener = parentFragment as IBasicTableDialogListener
        } catch (e: ClassCastException) {
            // The fragment doesn't implement the interface, throw exception
            throw ClassCastException(parentFragment.toString() + " must implement BasicTableDialogListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read the table type from the arguments
        tableType = arguments?.getInt(TABLE_TYPE, 0) ?: 0

        // onAttach runs before onCreate, so the listener is already set when these fields are
        // filled for onCreateDialog.
        iBasicTableDialogListener?.let {iListener ->
            title = iListener.getTitle(tableType)
            tableArray = iListener.getArray(tableType)
            selectedItem = iListener.getSelectedItem(tableType)
        }
    }

    /**
     * ctx is lateinit, so this throws UninitializedPropertyAccessException if called before
     * onAttach.
     */
    override fun getContext(): Context {
        return ctx
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val listArray: MutableList<CharSequence> = ArrayList()
        var selectItemNumber = 0
        var counter = 0
        for (model in tableArray) {
            listArray.add(model.title)
            // If no row's itemId matches selectedItem, the first row stays checked.
            if (selectedItem == model.itemId) {
                selectItemNumber = counter
            }
            counter++
        }

        /*--------------------------------------*
         * AlertDialog.Builder
         *--------------------------------------*/
        val builder = MaterialAlertDialogBuilder(
            ctx,
            R.style.BcpiDialog
        )
        builder.setTitle(title)
            .setSingleChoiceItems(
                listArray.toTypedArray(),
                selectItemNumber,
                selectItemListener
            ) // Set the action buttons
            .setNegativeButton(
                R.string.cancel
            ) { dialog, id -> }
        /*--------------------------------------*
         * Create AlertDialog and return it
         *--------------------------------------*/
        val dialog = builder.create()
        // This blocks only outside touches; the back button still cancels.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /* The select item listener for clicking on an item in the dialog list */
    var selectItemListener =
        DialogInterface.OnClickListener { dialog, which ->
            // User selected a table item, so set the new field
            iBasicTableDialogListener?.setSelectedItem(
                tableType,
                tableArray[which]
            )
            // Picking a row reports it and closes the dialog at once, so there is no OK button.
            dialog.dismiss()
        }

    companion object {
        private val LOG_TAG = BasicTableDialogFrag::class.java.simpleName
        const val TABLE_TYPE = "BasicTableType"

        /**
         * The table type goes in the arguments so it survives fragment recreation; onCreate reads
         * it back, defaulting to 0.
         */
        fun newInstance(tableType: Int): BasicTableDialogFrag {
            val frag = BasicTableDialogFrag()
            val args = Bundle()
            args.putInt(TABLE_TYPE, tableType)
            frag.arguments = args
            return frag
        }
    }
}
