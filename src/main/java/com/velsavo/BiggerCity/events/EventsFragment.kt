/*
 * Hosts the events screen: a list in the eventsFragHook container and, on tablets (dual pane), a
 * detail pane in events_detail_frag_hook that shows either an EventsDetailFrag or a watermark. In
 * single pane the detail view replaces the list in the same container on the back stack. List
 * updates made while the detail view is on top are parked in refreshEventList, updatedEventId and
 * updatedEventStatusId, and a back stack listener applies them once the list returns. The selected
 * event's id, photo and name are held here, and most other callbacks are passed straight on to the
 * parent fragment.
 */
package com.velsavo.BiggerCity.events

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.FragmentManager

import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.databinding.FragmentEventsBinding
import com.velsavo.BiggerCity.dialogs.EventsFilter
import com.velsavo.BiggerCity.enotes.WatermarkFrag
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment

import java.util.ArrayList

class EventsFragment : BaseFragment(), EventsListFrag.IEventsFragListener, EventsDetailFrag.IEventsDetailFragListener {
    private var _binding: FragmentEventsBinding? = null
    private val binding get() = _binding!!

    lateinit var ctx : Context
    lateinit var auth : Authentication
    private var iEventsFragment: IEventsFragment? = null

    @JvmField var isDualPane: Boolean = false
    var refreshEventList: Boolean = false
    private var selectedEventId = 0
    private var initialLoad: Boolean = false
    var updatedEventId: Int? = null
    var updatedEventStatusId: Int? = null
    var eventPhoto: String = ""
    @JvmField var eventName: String = ""

