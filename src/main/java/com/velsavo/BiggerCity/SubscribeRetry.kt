package com.velsavo.BiggerCity

import kotlinx.coroutines.delay

suspend fun retryFcmSubscribeAfterDelay(activity: MainActivity) {
    // Delay grows linearly: attempt 0 retries at once, attempt 3 waits 6000 ms.
    delay((activity.subscribeAttempt * 2000).toLong()) // give more time before each next retry
    activity.retryFcmSubscribe()
    activity.subscribeAttempt = activity.subscribeAttempt + 1
}
