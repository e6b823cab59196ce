package com.velsavo.BiggerCity.eventmodule

import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.buzz.MediaItemModel
import com.velsavo.BiggerCity.buzz.MediaReactionModel
import com.velsavo.BiggerCity.citizens.CitizensFilterDialogFragment
import com.velsavo.BiggerCity.citizens.CitizensGridFrag
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.databinding.FragmentEventModuleContainerBinding
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.dialogs.IFilterMultiDialogListener
import com.velsavo.BiggerCity.enotes.EnotesThreadFrag
import com.velsavo.BiggerCity.extensions.Mode
import com.velsavo.BiggerCity.extensions.setColorFilter
import com.velsavo.BiggerCity.flirts.IFlirtsListener
import com.velsavo.BiggerCity.flirts.SendFlirtFragment
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.profiles.UpdateProfileModel
import com.velsavo.BiggerCity.reactions.ReactionView
import com.velsavo.BiggerCity.termspolicies.TermsPoliciesFrag
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Globals
import com.velsavo.BiggerCity.utils.VideoTranscodeListener
import java.util.ArrayList

class EventModuleFragContainer : BaseFragment(), EventCitizensGridFrag.IBVCitizenFragListener, IFlirtsListener,
    CitizensFilterDialogFragment.ICitizensFilterListener,
    IFilterMultiDialogListener, TermsPoliciesFrag.ITermsFragListener, EventStreamFrag.IStreamListener,
    VideoTranscodeListener,
    ReactionView.IReactionListener, EnotesThreadFrag.IEnoteThreadFragListener, MenuProvider {

    private var _binding: FragmentEventModuleContainerBinding? = null

    private var filterDialog: CitizensFilterDialogFragment? = null

    internal var iEventModuleFragContainer: IEventModuleFragContainer? = null

    private var tabsPagerAdapter: TabsPagerAdapter? = null

    /**
     * An index of -1 means the tab is not present; currentItem is never negative, so comparisons
     * against it fail.
     */
    private var registeredIndex = -1
    private var checkedInIndex = -1
    private var streamIndex = -1
    private var groupChatIndex = -1

    private var citizensRegisteredFilter = CitizensFilter()
    private var citizensCheckedInFilter = CitizensFilter()
    private var streamFilter = CitizensFilter()
    private var flirtMemberId: Int = 0

    private var moduleId: Int = 0

    private var groupChatStatusId = GroupChatType.disabled
    private var eventName = ""
    private var eventDescription = ""
    private var eventPhoto = ""

    object GroupChatType {
        var disabled = 0
        var showRegistered = 1
        var showJoin = 2
        var enabled = 3
    }

     fun getCurrentFragment(): Fragment {
        if (tabsPagerAdapter != null) {
            val currentPosition: Int = binding.viewPager.getCurrentItem()
            val currentFragmentId: Long = tabsPagerAdapter?.getItemId(currentPosition)!!
            // The lookup relies on the pager adapter tagging each page fragment "f" followed by
            // its item id, so the tag must be built from getItemId and not from the position.
            val currentFragment = childFragmentManager.findFragmentByTag("f$currentFragmentId")
            if (currentFragment != null) {
                return currentFragment
            }
        }

        // Returns a blank, unattached Fragment instead of null, so callers' `is` checks all fail
        // and nothing is dispatched when no adapter or page fragment exists.
        return Fragment()
    }

    fun updateViewPagerPosition() {
        // Rebuilds the options menu, because onCreateMenu picks the menu from the tab now shown.
        activity?.invalidateOptionsMenu()

        val currentFragment: Fragment = getCurrentFragment()
        if (currentFragment is EventCitizensGridFrag) {
            currentFragment.refreshCitizenList()
        }
        else if (currentFragment is EventStreamFrag) {
            currentFragment.onFragSelected()
        }
        else if (currentFragment is EnotesThreadFrag) {

            // Messages sync only once chat is enabled; any other status shows the join view with
            // the event's name, photo and description.
            if (groupChatStatusId == GroupChatType.enabled)
                currentFragment.syncMessages(false)
            else
                currentFragment.displayJoinGroupChatView(groupChatStatusId, eventName, eventPhoto, eventDescription)
        }
        else if (currentFragment is TermsPoliciesFrag) {
            currentFragment.tabSelected()
        }

        updateFab()
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // The menu is cleared and rebuilt only while the event module is displayed; otherwise it
        // is left untouched.
        if (activity is MainActivity && (activity as MainActivity).isEventModuleDisplayed()) {
            menu.clear()

            // Grid and filter items belong to the registered, checked-in and stream tabs; the
            // stream tab hides the grid item below.
            if (binding.viewPager.currentItem == checkedInIndex || binding.viewPager.currentItem == registeredIndex || binding.viewPager.currentItem == streamIndex) {
                menuInflater.inflate(R.menu.menu_biggervegas, menu)

                val grid = menu.findItem(R.id.menuGrid)
                val filter = menu.findItem(R.id.menuFilters)
                val zoomIcon = grid.icon
                val filterIcon = filter.icon

                // Context.getColor exists from API 23; older releases use Resources.getColor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    zoomIcon?.mutate()?.setColorFilter(getContext().getColor(R.color.colorAppBarIcons), Mode.SRC_IN)
                    filterIcon?.mutate()?.setColorFilter(getContext().getColor(R.color.colorAppBarIcons), Mode.SRC_IN)
                }
                else {
                    zoomIcon?.mutate()?.setColorFilter(resources.getColor(R.color.colorAppBarIcons), PorterDuff.Mode.SRC_IN)
                    filterIcon?.mutate()?.setColorFilter(resources.getColor(R.color.colorAppBarIcons), PorterDuff.Mode.SRC_IN)
                }

                if (binding.viewPager.currentItem == streamIndex)
                    grid.isVisible = false
            }
            else if (binding.viewPager.currentItem == groupChatIndex && groupChatStatusId == GroupChatType.enabled) {
                menuInflater.inflate(R.menu.menu_enote, menu)

                menu.findItem(R.id.menuNotifications).isVisible = false
                menu.findItem(R.id.menuBroadcast).isVisible = false
                val optionsIcon = menu.findItem(R.id.menuOptions).icon

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    optionsIcon?.mutate()?.setColorFilter(getContext().getColor(R.color.colorAppBarIcons), Mode.SRC_IN)
                else
                    optionsIcon?.mutate()?.setColorFilter(resources.getColor(R.color.colorAppBarIcons), PorterDuff.Mode.SRC_IN)
            }
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        val id = menuItem.itemId
        when (id) {
            R.id.menuFilters -> {
                filterButtonPressed()

                return true
            }
            // Refresh, back and forward act only on the terms tab; other tabs return false so the
            // item falls through.
            R.id.menuRefresh -> {
                val currentFragment = getCurrentFragment()
                if (currentFragment is TermsPoliciesFrag) {
                    currentFragment.webView?.reload()

                    return true
                }
            }
            R.id.menuGrid -> {
                val currentFragment = getCurrentFragment()
                if (currentFragment is EventCitizensGridFrag) {
                    currentFragment.zoomGridButtonClicked()

                    return true
                }
            }
            R.id.menuOptions -> {
                iEventModuleFragContainer?.displayGroupChatSettings(moduleId)
            }
            R.id.menuBack -> {
                val currentFragment = getCurrentFragment()
                if (currentFragment is TermsPoliciesFrag) {
                    currentFragment.webView?.goBack()

                    return true
                }
            }
            R.id.menuForward -> {
                val currentFragment = getCurrentFragment()
                if (currentFragment is TermsPoliciesFrag) {
                    currentFragment.webView?.goForward()

                    return true
                }
            }
        }

        return false
    }

    private fun filterButtonPressed() {
        // Each press builds a new dialog whose filter is filled via copyValues from the current
        // tab's filter, not handed the stored object; tabs without a filter leave it at defaults.
        filterDialog = CitizensFilterDialogFragment()
        filterDialog?.citizensFilter = CitizensFilter()

        when (binding.viewPager.currentItem) {
            registeredIndex -> filterDialog?.citizensFilter?.copyValues(citizensRegisteredFilter)
            checkedInIndex -> filterDialog?.citizensFilter?.copyValues(citizensCheckedInFilter)
            streamIndex -> filterDialog?.citizensFilter?.copyValues(streamFilter)
        }

        // Module 2 and 3 have their own names; any other id, including 0, uses "BiggerVegas".
        filterDialog?.fragName = when (moduleId) {
            2 -> "BiggerBash"
            3 -> "BiggerCruise"
            else -> "BiggerVegas"
        }
        filterDialog?.setEventModuleId(moduleId)
        filterDialog?.show(childFragmentManager, "CitizensFilterDialogFragment")
    }

    fun refreshScreen() {
        // Skipped once the view is gone; otherwise the current list reloads from 0.
        if (_binding != null) {
            val currentFragment = getCurrentFragment()
            if (currentFragment is EventCitizensGridFrag)
                currentFragment.populateCitizensList(0)
            else if (currentFragment is EventStreamFrag)
                currentFragment.populateNewsfeedList(0)
        }
    }

    override fun getCitizensFilter(): CitizensFilter {
        // Any tab other than registered or checked-in gets streamFilter.
        return if (binding.viewPager.currentItem == registeredIndex)
            citizensRegisteredFilter
        else if (binding.viewPager.currentItem == checkedInIndex)
            citizensCheckedInFilter
        else
            streamFilter
    }

    override fun onCitizenSelected(citizensStatsArray: ArrayList<ProfileStatsModel>, selectedCitizen: CitizensThumbsModel, position: Int, fragmentName: String, trackViewLog: Boolean) {
        iEventModuleFragContainer?.onCitizenSelected(citizensStatsArray, selectedCitizen, position, fragmentName, trackViewLog, false, moduleId)
    }

    override fun viewProfile(memberId: Int) {
        val citizen = CitizensThumbsModel()
        citizen.memberId = memberId

        // A profile opened from the stream has no stats list, so index 0 and "eventStream" are
        // passed with view logging on.
        iEventModuleFragContainer?.onCitizenSelected(ArrayList(), citizen, 0, "eventStream", true, false, moduleId)
    }

    override fun viewVideo(mediaItem: MediaItemModel, memberId: Int, arrayIndex: Int, dsc: Boolean) {
        updateViewLog(memberId)

        val reactionsModel = MediaReactionModel()
        reactionsModel.arrayIndex = arrayIndex

        iEventModuleFragContainer?.displayVideo(mediaItem.item, memberId, false,
            moduleId, reactionsModel, 0, false, false)
    }

    override fun viewPhoto(mediaItem: MediaItemModel, mediaReactionModel: MediaReactionModel, memberId: Int, promoLink: String, arrayIndex: Int, dsc: Boolean) {
        val currentFragment = getCurrentFragment()
        if (currentFragment is EnotesThreadFrag)
            currentFragment.hideKeyboard()

        // An empty promoLink opens the photo; a non-empty one is opened only when it points at the
        // site, and other links are ignored without a view log.
        if (promoLink.isEmpty()) {
            updateViewLog(memberId)

            val photoType: Globals.PhotoType = Globals.PhotoType.EVENT_MODULE
            iEventModuleFragContainer?.displayPhoto(photoType, mediaItem.item, memberId, arrayIndex,
                false, false, ArrayList(),
                mediaReactionModel, false, moduleId)
        }
        else {
            if (isSiteLink(promoLink)) {
                var promoLink = promoLink
                // replace swaps every occurrence of the placeholder, so a link may carry it more
                // than once.
                if (promoLink.indexOf("{mid}") > -1)
                    promoLink = promoLink.replace("{mid}", auth.memberId.toString())

                if (promoLink.indexOf("{key}") > -1)
                    promoLink = promoLink.replace("{key}", Authentication(getContext()).jwt)

                // Opens inside MainActivity where possible, otherwise hands the link to an
                // external viewer via ACTION_VIEW.
                if (activity is MainActivity)
                    (activity as MainActivity).viewWebsite(promoLink)
                else {
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(promoLink))
                    startActivity(browserIntent)
                }
            }
        }
    }

    /**
     * Matches the exact host or a subdomain, case-insensitive; the leading dot keeps hosts that
     * merely end in "site.example" from matching, and a link without a host returns false.
     */
    private fun isSiteLink(link: String): Boolean {
        val host = Uri.parse(link).host ?: return false
        return host.equals("site.example", true) || host.endsWith(".site.example", true)
    }

    fun updateStatsArray(array: ArrayList<ProfileStatsModel>?) {
        val currentFragment = getCurrentFragment()
        if (currentFragment is CitizensGridFrag) {
            currentFragment.updateStatsArray(array)
        }
    }

    fun updateCitizenList(updatedIndex: Int, updatedProfile: UpdateProfileModel) {
        val currentFragment = getCurrentFragment()
        if (currentFragment is CitizensGridFrag) {
            currentFragment.updateCitizenList(auth.memberId, updatedIndex, updatedProfile)
        }
    }

    fun scrollTo(lastProfileIndex: Int) {
        val currentFragment = getCurrentFragment()
        if (currentFragment is CitizensGridFrag) {
            currentFragment.scrollTo(lastProfileIndex)
        }
    }

    fun onCloseMedia(updatedMediaReactionModel: MediaReactionModel?) {
        // A null model means nothing changed, so the stream is not updated.
        updatedMediaReactionModel?.let {
            val currentFragment = getCurrentFragment()
            if (currentFragment is EventStreamFrag) {
                currentFragment.updateReaction(updatedMediaReactionModel)
            }
        }
    }

    /**
     * Every tab other than registered reports "eventCheckedIn".
     */
    override fun getDisplayedFragName(): String {
        return if (binding.viewPager.currentItem == registeredIndex)
            "eventRegistered"
        else
            "eventCheckedIn"
    }

    override fun isEventStreamSelected(): Boolean {
        // Returns false once the view is destroyed instead of reading the binding.
        return (_binding != null && binding.viewPager.currentItem == streamIndex)
    }

    override fun playRefresh() {
        iEventModuleFragContainer?.playRefreshSound()
    }

    override fun sendEnote(citizen: ProfileStatsModel, trackViewLog: Boolean) {
        if (trackViewLog)
            updateViewLog(citizen.memberId)

        val citizensStatsArray = ArrayList<ProfileStatsModel>()
        citizensStatsArray.add(citizen)

        iEventModuleFragContainer?.sendEnote(citizensStatsArray, 0, trackViewLog, "BiggerVegas", moduleId)
    }

    override fun showFlirtsDialog(citizen: CitizensThumbsModel, trackViewLog: Boolean) {
        if (trackViewLog)
            updateViewLog(citizen.memberId)

        // Kept here because the flirt dialog receives only username, photo and status, not the
        // member id.
        flirtMemberId = citizen.memberId
        val fragment = SendFlirtFragment()
        fragment.setSelection(0, citizen.username, citizen.indexPhoto, citizen.onlineStatusId, false, "")
        fragment.show(childFragmentManager, "FlirtsDialogFragment")
    }
}
