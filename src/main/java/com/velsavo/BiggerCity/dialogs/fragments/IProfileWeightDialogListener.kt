package com.velsavo.BiggerCity.dialogs.fragments

/**
 * Host exposes the weight as a mutable Double the dialog reads and writes.
 */
interface IProfileWeightDialogListener {
    var weightLbs: Double
}
