/*
 * Runs the search screen as a stack of child fragments in one container view. SearchFrag sits at
 * the bottom, and the location picker or the results grid is added on top of it. Whichever
 * fragment is on top sets the toolbar title, the options menu and the bottom-nav state, and these
 * are refreshed on every back stack change. The class holds one shared CitizensFilter that child
 * fragments read and that the picker and search submission overwrite; a submitted search is also
 * posted to "user/searches" and cached with a one-day expiry in auth.lastSearch. Most child
 * callbacks are forwarded to the host activity. A rewarded-ad flow uses flags and a loading dialog
 * to handle the ad finishing its load either before or after the show request.
 */
package com.velsavo.BiggerCity.search

import android.content.Context
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.databinding.FragmentSearchContainerBinding
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.extensions.Mode
import com.velsavo.BiggerCity.extensions.setColorFilter
import com.velsavo.BiggerCity.flirts.IFlirtsListener
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.sqlite.BcDatabaseHelper
import com.velsavo.BiggerCity.sqlite.ViewLogModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Calendar
import java.util.Locale

import org.json.JSONObject

/**
 * The attaching context must implement ISearchFragContainer, because every forwarded callback goes
 * through that interface.
 */
class SearchFragContainer: BaseFragment(), ISearchFrag, ISelectLocationFragment, CitizenSearchGridFrag.ISearchCitizensFragListener, IFlirtsListener {

    /**
     * Set in onAttach, which runs before onCreate, so setFilterDefaults in onCreate can already
     * use it.
     */
    private lateinit var ctx: Context
    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window.
     */
    private var _binding: FragmentSearchContainerBinding? = null
        private val binding get() = _binding!!

    private lateinit var iSearchFragContainer: ISearchFragContainer
    /**
     * Not set in this class; isAnonymousViewing reports it to child fragments.
     */
    var anonymousViewing = false
    /**
     * Set to true by every updateToolbar and to false when a citizen is opened;
     * isCitizensDisplayed reports it.
     */
    private var citizensDisplayed = false
    lateinit var auth: Authentication
    /**
     * Built up by setCitizensStats across result pages.
     */
    var citizensStatsArray: ArrayList<ProfileStatsModel> = ArrayList()
    /**
     * The filter that child fragments read through getCitizenFilter. sendSelectedLocation and
     * openCitizenSearch overwrite its values in place.
     */
    var citizensFilter: CitizensFilter = CitizensFilter()
    /**
     * Non-null while the "loading video" dialog is shown. displayLoadingAdDialog also checks it so
     * a second dialog is never opened.
     */
    var loadingAdAlert: AlertDialog? = null
    /**
     * A loaded ad waiting to be shown. Each full-screen callback clears it, so the next showAd
     * finds no ad until a new load completes.
     */
    private var mRewardedAd: RewardedAd? = null
    /**
     * Set by the reward callback during playback and read when the ad is dismissed, to decide
     * between granting the reward and reloading.
     */
    private var adWatchSuccess = false
    /**
     * Set when the user cancels the loading dialog, so a load that finishes later is thrown away.
     */
    private var adCancelled = false
    /**
     * Records a load failure that happened while no loading dialog was up, so that the next showAd
     * can report it.
     */
    private var adLoadingFailed = false
    private var flirtMemberId = 0

