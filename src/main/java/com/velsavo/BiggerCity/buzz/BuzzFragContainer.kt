/*
 * Hosts one child slot, buzzFragHook, which starts with BuzzFrag and can stack event guest and
 * event website screens on top, and relays the children's callbacks up to the parent fragment
 * through IBuzzFragContainer. Children read shared state back through the listener getters: one
 * filter for the buzz lists, a separate filter for event guests, the current event name and id,
 * and the last known location. A location starts from the best provider's cached fix on resume;
 * updateLocation then starts GPS and network listeners plus a 30-second timeout, and storeLocation
 * cancels that timeout when it accepts a fix. Favorites, keys, flirts and location changes go to
 * the server through VolleyRestClient, and a rewarded ad loads asynchronously while a wait dialog
 * stands in until it arrives. onAttach must run first, because it sets ctx, auth and the parent
 * link that most other methods use.
 */
package com.velsavo.BiggerCity.buzz

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.citizens.CitizensFilterDialogFragment
import com.velsavo.BiggerCity.citizens.CitizensGridFrag
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.databinding.FragmentBuzzContainerBinding
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.dialogs.IFilterMultiDialogListener
import com.velsavo.BiggerCity.dialogs.lists.FilterItem
import com.velsavo.BiggerCity.events.EventsDetailFrag
import com.velsavo.BiggerCity.events.EventsGuestsGridFrag
import com.velsavo.BiggerCity.events.EventsWebsiteFragment
import com.velsavo.BiggerCity.flirts.IFlirtsListener
import com.velsavo.BiggerCity.flirts.SendFlirtFragment
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.reactions.ReactionModel
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.sqlite.BcDatabaseHelper
import com.velsavo.BiggerCity.sqlite.ViewLogModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.FilterHelper
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import java.io.IOException
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the listener interfaces of its children, so BuzzFrag, the lists inside it and the
 * event and filter screens all call back into this one object. Each callback is either answered
 * from this class's own fields or forwarded to iBuzzFragContainer.
 */
@Suppress("DEPRECATION")
/**
 * Container fragment for the BuzzFrag This container fragment is used to display BuzzFrag
 * and the child fragments
 */
