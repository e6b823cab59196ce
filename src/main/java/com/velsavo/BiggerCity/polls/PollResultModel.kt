/*
 * Holds one loaded poll, including its question, choices, vote counts, reactions and groups.
 * vChoice starts at -1, and showPollResult shows results when it is zero or more and the open poll
 * otherwise.
 */
package com.velsavo.BiggerCity.polls

class PollResultModel {
    var latest: Boolean = false
    var numChoices: Int = 0
    var pollId: Int = 0
    var reactTotal: Int = 0
    var totalVotes: Int = 0
    var vReact: Int = 0
    var question: String = ""
    var choices: ArrayList<String> = ArrayList()
    var votes: ArrayList<Int> = ArrayList()
    var vChoice: Int = -1
    var reactTypes: String = ""
    var choiceArray: ArrayList<PollChoiceModel> = ArrayList()
    var groups: ArrayList<PollGroupModel> = ArrayList()
}
