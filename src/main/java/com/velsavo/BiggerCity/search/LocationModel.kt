/*
 * Mutable location record of place names, coordinates, search level, dial code and metric flag,
 * defaulting to empty, zero or false.
 */
package com.velsavo.BiggerCity.search

class LocationModel {
    var locationId = ""
    var city = ""
    var stateProv = ""
    var country = ""
    var countryCode = ""
    var displayText = ""
    var lat = 0.0
    var lng = 0.0
    var searchLevel = 0
    var dialCode = 0
    var metric = false
}
