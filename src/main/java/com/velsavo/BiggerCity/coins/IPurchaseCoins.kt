/*
 * Single-method contract for a host that accepts a title string.
 */
package com.velsavo.BiggerCity.coins

interface IPurchaseCoins {
    fun setTitle(title: String)
}
