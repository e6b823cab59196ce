package com.velsavo.BiggerCity.profiles

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import com.velsavo.BiggerCity.ClientRegisterCallback
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.server.StandInServerRule
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Session
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProfileViewTest {
    @get:Rule
    val server = StandInServerRule()

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    @Test
    fun aGridTapOpensTheMembersProfileAndItsFavouriteButtonAddsTheFavourite() {
        val context = RuntimeEnvironment.getApplication()
        val auth = Authentication(context)
        auth.username = "bearhug"
        auth.password = "honey123"
        Session.lastLogin = 0
        var loggedIn = false
        Session.loginUser(context, object : ClientRegisterCallback() {
            override fun callback() {
                loggedIn = true
            }
        })
        server.await { if (loggedIn) true else null }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val grid = server.await {
            views(activity.window.decorView).filterIsInstance<RecyclerView>()
                .firstOrNull { it.id == R.id.recyclerCitizens && it.childCount > 0 }
        }!!
        val item = grid.getChildAt(0)
        val username = (views(item).first { it.id == R.id.tvUsernameTitle } as TextView).text.toString()
        item.performClick()
        val container = server.await {
            activity.supportFragmentManager.findFragmentById(R.id.mainFragHook) as? ProfileFragContainer
        }!!
        assertEquals(username, activity.supportActionBar?.title)
        val favs = { container.view?.let { v -> views(v).firstOrNull { it.id == R.id.flipperFavs && it.isShown } } as ViewFlipper? }
        assertEquals(0, server.await { favs() }!!.displayedChild)
        views(container.requireView()).first { it.id == R.id.ivFavsAdd && it.isShown }.performClick()
        server.await { if (favs()?.displayedChild == 1) true else null }
    }
}
