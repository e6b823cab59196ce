/*
 * Pairs an Int image value with text; both fields are mutable.
 */
package com.velsavo.BiggerCity.billing

class UpgradePromo(var image: Int, var text: String)
