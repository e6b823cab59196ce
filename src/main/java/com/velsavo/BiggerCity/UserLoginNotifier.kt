/*
 * On login, shows the reactivated alert if the activity flags it, then tells a
 * MainNavigationFragment about the login.
 */
package com.velsavo.BiggerCity

import androidx.fragment.app.Fragment
import com.velsavo.BiggerCity.navigation.MainNavigationFragment

fun notifyUserLogin(activity: MainActivity, fragment: Fragment) {
    if (activity.displayReactivated) {
        activity.displayReactivatedAlert()
    }
    if (fragment is MainNavigationFragment) {
        fragment.onUserLogin()
    }
}
