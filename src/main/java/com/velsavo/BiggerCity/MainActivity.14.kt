package com.velsavo.BiggerCity

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.velsavo.BiggerCity.billing.IUpgradeMembershipFragment
import com.velsavo.BiggerCity.broadcast.IBroadcastFragment
import com.velsavo.BiggerCity.buzz.IBuzzListener
import com.velsavo.BiggerCity.buzz.NewsfeedFrag
import com.velsavo.BiggerCity.citizens.CitizensFilterDialogFragment
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.citizens.LoginFragment
import com.velsavo.BiggerCity.coins.IFeatureBidFragment
import com.velsavo.BiggerCity.coins.IPurchaseCoins
import com.velsavo.BiggerCity.coins.ISendGiftFragment
import com.velsavo.BiggerCity.coins.IWalletFragment
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.enotes.EnotesCreateFrag
import com.velsavo.BiggerCity.enotes.EnotesFragContainer
import com.velsavo.BiggerCity.enotes.EnotesThreadFrag
import com.velsavo.BiggerCity.enotes.IEnoteGroupSettings
import com.velsavo.BiggerCity.enotes.IEnoteSettingsListener
import com.velsavo.BiggerCity.enotes.ISendLocationListener
import com.velsavo.BiggerCity.enotes.SendLocationFragment
import com.velsavo.BiggerCity.eventmodule.EventModuleFragContainer
import com.velsavo.BiggerCity.eventmodule.IEventModuleFragContainer
import com.velsavo.BiggerCity.events.EventsDetailFrag
import com.velsavo.BiggerCity.events.EventsFragContainer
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
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.profiles.ReportFragment
import com.velsavo.BiggerCity.profiles.UpdateProfileModel
import com.velsavo.BiggerCity.reactions.ILikesFragment
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.search.ISearchFragContainer
import com.velsavo.BiggerCity.search.SearchFragContainer
import com.velsavo.BiggerCity.settings.ISettingsFragment
import com.velsavo.BiggerCity.termspolicies.ITermsPoliciesFragContainer
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.NotificationHelper
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.video.IVideoFragContainer
import java.util.ArrayList
import org.json.JSONObject