    /**
     * Names given to back stack entries in the child transactions.
     */
    companion object {
        private const val FRAG_TAG_SEARCH_KEYWORDS = "SearchKeywordsFrag"
        private const val FRAG_TAG_SEARCH = "SearchFrag"
        private const val FRAG_TAG_FLIRTS_DIALOG = "FlirtsDialogFragment"
        private const val FRAG_TAG_SEARCH_CITIZENS = "SearchCitizensFrag"
        private val LOG_TAG = "SearchFragContainer"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        auth = Authentication(context)
        try {
            // The cast failure is rethrown with a message that names the offending context.
            iSearchFragContainer = context as ISearchFragContainer
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement SearchFragContainerListener!")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSearchContainerBinding.inflate(inflater, container, false)
        val view = binding.root

        (activity as? MainActivity)?.windowInsets?.let {
            // Adds bottom padding equal to the activity's bottom window inset so the child content
            // clears the system bar; the ?. handles the binding's nullable hook view.
            binding.searchFragHook?.setPadding(0, 0, 0, it.bottom)
        }

        // Runs when the hook has no child yet. SearchFrag is the root of the child back stack, and
        // the location picker and results grid are added on top of it.
        if (childFragmentManager.findFragmentById(R.id.searchFragHook) == null) {
            // SearchFrag's own entry goes on the back stack, so handleBackPressed pops only when a
            // picker or grid is above it, which keeps this root in place. The null check above
            // means a child restored by the fragment manager is reused instead of being stacked
            // twice.
            childFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.searchFragHook, SearchFrag()).addToBackStack(FRAG_TAG_SEARCH).commit()
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view while on a back stack, so the binding is released
        // here.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the title and menu, because another screen may have changed them while this
        // one was hidden.
        updateToolbar()
    }

    override fun onDestroy() {
        // Drops any loaded but unshown ad along with the fragment.
        mRewardedAd = null
        super.onDestroy()
    }

    /**
     * The picker and grid are added on top of SearchFrag rather than replacing it, so the lookup
     * returns the most recently added fragment in the hook, which is the visible one.
     */
    fun isCitizensSearchGridFragPresent() = (childFragmentManager.findFragmentById(R.id.searchFragHook) is CitizenSearchGridFrag)

    /**
     * Menu items are added only while the results grid is on top; on the search form or picker
     * this method adds nothing.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Add the menu items for the citizens grid fragment
        if (isCitizensSearchGridFragPresent()) {
            activity?.let {
                inflater.inflate(R.menu.menu_citizens, menu)
                // Tint the grid icon to the app bar icon color.
                val menuItem = menu.findItem(R.id.menuGrid)
                // mutate() gives this item its own drawable state, so the tint does not change
                // other users of the same icon resource.
                var drawable = menuItem.icon
                // Context.getColor is available from API 23 and goes through the project's
                // Mode-based extension; older devices use the deprecated Resources.getColor with
                // PorterDuff.Mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    drawable?.mutate()?.setColorFilter(it.getColor(R.color.colorAppBarIcons),
                        Mode.SRC_IN)
                } else {
                    @Suppress("DEPRECATION")
                    drawable?.mutate()?.setColorFilter(resources.getColor(R.color.colorAppBarIcons),
                        PorterDuff.Mode.SRC_IN)
                }
                menuItem.icon = drawable
                menu.findItem(R.id.menuDelete).isVisible = false
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * menuGrid goes to the grid's zoom toggle, and menuSearch pops back to the search form. The
     * super result is always returned, so this method never reports the item as consumed on its
     * own.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuGrid -> {
                val searchCitizensFrag = childFragmentManager.findFragmentById(R.id.searchFragHook)
                if (searchCitizensFrag is CitizenSearchGridFrag) {
                    searchCitizensFrag.zoomGridButtonClicked()
                }
            }
            R.id.menuSearch -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // popBackStack is asynchronous, so the top fragment changes and onBackStackChanged runs
        // after the current call returns.
        childFragmentManager.popBackStack()
    }

    /**
     * Returns true when it consumed back by popping a picker or grid, and false otherwise so the
     * caller can handle it. For example, with SearchFrag under the grid it pops the grid and
     * returns true; with only SearchFrag it returns false.
     */
    fun handleBackPressed(): Boolean {
        val frag = childFragmentManager.findFragmentById(R.id.searchFragHook)
        return if (frag is SelectLocationFragment || frag is CitizenSearchGridFrag) {
            onBackPressed()
            true
        } else {
            false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opting in is required for onCreateOptionsMenu and onOptionsItemSelected to be called.
        // The listener is registered once per fragment instance and keeps the toolbar and bottom
        // nav in step with the child stack.
        setHasOptionsMenu(true)
        setFilterDefaults()
        childFragmentManager.addOnBackStackChangedListener { onBackStackChanged() }
    }

    private fun updateToolbar() {
        // Invalidating makes onCreateOptionsMenu run again, so the grid menu appears or disappears
        // with the top fragment.
        activity?.invalidateOptionsMenu()
        citizensDisplayed = true
        // The grid shows a title built from the current filter; any other top fragment gets the
        // generic localized search title.
        if (childFragmentManager.findFragmentById(R.id.searchFragHook) is CitizenSearchGridFrag) {
            updateActionBarTitle(citizensFilter)
        } else {
            setTitle(Utilities.getLocalizedString(ctx, R.string.search))
        }

    }

    fun onBackStackChanged() {
        updateToolbar()
        if (childFragmentManager.findFragmentById(R.id.searchFragHook) is CitizenSearchGridFrag) {
            // Passes true only while the results grid is on top, and false for the search form and
            // the picker.
            iSearchFragContainer.updateBottomNav(true)
        } else {
            iSearchFragContainer.updateBottomNav(false)
        }
    }

    fun setTitle(title: String)
    {
        iSearchFragContainer.setTitle(title)
    }

    // Child fragment callbacks
    override fun sendEnote(citizensStatsArray: ArrayList<ProfileStatsModel>, position: Int) {
        updateViewLog(citizensStatsArray[position].memberId)
        iSearchFragContainer.sendEnote(citizensStatsArray, position, true, "search")
    }

    override fun showFlirtsDialog(citizen: CitizensThumbsModel) {
        iSearchFragContainer.showFlirtsDialog(citizen)
    }

    override fun sendFlirt(flirtEmotion: String, selectedFlirtPosition: Int) {
        iSearchFragContainer.sendFlirt(flirtEmotion, selectedFlirtPosition)
    }

    override fun playRefresh() {
        iSearchFragContainer.playRefreshSound()
    }

    override fun updateFavorite(vFaved: Boolean, memberId: Int,  username: String,  selectedPosition: Int,  purgeOldest: Boolean) {
        iSearchFragContainer.updateFavorite(vFaved, memberId,  username, selectedPosition, purgeOldest)
    }

    /**
     * Delivered only when the grid is on top; otherwise the update is dropped.
     */
    fun updateVFaved(vFaved: Boolean, selectedPosition: Int) {
        val searchCitizensFrag = childFragmentManager.findFragmentById(R.id.searchFragHook)
        if (searchCitizensFrag is CitizenSearchGridFrag) {
            searchCitizensFrag.updateVFaved(vFaved, selectedPosition)
        }
    }

    /**
     * Same rule as updateVFaved: the update reaches the grid only when it is the top fragment.
     */
    fun updateVKey(vKey: Boolean, selectedPosition: Int) {
        val searchCitizensFrag = childFragmentManager.findFragmentById(R.id.searchFragHook)
        if (searchCitizensFrag != null && searchCitizensFrag is CitizenSearchGridFrag) {
            searchCitizensFrag.updateVKey(vKey, selectedPosition)
        }
    }

    override fun updateKey(vKey: Boolean, memberId: Int,  username: String,  selectedPosition: Int,   purgeOldest: Boolean) {
        iSearchFragContainer.updateKey(vKey, memberId,  username, selectedPosition, purgeOldest)
    }

    /**
     * Skips the user's own profile and does nothing when auth.log is off. The timestamp is whole
     * seconds, for example 1234567 ms becomes 1234.
     */
    fun updateViewLog(viewedMemberId: Int) {
        if (viewedMemberId != auth.memberId && auth.log) {
            // A helper is created for each call, with this fragment passed as its second argument.
            val bcDatabaseHelper = BcDatabaseHelper(ctx, this)
            // Record this profile view in the local view log.
            bcDatabaseHelper.updateViewLog(ViewLogModel(auth.memberId, (System.currentTimeMillis() / 1000), viewedMemberId))
        }
    }

    override fun openUpgradeFragment() {
        iSearchFragContainer.openUpgradeFragment()
    }

    /**
     * Opens the picker preloaded with the filter's current location, so the map and text field
     * start where the last search left off.
     */
    override fun getLocation(citizensFilter: CitizensFilter, locationText: String) {
        val selectedLocationFragment = SelectLocationFragment()
        val locationModel = LocationModel()
        selectedLocationFragment.zoomLevel = 9
        locationModel.lat = citizensFilter.searchLat
        locationModel.lng = citizensFilter.searchLng
        locationModel.city = citizensFilter.searchCity
        locationModel.stateProv = citizensFilter.searchStateProv
        locationModel.countryCode = citizensFilter.searchCountryCode
        // If only a country code is stored, the name is derived from it; for example, code "FR"
        // gives Locale("", "FR").displayCountry, which is "France" in an English default locale.
        locationModel.country = when {
            citizensFilter.searchCountry.isNotEmpty() -> {
                citizensFilter.searchCountry
            }
            citizensFilter.searchCountryCode.isNotEmpty() -> {
                Locale("", citizensFilter.searchCountryCode).displayCountry
            }
            else -> {
                ""
            }
        }
        // These picker settings are fixed values for the search screen and do not depend on the
        // filter.
        selectedLocationFragment.searchType = 0
        selectedLocationFragment.textHint = Utilities.getLocalizedString(ctx, R.string.search_location_hint)
        selectedLocationFragment.limitToCity = false
        selectedLocationFragment.acsTypes = "regions"
        selectedLocationFragment.lockedCountry = ""
        selectedLocationFragment.infoHint = ""

        // When no real text was passed, or the passed text is the "select location" placeholder,
        // the most specific stored name is shown. For example, an empty city with stateProv
        // "Ontario" shows "Ontario".
        if (locationText.isEmpty() || locationText == Utilities.getLocalizedString(ctx, R.string.search_select_location)) {
            locationModel.displayText = when {
                citizensFilter.searchCity.isNotEmpty() -> {
                    citizensFilter.searchCity
                }
                citizensFilter.searchStateProv.isNotEmpty() -> {
                    citizensFilter.searchStateProv
                }
                citizensFilter.searchCountry.isNotEmpty() -> {
                    citizensFilter.searchCountry
                }
                else -> {
                    ""
                }
            }
        } else {
            locationModel.displayText = locationText
        }

        // The filter is passed as a one-element list, and sendSelectedLocation reads it back from
        // index 0.
        val filterList = ArrayList<CitizensFilter>()
        filterList.add(citizensFilter)
        selectedLocationFragment.filterList = filterList
        selectedLocationFragment.location = locationModel
        // Using add rather than replace keeps SearchFrag alive underneath with its form state, so
        // popping the picker returns to it unchanged.
        childFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            .add(R.id.searchFragHook, selectedLocationFragment).addToBackStack("selectLocationFragment")
            .commit()
    }

    override fun sendSelectedLocation(location: LocationModel, filterList: ArrayList<CitizensFilter>) {
        // Takes the filter back from the picker, which must return at least one element, and
        // rebuilds its lists before the chosen location's fields overwrite the old ones.
        this.citizensFilter.copyValues(filterList[0])
        this.citizensFilter.createFilterLists(ctx)

        // Populate searchCountry, stateProv, city from location model for searching
        this.citizensFilter.searchLat = location.lat
        this.citizensFilter.searchLng = location.lng
        this.citizensFilter.searchCity = location.city
        this.citizensFilter.searchStateProv = location.stateProv
        this.citizensFilter.searchCountry = location.country
        this.citizensFilter.searchCountryCode = location.countryCode
        this.citizensFilter.searchLevel = location.searchLevel

        // Pop the back stack
        childFragmentManager.popBackStackImmediate()

        // Update location field of search fragment.
        val searchFrag = childFragmentManager.findFragmentById(R.id.searchFragHook)
        if (searchFrag is SearchFrag) {
            searchFrag.updateSearchLocation()
        }
    }

    override fun openCitizenSearch(filter: CitizensFilter) {

        // Store the current filter as the last search
        this.storeSearch(filter)
        // storeSearch runs first because it rewrites "null" strings in the passed filter, so the
        // shared filter receives the cleaned values.
        this.citizensFilter.copyValues(filter)

        // The grid is added above SearchFrag, so back or menuSearch returns to the unchanged form.
        childFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            .add(R.id.searchFragHook, CitizenSearchGridFrag()).addToBackStack(FRAG_TAG_SEARCH_CITIZENS)
            .commit()

        activity?.invalidateOptionsMenu()
    }

    private fun storeSearch(filter: CitizensFilter) {
        VolleyCache.enableSkip(-1)  // Ensure subsequent call is not cached
        // US symbols force '.' as the decimal separator whatever the device locale. "#.######"
        // keeps up to six decimals and drops trailing zeros, so 43.65107234 becomes "43.651072"
        // and 2.0 becomes "2".
        val symbols = DecimalFormatSymbols(Locale.US)
        symbols.decimalSeparator = '.'
        symbols.groupingSeparator = ','
        val df = DecimalFormat("#.######", symbols)

        // Clear location and keyword values stored as the literal string "null"
        if (filter.searchStateProv == "null") filter.searchStateProv = ""
        if (filter.searchCity == "null") filter.searchCity = ""
        if (filter.searchCountry == "null") filter.searchCountry = ""
        if (filter.searchCountryCode == "null") filter.searchCountryCode = ""
        if (filter.searchKeywords == "null") filter.searchKeywords = ""

        val searchParms = JSONObject()
        searchParms.put("lat", df.format(filter.searchLat))
        searchParms.put("lng", df.format(filter.searchLng))
        searchParms.put("city", filter.searchCity)
        searchParms.put("stateProv", filter.searchStateProv)
        searchParms.put("country", filter.searchCountry)
        searchParms.put("countryCode", filter.searchCountryCode)
        searchParms.put("searchLevel", filter.searchLevel)
        searchParms.put("identAs", filter.communityTagMulti)
        // String filters whose value is "0" and numeric bounds whose value is 0 are left out of
        // the request. The bounds test the *Filter fields but post the matching *Query values.
        if (filter.statusFilter != "0") searchParms.put("status", filter.statusFilter)    // Only post non-default values
        if (filter.lookForFilter != "0") searchParms.put("lookFor", filter.lookForFilter)
        if (filter.roleFilter != "0") searchParms.put("role", filter.roleFilter)
        if (filter.languageFilter != "0") searchParms.put("language", filter.languageFilter)
        if (filter.buildFilter != "0") searchParms.put("build", filter.buildFilter)
        if (filter.ethnicityFilter != "0") searchParms.put("ethnicity", filter.ethnicityFilter)
        if (filter.minAgeFilter != 0) searchParms.put("minAge", filter.age1Query)
        if (filter.maxAgeFilter != 0) searchParms.put("maxAge", filter.age2Query)
        if (filter.minWeightFilter != 0) searchParms.put("minWeight", filter.weight1Query)
        if (filter.maxWeightFilter != 0) searchParms.put("maxWeight", filter.weight2Query)
        if (filter.minHeightFilter != 0) searchParms.put("minHeight", filter.height1Query)
        if (filter.maxHeightFilter != 0) searchParms.put("maxHeight", filter.height2Query)
        searchParms.put("online", filter.onlyOnline)
        searchParms.put("photos", filter.onlyShowWithPics)
        searchParms.put("videos", filter.onlyShowWithVideos)
        searchParms.put("recent", filter.onlyRecent)
        searchParms.put("traveling", filter.onlyTraveling)
        searchParms.put("search", filter.searchKeywords)
        searchParms.put("searchType", filter.searchType)
        searchParms.put("rm", filter.rm)
        searchParms.put("rmAge", filter.rmAge)
        searchParms.put("rmComTag", filter.rmComTag)
        searchParms.put("rmBuild", filter.rmBuild)
        // The POST runs with errors silenced and an empty handler, so its result does not affect
        // the screen.
        VolleyRestClient.performRestCall(ctx, VolleyRestClient.RequestMethod.POST, "user/searches", searchParms, silentError = true, displayNetError = false, responseHandler = object: VolleyResponseHandler() {
        })

        // Cache the last search. Expires in one day.
        val calendar = Calendar.getInstance()
        // Adding one day to the current time gives the same clock time tomorrow, and expiresUts
        // stores that in seconds.
        calendar.add(Calendar.DATE, 1)
        searchParms.put("expiresUts", calendar.timeInMillis / 1000)
        val searchString = searchParms.toString()
        // The cached string holds the search parameters plus expiresUts.
        auth.lastSearch = searchString

    }

    /**
     * A null filter or any searchType other than 0 gets the generic title. Otherwise searchLevel
     * selects the name: level 0 uses the most specific non-empty name, falling back to "current
     * location"; level 1 uses the state or province; any other level uses the country. For
     * example, level 1 with stateProv "Texas" shows "Texas" even when a city is set.
     */
    override fun updateActionBarTitle(citizensFilter: CitizensFilter?) {
        if (citizensFilter == null || citizensFilter.searchType != 0)  {
            setTitle(Utilities.getLocalizedString(ctx, R.string.search))
        } else {
            when (citizensFilter.searchLevel) {
                0 -> {
                    setTitle(
                        when {
                            citizensFilter.searchCity.isNotEmpty() -> {
                                // City
                                citizensFilter.searchCity
                            }
                            citizensFilter.searchStateProv.isNotEmpty() -> {
                                citizensFilter.searchStateProv
                            }
                            citizensFilter.searchCountry.isNotEmpty() -> {
                                citizensFilter.searchCountry
                            }
                            else                        -> {
                                Utilities.getLocalizedString(ctx, R.string.search_current_location)
                            }
                        }
                    )
                }
                1 -> {
                    // State/Province
                    setTitle(citizensFilter.searchStateProv)
                }
                else                            -> {
                    // Country
                    setTitle(citizensFilter.searchCountry)
                }
            }
        }
    }

    private fun setFilterDefaults() {
        // Replaces the filter with a new one that has its lists built and the photos-only option
        // off.
        citizensFilter = CitizensFilter()
        citizensFilter.createFilterLists(ctx)
        citizensFilter.onlyShowWithPics = false
    }

    /**
     * A listAction of 0 starts a fresh list, and any other value appends. For example, 0 with 20
     * items gives 20, then 1 with 20 more gives 40. A new list is assigned, so a list handed out
     * earlier is not emptied.
     */
    override fun setCitizensStats(listAction: Int, citizensStatsArray: ArrayList<ProfileStatsModel>) {
        if (listAction == 0) {
            this.citizensStatsArray = ArrayList()
        }
        this.citizensStatsArray.addAll(citizensStatsArray)
    }

    /**
     * Marks the grid as no longer displayed before the host opens the profile with the "search"
     * source label.
     */
    override fun onCitizenSelected(citizensStatsArray: ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel, position: Int) {
        citizensDisplayed = false
        iSearchFragContainer.onCitizenSelected(citizensStatsArray, selectedCitizen, position, "search", true, false)
    }

    override fun openUpgradeActivity() {
        openUpgradeFragment()
    }

    /**
     * The load is asynchronous, so showAd usually finds no ad yet and opens the loading dialog;
     * onAdLoaded then calls showAd again while that dialog is still up.
     */
    override fun loadAd() {
        loadRewardedAd()
        showAd()
    }

    private fun loadRewardedAd() {
        // Resets the flags so a cancel or failure from an earlier attempt does not affect this
        // one.
        adCancelled = false
        adLoadingFailed = false
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(ctx, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                mRewardedAd = null
                // If the loading dialog is showing, replace it with the failure alert.
                // Otherwise remember the failure so showAd() can report it.
                if (loadingAdAlert != null && loadingAdAlert!!.isShowing) {
                    loadingAdAlert?.dismiss()
                    loadingAdAlert = null
                    displayLoadingAdFailedAlert("")
                } else {
                    adLoadingFailed = true
                }
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                // The user gave up waiting, so the ad is not kept and the next loadAd starts a
                // fresh load.
                if (adCancelled) {  // User canceled so do nothing
                    return
                }

                mRewardedAd = rewardedAd

                // If the loading ad dialog is showing then dismiss it
                if (loadingAdAlert != null && loadingAdAlert!!.isShowing) {
                    loadingAdAlert!!.dismiss()
                    loadingAdAlert = null

                    showAd()
                }
            }
        })
    }

