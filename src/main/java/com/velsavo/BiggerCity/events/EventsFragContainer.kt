/*
 * Hosts the events section and keeps a single child area, eventsFragHook, that starts with an
 * EventsFragment and can also show guests, an event website or a location picker. Toolbar title
 * and options menu are chosen from whichever child is current there, and they refresh on resume
 * and on every back-stack change. Children and dialogs call back through the implemented listener
 * interfaces; most callbacks either forward to the current child when its type matches or hand off
 * to the host activity through iEventsFragContainer. The fragment owns the applied events filter,
 * the guest filter and the guest stats list that grid positions index into. onAttach must run
 * first, because it sets ctx, auth and the host callback that nearly every method relies on.
 */
package com.velsavo.BiggerCity.events

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle

import com.google.android.material.snackbar.Snackbar
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.citizens.CitizensFilterDialogFragment
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.databinding.FragmentEventsContainerBinding
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.dialogs.EventsFilter
import com.velsavo.BiggerCity.flirts.IFlirtsListener
import com.velsavo.BiggerCity.flirts.SendFlirtFragment
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.search.ISelectLocationFragment
import com.velsavo.BiggerCity.search.LocationModel
import com.velsavo.BiggerCity.search.SelectLocationFragment
import com.velsavo.BiggerCity.sqlite.BcDatabaseHelper
import com.velsavo.BiggerCity.sqlite.ViewLogModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.LimitReachedResponseHandler
import com.velsavo.BiggerCity.utils.Utilities
import com.velsavo.BiggerCity.volley.VolleyCache
import com.velsavo.BiggerCity.volley.VolleyResponseHandler
import com.velsavo.BiggerCity.volley.VolleyRestClient

import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Most callbacks look up the child in eventsFragHook and act only when it is the expected type, so
 * a callback that arrives while another child is shown does nothing to the view.
 */
class EventsFragContainer : BaseFragment(), IEventsFragment, IFlirtsListener, EventFilterDialogFragment.IEventFilterListener, EventsGuestsGridFrag.IEventGuestsFragListener, CitizensFilterDialogFragment.ICitizensFilterListener, ISelectLocationFragment, MenuProvider {
    /**
     * Non-null only between onCreateView and onDestroyView; the async network handlers check it
     * before touching views.
     */
    private var _binding: FragmentEventsContainerBinding? = null

    /**
     * Throws NullPointerException outside the view's lifetime, so only code that runs while the
     * view exists may read it.
     */
    private val binding get() = _binding!!

    /**
     * Set in onAttach; its memberId and log flag gate updateViewLog.
     */
    lateinit var auth: Authentication
    /**
     * Captured in onAttach and returned by the getContext override, so it stays non-null after
     * attach. Any use before onAttach throws UninitializedPropertyAccessException.
     */
    private lateinit var ctx: Context
    /**
     * Host activity callback for title, sounds, navigation and profile display; assigned from the
     * attaching context.
     */
    @JvmField var iEventsFragContainer: IEventsFragContainer? = null
    /**
     * Applied guest filter. The filter dialog gets a copy, and updateFilter later swaps in the
     * dialog's result by reference.
     */
    @JvmField var citizensFilter = CitizensFilter()
    /**
     * Last event filter dialog shown; updateFilterLocation writes a picked location into this
     * dialog's own filter.
     */
    private var eventFilterDialog: EventFilterDialogFragment? = null
    /**
     * Applied events filter, rebuilt in onCreate. setEventsFilter copies values into this same
     * instance rather than replacing it.
     */
    @JvmField var eventsFilter = EventsFilter()
    private var filterDialog: CitizensFilterDialogFragment? = null
    private var newMaxAgeFilter = 0
    private var newMaxHeightFilter = 0
    private var newMaxWeightFilter = 0
    private var newMinAgeFilter = 0
    private var newMinHeightFilter = 0
    private var newMinWeightFilter = 0
    /**
     * Guest stats whose indexes match grid positions; sendEnote, updateFavorite and updateKey
     * index it with those positions.
     */
    var citizensStatsArray = ArrayList<ProfileStatsModel>()
    /**
     * Returned through getEventId for children to read.
     */
    @JvmField var eventId = 0
    /**
     * Used as the toolbar title while the guests grid or website child is shown, but only when
     * non-empty.
     */
    var eventName = ""
    /**
     * Written by showFlirtsDialog and read by sendFlirt, so a flirt is sent to the member whose
     * dialog was opened last; it stays 0 until a dialog is opened.
     */
    private var flirtMemberId = 0


    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        auth = Authentication(context)