class BuzzFragContainer : BaseFragment(), BuzzFrag.IBuzzFragListener,
    EventsDetailFrag.IEventsDetailFragListener, IBuzzListener, ReactionView.IReactionListener,
    CitizensFilterDialogFragment.ICitizensFilterListener, IFilterMultiDialogListener,
    IFlirtsListener {

    /**
     * Set in onCreateView and cleared in onDestroy. The binding getter below throws while this is
     * null, so code that runs after an async response (see sendFlirt) checks this field directly
     * before it touches the view.
     */
    private var _binding: FragmentBuzzContainerBinding? = null

    private var reactionViewShown = false
    /**
     * Parent fragment, cast in onAttach. Each call made through it in this class is guarded by a
     * null check.
     */
    var iBuzzFragContainer: IBuzzFragContainer? = null

    /**
     * Holds a loaded rewarded ad until it is shown. It is set only in onAdLoaded and cleared on
     * load failure, when the ad shows, fails to show or is dismissed, and in onDestroy. showAd
     * uses it to choose between showing the ad and opening the wait dialog.
     */
    private var mRewardedAd: RewardedAd? = null
    /**
     * Reset to false just before each ad is shown and set to true by the reward callback. The
     * dismiss callback reads it to choose between storing the ad timestamp and loading another ad.
     */
    private var adWatchSuccess = false

    private var isTablet = false

    /**
     * Returned unchanged by useStaticBanner().
     */
    private var useStaticBanner = true

    /**
     * Captured in onAttach and returned by the getContext override, which makes context non-null
     * after attach. Any use before onAttach throws UninitializedPropertyAccessException.
     */
    lateinit var ctx: Context

    /**
     * Built in onAttach. It supplies the member id, level, units, stored coordinates and login
     * fields used throughout, and sendLocationInformation writes server tokens and geo data back
     * into it.
     */
    lateinit var auth: Authentication
    /**
     * Cached unit system, so onBackStackChanged can tell when the user has switched between
     * imperial and metric and rebuild the filter lists.
     */
    private var units = 0

    /**
     * Recreated each time filterButtonPressed opens the dialog. getFilter, getFilterString and
     * setFilter forward to it and return empty defaults while it is null.
     */
    var filterDialog: CitizensFilterDialogFragment? = null
    /**
     * Filter applied to the buzz lists. updateFilter replaces it, and a change of units rebuilds
     * it and reloads the stored values into it.
     */
    @JvmField
    var citizensFilter = CitizensFilter()
    /**
     * Filter for the event guests grid, kept apart so that filtering guests never changes the buzz
     * lists. setEventFilterDefaults resets it each time guests are displayed, and
     * getCitizensFilter hands it out only while the guests grid is on top.
     */
    private var eventCitizensFilter = CitizensFilter()
    /**
     * Per-position stats updated after favorite and key calls. Those updates use getOrNull, so a
     * position outside the list is ignored rather than throwing.
     */
    var citizensStatsArray = ArrayList<ProfileStatsModel>()

    /**
     * The GPS and network listeners are built by declareLocationListeners only for providers that
     * were enabled at that moment; stopLocationListeners and storeLocation unregister them.
     */
    private var gpsListener: LocationListener? = null
    private var networkListener: LocationListener? = null

    /**
     * Location the children read. It is filled from the cached fix in setLastKnownLocation, from
     * an accepted listener fix in storeLocation, or from auth's stored coordinates when the
     * timeout fires. Null means no location yet.
     */
    @JvmField
    var lastKnownLocation: Location? = null

    /**
     * Event id and name read back by the event screens; updateToolbar also uses eventName as the
     * title while an event screen is on top.
     */
    @JvmField
    var eventId = 0
    @JvmField
    var eventName = ""
    var eventPhoto = ""
    /**
     * When true, getCitizenLocation returns null even though a location is known.
     * markLastLocationUsed sets it and onCreate clears it.
     */
    private var usedLastLocation = false
    private var gpsLocation: Location? = null
    private var networkLocation: Location? = null
    /**
     * True only after the timeout has fallen back to auth's stored coordinates. It is cleared at
     * the start of each timeout and by resetLocationTimeout, and children read it through
     * getLocationTimeout.
     */
    private var locationTimedOut = false
    /**
     * Single-thread scheduler for the location timeout. shutdownNow on it drops the pending task,
     * and the task also checks isShutdown after it is posted to the UI thread.
     */
    private var executor: ScheduledExecutorService? = null
    /**
     * Both start true, so getIsGPSEnabled reports true until createLocationListener has actually
     * checked the providers.
     */
    private var gpsEnabled = true
    private var networkEnabled = true

    // alert vars
    private var loadingAdAlert: AlertDialog? = null
    private var adCancelled = false
    /**
     * Records a load failure that arrived while no wait dialog was showing, so that the next
     * showAd shows the error alert instead of waiting. showAd clears it after every call.
     */
    private var adLoadingFailed = false

    /**
     * Remembered by showFlirtsDialog, because the later sendFlirt callback only receives the
     * emotion and a position, not the member.
     */
    private var flirtMemberId = 0

    /**
     * Non-null view accessor; valid only between onCreateView and onDestroy.
     */
    private val binding get() = _binding!!

    /**
     * Runs before onCreate, so the fields set here (ctx, auth, units, a fresh filter and the
     * parent link) are ready for every later lifecycle call.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        ctx = context

        auth = Authentication(context)
        // Converts auth's unit preference into the value that onBackStackChanged later compares
        // against.
        units = Utilities.getUnits(auth.units, context)
        citizensFilter = CitizensFilter()
        citizensFilter.createFilterLists(context)
        try {
            // The parent fragment must implement IBuzzFragContainer; if it does not, the
            // ClassCastException is rethrown with the parent's description in the message.
            iBuzzFragContainer = parentFragment as IBuzzFragContainer
        } catch (e: ClassCastException) {
            throw ClassCastException(parentFragment.toString() + " must implement BuzzFragContainer!")
        }
    }

    /**
     * Clears all location state for a fresh instance and hides the parent's static banner;
     * onResume decides later whether to turn the banner back on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lastKnownLocation = null
        networkLocation = null
        gpsLocation = null

        usedLastLocation = false
        locationTimedOut = false

        if (iBuzzFragContainer != null) {
            iBuzzFragContainer!!.updateStaticBanner(false)
        }

        // listen for backstack changes
        childFragmentManager.addOnBackStackChangedListener {
            this@BuzzFragContainer.onBackStackChanged()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching; the fragment framework adds rootView to the container
        // itself.
        _binding = FragmentBuzzContainerBinding.inflate(inflater, container, false)
        val rootView: View = binding.root

        // Read from a boolean resource that is chosen by device configuration.
        isTablet = resources.getBoolean(R.bool.isTablet)

        // create the initial fragment
        val fragmentManager = this.childFragmentManager
        // BuzzFrag is placed by replace and without a back stack entry, so a back press while it
        // is on top goes to the parent through onBackPressed rather than popping it.
        fragmentManager.beginTransaction()
            .replace(R.id.buzzFragHook, BuzzFrag(), FRAG_TAG_BUZZ).commit()

        return rootView
    }

    /**
     * Resumes the parent's ad view, loads a cached location if none is held yet, refreshes
     * BuzzFrag's tab titles, and decides whether the static banner shows.
     */
    override fun onResume() {
        super.onResume()

        if (iBuzzFragContainer != null) {
            if (iBuzzFragContainer!!.adView() != null) {
                iBuzzFragContainer!!.adView()!!.resume()
            }
        }

        // Only the cached provider fix is read here; live listeners start only when a child calls
        // updateLocation.
        if (lastKnownLocation == null) {
            setLastKnownLocation()
        }

        val fragment = childFragmentManager
            .findFragmentById(R.id.buzzFragHook)

        if (fragment is BuzzFrag) {
            // update the title
            fragment.setTabTitles()
        }

        // The static banner is turned on only when the parent has an ad view, that view is visible
        // and the member level is 20 or more; in every other case it is turned off. Both branches
        // then update the toolbar.
        if (iBuzzFragContainer != null && iBuzzFragContainer!!.adView() != null && iBuzzFragContainer!!.adView()!!.visibility == View.VISIBLE && getMemberLevel() >= 20) {
            iBuzzFragContainer!!.updateStaticBanner(true)
            updateToolbar()
        } else {
            if (iBuzzFragContainer != null) { // check for adView
                iBuzzFragContainer!!.updateStaticBanner(false)
            }

            updateToolbar()
        }
    }

    /**
     * Listeners and the timeout are stopped before super.onPause, so no location updates or
     * timeout work continue while the screen is not in the foreground.
     */
    override fun onPause() {
        stopLocationListeners()
        super.onPause()
    }


    /**
     * Drops the ad reference so a loaded ad cannot be shown after the fragment is gone; the
     * binding is released after super.onDestroy.
     */
    override fun onDestroy() {
        mRewardedAd = null

        super.onDestroy()

        _binding = null
    }

    /**
     * BuzzFrag sets its own title. The event detail, guests and website screens show eventName,
     * and when eventName is empty the title is left as it is.
     */
    private fun updateToolbar() {
        val fragment = childFragmentManager
            .findFragmentById(R.id.buzzFragHook)

        if (fragment is BuzzFrag) {
            fragment.updateTitle()
        } else if (eventName.isNotEmpty()) {
            if (fragment is EventsDetailFrag || fragment is EventsGuestsGridFrag
                || fragment is EventsWebsiteFragment
            ) {
                updateActionBarTitle(eventName)
            }
        }
    }

    /**
     * Runs after each change to the child back stack. A pending login refresh swaps in a new
     * BuzzFrag; otherwise the filters are rebuilt if units changed, or the current list's refresh
     * view is updated. Either way the options menu is invalidated at the end so
     * onCreateOptionsMenu rebuilds it for the new top fragment.
     */
    fun onBackStackChanged() {
        updateToolbar()

        if (Globals.REFRESH_BUZZ_ON_LOGIN) {
            val fragment = childFragmentManager
                .findFragmentById(R.id.buzzFragHook)
            // The old BuzzFrag is detached in one commit and a new one replaces it in a second
            // commit, so the lists are rebuilt from scratch after login.
            if (fragment is BuzzFrag) {
                // detach and replace with a new fragment
                childFragmentManager
                    .beginTransaction()
                    .detach(fragment)
                    .commit()
                childFragmentManager
                    .beginTransaction()
                    .replace(R.id.buzzFragHook, BuzzFrag(), FRAG_TAG_BUZZ).commit()
            }

            // Cleared after handling so the rebuild happens once per login, not on every later
            // back stack change.
            Globals.REFRESH_BUZZ_ON_LOGIN = false
        } else {
            // check if units has changed (Imperial, Metric)
            val units = Utilities.getUnits(auth.units, context)
            // For example, if the user switched from imperial to metric, getUnits now returns a
            // different value. The filter lists are rebuilt in the new units, the saved filter
            // values for the current list are copied back in, and the newsfeed is reloaded.
            if (this.units != units) {
                this.units = units
                citizensFilter = CitizensFilter()
                citizensFilter.createFilterLists(context)
                retrieveFiltersValues() // update any previously saved filters

                refreshScreen()
            } else {
                val fragment = childFragmentManager
                    .findFragmentById(R.id.buzzFragHook)

                if (fragment is BuzzFrag) {
                    // check if tabs need to be refreshed
                    fragment.updateRefreshView()
                }
            }

            // Reached only on the non-refresh path, so the tab titles and nav badges are not
            // updated in the same call as a login rebuild.
            updateTabs()
        }

        val activity: Activity? = this@BuzzFragContainer.activity
        activity?.invalidateOptionsMenu()
    }

    /**
     * Only the event detail and event guests screens are popped inside this container; any other
     * top fragment, BuzzFrag and the event website screen included, hands the back press to the
     * parent.
     */
    fun onBackPressed() {
        val fragment = childFragmentManager
            .findFragmentById(R.id.buzzFragHook)

        if (fragment is EventsDetailFrag || fragment is EventsGuestsGridFrag) {
            childFragmentManager.popBackStack()
        } else {
            if (iBuzzFragContainer != null) {
                iBuzzFragContainer!!.handleBackPressed()
            }
        }
    }

    /**
     * Returns the context captured in onAttach as non-null; it throws if called before attach.
     */
    override fun getContext(): Context {
        return ctx
    }

    /**
     * Adds the citizens menu only when the current tab inside BuzzFrag is the global, nearby or
     * new_and_hot list. The grid and delete items are hidden here; other tabs and other top
     * fragments get no extra items.
     */
    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        val fragment = childFragmentManager
            .findFragmentById(R.id.buzzFragHook)

        if (fragment is BuzzFrag) {
            val currentFrag = fragment.currentFragment
            if (currentFrag is NewsfeedFrag || currentFrag is NewHotFrag) {
                try {
                    var fragName = ""
                    if (currentFrag is NewsfeedFrag) {
                        fragName = (currentFrag as NewsfeedFrag).fragName
                    } else if (currentFrag is NewHotFrag) { // new and hot list
                        fragName = (currentFrag as NewHotFrag).fragName
                    }
                    if (fragName.contentEquals("global") || fragName.contentEquals("nearby")
                        || fragName.contentEquals("new_and_hot")
                    ) {
                        inflater.inflate(R.menu.menu_citizens, menu)

                        // hide the grid and delete buttons - only used for Events Guests screen
                        menu.findItem(R.id.menuGrid).isVisible = false
                        menu.findItem(R.id.menuDelete).isVisible = false
                    }
                } catch (e: ClassCastException) { /* do nothing */
                }
            }
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Only the grid item on the event guests grid is handled here, and super still runs, so the
     * method returns super's result in every case.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val fragment = childFragmentManager
            .findFragmentById(R.id.buzzFragHook)

        if (fragment is EventsGuestsGridFrag) {
            if (item.itemId == R.id.menuGrid) {
                fragment.zoomGridButtonClicked()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Opens the filter dialog only while BuzzFrag is on top. The dialog gets a new CitizensFilter
     * filled through copyValues from citizensFilter, not citizensFilter itself, and its fragName
     * defaults to the localized citizens title unless the current tab is a newsfeed or new-and-hot
     * list, whose own name replaces it.
     */
    override fun filterButtonPressed() {
        val fragment = childFragmentManager
            .findFragmentById(R.id.buzzFragHook)

        if (fragment is BuzzFrag) {
            filterDialog = CitizensFilterDialogFragment()
            filterDialog!!.citizensFilter = CitizensFilter()
            if (filterDialog != null && filterDialog!!.citizensFilter != null) {
                filterDialog!!.citizensFilter.copyValues(citizensFilter)
            }
            if (filterDialog != null) { // default fragName to 'Citizens'
                filterDialog!!.fragName = Utilities.getLocalizedString(
                    context, R.string.citizens
                )
            }

            val currentFrag = fragment.currentFragment
            if (currentFrag is NewsfeedFrag) {
                if (filterDialog != null) {
                    filterDialog!!.fragName = currentFrag.fragName
                }
            } else if (currentFrag is NewHotFrag) {
                if (filterDialog != null) {
                    filterDialog!!.fragName = currentFrag.fragName
                }
            }

            if (filterDialog != null) {
                filterDialog!!.show(
                    childFragmentManager,
                    FRAG_TAG_CITIZENS_FILTER
                )
            }
        }
    }

    /**
     * A listener is removed only while its permission is still granted, and any exception from the
     * location manager is ignored. Shutting the executor down drops a pending timeout, so no late
     * fallback location follows a stop.
     */
    private fun stopLocationListeners() {
        val locationManager = context!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            if (gpsListener != null
                && ContextCompat.checkSelfPermission(
                    context!!,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                locationManager.removeUpdates(gpsListener!!)
            }
            if (networkListener != null
                && ContextCompat.checkSelfPermission(
                    context!!,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                locationManager.removeUpdates(networkListener!!)
            }
        } catch (e: Exception) {
            /* do nothing */
        }

        if (executor != null) {
            executor!!.shutdownNow()
        }
    }

    /**
     * Only a current newsfeed tab is reloaded; other tabs and other top fragments are left
     * unchanged.
     */
    fun refreshScreen() {
        val fragment = childFragmentManager
            .findFragmentById(R.id.buzzFragHook)

        if (fragment != null && fragment is BuzzFrag) {
            val currentFrag = fragment.currentFragment

            if (currentFrag is NewsfeedFrag) {
                currentFrag.refreshList()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val fragment = childFragmentManager
            .findFragmentById(R.id.buzzFragHook)

        if (fragment is BuzzFrag) {
            fragment.configurationChanged()
        }
    }

    /**
     * Records that the signed-in member viewed another profile, unless it is their own profile or
     * auth.log is false. The timestamp is in whole seconds: 5999 ms becomes 5. This fragment, cast
     * to CoroutineScope, is passed to the database helper.
     */
    fun updateViewLog(viewedMemberId: Int) {
        if (viewedMemberId != auth.memberId && auth.log) {
            val bcDatabaseHelper = BcDatabaseHelper(context!!, this as CoroutineScope)
            bcDatabaseHelper.updateViewLog(
                ViewLogModel(
                    auth.memberId,
                    System.currentTimeMillis() / 1000L,
                    viewedMemberId
                )
            )
        }
    }

    /**
     * Builds a thumbnail that carries only the member id and passes an empty list, position 0 and
     * the source "buzz" to the parent's profile viewer.
     */
    override fun viewProfile(memberId: Int) {
        val thumbModel = CitizensThumbsModel()
        thumbModel.memberId = memberId

        if (iBuzzFragContainer != null) {
            iBuzzFragContainer!!.onCitizenSelected(
                ArrayList(), thumbModel, 0, "buzz", true, false
            )
        }
    }

    /**
     * Same relay as viewProfile but with the selected thumbnail and position; the list passed up
     * is always empty.
     */
    override fun onCitizenSelected(selectedCitizen: CitizensThumbsModel, position: Int) {
        if (iBuzzFragContainer != null) {
            iBuzzFragContainer!!.onCitizenSelected(
                ArrayList(), selectedCitizen, position, "buzz", true, false
            )
        }
    }

    /**
     * This and the view methods below forward unchanged to the parent and do nothing if it is
     * missing.
     */
    override fun viewVideo(
        mediaItem: MediaItemModel, memberId: Int,
        arrayIndex: Int, dsc: Boolean
    ) {
        if (iBuzzFragContainer != null) {
            iBuzzFragContainer!!.viewVideo(mediaItem, memberId, arrayIndex, dsc)
        }
    }


    override fun viewPhoto(
        mediaItem: MediaItemModel, mediaReactionModel: MediaReactionModel,
        memberId: Int, promoLink: String,
        arrayIndex: Int, dsc: Boolean
    ) {
        if (iBuzzFragContainer != null) {
            iBuzzFragContainer!!.viewPhoto(
                mediaItem,
                mediaReactionModel, memberId, promoLink,
                arrayIndex, dsc
            )
        }
    }

    override fun viewForum(id: Int) {
        if (iBuzzFragContainer != null) {
            iBuzzFragContainer!!.viewForum(id)
        }
    }

    override fun viewSurvey(id: Int) {
        if (iBuzzFragContainer != null) {
            iBuzzFragContainer!!.viewSurvey(id)
        }
    }

    override fun viewEvent(eventId: Int, eventName: String, eventPhoto: String) {
        if (iBuzzFragContainer != null) {
            iBuzzFragContainer!!.viewEvent(eventId, eventName, eventPhoto)
        }
    }


    override fun sendEnote(selectedIndex: Int) {
        TODO("Not yet implemented")
    }

    /**
     * Sends DELETE for the member's favorite. VolleyCache.enableSkip(-1) is called first, as in
     * the other write calls in this class. On status 1 the list is reloaded only when the current
     * tab is the favorites newsfeed.
     */
    override fun removeFavorite(memberId: Int) {
        val restUrl = "users/favorites/$memberId"
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(
            context, VolleyRestClient.RequestMethod.DELETE, restUrl,
            null, false, true, object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonStatus: JSONObject,
                    jsonData: JSONArray,
                    errorResponse: JSONObject?
                ) {
                    super.onResponse(status, jsonStatus, jsonData, errorResponse)

                    if (status == 1) {
                        val fragment = (this@BuzzFragContainer).childFragmentManager
                            .findFragmentById(R.id.buzzFragHook)
                        if (fragment is BuzzFrag) {
                            val currentFrag = fragment.currentFragment
                            if (currentFrag is NewsfeedFrag) {
                                // refresh the favorites list
                                val fragName: String = (currentFrag as NewsfeedFrag).fragName
                                if (fragName == "favorites") {
                                    currentFrag.refreshList()
                                }
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * Also invalidates the options menu, because the items depend on which screen now owns the
     * title.
     */
    override fun updateActionBarTitle(title: String) {
        if (iBuzzFragContainer != null) {
            iBuzzFragContainer!!.setTitle(title)
        }

        val activity: Activity? = this@BuzzFragContainer.activity
        activity?.invalidateOptionsMenu()
    }

    /**
     * The isAdded guard is needed because childFragmentManager throws when the fragment is not
     * attached. The parent's nav badges are updated whether or not the tabs were.
     */
    override fun updateTabs() {
        if (isAdded) {
            val fragment = childFragmentManager
                .findFragmentById(R.id.buzzFragHook)

            if (fragment is BuzzFrag) {
                fragment.setTabTitles()
            }
        }

        if (iBuzzFragContainer != null) {
            iBuzzFragContainer!!.updateNavBadges()
        }
    }

    /**
     * Gives the reaction view the layout to draw into. When the top fragment is neither BuzzFrag
     * nor a newsfeed list, a new RelativeLayout that is in no view hierarchy is returned, so the
     * reaction view draws nowhere visible.
     */
    override fun getParentLayout(): RelativeLayout {
        reactionViewShown = true
        var layout = RelativeLayout(context)
        val fragment = childFragmentManager
            .findFragmentById(R.id.buzzFragHook)

        if (fragment is BuzzFrag) {
            layout = fragment.binding.layoutMain!!
        } else if (fragment is NewsfeedFrag) {
            layout = fragment.binding.layoutMain!!
        }

        return layout
    }

    /**
     * Same fallback as getParentLayout: a detached RelativeLayout when no BuzzFrag or newsfeed
     * list is on top.
     */
    override fun getButtonLayout(index: Int): RelativeLayout {
        var layout = RelativeLayout(context)
        val fragment = childFragmentManager
            .findFragmentById(R.id.buzzFragHook)

        if (fragment is BuzzFrag) {
            layout = fragment.getButtonLayout(index)
        } else if (fragment is NewsfeedFrag) {
            layout = fragment.getButtonLayout(index)
        }

        return layout
    }

    /**
     * A chosen reaction goes to whichever of BuzzFrag or a newsfeed list is on top; otherwise it
     * is dropped.
     */
    override fun didSelectReaction(
        reactionModel: ReactionModel?,
        index: Int, id: Int
    ) {
        val fragment = childFragmentManager
            .findFragmentById(R.id.buzzFragHook)

        if (fragment is BuzzFrag) {
            fragment.didSelectReaction(
                reactionModel,
                index, id
            )
        } else if (fragment is NewsfeedFrag) {
            fragment.didSelectReaction(
                reactionModel,
                index, id
            )
        }
    }

    override fun viewActivity(activityId: String) {
        if (iBuzzFragContainer != null) {
            iBuzzFragContainer!!.viewActivity(activityId)
        }
    }

    override fun openEnotes() {
        if (iBuzzFragContainer != null) {
            iBuzzFragContainer!!.openEnotes()
        }
    }

    override fun displayViewers() {
        if (iBuzzFragContainer != null) {
            iBuzzFragContainer!!.displayViewers()
        }
    }

    override fun getMemberLevel(): Int {
        return auth.memberLevel
    }

    /**
     * The filter dialog is dismissed first so it does not stay above the upgrade screen. The
     * upgrade opens only when the host activity is MainActivity.
     */
    override fun openUpgradeActivity() {
        if (filterDialog != null) {
            filterDialog!!.dismiss()
        }

        if (activity is MainActivity) {
            val mainActivity = activity as MainActivity?
            mainActivity!!.openUpgradeFragment()
        }
    }

    /**
     * Called after a successful upgrade: the static banner is turned on and the newsfeed reloaded.
     */
    fun upgradeMembershipSuccess() {
        if (iBuzzFragContainer != null) {
            iBuzzFragContainer!!.updateStaticBanner(true)
        }
        refreshScreen()
    }

    /**
     * Returns BuzzFrag's name, or an empty string when an event screen is on top.
     */
    override fun getFragName(): String {
        val fragment = childFragmentManager
            .findFragmentById(R.id.buzzFragHook)

        var fragmentName = ""
        if (fragment is BuzzFrag) {
            fragmentName = fragment.fragName
        }

        return fragmentName
    }

    /**
     * Never returns null; when no location is held, a new Location with default coordinates is
     * returned.
     */
    override fun getLastKnownLocation(): Location {
        return lastKnownLocation ?: Location("")
    }

    /**
     * Stopping first keeps at most one pair of listeners and one pending timeout active.
     */
    override fun updateLocation() {
        stopLocationListeners()
        createLocationListener()
    }

    /**
     * Decides whether a fresh fix is needed and, if so, registers listeners for the enabled
     * providers and starts the timeout. Every exception, including a missing location service, is
     * ignored, which leaves the previous location in place.
     */
    private fun createLocationListener() {
        try {
            val locationManager: LocationManager? = activity?.getSystemService(
                Context.LOCATION_SERVICE
            ) as LocationManager?
            var isMocked = false
            // Mock detection uses Location.isMock from API 31 and the older isFromMockProvider
            // below it; the same check appears in createLocationTimeout and storeLocation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (lastKnownLocation != null && lastKnownLocation!!.isMock) {
                    isMocked = true
                }
            } else {
                if (lastKnownLocation != null && lastKnownLocation!!.isFromMockProvider) {
                    isMocked = true
                }
            }

            val currentTime = System.currentTimeMillis()
            // A genuine fix no older than 600000 ms is kept. For example, a fix 540000 ms (9
            // minutes) old skips the update, while one 660000 ms (11 minutes) old or any mocked
            // fix starts new listeners.
            if (lastKnownLocation != null && !isMocked && currentTime - lastKnownLocation!!.time <= 600000
            ) { // 10 minutes
                // do not update
            } else {
                // check that services that provide location are enabled
                networkLocation = null
                gpsLocation = null
                networkEnabled = false
                gpsEnabled = false

                // A provider counts as enabled only if the location manager exists and reports it
                // on. When neither is on, no listener and no timeout start, and getIsGPSEnabled
                // then returns false.
                gpsEnabled = locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                networkEnabled = locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

                if (gpsEnabled || networkEnabled) {
                    // Listeners are built before the timeout and the requests, so the objects
                    // passed to requestLocationUpdates already exist. The timeout still runs even
                    // when neither permission is granted and no request is made.
                    declareLocationListeners()
                    createLocationTimeout()

                    if (gpsEnabled && gpsListener != null
                        && ContextCompat.checkSelfPermission(
                            context!!,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        // Asks for updates at most every 250 ms with no minimum distance, so the
                        // first fix arrives as soon as the provider has one; storeLocation removes
                        // the listeners once a fix is accepted.
                        locationManager?.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 250L, 0F,
                            gpsListener!!
                        )
                    }

                    if (networkEnabled && networkListener != null
                        && ContextCompat.checkSelfPermission(
                            context!!,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        locationManager?.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, 250L, 0F,
                            networkListener!!
                        )
                    }
                }
            }
        } catch (e: Exception) { /* do nothing */
        }
    }

    /**
     * Reads the cached fix of the best enabled provider, chosen with an empty Criteria. Either
     * coarse or fine permission is enough. With no provider or no permission, lastKnownLocation
     * keeps its previous value, and any exception clears it.
     */
    fun setLastKnownLocation() {
        try {
            val locationManager = context!!
                .getSystemService(Context.LOCATION_SERVICE) as LocationManager

            // use the last known location of the best enabled provider
            val bestProvider = locationManager.getBestProvider(Criteria(), true)
            if (bestProvider != null && (ContextCompat.checkSelfPermission(
                    context!!,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                    context!!,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED)
            ) {
                lastKnownLocation = locationManager.getLastKnownLocation(bestProvider)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            lastKnownLocation = null
        }
    }

    /**
     * Starts a fresh one-shot timeout for each location request. locationTimedOut is cleared
     * first, so it reports only the outcome of this attempt.
     */
    private fun createLocationTimeout() {
        locationTimedOut = false

        var isMocked = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (lastKnownLocation != null && lastKnownLocation!!.isMock) {
                isMocked = true
            }
        } else {
            if (lastKnownLocation != null && lastKnownLocation!!.isFromMockProvider) {
                isMocked = true
            }
        }

        // Mock status is taken when the timer is scheduled, so a fix that arrives later does not
        // change how this timeout behaves.
        val timerMock = isMocked

        // A new executor replaces the field on every call. updateLocation has already shut the
        // previous one down through stopLocationListeners.
        executor = ScheduledThreadPoolExecutor(1)
        // The timeout fires once, 30 seconds later, and its work is posted to the main thread,
        // where it is skipped if the timer was cancelled meanwhile. If no usable fix arrived by
        // then, it falls back to the coordinates stored in
        // auth. The fallback is skipped, and lastKnownLocation cleared, when the last fix was
        // mocked or either stored coordinate is exactly 0.0.
        val timeoutExecutor = executor
        executor!!.schedule({
            // If the fragment has detached by then, activity is null and nothing runs.
            activity?.runOnUiThread {
            if (timeoutExecutor!!.isShutdown) {
                return@runOnUiThread
            }
            if (timerMock || auth.geoLat == 0.0 || auth.geoLng == 0.0) {
                lastKnownLocation = null
            } else {
                lastKnownLocation = Location("")
                lastKnownLocation!!.latitude = auth.geoLat
                lastKnownLocation!!.longitude = auth.geoLng
                locationTimedOut = true
            }

            // After the fallback, a current nearby list is told the location is ready; other tabs
            // just read the new value later.
            val fragment = childFragmentManager
                .findFragmentById(R.id.buzzFragHook)

            if (fragment != null && fragment is BuzzFrag) {
                val currentFrag = fragment.currentFragment

                if (currentFrag is NewsfeedFrag) {
                    try {
                        val fragName: String = (currentFrag as NewsfeedFrag).fragName
                        if (fragName.isNotEmpty() && fragName.contentEquals("nearby")) {
                            // The thread's only work is to post citizenLocationReady back to the
                            // UI thread, so the call runs on a later main-loop turn rather than
                            // inside this task.
                            val refreshThread = object : Thread() {
                                override fun run() {
                                    activity?.runOnUiThread {
                                        currentFrag.citizenLocationReady()
                                    }
                                }
                            }
                            refreshThread.start()
                        }
                    } catch (e: ClassCastException) { /* do nothing */
                    } finally {
                        // This finally block sits inside the newsfeed branch, so the listeners are
                        // stopped here only when a newsfeed list is the current tab.
                        stopLocationListeners()
                    }
                }
            }
            }
        }, 30, TimeUnit.SECONDS)
    }

    /**
     * Accepts a fix only when its accuracy is 2100 m or better: a 50 m fix is stored, while a 3000
     * m fix is ignored and the listeners keep running. An accepted fix unregisters both listeners
     * and cancels the timeout before anything else.
     */
    private fun storeLocation(location: Location) {
        if (location.accuracy <= 2100) { // only use location if accuracy is within 2100 meters
            lastKnownLocation = location

            // stop listening first
            val locationManager: LocationManager? = activity?.getSystemService(
                Context.LOCATION_SERVICE
            ) as LocationManager?

            try {
                if (gpsListener != null) {
                    // Removal is not checked against permission here; a SecurityException is
                    // ignored.
                    locationManager?.removeUpdates(gpsListener!!)
                }
                if (networkListener != null) {
                    locationManager?.removeUpdates(networkListener!!)
                }
            } catch (se: SecurityException) { /* do nothing */
            }

            // Cancels the pending timeout so it cannot overwrite this fix with the stored
            // coordinates.
            if (executor != null) {
                executor!!.shutdownNow()
            }

            var isMocked = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (lastKnownLocation != null && lastKnownLocation!!.isMock) {
                    isMocked = true
                }
            } else {
                if (lastKnownLocation != null && lastKnownLocation!!.isFromMockProvider) {
                    isMocked = true
                }
            }

            val fragment = childFragmentManager
                .findFragmentById(R.id.buzzFragHook)

            if (fragment is BuzzFrag) {
                val currentFrag = fragment.currentFragment
                if (currentFrag is NewsfeedFrag) {
                    try {
                        val fragName: String = (currentFrag as NewsfeedFrag).fragName
                        if (fragName.isNotEmpty() && fragName.contentEquals("nearby")) {
                            // On the nearby list a mocked fix shows the mock alert and returns
                            // before the location is sent. A genuine fix tells the list its
                            // location is ready.
                            if (isMocked) {
                                currentFrag.displayMockLocationAlert()
                                return
                            } else {
                                currentFrag.citizenLocationReady()
                            }
                        }
                    } catch (e: ClassCastException) { /* do nothing */
                    }
                }
            }

            // Reference point built from the coordinates last stored in auth, which
            // sendLocationInformation refreshes from the server.
            val storedLocation = Location("")
            storedLocation.latitude = auth.geoLat
            storedLocation.longitude = auth.geoLng

            // send the new location if it is more than 100 meters from the stored one and not mocked
            if (storedLocation.distanceTo(location) > 100 && !isMocked) {
                sendLocationInformation(location.latitude, location.longitude)
            }
        }
    }

    /**
     * Builds a listener object only for each provider found enabled. Both listeners route every
     * fix into storeLocation, which applies the accuracy check and stops both providers once a fix
     * is accepted.
     */
    private fun declareLocationListeners() {
        try {
            if (gpsEnabled) {
                gpsListener = object : LocationListener {
                    override fun onLocationChanged(location: Location) {
                        storeLocation(location)
                    }

                    // Batched delivery passes only the first location in the list; an empty list
                    // is ignored.
                    override fun onLocationChanged(locations: MutableList<Location>) {
                        if (locations.size > 0) {
                            storeLocation(locations[0])
                        }
                    }

                    override fun onProviderDisabled(provider: String) {
                        /* do nothing */
                    }

                    // Called when the provider is enabled by the user.
                    override fun onProviderEnabled(provider: String) {
                        /* do nothing */
                    }

                    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
                        /* do nothing */
                    }
                }
            }
            if (networkEnabled) {
                networkListener = object : LocationListener {
                    override fun onLocationChanged(location: Location) {
                        storeLocation(location)
                    }

                    override fun onLocationChanged(locations: MutableList<Location>) {
                        if (locations.size > 0) {
                            storeLocation(locations[0])
                        }
                    }

                    override fun onProviderDisabled(provider: String) {
                        /* do nothing */
                    }

                    // Called when the provider is enabled by the user.
                    override fun onProviderEnabled(provider: String) {
                        /* do nothing */
                    }

                    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
                        /* do nothing */
                    }
                }
            }
        } catch (e: Exception) { /* do nothing */
        }
    }

    /**
     * Posts a new position only while a password or an encrypted password is stored. On status 1
     * the server's tokens and geo fields replace the values in auth.
     */
    private fun sendLocationInformation(lat: Double, lng: Double) {
        try {
            if (auth.password.isNotEmpty() || auth.encryptedPassword.isNotEmpty()) { // must be logged in
                // US symbols fix the decimal point whatever the device locale. The pattern keeps
                // at most six decimals without padding: 45.12345678 becomes "45.123457" and -73.5
                // stays "-73.5".
                val symbols = DecimalFormatSymbols(Locale.US)
                symbols.decimalSeparator = '.'
                symbols.groupingSeparator = ','
                val decimalFormat = DecimalFormat("#.######", symbols)

                val params = JSONObject()
                params.put("lat", decimalFormat.format(lat))
                params.put("lng", decimalFormat.format(lng))
                VolleyRestClient.performRestCall(
                    context, VolleyRestClient.RequestMethod.POST,
                    "user/location", params, true, false, object: VolleyResponseHandler() {
                        override fun onResponse(
                            status: Int,
                            jsonStatus: JSONObject,
                            jsonData: JSONArray,
                            errorResponse: JSONObject?
                        ) {
                            super.onResponse(status, jsonStatus, jsonData, errorResponse)

                            if (status == 1) {
                                // A missing tokens object becomes an empty one, so each token
                                // field below falls back to its default instead of throwing.
                                val tokens: JSONObject = try {
                                    jsonStatus.getJSONObject("tokens")
                                } catch (e: JSONException) {
                                    JSONObject()
                                }
                                // Each field is overwritten even when its key is missing: strings
                                // become empty and numbers 0.
                                auth.jwt =
                                    try {
                                        tokens.getString("jwt")
                                    } catch (e: JSONException) {
                                        ""
                                    }
                                auth.jwtExpSecs =
                                    try {
                                        tokens.getInt("jwtExpSecs")
                                    } catch (e: JSONException) {
                                        0
                                    }
                                auth.xsrf =
                                    try {
                                        tokens.getString("xsrf")
                                    } catch (e: JSONException) {
                                        ""
                                    }
                                auth.wsat =
                                    try {
                                        tokens.getString("wsat")
                                    } catch (e: JSONException) {
                                        ""
                                    }
                                auth.geoCity =
                                    try {
                                        jsonStatus.getString("city")
                                    } catch (e: JSONException) {
                                        ""
                                    }
                                auth.geoStateProv =
                                    try {
                                        jsonStatus.getString("stateProv")
                                    } catch (e: JSONException) {
                                        ""
                                    }
                                auth.geoCountryCode =
                                    try {
                                        jsonStatus.getString("countryCode")
                                    } catch (e: JSONException) {
                                        ""
                                    }
                                // Missing lat or lng resets the stored coordinate to 0.0. The
                                // timeout then declines to fall back, since it requires both
                                // stored coordinates to be non-zero.
                                auth.geoLat =
                                    try {
                                        jsonStatus.getDouble("lat")
                                    } catch (e: JSONException) {
                                        0.0
                                    }
                                auth.geoLng =
                                    try {
                                        jsonStatus.getDouble("lng")
                                    } catch (e: JSONException) {
                                        0.0
                                    }
                            }
                        }
                    })
            }
        } catch (e: IOException) { /* do nothing */
        } catch (e: NumberFormatException) { /* do nothing */
        }
    }

    /**
     * Handles request code 1 only, and looks only at the first result. A grant restarts location
     * updates; a denial or cancellation (empty results) makes a nearby list show its
     * grant-permission empty state.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                updateLocation()
            } else {
                val fragment = childFragmentManager
                    .findFragmentById(R.id.buzzFragHook)

                if (fragment != null && fragment is BuzzFrag) {
                    val currentFrag = fragment.currentFragment

                    if (currentFrag is NewsfeedFrag) { // nearby list
                        try {
                            val fragName: String = (currentFrag as NewsfeedFrag).fragName
                            if (fragName.isNotEmpty() && fragName.contentEquals("nearby")) {
                                currentFrag.setBackgroundView(CitizensGridFrag.BackgroundViewType.NO_CITIZENS)
                                currentFrag.setUpNoCitizenFound(
                                    CitizensGridFrag.NoCitizensType.GRANT_LOCATION_PERM
                                )
                            }
                        } catch (e: ClassCastException) { /* do nothing */
                        }
                    }
                }
            }
        }
    }

    /**
     * The guests grid gets the event filter and everything else gets the buzz filter. When the
     * fragment is not added, a new default CitizensFilter is returned without createFilterLists
     * having been called on it.
     */
    override fun getCitizensFilter(): CitizensFilter {
        var thisFilter = CitizensFilter()
        if (isAdded) {
            val fragment = childFragmentManager
                .findFragmentById(R.id.buzzFragHook)

            thisFilter = if (fragment is EventsGuestsGridFrag) {
                eventCitizensFilter
            } else {
                citizensFilter
            }
        }

        return thisFilter
    }

    /**
     * Loads the filter stored under "buzz-" plus the current tab's name, for example
     * "buzz-nearby", and copies its values field by field into the existing citizensFilter. The
     * object and its filter lists are kept, and getFilters must return a filter for the key
     * because its result is dereferenced with !!.
     */
    override fun retrieveFiltersValues() {
        val fragment = childFragmentManager
            .findFragmentById(R.id.buzzFragHook)

        if (fragment is BuzzFrag) {
            val currentFrag = fragment.currentFragment
            if (currentFrag is NewsfeedFrag) {
                val previouslyStoredFilter: CitizensFilter? = FilterHelper(context!!).getFilters(
                    "buzz-" + (currentFrag as NewsfeedFrag).fragName
                )
                citizensFilter.distanceFilter = previouslyStoredFilter!!.distanceFilter
                citizensFilter.communityTagMulti = previouslyStoredFilter.communityTagMulti
                citizensFilter.statusFilter = previouslyStoredFilter.statusFilter
                citizensFilter.lookForFilter = previouslyStoredFilter.lookForFilter
                citizensFilter.roleFilter = previouslyStoredFilter.roleFilter
                citizensFilter.languageFilter = previouslyStoredFilter.languageFilter
                citizensFilter.buildFilter = previouslyStoredFilter.buildFilter
                citizensFilter.ethnicityFilter = previouslyStoredFilter.ethnicityFilter
                citizensFilter.minAgeFilter = previouslyStoredFilter.minAgeFilter
                citizensFilter.maxAgeFilter = previouslyStoredFilter.maxAgeFilter
                citizensFilter.age1Query = previouslyStoredFilter.age1Query
                citizensFilter.age2Query = previouslyStoredFilter.age2Query
                citizensFilter.minWeightFilter = previouslyStoredFilter.minWeightFilter
                citizensFilter.maxWeightFilter = previouslyStoredFilter.maxWeightFilter
                citizensFilter.weight1Query = previouslyStoredFilter.weight1Query
                citizensFilter.weight2Query = previouslyStoredFilter.weight2Query
                citizensFilter.minHeightFilter = previouslyStoredFilter.minHeightFilter
                citizensFilter.maxHeightFilter = previouslyStoredFilter.maxHeightFilter
                citizensFilter.height1Query = previouslyStoredFilter.height1Query
                citizensFilter.height2Query = previouslyStoredFilter.height2Query
                citizensFilter.onlyOnline = previouslyStoredFilter.onlyOnline
                citizensFilter.onlyShowWithPics = previouslyStoredFilter.onlyShowWithPics
                citizensFilter.onlyShowWithVideos = previouslyStoredFilter.onlyShowWithVideos
                citizensFilter.onlyRecent = previouslyStoredFilter.onlyRecent
                citizensFilter.onlyTraveling = previouslyStoredFilter.onlyTraveling
                citizensFilter.saveFilter = previouslyStoredFilter.saveFilter
                citizensFilter.rm = previouslyStoredFilter.rm
                citizensFilter.rmAge = previouslyStoredFilter.rmAge
                citizensFilter.rmBuild = previouslyStoredFilter.rmBuild
                citizensFilter.rmComTag = previouslyStoredFilter.rmComTag
            } else if (currentFrag is NewHotFrag) {
                // Same copy for the new-and-hot tab, keyed by its own name.
                val currentPreviouslyStoredFilter: CitizensFilter? =
                    FilterHelper(context!!).getFilters(
                        "buzz-" + (currentFrag as NewHotFrag).fragName
                    )
                citizensFilter.distanceFilter = currentPreviouslyStoredFilter!!.distanceFilter
                citizensFilter.communityTagMulti = currentPreviouslyStoredFilter.communityTagMulti
                citizensFilter.statusFilter = currentPreviouslyStoredFilter.statusFilter
                citizensFilter.lookForFilter = currentPreviouslyStoredFilter.lookForFilter
                citizensFilter.roleFilter = currentPreviouslyStoredFilter.roleFilter
                citizensFilter.languageFilter = currentPreviouslyStoredFilter.languageFilter
                citizensFilter.buildFilter = currentPreviouslyStoredFilter.buildFilter
                citizensFilter.ethnicityFilter = currentPreviouslyStoredFilter.ethnicityFilter
                citizensFilter.minAgeFilter = currentPreviouslyStoredFilter.minAgeFilter
                citizensFilter.maxAgeFilter = currentPreviouslyStoredFilter.maxAgeFilter
                citizensFilter.age1Query = currentPreviouslyStoredFilter.age1Query
                citizensFilter.age2Query = currentPreviouslyStoredFilter.age2Query
                citizensFilter.minWeightFilter = currentPreviouslyStoredFilter.minWeightFilter
                citizensFilter.maxWeightFilter = currentPreviouslyStoredFilter.maxWeightFilter
                citizensFilter.weight1Query = currentPreviouslyStoredFilter.weight1Query
                citizensFilter.weight2Query = currentPreviouslyStoredFilter.weight2Query
                citizensFilter.minHeightFilter = currentPreviouslyStoredFilter.minHeightFilter
                citizensFilter.maxHeightFilter = currentPreviouslyStoredFilter.maxHeightFilter
                citizensFilter.height1Query = currentPreviouslyStoredFilter.height1Query
                citizensFilter.height2Query = currentPreviouslyStoredFilter.height2Query
                citizensFilter.onlyOnline = currentPreviouslyStoredFilter.onlyOnline
                citizensFilter.onlyShowWithPics = currentPreviouslyStoredFilter.onlyShowWithPics
                citizensFilter.onlyShowWithVideos = currentPreviouslyStoredFilter.onlyShowWithVideos
                citizensFilter.onlyRecent = currentPreviouslyStoredFilter.onlyRecent
                citizensFilter.onlyTraveling = currentPreviouslyStoredFilter.onlyTraveling
                citizensFilter.saveFilter = currentPreviouslyStoredFilter.saveFilter
                citizensFilter.rm = currentPreviouslyStoredFilter.rm
                citizensFilter.rmAge = currentPreviouslyStoredFilter.rmAge
                citizensFilter.rmBuild = currentPreviouslyStoredFilter.rmBuild
                citizensFilter.rmComTag = currentPreviouslyStoredFilter.rmComTag
            }
        }
    }

    override fun playRefresh() {
        if (iBuzzFragContainer != null) {
            iBuzzFragContainer!!.playRefreshSound()
        }
    }

    /**
     * For buzz lists the new filter replaces citizensFilter, is stored under the current tab's key
     * so retrieveFiltersValues can restore it, and the list is reloaded. For the guests grid it
     * only replaces eventCitizensFilter, is not stored, and the grid reloads from index 0. Any
     * other top fragment ignores the call.
     */
    override fun updateFilter(citizensFilter: CitizensFilter) {
        val fragment = childFragmentManager
            .findFragmentById(R.id.buzzFragHook)

        if (fragment is BuzzFrag) {
            this.citizensFilter = citizensFilter
            val currentFrag = fragment.currentFragment

            // get the filter for the current List, and save it
            if (currentFrag is NewsfeedFrag) {
                FilterHelper(context!!).storeFilter(
                    context, "buzz-" +
                        (currentFrag as NewsfeedFrag).fragName, citizensFilter
                )

                currentFrag.refreshList()
            } else if (currentFrag is NewHotFrag) {
                FilterHelper(context!!).storeFilter(
                    context, "buzz-"
                        + (currentFrag as NewHotFrag).fragName, citizensFilter
                )

                currentFrag.refreshList()
            }
        } else if (fragment is EventsGuestsGridFrag) {
            eventCitizensFilter = citizensFilter
            fragment.populateCitizensList(0)
        }
    }

    /**
     * This and the two methods below forward to the open filter dialog; with no dialog they return
     * an empty list or string, or do nothing.
     */
    override fun getFilter(filterType: Int): ArrayList<FilterItem> {
        var filterString = ArrayList<FilterItem>()
        if (filterDialog != null) {
            filterString = filterDialog!!.getFilter(filterType)
        }

        return filterString
    }

    override fun getFilterString(filterType: Int): String {
        var filterString = ""
        if (filterDialog != null) {
            filterString = filterDialog!!.getFilterString(filterType)
        }

        return filterString
    }

    override fun setFilter(filterType: Int, updatedFilter: String) {
        if (filterDialog != null) {
            filterDialog!!.setFilter(filterType, updatedFilter)
        }
    }

    // ads
    override fun loadAd() {
        // load the rewarded ad
        loadRewardedAd()

        // display alert to tell user to wait
        showAd()
    }

    /**
     * Starts an asynchronous load; the result comes back in the callback. loadAd calls showAd
     * right after this, which normally opens the wait dialog because the ad has not arrived yet.
     */
    private fun loadRewardedAd() {
        adCancelled = false

        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(context!!, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
            adRequest, object : RewardedAdLoadCallback() {
                // If the wait dialog is showing, it is closed and the error alert replaces it;
                // otherwise the failure is remembered for the next showAd call.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    mRewardedAd = null

                    if (loadingAdAlert != null && loadingAdAlert!!.isShowing) {
                        loadingAdAlert!!.dismiss()
                        loadingAdAlert = null

                        this@BuzzFragContainer.displayLoadingAdFailedAlert("")
                    } else {
                        adLoadingFailed = true
                    }
                }

                // The ad is always kept, but it is shown at once only while the wait dialog is
                // still open. After the user cancelled, loadingAdAlert is null, so the ad just
                // waits for the next showAd.
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    this@BuzzFragContainer.mRewardedAd = rewardedAd

                    if (loadingAdAlert != null && loadingAdAlert!!.isShowing) {
                        loadingAdAlert!!.dismiss()
                        loadingAdAlert = null

                        // display the rewarded ad
                        this@BuzzFragContainer.showAd()
                    }
                }
            }
        )
    }

    /**
     * An empty message is replaced by the localized load-failed text. OK starts another load; no
     * wait dialog is opened here, so a successful load only stores the ad for the next showAd
     * call.
     */
    private fun displayLoadingAdFailedAlert(errorMessage: String) {
        var message = errorMessage
        if (message.isEmpty()) {
            message = Utilities.getLocalizedString(
                context, R.string
                    .ad_load_failed_desc
            )
        }

        val loadAdFailedAlert =
            MaterialAlertDialogBuilder(context!!, R.style.BcpiDialog)
                .setTitle(
                    Utilities.getLocalizedString(
                        context, R.string
                            .error
                    )
                )
                .setMessage(message)
                .setPositiveButton(
                    Utilities.getLocalizedString(
                        context, R.string
                            .ok
                    )
                ) { _, _ -> loadRewardedAd() }
                .create()

        // Touching outside does not close the alert. Any exception from show, such as the host
        // window being gone, is ignored.
        loadAdFailedAlert.setCanceledOnTouchOutside(false)
        try {
            loadAdFailedAlert.show()
        } catch (e: Exception) {
            /* do nothing */
        }
    }

    /**
     * Chooses one of three outcomes: the error alert after a remembered load failure, the ad when
     * one is loaded, or the wait dialog. adLoadingFailed is cleared at the end in every case, so
     * each failure produces one alert.
     */
    private fun showAd() {
        if (adLoadingFailed) {
            displayLoadingAdFailedAlert("")
        } else {
            if (mRewardedAd != null) {
                // Cleared before showing so that only a reward earned during this showing counts.
                adWatchSuccess = false

                // The callback is attached before show so every full-screen event of this ad
                // reaches it.
                mRewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Called when fullscreen content has been dismissed.
                        mRewardedAd = null
                        // store the ad timestamp if successfully watched
                        if (adWatchSuccess) {
                            // A rewarded viewing stores the ad timestamp and lets BuzzFrag refresh
                            // itself. Closing the ad without a reward starts loading another one.
                            auth.storeAdTimeStamp(
                                "biggercityBuzzAdTimeStamp"
                            )

                            val fragment = (this@BuzzFragContainer).childFragmentManager
                                .findFragmentById(R.id.buzzFragHook)

                            if (fragment is BuzzFrag) { // refresh this screen
                                fragment.adWatchSuccess()
                            }
                        } else {
                            loadRewardedAd()
                        }
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // Called when fullscreen content failed to show.
                        mRewardedAd = null
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Cleared as soon as the ad appears, so the same ad cannot be shown twice.
                        mRewardedAd = null
                    }
                }

                // The ad needs an Activity to show; ctx comes from onAttach, and any other kind of
                // context gets the error alert instead.
                if (context is MainActivity) {
                    mRewardedAd?.show(context as MainActivity) { this@BuzzFragContainer.adWatchSuccess = true }
                } else {
                    displayLoadingAdFailedAlert("")
                }
            } else {
                displayLoadingAdDialog()
            }
        }

        adLoadingFailed = false
    }

    /**
     * Returns at once if a wait dialog already exists, so repeated calls open only one.
     */
    private fun displayLoadingAdDialog() {
        if (loadingAdAlert != null) {
            return  // only want one alert at a time
        }

        val builder: MaterialAlertDialogBuilder =
            MaterialAlertDialogBuilder(context!!, R.style.BcpiDialog)

        val parentLayout = RelativeLayout(context)
        val progressSpinner = ProgressBar(context)
        val pb_lp = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Centers the spinner inside the dialog's custom view.
        pb_lp.addRule(RelativeLayout.CENTER_IN_PARENT)
        progressSpinner.layoutParams = pb_lp
        parentLayout.addView(progressSpinner)

        builder.setView(parentLayout)
            .setTitle(
                Utilities.getLocalizedString(
                    context,
                    R.string.loading_video
                )
            )
            .setNegativeButton(
                Utilities.getLocalizedString(
                    context,
                    R.string.cancel
                )
            ) { dialog, _ ->
                adCancelled = true
                dialog.dismiss()
                // Clearing the field tells later load callbacks that the user is no longer
                // waiting, so they neither show the ad nor an error alert.
                loadingAdAlert = null
            }

        // Touching outside does not close the dialog; only the cancel button does.
        loadingAdAlert = builder.create()
        loadingAdAlert?.setCanceledOnTouchOutside(false)

        if (loadingAdAlert != null) {
            loadingAdAlert?.show()
        }
    }

    override fun getIReactionListener(): ReactionView.IReactionListener {
        return this
    }

    override fun fabIsShown(): Boolean {
        val fragment = childFragmentManager
            .findFragmentById(R.id.buzzFragHook)

        var isShown = false
        if (fragment is BuzzFrag) {
            isShown = fragment.fabIsShown()
        }

        return isShown
    }

    override fun updateFab(visible: Boolean) {
        val fragment = childFragmentManager
            .findFragmentById(R.id.buzzFragHook)

        if (fragment is BuzzFrag) {
            fragment.updateFab(visible)
        }
    }

    /**
     * Resets the event filter before the screen opens, so each guest list starts from the
     * defaults. The name and id are stored for the guests grid to read back. The screen is added
     * on top with a back stack entry, so back returns to the screen below, and fade animations
     * cover both the push and the pop.
     */
    override fun displayEventGuests(eventName: String, eventId: Int) {
        setEventFilterDefaults()

        this.eventName = eventName
        this.eventId = eventId
        val guestsFragment = EventsGuestsGridFrag()
        val transaction = childFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.fade_in,
            R.anim.fade_out,
            R.anim.fade_in,
            R.anim.fade_out
        )
        transaction.add(R.id.buzzFragHook, guestsFragment)
            .addToBackStack(FRAG_TAG_EVENT_GUESTS).commit()
    }

    /**
     * Stores the event name so updateToolbar titles the website screen, then adds the screen on
     * top with a back stack entry and the same fade animations as the guests screen.
     */
    override fun displayEventWebsite(eventName: String, eventUrl: String, safeUrl: Boolean) {
        this.eventName = eventName
        val eventsWebsiteFragment = EventsWebsiteFragment()
        eventsWebsiteFragment.eventName = eventName
        eventsWebsiteFragment.url = eventUrl
        val transaction = childFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.fade_in,
            R.anim.fade_out,
            R.anim.fade_in,
            R.anim.fade_out
        )

        transaction
            .add(R.id.buzzFragHook, eventsWebsiteFragment).addToBackStack(FRAG_TAG_EVENT_WEBSITE).commit()
    }

    /**
     * Starts from a new filter with its lists built, then turns off the pictures-only option for
     * guest lists.
     */
    private fun setEventFilterDefaults() {
        eventCitizensFilter = CitizensFilter()
        eventCitizensFilter.createFilterLists(context)
        eventCitizensFilter.onlyShowWithPics = false
    }

    /**
     * Passes an updated reaction to whichever supported fragment is on top; a null model is
     * ignored.
     */
    fun onCloseMedia(updatedMediaReactionModel: MediaReactionModel?) {
        if (updatedMediaReactionModel != null) {
            val fragment = childFragmentManager
                .findFragmentById(R.id.buzzFragHook)

            if (fragment is BuzzFrag) {
                fragment.updateReaction(updatedMediaReactionModel)
            } else if (fragment is NewsfeedFrag) {
                fragment.updateReaction(updatedMediaReactionModel)
            } else if (fragment is NewHotFrag) {
                fragment.updateReaction(updatedMediaReactionModel)
            }
        }
    }

    /**
     * A reselected tab scrolls BuzzFrag's current list to the top; nothing happens while an event
     * screen is shown.
     */
    fun scrollToTop() {
        val fragment = childFragmentManager
            .findFragmentById(R.id.buzzFragHook)

        if (fragment is BuzzFrag) {
            fragment.tabReselected()
        }
    }

    /**
     * Logs the profile view and remembers the member id for sendFlirt. The dialog then gets the
     * member's name, photo and online status.
     */
    override fun showFlirtsDialog(citizen: CitizensThumbsModel) {
        updateViewLog(citizen.memberId)

        // get the id of the user we are selecting
        flirtMemberId = citizen.memberId
        val dialog = SendFlirtFragment()
        dialog.setSelection(
            0,
            citizen.username, citizen.indexPhoto, citizen.onlineStatusId, false, ""
        )
        dialog.show(childFragmentManager, FRAG_TAG_FLIRTS_DIALOG)
    }

    /**
     * Sends the chosen emotion to the member remembered in flirtMemberId; the snackbar confirms
     * success only while the view still exists.
     */
    override fun sendFlirt(flirtEmotion: String, selectedFlirtPosition: Int) {
        // send rest call to send flirt
        val params = JSONObject()
        params.put("toMemberId", flirtMemberId)
        params.put("emotion", flirtEmotion)
        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(
            context, VolleyRestClient.RequestMethod.POST,
            "flirts", params, false, true, object : VolleyResponseHandler() {
                override fun onResponse(
                    status: Int,
                    jsonStatus: JSONObject,
                    jsonData: JSONArray,
                    errorResponse: JSONObject?
                ) {
                    super.onResponse(status, jsonStatus, jsonData, errorResponse)

                    if (_binding == null) {
                        return  // the fragment has been destroyed
                    }

                    if (status == 1) {
                        Snackbar.make(
                            binding.getRoot(),
                            Utilities.getLocalizedString(
                                context,
                                R.string.flirts_sent
                            ),
                            Snackbar.LENGTH_SHORT
                        ).show()
                    }
                }
            })
    }

    /**
     * Logs the view, then adds the favorite with POST (carrying purgeOldest) or removes it with
     * DELETE. On status 1 the cached stats and the guests grid are updated at selectedPosition. A
     * limit-reached status on add opens the limit alert with a handler that holds the original
     * arguments.
     */
    override fun updateFavorite(
        vFaved: Boolean, memberId: Int, username: String,
        selectedPosition: Int, purgeOldest: Boolean
    ) {
        updateViewLog(memberId)

        val restUrl = "users/favorites/$memberId"
        VolleyCache.enableSkip(-1)
        if (vFaved) {
            val params = JSONObject()
            params.put("purgeOldest", purgeOldest)
            VolleyRestClient.performRestCall(
                context, VolleyRestClient.RequestMethod.POST, restUrl, params,
                false, true, object : VolleyResponseHandler() {
                    override fun onResponse(
                        status: Int,
                        jsonStatus: JSONObject,
                        jsonData: JSONArray,
                        errorResponse: JSONObject?
                    ) {
                        super.onResponse(status, jsonStatus, jsonData, errorResponse)

                        if (status == 1) {
                            citizensStatsArray.getOrNull(selectedPosition)?.vFaved = vFaved

                            val fragment = (this@BuzzFragContainer).childFragmentManager
                                .findFragmentById(R.id.buzzFragHook)

                            if (fragment is EventsGuestsGridFrag) {
                                fragment.updateVFaved(vFaved, selectedPosition)
                            }
                        } else if (status == Globals.MAX_LIMIT_REACHED.FKB) {
                            // see what product we need to upgrade
                            var type: Int
                            // Missing fields fall back to the favorites limit type and to counts
                            // of 0, so the alert can still be shown.
                            try {
                                type = jsonStatus.getInt("type")
                            } catch (e: JSONException) {
                                type = Globals.LIMIT_REACHED_TYPE.FAVS
                            }

                            var count: Int
                            try {
                                count = jsonStatus.getInt("count")
                            } catch (e: JSONException) {
                                count = 0
                            }

                            var limit: Int
                            try {
                                limit = jsonStatus.getInt("limit")
                            } catch (e: JSONException) {
                                limit = 0
                            }

                            var upgrade: Int
                            try {
                                upgrade = jsonStatus.getInt("upgrade")
                            } catch (e: JSONException) {
                                upgrade = 0
                            }

                            Utilities.displayLimitReachedAlert(
                                this@BuzzFragContainer.context, type, 1,
                                count, limit, upgrade, username, FavoriteLimitHandler(this@BuzzFragContainer, vFaved, memberId, username, selectedPosition)
                            )
                        }
                    }
                })
        } else { // remove favorite
            VolleyRestClient.performRestCall(
                context, VolleyRestClient.RequestMethod.DELETE, restUrl,
                null, false, true, object : VolleyResponseHandler() {
                    override fun onResponse(
                        status: Int,
                        jsonStatus: JSONObject,
                        jsonData: JSONArray,
                        errorResponse: JSONObject?
                    ) {
                        super.onResponse(status, jsonStatus, jsonData, errorResponse)

                        if (status == 1) {
                            citizensStatsArray.getOrNull(selectedPosition)?.vFaved = vFaved

                            val fragment = (this@BuzzFragContainer).childFragmentManager
                                .findFragmentById(R.id.buzzFragHook)

                            if (fragment is EventsGuestsGridFrag) {
                                fragment.updateVFaved(vFaved, selectedPosition)
                            }
                        }
                    }
                })
        }
    }

    /**
     * Same flow as updateFavorite for keys: POST with purgeOldest to add, DELETE to remove, and
     * the limit alert on a limit-reached status.
     */
    override fun updateKey(
        vKey: Boolean, memberId: Int, username: String,
        selectedPosition: Int, purgeOldest: Boolean
    ) {
        updateViewLog(memberId)

        val restUrl = "users/keys/$memberId"
        VolleyCache.enableSkip(-1)
        if (vKey) {
            val params = JSONObject()
            params.put("purgeOldest", purgeOldest)
            VolleyRestClient.performRestCall(
                context,
                VolleyRestClient.RequestMethod.POST, restUrl, params, false, true,
                object : VolleyResponseHandler() {
                    override fun onResponse(
                        status: Int,
                        jsonStatus: JSONObject,
                        jsonData: JSONArray,
                        errorResponse: JSONObject?
                    ) {
                        super.onResponse(status, jsonStatus, jsonData, errorResponse)

                        if (status == 1) {
                            citizensStatsArray.getOrNull(selectedPosition)?.vKey = vKey

                            val fragment = (this@BuzzFragContainer).childFragmentManager
                                .findFragmentById(R.id.buzzFragHook)

                            if (fragment is EventsGuestsGridFrag) {
                                fragment.updateVKey(vKey, selectedPosition)
                            }
                        } else if (status == Globals.MAX_LIMIT_REACHED.FKB) {
                            // see what product we need to upgrade
                            var type: Int
                            // Missing fields fall back to the keys limit type and to counts of 0.
                            try {
                                type = jsonStatus.getInt("type")
                            } catch (e: JSONException) {
                                type = Globals.LIMIT_REACHED_TYPE.KEYS
                            }

                            var count: Int
                            try {
                                count = jsonStatus.getInt("count")
                            } catch (e: JSONException) {
                                count = 0
                            }

                            var limit: Int
                            try {
                                limit = jsonStatus.getInt("limit")
                            } catch (e: JSONException) {
                                limit = 0
                            }

                            var upgrade: Int
                            try {
                                upgrade = jsonStatus.getInt("upgrade")
                            } catch (e: JSONException) {
                                upgrade = 0
                            }

                            Utilities.displayLimitReachedAlert(
                                this@BuzzFragContainer.context, type, 1,
                                count, limit, upgrade, username, KeyLimitHandler(this@BuzzFragContainer, vKey, memberId, username, selectedPosition)
                            )
                        }
                    }
                })
        } else { // remove key
            VolleyRestClient.performRestCall(
                context, VolleyRestClient.RequestMethod.DELETE, restUrl,
                null, false, true, object : VolleyResponseHandler() {
                    override fun onResponse(
                        status: Int,
                        jsonStatus: JSONObject,
                        jsonData: JSONArray,
                        errorResponse: JSONObject?
                    ) {
                        super.onResponse(status, jsonStatus, jsonData, errorResponse)

                        // The removal updates only the guests grid; citizensStatsArray is left
                        // unchanged here.
                        if (status == 1) {
                            val fragment = (this@BuzzFragContainer).childFragmentManager
                                .findFragmentById(R.id.buzzFragHook)

                            if (fragment is EventsGuestsGridFrag) {
                                fragment.updateVKey(vKey, selectedPosition)
                            }
                        }
                    }
                })
        }
    }

    /**
     * Returns null when no location is held or when it has been marked used. For example, after
     * markLastLocationUsed(true) this returns null until markLastLocationUsed(false) or a new
     * instance.
     */
    override fun getCitizenLocation(): Location? {
        return if (lastKnownLocation == null || usedLastLocation) {
            null
        } else lastKnownLocation
    }

    override fun getEventId(): Int {
        return eventId
    }

    override fun getEventImage(): String {
        return eventPhoto
    }

    override fun getEventName(): String {
        return eventName
    }

    /**
     * True when either provider was enabled at the last check, or before any check has run.
     */
    override fun getIsGPSEnabled(): Boolean {
        return gpsEnabled || networkEnabled
    }

    override fun getLocationTimeout(): Boolean {
        return locationTimedOut
    }

    override fun isBuzz(): Boolean {
        return true
    }

    override fun isDualPane(): Boolean {
        return false
    }

    override fun markLastLocationUsed(locationUsed: Boolean) {
        usedLastLocation = locationUsed
    }

    override fun resetLocationTimeout() {
        locationTimedOut = false
    }

    override fun setCitizensStats(listAction: Int, citizensStatsArray: ArrayList<ProfileStatsModel>) {
        /* do nothing */
    }

    override fun updateEventStatus(eventId: Int, statusId: Int) {
        /* do nothing */
    }

    override fun useStaticBanner(): Boolean {
        return useStaticBanner
    }

    /**
     * Tags for the child fragment manager. FRAG_TAG_GUEST_FILTER holds the same string as
     * FRAG_TAG_CITIZENS_FILTER.
     */
    companion object {
        private const val LOG_TAG = "BuzzFragContainer"

        private const val FRAG_TAG_BUZZ = "BuzzFrag"
        private const val FRAG_TAG_CITIZENS_FILTER = "CitizensFilterDialogFragment"
        private const val FRAG_TAG_GUEST_FILTER = "CitizensFilterDialogFragment" // same
        private const val FRAG_TAG_UPGRADE_DIALOG = "UpgradeDialog"
        private const val FRAG_TAG_EVENT_DETAILS = "EventDetailsFrag"
        private const val FRAG_TAG_EVENT_GUESTS = "EventsGuestsFrag"
        private const val FRAG_TAG_EVENT_WEBSITE = "EventsWebsiteFrag"
        private const val FRAG_TAG_FLIRTS_DIALOG = "FlirtsDialogFragment"
    }
}
