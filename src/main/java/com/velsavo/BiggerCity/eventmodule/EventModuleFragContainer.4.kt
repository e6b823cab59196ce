package com.velsavo.BiggerCity.eventmodule

import android.graphics.PorterDuff
import android.os.Build
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.view.MenuProvider
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.citizens.CitizensFilterDialogFragment
import com.velsavo.BiggerCity.databinding.FragmentEventModuleContainerBinding
import com.velsavo.BiggerCity.dialogs.IFilterMultiDialogListener
import com.velsavo.BiggerCity.enotes.EnotesThreadFrag
import com.velsavo.BiggerCity.flirts.IFlirtsListener
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.termspolicies.TermsPoliciesFrag
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.VideoTranscodeListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EventModuleFragContainer :
    BaseFragment(),
    EventCitizensGridFrag.IBVCitizenFragListener,
    IFlirtsListener,
    CitizensFilterDialogFragment.ICitizensFilterListener,
    IFilterMultiDialogListener,
    TermsPoliciesFrag.ITermsFragListener,
    EventStreamFrag.IStreamListener,
    ReactionView.IReactionListener,
    VideoTranscodeListener,
    EnotesThreadFrag.IEnoteThreadFragListener,
    MenuProvider {

    private var _binding: FragmentEventModuleContainerBinding? = null

    private var chatOpened: Boolean = false
    /**
     * icons[i] is the icon for tab position i. Tabs past its size are neither re-iconed nor
     * tinted.
     */
    private var icons = ArrayList<Int>()

    /**
     * -1 means the tab is not shown. Each index is a position in tabLayout.
     */
    var infoIndex = -1
        private set
    var registerIndex = -1
        private set
    var registeredIndex = -1
        private set
    var checkedInIndex = -1
        private set
    var scheduleIndex = -1
        private set
    var mapsIndex = -1
        private set
    var streamIndex = -1
        private set
    var surveyIndex = -1
        private set
    var hotelIndex = -1
        private set
    var groupChatIndex = -1
        private set
    private var badgeTabsModel = BadgeTabsModel()
    private var infoJob: Job? = null
    private var registerJob: Job? = null
    private var registeredJob: Job? = null
    private var checkedInJob: Job? = null
    private var scheduleJob: Job? = null
    private var mapsJob: Job? = null
    private var streamJob: Job? = null
    private var surveyJob: Job? = null
    private var hotelJob: Job? = null
    private var groupChatJob: Job? = null


    /**
     * Milliseconds, as passed to delay().
     */
    val badgeResetDelay: Long

    // Hides the selected tab's badge after a delay and tints the tab icons
    fun selectTab(index: Int) {
        // Once the view binding is cleared, no badge state changes and no tab is tinted.
        if (_binding == null) return
        // Set whenever the chat tab is picked, even when no badge is pending, and before the badge
        // chain below.
        if (index == groupChatIndex) {
            chatOpened = true
        }
        // Absent tabs keep -1 and only the first matching branch runs. If two indices are equal,
        // the later tab's badge is never cleared here.
        if (index == infoIndex) {
            // The flag is cleared at once, but the badge view only hides after the delay. The
            // stored job means repeated taps on this tab start at most one pending reset while it
            // is held.
            if (badgeTabsModel.info && infoJob == null) {
                badgeTabsModel.info = false
                infoJob = launch {
                    delay(badgeResetDelay)
                    // Reads infoIndex when the delay ends, not when the job starts, so a later
                    // index change redirects the reset.
                    updateBadge(infoIndex, false)
                }
            }
        } else if (index == registerIndex) {
            if (badgeTabsModel.register && registerJob == null) {
                badgeTabsModel.register = false
                registerJob = launch {
                    delay(badgeResetDelay)
                    updateBadge(registerIndex, false)
                }
            }
        } else if (index == registeredIndex) {
            if (badgeTabsModel.registered && registeredJob == null) {
                badgeTabsModel.registered = false
                registeredJob = launch {
                    delay(badgeResetDelay)
                    updateBadge(registeredIndex, false)
                }
            }
        } else if (index == checkedInIndex) {
            if (badgeTabsModel.checkedIn && checkedInJob == null) {
                badgeTabsModel.checkedIn = false
                checkedInJob = launch {
                    delay(badgeResetDelay)
                    updateBadge(checkedInIndex, false)
                }
            }
        } else if (index == scheduleIndex) {
            if (badgeTabsModel.schedule && scheduleJob == null) {
                badgeTabsModel.schedule = false
                scheduleJob = launch {
                    delay(badgeResetDelay)
                    updateBadge(scheduleIndex, false)
                }
            }
        } else if (index == mapsIndex) {
            if (badgeTabsModel.maps && mapsJob == null) {
                badgeTabsModel.maps = false
                mapsJob = launch {
                    delay(badgeResetDelay)
                    updateBadge(mapsIndex, false)
                }
            }
        } else if (index == streamIndex) {
            if (badgeTabsModel.stream && streamJob == null) {
                badgeTabsModel.stream = false
                streamJob = launch {
                    delay(badgeResetDelay)
                    updateBadge(streamIndex, false)
                }
            }
        } else if (index == surveyIndex) {
            if (badgeTabsModel.survey && surveyJob == null) {
                badgeTabsModel.survey = false
                surveyJob = launch {
                    delay(badgeResetDelay)
                    updateBadge(surveyIndex, false)
                }
            }
        } else if (index == hotelIndex) {
            if (badgeTabsModel.hotel && hotelJob == null) {
                badgeTabsModel.hotel = false
                hotelJob = launch {
                    delay(badgeResetDelay)
                    updateBadge(hotelIndex, false)
                }
            }
        } else if (index == groupChatIndex) {
            if (badgeTabsModel.groupChat && groupChatJob == null) {
                badgeTabsModel.groupChat = false
                groupChatJob = launch {
                    delay(badgeResetDelay)
                    updateBadge(groupChatIndex, false)
                }
            }
        }
        // Every listed tab is re-tinted on each call, so the previously selected tab returns to
        // the unselected color.
        for (i in icons.indices) {
            // A NullPointerException on one tab is swallowed so the remaining tabs are still
            // tinted.
            try {
                val reference = binding.tabLayout.getTabAt(i)
                if (reference != null) {
                    val ico = icons [i]
                    reference.setIcon(ico)
                }
                val tab = binding.tabLayout.getTabAt(i)
                // A tab with no custom view gives null here, and the tint calls below are skipped.
                val relativeLayout = tab?.customView as RelativeLayout?
                val tabChildsIcon =
                    relativeLayout?.findViewById<ImageView>(R.id.ivIcon)
                if (i == index) {
                    // Context.getColor exists from API 23. Older devices use Resources.getColor,
                    // which has no theme argument.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // SRC_IN keeps the icon's shape and alpha and replaces its color.
                        tabChildsIcon?.setColorFilter(
                            context.getColor(R.color.colorBvTabSelected),
                            PorterDuff.Mode.SRC_IN
                        )
                    } else {
                        tabChildsIcon
                            ?.setColorFilter(
                                context.resources.getColor(
                                    R.color.colorBvTabSelected
                                ),
                                PorterDuff.Mode.SRC_IN
                            )
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        tabChildsIcon?.setColorFilter(
                            context.getColor(R.color.colorTabUnselected),
                            PorterDuff.Mode.SRC_IN
                        )
                    } else {
                        tabChildsIcon
                            ?.setColorFilter(
                                context.resources.getColor(
                                    R.color.colorTabUnselected
                                ),
                                PorterDuff.Mode.SRC_IN
                            )
                    }
                }
            } catch (ex: NullPointerException) {
            }
        }
    }
}
