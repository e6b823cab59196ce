package com.velsavo.BiggerCity.dialogs.fragments

/**
 * Exposes one height value as a Double for reading and replacing.
 */
interface IProfileHeightDialogListener {
    fun getHeightIn(): Double
    fun setHeightIn(heightIn: Double)
}
