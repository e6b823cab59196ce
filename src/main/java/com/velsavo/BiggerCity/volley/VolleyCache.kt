package com.velsavo.BiggerCity.volley

/**
 * Decides whether the next requests may be answered from, and stored in, Volley's cache.
 */
object VolleyCache {

    private var skipCount = 0

    /**
     * The next [count] requests skip the cache; -1 (or any count below 1) skips it for the next
     * request only.
     */
    @Synchronized
    fun enableSkip(count: Int) {
        skipCount = maxOf(skipCount, if (count < 1) 1 else count)
    }

    /**
     * Read once by each request as it is built; a pending skip is used up by that request.
     */
    @Synchronized
    fun useCacheData(): Boolean {
        if (skipCount > 0) {
            skipCount--
            return false
        }
        return true
    }
}
