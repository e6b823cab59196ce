/*
 * Hosts the app's main screen: a bottom navigation bar, an adaptive banner slot (adLayout) and a
 * child container (mainNavContent) whose screens are stacked on the child back stack. Tapping a
 * tab pops back to that tab's existing back-stack entry or adds a new one. Tabs that need a
 * session send logged-out users to the host's login instead. Every child back-stack change runs
 * onBackStackChanged, which reads the top child and syncs the checked tab, toolbar, up button, nav
 * bar and banner visibility. Child callbacks are mostly forwarded to the host through
 * IMainNavigationFragment, while results coming back (closed profiles or media, push payloads,
 * typing events) go to whichever child is on top.
 */
package com.velsavo.BiggerCity.navigation

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.material.navigation.NavigationBarView
import com.velsavo.BiggerCity.AboutFragment
import com.velsavo.BiggerCity.ContactSupportFragment
import com.velsavo.BiggerCity.HelpFragment
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.billing.IUpgradeMembershipFragment
import com.velsavo.BiggerCity.buzz.BuzzFragContainer
import com.velsavo.BiggerCity.buzz.IBuzzFragContainer
import com.velsavo.BiggerCity.buzz.MediaItemModel
import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.citizens.CitizensFragment
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.citizens.ICitizensFragment
import com.velsavo.BiggerCity.coins.WalletFragment
import com.velsavo.BiggerCity.databinding.FragmentMainNavigationBinding
import com.velsavo.BiggerCity.dialogs.fragments.FeedbackDialogFragment
import com.velsavo.BiggerCity.dialogs.fragments.IFeedbackListener
import com.velsavo.BiggerCity.enotes.EnoteItem
import com.velsavo.BiggerCity.enotes.EnotesFrag
import com.velsavo.BiggerCity.enotes.EnotesFragContainer
import com.velsavo.BiggerCity.enotes.IEnotesFragContainer
import com.velsavo.BiggerCity.enotes.ISendLocationListener
import com.velsavo.BiggerCity.enotes.SendLocationFragment
import com.velsavo.BiggerCity.eventmodule.EventModuleFragContainer
import com.velsavo.BiggerCity.events.EventsFragContainer
import com.velsavo.BiggerCity.flirts.FlirtsFragContainer
import com.velsavo.BiggerCity.flirts.IFlirtsFragContainer
import com.velsavo.BiggerCity.icelink.CallHistoryFragment
import com.velsavo.BiggerCity.more.IMoreFragment
import com.velsavo.BiggerCity.more.MoreFragment
import com.velsavo.BiggerCity.polls.PollsFragment
import com.velsavo.BiggerCity.profiles.ProfileFragContainer
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.profiles.ReportFragment
import com.velsavo.BiggerCity.profiles.UpdateProfileFragContainer
import com.velsavo.BiggerCity.profiles.UpdateProfileModel
import com.velsavo.BiggerCity.reactions.ReactionsThumbModel
import com.velsavo.BiggerCity.search.SearchFragContainer
import com.velsavo.BiggerCity.settings.SettingsFragment
import com.velsavo.BiggerCity.termspolicies.TermsPoliciesFragContainer
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.Utilities

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

/**
 * Child screens call back through the implemented interfaces. The hosting activity must implement
 * IMainNavigationFragment, or onAttach throws.
 */
