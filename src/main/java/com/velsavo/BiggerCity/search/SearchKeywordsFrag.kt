/*
 * Keyword search screen that lets the user build a people-search filter and hands it to the
 * enclosing search fragment. The filter combines a free-text keyword, multi-choice profile
 * categories, age, weight and height range bars, and several on/off switches. A working
 * CitizensFilter is created and seeded from the parent's filter in onAttach, and onCreateView
 * binds the views to it. Every listener writes its change straight into that object and then
 * refreshes the Reset or Search button. Multi-choice categories go through
 * FilterMultiDialogFragment with numeric type codes 100 to 106, which getFilter, getFilterString
 * and setFilter map back to the matching list and string. Range bars store the chosen pin index
 * plus one, and the units value picks each bar's scale, its last index and its label masks.
 */
package com.velsavo.BiggerCity.search

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton

import androidx.core.content.ContextCompat

import com.appyvet.rangebar.RangeBar
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.SpinAdapter
import com.velsavo.BiggerCity.databinding.FragmentSearchNewBinding
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.dialogs.IFilterMultiDialogListener
import com.velsavo.BiggerCity.dialogs.fragments.FilterMultiDialogFragment
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities

import java.util.ArrayList

/**
 * Must be the child of a fragment that implements ISearch, or onAttach throws. It also acts as the
 * multi-choice dialog listener, reading and writing citizensFilter by type code.
 */
class SearchKeywordsFrag : BaseFragment(), View.OnClickListener, IFilterMultiDialogListener {

    companion object {
        private const val LOG_TAG = "SearchKeywordsFrag"
    }

    /**
     * Set in onCreateView and cleared in onDestroyView. The binding getter throws through !! while
     * this is null, which is why hideKeyboard checks _binding first.
     */
    private var _binding: FragmentSearchNewBinding? = null
    private val binding get() = _binding!!
    /**
     * Set in onAttach and returned by the getContext override. Reading it before onAttach throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ctx: Context
    /**
     * Parent fragment, used to read the starting filter, open the search, reset recent searches
     * and show the upgrade dialog.
     */
    private lateinit var iSearch: ISearch
    private var onlineStatusAdapter: SpinAdapter? = null
    /**
     * Unit system read in onAttach. Units 0 and 1 each get their own weight scale and share the 36
     * to 90 height scale. Any other value gets the 35 to 545 weight scale and the 90 to 230 height
     * scale. Label masks are en for 0, uk for 1 and si otherwise.
     */
    var units = 0
    /**
     * Working filter that every control edits. setFilterDefaults replaces the whole object, so a
     * reference taken earlier stops seeing later edits.
     */
    var citizensFilter = CitizensFilter()

