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

class EventModuleFragContainer : BaseFragment(), EventCitizensGridFrag.IBVCitizenFragListener,
    IFlirtsListener, CitizensFilterDialogFragment.ICitizensFilterListener, IFilterMultiDialogListener,
    TermsPoliciesFrag.ITermsFragListener, EventStreamFrag.IStreamListener, ReactionView.IReactionListener,
    VideoTranscodeListener, EnotesThreadFrag.IEnoteThreadFragListener, MenuProvider {

    private var _binding: FragmentEventModuleContainerBinding? = null
    private val binding get() = _binding!!

    private var groupChatPushClicked = false
    private var tabsPagerAdapter:TabsPagerAdapter? = null
    private var icons = arrayListOf<Int>()

    private var infoIndex:Int = -1
    private var registerIndex:Int = -1
    private var registeredIndex:Int = -1
    private var checkedInIndex:Int = -1
    private var scheduleIndex:Int = -1
    private var mapsIndex:Int = -1
    private var streamIndex:Int = -1
    private var surveyIndex:Int = -1
    private var hotelIndex:Int = -1
    private var groupChatIndex:Int = -1

    private var setupTabsModel = SetupTabsModel()
    private var badgeTabsModel = BadgeTabsModel()

    private var openTabName = ""

    private var pageChangeCallback =
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                selectTab(position)
            }
        }

    fun setUpViewPager() {
        var currentIndex = 0
        var imgIds = arrayListOf<Int>()

        // Tabs get consecutive indexes in this fixed order: info, register, schedule, maps, hotel,
        // survey, stream, registered, checkedIn, groupChat. A disabled tab keeps its index at -1.
        // With the default SetupTabsModel this gives info 0, stream 1, registered 2, checkedIn 3,
        // groupChat 4. The index fields are not reset here, so they keep values from any earlier
        // call.
        if (setupTabsModel.info) {
            imgIds.add(R.drawable.ic_tabs_info)
            infoIndex = currentIndex
            currentIndex++
        }
        if (setupTabsModel.register) {
            imgIds.add(R.drawable.ic_person)
            registerIndex = currentIndex
            currentIndex++
        }
        if (setupTabsModel.schedule) {
            imgIds.add(R.drawable.ic_tabs_schedule)
            scheduleIndex = currentIndex
            currentIndex++
        }
        if (setupTabsModel.maps) {
            imgIds.add(R.drawable.ic_tabs_maps)
            mapsIndex = currentIndex
            currentIndex++
        }
        if (setupTabsModel.hotel) {
            imgIds.add(R.drawable.ic_tabs_hotel)
            hotelIndex = currentIndex
            currentIndex++
        }
        if (setupTabsModel.survey) {
            imgIds.add(R.drawable.ic_tabs_survey)
            surveyIndex = currentIndex
            currentIndex++
        }
        if (setupTabsModel.stream) {
            imgIds.add(R.drawable.ic_tabs_stream)
            streamIndex = currentIndex
            currentIndex++
        }
        if (setupTabsModel.registered) {
            imgIds.add(R.drawable.ic_tabs_registered)
            registeredIndex = currentIndex
            currentIndex++
        }
        if (setupTabsModel.checkedIn) {
            imgIds.add(R.drawable.ic_tabs_checked_in)
            checkedInIndex = currentIndex
            currentIndex++
        }
        // groupChat is always last, so currentIndex needs no increment.
        if (setupTabsModel.groupChat) {
            imgIds.add(R.drawable.ic_nav_messages)
            groupChatIndex = currentIndex
        }

        // icons must be filled before the adapter is set, because getItemCount reads its size.
        icons = arrayListOf()
        imgIds.forEach {
            icons.add(it)
        }

        // Keeps selectTab in step with swipes as well as tab taps.
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback)
        tabsPagerAdapter = TabsPagerAdapter(this)
        binding.viewPager.adapter = tabsPagerAdapter
        binding.viewPager.offscreenPageLimit = 2

        // The mediator creates one tab per adapter item, so it must be attached after the adapter
        // is set and before getTabAt is used below. The empty lambda leaves the tabs blank; the
        // custom views supply the icons.
        val tabLayoutMediator =
            TabLayoutMediator(binding.tabLayout, binding.viewPager) { _, _ -> }
        tabLayoutMediator.attach()

        var selectTabPosition = -1
        for (i in 0 until icons.size) {
            val relativeLayout = LayoutInflater.from(context)
                .inflate(R.layout.tab_enote, null) as RelativeLayout
            val tabIcon = relativeLayout.findViewById<ImageView>(R.id.ivIcon)
            tabIcon.setImageResource(icons[i])

            val ivDot = relativeLayout.findViewById<ImageView>(R.id.ivBadge)
            if ((infoIndex == i && badgeTabsModel.info) ||
                (registerIndex == i && badgeTabsModel.register) ||
                (registeredIndex == i && badgeTabsModel.registered) ||
                (checkedInIndex == i && badgeTabsModel.checkedIn) ||
                (scheduleIndex == i && badgeTabsModel.schedule) ||
                (mapsIndex == i && badgeTabsModel.maps) ||
                (streamIndex == i && badgeTabsModel.stream) ||
                (surveyIndex == i && badgeTabsModel.survey) ||
                (hotelIndex == i && badgeTabsModel.hotel) ||
                (groupChatIndex == i && badgeTabsModel.groupChat)
            ) {
                // The first tab showing a badge becomes the default selection. With the default
                // BadgeTabsModel that is the info tab. The push flag or openTabName below can
                // override it.
                if (selectTabPosition < 0) {
                    selectTabPosition = i
                }
                ivDot.visibility = View.VISIBLE
            } else {
                ivDot.visibility = View.GONE
            }
            binding.tabLayout.getTabAt(i)?.setCustomView(relativeLayout)
        }

        // Context.getColor exists only from API 23, so older versions use the Resources method.
        if (Build.VERSION.SDK_INT >= 23) {
            binding.tabLayout.setSelectedTabIndicatorColor(
                requireContext().getColor(
                    R.color.colorBvTabSelected
                )
            )
        } else {
            binding.tabLayout.setSelectedTabIndicatorColor(
                resources.getColor(
                    R.color.colorBvTabSelected
                )
            )
        }

        // Select tabs
        if (groupChatPushClicked && groupChatIndex >= 0) {
            // A group chat push wins over openTabName. A requested tab that is disabled has index
            // -1 and leaves the badge-based choice in place.
            selectTabPosition = groupChatIndex
        } else if (openTabName == "info" && infoIndex >= 0) {
            selectTabPosition = infoIndex
        } else if (openTabName == "register" && registerIndex >= 0) {
            selectTabPosition = registerIndex
        } else if (openTabName == "registered" && registeredIndex >= 0) {
            selectTabPosition = registeredIndex
        } else if (openTabName == "checkedIn" && checkedInIndex >= 0) {
            selectTabPosition = checkedInIndex
        } else if (openTabName == "schedule" && scheduleIndex >= 0) {
            selectTabPosition = scheduleIndex
        } else if (openTabName == "maps" && mapsIndex >= 0) {
            selectTabPosition = mapsIndex
        } else if (openTabName == "stream" && streamIndex >= 0) {
            selectTabPosition = streamIndex
        } else if (openTabName == "survey" && surveyIndex >= 0) {
            selectTabPosition = surveyIndex
        } else if (openTabName == "hotel" && hotelIndex >= 0) {
            selectTabPosition = hotelIndex
        } else if (openTabName == "groupChat" && groupChatIndex >= 0) {
            selectTabPosition = groupChatIndex
        }

        // Both requests are one-shot and are cleared so a later rebuild does not reapply them.
        groupChatPushClicked = false
        openTabName = ""

        if (selectTabPosition >= 0) {
            // The page switch runs 50 ms later, after the tab listener below is registered.
            // Changing currentItem also fires the page callback and the mediator's tab sync, so
            // selectTab can run more than once for the same position.
            launch {
                delay(50)
                binding.viewPager.currentItem = selectTabPosition
                selectTab(selectTabPosition)
            }
        } else {
            selectTab(0)
        }

        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(p0: TabLayout.Tab) {
                // The tab listener can fire after the view is destroyed, when binding would throw.
                if(_binding != null) {
                    binding.viewPager.currentItem = p0.position
                    selectTab(p0.position)
                }
            }

            override fun onTabUnselected(p0: TabLayout.Tab) {}

            // Tapping the current tab again asks its fragment to refresh: grids and terms reset,
            // the stream reselects, and the group chat forces a message sync.
            override fun onTabReselected(p0: TabLayout.Tab) {
                reselectTab()
            }
        })

        binding.pbLoading.visibility = View.GONE
        binding.tabLayout.visibility = View.VISIBLE
        binding.viewPager.visibility = View.VISIBLE

        val fade = Fade().setDuration(250)
        activity?.window?.enterTransition = fade

        if(Build.VERSION.SDK_INT >= 23) {
            binding.fabUpload.drawable?.setColorFilter(context?.getColor(R.color.colorTabSelected)!!, Mode.SRC_IN)
        } else {
            binding.fabUpload.drawable?.setColorFilter(context?.resources?.getColor(R.color.colorTabSelected)!!, PorterDuff.Mode.SRC_IN)
        }
        binding.fabUpload.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.btnBackground))
        binding.fabUpload.setOnClickListener { displayUploadDialog() }

        updateFab()

        // Raise the pager's touch slop so horizontal swipes are less easily triggered
        val recyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
        // The field is looked up by its private name, so a renamed field in the ViewPager2 or
        // RecyclerView library makes getDeclaredField throw NoSuchFieldException at the end of
        // setup, after the pager is already visible.
        recyclerViewField.isAccessible = true
        val recyclerView = recyclerViewField.get(binding.viewPager) as RecyclerView
        val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
        touchSlopField.isAccessible = true
        val touchSlop = touchSlopField.get(recyclerView) as Int
        // For example, a slop of 8 px becomes 40 px. Each call of setUpViewPager multiplies the
        // current value again, so a second call gives 25 times the original.
        touchSlopField.set(recyclerView, touchSlop * 5)
    }

    private fun updateBadge(viewPagerPage: Int, shouldDisplay: Boolean) {
        // Does nothing once the view is gone. The page is a tab position, so passing a disabled
        // tab's -1 finds no tab and changes nothing.
        if (_binding == null) {
            return
        }
        try {
            val tab = binding.tabLayout.getTabAt(viewPagerPage)
            val relativeLayout = tab?.customView as RelativeLayout?
            val ivDot = relativeLayout?.findViewById<View>(R.id.ivBadge) as? ImageView
            if (shouldDisplay) {
                ivDot?.visibility = View.VISIBLE
            } else {
                ivDot?.visibility = View.GONE
            }
            binding.tabLayout.getTabAt(viewPagerPage)?.customView = relativeLayout
        } catch (npe: NullPointerException) {
        }
    }

    private fun reselectTab() {
        val fragment: Fragment? = getCurrentFragment()
        if (fragment is EventCitizensGridFrag) {
            fragment.tabReselected()
        } else if (fragment is TermsPoliciesFrag) {
            fragment.tabReselected()
        } else if (fragment is EventStreamFrag) {
            fragment.onFragSelected()
        } else if (fragment is EnotesThreadFrag) {
            fragment.syncMessages(true)
        }
    }

    private fun updateFab() {
        // The upload button shows only on the stream tab. When there is no stream tab, streamIndex
        // is -1 and never matches, so the button stays hidden.
        updateFabVisibility(binding.viewPager.currentItem == streamIndex)
    }

    private fun updateFabVisibility(isVisible: Boolean) {
        binding.fabUpload.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun displayGroupChat() {
        if (groupChatIndex > 0) {
            binding.viewPager.currentItem = groupChatIndex
            selectTab(groupChatIndex)
        }
    }

    inner class TabsPagerAdapter(fa: Fragment) : FragmentStateAdapter(fa) {
        // Return a new fragment to display for each viewPagerPage number.
        override fun createFragment(position: Int): Fragment {
            // Valid positions are never negative, so disabled tabs at -1 never match. Any position
            // that matches no tab gets a TermsPoliciesFrag.
            if(position == registerIndex) {
                return EventCitizensGridFrag.newInstance("yourPoliteCampaigner", event.id)
            } else if(position == maps.index) {
                return EventMapFrag.newInstance(maps.url?:"")
            } else if(position == registered.index) {
                return EventCitizensGridFrag.newInstance("registered", event.id)
            } else if(position == checkedIn.index) {
                return EventCitizensGridFrag.newInstance("checkedIn", event.id)
            } else if(position == hotel.index) {
                return EventHotelFrag.newInstance(hotel.url)
            } else if(position == stream.index) {
                return EventStreamFrag.newInstance()
            } else if(position == survey.index) {
                return EventSurveyFrag.newInstance("survey.id")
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
         * The item count must stay equal to the number of tabs built in setUpViewPager, or
         * positions and indexes drift apart.
         */
        override fun getItemCount(): Int = icons.size

    }

}

/**
 * By default five tabs are enabled: info, registered, checkedIn, stream and groupChat.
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
 * By default only the info tab shows a badge.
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
