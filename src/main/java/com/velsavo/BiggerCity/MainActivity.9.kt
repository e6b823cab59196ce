package com.velsavo.BiggerCity

import android.content.Context
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velsavo.BiggerCity.billing.IUpgradeMembershipFragment
import com.velsavo.BiggerCity.billing.UpgradeMembershipFragment
import com.velsavo.BiggerCity.broadcast.IBroadcastFragment
import com.velsavo.BiggerCity.buzz.IBuzzListener
import com.velsavo.BiggerCity.buzz.MediaItemModel
import com.velsavo.BiggerCity.buzz.MediaReactionModel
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
import com.velsavo.BiggerCity.icelink.CallFragment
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
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.profiles.ProfilePhotosFragment
import com.velsavo.BiggerCity.reactions.ILikesFragment
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.search.ISearchFragContainer
import com.velsavo.BiggerCity.settings.ISettingsFragment
import com.velsavo.BiggerCity.termspolicies.ITermsPoliciesFragContainer
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.NotificationHelper
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.video.IVideoFragContainer
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import kotlinx.coroutines.Job
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.abs

class MainActivity : AppCompatActivity(), ILoginFragment, LoginFragment.ILoginFragListener,
    IProfilePhotosFragment, IVideoFragContainer, ICallFragment,
    NotificationHelper.INotificationHelper, IMainNavigationFragment, IProfileFragContainer,
    ISendLocationListener, IUpgradeMembershipFragment, IReportFragment, IBuzzListener,
    ReactionView.IReactionListener, EventsDetailFrag.IEventsDetailFragListener,
    EventsGuestsGridFrag.IEventGuestsFragListener, IFlirtsListener,
    CitizensFilterDialogFragment.ICitizensFilterListener, ISearchFragContainer,
    EnotesThreadFrag.IEnoteThreadFragListener, EnotesCreateFrag.IEnoteCreate,
    IUpdateProfileFragContainer, IEventModuleFragContainer, IEventsFragContainer,
    ICallHistoryFragment, ISettingsFragment, IHelpFragment, IContactSupportFragment,
    ITermsPoliciesFragContainer, IAboutFragment, IPollsFragment, IWalletFragment,
    ISendGiftFragment, IPurchaseCoins, ILikesFragment, IFeatureBidFragment, IBroadcastFragment,
    IEnoteSettingsListener, IEventPublishFragment, IEnoteGroupSettings {

    private var _binding: ActivityMainBinding? = null
    private lateinit var auth: Authentication
    private var notificationJob: Job? = null
    private var downY: Float = 0f
    private var upY: Float = 0f
    private val minSwipeDistance = 100
    private var pushJson: JSONObject? = null
    private var enotesJson: JSONObject? = null
    private val keyboardLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        // The bottom padding follows the action bar height on each layout pass, or 0 with no
        // action bar.
        binding.layoutNotification.setPadding(0, 0, 0, getActionBarHeight())
    }
    private var keyboardListenersAttached = false

    private var mRewardedAd: RewardedAd? = null
    private var adCancelled: Boolean = false
    private var adLoadingFailed: Boolean = false
    private var adWatchSuccess: Boolean = false
    var loadingAdAlert: AlertDialog? = null

    private fun animateNotificationLayout(forceHide: Boolean = false) {
        // Any pending notificationJob is cancelled before the panel state changes.
        notificationJob?.cancel()
        // The binding is null after onDestroy, so late calls do nothing.
        if(_binding==null) return
        if(forceHide||binding.layoutNotification.visibility == View.VISIBLE) {
            val slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_top)
            binding.layoutNotification.startAnimation(slideOut)
            binding.layoutNotification.visibility = View.INVISIBLE
            binding.layoutNotification.tag = null
        }else {
            val slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top)
            binding.layoutNotification.startAnimation(slideIn)
            binding.layoutNotification.visibility = View.VISIBLE
            // swiping up hides the panel, a tap opens the notification
            binding.layoutNotification.setOnTouchListener { view, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        downY = event.y
                    }

                    MotionEvent.ACTION_UP -> {
                        upY = event.y
                        val deltaY = downY - upY
                        // deltaY is downY minus upY, so it is positive when the finger moved up.
                        // For example, down at 300 and up at 150 gives 150, which is over 100, so
                        // the panel hides. A shorter move or a downward move counts as a tap.
                        if (abs(deltaY) > minSwipeDistance && deltaY > 0) {
                            animateNotificationLayout(true)
                        } else {
                            onNotificationTouch()
                        }
                    }
                    else -> super.onTouchEvent(event)
                }
                // Every event is consumed, ACTION_DOWN included, so the matching ACTION_UP is
                // delivered to this listener.
                true
            }
        }
    }

    private fun onNotificationTouch() {
        animateNotificationLayout(true)
        pushJson?.apply {
            // A missing or non-integer type leaves -1, which matches no branch, so the tap only
            // hides the panel.
            var type = -1
            try{
                type = getInt("type")
            }catch(e: JSONException){}
            when(type){
                0 -> {
                    val currentFrag = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                    // Taps are ignored during a call so the call screen is not popped.
                    if(currentFrag is CallFragment) return
                    if (currentFrag is MainNavigationFragment)
                        currentFrag.openEnotes(true, this)
                    else {
                        // popBackStack is asynchronous, so the navigation fragment is not current
                        // yet. The payload is kept in enotesJson for when it returns.
                        enotesJson = this
                        supportFragmentManager.popBackStack("MainNavigationFragment", 0)
                    }
                }
                1->{
                    var currentFrag = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                    if(currentFrag is CallFragment) return
                    if (currentFrag is MainNavigationFragment)
                        currentFrag.openFlirts()
                    else {
                        // The immediate pop lets the fragment be looked up right after. If the
                        // name is not in the back stack, nothing pops and openFlirts is not
                        // called.
                        supportFragmentManager.popBackStackImmediate("MainNavigationFragment", 0)
                        currentFrag = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                        if (currentFrag is MainNavigationFragment) currentFrag.openFlirts()
                    }
                }
            }
        }
    }

    override fun openUpgradeFragment() {
        hideKeyboard()
        // The upgrade screen is never stacked twice. The photo viewer is popped first, and the
        // citizens filter dialog is closed.
        when (val currentFragment: Fragment? = supportFragmentManager.findFragmentById(R.id.mainFragHook)) {
            is UpgradeMembershipFragment -> return
            is ProfilePhotosFragment -> {
                supportFragmentManager.popBackStackImmediate()
            }
            is MainNavigationFragment -> {
                currentFragment.dismissFilterDialog()
            }
            else -> {}
        }
        val upgradeFrag = UpgradeMembershipFragment()
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            .add(R.id.mainFragHook, upgradeFrag).addToBackStack("UpgradeMembershipFragment")
            .commit()
    }

    /**
     * showAd runs straight after the load starts. With no ad held yet it opens the loading dialog,
     * and onAdLoaded shows the ad when it arrives. An ad still held from an earlier load is shown
     * at once.
     */
    override fun loadAd() {
        loadRewardedAd()
        showAd()
    }

    private fun loadRewardedAd() {
        this.adCancelled = false
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                mRewardedAd = null
                when {
                    // If the loading dialog is up, the user is waiting, so it is replaced by the
                    // error alert. Otherwise the failure is kept in adLoadingFailed for the next
                    // showAd.
                    loadingAdAlert!=null&&loadingAdAlert!!.isShowing -> {
                        loadingAdAlert?.dismiss()
                        loadingAdAlert = null
                        displayLoadingAdFailedAlert("")
                    }
                    else -> adLoadingFailed = true
                }
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                // A load that finishes after adCancelled is set is dropped and never shown.
                if(adCancelled) return
                mRewardedAd = rewardedAd
                when {
                    // The ad is shown right away only when the loading dialog shows someone is
                    // waiting. Otherwise it is held in mRewardedAd for the next showAd.
                    loadingAdAlert!=null&&loadingAdAlert!!.isShowing -> {
                        loadingAdAlert!!.dismiss()
                        loadingAdAlert = null
                        showAd()
                    }
                }
            }
        })
    }
    private fun displayLoadingAdFailedAlert(message: String) {
        val description = when {
            message.isNotEmpty() -> message
            else -> Utilities.getLocalizedString(this, R.string.ad_load_failed_desc)
        }
        MaterialAlertDialogBuilder(this, R.style.BcpiDialog)
            .setTitle(Utilities.getLocalizedString(this, R.string.error))
            .setMessage(description)
            .setPositiveButton(Utilities.getLocalizedString(this, R.string.ok)) { _, _ -> loadRewardedAd() }
            .create().apply {
                setCanceledOnTouchOutside(false)
                // Any exception from show is swallowed, so the alert cannot crash the activity.
                try {
                    show()
                } catch (e: Exception) {
                }
            }
    }
    private fun showAd() {
        when {
            adLoadingFailed -> displayLoadingAdFailedAlert("")
            mRewardedAd!=null -> {
                // This is reset before each show so a reward from an earlier ad is not counted.
                adWatchSuccess = false
                mRewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        mRewardedAd = null
                        // The reward call is made only when the show callback granted the reward.
                        // Closing the ad early starts a new load instead.
                        if (adWatchSuccess)
                            VolleyRestClient.performRestCall(
                                this@MainActivity, VolleyRestClient.RequestMethod.POST, "messages/limitreward",
                                null, false, true, object : VolleyResponseHandler {
                                    override fun onSuccess(response: JSONObject?) {}
                                }
                            )
                        else loadRewardedAd()
                    }
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) { mRewardedAd = null }
                    // A RewardedAd can be shown only once, so the reference is dropped as soon as
                    // it is shown or fails.
                    override fun onAdShowedFullScreenContent() { mRewardedAd = null }
                }
                mRewardedAd?.show(this) { adWatchSuccess = true }
            }
            else -> displayLoadingAdDialog()
        }
        // The failure flag is cleared after every showAd, so a failed load is reported once. The
        // next call waits on a fresh load instead.
        adLoadingFailed = false
    }
    private fun displayLoadingAdDialog(){
        // Only one loading dialog exists at a time. The field is cleared on cancel or when a load
        // callback dismisses it.
        if(loadingAdAlert!=null) return
        val layout = RelativeLayout(this)
        val progressBar = ProgressBar(this).apply {
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        }
        layout.addView(progressBar)
        loadingAdAlert = MaterialAlertDialogBuilder(this, R.style.BcpiDialog)
            .setView(layout)
            .setTitle(Utilities.getLocalizedString(this, R.string.loading_video))
            .setNegativeButton(Utilities.getLocalizedString(this, R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
                // Clearing this tells later load callbacks that nobody is waiting for the ad.
                loadingAdAlert = null
            }.create()
        loadingAdAlert?.setCanceledOnTouchOutside(false)
        loadingAdAlert?.show()
    }

    override fun onDestroy() {
        mRewardedAd = null
        super.onDestroy()
        billingClientLifecycle.destroy()
        // The flag records whether the listener was added, so removal is attempted only then.
        if (keyboardListenersAttached) binding.root.viewTreeObserver?.removeOnGlobalLayoutListener(keyboardLayoutListener)
        _binding = null
    }

    fun getCurrentFragment(): Fragment? = supportFragmentManager.findFragmentById(R.id.mainFragHook)
    private fun hideKeyboard() {
        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
    }
    fun getActionBarHeight(): Int = supportActionBar?.height ?: 0
    private fun isWebAppLink(link: String): Boolean {
        // A link without a host returns false. The host is lowercased, so matching ignores case.
        val host = Uri.parse(link).host?.lowercase() ?: return false
        // This matches the exact domain or a subdomain such as "a.webapp.example", but not
        // "notwebapp.example".
        return host == "webapp.example" || host.endsWith(".webapp.example")
    }
    override fun viewPhoto(mediaItem: MediaItemModel, mediaReactionModel: MediaReactionModel, memberId: Int, promoLink: String, arrayIndex: Int, dsc: Boolean) {
        var promoLinkTemp = promoLink
        when {
            // An empty promo link means a plain photo tap: the view is logged and the photo
            // opened.
            promoLinkTemp.isEmpty() -> {
                updateViewLog(memberId)
                displayPhoto(
                    photoType = if(mediaItem.isIndex) Globals.PhotoType.INDEX else Globals.PhotoType.PROFILE,
                    indexFileName = mediaItem.item,
                    memberId = memberId,
                    selectedPosition = arrayIndex,
                    displayThumbs = false,
                    photoUpdated = false,
                    photoArray = arrayListOf(),
                    mediaReactionModel = mediaReactionModel,
                    dsc = dsc
                )
            }
            // The marker may appear anywhere in the link.
            promoLinkTemp.contains("app:upgrade") -> openUpgradeFragment()
            isWebAppLink(promoLinkTemp) -> {
                // fill in the member id and session key placeholders of the link
                if(promoLinkTemp.indexOf("{mid}")>-1)
                    promoLinkTemp = promoLinkTemp.replace("{mid}", auth.memberId.toString())
                if (promoLinkTemp.indexOf("{key}")>-1)
                    promoLinkTemp = promoLinkTemp.replace("{key}", auth.jwt)
                viewWebsite(promoLinkTemp)
            }
            else -> displayWebDialog(promoLinkTemp)
        }
    }

    override fun displayPhoto(photoType: Globals.PhotoType, indexFileName: String, memberId: Int, selectedPosition: Int, displayThumbs: Boolean, photoUpdated: Boolean, photoArray: ArrayList<ProfileMediaModel>, mediaReactionModel: MediaReactionModel?, dsc: Boolean, eventModuleId: Int) {
        // This forwards to the overload that takes one more Boolean, passed as false, before dsc.
        displayPhoto(photoType, indexFileName, memberId, selectedPosition, displayThumbs, photoUpdated, photoArray, mediaReactionModel, false, dsc, eventModuleId)
    }
}