        try {
            // A host that does not implement IEventsFragContainer fails at attach time with a
            // clearer message instead of later at a call site.
            iEventsFragContainer = context as IEventsFragContainer
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement EventsFragContainer!")
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentEventsContainerBinding.inflate(inflater, container, false)
        val view = binding.root
        // When eventsFragHook holds no child yet, a fresh EventsFragment is placed there and added
        // to the back stack under FRAG_TAG_EVENTS.
        if (childFragmentManager.findFragmentById(R.id.eventsFragHook) == null) {
            // Child fragments are restored after recreation, so this only runs when the hook is
            // empty and does not stack a second list. The root is also put on the back stack under
            // FRAG_TAG_EVENTS.
            val ft: FragmentTransaction = childFragmentManager.beginTransaction()
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            ft.replace(R.id.eventsFragHook, EventsFragment()).addToBackStack(FRAG_TAG_EVENTS).commit()
        }

        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner at RESUMED, so the menu provider is active only while the
        // view is resumed and is removed automatically when the view goes below that state.
        activity?.addMenuProvider(this@EventsFragContainer,
                                  viewLifecycleOwner,
                                  Lifecycle.State.RESUMED)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held; late responses see null
        // and return early.
        _binding = null
    }


    override fun onResume() {
        super.onResume()
        // Re-syncs the title and menu with the current child whenever the fragment returns to the
        // foreground.
        updateToolbar()
    }


    /**
     * Clears first so only items for the current child remain. The guests grid gets the citizens
     * menu, the website child gets the web menu, and EventsFragment gets the events menu only
     * while its list is showing; any other child leaves the menu empty.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menu.clear()
        val fragment = childFragmentManager.findFragmentById(R.id.eventsFragHook)
        if (fragment is EventsGuestsGridFrag) {
            menuInflater.inflate(R.menu.menu_citizens, menu)
            // The citizens menu is reused here without its delete action, which has no use on an
            // event guest list.
            val deleteItem = menu.findItem(R.id.menuDelete)
            if(deleteItem != null)
                deleteItem.isVisible = false
        }
        else if (fragment is EventsWebsiteFragment) {
            menuInflater.inflate(R.menu.menu_web_view, menu)
        }
        else if (fragment is EventsFragment) {
            if (fragment.listFragPresent()) {
                menuInflater.inflate(R.menu.menu_events, menu)
            }
        }
    }


    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        val currentFrag = childFragmentManager.findFragmentById(R.id.eventsFragHook)
        // The website child receives every item and the event is always reported as consumed, even
        // when the item is one this method would otherwise handle.
        if(currentFrag is EventsWebsiteFragment) {
            currentFrag.onOptionsItemSelected(menuItem)
            return true
        }

        when (menuItem.itemId) {
            // Opens the publish screen with an empty EventEditModel, meaning a new event; the
            // method still returns false afterward.
            R.id.menuEventPublish -> {
                val mainActivity = activity as? MainActivity
                mainActivity?.displayPublishEvent(eventEditModel = EventEditModel())
            }
            // Handled only while the guests grid is current; otherwise the item falls through to
            // false so other handlers can take it.
            R.id.menuGrid ->
                if(currentFrag != null && currentFrag is EventsGuestsGridFrag) {
                    currentFrag.zoomGridButtonClicked()
                    return true
                }
        }

        return false
    }


    /**
     * The website child adjusts the menu first. Then the first item, whatever it is, is forced
     * enabled, fully opaque (alpha 255) and tinted with the app bar icon color.
     */
    override fun onPrepareMenu(menu: Menu) {
        super.onPrepareMenu(menu)

        val currentFrag = childFragmentManager.findFragmentById(R.id.eventsFragHook)

        if (currentFrag !is EventsGuestsGridFrag) {
            if (currentFrag is EventsWebsiteFragment) {
                currentFrag.onPrepareOptionsMenu(menu)
            }
        }

        if(menu.size() > 0) {
            val menuItemPlus = menu.getItem(0)
            val plusDrawable = menuItemPlus.icon
            if (plusDrawable != null) {
                plusDrawable.alpha = 255
                menuItemPlus.isEnabled = true
                // context here is the overridden getContext, so it resolves to ctx and is non-null
                // after attach.
                DrawableCompat.setTint(plusDrawable, ContextCompat.getColor(context, R.color.colorAppBarIcons))
            }
        }
    }


