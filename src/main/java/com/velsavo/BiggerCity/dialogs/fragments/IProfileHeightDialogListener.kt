package com.velsavo.BiggerCity.dialogs.fragments

/**
 * Host exposes the height as a mutable Double the dialog reads and writes.
 */
interface IProfileHeightDialogListener {
    var heightIn: Double
}