    /**
     * Runs after onAttach, so citizensFilter already holds the parent's values when the row labels
     * below are filled.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSearchNewBinding.inflate(inflater, container, false)
        val root = binding.root

        // Keeps the layout's show/hide animations inside layoutSearch instead of also animating
        // the parent views when a range panel opens or closes.
        binding.layoutSearch.layoutTransition.setAnimateParentHierarchy(false)

        binding.rlCommunityTag.setOnClickListener(this)
        // Each category row opens its dialog on click (see onClick) and shows the current
        // selection as text built from the stored filter string.
        binding.tvCommunityTagDesc.text = Utilities.getCommunityTagItemsAsString(context, citizensFilter.communityTagMulti)
        binding.rlStatus.setOnClickListener(this)
        binding.tvStatusDesc.text = Utilities.getProfileItemsString(context, citizensFilter.statusFilter)
        binding.rlLookFor.setOnClickListener(this)
        binding.tvLookForDesc.text = Utilities.getProfileItemsString(context, citizensFilter.lookForFilter)
        binding.rlRole.setOnClickListener(this)
        binding.tvRoleDesc.text = Utilities.getProfileItemsString(context, citizensFilter.roleFilter)
        binding.rlLanguage.setOnClickListener(this)
        binding.tvLanguageDesc.text = Utilities.getProfileItemsString(context, citizensFilter.languageFilter)
        binding.rlBuild.setOnClickListener(this)
        binding.tvBuildDesc.text = Utilities.getProfileItemsString(context, citizensFilter.buildFilter)
        binding.rlEthnicity.setOnClickListener(this)
        binding.tvEthnicityDesc.text = Utilities.getProfileItemsString(context, citizensFilter.ethnicityFilter)

        binding.rlAge.setOnClickListener(this)
        binding.rlWeight.setOnClickListener(this)
        binding.rlHeight.setOnClickListener(this)

        //setup age range bar
        binding.rlAge.setOnClickListener(this)
        // The age bar spans 18 to 99, which is 81 steps of one, so its indices run from 0 to 81.
        // Those are the bounds the listener below clamps to.
        binding.rbAge.tickStart = 0f
        binding.rbAge.tickEnd = 99f
        binding.rbAge.tickStart = 18.toFloat()
        // Turns pin indices into stored values and query numbers. Pins at both ends (0 and 81)
        // mean no age limit and store the default. Otherwise each index is stored plus one: pins 2
        // and 10 store 3 and 11, and the queries take the item ids of ageList[3] and ageList[11]
        // as integers.
        binding.rbAge.setOnRangeBarChangeListener { rangeBar: RangeBar, leftIndex: Int, rightIndex: Int, leftValue: String, rightValue: String ->
            var newMinIndex = leftIndex
            var newMaxIndex = rightIndex
            //prevent range going below edge
            if (newMinIndex < 0) {
                newMinIndex = 0
                // Moves the drawn pins to the corrected index so the bar and the stored value
                // agree.
                rangeBar.setRangePinsByIndices(newMinIndex, newMaxIndex)
            }
            //prevent range going beyond edge
            if (newMaxIndex > 81) {
                newMaxIndex = 81
                rangeBar.setRangePinsByIndices(leftIndex, newMaxIndex)
            }
            //if the range bar is set to maximum, display as default
            if (newMinIndex == 0 && newMaxIndex == 81) {
                // The full span is stored as the default on both ends, which displayAgeRange then
                // shows as "any".
                citizensFilter.minAgeFilter = citizensFilter.defaultAgeFilter //set default values
                citizensFilter.maxAgeFilter = citizensFilter.defaultAgeFilter
            } else {
                citizensFilter.minAgeFilter = newMinIndex + 1
                citizensFilter.maxAgeFilter = newMaxIndex + 1
            }
            // If an item id doesn't parse, the catch leaves the query fields as they were at that
            // point, and the label and Reset button still refresh.
            try {
                citizensFilter.age1Query = citizensFilter.ageList[citizensFilter.minAgeFilter].itemId.toInt()
                citizensFilter.age2Query = citizensFilter.ageList[citizensFilter.maxAgeFilter].itemId.toInt()
            } catch (e: NumberFormatException) {

            }
            // Must run before updateResetButton. displayAgeRange forces both ends to default when
            // either one is, which lets isFilterDefault check only the minimum.
            displayAgeRange()
            updateResetButton()
        }

        binding.rlWeight.setOnClickListener(this)
        binding.rlHeight.setOnClickListener(this)
        // Picks each bar's scale by units. In each case the number of ticks fixes the last index
        // that the listeners and initializeFilters clamp to. For weight, units 0 runs 80 to 1200
        // by 20 (56 steps), units 1 runs 6 to 86 by 1 (80 steps), and other units run 35 to 545 by
        // 10 (51 steps). For height, units 0 and 1 run 36 to 90 by 3 (18 steps) and other units
        // run 90 to 230 by 10 (14 steps).
        when (units) {
            0 -> {
                //setup weight range bar
                binding.rbWeight.tickStart = 0f
                // Integer division followed by multiplication rounds down to a multiple of the
                // step; 1200 / 20 * 20 stays 1200 and 80 / 20 * 20 stays 80.
                binding.rbWeight.tickEnd = (1200 / 20 * 20).toFloat()
                binding.rbWeight.tickStart = (80 / 20 * 20).toFloat()
                binding.rbWeight.tickInterval = 20f

                //setup height range bar
                binding.rbHeight.tickStart = 0f
                binding.rbHeight.tickEnd = 90f
                binding.rbHeight.tickStart = 36f
                binding.rbHeight.tickInterval = 3f
            }
            1 -> {
                //setup weight range bar
                binding.rbWeight.tickStart = 0f
                binding.rbWeight.tickEnd = (86 / 1 * 1).toFloat()
                binding.rbWeight.tickStart = (6 / 1 * 1).toFloat()
                binding.rbWeight.tickInterval = 1f

                //setup height range bar
                binding.rbHeight.tickStart = 0f
                binding.rbHeight.tickEnd = 90f
                binding.rbHeight.tickStart = 36f
                binding.rbHeight.tickInterval = 3f
            }
            else -> {
                //setup weight range bar
                binding.rbWeight.tickStart = 0f
                binding.rbWeight.tickEnd = 545f
                binding.rbWeight.tickStart = 35f
                binding.rbWeight.tickInterval = 10f

                //setup height range bar
                binding.rbHeight.tickStart = 0f
                binding.rbHeight.tickEnd = 230f
                binding.rbHeight.tickStart = 90f
                binding.rbHeight.tickInterval = 10f
            }
        }
        // Same scheme as the age bar, with the last index taken from units (56, 80 or 51). For
        // example, units 0 with pins 5 and 20 stores 6 and 21, and reads weight1Query and
        // weight2Query from the item ids of weightList[6] and weightList[21] as doubles.
        binding.rbWeight.setOnRangeBarChangeListener { rangeBar: RangeBar, leftIndex: Int, rightIndex: Int, leftValue: String, rightValue: String ->
            var newMinIndex = leftIndex
            var newMaxIndex = rightIndex
            //prevent range going below edge
            if (newMinIndex < 0) {
                newMinIndex = 0
                rangeBar.setRangePinsByIndices(newMinIndex, newMaxIndex)
            }
            if (units == 0) {
                //prevent range going beyond edge
                if (newMaxIndex > 56) {
                    newMaxIndex = 56
                    rangeBar.setRangePinsByIndices(leftIndex, newMaxIndex)
                }
            } else if (units == 1) {
                //prevent range going beyond edge
                if (newMaxIndex > 80) {
                    newMaxIndex = 80
                    rangeBar.setRangePinsByIndices(leftIndex, newMaxIndex)
                }
            } else {
                //prevent range going beyond edge
                if (newMaxIndex > 51) {
                    newMaxIndex = 51
                    rangeBar.setRangePinsByIndices(leftIndex, newMaxIndex)
                }
            }
            // The full span for the current units means no weight limit, so the default is stored
            // on both ends.
            if (units == 0) {
                if (newMinIndex == 0 && newMaxIndex == 56) {
                    citizensFilter.minWeightFilter = citizensFilter.defaultWeightFilter //set default values
                    citizensFilter.maxWeightFilter = citizensFilter.defaultWeightFilter
                } else {
                    citizensFilter.minWeightFilter = newMinIndex + 1
                    citizensFilter.maxWeightFilter = newMaxIndex + 1
                }
            } else if (units == 1) {
                if (newMinIndex == 0 && newMaxIndex == 80) {
                    citizensFilter.minWeightFilter = citizensFilter.defaultWeightFilter //set default values
                    citizensFilter.maxWeightFilter = citizensFilter.defaultWeightFilter
                } else {
                    citizensFilter.minWeightFilter = newMinIndex + 1
                    citizensFilter.maxWeightFilter = newMaxIndex + 1
                }
            } else {
                //if the range bar is set to maximum, display as default
                if (newMinIndex == 0 && newMaxIndex == 51) {
                    citizensFilter.minWeightFilter = citizensFilter.defaultWeightFilter //set default values
                    citizensFilter.maxWeightFilter = citizensFilter.defaultWeightFilter
                } else {
                    citizensFilter.minWeightFilter = newMinIndex + 1
                    citizensFilter.maxWeightFilter = newMaxIndex + 1
                }
            }
            // A parse failure here behaves like the age case: the query fields keep what they held
            // when it was thrown.
            try {
                citizensFilter.weight1Query = citizensFilter.weightList[citizensFilter.minWeightFilter].itemId.toDouble()
                citizensFilter.weight2Query = citizensFilter.weightList[citizensFilter.maxWeightFilter].itemId.toDouble()
                if (citizensFilter.weight1Query < 80) {
                    citizensFilter.weight1Query = 80.0
                }
                if (citizensFilter.weight2Query > 1200) {
                    citizensFilter.weight2Query = 1200.0
                }
            } catch (e: NumberFormatException) {
            }
            displayWeightRange()
            updateResetButton()
        }
        // Height uses last index 18 for units 0 and 1 and 14 otherwise. With units 0, pins 0 and
        // 18 store the default. Pins 3 and 9 store 4 and 10 and read heights from heightList[4]
        // and heightList[10].
        binding.rbHeight.setOnRangeBarChangeListener { rangeBar: RangeBar, leftIndex: Int, rightIndex: Int, leftValue: String, rightValue: String ->
            var newMinIndex = leftIndex
            var newMaxIndex = rightIndex
            //prevent range going below edge
            if (newMinIndex < 0) {
                newMinIndex = 0
                rangeBar.setRangePinsByIndices(newMinIndex, newMaxIndex)
            }
            if (units == 0 || units == 1) {
                //prevent range going beyond edge
                if (newMaxIndex > 18) {
                    newMaxIndex = 18
                    rangeBar.setRangePinsByIndices(leftIndex, newMaxIndex)
                }
            } else {
                if (newMaxIndex > 14) {
                    newMaxIndex = 14
                    rangeBar.setRangePinsByIndices(leftIndex, newMaxIndex)
                }
            }
            if (units == 0 || units == 1) {
                //if the range bar is set to maximum, display as default
                if (newMinIndex == 0 && newMaxIndex == 18) {
                    citizensFilter.minHeightFilter = citizensFilter.defaultHeightFilter //set default values
                    citizensFilter.maxHeightFilter = citizensFilter.defaultHeightFilter
                } else {
                    citizensFilter.minHeightFilter = newMinIndex + 1
                    citizensFilter.maxHeightFilter = newMaxIndex + 1
                }
            } else {
                //if the range bar is set to maximum, display as default
                if (newMinIndex == 0 && newMaxIndex == 14) {
                    citizensFilter.minHeightFilter = citizensFilter.defaultHeightFilter //set default values
                    citizensFilter.maxHeightFilter = citizensFilter.defaultHeightFilter
                } else {
                    citizensFilter.minHeightFilter = newMinIndex + 1
                    citizensFilter.maxHeightFilter = newMaxIndex + 1
                }
            }
            try {
                citizensFilter.height1Query = citizensFilter.heightList[citizensFilter.minHeightFilter].itemId.toDouble()
                citizensFilter.height2Query = citizensFilter.heightList[citizensFilter.maxHeightFilter].itemId.toDouble()
                if (citizensFilter.height1Query < 36) {
                    citizensFilter.height1Query = 36.0
                }
                if (citizensFilter.height2Query > 90) {
                    citizensFilter.height2Query = 90.0
                }
            } catch (e: NumberFormatException) {
            }
            displayHeightRange()
            updateResetButton()
        }

        // Each switch writes its state into the filter as it changes. Apply rereads the online,
        // pictures and videos switches again before searching.
        binding.swOnline.setOnCheckedChangeListener { _: CompoundButton?, _: Boolean ->
            hideKeyboard()
            citizensFilter.onlyOnline = binding.swOnline.isChecked
            updateResetButton()
        }
        binding.swWithPics.setOnCheckedChangeListener { _: CompoundButton?, _: Boolean ->
            hideKeyboard()
            citizensFilter.onlyShowWithPics = binding.swWithPics.isChecked
            updateResetButton()
        }
        // The video filter needs a memberLevel above 10. Below that, the switch is turned back
        // off, onlyShowWithVideos is left untouched, and the parent is asked to show its upgrade
        // dialog.
        binding.swWithVideos.setOnCheckedChangeListener { _: CompoundButton?, _: Boolean ->
            hideKeyboard()
            val authentication = Authentication(context)
            if (authentication.memberLevel > 10) {
                citizensFilter.onlyShowWithVideos = binding.swWithVideos.isChecked
                updateResetButton()
            } else {
                binding.swWithVideos.isChecked = false
                iSearch.showUpgradeDialog()
            }
        }
        binding.swRecent.setOnCheckedChangeListener { _: CompoundButton?, _: Boolean ->
            hideKeyboard()
            citizensFilter.onlyRecent = binding.swRecent.isChecked
            updateResetButton()
        }
        binding.swTraveling.setOnCheckedChangeListener { _: CompoundButton?, _: Boolean ->
            hideKeyboard()
            citizensFilter.onlyTraveling = binding.swTraveling.isChecked
            updateResetButton()
        }
        binding.btnApplyFilter.setOnClickListener(this)
        binding.btnReset.setOnClickListener(this)
        // Only onTextChanged does work. The trimmed text becomes the keyword and the Search button
        // is re-evaluated on every keystroke; the Reset button is not refreshed here.
        binding.etKeywordSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                citizensFilter.searchKeywords = s.toString().trim()
                updateSearchButton()
            }

            override fun afterTextChanged(text: Editable?) {
            }
        })
        // The layout also holds a search-near row, which this screen hides while showing the
        // keyword field and its hint.
        binding.tvNear.visibility = View.GONE
        binding.rlSearchNear.visibility = View.GONE
        binding.layoutKeywordSearch.visibility = View.VISIBLE
        binding.tvKeywordHint.visibility = View.VISIBLE
        return root
    }

    /**
     * Dropping the binding lets the view tree be released while the fragment lives on. Code
     * running after this must go through _binding, as hideKeyboard does.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Hides the soft keyboard whenever the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }

    /**
     * Overrides Fragment.getContext with the non-null Context stored in onAttach, so the Utilities
     * and ContextCompat calls here need no null handling. Because ctx is never cleared, it keeps
     * returning that Context after detach.
     */
    override fun getContext(): Context {
        return ctx
    }

