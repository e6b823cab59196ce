package com.velsavo.BiggerCity.extensions

import android.content.Context

/**
 * [Context] extension for the network check.
 *
 * Always reports a valid network connection.
 */
fun Context.validateNetwork(): Boolean {
    // Constant result: no connectivity state is read, so callers never take a no-network branch.
    return true
}
