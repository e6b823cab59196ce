package com.velsavo.BiggerCity

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.velsavo.BiggerCity.billing.IUpgradeMembershipFragment
import com.velsavo.BiggerCity.broadcast.IBroadcastFragment
import com.velsavo.BiggerCity.buzz.BuzzFragContainer
import com.velsavo.BiggerCity.buzz.IBuzzListener
import com.velsavo.BiggerCity.citizens.CitizensFilterDialogFragment
import com.velsavo.BiggerCity.citizens.CitizensFragment
import com.velsavo.BiggerCity.citizens.LoginFragment
import com.velsavo.BiggerCity.coins.IFeatureBidFragment
import com.velsavo.BiggerCity.coins.IPurchaseCoins
import com.velsavo.BiggerCity.coins.ISendGiftFragment
import com.velsavo.BiggerCity.coins.IWalletFragment
import com.velsavo.BiggerCity.enotes.EnotesCreateFrag
import com.velsavo.BiggerCity.enotes.EnotesFragContainer
import com.velsavo.BiggerCity.enotes.EnotesSettingsFragment
import com.velsavo.BiggerCity.enotes.EnotesThreadFrag
import com.velsavo.BiggerCity.enotes.IEnoteGroupSettings
import com.velsavo.BiggerCity.enotes.IEnoteSettingsListener
import com.velsavo.BiggerCity.enotes.ISendLocationListener
import com.velsavo.BiggerCity.eventmodule.EventModuleFragContainer
import com.velsavo.BiggerCity.eventmodule.IEventModuleFragContainer
import com.velsavo.BiggerCity.events.EventsDetailFrag
import com.velsavo.BiggerCity.events.EventsFragContainer
import com.velsavo.BiggerCity.events.EventsGuestsGridFrag
import com.velsavo.BiggerCity.events.IEventPublishFragment
import com.velsavo.BiggerCity.events.IEventsFragContainer
import com.velsavo.BiggerCity.flirts.FlirtsFragContainer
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
import com.velsavo.BiggerCity.profiles.ReportFragment
import com.velsavo.BiggerCity.profiles.UpdateProfileFragContainer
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
import com.velsavo.BiggerCity.video.IVideoFragContainer
import com.velsavo.BiggerCity.video.VideoFragContainer

