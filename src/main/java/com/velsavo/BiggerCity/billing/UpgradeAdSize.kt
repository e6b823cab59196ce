package com.velsavo.BiggerCity.billing

/**
 * The size of an upgrade banner, in dp.
 */
class UpgradeAdSize(val width: Int, val height: Int)
