/*
 * Declares a single no-argument callback, userLeftChat, for implementers.
 */
package com.velsavo.BiggerCity.enotes

interface IEnoteGroupSettings {
    fun userLeftChat()
}
