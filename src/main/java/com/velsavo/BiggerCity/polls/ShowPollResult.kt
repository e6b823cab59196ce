package com.velsavo.BiggerCity.polls

import android.view.View
import kotlinx.coroutines.delay
import org.json.JSONObject

// Scrolls back to the top, then shows the loaded poll as a result (already voted) or as an open poll
internal suspend fun showPollResult(fragment: PollsFragment, jsonObject: JSONObject) {

    fragment.binding.svPolls.smoothScrollTo(0,0)
    // Gives the smooth scroll about 250 ms to run before the content is replaced.
    delay(250)

    // A fresh model, so no field from the previous poll carries into storePollResult.
    fragment.currentPoll = PollResultModel()
    fragment.storePollResult(jsonObject)

    fragment.editMode = false
    fragment.binding.btnBack.visibility = View.GONE
    fragment.binding.btnFinish.visibility = View.GONE
    if (fragment.currentPoll.vChoice >= 0)
        fragment.displayResult(fragment.currentPoll)
    else
        fragment.displayPoll(fragment.currentPoll)

    fragment.activity?.invalidateOptionsMenu()
}