    /**
     * The dialog edits a separate EventsFilter filled by copyValues from eventsFilter, so nothing
     * the dialog changes touches eventsFilter by itself. The dialog reference is kept so a
     * location picked later can be written into its filter.
     */
    override fun eventFilterButtonPressed() {
        eventFilterDialog = EventFilterDialogFragment()
        eventFilterDialog?.eventsFilter = EventsFilter()
        eventFilterDialog?.eventsFilter?.copyValues(eventsFilter)
        eventFilterDialog?.show(childFragmentManager, FRAG_TAG_EVENTS_FILTER)
    }


    /**
     * Same pattern for guests: the dialog works on a copy of citizensFilter, and the applied
     * filter changes only when updateFilter is called.
     */
    override fun filterButtonPressed() {
        filterDialog = CitizensFilterDialogFragment()
        filterDialog?.citizensFilter = CitizensFilter()
        filterDialog?.citizensFilter?.copyValues(citizensFilter)
        filterDialog?.fragName = "none"
        filterDialog?.show(childFragmentManager, FRAG_TAG_GUEST_FILTER)
    }


    /**
     * While the events list shows, the host handles back; while EventsFragment shows something
     * else, that child handles it. Closing the location picker reopens the event filter dialog,
     * rebuilt from a copy of eventsFilter. Any other child is popped asynchronously.
     */
    fun onBackPressed() {
        val currentFrag = childFragmentManager.findFragmentById(R.id.eventsFragHook)
        if (currentFrag is EventsFragment) {
            if (currentFrag.listFragPresent())
                iEventsFragContainer?.handleBackPressed()
            else
                currentFrag.onBackPressed()
        }
        else if(currentFrag is SelectLocationFragment) {
            childFragmentManager.popBackStack()
            eventFilterButtonPressed()
        }
        else
            childFragmentManager.popBackStack()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after onAttach, so ctx is already set for createFilterLists.
        setEventFilterDefaults()
        updateTitle(Utilities.getLocalizedString(context,
                                                 R.string.events))
        // Each push or pop in the child stack, including dialogs' own transactions if they use it,
        // triggers updateToolbar.
        childFragmentManager.addOnBackStackChangedListener { onBackStackChanged() }
    }


    /**
     * A null title falls back to the localized events string.
     */
    override fun updateTitle(title: String?) {
        iEventsFragContainer?.setTitle( title ?: Utilities.getLocalizedString(context,
                                                                              R.string.events) )
    }


    /**
     * Has a side effect: when the picker is current it runs back handling (pop and reopen the
     * filter dialog) and returns true, so callers can treat back as consumed.
     */
    fun isSelectLocationVisible(): Boolean {
        return if(childFragmentManager.findFragmentById(R.id.eventsFragHook) is SelectLocationFragment) {
            onBackPressed()
            true
        } else
            false
    }


