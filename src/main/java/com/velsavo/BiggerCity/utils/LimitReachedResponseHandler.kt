package com.velsavo.BiggerCity.utils

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * Receives the choice made in the limit reached alert. Upgrade and manage call their callbacks;
 * retrying with the oldest item purged is sent as a message whose obj is true, and reaches
 * retryCallback and the other purge callbacks, of which each subclass overrides the one it uses.
 */
open class LimitReachedResponseHandler : Handler(Looper.getMainLooper()) {

    override fun handleMessage(message: Message) {
        if (message.obj?.toString() == "true") {
            retryCallback()
        }
    }

    open fun retryCallback() {
        onPurgeOldest()
        purgeOldest()
        onResponse(true)
        onResponse(1)
    }

    open fun upgradeCallback() {}

    open fun manageCallback() {}

    open fun onPurgeOldest() {}

    open fun purgeOldest() {}

    open fun onResponse(purgeOldest: Boolean) {}

    open fun onResponse(status: Int) {}
}
