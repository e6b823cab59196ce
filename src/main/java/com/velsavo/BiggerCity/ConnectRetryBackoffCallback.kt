/*
 * Gives WebSync a fixed retry backoff: every invoke returns 5000, whatever the backoff arguments
 * hold.
 */
package com.velsavo.BiggerCity

import fm.websync.BackoffArgs
import fm.websync.RetryBackoffCallback

internal class ConnectRetryBackoffCallback : RetryBackoffCallback() {
    override fun invoke(e: BackoffArgs): Int? {
        return RETRY_TIME
    }

    companion object {
        private const val RETRY_TIME = 5000 // wait 5 seconds before retrying
    }
}
