package com.velsavo.BiggerCity

import android.app.Activity
import android.graphics.Color
import android.location.Location
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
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
import com.velsavo.BiggerCity.profiles.ProfilePhotosFragment
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.reactions.ILikesFragment
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.search.ISearchFragContainer
import com.velsavo.BiggerCity.settings.ISettingsFragment
import com.velsavo.BiggerCity.termspolicies.ITermsPoliciesFragContainer
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.NotificationHelper
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.video.IVideoFragContainer
import com.velsavo.BiggerCity.video.VideoFragContainer
import com.velsavo.BiggerCity.volley.VolleyRestClient
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

open class MainActivity : AppCompatActivity(), ILoginFragment, LoginFragment.ILoginFragListener, IProfilePhotosFragment,
    IVideoFragContainer, ICallFragment, NotificationHelper.INotificationHelper, IMainNavigationFragment, IProfileFragContainer, IEventsFragContainer, ISendLocationListener,
    IUpgradeMembershipFragment, IReportFragment, IBuzzListener, ReactionView.IReactionListener, EventsDetailFrag.IEventsDetailFragListener,
    EventsGuestsGridFrag.IEventGuestsFragListener, IFlirtsListener, CitizensFilterDialogFragment.ICitizensFilterListener, ISearchFragContainer, EnotesThreadFrag.IEnoteThreadFragListener, EnotesCreateFrag.IEnoteCreate,
    IUpdateProfileFragContainer, IEventModuleFragContainer,
    ISettingsFragment, IHelpFragment, IContactSupportFragment, ITermsPoliciesFragContainer, IPollsFragment, IAboutFragment, IWalletFragment, ISendGiftFragment, IPurchaseCoins, ILikesFragment,
    IFeatureBidFragment, IBroadcastFragment, IEnoteSettingsListener, IEventPublishFragment, IEnoteGroupSettings
{
    private lateinit var auth: Authentication
    var biggerVegasTheme = false
    var enotesFrag: EnotesFrag? = null
    var eventEditModel: EventEditModel? = null
    @JvmField var eventId: Int = 0
    @JvmField var eventName: String? = null
    @JvmField var eventPhoto: String? = null
    var citizensStatsArray: ArrayList<ProfileStatsModel>? = null


    private var displayTermsJob: Job? = null

    var callAccepted = false
    var callType = 0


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

    private fun displayTermsAccept(){
        dismissAllDialogs(supportFragmentManager)
        openTerms()
    }

    // Walks each fragment's child manager as well, so dialogs nested inside fragments are closed
    // too. State loss is allowed so this also works after state has been saved. A null manager
    // ends the walk.
    open fun dismissAllDialogs(manager: FragmentManager?) {
        val fragments = manager?.fragments ?: return
        for (fragment in fragments) {
            if (fragment is DialogFragment) {
                fragment.dismissAllowingStateLoss()
            }
            dismissAllDialogs(fragment.childFragmentManager)
        }
    }






    // attempted is null until the first request is sent; success is null until that request
    // completes.
    class FcmSubscribe(var topic: String = "", var attempted: Boolean? = null, var success: Boolean? = null)

    private var subscribeAttempt = 0
    private var subscribeTimer: Job? = null
    private var subscribeRetryTopics = ArrayList<FcmSubscribe>()
    private var unsubscribeAttempt = 0
    private var unsubscribeTimer: Job? = null
    private var unsubscribeRetryTopics = ArrayList<FcmSubscribe>()
    private var keyboardListenersAttached = false
    private lateinit var keyboardLayoutListener: ViewTreeObserver.OnGlobalLayoutListener


    private fun subscribeToTopics(subscribeTopics: ArrayList<FcmSubscribe>) {
        for (fcmSubscribe in subscribeTopics) {
            // Only entries never tried (attempted is null) or whose last result failed are sent
            // again, so a retry leaves topics that already succeeded alone.
            if (fcmSubscribe.attempted == null || fcmSubscribe.success == false) {
                fcmSubscribe.attempted = true
                Firebase.messaging.subscribeToTopic(fcmSubscribe.topic)
                    .addOnCompleteListener { task ->
                        val from = subscribeRetryTopics.find { it.topic == fcmSubscribe.topic }
                        if (from != null) subscribeRetryTopics[subscribeRetryTopics.indexOf(from)].success =
                            task.isSuccessful
                        // At most one retry timer is pending at a time, and none is started once
                        // the attempt count passes 4.
                        if (!task.isSuccessful && subscribeTimer==null && subscribeAttempt <= 4){
                            subscribeTimer = CoroutineScope(Dispatchers.Default).launch { subscribeRetryTask(this@MainActivity) }
                        }
                    }
            }
        }
    }

    internal fun retryFcmSubscribe(){
        // The timer is cleared before resending because a new retry can only be scheduled while
        // subscribeTimer is null.
        subscribeTimer?.cancel()
        subscribeTimer = null
        subscribeToTopics(subscribeRetryTopics)
    }

    fun subscribeToTopics(subscribeTopics: Array<String>? = null){
        val topics = subscribeTopics ?: auth.fcmTopics
        // Starts a fresh retry list, so failures from an earlier call are no longer retried.
        subscribeRetryTopics = ArrayList()
        for(topic in topics){
            val fcmSubscribe = FcmSubscribe()
            fcmSubscribe.topic = topic
            // Resets the attempt count for the new batch; with an empty topic list it keeps its
            // old value.
            subscribeAttempt = 1
            subscribeRetryTopics.add(fcmSubscribe)
        }
        subscribeToTopics(subscribeRetryTopics)
    }


    private fun unsubscribeToTopics(unsubscribeTopics: ArrayList<FcmSubscribe>) {
        for (fcmSubscribe in unsubscribeTopics) {
            if (fcmSubscribe.attempted == null || fcmSubscribe.success == false) {
                fcmSubscribe.attempted = true
                Firebase.messaging.unsubscribeFromTopic(fcmSubscribe.topic)
                    .addOnCompleteListener { task ->
                        val from = unsubscribeRetryTopics.find { it.topic == fcmSubscribe.topic }
                        if (from != null) unsubscribeRetryTopics[unsubscribeRetryTopics.indexOf(from)].success = task.isSuccessful
                        // Same rule as for subscribing: one pending timer at most, and no retry
                        // after the fourth attempt.
                        if (!task.isSuccessful && unsubscribeTimer==null && unsubscribeAttempt <= 4){
                            unsubscribeTimer = CoroutineScope(Dispatchers.Default).launch { unsubscribeRetryTask(this@MainActivity) }
                        }
                    }
            }
        }
    }

    fun retryFcmUnsubscribe(){
        // Cleared so that a failure in this pass can schedule the next retry.
        unsubscribeTimer?.cancel()
        unsubscribeTimer = null
        unsubscribeToTopics(unsubscribeRetryTopics)
    }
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
        // The stored topics are overwritten only when the stored list itself was used;
        // unsubscribing from an explicit list leaves them unchanged.
        if(unsubscribeTopics==null) auth.fcmTopics = arrayOf("")

    }

    protected open fun attachKeyboardListeners() {
        // Keeps the same layout listener from being added twice.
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
        // Looks only at the fragment currently in mainFragHook, not at the rest of the back stack.
        return when (supportFragmentManager.findFragmentById(R.id.mainFragHook)) {
            is ProfilePhotosFragment -> true
            is VideoFragContainer -> true
            else -> false
        }
    }



    fun transparentStatusBar(transparent: Boolean,  colorId: Int){
        if(transparent){
            // A colorId of 0 means content is drawn behind a transparent status bar; any other
            // value is a color resource, and content stays below the bar.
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




    private fun updateClientDeviceStatus(activity: Activity, deviceStatus: Int) {
        val json = JSONObject()
        json.put("statusId", deviceStatus)
        val auth = Authentication(activity)
        // Without both an instance id and a JWT nothing is sent and no handler runs.
        if (auth.instanceId.isNotEmpty() && auth.jwt.isNotEmpty()) {
            val path = "app/device/" + auth.instanceId + "/status"
            VolleyRestClient.performRestCall(
                activity,
                VolleyRestClient.RequestMethod.POST, path, json, true, false,
                clientDeviceStatusHandler(deviceStatus, activity)
            )
        }
    }

    fun scheduleTermsJob(){
        if(auth.jwt.isNotEmpty()) {
            // Runs on the main thread after 2000 ms. It is scheduled only when a JWT is present.
            displayTermsJob = CoroutineScope(Dispatchers.Main).launch {
                delay(2000)
                displayTermsAccept()
            }
        }
    }


    override fun bidSubmitted(cancelled: Boolean, featureInterval: Int, featLimit: Int) {
        val title: String
        var msg: String

        if(cancelled){
            title = Utilities.getLocalizedString(this, R.string.bid_cancelled)
            msg = Utilities.getLocalizedString(this, R.string.bid_cancelled_desc)
        }else{
            title = Utilities.getLocalizedString(this, R.string.bid_accepted)
            msg = Utilities.getLocalizedString(this, R.string.bid_accepted_desc_mask)
            // The interval and limit are passed as strings in that order; for example, 7 and 3
            // become "7" and "3" in the mask.
            msg = String.format(msg, featureInterval.toString(), featLimit.toString())
        }


        val dialog = MaterialAlertDialogBuilder(this, R.style.BcpiDialog).apply {
            setTitle(title)
            setMessage(msg)
            setPositiveButton(Utilities.getLocalizedString(this@MainActivity, R.string.ok)){ _,_ ->  }
        }.create()
        // The dialog can only be closed with OK or the back button, not by touching outside it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

}