    /**
     * Title rules. List showing gives the default title. EventsFragment showing a single event
     * uses that event's name. Guests grid or website uses eventName when it is set. Everything
     * else gets the default. invalidateOptionsMenu then rebuilds the menu through onCreateMenu for
     * the same child.
     */
    private fun updateToolbar() {
        val currentFrag = childFragmentManager.findFragmentById(R.id.eventsFragHook)
        if (currentFrag is EventsFragment) {
            if (currentFrag.listFragPresent())
                updateTitle(null)
            else {
                updateTitle(currentFrag.getEventName())
            }
        }
        else if ((currentFrag is EventsGuestsGridFrag || currentFrag is EventsWebsiteFragment) && eventName.isNotEmpty()) {
            updateTitle(eventName)
        }
        else
            updateTitle(null)

        activity?.invalidateOptionsMenu()
    }


    /**
     * Called whenever the contents of the back stack change.
     */
    fun onBackStackChanged() {
        updateToolbar()
    }


    /**
     * Replaces Fragment.getContext so callers get a non-null Context; it keeps returning the
     * attach-time context even after detach.
     */
    override fun getContext(): Context {
        return ctx
    }


    override fun sendEnote(selectedIndex: Int) {
        // An index at or past the end returns without logging or sending; for example, with 3
        // stats, index 3 is ignored.
        if (citizensStatsArray.size <= selectedIndex)
            return
        val currentStats = citizensStatsArray[selectedIndex]
        updateViewLog(currentStats.memberId)
        // The host gets the whole list plus the index so it can page through guests, tagged with
        // FRAG_TAG_EVENTS.
        iEventsFragContainer?.sendEnote(citizensStatsArray, selectedIndex, true, FRAG_TAG_EVENTS)
    }


    override fun showFlirtsDialog(citizen: CitizensThumbsModel) {
        updateViewLog(citizen.memberId)
        // Remembered for sendFlirt, which the dialog triggers later through IFlirtsListener.
        flirtMemberId = citizen.memberId

        val flirtsDialog = SendFlirtFragment()
        flirtsDialog.setSelection(0,
                                  citizen.username,
                                  citizen.indexPhoto,
                                  citizen.onlineStatusId,
                                  false,
                                  "")
        flirtsDialog.show(childFragmentManager, FRAG_TAG_FLIRTS_DIALOG)
    }


