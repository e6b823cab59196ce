package com.velsavo.BiggerCity

import kotlinx.coroutines.delay

suspend fun retryFcmUnsubscribeAfterDelay(activity: MainActivity) {
    // The counter rises only after the retry call returns; attempt 2 waits 4000 ms.
    delay((activity.unsubscribeAttempt * 2000).toLong()) // give more time before each next retry
    activity.retryFcmUnsubscribe()
    activity.unsubscribeAttempt = activity.unsubscribeAttempt + 1
}
