/*
 * Waits one second in the calling coroutine, then requests the fragment's prediction.
 */
package com.velsavo.BiggerCity.events

import kotlinx.coroutines.delay

suspend fun predictAfterDelay(fragment: EventPublishFragment) {
    delay(1000)
    fragment.getPrediction()
}
