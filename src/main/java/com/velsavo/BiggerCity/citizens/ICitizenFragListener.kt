/*
 * Contract a host offers citizen screens: current location and filter, both nullable, GPS state,
 * and a switch for location filtering.
 */
package com.velsavo.BiggerCity.citizens

import android.location.Location
import com.velsavo.BiggerCity.dialogs.CitizensFilter

interface ICitizenFragListener {
    val citizenLocation: Location?
    val citizensFilter: CitizensFilter?
    val isGPSEnabled: Boolean
    fun useLocationFilter(enabled: Boolean)
}
