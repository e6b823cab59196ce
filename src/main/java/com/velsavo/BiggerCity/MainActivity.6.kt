package com.velsavo.BiggerCity

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.messaging.FirebaseMessaging
import com.velsavo.BiggerCity.billing.IUpgradeMembershipFragment
import com.velsavo.BiggerCity.broadcast.IBroadcastFragment
import com.velsavo.BiggerCity.buzz.IBuzzListener
import com.velsavo.BiggerCity.citizens.CitizensFilterDialogFragment
import com.velsavo.BiggerCity.citizens.LoginFragment
import com.velsavo.BiggerCity.coins.IFeatureBidFragment
import com.velsavo.BiggerCity.coins.IPurchaseCoins
import com.velsavo.BiggerCity.coins.ISendGiftFragment
import com.velsavo.BiggerCity.coins.IWalletFragment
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
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.NotificationHelper
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.video.IVideoFragContainer
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.util.TimeZone
import kotlinx.coroutines.Job
import org.json.JSONArray
import org.json.JSONObject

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

    companion object {
    }

    private var wsRetries = 0

    private var displayTermsJob: Job? = null

    private lateinit var auth: Authentication

    private var performOnUserLogout = false

    private var priorityNotificationId = ""
    private var silentNotificationId = ""
    private fun initChannel() {
        // NotificationChannel exists only from API 26, so older devices keep per-notification
        // settings and get no channels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val mgr = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Channels under these ids are removed so they stop appearing in the system notification
        // settings. Deleting an id that does not exist has no effect.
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
        sound.setSound(Uri.parse("android.resource://" + packageName + "/raw/bcbeep"), audioAttribs)
        sound.enableVibration(false)
        sound.setVibrationPattern(longArrayOf(100, 200, 300, 400, 500))

        mgr.deleteNotificationChannel(resources.getString(R.string.default_notification_channel))
        mgr.createNotificationChannel(sound)
        mgr.createNotificationChannel(noSound)
        val defaultChannelId = "fcm_fallback_notification_channel"
        val defaultChannel = mgr.getNotificationChannel(defaultChannelId)
        // The fallback channel is created only when missing. An app cannot raise a channel's
        // importance after creation, so IMPORTANCE_HIGH applies only the first time.
        if (defaultChannel == null)
            mgr.createNotificationChannel(NotificationChannel(defaultChannelId, resources.getString(R.string.sys_default), NotificationManager.IMPORTANCE_HIGH))
    }

    fun getFcmToken() {
        // A token is requested only for a logged-in member, meaning a positive memberId and a
        // non-empty jwt.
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
        // An id shorter than 36 characters is replaced before it is sent.
        if (auth.instanceId.length < 36) {
            auth.setInstanceId()
        }
        var osVers = Build.VERSION.RELEASE
        if (osVers.isEmpty()) osVers = "0.0" else if (osVers.length >= 10) osVers =
            osVers.substring(0, 9)
        val info = packageManager.getPackageInfo(packageName, 0)
        var versName = info.versionName
        // versionName can be null, so it falls back to an empty string, then gets the same
        // nine-character cap.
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
        // This reflects the system-level notification setting at registration time and is also
        // kept on auth.
        val areNotificationsEnabled = notificationManager.areNotificationsEnabled()
        json.put("appPush", areNotificationsEnabled)
        auth.appPush = areNotificationsEnabled

        val tz = TimeZone.getDefault()
        try {
            var tzStr = tz.id
            // Zone ids are capped at 50 characters. A failure sends an empty name instead of
            // dropping the field.
            if (tzStr.length > 50) {
                tzStr = tzStr.substring(0, 50)
            }
            json.put("devTzName", tzStr)
        } catch (e: Exception) {
            json.put("devTzName", "")
        }
        try {
            var tzVal = tz.getOffset(System.currentTimeMillis()).toDouble()
            // getOffset gives the zone's offset in milliseconds at this instant, daylight saving
            // included, so this turns it into hours: 19800000 ms gives "5.5" and -18000000 ms
            // gives "-5.0".
            tzVal = tzVal / 60 / 60 / 1000
            json.put("devTzOffs", tzVal.toString())
        } catch (e: Exception) {
            // ignored
        }

        val activity = this
        VolleyRestClient.performRestCall(
            this, VolleyRestClient.RequestMethod.POST, "app/device/register", json,
            withLoading = false,
            canCacheResult = true,
            responseHandler = object : VolleyResponseHandler() {
                override fun onResponse(
                    resultStatus: Int,
                    data: JSONObject,
                    dataArray: JSONArray,
                    additionalData: JSONObject?
                ) {
                    super.onResponse(resultStatus, data, dataArray, additionalData)
                    // Only status 1 counts as success. Any other status does nothing, and the user
                    // stays on the current screen.
                    if (resultStatus == 1) {
                        // The flag is set before the handoff, so only the first successful
                        // registration in the process runs onClientRegistered. Later successes
                        // just resync stats and leave ClientRegisterFragment if it is still on
                        // screen.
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

    fun onClientRegistered() {
        // With stored credentials, navigation opens only after the stats sync calls back. Without
        // them it opens at once.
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

    fun onUserLogout() {
        // Fragment work is skipped while the app is in the background, because popping the back
        // stack after state is saved throws IllegalStateException. It is left pending through
        // performOnUserLogout instead.
        if(Globals.APP_IN_FOREGROUND) {
            performOnUserLogout = false
        Globals.REFRESH_MORE=true
            Globals.REFRESH_ENOTE_LIST=true
            Globals.REFRESH_FLIRTS=true
            Globals.REFRESH_CITIZEN_ON_LOGIN=true
            Globals.REFRESH_BUZZ_ON_LOGIN =true
            try {
        // Flag 0 pops entries above "MainNavigationFragment" and keeps that entry itself.
        supportFragmentManager.popBackStackImmediate("MainNavigationFragment", 0)
            } catch (e: IllegalStateException) {
                // Ignore any exceptions here
            }
            unsubscribeToTopics()
            val fragment=supportFragmentManager.findFragmentById(R.id.mainFragHook)
            if(fragment is MainNavigationFragment)fragment.onUserLogout()

        } else
            performOnUserLogout = true
        // The socket disconnect, terms job cancel and retry reset run whether or not the app is in
        // the foreground.
        wsDisconnect()
        displayTermsJob?.cancel()
        // The retry count starts from zero on the next connection.
        wsRetries = 0
        updateEventHomeButton()
    }

    internal fun displayReactivatedAlert() {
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
        // Outside taps do not close the alert, so the OK button or back is needed to dismiss it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    override fun loginUser() {
        openLogin(0)
    }
}