    /**
     * The OK button starts a new load. If the loading dialog is no longer up when that load
     * finishes, the ad is only stored, not shown.
     */
    private fun displayLoadingAdFailedAlert(errorMessage: String) {

        // Use default localized error message if no specific error message provided still.
        val message = if (errorMessage.isEmpty()) Utilities.getLocalizedString(ctx, R.string.ad_load_failed_desc) else
            errorMessage

        // Display loading ad failed alert
        val alert = MaterialAlertDialogBuilder(ctx, R.style.BcpiDialog)
            .setTitle(Utilities.getLocalizedString(ctx, R.string.error))
            .setMessage(message).setPositiveButton(Utilities.getLocalizedString(ctx, R.string.ok)
            ) { _, _ -> loadRewardedAd() }
            .create()

        // The alert can be closed only with OK, so every exit starts another load attempt.
        alert.setCanceledOnTouchOutside(false)
        // Any exception from show(), for example when the context's window is already gone, is
        // ignored, so the alert is simply not displayed.
        try {
            alert.show()
        } catch (_: Exception) {
        }

    }

    private fun showAd() {
        // There are three outcomes: report an earlier load failure, wait in the loading dialog, or
        // play the loaded ad.
        if (adLoadingFailed) {
            // Tried to load rewarded ad, but it failed.
            displayLoadingAdFailedAlert("")
        } else {
            if (mRewardedAd == null) {
                // Display the ad loading dialog
                displayLoadingAdDialog()
            } else {
                // Ad has been successfully loaded so display it.
                adWatchSuccess = false // Make sure this is set to false
                mRewardedAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
                    override fun onAdShowedFullScreenContent() {
                        mRewardedAd = null
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // Ad failed to show so discard it
                        mRewardedAd = null
                    }

                    // A dismissal after the reward stores the ad timestamp under the given key and
                    // unlocks the grid. A dismissal before the reward starts preloading another
                    // ad.
                    override fun onAdDismissedFullScreenContent() {
                        mRewardedAd = null
                        if (adWatchSuccess) {
                            auth.storeAdTimeStamp("biggercityCitizenAdTimeStamp")
                            val searchCitizensFrag = childFragmentManager.findFragmentById(R.id.searchFragHook)
                            if (searchCitizensFrag is CitizenSearchGridFrag) {
                                searchCitizensFrag.adWatchSuccess()
                            }
                        } else {
                            // The ad was dismissed before the reward was earned, so load a new one
                            loadRewardedAd()
                        }
                    }
                }
                // show() needs an Activity. ctx is the context from onAttach, and if it is not
                // MainActivity the failure alert is shown instead.
                if (ctx is MainActivity) {
                    mRewardedAd?.show(ctx as MainActivity) {
                        adWatchSuccess = true
                    }
                } else {
                    displayLoadingAdFailedAlert("")
                }
            }
        }
        // Cleared in every case, so a load failure is reported by only one showAd call.
        adLoadingFailed = false
    }

    private fun displayLoadingAdDialog() {
        // Video ad is not loaded so display custom loading dialog.
        if (loadingAdAlert != null) return

        // The dialog body is just a progress spinner centered in a RelativeLayout.
        val dialogLayout = RelativeLayout(ctx)
        val progressBar = ProgressBar(ctx)
        val rllp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT)
        rllp.addRule(RelativeLayout.CENTER_IN_PARENT)
        progressBar.layoutParams = rllp
        dialogLayout.addView(progressBar)

        val loadingAdBuilder = MaterialAlertDialogBuilder(ctx, R.style.BcpiDialog)
        loadingAdBuilder.setView(dialogLayout)
            .setTitle(Utilities.getLocalizedString(ctx, R.string.loading_video))
            .setNegativeButton(Utilities.getLocalizedString(ctx, R.string.cancel)
            ) { dialog, _ ->
                adCancelled = true
                dialog.dismiss()
                loadingAdAlert = null
            }
        loadingAdAlert = loadingAdBuilder.create()
        // The dialog cannot be closed by touching outside it, so Cancel is the only way to close
        // it before the load finishes.
        loadingAdAlert!!.setCanceledOnTouchOutside(false)
        loadingAdAlert!!.show()
    }

    override fun useStaticBanner(): Boolean {
        return false
    }

    /**
     * Returns the live shared instance, so changes made by a caller apply directly to this
     * container's filter.
     */
    override fun getCitizenFilter(): CitizensFilter {
        return citizensFilter
    }

    override val memLevel: Int get() {
        return auth.memberLevel
    }

    override fun isAnonymousViewing(): Boolean {
        return anonymousViewing
    }

    override fun showUpgradeDialog() {
        (activity as? MainActivity)?.showUpgradeDialog()
    }

    override fun isCitizensDisplayed(): Boolean {
        return citizensDisplayed
    }

    /**
     * Forwarded only when SearchFrag is on top; this does nothing while the picker or grid is
     * visible.
     */
    fun refreshScreen() {
        val searchFrag = childFragmentManager.findFragmentById(R.id.searchFragHook)
        if (searchFrag is SearchFrag) {
            searchFrag.refreshScreen()
        }
    }

    /**
     * Same rule as refreshScreen: applied only when the search form is the top fragment.
     */
    fun refreshFavs() {
        val searchFrag = childFragmentManager.findFragmentById(R.id.searchFragHook)
        if (searchFrag is SearchFrag) {
            searchFrag.refreshFavs()
        }
    }

    /**
     * Same rule: the scroll index reaches SearchFrag only when it is on top.
     */
    fun scrollTo(lastProfileIndex: Int) {
        val searchFrag = childFragmentManager.findFragmentById(R.id.searchFragHook)
        if (searchFrag is SearchFrag) {
            searchFrag.scrollTo(lastProfileIndex)
        }
    }

    /**
     * Returns the context captured in onAttach instead of Fragment's nullable one. Calling it
     * before the first attach throws, because ctx is lateinit.
     */
    override fun getContext(): Context {
        return ctx
    }

}