    override fun sendFlirt(flirtEmotion: String, selectedFlirtPosition: Int) {
        // The request body carries only the target member and the chosen emotion;
        // selectedFlirtPosition is not sent.
        val payload = JSONObject()
        payload.put("toMemberId", flirtMemberId)
        payload.put("emotion", flirtEmotion)

        VolleyCache.enableSkip(-1)
        VolleyRestClient.performRestCall(context,
                VolleyRestClient.RequestMethod.POST,
                "flirts",
                payload,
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
                        // The response can arrive after the view is destroyed; returning here
                        // avoids touching a null binding.
                        if(_binding == null)
                            return
                        // Only status 1 shows the confirmation; any other status is silently
                        // ignored.
                        if (status == 1) {
                            Snackbar.make(binding.root,
                                          Utilities.getLocalizedString(context, R.string.flirts_sent),
                                          Snackbar.LENGTH_SHORT).show()
                        }
                    }
                }
        )
    }


    override fun playRefresh() {
        iEventsFragContainer?.playRefreshSound()
    }


    /**
     * vFaved true adds a favorite with POST and false removes it with DELETE, both on
     * users/favorites/{memberId}. The view is logged first either way, and on success the stats
     * list and the guests grid are updated at selectedPosition.
     */
    override fun updateFavorite(
        vFaved: Boolean,
        memberId: Int,
        username: String,
        selectedPosition: Int,
        purgeOldest: Boolean
    ) {
        updateViewLog(memberId)
        val path = "users/favorites/$memberId"

        VolleyCache.enableSkip(-1)
        if (vFaved) {
            val payload = JSONObject()
            payload.put("purgeOldest", purgeOldest)

            VolleyRestClient.performRestCall(context,
                    VolleyRestClient.RequestMethod.POST,
                    path,
                    payload,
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
                                // The callback can outlive the fragment, and childFragmentManager
                                // throws once the fragment is no longer attached.
                                if (!isAdded)
                                    return
                                // The list may have been replaced or shortened by setCitizensStats
                                // or onCloseProfile while the request was running, so the position
                                // is range-checked.
                                if (selectedPosition in citizensStatsArray.indices)
                                    citizensStatsArray[selectedPosition].vFaved = vFaved
                                val fragment = childFragmentManager.findFragmentById(R.id.eventsFragHook)
                                if (fragment is EventsGuestsGridFrag) {
                                    fragment.updateVFaved(vFaved, selectedPosition)
                                }
                            }
                            else {
                                // On the limit-reached status, each field that is missing or not
                                // an int falls back to a default. For example, a body without
                                // "count" shows count 0, and a missing "type" is treated as the
                                // favorites limit.
                                if(status == Globals.MAX_LIMIT_REACHED.FKB) {
                                    val type = try { jsonObject.getInt("type") }catch(_:JSONException) {Globals.LIMIT_REACHED_TYPE.FAVS}
                                    val count = try { jsonObject.getInt("count") }catch(_:JSONException) {0}
                                    val limit = try { jsonObject.getInt("limit") }catch(_:JSONException) {0}
                                    val upgrade = try { jsonObject.getInt("upgrade") }catch(_:JSONException) {0}
                                    Utilities.displayLimitReachedAlert(context, type, 1, count, limit, upgrade, username, object : LimitReachedResponseHandler() {
                                        // Retry repeats the same add with purgeOldest true, asking
                                        // the server to drop the oldest favorite to make room.
                                        override fun retryCallback() {
                                            updateFavorite(vFaved, memberId, username, selectedPosition, true)
                                        }
                                        override fun upgradeCallback() {
                                            showUpgradeDialog()
                                        }
                                        override fun manageCallback() {
                                            // Manage hands off to the host's favorites screen.
                                            iEventsFragContainer?.displayFavs()
                                        }
                                    })
                                }
                            }
                        }
                    }
            )

        }
        else {
            VolleyRestClient.performRestCall(context,
                    VolleyRestClient.RequestMethod.DELETE,
                    path,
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
                            // Removal success updates the list entry and the grid the same way as
                            // the add path, at the same selectedPosition.
                            if (status == 1) {
                                citizensStatsArray[selectedPosition].vFaved = vFaved
                                val fragment = childFragmentManager.findFragmentById(R.id.eventsFragHook)
                                if(fragment is EventsGuestsGridFrag)
                                    fragment.updateVFaved(vFaved, selectedPosition)
                            }
                        }
                    }
            )
        }
    }


    /**
     * Mirrors updateFavorite for keys: users/keys/{memberId}, with POST to grant and DELETE to
     * revoke. On the limit path the default type is KEYS and manage opens the host's keys screen.
     */
    override fun updateKey(
        vKey: Boolean,
        memberId: Int,
        username: String,
        selectedPosition: Int,
        purgeOldest: Boolean
    ) {
        updateViewLog(memberId)
        val path = "users/keys/$memberId"

        VolleyCache.enableSkip(-1)
        if (vKey) {
            val payload = JSONObject()
            payload.put("purgeOldest", purgeOldest)

            VolleyRestClient.performRestCall(context,
                    VolleyRestClient.RequestMethod.POST,
                    path,
                    payload,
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
                                // The stats list and grid are updated only after the server
                                // confirms with status 1.
                                citizensStatsArray[selectedPosition].vKey = vKey
                                val fragment = childFragmentManager.findFragmentById(R.id.eventsFragHook)
                                if (fragment is EventsGuestsGridFrag) {
                                    fragment.updateVKey(vKey, selectedPosition)
                                }
                            }
                            else {
                                if(status == Globals.MAX_LIMIT_REACHED.FKB) {
                                    val type = try { jsonObject.getInt("type") }catch(_:JSONException) {Globals.LIMIT_REACHED_TYPE.KEYS}
                                    val count = try { jsonObject.getInt("count") }catch(_:JSONException) {0}
                                    val limit = try { jsonObject.getInt("limit") }catch(_:JSONException) {0}
                                    val upgrade = try { jsonObject.getInt("upgrade") }catch(_:JSONException) {0}
                                    Utilities.displayLimitReachedAlert(context, type, 1, count, limit, upgrade, username, object : LimitReachedResponseHandler() {
                                        override fun retryCallback() {
                                            // Retry resends with purgeOldest true so the server
                                            // can free a slot.
                                            updateKey(vKey, memberId, username, selectedPosition, true)
                                        }
                                        override fun upgradeCallback() {
                                            showUpgradeDialog()
                                        }
                                        override fun manageCallback() {
                                            iEventsFragContainer?.displayKeys()
                                        }
                                    })
                                }
                            }
                        }
                    }
            )

        }
        else {
            VolleyRestClient.performRestCall(context,
                    VolleyRestClient.RequestMethod.DELETE,
                    path,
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
                                // Revocation success clears the flag at selectedPosition in both
                                // the list and the grid.
                                citizensStatsArray[selectedPosition].vKey = vKey
                                val fragment =
                                    childFragmentManager.findFragmentById(R.id.eventsFragHook)
                                if (fragment is EventsGuestsGridFrag) {
                                    fragment.updateVKey(vKey, selectedPosition)
                                }
                            }
                        }
                    }
            )
        }
    }


    override fun getCitizenFilter(): CitizensFilter {
        return citizensFilter
    }


    /**
     * Skips views of one's own profile and does nothing when auth.log is off. The time is stored
     * in whole seconds, so 12345 ms is saved as 12.
     */
    fun updateViewLog(viewedMemberId: Int) {
        if (viewedMemberId != auth.memberId && auth.log) {
            val db = BcDatabaseHelper(context, this)
            db.updateViewLog(
                ViewLogModel(
                    auth.memberId,
                    System.currentTimeMillis() / 1000,
                    viewedMemberId
                )
            )
        }
    }


    override fun updateFilter(citizensFilter: CitizensFilter) {
        // Takes the dialog's filter object itself, not a copy, and reloads the grid only when it
        // is the current child.
        this.citizensFilter = citizensFilter
        val currentFrag = childFragmentManager.findFragmentById(R.id.eventsFragHook)
        if (currentFrag is EventsGuestsGridFrag) {
            currentFrag.populateCitizensList(0)
        }
    }


    /**
     * Writes into the open dialog's filter, not eventsFilter; with no dialog created yet it
     * returns without doing anything.
     */
    private fun updateFilterLocation(location: LocationModel) {
        val filter = eventFilterDialog?.eventsFilter ?: return
        filter.lat = location.lat
        filter.lng = location.lng
        filter.city = location.city
        filter.stateProv = location.stateProv
        filter.countryCode = location.countryCode
        // displayText is copied as given, so the dialog shows the picker's label rather than one
        // rebuilt from the parts.
        filter.displayText = location.displayText
    }


    /**
     * Starts a fresh filter whose lists are built from ctx, which is why it runs only after
     * attach.
     */
    private fun setEventFilterDefaults() {
        eventsFilter = EventsFilter()
        eventsFilter.createFilterLists(context)
    }


    /**
     * listAction 0 starts a new list, and any other value appends. For example, 20 entries plus a
     * page of 10 with listAction 1 gives 30. A new list is created instead of clearing, so a list
     * already handed to the host is left unchanged.
     */
    override fun setCitizensStats(listAction: Int, citizensStatsArray: java.util.ArrayList<ProfileStatsModel>) {
        if(listAction == 0)
            this.citizensStatsArray = ArrayList()
        this.citizensStatsArray.addAll(citizensStatsArray)
    }


    /**
     * The returned list is adopted only when it has more than one entry; a list of 0 or 1 keeps
     * the current one. The grid scrolls only for a non-negative index while it is current.
     */
    fun onCloseProfile(lastProfileIndex: Int, citizensStatsArray: ArrayList<ProfileStatsModel>) {
        if(citizensStatsArray.size > 1)
            this.citizensStatsArray = citizensStatsArray

        val fragment = childFragmentManager.findFragmentById(R.id.eventsFragHook)
        if(lastProfileIndex >= 0 && fragment is EventsGuestsGridFrag)
            fragment.scrollTo(lastProfileIndex)
    }


    override fun onCitizenSelected(
        selectedCitizen: CitizensThumbsModel,
        position: Int
    ) {
        // Non-negative positions pass the full list so the profile screen can page through guests;
        // a negative position sends an empty list instead.
        if (position >= 0) {
            iEventsFragContainer?.onCitizenSelected(citizensStatsArray,
                                                    selectedCitizen,
                                                    position,
                                                    "events",
                                                    true,
                                                    false)
        }
        else {
            iEventsFragContainer?.onCitizenSelected(ArrayList(),
                                                    selectedCitizen,
                                                    position,
                                                    "events",
                                                    true,
                                                    false)
        }
    }


    /**
     * Does nothing when the host activity is not MainActivity.
     */
    fun showUpgradeDialog() {
        val mainActivity = activity as? MainActivity
        mainActivity?.showUpgradeDialog()
    }


    /**
     * Only forwards to the events list child; eventsFilter here is not changed by this call.
     */
    override fun updateEventFilter(eventFilter: EventsFilter) {
        val currentFrag = childFragmentManager.findFragmentById(R.id.eventsFragHook)
        if (currentFrag is EventsFragment)
            currentFrag.updateEventFilter(eventFilter)
    }


    private fun setFilterDefaults() {
        citizensFilter = CitizensFilter()
        citizensFilter.createFilterLists(context)
        newMaxHeightFilter = 0
        newMinHeightFilter = 0
        newMaxWeightFilter = 0
        newMinWeightFilter = 0
        newMaxAgeFilter = 0
        newMinAgeFilter = 0
        citizensFilter.onlyShowWithPics = false
    }


    /**
     * Navigation to guests is left to the host activity.
     */
    override fun displayEventGuests(eventName: String, eventId: Int) {
        iEventsFragContainer?.displayEventGuests(eventName, eventId)
    }


    /**
     * The website is also opened by the host, with safeUrl passed through unchanged.
     */
    override fun displayEventWebsite(eventName: String, eventUrl: String, safeUrl: Boolean) {
        iEventsFragContainer?.displayEventWebsite(eventName, eventUrl, safeUrl)
    }


    /**
     * Builds the location picker seeded from the given filter. Coordinates and place fields are
     * copied only when lat and lng are both non-zero, so a filter at 0.0, 0.0 counts as having no
     * location. The country name comes from Locale, so the code "CA" gives "Canada" in an English
     * locale.
     */
    override fun getLocation(eventFilter: EventsFilter) {
        val locationFrag = SelectLocationFragment()
        locationFrag.zoomLevel = 90
        val locationsModel = LocationModel()
        if(eventFilter.lat != 0.0 && eventFilter.lng != 0.0) {
            locationsModel.lat = eventFilter.lat
            locationsModel.lng = eventFilter.lng
            locationsModel.city = eventFilter.city
            locationsModel.stateProv = eventFilter.stateProv
            locationsModel.countryCode = eventFilter.countryCode
            val countryName = if(eventFilter.countryCode.isNotEmpty()) Locale("", eventFilter.countryCode).displayCountry else ""
            locationsModel.country = countryName
        }
        locationsModel.displayText = if(eventFilter.displayText.isNotEmpty()) eventFilter.displayText else ""
        locationFrag.location = locationsModel
        locationFrag.textHint = Utilities.getLocalizedString(context, R.string.search_location_hint)
        locationFrag.limitToCity = false
        locationFrag.acsTypes = "regions"
        locationFrag.lockedCountry = ""
        locationFrag.infoHint = ""
        locationFrag.searchType = 1
        val ft: FragmentTransaction = childFragmentManager.beginTransaction()
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        // Added on top rather than replacing, so EventsFragment stays underneath; being the most
        // recently added, the picker is what findFragmentById returns and drives the title, menu
        // and back handling.
        ft.add(R.id.eventsFragHook, locationFrag).addToBackStack("selectLocationFragment").commit()
    }


    override fun sendSelectedLocation(location: LocationModel, filterList: java.util.ArrayList<CitizensFilter>) {
        // Pops synchronously, so the picker is gone before the filter dialog reopens. The location
        // goes into the dialog's filter, and only Apply takes it into eventsFilter.
        childFragmentManager.popBackStackImmediate()
        // This creates a new dialog and stores it in eventFilterDialog, so it must come before
        // updateFilterLocation; swapping the order would write the location into the previous
        // dialog's filter.
        eventFilterButtonPressed()
        updateFilterLocation(location)
    }


    /**
     * Always false for this container.
     */
    override fun isBuzz(): Boolean {
        return false
    }


    /**
     * Exposes the last guest filter dialog so others can read or clear it through setFilterDialog.
     */
    fun getFilterDialog(): CitizensFilterDialogFragment? {
        return filterDialog
    }


    fun setFilterDialog(filterDialog: CitizensFilterDialogFragment?) {
        this.filterDialog = filterDialog
    }


    /**
     * Children get a fixed 24 dp bottom margin for their floating button, converted to pixels.
     */
    override fun getFabBottomMargin(): Int {
        return Utilities.dpToPx(24)
    }


    /**
     * Returns the live instance, so callers that change it change the applied filter directly.
     */
    override fun getEventsFilter(): EventsFilter {
        return eventsFilter
    }


    /**
     * Copies into the existing instance, so earlier references to eventsFilter see the new values.
     */
    override fun setEventsFilter(eventsFilter: EventsFilter) {
        this.eventsFilter.copyValues(eventsFilter)
    }


    override fun getEventId(): Int {
        return eventId
    }


    /**
     * Passed on only when the events child is current; otherwise the notice is dropped.
     */
    fun eventUpdated() {
        val fragment = childFragmentManager.findFragmentById(R.id.eventsFragHook)
        if(fragment is EventsFragment)
            fragment.eventUpdated()
    }


    /**
     * Same rule: the status change reaches only a current EventsFragment.
     */
    fun updateEventStatus(eventId: Int, statusId: Int) {
        val fragment = childFragmentManager.findFragmentById(R.id.eventsFragHook)
        if(fragment is EventsFragment)
            fragment.updateEventStatus(eventId, statusId)
    }


    /**
     * FRAG_TAG_EVENTS names the root back-stack entry and is also passed to the host by sendEnote;
     * the dialog tags identify dialogs shown on childFragmentManager.
     */
    companion object {
        private val LOG_TAG = "EventsFragContainer"
        private const val FRAG_TAG_EVENTS = "EventsFrag"
        private const val FRAG_TAG_EVENTS_FILTER = "EventFilterDialogFragment"
        private const val FRAG_TAG_FLIRTS_DIALOG = "FlirtsDialogFragment"
        private const val FRAG_TAG_GUEST_FILTER = "CitizensFilterDialogFragment"
        private const val FRAG_TAG_EVENT_GUESTS = "EventsGuestsFrag"
        private const val FRAG_TAG_EVENT_WEBSITE = "EventsWebsiteFrag"
        private const val FRAG_TAG_EVENT_DETAIL = "EventsDetailFrag"
    }
}
