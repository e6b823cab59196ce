package com.velsavo.BiggerCity

import android.nfc.FormatException
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.android.billingclient.api.Purchase
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.billing.IUpgradeMembershipFragment
import com.velsavo.BiggerCity.billing.UpgradeMembershipFragment
import com.velsavo.BiggerCity.broadcast.IBroadcastFragment
import com.velsavo.BiggerCity.buzz.IBuzzListener
import com.velsavo.BiggerCity.buzz.MediaItemModel
import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.citizens.CitizensFilterDialogFragment
import com.velsavo.BiggerCity.citizens.LoginFragment
import com.velsavo.BiggerCity.coins.GiftItemModel
import com.velsavo.BiggerCity.coins.IFeatureBidFragment
import com.velsavo.BiggerCity.coins.IPurchaseCoins
import com.velsavo.BiggerCity.coins.ISendGiftFragment
import com.velsavo.BiggerCity.coins.IWalletFragment
import com.velsavo.BiggerCity.coins.PurchaseCoinsFragment
import com.velsavo.BiggerCity.coins.WalletFragment
import com.velsavo.BiggerCity.databinding.ActivityMainBinding
import com.velsavo.BiggerCity.enotes.EnoteGroupSettingsFragment
import com.velsavo.BiggerCity.enotes.EnotesCreateFrag
import com.velsavo.BiggerCity.enotes.EnotesThreadFrag
import com.velsavo.BiggerCity.enotes.IEnoteGroupSettings
import com.velsavo.BiggerCity.enotes.IEnoteSettingsListener
import com.velsavo.BiggerCity.enotes.ISendLocationListener
import com.velsavo.BiggerCity.eventmodule.EventModuleFragContainer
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
import com.velsavo.BiggerCity.login.LogOut
import com.velsavo.BiggerCity.navigation.IMainNavigationFragment
import com.velsavo.BiggerCity.navigation.MainNavigationFragment
import com.velsavo.BiggerCity.polls.IPollsFragment
import com.velsavo.BiggerCity.profiles.IProfileFragContainer
import com.velsavo.BiggerCity.profiles.IProfilePhotosFragment
import com.velsavo.BiggerCity.profiles.IReportFragment
import com.velsavo.BiggerCity.profiles.IUpdateProfileFragContainer
import com.velsavo.BiggerCity.profiles.ProfileFragContainer
import com.velsavo.BiggerCity.profiles.ProfilePhotosFragment
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.profiles.UpdateProfileFragContainer
import com.velsavo.BiggerCity.reactions.ILikesFragment
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.reactions.ReactionsThumbModel
import com.velsavo.BiggerCity.search.ISearchFragContainer
import com.velsavo.BiggerCity.settings.ISettingsFragment
import com.velsavo.BiggerCity.termspolicies.ITermsPoliciesFragContainer
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.NotificationHelper
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.video.IVideoFragContainer
import com.velsavo.BiggerCity.video.VideoFragContainer
import com.velsavo.BiggerCity.video.VideoFragContainerUpsideDown
import com.velsavo.BiggerCity.volley.VolleyCache
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity(),
    ILoginFragment, LoginFragment.ILoginFragListener, IProfilePhotosFragment, IVideoFragContainer, ICallFragment,
    NotificationHelper.INotificationHelper, IMainNavigationFragment, IProfileFragContainer, ISendLocationListener,
    IUpgradeMembershipFragment, IReportFragment, IBuzzListener, ReactionView.IReactionListener, EventsDetailFrag.IEventsDetailFragListener,
    EventsGuestsGridFrag.IEventGuestsFragListener, IFlirtsListener, CitizensFilterDialogFragment.ICitizensFilterListener, ISearchFragContainer, EnotesThreadFrag.IEnoteThreadFragListener,
    EnotesCreateFrag.IEnoteCreate, IUpdateProfileFragContainer, IEventModuleFragContainer, IEventsFragContainer, ICallHistoryFragment,
    ISettingsFragment, IHelpFragment, IContactSupportFragment, ITermsPoliciesFragContainer, IAboutFragment, IPollsFragment,
    IWalletFragment, ISendGiftFragment, IPurchaseCoins, ILikesFragment, IFeatureBidFragment, IBroadcastFragment, IEnoteSettingsListener, IEventPublishFragment, IEnoteGroupSettings {

    private var _binding: ActivityMainBinding? = null
    private lateinit var auth: Authentication
    /**
     * This and giftSending must both be non-null for a finished purchase to reopen send gift.
     */
    private var giftProfileStats: ProfileStatsModel? = null
    private var giftSending: GiftItemModel? = null
    private var groupMessageSettingsFrag: EnoteGroupSettingsFragment? = null
    /**
     * The values 2 and 3 are read in onCoinsPurchased to choose where to return after a coin
     * purchase.
     */
    private var purchaseCoinsOrigin: Int = 0
    /**
     * This holds the one pending delayed connect, so a new wsConnect call can cancel it.
     */
    private var wsConnectJob: Job? = null


    override fun viewVideo(mediaItem: MediaItemModel, memberId: Int, arrayIndex: Int, dsc: Boolean) {
        // Members at level 10 or below may only play their own videos; anyone else's shows the
        // upgrade dialog instead.
        if(memberLevel <= 10) {
            if(auth.getMemberId() != memberId) {
                showUpgradeDialog()
                return
            }
        }

        updateViewLog(memberId)

        val mediaReactionModel = MediaReactionModel()
        mediaReactionModel.arrayIndex = arrayIndex

        displayVideo(mediaItem.item, memberId, false, 0, mediaReactionModel, 0,false, dsc)
    }

    override fun displayVideo(filename: String, memberId: Int, displayThumbs: Boolean, eventModuleId: Int,
                              mediaReactionModel: MediaReactionModel?, selectedIndex: Int, enoteVideo: Boolean,
                              profilePreview: Boolean, dsc: Boolean) {

        // API 34 and newer get the UpsideDown container, older versions the plain one. Both are
        // cast to Fragment for the transaction.
        val videoContainer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            VideoFragContainerUpsideDown()
        } else {
            VideoFragContainer()
        }
        videoContainer.filename = filename; videoContainer.memberId = memberId; videoContainer.displayThumbs = displayThumbs
        videoContainer.moduleId = eventModuleId
        videoContainer.mediaReactionModel = mediaReactionModel
        videoContainer.selectedIndex = selectedIndex
        videoContainer.profilePreview = profilePreview
        videoContainer.dsc = dsc
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        // The container is added rather than replaced, so the screen below stays alive for
        // onCloseVideo to reach after the pop.
        transaction.add(R.id.mainFragHook, videoContainer as Fragment).addToBackStack("VideoFragContainer").commit()
    }

    /**
     * This overload forwards with profilePreview fixed to false.
     */
    override fun displayVideo(filename: String, memberId: Int, displayThumbs: Boolean, eventModuleId: Int, mediaReactionModel: MediaReactionModel?, selectedIndex: Int, enoteVideo: Boolean, dsc: Boolean) {
        displayVideo(filename, memberId, displayThumbs, eventModuleId, mediaReactionModel, selectedIndex, enoteVideo, false, dsc)
    }

    override fun onCloseVideo(mediaReactionModel: MediaReactionModel?, mediaChanged: Boolean) {
        // This pops immediately so the next lookup returns the screen the video was opened from,
        // which is then told whether media changed.
        supportFragmentManager.popBackStackImmediate()
        val topFragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)

        if(topFragment is ProfileFragContainer) {
            topFragment.onCloseVideo(mediaChanged)

        } else if(topFragment is UpdateProfileFragContainer) {
            if(mediaChanged) topFragment.updateMedia()

        } else if(topFragment is MainNavigationFragment) {
            topFragment.onCloseVideo(mediaReactionModel, mediaChanged)
        }
    }

    override fun endCall() {
        try {
            // An IllegalStateException from popping is swallowed, so ending a call cannot crash
            // here; the call screen may then stay on the stack.
            supportFragmentManager.popBackStack()
        } catch(e: IllegalStateException) {
        }

        val topFragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        if(topFragment is MainNavigationFragment)
            topFragment.endCall()
        else if(topFragment is EnotesThreadFrag) {
            topFragment.appResumed()
        }
    }

    fun onReactionClicked(profile: ReactionsThumbModel) {
        val citizensStatsArray = ArrayList<ProfileStatsModel>()

        val profileContainerFrag = ProfileFragContainer()
        profileContainerFrag.openedFromMessage = false
        profileContainerFrag.selectedPosition = 0
        profileContainerFrag.fragName = "none"
        // An empty stats list with position 0 means the container opens only the single member
        // given by viewMemberId.
        profileContainerFrag.citizensStatsArray = citizensStatsArray
        profileContainerFrag.viewMemberId = profile.memberId


        val transaction2 = supportFragmentManager.beginTransaction()
        transaction2.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        // The username is used as the back stack entry name.
        transaction2.add(R.id.mainFragHook, profileContainerFrag as Fragment).addToBackStack(profile.username).commit()

        // The toolbar update runs on the main dispatcher and is skipped once _binding has been
        // cleared.
        CoroutineScope(Dispatchers.Main).launch {
            if(_binding != null) {
                setTitle("")
                supportActionBar?.setDisplayShowCustomEnabled(false)
                updateToolbarOnReturn = true
            }
        }
    }

    override fun updateNavBadges() {
        val topFragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)

        // Badges refresh only while the navigation fragment is on top; otherwise the call does
        // nothing.
        if (topFragment is MainNavigationFragment) {
            topFragment.updateNavBadges()
        }
    }

    override fun onStatsSync() {
        LogOut(this).performLogOut()
    }

    override fun openEditProfile(displayPreview: Boolean, newProfile: Boolean) {
        val topFragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        // This guard keeps a second edit-profile container from being stacked on top of an open
        // one.
        if(topFragment !is UpdateProfileFragContainer) {
            val updateProfileFrag = UpdateProfileFragContainer()
            updateProfileFrag.displayPreview = displayPreview
            updateProfileFrag.newProfile = newProfile
            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            transaction.add(R.id.mainFragHook, updateProfileFrag as Fragment).addToBackStack("UpdateProfileFragContainer").commit()
        }
    }

    fun appEnteredForeground() {
        val topFragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        if(topFragment is CallFragment) {
            topFragment.appEnteredForeground()
        } else if(topFragment is EnotesThreadFrag) {
            topFragment.appResumed()
        } else if(topFragment is EventModuleFragContainer) {
            topFragment.appEnteredForeground()
        }
    }

    fun appEnteredBackground() {
        val topFragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        if(topFragment is CallFragment) {
            topFragment.appEnteredBackground()
        } else if(topFragment is ProfilePhotosFragment) {
            topFragment.appEnteredBackground()
        } else if(topFragment is EventModuleFragContainer) {
            topFragment.appEnteredBackground()
        } else if (topFragment is MainNavigationFragment) {
            topFragment.resetPushVariables()
        }

        // The group settings dialog is dismissed on every move to background, whatever fragment is
        // on top.
        groupMessageSettingsFrag?.dismiss()
    }

    fun isThreadFragVisible(): Boolean {
        val topFragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        if(topFragment is EnotesThreadFrag) {
            return true
        } else if (topFragment is MainNavigationFragment) {
            if (topFragment.isEnoteFragPresent()) {
                return false
            } else {
                return true
            }
        } else {
            return false
        }
    }

    fun onAccountUpgrade() {
        val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)

        if(fragment is UpgradeMembershipFragment) {
            // The thank-you dialog appears only while the upgrade screen is on top; elsewhere a
            // snackbar is shown.
            fragment.displayThankYouDialog()
        } else {
            val yourString = Utilities.getLocalizedString(this, R.string.and_store_found_active_subs)
            Snackbar.make(binding.root, yourString, Snackbar.LENGTH_SHORT).show()
        }
    }

    fun onCoinsPurchased(purchase: Purchase) {
        VolleyCache.enableSkip(-1)
        val topFragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)

        // Outside the purchase screen, nothing is shown or popped; only the cache skip above takes
        // effect.
        if(topFragment is PurchaseCoinsFragment) {
            val coinsBundle = topFragment.getPurchasedBundle(purchase)
            // With no matching bundle, the snackbar is skipped but the screen is still popped.
            if(coinsBundle != null) {
                val formattedAmivoAmount = try {
                    NumberFormat.getNumberInstance(Locale.getDefault()).format(coinsBundle.quantity)
                } catch(e: FormatException) {
                    coinsBundle.quantity.toString()
                }

                val amountString = String.format(Utilities.getLocalizedString(this, R.string.done_processed_mask), formattedAmivoAmount)
                val displayMessage = "${amountString}"
                Snackbar.make(binding.root, displayMessage, Snackbar.LENGTH_SHORT).show()
            }

            // The pop runs immediately so the lookup below sees the fragment underneath, such as
            // WalletFragment, rather than PurchaseCoinsFragment.
            supportFragmentManager.popBackStackImmediate() // remove top layer on success

            // Origin 2 reopens send gift, and only when both gift fields are still set. Origin 3
            // reopens the feature bid. Any other origin just refreshes the wallet if it is now on
            // top.
            if(giftSending != null && giftProfileStats != null && purchaseCoinsOrigin == 2) { // comming from send gift frag -> PurchaseCoinsFragment
                openSendGift(giftProfileStats!!)
            } else if (purchaseCoinsOrigin == 3) {
                openFeatureBid()
            } else {
                val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                if(fragment is WalletFragment) {
                    fragment.performRefresh()
                }
            }
        }
    }

    fun wsConnect() {
        // Cancelling the pending attempt first means repeated calls leave at most one delayed
        // connect queued.
        wsConnectJob?.cancel()
        wsConnectJob = CoroutineScope(Dispatchers.Main).launch {
            // The wait grows by one second per retry and is read before the increment, so with
            // wsRetries at 3 this waits 3000 ms and leaves it at 4. The counter stops rising at
            // 300, which caps the wait at 300 s. A value of 0 connects at once.
            delay(1000L * wsRetries)
            if(wsRetries < 300)
                wsRetries++

            connect()
        }
    }

}