class MainNavigationFragment : BaseFragment(),
    ICitizensFragment,
    ISendLocationListener,
    IUpgradeMembershipFragment,
    IMoreFragment,
    IBuzzFragContainer,
    IEnotesFragContainer,
    IFlirtsFragContainer,
    IFeedbackListener {

    /**
     * Set in onAttach by casting the attaching context. It is lateinit, so any forwarding call
     * made before onAttach throws UninitializedPropertyAccessException.
     */
    private lateinit var iMainNavigationFragment: IMainNavigationFragment

    /**
     * Assigned in onAttach and returned by the getContext override. Reading it before onAttach
     * throws the lateinit access error.
     */
    private lateinit var ctx: Context

    /**
     * Payload handed to openEnotes when pushEnote is set. handlePush consumes it and
     * resetPushVariables clears it to null.
     */
    var pushJson: JSONObject? = null
    /**
     * Push flags are set from outside before openCitizens runs. handlePush acts on only the first
     * true one, in the order pushEnote, pushFlirts, pushEventGroupChat,
     * displayNotificationSettings.
     */
    var pushEnote: Boolean = false
    var pushFlirts: Boolean = false
    var pushEventGroupChat: Boolean = false
    /**
     * When it is the only push flag set, handlePush opens More and then, 100 ms later, the
     * settings screen with its notification section requested.
     */
    var displayNotificationSettings: Boolean = false
    /**
     * Set by onUserLogout when the app is not in the foreground. onResume then opens More and
     * clears it, so the deferred open happens once.
     */
    var displayMore: Boolean = false
    /**
     * Read in onResume: when true and the top child is CitizensFragment, the list refreshes, but
     * only if viewingProfileMemberId is 0. This class does not reset it.
     */
    var refreshCitizens: Boolean = false
    var viewingProfileMemberId: Int = 0
    var buzzFragment: BuzzFragContainer? = null
    var enotesFragment: EnotesFragContainer? = null
    var flirtsFragment: FlirtsFragContainer? = null
    var citizensFragment: CitizensFragment? = null
    /**
     * This class only sets it to true, when EventModuleFragContainer becomes the top child. From
     * then on, every back-stack change to another screen recolors the status bar and action bar.
     */
    var biggerVegasTheme: Boolean = false

    /**
     * Null until updateStaticBanner first decides to show a banner. Replaced on each such call and
     * destroyed in onDestroy and onUserLogout, so every use goes through a safe call.
     */
    private var adView: AdView? = null
    /**
     * Makes the global-layout listener call loadBanner only once per new AdView. It is reset
     * before each AdView is created and again on login.
     */
    private var initialLayoutComplete = false
    /**
     * Tab to restore when a logged-out user taps Buzz, Flirts or Messages. Only the Citizens
     * branch stores it, so it holds either 0 or the Citizens item id.
     */
    private var selectedNavItemId = 0
    /**
     * Created in onAttach. Supplies the jwt that gates tabs, the member level for banners and the
     * stored badge counts.
     */
    private lateinit var auth: Authentication
    /**
     * Read from R.bool.isTablet in onCreate, falling back to false when the resource is missing.
     * Tablets may show the banner in any orientation; phones only in portrait.
     */
    private var isTablet = false

    /**
     * Set in onCreateView and cleared in onDestroyView. Callbacks that can arrive without a view
     * check it for null before touching binding.
     */
    var _binding: FragmentMainNavigationBinding? = null

    // This property is only valid between onCreateView and onDestroyView.
    private val binding get() = _binding!!

    /**
     * Must run before any other member, since ctx, auth and iMainNavigationFragment are all first
     * assigned here. A failed cast is rethrown with a message naming the required interface.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        auth = Authentication(ctx)
        try {
            iMainNavigationFragment = context as IMainNavigationFragment
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement IMainNavigationFragment!")
        }

    }

    /**
     * Returns the context stored in onAttach instead of asking the host, so callers get a non-null
     * Context. It is valid only after onAttach.
     */
    override fun getContext(): Context {
        return ctx
    }

    // Instantiate the container Fragment
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Commits CitizensFragment as the default tab before any view exists. Because openCitizens
        // ends with handlePush, it also acts on push flags set before this fragment was created.
        openCitizens()
        // A missing isTablet resource is treated as a phone.
        isTablet = try {
            context.resources.getBoolean(R.bool.isTablet)
        } catch (e: Resources.NotFoundException) {
            false
        }

        // Every push or pop on the child stack, including those from tab taps, runs
        // onBackStackChanged. That method is the one place where the shared chrome is brought in
        // line with the top child.
        childFragmentManager.addOnBackStackChangedListener { onBackStackChanged() }
    }

    /**
     * Invalidates the options menu so onCreateOptionsMenu dispatches to the new top child, then
     * resets the layout background. It classifies the top child into three flags and lets that
     * child run its own onBackStackChanged. Finally it applies the theme color, custom-header
     * removal and nav/banner visibility from those flags.
     */
    fun onBackStackChanged() {

        getActivity()?.invalidateOptionsMenu()
        (activity as? MainActivity)?.binding?.layoutMain?.setBackgroundColor(ContextCompat.getColor(ctx, R.color.appBarTint))
        val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)
        // MoreFragment is left out because it sets its own toolbar (updateToolbar(true) in
        // onResume and displayTransparentToolbar on login).
        if (fragment !is MoreFragment) updateToolbar(R.drawable.bg_navbar)

        // showUpgradeBtn is true only for EventModuleFragContainer and blocks the theme recolor.
        // updateToolbarColor removes the custom header. showAds decides whether the nav bar and
        // banner are shown.
        var showUpgradeBtn = false
        var updateToolbarColor = false
        var showAds = false

        // The four tab roots Citizens, More, Flirts and Buzz check their tab, keep ads and reset
        // the header. Enotes checks its tab and keeps ads but leaves the custom header. Detail
        // screens hide the nav bar and reset the header. EventModule hides the nav bar, keeps the
        // header and sets the theme flag. Unknown children hide the nav bar and reset the header.
        when (fragment) {
            is CitizensFragment -> {
                fragment.onBackStackChanged()
                // The banner is rebuilt through updateStaticBanner only when adLayout is not
                // already visible. This avoids creating a fresh AdView on every return to
                // Citizens.
                if (binding.adLayout.visibility != View.VISIBLE) updateStaticBanner(false)
                binding.bottomNavigationView.menu.findItem(R.id.menuCitizens).isChecked = true
                updateToolbarColor = true
                showAds = true
            }

            is MoreFragment -> {
                fragment.onBackStackChanged()
                binding.bottomNavigationView.menu.findItem(R.id.menuMore).isChecked = true
                updateToolbarColor = true
                showAds = true
            }

            is SearchFragContainer -> {
                fragment.onBackStackChanged()
                updateToolbarColor = true
            }

            is EnotesFragContainer -> {
                fragment.onBackStackChanged()
                binding.bottomNavigationView.menu.findItem(R.id.menuMessages).isChecked = true
                showAds = true
            }

            is FlirtsFragContainer -> {
                fragment.onBackStackChanged()
                binding.bottomNavigationView.menu.findItem(R.id.menuFlirts).isChecked = true
                updateToolbarColor = true
                showAds = true
            }

            is UpdateProfileFragContainer -> {
                fragment.onBackStackChanged()
                updateToolbarColor = true
            }

            is BuzzFragContainer -> {
                fragment.onBackStackChanged()
                binding.bottomNavigationView.menu.findItem(R.id.menuBuzz).isChecked = true
                updateToolbarColor = true
                showAds = true
            }

            is EventsFragContainer -> {
                fragment.onBackStackChanged()
                updateToolbarColor = true
            }

            is CallHistoryFragment -> {
                fragment.onBackStackChanged()
                updateToolbarColor = true
            }

            is SettingsFragment -> {
                fragment.onBackStackChanged()
                updateToolbarColor = true
            }

            is HelpFragment -> {
                fragment.onBackStackChanged()
                updateToolbarColor = true
            }

            is ContactSupportFragment -> {
                fragment.onBackStackChanged()
                updateToolbarColor = true
            }

            is TermsPoliciesFragContainer -> {
                fragment.onBackStackChanged()
                updateToolbarColor = true
            }

            is AboutFragment -> {
                fragment.onBackStackChanged()
                updateToolbarColor = true
            }

            is EventModuleFragContainer -> {
                // Set before the child's own handler runs, and it stays set afterwards.
                biggerVegasTheme = true
                fragment.onBackStackChanged()
                showUpgradeBtn = true
            }

            is WalletFragment -> {
                fragment.onBackStackChanged()
                updateToolbarColor = true
            }

            else -> {
                updateToolbarColor = true
            }
        }

        // Only recolors after event-module theming has been applied and the event module is no
        // longer on top, for example on returning from it to Citizens.
        if (biggerVegasTheme && !showUpgradeBtn && activity is MainActivity) {
            (activity as MainActivity).setStatusBarColor(R.color.statusBarTint)
            // Context.getColor needs API 23. Older devices use the deprecated Resources.getColor
            // without a theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                (activity as MainActivity).supportActionBar?.setBackgroundDrawable(ColorDrawable(ctx.getColor(R.color.appBarTint)))
            } else {
                (activity as MainActivity).supportActionBar?.setBackgroundDrawable(ColorDrawable(ctx.resources.getColor(R.color.appBarTint)))
            }
        }

        if (fragment !is SendLocationFragment && fragment is ProfileFragContainer) fragment.isBackButtonPresent

        if (updateToolbarColor) removeCustomHeader()

        // Both branches run only when the nav bar's visibility actually changes, so moving between
        // two tab roots does not toggle the up button or resume the ad again. Example: Citizens to
        // Profile gives showAds false with the nav bar visible, so the nav bar hides, up is
        // enabled, the ad pauses and adLayout goes GONE. Popping back reverses all four.
        if (showAds && binding.bottomNavigationView.visibility != View.VISIBLE) {
            binding.bottomNavigationView.visibility = View.VISIBLE
            if (activity is MainActivity) {
                (activity as MainActivity).supportActionBar?.setDisplayHomeAsUpEnabled(false)
                (activity as MainActivity).supportActionBar?.setHomeButtonEnabled(false)
            }
            binding.adLayout.visibility = View.VISIBLE
            adView?.resume()
        } else if (!showAds && binding.bottomNavigationView.visibility != View.GONE) {
            binding.bottomNavigationView.visibility = View.GONE
            if (activity is MainActivity) {
                (activity as MainActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
                (activity as MainActivity).supportActionBar?.setHomeButtonEnabled(true)
            }
            adView?.pause()
            binding.adLayout.visibility = View.GONE
        }
    }

    /**
     * True when More is the top child. setTitle uses it to blank the action-bar title.
     */
    fun isMoreFragPresent(): Boolean {
        return childFragmentManager.findFragmentById(R.id.mainNavContent) is MoreFragment
    }

    fun isEnoteFragPresent(): Boolean {
        return childFragmentManager.findFragmentById(R.id.mainNavContent) is EnotesFragContainer
    }

    /**
     * Routes the results of a closed profile to whichever child is now on top. Children not listed
     * in the when ignore them. An updatedIndex or lastProfileIndex below 0 means there is no row
     * to update or scroll to.
     */
    fun onCloseProfile(
        updateFavs: Boolean,
        updateUnlocks: Boolean,
        updateBlocks: Boolean,
        vKeysReturn: Boolean,
        grantedUnlock: Boolean,
        unlockEnoteId: Int,
        profilePhotoUpdated: Boolean,
        lastProfileIndex: Int,
        updatedUserProfile: UpdateProfileModel?,
        updatedIndex: Int,
        citizensStatsArray: ArrayList<ProfileStatsModel>
    ) {
        when (val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)) {
            is CitizensFragment -> {
                // Becomes true once any branch fully refreshes the visible list. The later stats
                // sync and scroll are then skipped, because the refresh already reloaded the rows.
                var fragHandledClick = false

                // If the visible tab is the favorites list it refreshes now. Otherwise it is only
                // flagged, so the favorites list refreshes when shown. The keys and blocks checks
                // below follow the same pattern. Example: updateFavs while on "nearby" sets
                // fragment.updateFavs and leaves fragHandledClick false.
                if (updateFavs) {
                    if (fragment.getFragName().contentEquals("favorites")) {
                        fragment.refreshScreen()
                        fragHandledClick = true
                    } else {
                        fragment.updateFavs = true
                    }
                }
                if (updateUnlocks) {
                    if (fragment.getFragName().contentEquals("keys")) {
                        fragment.refreshScreen()
                        fragHandledClick = true
                    } else {
                        fragment.updateUnlocks = true
                    }
                }

                if (updateBlocks) {
                    if (fragment.getFragName().contentEquals("blocks")) {
                        fragment.refreshScreen()
                        fragHandledClick = true
                    } else {
                        fragment.updateBlocks = true
                    }
                }

                // A changed own photo matters only to the global and nearby lists, which are
                // reloaded.
                if (profilePhotoUpdated && (fragment.getFragName().contentEquals("global") || fragment.getFragName().contentEquals(
                        "nearby"
                    ))
                ) {
                    fragment.refreshScreen()
                    fragHandledClick = true
                }

                // A returned edited profile with a valid index replaces just that row. This takes
                // priority over the stats sync even when a refresh already ran.
                if (updatedUserProfile != null && updatedIndex >= 0) {
                    fragment.updateCitizenList(updatedIndex, updatedUserProfile)
                } else {
                    if (!fragHandledClick) {
                        fragment.updateStatsArray(citizensStatsArray)
                        // Restores the scroll position to the profile that was opened, when its
                        // index is known.
                        if (lastProfileIndex >= 0) fragment.scrollTo(lastProfileIndex)
                    }
                }
            }

            is EnotesFragContainer -> {
                // The messages container only receives vKeysReturn; the other results are not used
                // there.
                fragment.setVKey(vKeysReturn)
            }

            is EventsFragContainer -> {
                fragment.onCloseProfile(lastProfileIndex, citizensStatsArray)
            }

            is EventModuleFragContainer -> {
                if (updatedUserProfile != null && updatedIndex >= 0) {
                    fragment.updateCitizenList(updatedIndex, updatedUserProfile)
                } else {
                    fragment.updateStatsArray(citizensStatsArray)
                    if (lastProfileIndex >= 0) fragment.scrollTo(lastProfileIndex)
                }
            }

            is SearchFragContainer -> {
                // Any list change reloads search favorites. The scroll uses updatedIndex, not
                // lastProfileIndex.
                if (updateFavs || updateBlocks || updateUnlocks) {
                    fragment.refreshFavs()
                }
                if (updatedIndex >= 0) fragment.scrollTo(updatedIndex)
            }
        }
    }

    /**
     * Builds the view, then wires tab reselect and select listeners, sets the initial badges and
     * fixes the home-button state for the current login.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        _binding = FragmentMainNavigationBinding.inflate(inflater, container, false)
        val view = binding.root

        // The activity's window insets may still be null here. onResume retries while the nav
        // bar's bottom padding is 0.
        updateBottomPadding()

        // Modes of 2 or more label every tab. Lower modes label only the selected tab.
        if (Utilities.navigationBarMode(ctx) >= 2) {
            binding.bottomNavigationView.labelVisibilityMode =
                NavigationBarView.LABEL_VISIBILITY_LABELED
        } else {
            binding.bottomNavigationView.labelVisibilityMode =
                NavigationBarView.LABEL_VISIBILITY_SELECTED
        }

        // Tapping the current tab again scrolls its screen to the top, but only when the top child
        // is that tab's root rather than a screen pushed above it.
        binding.bottomNavigationView.setOnItemReselectedListener { item ->
            val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)
            when (item.itemId) {
                R.id.menuBuzz -> {
                    if (fragment is BuzzFragContainer) {
                        fragment.scrollToTop()
                    }
                }

                R.id.menuCitizens -> {
                    if (fragment is CitizensFragment) {
                        fragment.scrollToTop()
                    }
                }

                R.id.menuFlirts -> {
                    if (fragment is FlirtsFragContainer) {
                        fragment.scrollToTop()
                    }
                }

                R.id.menuMessages -> {
                    if (fragment is EnotesFragContainer) {
                        fragment.scrollToTop()
                    }
                }

                R.id.menuMore -> {
                    if (fragment is MoreFragment) {
                        fragment.scrollToTop()
                    }
                }
            }
        }

        // Returning false rejects the selection so the highlight does not move. Messages, Buzz and
        // Flirts need a non-empty jwt; Citizens and More open without one.
        binding.bottomNavigationView.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.menuBuzz -> {
                    // An empty jwt counts as logged out. The previous tab is re-selected, the
                    // host's login opens with argument 0, and the tap is rejected.
                    if (auth.jwt.isEmpty()) {
                        binding.bottomNavigationView.selectedItemId = selectedNavItemId
                        iMainNavigationFragment.openLogin(0)
                        return@setOnItemSelectedListener false
                    } else {
                        openBuzz()
                    }
                }

                R.id.menuCitizens -> {
                    openCitizens()
                    selectedNavItemId = item.itemId
                }

                R.id.menuFlirts -> {
                    if (auth.jwt.isEmpty()) {
                        binding.bottomNavigationView.selectedItemId = selectedNavItemId
                        iMainNavigationFragment.openLogin(0)
                        return@setOnItemSelectedListener false
                    } else {
                        openFlirts()
                    }
                }

                R.id.menuMessages -> {
                    if (auth.jwt.isEmpty()) {
                        binding.bottomNavigationView.selectedItemId = selectedNavItemId
                        iMainNavigationFragment.openLogin(0)
                        return@setOnItemSelectedListener false
                    } else {
                        openEnotes()
                    }
                }

                R.id.menuMore -> {
                    // updateViews is false, so tapping More while it is already on top does not
                    // refresh it.
                    openMore(false)
                }
            }

            // After an accepted selection, the event home button in the activity toolbar is
            // refreshed for logged-in members with an event module and the marketing module shown.
            if (activity is MainActivity) {
                if (auth.memberId > 0 && auth.jwt.isNotEmpty() && auth.eventModule > 0 && auth.displayMarketingModule()) {
                    (activity as MainActivity).updateEventHomeButton()
                }
            }

            return@setOnItemSelectedListener true
        }
        // Cleared on every view creation, before badges and toolbar are set up.
        auth.biggerVegasRegistrantCheck = false

        updateNavBadges()

        updateBottomMargin(true)

        // Sets the starting home-button state: the event home button under the same four
        // conditions as the select listener, otherwise the home and up affordances are turned off.
        if (activity is MainActivity) {
            if (auth.memberId > 0 && auth.jwt.isNotEmpty() && auth.eventModule > 0 && auth.displayMarketingModule()) {
                // Show home button in main toolbar
                (activity as MainActivity).updateEventHomeButton()
            } else {
                (activity as MainActivity).supportActionBar?.setDisplayHomeAsUpEnabled(false)
                (activity as MainActivity).supportActionBar?.setHomeButtonEnabled(false)
                (activity as MainActivity).supportActionBar?.setDisplayShowHomeEnabled(false)
            }
        }
        return view
    }

    /**
     * Shows the activity toolbar with the given background. It does nothing when hosted by another
     * activity.
     */
    fun updateToolbar(backgroundResourceId: Int) {

        if (activity is MainActivity) {
            (activity as MainActivity).updateToolbarVisibility(View.VISIBLE, backgroundResourceId)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Views are gone after this. updateNavBadges, updateStaticBanner, onConfigurationChanged
        // and the ad listener all check _binding first.
        _binding = null
    }

    /**
     * The AdView reference lives on the fragment rather than the view, so it is destroyed when the
     * fragment is destroyed. Logout and banner rebuilds destroy it earlier.
     */
    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    /**
     * Re-evaluates only adLayout visibility and does not reload the ad. The banner shows when the
     * user is entitled, the member level is 1 to 19, the device is a tablet or in portrait, and
     * the nav bar is visible. Example: a phone with level 5 rotated to landscape hides it;
     * rotating back to portrait shows it again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (_binding == null) return

        val userEntitledToAds = Utilities.getUseStaticBanner(auth)
        val memberLevel = auth.memberLevel

        if (userEntitledToAds && memberLevel != 0 && memberLevel < 20 && (isTablet || ctx.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) && binding.bottomNavigationView.visibility == View.VISIBLE) {
            binding.adLayout.visibility = View.VISIBLE
        } else {
            binding.adLayout.visibility = View.GONE
        }
    }

    /**
     * System back pops exactly one child entry. Child handlers are reached through onBackPressed
     * instead.
     */
    override fun handleBackPressed() {
        childFragmentManager.popBackStack()
    }

    /**
     * Builds the menu only while the host reports this fragment visible. The top child supplies
     * the items; the wallet shows an empty menu and any other child gets the default.
     */
    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        if (iMainNavigationFragment.isMainNavFragVisible()) {
            val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)
            if (fragment is CitizensFragment) {
                fragment.onCreateOptionsMenu(menu, menuInflater)
            } else if (fragment is SearchFragContainer) {
                fragment.onCreateOptionsMenu(menu, menuInflater)
            } else if (fragment is EnotesFragContainer) {
                fragment.onCreateOptionsMenu(menu, menuInflater)
            } else if (fragment is ProfileFragContainer) {
                fragment.onCreateOptionsMenu(menu, menuInflater)
            } else if (fragment is ReportFragment) {
                fragment.onCreateOptionsMenu(menu, menuInflater)
            } else if (fragment is FlirtsFragContainer) {
                fragment.onCreateOptionsMenu(menu, menuInflater)
            } else if (fragment is UpdateProfileFragContainer) {
                fragment.onCreateOptionsMenu(menu, menuInflater)
            } else if (fragment is BuzzFragContainer) {
                fragment.onCreateOptionsMenu(menu, menuInflater)
            } else if (fragment is SettingsFragment) {
                fragment.onCreateOptionsMenu(menu, menuInflater)
            } else if (fragment is HelpFragment) {
                fragment.onCreateOptionsMenu(menu, menuInflater)
            } else if (fragment is ContactSupportFragment) {
                fragment.onCreateOptionsMenu(menu, menuInflater)
            } else if (fragment is TermsPoliciesFragContainer) {
                fragment.onCreateOptionsMenu(menu, menuInflater)
            } else if (fragment is EventModuleFragContainer) {
                fragment.onCreateOptionsMenu(menu, menuInflater)
            } else if (fragment is PollsFragment) {
                fragment.onCreateOptionsMenu(menu, menuInflater)
            }  else if (fragment is WalletFragment) {
                menu.clear()
            } else {
                super.onCreateOptionsMenu(menu, menuInflater)
            }
        }
    }

    /**
     * Lets the top child adjust items before display. Search, events, polls, wallet and the event
     * module fall to the default.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)
        if (fragment is CitizensFragment) {
            fragment.onPrepareOptionsMenu(menu)
        } else if (fragment is EnotesFragContainer) {
            fragment.onPrepareOptionsMenu(menu)
        } else if (fragment is ProfileFragContainer) {
            fragment.onPrepareOptionsMenu(menu)
        } else if (fragment is ReportFragment) {
            fragment.onPrepareOptionsMenu(menu)
        } else if (fragment is FlirtsFragContainer) {
            fragment.onPrepareOptionsMenu(menu)
        } else if (fragment is BuzzFragContainer) {
            fragment.onPrepareOptionsMenu(menu)
        } else if (fragment is HelpFragment) {
            fragment.onPrepareOptionsMenu(menu)
        } else if (fragment is ContactSupportFragment) {
            fragment.onPrepareOptionsMenu(menu)
        } else if (fragment is TermsPoliciesFragContainer) {
            fragment.onPrepareOptionsMenu(menu)
        } else if (fragment is UpdateProfileFragContainer) {
            fragment.onPrepareOptionsMenu(menu)
        } else if (fragment is SettingsFragment) {
            fragment.onPrepareOptionsMenu(menu)
        } else {
            super.onPrepareOptionsMenu(menu)
        }
    }

    /**
     * The home/up button is consumed by the events screen while its location picker shows, always
     * by SendLocationFragment, and by the profile editor when handleHomeClick returns true. Any
     * other child goes through onBackPressed(true). Other items go to the top child, whose return
     * value is ignored in favor of super's.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            when (val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)) {
                is EventsFragContainer -> {
                    if (fragment.isSelectLocationVisible()) return true
                }

                is SendLocationFragment -> return true

                is UpdateProfileFragContainer -> {
                    if (fragment.handleHomeClick()) return true
                }

                else -> onBackPressed(true)
            }
        } else {
            val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)
            if (fragment is CitizensFragment) fragment.onOptionsItemSelected(item)
            else if (fragment is SearchFragContainer) fragment.onOptionsItemSelected(item)
            else if (fragment is EnotesFragContainer) fragment.onOptionsItemSelected(item)
            else if (fragment is ProfileFragContainer) fragment.onOptionsItemSelected(item)
            else if (fragment is ReportFragment) fragment.onOptionsItemSelected(item)
            else if (fragment is FlirtsFragContainer) fragment.onOptionsItemSelected(item)
            else if (fragment is UpdateProfileFragContainer) fragment.onOptionsItemSelected(item)
            else if (fragment is BuzzFragContainer) fragment.onOptionsItemSelected(item)
            else if (fragment is SettingsFragment) fragment.onOptionsItemSelected(item)
            else if (fragment is HelpFragment) fragment.onOptionsItemSelected(item)
            else if (fragment is ContactSupportFragment) fragment.onOptionsItemSelected(item)
            else if (fragment is TermsPoliciesFragContainer) fragment.onOptionsItemSelected(item)
            else if (fragment is EventModuleFragContainer) fragment.onOptionsItemSelected(item)
            else if (fragment is PollsFragment) fragment.onOptionsItemSelected(item)
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Hides the soft keyboard for the activity's focused view. When nothing has focus, the token
     * passed is null.
     */
    private fun hideKeyboard() {
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val currentFocusedView = activity?.currentFocus
        inputManager.hideSoftInputFromWindow(
            currentFocusedView?.windowToken,
            0
        )
    }

    /**
     * Turns off the custom action-bar view so the plain title shows again.
     */
    private fun removeCustomHeader() {
        if (activity is MainActivity) {
            (activity as MainActivity).supportActionBar?.setDisplayShowCustomEnabled(false)
        }
    }

    /**
     * Pads the nav bar by the left, right and bottom insets so its items clear the system bars.
     * Top padding stays 0.
     */
    private fun updateBottomPadding() {
        if (activity is MainActivity && (activity as MainActivity).windowInsets != null && _binding != null) {
            binding.bottomNavigationView?.setPadding(
                (activity as MainActivity).windowInsets!!.left,
                0,
                (activity as MainActivity).windowInsets!!.right,
                (activity as MainActivity).windowInsets!!.bottom
            )
        }
    }

    fun updateBottomMargin(useBottomMargin: Boolean) {
    }

    /**
     * On a refresh request, only More on top and visible recomputes its cover photo height.
     */
    fun onRefreshScreen() {
        val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)
        if ((activity is MainActivity) && (activity as MainActivity).isMainNavFragVisible()) {
            if (fragment is MoreFragment) fragment.updateCoverPhotoHeight()
        }
    }

    /**
     * Resumes the ad, retries the inset padding, restores the toolbar for the visible screen, then
     * runs the resume-time refresh or deferred open.
     */
    override fun onResume() {
        adView?.resume()
        super.onResume()
        if (_binding != null && binding.bottomNavigationView != null && binding.bottomNavigationView.paddingBottom == 0) {
            updateBottomPadding()
        }

        val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)

        var displayMainNavContent = false
        if (activity is MainActivity && (activity as MainActivity).isMainNavFragVisible()) {
            displayMainNavContent = true
            if (fragment is MoreFragment) {
                fragment.updateToolbar(true)
            } else {
                (activity as MainActivity).updateToolbarVisibility(
                    View.VISIBLE,
                    R.drawable.bg_navbar
                )
            }
        }

        if (auth.playBadgeSound) {
            auth.playBadgeSound = false
        }

        // A deferred More from logout wins. Otherwise refreshes apply only while this fragment is
        // visible, and only to the top child's own pending flag. An empty container gets Citizens.
        if (displayMore) {
            openMore(true)
        } else if (displayMainNavContent) {
            if (refreshCitizens && fragment is CitizensFragment) {
                if (viewingProfileMemberId == 0) fragment.refreshScreen()
            } else if ((Globals.REFRESH_ENOTE_LIST || Globals.REFRESH_ENOTE_THREAD) && fragment is EnotesFragContainer) {
                // Globals.REFRESH_ENOTE_LIST or REFRESH_ENOTE_THREAD refresh the messages
                // container. Clearing those flags is left to that container.
                fragment.refreshScreen()
            } else if (fragment is FlirtsFragContainer && (Globals.REFRESH_FLIRTS)) {
                fragment.refreshScreen()
            } else if (fragment == null) {
                // First load: put the Citizens fragment into the container
                openCitizens()
            }
        }

        // Cleared even when it was false, so a deferred More opens at most once.
        displayMore = false
    }

    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    /**
     * Asks the top child to handle back itself. Only the event module receives homeClicked.
     * Children without a handler are popped off the child stack.
     */
    fun onBackPressed(homeClicked: Boolean) {
        val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)

        if (fragment is CitizensFragment) {
            fragment.onBackPressed()
        } else if (fragment is SearchFragContainer) {
            fragment.onBackPressed()
        } else if (fragment is EnotesFragContainer) {
            fragment.onBackPressed()
        } else if (fragment is ProfileFragContainer) {
            fragment.onBackPressed()
        } else if (fragment is UpdateProfileFragContainer) {
            fragment.onBackPressed()
        } else if (fragment is EventsFragContainer) {
            fragment.onBackPressed()
        } else if (fragment is BuzzFragContainer) {
            fragment.onBackPressed()
        } else if (fragment is SettingsFragment) {
            fragment.onBackPressed()
        } else if (fragment is EventModuleFragContainer) {
            fragment.onBackPressed(homeClicked)
        }else {
            childFragmentManager.popBackStack()
        }
    }

    /**
     * Force-hides the banner, which sets adLayout to GONE, then lets the top child reload for the
     * new membership.
     */
    fun handleMembershipUpgrade() {
        updateStaticBanner(true)
        val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)
        if (fragment is CitizensFragment) {
            fragment.refreshScreen()
        } else if (fragment is BuzzFragContainer) {
            fragment.upgradeMembershipSuccess()
        } else if (fragment is FlirtsFragContainer) {
            fragment.refreshScreen()
        } else if (fragment is UpdateProfileFragContainer) {
            fragment.upgradeMembershipSuccess()
        }
    }

    /**
     * Pops the top child synchronously, so handleMembershipUpgrade sees the screen that was
     * beneath it.
     */
    override fun upgradeMembershipSuccess() {
        childFragmentManager.popBackStackImmediate()
        handleMembershipUpgrade()
    }

    /**
     * Plays the refresh sound only when effects is 1 or 3 and the ringer is in normal mode, at 20
     * percent volume. The player is released when playback completes. MediaPlayer.create returns
     * null when it cannot create a player, so the resulting NullPointerException is caught and no
     * sound plays.
     */
    override fun playRefreshSound() {
        try {
            val auth = Authentication(ctx)
            val enableSound = auth.effects
            if (enableSound == 1 || enableSound == 3) {
                val vibrator = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if (vibrator.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                    val mp = MediaPlayer.create(ctx, R.raw.refresh)
                    mp.setVolume(0.2f, 0.2f)
                    mp.setOnCompletionListener { player: MediaPlayer -> stop(player) }
                    mp.start()
                }
            }
        } catch (e: NullPointerException) {
        }
    }

    private fun stop(player: MediaPlayer) {
        player.release()
    }

    /**
     * Hides each tab badge, then passes setBadge either the stored count or 0 when that badge type
     * is turned off. The Citizens tab titles are then refreshed so their counts match. Without a
     * view it returns at once.
     */
    override fun updateNavBadges() {
        if (_binding == null) return
        val badge1 = binding.bottomNavigationView.getOrCreateBadge(R.id.menuCitizens)
        badge1.isVisible = false
        if (auth.visitBadgeEnabled) {
            binding.bottomNavigationView.setBadge(R.id.menuCitizens, auth.newVisits)
        } else {
            binding.bottomNavigationView.setBadge(R.id.menuCitizens, 0)
        }

        val badge2 = binding.bottomNavigationView.getOrCreateBadge(R.id.menuBuzz)
        badge2.isVisible = false
        if (auth.notificationBadgeEnabled) {
            binding.bottomNavigationView.setBadge(R.id.menuBuzz, auth.newNotifications)
        } else {
            binding.bottomNavigationView.setBadge(R.id.menuBuzz, 0)
        }

        val badge3 = binding.bottomNavigationView.getOrCreateBadge(R.id.menuMessages)
        badge3.isVisible = false
        if (auth.enoteNotificationEnabled) {
            binding.bottomNavigationView.setBadge(R.id.menuMessages, auth.newEnotes)
        } else {
            binding.bottomNavigationView.setBadge(R.id.menuMessages, 0)
        }

        val badge4 = binding.bottomNavigationView.getOrCreateBadge(R.id.menuFlirts)
        badge4.isVisible = false
        if (auth.flirtNotificationEnabled) {
            binding.bottomNavigationView.setBadge(R.id.menuFlirts, auth.newFlirts)
        } else {
            binding.bottomNavigationView.setBadge(R.id.menuFlirts, 0)
        }

        val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)
        if (fragment is CitizensFragment) fragment.setTabTitles()
    }

    /**
     * The action-bar title is blanked while More is on top. Any non-empty title also removes the
     * custom header so it can be seen.
     */
    override fun setTitle(title: String) {
        if (ctx is MainActivity) {
            if (isMoreFragPresent()) {
                (ctx as MainActivity).supportActionBar?.setTitle(null)
            } else {
                (ctx as MainActivity).supportActionBar?.setTitle(title)
            }
            if (title.isNotEmpty()) removeCustomHeader()
        }
    }

    override fun openUpgradeFragment() {
        if (activity is MainActivity) (activity as MainActivity).openUpgradeFragment()
    }

    override fun openLogin() {
        iMainNavigationFragment.openLogin(0)
    }

    /**
     * Shows a banner only when not forced hidden, static banners are enabled, the member level is
     * 1 to 19, and the device is a tablet or in portrait. Example: level 20 hides it, and so does
     * level 10 on a phone in landscape. When shown, a fresh AdView is placed in adLayout and its
     * ad loads after the next layout pass.
     */
    override fun updateStaticBanner(forceHide: Boolean) {
        if (_binding == null) return
        var displayBanner = true
        val useStaticBanner = Utilities.getUseStaticBanner(auth)
        val memberLevel = auth.memberLevel

        if (forceHide || !useStaticBanner || memberLevel == 0 || memberLevel >= 20) displayBanner =
            false
        if (!isTablet && ctx.resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) displayBanner =
            false
        if (displayBanner) {
            binding.adLayout.visibility = View.VISIBLE
            // Initializes the Mobile Ads SDK with an empty completion callback. This runs on every
            // call that decides to show a banner.
            MobileAds.initialize(context) {}

            // The request configuration marks the listed device ids as test devices, so those
            // devices receive test ads.
            val testDeviceIds =
                listOf(
                    "ABCDEF012345"
                )
            MobileAds.setRequestConfiguration(
                RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
            )
            // Each call that decides to show the banner destroys the current AdView and puts a
            // new one in adLayout. onUserLogout destroys the current one and removes all children.
            adView?.destroy()
            binding.adLayout.removeAllViews()
            // Reset so the listener below loads an ad into the new AdView.
            initialLayoutComplete = false
            adView = AdView(ctx)
            binding.adLayout.addView(adView)

            // Waits for a layout pass so getAdSize can read adLayout's real width. The listener
            // then removes itself, and the safe calls cover a view destroyed in the meantime.
            binding.adLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (!initialLayoutComplete) {
                        initialLayoutComplete = true
                        loadBanner()
                    }
                    _binding?.adLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            })
        } else {
            binding.adLayout.visibility = View.GONE
        }
    }

    /**
     * Each AdView gets the unit id and adaptive size only if not yet set, then loads one request.
     * Success shows adLayout while the fragment is added; failure hides it.
     */
    private fun loadBanner() {
        if (adView?.adUnitId == null) adView?.adUnitId = AD_UNIT_ID
        if (adView?.adSize == null) adView?.adSize = getAdSize()
        val adRequestBuilder = AdRequest.Builder()
        val adRequest = adRequestBuilder.build()
        adView?.loadAd(adRequest)
        adView?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                if (isAdded) binding.adLayout.visibility = View.VISIBLE
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                _binding?.adLayout?.visibility = View.GONE
            }
        }
    }

    /**
     * Converts the ad slot width from pixels to dp for an anchored adaptive banner in the current
     * orientation. Example: a 1080 px slot at density 2.75 gives 392 dp. An unlaid slot (width 0)
     * uses the full screen width instead. Without MainActivity or a view it returns AdSize(0, 0).
     */
    private fun getAdSize(): AdSize {
        if (context is MainActivity && _binding != null) {
            // Screen metrics, used when the ad layout has no width yet.
            val outMetrics = DisplayMetrics()
            // API 30 and up read real metrics from the activity's display; older versions use the
            // deprecated default display.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                requireActivity().display?.getRealMetrics(outMetrics)
            } else {
                @Suppress("DEPRECATION")
                requireActivity().windowManager.defaultDisplay.getMetrics(outMetrics)
            }

            val density = context.resources.displayMetrics.density
            var adWidthPixels = binding.adLayout.width.toFloat()

            // If the ad hasn't been laid out, default to the full screen width.
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
        } else {
            return AdSize(0, 0)
        }
    }

    /**
     * Hides the keyboard for this fragment's window, then closes any filter dialog owned by the
     * Citizens, Buzz or events screen on top.
     */
    fun dismissFilterDialog() {
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(view?.windowToken, 0)
        val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)
        if (fragment is CitizensFragment) {
            fragment.filterDialog?.dismiss()
        } else if (fragment is BuzzFragContainer) {
            fragment.filterDialog?.dismiss()
        } else if (fragment is EventsFragContainer) {
            fragment.getFilterDialog()?.dismiss()
        }
    }

    /**
     * Does nothing if Buzz is already on top. Otherwise pops back to the entry named
     * FRAG_TAG_BUZZ_CONTAINER, flag 0 keeping Buzz itself, and adds a new container only when no
     * such entry was popped and no fragment has that tag. Example: with [Citizens, Buzz, Profile],
     * tapping Buzz pops Profile and adds nothing. An IllegalStateException from popping or
     * committing ends the call silently.
     */
    private fun openBuzz() {
        if (childFragmentManager.findFragmentById(R.id.mainNavContent) !is BuzzFragContainer) {
            try {
                // Enables popping this fragment off the back stack
                if (!childFragmentManager.popBackStackImmediate(
                        FRAG_TAG_BUZZ_CONTAINER,
                        0
                    ) && childFragmentManager.findFragmentByTag(FRAG_TAG_BUZZ_CONTAINER) == null
                ) {
                    val fragment = BuzzFragContainer()
                    val transaction = childFragmentManager.beginTransaction()
                    transaction.setCustomAnimations(
                        R.anim.fade_in,
                        R.anim.fade_out,
                        R.anim.fade_in,
                        R.anim.fade_out
                    )

                    transaction.add(R.id.mainNavContent, fragment)
                        .addToBackStack(FRAG_TAG_BUZZ_CONTAINER)
                        .commitAllowingStateLoss()
                }
            } catch (e: IllegalStateException) {
            }
        }
    }

    override fun openEvents() {
        iMainNavigationFragment.openEvents()
    }

    /**
     * Brings Citizens to the top by the same pop-or-add rule as the other tabs, then opens at most
     * one sub-list, checking viewers, keys, favorites and blocks in that order. It ends by running
     * pending push actions if logged in, or clearing them otherwise.
     */
    fun openCitizens(
        displayViewers: Boolean = false,
        displayKeys: Boolean = false,
        displayFavs: Boolean = false,
        displayBlocks: Boolean = false
    ) {
        if (childFragmentManager.findFragmentById(R.id.mainNavContent) !is CitizensFragment) {
            try {
                // Enables popping this fragment off the back stack
                if (!childFragmentManager.popBackStackImmediate(
                        FRAG_TAG_CITIZENS,
                        0
                    ) && childFragmentManager.findFragmentByTag(FRAG_TAG_CITIZENS) == null
                ) {
                    val fragment = CitizensFragment()
                    val transaction = childFragmentManager.beginTransaction()
                    transaction.setCustomAnimations(
                        R.anim.fade_in,
                        R.anim.fade_out,
                        R.anim.fade_in,
                        R.anim.fade_out
                    )

                    transaction.add(R.id.mainNavContent, fragment)
                        .addToBackStack(FRAG_TAG_CITIZENS)
                        .commitAllowingStateLoss()
                }
            } catch (e: IllegalStateException) {
            }
        }

        if (displayViewers || displayKeys || displayFavs || displayBlocks) {
            val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)
            if (fragment is CitizensFragment) {
                if (displayViewers) {
                    fragment.displayViewers()
                } else if (displayKeys) {
                    fragment.displayKeys()
                } else if (displayFavs) {
                    fragment.displayFavs()
                } else if (displayBlocks) {
                    fragment.displayBlocks()
                }
            }
        }

        // A fresh Authentication reads the jwt. Logged-out users never act on stored push flags.
        val jwt = Authentication(ctx).jwt
        if (jwt.isNotEmpty()) handlePush() else resetPushVariables()
    }

    /**
     * Each push branch waits 100 ms in a coroutine before opening its screen, then clears all push
     * state. Event group chat needs MainActivity and an event module above 0; otherwise its flags
     * are just cleared.
     */
    fun handlePush() {
        if (pushEnote) {
            launch {
                delay(100)
                openEnotes(true, pushJson)
                resetPushVariables()
            }
        } else if (pushFlirts) {
            launch {
                delay(100)
                openFlirts()
                resetPushVariables()
            }
        } else if (pushEventGroupChat) {
            if (activity is MainActivity && auth.eventModule > 0) {
                launch {
                    delay(100)
                    (activity as MainActivity).openEventModule(true)
                    resetPushVariables()
                }
            } else resetPushVariables()
        } else if (displayNotificationSettings) {
            launch {
                openMore(true)
                delay(100)
                openSettings(true)
                resetPushVariables()
            }
        }
    }

    /**
     * If More is not on top, popping back to its entry returns early, so updateViews is not
     * applied. Otherwise a new More is added when none is tagged. With More already on top,
     * updateViews refreshes it in place. Only the pop is guarded by the IllegalStateException
     * catch.
     */
    private fun openMore(updateViews: Boolean) {
        val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)
        if (fragment !is MoreFragment) {
            try {
                // Enables popping this fragment off the back stack
                if (childFragmentManager.popBackStackImmediate(FRAG_TAG_MORE, 0)) {
                    return
                }
            } catch (e: IllegalStateException) {
            }
            if (childFragmentManager.findFragmentByTag(FRAG_TAG_MORE) == null) {
                val fragment2 = MoreFragment()
                val transaction = childFragmentManager.beginTransaction()
                transaction.setCustomAnimations(
                    R.anim.fade_in,
                    R.anim.fade_out,
                    R.anim.fade_in,
                    R.anim.fade_out
                )

                transaction.add(R.id.mainNavContent, fragment2).addToBackStack(FRAG_TAG_MORE)
                    .commitAllowingStateLoss()
            }
        } else if (updateViews) {
            fragment.updateViews()
        }
    }

    /**
     * Typing events reach the messages container or an open profile. With any other child on top
     * they are dropped.
     */
    fun updateTyping(payload: JSONObject) {
        val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)
        if (fragment is EnotesFragContainer) {
            fragment.updateTyping(payload)
        } else if (fragment is ProfileFragContainer) {
            fragment.updateTyping(payload)
        }
    }

    /**
     * Read receipts follow the same routing as typing events.
     */
    fun updateReadReceipt(payload: JSONObject) {
        val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)
        if (fragment is EnotesFragContainer) {
            fragment.updateReadReceipt(payload)
        } else if (fragment is ProfileFragContainer) {
            fragment.updateReadReceipt(payload)
        }
    }

    override fun openEnotes() {
        openEnotes(false, null)
    }

    /**
     * With a notification and the messages container already on top, the payload is handled
     * directly. A new container gets the payload before it is committed. When popping back reaches
     * an existing container, the pop is immediate, so it is now on top and handles the payload.
     */
    fun openEnotes(fromNotification: Boolean = false, payload: JSONObject? = null) {
        var fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)
        if (fromNotification && fragment is EnotesFragContainer) {
            fragment.handleNotificationClick(payload)
        } else {
            try {
                // Enables popping this fragment off the back stack
                if (!childFragmentManager.popBackStackImmediate(
                        FRAG_TAG_ENOTES,
                        0
                    ) && childFragmentManager.findFragmentByTag(FRAG_TAG_ENOTES) == null
                ) {
                    fragment = EnotesFragContainer()
                    fragment.notificationPayload = payload
                    val transaction = childFragmentManager.beginTransaction()
                    transaction.setCustomAnimations(
                        R.anim.fade_in,
                        R.anim.fade_out,
                        R.anim.fade_in,
                        R.anim.fade_out
                    )

                    transaction.add(R.id.mainNavContent, fragment)
                        .addToBackStack(FRAG_TAG_ENOTES)
                        .commitAllowingStateLoss()
                } else {
                    fragment =
                        childFragmentManager.findFragmentById(R.id.mainNavContent)
                    if (fromNotification && fragment is EnotesFragContainer) {
                        fragment.handleNotificationClick(payload)
                    }
                }
            } catch (e: IllegalStateException) {
            }
        }
    }

    /**
     * Flirts already on top is refreshed. Otherwise it pops back to or adds the Flirts container,
     * and a container reached by popping is refreshed once it is on top.
     */
    fun openFlirts() {
        val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)
        if (fragment is FlirtsFragContainer) {
            fragment.refreshScreen()
        } else {
            try {
                // Enables popping this fragment off the back stack
                if (!childFragmentManager.popBackStackImmediate(
                        FRAG_TAG_FLIRTS_CONTAINER,
                        0
                    ) && childFragmentManager.findFragmentByTag(FRAG_TAG_FLIRTS_CONTAINER) == null
                ) {
                    val fragment3 = FlirtsFragContainer()
                    val transaction = childFragmentManager.beginTransaction()
                    transaction.setCustomAnimations(
                        R.anim.fade_in,
                        R.anim.fade_out,
                        R.anim.fade_in,
                        R.anim.fade_out
                    )

                    transaction.add(R.id.mainNavContent, fragment3)
                        .addToBackStack(FRAG_TAG_FLIRTS_CONTAINER)
                        .commitAllowingStateLoss()
                } else {
                    val fragment1 =
                        childFragmentManager.findFragmentById(R.id.mainNavContent)
                    if (fragment1 is FlirtsFragContainer) fragment1.refreshScreen()
                }
            } catch (e: IllegalStateException) {
            }
        }
    }

    /**
     * This override and the following simple ones forward unchanged to the host activity through
     * iMainNavigationFragment.
     */
    override fun openCallHistory() {
        iMainNavigationFragment.openCallHistory()
    }

    override fun openSettings(displayNotificationSettings: Boolean) {
        iMainNavigationFragment.openSettings(displayNotificationSettings)
    }

    override fun openHelp(url: String) {
        iMainNavigationFragment.openHelp(url)
    }

    override fun openContact(feedback: Boolean) {
        iMainNavigationFragment.openContact(feedback)
    }

    override fun openTerms() {
        iMainNavigationFragment.openTerms()
    }

    override fun openAbout() {
        iMainNavigationFragment.openAbout()
    }

    override fun openPolls() {
        iMainNavigationFragment.openPolls()
    }

    override fun openWallet() {
        iMainNavigationFragment.openWallet()
    }

    override fun openSendGift(profileStats: ProfileStatsModel) {
        iMainNavigationFragment.openSendGift(profileStats)
    }

    override fun openEventModule(openGroupChat: Boolean) {
        iMainNavigationFragment.openEventModule(openGroupChat)
    }

    /**
     * Returns the answer of the messages container or open profile when one is on top. With no
     * such screen on top to decide, it returns true.
     */
    @Throws(JSONException::class)
    fun displayEnoteNotification(payload: JSONObject): Boolean {
        val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)
        if (fragment is EnotesFragContainer) {
            return fragment.displayEnoteNotification(payload)
        } else if (fragment is ProfileFragContainer) {
            return fragment.displayEnoteNotification(payload)
        }
        return true
    }

    /**
     * With Flirts on top, it tells the screen a push arrived and returns false. Otherwise it
     * returns true.
     */
    fun displayFlirtNotification(): Boolean {
        val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)
        return if (fragment is FlirtsFragContainer) {
            fragment.flirtsPushReceived()
            false
        } else {
            true
        }
    }

    /**
     * Opens a profile through the normal selection path with an empty stats list, a blank
     * thumbnail, position 0, an empty fragment name and trackView true.
     */
    fun openProfile() {
        onCitizenSelected(ArrayList(), CitizensThumbsModel(), 0, "", true, false)
    }

    override fun openEditProfile(displayPreview: Boolean, newProfile: Boolean) {
        iMainNavigationFragment.openEditProfile(displayPreview, newProfile)
    }

    /**
     * The "likes" list goes to the host's likes display. Every other source opens a profile with
     * sendEnote false and eventModuleId 0.
     */
    override fun onCitizenSelected(
        citizensStatsArray: ArrayList<ProfileStatsModel>,
        selectedCitizen: CitizensThumbsModel,
        position: Int,
        fragmentName: String,
        trackView: Boolean,
        openedFromMessage: Boolean
    ) {
        if (fragmentName == "likes") {
            iMainNavigationFragment.displayLikes(citizensStatsArray, selectedCitizen, position)
        } else {
            displayProfile(citizensStatsArray, selectedCitizen, position, fragmentName, trackView, openedFromMessage, false, 0)
        }
    }

    private fun displayProfile(
        citizensStatsArray: ArrayList<ProfileStatsModel>,
        selectedCitizen: CitizensThumbsModel,
        position: Int,
        fragmentName: String,
        trackView: Boolean,
        openedFromMessage: Boolean,
        sendEnote: Boolean = false,
        eventModuleId: Int,
    ) {
        iMainNavigationFragment.displayProfile(citizensStatsArray, selectedCitizen, position, fragmentName, trackView, openedFromMessage, sendEnote, eventModuleId)
    }

    /**
     * Builds a thumbnail carrying only the username at selectedIndex and opens that profile with
     * sendEnote true. An index outside the array throws IndexOutOfBoundsException.
     */
    override fun sendEnote(
        citizenProfileArray: ArrayList<ProfileStatsModel>,
        selectedIndex: Int,
        trackView: Boolean,
        fragmentName: String
    ) {
        val citizenThumbsModel = CitizensThumbsModel()
        citizenThumbsModel.username = citizenProfileArray[selectedIndex].username
        displayProfile(citizenProfileArray, citizenThumbsModel, selectedIndex, fragmentName, trackView, false, true, 0)
    }

    /**
     * When the messages container is on top, it is told to close its photo view as the call ends.
     */
    fun endCall() {
        val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)
        if (fragment is EnotesFragContainer) fragment.onClosePhoto()
    }

    override fun viewPhoto(
        mediaItem: MediaItemModel,
        mediaReactionModel: MediaReactionModel,
        memberId: Int,
        promoLink: String,
        arrayIndex: Int,
        dsc: Boolean
    ) {
        iMainNavigationFragment.viewPhoto(mediaItem, mediaReactionModel, memberId, promoLink, arrayIndex, dsc)
    }

    /**
     * Passes the results of a closed photo viewer to the top child. The profile editor reloads
     * media only when a photo or the profile photo changed.
     */
    fun onClosePhoto(
        photoUpdated: Boolean,
        profilePhotoChanged: Boolean,
        profilePhotoFilename: String,
        updatedMediaReactionModel: MediaReactionModel?
    ) {
        when (val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)) {
            is ProfileFragContainer -> {
                fragment.onClosePhoto(photoUpdated, profilePhotoChanged, profilePhotoFilename)
            }

            is UpdateProfileFragContainer -> {
                if (photoUpdated || profilePhotoChanged) fragment.updateMedia()
            }

            is BuzzFragContainer -> {
                fragment.onCloseMedia(updatedMediaReactionModel)
            }

            is EventModuleFragContainer -> {
                fragment.onCloseMedia(updatedMediaReactionModel)
            }

            is EnotesFragContainer -> {
                fragment.onClosePhoto()
            }
        }
    }

    /**
     * Passes the results of a closed video viewer to the top child. The profile editor reloads
     * media only when it changed.
     */
    fun onCloseVideo(mediaReactionModel: MediaReactionModel?, mediaChanged: Boolean) {
        when (val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)) {
            is ProfileFragContainer -> {
                fragment.onCloseVideo(mediaChanged)
            }

            is UpdateProfileFragContainer -> {
                if (mediaChanged) fragment.updateMedia()
            }

            is BuzzFragContainer -> {
                fragment.onCloseMedia(mediaReactionModel)
            }

            is EventModuleFragContainer -> {
                fragment.onCloseMedia(mediaReactionModel)
            }
        }
    }

    override fun viewVideo(
        mediaItem: MediaItemModel,
        memberId: Int,
        arrayIndex: Int,
        dsc: Boolean
    ) {
        iMainNavigationFragment.viewVideo(mediaItem, memberId, arrayIndex, dsc)
    }

    /**
     * Builds the profile container directly on this child stack rather than through the host, with
     * an empty stats list, position 0 and fragName "none". The back-stack entry is named by
     * username. There is no pop step, so each call stacks another profile.
     */
    fun onReactionClicked(profile: ReactionsThumbModel) {
        // Allows popping 1 view off back stack
        val citizensStatsArray = ArrayList<ProfileStatsModel>()

        val fragment = ProfileFragContainer()
        fragment.apply {
            openedFromMessage = false
            selectedPosition = 0
            fragName = "none"
            this.citizensStatsArray = citizensStatsArray
            viewMemberId = profile.memberId
        }
        val transaction = childFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.fade_in,
            R.anim.fade_out,
            R.anim.fade_in,
            R.anim.fade_out
        )

        transaction.add(R.id.mainNavContent, fragment)
            .addToBackStack(profile.username)
            .commitAllowingStateLoss()
    }

    override fun callUser(sessionId: String, calleeMemberId: Int, indexPhoto: String, calleeUsername: String, callType: Int) {
        iMainNavigationFragment.callUser(sessionId,calleeMemberId,indexPhoto, calleeUsername, callType)
    }

    /**
     * The four display overrides each open Citizens with exactly one sub-list flag set.
     */
    override fun displayViewers() {
        openCitizens(true, false, false, false)
    }

    override fun displayKeys() {
        openCitizens(false, true, false, false)
    }

    override fun displayFavs() {
        openCitizens(false, false, true, false)
    }

    override fun displayBlocks() {
        openCitizens(false, false, false, true)
    }

    /**
     * A chosen location reaches only a messages container on top; otherwise it is dropped.
     */
    override fun onSendLocation(locationJson: JSONObject) {
        val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)
        if (fragment is EnotesFragContainer) fragment.onSendLocation(locationJson)
    }

    /**
     * Lets More resize its cover and use its transparent toolbar, then rebuilds the banner for the
     * new member's level.
     */
    fun onUserLogin() {
        initialLayoutComplete = false
        val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)
        if (fragment is MoreFragment) {
            fragment.updateCoverPhotoHeight()
            fragment.displayTransparentToolbar()
        }
        updateStaticBanner(false)
    }

    /**
     * Tears down the ad and empties its slot, then reloads badges from auth. More opens now if the
     * app is in the foreground; otherwise it is deferred to onResume through displayMore.
     */
    fun onUserLogout() {
        adView?.destroy()
        if (_binding != null) binding.adLayout?.removeAllViews()
        _binding?.adLayout?.visibility = View.GONE
        updateNavBadges()
        if (Globals.APP_IN_FOREGROUND) {
            openMore(true)
        } else {
            displayMore = true
        }
    }

    override fun viewActivity(activityId: String) {
        iMainNavigationFragment.viewActivity(activityId)
    }

    override fun viewForum(id: Int) {
        iMainNavigationFragment.viewForum(id)
    }

    override fun viewSurvey(id: Int) {
        iMainNavigationFragment.viewSurvey(id)
    }

    override fun viewEvent(eventId: Int, eventName: String, eventPhoto: String) {
        iMainNavigationFragment.viewEvent(eventId, eventName, eventPhoto)
    }

    override fun openSearch() {
        iMainNavigationFragment.openSearch()
    }

    override fun displaySendLocationFragment(withMemberId: String) {
        iMainNavigationFragment.displaySendLocationFragment(withMemberId)
    }

    /**
     * This container reports no app bar height.
     */
    override fun getAppBarHeight(): Int {
        return 0
    }

    override fun displayPhoto(
        photoType: Globals.PhotoType,
        indexFileName: String,
        memberId: Int,
        selectedPosition: Int,
        displayThumbs: Boolean,
        photoUpdated: Boolean,
        photoArray: java.util.ArrayList<ProfileMediaModel>,
        mediaReactionModel: MediaReactionModel?,
        dsc: Boolean
    ) {
        iMainNavigationFragment.displayPhoto(photoType, indexFileName, memberId, selectedPosition, displayThumbs, photoUpdated, photoArray, mediaReactionModel, dsc)
    }

    override fun reportUser(username: String, memberId: Int, reportedConversation: String, sourceId: Int) {
        iMainNavigationFragment.reportUser(username, memberId, reportedConversation, sourceId)
    }

    /**
     * Only a messages container on top receives the new item.
     */
    fun updateEnoteList(enoteItem: EnoteItem) {
        val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)
        if (fragment != null && fragment is EnotesFragContainer) {
            fragment.updateEnoteList(enoteItem)
        } else if (Globals.REFRESH_ENOTE_LIST) {
        }
    }

    /**
     * Thread status changes reach only a messages container on top.
     */
    fun updateThread(memberId: String, msgStatus: Int, displaySnackbar: Boolean) {
        val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)
        if (fragment != null && fragment is EnotesFragContainer) fragment.updateThread(memberId, msgStatus, displaySnackbar)
    }

    override fun onThreadSelected(
        enoteItem: EnoteItem,
        position: Int,
        citizensStatsArray: ArrayList<ProfileStatsModel>,
        enotesFrag: EnotesFrag?
    ) {
        iMainNavigationFragment.onThreadSelected(enoteItem, position,citizensStatsArray, enotesFrag)
    }

    override fun displayMessageSettings() {
        iMainNavigationFragment.displayMessageSettings()
    }

    override fun onMenuItemSelected(id: Int, enoteItem: EnoteItem, folder: String) {
        iMainNavigationFragment.onMenuItemSelected(id, enoteItem, folder)
    }

    /**
     * The watermark is shown only by a messages container in dual-pane layout.
     */
    fun displayWatermark() {
        val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)
        if (fragment is EnotesFragContainer) {
            if (fragment.isDualPane()) fragment.displayWatermark()
        }
    }

    fun setTabTitles() {
        val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)
        if (fragment is EnotesFragContainer) fragment.setTabTitles()
    }

    fun updateEnoteFolder(enoteItem: EnoteItem, folder: String, newFolder: String) {
        val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)
        if (fragment is EnotesFragContainer) fragment.updateEnoteFolder(enoteItem, folder, newFolder)
    }

    override fun displayEnoteCreate() {
        iMainNavigationFragment.displayEnoteCreate()
    }

    fun onCreateEnote(profileStats: ProfileStatsModel) {
        val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)
        if (fragment is EnotesFragContainer) fragment.onCreateEnote(profileStats)
    }

    /**
     * The dialog is shown on the child fragment manager under the tag "feedback".
     */
    override fun requestAppFeedback() {
        val feedbackDialog = FeedbackDialogFragment()
        feedbackDialog.show(childFragmentManager, "feedback")
    }


    /**
     * Records the app version, trimmed to major.minor, as the version whose feedback is done, then
     * clears the feedback flags. Example: "3.12.7" has dots at 1 and 4, giving "3.12". "3.12" has
     * no second dot and is kept whole. A missing package yields "1", and a null versionName yields
     * an empty string.
     */
    override fun openRateApp() {
        Utilities.openInGooglePlay(context)
        var versionName: String
        try {
            versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            versionName = "1"
        }
        val firstDecimalIndex = versionName.indexOf(".")
        val secondDecimalIndex = versionName.indexOf(".", firstDecimalIndex + 1)
        // Keep only "major.minor" when the version has a second dot
        if (secondDecimalIndex >= 0) versionName = versionName.substring(0, secondDecimalIndex)
        auth.appFeedbackDone = versionName
        auth.removeAppFeedbackFlags()
    }

    /**
     * Passes a fixed help address to the host's openHelp.
     */
    override fun openKb() {
        iMainNavigationFragment.openHelp("https://www.app.example/app/help")
    }

    override fun openContact() {
        iMainNavigationFragment.openContact(true)
    }

    fun giftSent() {
        val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)
        if (fragment is EnotesFragContainer) fragment.giftSent()
    }

    fun likesDialogClosing() {
        val fragment = childFragmentManager.findFragmentById(R.id.mainNavContent)
        if (fragment is CitizensFragment) fragment.citizensDisplayed = true
    }

    /**
     * Returns the current AdView, which may be null and is replaced by the next banner rebuild.
     */
    override fun adView(): AdView? {
        return adView
    }

    /**
     * The tag constants name the back-stack entries that the tab openers pop back to and look up
     * by tag.
     */
    companion object {
        private const val LOG_TAG = "MainNavigationFragment"
        private const val FRAG_TAG_BUZZ_CONTAINER = "BuzzFragContainer"
        private const val FRAG_TAG_CITIZENS = "CitizensFragment"
        private const val FRAG_TAG_MORE = "MoreFragment"
        private const val FRAG_TAG_FLIRTS_CONTAINER = "FlirtsFragContainer"
        private const val FRAG_TAG_ENOTES = "EnotesFragContainer"
        private const val FRAG_TAG_ABOUT = "AboutFragment"
        private const val FRAG_TAG_TERMS_CONTAINER = "TermsPoliciesFragContainer"

        private const val AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
    }

    /**
     * Clears every push flag and the payload so a later openCitizens cannot replay the same push.
     * displayMore is not part of this reset.
     */
    fun resetPushVariables(){
        pushEnote = false
        pushFlirts = false
        pushEventGroupChat = false
        displayNotificationSettings = false
        pushJson = null
    }
}
