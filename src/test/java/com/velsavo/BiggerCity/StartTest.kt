/*
 * Checks a cold start of MainActivity against the StandInServerRule server. Once the citizens grid
 * has items, the device must hold an instance id, and every username cell in the grid must be one
 * of the twelve expected names.
 */
package com.velsavo.BiggerCity

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velsavo.BiggerCity.server.StandInServerRule
import com.velsavo.BiggerCity.utils.Authentication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val server = StandInServerRule()

    /**
     * Flattens the tree depth first, the view itself before its children.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    @Test
    fun startRegistersTheDeviceAndShowsTheCitizensGridFromTheStore() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The block gives null until a citizens grid has at least one item, which keeps the wait
        // going.
        val grid = server.await {
            views(activity.window.decorView).filterIsInstance<RecyclerView>()
                .firstOrNull { it.id == R.id.recyclerCitizens && (it.adapter?.itemCount ?: 0) > 0 }
        }
        // Only the length of the stored id is checked, so any 36-character id passes.
        assertEquals(36, Authentication(activity).instanceId.length)
        val names = views(grid!!).filter { it.id == R.id.tvUsernameTitle }.map { (it as TextView).text.toString() }
        assertTrue(names.isNotEmpty())
        assertTrue(names.all { it in setOf("bearhug", "cubby", "chaserjoe", "bigted", "oakbear", "lakeguy",
            "torontocub", "londonbear", "quietone", "denvercub", "newbie", "mapleted") })
    }
}
