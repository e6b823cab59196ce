/*
 * Three target counts for a blast, zero by default.
 */
package com.velsavo.BiggerCity.broadcast

class MessageBlastTarget {

    var followers = 0
    var favorites = 0
    var keys = 0
}
