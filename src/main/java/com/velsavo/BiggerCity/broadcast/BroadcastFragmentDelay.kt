/*
 * Suspends one second, then calls the fragment's getPrediction.
 */
package com.velsavo.BiggerCity.broadcast

import kotlinx.coroutines.delay

suspend fun BroadcastFragment.requestPrediction() {
    delay(1000)
    getPrediction()
}
