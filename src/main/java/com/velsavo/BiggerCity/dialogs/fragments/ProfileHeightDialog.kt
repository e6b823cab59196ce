package com.velsavo.BiggerCity.dialogs.fragments

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.DialogProfileHeightBinding
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Utilities
import kotlin.math.roundToInt

class ProfileHeightDialog : DialogFragment() {
    private var iProfileHeightDialogListener: IProfileHeightDialogListener? = null

    lateinit var ctx: Context
    override fun getContext(): Context { return ctx }
    var units: Int = 0

    var heightIn: Double = 0.0
    private lateinit var binding: DialogProfileHeightBinding

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        // This must follow the ctx assignment, because this.context reads ctx.
        units = Utilities.getUnits(Authentication(this.context).units, this.context)

        iProfileHeightDialogListener = try {
            // Instantiate the ProfileHeightDialogListener so we can send events to the host
            parentFragment as IProfileHeightDialogListener
        } catch (e: ClassCastException) {
            // The parent fragment doesn't implement the interface, throw exception
            throw ClassCastException((parentFragment.toString() +
                    " must implement ProfileHeightDialogListener"))
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = DialogProfileHeightBinding.inflate(LayoutInflater.from(context))

        // Keeps the unsaved selection across recreation; otherwise falls back to 0.0 when there is no listener.
        heightIn = if (savedInstanceState?.containsKey("heightIn") == true) savedInstanceState.getDouble("heightIn")
            else iProfileHeightDialogListener?.getHeightIn() ?: 0.0

        when (units) {
            // Any units value outside 0..1 uses the centimetre scale.
            !in 0..1 -> {
                binding.tvHeight.text = String.format(Utilities.getLocalizedString(this.context, R.string.height_mask_si), Utilities.getHeightCm(heightIn))

                // Set up range parameters
                binding.rbHeight.setTickStart(0f)
                binding.rbHeight.setTickEnd(229f)
                // This second call replaces the start of 0, so index 0 is 91 cm and the top index
                // is 229 − 91 = 138.
                binding.rbHeight.setTickStart(91f) // 36 inches
                binding.rbHeight.setTickInterval(1f)

                binding.rbHeight.setOnRangeBarChangeListener { _, _, rightPinIndex, _, _ ->
                    val rightPinHeight: Double = binding.rbHeight.tickStart + rightPinIndex.toDouble()
                    // This converts centimetres to inches, e.g. index 89 gives 91 + 89 = 180 cm,
                    // which is about 70.87 in.
                    heightIn = 0.39370079 * rightPinHeight
                    binding.tvHeight.text = String.format(Utilities.getLocalizedString(context, R.string.height_mask_si), rightPinHeight.toInt())

                }
            }
            else -> {
                binding.tvHeight.text = Utilities.getHeightFtIn(heightIn)

                // Set up range parameters
                binding.rbHeight.setTickStart(0f)
                binding.rbHeight.setTickEnd(90f)
                binding.rbHeight.setTickStart(36f)
                binding.rbHeight.setTickInterval(1f)

                binding.rbHeight.setOnRangeBarChangeListener { _, _, rightPinIndex, _, _ ->
                    val rightPinHeight: Double = (binding.rbHeight.tickStart + rightPinIndex).toDouble()
                    heightIn = rightPinHeight
                    binding.tvHeight.text = Utilities.getHeightFtIn(heightIn)
                }
            }
        }

        // Set up add and remove ImageViews's state and listeners
        binding.ivAdd.isClickable = true
        binding.ivRemove.isClickable = true

        binding.ivAdd.setOnClickListener {
            // Stops at the top index, which is 138 on the centimetre scale and 54 on the inch
            // scale.
            if (binding.rbHeight.rightIndex < binding.rbHeight.tickEnd - binding.rbHeight.tickStart)
                // The left pin stays at index 0, so only the right pin carries the height.
                binding.rbHeight.setRangePinsByIndices(0, binding.rbHeight.rightIndex + 1)
        }

        binding.ivRemove.setOnClickListener {
            if (binding.rbHeight.rightIndex > 0) {
                binding.rbHeight.setRangePinsByIndices(0, binding.rbHeight.rightIndex - 1)
            }
        }

        // Use the Builder class for convenient dialog construction
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        builder.setView(binding.root)
            .setPositiveButton(R.string.and_set) { _, _ ->
                iProfileHeightDialogListener?.setHeightIn(heightIn)
            }
            .setNegativeButton(R.string.cancel) {_, _ -> }

        // Create the AlertDialog object and return it
        val alertDialog: AlertDialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        return alertDialog
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putDouble("heightIn", heightIn)
    }

    /* Called when first created and the user returns to the app from another app */
    override fun onResume() {
        super.onResume()

        if (iProfileHeightDialogListener != null) {
            // This runs after onCreateDialog, so binding is already inflated and heightIn holds the current selection.

            // Clamp heightIn to the range of 36 to 90 inches
            if (heightIn < 36)
                heightIn = 36.0
            else
                if (heightIn > 90)
                    heightIn = 90.0

            if (units == 2) {
                val heightCm = (heightIn * 2.54).roundToInt()
                // For example, 70 in becomes 177.8 cm, which rounds to 178 and gives index 87.
                binding.rbHeight.setRangePinsByIndices(0, heightCm - 91)
            } else {
                // toInt truncates, e.g. 70.9 in becomes 70 and gives index 34.
                binding.rbHeight.setRangePinsByIndices(0, heightIn.toInt() - 36)
            }
        }
    }
}
