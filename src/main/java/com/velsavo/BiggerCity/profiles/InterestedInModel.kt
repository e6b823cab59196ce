/*
 * Holds interested-in text and a displayArrow flag, which is false by default.
 */
package com.velsavo.BiggerCity.profiles

class InterestedInModel {
    var displayArrow: Boolean = false
    var interestedInString: String = ""
}
