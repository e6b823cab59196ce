package com.velsavo.BiggerCity

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.View
import android.view.WindowInsetsController
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.velsavo.BiggerCity.billing.IUpgradeMembershipFragment
import com.velsavo.BiggerCity.broadcast.IBroadcastFragment
import com.velsavo.BiggerCity.buzz.IBuzzListener
import com.velsavo.BiggerCity.citizens.CitizensFilterDialogFragment
import com.velsavo.BiggerCity.citizens.LoginFragment
import com.velsavo.BiggerCity.coins.IFeatureBidFragment
import com.velsavo.BiggerCity.coins.IPurchaseCoins
import com.velsavo.BiggerCity.coins.ISendGiftFragment
import com.velsavo.BiggerCity.coins.IWalletFragment
import com.velsavo.BiggerCity.databinding.ActivityMainBinding
import com.velsavo.BiggerCity.enotes.EnotesCreateFrag
import com.velsavo.BiggerCity.enotes.EnotesThreadFrag
import com.velsavo.BiggerCity.enotes.IEnoteGroupSettings
import com.velsavo.BiggerCity.enotes.IEnoteSettingsListener
import com.velsavo.BiggerCity.enotes.ISendLocationListener
import com.velsavo.BiggerCity.eventmodule.IEventModuleFragContainer
import com.velsavo.BiggerCity.events.EventsDetailFrag
import com.velsavo.BiggerCity.events.EventsGuestsGridFrag
import com.velsavo.BiggerCity.events.IEventPublishFragment
import com.velsavo.BiggerCity.events.IEventsFragContainer
import com.velsavo.BiggerCity.flirts.IFlirtsListener
import com.velsavo.BiggerCity.icelink.ICallFragment
import com.velsavo.BiggerCity.icelink.ICallHistoryFragment
import com.velsavo.BiggerCity.login.ILoginFragment
import com.velsavo.BiggerCity.navigation.IMainNavigationFragment
import com.velsavo.BiggerCity.navigation.MainNavigationFragment
import com.velsavo.BiggerCity.polls.IPollsFragment
import com.velsavo.BiggerCity.profiles.IProfileFragContainer
import com.velsavo.BiggerCity.profiles.IProfilePhotosFragment
import com.velsavo.BiggerCity.profiles.IReportFragment
import com.velsavo.BiggerCity.profiles.IUpdateProfileFragContainer
import com.velsavo.BiggerCity.profiles.ProfilePhotosFragment
import com.velsavo.BiggerCity.reactions.ILikesFragment
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.search.ISearchFragContainer
import com.velsavo.BiggerCity.settings.ISettingsFragment
import com.velsavo.BiggerCity.termspolicies.ITermsPoliciesFragContainer
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BcBackgroundService
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.NotificationHelper
import com.velsavo.BiggerCity.video.IVideoFragContainer
import com.velsavo.BiggerCity.video.VideoFragContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

