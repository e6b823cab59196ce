/*
 * Hosts a ten-tab ViewPager2 of member grids (global, nearby, discover, viewers, followers, likes,
 * favorites, unlocked, keys, blocks) and serves as the listener through which each
 * CitizensGridFrag reaches shared state and the parent fragment. Any action on "the current grid"
 * finds that page by the FragmentStateAdapter tag "f" plus the item id of the pager's current
 * item, and calls into it only when it is a CitizensGridFrag. One CitizensFilter is shared by all
 * tabs and is reloaded from FilterHelper under "users-<tab name>" when the tab changes, and saved
 * there when a filter is applied. Location for the nearby tab comes from GPS and network listeners
 * guarded by a 30-second timeout, and accepted fixes are posted to the server; the class also
 * drives rewarded ads, favorite, key and flirt requests, bulk deletes and feedback and update
 * prompts. onAttach must run first, because it sets the context, Authentication and parent
 * callback that the other methods use.
 */
package com.velsavo.BiggerCity.citizens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.transition.Fade
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.databinding.FragmentCitizensBinding
import com.velsavo.BiggerCity.databinding.TabEnoteBinding
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.extensions.Mode
import com.velsavo.BiggerCity.extensions.setColorFilter
import com.velsavo.BiggerCity.flirts.IFlirtsListener
import com.velsavo.BiggerCity.flirts.SendFlirtFragment
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.profiles.UpdateProfileModel
import com.velsavo.BiggerCity.sqlite.BcDatabaseHelper
import com.velsavo.BiggerCity.sqlite.ViewLogModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.FilterHelper
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.LimitReachedResponseHandler
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import java.io.IOException
import java.lang.reflect.Field
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import me.leolin.shortcutbadger.ShortcutBadger

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the grid, login, flirt and filter-dialog listener interfaces, so child grids,
 * LoginFragment pages, the flirt dialog and CitizensFilterDialogFragment all call back into this
 * instance; most callbacks look up the current page and forward to it or to iCitizensFragment.
 */
class CitizensFragment  : BaseFragment(), CitizensGridFrag.ICitizenFragListener, LoginFragment.ILoginFragListener, IFlirtsListener, CitizensFilterDialogFragment.ICitizensFilterListener {

    /**
     * Backing reference for the view binding, set in inflateRoot and cleared in onDestroyView;
     * network and timer callbacks test it for null before touching views, because they can arrive
     * after the view is gone.
     */
    private var _binding: FragmentCitizensBinding? = null
    /**
     * Throws if read while _binding is null, so only code that runs between inflateRoot and
     * onDestroyView, or that checks _binding first, may use it.
     */
    private val binding get() = _binding!!

    /**
     * Set in onAttach and returned by the getContext override, so context is non-null for the rest
     * of the fragment's life; reading it before onAttach throws because it is lateinit.
     */
    lateinit var ctx: Context
    lateinit var auth: Authentication

    private var tabsPagerAdapter: TabsPagerAdapter? = null
    var filterDialog : CitizensFilterDialogFragment? = null
    /**
     * Overrides no methods, so page changes reach this class only through the tab listener added
     * in inflateRoot.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {}
    /**
     * Unit setting from Utilities.getUnits, cached in onCreate; onBackStackChanged compares a
     * fresh value against it to detect a change and rebuild the filter.
     */
    private var units = 0
    /**
     * While true, getCitizenLocation returns null even if lastLocation is set; grids flip it
     * through markLastLocationUsed.
     */
    private var usedLastLocation = false
    private var locationSent = false
    /**
     * Single-thread scheduler that runs the 30-second location timeout; createLocationTimeout
     * replaces it, and stopLocationListeners or an accepted fix shuts it down with shutdownNow,
     * cancelling the pending task.
     */
    private var executor: ScheduledExecutorService? = null
    /**
     * The parent fragment, cast in onAttach; titles, nav badges, login, search, banner state and
     * profile opening all go through it.
     */
    private lateinit var iCitizensFragment: ICitizensFragment
    private var initializeGlobalFrag = false
    private var currentTab = 0
    /**
     * Enables or disables the grid-zoom menu item; retrieveFiltersValues sets it true when the
     * current page is a grid and false when the cast to CitizensGridFrag fails.
     */
    private var gridZoomEnabled = false
    /**
     * Pager index to open on start, mapped from auth.startupGrid in inflateRoot and
     * onBackStackChanged.
     */
    private var startupGrid = 0
    private var isTablet = false
    /**
     * True when no JWT is stored; refreshed in onResume and onBackStackChanged. It hides the
     * filter button, skips location prompts and disables view logging.
     */
    private var anonymousViewing = false
    /**
     * One-shot flags read and cleared by updateList: when one is set, the next grid asking about
     * its tab name ("favorites", "keys" or "blocks") gets true once.
     */
    var updateFavs = false
    var updateUnlocks = false
    var updateBlocks = false
    /**
     * Member targeted by the open flirt dialog; showFlirtsDialog stores it and sendFlirt posts it.
     */
    private var flirtMemberId = 0
    private var mRewardedAd: RewardedAd? = null
    /**
     * Rewarded-ad state: adWatchSuccess is set by the reward callback and read when the ad closes,
     * adCancelled makes a late onAdLoaded drop its ad, and adLoadingFailed lets the next showAd
     * report a failure that happened while no loading dialog was up.
     */
    private var adWatchSuccess = false
    private var adCancelled = false
    private var adLoadingFailed = false
    /**
     * The loading-video dialog; non-null only while shown, and the load callbacks dismiss it
     * before showing the ad or a failure alert.
     */
    private var loadingAdAlert: AlertDialog? = null
    private var mDrawerLayout: DrawerLayout? = null
    /**
     * True for 3.5 seconds after a first back press; a second press inside that window finishes
     * the activity.
     */
    private var exitToastDisplayed = false
    private var exitSnackbar: Snackbar? = null
    private var exitExecutor: ScheduledExecutorService? = null
    var citizensDisplayed = false
    /**
     * Set when the 30-second timeout fell back to the stored auth coordinates; grids read it
     * through getLocationTimeout and clear it with resetLocationTimeout.
     */
    private var locationTimedOut = false
    private var gpsLocation: Location? = null
    private var networkLocation: Location? = null
    /**
     * Latest usable location: seeded from the platform's last known location, replaced by accepted
     * fixes, or by the stored auth coordinates on timeout.
     */
    var lastLocation: Location? = null
    /**
     * Whether the GPS and network providers were enabled at the last createLocationListener; both
     * start true, so isGPSEnabled reports true until a location request has checked them.
     */
    private var gpsEnabled = true
    private var networkEnabled = true
    private var gpsListener: LocationListener? = null
    private var networkListener: LocationListener? = null
    private var city = ""
    private var stateProv = ""
    private var countryCode = ""
    private val useStaticBanner = true
    var stringArray = ArrayList<String>()
    @JvmField
    var citizensFilter = CitizensFilter()
    private val uiAppUpdateScope = CoroutineScope(Dispatchers.Main)

    companion object {
        private const val LOG_TAG = "CitizensFragment"
        private const val FRAG_TAG_FLIRTS_DIALOG = "FlirtsDialogFragment"
        private const val FRAG_TAG_CITIZENS_FILTER = "CitizensFilterDialogFragment"
        private const val INDEX_TAG = "index"
    }

    /**
     * Tab order: the index in this array is the pager position used by every position-to-name
     * mapping below, from 0 global to 9 blocks, and its size sets the adapter's item count.
     */
    val icons = intArrayOf(R.drawable.ic_tabs_global, R.drawable.ic_tabs_nearby, R.drawable.ic_tabs_discover,
            R.drawable.ic_tabs_viewers, R.drawable.ic_tabs_followers,
            R.drawable.ic_tabs_likes, R.drawable.ic_tabs_favs,
            R.drawable.ic_tabs_unlocks, R.drawable.ic_tabs_unlocked,
            R.drawable.ic_tabs_blocks)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        // Authentication is built here rather than in onCreate because onCreate already reads
        // auth.units.
        auth = Authentication(context)

        try {
            // The parent fragment must implement ICitizensFragment; otherwise attachment fails
            // with a ClassCastException naming the parent.
            iCitizensFragment = parentFragment as ICitizensFragment
        } catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement CitizensFragment!")
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Resets tab, location and update flags so a recreated instance starts from known values;
        // auth is already available because onAttach ran first.
        gridZoomEnabled = true
        currentTab = 0
        updateUnlocks = false
        updateFavs = false
        units = Utilities.getUnits(auth.units, context)
        // Works before the view exists because context resolves to ctx from onAttach.
        citizensFilter.createFilterLists(context)
        initializeGlobalFrag = true
        usedLastLocation = false
        // First timeout executor; createLocationTimeout installs a new one for each location
        // request.
        executor = ScheduledThreadPoolExecutor(1)
        locationTimedOut = false
        networkLocation = null
        gpsLocation = null
        lastLocation = null
        city = ""
        stateProv = ""

        // The window fade applies only when hosted by MainActivity; other hosts skip the
        // transition.
        if (context is MainActivity) {
            val fade = Fade()
            fade.setDuration(250)
            val activityContext: MainActivity = context as MainActivity
            activityContext.getWindow().setEnterTransition(fade)
        }

        // On a new instance startupGrid is still 0 here, so the title starts as Global;
        // inflateRoot later moves the pager to the stored startup tab.
        updateTitle(startupGrid)

        iCitizensFragment.updateNavBadges()

        // Both checks run once per creation of this fragment, not on every resume.
        checkForAppFeedback()
        checkForAppUpdate()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflateRoot(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops the rewarded ad and destroys the parent's banner before clearing the binding, so
        // later callbacks see _binding as null and stop.
        mRewardedAd = null

        iCitizensFragment.adView()?.destroy()

        _binding = null
    }

    private fun inflateRoot(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Builds the view, pager and tabs, restores the startup tab and attaches the filter
        // button; it runs once per view creation from onCreateView.
        _binding = FragmentCitizensBinding.inflate(inflater, container, false)
        val root = binding.root

        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback)
        tabsPagerAdapter = TabsPagerAdapter(this)
        binding.viewPager.adapter = tabsPagerAdapter
        // Keeps two pages on each side of the current one alive, so their fragments and "f" tags
        // stay findable while nearby tabs are switched.
        binding.viewPager.offscreenPageLimit = 2

        // The mediator creates one tab per adapter item and keeps tab and page selection in step;
        // the empty configurer leaves text and icons unset because custom views are attached next.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { _, _ -> }.attach()

