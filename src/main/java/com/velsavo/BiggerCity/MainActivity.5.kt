package com.velsavo.BiggerCity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.marginBottom
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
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
import com.velsavo.BiggerCity.reactions.ILikesFragment
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.search.ISearchFragContainer
import com.velsavo.BiggerCity.settings.ISettingsFragment
import com.velsavo.BiggerCity.termspolicies.ITermsPoliciesFragContainer
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.NotificationHelper
import com.velsavo.BiggerCity.video.IVideoFragContainer
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class MainActivity :
    AppCompatActivity(),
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
    private var _binding: ActivityMainBinding? = null
    private var loginPerformed: Boolean = false
    private var newProfile: Boolean = false
    private var displayNotificationSettings: Boolean = false
    var displayReactivated: Boolean = false
    private var viewingProfileMemberId: Int = 0
    private var dataUrl: String = ""
    private var dataType: String = ""
    /**
     * Only a value above 0 opens a profile when the navigation fragment is shown. It is reset to 0
     * afterwards.
     */
    private var actionViewMemberId: Int = 0
    private var pushJson: JSONObject? = null

    fun openMainNavigationFragment() {
        val fragment = MainNavigationFragment()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.fade_in,
            R.anim.fade_out,
            R.anim.fade_in,
            R.anim.fade_out,
        )

        fragment.setDisplayNotificationSettings(displayNotificationSettings)

        // Dispatchers.Main posts this block rather than running it inline, so the toolbar height
        // is read after this method returns. If the toolbar has not been measured yet, its height
        // and so the top margin are 0.
        CoroutineScope(Dispatchers.Main).launch {
            val mainFragHook = _binding?.mainFragHook
            if (mainFragHook != null) {
                // The cast assumes mainFragHook sits in a RelativeLayout; any other parent throws
                // ClassCastException here.
                val params = mainFragHook.layoutParams as RelativeLayout.LayoutParams
                // Place the fragment container below the toolbar
                params.setMargins(
                    mainFragHook.marginLeft,
                    _binding?.toolbar?.height ?: 0,
                    mainFragHook.marginRight,
                    mainFragHook.marginBottom,
                )
                // Reassigning layoutParams makes the margin change take effect; editing params in
                // place alone does not request a new layout.
                mainFragHook.layoutParams = params
            }
            updateToolbarVisibility(View.VISIBLE, R.drawable.bg_navbar)
        }

        transaction
            .replace(R.id.mainFragHook, fragment)
            .addToBackStack("MainNavigationFragment")
            .commitAllowingStateLoss()
        // Push routing is checked in a fixed order: flirt, enote, groupchat, and only when none
        // matches a positive actionViewMemberId opens a profile. A groupchat push gets no JSON
        // payload.
        if (dataType == "flirt") {
            fragment.setPushFlirts(true)
            fragment.setPushJson(pushJson)
        } else if (dataType == "enote") {
            fragment.setPushEnote(true)
            fragment.setPushJson(pushJson)
        } else if (dataType == "groupchat") {
            fragment.setPushEventGroupChat(true)
        } else if (actionViewMemberId > 0) {
            viewProfile(actionViewMemberId)
        }

        // Clears the pending push state so a later call does not route the same notification
        // again.
        dataUrl = ""
        dataType = ""
        displayNotificationSettings = false
        actionViewMemberId = 0
        pushJson = null
    }

    fun updateToolbarVisibility(visibility: Int, backgroundResId: Int?) {
        // Visibility is written only when it differs from the current value. With no binding or
        // toolbar the safe call below does nothing.
        if (_binding == null ||
            _binding?.toolbar == null ||
            _binding?.toolbar?.visibility != visibility
        ) {
            _binding?.toolbar?.visibility = visibility
        }

        _binding?.mainFragHook?.let { mainFragHook ->
            val params = mainFragHook.layoutParams as RelativeLayout.LayoutParams

            // Only these two backgrounds count as a visible toolbar and push the content below it.
            // Any other value, including null, lays the content out from the top.
            if (backgroundResId != null &&
                (
                    backgroundResId == R.drawable.bg_navbar ||
                        backgroundResId == R.drawable.bg_nav_event_module
                )
            ) {
                // Place the fragment container below the toolbar
                if (params.topMargin !=
                    (_binding?.toolbar?.height ?: 0)
                ) {
                    params.setMargins(
                        mainFragHook.marginLeft,
                        _binding?.toolbar?.height ?: 0,
                        mainFragHook.marginRight,
                        mainFragHook.marginBottom,
                    )
                }

                // Fades from transparent to the requested background over 250 ms. The scheduled
                // task then swaps in the final drawable once the fade is done.
                val colorDrawable = ColorDrawable(Color.TRANSPARENT)
                val drawableImage = ContextCompat.getDrawable(this, backgroundResId)
                if (drawableImage != null) {
                    val drawables =
                        arrayOf(
                            colorDrawable,
                            drawableImage,
                        )
                    val transitionDrawable = TransitionDrawable(drawables)
                    _binding?.toolbar?.background = transitionDrawable
                    transitionDrawable.startTransition(250)

                    // Background applied once the fade-in has finished
                    val finalDrawable: Drawable? =
                        if (backgroundResId == R.drawable.bg_nav_event_module) {
                            ColorDrawable(ContextCompat.getColor(this, R.color.bvToolbarTint))
                        } else {
                            ContextCompat.getDrawable(this, backgroundResId)
                        }
                    Executors.newSingleThreadScheduledExecutor().schedule(
                        {
                            _binding?.toolbar?.background = finalDrawable
                            if (backgroundResId != R.drawable.bg_nav_event_module) {
                                supportActionBar?.setBackgroundDrawable(
                                    ColorDrawable(
                                        ContextCompat.getColor(this, R.color.appBarTint),
                                    ),
                                )
                            } else {
                                supportActionBar?.setBackgroundDrawable(
                                    ColorDrawable(
                                        ContextCompat.getColor(this, R.color.bvToolbarTint),
                                    ),
                                )
                            }
                        },
                        250,
                        TimeUnit.MILLISECONDS,
                    )
                } else {
                    // The drawable could not be loaded, so it is applied directly without a fade
                    // and without touching the action bar.
                    _binding?.toolbar?.background = ContextCompat.getDrawable(this, backgroundResId)
                }
                // The status bar tint follows the toolbar variant: bvStatusBarTint for the event
                // module, statusBarTint otherwise.
                if (backgroundResId != R.drawable.bg_nav_event_module) {
                    transparentStatusBar(false, R.color.statusBarTint)
                } else {
                    transparentStatusBar(false, R.color.bvStatusBarTint)
                }
            } else {
                // With no toolbar background shown, the content starts at the top, so any earlier
                // toolbar-height margin is removed.
                if (params.topMargin != 0) {
                    // Reset margin if toolbar is gone
                    params.setMargins(
                        mainFragHook.marginLeft,
                        0,
                        mainFragHook.marginRight,
                        mainFragHook.marginBottom,
                    )
                }

                val initialDrawable: Drawable? = _binding?.toolbar?.background
                val colorDrawable = ColorDrawable(Color.TRANSPARENT)

                // Fades the current background out to transparent, then applies the requested
                // drawable after the 250 ms fade.
                if (initialDrawable != null && backgroundResId != null) {
                    val drawables =
                        arrayOf(
                            initialDrawable,
                            colorDrawable,
                        )
                    val transitionDrawable = TransitionDrawable(drawables)
                    _binding?.toolbar?.background = transitionDrawable
                    transitionDrawable.startTransition(250)
                    Executors.newSingleThreadScheduledExecutor().schedule(
                        {
                            _binding?.toolbar?.background = ContextCompat.getDrawable(this, backgroundResId)
                        },
                        250,
                        TimeUnit.MILLISECONDS,
                    )
                } else {
                    if (backgroundResId != null) {
                        _binding?.toolbar?.background = ContextCompat.getDrawable(this, backgroundResId)
                    } else {
                        // A null resource clears both the toolbar and action bar backgrounds.
                        _binding?.toolbar?.background = null
                        supportActionBar?.setBackgroundDrawable(null)
                    }
                }

                transparentStatusBar(true, 0)
            }

            // Applies any margin change made above; both branches only edit params in place until
            // this point.
            mainFragHook.layoutParams = params
        }
    }

    override fun openBiggerCity(
        newProfile: Boolean,
        displayReactivated: Boolean,
        viewingProfileMemberId: Int,
    ) {
        loginPerformed = true
        // These flags make the lists reload after login.
        Globals.REFRESH_ENOTE_LIST = true
        Globals.REFRESH_FLIRTS = true
        Globals.REFRESH_CITIZEN_ON_LOGIN = true
        Globals.REFRESH_BUZZ_ON_LOGIN = true
        Globals.REFRESH_MORE = true

        this.newProfile = newProfile
        this.displayReactivated = displayReactivated
        this.viewingProfileMemberId = viewingProfileMemberId

        // popBackStack is asynchronous, so the top back-stack entry is removed after this method
        // returns.
        supportFragmentManager.popBackStack()

        // Drops pending push routing so openMainNavigationFragment will not act on it.
        // actionViewMemberId and displayNotificationSettings are left unchanged.
        dataUrl = ""
        dataType = ""
        pushJson = null
    }

}
