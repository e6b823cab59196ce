package com.velsavo.BiggerCity.polls

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.PieChart
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velsavo.BiggerCity.ClientRegisterCallback
import com.velsavo.BiggerCity.MainActivity
import com.velsavo.BiggerCity.R
import com.velsavo.BiggerCity.billing.UpgradeMembershipFragment
import com.velsavo.BiggerCity.events.ServerStore
import com.velsavo.BiggerCity.server.StandInServerRule
import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class PollsTest {
    @get:Rule
    val server = StandInServerRule()

    /** server.await with more time: the machine is shared with other builds. */
    private fun <T : Any> wait(result: () -> T?): T {
        // Three attempts in all. An AssertionError from either of the first two is dropped and the
        // wait starts over, while one from the third attempt reaches the test.
        repeat(2) {
            try {
                return server.await { result() }!!
            } catch (e: AssertionError) {
            }
        }
        return server.await { result() }!!
    }

    /**
     * Depth-first with the parent before its children, so the list holds the given view and every
     * descendant for the tests to filter by id, type or visibility.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** Seeds two polls, logs in, opens More -> Polls and waits for the latest poll's question. */
    private fun openPolls(username: String, password: String): PollsFragment {
        // Published two months before poll 2. The first test expects it as the single row of the
        // recent list while poll 2 is the current poll.
        ServerStore.add("polls", """{"pollId": 1, "question": "Best season for camping?", "choices": ["Spring", "Summer", "Fall"],
            "published": "2026-10-01T12:00:00Z", "votes": [{"memberId": 1003, "choice": 0}]}""")
        // Three seeded votes for poll 2: two for choice 0, none for 1 and one for 2, so the tests
        // expect a total of 4 once the logged-in member votes.
        ServerStore.add("polls", """{"pollId": 2, "question": "Beard or no beard?", "choices": ["Full beard", "Stubble", "Clean shaven"],
            "published": "2026-12-01T12:00:00Z", "votes": [{"memberId": 1003, "choice": 0}, {"memberId": 1004, "choice": 0},
            {"memberId": 1006, "choice": 2}]}""")
        val context = RuntimeEnvironment.getApplication()
        // Sets the account that the login below runs as.
        Authentication(context).apply { this.username = username; this.password = password }
        var loggedIn = false
        // Session keeps its last login time across tests in one class; 0 makes this login run.
        Session.lastLogin = 0
        Session.loginUser(context, object : ClientRegisterCallback() {
            override fun callback() {
                loggedIn = true
            }
        })
        // Blocks until the login callback has set loggedIn; the activity is built only after that.
        wait { if (loggedIn) true else null }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The bottom bar may not exist right after setup, so the helper waits for it before
        // selecting More.
        wait { views(activity.window.decorView).filterIsInstance<BottomNavigationView>().firstOrNull() }
            .selectedItemId = R.id.menuMore
        // Only a Polls entry that is shown gets clicked, so this waits for the More screen to be
        // up.
        wait { views(activity.window.decorView).firstOrNull { it.id == R.id.layoutPolls && it.isShown } }.performClick()
        val polls = wait { activity.supportFragmentManager.findFragmentById(R.id.mainFragHook) as? PollsFragment }
        // Waiting for poll 2's text ensures the fragment has loaded the server's polls and is not
        // merely attached.
        wait { if (polls.view?.findViewById<TextView>(R.id.tvQuestion)?.text?.toString() == "Beard or no beard?") true else null }
        return polls
    }

    /** Picks choice i (as shown, top first), goes on to the share step and finishes. */
    private fun vote(polls: PollsFragment, i: Int) {
        val root = polls.requireView()
        // i indexes a list of three radio ids, so it must be 0, 1 or 2.
        views(root).first { it.id == listOf(R.id.radioButtonPolls0, R.id.radioButtonPolls1, R.id.radioButtonPolls2)[i] }.performClick()
        root.findViewById<View>(R.id.btnVote).performClick()
        // btnFinish ends the share step that follows the vote.
        root.findViewById<View>(R.id.btnFinish).performClick()
    }

    /**
     * The tests read the vote total from the end of this text, after its last line break.
     */
    private fun totalShown(polls: PollsFragment) = polls.requireView().findViewById<PieChart>(R.id.pieChart).centerText.toString()

    @Test
    fun theLatestPollIsShownAndAVoteShowsTheResultsWithIt() {
        val polls = openPolls("bearhug", "honey123")
        val recent = polls.requireView().findViewById<RecyclerView>(R.id.recyclerRecent)
        // Of the two seeded polls, one is current and the other is the only row here.
        assertEquals(1, recent.adapter?.itemCount)
        assertEquals("Stubble", polls.requireView().findViewById<TextView>(R.id.radioButtonPolls1).text.toString())
        vote(polls, 1)
        // Poll 2 had three votes, and this member's vote makes 4.
        wait { if (totalShown(polls).endsWith("\n4")) true else null }
        assertEquals(View.VISIBLE, polls.requireView().findViewById<View>(R.id.pieChart).visibility)
        assertEquals(1, polls.currentPoll.vChoice)
        // votes lists the counts last choice first, so reversed it runs by choice: Full beard 2
        // seeded, Stubble 0 + 1 from this vote, Clean shaven 1.
        assertEquals(listOf(2, 1, 1), polls.currentPoll.votes.reversed())
    }

    @Test
    fun changingTheVoteMovesItAndCountsTheMemberOnce() {
        val polls = openPolls("bearhug", "honey123")
        vote(polls, 1)
        wait { if (totalShown(polls).endsWith("\n4")) true else null }
        // Edit reopens the choices so the member can vote again.
        polls.onOptionsItemSelected(RoboMenuItem(R.id.menuEdit))
        vote(polls, 2)
        wait { if (polls.currentPoll.vChoice == 2) true else null }
        // The total is still 4 after the change, so the earlier vote was replaced and not added.
        assertTrue(totalShown(polls).endsWith("\n4"))
        // Stubble drops from 1 back to 0 and Clean shaven goes from 1 to 2.
        assertEquals(listOf(2, 0, 2), polls.currentPoll.votes.reversed())
    }

    @Test
    fun resultFiltersOpenTheUpgradeForABasicMember() {
        val basic = openPolls("bearhug", "honey123")
        vote(basic, 0)
        wait { if (basic.currentPoll.vChoice == 0) true else null }
        basic.onOptionsItemSelected(RoboMenuItem(R.id.menuFilters))
        // For this account the filter request ends at the upgrade screen in the main container.
        wait { basic.requireActivity().supportFragmentManager.findFragmentById(R.id.mainFragHook) as? UpgradeMembershipFragment }
        // No grouping was loaded into the poll.
        assertTrue(basic.currentPoll.groups.isEmpty())
    }

    @Test
    fun resultFiltersGroupTheVotesForAPremiumMember() {
        val premium = openPolls("cubby", "pass1234")
        // With this account the filter sheet tagged PollFilters opens instead of the upgrade
        // screen, and no vote is cast first.
        premium.onOptionsItemSelected(RoboMenuItem(R.id.menuFilters))
        wait { premium.childFragmentManager.findFragmentByTag("PollFilters") }
        // Picks filter option 2. currentPoll.groups is then filled asynchronously.
        premium.setSelectedOpt(2)
        wait { if (premium.currentPoll.groups.isNotEmpty()) true else null }
        assertEquals(setOf("Chaser", "Chub", "Chub4Chub"), premium.currentPoll.groups.map { it.groupName }.toSet())
    }
}
