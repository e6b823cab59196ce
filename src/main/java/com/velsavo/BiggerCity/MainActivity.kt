/*
 * Hosts every screen of the app as fragments stacked in the single container R.id.mainFragHook,
 * starting with a registration screen that main navigation replaces once the device is registered
 * with the server. Screens are added on top of each other on the back stack under string names.
 * The back stack listener set up in onCreate restyles the toolbar and system bars, and it hands
 * pending state, stored in fields before a pop, to whichever fragment is revealed. Push intents,
 * local broadcasts and websync notifications all pass through handlePushIntent and
 * processWebsyncMessage, which route messages, flirts, typing, read receipts and call alerts by
 * type.
 */
package com.velsavo.BiggerCity

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.nfc.FormatException
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowInsetsController
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.marginBottom
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.billingclient.api.Purchase
import com.android.volley.VolleyError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.ktx.messaging
import com.velsavo.BiggerCity.billing.BillingClientLifecycle
import com.velsavo.BiggerCity.billing.IUpgradeMembershipFragment
import com.velsavo.BiggerCity.billing.UpgradeMembershipFragment
import com.velsavo.BiggerCity.broadcast.BroadcastFragment
import com.velsavo.BiggerCity.broadcast.IBroadcastFragment
import com.velsavo.BiggerCity.broadcast.MessageBlastStatusModel
import com.velsavo.BiggerCity.buzz.BuzzFragContainer
import com.velsavo.BiggerCity.buzz.IBuzzListener
import com.velsavo.BiggerCity.buzz.MediaItemModel
import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.buzz.NewsfeedFrag
import com.velsavo.BiggerCity.citizens.CitizensFilterDialogFragment
import com.velsavo.BiggerCity.citizens.CitizensFragment
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.citizens.LoginFragment
import com.velsavo.BiggerCity.coins.FeatureBidFragment
import com.velsavo.BiggerCity.coins.GiftItemModel
import com.velsavo.BiggerCity.coins.IFeatureBidFragment
import com.velsavo.BiggerCity.coins.IPurchaseCoins
import com.velsavo.BiggerCity.coins.ISendGiftFragment
import com.velsavo.BiggerCity.coins.IWalletFragment
import com.velsavo.BiggerCity.coins.PurchaseCoinsFragment
import com.velsavo.BiggerCity.coins.SendGiftFragment
import com.velsavo.BiggerCity.coins.WalletFragment
import com.velsavo.BiggerCity.databinding.ActivityMainBinding
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.enotes.EnoteGroupSettingsFragment
import com.velsavo.BiggerCity.enotes.EnoteItem
import com.velsavo.BiggerCity.enotes.EnoteThreadItem
import com.velsavo.BiggerCity.enotes.EnotesCreateFrag
import com.velsavo.BiggerCity.enotes.EnotesFrag
import com.velsavo.BiggerCity.enotes.EnotesFragContainer
import com.velsavo.BiggerCity.enotes.EnotesSettingsFragment
import com.velsavo.BiggerCity.enotes.EnotesThreadFrag
import com.velsavo.BiggerCity.enotes.IEnoteGroupSettings
import com.velsavo.BiggerCity.enotes.IEnoteSettingsListener
import com.velsavo.BiggerCity.enotes.ISendLocationListener
import com.velsavo.BiggerCity.enotes.SendLocationFragment
import com.velsavo.BiggerCity.eventmodule.EventModuleFragContainer
import com.velsavo.BiggerCity.eventmodule.IEventModuleFragContainer
import com.velsavo.BiggerCity.events.EventEditModel
import com.velsavo.BiggerCity.events.EventPublishFragment
import com.velsavo.BiggerCity.events.EventsDetailFrag
import com.velsavo.BiggerCity.events.EventsFragContainer
import com.velsavo.BiggerCity.events.EventsGuestsGridFrag
import com.velsavo.BiggerCity.events.IEventPublishFragment
import com.velsavo.BiggerCity.events.IEventsFragContainer
import com.velsavo.BiggerCity.flirts.FlirtsFragContainer
import com.velsavo.BiggerCity.flirts.IFlirtsListener
import com.velsavo.BiggerCity.flirts.SendFlirtFragment
import com.velsavo.BiggerCity.icelink.App
import com.velsavo.BiggerCity.icelink.CallFragment
import com.velsavo.BiggerCity.icelink.CallHistoryFragment
import com.velsavo.BiggerCity.icelink.ICallFragment
import com.velsavo.BiggerCity.icelink.ICallHistoryFragment
import com.velsavo.BiggerCity.login.ILoginFragment
import com.velsavo.BiggerCity.login.LogOut
import com.velsavo.BiggerCity.navigation.IMainNavigationFragment
import com.velsavo.BiggerCity.navigation.MainNavigationFragment
import com.velsavo.BiggerCity.polls.IPollsFragment
import com.velsavo.BiggerCity.polls.PollsFragment
import com.velsavo.BiggerCity.profiles.IProfileFragContainer
import com.velsavo.BiggerCity.profiles.IProfilePhotosFragment
import com.velsavo.BiggerCity.profiles.IReportFragment
import com.velsavo.BiggerCity.profiles.IUpdateProfileFragContainer
import com.velsavo.BiggerCity.profiles.ProfileFragContainer
import com.velsavo.BiggerCity.profiles.ProfileMediaModel
import com.velsavo.BiggerCity.profiles.ProfilePhotosFragment
import com.velsavo.BiggerCity.profiles.ProfilePhotosFragmentUpsideDown
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.profiles.ReportFragment
import com.velsavo.BiggerCity.profiles.UpdateProfileFragContainer
import com.velsavo.BiggerCity.profiles.UpdateProfileModel
import com.velsavo.BiggerCity.reactions.ILikesFragment
import com.velsavo.BiggerCity.reactions.LikesFragment
import com.velsavo.BiggerCity.reactions.ReactionModel
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.reactions.ReactionsThumbModel
import com.velsavo.BiggerCity.search.ISearchFragContainer
import com.velsavo.BiggerCity.search.SearchFragContainer
import com.velsavo.BiggerCity.settings.ISettingsFragment
import com.velsavo.BiggerCity.settings.SettingsFragment
import com.velsavo.BiggerCity.sqlite.BcDatabaseHelper
import com.velsavo.BiggerCity.sqlite.ViewLogModel
import com.velsavo.BiggerCity.termspolicies.ITermsPoliciesFragContainer
import com.velsavo.BiggerCity.termspolicies.TermsPoliciesFragContainer
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BcBackgroundService
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.NotificationHelper
import com.velsavo.BiggerCity.utils.RoundedNetworkImageView
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.video.IVideoFragContainer
import com.velsavo.BiggerCity.video.VideoFragContainer
import com.velsavo.BiggerCity.video.VideoFragContainerUpsideDown
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import fm.SingleAction
import fm.websync.Client
import fm.websync.ConnectArgs
import fm.websync.ConnectFailureArgs
import fm.websync.ConnectRetryMode
import fm.websync.ConnectSuccessArgs
import fm.websync.DisconnectArgs
import fm.websync.NotifyReceiveArgs
import fm.websync.Record
import java.text.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.leolin.shortcutbadger.ShortcutBadger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject


/**
 *Class representing the whole Activity that all fragments make up.
 */