    companion object {
        private val LOG_TAG = EventsFragment::class.java.simpleName
        private const val FRAG_TAG_EVENT_LIST = "eventListFrag"
        private const val FRAG_TAG_EVENT_DETAIL = "eventDetailFrag"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        auth = Authentication(context)
        try {
            // A missing parent casts to null instead of failing, which leaves iEventsFragment null
            // so every forwarding call below does nothing; a parent of the wrong type throws.
            iEventsFragment = parentFragment as IEventsFragment?
        } catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement IEventsFragment!")
        } catch (e: NullPointerException) {
        }
    }

    /**
     * ctx is lateinit and is set in onAttach, so calling this before attach throws instead of
     * returning null as Fragment's own getContext would.
     */
    override fun getContext(): Context {
        return ctx
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fragment = this

        // Apply list refreshes and status updates that were deferred while the detail view was showing
        this.childFragmentManager.addOnBackStackChangedListener(
                FragmentManager.OnBackStackChangedListener {
                    // A full reload supersedes any parked status change, so both are cleared here;
                    // if the list is not yet in the container, the flag stays set for a later back
                    // stack change.
                    if (fragment.refreshEventList) {
                        val frag = fragment.childFragmentManager.findFragmentById(R.id.eventsFragHook)
                        if (frag != null) {
                            if (frag is EventsListFrag) {
                                fragment.refreshEventList = false
                                fragment.updatedEventId = null
                                fragment.updatedEventStatusId = null
                                frag.populateEventsList(0)
                            }
                        }
                    }

                    if (fragment.updatedEventId != null && fragment.updatedEventStatusId != null) {
                        // updateEventStatus either applies the change directly, when the list is
                        // now showing, or parks it again.
                        fragment.updateEventStatus(fragment.updatedEventId!!, fragment.updatedEventStatusId!!)
                    }

                })
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentEventsBinding.inflate(inflater, container, false)
        val root: View = binding.root

        isDualPane = resources.getBoolean(R.bool.isTablet)

        // Child fragments survive view recreation, so the list is added only when none with this
        // tag exists; it goes on the back stack under its tag so onBackPressed can pop back to it.
        if (this.childFragmentManager.findFragmentByTag(FRAG_TAG_EVENT_LIST) == null) {
            this.childFragmentManager.beginTransaction()
                    .add(R.id.eventsFragHook, EventsListFrag(), FRAG_TAG_EVENT_LIST)
                    .addToBackStack(FRAG_TAG_EVENT_LIST)
                    .commit()
        }

        // Arms displayFirstEvent for a single true result after this view is created.
        if (isDualPane) initialLoad = true

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    fun onBackPressed() {
        // Flag 0 keeps the list entry and pops everything above it. The pop is only queued, so the
        // lookup below still sees the fragment the container held when this was called.
        this.childFragmentManager.popBackStack(FRAG_TAG_EVENT_LIST, 0)
        val detailsFrag = this.childFragmentManager.findFragmentById(R.id.eventsFragHook)
        if (detailsFrag != null && detailsFrag is EventsDetailFrag) { detailsFrag.updateScroll() }
    }

    fun refreshScreen() {
        val eventsFrag = this.childFragmentManager.findFragmentById(R.id.eventsFragHook)
        if (eventsFrag != null && eventsFrag is EventsListFrag) {
            eventsFrag.populateEventsList(0)
        }
    }

    fun listFragPresent(): Boolean {
        return if (isDualPane) true
        else this.childFragmentManager.findFragmentById(R.id.eventsFragHook) is EventsListFrag
    }

    override fun onThreadSelected(event: EventsDetailModel, ivEventPhoto: ImageView?) {
        if (isDualPane) {
            val detailFrag = this.childFragmentManager.findFragmentById(R.id.events_detail_frag_hook)
            // Picking the event already shown in an existing detail pane does nothing, so the pane
            // is not rebuilt. The new EventsDetailFrag gets no arguments; the selection is exposed
            // to it through getEventId, getEventImage and getEventName.
            if (detailFrag == null || event.eventId != selectedEventId) {
                selectedEventId = event.eventId
                eventPhoto = event.photo
                eventName = event.name
                val detailsFrag = EventsDetailFrag()
                val fragmentTransaction = this.childFragmentManager.beginTransaction()
                fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                fragmentTransaction.replace(R.id.events_detail_frag_hook, detailsFrag, FRAG_TAG_EVENT_DETAIL).commit()
            }
        } else {
            // Single pane only records the selection here; the switch to the detail view is done
            // by openEventDetails.
            selectedEventId = event.eventId
            eventPhoto = event.photo
            eventName = event.name
        }
    }

    private fun displayWatermark() {
        this.childFragmentManager.beginTransaction()
                .replace(R.id.events_detail_frag_hook, WatermarkFrag(), FRAG_TAG_EVENT_DETAIL)
                .commit()
        // Runs the queued transactions now, including a detach queued just before by
        // removeDetailsFragment, so the pane holds the watermark when this returns.
        this.childFragmentManager.executePendingTransactions()
    }

    fun updateEventFilter(eventFilter: EventsFilter) {
        val baseEventFilter = eventsFilter
        // Coordinates are compared with the stored lat/lng. A filter that
        // matches on all four is treated as unchanged and causes no reload.
        if (eventFilter.monthFilter == baseEventFilter.monthFilter &&
                eventFilter.categoryFilter == baseEventFilter.categoryFilter &&
                eventFilter.lat == baseEventFilter.lat &&
                eventFilter.lng == baseEventFilter.lng) {
            return
        }
        // The parent gets the new filter first, so eventsFilter already returns it when the list
        // reloads below.
        if (iEventsFragment != null) iEventsFragment!!.setEventsFilter(eventFilter)
        // The old selection is dropped, and in dual pane the detail pane is reset to the
        // watermark.
        selectedEventId = 0
        val frag = this.childFragmentManager.findFragmentById(R.id.eventsFragHook)
        if (frag is EventsListFrag) frag.populateEventsList(0)

        if (isDualPane) {
            removeDetailsFragment()
        }
    }

    override fun playRefresh() {

    }

    private fun removeDetailsFragment() {
        val detailFrag = this.childFragmentManager.findFragmentById(R.id.events_detail_frag_hook)
        // Only an EventsDetailFrag is detached; a watermark already in the pane is simply replaced
        // by displayWatermark.
        if (detailFrag is EventsDetailFrag) {
            val fragmentTransaction = this.childFragmentManager.beginTransaction()
            fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            fragmentTransaction.detach(detailFrag).commit()
        }

        displayWatermark()
    }

    override val eventsFilter: EventsFilter get() {
        // Never null: with no parent, or a parent that returns null, a fresh default EventsFilter
        // is returned, so updateEventFilter then compares against default values.
        return if (iEventsFragment != null) iEventsFragment!!.getEventsFilter() ?: EventsFilter()
        else EventsFilter()
    }

    override fun displayEventGuests(eventName: String, eventId: Int) {
        if (iEventsFragment != null) iEventsFragment!!.displayEventGuests(eventName, eventId)
    }

    override fun displayEventWebsite(eventName: String, eventUrl: String, safeUrl: Boolean) {
        if (iEventsFragment != null) iEventsFragment!!.displayEventWebsite(eventName, eventUrl, safeUrl)
    }

    override fun updateTitle(title: String?) {
        if (iEventsFragment != null) iEventsFragment!!.updateTitle(title)
        if (activity != null) activity!!.invalidateOptionsMenu()
    }

    override fun eventFilterButtonPressed() {
        if (iEventsFragment != null) iEventsFragment!!.eventFilterButtonPressed()
    }

    override fun openEventDetails(event: EventsDetailModel, ivEventPhoto: ImageView, eventDetailFrag: EventsDetailFrag) {
        // Single pane path: the detail fragment replaces the list in the same container, with the
        // photo as a shared element; shared element transitions need reordering allowed. This
        // entry sits above the list's back stack entry, so onBackPressed removes it.
        this.childFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .addSharedElement(ivEventPhoto, ivEventPhoto.transitionName)
            .replace(R.id.eventsFragHook, eventDetailFrag)
            .addToBackStack("eventDetails")
            .commit()
    }

    override fun onCitizenSelected(selectedCitizen: CitizensThumbsModel, position: Int) {
        if (iEventsFragment != null) iEventsFragment!!.onCitizenSelected(selectedCitizen, position)
    }

    override fun sendEnote(selectedIndex: Int) {
        if (iEventsFragment != null) iEventsFragment!!.sendEnote(selectedIndex)
    }

    override fun showFlirtsDialog(citizen: CitizensThumbsModel) {
        if (iEventsFragment != null) iEventsFragment!!.showFlirtsDialog(citizen)
    }

    override fun updateFavorite(vFaved: Boolean, memberId: Int, username: String,
                                selectedPosition: Int, purgeOldest: Boolean) {
        if (iEventsFragment != null) iEventsFragment!!.updateFavorite(vFaved, memberId, username,
                selectedPosition, purgeOldest)
    }

    override fun updateKey(vKey: Boolean, memberId: Int, username: String,
                           selectedPosition: Int, purgeOldest: Boolean) {
        if (iEventsFragment != null) iEventsFragment!!.updateKey(vKey, memberId, username,
                selectedPosition, purgeOldest)
    }

    override fun setCitizensStats(listAction: Int, citizensStatsArray: ArrayList<ProfileStatsModel>) {
        if (iEventsFragment != null) iEventsFragment!!.setCitizensStats(listAction, citizensStatsArray)
    }

    fun eventUpdated() {
        val listFrag = this.childFragmentManager.findFragmentById(R.id.eventsFragHook)
        if (listFrag != null && listFrag is EventsListFrag) {
            // When the detail view is on top, it refreshes now, and the list reload is left to the
            // back stack listener through refreshEventList.
            listFrag.populateEventsList(0)
        } else if (listFrag != null && listFrag is EventsDetailFrag) {
            listFrag.populateEventDetail()
            refreshEventList = true
        }

        if (isDualPane) {
            val detailPaneFrag = this.childFragmentManager.findFragmentById(R.id.events_detail_frag_hook)
            if (detailPaneFrag is EventsDetailFrag) detailPaneFrag.populateEventDetail()
        }
    }

    override fun updateEventStatus(eventId: Int, statusId: Int) {
        // Status values above 2 close the event's detail view: dual pane clears the selection and
        // shows the watermark, while single pane pops back to the list.
        if (statusId > 2) {
            if (isDualPane) {
                selectedEventId = 0
                removeDetailsFragment()
            } else {
                this.onBackPressed()
            }
        }

        // After a single pane pop, the container still holds the detail fragment because the pop
        // is only queued, so the change is parked below. For example, eventId 7 with status 3 is
        // stored; once the pop finishes, the listener calls this again, finds the list and applies
        // the change.
        val frag = this.childFragmentManager.findFragmentById(R.id.eventsFragHook)
        if (frag != null && frag is EventsListFrag) {
            frag.updateEventStatus(eventId, statusId)
            updatedEventId = null
            updatedEventStatusId = null
        } else {
            // List not visible yet; applied by the back stack listener
            updatedEventId = eventId
            updatedEventStatusId = statusId
        }
    }

    // Only true once, on the first load in dual pane mode
    override fun displayFirstEvent(): Boolean {
        // initialLoad is set again on each onCreateView in dual pane, so a recreated view gets one
        // more true.
        return if (initialLoad && isDualPane) {
            initialLoad = false
            true
        } else false
    }

    override fun getEventId(): Int =
        selectedEventId
    override fun getEventImage(): String? =
        eventPhoto
    override fun getEventName(): String = eventName
    override fun isDualPane(): Boolean = isDualPane
}
