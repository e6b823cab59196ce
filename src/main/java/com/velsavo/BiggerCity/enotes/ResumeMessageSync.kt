/*
 * Waits 500 ms, then syncs the thread's messages, passing false to syncMessages.
 */
package com.velsavo.BiggerCity.enotes

import kotlinx.coroutines.delay

class ResumeMessageSync internal constructor(private val frag: EnotesThreadFrag) {
    suspend fun run() {
        delay(500)
        frag.syncMessages(false)
    }
}
