/*
 * Hosts five tabbed pages in a ViewPager2 driven by a TabLayout whose tabs carry custom
 * icon-and-badge views, and forwards events from its parent to whichever child page is showing. A
 * page change updates the title and filters through the parent's IBuzzFragListener, then checks
 * location permission and GPS before telling the nearby page it was selected, requesting
 * permission if needed. Child pages are found in childFragmentManager under the tag
 * FragmentStateAdapter gives them, "f" plus the item id. The parent fragment is expected to
 * implement IBuzzFragListener, and binding-based calls are valid only between onCreateView and
 * onDestroyView.
 */
package com.velsavo.BiggerCity.buzz

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.citizens.CitizensGridFrag
import com.velsavo.BiggerCity.databinding.FragmentBuzzBinding
import com.velsavo.BiggerCity.reactions.ReactionModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities

class BuzzFrag : BaseFragment() {

    /**
     * Backing field for the view binding; it is null before onCreateView and after onDestroyView,
     * when the binding getter throws a NullPointerException.
     */
    private var _binding: FragmentBuzzBinding? = null
    val binding: FragmentBuzzBinding
        get() = _binding!!
    /**
     * Set in onAttach from the parent fragment; it stays null when there is no parent fragment, so
     * every use goes through a null check.
     */
    private var iBuzzFragListener: IBuzzFragListener? = null
    /**
     * Assigned in onAttach and returned by the overridden getContext, so reading context before
     * attachment throws UninitializedPropertyAccessException.
     */
    lateinit var ctx: Context
    /**
     * Created in onCreateView; the forwarding methods below do nothing while it is still null.
     */
    var tabsPagerAdapter: TabsPagerAdapter? = null

    /**
     * Callbacks the parent fragment must supply: title, filter button, filter reload and GPS
     * state.
     */
    interface IBuzzFragListener {
        fun updateActionBarTitle(title: String)
        fun filterButtonPressed()
        fun retrieveFiltersValues()
        fun getIsGPSEnabled(): Boolean
    }

    /**
     * The order sets the tab order and the count sets the adapter's item count (five); index 4 is
     * the only tab whose badge can show.
     */
    val icons = intArrayOf(
            R.drawable.ic_tabs_global,
            R.drawable.ic_tabs_nearby,
            R.drawable.ic_tabs_favs,
            R.drawable.ic_tabs_newhot,
            R.drawable.ic_notifications_none_black
    )

    /**
     * Written by updateTitle from the current page index: "global", "nearby", "favorites",
     * "new_and_hot" or "notifications".
     */
    var fragName: String = ""

    //required for permissions
    private val requestMultiplePermissions: ActivityResultLauncher<Array<String>> =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
                var permissionGranted = false
                // Either location permission is enough; for example, fine denied and coarse
                // granted still gives true.
                permissions.entries.forEach {
                    if (it.key == Manifest.permission.ACCESS_FINE_LOCATION && it.value ||
                            it.key == Manifest.permission.ACCESS_COARSE_LOCATION && it.value) {
                        permissionGranted = true
                    }
                }

