/*
 * Background thread that posts one check to the container's activity UI thread. If the container
 * has a last known location, it applies it and tells the fragment to use it; otherwise the
 * fragment shows a location-not-found state. The fragment must be a NewsfeedFrag for the casts to
 * succeed.
 */
package com.velsavo.BiggerCity.buzz

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

//TODO: Change to Coroutine

class LocationTimeoutThread(container: BuzzFragContainer, fragment: Fragment) : Thread() {

    private var container: BuzzFragContainer = container
    private var fragment: Fragment = fragment

    override fun run() {

        try {

            val runnable: () -> Unit

            val activity: FragmentActivity?
            activity = container.activity

            // With no activity, nothing is posted and the thread just ends.
            if (activity != null) {

                runnable = {

                    if (container.lastKnownLocation != null) {

                        container.setLastKnownLocation()
                        (fragment as NewsfeedFrag).useLastKnownLocation()

                    } else {
                        (fragment as NewsfeedFrag).displayLocationNotFound(true)
                    }

                }

                // The lambda runs later on the main thread, outside this try block, so exceptions
                // it throws are not caught here.
                activity.runOnUiThread(runnable)

            }

        } catch (e: Exception) {

        }

    }

}
