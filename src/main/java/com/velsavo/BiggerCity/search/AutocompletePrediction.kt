/*
 * Holds one autocomplete suggestion's label, location id and country code, each empty by default.
 */
package com.velsavo.BiggerCity.search

class AutocompletePrediction {
    var label = ""
    var locationId = ""
    var countryCode = ""
}
