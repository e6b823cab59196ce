/*
 * Builds a citizen search filter from a location, multi-choice profile filters, age, weight and
 * height range bars and on/off switches, then hands it to the parent fragment to run. onAttach
 * takes the parent as ISearch and starts a fresh CitizensFilter. It fills that filter from an
 * unexpired saved search or from a copy of the parent's filter. onCreateView wires every control
 * to that one shared filter, and onResume either reads the device's last known location once or
 * redraws the controls from a location already set. Filter dialogs read and write through codes
 * 100 to 106, and the reverse-match dialog writes through updateRmFilter. Latitude and longitude
 * both 0.0 mean no location is chosen.
 */
package com.velsavo.BiggerCity.search

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.location.Address
import android.location.Criteria
import android.location.Geocoder
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.appyvet.rangebar.RangeBar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.SpinAdapter
import com.velsavo.BiggerCity.citizens.ReverseMatchFragment
import com.velsavo.BiggerCity.databinding.FragmentSearchNewBinding
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.dialogs.IFilterMultiDialogListener
import com.velsavo.BiggerCity.dialogs.fragments.FilterMultiDialogFragment
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.extensions.Mode
import com.velsavo.BiggerCity.extensions.setColorFilter
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.Calendar
import java.util.Locale

/**
 * One onClick method handles every row and button, picked by view id. The two listener interfaces
 * let child dialogs read and write this fragment's filter. The fragment must sit inside a parent
 * fragment that implements ISearch, which onAttach enforces.
 */
class SearchNewFrag : BaseFragment(), View.OnClickListener, IFilterMultiDialogListener, ReverseMatchFragment.IReverseMatchListener {

    companion object {

        private const val LOG_TAG = "SearchNewFrag"
    }

    /**
     * Non-null only between onCreateView and onDestroyView. Code that runs later from another
     * thread checks this field before touching any view, because reading binding while it is null
     * throws.
     */
    private var _binding: FragmentSearchNewBinding? = null

    /**
     * Throws NullPointerException when used outside the view's lifetime, so it only suits code
     * that runs while the view exists.
     */
    private val binding get() = _binding!!

    /**
     * Set in onAttach from parentFragment. All searching, location picking and upgrade prompts go
     * through it.
     */
    private lateinit var iSearch: ISearch

    /**
     * Set in onAttach and returned by the overridden getContext, so context is a non-null Context
     * from onAttach onward. Reading it before onAttach throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ctx: Context

    /**
     * Unit system from Utilities.getUnits, set in onAttach before onCreateView reads it. The code
     * branches on 0, 1 and every other value, which pick the weight and height tick ranges, the
     * top indices of the range bars and the label masks.
     */
    var units = 0

    /**
     * Makes sure the device-location lookup in onResume is tried at most once for this fragment
     * instance, even when it finds nothing.
     */
    private var locationSetUp = false

    @JvmField
    var citizensFilter = CitizensFilter()

    private var onlineStatusAdapter: SpinAdapter? = null

    /**
     * Shown in the flag text view before any country flag is known, on API 22 and above.
     */
    private var emojiWorld = "\uD83C\uDF0E"

