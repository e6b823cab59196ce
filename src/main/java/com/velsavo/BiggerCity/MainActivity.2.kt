package com.velsavo.BiggerCity

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.velsavo.BiggerCity.billing.IUpgradeMembershipFragment
import com.velsavo.BiggerCity.broadcast.IBroadcastFragment
import com.velsavo.BiggerCity.broadcast.MessageBlastStatusModel
import com.velsavo.BiggerCity.buzz.IBuzzListener
import com.velsavo.BiggerCity.buzz.NewsfeedFrag
import com.velsavo.BiggerCity.citizens.CitizensFilterDialogFragment
import com.velsavo.BiggerCity.citizens.LoginFragment
import com.velsavo.BiggerCity.coins.IFeatureBidFragment
import com.velsavo.BiggerCity.coins.IPurchaseCoins
import com.velsavo.BiggerCity.coins.ISendGiftFragment
import com.velsavo.BiggerCity.coins.IWalletFragment
import com.velsavo.BiggerCity.coins.PurchaseCoinsFragment
import com.velsavo.BiggerCity.coins.WalletFragment
import com.velsavo.BiggerCity.databinding.ActivityMainBinding
import com.velsavo.BiggerCity.enotes.EnotesCreateFrag
import com.velsavo.BiggerCity.enotes.EnotesFrag
import com.velsavo.BiggerCity.enotes.EnotesThreadFrag
import com.velsavo.BiggerCity.enotes.IEnoteGroupSettings
import com.velsavo.BiggerCity.enotes.IEnoteSettingsListener
import com.velsavo.BiggerCity.enotes.ISendLocationListener
import com.velsavo.BiggerCity.enotes.SendLocationFragment
import com.velsavo.BiggerCity.eventmodule.EventModuleFragContainer
import com.velsavo.BiggerCity.eventmodule.IEventModuleFragContainer
import com.velsavo.BiggerCity.events.EventEditModel
import com.velsavo.BiggerCity.events.EventsDetailFrag
import com.velsavo.BiggerCity.events.EventsFragContainer
import com.velsavo.BiggerCity.events.EventsGuestsGridFrag
import com.velsavo.BiggerCity.events.IEventPublishFragment
import com.velsavo.BiggerCity.events.IEventsFragContainer
import com.velsavo.BiggerCity.flirts.IFlirtsListener
import com.velsavo.BiggerCity.icelink.CallFragment
import com.velsavo.BiggerCity.icelink.CallHistoryFragment
import com.velsavo.BiggerCity.icelink.ICallFragment
import com.velsavo.BiggerCity.icelink.ICallHistoryFragment
import com.velsavo.BiggerCity.login.ILoginFragment
import com.velsavo.BiggerCity.navigation.IMainNavigationFragment
import com.velsavo.BiggerCity.navigation.MainNavigationFragment
import com.velsavo.BiggerCity.polls.IPollsFragment
import com.velsavo.BiggerCity.polls.PollsFragment
import com.velsavo.BiggerCity.profiles.IProfileFragContainer
import com.velsavo.BiggerCity.profiles.IProfilePhotosFragment
import com.velsavo.BiggerCity.profiles.IReportFragment
import com.velsavo.BiggerCity.profiles.IUpdateProfileFragContainer
import com.velsavo.BiggerCity.profiles.ProfileFragContainer
import com.velsavo.BiggerCity.profiles.ProfilePhotosFragment
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.profiles.UpdateProfileFragContainer
import com.velsavo.BiggerCity.profiles.UpdateProfileModel
import com.velsavo.BiggerCity.reactions.ILikesFragment
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.search.ISearchFragContainer
import com.velsavo.BiggerCity.search.SearchFragContainer
import com.velsavo.BiggerCity.settings.ISettingsFragment
import com.velsavo.BiggerCity.settings.SettingsFragment
import com.velsavo.BiggerCity.termspolicies.ITermsPoliciesFragContainer
import com.velsavo.BiggerCity.termspolicies.TermsPoliciesFragContainer
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.NotificationHelper
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.video.IVideoFragContainer
import com.velsavo.BiggerCity.video.VideoFragContainer
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Fragments reach the activity through these callback interfaces. Their results are stored in the
 * fields below and acted on by the back stack listener once the target fragment is on screen.
 */
