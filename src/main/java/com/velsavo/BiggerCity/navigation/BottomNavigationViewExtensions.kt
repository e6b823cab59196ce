/*
 * Shows or hides a plain dot badge on one bottom-navigation tab. The first time a tab needs one,
 * the badge view is created by inflating bottom_nav_badge into that tab's view group.
 */
package com.velsavo.BiggerCity.navigation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velsavo.BiggerCity.R

fun BottomNavigationView.setBadge(tabResId: Int, badgeValue: Int) {

    val view = getOrCreateBadge(this, tabResId)

    view?.also {
        // Any positive value shows the badge with empty text, so no count is displayed; zero or a
        // negative value hides it with GONE. For example, 5 gives a visible blank badge and 0
        // removes it.
        it.visibility = if (badgeValue > 0) {
            it.text = ""
            View.VISIBLE
        } else View.GONE
    }

}

private fun getOrCreateBadge(bottomBar: View, tabResId: Int): TextView? {
    // If no view matches the tab id, this returns null and setBadge does nothing.
    val bottomMenu = bottomBar.findViewById<ViewGroup>(tabResId) ?: return null
    return bottomMenu.findViewById<TextView>(R.id.menuItemBadge) ?: run {
        val inflater = LayoutInflater.from(bottomMenu.context)
        // attachToRoot true adds the badge to the tab, so the next lookup finds it and later calls
        // reuse it instead of inflating again.
        inflater.inflate(R.layout.bottom_nav_badge, bottomMenu, true)
        bottomMenu.findViewById<TextView>(R.id.menuItemBadge)
    }
}
