/*
 * Pairs a poll choice with its vote count and sorts choices by text, ignoring letter case.
 */
package com.velsavo.BiggerCity.polls

class PollChoiceModel (var choice: String, var vote: Int) : Comparable<PollChoiceModel> {
    override fun compareTo(another: PollChoiceModel): Int = this.choice.compareTo(another.choice, true)
}