class MainActivity : AppCompatActivity(), ILoginFragment, LoginFragment.ILoginFragListener
    , IProfilePhotosFragment, IVideoFragContainer, ICallFragment, NotificationHelper.INotificationHelper
    , IMainNavigationFragment, IProfileFragContainer, ISendLocationListener, IUpgradeMembershipFragment
    , IReportFragment, IBuzzListener, ReactionView.IReactionListener, EventsDetailFrag.IEventsDetailFragListener
    , EventsGuestsGridFrag.IEventGuestsFragListener, IFlirtsListener, CitizensFilterDialogFragment.ICitizensFilterListener
    , ISearchFragContainer, EnotesThreadFrag.IEnoteThreadFragListener, EnotesCreateFrag.IEnoteCreate
    , IUpdateProfileFragContainer, IEventModuleFragContainer, IEventsFragContainer, ICallHistoryFragment
    , ISettingsFragment, IHelpFragment, IContactSupportFragment, ITermsPoliciesFragContainer, IAboutFragment
    , IPollsFragment, IWalletFragment, ISendGiftFragment, IPurchaseCoins, ILikesFragment, IFeatureBidFragment
    , IBroadcastFragment, IEnoteSettingsListener, IEventPublishFragment, IEnoteGroupSettings {

    // region Member Variables
    private var _binding: ActivityMainBinding? = null
    // Set in onCreate. Any access before that throws UninitializedPropertyAccessException.
    private lateinit var auth: Authentication
    private var biggerVegasTheme = false
    private var enotesFrag: EnotesFrag? = null
    // This pending request is consumed and cleared when the navigation fragment returns to the
    // top.
    private var enotesJson: JSONObject? = null
    private var eventEditModel: EventEditModel? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    // Raised after a membership upgrade and read by the navigation, profile and update-profile
    // screens when the stack changes.
    private var handleMembershipUpgrade = false
    private var locationJson: JSONObject? = null
    // When set, the next back stack change runs onCreateLoginBlock once.
    private var loginPerformed = false
    private var messageBlastStatusModel: MessageBlastStatusModel? = null
    private var newEnoteProfile: ProfileStatsModel? = null
    private var newProfile = false
    private var openBlocks = false
    private var openFavs = false
    private var openKeys = false
    private var openViewers = false
    private var syncMessageThread = false
    private var updateProfileModel: UpdateProfileModel? = null
    // When set, the next return to the navigation or profile screen re-attaches the toolbar as the
    // action bar.
    private var updateToolbarOnReturn = false
    // Exposed to Java as a plain public field with no getter or setter.
    @JvmField
    var eventName: String = ""
    // endregion

    // region Lifecycle Functions

    // region onCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is added, so this stays ahead of
        // super.onCreate and setContentView; requesting later throws.
        window?.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        super.onCreate(savedInstanceState)
        // Process requests to open URLs
        intent?.takeIf {
            // Only ACTION_VIEW intents are routed to URL handling.
            it.action == Intent.ACTION_VIEW
        }?.let { intent ->
            handleViewActionIntent(intent, false)
        }
        // Delete cached files older than 15 days
        cacheDir
            .takeIf {
                // listFiles() can still return null on an I/O error. The safe call then skips the
                // cleanup.
                it.isDirectory
            }?.listFiles()
            ?.forEach { file ->
                val lastModified = file.lastModified()
                // lastModified() returns 0 when the time cannot be read, so such files are never
                // deleted here.
                if(0 < lastModified) {
                    val fileTime = Date(lastModified)
                    val now = Date(System.currentTimeMillis())
                    val difference = now.time - fileTime.time
                    // 86400000 ms is one day, and integer division drops the remainder, so a file
                    // is deleted only once a full 15 days have passed. For example, 14.9 days old
                    // gives 14 and is kept, while 15.0 days (1,296,000,000 ms) gives 15 and is
                    // deleted.
                    if(difference / 86400000 >= 15){
                        file.delete()
                    }
                }
            }
        _binding = ActivityMainBinding.inflate(layoutInflater)
        val view = binding.root
        setSupportActionBar(binding.toolbar)
        setContentView(view)
        updateWindowInset()
        updateBottomNav(true)
        MobileAds.initialize(this) {}
        // An empty builder sets no extra ad request options.
        MobileAds.setRequestConfiguration(RequestConfiguration.Builder().build())
        // Initialize variables
        auth = Authentication(this)
        setUpBillingClient()
        firebaseAnalytics = Firebase.analytics

        setStatusBarColor(android.R.color.black)
        initChannel()
        // This first fragment is not added to the back stack. Inside the listener the name is
        // shadowed by the fragment currently in the container.
        val mainFragHook = ClientRegisterFragment()
        // Keep the toolbar, navigation and fragment state in step with the fragment on screen
        supportFragmentManager.addOnBackStackChangedListener {
            val mainFragHook = supportFragmentManager.findFragmentById(R.id.mainFragHook)
            // Both values are reset on every stack change. Only EventModuleFragContainer turns the
            // theme on, while the login, call, photo, video, register, profile and event module
            // screens use the default bottom navigation.
            biggerVegasTheme = false
            var defaultBottomNav = false
            if(mainFragHook is MainNavigationFragment) {
                updateEventHomeButton()
                mainFragHook.onBackStackChanged()
                mainFragHook.updateNavBadges()
                //Replace toolbar
                if(updateToolbarOnReturn) {
                    if(_binding != null) {
                        setSupportActionBar(binding.toolbar)
                    }
                    // This flag is consumed only when returning to the navigation or profile
                    // fragment. It stays set while other screens are shown.
                    updateToolbarOnReturn = false
                }
                //Turn off EnotesFrag global var
                enotesFrag = null
                // The flag is cleared before the call so the upgrade is handled once. Only this
                // branch clears it, so profile and update-profile screens keep seeing it on every
                // stack change until the navigation fragment is shown again.
                if(handleMembershipUpgrade) {
                    handleMembershipUpgrade = false
                    mainFragHook.handleMembershipUpgrade()
                }
                if(mainFragHook.isMoreFragPresent()) {
                    updateToolbarVisibility(View.VISIBLE, null)
                } else {
                    updateToolbarVisibility(View.VISIBLE, R.drawable.bg_navbar)
                }
                //Open the requested Citizens list, if any
                if(openKeys || openFavs || openBlocks || openViewers) {
                    // The argument order (viewers, keys, favs, blocks) differs from the condition
                    // above.
                    mainFragHook.openCitizens(openViewers, openKeys, openFavs, openBlocks)
                    openViewers = false
                    openKeys = false
                    openFavs = false
                    openBlocks = false
                } else if(enotesJson != null) {
                    mainFragHook.openEnotes(true, enotesJson!!)
                } else if(newEnoteProfile != null) {
                    mainFragHook.onCreateEnote(newEnoteProfile!!)
                } else if(newProfile) {
                    openEditProfile(true, newProfile)
                } else if(messageBlastStatusModel != null) {
                    displayMessageBroadcast()
                }
                // These three requests are cleared whether or not they were acted on, so a pending
                // Enote or new-profile request is dropped when a Citizens list opened instead.
                // messageBlastStatusModel is not cleared here.
                enotesJson = null
                newEnoteProfile = null
                newProfile = false
            } else if(mainFragHook is com.velsavo.BiggerCity.login.LoginFragment || mainFragHook is CallFragment
                    || mainFragHook is ProfilePhotosFragment || mainFragHook is VideoFragContainer
                || mainFragHook is ClientRegisterFragment) {
                updateToolbarVisibility(View.INVISIBLE, null)
                defaultBottomNav = true
            } else if(mainFragHook is ProfileFragContainer) {
                mainFragHook.onBackStackChanged()
                // Reset profile fragment when returning from upgrade membership frag
                if(handleMembershipUpgrade) {
                    mainFragHook.resetDescLoaded()
                    // resetDescLoaded runs first so that detaching and re-attaching rebuilds the
                    // profile view and loads the description again.
                    supportFragmentManager
                        .beginTransaction()
                        .detach(mainFragHook)
                        .attach(mainFragHook)
                        .commit()
                }
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                // A null indicator and description bring back the theme's default up arrow and its
                // label.
                supportActionBar?.setHomeAsUpIndicator(null)
                supportActionBar?.setHomeActionContentDescription(null)
                if(updateToolbarOnReturn) {
                    if(_binding != null) setSupportActionBar(binding.toolbar)
                    mainFragHook.updateTitleOnReturn()
                    updateToolbarOnReturn = false
                }
                updateProfileModel?.let {
                    mainFragHook.onProfileUpdated(it)
                    updateProfileModel = null
                }
                defaultBottomNav = true
            } else if(mainFragHook is NewsfeedFrag) {
                updateToolbarVisibility(View.VISIBLE, R.drawable.bg_navbar)
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setHomeAsUpIndicator(null)
                supportActionBar?.setHomeActionContentDescription(null)
                // The newsfeed title is the signed-in user's name.
                setTitle(auth.username)
            } else if(mainFragHook is SearchFragContainer) {
                updateToolbarVisibility(View.VISIBLE, R.drawable.bg_navbar)
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setHomeAsUpIndicator(null)
                supportActionBar?.setHomeActionContentDescription(null)
                mainFragHook.onBackStackChanged()
            } else if(mainFragHook is EnotesThreadFrag) {
                mainFragHook.onBackstackChanged()
                updateToolbarVisibility(View.VISIBLE, R.drawable.bg_navbar)
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setHomeAsUpIndicator(null)
                supportActionBar?.setHomeActionContentDescription(null)
                if(syncMessageThread) {
                    syncMessageThread = false
                    mainFragHook.syncMessages(false)
                }
            } else if(mainFragHook is SendLocationFragment) {
                setTitle(Utilities.getLocalizedString(this, R.string.share_location))
                updateToolbarVisibility(View.VISIBLE, R.drawable.bg_navbar)
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setHomeAsUpIndicator(null)
                supportActionBar?.setHomeActionContentDescription(null)
            } else if(mainFragHook is EventsDetailFrag || mainFragHook is EventsGuestsGridFrag) {
                // With an empty eventName the toolbar keeps its current title.
                if(eventName.isNotEmpty()) {
                    setTitle(eventName)
                }
                updateToolbarVisibility(View.VISIBLE, R.drawable.bg_navbar)
            } else if(mainFragHook is EventsFragContainer) {
                mainFragHook.onBackStackChanged()
                //Publish event available?
                eventEditModel?.let {
                    displayPublishEvent(it)
                }
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setHomeAsUpIndicator(null)
                supportActionBar?.setHomeActionContentDescription(null)
            } else if(mainFragHook is CallHistoryFragment) {
                mainFragHook.onBackStackChanged()
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setHomeAsUpIndicator(null)
                supportActionBar?.setHomeActionContentDescription(null)
            } else if(mainFragHook is SettingsFragment) {
                mainFragHook.onBackStackChanged()
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setHomeAsUpIndicator(null)
                supportActionBar?.setHomeActionContentDescription(null)
            } else if(mainFragHook is HelpFragment) {
                updateToolbarVisibility(View.VISIBLE, R.drawable.bg_navbar)
                mainFragHook.onBackStackChanged()
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setHomeAsUpIndicator(null)
                supportActionBar?.setHomeActionContentDescription(null)
            } else if(mainFragHook is ContactSupportFragment) {
                mainFragHook.onBackStackChanged()
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setHomeAsUpIndicator(null)
                supportActionBar?.setHomeActionContentDescription(null)
            } else if(mainFragHook is TermsPoliciesFragContainer) {
                mainFragHook.onBackStackChanged()
                // Up navigation is hidden while the terms must be shown, so the user cannot leave
                // without them.
                supportActionBar?.setDisplayHomeAsUpEnabled(!auth.displayTerms)
                supportActionBar?.setHomeAsUpIndicator(null)
                supportActionBar?.setHomeActionContentDescription(null)
            } else if(mainFragHook is AboutFragment) {
                mainFragHook.onBackStackChanged()
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setHomeAsUpIndicator(null)
                supportActionBar?.setHomeActionContentDescription(null)
            } else if(mainFragHook is WalletFragment) {
                mainFragHook.onBackStackChanged()
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setHomeAsUpIndicator(null)
                supportActionBar?.setHomeActionContentDescription(null)
            } else if(mainFragHook is PollsFragment) {
                mainFragHook.onBackStackChanged()
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setHomeAsUpIndicator(null)
                supportActionBar?.setHomeActionContentDescription(null)
            } else if(mainFragHook is UpdateProfileFragContainer) {
                mainFragHook.onBackStackChanged()
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setHomeAsUpIndicator(null)
                supportActionBar?.setHomeActionContentDescription(null)
                updateToolbarVisibility(View.VISIBLE, R.drawable.bg_navbar)
                if(handleMembershipUpgrade) {
                    mainFragHook.upgradeMembershipSuccess()
                }
            } else if(mainFragHook is EventModuleFragContainer) {
                updateToolbarVisibility(View.VISIBLE, R.drawable.bg_nav_event_module)
                biggerVegasTheme = true
                defaultBottomNav = true
                mainFragHook.onBackStackChanged()
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setHomeAsUpIndicator(null)
                supportActionBar?.setHomeActionContentDescription(null)
            } else {
                updateToolbarVisibility(View.VISIBLE, R.drawable.bg_navbar)
                //Display default action bar
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setHomeAsUpIndicator(null)
                supportActionBar?.setHomeActionContentDescription(null)
                //Display message broadcast if fragment necessitates it, except for PurchaseCoinsFragment
                if(messageBlastStatusModel != null && mainFragHook !is PurchaseCoinsFragment) {
                    displayMessageBroadcast()
                }
            }
            if(loginPerformed) {
                loginPerformed = false
                // loginPerformed is cleared before launching, so onCreateLoginBlock runs once, on
                // the main thread, with whichever fragment is now on screen.
                CoroutineScope(Dispatchers.Main).launch {
                    onCreateLoginBlock(mainFragHook)
                }
            }
            //This needs to be at the end, since we rely on some globals being set above
            if(biggerVegasTheme && mainFragHook is EventModuleFragContainer) {
                setStatusBarColor(R.color.bvToolbarTint)
                // Context.getColor(int) exists from API 23 (M); older devices use the deprecated
                // Resources.getColor.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    supportActionBar?.setBackgroundDrawable(ColorDrawable(getColor(R.color.bvToolbarTint)))
                } else {
                    @Suppress("DEPRECATION")
                    supportActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.bvToolbarTint)))
                }
            }
            // Shared location is delivered only to these three fragment types. It is cleared in
            // every case, so it is lost if another fragment is on top.
            locationJson?.let {
                if(mainFragHook is MainNavigationFragment) {
                    mainFragHook.onSendLocation(it)
                } else if(mainFragHook is ProfileFragContainer) {
                    mainFragHook.onSendLocation(it)
                } else if(mainFragHook is EnotesThreadFrag) {
                    mainFragHook.onSendLocation(it)
                }
                locationJson = null
            }
            // Update the Bottom Navigation View for the fragment on screen
            updateBottomNav(defaultBottomNav)
        }
        //Don't add the fragment to the back stack when it first loads
        supportFragmentManager.beginTransaction().apply {
            // The four animations are enter, exit, pop enter and pop exit, all fades.
            setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            replace(R.id.mainFragHook, mainFragHook)
            commit()
        }
    }
    // endregion

    // endregion
}
