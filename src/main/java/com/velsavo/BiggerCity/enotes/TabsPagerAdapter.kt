package com.velsavo.BiggerCity.enotes

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.velsavo.BiggerCity.utils.Authentication

// Since we're using ViewPager2, this adapter must extend FragmentStateAdapter instead of FragmentPagerAdapter.
class TabsPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    lateinit var auth: Authentication

    /**
     * The page count follows the number of tab icons, giving one list page per icon.
     */
    override fun getItemCount(): Int {
        return EnotesFragContainer.icons.size
    }

    override fun createFragment(position: Int): Fragment {
        // Each page is created with its tab index.
        return EnotesListFrag.newInstance(position)
    }

}
