/*
 * Plain holder for an action's text, response, id and name.
 */
package com.velsavo.BiggerCity.buzz

class ActionDetailModel {
    var actionText: String = ""
    var response: String = ""
    var id: Int = 0
    var name: String = ""
}
