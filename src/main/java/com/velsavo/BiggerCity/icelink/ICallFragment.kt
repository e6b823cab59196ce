/*
 * Declares one hook, endCall, which implementers provide to end a call.
 */
package com.velsavo.BiggerCity.icelink

interface ICallFragment {
    fun endCall()
}
