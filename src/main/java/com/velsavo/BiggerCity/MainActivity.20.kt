package com.velsavo.BiggerCity

import android.location.Location
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.Insets
import com.velsavo.BiggerCity.billing.BillingClientLifecycle
import com.velsavo.BiggerCity.billing.IUpgradeMembershipFragment
import com.velsavo.BiggerCity.broadcast.IBroadcastFragment
import com.velsavo.BiggerCity.broadcast.MessageBlastStatusModel
import com.velsavo.BiggerCity.buzz.IBuzzListener
import com.velsavo.BiggerCity.citizens.CitizensFilterDialogFragment
import com.velsavo.BiggerCity.citizens.LoginFragment
import com.velsavo.BiggerCity.coins.GiftItemModel
import com.velsavo.BiggerCity.coins.IFeatureBidFragment
import com.velsavo.BiggerCity.coins.IPurchaseCoins
import com.velsavo.BiggerCity.coins.ISendGiftFragment
import com.velsavo.BiggerCity.coins.IWalletFragment
import com.velsavo.BiggerCity.enotes.EnoteGroupSettingsFragment
import com.velsavo.BiggerCity.enotes.EnotesCreateFrag
import com.velsavo.BiggerCity.enotes.EnotesFrag
import com.velsavo.BiggerCity.enotes.EnotesThreadFrag
import com.velsavo.BiggerCity.enotes.IEnoteGroupSettings
import com.velsavo.BiggerCity.enotes.IEnoteSettingsListener
import com.velsavo.BiggerCity.enotes.ISendLocationListener
import com.velsavo.BiggerCity.eventmodule.IEventModuleFragContainer
import com.velsavo.BiggerCity.events.EventEditModel
import com.velsavo.BiggerCity.events.EventsDetailFrag
import com.velsavo.BiggerCity.events.EventsGuestsGridFrag
import com.velsavo.BiggerCity.events.IEventPublishFragment
import com.velsavo.BiggerCity.events.IEventsFragContainer
import com.velsavo.BiggerCity.flirts.IFlirtsListener
import com.velsavo.BiggerCity.icelink.ICallFragment
import com.velsavo.BiggerCity.icelink.ICallHistoryFragment
import com.velsavo.BiggerCity.login.ILoginFragment
import com.velsavo.BiggerCity.navigation.IMainNavigationFragment
import com.velsavo.BiggerCity.polls.IPollsFragment
import com.velsavo.BiggerCity.profiles.IProfileFragContainer
import com.velsavo.BiggerCity.profiles.IProfilePhotosFragment
import com.velsavo.BiggerCity.profiles.IReportFragment
import com.velsavo.BiggerCity.profiles.IUpdateProfileFragContainer
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.reactions.ILikesFragment
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.search.ISearchFragContainer
import com.velsavo.BiggerCity.settings.ISettingsFragment
import com.velsavo.BiggerCity.termspolicies.ITermsPoliciesFragContainer
import com.velsavo.BiggerCity.utils.NotificationHelper
import com.velsavo.BiggerCity.video.IVideoFragContainer
import fm.websync.Client
import java.util.ArrayList
import kotlinx.coroutines.Job

/**
 * This activity is the single callback target for every listed interface; several members below
 * only return a fixed value or do nothing, so callers see constant results.
 */
open class MainActivity : AppCompatActivity(),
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

    companion object

    // region [ class members ]
    var sound = false
    var sessionId = ""

    /**
     * Null until a client is assigned, so every use must check for null.
     */
    var wsClient: Client? = null

    var subscribeTimer: Job? = null
    var unsubscribeTimer: Job? = null

    val priorityNotificationId: String
    val silentNotificationId: String

    var filterDialog: CitizensFilterDialogFragment? = null
    var messageBlastStatusModel: MessageBlastStatusModel? = null

    var loadingAdAlert: AlertDialog? = null
    var updateToolbarOnReturn = false
    var callType = 0
    var callAccepted = false
    var wsRetries = 0
    /**
     * Starts empty and is changed in place rather than replaced.
     */
    var citizensStatsArray = ArrayList<ProfileStatsModel>()
    var windowInsets: Insets? = null

    // endregion

    var giftSending: GiftItemModel? = null
    var giftProfileStats: ProfileStatsModel? = null

    var purchaseCoinsOrigin = 0

    var syncMessageThread = false

    var eventEditModel: EventEditModel? = null

    // this is the field to count the api calls to retry to subscribe or unsubscribe on FCM
    var subscribeAttempt = 0
    /**
     * Topics queued for another subscribe attempt; subscribeAttempt counts those attempts.
     */
    var subscribeRetryTopics = ArrayList<FcmSubscribe>()
    var unsubscribeAttempt = 0
    /**
     * Topics queued for another unsubscribe attempt, counted separately by unsubscribeAttempt.
     */
    var unsubscribeRetryTopics = ArrayList<FcmSubscribe>()

    var biggerVegasTheme = false
    var enotesFrag: EnotesFrag? = null
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var billingClientLifecycle: BillingClientLifecycle
    var groupMessageSettingsFrag: EnoteGroupSettingsFragment? = null
    /**
     * Always reports a single-pane layout.
     */
    override fun isDualPane(): Boolean {
        return false
    }

    override fun useStaticBanner(): Boolean {
        return false
    }

    override fun retrieveFiltersValues() {

    }

    override fun updateFab(visible: Boolean) {

    }

    override fun setAppBarLayoutExtended(expanded: Boolean, animated: Boolean) {

    }

    override fun getFragName(): String {
        return ""
    }

    /**
     * Always true, so the location timeout always reads as reached.
     */
    override fun getLocationTimeout(): Boolean {
        return true
    }

    override fun removeFavorite(memberId: Int) {

    }

    override fun resetLocationTimeout() {

    }

    override fun userBlocked() {

    }

    override fun joinGroupChatClicked() {

    }

    override fun setToolbar(toolbar: Toolbar) {

    }

    override fun getGiftSendingObject(): GiftItemModel? {
        return giftSending
    }

    /**
     * Only the stats are cleared; giftSending and purchaseCoinsOrigin are reset by
     * resetPurchaseCoinsOrigin.
     */
    override fun resetGiftProfileStats() {
        giftProfileStats = null
    }

    /**
     * Clears the pending gift as well as the origin, so getGiftSendingObject returns null
     * afterwards; giftProfileStats is kept and needs resetGiftProfileStats.
     */
    override fun resetPurchaseCoinsOrigin() {
        this.giftSending = null
        this.purchaseCoinsOrigin = 0
    }

    override fun updateTabs() {

    }

    override fun markLastLocationUsed(locationUsed: Boolean) {

    }

    override fun updateLocation() {

    }

    /**
     * Always null here, so callers must cope with no known location.
     */
    override fun getLastKnownLocation(): Location? {
        return null
    }

    /**
     * Always reports GPS as disabled.
     */
    override fun getIsGPSEnabled(): Boolean {
        return false
    }

    /**
     * Always true in this class.
     */
    override fun isBuzz(): Boolean {
        return true
    }

    // hooks for soft keyboard visibility changes
    protected open fun onHideKeyboard() {

    }

    /**
     * The default does nothing; subclasses override it to react when the keyboard appears.
     */
    protected open fun onShowKeyboard(keyboardHeight: Int) {

    }

    // this class handle information about the subscription to FCM topics
    class FcmSubscribe {
        var topic = ""
        /**
         * Nullable so it has three states: null before a result is recorded, then true or false.
         */
        var success: Boolean? = null
        /**
         * Null means not recorded yet, which is distinct from false.
         */
        var attempted: Boolean? = null
    }

}
