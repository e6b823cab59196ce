/*
 * Lets the user pick a profile weight on a range bar, shown in pounds, stones or kilograms by the
 * stored unit setting, and returns it to the parent fragment. The value is always held as pounds
 * in weightLbs. onAttach resolves the unit and listener, and onCreateDialog seeds weightLbs and
 * wires the bar and the plus and minus buttons. onResume then moves the pin to match, and the
 * positive button passes weightLbs to setWeightLbs.
 */
package com.velsavo.BiggerCity.dialogs.fragments

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.DialogProfileHeightBinding
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Utilities
import androidx.fragment.app.DialogFragment
import kotlin.math.roundToInt

class ProfileWeightDialog : DialogFragment() {
    private lateinit var binding: DialogProfileHeightBinding

    /**
     * Host that supplies the starting weight and receives the confirmed one; it must be the parent
     * fragment, not the activity.
     */
    private var iProfileWeightDialogListener: IProfileWeightDialogListener? = null
    lateinit var ctx: Context
    /**
     * Selected weight in pounds whatever the display unit; the metric listener converts kilograms
     * back into it.
     */
    var weightLbs = 0.0
    /**
     * 0 shows pounds, 1 shows stones and any other value shows kilograms, per the branches in
     * onCreateDialog.
     */
    var units = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.ctx = context
        this.units = Utilities.getUnits(Authentication(context).units, context)
        // A parent of the wrong type is rethrown as a ClassCastException that names the parent.
        try { iProfileWeightDialogListener = parentFragment as IProfileWeightDialogListener }
        catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement ProfileWeightDialogListener")
        }
    }

    /**
     * Returns the context stored in onAttach, so it must not be called before onAttach runs.
     */
    override fun getContext(): Context {
        return ctx
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = DialogProfileHeightBinding.inflate(LayoutInflater.from(context))
        // Keeps the unsaved selection across recreation.
        weightLbs = if (savedInstanceState?.containsKey("weightLbs") == true) savedInstanceState.getDouble("weightLbs")
            else iProfileWeightDialogListener?.getWeightLbs() ?: 0.0
        when(units) {
            0 -> {
                binding.tvHeight.text = java.lang.String.format(Utilities.getLocalizedString(context, R.string.weight_mask_en), weightLbs.toInt())
                binding.rbHeight.apply {
                    tickStart = 0f
                    tickEnd = 1200f
                    tickStart = 80f
                    tickInterval = 1f
                    // Only the right pin carries the value, as an offset from tickStart: index 96
                    // with tickStart 80 gives 176 lbs.
                    setOnRangeBarChangeListener { bar, leftPinIndex, rightPinIndex, leftPinValue, rightPinValue ->
                        weightLbs = binding.rbHeight.tickStart + rightPinIndex.toDouble()
                        binding.tvHeight.text = java.lang.String.format(Utilities.getLocalizedString(ctx, R.string.weight_mask_en), weightLbs.toInt())
                    }
                }
            }
            // Stones use the same pound scale as branch 0; only the label text differs.
            1 -> {
                binding.tvHeight.text = Utilities.getWeightStones(context, weightLbs)
                binding.rbHeight.apply {
                    tickStart = 0f
                    tickEnd = 1200f
                    tickStart = 80f
                    tickInterval = 1f
                    setOnRangeBarChangeListener { bar, leftPinIndex, rightPinIndex, leftPinValue, rightPinValue ->
                        weightLbs = binding.rbHeight.tickStart + rightPinIndex.toDouble()
                        binding.tvHeight.text = Utilities.getWeightStones(ctx, weightLbs)
                    }
                }
            }
            else -> {
                // The metric bar runs in whole kilograms from 36 to 544, while weightLbs still
                // holds pounds.
                binding.tvHeight.text = java.lang.String.format(Utilities.getLocalizedString(context, R.string.weight_mask_si), Utilities.getWeightKg(weightLbs))
                binding.rbHeight.apply {
                    tickStart = 0f
                    tickEnd = 544f
                    tickStart = 36f
                    tickInterval = 1f
                    setOnRangeBarChangeListener { bar, leftPinIndex, rightPinIndex, leftPinValue, rightPinValue ->
                        val weightKg = binding.rbHeight.tickStart + rightPinIndex.toDouble()
                        // Index 44 gives 80 kg, stored as about 176.37 lbs.
                        weightLbs = weightKg * 2.20462262
                        binding.tvHeight.text = java.lang.String.format(Utilities.getLocalizedString(ctx, R.string.weight_mask_si), weightKg.toInt())
                    }
                }
            }
        }
        binding.ivAdd.isClickable = true
        binding.ivRemove.isClickable = true
        binding.ivAdd.setOnClickListener {
            // Stops at the last index, tickEnd minus tickStart: 1120 for pounds, 508 for
            // kilograms.
            if (binding.rbHeight.rightIndex < (binding.rbHeight.tickEnd - binding.rbHeight.tickStart).toInt())
                binding.rbHeight.setRangePinsByIndices(
                    0,
                    binding.rbHeight.rightIndex + 1
                )
        }
        binding.ivRemove.setOnClickListener {
            if (binding.rbHeight.rightIndex > 0)
                binding.rbHeight.setRangePinsByIndices(
                    0,
                    binding.rbHeight.rightIndex - 1
                )
        }
        // Only the positive button reports weightLbs back, and touches outside the dialog do not
        // dismiss it.
        return MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
            .setView(binding.root)
            .setPositiveButton(R.string.and_set) { _, _ ->
                iProfileWeightDialogListener?.setWeightLbs(weightLbs)
            }
            .setNegativeButton(R.string.cancel) { _, _ -> }
            .create().apply {
                setCanceledOnTouchOutside(false)
            }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putDouble("weightLbs", weightLbs)
    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreateDialog, so binding is set; nothing moves when the listener is null.
        iProfileWeightDialogListener?.let {
            weightLbs = when {
                // The current selection is clamped to 80–1200 lbs so the derived index stays within
                // the bar.
                weightLbs < 80.0 -> 80.0
                weightLbs > 1200.0 -> 1200.0
                else -> weightLbs
            }
            if (units == 2)
                // Pounds become kilograms as weightLbs × 0.45359237, rounded, minus the 36 kg
                // start: 176 lbs gives 79.83, rounded to 80, index 44.
                binding.rbHeight.setRangePinsByIndices(0, (weightLbs * 4.5359237 / 10).roundToInt() - 36)
            else
                binding.rbHeight.setRangePinsByIndices(0, weightLbs.toInt() - 80)
        }
    }
}
