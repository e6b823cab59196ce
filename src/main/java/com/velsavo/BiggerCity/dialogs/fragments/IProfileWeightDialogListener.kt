package com.velsavo.BiggerCity.dialogs.fragments

/**
 * Exposes one weight value as a Double for reading and replacing.
 */
interface IProfileWeightDialogListener {
    fun getWeightLbs(): Double
    fun setWeightLbs(weightLbs: Double)
}
