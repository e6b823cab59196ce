package com.velsavo.BiggerCity

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.appcompat.app.AppCompatActivity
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
import com.velsavo.BiggerCity.volley.BiggerCitySingleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.leolin.shortcutbadger.ShortcutBadger
import org.json.JSONException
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

    private var notificationJob: Job? = null
    /**
     * This holds the data of the last banner shown, tagged "type" 0 for an enote and 1 for a
     * flirt.
     */
    private var pushJson: JSONObject? = null
    private lateinit var auth: Authentication
    /**
     * While this is null, both display methods return at once without touching any state.
     */
    private var _binding: ActivityMainBinding? = null

    private fun displayEnoteNotification(payload: JSONObject, vibrate: Boolean, sound: Boolean) {
        //the actual activity may be destroyed
        if (_binding == null) return

        // These refresh flags are set before the enabled check, so enote lists reload even when
        // the banner is turned off.
        Globals.REFRESH_ENOTE_LIST = true
        Globals.REFRESH_ENOTE_THREAD = true

        //if notification enabled display the enote notification
        if (auth.getEnoteNotificationEnabled()) {

            // A missing or non-integer type falls back to 0.
            var type = 0
            type = try {
                payload.getInt("type")
            } catch (e: JSONException) {
                0
            }

            // Missing objects become empty JSONObjects, so every later lookup drops to its default
            // instead of throwing.
            val pload = try {
                payload.getJSONObject("payload")
            } catch (e: JSONException) {
                JSONObject()
            }

            pushJson = try {
                pload.getJSONObject("message")
            } catch (e: JSONException) {
                JSONObject()
            }

            // pushJson keeps only the message object, marked type 0 so it can be told apart from a
            // flirt (type 1).
            pushJson?.put("type", 0)

            val jsonMessage = try {
                pload.getJSONObject("thread")
            } catch (e: JSONException) {
                JSONObject()
            }
            // Without a lastEnoteId this stays 0, so a second id-less enote matches the stored tag
            // and is skipped.
            var lastEnoteId = 0
            lastEnoteId = try {
                jsonMessage.getInt("lastEnoteId")
            } catch (e: JSONException) {
                0
            }

            // The layout tag holds the id last shown. An exact repeat returns here, before the
            // badge, sound and vibration steps run.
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

            // An empty indexPhoto keeps the placeholder image further down.
            var indexPhoto = try {
                jsonMessage.getString("indexPhoto")
            } catch (e: JSONException) {
                ""
            }

            val msgSubject = try {
                // If lastMsgType is missing, the outer catch makes the whole subject "".
                val msgType = jsonMessage.getInt("lastMsgType")
                if (msgType == 0) {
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
                // A ClassCastException here is ignored so the rest of the banner still fills in.
                binding.ivNotificationIndexPhoto.setDefaultImageResId(R.drawable.no_photo_52)
            } catch (e: ClassCastException) {
            }
            //create a temporary bitmap from the no photo resource
            val bitmap = BitmapFactory
                .decodeResource(resources, R.drawable.no_photo_52)
            // The placeholder is drawn first and the URL cleared, so the previous sender's photo
            // does not stay visible while the new one loads.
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
            // The payload count replaces the stored enote count; it is not added to it. A missing
            // badgeCount resets it to 0. The total is rebuilt from the four stored counts.
            auth.setNewEnotes(badgeCount)
            auth.setBadgeCount(
                badgeCount,
                auth.getNewFlirts(), auth.getNewNotifications(), auth.getNewVisits()
            )

            try {
                // A NullPointerException from the launcher badge is swallowed so sound, vibration
                // and the banner still run.
                ShortcutBadger.applyCount(this, auth.getBadgeCount())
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

            // The check is skipped on devices without a vibrator even when vibrate is true.
            if (vibrate && vibrator.hasVibrator()) {
                // VibrationEffect needs API 26; both branches give one 250 ms pulse.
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

            // This shows the banner. The same call runs again after 5000 ms to hide it.
            animateNotificationLayout()

            //start a timer to hide the notification in 5 seconds
            notificationJob = CoroutineScope(Dispatchers.Main).launch {
                delay(5000)
                animateNotificationLayout()
            }

        }

    }

    private fun displayFlirtNotification(payload: JSONObject, vibrate: Boolean, sound: Boolean) {
        //the actual activity may be destroyed
        if (_binding == null) return

        //if notification enabled display the flirt notification
        if (auth.getFlirtNotificationEnabled()) {
            // pushJson is the caller's own object, so the put below overwrites the caller's "type"
            // with 1.
            pushJson = payload
            pushJson?.put("type", 1)

            val pload = try {
                payload.getJSONObject("payload")
            } catch (e: JSONException) {
                JSONObject()
            }

            // This stays 0 when byMemberId is absent, so repeated flirts without an id are
            // suppressed after the first.
            var byMemberId = 0
            try {
                byMemberId = pload.getInt("byMemberId")
            } catch (e: JSONException) {
            }

            // Flirts store the sender's member id in the same tag that enotes use for lastEnoteId.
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

            // A missing byUsername leaves the flirt text formatted with an empty name.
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
            // The flirt banner shows only tvFlirt; the message and nickname views are emptied and
            // hidden.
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
            // This count replaces the stored flirt count, and the total is recomputed as in the
            // enote path.
            auth.setNewFlirts(badgeCount)
            auth.setBadgeCount(
                auth.getNewEnotes(),
                badgeCount, auth.getNewNotifications(), auth.getNewVisits()
            )

            try {
                ShortcutBadger.applyCount(this, auth.getBadgeCount())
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

    companion object

}