class MainActivity : AppCompatActivity(),
    ILoginFragment,
    LoginFragment.ILoginFragListener,
    IProfilePhotosFragment,
    IVideoFragContainer,
    ICallFragment,
    NotificationHelper.INotificationHelper,
    IMainNavigationFragment,
    IProfileFragContainer,
    ISendLocationListener,
    IUpgradeMembershipFragment,
    IReportFragment,
    IBuzzListener,
    ReactionView.IReactionListener,
    EventsDetailFrag.IEventsDetailFragListener,
    EventsGuestsGridFrag.IEventGuestsFragListener,
    IFlirtsListener,
    CitizensFilterDialogFragment.ICitizensFilterListener,
    ISearchFragContainer,
    EnotesThreadFrag.IEnoteThreadFragListener,
    EnotesCreateFrag.IEnoteCreate,
    IUpdateProfileFragContainer,
    IEventModuleFragContainer,
    IEventsFragContainer,
    ICallHistoryFragment,
    ISettingsFragment,
    IHelpFragment,
    IContactSupportFragment,
    ITermsPoliciesFragContainer,
    IAboutFragment,
    IPollsFragment,
    IWalletFragment,
    ISendGiftFragment,
    IPurchaseCoins,
    ILikesFragment,
    IFeatureBidFragment,
    IBroadcastFragment,
    IEnoteSettingsListener,
    IEventPublishFragment,
    IEnoteGroupSettings {

    companion object {
        private var initialStartup = false
    }

    private var _binding: ActivityMainBinding? = null
    private var actionViewMemberId: Int = 0

    private lateinit var auth: Authentication

    private var callAccepted = false
    private var displayNotificationSettings = false
    private var displayTermsJob: Job? = null

    private var performOnUserLogout = false
    private var pushJson: JSONObject? = null

    private var requestingPermissions = false
    private var talkDialog: AlertDialog? = null

    private var windowInsets: Insets? = null

    private var wsRetries = 0

    private var dataType: String = ""
    private var dataUrl: String = ""

    private val receiver: BroadcastReceiver

    /**
     * The event button appears only for a logged-in member (memberId > 0 and a non-empty jwt) with
     * eventModule > 0 and the marketing module shown.
     */
    fun updateEventHomeButton() {
        if ((auth.memberId > 0 && auth.jwt.isNotEmpty() && auth.eventModule > 0 && auth.displayMarketingModule())) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            val currentFragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
            if (currentFragment is MainNavigationFragment) {
                // Value 2 selects the BiggerBash icon; any other positive eventModule gets
                // BiggerVegas.
                if (auth.eventModule == 2) { // BiggerBash
                    // A different BiggerBash drawable is used while emCount is above zero.
                    if (auth.emCount > 0) {
                        supportActionBar?.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.bb_1))
                    } else {
                        supportActionBar?.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.bb))
                    }
                    supportActionBar?.setHomeActionContentDescription("BiggerBash")
                } else { // BiggerVegas
                    supportActionBar?.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.bv))
                    supportActionBar?.setHomeActionContentDescription("BiggerVegas")
                }
            } else {
                // A null indicator puts back the theme's default up arrow on screens other than
                // the navigation fragment.
                supportActionBar?.setHomeAsUpIndicator(null)
                supportActionBar?.setHomeActionContentDescription(null)
            }
            supportActionBar?.setHomeButtonEnabled(true)
        } else {
            supportActionBar?.setHomeButtonEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            supportActionBar?.setHomeButtonEnabled(false)
            supportActionBar?.setHomeAsUpIndicator(null)
        }
    }

    /**
     * Caches the first system-bar insets and any later ones with a nonzero bottom, so a
     * zero-bottom pass never replaces a real navigation-bar height.
     */
    private fun updateWindowInset() {
        try {
            val activity = this
            ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { _, windowInsetsCompat ->
                val inset = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars())
                if (windowInsets == null || inset.bottom != 0) {
                    windowInsets = inset
                    // Padding is set only when it differs, because setPadding triggers another
                    // layout and inset pass.
                    if (_binding?.toolbar?.paddingTop != inset.top) {
                        binding.toolbar.setPadding(0, inset.top, 0, 0)
                    }
                    if (_binding?.layoutNotification?.paddingTop != inset.top) {
                        binding.layoutNotification.setPadding(0, inset.top, 0, 0)
                    }
                }
                val currentFragment = activity.supportFragmentManager.findFragmentById(R.id.mainFragHook)
                if (currentFragment is ClientRegisterFragment) currentFragment.updateBottomPadding()
                // Don't handle ime bottom padding for following frags
                if (currentFragment !is ProfilePhotosFragment && currentFragment !is VideoFragContainer) {
                    val imeInset = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.ime()).bottom
                    if (imeInset > 0) {
                        // The IME inset already includes the navigation bar, so that part is taken
                        // off. With IME 900 and bar 48, the bottom padding is 852.
                        _binding?.layoutMain?.setPadding(inset.left, 0, inset.right, imeInset - inset.bottom)
                    } else {
                        _binding?.layoutMain?.setPadding(inset.left, 0, inset.right, 0)
                    }
                }
                // Consumed here so child views do not apply the system-bar insets a second time.
                WindowInsetsCompat.CONSUMED
            }
        } catch (e: IllegalStateException) {
        }
    }

    override fun updateBottomNav(useDarkNavBar: Boolean) {
        // Bar color and appearance change only on API 30 and up; older versions keep the theme's
        // bars.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.apply {
                if (useDarkNavBar) {
                    //Set navigation bar color to black
                    navigationBarColor = applicationContext.getColor(R.color.black)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        insetsController?.setSystemBarsAppearance(
                            0,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                        )
                    } else {
                        try {
                            decorView.apply {
                                systemUiVisibility = 0
                            }
                        } catch (e: IllegalStateException) {
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        insetsController?.setSystemBarsAppearance(
                            WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                            WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                        )
                    } else {
                        try {
                            decorView.apply {
                                systemUiVisibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                                } else {
                                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                }
                            }
                        } catch (e: IllegalStateException) {
                        }
                    }
                } else {
                    //Set navigation bar color to bottomNavBackground
                    navigationBarColor = applicationContext.getColor(R.color.bottomNavBackground)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Globals.APP_IN_FOREGROUND = true
        // The listener is attached again until a nonzero bottom inset has been captured.
        if (windowInsets == null || (windowInsets?.bottom == 0)) updateWindowInset()
        // The first resume after startup skips the device status update and clears the flag, so
        // every later resume runs it.
        if (initialStartup) {
            initialStartup = false
        } else {
            CoroutineScope(Dispatchers.IO).launch {
                // If the system notification setting still matches auth.appPush, only status 1 is
                // reported; otherwise the user is registered again so the server learns the new
                // push state.
                if (NotificationManagerCompat.from(this@MainActivity)
                        .areNotificationsEnabled() == auth.appPush
                ) {
                    updateClientDeviceStatus(
                        this@MainActivity,
                        1
                    )
                } else {
                    registerUser()
                }
            }
        }
        stopService(Intent(this, BcBackgroundService::class.java))
        if (performOnUserLogout) {
            performOnUserLogout = false
            onUserLogout()
        }
        // The terms job is cancelled in onPause, so it is scheduled again on every resume.
        if (auth.displayTerms) scheduleTermsJob()
        Globals.REFRESH_ENOTE_LIST = true
        Globals.REFRESH_ENOTE_THREAD = true
        Globals.REFRESH_FLIRTS = true
        val filter = IntentFilter()
        filter.addAction("com.biggercity.intent.ENOTE_BROADCAST")
        filter.addAction("com.biggercity.intent.FLIRT_BROADCAST")
        filter.addAction("com.biggercity.intent.WEBSYNC_BROADCAST")
        filter.addAction("com.biggercity.intent.SYSTEM_TALK")
        filter.priority = 0
        // Registered here and unregistered in onPause, so broadcasts arrive only while the
        // activity is in the foreground. RECEIVER_NOT_EXPORTED limits them to this app.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        // A pending call is shown once and then cleared so the next resume does not show it again.
        Globals.CALL_OBJECT?.let { displayTalkAlert(it) }
        Globals.CALL_OBJECT = null
        // During registration the push intent is read first, then the user is registered.
        if (supportFragmentManager.findFragmentById(R.id.mainFragHook) is ClientRegisterFragment) {
            if(intent != null) handlePushIntent(intent)
            registerUser()
        } else if (pushJson != null || dataType.isNotEmpty() || displayNotificationSettings) {
            // Flags 0 pops everything above the "MainNavigationFragment" entry but keeps that
            // entry, so the push is handled by the navigation fragment.
            supportFragmentManager.popBackStackImmediate(
                "MainNavigationFragment",
                0
            )
            val currentFragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
            if (currentFragment is MainNavigationFragment) {
                currentFragment.displayNotificationSettings = displayNotificationSettings
                when (dataType) {
                    "flirt" -> {
                        // Only flirt and enote pushes pass the JSON; groupchat just sets a flag,
                        // and other types only reach handlePush.
                        currentFragment.pushFlirts = true
                        currentFragment.pushJson = pushJson
                    }
                    "enote" -> {
                        currentFragment.pushEnote = true
                        currentFragment.pushJson = pushJson
                    }
                    "groupchat" -> {
                        currentFragment.pushEventGroupChat = true
                    }
                }
                currentFragment.handlePush()
            }
            // The push state is cleared so the same push is not handled on the next resume.
            dataUrl = ""
            dataType = ""
            displayNotificationSettings = false
            pushJson = null
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onPause() {
        Globals.APP_IN_FOREGROUND = false
        // Status 2 is reported on pause, while onResume reports 1.
        updateClientDeviceStatus(this, 2)
        // startService can throw when the app may not start services from its current state; the
        // error is ignored so the pause finishes.
        try {
            startService(Intent(this, BcBackgroundService::class.java))
        } catch (_: Exception) {
        }
        wsRetries = 0
        wsDisconnect()
        displayTermsJob?.cancel()
        unregisterReceiver(receiver)
        // A call prompt still open at pause is dismissed. It counts as rejected unless it was
        // accepted or the pause came from a permission request.
        if (talkDialog != null) {
            talkDialog?.dismiss()
            if (!callAccepted && !requestingPermissions) {
                ignoreCall() // call rejected
            }
        }
        appEnteredBackground()
        // Push data not yet handled is dropped when the activity pauses.
        dataType = ""
        pushJson = null
        super.onPause()
    }

    private fun handleViewActionIntent(intent: Intent, fromOnNewIntent: Boolean) {
        val intentData = intent.data
        val memberId: String? = intentData?.lastPathSegment
        // The link must have the form /citizens/<id> and end in that id segment; any other path is
        // ignored.
        if (memberId != null && intentData?.path?.contains("/citizens/$memberId") == true) {
            try {
                actionViewMemberId = memberId.toInt()
                // On a cold start the id is only stored in actionViewMemberId; from onNewIntent
                // the back stack is reset and the profile opens at once.
                if (fromOnNewIntent) {
                    supportFragmentManager.popBackStackImmediate(
                        "MainNavigationFragment",
                        0
                    )
                    viewProfile(actionViewMemberId)
                }
            } catch (e: NumberFormatException) {
                // A citizens link whose last segment is not a number is handed to a browser
                // instead of the app.
                actionViewMemberId = 0
                val selectorIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER)
                selectorIntent.data = intentData
                startActivity(selectorIntent)
            }
        }
    }

}
