package com.velsavo.BiggerCity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.Insets
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.firebase.analytics.FirebaseAnalytics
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
import com.velsavo.BiggerCity.databinding.ActivityMainBinding
import com.velsavo.BiggerCity.dialogs.CitizensFilter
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
import com.velsavo.BiggerCity.icelink.App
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
import com.velsavo.BiggerCity.profiles.UpdateProfileModel
import com.velsavo.BiggerCity.reactions.ILikesFragment
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.search.ISearchFragContainer
import com.velsavo.BiggerCity.settings.ISettingsFragment
import com.velsavo.BiggerCity.termspolicies.ITermsPoliciesFragContainer
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.NotificationHelper
import com.velsavo.BiggerCity.video.IVideoFragContainer
import fm.websync.Client
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import kotlinx.coroutines.Job
import org.json.JSONObject

/**
 *Class representing the whole Activity that all fragments make up.
 */
class MainActivity : AppCompatActivity(), ILoginFragment, LoginFragment.ILoginFragListener,
    IProfilePhotosFragment, IVideoFragContainer, ICallFragment, NotificationHelper.INotificationHelper,
    IMainNavigationFragment, IProfileFragContainer, ISendLocationListener, IUpgradeMembershipFragment,
    IReportFragment, IBuzzListener, ReactionView.IReactionListener, EventsDetailFrag.IEventsDetailFragListener,
    EventsGuestsGridFrag.IEventGuestsFragListener, IFlirtsListener, CitizensFilterDialogFragment.ICitizensFilterListener,
    ISearchFragContainer, EnotesThreadFrag.IEnoteThreadFragListener, EnotesCreateFrag.IEnoteCreate,
    IUpdateProfileFragContainer, IEventModuleFragContainer, IEventsFragContainer, ICallHistoryFragment,
    ISettingsFragment, IHelpFragment, IContactSupportFragment, ITermsPoliciesFragContainer, IAboutFragment,
    IPollsFragment, IWalletFragment, ISendGiftFragment, IPurchaseCoins, ILikesFragment, IFeatureBidFragment,
    IBroadcastFragment, IEnoteSettingsListener, IEventPublishFragment, IEnoteGroupSettings
{
    // Fragment tags must stay distinct. Fragments restored by the FragmentManager keep the tag
    // they were added with, so renaming a value stops lookups from finding them.
    companion object{
        private const val FRAG_TAG_LOGIN = "LoginFragment"
        private const val FRAG_TAG_MAIN_NAV_FRAG = "MainNavigationFragment"
        private const val FAG_TAG_EDIT_PROFILE = "UpdateProfileFragContainer"
        private const val FRAG_TAG_PURCHASE_COINS = "PurchaseCoinsFragment"
        private const val FRAG_TAG_PROFILE_PHOTOS = "ProfilePhotosFragment"
        private const val FRAG_TAG_WALLET = "WalletFragment"
        private const val FRAG_TAG_TERMS_CONTAINER = "TermsPoliciesFragContainer"
        private const val FRAG_TAG_ABOUT = "AboutFragment"
        private const val FRAG_TAG_SETTINGS = "SettingsFragment"
        private const val FRAG_TAG_HELP = "HelpFragment"
        private const val FRAG_TAG_CONTACT = "ContactSupportFragment"
        private const val FRAG_TAG_CALL_HISTORY = "CallHistoryFragment"
        private const val FRAG_TAG_FLIRTS_DIALOG = "FlirtsDialogFragment"
        private const val FRAG_TAG_GUEST_FILTER = "CitizensFilterDialogFragment"
        private const val FRAG_TAG_SEARCH_CONTAINER = "SearchFragmentContainer"
        private const val FRAG_TAG_REPORT = "ReportFragment"
        private const val FRAG_TAG_NEWSFEED = "NewsfeedFrag"
        private const val FRAG_TAG_CALL = "CallFragment"
        private const val FRAG_TAG_ENOTE_THREAD = "enoteThread"
        private const val FRAG_TAG_BIGGERVEGAS_CONTAINER = "BiggerVegasFragContainer"
        private const val FRAG_TAG_VIDEO_CONTAINER = "VideoFragContainer"
        private const val FRAG_TAG_EVENTS_CONTAINER = "EventsFragContainer"
        private const val FRAG_TAG_SEND_LOCATION = "SendLocationFrag"
        private const val FRAG_TAG_ENOTE_CREATE = "enotesCreateFrag"
        private const val FRAG_TAG_LIKES = "LikesFragment"
        private const val FRAG_TAG_UPGRADE_FRAGMENT = "UpgradeMembershipFragment"
        private const val FRAG_TAG_UPGRADE_DIALOG = "UpgradeDialog"
        private const val FRAG_TAG_EVENT_DETAILS = "EventDetailsFrag"
        private const val FRAG_TAG_GROUP_CHAT_SETTINGS = "EnoteGroupChatSetingsFragment"
        private const val FRAG_TAG_ENOTE_SETTINGS = "enoteSettings"
        private const val FRAG_TAG_EVENT_GUESTS = "EventsGuestsFrag"
        private const val FRAG_TAG_SEND_GIFT = "SendGiftFragment"
        private const val FRAG_TAG_POLLS = "PollsFragment"
        private const val FRAG_TAG_EVENT_WEBSITE = "EventsWebsiteFrag"
        private const val FRAG_TAG_FEATURE_BID = "FeatureBidFragment"
        private const val FRAG_TAG_EVENT_PUBLISH = "EventPublishFragment"
        private const val FRAG_TAG_BROADCAST = "BroadcastFragment"


        private const val WEBSYNC_PAYLOAD = "websyncPayload"

        private const val GROUP_CHAT = "groupchat"
        private const val BROADCAST_ENOTE = "enote"
        private const val BROADCAST_WEBSYNC = "websync"
        private const val BROADCAST_TALK = "talk"
        private const val BROADCAST_FLIRT = "flirt"
        private const val REACTION = "reaction"
        private val LOG_TAG: String = MainActivity::class.java.simpleName
        /**
         * Being in the companion object, this flag is shared by every MainActivity instance in the
         * process and outlives activity recreation.
         */
        private var initialStartup = true
    }

    private var _binding: ActivityMainBinding? = null
    // Reading binding while _binding is null throws a NullPointerException. The keyboard listener
    // reads it, so that listener must only fire while _binding is set.
    val binding get() = _binding!!
    private var callType = 0
    private var callAccepted = false
    private var wsClient: Client? = null
    private var viewingProfileMemberId = 0
    private var flirtMemberId = 0
    private var sessionId = ""
    private var openViewers = false
    private var eventEditModel: EventEditModel? = null
    private var enotesFrag: EnotesFrag? = null
    private var eventCitizensFilter = CitizensFilter()
    private var updateProfileModel: UpdateProfileModel? = null
    private var filterDialog: CitizensFilterDialogFragment? = null
    private var citizensStatsArray = arrayListOf<ProfileStatsModel>()
    private var pushJson: JSONObject? = null
    private var app: App? = null
    private var groupMessageSettingsFrag: EnoteGroupSettingsFragment? = null
    private var enotesJson: JSONObject? = null
    private var auth: Authentication? = null
    private var wsRetries = 0
    private var mRewardedAd: RewardedAd? = null
    private var rootLayout: ViewGroup? = null
    private var displayNotificationSettings = false
    private var actionViewMemberId = 0
    private var frMemLevel = 0
    private var frMemberId = 0
    private var frUsername = ""
    private var frIndexPhoto = ""
    private var reactionViewShown = false
    private var newProfile = false

    private var syncMessageThread = false
    private var newEnoteProfile: ProfileStatsModel? = null
    private var dataType = ""
    private var dataUrl = ""
    private var openFavs = false
    private var openKeys = false
    private var openBlocks = false
    private var keyboardListenersAttached = false
    // @JvmField exposes this as a plain public field to Java callers, with no getter or setter.
    @JvmField
    var eventId: Int = 0
    private var purchaseCoinsOrigin = 0
    private var sound = false
    private var giftProfileStats: ProfileStatsModel? = null
    private var giftSending: GiftItemModel? = null
    private var locationJson: JSONObject? = null
    private var loadingAdAlert: AlertDialog? = null
    private var messageBlastStatusModel: MessageBlastStatusModel? = null
    private var performOnUserLogout = false
    private var handleMembershipUpgrade = false
    private lateinit var firebaseAnalytics: FirebaseAnalytics


    private var adLoadingFailed = false
    private var adWatchSuccess = false
    private var adCancelled = false
    internal var displayReactivated = false
    private var displayTermsJob: Job? = null
    private var notificationJob: Job? = null
    private var wsConnectJob: Job? = null

    private var loginPerformed = false

    lateinit var billingClientLifecycle: BillingClientLifecycle

    //helper for detecting swipes
    private var downY = 0f
    private var upY = 0f
    private val minSwipeDistance = 100
    private var windowInsets: Insets? = null

    private var requestingPermissions = false

    private var talkDialog: AlertDialog? = null

    //ui theme
    private var biggerVegasTheme = false

    private var updateToolbarOnReturn = false

    private val priorityNotificationId = "0001BiggerCityPriorityChannel"
    private val silentNotificationId = "0002BiggerCitySilentChannel"

    // @JvmField exposes this as a plain public field to Java callers, with no getter or setter.
    @JvmField
    var eventName = ""
    @JvmField
    var eventPhoto = ""

    private var notificationType = ""

    // The pattern has no zone offset, so text is formatted and parsed in the device's default time
    // zone. SimpleDateFormat keeps mutable state, so use it from one thread at a time.
    private val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")

    private var subscribeTimer: Job? = null
    private var unsubscribeTimer: Job? = null

    private var subscribeRetryTopics = ArrayList<FcmSubscribe>()
    private var unsubscribeRetryTopics = ArrayList<FcmSubscribe>()
    // Attempt counters start at 1, so the first try is attempt 1 rather than 0.
    private var subscribeAttempt = 1
    private var unsubscribeAttempt = 1

    // attempted and success start as null, which is distinct from false and means no result has
    // been recorded yet.
    class FcmSubscribe{
        var topic = ""
        var attempted: Boolean? = null
        var success: Boolean? = null
    }

    // Every intent this receiver gets is passed straight to handlePushIntent.
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            handlePushIntent(intent)
        }
    }

    // This runs on every global layout pass, so one of the two broadcasts goes out each time, even
    // when the keyboard state has not changed.
    private val keyboardLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val heightDifference = binding.root.height - binding.layoutMain.height
        val appTop = window.findViewById<View>(Window.ID_ANDROID_CONTENT).top
        // The content view's top offset is counted in the root/layoutMain height gap even with no
        // keyboard, so only the part beyond it counts as keyboard. For example, root 2000,
        // layoutMain 1240 and appTop 60 give a keyboard height of 700.
        if (heightDifference <= appTop) onHideKeyboard().also {
            //Broadcast the keyboard will hide message.
            val messageIntent = Intent("KeyboardWillHide")
            // Receivers must filter on exactly "KeyboardWillHide" and "KeyboardWillShow".
            // LocalBroadcastManager only delivers inside this process.
            LocalBroadcastManager.getInstance(this@MainActivity).sendBroadcast(messageIntent)
        }
        else onShowKeyboard(heightDifference - appTop).also {
            //Broadcast the keyboard will show message with keyboard height.
            val messageIntent = Intent("KeyboardWillShow")
            // The height comes from View heights, so it is in pixels.
            messageIntent.putExtra("KeyboardHeight", heightDifference - appTop)
            LocalBroadcastManager.getInstance(this@MainActivity).sendBroadcast(messageIntent)
        }
    }



}
