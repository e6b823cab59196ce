/*
 * Builds the paged tab area of an event screen: a container fragment hosts a ViewPager2 whose
 * adapter turns each page position into one child fragment. The adapter compares the position with
 * the index of each tab descriptor in a fixed order and passes it the event id, a URL or a survey
 * id. The container implements the callback interfaces of its child fragments and dialogs so they
 * can report back to it. Two flag classes hold one boolean per tab kind, with different defaults.
 */
package com.velsavo.BiggerCity.eventmodule

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Build
import android.transition.Fade
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.citizens.CitizensFilterDialogFragment
import com.velsavo.BiggerCity.databinding.FragmentEventModuleContainerBinding
import com.velsavo.BiggerCity.dialogs.IFilterMultiDialogListener
import com.velsavo.BiggerCity.enotes.EnotesThreadFrag
import com.velsavo.BiggerCity.extensions.Mode
import com.velsavo.BiggerCity.extensions.setColorFilter
import com.velsavo.BiggerCity.flirts.IFlirtsListener
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.termspolicies.TermsPoliciesFrag
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.VideoTranscodeListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Implements the listener interfaces of the grid, flirts, filter, terms, stream, reaction,
 * transcode and thread components, plus MenuProvider, so each of these can call back into this one
 * host.
 */
class EventModuleFragContainer : BaseFragment(), EventCitizensGridFrag.IBVCitizenFragListener,
    IFlirtsListener, CitizensFilterDialogFragment.ICitizensFilterListener, IFilterMultiDialogListener,
    TermsPoliciesFrag.ITermsFragListener, EventStreamFrag.IStreamListener, ReactionView.IReactionListener,
    VideoTranscodeListener, EnotesThreadFrag.IEnoteThreadFragListener, MenuProvider {

    /**
     * Bound to the host fragment; pages are created only when ViewPager2 asks for a position.
     */
    inner class TabsPagerAdapter(fa: Fragment) : FragmentStateAdapter(fa) {
        // Return a new fragment to display for each viewPagerPage number.
        override fun createFragment(position: Int): Fragment {
            // The branches are checked top to bottom, so if two descriptors share an index, the
            // earlier branch wins; for example, registerIndex beats maps.index.
            if(position == registerIndex) {
                return EventCitizensGridFrag.newInstance("yourPoliteCampaigner", event.id)
            } else if(position == maps.index) {
                // A null map URL is passed on as an empty string.
                return EventMapFrag.newInstance(maps.url?:"")
            } else if(position == registered.index) {
                return EventCitizensGridFrag.newInstance("registered", event.id)
            } else if(position == checkedIn.index) {
                return EventCitizensGridFrag.newInstance("checkedIn", event.id)
            } else if(position == hotel.index) {
                // Unlike the maps and schedule URLs, hotel.url is passed as it is.
                return EventHotelFrag.newInstance(hotel.url)
            } else if(position == stream.index) {
                return EventStreamFrag.newInstance()
            } else if(position == survey.index) {
                return EventSurveyFrag.newInstance(survey.id)
            } else if(position == info.index) {
                return EventInfoTermsFrag.newInstance(Constants.FIRST_TAB_TYPE_INFO)
            } else if(position == groupChat.index) {
                return EnotesThreadFrag.newInstance(event.id, true)
            } else if(position == schedule.index) {
                return EventScheduleFrag.newInstance(schedule.url?:"")
            } else {
                return TermsPoliciesFrag.newInstance(Constants.FIRST_TAB_TYPE_INFO)
            }
        }

        /**
         * The page count comes from icons, so a position past every descriptor index falls to the
         * terms page.
         */
        override fun getItemCount(): Int = icons.size

    }
}

/**
 * By default info, registered, checkedIn, stream and groupChat are on, and the other five are off.
 */
class SetupTabsModel() {
    var info = true
    var register = false
    var registered = true
    var checkedIn = true
    var schedule = false
    var maps = false
    var stream = true
    var survey = false
    var hotel = false
    var groupChat = true
}

/**
 * Has the same ten tab keys, but only info starts true.
 */
class BadgeTabsModel() {
    var info = true
    var register = false
    var registered = false
    var checkedIn = false
    var schedule = false
    var maps = false
    var stream = false
    var survey = false
    var hotel = false
    var groupChat = false
}
