/*
 * Holds one named group's poll tallies: a choice count, a total, ten numbered vote counters and a
 * votes list, all starting at zero or empty.
 */
package com.velsavo.BiggerCity.polls

class PollGroupModel {
    var numChoices: Int = 0
    var totalVotes: Int = 0
    var votes0: Int = 0
    var votes1: Int = 0
    var votes2: Int = 0
    var votes3: Int = 0
    var votes4: Int = 0
    var votes5: Int = 0
    var votes6: Int = 0
    var votes7: Int = 0
    var votes8: Int = 0
    var votes9: Int = 0
    var groupName: String = ""
    var votes: ArrayList<Int> = ArrayList()
}
