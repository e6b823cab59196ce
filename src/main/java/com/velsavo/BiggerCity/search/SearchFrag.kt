/*
 * Shows four search tabs (location, keywords, username, recent) in a ViewPager2 whose tab titles
 * come from a TabLayoutMediator, and opens on the recent tab when saved searches exist. It
 * implements ISearch itself and passes most of those calls to its parent through ISearchFrag,
 * which onAttach requires. Each page change resets the action bar title and hides the keyboard.
 * Child tabs are found by the "f" + itemId tag that FragmentStateAdapter gives them, so refreshes
 * reach only tabs that have already been created.
 */
package com.velsavo.BiggerCity.search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayoutMediator
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.citizens.CitizensThumbsModel
import com.velsavo.BiggerCity.databinding.FragmentSearchBinding
import com.velsavo.BiggerCity.dialogs.CitizensFilter
import com.velsavo.BiggerCity.profiles.ProfileStatsModel
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.BaseFragment
import com.velsavo.BiggerCity.utils.Utilities

import java.util.ArrayList

class SearchFrag : BaseFragment(), ISearch {
    private lateinit var ctx: Context
    private var _binding: FragmentSearchBinding? = null
    var isTablet = false
    private lateinit var iSearchFrag: ISearchFrag
    lateinit var auth: Authentication
    var searchPagerAdapter: SearchPagerAdapter? = null
    /**
     * Starts true, so the first read of recentSearches after creation returns true.
     */
    private var resetRecentSearches = true
    /**
     * displayRecentSearches is true only while this list is non-empty.
     */
    var searches = ArrayList<CitizensFilter>()

    /**
     * Tab positions, used by createFragment and the jump to the recent tab; the title lambda uses
     * the same order through literal numbers.
     */
    object SearchTabIndex {
        const val NEW = 0
        const val KEYWORDS = 1
        const val USERNAME = 2
        const val RECENT = 3
    }

