package com.velsavo.BiggerCity.citizens

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.start
import com.velsavo.BiggerCity.profiles.EditProfileTest.Companion.views
import com.velsavo.BiggerCity.server.StandInServerRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeaturedTest {
    @get:Rule
    val server = StandInServerRule()

    @Test
    fun aPremiumMemberSeesTheFeaturedRowOnTheFirstLoad() {
        val activity = start(server, "cubby", "pass1234")
        // The list is picked only once it has drawn children, because it holds no rows until the
        // featured answer has been bound; the `!!` fails the test if none appears.
        val row = server.await {
            views(activity.window.decorView).filterIsInstance<RecyclerView>()
                .firstOrNull { it.id == R.id.recyclerFeatured && it.childCount > 0 }
        }!!
        // Only title views inside the featured list are read, so usernames shown elsewhere on the
        // screen do not count.
        val names = views(row).filter { it.id == R.id.tvUsernameTitle }.map { (it as TextView).text.toString() }
        assertEquals(listOf("oakbear"), names)
    }
}