        // One custom view per icon: the badge shows only on the viewers tab (index 3) when there
        // are new visits and the visit badge is enabled, and the icon is tinted as selected or
        // unselected. Context.getColor needs API 23, so older devices use the Resources form.
        for (i in 0 until icons.size) {
            val tabBinding = TabEnoteBinding.inflate(inflater, container, false)
            tabBinding.ivIcon.setImageResource(icons[i])

            if (i != 3) {
                tabBinding.ivBadge.visibility = View.GONE
            } else if (auth.newVisits > 0 && auth.visitBadgeEnabled) {
                tabBinding.ivBadge.visibility = View.VISIBLE
            } else {
                tabBinding.ivBadge.visibility = View.GONE
            }

            if (binding.viewPager.currentItem == i) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tabBinding.ivIcon.setColorFilter(context.getColor(R.color.colorTabSelected), PorterDuff.Mode.SRC_IN)
                } else {
                    tabBinding.ivIcon.setColorFilter(context.resources.getColor(R.color.colorTabSelected), PorterDuff.Mode.SRC_IN)
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tabBinding.ivIcon.setColorFilter(context.getColor(R.color.colorTabUnselected), PorterDuff.Mode.SRC_IN)
                } else {
                    tabBinding.ivIcon.setColorFilter(context.resources.getColor(R.color.colorTabUnselected), PorterDuff.Mode.SRC_IN)
                }
            }

            binding.tabLayout.getTabAt(i)?.setCustomView(tabBinding.root)
        }

        // Re-tints all tabs with tab 0 marked selected, matching the pager before the startup tab
        // is applied below.
        selectTab(0, container)

        binding.tabLayout.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tab events can arrive after onDestroyView, so nothing runs without a binding.
                if (_binding != null) {
                    selectTab(tab.position, container)
                    // The pager moves before updateViewPager runs, so its current-page lookups
                    // resolve the tab just selected.
                    binding.viewPager.setCurrentItem(tab.position)
                    updateViewPager(tab.position)

                    if (anonymousViewing) {
                        binding.fabFilters.hide()
                    } else {
                        binding.fabFilters.show()
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // Only anonymous viewers have the page they leave scrolled back to the top,
                // without animation.
                if (anonymousViewing) {
                    tabsPagerAdapter?.let {
                        val fragmentPosition = it.getItemId(tab.position)
                        val fragName = "f" + fragmentPosition
                        childFragmentManager.findFragmentByTag(fragName)?.let {
                            if (it is CitizensGridFrag) {
                                it.scrollToTop(false)
                            }
                        }

                    }
                }
            }

            // Tapping the active tab again lets the grid handle it through tabReselected.
            override fun onTabReselected(tab: TabLayout.Tab) {
                tabsPagerAdapter?.let {
                    val fragmentPosition = it.getItemId(tab.position)
                    val fragName = "f" + fragmentPosition
                    childFragmentManager.findFragmentByTag(fragName)?.let {
                        if (it is CitizensGridFrag) {
                            it.tabReselected()
                        }
                    }
                }
            }
        })

        // With stored credentials the user's startup setting picks the first tab; for example
        // auth.startupGrid 3 maps to index 7 (unlocked), 4 to 6 (favorites), and any value outside
        // 1–4 to 0 (global).
        if (auth.password.isNotEmpty() || auth.encryptedPassword.isNotEmpty()) {
            when (auth.startupGrid) {
                1 -> startupGrid = 1
                2 -> startupGrid = 3
                3 -> startupGrid = 7
                4 -> startupGrid = 6
                else -> startupGrid = 0
            }

            binding.viewPager.setCurrentItem(startupGrid, false)
        } else {
            // Without stored credentials the pager stays on global and all unread counts,
            // including the launcher badge, are zeroed.
            startupGrid = 0

            auth.emCount = 0
            auth.setBadgeCount(0,0,0,0)

            ShortcutBadger.applyCount(context, 0)
        }

        // A saved index only updates startupGrid; the pager has already been positioned above and
        // is not moved again here.
        savedInstanceState?.let {
            startupGrid = it.getInt(INDEX_TAG, 0)
        }

        binding.fabFilters.backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.btnBackground))
        // Filters need a JWT; without one the button offers login in a snackbar.
        binding.fabFilters.setOnClickListener {
            if (auth.jwt.isEmpty()) {
                Snackbar.make(binding.root, Utilities.getLocalizedString(context, R.string.access_action), Snackbar.LENGTH_SHORT)
                        .setAction(R.string.login) { iCitizensFragment.openLogin() }.show()
            } else {
                filtersClicked()
            }
        }

        isTablet = resources.getBoolean(R.bool.isTablet)

        //ViewPager2 touch slop fix
        val recyclerView: RecyclerView = ViewPager2::class.java.getDeclaredField("mRecyclerView").apply {
            isAccessible = true
        }.get(binding.viewPager) as RecyclerView
        // Relies on the private fields mRecyclerView in ViewPager2 and mTouchSlop in RecyclerView
        // existing; if either is absent, getDeclaredField throws NoSuchFieldException and view
        // creation fails.
        val touchSlopField: Field = RecyclerView::class.java.getDeclaredField("mTouchSlop").apply {
            isAccessible = true
        }
        val touchSlop = touchSlopField.get(recyclerView) as Int
        // Multiplies the slop by five, so a drag must travel five times farther before the pager
        // takes it as a page swipe; a slop of 16 px becomes 80 px.
        touchSlopField.set(recyclerView, touchSlop*5)

        return root
    }

    /**
     * Returns ctx instead of the host's nullable context, letting every context call here skip
     * null checks; only valid after onAttach.
     */
    override fun getContext(): Context {
        return ctx
    }

    /**
     * Builds a tab view from tab_enote for one index with the same badge rule as inflateRoot;
     * selectTab calls it when a tab has no custom view. getTabAt with !! throws for an index past
     * the tab count.
     */
    private fun setUpTabLayout(index: Int, container: ViewGroup?) {
        val tabLayoutView =
                LayoutInflater.from(context).inflate(R.layout.tab_enote, container, false) as RelativeLayout
        val ivIcon: ImageView = tabLayoutView.findViewById(R.id.ivIcon)!!
        ivIcon.setImageResource(icons[index])

        val ivBadge = tabLayoutView.findViewById<View>(R.id.ivBadge) as ImageView

        if (index == 3) {
            if (auth.newVisits > 0 && auth.visitBadgeEnabled) {
                ivBadge.visibility = View.VISIBLE
            } else {
                ivBadge.visibility = View.GONE
            }
        } else {
            ivBadge.visibility = View.GONE
        }

        binding.tabLayout.getTabAt(index)!!.setCustomView(tabLayoutView)
    }

    /**
     * Re-tints every tab: the tab at index gets the selected color and all others the unselected
     * one. Tabs lacking a custom view get one from setUpTabLayout first; container is only passed
     * through for inflation.
     */
    fun selectTab(index: Int, container: ViewGroup?) {
        val layoutBinding = binding
        for (i in 0 until icons.size) {
            layoutBinding.tabLayout.getTabAt(i)!!.setIcon(icons[i])

            var tabLayoutView =
                    layoutBinding.tabLayout.getTabAt(i)!!.customView as RelativeLayout?
            if (tabLayoutView == null) {
                setUpTabLayout(i, container)
                tabLayoutView = layoutBinding.tabLayout.getTabAt(i)!!.customView as RelativeLayout?
            }

            val ivIcon = tabLayoutView?.findViewById<ImageView>(R.id.ivIcon)
            if (i == index) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ivIcon?.setColorFilter(context.getColor(R.color.colorTabSelected), PorterDuff.Mode.SRC_IN)
                } else {
                    ivIcon?.setColorFilter(context.resources.getColor(R.color.colorTabSelected), PorterDuff.Mode.SRC_IN)
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ivIcon?.setColorFilter(context.getColor(R.color.colorTabUnselected), PorterDuff.Mode.SRC_IN)
                } else {
                    ivIcon?.setColorFilter(context.resources.getColor(R.color.colorTabUnselected), PorterDuff.Mode.SRC_IN)
                }
            }
        }
    }

    /**
     * Runs on each tab selection: shows the filter button for tabs other than discover, refreshes
     * title and menu, cancels pending requests of the grid at the pager's current item, then
     * either handles a location problem on nearby or reloads filters and list through
     * updateViewPagerPosition.
     */
    fun updateViewPager(position: Int) {
        if (position != 2 && binding.fabFilters.visibility != View.VISIBLE) {
            binding.fabFilters.show()
        }

        updateTitle(position)
        activity?.invalidateOptionsMenu()

        tabsPagerAdapter?.let {
            val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
            val fragName = "f$fragmentPosition"
            childFragmentManager.findFragmentByTag(fragName)?.let {
                if (it is CitizensGridFrag) {
                    it.cancelRequests()
                }
            }

            // && binds tighter than ||, so this reads: signed in, on tab 1, and either no provider
            // enabled or neither coarse nor fine permission granted. Example: coarse granted, fine
            // denied, a provider on gives false, so the list loads normally.
            if (!anonymousViewing && (position == 1 && (!isGPSEnabled()
                                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED))) {
                if (activity != null) {
                    // When the system says a rationale is due, an explanation alert appears and
                    // the nearby grid shows the grant-permission placeholder instead of a new
                    // request.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        if (activity != null) {
                            Utilities.displayPermissionAlert(requireActivity(), Utilities.getLocalizedString(context, R.string.and_location_perm_app_desc))
                        }

                        if (binding.viewPager.currentItem == 1) {
                            childFragmentManager.findFragmentByTag(fragName)?.let {
                                if (it is CitizensGridFrag) {
                                    val frag = it as CitizensGridFrag
                                    frag.setBackgroundView(CitizensGridFrag.BackgroundViewType.NO_CITIZENS)
                                    frag.setUpNoCitizenFound(CitizensGridFrag.NoCitizensType.GRANT_LOCATION_PERM)
                                }
                            }
                        }
                    } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Coarse location is not granted and no rationale is due, so both
                        // permissions are requested together; requestMultiplePermissions handles
                        // the result.
                        requestMultiplePermissions.launch(arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION))
                    } else {
                        // Permission is held here, so the remaining cause is that no provider was
                        // enabled: an alert explains it and the grid shows the enable-GPS
                        // placeholder.
                        if (!isGPSEnabled()) {
                            Utilities.displayAlert(context, Utilities.getLocalizedString(context, R.string.and_gps_serv_purpose), false)
                            childFragmentManager.findFragmentByTag(fragName)?.let {
                                if (it is CitizensGridFrag) {
                                    val frag = it as CitizensGridFrag
                                    frag.setBackgroundView(CitizensGridFrag.BackgroundViewType.NO_CITIZENS)
                                    frag.setUpNoCitizenFound(CitizensGridFrag.NoCitizensType.ENABLE_GPS)
                                }
                            }
                        }
                    }
                }
            } else {
                // No location problem: reload the tab's filters and list.
                updateViewPagerPosition(position)
            }
        }
    }

    private fun updateViewPagerPosition(position: Int) {
        // Loads the current tab's stored filters into citizensFilter before the grid refreshes, so
        // the list is fetched with that tab's own filters.
        retrieveFiltersValues()

        tabsPagerAdapter?.let {
            val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
            val fragName = "f$fragmentPosition"
            val fragment = childFragmentManager.findFragmentByTag(fragName)

            updateTitle(position)

            fragment?.let {
                if (it is CitizensGridFrag) {
                    it.refreshCitizenList()
                }
            }
        }
    }

    /**
     * Loads the stored filter set of the current tab into the shared citizensFilter and sets
     * gridZoomEnabled according to whether the current page is a grid; it finishes by refreshing
     * the menu in both cases.
     */
    override fun retrieveFiltersValues() {
        tabsPagerAdapter?.let {
            val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
            val fragName = "f$fragmentPosition"
            val fragment = childFragmentManager.findFragmentByTag(fragName)

            try {
                // The tab name comes from the grid itself; when the cast raises
                // NullPointerException the name is taken from the pager index with the same
                // mapping as getDisplayedFragName.
                try {
                    (fragment as CitizensGridFrag).fragName
                } catch (e: NullPointerException) {
                    when(binding.viewPager.currentItem) {
                        1 -> "nearby"
                        2 -> "discover"
                        3 -> "viewers"
                        4 -> "followers"
                        5 -> "likes"
                        6 -> "favorites"
                        7 -> "unlocked"
                        8 -> "keys"
                        9 -> "blocks"
                        else -> "global"
                    }
                }.let { fname ->
                    var filters = FilterHelper(context)
                    // Each tab has its own stored set, for example key "users-nearby" on tab 1;
                    // every field is copied into the shared filter, replacing whatever the
                    // previous tab left there.
                    filters.getFilters("users-$fname").let { filtersItem ->
                        citizensFilter.distanceFilter = filtersItem.distanceFilter
                        citizensFilter.communityTagMulti = filtersItem.communityTagMulti
                        citizensFilter.statusFilter = filtersItem.statusFilter
                        citizensFilter.lookForFilter = filtersItem.lookForFilter
                        citizensFilter.roleFilter = filtersItem.roleFilter
                        citizensFilter.languageFilter = filtersItem.languageFilter
                        citizensFilter.buildFilter = filtersItem.buildFilter
                        citizensFilter.ethnicityFilter = filtersItem.ethnicityFilter
                        citizensFilter.minAgeFilter = filtersItem.minAgeFilter
                        citizensFilter.maxAgeFilter = filtersItem.maxAgeFilter
                        citizensFilter.age1Query = filtersItem.age1Query
                        citizensFilter.age2Query = filtersItem.age2Query
                        citizensFilter.minWeightFilter = filtersItem.minWeightFilter
                        citizensFilter.maxWeightFilter = filtersItem.maxWeightFilter
                        citizensFilter.weight1Query = filtersItem.weight1Query
                        citizensFilter.weight2Query = filtersItem.weight2Query
                        citizensFilter.minHeightFilter = filtersItem.minHeightFilter
                        citizensFilter.maxHeightFilter = filtersItem.maxHeightFilter
                        citizensFilter.height1Query = filtersItem.height1Query
                        citizensFilter.height2Query = filtersItem.height2Query
                        citizensFilter.onlyOnline = filtersItem.onlyOnline
                        citizensFilter.onlyShowWithPics = filtersItem.onlyShowWithPics
                        citizensFilter.onlyShowWithVideos = filtersItem.onlyShowWithVideos
                        citizensFilter.onlyRecent = filtersItem.onlyRecent
                        citizensFilter.onlyTraveling = filtersItem.onlyTraveling
                        citizensFilter.saveFilter = filtersItem.saveFilter
                        citizensFilter.rm = filtersItem.rm
                        citizensFilter.rmAge = filtersItem.rmAge
                        citizensFilter.rmBuild = filtersItem.rmBuild
                        citizensFilter.rmComTag = filtersItem.rmComTag
                    }
                }

                gridZoomEnabled = true
            } catch (e: ClassCastException) {
                // A non-grid page, such as LoginFragment for a signed-out user, fails the cast, so
                // no filters are loaded and grid zoom is disabled.
                gridZoomEnabled = false
            }
        }

        activity?.invalidateOptionsMenu()
    }

    /**
     * For the global grid, turns on the only-online and only-with-pictures options in the shared
     * filter; other tabs and non-grid pages leave it unchanged.
     */
    private fun setFilterDefaults() {
        tabsPagerAdapter?.let {
            val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
            val fragName = "f$fragmentPosition"
            val fragment = childFragmentManager.findFragmentByTag(fragName)

            fragment?.let {
                if (it is CitizensGridFrag) {
                    if (it.fragName.contentEquals("global")) {
                        citizensFilter.onlyShowWithPics = true
                        citizensFilter.onlyOnline = true
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        iCitizensFragment.adView()?.resume()
        // Re-read on each resume because login or logout can happen while this fragment is paused.
        anonymousViewing = auth.jwt.isEmpty()
        // Seeds a location only once; later fixes come from the listeners.
        if (lastLocation == null) {
            setLastKnownLocation()
        }

        // The parent's static banner gets true only while its ad view exists, is visible and the
        // member level is at least 20; any other case passes false.
        if (iCitizensFragment.adView() != null && iCitizensFragment.adView()!!.visibility == View.VISIBLE && getMemberLevel() >= 20) {
            iCitizensFragment.updateStaticBanner(true)
        } else {
            iCitizensFragment.updateStaticBanner(false)
        }
    }

    override fun onPause() {
        iCitizensFragment.adView()?.pause()
        // Stopping here means no location updates or timeout task run while the fragment is
        // paused.
        stopLocationListeners()
        super.onPause()
    }

    /**
     * Unregisters each listener only while its matching permission is held, then shuts the timeout
     * executor down with shutdownNow, cancelling the pending 30-second task. Exceptions from the
     * location service are swallowed, so the shutdown still runs.
     */
    private fun stopLocationListeners() {
        val locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        try {
            if (gpsListener != null && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(gpsListener!!)
            }

            if (networkListener != null && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(networkListener!!)
            }
        } catch (e: Exception) {

        }

        executor?.shutdownNow()
    }

    /**
     * Two-step back handling: on the discover tab, an open discover panel with a non-empty
     * restCall is hidden and the press consumed; otherwise a first press arms exitToastDisplayed
     * and a second press within 3.5 seconds finishes the activity.
     */
    fun onBackPressed() {
        // The current-page lookup needs the binding, so it is skipped when no view exists.
        if (view != null) {
            if (binding.viewPager.currentItem == 2) {
                tabsPagerAdapter?.let {
                    val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
                    val fragName = "f$fragmentPosition"
                    childFragmentManager.findFragmentByTag(fragName)?.let {
                        if (it is CitizensGridFrag) {
                            val frag = it as CitizensGridFrag

                            if (frag.binding.layoutDiscover.visibility == View.VISIBLE) {
                                if (frag.restCall.isNotEmpty()) {
                                    it.binding.layoutDiscover.visibility = View.INVISIBLE
                                    return
                                }
                            }
                        }
                    }
                }
            }
        }

        if (exitToastDisplayed) {
            activity?.finish()
        } else {
            exitToastDisplayed = true

            // A new single-thread executor clears the flag after 3500 ms; shutdown right after
            // scheduling still lets that delayed task run, since ScheduledThreadPoolExecutor keeps
            // delayed tasks on shutdown by default, and then lets its thread end.
            exitExecutor = ScheduledThreadPoolExecutor(1)
            exitExecutor!!.schedule({ exitToastDisplayed = false }, 3500, TimeUnit.MILLISECONDS)
            exitExecutor!!.shutdown()
        }
    }

    /**
     * Applies menu state that changes without re-inflation: grid zoom follows gridZoomEnabled and
     * delete follows the current grid's enableDeleteButton; disabled icons are drawn at alpha 64
     * of 255, about a quarter opacity.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val menuGrid = menu.findItem(R.id.menuGrid)
        menuGrid?.let {
            it.isEnabled = gridZoomEnabled

            val icon = it.icon
            icon?.alpha = if (it.isEnabled) { 255 } else { 64 }
        }

        val menuDelete = menu.findItem(R.id.menuDelete)
        menuDelete?.let {mDelete->
            tabsPagerAdapter?.let {
                val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
                val fragName = "f$fragmentPosition"
                childFragmentManager.findFragmentByTag(fragName)?.let {
                    if (it is CitizensGridFrag) {
                        // When the current page is not a grid, the delete item keeps its previous
                        // enabled state.
                        mDelete.isEnabled = it.enableDeleteButton()
                    }
                }

                val icon = mDelete.icon
                icon?.alpha = if (mDelete.isEnabled) { 255 } else { 64 }
            }
        }
    }

    /**
     * Inflates the menu through the activity's inflater and tints the grid and delete icons;
     * mutate gives each drawable its own state, so the tint does not spread to other users of the
     * same drawable.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        activity?.let {
            it.menuInflater.inflate(R.menu.menu_citizens, menu)

            val menuGrid = menu.findItem(R.id.menuGrid)
            var icon = menuGrid.icon
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                icon?.mutate()?.setColorFilter(it.getColor(R.color.colorAppBarIcons), Mode.SRC_IN)
            } else {
                icon?.mutate()?.setColorFilter(resources.getColor(R.color.colorAppBarIcons), PorterDuff.Mode.SRC_IN)
            }

            menuGrid.icon = icon


            val menuDelete = menu.findItem(R.id.menuDelete)
            val menuSearch = menu.findItem(R.id.menuSearch)
            icon = menuDelete.icon
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                icon?.mutate()?.setColorFilter(it.getColor(R.color.colorAppBarIcons), Mode.SRC_IN)
            } else {
                icon?.mutate()?.setColorFilter(resources.getColor(R.color.colorAppBarIcons), PorterDuff.Mode.SRC_IN)
            }

            menuDelete.icon = icon

            // Search shows on global, nearby and discover and delete on viewers and keys; a
            // non-grid page gets neither, and without an adapter both keep their menu-file
            // defaults.
            tabsPagerAdapter?.let {
                val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
                val fragName = "f$fragmentPosition"
                val fragment = childFragmentManager.findFragmentByTag(fragName)
                if (fragment is CitizensGridFrag) {
                    if (fragment.fragName.contentEquals("global") || fragment.fragName.contentEquals("nearby") || fragment.fragName.contentEquals("discover")) {
                        menuSearch.isVisible = true
                    } else {
                        menuSearch.isVisible = false
                    }

                    if (fragment.fragName.contentEquals("viewers") || fragment.fragName.contentEquals("keys")) {
                        menuDelete.isVisible = true
                    } else {
                        menuDelete.isVisible = false
                    }
                } else {
                    menuDelete.isVisible = false
                    menuSearch.isVisible = false
                }
            }
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Grid forwards to the current grid's zoom toggle, delete asks for confirmation, and search
     * needs a JWT or otherwise offers login; each path falls through to the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuGrid -> {
                tabsPagerAdapter?.let {
                    val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
                    val fragName = "f$fragmentPosition"
                    childFragmentManager.findFragmentByTag(fragName)?.let {
                        if (it is CitizensGridFrag) {
                            it.zoomGridButtonClicked()
                        }
                    }
                }
            }
            R.id.menuDelete -> displayDeleteConfirmation()
            R.id.menuSearch -> {
                if (auth.jwt.isEmpty()) {
                    Snackbar.make(
                            binding.root,
                            Utilities.getLocalizedString(context, R.string.access_action),
                            Snackbar.LENGTH_SHORT
                    )
                            .setAction(R.string.login) { iCitizensFragment.openLogin() }.show()
                } else {
                    iCitizensFragment.openSearch()
                }

            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Ignored for anonymous viewers. On discover the filter button toggles the grid's discover
     * panel instead of opening the dialog; every other tab opens the filter dialog.
     */
    override fun filtersClicked() {
        if (!anonymousViewing) {
            if (binding.viewPager.currentItem == 2) {
                tabsPagerAdapter?.let {
                    val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
                    val fragName = "f$fragmentPosition"
                    childFragmentManager.findFragmentByTag(fragName)?.let {
                        if (it is CitizensGridFrag) {
                            val frag = it as CitizensGridFrag

                            // A visible panel is hidden only when restCall is non-empty, leaving
                            // the button shown if the list has items; with an empty restCall, or a
                            // hidden panel, the panel is shown and the button hidden.
                            if (frag.binding.layoutDiscover.visibility == View.VISIBLE) {
                                if (frag.restCall.isNotEmpty()) {
                                    frag.binding.layoutDiscover.visibility = View.INVISIBLE
                                    updateFab(!frag.citizensArray.isEmpty())
                                } else {
                                    frag.binding.layoutDiscover.visibility = View.VISIBLE
                                    updateFab(false)
                                }
                            } else {
                                frag.binding.layoutDiscover.visibility = View.VISIBLE
                                updateFab(false)
                            }

                            frag.updateRefreshView()
                        }
                    }
                }

                // The drawer, when one is set, is closed so the discover panel is not covered.
                mDrawerLayout?.let {
                    if (it.isDrawerOpen(GravityCompat.START)) it.closeDrawer(GravityCompat.START)
                }
            } else {
                filterButtonPressed()
            }
        }
    }

    /**
     * The dialog gets a new CitizensFilter filled by copyValues from the shared one, not the
     * shared instance, so the active filter changes only when the dialog reports back through
     * updateFilter. It also receives the current grid's tab name, or "global" for a non-grid page,
     * to know which stored set it edits.
     */
    private fun filterButtonPressed() {
        filterDialog = CitizensFilterDialogFragment()
        filterDialog!!.citizensFilter = CitizensFilter()
        filterDialog!!.citizensFilter.copyValues(citizensFilter)

        tabsPagerAdapter?.let {
            val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
            val fragName = "f$fragmentPosition"
            val fragment = childFragmentManager.findFragmentByTag(fragName)
            if (fragment is CitizensGridFrag) {
                filterDialog?.fragName = fragment.fragName
            } else {
                filterDialog?.fragName = "global"
            }
        }

        filterDialog?.show(childFragmentManager, FRAG_TAG_CITIZENS_FILTER)
    }

    /**
     * Called when the screen returns to this fragment: refreshes anonymity, title and the viewers
     * badge, then either rebuilds the pager after a login or refreshes the current grid.
     */
    fun onBackStackChanged() {
        citizensDisplayed = true
        anonymousViewing = auth.jwt.isEmpty()
        updateTitle(binding.viewPager.currentItem)

        setTabTitles()

        // After login a new adapter is installed so pages 1–9, created as LoginFragment while no
        // JWT existed, are recreated as grids; the mediator is attached for the new adapter, the
        // startup tab is restored with the inflateRoot mapping, and clearing the flag makes this
        // happen once per login.
        if (Globals.REFRESH_CITIZEN_ON_LOGIN) {
            binding.viewPager.setCurrentItem(0, false)
            tabsPagerAdapter = TabsPagerAdapter(this)
            binding.viewPager.adapter = tabsPagerAdapter
            binding.viewPager.offscreenPageLimit = 2

            TabLayoutMediator(binding.tabLayout, binding.viewPager) { _, _ -> }.attach()

            when (auth.startupGrid) {
                1 -> startupGrid = 1
                2 -> startupGrid = 3
                3 -> startupGrid = 7
                4 -> startupGrid = 6
                else -> startupGrid = 0
            }

            binding.viewPager.setCurrentItem(startupGrid, false)

            Globals.REFRESH_CITIZEN_ON_LOGIN = false

            retrieveFiltersValues()
        } else {
            tabsPagerAdapter?.let {
                val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
                val fragName = "f$fragmentPosition"
                childFragmentManager.findFragmentByTag(fragName)?.let {
                    if (it is CitizensGridFrag) {
                        it.updateRefreshView()
                    }
                }
            }

            //Reload the citizen list if the selected units changed
            val units = Utilities.getUnits(auth.units, context)
            // Changing the unit setting makes the new value differ from the cached one: a fresh
            // filter with lists built for the new units replaces the old, the tab's stored values
            // are reloaded and the list repopulated.
            if (this.units != units) {
                this.units = units
                citizensFilter = CitizensFilter()
                citizensFilter.createFilterLists(context)
                retrieveFiltersValues()
                refreshScreen()
            }
        }

        // Menu items depend on the current page, which may have changed above.
        invalidateMenu()
    }

    /**
     * Reloads the current grid from offset 0; on the global grid with auth.fpm set, the featured
     * row is cleared and repopulated first.
     */
    fun refreshScreen() {
        updateTitle(binding.viewPager.currentItem)


        tabsPagerAdapter?.let {
            val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
            val fragName = "f$fragmentPosition"
            childFragmentManager.findFragmentByTag(fragName)?.let { fragment ->
                if (fragment is CitizensGridFrag) {
                    if (fragment.fragName.contentEquals("global")) {
                        if (auth.fpm) {
                            fragment.featuredCitizensArray.clear()
                            fragment.populateFeatured()
                        }
                    }
                    fragment.populateCitizensList(0)
                }
            }
        }
    }

    /**
     * Stopping first removes the old listeners and timeout before createLocationListener registers
     * new ones.
     */
    override fun updateLocation() {
        stopLocationListeners()
        createLocationListener()
    }

    /**
     * Starts gathering a location for the nearby grid unless a recent real fix exists; the result
     * arrives later through storeLocation or the timeout.
     */
    private fun createLocationListener() {
        tabsPagerAdapter?.let {
            val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
            val fragName = "f$fragmentPosition"
            childFragmentManager.findFragmentByTag(fragName)?.let {
                if (it is CitizensGridFrag) {
                    val frag = it
                    // Only the nearby grid shows the getting-location placeholder.
                    if (frag.fragName.contentEquals("nearby")) {
                        frag.setBackgroundView(CitizensGridFrag.BackgroundViewType.GETTING_LOCATION)
                    }
                }
            }
        }

        // Any exception, such as a SecurityException from requestLocationUpdates, is swallowed and
        // leaves the location unset.
        try {
            //Get the Location Manager
            val lm = activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?

            val lastLocationIsMock = if (lastLocation != null) {
                // Mock detection uses isMock from API 31 and isFromMockProvider below it; with no
                // lastLocation the flag is false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && lastLocation?.isMock == true) {
                    true
                } else {
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.S && lastLocation?.isFromMockProvider == true
                }
            } else {
                false
            }

            // A non-mock fix up to 600000 ms (10 minutes) old is reused and no listener starts;
            // for example one taken 9 minutes ago (540000 ms) is kept, one taken 11 minutes ago is
            // not. A mock fix never short-circuits here.
            if (lastLocation != null && !lastLocationIsMock && (System.currentTimeMillis() - lastLocation!!.time) <= 600000) {
                return
            }

            //Variables used by listener
            networkLocation = null
            gpsLocation = null
            networkEnabled = false
            gpsEnabled = false

            // Provider flags are re-read on each request; they also feed isGPSEnabled, so with
            // both providers off updateViewPager and updateFilter treat location as unavailable.
            if (lm?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true) {
                gpsEnabled = true
            }

            if (lm?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true) {
                networkEnabled = true
            }

            // With both providers off, neither listener nor timeout starts.
            if (gpsEnabled || networkEnabled) {
                locationSent = false

                //Setup the Location Listeners
                declareLocationListeners()

                //Start location timeout
                createLocationTimeout()

                // declareLocationListeners must run before this, or the listeners would still be
                // null. GPS requires the fine permission and network the coarse one; updates come
                // every 250 ms with no minimum distance until storeLocation accepts a fix and
                // removes them.
                if (gpsEnabled && gpsListener != null &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    lm?.requestLocationUpdates(LocationManager.GPS_PROVIDER, 250, 0f, gpsListener!!)
                }

                if (networkEnabled && networkListener != null &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    lm?.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 250, 0f, networkListener!!)
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Seeds lastLocation from the best enabled provider for an empty Criteria when either location
     * permission is granted; a failure prints the stack trace and leaves lastLocation null. The
     * result can be old or null, which createLocationListener's age check handles.
     */
    private fun setLastKnownLocation() {
        var provider: String? = null
        try {
            val locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            provider = locationManager.getBestProvider(Criteria(), true)

            if (provider != null && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                lastLocation = locationManager.getLastKnownLocation(provider)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            lastLocation = null
        }
    }

    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the fragment is created; updateViewPager and updateFilter launch it.
     */
    private val requestMultiplePermissions =
            registerForActivityResult(
                    ActivityResultContracts.RequestMultiplePermissions() )
            { permissions ->
                var granted = false
                // Either permission is enough: any granted fine or coarse entry sets granted, so
                // coarse granted with fine denied still starts location updates.
                for (entry in permissions.entries) {
                    if (entry.key == Manifest.permission.ACCESS_FINE_LOCATION && entry.value) {
                        granted = true
                    } else if (entry.key == Manifest.permission.ACCESS_COARSE_LOCATION && entry.value) {
                        granted = true
                    }
                }

                if (granted) {
                    updateLocation()
                } else {
                    // On denial, only the nearby tab switches its grid to the grant-permission
                    // placeholder.
                    if (binding.viewPager.currentItem == 1) {
                        tabsPagerAdapter?.let {
                            val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
                            val fragName = "f$fragmentPosition"
                            childFragmentManager.findFragmentByTag(fragName)?.let { fragment ->
                                if (fragment is CitizensGridFrag) {
                                    val frag = fragment as CitizensGridFrag
                                    frag.setBackgroundView(CitizensGridFrag.BackgroundViewType.NO_CITIZENS)
                                    frag.setUpNoCitizenFound(CitizensGridFrag.NoCitizensType.GRANT_LOCATION_PERM)
                                }
                            }
                        }
                    }
                }
            }

    /**
     * Schedules a fallback that runs 30 seconds later on the executor's thread unless
     * storeLocation or stopLocationListeners shuts the executor down first.
     */
    private fun createLocationTimeout() {
        locationTimedOut = false

        executor = ScheduledThreadPoolExecutor(1)

        // Mock state is captured when the timeout is scheduled, from the lastLocation held at that
        // moment.
        val lastLocationIsMock = if (lastLocation != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && lastLocation?.isMock == true) {
                true
            } else {
                Build.VERSION.SDK_INT < Build.VERSION_CODES.S && lastLocation?.isFromMockProvider == true
            }
        } else {
            false
        }

        //Set the location timeout to 30 seconds
        //After 30 seconds, set location to last retained location
        executor?.schedule({
            //Set location to the last location stored in auth
            if (!lastLocationIsMock && auth.geoLat != 0.0 && auth.geoLng != 0.0) {
                // The fallback uses the coordinates last stored from the server reply, and only
                // when both are non-zero; for example geoLat 48.2 with geoLng 0.0 gives no
                // fallback and lastLocation becomes null.
                val timeoutLocation = Location("")
                timeoutLocation.latitude = auth.geoLat
                lastLocation = timeoutLocation
                lastLocation?.longitude = auth.geoLng

                locationTimedOut = true
            } else {
                lastLocation = null
            }

            // The task runs off the main thread, so the nearby grid is notified through
            // runOnUiThread; listeners are stopped in finally whether or not a grid was found,
            // which also shuts down this executor.
            tabsPagerAdapter?.let {
                val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
                val fragName = "f$fragmentPosition"
                childFragmentManager.findFragmentByTag(fragName)?.let {
                    if (it is CitizensGridFrag) {
                        try {
                            if (it.fragName.contentEquals("nearby")) {
                                object : Thread() {
                                    override fun run() {
                                        activity?.runOnUiThread { it.citizenLocationReady() }
                                    }
                                }.start()
                            }
                        } catch (e: NullPointerException) {
                            //Ignore
                        } finally {
                            stopLocationListeners()
                        }
                    }
                }
            }
        }, 30, TimeUnit.SECONDS)
    }

    /**
     * Handles each fix from either listener. Fixes with accuracy worse than 2100 m are dropped and
     * listening continues; an accepted fix becomes lastLocation, both listeners are removed and
     * the timeout cancelled, so the first good fix ends gathering.
     */
    private fun storeLocation(location: Location) {
        //Ignore locations less accurate than 2100 meters
        if (location.accuracy <= 2100) {
            lastLocation = location

            val lm: LocationManager? = activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            try {
                //Turn off the Location Listener
                if (gpsListener != null && lm != null) {
                    lm.removeUpdates(gpsListener!!)
                }

                if (networkListener != null && lm != null) {
                    lm.removeUpdates(networkListener!!)
                }
            } catch (e: SecurityException) {
                //Ignore
            }

            executor?.shutdownNow()

            // Mock state of the fix just accepted, checked the same way as in
            // createLocationListener.
            val lastLocationIsMock = if (lastLocation != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && lastLocation?.isMock == true) {
                    true
                } else {
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.S && lastLocation?.isFromMockProvider == true
                }
            } else {
                false
            }

            // On the nearby tab a mock fix shows the mock-location alert and returns from
            // storeLocation, skipping the server update; a real fix tells the grid its location is
            // ready.
            if (_binding != null) {
                tabsPagerAdapter?.let {
                    val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
                    val fragName = "f$fragmentPosition"
                    childFragmentManager.findFragmentByTag(fragName)?.let {
                        if (it is CitizensGridFrag) {
                            val frag = it as CitizensGridFrag
                            if (frag.fragName.contentEquals("nearby")) {
                                if (lastLocationIsMock) {
                                    frag.displayMockLocationAlert()
                                    return
                                } else {
                                    frag.citizenLocationReady()
                                }
                            }
                        }
                    }
                }
            }

            // Compares against the coordinates stored from the last server reply: a fix 150 m away
            // is posted, one 80 m away is not, and mock fixes are never posted.
            val loc = Location("")
            loc.latitude = auth.geoLat
            loc.longitude = auth.geoLng

            //Send the new location to the server if it is over 100 meters away from the stored one
            if (loc.distanceTo(location) > 100 && !lastLocationIsMock) {
                sendLocationInformation(location.latitude, location.longitude)
            }
        }
    }

    //Define a listener that responds to location updates
    private fun declareLocationListeners() {
        // Creates a listener only for a provider enabled at the last check; both route single
        // fixes and batched lists, using the first entry and ignoring an empty list, to
        // storeLocation.
        if (gpsEnabled) {
            gpsListener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    storeLocation(location)
                }

                override fun onLocationChanged(locations: MutableList<Location>) {
                    if (locations.isNotEmpty()) {
                        storeLocation(locations[0])
                    }
                }

                // Status and provider on/off events are ignored; the provider flags change only in
                // createLocationListener.
                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

                }

                override fun onProviderEnabled(provider: String) {

                }

                override fun onProviderDisabled(provider: String) {

                }
            }
        }

        if (networkEnabled) {
            networkListener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    storeLocation(location)
                }

                override fun onLocationChanged(locations: MutableList<Location>) {
                    if (locations.isNotEmpty()) {
                        storeLocation(locations[0])
                    }
                }

                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

                }

                override fun onProviderEnabled(provider: String) {

                }

                override fun onProviderDisabled(provider: String) {

                }
            }
        }
    }

    override fun getCitizenLocation(): Location? {
        // Hands out lastLocation until a grid marks it used through markLastLocationUsed(true);
        // after that grids get null even though lastLocation stays set.
        return if (lastLocation != null && !usedLastLocation) lastLocation else null
    }

    /**
     * Posts the fix to user/location only when credentials are stored; a successful reply carries
     * fresh tokens and the resolved place, which are written into auth.
     */
    private fun sendLocationInformation(latitude: Double, longitude: Double) {
        city = ""
        stateProv = ""
        countryCode = ""

        try {
            if (auth.password.isNotEmpty() || auth.encryptedPassword.isNotEmpty()) {
                //Format with '.' as decimal separator regardless of the device locale
                val otherSymbols = DecimalFormatSymbols(Locale.US)
                // Example: 45.5016889 formats as "45.501689" and 12.5 as "12.5", since # digits
                // drop trailing zeros; Locale.US symbols keep the dot even on devices whose locale
                // uses a comma.
                otherSymbols.decimalSeparator = '.'
                otherSymbols.groupingSeparator = ','
                val formatter = DecimalFormat("#.######", otherSymbols)

                val geolocation = JSONObject()
                geolocation.put("lat", formatter.format(latitude))
                geolocation.put("lng", formatter.format(longitude))

                VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, "user/location", geolocation, true, false, object : VolleyResponseHandler() {
                    override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                        super.onResponse(status, jsonObject, jsonArray, params)

                        // Only status 1 updates auth. A key missing from the reply writes its
                        // empty or zero default over the stored value, for example a reply without
                        // "tokens" leaves jwt and xsrf empty. The geoLat and geoLng stored here
                        // are what storeLocation compares against and the timeout falls back to.
                        if (status == 1) {
                            var tokens: JSONObject
                            try {
                                tokens = jsonObject.getJSONObject("tokens")
                            } catch (e: JSONException) {
                                tokens = JSONObject()
                            }

                            auth.jwt = try {
                                tokens.getString("jwt")
                            } catch (e: JSONException) {
                                ""
                            }
                            auth.jwtExpSecs = try {
                                tokens.getInt("jwtExpSecs")
                            } catch (e: JSONException) {
                                0
                            }
                            auth.xsrf = try {
                                tokens.getString("xsrf")
                            } catch (e: JSONException) {
                                ""
                            }
                            auth.wsat = try {
                                tokens.getString("wsat")
                            } catch (e: JSONException) {
                                ""
                            }

                            auth.geoCity = try {
                                jsonObject.getString("city")
                            } catch (e: JSONException) {
                                ""
                            }
                            auth.geoStateProv = try {
                                jsonObject.getString("stateProv")
                            } catch (e: JSONException) {
                                ""
                            }
                            auth.geoCountryCode = try {
                                jsonObject.getString("countryCode")
                            } catch (e: JSONException) {
                                ""
                            }
                            auth.geoLat = try {
                                jsonObject.getDouble("lat")
                            } catch (e: JSONException) {
                                0.0
                            }
                            auth.geoLng = try {
                                jsonObject.getDouble("lng")
                            } catch (e: JSONException) {
                                0.0
                            }
                        }
                    }
                })
            }
        } catch (e: IOException) {

        } catch (nfe: NumberFormatException) {
            //Ignore
        }
    }

    override fun onCitizenSelected(citizensStatsArray: ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel, position: Int, fragmentName: String, trackViewLog: Boolean) {
        // Cleared while a profile is open; onBackStackChanged sets it again when the screen
        // returns here.
        citizensDisplayed = false

        // The trailing false is passed to the parent in place of a value this listener does not
        // receive.
        iCitizensFragment.onCitizenSelected(citizensStatsArray, selectedCitizen, position, fragmentName, trackViewLog, false)
    }

    override fun loginUser() {
        iCitizensFragment.openLogin()
    }

    /**
     * Blocking alert: tapping OK finishes the host activity, and outside touches do not dismiss
     * it.
     */
    fun displayAlert(alertString: String?) {
        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
        builder.setMessage(alertString)
                .setPositiveButton(Utilities.getLocalizedString(context, R.string.ok)) { dialog, which ->
                    dialog.dismiss()
                    activity?.finish()
                }
        val alert = builder.create()
        alert.setCanceledOnTouchOutside(false)
        alert.show()
    }

    /**
     * Maps from the pager position alone, without consulting the page, so it works even before the
     * grid exists; any index outside 0–9 gives an empty name.
     */
    override fun getDisplayedFragName(): String =
        when (binding.viewPager.currentItem) {
            0 -> "global"
            1 -> "nearby"
            2 -> "discover"
            3 -> "viewers"
            4 -> "followers"
            5 -> "likes"
            6 -> "favorites"
            7 -> "unlocked"
            8 -> "keys"
            9 -> "blocks"
            else -> ""
        }

    override fun getMemberLevel(): Int {
        return auth.memberLevel
    }

    /**
     * Shown only while a view exists; the upgrade action opens anything only when the host is
     * MainActivity.
     */
    override fun showUpgradeDialog() {
        if (_binding != null) {
            Snackbar.make(binding.root, Utilities.getLocalizedString(context, R.string.upgrade_action), Snackbar.LENGTH_SHORT)
                    .setAction(Utilities.getLocalizedString(context, R.string.upgrade)) {
                        if (context is MainActivity) {
                            val activityContext = context as MainActivity
                            activityContext.openUpgradeFragment()
                        }
                    }.show()
        }
    }

    /**
     * Loading is asynchronous, so the immediate showAd usually finds no ad and opens the loading
     * dialog; onAdLoaded later dismisses that dialog and calls showAd again.
     */
    override fun loadAd() {
        loadRewardedAd()
        showAd()
    }

    private fun loadRewardedAd() {
        // Cleared so the load started here is not ignored because of an earlier cancel.
        adCancelled = false

        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(context, "ca-app-pub-0000000000000000/0000000000", adRequest, object : RewardedAdLoadCallback() {
            // If the loading dialog is up, it is replaced by the failure alert; otherwise the
            // failure is recorded for the next showAd.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                mRewardedAd = null

                if (loadingAdAlert != null && loadingAdAlert!!.isShowing) {
                    loadingAdAlert?.dismiss()
                    loadingAdAlert = null
                    displayLoadingAdFailedAlert("")
                } else {
                    adLoadingFailed = true
                }
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                // Cancelled through the loading dialog: the loaded ad is not kept.
                if (adCancelled) return

                mRewardedAd = rewardedAd

                // Shows the ad only if the user is still waiting on the loading dialog; otherwise
                // it stays in mRewardedAd for the next showAd.
                if (loadingAdAlert != null && loadingAdAlert!!.isShowing) {
                    loadingAdAlert!!.dismiss()
                    loadingAdAlert = null

                    showAd()
                }
            }
        })
    }

    /**
     * An empty message falls back to the generic load-failed text; OK starts another load but does
     * not show it, and a failed dialog render is ignored.
     */
    private fun displayLoadingAdFailedAlert(errorStr: String?) {
        val alertTitle = Utilities.getLocalizedString(context, R.string.error)
        var alertMessage = errorStr
        if (alertMessage!!.isEmpty()) {
            alertMessage = Utilities.getLocalizedString(context, R.string.ad_load_failed_desc)
        }
        val alertBtnConfirm = Utilities.getLocalizedString(context, R.string.ok)

        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
                .setTitle(alertTitle)
                .setMessage(alertMessage)
                .setPositiveButton(alertBtnConfirm) { dialog, which -> loadRewardedAd() }

        val alert = builder.create()
        alert.setCanceledOnTouchOutside(false)

        try {
            alert.show()
        } catch (e: Exception) {
            //Ignore exception if dialog failed to render properly
        }
    }

    private fun showAd() {
        // A failure recorded while no dialog was up is reported first; the flag is cleared at the
        // end of this method in every path.
        if (adLoadingFailed) {
            displayLoadingAdFailedAlert("")
        } else {
            if (mRewardedAd != null) {
                adWatchSuccess = false

                // The ad is single use, so every outcome clears mRewardedAd.
                mRewardedAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        mRewardedAd = null

                        // Only a dismissal after the reward callback stores the timestamp and
                        // tells the current grid; dismissal without a reward starts loading
                        // another ad.
                        if (adWatchSuccess) {
                            auth.storeAdTimeStamp("biggercityCitizenAdTimeStamp")

                            tabsPagerAdapter?.let {
                                val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
                                val fragName = "f$fragmentPosition"
                                childFragmentManager.findFragmentByTag(fragName)?.let {
                                    if (it is CitizensGridFrag) {
                                        it.adWatchSuccess()
                                    }
                                }
                            }
                        } else {
                            loadRewardedAd()
                        }
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        mRewardedAd = null
                    }

                    override fun onAdShowedFullScreenContent() {
                        mRewardedAd = null
                    }
                }

                // The ad can only be shown from MainActivity; any other host gets the failure
                // alert.
                if (context is MainActivity) {
                    mRewardedAd?.let {
                        val activityContext: MainActivity = context as MainActivity
                        it.show(activityContext) { adWatchSuccess = true }
                    }
                } else {
                    displayLoadingAdFailedAlert("")
                }
            } else {
                displayLoadingAdDialog()
            }
        }

        adLoadingFailed = false
    }

    /**
     * Only one loading dialog exists at a time; Cancel sets adCancelled, so an ad finishing later
     * is dropped, and clears loadingAdAlert so the next request can show a new dialog.
     */
    private fun displayLoadingAdDialog() {
        if (loadingAdAlert != null) return

        val linearLayout = RelativeLayout(context)
        val progress = ProgressBar(context)

        val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)

        progress.layoutParams = layoutParams

        linearLayout.addView(progress)

        val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
                .setView(linearLayout)
                .setTitle(Utilities.getLocalizedString(context, R.string.loading_video))
                .setNegativeButton(Utilities.getLocalizedString(context, R.string.cancel)) { dialog, which ->
                    adCancelled = true
                    dialog.dismiss()
                    loadingAdAlert = null
                }

        loadingAdAlert = builder.create()
        loadingAdAlert!!.setCanceledOnTouchOutside(false)

        loadingAdAlert?.show()
    }

    override fun startLoginActivity() {
        loginUser()
    }

    /**
     * Sets the parent title for a tab. Discover is special: its title follows the grid's subId
     * through updateDiscoverTitle, falls back to plain Discover, and returns early so the shared
     * setTitle below is skipped.
     */
    fun updateTitle(tabSelected: Int) {
        val titleToUse: Int = when (tabSelected) {
            0 -> R.string.global
            1 -> R.string.nearby
            2 -> {
                tabsPagerAdapter?.let {
                    val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
                    val fragName = "f$fragmentPosition"
                    childFragmentManager.findFragmentByTag(fragName)?.let {
                        if (it is CitizensGridFrag) {
                            if (it.subId.isNotEmpty()) {
                                updateDiscoverTitle(it.subId)
                                return
                            } else {
                                iCitizensFragment.setTitle(Utilities.getLocalizedString(context, R.string.discover))
                                return
                            }
                        }
                    }
                }

                return
            }
            3 -> R.string.viewers
            4 -> R.string.followers
            5 -> R.string.likes
            6 -> R.string.favorites
            7 -> R.string.unlocked
            8 -> R.string.keys
            9 -> R.string.blocks
            else -> R.string.citizens
        }

        iCitizensFragment.setTitle(Utilities.getLocalizedString(context, titleToUse))
    }

    /**
     * Returns the shared filter's community tag list, the options offered to the grids.
     */
    override fun getCommunityTagFilter(): ArrayList<FilterItem> {
        return citizensFilter.communityTagList
    }

    /**
     * Sets the tag on the shared filter and saves the whole filter under the current tab's key;
     * the list is not reloaded here.
     */
    override fun setCommunityTag(communityTag: Int) {
        citizensFilter.communityTagFilter = communityTag

        tabsPagerAdapter?.let {
            val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
            val fragName = "f$fragmentPosition"
            childFragmentManager.findFragmentByTag(fragName)?.let {
                if (it is CitizensGridFrag) {
                    FilterHelper(context).storeFilter(context, "users-" + (it as CitizensGridFrag).fragName, citizensFilter)
                }
            }
        }
    }

    /**
     * Unknown or empty subIds fall back to the Discover title.
     */
    override fun updateDiscoverTitle(subId: String) {
        val titleToUse = when {
            subId.contentEquals("recent") -> R.string.recent
            subId.contentEquals("birthdays") -> R.string.birthdays
            subId.contentEquals("hottest") -> R.string.hottest
            subId.contentEquals("followed") -> R.string.followed
            subId.contentEquals("flirted") -> R.string.flirted
            subId.contentEquals("viewed") -> R.string.viewed
            else -> R.string.discover
        }

        iCitizensFragment.setTitle(Utilities.getLocalizedString(context, titleToUse))
    }

    /**
     * Consumes a pending update flag: with updateFavs set, the first call for "favorites" returns
     * true and clears it, so the next call returns false; other names always return false.
     */
    override fun updateList(fragName: String): Boolean {
        if (fragName == "favorites" && updateFavs) {
            updateFavs = false
            return true
        } else if (fragName == "keys" && updateUnlocks) {
            updateUnlocks = false
            return true
        } else if (fragName == "blocks" && updateBlocks) {
            updateBlocks = false
            return true
        }

        return false
    }

    override fun playRefresh() {
        iCitizensFragment.playRefreshSound()
    }

    /**
     * Asks for store feedback at most six times per install, no sooner than two weeks after
     * install and two weeks after the last request, and not again for a version already marked
     * done.
     */
    private fun checkForAppFeedback() {
        //Only for users with stored credentials
        if (auth.password.isNotEmpty() || auth.encryptedPassword.isNotEmpty()) {
            //Keep the version name up to its second '.'
            var appVersion: String
            // A missing versionName becomes empty, and an unknown package gives "1".
            try {
                appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
            } catch (ex: PackageManager.NameNotFoundException) {
                appVersion = "1"
            }
            // Keeps the text before the second dot: "3.4.5" finds dots at 1 and 3, giving "3.4".
            appVersion = appVersion.substring(0, appVersion.indexOf(".", appVersion.indexOf(".", 0) + 1))

            if (appVersion.isNotEmpty() && !auth.appFeedbackDone.contentEquals(appVersion)) {
                val timeStamp = System.currentTimeMillis() / 1000

                //If the install timestamp is not set, use the current timestamp
                var appInstallTimeStamp = auth.appInstallUts
                var appFeedbackTimeStamp = auth.appFeedbackUts
                // The install time is recorded on the first check, so the two-week wait starts
                // from then.
                if (appInstallTimeStamp == 0L) {
                    appInstallTimeStamp = timeStamp
                    auth.setAppInsallUts(appInstallTimeStamp)
                }

                val appFeedbackCount = auth.appFeedbackCount

                //Request feedback two weeks after installation, at most six times
                if (timeStamp - appInstallTimeStamp > 2 * 604800 &&
                        (appFeedbackTimeStamp == 0L || timeStamp - appFeedbackTimeStamp > 2 * 604800) &&
                        appFeedbackCount < 6) {
                    // 2 × 604800 s is 14 days; for example 15 days after install with no earlier
                    // request and a count of 2, feedback is requested.
                    requestAppFeedback()
                }
            }
        }
    }

    /**
     * Records the request time and raises the count before asking the parent, so the limits apply
     * even if the prompt is not completed.
     */
    private fun requestAppFeedback() {
        val appFeedbackCount = auth.appFeedbackCount
        auth.appFeedbackUts = System.currentTimeMillis() / 1000
        auth.appFeedbackCount = appFeedbackCount + 1

        iCitizensFragment.requestAppFeedback()
    }

    /**
     * Logs the view when tracking is on and forwards to the parent with the current tab name; an
     * invalid position aborts both.
     */
    override fun sendEnote(citizensStatsArray: ArrayList<ProfileStatsModel>, position: Int, trackViewLog: Boolean) {
        try {
            if (trackViewLog) {
                val memberId = citizensStatsArray[position].memberId
                updateViewLog(memberId)
            }

            iCitizensFragment.sendEnote(citizensStatsArray, position, trackViewLog, getFragName())
        } catch (e: IndexOutOfBoundsException) {
            //Ignore an invalid position
        }
    }

    override fun showFlirtsDialog(citizen: CitizensThumbsModel, trackViewLog: Boolean) {
        if (trackViewLog) {
            updateViewLog(citizen.memberId)
        }

        // sendFlirt has no member parameter and reads this id instead.
        flirtMemberId = citizen.memberId

        val flirtDialog = SendFlirtFragment()
        flirtDialog.setSelection(0, citizen.username, citizen.indexPhoto, citizen.onlineStatusId, false, "")

        flirtDialog.show(childFragmentManager, FRAG_TAG_FLIRTS_DIALOG)
    }

    /**
     * Posts the chosen emotion to the member stored by showFlirtsDialog and confirms with a
     * snackbar on status 1, unless the view is gone.
     */
    override fun sendFlirt(flirtEmotion: String, selectedFlirtPosition: Int) {
        val emotionMemberJson = JSONObject()
        emotionMemberJson.put("toMemberId", flirtMemberId)
        emotionMemberJson.put("emotion", flirtEmotion)

        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, "flirts", emotionMemberJson, false, true, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)

                //If view is being cleared/destroyed, do not update views
                if (_binding == null) {
                    return
                }

                if (status == 1) {
                    Snackbar.make(binding.root, Utilities.getLocalizedString(context, R.string.flirts_sent), Snackbar.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Adds (POST) or removes (DELETE) a favorite; on status 1 the current grid updates the item at
     * selectedPosition.
     */
    override fun updateFavorite(vFaved: Boolean, memberId: Int, username: String, selectedPosition: Int, trackViewLog: Boolean, purgeOldest: Boolean) {
        if (trackViewLog) {
            updateViewLog(memberId)
        }

        var url = "users/favorites/$memberId"

        VolleyCache.enableSkip(-1)
        if (vFaved) {
            val limitReachedRequest = JSONObject()
            // purgeOldest is false on the first attempt and true only on the retry from the limit
            // alert.
            limitReachedRequest.put("purgeOldest", purgeOldest)

            VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, url, limitReachedRequest, false, true, object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)

                    //If view is being cleared/destroyed, do not update views
                    if (_binding == null) {
                        return
                    }

                    if (status == 1) {
                        tabsPagerAdapter?.let {
                            val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
                            val fragName = "f$fragmentPosition"
                            childFragmentManager.findFragmentByTag(fragName)?.let {
                                if (it is CitizensGridFrag) {
                                    it.updateVFaved(vFaved, selectedPosition)
                                }
                            }
                        }
                    } else if (status == Globals.MAX_LIMIT_REACHED.FKB) {
                        // On the limit status, the alert gets type, count, limit and upgrade from
                        // the reply, each defaulting when absent; choosing to purge repeats the
                        // request with purgeOldest true.
                        Utilities.displayLimitReachedAlert(context, try {
                            jsonObject.getInt("type")
                        } catch (e: JSONException) {
                            Globals.LIMIT_REACHED_TYPE.FAVS
                        }, 1, try {
                            jsonObject.getInt("count")
                        } catch (e: JSONException) {
                            0
                        }, try {
                            jsonObject.getInt("limit")
                        } catch (e: JSONException) {
                            0
                        }, try {
                            jsonObject.getInt("upgrade")
                        } catch (e: JSONException) {
                            0
                        }, username, object : LimitReachedResponseHandler() {
                            override fun onPurgeOldest() {
                                updateFavorite(vFaved, memberId, username, selectedPosition, trackViewLog, true)
                            }
                        })
                    }
                }
            })
        } else {
            VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.DELETE, url, null, false, true, object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)

                    //If view is being cleared/destroyed, do not update views
                    if (_binding == null) {
                        return
                    }

                    if (status == 1) {
                        tabsPagerAdapter?.let {
                            val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
                            val fragName = "f$fragmentPosition"
                            childFragmentManager.findFragmentByTag(fragName)?.let {
                                if (it is CitizensGridFrag) {
                                    it.updateVFaved(vFaved, selectedPosition)
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Same flow as updateFavorite for keys, under users/keys: POST with purgeOldest to add, DELETE
     * to remove, a limit alert with purge retry, and the grid updated through updateVKey on status
     * 1.
     */
    override fun updateKey(vKey: Boolean, memberId: Int, username: String, selectedPosition: Int, trackViewLog: Boolean, purgeOldest: Boolean) {
        if (trackViewLog) {
            updateViewLog(memberId)
        }

        val url = "users/keys/$memberId"

        VolleyCache.enableSkip(-1)

        val limitReachedRequest = JSONObject()
        // The body is built for both paths but sent only with the POST; the DELETE carries no
        // body.
        limitReachedRequest.put("purgeOldest", purgeOldest)

        if (vKey) {
            VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.POST, url, limitReachedRequest, false, true, object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)

                    if (_binding == null) {
                        return
                    }

                    if (status == 1) {
                        tabsPagerAdapter?.let {
                            val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
                            val fragName = "f$fragmentPosition"
                            childFragmentManager.findFragmentByTag(fragName)?.let {
                                if (it is CitizensGridFrag) {
                                    it.updateVKey(vKey, selectedPosition)
                                }
                            }
                        }
                    } else if (status == Globals.MAX_LIMIT_REACHED.FKB) {
                        Utilities.displayLimitReachedAlert(context, try {
                            jsonObject.getInt("type")
                        } catch (e: JSONException) {
                            Globals.LIMIT_REACHED_TYPE.KEYS
                        }, 1, try {
                            jsonObject.getInt("count")
                        } catch (e: JSONException) {
                            0
                        }, try {
                            jsonObject.getInt("limit")
                        } catch (e: JSONException) {
                            0
                        }, try {
                            jsonObject.getInt("upgrade")
                        } catch (e: JSONException) {
                            0
                        }, username, object : LimitReachedResponseHandler() {
                            override fun onPurgeOldest() {
                                updateKey(vKey, memberId, username, selectedPosition, trackViewLog, true)
                            }
                        })
                    }
                }
            })
        } else {
            VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.DELETE, url, null, false, true, object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)

                    //If view is being cleared/destroyed, do not update views
                    if (_binding == null) {
                        return
                    }

                    if (status == 1) {
                        tabsPagerAdapter?.let {
                            val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
                            val fragName = "f$fragmentPosition"
                            childFragmentManager.findFragmentByTag(fragName)?.let {
                                if (it is CitizensGridFrag) {
                                    it.updateVKey(vKey, selectedPosition)
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Records a view of another member in the local database with a timestamp in seconds, only
     * when signed in, not viewing oneself and auth.log is on.
     */
    fun updateViewLog(viewedMemberId: Int) {
        if (!anonymousViewing) {
            if (viewedMemberId != auth.memberId && auth.log) {
                val viewLog = BcDatabaseHelper(context, this)
                viewLog.updateViewLog(ViewLogModel(auth.memberId, System.currentTimeMillis() / 1000, viewedMemberId))
            }
        }
    }

    private fun checkForAppUpdate() {
        val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(context)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        // Prompts only when an update exists, is flexible-allowed and the installed version is at
        // least 7 days stale; a null staleness becomes -1, so it never prompts without that
        // figure.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.clientVersionStalenessDays() ?: -1 >= 7
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                Utilities.showAppUpdateAvailable(context, false)
            }
        }
    }

    /**
     * Receives the filter applied in the dialog, makes it the shared one and saves it under the
     * current tab's key, then reloads the list or, on nearby, first deals with location problems.
     */
    override fun updateFilter(citizensFilter: CitizensFilter) {
        this.citizensFilter = citizensFilter

        tabsPagerAdapter?.let {
            val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
            val fragName = "f$fragmentPosition"
            childFragmentManager.findFragmentByTag(fragName)?.let {
                if (it is CitizensGridFrag) {
                    try {
                        FilterHelper(context).storeFilter(context, "users-" + (it as CitizensGridFrag).fragName, citizensFilter)

                        // The first test already requires the nearby tab, so the branch runs when
                        // no provider was enabled or neither location permission is granted; the
                        // sub-branches match updateViewPager.
                        if (binding.viewPager.currentItem == 1 && (binding.viewPager.currentItem != 1 || !isGPSEnabled()
                                        || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                        && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                if (activity != null) {
                                    Utilities.displayPermissionAlert(requireActivity(), Utilities.getLocalizedString(context, R.string.and_location_perm_app_desc))
                                }

                                it.setBackgroundView(CitizensGridFrag.BackgroundViewType.NO_CITIZENS)
                                it.setUpNoCitizenFound(CitizensGridFrag.NoCitizensType.GRANT_LOCATION_PERM)
                            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                requestMultiplePermissions.launch(arrayOf(
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION))
                            } else {
                                if (!isGPSEnabled()) {
                                    Utilities.displayAlert(context, Utilities.getLocalizedString(context, R.string.and_gps_serv_purpose), false)

                                    it.setBackgroundView(CitizensGridFrag.BackgroundViewType.NO_CITIZENS)
                                    it.setUpNoCitizenFound(CitizensGridFrag.NoCitizensType.ENABLE_GPS)
                                }
                            }
                        } else {
                            // Any other tab, or nearby with location available, repopulates the
                            // list from offset 0.
                            it.populateCitizensList(0)
                        }
                    } catch (e: ClassCastException) {
                        //Ignore
                    }
                }
            }
        }
    }

    /**
     * Despite the name, only the viewers tab's badge is refreshed, using the same visits rule as
     * inflateRoot.
     */
    fun setTabTitles() {
        if (_binding != null) {
            val tabLayoutView = binding.tabLayout.getTabAt(3)?.customView as RelativeLayout?
            tabLayoutView?.let {
                val ivBadge = it.findViewById<View>(R.id.ivBadge) as ImageView

                if (auth.newVisits > 0 && auth.visitBadgeEnabled) {
                    ivBadge.visibility = View.VISIBLE
                } else {
                    ivBadge.visibility = View.GONE
                }
            }
        }
    }

    override fun updateTabs() {
        setTabTitles()
        iCitizensFragment.updateNavBadges()
    }

    /**
     * Animated show or hide with empty listeners; skipped when no view exists.
     */
    override fun updateFab(visible: Boolean) {
        if (_binding != null) {
            if (visible) {
                binding.fabFilters.show(object : FloatingActionButton.OnVisibilityChangedListener() {

                })
            } else {
                binding.fabFilters.hide(object : FloatingActionButton.OnVisibilityChangedListener() {

                })
            }
        }
    }

    override fun openUpgradeActivity() {
        if (activity is MainActivity) {
            val activityContext = activity as MainActivity
            activityContext.openUpgradeFragment()
        }
    }

    override fun invalidateMenu() {
        activity?.invalidateOptionsMenu()
    }

    /**
     * Builds a confirmation for the current grid: the keys tab gets the unlock texts and every
     * other grid the delete-viewers texts, and Yes calls the matching delete.
     */
    private fun displayDeleteConfirmation() {
        tabsPagerAdapter?.let {
            val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
            val fragName = "f$fragmentPosition"
            childFragmentManager.findFragmentByTag(fragName)?.let {
                if (it is CitizensGridFrag) {
                    val frag = it as CitizensGridFrag
                    val alertTitle = if (frag.fragName.contentEquals("keys")) Utilities.getLocalizedString(context, R.string.are_you_sure) else Utilities.getLocalizedString(context, R.string.delete_all_viewers)
                    val alertMessage = if (frag.fragName.contentEquals("keys")) Utilities.getLocalizedString(context, R.string.confirm_unlock) else Utilities.getLocalizedString(context, R.string.delete_all_viewers_conf)
                    val alertBtnConfirm = Utilities.getLocalizedString(context, R.string.and_yes)
                    val alertBtnCancel = Utilities.getLocalizedString(context, R.string.cancel)

                    val builder = MaterialAlertDialogBuilder(context, R.style.BcpiDialog)
                            .setTitle(alertTitle)
                            .setMessage(alertMessage)
                            .setPositiveButton(alertBtnConfirm) { dialog, which ->
                                if (frag.fragName.contentEquals("keys")) {
                                    deleteKeys()
                                } else {
                                    deleteViewers()
                                }
                            }
                            .setNegativeButton(alertBtnCancel) { dialog, which -> }

                    val alert = builder.create()
                    alert.show()
                }
            }
        }

    }

    /**
     * Sends DELETE to users/keys/0; on status 1, with a view still present, the current grid's
     * list is cleared and the menu refreshed.
     */
    private fun deleteKeys() {
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.DELETE, "users/keys/0", null, false, true, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)

                //If view is being cleared/destroyed, do not update views
                if (_binding == null) {
                    return
                }

                if (status == 1) {
                    tabsPagerAdapter?.let {
                        val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
                        val fragName = "f$fragmentPosition"
                        childFragmentManager.findFragmentByTag(fragName)?.let {
                            if (it is CitizensGridFrag) {
                                it.clearList()
                            }
                        }
                    }

                    activity?.invalidateOptionsMenu()
                }
            }
        })
    }

    /**
     * Same flow as deleteKeys for users/viewers/0.
     */
    private fun deleteViewers() {
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(context, VolleyRestClient.RequestMethod.DELETE, "users/viewers/0", null, false, true, object : VolleyResponseHandler() {
            override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                super.onResponse(status, jsonObject, jsonArray, params)

                //If view is being cleared/destroyed, do not update views
                if (_binding == null) {
                    return
                }

                if (status == 1) {
                    tabsPagerAdapter?.let {
                        val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
                        val fragName = "f$fragmentPosition"
                        childFragmentManager.findFragmentByTag(fragName)?.let {
                            if (it is CitizensGridFrag) {
                                it.clearList()
                            }
                        }
                    }

                    activity?.invalidateOptionsMenu()
                }
            }
        })
    }

    override fun getAppBarHeight(): Int {
        return iCitizensFragment.getAppBarHeight()
    }

    override fun getLastKnownLocation(): Location? {
        return lastLocation
    }

    /**
     * Grids set this after consuming lastLocation so getCitizenLocation stops returning it.
     */
    override fun markLastLocationUsed(locationUsed: Boolean) {
        usedLastLocation = locationUsed
    }

    override fun getLocationTimeout(): Boolean {
        return locationTimedOut
    }

    override fun resetLocationTimeout() {
        locationTimedOut = false
    }

    /**
     * True when either provider was enabled at the last check; both flags start true.
     */
    override fun isGPSEnabled(): Boolean {
        return gpsEnabled || networkEnabled
    }

    override fun useStaticBanner(): Boolean {
        return useStaticBanner
    }

    override fun isAnonymousViewing(): Boolean {
        return anonymousViewing
    }

    override fun isCitizensDisplayed(): Boolean {
        return citizensDisplayed
    }

    /**
     * isShown also requires the button's ancestors to be visible, not just its own visibility.
     */
    override fun fabIsShown(): Boolean {
        return binding.fabFilters.isShown
    }

    override fun getCitizensFilter(): CitizensFilter {
        return citizensFilter
    }

    override fun isBuzz() = false

    /**
     * Tab 0 is always a grid, so the global list is visible without login; tabs 1–9 become
     * LoginFragment while no JWT is stored, until onBackStackChanged installs a new adapter after
     * login.
     */
    inner class TabsPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> {
                    CitizensGridFrag.newInstance(position)
                }
                1, 2, 3, 4, 5, 6, 7, 8, 9 -> {
                    if (auth.jwt.isEmpty()) LoginFragment() else CitizensGridFrag.newInstance(position)
                }
                else -> {
                    CitizensGridFrag()
                }
            }
        }

        /**
         * Ten pages, one per icon.
         */
        override fun getItemCount(): Int = icons.size
    }

    /**
     * Name of the current grid, or empty when the page is not a grid.
     */
    fun getFragName(): String {
        var name = ""
        tabsPagerAdapter?.let {
            val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
            val fragName = "f$fragmentPosition"
            childFragmentManager.findFragmentByTag(fragName)?.let {
                if (it is CitizensGridFrag) {
                    name = it.fragName
                }
            }
        }

        return name
    }

    /**
     * Forwards to the current grid only when it is a CitizensGridFrag, like the methods that
     * follow.
     */
    fun updateStatsArray(statsArray: ArrayList<ProfileStatsModel>?) {
        tabsPagerAdapter?.let {
            val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
            val fragName = "f$fragmentPosition"
            childFragmentManager.findFragmentByTag(fragName)?.let {
                if (it is CitizensGridFrag) {
                    it.updateStatsArray(statsArray)
                }
            }
        }
    }

    fun updateCitizenList(updatedIndex: Int, updatedProfile: UpdateProfileModel) {
        tabsPagerAdapter?.let {
            val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
            val fragName = "f$fragmentPosition"
            childFragmentManager.findFragmentByTag(fragName)?.let {
                if (it is CitizensGridFrag) {
                    // The signed-in member id is passed along so the grid can match the updated
                    // profile.
                    it.updateCitizenList(auth.memberId, updatedIndex, updatedProfile)
                }
            }
        }
    }

    fun scrollTo(lastProfileIndex: Int) {
        tabsPagerAdapter?.let {
            val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
            val fragName = "f$fragmentPosition"
            childFragmentManager.findFragmentByTag(fragName)?.let {
                if (it is CitizensGridFrag) {
                    it.scrollTo(lastProfileIndex)
                }
            }
        }
    }

    fun scrollToTop() {
        tabsPagerAdapter?.let {
            val fragmentPosition = it.getItemId(binding.viewPager.currentItem)
            val fragName = "f$fragmentPosition"
            childFragmentManager.findFragmentByTag(fragName)?.let {
                if (it is CitizensGridFrag) {
                    it.scrollToTop(true)
                }
            }
        }
    }

    /**
     * Jumps to fixed indexes from the tab order: 3 viewers, 8 keys, 6 favorites, 9 blocks, with
     * the default smooth scroll.
     */
    fun displayViewers() { binding.viewPager.setCurrentItem(3) }

    fun displayKeys() {
        binding.viewPager.setCurrentItem(8)
    }

    fun displayFavs() { binding.viewPager.setCurrentItem(6) }

    fun displayBlocks() { binding.viewPager.setCurrentItem(9) }
}
