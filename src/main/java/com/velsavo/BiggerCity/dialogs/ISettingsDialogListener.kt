/*
 * Host contract for a settings dialog: each Int setting has a matching ArrayList<String> of its
 * choices, such as units with unitsArray.
 */
package com.velsavo.BiggerCity.dialogs

interface ISettingsDialogListener {
    var startupGrid: Int
    var startupBuzz: Int
    var callsFrom: Int
    var effects: Int
    var units: Int
    
    val startupGridArray: ArrayList<String>
    val startupBuzzArray: ArrayList<String>
    val callsFromArray: ArrayList<String>
    val effectsArray: ArrayList<String>
    val unitsArray: ArrayList<String>
}