    /**
     * Views are refreshed from the filter only when a keyword exists, such as one copied from the
     * parent's filter. Otherwise the views keep what onCreateView set. The Search button is
     * re-evaluated either way.
     */
    override fun onResume() {
        super.onResume()
        if (citizensFilter.searchKeywords.isNotEmpty()) {
            initializeFilters()
        }
        updateSearchButton()
    }

    /**
     * Order matters here. The parent is cast first so iSearch exists, and setFilterDefaults builds
     * a fresh filter with its lists before copyValues is given the parent's filter.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        val authentication = Authentication(context)
        units = Utilities.getUnits(authentication.units, context)
        try {
            // A parent that doesn't implement ISearch surfaces as a ClassCastException whose
            // message includes the context.
            iSearch = parentFragment as ISearch
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement SearchListener!")
        }
        setFilterDefaults()
        citizensFilter.copyValues(iSearch.citizenFilter)
    }

    /**
     * Replaces citizensFilter with a new instance, builds its lists from the context, and turns
     * the pictures-only option off.
     */
    private fun setFilterDefaults() {
        citizensFilter = CitizensFilter()
        citizensFilter.createFilterLists(context)
        citizensFilter.onlyShowWithPics = false
    }

    /**
     * Every click first hides the keyboard. Category rows open FilterMultiDialogFragment on
     * childFragmentManager with a type code: 100 community tag, 101 status, 102 looking for, 103
     * role, 104 build, 105 ethnicity, 106 languages. getFilter, getFilterString and setFilter
     * switch on the same codes.
     */
    override fun onClick(v: View) {
        hideKeyboard()
        when (v.id) {
            R.id.rlStatus -> FilterMultiDialogFragment.newInstance(101, Utilities.getLocalizedString(context, R.string.status), false).show(childFragmentManager, "FilterMultiDialogFragment")
            R.id.rlLookFor -> FilterMultiDialogFragment.newInstance(102, Utilities.getLocalizedString(context, R.string.looking_for), false).show(childFragmentManager, "FilterMultiDialogFragment")
            R.id.rlRole -> FilterMultiDialogFragment.newInstance(103, Utilities.getLocalizedString(context, R.string.role), false).show(childFragmentManager, "FilterMultiDialogFragment")
            R.id.rlLanguage -> FilterMultiDialogFragment.newInstance(106, Utilities.getLocalizedString(context, R.string.languages), false).show(childFragmentManager, "FilterMultiDialogFragment")
            R.id.rlBuild -> FilterMultiDialogFragment.newInstance(104, Utilities.getLocalizedString(context, R.string.build), false).show(childFragmentManager, "FilterMultiDialogFragment")
            R.id.rlEthnicity -> FilterMultiDialogFragment.newInstance(105, Utilities.getLocalizedString(context, R.string.ethnicity), false).show(childFragmentManager, "FilterMultiDialogFragment")
            R.id.rlCommunityTag -> FilterMultiDialogFragment.newInstance(100, Utilities.getLocalizedString(context, R.string.ident_as), false).show(childFragmentManager, "FilterMultiDialogFragment")
            // The age, weight and height panels act as an accordion: opening one closes the other
            // two, and clicking the open one closes it.
            R.id.rlAge -> {
                binding.rlWeightRange.visibility = View.GONE
                binding.rlHeightRange.visibility = View.GONE
                if (binding.rlAgeRange.visibility == View.VISIBLE) {
                    binding.rlAgeRange.visibility = View.GONE
                } else {
                    binding.rlAgeRange.visibility = View.VISIBLE
                }
            }
            R.id.rlWeight -> {
                binding.rlAgeRange.visibility = View.GONE
                binding.rlHeightRange.visibility = View.GONE
                if (binding.rlWeightRange.visibility == View.VISIBLE) {
                    binding.rlWeightRange.visibility = View.GONE
                } else {
                    binding.rlWeightRange.visibility = View.VISIBLE
                }
            }
            R.id.rlHeight -> {
                binding.rlAgeRange.visibility = View.GONE
                binding.rlWeightRange.visibility = View.GONE
                if (binding.rlHeightRange.visibility == View.VISIBLE) {
                    binding.rlHeightRange.visibility = View.GONE
                } else {
                    binding.rlHeightRange.visibility = View.VISIBLE
                }
            }
            R.id.btnReset -> resetFilters()
            // Switch states are copied again so the filter matches what is shown. The parent then
            // opens the search before its recent searches are reset.
            R.id.btnApplyFilter -> {
                citizensFilter.onlyOnline = binding.swOnline.isChecked
                citizensFilter.onlyShowWithPics = binding.swWithPics.isChecked
                citizensFilter.onlyShowWithVideos = binding.swWithVideos.isChecked
                citizensFilter.searchType = 1
                iSearch.openCitizenSearch(citizensFilter)
                iSearch.resetRecentSearches()
            }
        }
    }

