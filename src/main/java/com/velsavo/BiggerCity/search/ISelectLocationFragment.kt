/*
 * Callback that delivers a selected LocationModel together with a list of citizen filters.
 */
package com.velsavo.BiggerCity.search

import com.velsavo.BiggerCity.dialogs.CitizensFilter

import java.util.ArrayList

interface ISelectLocationFragment {
    fun sendSelectedLocation(location: LocationModel, filterList: ArrayList<CitizensFilter>)
}
