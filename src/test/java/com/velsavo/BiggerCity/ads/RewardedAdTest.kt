/*
 * Checks that a basic member's global grid stops at its cap with a watch-ad card. It then checks
 * that the grid grows past the cap once the ad is watched and its timestamp is stored.
 */
package com.velsavo.BiggerCity.ads

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.adapters.CitizenGridAdapter
import com.velsavo.BiggerCity.events.ServerStore
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.start
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.views
import com.velsavo.BiggerCity.server.StandInServerRule
import com.velsavo.BiggerCity.utils.Authentication
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RewardedAdTest {
    @get:Rule
    val server = StandInServerRule()

    @Test
    fun aBasicMemberWatchesAnAdAndTheGlobalGridGoesPastItsCap() {
        // More members than a basic member's grid shows without an ad (100)
        val now = System.currentTimeMillis()
        // Member ids run from 3001 to 3160, with last-online times 10 s apart so that member1 is
        // the most recent; all are registered 400 days back.
        for (i in 1..160) ServerStore.add("members", """{"memberId":${3000 + i},"username":"member$i","password":"pass$i",
            "memLevel":10,"statusId":1,"identAs":"Chub","dob":"1985-05-05","city":"Toronto","countryCode":"CA","lat":43.65,
            "lng":-79.38,"indexPhoto":"idx_${3000 + i}.jpg","showLastOn":true,"onlineTime":${now - i * 10_000L},"registered":${now - 400L * 86_400_000}}""")
        val activity = start(server, "bearhug", "honey123")
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerCitizens)
        // Read through a lambda so every check sees the adapter the grid holds at that moment.
        val adapter = { grid.adapter as CitizenGridAdapter }
        // Scrolls down as the member does until the grid ends in its watch-ad card
        val watchAd = server.await {
            // Each wait round scrolls to the last item and then 100 px past it, so the card at the
            // end gets laid out.
            grid.scrollToPosition(adapter().itemCount - 1)
            grid.scrollBy(0, 100)
            views(grid).firstOrNull { it.id == R.id.tvWatchAd && it.isShown }
        }!!
        // With 160 members stored, this bound shows the grid stopped near its cap of 100 instead
        // of loading all of them.
        assertTrue(adapter().itemCount <= 102)
        watchAd.performClick()
        server.await { if (adapter().itemCount > 110) true else null }
        assertFalse(Authentication(activity).isAdTimeStampExpired("biggercityCitizenAdTimeStamp"))
    }
}