open class MainActivity : AppCompatActivity(), ILoginFragment, LoginFragment.ILoginFragListener, IProfilePhotosFragment,
    IVideoFragContainer, ICallFragment, NotificationHelper.INotificationHelper, IMainNavigationFragment,
    IProfileFragContainer, ISendLocationListener, IUpgradeMembershipFragment, IReportFragment,
    IBuzzListener, ReactionView.IReactionListener, EventsDetailFrag.IEventsDetailFragListener, EventsGuestsGridFrag.IEventGuestsFragListener,
    IFlirtsListener, CitizensFilterDialogFragment.ICitizensFilterListener, ISearchFragContainer, EnotesThreadFrag.IEnoteThreadFragListener,
    EnotesCreateFrag.IEnoteCreate, IUpdateProfileFragContainer, IEventModuleFragContainer,
    IEventsFragContainer, ICallHistoryFragment, ISettingsFragment, IHelpFragment,
    IContactSupportFragment, ITermsPoliciesFragContainer, IAboutFragment, IPollsFragment,
    IWalletFragment, ISendGiftFragment, IPurchaseCoins, ILikesFragment, IFeatureBidFragment,
    IBroadcastFragment, IEnoteSettingsListener, IEventPublishFragment, IEnoteGroupSettings {
    /**
     * Companion members are static, so initialStartup is shared by every instance in the process:
     * only the first onResume after the process starts skips the device status check, and
     * recreated activities do not skip it. The popBackStack calls elsewhere pass the same literal
     * strings as these tags. A pop by name finds an entry only when the string exactly matches the
     * one given to addToBackStack.
     */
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

        /**
         * Extra key for the JSON text of a websync notification. connect puts it into the
         * rebroadcast intent and handlePushIntent reads it back under the same string.
         */
        private const val WEBSYNC_PAYLOAD = "websyncPayload"

        /**
         * Values of the "dataType" extra that handlePushIntent and onResume branch on.
         * "groupchat", "enote" and "flirt" also decide which push flag openMainNavigationFragment
         * sets on the new main navigation fragment.
         */
        private const val GROUP_CHAT = "groupchat"
        private const val BROADCAST_ENOTE = "enote"
        private const val BROADCAST_WEBSYNC = "websync"
        private const val BROADCAST_TALK = "talk"
        private const val BROADCAST_FLIRT = "flirt"
        private const val REACTION = "reaction"
        private val LOG_TAG: String = MainActivity::class.java.simpleName
        private var initialStartup = true
        /**
         * Request code passed to requestPermissions from the call alert.
         * onRequestPermissionsResult answers the call only for results carrying this code.
         */
        const val TALK = 3
    }

    /**
     * Non-null only between inflation in onCreate and the end of onDestroy. binding throws when
     * read outside that window, so network and coroutine callbacks that may finish late test
     * _binding first.
     */
    private var _binding: ActivityMainBinding? = null
    val binding get() = _binding!!
    /**
     * callType, sessionId and the fr* fields describe the current incoming call. displayTalkAlert
     * fills them from the talk payload and acceptCall reads them. callAccepted is set by
     * checkCallStatus and lets onPause tell an answered call from one left unanswered.
     */
    private var callType = 0
    private var callAccepted = false
    /**
     * Websync client. connect replaces it only when it is neither connected nor connecting, and
     * wsDisconnect disconnects whichever instance is stored here.
     */
    var wsClient: Client? = null
    private var viewingProfileMemberId = 0
    /**
     * Member id saved by showFlirtsDialog and sent as toMemberId by sendFlirt, since sendFlirt
     * receives only the chosen emotion and position.
     */
    private var flirtMemberId = 0
    private var sessionId = ""
    /**
     * Like openKeys, openFavs and openBlocks, this is a request to open a Citizens list. The
     * display* methods set it just before popping back to main navigation, and the back stack
     * listener passes all four to openCitizens and clears them.
     */
    private var openViewers = false
    /**
     * Event being edited, copied in by openGuidelines. When EventsFragContainer is revealed again,
     * the listener shows it in the publish dialog, and displayPublishEvent clears it.
     */
    private var eventEditModel: EventEditModel? = null
    /**
     * Enotes list fragment handed over by onThreadSelected. Methods such as updateEnoteList and
     * handlePushNotification update it directly while it is set. The listener sets it back to null
     * whenever main navigation is revealed.
     */
    private var enotesFrag: EnotesFrag? = null
    /**
     * Filter for the event guests grid. displayEventGuests resets it, updateFilter replaces it,
     * and getCitizensFilter returns it only while EventsGuestsGridFrag is on screen.
     */
    private var eventCitizensFilter = CitizensFilter()
    private var updateProfileModel: UpdateProfileModel? = null
    private var filterDialog: CitizensFilterDialogFragment? = null
    /**
     * Profiles loaded so far for the event guests grid, grown page by page through
     * setCitizensStats. The indexes passed to sendEnote(selectedIndex) and to the favourite and
     * key callbacks point into this list.
     */
    private var citizensStatsArray = arrayListOf<ProfileStatsModel>()
    /**
     * Message behind the last push or in-app banner, tagged with "type" 0 for an enote or 1 for a
     * flirt. onNotificationTouch reads the tag. onResume and openMainNavigationFragment hand the
     * message to main navigation and then clear it.
     */
    private var pushJson: JSONObject? = null
    private var app: App? = null
    private var groupMessageSettingsFrag: EnoteGroupSettingsFragment? = null
    /**
     * Thread to open once main navigation is revealed. onNotificationTouch sets it before popping
     * the back stack, and the listener passes it to openEnotes.
     */
    private var enotesJson: JSONObject? = null
    /**
     * lateinit, so any call that reads auth before onCreate assigns it throws.
     */
    private lateinit var auth: Authentication
    /**
     * Number of seconds wsConnect waits before the next connect pass. It grows by one per pass up
     * to 300 and is reset to 0 on a successful connect, on pause and on logout.
     */
    var wsRetries = 0
    private var mRewardedAd: RewardedAd? = null
    private var rootLayout: ViewGroup? = null
    /**
     * Set by handlePushIntent when the intent carries the notification preferences category. Main
     * navigation receives it through onResume or openMainNavigationFragment, and then it is reset.
     */
    private var displayNotificationSettings = false
    /**
     * Member id from a /citizens/ link. When the link starts the activity, the id waits here until
     * openMainNavigationFragment opens the profile; viewProfile resets it.
     */
    private var actionViewMemberId = 0
    /**
     * Caller details from the talk payload. A key missing from a later payload leaves the previous
     * call's value in place, because each failed read is ignored.
     */
    private var frMemLevel = 0
    private var frMemberId = 0
    private var frUsername = ""
    private var frIndexPhoto = ""
    private var reactionViewShown = false
    /**
     * Set by openBiggerCity for a newly created profile. When main navigation is revealed, the
     * listener opens the profile editor with it and resets it.
     */
    private var newProfile = false

    /**
     * Set by processWebsyncMessage when a message arrives from the member whose profile was opened
     * from a thread. When that EnotesThreadFrag is revealed again, it resyncs its messages and the
     * flag is cleared.
     */
    var syncMessageThread = false
    /**
     * Profile chosen in the create screen. onCreateEnote holds it here until the listener hands it
     * to main navigation's onCreateEnote.
     */
    private var newEnoteProfile: ProfileStatsModel? = null
    /**
     * The "dataType" extra of the last push intent. It stays set until onResume or
     * openMainNavigationFragment has passed the matching flag to main navigation, and onPause
     * drops it.
     */
    private var dataType = ""
    private var dataUrl = ""
    private var openFavs = false
    private var openKeys = false
    private var openBlocks = false
    /**
     * Guards attachKeyboardListeners so keyboardLayoutListener is added at most once, and lets
     * onDestroy remove it only when it was added.
     */
    private var keyboardListenersAttached = false
    @JvmField
    var eventId: Int = 0
    /**
     * Where the coin purchase screen was opened from. onCoinsPurchased reopens the gift sender for
     * 2, the feature bid dialog for 3, and refreshes the wallet otherwise. viewWebsite stores any
     * non-zero origin, such as 5 for a message blast.
     */
    private var purchaseCoinsOrigin = 0
    /**
     * Whether the current call alert plays sounds. displayTalkAlert sets it from auth.effects 1 or
     * 3, and playHangUp reuses it.
     */
    private var sound = false
    /**
     * Recipient and gift kept while the user buys coins, so onCoinsPurchased can reopen the gift
     * sender. giftSent, resetGiftProfileStats and resetPurchaseCoinsOrigin clear them.
     */
    private var giftProfileStats: ProfileStatsModel? = null
    private var giftSending: GiftItemModel? = null
    /**
     * Location picked in SendLocationFragment. onSendLocation holds it here until the pop has
     * finished and the listener can deliver it.
     */
    private var locationJson: JSONObject? = null
    /**
     * Progress dialog shown while a rewarded ad loads. The load callbacks dismiss it, and they
     * treat a non-null, showing dialog as a sign that the user is still waiting.
     */
    private var loadingAdAlert: AlertDialog? = null
    /**
     * Pending message blast status. The listener shows it in a BroadcastFragment when main
     * navigation or most other screens are revealed, and displayMessageBroadcast clears it.
     */
    private var messageBlastStatusModel: MessageBlastStatusModel? = null
    /**
     * Set when onUserLogout runs in the background. onResume repeats the logout once the activity
     * is visible again.
     */
    private var performOnUserLogout = false
    /**
     * Set by upgradeMembershipSuccess before it pops the upgrade screen. The revealed profile,
     * profile editor or main navigation reacts to it, and only the main navigation branch clears
     * it.
     */
    private var handleMembershipUpgrade = false
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * adLoadingFailed records a load failure that happened while no dialog was showing, so the
     * next showAd can report it. adWatchSuccess is set by the reward callback and checked when the
     * ad is dismissed.
     */
    private var adLoadingFailed = false
    private var adWatchSuccess = false
    private var adCancelled = false
    internal var displayReactivated = false
    /**
     * Handles for cancellable delayed work: the terms prompt, the five-second banner timeout and
     * the pending websync connect pass.
     */
    private var displayTermsJob: Job? = null
    private var notificationJob: Job? = null
    private var wsConnectJob: Job? = null

    /**
     * Set by openBiggerCity so the next back stack change runs notifyUserLogin once.
     */
    private var loginPerformed = false

    /**
     * Obtained from the application object in setUpBillingClient and registered as an observer of
     * this activity's lifecycle.
     */
    lateinit var billingClientLifecycle: BillingClientLifecycle

    //helper for detecting swipes
    private var downY = 0f
    /**
     * Touch positions recorded by the banner's touch listener. A swipe must move up by more than
     * minSwipeDistance pixels to dismiss the banner.
     */
    private var upY = 0f
    private val minSwipeDistance = 100
    /**
     * Last system bar insets accepted by the inset listener. It is null until the first pass, and
     * onResume reinstalls the listener while it is null or has a zero bottom.
     */
    var windowInsets: Insets? = null

    /**
     * True while the call permission request is on screen. Such a request pauses the activity, and
     * onPause must not send an ignore status for the call during that pause.
     */
    private var requestingPermissions = false

    /**
     * Alert for the incoming call. displayTalkAlert refuses to show a second one while this one is
     * showing, and onPause dismisses and drops it.
     */
    private var talkDialog: AlertDialog? = null

    //ui theme
    private var biggerVegasTheme = false

    /**
     * Set when a profile is opened in a way that clears the title. The listener restores the
     * support action bar when main navigation or the profile container is revealed, then clears
     * the flag.
     */
    var updateToolbarOnReturn = false

    /**
     * Channel ids created in initChannel. The priority channel carries the custom sound; the
     * silent channel has low importance.
     */
    private val priorityNotificationId = "0001BiggerCityPriorityChannel"
    private val silentNotificationId = "0002BiggerCitySilentChannel"

    @JvmField
    var eventName = ""
    @JvmField
    var eventPhoto = ""

    private var notificationType = ""

    private val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")

    /**
     * One pending retry job each for subscribing and unsubscribing. A new job is scheduled only
     * while its slot is null, so failures in several topics still lead to a single retry.
     */
    private var subscribeTimer: Job? = null
    private var unsubscribeTimer: Job? = null

    /**
     * Topics of the current subscribe and unsubscribe runs. The completion listeners write each
     * outcome into these lists, and retry passes resend only the entries whose success is false.
     */
    private var subscribeRetryTopics = ArrayList<FcmSubscribe>()
    private var unsubscribeRetryTopics = ArrayList<FcmSubscribe>()
    /**
     * Retry counters, reset to 1 when a new run starts. A failure schedules a retry only while the
     * counter is at most 4.
     */
    var subscribeAttempt = 1
    var unsubscribeAttempt = 1

    /**
     * attempted stays null until the topic is first sent. success stays null until its task
     * completes and then holds the outcome, so a retry pass skips topics still in flight.
     */
    class FcmSubscribe{
        var topic = ""
        var attempted: Boolean? = null
        var success: Boolean? = null
    }

    /**
     * Registered in onResume and unregistered in onPause, so enote, flirt, websync and talk
     * broadcasts are handled only while the activity is in the foreground.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            handlePushIntent(intent)
        }
    }

    /**
     * Treats any gap between the root view and layoutMain larger than the content view's top as a
     * keyboard. Example: a root of 2200 px, layoutMain of 1400 px and content top of 80 px give a
     * difference of 800, so it broadcasts KeyboardWillShow with height 720. A difference of 80 or
     * less counts as hidden.
     */
    private val keyboardLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val heightDifference = binding.root.height - binding.layoutMain.height
        val appTop = window.findViewById<View>(Window.ID_ANDROID_CONTENT).top
        if (heightDifference <= appTop) onHideKeyboard().also {
            //Broadcast the keyboard will hide message.
            val messageIntent = Intent("KeyboardWillHide")
            LocalBroadcastManager.getInstance(this@MainActivity).sendBroadcast(messageIntent)
        }
        else onShowKeyboard(heightDifference - appTop).also {
            //Broadcast the keyboard will show message with keyboard height.
            val messageIntent = Intent("KeyboardWillShow")
            messageIntent.putExtra("KeyboardHeight", heightDifference - appTop)
            LocalBroadcastManager.getInstance(this@MainActivity).sendBroadcast(messageIntent)
        }
    }

    // endregion

    // region Lifecycle Functions

    // region onCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before the content view exists, so this call comes
        // before super.onCreate and setContentView.
        window?.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        super.onCreate(savedInstanceState)
        // Process requests to open URLs
        intent?.takeIf {
            it.action == Intent.ACTION_VIEW
        }?.let { intent ->
            handleViewActionIntent(intent, false)
        }
        // Delete cached files older than 15 days
        cacheDir
            .takeIf {
                it.isDirectory
            }?.listFiles()
            ?.forEach { file ->
                val lastModified = file.lastModified()
                // A lastModified of 0 means the time is unknown, and such files are kept.
                if(0 < lastModified) {
                    val fileTime = Date(lastModified)
                    val now = Date(System.currentTimeMillis())
                    val difference = now.time - fileTime.time
                    // 86400000 ms is one day and the division truncates. Example: a file last
                    // modified 15.4 days ago gives 15 and is deleted, while one 14.9 days old
                    // gives 14 and stays.
                    if(difference / 86400000 >= 15){
                        file.delete()
                    }
                }
            }
        // The toolbar must belong to the inflated binding before setSupportActionBar runs, and the
        // inset listener pads views of this binding, so inflation comes first.
        _binding = ActivityMainBinding.inflate(layoutInflater)
        val view = binding.root
        setSupportActionBar(binding.toolbar)
        setContentView(view)
        updateWindowInset()
        updateBottomNav(true)
        // Starts the mobile ads SDK and applies a default request configuration before any
        // rewarded ad is loaded.
        MobileAds.initialize(this) {}
        MobileAds.setRequestConfiguration(RequestConfiguration.Builder().build())
        // Initialize variables
        auth = Authentication(this)
        // auth was assigned just above. Every later step here, and the back stack listener, read
        // it.
        setUpBillingClient()
        firebaseAnalytics = Firebase.analytics

        setStatusBarColor(android.R.color.black)
        initChannel()
        // The registration screen is the first fragment. The transaction at the end of onCreate
        // puts it in with replace, so it leaves the container only when openMainNavigationFragment
        // replaces it.
        val mainFragHook = ClientRegisterFragment()
        // Keep the toolbar, navigation and fragment state in step with the fragment on screen
        supportFragmentManager.addOnBackStackChangedListener {
            // Finds the fragment now on top, shadowing the registration fragment created above.
            // Each branch below configures the toolbar for that fragment type and delivers the
            // pending state that type owns.
            val mainFragHook = supportFragmentManager.findFragmentById(R.id.mainFragHook)
            // biggerVegasTheme and defaultBottomNav start false on every change, so a branch must
            // set them again each time its fragment is revealed.
            biggerVegasTheme = false
            var defaultBottomNav = false
            // Main navigation is the base screen, so requests made elsewhere that end with a pop
            // to "MainNavigationFragment" are acted on here.
            if(mainFragHook is MainNavigationFragment) {
                updateEventHomeButton()
                mainFragHook.onBackStackChanged()
                mainFragHook.updateNavBadges()
                //Replace toolbar
                if(updateToolbarOnReturn) {
                    if(_binding != null) {
                        setSupportActionBar(binding.toolbar)
                    }
                    updateToolbarOnReturn = false
                }
                //Turn off EnotesFrag global var
                enotesFrag = null
                if(handleMembershipUpgrade) {
                    handleMembershipUpgrade = false
                    mainFragHook.handleMembershipUpgrade()
                }
                // The toolbar gets no background while the more screen is present inside main
                // navigation, and the navbar drawable otherwise.
                if(mainFragHook.isMoreFragPresent()) {
                    updateToolbarVisibility(View.VISIBLE, null)
                } else {
                    updateToolbarVisibility(View.VISIBLE, R.drawable.bg_navbar)
                }
                //Open the requested Citizens list, if any
                if(openKeys || openFavs || openBlocks || openViewers) {
                    // Only the first pending action in this chain runs. enotesJson,
                    // newEnoteProfile and newProfile are cleared right after in every case, so a
                    // lower pending item is dropped. A pending message blast stays in place for a
                    // later change.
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
                enotesJson = null
                newEnoteProfile = null
                newProfile = false
            } else if(mainFragHook is com.velsavo.BiggerCity.login.LoginFragment || mainFragHook is CallFragment
                    || mainFragHook is ProfilePhotosFragment || mainFragHook is VideoFragContainer
                || mainFragHook is ClientRegisterFragment) {
                // Full-screen flows: the toolbar is made invisible and the navigation bar stays
                // dark.
                updateToolbarVisibility(View.INVISIBLE, null)
                defaultBottomNav = true
            } else if(mainFragHook is ProfileFragContainer) {
                // handleMembershipUpgrade is read but not cleared in this branch, so it stays set
                // until main navigation is revealed.
                mainFragHook.onBackStackChanged()
                // Reset profile fragment when returning from upgrade membership frag
                if(handleMembershipUpgrade) {
                    mainFragHook.resetDescLoaded()
                    // Detaching and reattaching in one transaction destroys and recreates the
                    // profile view, so it redraws with the upgraded membership.
                    supportFragmentManager
                        .beginTransaction()
                        .detach(mainFragHook)
                        .attach(mainFragHook)
                        .commit()
                }
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setHomeAsUpIndicator(null)
                supportActionBar?.setHomeActionContentDescription(null)
                if(updateToolbarOnReturn) {
                    if(_binding != null) setSupportActionBar(binding.toolbar)
                    mainFragHook.updateTitleOnReturn()
                    updateToolbarOnReturn = false
                }
                // The edited profile from onProfileUpdated is handed over once and then dropped.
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
                // The single activity screen opened by viewActivity is titled with the signed-in
                // username.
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
                // Set by processWebsyncMessage while a profile opened from this thread was on top.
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
                // The previous title stays when no event name has been stored.
                if(eventName.isNotEmpty()) {
                    setTitle(eventName)
                }
                updateToolbarVisibility(View.VISIBLE, R.drawable.bg_navbar)
            } else if(mainFragHook is EventsFragContainer) {
                mainFragHook.onBackStackChanged()
                //Publish event available?
                eventEditModel?.let {
                    // displayPublishEvent clears eventEditModel, so the dialog appears once per
                    // guidelines round trip.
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
                // While terms await acceptance, the up arrow is hidden. This matches
                // onOptionsItemSelected and onBackPressed, which ignore back on this screen.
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
                // The flag is only read here; the main navigation branch is the one that clears
                // it.
                if(handleMembershipUpgrade) {
                    mainFragHook.upgradeMembershipSuccess()
                }
            } else if(mainFragHook is EventModuleFragContainer) {
                // The event module gets its own toolbar drawable and a dark navigation bar.
                // biggerVegasTheme makes the final step repaint the bars in the event tint.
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
                // loginPerformed is cleared before launching, so notifyUserLogin runs once, on
                // the main thread, with whichever fragment is now on screen.
                CoroutineScope(Dispatchers.Main).launch {
                    mainFragHook?.let { notifyUserLogin(this@MainActivity, it) }
                }
            }
            //This needs to be at the end, since we rely on some globals being set above
            if(biggerVegasTheme && mainFragHook is EventModuleFragContainer) {
                // Runs after updateToolbarVisibility, so this solid tint replaces the action bar
                // background set there. Context.getColor needs API 23, so older versions use the
                // deprecated Resources.getColor.
                setStatusBarColor(R.color.bvToolbarTint)
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    supportActionBar?.setBackgroundDrawable(ColorDrawable(getColor(R.color.bvToolbarTint)))
                } else {
                    @Suppress("DEPRECATION")
                    supportActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.bvToolbarTint)))
                }
            }
            // Delivered only to main navigation, a profile container or a thread. It is cleared
            // afterwards even when the revealed fragment is none of these.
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
            setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            // replace removes any fragment already in the container. No back stack entry is added,
            // so the back stack listener is not called for this commit.
            replace(R.id.mainFragHook, mainFragHook)
            commit()
        }
    }
    // endregion

    // endregion

    fun updateEventHomeButton() {
        if ((auth.memberId > 0 && auth.jwt.isNotEmpty() && auth.eventModule > 0 && auth.displayMarketingModule())) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            val currentFragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
            if (currentFragment is MainNavigationFragment) {
                if (auth.eventModule == 2) { // BiggerBash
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
     * Pads the toolbar and the in-app banner by the status bar height, and pads layoutMain for the
     * side bars and the keyboard. A new inset is kept only on the first pass or when its bottom is
     * non-zero. Returning CONSUMED stops the insets from reaching child views, so this listener
     * owns all inset padding.
     */
    private fun updateWindowInset() {
        try {
            val activity = this
            ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { _, windowInsetsCompat ->
                val inset = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars())
                if (windowInsets == null || inset.bottom != 0) {
                    windowInsets = inset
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
                    // The keyboard inset includes the navigation bar, so the bar's height is
                    // subtracted. Example: an ime bottom of 900 with a navigation bar of 48 pads
                    // layoutMain by 852. With no keyboard, the bottom padding returns to 0.
                    val imeInset = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.ime()).bottom
                    if (imeInset > 0) {
                        _binding?.layoutMain?.setPadding(inset.left, 0, inset.right, imeInset - inset.bottom)
                    } else {
                        _binding?.layoutMain?.setPadding(inset.left, 0, inset.right, 0)
                    }
                }
                WindowInsetsCompat.CONSUMED
            }
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * Runs only on API 30 and above. With useDarkNavBar, it paints the navigation bar black, turns
     * off light status bar icons and requests the light navigation bar appearance. Otherwise only
     * the bar colour changes, to bottomNavBackground.
     */
    override fun updateBottomNav(useDarkNavBar: Boolean) {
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

    /**
     * Marks the app as in the foreground and rechecks insets. On every resume except the first in
     * the process, it compares the system notification permission with the stored appPush value on
     * the IO dispatcher. A match only reports device status 1; a mismatch re-registers the device
     * so the server receives the new value.
     */
    override fun onResume() {
        super.onResume()
        Globals.APP_IN_FOREGROUND = true
        if (windowInsets == null || (windowInsets?.bottom == 0)) updateWindowInset()
        if (initialStartup) {
            initialStartup = false
        } else {
            CoroutineScope(Dispatchers.IO).launch {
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
        // The background service runs only while the activity is paused: onPause starts it and
        // this call stops it.
        stopService(Intent(this, BcBackgroundService::class.java))
        // A logout that arrived while the activity was paused is completed now that fragment
        // transactions can run.
        if (performOnUserLogout) {
            performOnUserLogout = false
            onUserLogout()
        }
        // The terms acceptance prompt appears two seconds after resume; see scheduleTermsJob.
        if (auth.displayTerms) scheduleTermsJob()
        // Screens that check these flags reload their lists after any return to the foreground.
        Globals.REFRESH_ENOTE_LIST = true
        Globals.REFRESH_ENOTE_THREAD = true
        Globals.REFRESH_FLIRTS = true
        val filter = IntentFilter()
        filter.addAction("com.biggercity.intent.ENOTE_BROADCAST")
        filter.addAction("com.biggercity.intent.FLIRT_BROADCAST")
        filter.addAction("com.biggercity.intent.WEBSYNC_BROADCAST")
        filter.addAction("com.biggercity.intent.SYSTEM_TALK")
        filter.priority = 0
        // Not exported, so only broadcasts from this app reach the receiver. connect addresses its
        // websync rebroadcast to this package.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        // A call alert stored in Globals.CALL_OBJECT while the activity was away is shown now and
        // consumed.
        Globals.CALL_OBJECT?.let { displayTalkAlert(it) }
        Globals.CALL_OBJECT = null
        // While registration is still on screen, the launching intent is parsed so dataType and
        // pushJson are ready when openMainNavigationFragment runs after the device registers.
        if (supportFragmentManager.findFragmentById(R.id.mainFragHook) is ClientRegisterFragment) {
            if(intent != null) handlePushIntent(intent)
            registerUser()
        } else if (pushJson != null || dataType.isNotEmpty() || displayNotificationSettings) {
            // Flags 0 pop everything above the named entry but keep main navigation itself. The
            // push fields are then set on that fragment before handlePush runs.
            supportFragmentManager.popBackStackImmediate(
                "MainNavigationFragment",
                0
            )
            val currentFragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
            if (currentFragment is MainNavigationFragment) {
                currentFragment.displayNotificationSettings = displayNotificationSettings
                when (dataType) {
                    "flirt" -> {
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
            // Cleared so the same push is not handled again on the next resume.
            dataUrl = ""
            dataType = ""
            displayNotificationSettings = false
            pushJson = null
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Reports device status 2, hands over to the background service, drops the websync connection
     * with a zero wait for the next connect, and stops listening for broadcasts. The receiver must
     * be unregistered here because onResume registers it again.
     */
    override fun onPause() {
        Globals.APP_IN_FOREGROUND = false
        updateClientDeviceStatus(this, 2)
        try {
            startService(Intent(this, BcBackgroundService::class.java))
        } catch (_: Exception) {
        }
        wsRetries = 0
        wsDisconnect()
        displayTermsJob?.cancel()
        unregisterReceiver(receiver)
        // Dismissing the call alert counts as ignoring the call, unless the call was answered or
        // this pause was caused by the permission request.
        if (talkDialog?.isShowing == true) {
            talkDialog?.dismiss()
            if (!callAccepted && !requestingPermissions) {
                ignoreCall() // call rejected
            }
        }
        talkDialog = null
        appEnteredBackground()
        dataType = ""
        pushJson = null
        super.onPause()
    }

    /**
     * Opens a /citizens/<id> link as a profile. Example: the path /citizens/123 gives member 123.
     * A last segment that is not a number, such as /citizens/abc, makes toInt throw, and the link
     * goes to the default browser through a selector intent instead.
     */
    private fun handleViewActionIntent(intent: Intent, fromOnNewIntent: Boolean) {
        val intentData = intent.data
        val memberId: String? = intentData?.lastPathSegment
        if (memberId != null && intentData?.path?.contains("/citizens/$memberId") == true) {
            try {
                actionViewMemberId = memberId.toInt()
                // A link arriving in a running activity opens the profile at once over main
                // navigation. A link that started the activity waits for
                // openMainNavigationFragment.
                if (fromOnNewIntent) {
                    supportFragmentManager.popBackStackImmediate(
                        "MainNavigationFragment",
                        0
                    )
                    viewProfile(actionViewMemberId)
                }
            } catch (e: NumberFormatException) {
                actionViewMemberId = 0
                val selectorIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER)
                selectorIntent.data = intentData
                startActivity(selectorIntent)
            }
        }
    }

    /**
     * ACTION_VIEW intents go to the view handler, and any other action is treated as a push
     * notification intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent?.let { validIntent ->
            if(validIntent.action == Intent.ACTION_VIEW){
                handleViewActionIntent(validIntent, true)
            } else {
                handlePushIntent(validIntent)
            }
        }
    }

    /**
     * Lets the current fragment rebuild for the new configuration through refreshScreen.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        refreshScreen()
    }

    /**
     * Shares the application's billing lifecycle, points it at this activity and ties it to this
     * lifecycle. Nothing happens when the application object is of another type.
     */
    fun setUpBillingClient() {
        if (this.application is BiggerCityApplication) {

            billingClientLifecycle = (this.application as BiggerCityApplication).billingClientLifecycle
            billingClientLifecycle.activity = this
            lifecycle.addObserver(billingClientLifecycle)
        }
    }

    /**
     * True when main navigation is the top fragment.
     */
    override fun isMainNavFragVisible(): Boolean {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        return (currentFragment is MainNavigationFragment)
    }

    /**
     * The home button opens the event module from main navigation when the module is enabled, is
     * ignored on terms awaiting acceptance, and otherwise acts as back. Other items go to the
     * fragment on screen. Returning false for the fragments listed below lets the framework pass
     * the item to that fragment's own onOptionsItemSelected; returning true stops it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val currentFragment: Fragment? = supportFragmentManager.findFragmentById(R.id.mainFragHook)

        when (item.itemId) {
            android.R.id.home -> {
                if(currentFragment is MainNavigationFragment){
                    if(auth.memberId > 0 && auth.jwt.isNotEmpty() && auth.eventModule > 0 && auth.displayMarketingModule()){
                        openEventModule()
                        return true
                    }
                }
                if(auth.displayTerms && currentFragment is TermsPoliciesFragContainer){
                    //If in Accept Terms, then back is not allowed
                    return true
                }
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

        // Items no branch handled are still reported as consumed.
        return true
    }

    /**
     * Falls back to the default back behaviour only when onBackPressed(false) reports failure.
     */
    override fun onBackPressed() {
            if (!onBackPressed(false)) {
                super.onBackPressed()
            }
    }

    /**
     * Sends back presses to the fragment on top. homeClicked means the toolbar up button, which
     * lets help and terms close even when their web view could still go back. Returns false only
     * when the fallback pop throws IllegalStateException, as it does after the activity state has
     * been saved.
     */
    fun onBackPressed(homeClicked: Boolean): Boolean {

        val currentFragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        if (currentFragment is MainNavigationFragment) {
            currentFragment.onBackPressed(homeClicked)
        }
        else if (currentFragment is com.velsavo.BiggerCity.login.LoginFragment) {
            // The login fragment decides whether back leaves it. On leaving, the status bar gets
            // its normal tint again.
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
            // The keyboard is hidden before the thread is popped.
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
            if(homeClicked || !currentFragment.webViewDidGoBack()){
                supportFragmentManager.popBackStackImmediate()
            }
        }
        else if (currentFragment is TermsPoliciesFragContainer) {
            if(!auth.displayTerms){
                // Back closes terms only when no acceptance is pending, and then only after the
                // web view has no page left to go back to.
                if(homeClicked || !currentFragment.webViewDidGoBack()){
                    //If in Accept Terms, then back is not allowed
                    supportFragmentManager.popBackStackImmediate()
                }
            }
        }
        else if (currentFragment is SearchFragContainer) {
            // The search container handles back itself first and is popped only when it reports
            // nothing to undo. EnotesSettingsFragment below is popped when its handler returns
            // true.
            if(!currentFragment.handleBackPressed()) {
                supportFragmentManager.popBackStackImmediate()
            }
        }
        else if (currentFragment is EnotesSettingsFragment) {
            if(currentFragment.handleBackPressed()) {
                supportFragmentManager.popBackStackImmediate()
            }
        }
        else {
            try {
                supportFragmentManager.popBackStackImmediate()
            } catch (e: IllegalStateException){
                return false
            }
        }
        return true

    }

    /**
     * An asynchronous pop; the back stack listener runs once it has finished.
     */
    override fun handleBackPressed() {
        supportFragmentManager.popBackStack()
    }

    /**
     * Adds the login screen over whatever is showing and hides the toolbar. memberId tells the
     * login screen which profile was being viewed.
     */
    override fun openLogin(memberId: Int) {
        val fragment = com.velsavo.BiggerCity.login.LoginFragment()
        fragment.viewingProfileMemberId = memberId

        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.fade_in,
            R.anim.fade_out,
            R.anim.fade_in,
            R.anim.fade_out)
        transaction.addToBackStack("LoginFragment")
            .add(R.id.mainFragHook, fragment).commit()

        updateToolbarVisibility(View.INVISIBLE, R.drawable.bg_nav_profile)
    }

    /**
     * The system bar background flag must be set for statusBarColor to take effect.
     * Context.getColor needs API 23.
     */
    override fun setStatusBarColor(colorId: Int){
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = applicationContext.getColor(colorId)
        }
        else {
            window.statusBarColor = applicationContext.resources.getColor(colorId)
        }
    }

    /**
     * Replaces the registration screen with main navigation and hands it any push data or link
     * left from the launching intent. commitAllowingStateLoss lets this run from the registration
     * response even after the activity state has been saved.
     */
    fun openMainNavigationFragment() {
        val fragment = MainNavigationFragment()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.fade_in,
            R.anim.fade_out,
            R.anim.fade_in,
            R.anim.fade_out,
        )

        fragment.displayNotificationSettings = displayNotificationSettings

        // The container margin and toolbar visibility are set in a coroutine on the main
        // dispatcher, which runs after the current call returns.
        CoroutineScope(Dispatchers.Main).launch {
            val mainFragHook = _binding?.mainFragHook
            if (mainFragHook != null) {
                val params = mainFragHook.layoutParams as RelativeLayout.LayoutParams
                // Place the fragment container below the toolbar
                params.setMargins(
                    mainFragHook.marginLeft,
                    _binding?.toolbar?.height ?: 0,
                    mainFragHook.marginRight,
                    mainFragHook.marginBottom,
                )
                mainFragHook.layoutParams = params
            }
            updateToolbarVisibility(View.VISIBLE, R.drawable.bg_navbar)
        }

        transaction
            .replace(R.id.mainFragHook, fragment)
            .addToBackStack("MainNavigationFragment")
            .commitAllowingStateLoss()
        // commit only schedules the transaction, so fields assigned here in the same main-thread
        // call are in place before the fragment runs its lifecycle. A push type wins over a
        // pending /citizens/ link, which opens only when no push type is set.
        if (dataType == "flirt") {
            fragment.pushFlirts = true
            fragment.pushJson = pushJson
        } else if (dataType == "enote") {
            fragment.pushEnote = true
            fragment.pushJson = pushJson
        } else if (dataType == "groupchat") {
            fragment.pushEventGroupChat = true
        } else if (actionViewMemberId > 0) {
            viewProfile(actionViewMemberId)
        }

        // Cleared so onResume does not deliver the same push a second time.
        dataUrl = ""
        dataType = ""
        displayNotificationSettings = false
        actionViewMemberId = 0
        pushJson = null
    }

    /**
     * Shows or hides the toolbar and sets its background, moving the fragment container below the
     * toolbar only for the two navbar backgrounds. Those fade in from transparent over 250 ms,
     * then settle on the final drawable with an opaque status bar. Any other value fades the
     * current background out and leaves a transparent, edge-to-edge status bar.
     */
    fun updateToolbarVisibility(visibility: Int, backgroundResId: Int?) {
        if (_binding == null ||
            _binding?.toolbar == null ||
            _binding?.toolbar?.visibility != visibility
        ) {
            _binding?.toolbar?.visibility = visibility
        }

        _binding?.mainFragHook?.let { mainFragHook ->
            val params = mainFragHook.layoutParams as RelativeLayout.LayoutParams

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
                    // A toolbar that has not been laid out has height 0, so the margin stays 0
                    // until a later call measures it.
                    params.setMargins(
                        mainFragHook.marginLeft,
                        _binding?.toolbar?.height ?: 0,
                        mainFragHook.marginRight,
                        mainFragHook.marginBottom,
                    )
                }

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
                    // After the 250 ms transition, the transition drawable is replaced. The action
                    // bar gets a matching solid colour: the event tint for the event module
                    // drawable, appBarTint otherwise.
                    _binding?.toolbar?.postDelayed(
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
                    )
                } else {
                    _binding?.toolbar?.background = ContextCompat.getDrawable(this, backgroundResId)
                }
                if (backgroundResId != R.drawable.bg_nav_event_module) {
                    transparentStatusBar(false, R.color.statusBarTint)
                } else {
                    transparentStatusBar(false, R.color.bvStatusBarTint)
                }
            } else {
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

                // With no previous background or no target resource there is nothing to fade. A
                // null resource removes both the toolbar and the action bar backgrounds.
                if (initialDrawable != null && backgroundResId != null) {
                    val drawables =
                        arrayOf(
                            initialDrawable,
                            colorDrawable,
                        )
                    val transitionDrawable = TransitionDrawable(drawables)
                    _binding?.toolbar?.background = transitionDrawable
                    transitionDrawable.startTransition(250)
                    _binding?.toolbar?.postDelayed(
                        {
                            _binding?.toolbar?.background = ContextCompat.getDrawable(this, backgroundResId)
                        },
                        250,
                    )
                } else {
                    if (backgroundResId != null) {
                        _binding?.toolbar?.background = ContextCompat.getDrawable(this, backgroundResId)
                    } else {
                        _binding?.toolbar?.background = null
                        supportActionBar?.setBackgroundDrawable(null)
                    }
                }

                transparentStatusBar(true, 0)
            }

            // Reassigning layoutParams makes the margin changes above take effect.
            mainFragHook.layoutParams = params
        }
    }

    /**
     * Called when login finishes. It marks the login so the back stack listener runs
     * notifyUserLogin, asks the lists to refresh and pops the login screen. When the screen
     * revealed by that pop is main navigation, its listener branch uses newProfile.
     */
    override fun openBiggerCity(
        newProfile: Boolean,
        displayReactivated: Boolean,
        viewingProfileMemberId: Int,
    ) {
        loginPerformed = true
        Globals.REFRESH_ENOTE_LIST = true
        Globals.REFRESH_FLIRTS = true
        Globals.REFRESH_CITIZEN_ON_LOGIN = true
        Globals.REFRESH_BUZZ_ON_LOGIN = true
        Globals.REFRESH_MORE = true

        this.newProfile = newProfile
        this.displayReactivated = displayReactivated
        this.viewingProfileMemberId = viewingProfileMemberId

        supportFragmentManager.popBackStack()

        dataUrl = ""
        dataType = ""
        pushJson = null
    }
    /**
     * On API 26 and above, creates the priority and silent notification channels after deleting
     * channels with older ids. The app cannot change a channel's sound or importance once the
     * channel exists, so these settings take effect only where the channel is new.
     */
    private fun initChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val mgr = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        mgr.deleteNotificationChannel("bcSoundChannel")
        mgr.deleteNotificationChannel("bcSoundVibrateChannel")
        mgr.deleteNotificationChannel("bVibrateChannel")
        mgr.deleteNotificationChannel("bcSilentChannel")
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        var sound: NotificationChannel = NotificationChannel(priorityNotificationId, resources.getString(R.string.priority_notifications),importance)
        var noSound: NotificationChannel = NotificationChannel(silentNotificationId, resources.getString(R.string.silent_notifications),NotificationManager.IMPORTANCE_LOW)

        sound.description = resources.getString(R.string.priority_notification_desc)
        noSound. description= resources.getString(R.string.silent_notification_desc)+" modified"
        sound.enableLights(true)
        sound.lightColor=(Color.BLUE)
        noSound. enableLights(true)
        noSound.lightColor=(Color.BLUE)
        sound.lockscreenVisibility =(Notification.VISIBILITY_PUBLIC)
        noSound.  lockscreenVisibility=(Notification.VISIBILITY_PUBLIC)

        val audioAttribs = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
        // The sound is this package's bcbeep raw resource, addressed by an android.resource URI.
        sound.setSound(Uri.parse("android.resource://" + packageName + "/raw/bcbeep"), audioAttribs)
        sound.enableVibration(false)
        sound.setVibrationPattern(longArrayOf(100, 200, 300, 400, 500))

        mgr.deleteNotificationChannel(resources.getString(R.string.default_notification_channel))
        mgr.createNotificationChannel(sound)
        mgr.createNotificationChannel(noSound)
        // fcm_fallback_notification_channel is the id the Firebase Messaging library falls back to
        // for messages without a channel. It is created with high importance only when it does not
        // exist yet.
        val defaultChannelId = "fcm_fallback_notification_channel"
        val defaultChannel = mgr.getNotificationChannel(defaultChannelId)
        if (defaultChannel == null)
            mgr.createNotificationChannel(NotificationChannel(defaultChannelId, resources.getString(R.string.sys_default), NotificationManager.IMPORTANCE_HIGH))
    }

    /**
     * Runs only for a signed-in member. A failed token request is dropped, and a received token is
     * sent to the server.
     */
    fun getFcmToken() {
        if (auth.memberId > 0  && auth.jwt.isNotEmpty()) {
            val activity = this
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    return@addOnCompleteListener
                } else {
                    // Get new FCM registration token
                    val token = task.result
                    Utilities.sendRegistrationToServer(activity, token)
                }

            }
        }
    }

    private fun registerUser  () {
       if (auth.instanceId.length < 36) {
           auth.setInstanceId()
       }
       var osVers = Build.VERSION.RELEASE
       if (osVers.isEmpty()) osVers = "0.0" else if (osVers.length >= 10) osVers =
           osVers.substring(0, 9)
       val info = packageManager.getPackageInfo(packageName, 0)
       var versName = info.versionName
       if (versName == null) versName = ""
       if (versName.length >= 10) versName = versName.substring(0, 9)
       val json = JSONObject()
       json.put("clientId", "YOUR_CLIENT_ID")
       json.put("instanceId", auth.instanceId)
       json.put("devModel", Utilities.getDeviceName())
       json.put("osName", "Android")
       json.put("osVers", osVers)
       json.put("appVers", versName)
       json.put("devCult", Utilities.getLocaleIdentifier())
       val notificationManager = NotificationManagerCompat.from(this)
       val areNotificationsEnabled = notificationManager.areNotificationsEnabled()
       json.put("appPush", areNotificationsEnabled)
       // The reported notification state is stored so onResume can detect a later change.
       auth.appPush = areNotificationsEnabled

       val tz = TimeZone.getDefault()
       try {
           var tzStr = tz.id
           if (tzStr.length > 50) {
               tzStr = tzStr.substring(0, 50)
           }
           json.put("devTzName", tzStr)
       } catch (e: Exception) {
           json.put("devTzName", "")
       }
       try {
           // getOffset returns milliseconds, including daylight time. Dividing by 3600000 gives
           // hours; for example, 19800000 ms becomes "5.5".
           var tzVal = tz.getOffset(System.currentTimeMillis()).toDouble()
           tzVal = tzVal / 60 / 60 / 1000
           json.put("devTzOffs", tzVal.toString())
       } catch (e: Exception) {
           // ignored
       }

       val activity = this
       VolleyRestClient.performRestCall(
           this, VolleyRestClient.RequestMethod.POST, "app/device/register", json,
           silentError = false,
           displayNetError = true,
           responseHandler = object : VolleyResponseHandler() {
               override fun onResponse(
                   resultStatus: Int,
                   data: JSONObject,
                   dataArray: JSONArray,
                   additionalData: JSONObject?
               ) {
                   super.onResponse(resultStatus, data, dataArray, additionalData)
                   if (resultStatus == 1) {
                       if (!Globals.DEVICE_REGISTERED) {
                           Globals.DEVICE_REGISTERED = true
                           onClientRegistered()
                       } else {
                           NotificationHelper.syncStats(activity, null, false)
                           val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                           if (fragment is ClientRegisterFragment)
                               openMainNavigationFragment()
                       }
                   }
               }
           }
       )

   }

    /**
     * With stored credentials, stats are synced first and main navigation opens when the sync
     * reports back. Without stored credentials, main navigation opens at once.
     */
    fun onClientRegistered() {
        if (auth.username.isNotEmpty() && (auth.password.isNotEmpty() || auth.encryptedPassword.isNotEmpty())) {
            NotificationHelper.syncStats(this, object : NotificationHelper.INotificationHelper {
                override fun onStatsSync() {
                    if (auth.memberLevel < 20)
                        openMainNavigationFragment()
                    else
                        openMainNavigationFragment()
                }
            }, false)
        } else {
            openMainNavigationFragment()
        }
    }

    /**
     * In the foreground, it refreshes the lists, returns to main navigation, unsubscribes the
     * stored FCM topics and tells main navigation. In the background, that work is deferred to the
     * next onResume. The websync connection and the terms prompt are stopped in both cases.
     */
    fun onUserLogout() {
        if(Globals.APP_IN_FOREGROUND) {
            performOnUserLogout = false
        Globals.REFRESH_MORE=true
            Globals.REFRESH_ENOTE_LIST=true
            Globals.REFRESH_FLIRTS=true
            Globals.REFRESH_CITIZEN_ON_LOGIN=true
            Globals.REFRESH_BUZZ_ON_LOGIN =true
            try {
        supportFragmentManager.popBackStackImmediate("MainNavigationFragment", 0)
            } catch (e: IllegalStateException) {
                // Ignore any exceptions here
            }
            unsubscribeToTopics()
            val fragment=supportFragmentManager.findFragmentById(R.id.mainFragHook)
            if(fragment is MainNavigationFragment)fragment.onUserLogout()

        } else
            performOnUserLogout = true
        wsDisconnect()
        displayTermsJob?.cancel()
        wsRetries = 0
        updateEventHomeButton()
    }

    internal fun displayReactivatedAlert() {
        // The alert closes only through its button.
        val dialog = MaterialAlertDialogBuilder(this, R.style.BcpiDialog)
            .setTitle(
                Utilities.getLocalizedString(
                    this,
                    R.string.account_reactivated
                )
            )
            .setMessage(
                Utilities.getLocalizedString(
                    this,
                    R.string.account_reactivated_info
                )
            )
            .setPositiveButton(Utilities.getLocalizedString(this, R.string.ok)) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    override fun loginUser() {
        openLogin(0)
    }

    // icelink
    fun displayTalkAlert(jsonObject: JSONObject) {
        // Shows the incoming call alert, unless one is already showing, a call is in progress,
        // talk is disabled or no session token exists. Accept answers at once when microphone,
        // audio settings and camera are granted. It requests them when none of the three needs a
        // rationale, and otherwise shows the permission settings alert. Ignore reports the call as
        // ignored.
        if (talkDialog != null && talkDialog!!.isShowing) {
            return
        }
        if (supportFragmentManager.findFragmentById(R.id.mainFragHook) is CallFragment) {
            return
        }
        if (!auth.talkEnabled) {
            return
        }
        if (auth.jwt.isEmpty()) {
            return
        }
        sound = false
        val effects = auth.effects
        if (effects == 1 || effects == 3) {
            sound = true
        }
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_talk, null)
        try {
            frMemberId = jsonObject.getInt("frMemberId")
        } catch (ignored: JSONException) {
        }
        try {
            frMemLevel = jsonObject.getInt("frMemLevel")
        } catch (ignored: JSONException) {
        }
        try {
            frUsername = jsonObject.getString("frUsername")
        } catch (ignored: JSONException) {
        }
        try {
            frIndexPhoto = jsonObject.getString("frIndexPhoto")
        } catch (ignored: JSONException) {
        }
        try {
            sessionId = jsonObject.getString("sessionId")
        } catch (ignored: JSONException) {
        }
        try {
            callType = jsonObject.getInt("callType")
        } catch (ignored: JSONException) {
        }
        try {
            auth.videoTX = jsonObject.getInt("videoTX")
        } catch (ignored: JSONException) {
        }

        val tvTitle = dialogView.findViewById<TextView>(R.id.tvTitle)
        if (callType == Globals.CallType.VIDEO) {
            tvTitle.text = Utilities.getLocalizedString(
                this,
                R.string.video_call
            )
        } else {
            tvTitle.text = Utilities.getLocalizedString(
                this,
                R.string.voice_call
            )
        }
        val imageView =
            dialogView.findViewById<RoundedNetworkImageView>(R.id.ivIndexPhoto)
        imageView.setDefaultImageResId(R.drawable.no_photo_dark_idx)
        if (frIndexPhoto.isNotEmpty()) {
            imageView.setErrorImageResId(R.drawable.no_photo_dark_idx)
            imageView.setImageUrl(
                Utilities.getIndexThumb(frIndexPhoto),
                BiggerCitySingleton.getInstance(this).imageLoader
            )
        }
        val tvUsernameTitle = dialogView.findViewById<TextView>(R.id.tvUsernameTitle)
        tvUsernameTitle.text = frUsername

        val builder = MaterialAlertDialogBuilder(
            this@MainActivity, R.style.BcpiDialog
        )
        builder.setPositiveButton(
            R.string.accept
        ) { dialog: DialogInterface?, which: Int ->
            if (ContextCompat.checkSelfPermission(
                    this@MainActivity,
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    this@MainActivity,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    this@MainActivity,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                checkCallStatus(Globals.CallStatus.ANSWERED)
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    this@MainActivity,
                    Manifest.permission.RECORD_AUDIO
                ) && !ActivityCompat.shouldShowRequestPermissionRationale(
                    this@MainActivity,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS
                ) && !ActivityCompat.shouldShowRequestPermissionRationale(
                    this@MainActivity,
                    Manifest.permission.CAMERA
                )
            ) {
                requestingPermissions = true
                // BLUETOOTH_CONNECT exists as a runtime permission only from API 31, so it is
                // requested only there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    ActivityCompat.requestPermissions(
                        this@MainActivity,
                        arrayOf(
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.MODIFY_AUDIO_SETTINGS,
                            Manifest.permission.CAMERA
                        ),
                        TALK
                    )
                } else {
                    ActivityCompat.requestPermissions(
                        this@MainActivity,
                        arrayOf(
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.MODIFY_AUDIO_SETTINGS,
                            Manifest.permission.CAMERA
                        ),
                        TALK
                    )
                }
            } else {
                Utilities.displayPermissionAlert(
                    this@MainActivity,
                    Utilities.getLocalizedString(
                        this@MainActivity,
                        R.string.and_talk_perm_app_desc
                    )
                )
            }
        }
        builder.setNeutralButton(
            R.string.ignore
        ) { dialog: DialogInterface?, which: Int ->
            ignoreCall()
        }
        builder.setView(dialogView)

        talkDialog = builder.create()
        talkDialog?.setCanceledOnTouchOutside(false)
        talkDialog?.setCancelable(false)
        talkDialog?.show()
        try {
            talkDialog?.window?.decorView
                ?.viewTreeObserver?.addOnGlobalLayoutListener {
                    // Cap the dialog width at 350dp
                    val width = talkDialog!!.window!!.decorView.width
                    val params = talkDialog!!.window!!.attributes
                    val px = resources.displayMetrics.density
                    // The cap is 350 dp converted to pixels, for example 1050 px at density 3.0.
                    // The width is checked after each layout pass.
                    val maxWidth = (350 * px).toInt()
                    if (width > maxWidth) {
                        params.width = maxWidth
                    }
                    talkDialog!!.window!!.attributes = params
                }
        } catch (ignored: IllegalStateException) {
        }

        // Ringtone
        if (sound) {
            // The ringtone plays only in normal ringer mode, and the player is released when it
            // finishes.
            val audio =
                baseContext.getSystemService(AUDIO_SERVICE) as AudioManager
            when (audio.ringerMode) {
                AudioManager.RINGER_MODE_NORMAL -> {
                    val mediaPlayerAlert =
                        MediaPlayer.create(this, R.raw.bctalk)
                    mediaPlayerAlert.setOnCompletionListener { mediaPlayer: MediaPlayer ->
                        stop(
                            mediaPlayer
                        )
                    }
                    mediaPlayerAlert.start()
                }
                AudioManager.RINGER_MODE_SILENT -> {}
                AudioManager.RINGER_MODE_VIBRATE -> {}
            }
        }
    }

    /**
     * Releases a finished player; every sound in this class uses it as the completion listener.
     */
    private fun stop(mp: MediaPlayer) {
        mp.release()
    }

    /**
     * Reports the call as ignored through the same status request used for answering.
     */
    private fun ignoreCall() {
        checkCallStatus(Globals.CallStatus.IGNORED)
    }

    /**
     * Sets up the shared App call session with the stored session id and username, and enables
     * video in both directions only for video calls. It then adds the call fragment for the stored
     * caller. The transaction is skipped when the fragment manager is already destroyed.
     */
    fun acceptCall() {
        hideKeyboard()
        app = App.getInstance(this)
        app?.updateServers()
        app?.sessionId = sessionId
        val auth = Authentication(this)
        app?.name = auth.username
        var callFragment = CallFragment.newInstance(
            frMemberId, frIndexPhoto, frUsername, false, callType
        )
        if (callType == Globals.CallType.VIDEO) {
            app?.enableVideoReceive = true
            app?.enableVideoSend = true
        } else {
            app?.enableVideoReceive = false
            app?.enableVideoSend = false
        }
        if (!supportFragmentManager.isDestroyed) {
            val ft = supportFragmentManager.beginTransaction()
            ft.setCustomAnimations(
                R.anim.fade_in,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.fade_out
            )
            ft.add(R.id.mainFragHook, callFragment)
                .addToBackStack("CallFragment").commit()
        }
    }

    /**
     * Outgoing counterpart of acceptCall. It does the same setup for the callee's session and
     * creates the call fragment with true where acceptCall passes false.
     */
    override fun callUser(
        sessionId: String,
        calleeMemberId: Int,
        indexPhoto: String,
        calleeUsername: String,
        callType: Int
    ) {
        app = App.getInstance(this)
        app?.updateServers()
        app?.sessionId = sessionId
        val auth = Authentication(this)
        app?.name = auth.username
        var callFragment = CallFragment.newInstance(
            calleeMemberId, indexPhoto, calleeUsername, true, callType
        )
        if (callType == Globals.CallType.VIDEO) {
            app?.enableVideoReceive = true
            app?.enableVideoSend = true
        } else {
            app?.enableVideoReceive = false
            app?.enableVideoSend = false
        }
        if (!supportFragmentManager.isDestroyed) {
            val ft = supportFragmentManager.beginTransaction()
            ft.setCustomAnimations(
                R.anim.fade_in,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.fade_out
            )
            ft.add(R.id.mainFragHook, callFragment)
                .addToBackStack("CallFragment").commit()
        }
    }

    /**
     * Answers the call only when every requested permission is granted. An empty result, as from a
     * cancelled request, sends nothing. requestingPermissions is cleared first so a later pause
     * treats the alert normally.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        requestingPermissions = false
        var granted = true
        if (requestCode == TALK) {
            if (grantResults.isNotEmpty()) {
                for (i in grantResults.indices) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        granted = false
                        break
                    }
                }
                if (granted) {
                    checkCallStatus(Globals.CallStatus.ANSWERED)
                }
            }
        }
    }

    /**
     * Reports the call outcome to talk/call/update and hands the response to
     * CheckCallStatusResponseHandler with the action. callAccepted is set before the request, so a
     * pause during it does not also send an ignore.
     */
    private fun checkCallStatus(action: Int) {
        callAccepted = action == Globals.CallStatus.ANSWERED
        val params = JSONObject()
        params.put("sessionId", sessionId)
        params.put("status", action)
        params.put("turnRelay", false)
        VolleyRestClient.performRestCall(
            this,
            VolleyRestClient.RequestMethod.POST,
            "talk/call/update",
            params,
            true,
            false,
            CheckCallStatusResponseHandler(action, this))
    }

    /**
     * Plays the hang-up tone only when the last call alert enabled sound and the ringer is in
     * normal mode.
     */
    fun playHangUp() {
        if (sound) {
            val audio = (baseContext.getSystemService(AUDIO_SERVICE) as AudioManager)
            try {
                when (audio.ringerMode) {
                    AudioManager.RINGER_MODE_NORMAL -> {
                        val mediaPlayerAlert =
                            MediaPlayer.create(this@MainActivity, R.raw.bctalkhang)
                        mediaPlayerAlert.setOnCompletionListener { mediaPlayer: MediaPlayer ->
                            stop(
                                mediaPlayer
                            )
                        }
                        mediaPlayerAlert.start()
                    }
                    AudioManager.RINGER_MODE_SILENT -> {}
                    AudioManager.RINGER_MODE_VIBRATE -> {}
                }
            } catch (ignored: NullPointerException) {
            }
        }
    }

    /**
     * Plays the message beep in normal ringer mode only. Callers decide from auth.effects whether
     * to call it.
     */
    private fun playNotification() {
        try {
            val audio =
                baseContext.getSystemService(AUDIO_SERVICE) as AudioManager
            when (audio.ringerMode) {
                AudioManager.RINGER_MODE_NORMAL -> {
                    val mediaPlayerAlert =
                        MediaPlayer.create(this@MainActivity, R.raw.bcbeep)
                    mediaPlayerAlert.setOnCompletionListener { mediaPlayer: MediaPlayer ->
                        stop(
                            mediaPlayer
                        )
                    }
                    mediaPlayerAlert.start()
                }
                AudioManager.RINGER_MODE_SILENT -> {}
                AudioManager.RINGER_MODE_VIBRATE -> {}
            }
        } catch (ignored: NullPointerException) {
        }
    }

    /**
     * Fills and shows the top banner for a new enote, then hides it after five seconds. The enote
     * id is kept in the banner's tag, so a message with lastEnoteId 812 delivered twice while the
     * banner is up is shown once. A banner already visible is hidden first, so the later animate
     * call slides the new one in.
     */
    private fun displayEnoteNotification(payload: JSONObject, vibrate: Boolean, sound: Boolean) {
        //the actual activity may be destroyed
        if (_binding == null) return

        Globals.REFRESH_ENOTE_LIST = true
        Globals.REFRESH_ENOTE_THREAD = true

        //if notification enabled display the enote notification
        if (auth.enoteNotificationEnabled) {

            var type = 0
            type = try {
                payload.getInt("type")
            } catch (e: JSONException) {
                0
            }

            val pload = try {
                payload.getJSONObject("payload")
            } catch (e: JSONException) {
                JSONObject()
            }

            // pushJson is replaced even when the message turns out to be a duplicate below.
            pushJson = try {
                pload.getJSONObject("message")
            } catch (e: JSONException) {
                JSONObject()
            }

            pushJson?.put("type", 0)

            val jsonMessage = try {
                pload.getJSONObject("thread")
            } catch (e: JSONException) {
                JSONObject()
            }
            var lastEnoteId = 0
            lastEnoteId = try {
                jsonMessage.getInt("lastEnoteId")
            } catch (e: JSONException) {
                0
            }

            val last = binding.layoutNotification.tag
            if (last is Int && lastEnoteId == last) {
                //the notification has already been displayed, don't display again
                return
            }

            //if there is already a notification displayed, animate it bottom before putting it back up
            //also use a boolean to bypass some animation code when we plan to hide the notification
            if (binding.layoutNotification.visibility == VISIBLE) {
                animateNotificationLayout(true)
            }

            //store the enote last displayed in the layout tag
            binding.layoutNotification.tag = lastEnoteId

            var username = try {
                jsonMessage.getString("username")
            } catch (e: JSONException) {
                ""
            }

            var indexPhoto = try {
                jsonMessage.getString("indexPhoto")
            } catch (e: JSONException) {
                ""
            }

            // Non-text messages use a string resource named after the type, for example
            // and_msg_type_l_2 for type 2, formatted with the sender's name.
            val msgSubject = try {
                val msgType = jsonMessage.getInt("lastMsgType")
                if (msgType == Globals.ENOTE_TYPE_TEXT) {
                    //the message is text
                    try {
                        jsonMessage.getString("lastSubject")
                    } catch (e: JSONException) {
                        ""
                    }
                } else {
                    //the message is another type, use its localized text
                    val idString = "and_msg_type_l_$msgType"
                    val id: Int = resources.getIdentifier(idString, "string", packageName)
                    String.format(
                        Utilities.getLocalizedString(this, id),
                        username
                    )
                }
            } catch (e: JSONException) {
                ""
            }

            val message = Utilities.getNotificationMessage(this, type, msgSubject)

            //clear the flirt text
            binding.tvFlirt.text = ""
            binding.tvFlirt.visibility = GONE

            binding.tvMessage.text = message
            binding.tvMessage.visibility = VISIBLE

            //set the user nickname
            binding.tvNotificationUser.text = username
            binding.tvNotificationUser.visibility = VISIBLE

            //set the user index photo
            try {
                binding.ivNotificationIndexPhoto.setDefaultImageResId(R.drawable.no_photo_52)
            } catch (e: ClassCastException) {
            }
            //create a temporary bitmap from the no photo resource
            val bitmap = BitmapFactory
                .decodeResource(resources, R.drawable.no_photo_52)
            Utilities.loadImage(bitmap, binding.ivNotificationIndexPhoto)
            //clear any previous image url
            binding.ivNotificationIndexPhoto.setImageUrl(
                null,
                BiggerCitySingleton.getInstance(this).imageLoader
            )

            if (indexPhoto.isNotEmpty()) {
                binding.ivNotificationIndexPhoto.setErrorImageResId(R.drawable.no_photo_52)
                binding.ivNotificationIndexPhoto.setImageUrl(
                    Utilities.getIndexThumb(indexPhoto),
                    BiggerCitySingleton.getInstance(this).imageLoader
                )
            }

            //set the authentication properties
            val badgeCount = try {
                // A missing badge count is treated as 0, and the launcher badge is updated from
                // the new total.
                payload.getInt("badgeCount")
            } catch (e: JSONException) {
                0
            }
            auth.newEnotes = badgeCount
            auth.setBadgeCount(
                badgeCount,
                auth.newFlirts, auth.newNotifications, auth.newVisits
            )

            try {
                ShortcutBadger.applyCount(this, auth.badgeCount)
            } catch (e: NullPointerException) {
            }
            //play the notification sound
            if (sound)
                playNotification()

            //vibrate the phone
            val vibrator: Vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager)
                    .defaultVibrator
            } else {
                //noinspection deprecation
                getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            }

            if (vibrate && vibrator.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(
                        VibrationEffect.createOneShot(
                            250,
                            VibrationEffect.DEFAULT_AMPLITUDE
                        )
                    )
                } else {
                    //noinspection deprecation
                    vibrator.vibrate(250)
                }
            }

            animateNotificationLayout()

            //start a timer to hide the notification in 5 seconds
            notificationJob = CoroutineScope(Dispatchers.Main).launch {
                delay(5000)
                animateNotificationLayout()
            }

        }

    }

    /**
     * Same banner flow as displayEnoteNotification, for a flirt. It is deduplicated by the
     * sender's member id instead of an enote id, so repeated flirts from one member are not
     * stacked while the banner is up. The whole payload is kept in pushJson with type 1, so a tap
     * opens the flirts list.
     */
    private fun displayFlirtNotification(payload: JSONObject, vibrate: Boolean, sound: Boolean) {
        //the actual activity may be destroyed
        if (_binding == null) return

        //if notification enabled display the flirt notification
        if (auth.flirtNotificationEnabled) {
            pushJson = payload
            pushJson?.put("type", 1)

            val pload = try {
                payload.getJSONObject("payload")
            } catch (e: JSONException) {
                JSONObject()
            }

            var byMemberId = 0
            try {
                byMemberId = pload.getInt("byMemberId")
            } catch (e: JSONException) {
            }

            val last = binding.layoutNotification.tag
            if (last is Int && byMemberId == last) {
                //the notification has already been displayed, don't display again
                return
            }

            //if there is already a notification displayed, animate it bottom before putting it back up
            //also use a boolean to bypass some animation code when we plan to hide the notification
            if (binding.layoutNotification.visibility == VISIBLE) {
                animateNotificationLayout(true)
            }

            //store the member id last displayed in the layout tag
            binding.layoutNotification.tag = byMemberId

            var username = ""
            try {
                username = pload.getString("byUsername")
            } catch (e: JSONException) {
            }

            var indexPhoto = ""
            try {
                indexPhoto = pload.getString("byIndexPhoto")
            } catch (e: JSONException) {
            }

            //set the flirt text
            binding.tvFlirt.text = String.format(
                Utilities.getLocalizedString(this, R.string.and_push_flirt),
                username
            )
            binding.tvFlirt.visibility = VISIBLE
            //set the textview message
            binding.tvMessage.text = ""
            binding.tvMessage.visibility = GONE

            //set the user nickname
            binding.tvNotificationUser.text = ""
            binding.tvNotificationUser.visibility = GONE

            //set the user index photo
            binding.ivNotificationIndexPhoto.setDefaultImageResId(R.drawable.no_photo_52)
            //create a temporary bitmap from the no photo resource
            val bitmap = BitmapFactory
                .decodeResource(resources, R.drawable.no_photo_dark_idx)
            Utilities.loadImage(bitmap, binding.ivNotificationIndexPhoto)
            //clear any previous image url
            binding.ivNotificationIndexPhoto.setImageUrl(
                null,
                BiggerCitySingleton.getInstance(this).imageLoader
            )

            if (indexPhoto.isNotEmpty()) {
                binding.ivNotificationIndexPhoto.setErrorImageResId(R.drawable.no_photo_52)
                binding.ivNotificationIndexPhoto.setImageUrl(
                    Utilities.getIndexThumb(indexPhoto),
                    BiggerCitySingleton.getInstance(this).imageLoader
                )
            }

            //set the authentication properties
            val badgeCount = try {
                payload.getInt("badgeCount")
            } catch (e: JSONException) {
                0
            }
            auth.newFlirts = badgeCount
            auth.setBadgeCount(
                auth.newEnotes,
                badgeCount, auth.newNotifications, auth.newVisits
            )

            try {
                ShortcutBadger.applyCount(this, auth.badgeCount)
            } catch (e: NullPointerException) {
            }
            //play the notification sound
            if (sound)
                playNotification()

            //vibrate the phone
            val vibrator: Vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager)
                    .defaultVibrator
            } else {
                //noinspection deprecation
                getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            }

            if (vibrate && vibrator.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(
                        VibrationEffect.createOneShot(
                            250,
                            VibrationEffect.DEFAULT_AMPLITUDE
                        )
                    )
                } else {
                    //noinspection deprecation
                    vibrator.vibrate(250)
                }
            }

            animateNotificationLayout()

            //start a timer to hide the notification in 5 seconds
            notificationJob = CoroutineScope(Dispatchers.Main).launch {
                delay(5000)
                animateNotificationLayout()
            }

        }

    }

    /**
     * Toggles the banner. With forceHide, or while the banner is visible, it slides out and its
     * tag is cleared, which lets the same message show again later. Otherwise it slides in and
     * gets the touch handler. Any pending auto-hide is cancelled first.
     */
    private fun animateNotificationLayout(forceHide: Boolean = false) {
        notificationJob?.cancel()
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

                    // deltaY is positive when the finger moved up. Example: down at 300 and up at
                    // 150 gives 150, more than 100, and dismisses. Down at 300 and up at 250 gives
                    // 50 and counts as a tap that opens the notification.
                    MotionEvent.ACTION_UP -> {
                        upY = event.y
                        val deltaY = downY - upY
                        if (abs(deltaY) > minSwipeDistance && deltaY > 0) {
                            animateNotificationLayout(true)
                        } else {
                            onNotificationTouch()
                        }
                    }
                    else -> super.onTouchEvent(event)
                }
                // Returning true consumes every event, so the views under the banner never receive
                // them.
                true
            }
        }
    }

    /**
     * Hides the banner and opens what it showed. Type 0 opens the thread, directly on main
     * navigation or through enotesJson after popping back to it. Type 1 opens flirts after an
     * immediate pop. Nothing happens during a call or when pushJson has no type.
     */
    private fun onNotificationTouch() {
        animateNotificationLayout(true)
        pushJson?.apply {
            var type = -1
            try{
                type = getInt("type")
            }catch(e: JSONException){}
            when(type){
                0 -> {
                    val currentFrag = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                    if(currentFrag is CallFragment) return
                    if (currentFrag is MainNavigationFragment)
                        currentFrag.openEnotes(true, this)
                    else {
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
                        supportFragmentManager.popBackStackImmediate("MainNavigationFragment", 0)
                        currentFrag = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                        if (currentFrag is MainNavigationFragment) currentFrag.openFlirts()
                    }
                }
            }
        }
    }

    /**
     * Opens the upgrade screen once. It returns if the screen is already on top, and first closes
     * a photo viewer or main navigation's filter dialog.
     */
    override fun openUpgradeFragment() {
        hideKeyboard()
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
     * Starts a load and tries to show the ad straight away. If the ad is not ready, the loading
     * dialog appears and onAdLoaded shows the ad when it arrives.
     */
    override fun loadAd() {
        loadRewardedAd()
        showAd()
    }

    /**
     * If loading fails while the loading dialog is up, the user sees an error at once; with no
     * dialog, the failure is remembered for the next showAd. An ad that loads after the dialog was
     * cancelled is kept for the next showAd instead of shown.
     */
    private fun loadRewardedAd() {
        this.adCancelled = false
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                mRewardedAd = null
                when {
                    loadingAdAlert!=null&&loadingAdAlert!!.isShowing -> {
                        loadingAdAlert?.dismiss()
                        loadingAdAlert = null
                        displayLoadingAdFailedAlert("")
                    }
                    else -> adLoadingFailed = true
                }
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                if(adCancelled) return
                mRewardedAd = rewardedAd
                when {
                    loadingAdAlert!=null&&loadingAdAlert!!.isShowing -> {
                        loadingAdAlert!!.dismiss()
                        loadingAdAlert = null
                        showAd()
                    }
                }
            }
        })
    }
    /**
     * OK starts a new load without showing it. An empty message uses the generic load failure
     * text.
     */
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
                try {
                    show()
                } catch (e: Exception) {
                }
            }
    }
    /**
     * In this order, it reports a remembered failure, shows a loaded ad, or waits with the loading
     * dialog, then clears the failure flag. The ad reference is cleared once shown, so showAd will
     * not reuse it. After a rewarded view, the dismiss callback claims the reward at
     * messages/limitreward; after an unrewarded one, it loads a fresh ad.
     */
    private fun showAd() {
        when {
            adLoadingFailed -> displayLoadingAdFailedAlert("")
            mRewardedAd!=null -> {
                adWatchSuccess = false
                mRewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        mRewardedAd = null
                        if (adWatchSuccess)
                            VolleyRestClient.performRestCall(
                                this@MainActivity, VolleyRestClient.RequestMethod.POST, "messages/limitreward",
                                null, false, true, AdDismissedResponseHandler()
                            )
                        else loadRewardedAd()
                    }
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) { mRewardedAd = null }
                    override fun onAdShowedFullScreenContent() { mRewardedAd = null }
                }
                mRewardedAd?.show(this) { adWatchSuccess = true }
            }
            else -> displayLoadingAdDialog()
        }
        adLoadingFailed = false
    }
    /**
     * At most one loading dialog exists. Cancel dismisses it and clears the reference, which tells
     * the load callbacks not to show the ad.
     */
    private fun displayLoadingAdDialog(){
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
                loadingAdAlert = null
            }.create()
        loadingAdAlert?.setCanceledOnTouchOutside(false)
        loadingAdAlert?.show()
    }

    /**
     * The keyboard listener is removed only if it was attached. _binding is cleared last so late
     * callbacks see the views as gone.
     */
    override fun onDestroy() {
        mRewardedAd = null
        super.onDestroy()
        billingClientLifecycle.destroy()
        if (keyboardListenersAttached) binding.root.viewTreeObserver?.removeOnGlobalLayoutListener(keyboardLayoutListener)
        _binding = null
    }

    fun getCurrentFragment(): Fragment? = supportFragmentManager.findFragmentById(R.id.mainFragHook)
    private fun hideKeyboard() {
        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // With no focused view the token is null and nothing is hidden.
        imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
    }
    /**
     * 0 when there is no action bar.
     */
    fun getActionBarHeight(): Int = supportActionBar?.height ?: 0
    private fun isWebAppLink(link: String): Boolean {
        val host = Uri.parse(link).host?.lowercase() ?: return false
        return host == "webapp.example" || host.endsWith(".webapp.example")
    }
    /**
     * An empty promoLink opens the photo viewer and logs the view, and "app:upgrade" opens the
     * upgrade screen. A web app link has {mid} replaced by the member id and {key} by the session
     * token before viewWebsite; for example, "...?m={mid}" for member 42 becomes "...?m=42". Any
     * other link goes through the website disclaimer dialog.
     */
    override fun viewPhoto(mediaItem: MediaItemModel, mediaReactionModel: MediaReactionModel, memberId: Int, promoLink: String, arrayIndex: Int, dsc: Boolean) {
        var promoLinkTemp = promoLink
        when {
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

    /**
     * Forwards with profilePreview false.
     */
    override fun displayPhoto(photoType: Globals.PhotoType, indexFileName: String, memberId: Int, selectedPosition: Int, displayThumbs: Boolean, photoUpdated: Boolean, photoArray: ArrayList<ProfileMediaModel>, mediaReactionModel: MediaReactionModel?, dsc: Boolean, eventModuleId: Int) {
        displayPhoto(photoType, indexFileName, memberId, selectedPosition, displayThumbs, photoUpdated, photoArray, mediaReactionModel, false, dsc, eventModuleId)
    }

    /**
     * Builds the photo viewer, using the UpsideDown subclass from API 34, copies the arguments
     * into it and adds it over the current screen. A commit after the state is saved throws
     * IllegalStateException, which is ignored. The other displayPhoto overloads all end here, with
     * eventModuleId 0 where none is given.
     */
    fun displayPhoto(photoType: Globals.PhotoType, indexFileName: String, memberId: Int,
                     selectedPosition: Int, displayThumbs: Boolean, photoUpdated: Boolean,
                     photoArray: ArrayList<ProfileMediaModel>, mediaReactionModel: MediaReactionModel?,
                     profilePreview: Boolean, dsc: Boolean, eventModuleId: Int) {
        val profilePhotosFragment: ProfilePhotosFragment =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) ProfilePhotosFragmentUpsideDown() else ProfilePhotosFragment()
        profilePhotosFragment.photoType = photoType
        profilePhotosFragment.filename = indexFileName
        profilePhotosFragment.memberId = memberId
        profilePhotosFragment.selectedIndex = selectedPosition
        profilePhotosFragment.displayThumbs = displayThumbs
        profilePhotosFragment.photoUpdated = photoUpdated
        profilePhotosFragment.profilePreview = profilePreview
        profilePhotosFragment.dsc = dsc
        profilePhotosFragment.moduleId = eventModuleId
        profilePhotosFragment.photoArray = photoArray
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        try {
            fragmentTransaction.add(R.id.mainFragHook, profilePhotosFragment)
                .addToBackStack("ProfilePhotosFragment").commit()
        } catch (e: IllegalStateException) {}
    }

    override fun displayPhoto(photoType: Globals.PhotoType, indexFileName: String, memberId: Int,
                              selectedPosition: Int, displayThumbs: Boolean, photoUpdated: Boolean,
                              photoArray: ArrayList<ProfileMediaModel>, mediaReactionModel: MediaReactionModel?,
                              profilePreview: Boolean, dsc: Boolean) {
        displayPhoto(photoType, indexFileName, memberId, selectedPosition, displayThumbs, photoUpdated,
            photoArray, mediaReactionModel, profilePreview, dsc, 0)
    }

    /**
     * Shortest form: forwards with profilePreview false, and that overload then adds eventModuleId
     * 0.
     */
    override fun displayPhoto(photoType: Globals.PhotoType, indexFileName: String, memberId: Int, selectedPosition: Int,
                              displayThumbs: Boolean, photoUpdated: Boolean, photoArray: ArrayList<ProfileMediaModel>,
                              mediaReactionModel: MediaReactionModel?, dsc: Boolean) {
        displayPhoto(photoType, indexFileName, memberId, selectedPosition, displayThumbs, photoUpdated,
            photoArray, mediaReactionModel, false, dsc)
    }

    /**
     * Opens the forum topic through viewWebsite, whose host rules choose between the help screen,
     * an external view intent and the disclaimer.
     */
    override fun viewForum(id: Int) {
        val url = "https://www.hubsite.example/community/forums/topic/$id"
        viewWebsite(url)
    }

    override fun viewForumPost(id: Int) {
        val url = "https://www.hubsite.example/community/forums/post/$id"
        viewWebsite(url)
    }

    /**
     * The survey id is not used; the polls list opens.
     */
    override fun viewSurvey(id: Int) {
        openPolls()
    }

    /**
     * Stores the event for EventsDetailFrag, which reads it through getEventId, getEventName and
     * getEventImage, and removes any custom toolbar view. The back stack listener sets the event
     * name as the title once the fragment is on top.
     */
    override fun viewEvent(eventId: Int, eventName: String, eventPhoto: String) {
        this.eventId = eventId

        supportActionBar?.customView = null

        this.eventName = eventName
        this.eventPhoto = eventPhoto
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(
            R.anim.fade_in,
            R.anim.fade_out,
            R.anim.fade_in,
            R.anim.fade_out
        )
        fragmentTransaction.add(R.id.mainFragHook, EventsDetailFrag())
            .addToBackStack("EventDetailsFrag").commit()
    }

    /**
     * Maps a link to an in-app action. "/gifts/redeem/<code>" becomes app:gifts-redeem:<code> and
     * is handled only while a thread is on top, and "/coins/wallet" opens the wallet. These checks
     * use contains, so "app:profile-edit" is tested before "app:profile:". Links that match
     * nothing and do not start with http are ignored.
     */
    fun displayUrl(url: String, origin: Int = 0, enoteMemberId: Int = 0, enoteMemLevel: Int = 0) {
        var url = url
        if(url.contains("/gifts/redeem")) {
            val arr = url.split("/").toTypedArray()
            if (arr.size > 1) url = "app:gifts-redeem:" + arr[arr.size - 1]
        }

        if(url.contains("/coins/wallet")) url = "app:coins-wallet"

        if (url == "app:upgrade") openUpgradeFragment()
        else if (url == "app:coins-purchase") openPurchaseCoins(null as GiftItemModel?, origin)
        else if (url == "app:coins-wallet") openWallet()
        else if (url.contains("app:gifts-redeem:")) (supportFragmentManager.findFragmentById(R.id.mainFragHook) as? EnotesThreadFrag)?.onGiftReceivedClick(url.split(":").last())
        else if(url.contains("app:profile-edit") || url == "https://www.hubsite.example/profile") openEditProfile(false, false)
        else if (url == "app:events") openEvents()
        else if(url.contains("app:profile:")) {
            // Example: "app:profile:123" splits into app, profile and 123, and opens member 123,
            // marked as opened from a message when 123 equals enoteMemberId. A missing or
            // non-numeric id opens the profile editor.
            val arr = url.split(":").toTypedArray()
            if (arr.size > 2) {
                val memberId = arr[2].toIntOrNull()
                memberId?.let {
                    val citizensThumbsModel = CitizensThumbsModel()
                    citizensThumbsModel.memberId = memberId
                    displayProfile(ArrayList<ProfileStatsModel>(), citizensThumbsModel, 0, "", true,
                        memberId == enoteMemberId, false, 0)
                    return
                }
            }
            openEditProfile(false, false)
        }
        else if(url.contains("app:terms:")) {
            // "app:terms:<tab>:<section>" passes both parts and "app:terms:<tab>" only the tab. A
            // bare "app:terms:" splits into three parts with an empty tab, which opens terms at
            // their defaults.
            val arr = url.split(":").toTypedArray()
            if(arr.size > 3) openTerms(null, arr[2], arr[3])
            else if(arr.size > 2) openTerms(null, arr[2], "")
            else openTerms()
        }
        else if(url.startsWith("http", ignoreCase = true)) viewWebsite(url, enoteMemLevel)
    }

    /**
     * Opens a URL. The listed hosts, member level 255 or safeUrl skip the disclaimer dialog. Among
     * those, URLs containing the app, terms or help paths, or the knowledge base view path, open
     * in HelpFragment, reusing one already on top; the rest go to an ACTION_VIEW intent. A
     * non-zero origin is kept for the coin purchase flow.
     */
    fun viewWebsite(url: String, origin: Int, safeUrl: Boolean, memLevel: Int = 0) {
        if(origin != 0) purchaseCoinsOrigin = origin
        val uri = Uri.parse(url)
        val host = uri.host ?: ""

        // Own sites open without the external-site disclaimer
        if(safeUrl || memLevel == 255 || host.equals("www.hubsite.example", ignoreCase = true) ||
                host.equals("hubsite.example", ignoreCase = true) || host.equals("www.desertmeet.example", ignoreCase = true) ||
                    host.equals("desertmeet.example", ignoreCase = true) || host.equals("www.partymeet.example", ignoreCase = true) ||
                    host.equals("partymeet.example", ignoreCase = true) || host.equals("www.seameet.example", ignoreCase = true) ||
                    host.equals("seameet.example", ignoreCase = true) ||
                    (uri.scheme.equals("https", ignoreCase = true) && host.equals("kb-desk.example", ignoreCase = true) &&
                        (uri.path ?: "").startsWith("/servicedesk/customer/kb/view/", ignoreCase = true))) {
            if(url.contains("hubsite.example/app/", ignoreCase = true) || url.contains("hubsite.example/terms/", ignoreCase = true) ||
                        url.contains("hubsite.example/help/", ignoreCase = true) ||
                        url.contains("https://kb-desk.example/servicedesk/customer/kb/view/", ignoreCase = true)) {

                val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)

                if(fragment !is HelpFragment){
                    val helpFragment = HelpFragment()
                    helpFragment.url = url
                    val host = Uri.parse(url).host

                    if(host != null) helpFragment.title = host.replace("www.", "")

                    val fragmentTransaction = supportFragmentManager.beginTransaction()
                    fragmentTransaction.setCustomAnimations(
                        R.anim.fade_in,
                        R.anim.fade_out,
                        R.anim.fade_in,
                        R.anim.fade_out
                    )
                    fragmentTransaction.add(R.id.mainFragHook, helpFragment)
                        .addToBackStack("HelpFragment").commit()
                } else {
                    fragment.url = url
                    fragment.refreshScreen()
                }
            } else {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }
        } else displayWebDialog(url)
    }

    /**
     * Stores a copy of the blast status so it can be shown on return, then opens the URL with
     * origin 5.
     */
    fun viewWebsite(url: String, messageBlastStatusModel: MessageBlastStatusModel) {
        this.messageBlastStatusModel = MessageBlastStatusModel()
        this.messageBlastStatusModel!!.copyData(messageBlastStatusModel)
        viewWebsite(url, 5, false, 0)
    }

    fun viewWebsite(url: String, memLevel: Int = 0) {
        viewWebsite(url, 0, false, memLevel)
    }

    private fun displayWebDialog(url: String) {
        val dialog = MaterialAlertDialogBuilder(this, R.style.BcpiDialog)

        var title = Uri.parse(url).host ?: ""
        title = title.replace("www.", "")
        val msg = Utilities.getLocalizedString(this, R.string.website_disclaimer)

        dialog.setTitle(title).setMessage(msg).setCancelable(false)
            .setPositiveButton(Utilities.getLocalizedString(this, R.string.ok)) { _, _ ->
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent) }
            .setNegativeButton(Utilities.getLocalizedString(this, R.string.cancel)) { _, _ -> }

        val alertDialog = dialog.create()
        alertDialog.show()
    }

    /**
     * Pops the viewer immediately and tells the revealed screen what changed; a profile editor
     * updates only when a photo changed. A pop after the state is saved throws, and the exception
     * is ignored.
     */
    override fun onClosePhoto(photoUpdated: Boolean, profilePhotoChanged: Boolean, profilePhotoFilename: String, updatedMediaReactionModel: MediaReactionModel?) {
        try {
            supportFragmentManager.popBackStackImmediate()
            val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)

            if(fragment is ProfileFragContainer)
                fragment.onClosePhoto(photoUpdated, profilePhotoChanged, profilePhotoFilename)
            else if(fragment is UpdateProfileFragContainer && (photoUpdated || profilePhotoChanged))
                fragment.updateMedia()
            else if(fragment is EventModuleFragContainer)
                fragment.onCloseMedia(updatedMediaReactionModel)
            else if(fragment is MainNavigationFragment)
                fragment.onClosePhoto(photoUpdated, profilePhotoChanged, profilePhotoFilename, updatedMediaReactionModel)
            else if(fragment is EnotesThreadFrag)
                fragment.appResumed()
        } catch (e: IllegalStateException) {}
    }

    /**
     * Logs a view of another member in the local database with a timestamp in seconds, only when
     * auth.log is true. Views of one's own profile are not logged.
     */
    fun updateViewLog(viewedMemberId: Int) {
        if(viewedMemberId != auth.memberId) {
            if (auth.log == true) {
                val db = BcDatabaseHelper(this, CoroutineScope(Dispatchers.Main))
                db.updateViewLog(ViewLogModel(auth.memberId, System.currentTimeMillis() / 1000, viewedMemberId))
            }
        }
    }

    /**
     * Members at level 10 or below may watch only their own videos; any other video sends them to
     * the upgrade screen.
     */
    override fun viewVideo(mediaItem: MediaItemModel, memberId: Int, arrayIndex: Int, dsc: Boolean) {
        if(auth.memberLevel <= 10) {
            if(auth.memberId != memberId) {
                showUpgradeDialog()
                return
            }
        }

        updateViewLog(memberId)

        val mediaReactionModel = MediaReactionModel()
        mediaReactionModel.arrayIndex = arrayIndex

        displayVideo(mediaItem.item, memberId, false, 0, mediaReactionModel, 0,false, dsc)
    }

    /**
     * Configures the video container and adds it over the current screen under
     * "VideoFragContainer".
     */
    override fun displayVideo(filename: String, memberId: Int, displayThumbs: Boolean, eventModuleId: Int,
                              mediaReactionModel: MediaReactionModel?, selectedIndex: Int, enoteVideo: Boolean,
                              profilePreview: Boolean, dsc: Boolean) {

        // API 34 and newer get the UpsideDown container, older versions the plain one.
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
        transaction.add(R.id.mainFragHook, videoContainer).addToBackStack("VideoFragContainer").commit()
    }

    override fun displayVideo(filename: String, memberId: Int, displayThumbs: Boolean, eventModuleId: Int, mediaReactionModel: MediaReactionModel?, selectedIndex: Int, enoteVideo: Boolean, dsc: Boolean) {
        displayVideo(filename, memberId, displayThumbs, eventModuleId, mediaReactionModel, selectedIndex, enoteVideo, false, dsc)
    }

    /**
     * Pops the video screen immediately, then reports to the revealed screen. A profile editor
     * refreshes only when the media changed.
     */
    override fun onCloseVideo(mediaReactionModel: MediaReactionModel?, mediaChanged: Boolean) {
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

    /**
     * popBackStack only schedules the pop, and the fragment examined afterwards is whichever one
     * findFragmentById returns at that moment.
     */
    override fun endCall() {
        try {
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

    /**
     * Opens the profile of the member behind a reaction, with an empty stats list so the container
     * loads the member through viewMemberId. The title is cleared, and updateToolbarOnReturn asks
     * the back stack listener to restore the toolbar on return.
     */
    fun onReactionClicked(profile: ReactionsThumbModel) {
        val citizensStatsArray = ArrayList<ProfileStatsModel>()

        val profileContainerFrag = ProfileFragContainer()
        profileContainerFrag.openedFromMessage = false
        profileContainerFrag.selectedPosition = 0
        profileContainerFrag.fragName = "none"
        profileContainerFrag.citizensStatsArray = citizensStatsArray
        profileContainerFrag.viewMemberId = profile.memberId

        val transaction2 = supportFragmentManager.beginTransaction()
        transaction2.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        transaction2.add(R.id.mainFragHook, profileContainerFrag).addToBackStack(profile.username).commit()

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

        if (topFragment is MainNavigationFragment) {
            topFragment.updateNavBadges()
        }
    }

    /**
     * A stats sync reported to this activity logs the user out. processWebsyncMessage type 254
     * also ends up here, while onClientRegistered passes its own listener.
     */
    override fun onStatsSync() {
        LogOut(this).performLogOut()
    }

    /**
     * Does nothing when the editor is already on top.
     */
    override fun openEditProfile(displayPreview: Boolean, newProfile: Boolean) {
        val topFragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        if(topFragment !is UpdateProfileFragContainer) {
            val updateProfileFrag = UpdateProfileFragContainer()
            updateProfileFrag.displayPreview = displayPreview
            updateProfileFrag.newProfile = newProfile
            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            transaction.add(R.id.mainFragHook, updateProfileFrag).addToBackStack("UpdateProfileFragContainer").commit()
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

    /**
     * Forwards backgrounding to the screen on top so calls, photos and the event module can pause;
     * main navigation forgets its pending push. The group chat settings dialog is closed in every
     * case.
     */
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

        groupMessageSettingsFrag?.dismiss()
    }

    /**
     * True when a thread is on top, or when main navigation is on top and its enote fragment is
     * not present. False on any other screen.
     */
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

    /**
     * The thank-you dialog appears only when the upgrade screen is on top. Elsewhere, a snackbar
     * reports an already active subscription.
     */
    fun onAccountUpgrade() {
        val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)

        if(fragment is UpgradeMembershipFragment) {
            fragment.displayThankYouDialog()
        } else {
            val yourString = Utilities.getLocalizedString(this, R.string.and_store_found_active_subs)
            Snackbar.make(binding.root, yourString, Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Handles a finished coin purchase only while the purchase screen is on top. The bundle
     * quantity is shown with the locale's grouping, for example 1500 as "1,500" in a US locale.
     * After the screen is popped, origin 2 with a pending gift reopens the gift sender and origin
     * 3 the feature bid dialog; otherwise a revealed wallet refreshes.
     */
    fun onCoinsPurchased(purchase: Purchase) {
        VolleyCache.enableSkip(-1)
        val topFragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)

        if(topFragment is PurchaseCoinsFragment) {
            val coinsBundle = topFragment.getPurchasedBundle(purchase)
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

            supportFragmentManager.popBackStackImmediate() // remove top layer on success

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

    /**
     * Schedules the next connect pass after wsRetries seconds, replacing any pending pass.
     * Example: starting from 0, the passes wait 0 s, 1 s, 2 s and so on. From 300 the count stops
     * growing and each wait is 300 s.
     */
    fun wsConnect() {
        wsConnectJob?.cancel()
        wsConnectJob = CoroutineScope(Dispatchers.Main).launch {
            delay(1000L * wsRetries)
            if(wsRetries < 300)
                wsRetries++

            connect()
        }
    }

    /**
     * Creates and connects a websync client when none is connected or connecting. Every path ends
     * by scheduling another pass, so connect and wsConnect keep calling each other until
     * wsDisconnect cancels the pending job. Once connected, each pass only reschedules. The
     * library's own retry is off, so these passes are the only reconnect.
     */
    fun connect() {
        val wsAuthToken = auth.wsat
        if (wsClient == null || (wsClient?.isConnected != true && wsClient?.isConnecting != true)) {
            wsClient = Client(Globals.TALK_SETTINGS.wsServer).apply {
                disableWebSockets = false
            }
            val connectArgs = ConnectArgs()
            // The token is sent as a JSON string, so it is wrapped in quotes.
            connectArgs.setExtensionValueJson("authToken", "\"$wsAuthToken\"")
            connectArgs.setOnSuccess(object : SingleAction<ConnectSuccessArgs> {
                override fun invoke(e: ConnectSuccessArgs) {
                    wsRetries = 0
                    wsClient?.let {
                        // make sure a full-length instance id exists before binding the device record
                        if (auth.instanceId.length < 36)
                            auth.setInstanceId()
                        // The "did" record holds the instance id, lowercased and quoted as a JSON
                        // string.
                        val did = "\"".plus(auth.instanceId.lowercase(Locale.US)).plus("\"")
                        val record = Record("did", did, true)
                        it.bind(ConnectBindArgs(record))
                    }
                }
            })
            connectArgs.setOnFailure(object : SingleAction<ConnectFailureArgs> {
                override fun invoke(e: ConnectFailureArgs) {
                    // Error 801 triggers a disconnect whose completion handler is told to
                    // reconnect.
                    if (e.errorCode == 801)
                        wsDisconnect(true)
                }
            })
            connectArgs.setRetryBackoff(ConnectRetryBackoffCallback())
            connectArgs.setRetryMode(ConnectRetryMode.None)
            connectArgs.setOnStreamFailure(ConnectStreamFailureAction())

            wsClient?.apply {
                disableWebSockets = false
                addOnNotify(object : SingleAction<NotifyReceiveArgs> {
                    override fun invoke(e: NotifyReceiveArgs) {
                        // Notifications sent by this client, or received while the app is in the
                        // background, are dropped. Others are rebroadcast to this package and come
                        // back through the receiver to handlePushIntent.
                        if (!e.wasSentByMe && Globals.APP_IN_FOREGROUND && e.dataJson != null) {
                            val intent = Intent()
                            intent.action = "com.biggercity.intent.WEBSYNC_BROADCAST"
                            intent.setPackage(this@MainActivity.packageName)
                            intent.putExtra("dataType", "websync")
                            intent.putExtra("websyncPayload", e.dataJson)
                            this@MainActivity.sendBroadcast(intent)
                        }
                    }
                })
            }

            // An OutOfMemoryError during connect is caught; the client is disconnected and the
            // wait is reset to 0.
            try {
                wsClient?.connect(connectArgs)
            } catch (outOfMemoryException: OutOfMemoryError) {
                wsDisconnect()
                wsRetries = 0
            }

            wsConnect()
        } else
            wsConnect()
    }

    fun wsDisconnect(reconnect: Boolean = false) {
        // Cancels any pending connect job first. The reconnect flag is handed to
        // WsDisconnectAction, which runs when the disconnect completes.
        wsConnectJob?.cancel()
        val disconnectArgs = DisconnectArgs()
        disconnectArgs.setOnComplete(WsDisconnectAction(reconnect, this))

        try {
            wsClient?.disconnect(disconnectArgs)
        } catch (outOfMemoryException: OutOfMemoryError) {

        }
    }

    /**
     * Routes a websync or push payload by its "type": 0 enote, 1 flirt, 3 typing, 4 read receipt,
     * 5 incoming call, 253 disconnect, 254 logout through onStatsSync, 255 a server message in a
     * snackbar. A missing type becomes -1 and does nothing. In auth.effects, 1 means sound, 2
     * vibration and 3 both.
     */
    @Throws(JSONException::class)
    fun processWebsyncMessage(jsonObject: JSONObject) {
        val badgeCount: Int = try { jsonObject.getInt("badgeCount") } catch (e: JSONException) { 0 }
        val messageType: Int = try { jsonObject.getInt("type") } catch (e: JSONException) { -1 }
        when (messageType) {
            1, 0 -> {
                val showPushLights = auth.effects == 1 || auth.effects == 3
                val vibrate = auth.effects == 2 || auth.effects == 3

                if (messageType == 0) {
                    notificationType = "enote"
                    val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)

                    // On main navigation, the banner appears only if the fragment agrees. In an
                    // open thread the message is added there, and a banner appears only when the
                    // sender is a different member.
                    if (fragment is MainNavigationFragment && fragment.displayEnoteNotification(jsonObject)) {
                        displayEnoteNotification(payload = jsonObject, vibrate = vibrate, sound = showPushLights)
                        auth.newEnotes = badgeCount
                    } else if (fragment is EnotesThreadFrag) {
                        handlePushNotification(jsonObject, "enote")
                        val data = try { jsonObject.getJSONObject("payload") ?: JSONObject() } catch (e: JSONException) { JSONObject() }
                        val threadData = try { data.getJSONObject("thread") } catch (e: JSONException) { JSONObject() }
                        val lastFrMemberId = try { threadData.getInt("lastFrMemberId") } catch (e: JSONException) { 0 }

                        if (fragment.enoteItem.memberId != lastFrMemberId.toString()) {
                            displayEnoteNotification(payload = jsonObject, vibrate = vibrate, sound = showPushLights)
                            auth.newEnotes = badgeCount
                        }
                    } else if (fragment is ProfileFragContainer) {
                        // When the profile on top was opened from a thread and the message comes
                        // from that member, the thread resyncs on return. The banner shows either
                        // way.
                        if (fragment.openedFromMessage) {
                            val data = try { jsonObject.getJSONObject("payload") ?: JSONObject() } catch (e: JSONException) { JSONObject() }
                            val threadData = try { data.getJSONObject("thread") } catch (e: JSONException) { JSONObject() }
                            val lastFrMemberId = try { threadData.getInt("lastFrMemberId") } catch (e: JSONException) { 0 }
                            val memberId = if (fragment.citizensStatsArray.isNotEmpty()) fragment.citizensStatsArray[0].memberId
                            else 0

                            if (memberId == lastFrMemberId)
                                syncMessageThread = true
                        }

                        displayEnoteNotification(payload = jsonObject, vibrate = vibrate, sound = showPushLights)
                    } else if ((fragment is ProfilePhotosFragment) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && fragment is ProfilePhotosFragmentUpsideDown) || fragment is VideoFragContainer) {
                        displayEnoteNotification(payload = jsonObject, vibrate = vibrate, sound = showPushLights)
                        auth.newEnotes = badgeCount
                    }
                } else {
                    // The flirt badge is stored before deciding on a banner, so it updates even
                    // when no banner is shown.
                    auth.newFlirts = badgeCount
                    notificationType = "flirt"
                    val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                    if (fragment is MainNavigationFragment && fragment.displayFlirtNotification())
                        displayFlirtNotification(payload = jsonObject, vibrate = vibrate, sound = showPushLights)
                    else if (fragment is ProfilePhotosFragment || fragment is VideoFragContainer)
                        displayFlirtNotification(payload = jsonObject, vibrate = vibrate, sound = showPushLights)
                }

                // Main navigation redraws its badges for both message types.
                val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                if (fragment is MainNavigationFragment)
                    fragment.updateNavBadges()
            }
            3 -> {
                try {
                    val data = jsonObject.getJSONObject("payload")

                    val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                    if (fragment is MainNavigationFragment)
                        fragment.updateTyping(data)
                    else if (fragment is EnotesThreadFrag) {
                        // The open thread shows typing only for its own member; the list fragment,
                        // if set, gets every update.
                        val fr = try { data.getInt("fr") } catch (e: JSONException) { 0 }
                        val on = try { data.getBoolean("on") } catch (e: JSONException) { false }

                        if (fragment.enoteItem.memberId == fr.toString())
                            fragment.updateTyping(on)

                        enotesFrag?.updateTyping(fr, on)
                    }
                } catch (ignored: JSONException) { }
            }
            4 -> {
                try {
                    jsonObject.getJSONObject("payload")?.let { data ->
                        val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                        if (fragment is MainNavigationFragment)
                            fragment.updateReadReceipt(data)
                        else if (fragment is ProfileFragContainer)
                            fragment.updateReadReceipt(data)
                        else if (fragment is EnotesThreadFrag) {
                            val fr = try { data.getInt("frMemberId") } catch (e: JSONException) { 0 }
                            val lastRR = try { data.getInt("lastRR") } catch (e: JSONException) { 0 }

                            if (fragment.enoteItem.memberId == fr.toString())
                                fragment.updateReadReceipt(lastRR)
                        }
                    }
                } catch (ignored: JSONException) { }
            }
            5 -> {
                // New Talk Alert
                try {
                    jsonObject.getJSONObject("payload").let { data ->
                        displayTalkAlert(data)
                    }
                } catch (ignored: JSONException) { }
            }
            253 -> {
                wsDisconnect()
                wsRetries = 0
            }
            254 -> {
                this@MainActivity.onStatsSync()
            }
            255 -> {
                try {
                    val message = jsonObject.getJSONObject("payload").getString("message")
                    _binding?.let {
                        Snackbar.make(it.root, message, Snackbar.LENGTH_INDEFINITE).setAction(
                            Utilities.getLocalizedString(this, R.string.close)) {}.show()
                    }
                } catch (ignored: JSONException) {

                }
            }
        }
    }

    /**
     * Reads a push intent. The notification preferences category sets displayNotificationSettings
     * even without extras. "websync" payloads are processed as they are, and "groupchat" and
     * "reaction" messages are wrapped under "payload". "enote" keeps the inner message in pushJson
     * and processes it as type 0, "flirt" extras are rebuilt as a type 1 payload, and "talk" opens
     * the call alert. dataType is kept for onResume.
     */
    fun handlePushIntent(intent: Intent) {
        val extras = intent.extras

        displayNotificationSettings =
            intent.categories?.contains(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES) ?: false

        if (extras == null) return

        dataType = extras.getString("dataType") ?: ""
        if (dataType.contentEquals("websync")) { //Websock payload
            if (extras.containsKey("websyncPayload")) {
                try {
                    val jsonPayload = JSONObject(extras.getString("websyncPayload") ?: "")
                    processWebsyncMessage(jsonPayload)
                } catch (e: JSONException) {
                    null
                }
            }
        } else if (dataType.contentEquals("groupchat")) {
            try {
                dataType = "groupchat"
                val jsonMessage = JSONObject(extras.getString("message") ?: "")
                val pushPayloadJson = JSONObject()
                pushPayloadJson.put("payload", jsonMessage)
                handlePushNotification(pushPayloadJson, dataType)
            } catch (e: JSONException) {
                null
            }
        } else if (dataType.contentEquals("reaction")) {
            try {
                dataType = "reaction"
                val jsonMessage = JSONObject(extras.getString("message") ?: "")
                val pushPayloadJson = JSONObject()
                pushPayloadJson.put("payload", jsonMessage)
                handlePushNotification(pushPayloadJson, dataType)
            } catch (e: JSONException) {
                null
            }
        } else if (dataType.contentEquals("enote")) {
            // extras is non-null here because of the early return above. An absent "message" value
            // parses "" and throws, leaving an empty object.
            val jsonMessage = try {
                JSONObject(intent.extras!!.getString("message", ""))
            } catch (e: JSONException) {
                JSONObject()
            }
            pushJson = jsonMessage.optJSONObject("payload")?.optJSONObject("message") ?: JSONObject()
            processWebsyncMessage(jsonMessage.put("type", 0))
        } else if (dataType.contentEquals("flirt")) {
            // Bundle.getInt returns 0 for a missing key, so absent ids and counts become 0.
            processWebsyncMessage(JSONObject().put("type", 1).put("badgeCount", extras.getInt("badgeCount"))
                .put("payload", JSONObject().put("byMemberId", extras.getInt("byMemberId"))
                    .put("byUsername", extras.getString("byUsername")).put("byIndexPhoto", extras.getString("byIndexPhoto"))))
        } else if (dataType.contentEquals("talk")) {
            try {
                displayTalkAlert(JSONObject(extras.getString("call") ?: ""))
            } catch (e: JSONException) {
            }
        }
    }

    /**
     * Applies a group chat, enote or reaction push to what is on screen. A reaction fills the
     * reaction fields and drops the cached thread page. A message fills the thread item as
     * delivered to this member. For one-to-one messages, the list entry is then rebuilt, and
     * sound, vibration and badge depend on whether the open thread took the message.
     */
    private fun handlePushNotification(payload: JSONObject?, dataType:String) {
        val payloadJson = try {
            payload?.getJSONObject("payload") ?: JSONObject()
        } catch (e: JSONException) {
            JSONObject()
        }
        var enoteItem = EnoteThreadItem()
        var enotesItem = EnoteItem()
        var newMessage = false
        val mainFrag = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        var newReaction = false

        if (payload != null) {
            // Reactions carry their data under "payload", messages under "message"
            val messageJson = if (dataType == "reaction") {
                try {
                    payloadJson.getJSONObject("payload")
                } catch (e: JSONException) {
                    JSONObject()
                }
            } else {
                try {
                    payloadJson.getJSONObject("message")
                } catch (e: JSONException) {
                    JSONObject()
                }
            }

            if (dataType == "reaction"){
                enoteItem.enoteMsgId = try {
                    messageJson.getInt("itemId")
                } catch (e: JSONException) {
                    0
                }
                enoteItem.enoteId = enoteItem.enoteMsgId
                enoteItem.reactItemType = try {
                    messageJson.getInt("itemType")
                } catch (e: JSONException) {
                    0
                }
                enoteItem.reactTypes = try {
                    messageJson.getString("reactTypes")
                } catch (e: JSONException) {
                    ""
                }
                enoteItem.reactTotal = try {
                    messageJson.getInt("reactTotal")
                } catch (e: JSONException) {
                    0
                }
                enoteItem.folder = "inbox"

                val reactInitiatorId = try {
                    messageJson.getInt("memberId")
                } catch (e: JSONException) {
                    0
                }
                // newReaction is true when this member made the reaction, which lets it reach the
                // thread even while the event module shows the group chat.
                newReaction = auth.memberId == reactInitiatorId

                try {
                    val reactReceiverId = messageJson.getInt("withMemberId")

                    //Delete cached thread page so that it reflects the new reaction
                    BcDatabaseHelper(
                        this, CoroutineScope(Dispatchers.IO)
                    ).deleteCachedPage(getMemberId(), reactReceiverId)
                } catch (e: JSONException) {
                    //Do nothing
                }
            } else {
                enoteItem.storeData(messageJson)
                enoteItem.memberId = auth.memberId
                enoteItem.statusId = 1
            }

            // Skipped while the event module shows this group chat, unless this member made the
            // reaction. A thread on top takes the item when it is the same group chat, comes from
            // the same member, or is a type 7 reaction, and the folders match. A group message
            // that no thread took lights the event module badge.
            if (mainFrag !is EventModuleFragContainer || !mainFrag.isGroupChatDisplayed(enoteItem, dataType) || newReaction) {
                //is the new message for a valid group chat or regular chat thread
                //Is the new message for the current folder
                if (mainFrag is EnotesThreadFrag
                    && ((mainFrag.groupChat && enoteItem.groupId == mainFrag.groupId) || enoteItem.frMemberId == mainFrag.enoteItem.memberId.toInt() || enoteItem.reactItemType == 7)
                    && enoteItem.folder.contentEquals(mainFrag.enoteItem.folder)
                ) {
                    if (dataType == "reaction" && enoteItem.reactItemType == 7) {
                        mainFrag.processReaction(enoteItem)
                    }else{
                        // add returns whether the message was new to the thread. A new one clears
                        // the typing indicator and sends a read receipt.
                        newMessage = mainFrag.add(enoteItem)

                        if (newMessage) {
                            mainFrag.updateTyping(false)
                            mainFrag.sendReadReceipt()
                        }

                        if (mainFrag.actionBarView != null) {
                            val vOnlineStatus =
                                mainFrag.actionBarView?.findViewById<View>(R.id.vOnlineStatus)
                            // 4 = online, 3 = recently online
                            when (enoteItem.frOnlineStatusId) {
                                Globals.STATUS_ONLINE -> {
                                    vOnlineStatus?.setBackgroundResource(R.drawable.online_circle)
                                    vOnlineStatus?.visibility = View.VISIBLE
                                }

                                Globals.STATUS_RECENT -> {
                                    vOnlineStatus?.setBackgroundResource(R.drawable.online_recent)
                                    vOnlineStatus?.visibility = View.VISIBLE
                                }

                                else -> vOnlineStatus?.visibility = View.GONE
                            }
                        }
                    }
                }
                else if (enoteItem.groupId > 0) {
                    if (auth.eventModule > 0){
                        if (auth.displayMarketingModule()){
                            // emCount 1 marks unseen activity. The home icon switches to its
                            // badged form only while main navigation is on top.
                            if (auth.emCount == 0){
                                auth.emCount = 1
                                if (supportFragmentManager.findFragmentById(R.id.mainFragHook) is MainNavigationFragment){
                                    updateEventHomeButton()
                                }
                            }
                        }
                    }
                }
            }
        }

        // Group messages and reactions do not change the one-to-one list.
        if (enoteItem.groupId <= 0) {
            if (dataType != "reaction") {
                enotesItem.memberId = enoteItem.frMemberId.toString()
                enotesItem.username = enoteItem.frUsername
                enotesItem.indexPhoto = enoteItem.frIndexPhoto
                enotesItem.statusId = 1
                enotesItem.folder = enoteItem.folder
                enotesItem.lastEnoteId = enoteItem.enoteId
                enotesItem.lastMsgType = enoteItem.msgType
                enotesItem.onlineStatusId = enoteItem.frOnlineStatusId

                val threadJson = try {
                    payloadJson.getJSONObject("thread")
                } catch (_: JSONException) {
                    JSONObject()
                }

                enotesItem.lastSubDate = try {
                    threadJson.getString("lastSubDate")
                } catch (e: JSONException) {
                    ""
                }
                enotesItem.lastSubject = try {
                    threadJson.getString("lastSubject")
                } catch (e: JSONException) {
                    ""
                }

                enotesItem.regAge = try {
                    threadJson.getInt("regAge")
                } catch (e: JSONException) {
                    0
                }
                enotesItem.memLevel = try {
                    threadJson.getInt("memLevel")
                } catch (e: JSONException) {
                    0
                }

                // The message was shown in the open thread, so it is recorded as read. The receive
                // sound plays for effects 1 or 3, and a 250 ms vibration runs for 2 or 3.
                if (newMessage) {
                    enotesItem.lastMsgStatus = 1

                    val effects = auth.effects
                    when (effects) {
                        1, 3 -> if (mainFrag is EnotesThreadFrag) mainFrag.playReceive()
                        else -> null
                    }

                    if (effects == 2 || effects == 3) {
                        val vibrator: Vibrator
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            val vibratorManager =
                                this.getSystemService(
                                    Context.VIBRATOR_MANAGER_SERVICE
                                ) as VibratorManager
                            vibrator = vibratorManager.defaultVibrator
                        } else {
                            @Suppress("DEPRECATION")
                            vibrator = this.getSystemService(
                                Context.VIBRATOR_SERVICE
                            ) as Vibrator
                        }
                        if (vibrator.hasVibrator()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(
                                    VibrationEffect.createOneShot(
                                        250,
                                        VibrationEffect.DEFAULT_AMPLITUDE
                                    )
                                )
                            } else {
                                @Suppress("DEPRECATION")
                                vibrator.vibrate(250)
                            }
                        }
                    }
                }
                else if (enotesFrag == null || enotesFrag!!.getAdapter() == null || !enotesFrag!!.getAdapter()!!.isEnoteIdPresent(
                        enotesItem.lastEnoteId
                    )
                ) {
                    // Reached only when the list does not already hold this enote id. The unread
                    // state and badge count are updated; without a badgeCount in the payload, the
                    // count becomes the current total plus one.
                    if (mainFrag is EnotesThreadFrag) {
                        mainFrag.playNotificationSound()
                    }

                    enotesItem.lastMsgStatus = try {
                        threadJson.getInt("lastMsgStatus")
                    } catch (e: JSONException) {
                        0
                    }

                    if (payload != null) {
                        val newBadgeCount = try {
                            payload.getInt("badgeCount")
                        } catch (e: JSONException) {
                            auth.badgeCount + 1
                        }
                        auth.newEnotes = newBadgeCount

                        if (enotesFrag != null) enotesFrag!!.setTabTitles()

                        auth.setBadgeCount(
                            newBadgeCount, auth.newFlirts,
                            auth.newNotifications, auth.newVisits
                        )
                    }
                }

                enotesFrag?.updateList(enotesItem)
            }
        }
        NotificationHelper.clearEnoteCitizens()
    }

    /**
     * Sets the container's bottom margin after the next layout pass; the one-shot listener removes
     * itself once the margin is applied.
     */
    override fun updateBottomMargin(bottomMargin: Int) {
        if (_binding != null){
            binding.mainFragHook.requestLayout()
            val observer = binding.mainFragHook.viewTreeObserver
            observer?.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (_binding != null) {
                        val params = binding.mainFragHook.layoutParams as RelativeLayout.LayoutParams
                        params.bottomMargin = bottomMargin
                        binding.mainFragHook.layoutParams = params
                        binding.mainFragHook.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    }
                }
            })
        }
    }

    /**
     * Shown as a dialog, so it adds no back stack entry and the listener does not run.
     */
    override fun displayLikes(
        citizensStatsArray: ArrayList<ProfileStatsModel>,
        selectedCitizen: CitizensThumbsModel, position: Int
    ) {
        val likesFragment = LikesFragment()
        likesFragment.citizensStatsArray = citizensStatsArray
        likesFragment.selectedCitizen = selectedCitizen
        likesFragment.position = position
        likesFragment.show(supportFragmentManager,"LikesFragment")
    }

    override fun likesDialogClosing() {
        val mainFrag = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        if (mainFrag is MainNavigationFragment) mainFrag.likesDialogClosing()
    }

    /**
     * Adds a profile container over the current screen, loading the single member by id when no
     * stats list is given. For sendEnote, the transaction runs at once so the container exists
     * before sendEnote is called. Callers must pass a position inside citizensStatsArray.
     */
    fun displayProfile(citizensStatsArray: ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel, position: Int, fragmentName: String, trackView: Boolean, openedFromMessage: Boolean, sendEnote: Boolean, previewMode: Boolean, eventModuleId: Int) {
        val profileFragContainer = ProfileFragContainer()
        profileFragContainer.initialPosition = position
        profileFragContainer.openedFromMessage = openedFromMessage
        profileFragContainer.fragName = fragmentName
        profileFragContainer.trackView = trackView
        profileFragContainer.citizensStatsArray = citizensStatsArray
        profileFragContainer.openedFrom = "citizens"
        profileFragContainer.previewMode = previewMode
        profileFragContainer.eventModuleId = eventModuleId

        if (citizensStatsArray.isEmpty() && selectedCitizen.memberId > 0) {
            profileFragContainer.viewMemberId = selectedCitizen.memberId
        }

        val tx = supportFragmentManager.beginTransaction()
        tx.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        tx.add(R.id.mainFragHook, profileFragContainer).addToBackStack(selectedCitizen.username).commit()

        if(sendEnote) {
            supportFragmentManager.executePendingTransactions()
            val profile = citizensStatsArray[position]
            profileFragContainer.sendEnote(profile, position)
        }
    }

    /**
     * Custom toolbar views are turned off for a non-empty title so the text shows. An empty title
     * leaves them as they are.
     */
    override fun setTitle(title: String) {
        supportActionBar?.title = title
        if(title.isNotEmpty()) {
            supportActionBar?.setDisplayShowCustomEnabled(false)
        }
    }

    /**
     * Pops the profile immediately and passes the changes to the revealed screen. Main navigation
     * gets all of them, while the events list and event module get their list and position. Search
     * refreshes favourites when any list changed.
     */
    override fun onCloseProfile(updateFavs: Boolean, updateUnlocks: Boolean, updateBlocks: Boolean, vKeysReturn: Boolean, grantedUnlock: Boolean, unlockEnoteId: Int, profilePhotoUpdated: Boolean, lastProfileIndex: Int, updatedUserProfile: UpdateProfileModel?, updatedIndex: Int, citizensStatsArray: ArrayList<ProfileStatsModel>) {
        supportFragmentManager.popBackStackImmediate()
        val currentFragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        if(currentFragment is MainNavigationFragment) {
            currentFragment.onCloseProfile(updateFavs, updateUnlocks, updateBlocks, vKeysReturn, grantedUnlock, unlockEnoteId, profilePhotoUpdated, lastProfileIndex, updatedUserProfile, updatedIndex, citizensStatsArray)
        }
        else if(currentFragment is EnotesFragContainer) {
            currentFragment.setVKey(vKeysReturn)
        }
        else if(currentFragment is EventsFragContainer) {
            currentFragment.onCloseProfile(lastProfileIndex, citizensStatsArray)
        }
        else if(currentFragment is EventModuleFragContainer) {
            if(updatedUserProfile != null && updatedIndex >= 0) // check for null updatedUserProfile and updated index
                currentFragment.updateCitizenList(updatedIndex, updatedUserProfile)
            else {
                currentFragment.updateStatsArray(citizensStatsArray)
                if(lastProfileIndex >= 0)
                    currentFragment.scrollTo(lastProfileIndex)
            }
        }
        else if(currentFragment is SearchFragContainer){
            if(updateFavs || updateBlocks || updateUnlocks)
                currentFragment.refreshFavs()

            if(updatedIndex >= 0)
                currentFragment.scrollTo(updatedIndex)
        }
        else if (currentFragment is EnotesThreadFrag) {
            currentFragment.appResumed()
        }
    }

    /**
     * Before opening the location picker, looks for a last known location from the best enabled
     * provider, if location permission exists, and rejects one from a mock provider with an alert.
     * With no last location, the picker opens anyway. API 31 replaced isFromMockProvider with
     * isMock.
     */
    override fun displaySendLocationFragment(withMemberId: String) {
        hideKeyboard()

        var hintLocation: Location? = null
        try {
            val locationMng = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val criteria = Criteria()
            val bestProvider = locationMng.getBestProvider(criteria, true)
            if (bestProvider != null &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                 ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            ) {
                hintLocation = locationMng.getLastKnownLocation(bestProvider)
            }
        } catch (e: Exception) {
            // no hint location available
        }

        if (hintLocation != null) {
            var sendLocationOK = true

            // Location.isFromMockProvider is deprecated
            if (Build.VERSION.SDK_INT >= 31 && hintLocation.isMock) {
                sendLocationOK = false
            }
            // include deprecated function if app deployed to older Android versions
            else if (Build.VERSION.SDK_INT < 31 && hintLocation.isFromMockProvider) {
                sendLocationOK = false
            }

            if(!sendLocationOK) {
                Utilities.displayAlert(this, Utilities.getLocalizedString(this, R.string.mock_location_alert), false, "")
                return
            }
        }

        // Create the fragment and add it over mainFragHook.
        val sendLocationFragment = SendLocationFragment()
        sendLocationFragment.withMemberId = withMemberId

        try {
            val tx = supportFragmentManager.beginTransaction()
            tx.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            tx.add(R.id.mainFragHook, sendLocationFragment).addToBackStack("SendLocationFrag").commit()
        } catch (e: java.lang.IllegalStateException) {
            // transaction could not be committed, ignore
        }
    }

    /**
     * The pop is asynchronous, so the location stored next is still there when the back stack
     * listener delivers it to the revealed screen.
     */
    override fun onSendLocation(locationJson: JSONObject) {
        supportFragmentManager.popBackStack()

        this.locationJson = locationJson
    }

    /* Opens a user's profile: the profile container is added over
    * the hook fragment R.id.mainFragHook.
    * */
    override fun displayProfile(citizensStatsArray: ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel, position: Int, fragmentName: String, trackView: Boolean, openedFromMessage: Boolean, sendEnote: Boolean, eventModuleId: Int) {
        this.displayProfile(citizensStatsArray, selectedCitizen, position, fragmentName, trackView, openedFromMessage, sendEnote, false, eventModuleId)
    }

    /**
     * The back stack listener reads the flag set here once the pop has finished.
     */
    override fun upgradeMembershipSuccess() {
        handleMembershipUpgrade = true
        this.supportFragmentManager.popBackStack()
    }

    override fun reportUser(username: String, memberId: Int, reportedConversation: String, sourceId: Int) {
        val reportFragment = ReportFragment()
        reportFragment.reportedUsername = username
        reportFragment.reportedMemberId = memberId
        reportFragment.reportedConversation = reportedConversation
        reportFragment.sourceId = sourceId

        val tx = this.supportFragmentManager.beginTransaction()
        tx.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        tx.add(R.id.mainFragHook, reportFragment).addToBackStack("ReportFragment").commit()
    }

    override fun closeReport() {
        supportFragmentManager.popBackStack()
    }

    /**
     * The activity id travels in the fragment's arguments.
     */
    override fun viewActivity(activityId: String) {
        val bundle = Bundle()
        val frag = NewsfeedFrag()
        bundle.putString("activityId", activityId)
        frag.arguments = bundle

        val tx = supportFragmentManager.beginTransaction()
        tx.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        tx.add(R.id.mainFragHook, frag).addToBackStack("NewsfeedFrag").commit()
        setTitle(auth.username)
    }

    override fun openEnotes() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        if(currentFragment is MainNavigationFragment) {
            currentFragment.openEnotes()
        }
    }

    override fun getMemberLevel(): Int {
        return auth.memberLevel
    }

    fun showUpgradeDialog() {
        this.openUpgradeFragment()
    }

    /**
     * Rebuilds the screen after a configuration change. A profile showing its back button only
     * resets and flags the change. Otherwise the profile is detached and reattached in two
     * commits, so its view is created again and the menu is rebuilt.
     */
    override fun refreshScreen() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        if(currentFragment is ProfileFragContainer) {
            if(currentFragment.isBackButtonPresent) {
                currentFragment.resetDescLoaded()
                currentFragment.orientationChanged = true
            }
            else {
                // Re-attach the profile fragment to rebuild its view
                supportFragmentManager.beginTransaction().detach(currentFragment).commit()
                supportFragmentManager.beginTransaction().attach(currentFragment).commit()
                invalidateOptionsMenu()
            }
        }
        else if(currentFragment is EventModuleFragContainer) {
            currentFragment.refreshScreen()
        }
        else if(currentFragment is MainNavigationFragment) {
            currentFragment.onRefreshScreen()
        }
    }

    /**
     * Each of these sets one request flag and pops back to main navigation; the listener opens the
     * list when the pop completes.
     */
    override fun displayViewers() {
        openViewers = true
        this.supportFragmentManager.popBackStack("MainNavigationFragment", 0)
    }

    override fun displayKeys() {
        openKeys = true
        this.supportFragmentManager.popBackStack("MainNavigationFragment", 0)
    }

    override fun displayFavs() {
        openFavs = true
        this.supportFragmentManager.popBackStack("MainNavigationFragment", 0)
    }

    override fun displayBlocks() {
        openBlocks = true
        this.supportFragmentManager.popBackStack("MainNavigationFragment", 0)
    }

    /**
     * Opens a single member's profile as a tracked view and clears a pending link id.
     */
    override fun viewProfile(memberId: Int) {
        val selectedCitizen = CitizensThumbsModel()
        selectedCitizen.memberId = memberId

        onCitizenSelected(ArrayList(), selectedCitizen, 0, "buzz", true, false)
        actionViewMemberId = 0
    }

    override fun onCitizenSelected(citizensStatsArray: ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel, position: Int, fragmentName: String, trackView: Boolean, openedFromMessage: Boolean, eventModuleId: Int) {
        displayProfile(citizensStatsArray, selectedCitizen, position, fragmentName, trackView, openedFromMessage, false, eventModuleId)
    }

    override fun onCitizenSelected(citizensStatsArray: ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel, position: Int, fragmentName: String, trackView: Boolean, openedFromMessage: Boolean) {
        onCitizenSelected(citizensStatsArray, selectedCitizen, position, fragmentName, trackView, openedFromMessage, 0)
    }

    override fun playRefresh() {
        playRefreshSound()
    }

    /**
     * Plays the refresh sound at 20% volume when effects include sound and the ringer is in normal
     * mode.
     */
    override fun playRefreshSound() {
        try {
            val auth = Authentication(this)
            val effectsLevel =  auth.effects
            // check effects preference for sounds
            if(effectsLevel == 1 || effectsLevel == 3) {
                // check for silent/vibrate mode
                val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                if(audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                    val refreshBird = MediaPlayer.create(this, R.raw.refresh)
                    refreshBird.setVolume((0.2).toFloat(), (0.2).toFloat())
                    refreshBird.setOnCompletionListener { mediaPlayer ->
                        stop(mediaPlayer)
                    }
                    refreshBird.start()
                }
            }
        }
        catch (exception: NullPointerException) {
            // ignore null pointer exception
        }
    }

    override fun isProfileContainerVisible(): Boolean {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        return currentFragment is ProfileFragContainer
    }

    override fun getCitizensFilter(): CitizensFilter {
        val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        // The guests grid gets the stored event filter. Every other screen gets a fresh default
        // filter on each call.
        if(fragment is EventsGuestsGridFrag)
            return eventCitizensFilter

        return CitizensFilter()
    }

    override fun openUpgradeActivity() {
        openUpgradeFragment()
    }

    override fun getIReactionListener(): ReactionView.IReactionListener {
        return this
    }
    override fun getParentLayout(): RelativeLayout? {
        // Use the Newsfeed layout when it is showing, otherwise a new layout
        val layoutParent: RelativeLayout
        val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        if (fragment is NewsfeedFrag) {
            layoutParent = fragment.binding.layoutMain!!
        } else {
            layoutParent = RelativeLayout(this)
        }

        return layoutParent
    }

    override fun getButtonLayout(index: Int): RelativeLayout {
        // Use the Newsfeed button layout when it is showing, otherwise a new layout
        val layoutParent: RelativeLayout
        val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        if (fragment is NewsfeedFrag)
            layoutParent = fragment.getButtonLayout(index)
        else
            layoutParent = RelativeLayout(this)
        return layoutParent
    }

    override fun didSelectReaction(reactionModel: ReactionModel?, index: Int, id: Int) {
        val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        if (fragment is NewsfeedFrag)
            fragment.didSelectReaction(reactionModel, index, id)
    }

    override fun updateEventStatus(eventId: Int, statusId: Int) {
        val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        if (fragment is EventsFragContainer) {
            fragment.updateEventStatus(eventId, statusId)
        }
    }

    /**
     * Resets the guest filter and stores the event so the guests grid can set its title and load
     * itself.
     */
    override fun displayEventGuests(eventName: String, eventId: Int) {
        setEventFilterDefaults()
        this.eventName = eventName
        this.eventId = eventId
        // Go to event citizens grid fragment
        val ft = supportFragmentManager.beginTransaction()
        ft.setCustomAnimations(
            R.anim.fade_in, R.anim.fade_out,
            R.anim.fade_in, R.anim.fade_out
        )
        ft.add(R.id.mainFragHook, EventsGuestsGridFrag()).addToBackStack("EventsGuestsFrag").commit()
    }

    override fun displayEventWebsite(eventName: String, eventUrl: String, safeUrl: Boolean) {
        viewWebsite(eventUrl, 0, safeUrl)
    }

    /**
     * The fresh filter also shows guests without photos.
     */
    private fun setEventFilterDefaults() {
        // Set event filter defaults
        eventCitizensFilter = CitizensFilter()
        eventCitizensFilter!!.createFilterLists(this)
        // Show citizens with or without photos
        eventCitizensFilter!!.onlyShowWithPics = false
    }

    /**
     * A selection from the guests grid indexes the accumulated citizensStatsArray and uses the
     * event name as the fragment name.
     */
    override fun onCitizenSelected(selectedCitizen: CitizensThumbsModel, position: Int) {
        onCitizenSelected(citizensStatsArray, selectedCitizen, position, eventName, true, false)
    }

    override fun getCitizenFilter(): CitizensFilter {
        return eventCitizensFilter
    }

    /**
     * Example: action 0 with 30 profiles leaves 30, and a following action 1 with 30 more leaves
     * 60, so positions keep matching the grid.
     */
    override fun setCitizensStats(listAction: Int, citizensStatsArray: ArrayList<ProfileStatsModel>) {
        // List action 0 starts a new list
        if (listAction == 0) {
            this.citizensStatsArray = ArrayList()
        }
        // Array list of the citizens streamed and returned. This is simply an array list, not built like a backstack.
        this.citizensStatsArray.addAll(citizensStatsArray)
    }

    override fun sendEnote(citizenProfileArray: ArrayList<ProfileStatsModel>, selectedIndex: Int, trackView: Boolean, fragmentName: String) {
        sendEnote(citizenProfileArray, selectedIndex, trackView, fragmentName, 0)
    }

    /**
     * An index outside the list is ignored, for example index 5 with 5 profiles. The profile opens
     * with sendEnote true, which starts the message form once the container is attached.
     */
    override fun sendEnote(citizenProfileArray: ArrayList<ProfileStatsModel>, selectedIndex: Int, trackView: Boolean, fragmentName: String, eventModuleId: Int) {
        if (citizenProfileArray.size <= selectedIndex) return
        // Get the memberId so we can log it
        val memberId = citizenProfileArray[selectedIndex].memberId
        updateViewLog(memberId)
        // Display the profile
        val targetProfile = CitizensThumbsModel()
        targetProfile.username = citizenProfileArray[selectedIndex].username
        displayProfile(
            citizenProfileArray, targetProfile, selectedIndex,
            eventName, true, false, true, eventModuleId
        )
    }

    /**
     * Same as the list version, but it indexes the accumulated guest list.
     */
    override fun sendEnote(selectedIndex: Int) {
        if (citizensStatsArray.size <= selectedIndex) return
        // Get the memberId so we can log it
        val memberId = citizensStatsArray[selectedIndex].memberId
        updateViewLog(memberId)
        // Display the profile
        val targetProfile = CitizensThumbsModel()
        targetProfile.username = citizensStatsArray[selectedIndex].username
        displayProfile(
            citizensStatsArray, targetProfile, selectedIndex,
            eventName, true, false, true, 0
        )
    }

    /**
     * The dialog is shown without a back stack entry.
     */
    override fun showFlirtsDialog(citizen: CitizensThumbsModel) {
        updateViewLog(citizen.memberId)
        // Display the flirts dialog
        // Save the profile id, for later
        flirtMemberId = citizen.memberId
        val citizenDialog = SendFlirtFragment()
        citizenDialog.setSelection(
            0,
            citizen.username,
            citizen.indexPhoto,
            citizen.onlineStatusId,
            false,
            ""
        )
        citizenDialog.show(supportFragmentManager, "FlirtsDialogFragment")
    }

    /**
     * Skips the response cache, posts the flirt to "flirts" and confirms with a snackbar on status
     * 1.
     */
    override fun sendFlirt(flirtEmotion: String, selectedFlirtPosition: Int) {
        var flirtEmotion = flirtEmotion
        var jsonObject: JSONObject
        jsonObject = JSONObject()
        // Be sure to include this member id in the request:
        jsonObject.put("toMemberId", flirtMemberId)
        if (flirtEmotion.length == 0) {
            // Default flirt emotion when none is selected
            flirtEmotion = "F01"
        }
        jsonObject.put("emotion", flirtEmotion)

        // Send the flirt
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(
            this, VolleyRestClient.RequestMethod.POST, "flirts",
            jsonObject, false, true,
            object : VolleyResponseHandler() {
                override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    // Skip the result when the views are gone
                    if (_binding == null) return
                    if (status == 1) {
                        // Response ready
                        // Display the successful result
                        Snackbar.make(binding.root, Utilities.getLocalizedString(this@MainActivity, R.string.flirts_sent), Snackbar.LENGTH_SHORT).show()
                    }
                }
            })
    }

    /**
     * Adds the member to favourites with POST, or removes them with DELETE, on
     * users/favorites/<id>, skipping the response cache. On success the guests grid or search
     * updates its cell. On the limit status, the limit alert is shown with FavoriteLimitHandler;
     * the type defaults to FAVS and the counts to 0 when missing.
     */
    override fun updateFavorite(vFaved: Boolean, memberId: Int, username: String, selectedPosition: Int, purgeOldest: Boolean) {
        updateViewLog(memberId)

        val resource = "users/favorites/" + memberId
        VolleyCache.enableSkip(-1)
        if (vFaved) {
            var postBody: JSONObject
            postBody = JSONObject()
            postBody.put("purgeOldest", purgeOldest)

            VolleyRestClient.performRestCall(
                this,
                VolleyRestClient.RequestMethod.POST,
                resource,
                postBody,
                false,
                true,
                object : VolleyResponseHandler() {
                    override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                        super.onResponse(status, jsonObject, jsonArray, params)
                        if (status == 1) {
                            // Response ready
                            val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                            if (fragment is EventsGuestsGridFrag) {
                                // Store the vFaved in the status stats array, otherwise its overwritten when loading the next page.
                                citizensStatsArray[selectedPosition].vFaved = vFaved
                                // Update the vFaved
                                fragment.updateVFaved(vFaved, selectedPosition)
                            } else if (fragment is SearchFragContainer) {
                                // Update the vFaved
                                fragment.updateVFaved(vFaved, selectedPosition)
                            }
                        } else if (status == Globals.MAX_LIMIT_REACHED.FKB) {
                            // Limit reached
                            val limitTypeId: Int = try { jsonObject.getInt("type") } catch (e: JSONException) { Globals.LIMIT_REACHED_TYPE.FAVS }
                            val currentCount: Int = try { jsonObject.getInt("count") } catch (e: JSONException) { 0 }
                            val maxAllowedDb: Int = try { jsonObject.getInt("limit") } catch (e: JSONException) { 0 }
                            val upgradeToLevel: Int = try { jsonObject.getInt("upgrade") } catch (e: JSONException) { 0 }
                            Utilities.displayLimitReachedAlert(this@MainActivity, limitTypeId, 1, currentCount, maxAllowedDb,
                                upgradeToLevel, username,
                                FavoriteLimitHandler(this@MainActivity, vFaved, memberId, username, selectedPosition)
                            )
                        }
                    }
                })
        } else {
            VolleyRestClient.performRestCall(
                this,
                VolleyRestClient.RequestMethod.DELETE,
                resource,
                null,
                false,
                true,
                object : VolleyResponseHandler() {
                    override fun onResponse(status: Int, jsonObject: JSONObject, jsonArray: JSONArray, params: JSONObject?) {
                        super.onResponse(status, jsonObject, jsonArray, params)
                        if (status == 1) {
                            // Response ready
                            val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                            if (fragment is EventsGuestsGridFrag) {
                                // Store the vFaved in the status stats array, otherwise its overwritten when loading the next page.
                                citizensStatsArray[selectedPosition].vFaved = vFaved
                                // Update the vFaved
                                fragment.updateVFaved(vFaved, selectedPosition)
                            } else if (fragment is SearchFragContainer) {
                                // Update the vFaved
                                fragment.updateVFaved(vFaved, selectedPosition)
                            }
                        } else if (status == Globals.MAX_LIMIT_REACHED.FKB) {
                            // Limit reached
                            var limitTypeId: Int
                            try {
                                limitTypeId = jsonObject.getInt("type")
                            } catch (e: JSONException) {
                                limitTypeId = Globals.LIMIT_REACHED_TYPE.FAVS
                            }
                            var currentCount: Int
                            try {
                                currentCount = jsonObject.getInt("count")
                            } catch (e: JSONException) {
                                currentCount = 0
                            }
                            var maxAllowedDb = 0
                            try {
                                maxAllowedDb = jsonObject.getInt("limit")

                            } catch (e: JSONException) {
                            }
                            var upgradeToLevel = 0
                            try {
                                upgradeToLevel = jsonObject.getInt("upgrade")
                            } catch (e: JSONException) {
                            }
                            Utilities.displayLimitReachedAlert(this@MainActivity, limitTypeId, 1, currentCount, maxAllowedDb,
                                upgradeToLevel, username,
                                FavoriteLimitHandler(this@MainActivity, vFaved, memberId, username, selectedPosition)
                            )
                        }
                    }
                })
        }
    }

    /**
     * Same as updateFavorite, for unlock keys on users/keys/<id>. Removing a key has no limit
     * handling.
     */
    override fun updateKey(vKey: Boolean, memberId: Int, username: String, selectedPosition: Int, purgeOldest: Boolean) {
        updateViewLog(memberId)
        val resource = "users/keys/" + memberId
        VolleyCache.enableSkip(-1)
        if (vKey) {
            var postBody: JSONObject
            postBody = JSONObject()
            postBody.put("purgeOldest", purgeOldest)

            VolleyRestClient.performRestCall(
                this, VolleyRestClient.RequestMethod.POST, resource,
                postBody, false, true,
                object : VolleyResponseHandler() {
                    override fun onResponse(
                        status: Int,
                        jsonObject: JSONObject,
                        jsonArray: JSONArray,
                        params: JSONObject?
                    ) {
                        super.onResponse(status, jsonObject, jsonArray, params)
                        if (status == 1) {
                            // Response ready
                            val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                            if (fragment is EventsGuestsGridFrag) {
                                // Store the vKey in the status stats array, otherwise its overwritten when loading the next page.
                                citizensStatsArray[selectedPosition].vKey = vKey
                                // Update the vKey
                                fragment.updateVKey(vKey, selectedPosition)
                            } else if (fragment is SearchFragContainer) {
                                // Update the vKey
                                fragment.updateVKey(vKey, selectedPosition)
                            }
                        } else if (status == Globals.MAX_LIMIT_REACHED.FKB) {
                            // Limit reached
                            var limitTypeId: Int
                            try {
                                limitTypeId = jsonObject.getInt("type")
                            } catch (e: JSONException) {
                                limitTypeId = Globals.LIMIT_REACHED_TYPE.KEYS
                            }
                            var currentCount: Int
                            try {
                                currentCount = jsonObject.getInt("count")
                            } catch (e: JSONException) {
                                currentCount = 0
                            }
                            var maxAllowedDb = 0
                            try {
                                maxAllowedDb = jsonObject.getInt("limit")
                            } catch (e: JSONException) {
                            }
                            var upgradeToLevel = 0
                            try {
                                upgradeToLevel = jsonObject.getInt("upgrade")
                            } catch (e: JSONException) {
                            }
                            Utilities.displayLimitReachedAlert(
                                this@MainActivity,
                                limitTypeId,
                                1,
                                currentCount,
                                maxAllowedDb,
                                upgradeToLevel,
                                username,
                                KeyLimitHandler(this@MainActivity, vKey, memberId, username, selectedPosition)
                            )
                        }
                    }
                })
        } else {
            VolleyRestClient.performRestCall(
                this,
                VolleyRestClient.RequestMethod.DELETE,
                resource,
                null,
                false,
                true,
                object : VolleyResponseHandler() {
                    override fun onResponse(
                        status: Int,
                        jsonObject: JSONObject,
                        jsonArray: JSONArray,
                        params: JSONObject?
                    ) {
                        super.onResponse(status, jsonObject, jsonArray, params)
                        if (status == 1) {
                            // Response ready
                            val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                            if (fragment is EventsGuestsGridFrag) {
                                // Store the vKey in the status stats array, otherwise its overwritten when loading the next page.
                                citizensStatsArray[selectedPosition].vKey = vKey
                                // Update the vKey
                                fragment.updateVKey(vKey, selectedPosition)
                            } else if (fragment is SearchFragContainer) {
                                // Update the vKey
                                fragment.updateVKey(vKey, selectedPosition)
                            }
                        }
                    }
                })
        }
    }

    /**
     * Floating button margin of 24 dp, in pixels.
     */
    override fun getFabBottomMargin(): Int = Utilities.dpToPx(24)

    /**
     * The dialog edits a copy of the event filter. The stored filter changes only when
     * updateFilter receives the result.
     */
    override fun filterButtonPressed() {
        val currentFragment =
            this.supportFragmentManager.findFragmentById(R.id.mainFragHook)
        if (currentFragment is EventsGuestsGridFrag) {
            filterDialog = CitizensFilterDialogFragment()
            filterDialog?.citizensFilter = CitizensFilter()
            filterDialog?.citizensFilter?.copyValues(eventCitizensFilter)
            filterDialog?.fragName = "none"
            filterDialog?.show(this.supportFragmentManager, "CitizensFilterDialogFragment")
        }
    }//filterButtonPressed

    /**
     * The new filter applies only while the guests grid is on top, and the list reloads from page
     * 0.
     */
    override fun updateFilter(citizensFilter: CitizensFilter) {
        val currentFragment =
            this.supportFragmentManager.findFragmentById(R.id.mainFragHook)
        if (currentFragment is EventsGuestsGridFrag) {
            eventCitizensFilter = citizensFilter
            currentFragment.populateCitizensList(0)
        }
    }//updateFilter

    override fun openSearch() {
        val fragment: SearchFragContainer = SearchFragContainer()
        val transaction = this.supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.fade_in, R.anim.fade_out,
            R.anim.fade_in, R.anim.fade_out
        )
        transaction.add(R.id.mainFragHook, fragment)
            .addToBackStack("SearchFragmentContainer")
            .commit()
    }//openSearch

    /**
     * Without a list fragment, the next visit to the list reloads it instead.
     */
    override fun updateEnoteList(enoteItem: EnoteItem) {
        if (enotesFrag != null) {
            enotesFrag!!.updateList(enoteItem)
        } else {
            Globals.REFRESH_ENOTE_LIST = true
        }
    }

    /**
     * Opens the first profile as opened from the inbox; an empty list does nothing.
     */
    override fun displayProfile(profileArray: ArrayList<ProfileStatsModel>) {
        val citizenItem = CitizensThumbsModel()
        if (profileArray.isNotEmpty()) {
            try {
                citizenItem.username = profileArray[0].username
                onCitizenSelected(profileArray, citizenItem, 0, "inbox", true,true)
            } catch (e: IndexOutOfBoundsException) { /*do nothing*/ }
        }
    }

    override fun updateMenu() {
        invalidateOptionsMenu()
    }

    override fun getMemberId(): Int {
        return auth.memberId
    }

    /**
     * Removes the unlock key for withMemberId. On success it shows the locked snackbar, clears the
     * open thread's key flag and rebuilds the menu.
     */
    override fun removedUnlock(withMemberId: String, username: String) {
        val endpoint = "users/keys/" + withMemberId

        VolleyCache.enableSkip((-1))
        VolleyRestClient.performRestCall(
            this,
            VolleyRestClient.RequestMethod.DELETE,
            endpoint,
            null,
            false,
            true, object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject?
                ) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    if (_binding == null) return
                    if (status == 1) { //SERVER RESPONSE OK
                        val rootView = binding.root
                        Snackbar.make(
                            rootView,
                            String.format(
                                Utilities.getLocalizedString(
                                    this@MainActivity,
                                    R.string.profile_now_locked_mask
                                ), username
                            ),
                            Snackbar.LENGTH_SHORT
                        ).show()
                        val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                        if (fragment is EnotesThreadFrag) {
                            fragment.vKey = false
                        }
                        invalidateOptionsMenu()
                    } //SERVER RESPONSE OK
                } //onResponse
            })
    }//removedUnlock

    /**
     * Grants an unlock key. On success, the thread's key flag is set and a marker message with the
     * returned enoteId is appended. The limit status opens the limit alert with
     * GrantUnlockLimitHandler, and any other status clears the thread's key flag.
     */
    override fun grantUnlock(withMemberId: String, username: String, purgeOldest: Boolean) {
        val endpoint = "users/keys/" + withMemberId

        VolleyCache.enableSkip((-1))
        val requestParams = JSONObject()
        requestParams.put("purgeOldest", purgeOldest)
        VolleyRestClient.performRestCall(
            this,
            VolleyRestClient.RequestMethod.POST,
            endpoint,
            requestParams,
            false,
            true, object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject?
                ) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    if (status == 1) { //SERVER RESPONSE OK
                        val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                        if (fragment is EnotesThreadFrag) {
                            fragment.vKey = true

                            /* Add a visible message */
                            fragment.msgSent = true
                            try {
                                fragment.appendMessage(
                                    "",
                                    1,
                                    "null",
                                    JSONObject(),
                                    jsonObject.getInt("enoteId"),
                                    2,
                                    false
                                )
                            } catch (e: JSONException) {
                               /* do nothing */
                            }

                        }
                        invalidateOptionsMenu()
                    } else if (status == Globals.MAX_LIMIT_REACHED.FKB) { //max unlock keys reached
                        val limitType: Int = try { jsonObject.getInt("type") } catch (e: JSONException) { Globals.LIMIT_REACHED_TYPE.KEYS }
                        val usageCounter: Int = try { jsonObject.getInt("count") } catch (e: JSONException) { 0 }
                        val usageLimit: Int = try { jsonObject.getInt("limit") } catch (e: JSONException) { 0 }
                        val upgradeTo: Int = try { jsonObject.getInt("upgrade") } catch (e: JSONException) { 0 }
                        Utilities.displayLimitReachedAlert(this@MainActivity, limitType, 1, usageCounter, usageLimit, upgradeTo, username, GrantUnlockLimitHandler(this@MainActivity, withMemberId, username))
                    } else {
                        val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                        if (fragment is EnotesThreadFrag) {
                            fragment.vKey = false
                        }
                        invalidateOptionsMenu()
                    }
                } //onResponse
            })
    }

    override fun getUsername(): String {
        return auth.username
    }

    /**
     * Marks a conversation read (1) or unread (0). A read receipt is requested only when marking
     * read and mustSendRR allows it for the two member levels. A msgStatus in the response wins
     * over the requested one. On a thread screen the unread count moves by one, and marking the
     * open thread unread with a snackbar tells it not to change the status again on exit.
     */
    override fun updateThread(enoteItem: EnoteItem, msgStatus: Int, displaySnackbar: Boolean) {
        VolleyCache.enableSkip((-1))
        val memberLevel = auth.memberLevel
        val updateRR =
            msgStatus == 1 && Utilities.mustSendRR(this, auth.memberLevel, enoteItem.memLevel)
        val requestParams = JSONObject()
        requestParams.put("msgStatus", msgStatus)
        requestParams.put("updateRR", updateRR)
        val endpoint = "messages/inbox/" + enoteItem.memberId
        VolleyRestClient.performRestCall(
            this,
            VolleyRestClient.RequestMethod.POST,
            endpoint,
            requestParams,
            false,
            true, object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonObject: JSONObject,
                    jsonArray: JSONArray,
                    params: JSONObject?
                ) {
                    super.onResponse(status, jsonObject, jsonArray, params)
                    if (_binding == null) return
                    if (status == 1) { //SERVER RESPONSE OK
                        try {
                            enoteItem.lastMsgStatus = jsonObject.getInt("msgStatus")
                        } catch (e: JSONException) {
                            enoteItem.lastMsgStatus = msgStatus
                        }
                        val currentFragment =
                            this@MainActivity.supportFragmentManager.findFragmentById(R.id.mainFragHook)
                        if (currentFragment is MainNavigationFragment) {
                            currentFragment.updateThread(
                                enoteItem.memberId,
                                msgStatus,
                                displaySnackbar
                            )
                        } else {
                            val frag = enotesFrag
                            frag?.updateThread(enoteItem, msgStatus, displaySnackbar)
                            if (currentFragment is EnotesThreadFrag) {
                                if (msgStatus == 1) {
                                    if (displaySnackbar) {
                                        Snackbar.make(
                                            binding.root,
                                            Utilities.getLocalizedString(
                                                this@MainActivity,
                                                R.string.conv_marked_read
                                            ),
                                            Snackbar.LENGTH_SHORT
                                        ).show()
                                    }
                                    this@MainActivity.auth.newEnotes -= 1
                                } else {
                                    if (displaySnackbar) {
                                        Snackbar.make(
                                            binding.root,
                                            Utilities.getLocalizedString(
                                                this@MainActivity,
                                                R.string.conv_marked_unread
                                            ),
                                            Snackbar.LENGTH_SHORT
                                        ).show()
                                        if (enoteItem.memberId == currentFragment.enoteItem.memberId) {
                                            currentFragment.skipMarkUnreadOnExit = true
                                        }
                                    }
                                    this@MainActivity.auth.newEnotes += 1
                                }
                            }
                        }
                        invalidateOptionsMenu()
                    } //SERVER RESPONSE OK
                } //onResponse
            })
    }

    /**
     * The thread shows the indicator only when "fr" is its own member.
     */
    override fun updateTyping(payload: JSONObject) {
        val currentFragment =
            this@MainActivity.supportFragmentManager.findFragmentById(R.id.mainFragHook)
        if (currentFragment is MainNavigationFragment) {
            currentFragment.updateTyping(payload)
        } else if (currentFragment is EnotesThreadFrag) {
            var fromMemberId: Int
            var isTyping: Boolean
            try {
                fromMemberId = payload.getInt("fr")
            } catch (e: JSONException) {
                fromMemberId = 0
            }
            try {
                isTyping = payload.getBoolean("on")
            } catch (e: JSONException) {
                isTyping = false
            }
            if (currentFragment.enoteItem.memberId == fromMemberId.toString()) {
                currentFragment.updateTyping(isTyping)
            }
        }
    }

    /**
     * Opens a thread, dropping pending thread requests and keeping the list fragment so pushes can
     * update it. Only the selected profile is passed on, with the thread's online status, and
     * regAge is fixed at 14. commitAllowingStateLoss allows the commit after the state is saved.
     */
    override fun onThreadSelected(
        enoteItem: EnoteItem,
        position: Int,
        citizensStatsArray: ArrayList<ProfileStatsModel>,
        enotesFrag: EnotesFrag?
    ) {
        enotesJson = null
        newEnoteProfile = null
        val filterList = ArrayList<ProfileStatsModel>()
        try {
            if (citizensStatsArray.isNotEmpty()) {
                citizensStatsArray[position].onlineStatusId = enoteItem.onlineStatusId
                filterList.add(citizensStatsArray[position])
            }
        } catch (e: IndexOutOfBoundsException) { /* do nothing */
        }
        this.enotesFrag = enotesFrag
        val fragment: EnotesThreadFrag? = EnotesThreadFrag()
        fragment!!.enoteItem.copyData(enoteItem)
        fragment.regAge = 14
        fragment.onlineStatusId = enoteItem.onlineStatusId
        fragment.groupId = enoteItem.groupId
        fragment.citizenStatsArray = filterList
        //FRAGMENT TRANSITION ANIMATION//
        val transaction = this.supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.fade_in, R.anim.fade_out,
            R.anim.fade_in, R.anim.fade_out
        )
        transaction.add(R.id.mainFragHook, fragment)
            .addToBackStack("enoteThread")
            .commitAllowingStateLoss()
    }//onThreadSelected

    override fun displayMessageSettings() {
        val fragment = EnotesSettingsFragment()
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        fragmentTransaction.add(R.id.mainFragHook, fragment).addToBackStack("enoteSettings").commit()
    }

    override fun userLeftChat() {
        val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        if (fragment is EventModuleFragContainer) fragment.userLeftChat()
    }

    fun isEventModuleDisplayed(): Boolean {
        return supportFragmentManager.findFragmentById(R.id.mainFragHook) is EventModuleFragContainer
    }

    /**
     * The dialog reference is kept so appEnteredBackground can close it.
     */
    override fun displayGroupChatSettings(groupId: Int)
    {
        groupMessageSettingsFrag = EnoteGroupSettingsFragment()
        groupMessageSettingsFrag?.groupId = groupId
        groupMessageSettingsFrag?.show(supportFragmentManager, "EnoteGroupChatSetingsFragment")
    }

    /**
     * Moves a conversation between folders through messages/<folder>/<memberId>/move, for example
     * "messages/inbox/77/move" with {"folder":"trash"}. Deleting from trash deletes for good
     * instead, and moving to trash also drops the cached thread page. Read and unread go through
     * updateThread and return early, as do unknown ids.
     */
    override fun onMenuItemSelected(id: Int, enoteItem: EnoteItem, folder: String)
    {
        var newFolder = folder
        when (id) {
            R.id.menuDelete -> {
                if (folder.contentEquals("trash"))
                {
                    deleteEnote(enoteItem)
                    return
                }
                newFolder = "trash"
                if (enoteItem.memberId.isNotEmpty()) {
                    val dbHandler =
                        BcDatabaseHelper(this,
                            CoroutineScope(Dispatchers.Main))
                    dbHandler.deleteCachedPage(getMemberId(), enoteItem.memberId.toInt())
                }
            }
            R.id.menuInbox -> {
                newFolder = "inbox"
            }
            R.id.menuRead -> {
                updateThread(enoteItem,1, true)
                return
            }
            R.id.menuReport -> {
                reportUser(enoteItem.username, enoteItem.memberId.toInt(), "", 1)
            }
            R.id.menuSaved -> {
                newFolder = "saved"
            }
            R.id.menuUnread -> {
                updateThread(enoteItem, 0, true)
                return
            }
            else -> return
        }

        val data = JSONObject()
        data.put("folder", newFolder)
        val url = "messages/$folder/${enoteItem.memberId}/move"
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(
            this,
            VolleyRestClient.RequestMethod.POST,
            url,
            data,
            silentError = false,
            displayNetError = true,
            object : VolleyResponseHandler() {
                override fun onResponse(status: Int, response: JSONObject, prevResponse: JSONArray, originalParams: JSONObject?) {
                    super.onResponse(status, response, prevResponse, originalParams)

                    if (_binding == null) return

                    when (status) {
                        1 -> {
                            invalidateOptionsMenu()

                            //We requested message movement because we either deleted, moved to inbox, or moved to saved, so the root view was either MainNav or EnotesFrag. In all cases,
                            //we need to remove one of our threads from recycler view and decrement the inbox icon if necessary.
                            val currentFrag = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                            // For all three moves, an unread conversation lowers the unread count.
                            // Main navigation updates its folder lists; otherwise the item leaves
                            // the list and an open thread relabels its folder.
                            when (id) {
                                R.id.menuInbox -> {
                                    Snackbar.make(binding.root, String.format(Utilities.getLocalizedString(this@MainActivity, R.string.conv_moved_mask), newFolder), Snackbar.LENGTH_SHORT).show()
                                    val isMainNav = currentFrag is MainNavigationFragment
                                    if (isMainNav) (currentFrag as MainNavigationFragment).displayWatermark()

                                    //Decrement inbox count if msg was unread
                                    if (enoteItem.lastMsgStatus == 0) {
                                        auth.newEnotes -= 1

                                        if (isMainNav) (currentFrag as MainNavigationFragment).setTabTitles()
                                        else enotesFrag?.setTabTitles()
                                    }

                                    //If we're in MainNav, handle differently than if we're in a EnotesFrag
                                    if (isMainNav) (currentFrag as MainNavigationFragment).updateEnoteFolder(enoteItem, folder, newFolder)
                                    else {
                                        enotesFrag?.removeItem(enoteItem.memberId)
                                        //If we're in EnotesThreadFrag, switch the folder title to reflect the move
                                        if (currentFrag is EnotesThreadFrag) currentFrag.updateThreadUI(newFolder)
                                    }
                                }
                                R.id.menuDelete -> {
                                    Snackbar.make(binding.root, String.format(Utilities.getLocalizedString(this@MainActivity, R.string.conv_moved_mask), newFolder), Snackbar.LENGTH_SHORT).show()
                                    val isMainNav = currentFrag is MainNavigationFragment
                                    if (isMainNav) (currentFrag as MainNavigationFragment).displayWatermark()

                                    //Decrement inbox count if msg was unread
                                    if (enoteItem.lastMsgStatus == 0) {
                                        auth.newEnotes -= 1
                                        if (isMainNav) (currentFrag as MainNavigationFragment).setTabTitles()
                                        else enotesFrag?.setTabTitles()
                                    }

                                    if (isMainNav) (currentFrag as MainNavigationFragment).updateEnoteFolder(enoteItem, folder, newFolder)
                                    else {
                                        enotesFrag?.removeItem(enoteItem.memberId)
                                        if (currentFrag is EnotesThreadFrag) currentFrag.updateThreadUI(newFolder)
                                    }
                                }
                                R.id.menuSaved -> {
                                    Snackbar.make(binding.root, String.format(Utilities.getLocalizedString(this@MainActivity, R.string.conv_moved_mask), newFolder), Snackbar.LENGTH_SHORT).show()
                                    val isMainNav = currentFrag is MainNavigationFragment
                                    if (isMainNav) (currentFrag as MainNavigationFragment).displayWatermark()

                                    //Decrement inbox count if msg was unread
                                    if (enoteItem.lastMsgStatus == 0) {
                                        auth.newEnotes -= 1
                                        if (isMainNav) (currentFrag as MainNavigationFragment).setTabTitles()
                                        else enotesFrag?.setTabTitles()
                                    }

                                    if (isMainNav) (currentFrag as MainNavigationFragment).updateEnoteFolder(enoteItem, folder, newFolder)
                                    else {
                                        enotesFrag?.removeItem(enoteItem.memberId)
                                        if (currentFrag is EnotesThreadFrag) currentFrag.updateThreadUI(newFolder)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * Deletes a conversation from trash. On success, main navigation updates its lists; on other
     * screens the list drops the item and the thread is popped.
     */
    private fun deleteEnote(enoteItem: EnoteItem)
    {
        val url = "messages/trash/${enoteItem.memberId}"
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(
            this,
            VolleyRestClient.RequestMethod.DELETE,
            url,
            null,
            silentError = false,
            displayNetError = true,
            object : VolleyResponseHandler() {
                override fun onResponse(status: Int, response: JSONObject, prevResponse: JSONArray, originalParams: JSONObject?) {
                    super.onResponse(status, response, prevResponse, originalParams)

                    when (status) {
                        1 -> {
                            invalidateOptionsMenu()
                            val currentFrag = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                            if (currentFrag is MainNavigationFragment)
                            {
                                currentFrag.updateEnoteFolder(enoteItem, "trash", "trash")
                            } else {
                                enotesFrag?.removeItem(enoteItem.memberId)
                                supportFragmentManager.popBackStack()
                            }
                        }
                    }
                }
            }
        )
    }

    override fun displayEnoteCreate() {
        val fragment = EnotesCreateFrag()
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        fragmentTransaction.add(R.id.mainFragHook, fragment).addToBackStack("enotesCreateFrag").commit()
    }

    /**
     * Stored before the pop because the back stack listener runs during popBackStackImmediate and
     * hands the profile to main navigation.
     */
    override fun onCreateEnote(profile: ProfileStatsModel)
    {
        newEnoteProfile = profile
        supportFragmentManager.popBackStackImmediate("MainNavigationFragment", 0)
    }

    override fun updateSearchTitle(title: String) {
        setTitle(title)
        invalidateOptionsMenu()
    }

    /**
     * Stored before the asynchronous pop so the listener can pass the edit to the revealed
     * profile.
     */
    override fun onProfileUpdated(updateProfileModel: UpdateProfileModel) {
        this.updateProfileModel = updateProfileModel
        supportFragmentManager.popBackStack()
    }

    override fun openEventModule() {
        openEventModule(false)
    }

    override fun openEventModule(openGroupChat: Boolean) {
        openEventModule(openGroupChat, "")
    }

    /**
     * Opens the event module once. Nothing is added when it is on top, when popping back to its
     * entry succeeds, or when a fragment tagged with its name exists. emCount resets so the home
     * icon loses its badge, and layoutMain takes the event tint.
     */
    fun openEventModule(openGroupChat: Boolean, tabName: String)
    {
        auth.emCount = 0
        if (supportFragmentManager.findFragmentById(R.id.mainFragHook) is EventModuleFragContainer
            || supportFragmentManager.popBackStackImmediate("BiggerVegasFragContainer", 0)
            || supportFragmentManager.findFragmentByTag("BiggerVegasFragContainer") != null)
        {
            //Already in event module
        }
        else {
            val fragment = EventModuleFragContainer()
            fragment.groupChatPushClicked = openGroupChat
            fragment.openTabName = tabName
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            fragmentTransaction.add(R.id.mainFragHook, fragment).addToBackStack("BiggerVegasFragContainer").commit()
        }

        //Set the main layout background to the event module toolbar tint
        _binding?.layoutMain?.setBackgroundColor(ContextCompat.getColor(this, R.color.bvToolbarTint))
    }

    override fun openEvents() {
        if (supportFragmentManager.findFragmentById(R.id.mainFragHook) !is EventsFragContainer){
            val eventsFragContainer = EventsFragContainer()

            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.fade_in,
                    R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)

            transaction.add(R.id.mainFragHook, eventsFragContainer)
                    .addToBackStack("EventsFragContainer").commit()
        }
    }

    override fun openCallHistory() {
        if (supportFragmentManager.findFragmentById(R.id.mainFragHook) !is CallHistoryFragment){
            val callHistoryFragment = CallHistoryFragment()

            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.fade_in,
                    R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)

            transaction.add(R.id.mainFragHook, callHistoryFragment)
                    .addToBackStack("CallHistoryFragment").commit()
        }
    }

    /**
     * When settings are already on top, only a request for notification settings has an effect.
     */
    override fun openSettings(displayNotificationSettings: Boolean) {
        val openedMainFrag = supportFragmentManager.findFragmentById(R.id.mainFragHook)

        if (openedMainFrag !is SettingsFragment){
            val settingsFragment = SettingsFragment()
            settingsFragment.displayNotificationSettings = displayNotificationSettings
            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.fade_in,
                    R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)

            transaction.add(R.id.mainFragHook, settingsFragment)
                    .addToBackStack("SettingsFragment").commit()
        } else if (displayNotificationSettings){
            (openedMainFrag as SettingsFragment).displayOptions()
        }
    }

    /**
     * Opens help with the instance id appended as ?did=, so ".../help" becomes
     * ".../help?did=<instance id>". URLs containing "#" pass unchanged. When help is already on
     * top, it reloads with the given URL instead.
     */
    override fun openHelp(url: String) {
        val openedMainFrag = supportFragmentManager.findFragmentById(R.id.mainFragHook)

        if (openedMainFrag !is HelpFragment) {
            val helpFragment = HelpFragment()

            if (auth.instanceId.length < 36) {
                auth.setInstanceId()
            }

            if (url.contains("#")){
                helpFragment.url = url
            } else {
                helpFragment.url = "$url?did=${auth.instanceId}"
            }

            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.fade_in,
                    R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)

            transaction.add(R.id.mainFragHook, helpFragment)
                    .addToBackStack("HelpFragment").commit()
        } else {
            openedMainFrag.url = url
            openedMainFrag.refreshScreen()
        }
    }

    override fun openContact(feedback: Boolean) {
        if (supportFragmentManager.findFragmentById(R.id.mainFragHook) !is ContactSupportFragment){
            val contactSupportFragment = ContactSupportFragment()
            contactSupportFragment.feedback = feedback

            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.fade_in,
                    R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)

            transaction.add(R.id.mainFragHook, contactSupportFragment)
                    .addToBackStack("ContactSupportFragment").commit()
        }
    }

    /**
     * Keeps a copy of the blast status so it can be shown on return, then opens the guidelines.
     */
    override fun openGuidelines(messageBlastStatusModel: MessageBlastStatusModel, url: String?) {
        val copiedModel = MessageBlastStatusModel()
        this.messageBlastStatusModel = copiedModel
        copiedModel.copyData(messageBlastStatusModel)

        openTerms(url, "", "")
    }

    /**
     * Keeps a copy of the event so the publish dialog can open when the events screen is revealed
     * again.
     */
    fun openGuidelines(eventEditModel: EventEditModel, url: String?) {
        val copiedModel = EventEditModel()
        this.eventEditModel = copiedModel
        copiedModel.copyData(eventEditModel)

        openTerms(url, "", "")
    }

    override fun openTerms() {
        openTerms(null, "", "")
    }

    /**
     * Opens the terms container with an optional guidelines URL, tab and subsection, unless it is
     * already on top. A commit after the state is saved throws, and the exception is ignored.
     */
    private fun openTerms(guidelinesUrl: String? = null, tab: String = "",
                          subSection: String = "") {
        if (supportFragmentManager.findFragmentById(R.id.mainFragHook) !is TermsPoliciesFragContainer){
            val container = TermsPoliciesFragContainer()
            container.guidelinesUrl = guidelinesUrl
            container.tab = tab
            container.subSection = subSection

            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.fade_in,
                    R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            try {
                transaction.add(R.id.mainFragHook, container)
                        .addToBackStack("TermsPoliciesFragContainer").commit()
            } catch (e: IllegalStateException){}
        }
    }

    override fun openAbout() {
        if (supportFragmentManager.findFragmentById(R.id.mainFragHook) !is AboutFragment){
            val aboutFragment = AboutFragment()

            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.fade_in,
                    R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)

            transaction.add(R.id.mainFragHook, aboutFragment)
                    .addToBackStack("AboutFragment").commit()
        }
    }

    override fun openPolls() {
        if (supportFragmentManager.findFragmentById(R.id.mainFragHook) !is PollsFragment){
            val pollsFragment = PollsFragment()

            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.fade_in,
                    R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)

            transaction.add(R.id.mainFragHook, pollsFragment)
                    .addToBackStack("PollsFragment").commit()
        }
    }

    override fun openWallet() {
        if (supportFragmentManager.findFragmentById(R.id.mainFragHook) !is WalletFragment){
            val walletFragment = WalletFragment()

            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.fade_in,
                    R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)

            transaction.add(R.id.mainFragHook, walletFragment)
                    .addToBackStack("WalletFragment").commit()
        }
    }

    /**
     * The recipient is kept so a coin purchase started from the gift dialog can reopen it.
     */
    override fun openSendGift(profileStats: ProfileStatsModel) {
        giftProfileStats = profileStats

        val sendGiftFrag = SendGiftFragment.newInstance(profileStats)
        sendGiftFrag.show(supportFragmentManager, "SendGiftFragment")
    }

    /**
     * Clears eventEditModel so the dialog is not shown again on the next return.
     */
    fun displayPublishEvent(eventEditModel: EventEditModel) {
        val eventPublish = EventPublishFragment()
        eventPublish.eventEditModel.copyData(eventEditModel)
        this.eventEditModel = null
        eventPublish.show(supportFragmentManager, "EventPublishFragment")
    }

    override fun eventUpdated() {
        val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)

        if (fragment is EventsFragContainer){
            fragment.eventUpdated()
        }
    }

    fun displayMainNavFragImmediate() {
        if (supportFragmentManager.findFragmentById(R.id.mainFragHook) !is MainNavigationFragment){
            supportFragmentManager.popBackStackImmediate("MainNavigationFragment", 0)
        }
    }

    /**
     * The model is copied into the dialog and cleared, so each blast status is shown once.
     */
    fun displayMessageBroadcast() {
        val broadcastFragment = BroadcastFragment()

        messageBlastStatusModel?.let {
            broadcastFragment.messageBlastStatusData.copyData(it)
        }

        messageBlastStatusModel = null

        broadcastFragment.show(supportFragmentManager, "BroadcastFragment")
    }

    override fun giftSent() {
        giftSending = null

        val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)

        if (fragment is ProfileFragContainer) {
            fragment.giftSent()
        } else if (fragment is MainNavigationFragment){
            fragment.giftSent()
        } else if (fragment is EnotesThreadFrag) {
            fragment.syncMessages(false)
        }
    }

    /**
     * The origin is recorded even when the purchase screen is already on top.
     */
    override fun openPurchaseCoins(purchaseCoinsOrigin: Int) {
        this.purchaseCoinsOrigin = purchaseCoinsOrigin

        if (supportFragmentManager.findFragmentById(R.id.mainFragHook) !is PurchaseCoinsFragment){
            val purchaseCoins = PurchaseCoinsFragment()

            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.fade_in,
                    R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)

            transaction.add(R.id.mainFragHook, purchaseCoins)
                    .addToBackStack("PurchaseCoinsFragment").commit()
        }
    }

    override fun openPurchaseCoins(giftSending : GiftItemModel?,
                                   purchaseCoinsOrigin: Int) {
        this.giftSending = giftSending
        openPurchaseCoins(purchaseCoinsOrigin)
    }

    override fun openPurchaseCoins(messageBlastStatusModel: MessageBlastStatusModel,
                                   purchaseCoinsOrigin: Int) {
        val copiedModel = MessageBlastStatusModel()
        this.messageBlastStatusModel = copiedModel
        copiedModel.copyData(messageBlastStatusModel)

        openPurchaseCoins(purchaseCoinsOrigin)
    }

    fun openFeatureBid() {
        val featureBid = FeatureBidFragment()
        featureBid.show(supportFragmentManager, "FeatureBidFragment")
    }

    override fun fabIsShown(): Boolean {
        return false
    }

    override fun getEventId(): Int {
        return eventId
    }

    override fun getEventName(): String? {
        return eventName
    }

    override fun getEventImage(): String? {
        return eventPhoto
    }
    override fun getCitizenLocation(): Location? {
        return null
    }

    /**
     * Closes every dialog, including ones nested inside fragments, before opening terms so nothing
     * covers them.
     */
    private fun displayTermsAccept(){
        dismissAllDialogs(supportFragmentManager)
        openTerms()
    }

    /**
     * Walks all fragments depth first, dismissing each DialogFragment with state loss allowed and
     * then descending into its child fragment manager.
     */
    open fun dismissAllDialogs(manager: FragmentManager?) {
        val fragments = manager?.fragments ?: return
        for (fragment in fragments) {
            if (fragment is DialogFragment) {
                fragment.dismissAllowingStateLoss()
            }
            dismissAllDialogs(fragment.childFragmentManager)
        }
    }

    /**
     * Subscribes entries never tried and entries whose last try failed. Each result is written to
     * the entry with the same topic. A failure schedules one retry job while none is pending and
     * subscribeAttempt is at most 4.
     */
    private fun subscribeToTopics(subscribeTopics: ArrayList<FcmSubscribe>) {
        for (fcmSubscribe in subscribeTopics) {
            if (fcmSubscribe.attempted == null || fcmSubscribe.success == false) {
                fcmSubscribe.attempted = true
                Firebase.messaging.subscribeToTopic(fcmSubscribe.topic)
                    .addOnCompleteListener { task ->
                        val from = subscribeRetryTopics.find { it.topic == fcmSubscribe.topic }
                        if (from != null) subscribeRetryTopics[subscribeRetryTopics.indexOf(from)].success =
                            task.isSuccessful
                        if (!task.isSuccessful && subscribeTimer==null && subscribeAttempt <= 4){
                            subscribeTimer = CoroutineScope(Dispatchers.Default).launch { retryFcmSubscribeAfterDelay(this@MainActivity) }
                        }
                    }
            }
        }
    }

    /**
     * Clearing the timer lets a failure in this pass schedule the next retry. Only failed entries
     * are sent again.
     */
    internal fun retryFcmSubscribe(){
        subscribeTimer?.cancel()
        subscribeTimer = null
        subscribeToTopics(subscribeRetryTopics)
    }

    /**
     * Starts a fresh run for the given topics, or for the stored auth.fcmTopics when none are
     * given, resetting the attempt counter.
     */
    fun subscribeToTopics(subscribeTopics: Array<String>? = null){
        val topics = subscribeTopics ?: auth.fcmTopics
        subscribeRetryTopics = ArrayList()
        for(topic in topics){
            val fcmSubscribe = FcmSubscribe()
            fcmSubscribe.topic = topic
            subscribeAttempt = 1
            subscribeRetryTopics.add(fcmSubscribe)
        }
        subscribeToTopics(subscribeRetryTopics)
    }

    /**
     * Mirror of the subscribe pass, for unsubscribing.
     */
    private fun unsubscribeToTopics(unsubscribeTopics: ArrayList<FcmSubscribe>) {
        for (fcmSubscribe in unsubscribeTopics) {
            if (fcmSubscribe.attempted == null || fcmSubscribe.success == false) {
                fcmSubscribe.attempted = true
                Firebase.messaging.unsubscribeFromTopic(fcmSubscribe.topic)
                    .addOnCompleteListener { task ->
                        val from = unsubscribeRetryTopics.find { it.topic == fcmSubscribe.topic }
                        if (from != null) unsubscribeRetryTopics[unsubscribeRetryTopics.indexOf(from)].success = task.isSuccessful
                        if (!task.isSuccessful && unsubscribeTimer==null && unsubscribeAttempt <= 4){
                            unsubscribeTimer = CoroutineScope(Dispatchers.Default).launch { retryFcmUnsubscribeAfterDelay(this@MainActivity) }
                        }
                    }
            }
        }
    }

    fun retryFcmUnsubscribe(){
        unsubscribeTimer?.cancel()
        unsubscribeTimer = null
        unsubscribeToTopics(unsubscribeRetryTopics)
    }
    /**
     * After a run over the stored topics, auth.fcmTopics is reset to a single empty entry; an
     * explicit list leaves the stored topics unchanged.
     */
    fun unsubscribeToTopics(unsubscribeTopics: Array<String>? = null){
        Authentication.sharedPreferences?.getString("biggercityFcmTopics", "")
        val fcmTopics = unsubscribeTopics ?: auth.fcmTopics
        unsubscribeRetryTopics = ArrayList()
        for(topic in fcmTopics){
            val fcmSubscribe = FcmSubscribe()
            fcmSubscribe.topic = topic
            unsubscribeAttempt = 1
            unsubscribeRetryTopics.add(fcmSubscribe)
        }
        unsubscribeToTopics(unsubscribeRetryTopics)
        if(unsubscribeTopics==null) auth.fcmTopics = arrayOf("")

    }

    /**
     * Adds keyboardLayoutListener once. binding must exist, so call this only after onCreate.
     */
    protected open fun attachKeyboardListeners() {
        if (keyboardListenersAttached) {
            return
        }

        val viewTreeObserver = binding.root.viewTreeObserver
        viewTreeObserver?.addOnGlobalLayoutListener(keyboardLayoutListener)
        keyboardListenersAttached = true
    }

    /**
     * function to know if certain fragments are top of stack
     */
    fun isMediaDisplayed(): Boolean {
        // ProfilePhotosFragmentUpsideDown is a ProfilePhotosFragment, so it counts as well.
        return when (supportFragmentManager.findFragmentById(R.id.mainFragHook)) {
            is ProfilePhotosFragment -> true
            is VideoFragContainer -> true
            else -> false
        }
    }

    /**
     * Transparent with colorId 0 draws edge to edge under a transparent status bar. Transparent
     * with a colour fits the system windows and uses that colour. Not transparent fits them and
     * applies setStatusBarColor.
     */
    fun transparentStatusBar(transparent: Boolean,  colorId: Int){
        if(transparent){
            if(colorId==0){
                WindowCompat.setDecorFitsSystemWindows(window, false)
                window.statusBarColor = Color.TRANSPARENT
            }else{
                WindowCompat.setDecorFitsSystemWindows(window, true)
                val color = ContextCompat.getColor(this, colorId)
                window.statusBarColor = color
            }
        }else{
            WindowCompat.setDecorFitsSystemWindows(window, true)
            setStatusBarColor(colorId)

        }
    }

    /**
     * Posts statusId to app/device/<instanceId>/status: 1 on resume and 2 on pause. It runs only
     * when an instance id and a session token exist.
     */
    private fun updateClientDeviceStatus(activity: Activity, deviceStatus: Int) {
        val json = JSONObject()
        json.put("statusId", deviceStatus)
        val auth = Authentication(activity)
        if (auth.instanceId.isNotEmpty() && auth.jwt.isNotEmpty()) {
            val path = "app/device/" + auth.instanceId + "/status"
            VolleyRestClient.performRestCall(
                activity,
                VolleyRestClient.RequestMethod.POST, path, json, true, false,
                DeviceStatusResponseHandler(deviceStatus, activity)
            )
        }
    }

    /**
     * Opens the terms screen two seconds later; onPause and onUserLogout cancel it. Without a
     * session token nothing is scheduled.
     */
    fun scheduleTermsJob(){
        if(auth.jwt.isNotEmpty()) {
            displayTermsJob = CoroutineScope(Dispatchers.Main).launch {
                delay(2000)
                displayTermsAccept()
            }
        }
    }

    /**
     * A cancelled bid shows a fixed text. An accepted bid fills the mask with the interval and the
     * limit as strings, for example 7 and 3.
     */
    override fun bidSubmitted(cancelled: Boolean, featureInterval: Int, featLimit: Int) {
        val title: String
        var msg: String

        if(cancelled){
            title = Utilities.getLocalizedString(this, R.string.bid_cancelled)
            msg = Utilities.getLocalizedString(this, R.string.bid_cancelled_desc)
        }else{
            title = Utilities.getLocalizedString(this, R.string.bid_accepted)
            msg = Utilities.getLocalizedString(this, R.string.bid_accepted_desc_mask)
            msg = String.format(msg, featureInterval.toString(), featLimit.toString())
        }

        val dialog = MaterialAlertDialogBuilder(this, R.style.BcpiDialog).apply {
            setTitle(title)
            setMessage(msg)
            setPositiveButton(Utilities.getLocalizedString(this@MainActivity, R.string.ok)){ _,_ ->  }
        }.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
    /**
     * This and the overrides below return fixed values or do nothing.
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

    /**
     * Gift being paid for, set through openPurchaseCoins.
     */
    override fun getGiftSendingObject(): GiftItemModel? {
        return giftSending
    }

    override fun resetGiftProfileStats() {
        giftProfileStats = null
    }

    /**
     * Clears both the pending gift and the origin, so a later purchase only refreshes the wallet.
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

    override fun getLastKnownLocation(): Location? {
        return null
    }

    override fun getIsGPSEnabled(): Boolean {
        return false
    }

    override fun isBuzz(): Boolean {
        return true
    }

    // hooks for soft keyboard visibility changes
    protected open fun onHideKeyboard() {

    }

    /**
     * Empty hook called by keyboardLayoutListener with the keyboard height in pixels; subclasses
     * override it.
     */
    protected open fun onShowKeyboard(keyboardHeight: Int) {

    }
}
