/*
 * Holds summary fields for one recent poll, where published defaults to the moment the object is
 * created.
 */
package com.velsavo.BiggerCity.polls

import java.util.Date

class PollRecentModel {
    var pollId: Int = 0
    var reactTotal: Int = 0
    var totalVotes: Int = 0
    var vReact: Int = 0
    var question: String = ""
    var published: Date = Date()
    var reactTypes: String = ""
}
