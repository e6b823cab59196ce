package com.velsavo.BiggerCity.eventmodule

import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.velsavo.BiggerCity.citizens.CitizensFilterDialogFragment
import com.velsavo.BiggerCity.dialogs.IFilterMultiDialogListener
import com.velsavo.BiggerCity.enotes.EnoteItem
import com.velsavo.BiggerCity.enotes.EnotesThreadFrag
import com.velsavo.BiggerCity.flirts.IFlirtsListener
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.termspolicies.TermsPoliciesFrag
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.VideoTranscodeListener

class EventModuleFragContainer : BaseFragment(), MenuProvider,
    EventCitizensGridFrag.IBVCitizenFragListener, EventStreamFrag.IStreamListener, IFlirtsListener,
    CitizensFilterDialogFragment.ICitizensFilterListener, IFilterMultiDialogListener,
    EnotesThreadFrag.IEnoteThreadFragListener, TermsPoliciesFrag.ITermsFragListener,
    ReactionView.IReactionListener, VideoTranscodeListener {

    companion object

    inner class TabsPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

        /**
         * The pager calls this for positions 0 until getItemCount() and gets a new fragment on
         * each call.
         */
        override fun createFragment(position: Int): Fragment {

            val fragment : Fragment
            // Branches are tested top to bottom, so if two index properties hold the same
            // position, the earlier tab's page is the one built.
            when (position) {
                infoIndex ->
                    fragment = TermsPoliciesFrag().also {
                        it.url = setupWebViewsModel.info
                        it.eventModule = true
                    }
                registerIndex ->
                    fragment = TermsPoliciesFrag().also {
                        it.url = setupWebViewsModel.register
                        it.eventModule = true
                        // Only the register page sets this flag; the other web tabs leave it
                        // unset.
                        it.useModuleInterface = true
                    }
                registeredIndex ->
                    fragment = EventCitizensGridFrag.newInstance("eventRegistered", moduleId)
                checkedInIndex ->
                    fragment = EventCitizensGridFrag.newInstance("eventCheckedIn", moduleId)
                streamIndex ->
                    fragment = EventStreamFrag.newInstance(moduleId)
                scheduleIndex ->
                    fragment = TermsPoliciesFrag().also {
                        it.url = setupWebViewsModel.schedule
                        it.eventModule = true
                    }
                mapsIndex ->
                    fragment = TermsPoliciesFrag().also {
                        it.url = setupWebViewsModel.maps
                        it.eventModule = true
                    }
                surveyIndex ->
                    fragment = TermsPoliciesFrag().also {
                        it.url = setupWebViewsModel.survey
                        it.eventModule = true
                    }
                hotelIndex ->
                    fragment = TermsPoliciesFrag().also {
                        it.url = setupWebViewsModel.hotel
                        it.eventModule = true
                    }
                groupChatIndex -> {
                    // The thread is keyed by moduleId, which is set on the item and then copied to
                    // the fragment's groupId.
                    val enoteItem = EnoteItem().also {
                        it.groupId = moduleId
                    }
                    fragment = EnotesThreadFrag().also { frag ->
                        frag.enoteItem = enoteItem
                        frag.groupId = enoteItem.groupId
                        frag.groupChatStatusId = groupChatStatusId
                        frag.eventName = eventName
                        frag.eventPhoto = eventPhoto
                        frag.eventDescription = eventDescription
                        frag.groupOwnerMid = ownerMid
                    }
                }

                else ->
                    fragment = TermsPoliciesFrag().also {
                        it.url = setupWebViewsModel.info
                        it.eventModule = true
                    }
            }

            return fragment
        }

        /**
         * The page count follows icons, so a tab whose index is not below icons.size never gets
         * its page created.
         */
        override fun getItemCount(): Int {
            return icons.size
        }
    }

    inner class SetupTabsModel {
        var info: Boolean = false
        var register: Boolean = false
        var registered: Boolean = false
        var checkedIn: Boolean = false
        var stream: Boolean = false
        var schedule: Boolean = false
        var maps: Boolean = false
        var survey: Boolean = false
        var hotel: Boolean = false
        var groupChat: Boolean = false
    }

    /**
     * Each URL feeds one web tab in createFragment; info also serves the fallback page.
     */
    inner class SetupWebViewsModel {
        var info: String = ""
        var register: String = ""
        var schedule: String = ""
        var maps: String = ""
        var survey: String = ""
        var hotel: String = ""
    }

    /**
     * Same fields as SetupTabsModel, one flag per tab, all false until set.
     */
    inner class BadgeTabsModel {
        var info: Boolean = false
        var register: Boolean = false
        var registered: Boolean = false
        var checkedIn: Boolean = false
        var stream: Boolean = false
        var schedule: Boolean = false
        var maps: Boolean = false
        var survey: Boolean = false
        var hotel: Boolean = false
        var groupChat: Boolean = false
    }

    object PermissionAction {
        var NONE = 0
        var NEW_PHOTO = 1
        var EXISTING_PHOTO = 2
        var NEW_VIDEO = 3
        var EXISTING_VIDEO = 4
    }

    /**
     * One of these values is held in groupChatStatusId and handed to the group chat page.
     */
    object GroupChatType {
        var disabled = 0
        var showRegistered = 1
        var showJoin = 2
        var enabled = 3
    }

}
