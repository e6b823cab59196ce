package com.velsavo.BiggerCity

import android.content.Intent
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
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
import com.velsavo.BiggerCity.enotes.EnotesFrag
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
import com.velsavo.BiggerCity.profiles.ProfileFragContainer
import com.velsavo.BiggerCity.profiles.ProfilePhotosFragment
import com.velsavo.BiggerCity.profiles.ProfilePhotosFragmentUpsideDown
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
import com.velsavo.BiggerCity.video.VideoFragContainer
import fm.SingleAction
import fm.websync.Client
import fm.websync.ConnectArgs
import fm.websync.ConnectFailureArgs
import fm.websync.ConnectRetryMode
import fm.websync.ConnectSuccessArgs
import fm.websync.DisconnectArgs
import fm.websync.NotifyReceiveArgs
import fm.websync.Record
import java.util.Locale
import kotlinx.coroutines.Job
import org.json.JSONException
import org.json.JSONObject

open class MainActivity : AppCompatActivity(), ILoginFragment, LoginFragment.ILoginFragListener,
    IProfilePhotosFragment, IVideoFragContainer, ICallFragment, NotificationHelper.INotificationHelper,
    IMainNavigationFragment, IProfileFragContainer, ISendLocationListener, IUpgradeMembershipFragment,
    IReportFragment, IBuzzListener, ReactionView.IReactionListener, EventsDetailFrag.IEventsDetailFragListener,
    EventsGuestsGridFrag.IEventGuestsFragListener, IFlirtsListener, CitizensFilterDialogFragment.ICitizensFilterListener,
    ISearchFragContainer, EnotesThreadFrag.IEnoteThreadFragListener,
    EnotesCreateFrag.IEnoteCreate, IUpdateProfileFragContainer, IEventModuleFragContainer, IEventsFragContainer,
    ICallHistoryFragment, ISettingsFragment, IHelpFragment, IContactSupportFragment, ITermsPoliciesFragContainer,
    IAboutFragment, IPollsFragment, IWalletFragment, ISendGiftFragment, IPurchaseCoins, ILikesFragment,
    IFeatureBidFragment, IBroadcastFragment, IEnoteSettingsListener, IEventPublishFragment, IEnoteGroupSettings {
    private var _binding: ActivityMainBinding? = null
    private lateinit var auth: Authentication
    private var enotesFrag: EnotesFrag? = null
    private var syncMessageThread: Boolean = false

    private var wsClient: Client? = null
    private var wsConnectJob: Job? = null
    private var wsRetries = 0

    private var notificationType: String? = null

    fun connect() {
        val wsAuthToken = auth.wsat
        // Builds a new client only when none exists or the current one is neither connected nor
        // connecting; otherwise it just calls wsConnect(), so a live connection is never replaced.
        if (wsClient == null || (wsClient?.isConnected != true && wsClient?.isConnecting != true)) {
            wsClient = Client(Globals.TALK_SETTINGS.wsServer).apply {
                disableWebSockets = false
            }
            val connectArgs = ConnectArgs()
            // The extension value must be JSON, so the token is wrapped in quotes to make it a
            // JSON string literal.
            connectArgs.setExtensionValueJson("authToken", "\"$wsAuthToken\"")
            connectArgs.setOnSuccess(object : SingleAction<ConnectSuccessArgs> {
                override fun invoke(e: ConnectSuccessArgs) {
                    wsRetries = 0
                    wsClient?.let {
                        // make sure a full-length instance id exists before binding the device record
                        if (auth.instanceId.length < 36)
                            auth.setInstanceId()
                        // Quoted for the same JSON reason; Locale.US keeps the lowercasing the
                        // same whatever the device locale is.
                        val did = "\"".plus(auth.instanceId.lowercase(Locale.US)).plus("\"")
                        val record = Record("did", did, true)
                        it.bind(ConnectBindArgs(record))
                    }
                }
            })
            connectArgs.setOnFailure(object : SingleAction<ConnectFailureArgs> {
                override fun invoke(e: ConnectFailureArgs) {
                    // Only error code 801 is acted on here, and it asks wsDisconnect to reconnect;
                    // any other failure is left alone.
                    if (e.errorCode == 801)
                        wsDisconnect(true)
                }
            })
            connectArgs.setRetryBackoff(ConnectRetryBackoff())
            // The client's own automatic retry is off, so reconnection happens only through this
            // class's own calls.
            connectArgs.setRetryMode(ConnectRetryMode.None)
            connectArgs.setOnStreamFailure(ConnectStreamFailure())

            wsClient?.apply {
                disableWebSockets = false
                addOnNotify(object : SingleAction<NotifyReceiveArgs> {
                    override fun invoke(e: NotifyReceiveArgs) {
                        // Forwards only messages from other senders, only while the app is in the
                        // foreground, and only when there is a payload.
                        if (!e.wasSentByMe && Globals.APP_IN_FOREGROUND && e.dataJson != null) {
                            val intent = Intent()
                            intent.action = "com.biggercity.intent.WEBSYNC_BROADCAST"
                            // Setting the package keeps the broadcast inside this app.
                            intent.setPackage(this@MainActivity.packageName)
                            intent.putExtra("dataType", "websync")
                            intent.putExtra("websyncPayload", e.dataJson)
                            this@MainActivity.sendBroadcast(intent)
                        }
                    }
                })
            }

            try {
                wsClient?.connect(connectArgs)
            } catch (outOfMemoryException: OutOfMemoryError) {
                // If connect runs out of memory, the client is torn down and the retry count
                // cleared; wsConnect() below still runs.
                wsDisconnect()
                wsRetries = 0
            }

            wsConnect()
        } else
            wsConnect()
    }

    fun wsDisconnect(reconnect: Boolean = false) {
        // Cancels any pending connect job first. The reconnect flag is handed to
        // WsDisconnectComplete, which runs when the disconnect completes.
        wsConnectJob?.cancel()
        val disconnectArgs = DisconnectArgs()
        disconnectArgs.setOnComplete(WsDisconnectComplete(reconnect, this))

        try {
            wsClient?.disconnect(disconnectArgs)
        } catch (outOfMemoryException: OutOfMemoryError) {

        }
    }

    @Throws(JSONException::class)
    fun processWebsyncMessage(jsonObject: JSONObject) {
        // A missing badgeCount counts as 0. A missing type becomes -1, which matches no branch, so
        // the message is ignored.
        val badgeCount: Int = try { jsonObject.getInt("badgeCount") } catch (e: JSONException) { 0 }
        val messageType: Int = try { jsonObject.getInt("type") } catch (e: JSONException) { -1 }
        when (messageType) {
            1, 0 -> {
                // Effects values: 1 turns on lights, 2 turns on vibration, 3 turns on both, and
                // any other value turns on neither. The lights flag is passed on as sound.
                val showPushLights = auth.effects == 1 || auth.effects == 3
                val vibrate = auth.effects == 2 || auth.effects == 3

                if (messageType == 0) {
                    notificationType = "enote"
                    // What happens depends on the fragment in mainFragHook. Any screen not listed
                    // below shows nothing and leaves the enote badge unchanged.
                    val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)

                    if (fragment is MainNavigationFragment && fragment.displayEnoteNotification(jsonObject)) {
                        displayEnoteNotification(payload = jsonObject, vibrate = vibrate, sound = showPushLights)
                        auth.setNewEnotes(badgeCount)
                    } else if (fragment is EnotesThreadFrag) {
                        handlePushNotification(jsonObject, "enote")
                        // Missing payload, thread or lastFrMemberId all fall through to 0, which
                        // then never matches a real member id.
                        val data = try { jsonObject.getJSONObject("payload") ?: JSONObject() } catch (e: JSONException) { JSONObject() }
                        val threadData = try { data.getJSONObject("thread") } catch (e: JSONException) { JSONObject() }
                        val lastFrMemberId = try { threadData.getInt("lastFrMemberId") } catch (e: JSONException) { 0 }

                        // memberId is a String, so the sender id is converted before comparing. No
                        // notification is shown for a message from the member whose thread is
                        // already open.
                        if (fragment.enoteItem.memberId != lastFrMemberId.toString()) {
                            displayEnoteNotification(payload = jsonObject, vibrate = vibrate, sound = showPushLights)
                            auth.setNewEnotes(badgeCount)
                        }
                    } else if (fragment is ProfileFragContainer) {
                        if (fragment.openedFromMessage) {
                            val data = try { jsonObject.getJSONObject("payload") ?: JSONObject() } catch (e: JSONException) { JSONObject() }
                            val threadData = try { data.getJSONObject("thread") } catch (e: JSONException) { JSONObject() }
                            val lastFrMemberId = try { threadData.getInt("lastFrMemberId") } catch (e: JSONException) { 0 }
                            // An empty stats list gives 0. Only when the open profile is the
                            // sender is the thread marked for sync, and the badge is not updated
                            // on this screen.
                            val memberId = if (fragment.citizensStatsArray.isNotEmpty()) fragment.citizensStatsArray[0].memberId
                            else 0

                            if (memberId == lastFrMemberId)
                                syncMessageThread = true
                        }

                        displayEnoteNotification(payload = jsonObject, vibrate = vibrate, sound = showPushLights)
                    } else if ((fragment is ProfilePhotosFragment) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && fragment is ProfilePhotosFragmentUpsideDown) || fragment is VideoFragContainer) {
                        displayEnoteNotification(payload = jsonObject, vibrate = vibrate, sound = showPushLights)
                        auth.setNewEnotes(badgeCount)
                    }
                } else {
                    // Unlike enotes, the flirt badge is updated before any check of which screen
                    // is shown.
                    auth.setNewFlirts(badgeCount)
                    notificationType = "flirt"
                    val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                    if (fragment is MainNavigationFragment && fragment.displayFlirtNotification())
                        displayFlirtNotification(payload = jsonObject, vibrate = vibrate, sound = showPushLights)
                    else if (fragment is ProfilePhotosFragment || fragment is VideoFragContainer)
                        displayFlirtNotification(payload = jsonObject, vibrate = vibrate, sound = showPushLights)
                }

                // The fragment is looked up again so nav badges refresh after either an enote or a
                // flirt.
                val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                if (fragment is MainNavigationFragment)
                    fragment.updateNavBadges()
            }
            3 -> {
                // Any malformed typing payload is dropped without effect.
                try {
                    val data = jsonObject.getJSONObject("payload")

                    val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                    if (fragment is MainNavigationFragment)
                        fragment.updateTyping(data)
                    else if (fragment is EnotesThreadFrag) {
                        val fr = try { data.getInt("fr") } catch (e: JSONException) { 0 }
                        val on = try { data.getBoolean("on") } catch (e: JSONException) { false }

                        // The thread screen shows typing only for its own member. The enote list
                        // is updated for every sender.
                        if (fragment.enoteItem.memberId == fr.toString())
                            fragment.updateTyping(on)

                        enotesFrag?.updateTyping(fr, on)
                    }
                } catch (ignored: JSONException) { }
            }
            4 -> {
                try {
                    // A missing field inside the payload defaults to 0; a missing payload drops
                    // the whole message.
                    jsonObject.getJSONObject("payload")?.let { data ->
                        val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
                        if (fragment is MainNavigationFragment)
                            fragment.updateReadReceipt(data)
                        else if (fragment is ProfileFragContainer)
                            fragment.updateReadReceipt(data)
                        else if (fragment is EnotesThreadFrag) {
                            val fr = try { data.getInt("frMemberId") } catch (e: JSONException) { 0 }
                            val lastRR = try { data.getInt("lastRR") } catch (e: JSONException) { 0 }

                            // A read receipt is applied only when it concerns the member of the
                            // open thread.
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
            // This disconnects without asking to reconnect and clears the retry count.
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
                        // The message stays until the user taps close; if the binding is already
                        // null, it is not shown at all.
                        Snackbar.make(it.root, message, Snackbar.LENGTH_INDEFINITE).setAction(
                            Utilities.getLocalizedString(this, R.string.close)) {}.show()
                    }
                } catch (ignored: JSONException) {

                }
            }
        }
    }

}