    /**
     * The range bars only get their tick ranges and listeners here. Their pins and summary texts
     * are set later by initializeFilters, which onResume runs once a location exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentSearchNewBinding.inflate(inflater, container, false)
        val view: View = binding.root

        // Layout transitions inside the search layout animate only there and not up the parent
        // chain when the range panels switch between VISIBLE and GONE.
        binding.layoutSearch.layoutTransition.setAnimateParentHierarchy(false)
        binding.rlSearchNear.setOnClickListener(this)

        /* location */
        binding.ivLocation.alpha = 0.54f
        binding.ivLocation.setImageResource(R.drawable.ic_location)
        binding.ivLocation.visibility = View.INVISIBLE
        // API 22 and above show a text flag. Older versions hide the flag and show the location
        // icon instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            binding.tvFlag.text = emojiWorld
        } else {
            binding.tvFlag.visibility = View.INVISIBLE
            binding.ivLocation.visibility = View.VISIBLE
        }
        binding.etLocation.setOnClickListener(this)
        var drawable = binding.etLocation.background
        // Context.getColor needs API 23. Older versions read the colour through
        // Resources.getColor, and both tint the field's background with SRC_ATOP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            drawable.setColorFilter(context.getColor(R.color.colorAccent), Mode.SRC_ATOP)
        } else {
            drawable.setColorFilter(context.resources.getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP)
        }
        // Puts the tinted drawable back as the field's background.
        binding.etLocation.background = drawable

        binding.rlCommunityTag.setOnClickListener(this)
        /* community tag */
        binding.tvCommunityTagDesc.text = Utilities.getCommunityTagItemsAsString(context, citizensFilter.communityTagMulti)

        binding.rlInterestedIn.setOnClickListener(this)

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

        /* age spinner */
        binding.rlAge.setOnClickListener(this)
        // The age bar ends up running from 18 to 99. The listener below treats index 81 as its top
        // end.
        binding.rbAge.tickStart = 0f
        binding.rbAge.tickEnd = 99f
        binding.rbAge.tickStart = 18f
        // Turns pin indices into age list positions. Indices are kept within 0 to 81, and the bar
        // is re-pinned if a pin went past an end. If both pins sit at the ends, min and max go
        // back to the default, meaning any age. Otherwise each index is stored plus 1: pins at 4
        // and 20 give minAgeFilter 5 and maxAgeFilter 21, and the query ages come from ageList[5]
        // and ageList[21].
        binding.rbAge.setOnRangeBarChangeListener(RangeBar.OnRangeBarChangeListener { rangeBar, startIndex, endIndex, leftPinValue, rightPinValue ->
            var endIndexVal: Int = endIndex
            var startIndexVal = startIndex
            if (startIndexVal < 0) {
                startIndexVal = 0
                rangeBar.setRangePinsByIndices(startIndexVal, endIndexVal)
            }
            if (endIndexVal > 81) {
                endIndexVal = 81
                rangeBar.setRangePinsByIndices(startIndex, endIndexVal)
            }
            // A full span counts as no age filter, so isFilterDefault and the display show it as
            // any.
            if (startIndexVal == 0 && endIndexVal == 81) {
                citizensFilter.minAgeFilter = citizensFilter.defaultAgeFilter
                citizensFilter.maxAgeFilter = citizensFilter.defaultAgeFilter
            } else {
                citizensFilter.minAgeFilter = startIndexVal + 1
                citizensFilter.maxAgeFilter = endIndexVal + 1
            }
            // The query ages are parsed from the items' ids. If an id is not numeric, the earlier
            // query value stays unchanged.
            try {
                citizensFilter.age1Query = citizensFilter.ageList[citizensFilter.minAgeFilter].itemId.toInt()
                citizensFilter.age2Query = citizensFilter.ageList[citizensFilter.maxAgeFilter].itemId.toInt()
            } catch (ignored: NumberFormatException) {
            }
            // displayAgeRange may put both ends back to the default, so it runs before the reset
            // button is updated.
            displayAgeRange()
            updateResetButton()
        })

        /* weight spinner */
        binding.rlWeight.setOnClickListener(this)
        binding.rlHeight.setOnClickListener(this)
        // Tick ranges per unit system, where the number of ticks gives the top index used by the
        // listeners below. With units 0, weight runs 80 to 1200 by 20, so (1200-80)/20 gives top
        // index 56, and height runs 36 to 90 by 3, giving 18. With units 1, weight runs 6 to 86 by
        // 1, giving 80. Any other value uses weight 35 to 545 by 10, giving 51, and height 90 to
        // 230 by 10, giving 14.
        when (units) {
            0 -> {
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

        // Same rules as the age listener, but the top index depends on units: 56, 80 or 51,
        // matching the tick ranges set above. A full span means any weight. Otherwise index plus 1
        // is the position in weightList: pins at 2 and 10 give positions 3 and 11.
        binding.rbWeight.setOnRangeBarChangeListener(RangeBar.OnRangeBarChangeListener { rangeBar, startIndex, endIndex, leftPinValue, rightPinValue ->
            var endIndexVal: Int = endIndex
            var startIndexVal = startIndex
            if (startIndex < 0) {
                startIndexVal = 0
                rangeBar.setRangePinsByIndices(startIndexVal, endIndexVal)
            }

            // Pulls the end pin back to the last valid index for the current unit system.
            when (units) {
                0 -> {
                    if (endIndexVal > 56) {
                        endIndexVal = 56
                        rangeBar.setRangePinsByIndices(startIndex, endIndexVal)
                    }
                }
                1 -> {
                    if (endIndexVal > 80) {
                        endIndexVal = 80
                        rangeBar.setRangePinsByIndices(startIndex, endIndexVal)
                    }
                }
                else -> {
                    if (endIndexVal > 51) {
                        endIndexVal = 51
                        rangeBar.setRangePinsByIndices(startIndex, endIndexVal)
                    }
                }
            }

            // Stores either the default pair for a full span or the two shifted list positions.
            when (units) {
                0 -> {
                    if (startIndexVal == 0 && endIndexVal == 56) {
                        citizensFilter.minWeightFilter = citizensFilter.defaultWeightFilter
                        citizensFilter.maxWeightFilter = citizensFilter.defaultWeightFilter
                    } else {
                        citizensFilter.minWeightFilter = startIndexVal + 1
                        citizensFilter.maxWeightFilter = endIndexVal + 1
                    }
                }
                1 -> {
                    if (startIndexVal == 0 && endIndexVal == 80) {
                        citizensFilter.minWeightFilter = citizensFilter.defaultWeightFilter
                        citizensFilter.maxWeightFilter = citizensFilter.defaultWeightFilter
                    } else {
                        citizensFilter.minWeightFilter = startIndexVal + 1
                        citizensFilter.maxWeightFilter = endIndexVal + 1
                    }
                }
                else -> {
                    if (startIndexVal == 0 && endIndexVal == 51) {
                        citizensFilter.minWeightFilter = citizensFilter.defaultWeightFilter
                        citizensFilter.maxWeightFilter = citizensFilter.defaultWeightFilter
                    } else {
                        citizensFilter.minWeightFilter = startIndexVal + 1
                        citizensFilter.maxWeightFilter = endIndexVal + 1
                    }
                }
            }

            // Weight query values come from the list items' ids. They are then kept between 80.0
            // and 1200.0, and an id that is not numeric leaves the earlier values unchanged.
            try {
                citizensFilter.weight1Query = citizensFilter.weightList[citizensFilter.minWeightFilter].itemId.toDouble()
                citizensFilter.weight2Query = citizensFilter.weightList[citizensFilter.maxWeightFilter].itemId.toDouble()
                if (citizensFilter.weight1Query < 80.0) citizensFilter.weight1Query = 80.0
                if (citizensFilter.weight2Query > 1200.0) citizensFilter.weight2Query = 1200.0
            } catch (e: NumberFormatException) {
            }

            displayWeightRange()
            updateResetButton()
        })

        // Height uses top index 18 for units 0 and 1 and 14 otherwise. A full span means any
        // height, and any other span stores index plus 1 as heightList positions.
        binding.rbHeight.setOnRangeBarChangeListener(RangeBar.OnRangeBarChangeListener { rangeBar, startIndex, endIndex, leftPinValue, rightPinValue ->
            var endIndexVal: Int = endIndex
            var startIndexVal = startIndex
            if (startIndex < 0) {
                startIndexVal = 0
                rangeBar.setRangePinsByIndices(startIndexVal, endIndexVal)
            }

            when (units) {
                0 -> {
                    if (endIndexVal > 18) {
                        endIndexVal = 18
                        rangeBar.setRangePinsByIndices(startIndex, endIndexVal)
                    }
                }
                1 -> {
                    if (endIndexVal > 18) {
                        endIndexVal = 18
                        rangeBar.setRangePinsByIndices(startIndex, endIndexVal)
                    }
                }
                else -> {
                    if (endIndexVal > 14) {
                        endIndexVal = 14
                        rangeBar.setRangePinsByIndices(startIndex, endIndexVal)
                    }
                }
            }

            when (units) {
                0 -> {
                    if (startIndexVal == 0 && endIndexVal == 18) {
                        citizensFilter.minHeightFilter = citizensFilter.defaultHeightFilter
                        citizensFilter.maxHeightFilter = citizensFilter.defaultHeightFilter
                    } else {
                        citizensFilter.minHeightFilter = startIndexVal + 1
                        citizensFilter.maxHeightFilter = endIndexVal + 1
                    }
                }
                1 -> {
                    if (startIndexVal == 0 && endIndexVal == 18) {
                        citizensFilter.minHeightFilter = citizensFilter.defaultHeightFilter
                        citizensFilter.maxHeightFilter = citizensFilter.defaultHeightFilter
                    } else {
                        citizensFilter.minHeightFilter = startIndexVal + 1
                        citizensFilter.maxHeightFilter = endIndexVal + 1
                    }
                }
                else -> {
                    if (startIndexVal == 0 && endIndexVal == 14) {
                        citizensFilter.minHeightFilter = citizensFilter.defaultHeightFilter
                        citizensFilter.maxHeightFilter = citizensFilter.defaultHeightFilter
                    } else {
                        citizensFilter.minHeightFilter = startIndexVal + 1
                        citizensFilter.maxHeightFilter = endIndexVal + 1
                    }
                }
            }

            // Height query values come from the list items' ids and are kept between 36.0 and
            // 90.0.
            try {
                citizensFilter.height1Query = citizensFilter.heightList[citizensFilter.minHeightFilter].itemId.toDouble()
                citizensFilter.height2Query = citizensFilter.heightList[citizensFilter.maxHeightFilter].itemId.toDouble()
                if (citizensFilter.height1Query < 36.0) citizensFilter.height1Query = 36.0
                if (citizensFilter.height2Query > 90.0) citizensFilter.height2Query = 90.0
            } catch (e: NumberFormatException) {
            }

            displayHeightRange()
            updateResetButton()
        })

        /* toggles */
        binding.swOnline.setOnCheckedChangeListener { buttonView, isChecked ->
            citizensFilter.onlyOnline = binding.swOnline.isChecked
            // Every switch change may move the filter away from its defaults or back, so the reset
            // button is re-checked each time.
            updateResetButton()
        }

        binding.swWithPics.setOnCheckedChangeListener { buttonView, isChecked ->
            citizensFilter.onlyShowWithPics = binding.swWithPics.isChecked
            updateResetButton()
        }

        // Only member levels above 10 may filter by videos. For everyone else the switch is turned
        // back off and the parent shows its upgrade dialog.
        binding.swWithVideos.setOnCheckedChangeListener { buttonView, isChecked ->
            if (Authentication(context).memberLevel > 10) {
                citizensFilter.onlyShowWithVideos = binding.swWithVideos.isChecked
                updateResetButton()
            } else {
                // Turning the switch off here fires this listener again with the switch now off.
                binding.swWithVideos.isChecked = false
                iSearch.showUpgradeDialog()
            }
        }

        binding.swRecent.setOnCheckedChangeListener { buttonView, isChecked ->
            citizensFilter.onlyRecent = binding.swRecent.isChecked
            updateResetButton()
        }

        binding.swTraveling.setOnCheckedChangeListener { buttonView, isChecked ->
            citizensFilter.onlyTraveling = binding.swTraveling.isChecked
            updateResetButton()
        }

        /* apply and reset buttons */
        binding.btnApplyFilter.setOnClickListener(this)
        // Apply and reset go through onClick like the rows do.
        binding.btnReset.setOnClickListener(this)

        // Only the near-location search is shown here. The keyword search layout and its hint stay
        // hidden, and apply always sets searchType to 0.
        binding.tvNear.setVisibility(View.VISIBLE)
        binding.rlSearchNear.setVisibility(View.VISIBLE)
        binding.layoutKeywordSearch.setVisibility(View.GONE)
        binding.tvKeywordHint.setVisibility(View.GONE)

        return view
    }

    /**
     * Drops the binding so views are not held after they are destroyed. The geocoder callbacks
     * check _binding for exactly this case.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Returns the context saved in onAttach as a non-null value, which lets the rest of the class
     * pass context without null checks.
     */
    override fun getContext(): Context {
        return ctx
    }

    /**
     * The first branch runs while no location is set and no lookup has been tried: it starts the
     * device lookup and shows the reverse-match summary. The second branch runs when both
     * coordinates are set: it redraws every control, then writes the location name and flag. That
     * order matters because initializeFilters writes the select-location prompt into the field
     * first. If neither branch applies, only the search button is refreshed.
     */
    override fun onResume() {
        super.onResume()
        if (!locationSetUp && citizensFilter.searchLat == 0.0 && citizensFilter.searchLng == 0.0) {
            locationSetUp = true
            setUpLocation()
            binding.tvInterestedInDesc.text = Utilities.getReverseMatchAsString(context, citizensFilter, false)
        } else if (citizensFilter.searchLat != 0.0 && citizensFilter.searchLng != 0.0) {
            initializeFilters()
            binding.etLocation.setText(getLocationDisplayName(citizensFilter))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // The flag helper gets the country code stored by Authentication, or the device
                // locale's country when that is empty, along with the search country code.
                var geoCountryCode: String = Authentication(context).geoCountryCode
                if (geoCountryCode.isEmpty()) {
                    geoCountryCode = Locale.getDefault().country
                }
                binding.tvFlag.text = Utilities.getCountryFlag(geoCountryCode, citizensFilter.searchCountryCode, true)
                binding.tvFlag.visibility = View.VISIBLE
                binding.ivLocation.visibility = View.INVISIBLE
            } else {
                binding.tvFlag.visibility = View.INVISIBLE
                binding.ivLocation.visibility = View.VISIBLE
            }
        }
        // Enables apply only when a location exists, whichever branch ran above.
        updateSearchButton()
    }

    /**
     * Order matters here. ctx must be set first, because getContext returns it and
     * setFilterDefaults and Authentication use it. units must also be set before onCreateView
     * builds the range bars.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        units = Utilities.getUnits(Authentication(context).units, context)
        // A parent fragment that is not ISearch is rethrown as ClassCastException with a clearer
        // message.
        iSearch = try {
            parentFragment as ISearch
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement SearchListener!")
        }

        // Starts from a fresh filter with its choice lists built, then fills its values from a
        // saved search or from the parent.
        setFilterDefaults()
        val citizenFilter = iSearch.citizenFilter

        /* no location or keywords to search with yet */
        if (citizenFilter.searchType == 0 && citizenFilter.searchLat == 0.0 && citizenFilter.searchLng == 0.0 ||
            citizenFilter.searchType == 1 && citizenFilter.searchKeywords.isEmpty()) {
            /* first time opening search, need to check if we have a saved search... */
            val authentication = Authentication(context)
            // A non-empty lastSearch is a saved search stored as JSON text.
            var lastSearch: String = authentication.lastSearch
            if (lastSearch.length > 0) {
                val obj = JSONObject(lastSearch)
                var expires: Long = 0
                var nowUts: Long
                try {
                    // A missing or non-numeric expiresUts leaves expires at 0, which counts as
                    // expired.
                    expires = obj.getLong("expiresUts")
                } catch (ignored: JSONException) {
                }
                // Current time in whole seconds, compared with expiresUts as a Unix time. With
                // expires 1000 and nowUts 999 the search is restored, and with nowUts 1001 it is
                // not.
                nowUts = Calendar.getInstance().timeInMillis / 1000
                if (expires != 0L && nowUts <= expires) {
                    /* restore the saved search while it has not expired */
                    citizensFilter.storeSearch(obj)
                    // Clearing the saved search means it is restored only once.
                    authentication.lastSearch = ""
                } else {
                    /* default search at startup */
                    citizensFilter.copyValues(citizenFilter)
                }
            } else {
                /* default search at startup */
                citizensFilter.copyValues(citizenFilter)
            }
        } else {
            // The parent already has a location or keywords, so its filter is copied as it is.
            citizensFilter.copyValues(citizenFilter)
        }
    }

    /* function sets filter values to defaults */
    private fun setFilterDefaults() {
        // Replaces the whole object rather than resetting fields. createFilterLists needs context,
        // so this only works after onAttach has set ctx.
        citizensFilter = CitizensFilter()
        citizensFilter.createFilterLists(context)
        citizensFilter.onlyShowWithPics = false
    }

    /**
     * Reacts to taps on the location field, the filter rows, the range rows and the two buttons.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.etLocation, R.id.rlSearchNear -> {
                // The parent handles picking a location, given the working filter and the text now
                // in the field. It reports back through updateSearchLocation.
                iSearch.getLocation(citizensFilter, binding.etLocation.text.toString())
            }

            // Codes 100 to 106 tell FilterMultiDialogFragment which filter it edits: 100 community
            // tag, 101 status, 102 look for, 103 role, 104 build, 105 ethnicity and 106 language.
            // The dialog passes the same code back to getFilter, getFilterString and setFilter.
            R.id.rlCommunityTag -> FilterMultiDialogFragment.newInstance(100, Utilities.getLocalizedString(context, R.string.ident_as), false).show(childFragmentManager, "FilterMultiDialogFragment")

            R.id.rlStatus -> FilterMultiDialogFragment.newInstance(101, Utilities.getLocalizedString(context, R.string.status), false).show(childFragmentManager, "FilterMultiDialogFragment")

            R.id.rlLookFor -> FilterMultiDialogFragment.newInstance(102, Utilities.getLocalizedString(context, R.string.looking_for), false).show(childFragmentManager, "FilterMultiDialogFragment")
            R.id.rlInterestedIn -> {
                // The reverse-match dialog is a child fragment. It reads this filter through
                // getCitizensFilter and writes back through updateRmFilter.
                ReverseMatchFragment().show(childFragmentManager, "ReverseMatchFragment")
            }
            R.id.rlRole -> FilterMultiDialogFragment.newInstance(103, Utilities.getLocalizedString(context, R.string.role), false).show(childFragmentManager, "FilterMultiDialogFragment")

            R.id.rlLanguage -> FilterMultiDialogFragment.newInstance(106, Utilities.getLocalizedString(context, R.string.languages), false).show(childFragmentManager, "FilterMultiDialogFragment")

            R.id.rlBuild -> FilterMultiDialogFragment.newInstance(104, Utilities.getLocalizedString(context, R.string.build), false).show(childFragmentManager, "FilterMultiDialogFragment")

            R.id.rlEthnicity -> FilterMultiDialogFragment.newInstance(105, Utilities.getLocalizedString(context, R.string.ethnicity), false).show(childFragmentManager, "FilterMultiDialogFragment")

            // The age, weight and height panels exclude each other. Tapping one row hides the
            // other two panels and toggles its own.
            R.id.rlAge -> {
                binding.rlWeightRange.setVisibility(View.GONE)
                binding.rlHeightRange.setVisibility(View.GONE)
                if (binding.rlAgeRange.getVisibility() == View.VISIBLE) {
                    binding.rlAgeRange.setVisibility(View.GONE)
                } else {
                    binding.rlAgeRange.setVisibility(View.VISIBLE)
                }
            }

            R.id.rlWeight -> {
                binding.rlAgeRange.setVisibility(View.GONE)
                binding.rlHeightRange.setVisibility(View.GONE)
                if (binding.rlWeightRange.getVisibility() == View.VISIBLE) {
                    binding.rlWeightRange.setVisibility(View.GONE)
                } else {
                    binding.rlWeightRange.setVisibility(View.VISIBLE)
                }
            }

            R.id.rlHeight -> {
                binding.rlAgeRange.setVisibility(View.GONE)
                binding.rlWeightRange.setVisibility(View.GONE)
                if (binding.rlHeightRange.getVisibility() == View.VISIBLE) {
                    binding.rlHeightRange.setVisibility(View.GONE)
                } else {
                    binding.rlHeightRange.setVisibility(View.VISIBLE)
                }
            }
            R.id.btnReset -> resetFilters()
            // Apply needs both coordinates set. The button is already disabled when both are 0.0,
            // and this check also catches the case where only one of them is 0.0, showing a prompt
            // to pick a location.
            R.id.btnApplyFilter -> if (citizensFilter.searchLng == 0.0 || citizensFilter.searchLat == 0.0) {
                val d: AlertDialog = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
                        .setMessage(Utilities.getLocalizedString(context, R.string.search_select_location))
                        .setPositiveButton(Utilities.getLocalizedString(context, R.string.ok), null)
                        .create()
                d.show()
            } else {
                // The switch states are read straight from the views just before the filter is
                // handed over.
                citizensFilter.onlyOnline = binding.swOnline.isChecked
                citizensFilter.onlyShowWithPics = binding.swWithPics.isChecked
                citizensFilter.onlyShowWithVideos = binding.swWithVideos.isChecked
                // Fills in a missing country name from the country code, written in the default
                // locale. For example, code "FR" gives "France" in an English locale.
                if (citizensFilter.searchCountry.isEmpty()) {
                    val locale = Locale("", citizensFilter.searchCountryCode)
                    val country: String = locale.displayCountry
                    citizensFilter.searchCountry = country
                }
                // 0 is the location search type. onAttach pairs type 1 with keywords.
                citizensFilter.searchType = 0
                // The working filter object is passed to the parent to run, and then the parent's
                // recent searches are reset.
                iSearch.openCitizenSearch(citizensFilter)
                iSearch.resetRecentSearches()
            }
        }
    }

    /**
     * Takes the parent's filter, which holds the picked location, then refreshes the location line
     * and both buttons. It writes to views, so it needs the view to exist.
     */
    fun updateSearchLocation() {
        val citizenFilter = iSearch.citizenFilter
        citizensFilter.copyValues(citizenFilter)
        updateLocation()
        updateResetButton()
    }

    /**
     * Only reads a cached fix and never asks for permission. Without coarse location permission,
     * or with no enabled provider, it shows the select-location prompt.
     */
    private fun setUpLocation() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            val locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // An empty Criteria with enabledOnly set to true returns the best enabled provider, or
            // null when none is enabled.
            val provider = locationManager.getBestProvider(Criteria(), true)
            if (provider != null) {
                try {
                    // A mock location is rejected and treated as no location, using isMock from
                    // API 31 and isFromMockProvider before that.
                    val location = locationManager.getLastKnownLocation(provider)
                    if (location != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && location.isMock || Build.VERSION.SDK_INT < Build.VERSION_CODES.S && location.isFromMockProvider)) {
                        citizensFilter.searchLat = 0.0
                        citizensFilter.searchLng = 0.0
                        displayLocationImage()
                    } else {
                        // With no cached fix both coordinates become 0.0 and the address lookup
                        // still runs for 0,0. In that case parseAddress shows the select-location
                        // prompt, because city is empty and both coordinates are zero.
                        citizensFilter.searchLat = location?.latitude ?: 0.0
                        citizensFilter.searchLng = location?.longitude ?: 0.0
                        val geocoder = Geocoder(context, Locale.getDefault())
                        // From API 33 the geocoder answers through a listener. Below that the call
                        // blocks, so it runs on a thread of its own, and may throw IOException,
                        // which is caught there. Results are posted to the UI thread through the
                        // activity and are dropped if the fragment has no activity.
                        if (Build.VERSION.SDK_INT >= 33) {
                            // Asks for at most one address.
                            geocoder.getFromLocation(citizensFilter.searchLat, citizensFilter.searchLng, 1, object : Geocoder.GeocodeListener {
                                override fun onGeocode(addresses: MutableList<Address>) {
                                    try {
                                        val activity = activity
                                        if (activity != null) {
                                            // Skips the UI update if the view was destroyed while
                                            // the lookup ran, because parseAddress reads binding.
                                            activity.runOnUiThread(Runnable { if (_binding != null) parseAddress(addresses) })
                                        }
                                    } catch (ignored: Exception) {
                                    }
                                }

                                override fun onError(errorMessage: String?) {
                                    super.onError(errorMessage)
                                    try {
                                        val activity = activity
                                        if (activity != null) {
                                            activity.runOnUiThread(Runnable {
                                                // A failed lookup clears the coordinates, so the
                                                // apply button and onResume treat the location as
                                                // missing.
                                                citizensFilter.searchLat = 0.0
                                                citizensFilter.searchLng = 0.0
                                                if (_binding != null) displayLocationImage()
                                            })
                                        }
                                    } catch (ignored: Exception) {
                                    }
                                }
                            })
                        } else {
                            Thread {
                                try {
                                    val listAddresses: List<Address>? = geocoder.getFromLocation(citizensFilter.searchLat, citizensFilter.searchLng, 1)
                                    // No result, an empty list or a null first entry all count as
                                    // failure and clear the location.
                                    if (listAddresses != null && !listAddresses.isEmpty() && listAddresses[0] != null) {
                                        try {
                                            val activity = activity
                                            if (activity != null) {
                                                activity.runOnUiThread(Runnable { if (_binding != null) parseAddress(listAddresses) })
                                            }
                                        } catch (ignored: Exception) {
                                        }
                                    } else {
                                        try {
                                            val activity = activity
                                            if (activity != null) {
                                                activity.runOnUiThread(Runnable {
                                                    citizensFilter.searchLat = 0.0
                                                    citizensFilter.searchLng = 0.0
                                                    if (_binding != null) displayLocationImage()
                                                })
                                            }
                                        } catch (ignored: Exception) {
                                        }
                                    }
                                } catch (e: IOException) {
                                    activity?.runOnUiThread {
                                        citizensFilter.searchLat = 0.0
                                        citizensFilter.searchLng = 0.0
                                        if (_binding != null) displayLocationImage()
                                    }
                                } catch (e: NullPointerException) {
                                    // A NullPointerException on the worker thread is handled the
                                    // same way as a failed lookup.
                                    activity?.runOnUiThread {
                                        citizensFilter.searchLat = 0.0
                                        citizensFilter.searchLng = 0.0
                                        if (_binding != null) displayLocationImage()
                                    }
                                }
                            }.start()
                        }
                    }
                } catch (e: IOException) {
                    // Errors raised on the calling thread before the lookup starts also clear the
                    // location and show the prompt.
                    citizensFilter.searchLat = 0.0
                    citizensFilter.searchLng = 0.0
                    e.printStackTrace()
                    displayLocationImage()
                } catch (e: NullPointerException) {
                    citizensFilter.searchLat = 0.0
                    citizensFilter.searchLng = 0.0
                    e.printStackTrace()
                    displayLocationImage()
                }
            } else {
                displayLocationImage()
            }
        } else {
            displayLocationImage()
        }
    }

    /**
     * Uses only the first address, and each missing field becomes an empty string. It saves city,
     * region, country and country code into the filter, then sets the location text and flag.
     */
    private fun parseAddress(listAddresses: List<Address>) {
        var city = ""
        var stateProv = ""
        var country = ""
        var countryCode = ""
        if (listAddresses.isNotEmpty()) {
            city = listAddresses[0].locality ?: ""
            stateProv = listAddresses[0].adminArea ?: ""
            country = listAddresses[0].countryName ?: ""
            countryCode = listAddresses[0].countryCode ?: ""
            citizensFilter.searchCity = city
            citizensFilter.searchStateProv = stateProv
            citizensFilter.searchCountry = country
            citizensFilter.searchCountryCode = countryCode
            // An empty city with both coordinates at zero means the 0,0 lookup, so the prompt is
            // shown. An empty city with real coordinates shows the current-location label, and
            // otherwise the full name is shown.
            if (citizensFilter.searchCity.isEmpty() && citizensFilter.searchLat == 0.0 && citizensFilter.searchLng == 0.0) {
                binding.etLocation.setText(Utilities.getLocalizedString(context, R.string.search_select_location))
            } else {
                if (city.isEmpty()) {
                    binding.etLocation.setText(Utilities.getLocalizedString(context, R.string.search_current_location))
                } else {
                    binding.etLocation.setText(getLocationDisplayName(citizensFilter))
                }
            }
            // Shows the country flag on API 22 and above, and the location icon on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                var geoCountryCode: String = Authentication(context).geoCountryCode
                if (geoCountryCode.isEmpty()) {
                    geoCountryCode = Locale.getDefault().country
                }
                binding.tvFlag.text = Utilities.getCountryFlag(geoCountryCode, citizensFilter.searchCountryCode, true)
                binding.tvFlag.visibility = View.VISIBLE
                binding.ivLocation.visibility = View.INVISIBLE
            } else {
                binding.tvFlag.visibility = View.INVISIBLE
                binding.ivLocation.visibility = View.VISIBLE
            }
        } else {
            displayLocationImage()
        }
    }

    /**
     * Only changes the views. Callers that need the location cleared set the coordinates to 0.0
     * themselves first.
     */
    private fun displayLocationImage() {
        binding.etLocation.setText(Utilities.getLocalizedString(context, R.string.search_select_location))
        binding.tvFlag.visibility = View.INVISIBLE
        binding.ivLocation.visibility = View.VISIBLE
    }

    /**
     * Apply is disabled only when both coordinates are 0.0. If just one is zero, the check in
     * onClick handles it.
     */
    private fun updateSearchButton() {
        if (citizensFilter.searchLat == 0.0 && citizensFilter.searchLng == 0.0) {
            binding.btnApplyFilter.isEnabled = false
            binding.btnApplyFilter.setTextColor(ContextCompat.getColor(context, R.color.colorButtonDisabled))
        } else {
            binding.btnApplyFilter.isEnabled = true
            binding.btnApplyFilter.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
        }
    }

    /**
     * Reset is disabled only while isFilterDefault holds.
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
     * Any location counts as non-default, so once a location is set, reset stays enabled. With no
     * location, community tag must be "any" and the other multi-choice filters "0". For ranges
     * only the min end is compared, because the range displays always set min and max to the
     * default together.
     */
    @get:Suppress("SimplifyBooleanWithConstants")
    private val isFilterDefault: Boolean
        get() {
            if (citizensFilter.searchLat == 0.0 && citizensFilter.searchLng == 0.0 && citizensFilter.searchCity.isEmpty() && citizensFilter.searchStateProv.isEmpty() && citizensFilter.searchCountryCode.isEmpty()) {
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
                if (citizensFilter.onlyOnline != citizensFilter.defaultOnlyOnline)
                    return false
                if (citizensFilter.onlyShowWithPics != citizensFilter.defaultOnlyShowWithPics)
                    return false
                if (citizensFilter.onlyRecent != citizensFilter.defaultOnlyRecent)
                    return false
                if (citizensFilter.onlyTraveling != citizensFilter.defaultOnlyTraveling)
                    return false
                return citizensFilter.onlyShowWithVideos == citizensFilter.defaultOnlyShowWithPics
            }

            return false
        }

    /**
     * Redraws the name and flag only when both coordinates are set. On versions below API 22 the
     * flag views are left as they are. The search button is refreshed in every case.
     */
    private fun updateLocation() {
        if (citizensFilter.searchLat != 0.0 && citizensFilter.searchLng != 0.0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                var geoCountryCode: String = Authentication(context).geoCountryCode
                if (geoCountryCode.isEmpty()) {
                    geoCountryCode = Locale.getDefault().country
                }
                binding.tvFlag.text = Utilities.getCountryFlag(geoCountryCode, citizensFilter.searchCountryCode, true)
                binding.tvFlag.visibility = View.VISIBLE
                binding.ivLocation.visibility = View.INVISIBLE
            }
            binding.etLocation.setText(getLocationDisplayName(citizensFilter))
        }
        updateSearchButton()
    }

    /**
     * Returns the choice list for a dialog's filter code, or a new empty list for an unknown code.
     */
    override fun getFilter(filterType: Int): ArrayList<FilterItem> {
        return when (filterType) {
            106 -> citizensFilter.languageList
            103 -> citizensFilter.roleList
            100 -> citizensFilter.communityTagList
            102 -> citizensFilter.lookForList
            101 -> citizensFilter.statusList
            104 -> citizensFilter.buildList
            105 -> citizensFilter.ethnicityList
            else -> ArrayList()
        }
    }

    /**
     * Returns the current selection string for a dialog's filter code, or an empty string for an
     * unknown code.
     */
    override fun getFilterString(filterType: Int): String {
        return when (filterType) {
            106 -> citizensFilter.languageFilter
            103 -> citizensFilter.roleFilter
            100 -> citizensFilter.communityTagMulti
            102 -> citizensFilter.lookForFilter
            101 -> citizensFilter.statusFilter
            104 -> citizensFilter.buildFilter
            105 -> citizensFilter.ethnicityFilter
            else -> ""
        }
    }

    /**
     * Stores the dialog's new selection and redraws that row's summary. An unknown code changes
     * nothing but still refreshes the reset button.
     */
    override fun setFilter(filterType: Int, updatedFilter: String) {
        when (filterType) {
            106 -> {
                citizensFilter.languageFilter = updatedFilter
                binding.tvLanguageDesc.text = Utilities.getProfileItemsString(context, updatedFilter)
            }
            103 -> {
                citizensFilter.roleFilter = updatedFilter
                binding.tvRoleDesc.text = Utilities.getProfileItemsString(context, updatedFilter)
            }
            100 -> {
                citizensFilter.communityTagMulti = updatedFilter
                binding.tvCommunityTagDesc.text = Utilities.getCommunityTagItemsAsString(context, updatedFilter)
            }
            102 -> {
                citizensFilter.lookForFilter = updatedFilter
                binding.tvLookForDesc.text = Utilities.getProfileItemsString(context, updatedFilter)
            }
            101 -> {
                citizensFilter.statusFilter = updatedFilter
                binding.tvStatusDesc.text = Utilities.getProfileItemsString(context, updatedFilter)
            }
            104 -> {
                citizensFilter.buildFilter = updatedFilter
                binding.tvBuildDesc.text = Utilities.getProfileItemsString(context, updatedFilter)
            }
            105 -> {
                citizensFilter.ethnicityFilter = updatedFilter
                binding.tvEthnicityDesc.text = Utilities.getProfileItemsString(context, updatedFilter)
            }
        }
        updateResetButton()
    }

    /* build the string for the age range display */
    private fun displayAgeRange() {
        // A range is shown only when the list is loaded and both ends differ from the default.
        // Otherwise both ends are forced back to the default and "any" is shown, which keeps them
        // paired. For example, min 5 and max 21 fill the range mask with the titles at positions 5
        // and 21, while equal ends use the single-age mask.
        if (citizensFilter.ageList.isNotEmpty() && citizensFilter.minAgeFilter != citizensFilter.defaultAgeFilter && citizensFilter.maxAgeFilter != citizensFilter.defaultAgeFilter) {
            if (citizensFilter.minAgeFilter != citizensFilter.maxAgeFilter) {
                try {
                    // A position past the list's end leaves the earlier text in place.
                    binding.tvAgeRange.text = String.format(Utilities.getLocalizedString(context, R.string.age_range_mask), citizensFilter.ageList[citizensFilter.minAgeFilter].title, citizensFilter.ageList[citizensFilter.maxAgeFilter].title)
                } catch (ignored: IndexOutOfBoundsException) {
                }
            } else {
                binding.tvAgeRange.text = String.format(Utilities.getLocalizedString(context, R.string.age_mask), citizensFilter.ageList[citizensFilter.minAgeFilter].title)
            }
        } else {
            citizensFilter.minAgeFilter = citizensFilter.defaultAgeFilter
            citizensFilter.maxAgeFilter = citizensFilter.defaultAgeFilter
            binding.tvAgeRange.text = Utilities.getLocalizedString(context, R.string.any)
        }
    }

    /* build the string for the weight range display */
    private fun displayWeightRange() {
        // Picks the weight mask from units: 0 uses the en masks, 1 the uk masks and any other
        // value the si masks. Equal ends use the single-value mask.
        if (citizensFilter.weightList.isNotEmpty() && citizensFilter.minWeightFilter != citizensFilter.defaultWeightFilter && citizensFilter.maxWeightFilter != citizensFilter.defaultWeightFilter) {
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
            } catch (ignored: IndexOutOfBoundsException) {
            }
        } else {
            citizensFilter.minWeightFilter = citizensFilter.defaultWeightFilter
            citizensFilter.maxWeightFilter = citizensFilter.defaultWeightFilter
            binding.tvWeightRange.text = Utilities.getLocalizedString(context, R.string.any)
        }
    }

    /* build the string for the height range display */
    private fun displayHeightRange() {
        // Units 0 and 1 share the en height masks, and any other value uses si. Equal ends show a
        // single height.
        if (citizensFilter.heightList.isNotEmpty() && citizensFilter.minHeightFilter != citizensFilter.defaultHeightFilter && citizensFilter.maxHeightFilter != citizensFilter.defaultHeightFilter) {
            val height1: Int = citizensFilter.minHeightFilter
            val height2: Int = citizensFilter.maxHeightFilter
            try {
                if (height1 != height2) {
                    when (units) {
                        0, 1 -> binding.tvHeightRange.text = String.format(Utilities.getLocalizedString(context, R.string.hrange_mask_en), citizensFilter.heightList[citizensFilter.minHeightFilter].title, citizensFilter.heightList[citizensFilter.maxHeightFilter].title)
                        else -> binding.tvHeightRange.text = String.format(Utilities.getLocalizedString(context, R.string.hrange_mask_si), citizensFilter.heightList[citizensFilter.minHeightFilter].title, citizensFilter.heightList[citizensFilter.maxHeightFilter].title)
                    }
                } else {
                    when (units) {
                        0, 1 -> binding.tvHeightRange.text = String.format(Utilities.getLocalizedString(context, R.string.height_mask_en), citizensFilter.heightList[citizensFilter.minHeightFilter].title)
                        else -> binding.tvHeightRange.text = String.format(Utilities.getLocalizedString(context, R.string.height_mask_si), citizensFilter.heightList[citizensFilter.minHeightFilter].title)
                    }
                }
            } catch (ignored: IndexOutOfBoundsException) {
            }
        } else {
            citizensFilter.minHeightFilter = citizensFilter.defaultHeightFilter
            citizensFilter.maxHeightFilter = citizensFilter.defaultHeightFilter
            binding.tvHeightRange.text = Utilities.getLocalizedString(context, R.string.any)
        }
    }

    /**
     * defaultFilterValues runs on the current object, which setFilterDefaults then replaces. The
     * controls are redrawn from the new filter before both buttons are re-checked.
     */
    private fun resetFilters() {
        citizensFilter.defaultFilterValues()
        setFilterDefaults()
        initializeFilters()
        updateResetButton()
        updateSearchButton()
    }

    /**
     * Pushes every value of the filter back into the views. The location text is always set to the
     * prompt, so callers with a real location overwrite it afterward.
     */
    private fun initializeFilters() {
        /* location */
        binding.tvFlag.visibility = View.INVISIBLE
        binding.ivLocation.visibility = View.VISIBLE
        binding.etLocation.setText(Utilities.getLocalizedString(context, R.string.search_select_location))

        /* community tag */
        binding.tvCommunityTagDesc.text = Utilities.getCommunityTagItemsAsString(context, citizensFilter.communityTagMulti)

        /* status */
        binding.tvStatusDesc.text = Utilities.getProfileItemsString(context, citizensFilter.statusFilter)

        /* look for */
        binding.tvLookForDesc.text = Utilities.getProfileItemsString(context, citizensFilter.lookForFilter)

        /* reverse match */
        binding.tvInterestedInDesc.text = Utilities.getReverseMatchAsString(context, citizensFilter, false)

        /* role */
        binding.tvRoleDesc.text = Utilities.getProfileItemsString(context, citizensFilter.roleFilter)

        /* language */
        binding.tvLanguageDesc.text = Utilities.getProfileItemsString(context, citizensFilter.languageFilter)

        /* build */
        binding.tvBuildDesc.text = Utilities.getProfileItemsString(context, citizensFilter.buildFilter)

        /* ethnicity */
        binding.tvEthnicityDesc.text = Utilities.getProfileItemsString(context, citizensFilter.ethnicityFilter)

        /* next three are toggles */
        binding.swOnline.isChecked = citizensFilter.onlyOnline
        // Changing a switch's state here fires its listener, which writes the same value back and
        // refreshes the reset button.
        binding.swWithPics.isChecked = citizensFilter.onlyShowWithPics
        binding.swWithVideos.isChecked = citizensFilter.onlyShowWithVideos
        // A 0 at either end means no range, so the pins go to the full span 0 to 81. Otherwise
        // each list position minus 1 gives the bar index, with the top capped at 81. For example,
        // min 5 and max 21 give pins 4 and 20, and max 90 gives 81.
        if (citizensFilter.minAgeFilter == 0 || citizensFilter.maxAgeFilter == 0) {
            binding.rbAge.setRangePinsByIndices(0, 81)
        } else {
            binding.rbAge.setRangePinsByIndices(
                    if (citizensFilter.minAgeFilter <= 0) 0 else citizensFilter.minAgeFilter - 1,
                    if (citizensFilter.maxAgeFilter <= 81) citizensFilter.maxAgeFilter - 1 else 81
            )
        }
        // Shows the pinned age range as text, or any when there is no range.
        displayAgeRange()

        /* weight */
        if (citizensFilter.minWeightFilter == 0 || citizensFilter.maxWeightFilter == 0) {
            // With no weight range the pins span the whole bar for the current unit system: 0 to
            // 56, 0 to 80 or 0 to 51.
            when (units) {
                0 -> binding.rbWeight.setRangePinsByIndices(0, 56)
                1 -> binding.rbWeight.setRangePinsByIndices(0, 80)
                else -> binding.rbWeight.setRangePinsByIndices(0, 51)
            }
        } else {
            // Each list position minus 1 gives the bar index, with the top capped for the unit
            // system. For units 0, min 3 and max 60 give pins 2 and 56.
            when (units) {
                0 -> binding.rbWeight.setRangePinsByIndices(
                        if (citizensFilter.minWeightFilter <= 0) 0 else citizensFilter.minWeightFilter - 1,
                        if (citizensFilter.maxWeightFilter <= 56) citizensFilter.maxWeightFilter - 1 else 56)
                1 -> binding.rbWeight.setRangePinsByIndices(
                        if (citizensFilter.minWeightFilter <= 0) 0 else citizensFilter.minWeightFilter - 1,
                        if (citizensFilter.maxWeightFilter <= 80) citizensFilter.maxWeightFilter - 1 else 80)
                else -> binding.rbWeight.setRangePinsByIndices(
                        if (citizensFilter.minWeightFilter <= 0) 0 else citizensFilter.minWeightFilter - 1,
                        if (citizensFilter.maxWeightFilter <= 51) citizensFilter.maxWeightFilter - 1 else 51)
            }
        }
        // Shows the pinned weight range as text, or any when there is no range.
        displayWeightRange()

        /* height */
        if (citizensFilter.minHeightFilter == 0 || citizensFilter.maxHeightFilter == 0) {
            // With no height range the pins span 0 to 18 for units 0 and 1, and 0 to 14 otherwise.
            when (units) {
                0 -> binding.rbHeight.setRangePinsByIndices(0, 18)
                1 -> binding.rbHeight.setRangePinsByIndices(0, 18)
                else -> binding.rbHeight.setRangePinsByIndices(0, 14)
            }
        } else {
            when (units) {
                // The same position minus 1 rule, written with > 0, which gives the same result as
                // the age and weight form.
                0 -> binding.rbHeight.setRangePinsByIndices(
                        if (citizensFilter.minHeightFilter > 0) citizensFilter.minHeightFilter - 1 else 0,
                        if (citizensFilter.maxHeightFilter <= 18) citizensFilter.maxHeightFilter - 1 else 18)
                1 -> binding.rbHeight.setRangePinsByIndices(
                        if (citizensFilter.minHeightFilter > 0) citizensFilter.minHeightFilter - 1 else 0,
                        if (citizensFilter.maxHeightFilter <= 18) citizensFilter.maxHeightFilter - 1 else 18)
                else -> binding.rbHeight.setRangePinsByIndices(
                        if (citizensFilter.minHeightFilter > 0) citizensFilter.minHeightFilter - 1 else 0,
                        if (citizensFilter.maxHeightFilter <= 14) citizensFilter.maxHeightFilter - 1 else 14)
            }
        }
        // Shows the pinned height range as text, or any when there is no range.
        displayHeightRange()
    }

    /**
     * Joins the location parts with the localized list separator. With city A, region B, country C
     * and separator S: level 0 gives ASBSC, level 1 gives BSC, and level 2 or above gives only C.
     * At level 0 with an empty region, the country separator still follows the city, giving ASC.
     */
    private fun getLocationDisplayName(citizensFilter: CitizensFilter): String {
        var displayName: String
        if (citizensFilter.searchLevel < 2) {
            displayName = ""
            displayName += if (citizensFilter.searchLevel == 0 && citizensFilter.searchCity.isNotEmpty()) {
                citizensFilter.searchCity
            } else {
                ""
            }
            // The separator before the region is added only at level 0, and only when a city was
            // already written.
            displayName += if (citizensFilter.searchLevel == 0 && citizensFilter.searchStateProv.isNotEmpty() && displayName.isNotEmpty()) {
                Utilities.getLocalizedString(context, R.string.list_separator)
            } else {
                ""
            }
            displayName += if (citizensFilter.searchStateProv.isNotEmpty()) {
                citizensFilter.searchStateProv
            } else {
                ""
            }
            // The separator before the country is added only if something was already written, so
            // a country on its own gets no leading separator.
            displayName += if (citizensFilter.searchCountry.isNotEmpty() && displayName.isNotEmpty()) {
                Utilities.getLocalizedString(context, R.string.list_separator)
            } else {
                ""
            }
            displayName += if (citizensFilter.searchCountry.isNotEmpty()) {
                citizensFilter.searchCountry
            } else {
                ""
            }
        } else {
            displayName = citizensFilter.searchCountry
        }
        return displayName
    }

    /**
     * Called by the reverse-match dialog and ignored once the view is gone. It copies only the
     * reverse-match fields into the working filter. An rmAge below 18 is stored as 0, so 16
     * becomes 0 and 25 stays 25.
     */
    override fun updateRmFilter(citizensFilter: CitizensFilter) {
        if (_binding == null) return
        this.citizensFilter.rm = citizensFilter.rm
        if (citizensFilter.rmAge < 18) this.citizensFilter.rmAge = 0 else this.citizensFilter.rmAge = citizensFilter.rmAge
        this.citizensFilter.rmComTag = citizensFilter.rmComTag
        this.citizensFilter.rmBuild = citizensFilter.rmBuild
        binding.tvInterestedInDesc.text = Utilities.getReverseMatchAsString(context, this.citizensFilter, false)
        updateResetButton()
    }

    /**
     * Opens profile editing only when the fragment's context is MainActivity, and does nothing
     * otherwise.
     */
    override fun displayEditProfile() {
        if (context is MainActivity) {
            (context as MainActivity).openEditProfile(false, false)
        }
    }

    /**
     * Upgrade requests from the reverse-match dialog go to the parent, like the video switch's.
     */
    override fun displayUpgradeFragment() {
        iSearch.showUpgradeDialog()
    }

    /**
     * Gives the reverse-match dialog the same filter object this fragment edits, so it sees the
     * current reverse-match values.
     */
    override fun getCitizensFilter(): CitizensFilter {
        return citizensFilter
    }
}
