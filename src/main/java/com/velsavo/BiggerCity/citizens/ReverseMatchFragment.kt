/*
 * Shows a dialog for editing the reverse-match settings of a CitizensFilter: who to match (anyone,
 * like me, this type), a maximum age on a range bar, and community-tag and build spinners.
 * onAttach finds the host, either the parent fragment or else the context, and onCreateDialog
 * reads the filter from that host. Click, range-bar and spinner callbacks then change that filter
 * object directly. The host gets the filter back through updateRmFilter only when the positive
 * button is pressed. Choosing anything other than anyone is blocked for users without goals or
 * with member level 10 or below, and the choice is reset to anyone.
 */
package com.velsavo.BiggerCity.citizens

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.SpinAdapter
import com.velsavo.BiggerCity.databinding.FragmentReverseMatchBinding
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Utilities

class ReverseMatchFragment : DialogFragment(), View.OnClickListener,
        AdapterView.OnItemSelectedListener {
    private var alertDialog: AlertDialog? = null

    private var _binding: FragmentReverseMatchBinding?= null
    /**
     * Valid only between onCreateDialog and onDestroyView. Outside that window the !! throws, so
     * callbacks check _binding before using it.
     */
    private val binding get() = _binding!!

    private lateinit var ctx: Context

    /**
     * Returns the context saved in onAttach instead of the fragment's own lookup. Calling it
     * before onAttach throws, because ctx is lateinit.
     */
    override fun getContext(): Context {
        return ctx
    }

    private lateinit var buildAdapter: SpinAdapter
    private lateinit var comTagAdapter: SpinAdapter
    private var iReverseMatchListener: IReverseMatchListener? = null

    /**
     * This default is replaced in onCreateDialog by the host's filter. Every callback below writes
     * to that replacement.
     */
    var citizensFilter: CitizensFilter = CitizensFilter()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        // A parent fragment takes priority as host, so an activity is used only when the dialog
        // has no parent fragment.
        iReverseMatchListener = try {
            if (parentFragment != null){
                parentFragment as IReverseMatchListener
            }else{
                context as IReverseMatchListener
            }
        }catch (e: ClassCastException){
            // The rethrown message names whichever host was tried, matching the lookup order
            // above.
            if (parentFragment != null){
                throw ClassCastException("$parentFragment must implement ReverseMatchListener!")
            }
            else{
                throw ClassCastException("$context must implement ReverseMatchListener!")
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The dialog closes on every pause. Because the filter is returned only from the positive
        // button, edits not yet confirmed are not sent to the host.
        this.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        _binding = FragmentReverseMatchBinding.inflate(LayoutInflater.from(context))
        iReverseMatchListener?.let {
            citizensFilter = it.getCitizensFilter()
            // Builds the rm lists that the range bar, the spinner adapters and the selection
            // lookups below read, so it has to run before them.
            citizensFilter.createRmLists(context)
        }
        val builder = MaterialAlertDialogBuilder(ctx, R.style.BcpiDialog)
                .setTitle(Utilities.getLocalizedString(context, R.string.interested_in))
                .setPositiveButton(Utilities.getLocalizedString(context, R.string.and_set)) { dialog, which ->
                    run {
                        iReverseMatchListener?.updateRmFilter(citizensFilter)
                    }
                }
                .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { dialog, which -> }
        // rm codes are 0, 1 and 2. Any other value leaves the radio group with nothing checked.
        when (citizensFilter.rm) {
            0 -> binding.radioGroup.check(R.id.rbAnyone)
            1 -> binding.radioGroup.check(R.id.rbLikeMe)
            2 -> binding.radioGroup.check(R.id.rbThisType)
        }

        binding.rbAnyone.setOnClickListener(this)
        binding.rbLikeMe.setOnClickListener(this)
        binding.rbThisType.setOnClickListener(this)
        updateThisTypeLayoutVisibility()

        // ages below 18 mean "any", stored as 17
        if (citizensFilter.rmAge < 18) citizensFilter.rmAge = 17
        // Runs after the normalisation, so a stored value of 17 shows the "any" text.
        updateAgeViews()
        binding.rbAge.tickStart = 0f
        binding.rbAge.tickEnd = 99f
        binding.rbAge.tickStart = 17f
        // After the tick calls the bar runs from 17 to 99, so the pin index is age minus 17. The
        // left pin stays at 17, and for rmAge 30 the right pin goes to index 13.
        binding.rbAge.setRangePinsByIndices(0, citizensFilter.rmAge - 17)

        binding.rbAge.setOnRangeBarChangeListener { bar, leftPinIndex, rightPinIndex, leftPinValue, rightPinValue ->
            citizensFilter.rmAge = citizensFilter.rmAgeList[rightPinIndex].itemId.toInt()
            citizensFilter.rmAge = citizensFilter.rmAgeList[rightPinIndex].itemId.toInt()
            updateAgeViews()
        }

        binding.rlCommunityTag.setOnClickListener(this)
        comTagAdapter = SpinAdapter(
                context,
                R.layout.citizen_filter_spinner_item, citizensFilter.rmComTagList
        )
        binding.spCommunityTag.adapter = comTagAdapter
        // Finds the list entry whose itemId equals the stored tag as text. If there is no match,
        // element is null and indexOf returns -1. Both -1 and 0 fall to selecting position 0.
        var element = citizensFilter.rmComTagList.firstOrNull { tag -> tag.itemId == citizensFilter.rmComTag.toString() }
        var index = citizensFilter.rmComTagList.indexOf(element)
        if(index>0) binding.spCommunityTag.setSelection(index) else binding.spCommunityTag.setSelection(0)
        // The listener is attached only after the initial selection has been set.
        binding.spCommunityTag.onItemSelectedListener = this

        binding.rlBuild.setOnClickListener(this)
        buildAdapter = SpinAdapter(
            context,
            R.layout.citizen_filter_spinner_item, citizensFilter.rmBuildList
        )
        binding.spBuild.adapter = buildAdapter
        // Same lookup as for the community tag, this time on the build list. An unknown build
        // selects position 0.
        element = citizensFilter.rmBuildList.firstOrNull { build -> build.itemId == citizensFilter.rmBuild.toString() }
        index = citizensFilter.rmBuildList.indexOf(element)
        if(index>0) binding.spBuild.setSelection(index) else binding.spBuild.setSelection(0)
        binding.spBuild.onItemSelectedListener = this

        builder.setView(binding.root)

        alertDialog = builder.create()
        return alertDialog!!
    }

    private fun radioButtonClick() {
        if (_binding == null) return
        // The goals check runs first, so a user who lacks goals is offered a profile edit rather
        // than the upgrade snackbar. In both cases the choice goes back to anyone.
        if (!Authentication(context).goals && binding.radioGroup.checkedRadioButtonId != R.id.rbAnyone) {
            displayProfileUpdateAlert()
            binding.radioGroup.check(R.id.rbAnyone)
            return
        }
        // For example, memberLevel 10 together with "like me" shows the upgrade snackbar and
        // leaves rm unchanged.
        if (binding.radioGroup.checkedRadioButtonId != R.id.rbAnyone && Authentication(context).memberLevel <= 10) {
            showUpgradeSnackBar()
            binding.radioGroup.check(R.id.rbAnyone)
            return
        }
        when (binding.radioGroup.checkedRadioButtonId) {
            R.id.rbAnyone -> citizensFilter.rm = 0
            R.id.rbLikeMe -> citizensFilter.rm = 1
            R.id.rbThisType -> citizensFilter.rm = 2
        }
        updateThisTypeLayoutVisibility()
    }

    private fun showUpgradeSnackBar() {
        if (_binding == null) return
        val snackbar = Snackbar.make(ContextThemeWrapper(context, R.style.BcUpgradeSnackBar), binding.root, Utilities.getLocalizedString(context, R.string.upgrade_action), Snackbar.LENGTH_SHORT)
                .setAction(Utilities.getLocalizedString(context, R.string.upgrade)) {
                    // Closes this dialog before the host shows the upgrade screen.
                    this.dismiss()
                    iReverseMatchListener?.displayUpgradeFragment()
                }
        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.colorAccent))
        snackbar.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText))
        snackbar.show()
    }

    private fun updateThisTypeLayoutVisibility() {
        // Visibility is written only when it needs to change. The section is shown only for rm 2,
        // and GONE removes it from the layout.
        if (citizensFilter.rm == 2 && binding.layoutThisType.visibility != View.VISIBLE) {
            binding.layoutThisType.visibility = View.VISIBLE
        } else if (citizensFilter.rm != 2 && binding.layoutThisType.visibility == View.VISIBLE) {
            binding.layoutThisType.visibility = View.GONE
        }
    }

    private fun updateAgeViews() {
        if (_binding == null) return
        // Any age below 18 shows the "any" text. Otherwise the age string is formatted into the
        // age_mask template.
        if(citizensFilter.rmAge<18) binding.tvAgeDesc.text = Utilities.getLocalizedString(context, R.string.any) else
            binding.tvAgeDesc.text = (String.format(Utilities.getLocalizedString(context, R.string.age_mask), citizensFilter.rmAge.toString()))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.rbAnyone, R.id.rbLikeMe, R.id.rbThisType ->  radioButtonClick()
            // The whole row works as the spinner's tap target.
            R.id.rlCommunityTag -> binding.spCommunityTag.performClick()
            R.id.rlBuild -> binding.spBuild.performClick()
        }
    }

    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        when (parent.id) {
            R.id.spCommunityTag -> {
                // position indexes the same list that backs the adapter. The itemId must be
                // numeric text, or toInt throws NumberFormatException.
                citizensFilter.rmComTag = citizensFilter.rmComTagList[position].itemId.toInt()
                _binding?.spCommunityTag?.setSelection(position)
            }
            R.id.spBuild -> {
                citizensFilter.rmBuild = citizensFilter.rmBuildList[position].itemId.toInt()
                _binding?.spBuild?.setSelection(position)
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    /**
     * Offers a profile edit. Accepting it dismisses the reverse-match dialog first and then asks
     * the host to open the editor, while cancel does nothing.
     */
    private fun displayProfileUpdateAlert() {
        val dialog: AlertDialog = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
                .setMessage(Utilities.getLocalizedString(context, R.string.rm_goals_alert))
                .setPositiveButton(Utilities.getLocalizedString(context, R.string.profile_edit)) { dialog, which ->
                    run {
                        this@ReverseMatchFragment.dismiss()
                        iReverseMatchListener?.displayEditProfile()
                    }
                }
                .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { dialog, which -> }
                .create()
        // The alert can be closed only with its buttons or back, not by tapping outside it.
        dialog.setCanceledOnTouchOutside(false)
        try {
            dialog.show()
        } catch (e: Exception) {
        }
    }

    /**
     * The host must implement this. It supplies the filter, receives the confirmed filter, and
     * opens the profile-edit and upgrade screens when asked.
     */
    interface IReverseMatchListener {
        fun getCitizensFilter(): CitizensFilter
        fun updateRmFilter(citizensFilter: CitizensFilter)
        fun displayEditProfile()
        fun displayUpgradeFragment()
    }

    companion object {
        private const val LOG_TAG = "ReverseMatchFragment"
    }
}
