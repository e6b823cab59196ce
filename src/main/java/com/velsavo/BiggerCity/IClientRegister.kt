/*
 * Declares a single callback with no arguments and no result, for implementers to provide.
 */
package com.velsavo.BiggerCity

interface IClientRegister {
    fun onClientRegistered()
}
