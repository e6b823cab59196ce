/*
 * Exposes a read-write community tag to a profile basics dialog.
 */
package com.velsavo.BiggerCity.profiles

interface IProfileBasicsDialogListener {
    var communityTag: String
}