    /**
     * Valid only between onCreateView and onDestroyView; a read outside that window throws
     * NullPointerException.
     */
    private val binding get() = _binding!!
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
        auth = Authentication(context)
        // A parent that does not implement ISearchFrag fails here with a message naming the
        // parent, instead of failing at a later call.
        iSearchFrag = try {
            parentFragment as ISearchFrag
        } catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement SearchFragListener!")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentSearchBinding.inflate(inflater, container, false)
        val view: View = binding.root
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback)
        searchPagerAdapter = SearchPagerAdapter(this@SearchFrag)
        binding.viewPager.adapter = searchPagerAdapter
        // With four pages, a limit of 3 keeps every other tab within range, so all tab fragments
        // stay created once the pager has laid them out.
        binding.viewPager.offscreenPageLimit = 3
        // Positions 0 to 3 map to the location, keywords, username and recent titles; any other
        // position gets empty text.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text =
                if (position == 0) Utilities.getLocalizedString(context, R.string.location) else if (position == 1) Utilities.getLocalizedString(
                    context,
                    R.string.keywords
                ) else if (position == 2) Utilities.getLocalizedString(context, R.string.username) else if (position == 3) Utilities.getLocalizedString(
                    context,
                    R.string.search_recent
                ) else ""
        }.attach()
        // Checked only at view creation; searches added later do not switch the tab.
        if (displayRecentSearches()) {
            binding.viewPager.currentItem = SearchTabIndex.RECENT
        }
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Safe to use iSearchFrag here because onAttach, which assigns it, runs before onCreate.
        updateActionBarTitle(null)
    }

    override fun onDestroyView() {
        // Unregistering needs the binding, so it must happen before _binding is cleared.
        binding.viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        super.onDestroyView()
        _binding = null
    }

    /**
     * Returns the context cached in onAttach as non-null; a call before onAttach throws
     * UninitializedPropertyAccessException.
     */
    override fun getContext(): Context {
        return ctx
    }

    inner class SearchPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int {
            // Must match the four SearchTabIndex positions.
            return 4
        }

        /**
         * Any unknown position falls back to the location tab.
         */
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                SearchTabIndex.KEYWORDS -> SearchKeywordsFrag()
                SearchTabIndex.USERNAME -> SearchUsernameFrag()
                SearchTabIndex.RECENT -> SearchRecentFrag()
                SearchTabIndex.NEW -> SearchNewFrag()
                else -> SearchNewFrag()
            }
        }
    }

    fun refreshFavs() {
        searchPagerAdapter?.let {
            // The default getItemId returns the position, so current item 2 gives tag "f2" and
            // refreshes the username tab; on any other tab the cast yields null and nothing
            // happens.
            val itemId = it.getItemId(binding.viewPager.currentItem)
            (childFragmentManager.findFragmentByTag("f$itemId") as? SearchUsernameFrag)?.refreshFavs()
        }
    }

    fun updateSearchLocation() {
        // Targets position 0, tag "f0", which is the location tab, and does nothing if that
        // fragment is not a SearchNewFrag.
        if (searchPagerAdapter!!.itemCount > 0 && searchPagerAdapter != null) {
            (childFragmentManager.findFragmentByTag("f" + searchPagerAdapter?.getItemId(0)) as? SearchNewFrag)?.updateSearchLocation()
        }
    }

    fun updateActionBarTitle(citizensFilter: CitizensFilter?) {
        iSearchFrag.updateActionBarTitle(citizensFilter)
    }

    fun refreshScreen() {
        // Acts only when the searchFragHook container currently holds a CitizenSearchGridFrag;
        // otherwise this is a no-op.
        val frag = childFragmentManager.findFragmentById(R.id.searchFragHook)
        if (frag is CitizenSearchGridFrag) {
            frag.refreshList()
        }
    }

    override fun viewProfile(citizenProfile: ProfileStatsModel) {
        // Wraps the single profile in a one-element list and builds a thumb carrying only its
        // username, so the selection index is always 0.
        val citizenProfileArray = ArrayList<ProfileStatsModel>()
        citizenProfileArray.add(citizenProfile)
        val citizen = CitizensThumbsModel()
        citizen.username = citizenProfileArray[0].username
        iSearchFrag.onCitizenSelected(citizenProfileArray, citizen, 0)
    }

    private val pageChangeCallback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            updateActionBarTitle(null)
            hideKeyboard()
        }
    }

    fun scrollTo(lastProfileIndex: Int) {
        val frag = childFragmentManager.findFragmentById(R.id.searchFragHook)
        // Negative indexes are ignored, as are containers not holding the grid.
        if (lastProfileIndex >= 0 && frag is CitizenSearchGridFrag) {
            frag.scrollTo(lastProfileIndex)
        }
    }

    override fun getLocation(citizensFilter: CitizensFilter, locationText: String) {
        iSearchFrag.getLocation(citizensFilter, locationText)
    }

    /**
     * Read from auth on each access, so it reflects the current member level.
     */
    override val memLevel: Int
        get() = auth.memberLevel
    override fun showUpgradeDialog() {
        val fmActivity = activity
        if (fmActivity is MainActivity) {
            fmActivity.showUpgradeDialog()
        }
    }

    override fun openCitizenSearch(filter: CitizensFilter) {
        iSearchFrag.openCitizenSearch(filter)
    }

    override val citizenFilter: CitizensFilter
        get() = iSearchFrag.getCitizenFilter()

    // true only on the first read after a reset
    override val recentSearches: Boolean
        get() {
            if (resetRecentSearches) {
                resetRecentSearches = false
                return true
            }
            return false
        }

    override fun resetRecentSearches() {
        resetRecentSearches = true
    }

    override fun displayRecentSearches(): Boolean {
        return searches.size > 0
    }

    private fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //hide the keyboard
        imm.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, 0)
    }

    companion object {
        private const val LOG_TAG = "SearchFrag"
    }
}