class MainActivity : AppCompatActivity(),
    ILoginFragment, LoginFragment.ILoginFragListener, IProfilePhotosFragment,
    IVideoFragContainer, ICallFragment, NotificationHelper.INotificationHelper,
    IMainNavigationFragment, IProfileFragContainer, ISendLocationListener, IUpgradeMembershipFragment,
    IReportFragment, IBuzzListener, ReactionView.IReactionListener, EventsDetailFrag.IEventsDetailFragListener,
    EventsGuestsGridFrag.IEventGuestsFragListener, IFlirtsListener, CitizensFilterDialogFragment.ICitizensFilterListener,
    ISearchFragContainer, EnotesThreadFrag.IEnoteThreadFragListener, EnotesCreateFrag.IEnoteCreate,
    IUpdateProfileFragContainer, IEventModuleFragContainer, IEventsFragContainer, ICallHistoryFragment,
    ISettingsFragment, IHelpFragment, IContactSupportFragment, ITermsPoliciesFragContainer,
    IAboutFragment, IPollsFragment, IWalletFragment, ISendGiftFragment, IPurchaseCoins, ILikesFragment,
    IFeatureBidFragment, IBroadcastFragment, IEnoteSettingsListener, IEventPublishFragment, IEnoteGroupSettings {

    private lateinit var auth: Authentication

    /**
     * A null intent is ignored. ACTION_VIEW intents go to the view handler, and any other action
     * is treated as a push notification intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { validIntent ->
            if(validIntent.action == Intent.ACTION_VIEW){
                handleViewActionIntent(validIntent, true)
            } else {
                handlePushIntent(validIntent)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // This is called only for changes the activity handles itself, so the activity is not
        // recreated and the screen has to be refreshed by hand.
        refreshScreen()
    }

    fun setUpBillingClient() {
        // The billing client is wired up only under BiggerCityApplication. setActivity runs before
        // the client starts observing this activity's lifecycle.
        if (this.application is BiggerCityApplication) {

            billingClientLifecycle = (this.application as BiggerCityApplication).billingClientLifecycle
            billingClientLifecycle.setActivity(this)
            lifecycle.addObserver(billingClientLifecycle)
        }
    }

    override fun isMainNavFragVisible(): Boolean {
        // mainFragHook holds the fragment currently on screen. Back and menu routing both key off
        // its type.
        val currentFragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        return (currentFragment is MainNavigationFragment)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val currentFragment: Fragment? = supportFragmentManager.findFragmentById(R.id.mainFragHook)

        when (item.itemId) {
            android.R.id.home -> {
                if(currentFragment is MainNavigationFragment){
                    // On the main navigation screen, home opens the event module instead of going
                    // back. This needs a signed-in member (positive id and non-empty token), a
                    // positive eventModule, and displayMarketingModule().
                    if(auth.memberId > 0 && auth.jwt.isNotEmpty() && auth.eventModule > 0 && auth.displayMarketingModule()){
                        openEventModule()
                        return true
                    }
                }
                if(auth.displayTerms && currentFragment is TermsPoliciesFragContainer){
                    //If in Accept Terms, then back is not allowed
                    return true
                }
                // Any other home press is routed through the back logic with homeClicked set.
                onBackPressed(true)
            }
            else -> when (currentFragment) {
                is MainNavigationFragment -> {
                    currentFragment.onOptionsItemSelected(item)
                }
                is CitizensFragment -> {
                    currentFragment.onOptionsItemSelected(item)
                }
                is SearchFragContainer -> {
                    currentFragment.onOptionsItemSelected(item)
                }
                is EnotesFragContainer -> {
                    currentFragment.onOptionsItemSelected(item)
                }
                is ProfileFragContainer -> {
                    currentFragment.onOptionsItemSelected(item)
                }
                is ReportFragment -> {
                    currentFragment.onOptionsItemSelected(item)
                }
                is FlirtsFragContainer -> {
                    currentFragment.onOptionsItemSelected(item)
                }
                is BuzzFragContainer -> {
                    currentFragment.onOptionsItemSelected(item)
                }
                is SettingsFragment -> {
                    currentFragment.onOptionsItemSelected(item)
                }
                is HelpFragment -> {
                    currentFragment.onOptionsItemSelected(item)
                }
                is ContactSupportFragment -> {
                    currentFragment.onOptionsItemSelected(item)
                }
                is EventModuleFragContainer -> {
                    //fragment handles event themself
                    return false
                }
                is EnotesThreadFrag -> {
                    currentFragment.onOptionsItemSelected(item)
                }
                is PollsFragment -> {
                    currentFragment.onOptionsItemSelected(item)
                }
                is EnotesSettingsFragment -> {
                    currentFragment.onOptionsItemSelected(item)
                }
                is EventsFragContainer -> {
                    //EventsFragContainer handles button clicks itself
                    return false
                }
                is EventsGuestsGridFrag -> {
                    //EventsGuestsGridFrag handles button clicks itself
                    return false
                }
                is CallHistoryFragment -> {
                    //CallHistoryFragment handles button clicks itself
                    return false
                }
                is TermsPoliciesFragContainer -> {
                    //TermsPoliciesFragContainer handles button clicks itself
                    return false
                }
                is UpdateProfileFragContainer -> {
                    //UpdateProfileFragContainer handles button clicks itself
                    return false
                }
                else -> {
                }
            }
        }

        // Reached after home handling or forwarding. The forwarded fragments' own results are
        // ignored, so the item is always reported as consumed, including for unlisted fragments.
        return true
    }

    /**
     * The system back only runs when the fragment-level handler returns false. That happens only
     * when the fallback pop throws IllegalStateException. Every other path counts as handled, even
     * when nothing was popped.
     */
    override fun onBackPressed() {
            if (!onBackPressed(false)) {
                super.onBackPressed()
            }
    }

    /**
     * Each known fragment type decides what back means for itself. homeClicked separates the
     * toolbar home button from the system back key. Returns false only from the fallback branch
     * below.
     */
    fun onBackPressed(homeClicked: Boolean): Boolean {

        val currentFragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        if (currentFragment is MainNavigationFragment) {
            currentFragment.onBackPressed(homeClicked)
        }
        else if (currentFragment is com.velsavo.BiggerCity.login.LoginFragment) {
            // The login fragment reports whether it may close. On close, the status bar tint it
            // changed is restored.
            if(currentFragment.onBackPressed()){
                supportFragmentManager.popBackStack()
                setStatusBarColor(R.color.statusBarTint)
            }
        }
        else if (currentFragment is ProfilePhotosFragment) {
            currentFragment.onBackPressed()
        }
        else if (currentFragment is VideoFragContainer) {
            currentFragment.onBackPressed()
        }
        else if (currentFragment is CallFragment) {
            currentFragment.onBackPressed()
        }
        else if (currentFragment is CitizensFragment) {
            currentFragment.onBackPressed()
        }
        else if (currentFragment is EnotesFragContainer) {
            currentFragment.onBackPressed()
        }
        else if (currentFragment is EnotesThreadFrag) {
            // The keyboard is hidden before the thread is removed, so it does not stay open over
            // the previous screen.
            currentFragment.hideKeyboard()
            supportFragmentManager.popBackStackImmediate()
        }
        else if (currentFragment is ProfileFragContainer) {
            currentFragment.onBackPressed()
        }
        else if (currentFragment is UpdateProfileFragContainer) {
            currentFragment.onBackPressed()
        }
        else if (currentFragment is EventsFragContainer) {
            currentFragment.onBackPressed()
        }
        else if (currentFragment is BuzzFragContainer) {
            currentFragment.onBackPressed()
        }
        else if (currentFragment is SettingsFragment) {
            currentFragment.onBackPressed()
        }
        else if (currentFragment is EventModuleFragContainer) {
            currentFragment.onBackPressed(homeClicked)
        }
        else if (currentFragment is HelpFragment) {
            // The home button always leaves the page. The system back first lets the web view go
            // back and pops only when it could not.
            if(homeClicked || !currentFragment.webViewDidGoBack()){
                supportFragmentManager.popBackStackImmediate()
            }
        }
        else if (currentFragment is TermsPoliciesFragContainer) {
            // While terms acceptance is shown, back does nothing, so the terms screen cannot be
            // dismissed. Home is blocked for the same state in onOptionsItemSelected.
            if(!auth.displayTerms){
                if(homeClicked || !currentFragment.webViewDidGoBack()){
                    //If in Accept Terms, then back is not allowed
                    supportFragmentManager.popBackStackImmediate()
                }
            }
        }
        else if (currentFragment is SearchFragContainer) {
            if(!currentFragment.handleBackPressed()) {
                supportFragmentManager.popBackStackImmediate()
            }
        }
        else if (currentFragment is EnotesSettingsFragment) {
            // The polarity is the reverse of SearchFragContainer's: here the fragment's true
            // result means pop, not "already handled".
            if(currentFragment.handleBackPressed()) {
                supportFragmentManager.popBackStackImmediate()
            }
        }
        else {
            // popBackStackImmediate throws IllegalStateException when the fragment manager cannot
            // run it, for example after state is saved. Returning false then hands back to the
            // default activity behaviour.
            try {
                supportFragmentManager.popBackStackImmediate()
            } catch (e: IllegalStateException){
                return false
            }
        }
        return true

    }

    override fun handleBackPressed() {
        // Unlike most paths above, this pop is asynchronous and runs on the next frame.
        supportFragmentManager.popBackStack()
    }

    override fun openLogin(memberId: Int) {
        val fragment = com.velsavo.BiggerCity.login.LoginFragment()
        fragment.viewingProfileMemberId = memberId

        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.fade_in,
            R.anim.fade_out,
            R.anim.fade_in,
            R.anim.fade_out)
        // add keeps the current fragment underneath, so popping the "LoginFragment" entry returns
        // to it. All four animations, including pop enter and exit, are fades.
        transaction.addToBackStack("LoginFragment")
            .add(R.id.mainFragHook, fragment).commit()

        // The toolbar stays invisible while login is shown.
        updateToolbarVisibility(View.INVISIBLE, R.drawable.bg_nav_profile)
    }

    override fun setStatusBarColor(colorId: Int){
        // statusBarColor only takes effect when the window draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Context.getColor exists from API 23. Older versions fall back to Resources.getColor.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = applicationContext.getColor(colorId)
        }
        else {
            window.statusBarColor = applicationContext.resources.getColor(colorId)
        }
    }



}
