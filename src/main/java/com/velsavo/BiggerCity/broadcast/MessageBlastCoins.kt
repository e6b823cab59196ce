/*
 * Holds four integer fields, each starting at zero.
 */
package com.velsavo.BiggerCity.broadcast

class MessageBlastCoins {
    var cmpr: Int = 0
    var cppr: Int = 0

    var pmpr: Int = 0
    var pppr: Int = 0
}