                // The result goes only to a NewsfeedFrag whose own fragName is "nearby"; any other
                // page ignores it.
                val currentFragment = currentFragment
                when (currentFragment) {
                    is NewsfeedFrag -> {
                        val mFrag = currentFragment
                        val fragName = mFrag.fragName
                        if (fragName.isNotEmpty() && fragName.contentEquals("nearby"))
                            mFrag.onRequestPermissionResult(permissionGranted)
                    }
                }

            }

    /**
     * A null parent fragment makes the cast yield null and leaves the listener null, while a
     * parent of the wrong type fails with a ClassCastException.
     */
    override fun onAttach(mContext: Context) {
        super.onAttach(mContext)
        ctx = mContext
        iBuzzFragListener = try {
            parentFragment as IBuzzFragListener?
        } catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement BuzzFragListener!")
        }
    }

    /**
     * Returns the context captured in onAttach so callers get a non-null Context.
     */
    override fun getContext(): Context {
        return ctx
    }

    /**
     * Builds the pager and tabs, gives each tab its custom view, restores the startup tab, wires
     * the tab and FAB listeners, and raises the swipe threshold.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentBuzzBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // The callback runs on every page change and drives the title, filters and permission
        // flow.
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback)

        tabsPagerAdapter = TabsPagerAdapter(this)
        binding.viewPager.adapter = tabsPagerAdapter
        // Keeps up to two pages on each side of the current one alive, so a child page may already
        // exist when its tab is selected.
        binding.viewPager.offscreenPageLimit = 2

        // tabs get custom views below, nothing to configure here
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
        }.attach()

        // Local storage supplies the unread notification count, the badge setting and the startup
        // tab index.
        val appLocalStorage = Authentication(context)
        for (i in icons.indices) {
            val layoutInflater = LayoutInflater.from(context)
            // Inflated with the container only for layout params (attachToRoot false); the tabs
            // created by the mediator above then receive it as their custom view.
            val relativeLayout = layoutInflater.inflate(R.layout.tab_enote, container, false) as RelativeLayout?
            val imageView = relativeLayout?.findViewById<View>(R.id.ivIcon) as ImageView?
            imageView?.setImageResource(icons[i])
            var ivBadge: ImageView? = null
            val tmpIvBadge = relativeLayout?.findViewById<View>(R.id.ivBadge)
            if (tmpIvBadge is ImageView) ivBadge = tmpIvBadge
            // Only the notifications tab (index 4) can show a badge: for example, 3 new
            // notifications with badges disabled still hide it.
            if (i < 4) ivBadge?.visibility = View.GONE else {
                if (appLocalStorage.newNotifications > 0 && appLocalStorage.notificationBadgeEnabled) ivBadge?.visibility = View.VISIBLE else ivBadge?.visibility = View.GONE
            }
            binding.tabLayout.getTabAt(i)?.customView = relativeLayout
        }


        // The stored startup index is tinted first, then shown without animation.
        val currentTab = appLocalStorage.startupBuzz
        //select tab is to set colors & icons
        selectTab(currentTab)
        binding.viewPager.setCurrentItem(currentTab, false)
        // Favorites (2) and notifications (4) have no filters, so the FAB is hidden; onTabSelected
        // applies the same rule.
        if (currentTab == 2 || currentTab == 4) binding.fabFilters.hide()

        // Selecting a tab tints the icons, moves the pager and updates FAB visibility.
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                selectTab(tab.position)
                binding.viewPager.currentItem = tab.position
                if (tab.position != 2 && tab.position != 4) binding.fabFilters.show()
                else binding.fabFilters.hide()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            // Tapping the current tab again is forwarded to the visible child page.
            override fun onTabReselected(tab: TabLayout.Tab) {
                tabReselected()
            }
        })

        //set fab color
        binding.fabFilters.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.btnBackground))
        // Filtering is handled by the parent; this fragment only reports the press.
        binding.fabFilters.setOnClickListener {
            iBuzzFragListener?.filterButtonPressed()

        }

        //decrease swipe sensitivity by raising the touch slop of the ViewPager2's inner RecyclerView
        val currentItemField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
        // The private fields mRecyclerView and mTouchSlop are read by reflection; if the library
        // renames them, getDeclaredField throws and onCreateView fails.
        currentItemField.isAccessible = true

        val currentItem = currentItemField[binding.viewPager] as RecyclerView
        val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
        touchSlopField.isAccessible = true

        val touchSlop = touchSlopField[currentItem]
        // The drag distance needed to start a swipe grows fivefold, for example from 8 px to 40
        // px.
        touchSlopField[currentItem] = (touchSlop as Int) * 5
        return root
    }

    /**
     * Looks up the visible page by adapter item id and calls tabReselected on it; a page not yet
     * created gives null, and nothing happens.
     */
    fun tabReselected() {
        if (tabsPagerAdapter != null) {
            val id = tabsPagerAdapter!!.getItemId(binding.viewPager.currentItem)
            val fragment = childFragmentManager.findFragmentByTag("f$id")
            if (fragment is NewsfeedFrag) {
                val newsfeedFrag = fragment
                newsfeedFrag.tabReselected()
            } else if (fragment is NotificationFrag) {
                val notificationFrag = fragment
                notificationFrag.tabReselected()
            } else if (fragment is NewHotFrag) {
                val newHotFrag = fragment
                newHotFrag.tabReselected()
            }
        }
    }

    /**
     * Dropping the binding here releases the views; later binding access throws.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Maps positions 0 to 2 to NewsfeedFrag instances built with that index, 3 to NewHotFrag and 4
     * to NotificationFrag; as an inner class it sizes itself from icons.
     */
    inner class TabsPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

        /**
         * Any position outside 0 to 4 falls back to the global newsfeed page.
         */
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> NewsfeedFrag.newInstance(0)
                1 -> NewsfeedFrag.newInstance(1)
                2 -> NewsfeedFrag.newInstance(2)
                3 -> NewHotFrag()
                4 -> NotificationFrag()
                else -> NewsfeedFrag.newInstance(0)
            }
        }

        override fun getItemCount(): Int {
            return icons.size
        }
    }

    private val pageChangeCallback: ViewPager2.OnPageChangeCallback =
            object : ViewPager2.OnPageChangeCallback() {
                // Steps run in order: title, parent filter reload, then either the location gate
                // for position 1 or a selected notification to the child page.
                override fun onPageSelected(position: Int) {
                    updateTitle()
                    iBuzzFragListener?.retrieveFiltersValues()

                    if (tabsPagerAdapter != null) {
                        val id = tabsPagerAdapter!!.getItemId(binding.viewPager.currentItem)
                        val fragment = childFragmentManager.findFragmentByTag("f$id")
                        // The gate trips on the nearby page when the listener is null, GPS is off,
                        // or both coarse and fine permission are missing; && binds tighter, so one
                        // granted permission is enough.
                        if (position == 1 && (iBuzzFragListener == null || !iBuzzFragListener!!.getIsGPSEnabled() || (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                                        PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED))) {
                            // When a rationale is due, the nearby page is not given a system
                            // prompt; an alert is shown and the page is switched to its
                            // grant-permission empty state.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                Utilities.displayPermissionAlert(context, Utilities.getLocalizedString(ctx, R.string.and_location_perm_app_desc))
                                if (binding.viewPager.currentItem == 1 && fragment is NewsfeedFrag) {
                                    val mFrag = fragment
                                    mFrag.setBackgroundView(CitizensGridFrag.BackgroundViewType.NO_CITIZENS)
                                    mFrag.setUpNoCitizenFound(CitizensGridFrag.NoCitizensType.GRANT_LOCATION_PERM)
                                }
                            } else {
                                // With coarse missing, both permissions are requested and the
                                // result arrives in requestMultiplePermissions; otherwise the gate
                                // tripped on GPS or on a null listener, and both are handled as
                                // GPS off.
                                if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                                        PackageManager.PERMISSION_GRANTED) {
                                    requestMultiplePermissions.launch(
                                            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                                                    Manifest.permission.ACCESS_COARSE_LOCATION))
                                } else if (!(iBuzzFragListener != null && iBuzzFragListener!!.getIsGPSEnabled())) {
                                    Utilities.displayAlert(context, Utilities.getLocalizedString(ctx, R.string.and_gps_serv_purpose), false)
                                    if (fragment is NewsfeedFrag) {
                                        val mFrag = fragment
                                        mFrag.setBackgroundView(CitizensGridFrag.BackgroundViewType.NO_CITIZENS)
                                        mFrag.setUpNoCitizenFound(CitizensGridFrag.NoCitizensType.ENABLE_GPS)
                                    }
                                }
                            }
                        } else {

                            // Pages that pass the gate, and every other page, are told they were
                            // selected so they can refresh.
                            if (fragment is NewsfeedFrag) {
                                val newsfeedFrag = fragment
                                newsfeedFrag.onFragSelected()
                            } else if (fragment is NotificationFrag) {
                                val notificationFrag = fragment
                                notificationFrag.notificationFragSelected()
                            } else if (fragment is NewHotFrag) {
                                val newHotFrag = fragment
                                newHotFrag.onFragSelected()
                            }
                        }
                    }
                }
            }

    /**
     * Sets fragName and the action bar title from the current page index; the else branch uses the
     * generic buzz title but keeps fragName "global".
     */
    fun updateTitle() {
        when (binding.viewPager.currentItem) {
            0 -> {
                fragName = "global"
                iBuzzFragListener?.updateActionBarTitle(Utilities.getLocalizedString(context, R.string.global))
            }
            1 -> {
                fragName = "nearby"
                iBuzzFragListener?.updateActionBarTitle(Utilities.getLocalizedString(context, R.string.nearby))
            }
            2 -> {
                fragName = "favorites"
                iBuzzFragListener?.updateActionBarTitle(Utilities.getLocalizedString(context, R.string.favorites))
            }
            3 -> {
                fragName = "new_and_hot"
                iBuzzFragListener?.updateActionBarTitle(Utilities.getLocalizedString(context, R.string.new_and_hot))
            }
            4 -> {
                fragName = "notifications"
                iBuzzFragListener?.updateActionBarTitle(Utilities.getLocalizedString(context, R.string.notifications))
            }
            else -> {
                fragName = "global"
                iBuzzFragListener?.updateActionBarTitle(Utilities.getLocalizedString(context, R.string.buzz))
            }
        }
    }

    /**
     * Returns a new empty Fragment when the view or adapter is missing or the page is not yet
     * created, so callers only need type checks.
     */
    val currentFragment: Fragment
        get() {
            if (_binding != null && tabsPagerAdapter != null) {
                val id = tabsPagerAdapter!!.getItemId(binding.viewPager.currentItem)
                var fragment = childFragmentManager.findFragmentByTag("f$id")
                if (fragment == null) fragment = Fragment()
                return fragment
            } else return Fragment()
        }

    /**
     * Tints each tab's custom icon with the selected or unselected colour; the SDK check uses
     * Context.getColor from API 23 and Resources.getColor below it.
     */
    fun selectTab(index: Int) {
        for (i in icons.indices) {
            binding.tabLayout.getTabAt(i)?.setIcon(icons[i])
            var imageView: ImageView? = null
            val relativeLayout = binding.tabLayout.getTabAt(i)?.customView as RelativeLayout?
            if (relativeLayout != null) imageView = relativeLayout.findViewById(R.id.ivIcon)
            if (i == index) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) imageView?.setColorFilter(context.getColor(R.color.colorTabSelected), PorterDuff.Mode.SRC_IN) else imageView?.setColorFilter(context.resources.getColor(R.color.colorTabSelected), PorterDuff.Mode.SRC_IN)
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    imageView?.setColorFilter(context.getColor(R.color.colorTabUnselected), PorterDuff.Mode.SRC_IN)
                } else {
                    imageView?.setColorFilter(context.resources.getColor(R.color.colorTabUnselected), PorterDuff.Mode.SRC_IN)
                }
            }
        }
    }

    /**
     * Only newsfeed and new-and-hot pages reload their tables; the notifications page is left as
     * is.
     */
    fun configurationChanged() {
        if (tabsPagerAdapter != null) {
            val id = tabsPagerAdapter!!.getItemId(binding.viewPager.currentItem)
            val fragment = childFragmentManager.findFragmentByTag("f$id")
            if (fragment is NewsfeedFrag) {
                val newsfeedFrag = fragment
                newsfeedFrag.reloadTable()
            } else if (fragment is NewHotFrag) {
                val newHotFrag = fragment
                newHotFrag.reloadTable()
            }
        }
    }

    /**
     * Changes no titles; it only re-applies the badge rule from onCreateView to the existing
     * custom views, for use after the notification count or setting changes.
     */
    fun setTabTitles() {
        val mAuthentication = Authentication(context)
        for (i in icons.indices) {
            var ivBadge: ImageView? = null
            val relativeLayout = binding.tabLayout.getTabAt(i)?.customView as RelativeLayout?
            val tmpIvBadge = relativeLayout?.findViewById<View>(R.id.ivBadge)
            if (tmpIvBadge is ImageView) ivBadge = tmpIvBadge
            if (i < 4) ivBadge?.visibility = View.GONE else {
                if (mAuthentication.newNotifications > 0 && mAuthentication.notificationBadgeEnabled) ivBadge?.visibility = View.VISIBLE else ivBadge?.visibility = View.GONE
            }
            binding.tabLayout.getTabAt(i)?.customView = relativeLayout
        }
    }

    /**
     * Falls back to a new, detached RelativeLayout when the visible page is not a NewsfeedFrag or
     * the adapter is missing.
     */
    fun getButtonLayout(index: Int): RelativeLayout {
        if (tabsPagerAdapter != null) {
            val id = tabsPagerAdapter!!.getItemId(binding.viewPager.currentItem)
            val fragment = childFragmentManager.findFragmentByTag("f$id")
            return if (fragment is NewsfeedFrag) fragment.getButtonLayout(index)
            else RelativeLayout(context)
        } else return RelativeLayout(context)
    }

    /**
     * Reaction selections reach only a visible NewsfeedFrag; other pages drop them.
     */
    fun didSelectReaction(reactionModel: ReactionModel?, index: Int, id: Int) {
        if (tabsPagerAdapter != null) {
            val itemId = tabsPagerAdapter!!.getItemId(binding.viewPager.currentItem)
            val fragment = childFragmentManager.findFragmentByTag("f$itemId")
            if (fragment is NewsfeedFrag) {
                fragment.didSelectReaction(reactionModel, index, id)
            }
        }
    }

    /**
     * Both newsfeed and new-and-hot pages accept reaction updates; the notifications page ignores
     * them.
     */
    fun updateReaction(mediaReactionModel: MediaReactionModel) {
        if (tabsPagerAdapter != null) {
            val id = tabsPagerAdapter!!.getItemId(binding.viewPager.currentItem)
            val fragment = childFragmentManager.findFragmentByTag("f$id")
            if (fragment is NewsfeedFrag) {
                fragment.updateReaction(mediaReactionModel)
            } else if (fragment is NewHotFrag) {
                fragment.updateReaction(mediaReactionModel)
            }
        }
    }

    /**
     * Only a visible NewsfeedFrag is told that an ad was watched.
     */
    fun adWatchSuccess() {
        if (tabsPagerAdapter != null) {
            val id = tabsPagerAdapter!!.getItemId(binding.viewPager.currentItem)
            val fragment = childFragmentManager.findFragmentByTag("f$id")
            if (fragment is NewsfeedFrag) fragment.adWatchSuccess()
        }
    }

    /**
     * The parent can override the per-tab FAB rule applied when tabs are selected.
     */
    fun updateFab(visible: Boolean) {
        if (visible) binding.fabFilters.show() else binding.fabFilters.hide()
    }

    /**
     * Reads the FAB's view visibility rather than tracking show and hide calls.
     */
    fun fabIsShown(): Boolean {
        return binding.fabFilters.visibility == View.VISIBLE
    }

    /**
     * Asks the visible newsfeed or new-and-hot page to refresh its loading indicator; other pages
     * are skipped.
     */
    fun updateRefreshView() {
        if (tabsPagerAdapter != null) {
            val id = tabsPagerAdapter!!.getItemId(binding.viewPager.currentItem)
            val fragment = childFragmentManager.findFragmentByTag("f$id")
            if (fragment is NewsfeedFrag) {
                val newsfeedFrag = fragment
                newsfeedFrag.updateRefreshView()
            } else if (fragment is NewHotFrag) {
                val newHotFrag = fragment
                newHotFrag.updateRefreshView()
            }
        }
    }

    companion object {

        private val LOG_TAG = "BuzzFrag"
    }
}