    /**
     * Search is enabled only for a trimmed keyword of 3 to 50 characters: "ab" disables it and
     * "abc" enables it. The enabled state and the text colour always change together.
     */
    private fun updateSearchButton() {
        if (citizensFilter.searchKeywords.isEmpty() || citizensFilter.searchKeywords.length < 3 || citizensFilter.searchKeywords.length > 50) {
            binding.btnApplyFilter.isEnabled = false
            binding.btnApplyFilter.setTextColor(ContextCompat.getColor(context, R.color.colorButtonDisabled))
        } else {
            binding.btnApplyFilter.isEnabled = true
            binding.btnApplyFilter.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
        }
    }

    /**
     * Reset is disabled exactly when isFilterDefault is true, and its colour follows.
     */
    private fun updateResetButton() {
        if (isFilterDefault) {
            binding.btnReset.isEnabled = false
            binding.btnReset.setTextColor(ContextCompat.getColor(context, R.color.colorButtonDisabled))
        } else {
            binding.btnReset.isEnabled = true
            binding.btnReset.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
        }
    }

    /**
     * Returns false at the first field that differs from the values checked below. The community
     * tag is compared with "any" and the other categories with "0". Ranges check only the minimum,
     * relying on the display methods setting both ends to default together.
     */
    private val isFilterDefault: Boolean
        get() {
            if (citizensFilter.searchKeywords.isNotEmpty()) {
                return false
            }
            if (!citizensFilter.communityTagMulti.contentEquals("any")) {
                return false
            }
            if (!citizensFilter.statusFilter.contentEquals("0")) {
                return false
            }
            if (!citizensFilter.lookForFilter.contentEquals("0")) {
                return false
            }
            if (!citizensFilter.roleFilter.contentEquals("0")) {
                return false
            }
            if (!citizensFilter.languageFilter.contentEquals("0")) {
                return false
            }
            if (!citizensFilter.buildFilter.contentEquals("0")) {
                return false
            }
            if (!citizensFilter.ethnicityFilter.contentEquals("0")) {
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
            if (citizensFilter.onlyOnline != citizensFilter.defaultOnlyOnline) {
                return false
            }
            if (citizensFilter.onlyShowWithPics != citizensFilter.defaultOnlyShowWithPics) {
                return false
            }
            if (citizensFilter.onlyRecent != citizensFilter.defaultOnlyRecent) {
                return false
            }
            if (citizensFilter.onlyTraveling != citizensFilter.defaultOnlyTraveling) {
                return false
            }
            return citizensFilter.onlyShowWithVideos == citizensFilter.defaultOnlyShowWithPics
        }

    /**
     * Returns the list held by citizensFilter for a dialog type code, or a new empty list for an
     * unknown code.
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
     * Current selection string for a type code. An unknown code gives an empty string.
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
     * Stores the new selection and redraws only that row's label. An unknown code changes nothing,
     * but the Reset button is still refreshed.
     */
    override fun setFilter(filterType: Int, updatedFilter: String) {
        when (filterType) {
            101 -> {
                citizensFilter.statusFilter = updatedFilter
                binding.tvStatusDesc.text = Utilities.getProfileItemsString(context, updatedFilter)
            }
            102 -> {
                citizensFilter.lookForFilter = updatedFilter
                binding.tvLookForDesc.text = Utilities.getProfileItemsString(context, updatedFilter)
            }
            103 -> {
                citizensFilter.roleFilter = updatedFilter
                binding.tvRoleDesc.text = Utilities.getProfileItemsString(context, updatedFilter)
            }
            106 -> {
                citizensFilter.languageFilter = updatedFilter
                binding.tvLanguageDesc.text = Utilities.getProfileItemsString(context, updatedFilter)
            }
            104 -> {
                citizensFilter.buildFilter = updatedFilter
                binding.tvBuildDesc.text = Utilities.getProfileItemsString(context, updatedFilter)
            }
            105 -> {
                citizensFilter.ethnicityFilter = updatedFilter
                binding.tvEthnicityDesc.text = Utilities.getProfileItemsString(context, updatedFilter)
            }
            100 -> {
                citizensFilter.communityTagMulti = updatedFilter
                binding.tvCommunityTagDesc.text = Utilities.getCommunityTagItemsAsString(context, updatedFilter)
            }
        }
        updateResetButton()
    }

    /**
     * Shows "any" and sets both ends to default when the list is empty or either end is default.
     * Otherwise the stored values index ageList directly. Stored 3 and 11 show the titles of
     * entries 3 and 11 through the range mask, while equal ends use the single-age mask.
     */
    private fun displayAgeRange() {
        if (citizensFilter.ageList.isEmpty() || citizensFilter.minAgeFilter == citizensFilter.defaultAgeFilter || citizensFilter.maxAgeFilter == citizensFilter.defaultAgeFilter) {
            citizensFilter.minAgeFilter = citizensFilter.defaultAgeFilter
            citizensFilter.maxAgeFilter = citizensFilter.defaultAgeFilter
            binding.tvAgeRange.text = Utilities.getLocalizedString(context, R.string.any)
        } else {
            if (citizensFilter.minAgeFilter != citizensFilter.maxAgeFilter) {
                try {
                    // If a stored value is out of range, the label keeps its previous text.
                    binding.tvAgeRange.text = String.format(Utilities.getLocalizedString(context, R.string.age_range_mask), citizensFilter.ageList[citizensFilter.minAgeFilter].title, citizensFilter.ageList[citizensFilter.maxAgeFilter].title)
                } catch (e: IndexOutOfBoundsException) {
                }
            } else {
                binding.tvAgeRange.text = String.format(Utilities.getLocalizedString(context, R.string.age_mask), citizensFilter.ageList[citizensFilter.minAgeFilter].title)
            }
        }
    }

    /**
     * Same rules as displayAgeRange, with the mask chosen by units. An out-of-range index leaves
     * the previous label in place.
     */
    private fun displayWeightRange() {
        if (citizensFilter.weightList.isEmpty() || citizensFilter.minWeightFilter == citizensFilter.defaultWeightFilter || citizensFilter.maxWeightFilter == citizensFilter.defaultWeightFilter) {
            citizensFilter.minWeightFilter = citizensFilter.defaultWeightFilter
            citizensFilter.maxWeightFilter = citizensFilter.defaultWeightFilter
            binding.tvWeightRange.text = Utilities.getLocalizedString(context, R.string.any)
        } else {
            try {
                when (units) {
                    0 -> if (citizensFilter.minWeightFilter != citizensFilter.maxWeightFilter) {
                        binding.tvWeightRange.text = String.format(Utilities.getLocalizedString(context, R.string.wrange_mask_en), citizensFilter.weightList[citizensFilter.minWeightFilter].title, citizensFilter.weightList[citizensFilter.maxWeightFilter].title)
                    } else {
                        binding.tvWeightRange.text = String.format(Utilities.getLocalizedString(context, R.string.weight_mask_en), citizensFilter.weightList[citizensFilter.minWeightFilter].title)
                    }
                    1 -> if (citizensFilter.minWeightFilter != citizensFilter.maxWeightFilter) {
                        binding.tvWeightRange.text = String.format(Utilities.getLocalizedString(context, R.string.wrange_mask_uk), citizensFilter.weightList[citizensFilter.minWeightFilter].title, citizensFilter.weightList[citizensFilter.maxWeightFilter].title)
                    } else {
                        binding.tvWeightRange.text = String.format(Utilities.getLocalizedString(context, R.string.weight_mask_uk), citizensFilter.weightList[citizensFilter.minWeightFilter].title)
                    }
                    else -> if (citizensFilter.minWeightFilter != citizensFilter.maxWeightFilter) {
                        binding.tvWeightRange.text = String.format(Utilities.getLocalizedString(context, R.string.wrange_mask_si), citizensFilter.weightList[citizensFilter.minWeightFilter].title, citizensFilter.weightList[citizensFilter.maxWeightFilter].title)
                    } else {
                        binding.tvWeightRange.text = String.format(Utilities.getLocalizedString(context, R.string.weight_mask_si), citizensFilter.weightList[citizensFilter.minWeightFilter].title)
                    }
                }
            } catch (e: IndexOutOfBoundsException) {
            }
        }
    }

    /**
     * Same rules again; units 0 and 1 share the en masks and other units use the si masks.
     */
    private fun displayHeightRange() {
        if (citizensFilter.heightList.isEmpty() || citizensFilter.minHeightFilter == citizensFilter.defaultHeightFilter || citizensFilter.maxHeightFilter == citizensFilter.defaultHeightFilter) {
            citizensFilter.minHeightFilter = citizensFilter.defaultHeightFilter
            citizensFilter.maxHeightFilter = citizensFilter.defaultHeightFilter
            binding.tvHeightRange.text = Utilities.getLocalizedString(context, R.string.any)
        } else {
            val min = citizensFilter.minHeightFilter
            val max = citizensFilter.maxHeightFilter
            try {
                if (min != max) {
                    if (units == 1 || units == 0) {
                        binding.tvHeightRange.text = String.format(Utilities.getLocalizedString(context, R.string.hrange_mask_en), citizensFilter.heightList[citizensFilter.minHeightFilter].title, citizensFilter.heightList[citizensFilter.maxHeightFilter].title)
                    } else {
                        binding.tvHeightRange.text = String.format(Utilities.getLocalizedString(context, R.string.hrange_mask_si), citizensFilter.heightList[citizensFilter.minHeightFilter].title, citizensFilter.heightList[citizensFilter.maxHeightFilter].title)
                    }
                } else {
                    if (units == 1 || units == 0) {
                        binding.tvHeightRange.text = String.format(Utilities.getLocalizedString(context, R.string.height_mask_en), citizensFilter.heightList[citizensFilter.minHeightFilter].title)
                    } else {
                        binding.tvHeightRange.text = String.format(Utilities.getLocalizedString(context, R.string.height_mask_si), citizensFilter.heightList[citizensFilter.minHeightFilter].title)
                    }
                }
            } catch (e: IndexOutOfBoundsException) {
            }
        }
    }

    /**
     * First the current object's defaults are applied, then it is replaced with a fresh filter.
     * The views are refreshed from the new filter and both buttons are re-evaluated.
     */
    private fun resetFilters() {
        citizensFilter.defaultFilterValues()
        setFilterDefaults()
        initializeFilters()
        updateResetButton()
        updateSearchButton()
    }

    /**
     * Pushes every filter value into the views. Setting the text or a switch fires its listener
     * when the value changes, so the filter is written back and the videos switch repeats its
     * member-level check.
     */
    private fun initializeFilters() {
        binding.etKeywordSearch.setText(citizensFilter.searchKeywords)
        binding.tvCommunityTagDesc.text = Utilities.getCommunityTagItemsAsString(context, citizensFilter.communityTagMulti)
        binding.tvStatusDesc.text = Utilities.getProfileItemsString(context, citizensFilter.statusFilter)
        binding.tvLookForDesc.text = Utilities.getProfileItemsString(context, citizensFilter.lookForFilter)
        binding.tvRoleDesc.text = Utilities.getProfileItemsString(context, citizensFilter.roleFilter)
        binding.tvLanguageDesc.text = Utilities.getProfileItemsString(context, citizensFilter.languageFilter)
        binding.tvBuildDesc.text = Utilities.getProfileItemsString(context, citizensFilter.buildFilter)
        binding.tvEthnicityDesc.text = Utilities.getProfileItemsString(context, citizensFilter.ethnicityFilter)
        binding.swOnline.isChecked = citizensFilter.onlyOnline
        binding.swWithPics.isChecked = citizensFilter.onlyShowWithPics
        binding.swWithVideos.isChecked = citizensFilter.onlyShowWithVideos

        //AGE
        if (citizensFilter.minAgeFilter == 0 || citizensFilter.maxAgeFilter == 0) {
            // A stored 0 on either end shows the whole bar.
            binding.rbAge.setRangePinsByIndices(0, 81)
        } else {
            // Stored values are the index plus one, so one is subtracted and the right pin is
            // capped at 81. Stored 3 and 11 put the pins at 2 and 10, and a stored 82 puts the
            // right pin at 81.
            binding.rbAge.setRangePinsByIndices(if (citizensFilter.minAgeFilter <= 0) 0 else citizensFilter.minAgeFilter - 1, if (citizensFilter.maxAgeFilter <= 81) citizensFilter.maxAgeFilter - 1 else 81)
        }
        displayAgeRange()

        //WEIGHT
        if (citizensFilter.minWeightFilter == 0 || citizensFilter.maxWeightFilter == 0) {
            // Full span for the current units, matching the last indices set up in onCreateView.
            when (units) {
                0 -> binding.rbWeight.setRangePinsByIndices(0, 56)
                1 -> binding.rbWeight.setRangePinsByIndices(0, 80)
                else -> binding.rbWeight.setRangePinsByIndices(0, 51)
            }
        } else {
            when (units) {
                // Same minus-one mapping, with the right pin capped at 56, 80 or 51 by units.
                0 -> binding.rbWeight.setRangePinsByIndices(if (citizensFilter.minWeightFilter <= 0) 0 else citizensFilter.minWeightFilter - 1, if (citizensFilter.maxWeightFilter <= 56) citizensFilter.maxWeightFilter - 1 else 56)
                1 -> binding.rbWeight.setRangePinsByIndices(if (citizensFilter.minWeightFilter <= 0) 0 else citizensFilter.minWeightFilter - 1, if (citizensFilter.maxWeightFilter <= 80) citizensFilter.maxWeightFilter - 1 else 80)
                else -> binding.rbWeight.setRangePinsByIndices(if (citizensFilter.minWeightFilter <= 0) 0 else citizensFilter.minWeightFilter - 1, if (citizensFilter.maxWeightFilter <= 51) citizensFilter.maxWeightFilter - 1 else 51)
            }
        }
        displayWeightRange()

        //HEIGHT
        if (citizensFilter.minHeightFilter == 0 || citizensFilter.maxHeightFilter == 0) {
            if (units == 0 || units == 1) {
                binding.rbHeight.setRangePinsByIndices(0, 18)
            } else {
                binding.rbHeight.setRangePinsByIndices(0, 14)
            }
        } else {
            if (units == 0 || units == 1) {
                // Same minus-one mapping, with the right pin capped at 18 for units 0 and 1 and at
                // 14 otherwise.
                binding.rbHeight.setRangePinsByIndices(if (citizensFilter.minHeightFilter <= 0) 0 else citizensFilter.minHeightFilter - 1, if (citizensFilter.maxHeightFilter <= 18) citizensFilter.maxHeightFilter - 1 else 18)
            } else {
                binding.rbHeight.setRangePinsByIndices(if (citizensFilter.minHeightFilter <= 0) 0 else citizensFilter.minHeightFilter - 1, if (citizensFilter.maxHeightFilter <= 14) citizensFilter.maxHeightFilter - 1 else 14)
            }
        }
        displayHeightRange()
    }

    /**
     * Public and called from listeners and onPause, so it does nothing once the view is gone. It
     * clears focus before asking InputMethodManager to hide the soft keyboard for the field's
     * window.
     */
    fun hideKeyboard() {
        if (_binding != null) {
            binding.etKeywordSearch.clearFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(binding.etKeywordSearch.windowToken, 0)
        }
    }
}