class MainActivity : AppCompatActivity(), ILoginFragment, LoginFragment.ILoginFragListener,
    IProfilePhotosFragment, IVideoFragContainer, ICallFragment, NotificationHelper.INotificationHelper,
    IMainNavigationFragment, IProfileFragContainer, ISendLocationListener, IUpgradeMembershipFragment,
    ReactionView.IReactionListener, IReportFragment, IBuzzListener, EventsDetailFrag.IEventsDetailFragListener,
    EventsGuestsGridFrag.IEventGuestsFragListener, IFlirtsListener, CitizensFilterDialogFragment.ICitizensFilterListener,
    ISearchFragContainer, EnotesThreadFrag.IEnoteThreadFragListener, EnotesCreateFrag.IEnoteCreate,
    IUpdateProfileFragContainer, IEventModuleFragContainer, IEventsFragContainer, ICallHistoryFragment,
    ISettingsFragment, IHelpFragment, IContactSupportFragment, ITermsPoliciesFragContainer, IAboutFragment,
    IPollsFragment, IWalletFragment, ISendGiftFragment, IPurchaseCoins, ILikesFragment, IFeatureBidFragment,
    IBroadcastFragment, IEnoteSettingsListener, IEventPublishFragment, IEnoteGroupSettings {

    private lateinit var auth: Authentication

    /**
     * These flags are set by the display methods just before popping back to the navigation entry.
     */
    private var openKeys: Boolean = false
    private var openFavs: Boolean = false
    private var openBlocks: Boolean = false

    private var openViewers: Boolean = false
    private var handleMembershipUpgrade = false

    private var citizensStatsArray: ArrayList<ProfileStatsModel>? = null
    private var actionViewMemberId = 0
    private var locationJson: JSONObject? = null
    private var eventCitizensFilter: CitizensFilter? = null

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

        // A profile is loaded by member id only when no stats list is supplied and the id is
        // positive; otherwise the container pages through the list starting at position.
        if (citizensStatsArray.isEmpty() && selectedCitizen.memberId > 0) {
            profileFragContainer.viewMemberId = selectedCitizen.memberId
        }

        val tx = supportFragmentManager.beginTransaction()
        // The four animations are enter, exit, pop-enter and pop-exit, so closing the profile
        // fades the same way it opened.
        tx.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        // The back stack entry is named after the selected username.
        tx.add(R.id.mainFragHook, profileFragContainer).addToBackStack(selectedCitizen.username).commit()

        if(sendEnote) {
            // The add above is committed asynchronously, so pending transactions are run first to
            // make sure the container is attached before sendEnote is called on it.
            supportFragmentManager.executePendingTransactions()
            // With sendEnote set, position must index citizensStatsArray. An empty list, as passed
            // by viewProfile, throws here.
            val profile = citizensStatsArray[position]
            profileFragContainer.sendEnote(profile, position)
        }
    }

    override fun setTitle(title: String) {
        supportActionBar?.title = title
        // An empty title leaves the custom action bar view setting as it was.
        if(title.isNotEmpty()) {
            supportActionBar?.setDisplayShowCustomEnabled(false)
        }
    }

    override fun onCloseProfile(updateFavs: Boolean, updateUnlocks: Boolean, updateBlocks: Boolean, vKeysReturn: Boolean, grantedUnlock: Boolean, unlockEnoteId: Int, profilePhotoUpdated: Boolean, lastProfileIndex: Int, updatedUserProfile: UpdateProfileModel?, updatedIndex: Int, citizensStatsArray: ArrayList<ProfileStatsModel>) {
        // The pop must finish before the lookup below, so that findFragmentById returns the
        // fragment that was under the profile rather than the profile container itself.
        supportFragmentManager.popBackStackImmediate()
        val currentFragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        if(currentFragment is MainNavigationFragment) {
            currentFragment.onCloseProfile(updateFavs, updateUnlocks, updateBlocks, vKeysReturn, grantedUnlock, unlockEnoteId, profilePhotoUpdated, lastProfileIndex, updatedUserProfile, updatedIndex, citizensStatsArray)
        }
        else if(currentFragment is EnotesFragContainer) {
            currentFragment.vKey = vKeysReturn
        }
        else if(currentFragment is EventsFragContainer) {
            currentFragment.onCloseProfile(lastProfileIndex, citizensStatsArray)
        }
        else if(currentFragment is EventModuleFragContainer) {
            // A single updated profile takes precedence. The whole stats array is swapped in only
            // when there is none or its index is negative.
            if(updatedUserProfile != null && updatedIndex >= 0) // check for null updatedUserProfile and updated index
                currentFragment.updateCitizenList(updatedIndex, updatedUserProfile)
            else {
                currentFragment.updateStatsArray(citizensStatsArray)
                if(lastProfileIndex >= 0)
                    currentFragment.scrollTo(lastProfileIndex)
            }
        }
        else if(currentFragment is SearchFragContainer){
            // A change to favorites, blocks or unlocks all trigger the same refresh.
            if(updateFavs || updateBlocks || updateUnlocks)
                currentFragment.refreshFavs()

            if(updatedIndex >= 0)
                currentFragment.scrollTo(updatedIndex)
        }
        else if (currentFragment is EnotesThreadFrag) {
            currentFragment.appResumed()
        }
    }

    override fun displaySendLocationFragment(withMemberId: String) {
        hideKeyboard()

        var hintLocation: Location? = null
        try {
            val locationMng = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val criteria = Criteria()
            // Only enabled providers are considered, so this is null when none is on, and no hint
            // is read.
            val bestProvider = locationMng.getBestProvider(criteria, true)
            // Either coarse or fine permission is enough. Any exception while reading the location
            // leaves hintLocation null.
            if (bestProvider != null &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                 ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            ) {
                hintLocation = locationMng.getLastKnownLocation(bestProvider)
            }
        } catch (e: Exception) {
            // no hint location available
        }

        // Without a last known location the fragment opens with no mock check.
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

        // A commit after the activity state has been saved throws IllegalStateException. The
        // fragment is then simply not shown.
        try {
            val tx = supportFragmentManager.beginTransaction()
            tx.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            tx.add(R.id.mainFragHook, sendLocationFragment).addToBackStack("SendLocationFrag").commit()
        } catch (e: java.lang.IllegalStateException) {
            // transaction could not be committed, ignore
        }
    }

    override fun onSendLocation(locationJson: JSONObject) {
        // popBackStack is asynchronous, so the location is stored after the pop is queued but
        // before it runs.
        supportFragmentManager.popBackStack()

        this.locationJson = locationJson
    }

    /* Opens a user's profile: the profile container is added over
    * the hook fragment R.id.mainFragHook.
    * */
    override fun displayProfile(citizensStatsArray: ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel, position: Int, fragmentName: String, trackView: Boolean, openedFromMessage: Boolean, sendEnote: Boolean, eventModuleId: Int) {
        this.displayProfile(citizensStatsArray, selectedCitizen, position, fragmentName, trackView, openedFromMessage, sendEnote, false, eventModuleId)
    }

    override fun upgradeMembershipSuccess() {
        // The flag is set before the pop so it is already true when the back stack changes.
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

    override fun viewActivity(activityId: String) {
        val bundle = Bundle()
        val frag = NewsfeedFrag()
        bundle.putString("activityId", activityId)
        frag.arguments = bundle

        val tx = supportFragmentManager.beginTransaction()
        tx.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        tx.add(R.id.mainFragHook, frag).addToBackStack("NewsfeedFrag").commit()
        // auth is lateinit and throws if it has not been initialized before this call or
        // getMemberLevel.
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

    override fun refreshScreen() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        if(currentFragment is ProfileFragContainer) {
            // When the back button is present, the container is only told to reload. Otherwise it
            // is detached and then re-attached in two commits, which rebuilds its view.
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

    override fun displayViewers() {
        openViewers = true
        // Flags of 0 pop every entry above the one named "MainNavigationFragment" and keep that
        // entry itself. The flag is set before the pop runs.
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

    override fun viewProfile(memberId: Int) {
        val selectedCitizen = CitizensThumbsModel()
        selectedCitizen.memberId = memberId

        // An empty list with a member id makes displayProfile load the profile by id. Position 0
        // is not used to index the list because sendEnote is false.
        onCitizenSelected(ArrayList(), selectedCitizen, 0, "buzz", true, false)
        // Any pending member id is cleared after opening the profile.
        actionViewMemberId = 0
    }

    override fun onCitizenSelected(citizensStatsArray: ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel, position: Int, fragmentName: String, trackView: Boolean, openedFromMessage: Boolean, eventModuleId: Int) {
        displayProfile(citizensStatsArray, selectedCitizen, position, fragmentName, trackView, openedFromMessage, false, eventModuleId)
    }

    override fun onCitizenSelected(citizensStatsArray: ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel, position: Int, fragmentName: String, trackView: Boolean, openedFromMessage: Boolean) {
        // Callers without an event module get eventModuleId 0.
        onCitizenSelected(citizensStatsArray, selectedCitizen, position, fragmentName, trackView, openedFromMessage, 0)
    }

    override fun playRefresh() {
        playRefreshSound()
    }

    override fun playRefreshSound() {
        try {
            // Reads the effects setting through a new Authentication, not the auth field.
            val auth = Authentication(this)
            val effectsLevel =  auth.effects
            // check effects preference for sounds
            if(effectsLevel == 1 || effectsLevel == 3) {
                // check for silent/vibrate mode
                val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                // Silent and vibrate ringer modes skip the sound.
                if(audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                    // MediaPlayer.create returns null when the player cannot be created. The next
                    // call then throws NullPointerException, which the catch below swallows.
                    val refreshBird = MediaPlayer.create(this, R.raw.refresh)
                    // Volume is scaled 0.0 to 1.0 per channel, so 0.2 is a fifth of full volume on
                    // both channels.
                    refreshBird.setVolume((0.2).toFloat(), (0.2).toFloat())
                    // The player is passed to stop once playback completes.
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
        // True only when the profile container is the fragment currently in mainFragHook.
        return currentFragment is ProfileFragContainer
    }

    override fun getCitizensFilter(): CitizensFilter? {
        val fragment = supportFragmentManager.findFragmentById(R.id.mainFragHook)
        // The guests grid gets the stored event filter, which may be null. Every other screen gets
        // a fresh default filter on each call.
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

}
