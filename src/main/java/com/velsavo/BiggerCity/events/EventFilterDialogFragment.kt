/*
 * Shows a Material alert dialog that lets the user narrow events by location, category and month.
 * A parent fragment implementing IEventFilterListener supplies the callbacks. setEventsFilter must
 * be called before the dialog is created, since onCreateDialog reads the filter's display text,
 * lists and selected indices. Spinner selections write straight into that EventsFilter, which
 * Apply passes back through updateEventFilter, while tapping the location row passes it to
 * getLocation and closes the dialog.
 */
package com.velsavo.BiggerCity.events

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView

import androidx.fragment.app.DialogFragment

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.SpinAdapter
import com.velsavo.BiggerCity.databinding.FragmentEventsFilterBinding
import com.velsavo.BiggerCity.dialogs.EventsFilter
import com.velsavo.BiggerCity.utils.Utilities

class EventFilterDialogFragment : DialogFragment(), View.OnClickListener,
    AdapterView.OnItemSelectedListener {

    lateinit var ctx: Context
    private var _binding: FragmentEventsFilterBinding? = null
    private val binding get() = _binding!!
    @JvmField
    var eventsFilter = EventsFilter()
    private var categoryAdapter: SpinAdapter? = null
    private var monthAdapter: SpinAdapter? = null
    private var iEventFilterListener: IEventFilterListener? = null

    companion object {
        private val LOG_TAG = "EventFilterDialogFragment"
    }

    interface IEventFilterListener {
        fun getLocation(eventFilter: EventsFilter)
        fun updateEventFilter(eventFilter: EventsFilter)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        try {
            // A null parent fragment gives a null listener, so both callbacks are skipped. A
            // parent of another type fails at once with a message naming the required interface.
            iEventFilterListener = parentFragment as IEventFilterListener?
        } catch (e: ClassCastException) {
            throw ClassCastException(parentFragment.toString() + " must implement IEventFilterListener")
        }
    }

    /**
     * Returns the context kept in onAttach. It is lateinit, so calling this before attach throws.
     */
    override fun getContext(): Context {
        return ctx
    }

    override fun onPause() {
        super.onPause()
        // The dialog never survives a pause, so it closes when the screen leaves the foreground,
        // for example when the app goes to the background.
        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder = MaterialAlertDialogBuilder(ctx, R.style.BcpiDialog)
            .setTitle(Utilities.getLocalizedString(context, R.string.events))
            .setPositiveButton(Utilities.getLocalizedString(context, R.string.apply)) { dialogInterface: DialogInterface?, i: Int ->
                if (iEventFilterListener!= null) {
                    iEventFilterListener!!.updateEventFilter(eventsFilter)
                }
            }

        // The binding is inflated here rather than in onCreateView because the builder owns the
        // dialog's view. onDestroyView clears it again.
        _binding = FragmentEventsFilterBinding.inflate(LayoutInflater.from(context))

        // initialise UI elements
        binding.rlLocation.setOnClickListener(this)
        // An empty displayText shows the localized "all" label instead.
        binding.tvLocation.text = if (eventsFilter.displayText.length > 0) eventsFilter.displayText else Utilities.getLocalizedString(context, R.string.all)

        binding.rlCategory.setOnClickListener(this)
        // create event adapter for category spinner
        categoryAdapter =
            SpinAdapter(context, R.layout.citizen_filter_spinner_item, eventsFilter.categoryList)

        // The adapter's highlight and the spinner's selection are both seeded from the same stored
        // index, so the dropdown marks the current choice.
        categoryAdapter!!.setSelectedPosition(eventsFilter.categoryFilter)
        binding.spCategory.adapter = categoryAdapter
        binding.spCategory.setSelection(eventsFilter.categoryFilter)
        binding.spCategory.onItemSelectedListener = this

        binding.rlMonth.setOnClickListener(this)
        monthAdapter =
            SpinAdapter(context, R.layout.citizen_filter_spinner_item, eventsFilter.monthList)

        monthAdapter!!.setSelectedPosition(eventsFilter.monthFilter)
        binding.spMonth.adapter = monthAdapter
        binding.spMonth.setSelection(eventsFilter.monthFilter)
        binding.spMonth.onItemSelectedListener = this

        builder.setView(binding.root)

        // Create the AlertDialog object and return it
        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.rlLocation -> {
                if (iEventFilterListener != null) {
                    // Hands over the filter with any category or month changes made so far, then
                    // dismisses without Apply being pressed.
                    iEventFilterListener!!.getLocation(eventsFilter)
                }
                this.dismiss()
            }
            R.id.rlCategory -> {
                // Forwards the row tap to the spinner, so tapping anywhere on the row opens the
                // dropdown.
                binding.spCategory.performClick()
            }
            R.id.rlMonth -> {
                binding.spMonth.performClick()
            }
        }
    }

    /**
     * Stores the picked list index in the filter and moves the adapter's highlight to match. For
     * example, picking the first entry stores 0.
     */
    override fun onItemSelected(parent: AdapterView<*>, v: View, position: Int, id: Long) {
        when (parent.id) {
            R.id.spCategory -> {
                eventsFilter.categoryFilter = position
                if (categoryAdapter != null) {
                    categoryAdapter!!.setSelectedPosition(eventsFilter.categoryFilter)
                }
            }
            R.id.spMonth -> {
                eventsFilter.monthFilter = position
                if (monthAdapter != null) {
                    monthAdapter!!.setSelectedPosition(eventsFilter.monthFilter)
                }
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    fun setEventsFilter(eventsFilter: EventsFilter) {
        this.eventsFilter = eventsFilter
    }

}
