/*
 * Lets the user edit one CitizensFilter in a dialog: range bars for distance, age, weight and
 * height, switches for online, pictures, videos, recent and traveling, rows that open child
 * selection dialogs, and a saved-filter spinner. onAttach resolves the host listener and the unit
 * setting, onCreateDialog inflates the binding, wires every control to write into citizensFilter
 * and builds the AlertDialog, and onStart's initializeFilters then pushes the filter's values into
 * the widgets. Every change ends in updateResetButton, which enables Reset only while
 * isFilterDefault is false. Child dialogs read and write selections through getFilter,
 * getFilterString, setFilter (keyed by codes 100 to 106) and updateRmFilter. Apply passes the
 * edited object to the host, Reset restores defaults in place, and pausing dismisses the dialog.
 */
package com.velsavo.BiggerCity.citizens

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.SpinAdapter
import com.velsavo.BiggerCity.databinding.FragmentCitizensFilterBinding
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.dialogs.IFilterMultiDialogListener
import com.velsavo.BiggerCity.dialogs.fragments.FilterMultiDialogFragment
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Utilities

/**
 * Serves as click, spinner, multi-select and reverse-match listener at once; the child dialogs are
 * shown on childFragmentManager, so this fragment is their parent.
 */
class CitizensFilterDialogFragment : DialogFragment(), View.OnClickListener, AdapterView.OnItemSelectedListener, IFilterMultiDialogListener,
    ReverseMatchFragment.IReverseMatchListener {
    /**
     * Set in onCreateDialog and cleared in onDestroyView; binding throws a NullPointerException
     * outside that window, so callbacks that can run late check dialog or _binding first.
     */
    private var _binding: FragmentCitizensFilterBinding? = null
    private val binding get() = _binding!!

    /**
     * Captured in onAttach and returned by the getContext override, so context is non-null from
     * attach on; reading it before onAttach throws UninitializedPropertyAccessException.
     */
    private lateinit var ctx: Context
    /**
     * Unit setting resolved in onAttach; 0 and 1 share the distance and height scales and differ
     * only in weight scale, and any other value selects the third set of scales and the _si masks.
     */
    private var units: Int = 0

    @JvmField var citizensFilter: CitizensFilter = CitizensFilter()
    override fun getCitizensFilter(): CitizensFilter = citizensFilter
    /**
     * Chooses the title resource name, whether the distance row shows ("nearby"), which rows are
     * hidden ("none", "new_and_hot") and the online and pictures defaults ("global"); it must be
     * set before the dialog is created.
     */
    var fragName: String = ""
    /**
     * Any positive value makes the title an event name and hides the save-filter row; 2 and 3 pick
     * specific titles and every other positive value the third one.
     */
    var eventModuleId: Int = 0

    /**
     * Kept so the chosen saved-filter position can be pushed back to the adapter when the spinner
     * selection changes.
     */
    private var saveAdapter: SpinAdapter? = null

    /**
     * Held so updateResetButton and the show listener can reach the neutral button; null until
     * onCreateDialog builds the dialog.
     */
    private var alertDialog: AlertDialog? = null

    private var iCitizensFilterListener: ICitizensFilterListener? = null

    /**
     * Host contract: updateFilter receives the edited filter when Apply is pressed, and isBuzz
     * decides which online and pictures defaults a reset restores for the "global" list.
     */
    interface ICitizensFilterListener {
        fun updateFilter(citizensFilter: CitizensFilter)
        fun isBuzz(): Boolean
    }

    /**
     * Takes the listener from the parent fragment when there is one, otherwise from the host
     * context; a failed cast is rethrown naming whichever host was tried, so attaching to a host
     * without ICitizensFilterListener fails at once.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        ctx = context

        // Resolved here because onCreateDialog reads units to pick range bar scales and caps.
        units = Utilities.getUnits(Authentication(context).units, context)

        this.iCitizensFilterListener = try {
            if (parentFragment != null) {
                parentFragment as ICitizensFilterListener
            } else{
                context as ICitizensFilterListener
            }
        } catch (e: ClassCastException) {
            if (parentFragment != null) {
                throw ClassCastException("$parentFragment must implement CitizensListener!")
            } else{
                throw ClassCastException("$context must implement CitizensListener!")
            }
        }
    }

    /**
     * The dialog is dismissed whenever the fragment pauses, so it does not survive the app going
     * to the background; edits made without pressing Apply are not sent to the host.
     */
    override fun onPause() {
        super.onPause()

        dismiss()
    }

    /**
     * Runs after onCreateDialog, so the dialog exists and initializeFilters can set the widgets
     * from citizensFilter; it runs again on every restart.
     */
    override fun onStart() {
        super.onStart()

        initializeFilters()
    }

    /**
     * Returns the context captured in onAttach, so code in this class can use context without null
     * checks.
     */
    override fun getContext(): Context {
        return ctx
    }

    /**
     * Drops the binding so views are not held after destruction; showUpgradeSnackBar and
     * updateRmFilter check _binding for this reason.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Builds the whole dialog in a fixed order: binding, title, control listeners, range bar
     * scales for the unit setting, row visibility for the list type and membership, then the
     * AlertDialog. Widget values are only partly set from the filter here; initializeFilters in
     * onStart sets the rest.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        _binding = FragmentCitizensFilterBinding.inflate(LayoutInflater.from(context))
        // Explicit reference to the fragment for use inside the listener lambdas below.
        val that = this

        var title = ""

        // Title precedence is event id first, then the guest list name "none", then a string
        // resource whose name equals fragName; if the lookup throws Resources.NotFoundException
        // the title stays empty.
        try {
            title = if (eventModuleId > 0) {
                when (eventModuleId) {
                    2 -> {
                        "BiggerBash"
                    }

                    3 -> {
                        "BiggerCruise"
                    }

                    else -> "BiggerVegas"
                }
            } else if (fragName.contentEquals("none")) {
                Utilities.getLocalizedString(ctx, R.string.guests)
            } else {
                Utilities.getLocalizedString(ctx, ctx.resources.getIdentifier(fragName, "string", ctx.packageName))
            }
        } catch (e: Resources.NotFoundException) {
        }

        // Reset gets a null listener here and a real one in the show listener below, so pressing
        // it resets in place instead of closing the dialog; Apply keeps the default behaviour of
        // closing after its callback.
        val builder = MaterialAlertDialogBuilder(ctx, R.style.BcpiDialog)
            .setTitle(title)
            .setPositiveButton(Utilities.getLocalizedString(context, R.string.apply)) { _, _ ->
                if (iCitizensFilterListener != null) {
                    // Hands over the same citizensFilter instance that all controls have been
                    // editing.
                    iCitizensFilterListener!!.updateFilter(that.citizensFilter)
                }
            }
            .setNeutralButton(Utilities.getLocalizedString(context, R.string.reset), null)

        binding.rlCommunityTag.setOnClickListener(this)
        // Row texts are filled here and again in initializeFilters, so they show the filter's
        // state even before onStart.
        binding.tvCommunityTagDesc.text = Utilities.getCommunityTagItemsAsString(context, citizensFilter.communityTagMulti)

        binding.rlInterestedIn.setOnClickListener(this)

        binding.rlBuild.setOnClickListener(this)
        binding.tvBuildDesc.text = Utilities.getProfileItemsString(context, citizensFilter.buildFilter)

        // Switches write straight into citizensFilter; nothing reaches the host until Apply.
        binding.swOnline.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            that.citizensFilter.onlyOnline = isChecked

            updateResetButton()
        }

        binding.rlStatus.setOnClickListener(this)
        binding.tvStatusDesc.text = Utilities.getProfileItemsString(context, citizensFilter.statusFilter)

        binding.rlLookFor.setOnClickListener(this)
        binding.tvLookForDesc.text = Utilities.getProfileItemsString(context, citizensFilter.lookForFilter)

        binding.rlRole.setOnClickListener(this)
        binding.tvRoleDesc.text = Utilities.getProfileItemsString(context, citizensFilter.roleFilter)

        binding.rlLanguage.setOnClickListener(this)
        binding.tvLanguageDesc.text = Utilities.getProfileItemsString(context, citizensFilter.languageFilter)

        binding.rlEthnicity.setOnClickListener(this)
        binding.tvEthnicityDesc.text = Utilities.getProfileItemsString(context, citizensFilter.ethnicityFilter)

        binding.swWithPics.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            that.citizensFilter.onlyShowWithPics = isChecked

            updateResetButton()
        }

        // Video filtering requires memberLevel above 10; for others the switch is forced back off
        // and the upgrade snackbar shown, so this switch never sets onlyShowWithVideos true for
        // them.
        binding.swWithVideos.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            if (Authentication(context).memberLevel > 10) {
                that.citizensFilter.onlyShowWithVideos = isChecked

                updateResetButton()
            } else {
                binding.swWithVideos.isChecked = false
                showUpgradeSnackBar()
            }
        }

        binding.swRecent.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            that.citizensFilter.onlyRecent = isChecked

            updateResetButton()
        }

        binding.swTraveling.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            that.citizensFilter.onlyTraveling = isChecked

            updateResetButton()
        }

        binding.rlDistance.setOnClickListener(this)
        // Keeps the stored distance index inside the bar's current tick range before placing the
        // right pin; the left pin is always index 0, so only the right pin carries the distance.
        // With 10 ticks a stored 12 becomes 9.
        if (citizensFilter.distanceFilter >= binding.rbDistance.getTickCount()) {
            citizensFilter.distanceFilter = binding.rbDistance.getTickCount() - 1
        }
        binding.rbDistance.setRangePinsByIndices(0, citizensFilter.distanceFilter)
        // The right pin index is the distance value itself; displayDistance uses it as an index
        // into distanceList.
        binding.rbDistance.setOnRangeBarChangeListener { _, _, rightPinIndex: Int, _, _ ->
            that.citizensFilter.distanceFilter = rightPinIndex
            displayDistance()

            updateResetButton()
        }
        // The distance row only appears for the "nearby" list.
        if (fragName == "nearby") {
            binding.llDistance.visibility = View.VISIBLE
        } else{
            binding.llDistance.visibility = View.GONE
        }

        binding.rlAge.setOnClickListener(this)
        // Start is lowered to 0 before the end is set and raised to 18 after, so at no step is the
        // start above the end; every bar below uses the same order. The age bar spans 18 to 99, 81
        // steps, which is the cap 81 used in the handler.
        binding.rbAge.tickStart = 0f
        binding.rbAge.tickEnd = 99f
        binding.rbAge.tickStart = 18f
        // Pin index i maps to filter value i + 1, and the full span 0..81 means no age limit,
        // stored as defaultAgeFilter on both ends. Pins 2 and 10 give minAgeFilter 3 and
        // maxAgeFilter 11, and the queries take the itemId of ageList[3] and ageList[11].
        binding.rbAge.setOnRangeBarChangeListener { _, leftPinIndex: Int, rightPinIndex: Int, _, _ ->
            var leftPinIndexIn = leftPinIndex
            var rightPinIndexIn = rightPinIndex
            // Pins outside the bar are clamped and the bar is moved back to the clamped position.
            if (leftPinIndexIn < 0) {
                leftPinIndexIn = 0
                binding.rbAge.setRangePinsByIndices(0, rightPinIndexIn)
            }
            if (rightPinIndexIn > 81) {
                rightPinIndexIn = 81
                binding.rbAge.setRangePinsByIndices(leftPinIndex, 81)
            }

            if (leftPinIndexIn == 0 && rightPinIndexIn == 81) {
                that.citizensFilter.minAgeFilter = that.citizensFilter.defaultAgeFilter
                that.citizensFilter.maxAgeFilter = that.citizensFilter.defaultAgeFilter
            } else{
                that.citizensFilter.minAgeFilter = leftPinIndexIn + 1
                that.citizensFilter.maxAgeFilter = rightPinIndexIn + 1
            }
            // A non-numeric itemId or an index past ageList leaves the previous age queries as
            // they were.
            try {
                that.citizensFilter.age1Query = that.citizensFilter.ageList[that.citizensFilter.minAgeFilter].itemId.toInt()
                that.citizensFilter.age2Query = that.citizensFilter.ageList[that.citizensFilter.maxAgeFilter].itemId.toInt()
            } catch (e: NumberFormatException) {
            } catch (e: IndexOutOfBoundsException) {
            }

            // displayAgeRange can reset both ends to the default, so it runs before
            // updateResetButton reads the state.
            displayAgeRange()

            updateResetButton()
        }

        binding.rlWeight.setOnClickListener(this)
        binding.rlHeight.setOnClickListener(this)

        // Scales per unit setting. Weight: 80 to 1200 step 20 (56 steps) for 0, 6 to 86 step 1 (80
        // steps) for 1, 35 to 545 step 10 (51 steps) otherwise. Height: 36 to 90 step 3 (18 steps)
        // for 0 and 1, 90 to 230 step 10 (14 steps) otherwise. These step counts are the right-pin
        // caps used in the handlers and in initializeFilters.
        when (units) {
            0 -> {
                binding.rbDistance.tickStart = 0f
                binding.rbDistance.tickEnd = 150f
                binding.rbDistance.tickStart = 5f
                binding.rbDistance.tickInterval = 5f
                binding.rbWeight.tickStart = 0f
                binding.rbWeight.tickEnd = 1200f
                binding.rbWeight.tickStart = 80f
                binding.rbWeight.tickInterval = 20f
                binding.rbHeight.tickStart = 0f
                binding.rbHeight.tickEnd = 90f
                binding.rbHeight.tickStart = 36f
                binding.rbHeight.tickInterval = 3f
            }

            1 -> {
                binding.rbDistance.tickStart = 0f
                binding.rbDistance.tickEnd = 150f
                binding.rbDistance.tickStart = 5f
                binding.rbDistance.tickInterval = 5f
                binding.rbWeight.tickStart = 0f
                binding.rbWeight.tickEnd = 86f
                binding.rbWeight.tickStart = 6f
                binding.rbWeight.tickInterval = 1f
                binding.rbHeight.tickStart = 0f
                binding.rbHeight.tickEnd = 90f
                binding.rbHeight.tickStart = 36f
                binding.rbHeight.tickInterval = 3f
            }

            else -> {
                binding.rbDistance.tickStart = 0f
                binding.rbDistance.tickEnd = 250f
                binding.rbDistance.tickStart = 1f
                binding.rbDistance.tickInterval = 10f
                binding.rbWeight.tickStart = 0f
                binding.rbWeight.tickEnd = 545f
                binding.rbWeight.tickStart = 35f
                binding.rbWeight.tickInterval = 10f
                binding.rbHeight.tickStart = 0f
                binding.rbHeight.tickEnd = 230f
                binding.rbHeight.tickStart = 90f
                binding.rbHeight.tickInterval = 10f
            }
        }

        // Same mapping as age with a unit-dependent cap. For units 0, pins 0 and 56 store
        // defaultWeightFilter on both ends, while pins 3 and 20 store 4 and 21 and query
        // weightList[4] and weightList[21] as doubles.
        binding.rbWeight.setOnRangeBarChangeListener { _, leftPinIndex: Int, rightPinIndex: Int, _, _ ->
            var leftPinIndexIn = leftPinIndex
            var rightPinIndexIn = rightPinIndex
            if (leftPinIndexIn < 0) {
                leftPinIndexIn = 0
                binding.rbWeight.setRangePinsByIndices(0, rightPinIndexIn)
            }
            when (units) {
                0 -> {
                    if (rightPinIndexIn > 56) {
                        rightPinIndexIn = 56
                        binding.rbWeight.setRangePinsByIndices(leftPinIndex, 56)
                    }
                }

                1 -> {
                    if (rightPinIndexIn > 80) {
                        rightPinIndexIn = 80
                        binding.rbWeight.setRangePinsByIndices(leftPinIndex, 80)
                    }
                }

                else -> {
                    if (rightPinIndexIn > 51) {
                        rightPinIndexIn = 51
                        binding.rbWeight.setRangePinsByIndices(leftPinIndex, 51)
                    }
                }
            }

            when (units) {
                0 -> {
                    if (leftPinIndexIn == 0 && rightPinIndexIn == 56) {
                        that.citizensFilter.minWeightFilter = that.citizensFilter.defaultWeightFilter
                        that.citizensFilter.maxWeightFilter = that.citizensFilter.defaultWeightFilter
                    } else{
                        that.citizensFilter.minWeightFilter = leftPinIndexIn + 1
                        that.citizensFilter.maxWeightFilter = rightPinIndexIn + 1
                    }
                }

                1 -> {
                    if (leftPinIndexIn == 0 && rightPinIndexIn == 80) {
                        that.citizensFilter.minWeightFilter = that.citizensFilter.defaultWeightFilter
                        that.citizensFilter.maxWeightFilter = that.citizensFilter.defaultWeightFilter
                    } else{
                        that.citizensFilter.minWeightFilter = leftPinIndexIn + 1
                        that.citizensFilter.maxWeightFilter = rightPinIndexIn + 1
                    }
                }

                else -> {
                    if (leftPinIndexIn == 0 && rightPinIndexIn == 51) {
                        that.citizensFilter.minWeightFilter = that.citizensFilter.defaultWeightFilter
                        that.citizensFilter.maxWeightFilter = that.citizensFilter.defaultWeightFilter
                    } else{
                        that.citizensFilter.minWeightFilter = leftPinIndexIn + 1
                        that.citizensFilter.maxWeightFilter = rightPinIndexIn + 1
                    }
                }
            }


            // A non-numeric itemId leaves the previous weight queries as they were.
            try {
                that.citizensFilter.weight1Query = that.citizensFilter.weightList[that.citizensFilter.minWeightFilter].itemId.toDouble()
                that.citizensFilter.weight2Query = that.citizensFilter.weightList[that.citizensFilter.maxWeightFilter].itemId.toDouble()
            } catch (e: NumberFormatException) {
            }

            displayWeightRange()

            updateResetButton()
        }

        // Height uses cap 18 for units 0 and 1 and 14 otherwise, with the same index-plus-one
        // mapping and the full span meaning default.
        binding.rbHeight.setOnRangeBarChangeListener { _, leftPinIndex: Int, rightPinIndex: Int, _, _ ->
            var leftPinIndexIn = leftPinIndex
            var rightPinIndexIn = rightPinIndex
            if (leftPinIndexIn < 0) {
                leftPinIndexIn = 0
                binding.rbHeight.setRangePinsByIndices(0, rightPinIndexIn)
            }

            if (units == 0 || units == 1) {
                if (rightPinIndexIn > 18) {
                    rightPinIndexIn = 18
                    binding.rbHeight.setRangePinsByIndices(leftPinIndex, 18)
                }
            } else if (rightPinIndexIn > 14) {
                rightPinIndexIn = 14
                binding.rbHeight.setRangePinsByIndices(leftPinIndex, 14)
            }

            if (units == 0 || units == 1) {
                if (leftPinIndexIn == 0 && rightPinIndexIn == 18) {
                    that.citizensFilter.minHeightFilter = that.citizensFilter.defaultHeightFilter
                    that.citizensFilter.maxHeightFilter = that.citizensFilter.defaultHeightFilter
                } else{
                    that.citizensFilter.minHeightFilter = leftPinIndexIn + 1
                    that.citizensFilter.maxHeightFilter = rightPinIndexIn + 1
                }
            } else {
                if (leftPinIndexIn == 0 && rightPinIndexIn == 14) {
                    that.citizensFilter.minHeightFilter = that.citizensFilter.defaultHeightFilter
                    that.citizensFilter.maxHeightFilter = that.citizensFilter.defaultHeightFilter
                } else{
                    that.citizensFilter.minHeightFilter = leftPinIndexIn + 1
                    that.citizensFilter.maxHeightFilter = rightPinIndexIn + 1
                }
            }
            try {
                that.citizensFilter.height1Query = that.citizensFilter.heightList[that.citizensFilter.minHeightFilter].itemId.toDouble()
                that.citizensFilter.height2Query = that.citizensFilter.heightList[that.citizensFilter.maxHeightFilter].itemId.toDouble()

                // Nonzero height queries are held within 36.0 to 90.0: an itemId of 30 becomes
                // 36.0 and 95 becomes 90.0, while 0.0 is left as it is.
                if (that.citizensFilter.height1Query != 0.0 && that.citizensFilter.height1Query < 36.0) {
                    that.citizensFilter.height1Query = 36.0
                }
                if (that.citizensFilter.height2Query != 0.0 && that.citizensFilter.height2Query > 90.0) {
                    that.citizensFilter.height2Query = 90.0
                }
            } catch (e: NumberFormatException) {
            }

            displayHeightRange()

            updateResetButton()
        }

        binding.rlSaveFilter.setOnClickListener(this)
        // The adapter lists saveList and highlights citizensFilter.saveFilter, so spinner
        // positions index saveList.
        saveAdapter = SpinAdapter(context, R.layout.citizen_filter_spinner_item, citizensFilter.saveList)
        saveAdapter!!.setSelectedPosition(citizensFilter.saveFilter)
        binding.spSaveFilter.adapter = saveAdapter
        binding.spSaveFilter.onItemSelectedListener = this

        // Guest and event lists have no saved filters. "new_and_hot" hides the status,
        // looking-for, role, language and interested-in rows, all five switches, and their
        // dividers.
        if (fragName == "none" || eventModuleId > 0) {
            // we're displaying a guest list
            binding.rlSaveFilter.visibility = View.GONE
        } else if (fragName == "new_and_hot") {
            binding.communityTagDivider.visibility = View.GONE
            binding.rlStatus.visibility = View.GONE
            binding.statusDivider.visibility = View.GONE
            binding.rlLookFor.visibility = View.GONE
            binding.lookForDivider.visibility = View.GONE
            binding.rlRole.visibility = View.GONE
            binding.roleForDivider.visibility = View.GONE
            binding.rlLanguage.visibility = View.GONE
            binding.swOnline.visibility = View.GONE
            binding.onlineStatusDivider.visibility = View.GONE
            binding.swWithPics.visibility = View.GONE
            binding.withPicsDivider.visibility = View.GONE
            binding.swWithVideos.visibility = View.GONE
            binding.withVideosDivider.visibility = View.GONE
            binding.swRecent.visibility = View.GONE
            binding.recentDivider.visibility = View.GONE
            binding.swTraveling.visibility = View.GONE
            binding.travelingDivider.visibility = View.GONE
            binding.rlInterestedIn.visibility = View.GONE
            binding.interestedInDivider.visibility = View.GONE
        }

        val auth = Authentication(context)

        // An empty jwt hides the video switch; jwt must be non-null here or this line throws.
        if (auth.jwt!!.isEmpty()) {
            binding.swWithVideos.visibility = View.GONE
            binding.withVideosDivider.visibility = View.GONE
        }

        // Members above level 10 get the working spinner. Others see a text with the title at the
        // spinner's current position, and the disabled spinner is set INVISIBLE so it still takes
        // up its space in the row.
        if (auth.memberLevel > 10) {
            binding.spSaveFilter.isClickable = true
            binding.spSaveFilter.isEnabled = true

            binding.tvSaveFilterBasic.visibility = View.GONE
            binding.spSaveFilter.visibility = View.VISIBLE
        } else {
            binding.spSaveFilter.isClickable = false
            binding.spSaveFilter.isEnabled = false

            binding.tvSaveFilterBasic.text = citizensFilter.saveList[binding.spSaveFilter.selectedItemPosition].title
            binding.tvSaveFilterBasic.visibility = View.VISIBLE
            binding.spSaveFilter.visibility = View.INVISIBLE
        }

        builder.setView(binding.root)

        // Dialog buttons exist only once the dialog is shown, so the Reset click handler is
        // attached in the show listener.
        alertDialog = builder.create()
        if (alertDialog != null) {
            alertDialog!!.setOnShowListener {
                val button = alertDialog?.getButton(AlertDialog.BUTTON_NEUTRAL)
                button?.setOnClickListener { resetFilters() }
            }
        }

        return alertDialog!!
    }

    /**
     * Enables Reset only when the filter differs from the defaults; before the dialog has been
     * shown there is no button and nothing changes.
     */
    private fun updateResetButton() {
        if (alertDialog != null) {
            val button = alertDialog?.getButton(AlertDialog.BUTTON_NEUTRAL)

            button?.isEnabled = !isFilterDefault
        }
    }

    /**
     * Shown on the dialog's root view with the upgrade theme; its action opens the upgrade screen
     * through displayUpgradeFragment.
     */
    private fun showUpgradeSnackBar() {
        // the binding is gone once the view has been destroyed
        if (null != _binding) {
            val snackBar = Snackbar.make(
                ContextThemeWrapper(context, R.style.BcUpgradeSnackBar),
                binding.root,
                Utilities.getLocalizedString(context, R.string.upgrade_action),
                Snackbar.LENGTH_SHORT
            ).setAction(Utilities.getLocalizedString(context, R.string.upgrade)) { displayUpgradeFragment() }

            snackBar.setActionTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            snackBar.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText))
            snackBar.show()
        }
    }

    /**
     * Does nothing unless the host context is a MainActivity.
     */
    override fun displayUpgradeFragment() {
        if (context is MainActivity) {
            (context as MainActivity?)!!.openUpgradeFragment()
        }
    }

    /**
     * Selection rows open FilterMultiDialogFragment with a code: 100 community tag, 101 status,
     * 102 looking for, 103 role, 104 build, 105 ethnicity, 106 languages. The child reads and
     * writes through getFilter, getFilterString and setFilter with the same code, so the codes
     * must match there. Range rows act as an accordion: opening one closes the other three, and
     * tapping the open one closes it.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.rlCommunityTag -> {
                FilterMultiDialogFragment.newInstance(
                    100,
                    Utilities.getLocalizedString(context, R.string.ident_as), false
                ).show(childFragmentManager, "FilterMultiDialogFragment")
            }

            R.id.rlInterestedIn -> {
                val reverseMatchFragment = ReverseMatchFragment()
                reverseMatchFragment.show(childFragmentManager, "ReverseMatchFragment")
            }

            R.id.rlStatus -> {
                FilterMultiDialogFragment.newInstance(
                    101, Utilities.getLocalizedString(
                        context,
                        R.string.status
                    ), false
                ).show(childFragmentManager, "FilterMultiDialogFragment")
            }

            R.id.rlLookFor -> {
                FilterMultiDialogFragment.newInstance(
                    102,
                    Utilities.getLocalizedString(context, R.string.looking_for), false
                ).show(childFragmentManager, "FilterMultiDialogFragment")
            }

            R.id.rlRole -> {
                FilterMultiDialogFragment.newInstance(
                    103,
                    Utilities.getLocalizedString(context, R.string.role), false
                ).show(childFragmentManager, "FilterMultiDialogFragment")
            }

            R.id.rlBuild -> {
                FilterMultiDialogFragment.newInstance(
                    104,
                    Utilities.getLocalizedString(context, R.string.build), false
                ).show(childFragmentManager, "FilterMultiDialogFragment")
            }

            R.id.rlLanguage -> {
                FilterMultiDialogFragment.newInstance(
                    106,
                    Utilities.getLocalizedString(context, R.string.languages), false
                ).show(childFragmentManager, "FilterMultiDialogFragment")
            }

            R.id.rlEthnicity -> {
                FilterMultiDialogFragment.newInstance(
                    105,
                    Utilities.getLocalizedString(context, R.string.ethnicity), false
                ).show(childFragmentManager, "FilterMultiDialogFragment")
            }

            // dialog is checked because binding exists only after onCreateDialog; the distance bar
            // itself is toggled, while age, weight and height toggle their container rows.
            R.id.rlDistance -> {
                if (dialog != null) {
                    binding.rlAgeRange.visibility = View.GONE
                    binding.rlWeightRange.visibility = View.GONE
                    binding.rlHeightRange.visibility = View.GONE
                    if (binding.rbDistance.visibility == View.VISIBLE) {
                        binding.rbDistance.visibility = View.GONE
                    } else {
                        binding.rbDistance.visibility = View.VISIBLE
                    }
                }
            }

            R.id.rlAge -> {
                if (dialog != null) {
                    binding.rbDistance.visibility = View.GONE
                    binding.rlWeightRange.visibility = View.GONE
                    binding.rlHeightRange.visibility = View.GONE
                    if (binding.rlAgeRange.visibility == View.VISIBLE) {
                        binding.rlAgeRange.visibility = View.GONE
                    } else {
                        binding.rlAgeRange.visibility = View.VISIBLE
                    }
                }
            }

            R.id.rlWeight -> {
                if (dialog != null) {
                    binding.rbDistance.visibility = View.GONE
                    binding.rlAgeRange.visibility = View.GONE
                    binding.rlHeightRange.visibility = View.GONE
                    if (binding.rlWeightRange.visibility == View.VISIBLE) {
                        binding.rlWeightRange.visibility = View.GONE
                    } else {
                        binding.rlWeightRange.visibility = View.VISIBLE
                    }
                }
            }

            R.id.rlHeight -> {
                if (dialog != null) {
                    binding.rbDistance.visibility = View.GONE
                    binding.rlAgeRange.visibility = View.GONE
                    binding.rlWeightRange.visibility = View.GONE
                    if (binding.rlHeightRange.visibility == View.VISIBLE) {
                        binding.rlHeightRange.visibility = View.GONE
                    } else {
                        binding.rlHeightRange.visibility = View.VISIBLE
                    }
                }
            }

            // For members above level 10 the whole row opens the spinner; other members get the
            // upgrade snackbar instead.
            R.id.rlSaveFilter -> {
                if (Authentication(context).memberLevel > 10) {
                    binding.spSaveFilter.performClick()
                } else {
                    showUpgradeSnackBar()
                }
            }

            else -> {}
        }
    }

    /**
     * Stores the saved-filter position and refreshes the adapter highlight. The Reset state is
     * refreshed for any selection, including one fired by setSelection in initializeFilters.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        if (parent.id == R.id.spSaveFilter) {
            citizensFilter.saveFilter = position
            if (saveAdapter != null) {
                saveAdapter!!.setSelectedPosition(citizensFilter.saveFilter)
            }
        }

        updateResetButton()
    }

    override fun onNothingSelected(parent: AdapterView<*>) {}

    /**
     * True only when every field matches its default. Only the minimums of age, weight and height
     * are compared, because the display methods set both ends to the default whenever either one
     * is. Text filters count as default at "0", the community tag at 0 and "any", and the
     * reverse-match fields at 0.
     */
    private val isFilterDefault: Boolean
        get() {
            if (citizensFilter.distanceFilter != citizensFilter.defaultDistanceFilter) {
                return false
            }
            if (citizensFilter.communityTagFilter != 0 || citizensFilter.communityTagMulti != "any") {
                return false
            }
            if (citizensFilter.statusFilter != "0") {
                return false
            }
            if (citizensFilter.lookForFilter != "0") {
                return false
            }
            if (citizensFilter.roleFilter != "0") {
                return false
            }
            if (citizensFilter.languageFilter != "0") {
                return false
            }
            if (citizensFilter.buildFilter != "0") {
                return false
            }
            if (citizensFilter.ethnicityFilter != "0") {
                return false
            }
            if (citizensFilter.minAgeFilter != citizensFilter.defaultAgeFilter) {
                return false
            }
            if (citizensFilter.minWeightFilter != citizensFilter.defaultWeightFilter) {
                return false
            }
            if (citizensFilter.minHeightFilter != citizensFilter.defaultHeightFilter) {
                return false
            }
            if (citizensFilter.saveFilter != citizensFilter.defaultSaveFilter) {
                return false
            }
            // For "global" the default state is onlyOnline and onlyShowWithPics both on, as
            // setFilterDefaults sets them for a non-buzz host; other lists compare with the stored
            // defaults.
            if (fragName.contentEquals("global")) {
                if (!citizensFilter.onlyOnline) {
                    return false
                }
                if (!citizensFilter.onlyShowWithPics) {
                    return false
                }
            } else {
                if (citizensFilter.onlyOnline != citizensFilter.defaultOnlyOnline) {
                    return false
                }
                if (citizensFilter.onlyShowWithPics != citizensFilter.defaultOnlyShowWithPics) {
                    return false
                }
            }
            if (citizensFilter.onlyRecent != citizensFilter.defaultOnlyRecent) {
                return false
            }
            if (citizensFilter.onlyTraveling != citizensFilter.defaultOnlyTraveling) {
                return false
            }
            if (citizensFilter.rm != 0) {
                return false
            }
            if (citizensFilter.rmAge != 0) {
                return false
            }
            if (citizensFilter.rmComTag != 0) {
                return false
            }
            if (citizensFilter.rmBuild != 0) {
                return false
            }
            return citizensFilter.onlyShowWithVideos == citizensFilter.defaultOnlyShowWithPics
        }

    /**
     * Order matters: defaultFilterValues resets the object, setFilterDefaults overrides the
     * "global" switches, initializeFilters pushes the result into the widgets, and
     * updateResetButton re-reads the state after any listeners those widgets fired.
     */
    private fun resetFilters() {
        citizensFilter.defaultFilterValues()
        setFilterDefaults()
        initializeFilters()

        updateResetButton()
    }

    /**
     * Only the "global" list is changed here: a buzz host gets the stored defaults for pictures
     * and online, any other host gets both forced on.
     */
    private fun setFilterDefaults() {
        if (fragName.contentEquals("global")) {
            if (iCitizensFilterListener != null && iCitizensFilterListener!!.isBuzz()) {
                citizensFilter.onlyShowWithPics = citizensFilter.defaultOnlyShowWithPics
                citizensFilter.onlyOnline = citizensFilter.defaultOnlyOnline
            } else{
                citizensFilter.onlyShowWithPics = true
                citizensFilter.onlyOnline = true
            }
        }
    }

    /**
     * Copies citizensFilter into every widget and does nothing before the dialog exists. Range
     * values go back as index = value - 1 with the right pin capped at the bar's last index, and a
     * 0 at either end puts the pins on the full span. maxAgeFilter 30 puts the right age pin at
     * 29, and 90 puts it at 81.
     */
    private fun initializeFilters() {
        if (dialog != null) {
            binding.tvCommunityTagDesc.text = Utilities.getCommunityTagItemsAsString(context, citizensFilter.communityTagMulti)
            binding.tvStatusDesc.text = Utilities.getProfileItemsString(context, citizensFilter.statusFilter)
            binding.tvLookForDesc.text = Utilities.getProfileItemsString(context, citizensFilter.lookForFilter)
            binding.tvInterestedInDesc.text = Utilities.getReverseMatchAsString(context, citizensFilter, false)
            binding.tvRoleDesc.text = Utilities.getProfileItemsString(context, citizensFilter.roleFilter)
            binding.tvLanguageDesc.text = Utilities.getProfileItemsString(context, citizensFilter.languageFilter)
            binding.tvBuildDesc.text = Utilities.getProfileItemsString(context, citizensFilter.buildFilter)
            binding.tvEthnicityDesc.text = Utilities.getProfileItemsString(context, citizensFilter.ethnicityFilter)
            binding.swOnline.isChecked = citizensFilter.onlyOnline
            binding.swWithPics.isChecked = citizensFilter.onlyShowWithPics
            binding.swWithVideos.isChecked = citizensFilter.onlyShowWithVideos
            binding.swRecent.isChecked = citizensFilter.onlyRecent
            binding.swTraveling.isChecked = citizensFilter.onlyTraveling
            binding.spSaveFilter.setSelection(citizensFilter.saveFilter)
            if (citizensFilter.minAgeFilter != 0 && citizensFilter.maxAgeFilter != 0) {
                binding.rbAge.setRangePinsByIndices(
                    if (citizensFilter.minAgeFilter > 0) citizensFilter.minAgeFilter - 1 else 0,
                    if (citizensFilter.maxAgeFilter > 81) 81 else citizensFilter.maxAgeFilter - 1
                )
            } else{
                binding.rbAge.setRangePinsByIndices(0, 81)
            }
            displayAgeRange()
            if (citizensFilter.minWeightFilter != 0 && citizensFilter.maxWeightFilter != 0) {
                when (units) {
                    0 -> {
                        binding.rbWeight.setRangePinsByIndices(
                            if (citizensFilter.minWeightFilter > 0) citizensFilter.minWeightFilter - 1 else 0,
                            if (citizensFilter.maxWeightFilter > 56) 56 else citizensFilter.maxWeightFilter - 1
                        )
                    }

                    1 -> {
                        binding.rbWeight.setRangePinsByIndices(
                            if (citizensFilter.minWeightFilter > 0) citizensFilter.minWeightFilter - 1 else 0,
                            if (citizensFilter.maxWeightFilter > 80) 80 else citizensFilter.maxWeightFilter - 1
                        )
                    }

                    else -> {
                        binding.rbWeight.setRangePinsByIndices(
                            if (citizensFilter.minWeightFilter > 0) citizensFilter.minWeightFilter - 1 else 0,
                            if (citizensFilter.maxWeightFilter > 51) 51 else citizensFilter.maxWeightFilter - 1
                        )
                    }
                }
            } else{
                when (units) {
                    0 -> {
                        binding.rbWeight.setRangePinsByIndices(0, 56)
                    }

                    1 -> {
                        binding.rbWeight.setRangePinsByIndices(0, 80)
                    }

                    else -> {
                        binding.rbWeight.setRangePinsByIndices(0, 51)
                    }
                }
            }
            displayWeightRange()
            if (citizensFilter.minHeightFilter != 0 && citizensFilter.maxHeightFilter != 0) {
                if (units == 0 || units == 1) {
                    binding.rbHeight.setRangePinsByIndices(
                        if (citizensFilter.minHeightFilter > 0) citizensFilter.minHeightFilter - 1 else 0,
                        if (citizensFilter.maxHeightFilter > 18) 18 else citizensFilter.maxHeightFilter - 1
                    )
                } else {
                    binding.rbHeight.setRangePinsByIndices(
                        if (citizensFilter.minHeightFilter > 0) citizensFilter.minHeightFilter - 1 else 0,
                        if (citizensFilter.maxHeightFilter > 14) 14 else citizensFilter.maxHeightFilter - 1
                    )
                }
            } else{
                if (units == 0 || units == 1) {
                    binding.rbHeight.setRangePinsByIndices(0, 18)
                } else {
                    binding.rbHeight.setRangePinsByIndices(0, 14)
                }
            }
            displayHeightRange()
            // Distance has no default check: the stored index goes straight to the right pin, then
            // displayDistance clamps it against distanceList.
            binding.rbDistance.setRangePinsByIndices(0, citizensFilter.distanceFilter)
            displayDistance()
        }
    }

    /**
     * Supplies the option list for a child dialog by code; an unknown code gets a new empty list.
     */
    override fun getFilter(filterType: Int): ArrayList<FilterItem> {
        return when (filterType) {
            100 -> citizensFilter.communityTagList
            101 -> citizensFilter.statusList
            102 -> citizensFilter.lookForList
            103 -> citizensFilter.roleList
            104 -> citizensFilter.buildList
            105 -> citizensFilter.ethnicityList
            106 -> citizensFilter.languageList
            else -> ArrayList()
        }
    }

    /**
     * Current selection string for a code; an unknown code gets an empty string.
     */
    override fun getFilterString(filterType: Int): String {
        return when (filterType) {
            100 -> citizensFilter.communityTagMulti
            101 -> citizensFilter.statusFilter
            102 -> citizensFilter.lookForFilter
            103 -> citizensFilter.roleFilter
            104 -> citizensFilter.buildFilter
            105 -> citizensFilter.ethnicityFilter
            106 -> citizensFilter.languageFilter
            else -> ""
        }
    }

    /**
     * Stores a child dialog's selection and refreshes that row's text. When there is no dialog
     * nothing is stored but the Reset state is still refreshed; an unknown code changes nothing.
     */
    override fun setFilter(filterType: Int, updatedFilter: String) {
        if (dialog != null) {
            when (filterType) {
                100 -> {
                    citizensFilter.communityTagMulti = updatedFilter
                    binding.tvCommunityTagDesc.text = Utilities.getCommunityTagItemsAsString(ctx, updatedFilter)
                }

                101 -> {
                    citizensFilter.statusFilter = updatedFilter
                    binding.tvStatusDesc.text = Utilities.getProfileItemsString(ctx, updatedFilter)
                }

                102 -> {
                    citizensFilter.lookForFilter = updatedFilter
                    binding.tvLookForDesc.text = Utilities.getProfileItemsString(ctx, updatedFilter)
                }

                103 -> {
                    citizensFilter.roleFilter = updatedFilter
                    binding.tvRoleDesc.text = Utilities.getProfileItemsString(ctx, updatedFilter)
                }

                104 -> {
                    citizensFilter.buildFilter = updatedFilter
                    binding.tvBuildDesc.text = Utilities.getProfileItemsString(ctx, updatedFilter)
                }

                105 -> {
                    citizensFilter.ethnicityFilter = updatedFilter
                    binding.tvEthnicityDesc.text = Utilities.getProfileItemsString(ctx, updatedFilter)
                }

                106 -> {
                    citizensFilter.languageFilter = updatedFilter
                    binding.tvLanguageDesc.text = Utilities.getProfileItemsString(ctx, updatedFilter)
                }
            }
        }

        updateResetButton()
    }

    /**
     * Shows "any" when either end is the default and then sets both ends to it, which keeps the
     * minimum-only check in isFilterDefault valid. Otherwise it shows a range of ageList titles,
     * or a single age when both ends are equal; 3 and 11 show the titles at ageList[3] and
     * ageList[11].
     */
    private fun displayAgeRange() {
        if (citizensFilter.minAgeFilter == citizensFilter.defaultAgeFilter || citizensFilter.maxAgeFilter == citizensFilter.defaultAgeFilter) {
            citizensFilter.minAgeFilter = citizensFilter.defaultAgeFilter
            citizensFilter.maxAgeFilter = citizensFilter.defaultAgeFilter
            binding.tvAgeRange.text = Utilities.getLocalizedString(ctx, R.string.any)
        } else if (citizensFilter.minAgeFilter != citizensFilter.maxAgeFilter) {
            try {
                binding.tvAgeRange.text = String.format(
                    Utilities.getLocalizedString(ctx, R.string.age_range_mask),
                    citizensFilter.ageList[citizensFilter.minAgeFilter].title,
                    citizensFilter.ageList[citizensFilter.maxAgeFilter].title
                )
            } catch (e: IndexOutOfBoundsException) {
            }
        } else {
            binding.tvAgeRange.text = String.format(
                Utilities.getLocalizedString(ctx, R.string.age_mask),
                citizensFilter.ageList[citizensFilter.minAgeFilter].title
            )
        }
    }

    /**
     * Same rules as displayAgeRange, with the _en, _uk or _si masks chosen by units; an index past
     * weightList leaves the text as it was.
     */
    private fun displayWeightRange() {
        if (citizensFilter.minWeightFilter == citizensFilter.defaultWeightFilter || citizensFilter.maxWeightFilter == citizensFilter.defaultWeightFilter) {
            citizensFilter.minWeightFilter = citizensFilter.defaultWeightFilter
            citizensFilter.maxWeightFilter = citizensFilter.defaultWeightFilter
            binding.tvWeightRange.text = Utilities.getLocalizedString(ctx, R.string.any)
        } else {
            try {
                when (units) {
                    0 -> {
                        if (citizensFilter.minWeightFilter != citizensFilter.maxWeightFilter) {
                            binding.tvWeightRange.text = String.format(
                                Utilities.getLocalizedString(ctx, R.string.wrange_mask_en),
                                citizensFilter.weightList[citizensFilter.minWeightFilter].title,
                                citizensFilter.weightList[citizensFilter.maxWeightFilter].title
                            )
                        } else {
                            binding.tvWeightRange.text = String.format(
                                Utilities.getLocalizedString(ctx, R.string.weight_mask_en),
                                citizensFilter.weightList[citizensFilter.minWeightFilter].title
                            )
                        }
                    }

                    1 -> {
                        if (citizensFilter.minWeightFilter != citizensFilter.maxWeightFilter) {
                            binding.tvWeightRange.text = String.format(
                                Utilities.getLocalizedString(ctx, R.string.wrange_mask_uk),
                                citizensFilter.weightList[citizensFilter.minWeightFilter].title,
                                citizensFilter.weightList[citizensFilter.maxWeightFilter].title
                            )
                        } else {
                            binding.tvWeightRange.text = String.format(
                                Utilities.getLocalizedString(ctx, R.string.weight_mask_uk),
                                citizensFilter.weightList[citizensFilter.minWeightFilter].title
                            )
                        }
                    }

                    else -> {
                        if (citizensFilter.minWeightFilter != citizensFilter.maxWeightFilter) {
                            binding.tvWeightRange.text = String.format(
                                Utilities.getLocalizedString(ctx, R.string.wrange_mask_si),
                                citizensFilter.weightList[citizensFilter.minWeightFilter].title,
                                citizensFilter.weightList[citizensFilter.maxWeightFilter].title
                            )
                        } else {
                            binding.tvWeightRange.text = String.format(
                                Utilities.getLocalizedString(ctx, R.string.weight_mask_si),
                                citizensFilter.weightList[citizensFilter.minWeightFilter].title
                            )
                        }
                    }
                }
            } catch (e: IndexOutOfBoundsException) {
            }
        }
    }

    /**
     * Same rules as displayAgeRange; units 0 and 1 share the _en masks and any other value uses
     * _si, and an index past heightList leaves the text as it was.
     */
    private fun displayHeightRange() {
        if (citizensFilter.minHeightFilter == citizensFilter.defaultHeightFilter || citizensFilter.maxHeightFilter == citizensFilter.defaultHeightFilter) {
            citizensFilter.minHeightFilter = citizensFilter.defaultHeightFilter
            citizensFilter.maxHeightFilter = citizensFilter.defaultHeightFilter
            binding.tvHeightRange.text = Utilities.getLocalizedString(ctx, R.string.any)
        } else {
            try {
                if (citizensFilter.minHeightFilter != citizensFilter.maxHeightFilter) {
                    if (units == 0 || units == 1) {
                        binding.tvHeightRange.text = String.format(
                            Utilities.getLocalizedString(ctx, R.string.hrange_mask_en),
                            citizensFilter.heightList[citizensFilter.minHeightFilter].title,
                            citizensFilter.heightList[citizensFilter.maxHeightFilter].title
                        )
                    } else {
                        binding.tvHeightRange.text = String.format(
                            Utilities.getLocalizedString(ctx, R.string.hrange_mask_si),
                            citizensFilter.heightList[citizensFilter.minHeightFilter].title,
                            citizensFilter.heightList[citizensFilter.maxHeightFilter].title
                        )
                    }
                } else {
                    if (units == 0 || units == 1) {
                        binding.tvHeightRange.text = String.format(
                            Utilities.getLocalizedString(ctx, R.string.height_mask_en),
                            citizensFilter.heightList[citizensFilter.minHeightFilter].title
                        )
                    } else {
                        binding.tvHeightRange.text = String.format(
                            Utilities.getLocalizedString(ctx, R.string.height_mask_si),
                            citizensFilter.heightList[citizensFilter.minHeightFilter].title
                        )
                    }
                }
            } catch (e: IndexOutOfBoundsException) {
            }
        }
    }

    /**
     * Clamps distanceFilter into distanceList before use: with 30 entries a value of 35 becomes
     * 29. With an empty list it becomes -1, the lookup throws and the text stays as it was.
     */
    private fun displayDistance() {
        if (citizensFilter.distanceFilter < 0) {
            citizensFilter.distanceFilter = 0
        } else if (citizensFilter.distanceFilter >= citizensFilter.distanceList.size) {
            citizensFilter.distanceFilter = citizensFilter.distanceList.size - 1
        }

        try {
            when (units) {
                0, 1 -> {
                    binding.tvDistanceDesc.text = String.format(
                        Utilities.getLocalizedString(ctx, R.string.distance_mask_en),
                        citizensFilter.distanceList[citizensFilter.distanceFilter].title
                    )
                }

                else -> {
                    binding.tvDistanceDesc.text = String.format(
                        Utilities.getLocalizedString(ctx, R.string.distance_mask_si),
                        citizensFilter.distanceList[citizensFilter.distanceFilter].title
                    )
                }
            }
        } catch (e: IndexOutOfBoundsException) {
        }
    }

    /**
     * Copies the four reverse-match fields from the child's filter into this one and refreshes the
     * row text; nothing is copied once the view is destroyed. An rmAge below 18 is stored as 0, so
     * 16 becomes 0 while 25 stays 25.
     */
    override fun updateRmFilter(citizensFilter: CitizensFilter) {
        if (null == _binding) {
            return
        }

        this.citizensFilter.rm = citizensFilter.rm

        if (citizensFilter.rmAge < 18) {
            this.citizensFilter.rmAge = 0
        } else{
            this.citizensFilter.rmAge = citizensFilter.rmAge
        }

        this.citizensFilter.rmComTag = citizensFilter.rmComTag
        this.citizensFilter.rmBuild = citizensFilter.rmBuild

        binding.tvInterestedInDesc.text = Utilities.getReverseMatchAsString(context, this.citizensFilter, false)

        updateResetButton()
    }

    /**
     * Closes this dialog first, then asks the host to open profile editing if the host context is
     * a MainActivity.
     */
    override fun displayEditProfile() {
        dismiss()
        if (context is MainActivity) {
            (context as MainActivity?)!!.openEditProfile(false, false)
        }
    }

    companion object {
        private const val LOG_TAG = "CitizensFilterDialogFragment"
    }
}
