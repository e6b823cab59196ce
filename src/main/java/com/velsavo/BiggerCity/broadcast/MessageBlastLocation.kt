/*
 * Mutable latitude, longitude and display label, with both coordinates starting at 0.0.
 */
package com.velsavo.BiggerCity.broadcast

class MessageBlastLocation {
    var lat: Double = 0.0
    var lng: Double = 0.0
    var displayText: String = ""
}
