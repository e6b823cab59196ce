package com.velsavo.BiggerCity.dialogs.fragments

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.DialogVideoDescBinding

/**
 * Edits the description held by the parent fragment and writes the text back only when Done is
 * pressed.
 */
class MediaDescriptionDialogFragment : DialogFragment() {
    private lateinit var iMediaDescDialogListener: IMediaDescDialogListener

    private var _binding: DialogVideoDescBinding? = null

    // This property is only valid between onCreateDialog() and onDestroyView()
    private val binding get() = _binding!!

    lateinit var ctx: Context
    /**
     * Returns the context saved in onAttach, so any call before onAttach throws because ctx is
     * still uninitialised.
     */
    override fun getContext(): Context { return ctx }

    private var alertDialog: AlertDialog? = null
    var origDesc: String = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context

        // Verify that the parent fragment implements the callback interface
        iMediaDescDialogListener = try {
            // Instantiate the iMediaDescDialogListener so we can send events to the host
            parentFragment as IMediaDescDialogListener
        } catch (e: ClassCastException) {
            // The parent fragment doesn't implement the interface, throw exception
            throw ClassCastException((parentFragment.toString() +
                    " must implement VideoDescDialogListener!"))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // After this, reading binding throws until onCreateDialog inflates it again.
        _binding = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        _binding = DialogVideoDescBinding.inflate(layoutInflater)

        // Set original description
        origDesc = iMediaDescDialogListener.getDesc()
        // The field starts with the parent's current text each time the dialog is built.
        binding.etDesc.setText(origDesc)
        binding.etDesc.requestFocus()

        // If the activity is gone, the manager is null and no keyboard is requested.
        val inputMethodManager =activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputMethodManager?.showSoftInput(binding.etDesc, InputMethodManager.SHOW_IMPLICIT)

        builder.setView(binding.root)
            .setPositiveButton(R.string.done) { _, _ ->
                iMediaDescDialogListener.setDesc(binding.etDesc.text.toString())
            }
            .setNegativeButton(R.string.cancel) {_, _ -> }

        // Create the AlertDialog object and return it
        alertDialog = builder.create()
        // Taps outside the dialog do not close it, so typed text is only dropped through Cancel or
        // back.
        alertDialog!!.setCanceledOnTouchOutside(false)
        return alertDialog!!
    }

    /* Parent fragment must implement this interface */
    interface IMediaDescDialogListener {
        fun getDesc(): String
        fun setDesc(desc: String)
    }

    companion object {
        private const val LOG_TAG = "MediaDescriptionDialogFragment"
    }
}
