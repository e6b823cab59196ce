/*
 * Wraps Volley's DefaultRetryPolicy so that a 401 response ends retrying at once. All other errors
 * follow the normal timeout and retry rules.
 */
package com.velsavo.BiggerCity.volley

import com.android.volley.DefaultRetryPolicy
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError

class BcRetryPolicy(
    initialTimeoutMs: Int,
    maxNumRetries: Int,
    backoffMultiplier: Float,
) : RetryPolicy {
    private val SC_UNAUTHORIZED = 401
    private var defaultRetryPolicy: DefaultRetryPolicy = DefaultRetryPolicy(initialTimeoutMs, maxNumRetries, backoffMultiplier)

    override fun retry(error: VolleyError) {
        if (error.networkResponse?.statusCode == SC_UNAUTHORIZED) {
            // Throwing from retry tells Volley to stop and deliver this error to the request's
            // error listener.
            throw error
        } else {
            // Counts the attempt, grows the timeout by the backoff multiplier, and throws once the
            // retry count passes the maximum.
            defaultRetryPolicy.retry(error)
        }
    }

    override fun getCurrentTimeout(): Int {
        return defaultRetryPolicy.currentTimeout
    }

    override fun getCurrentRetryCount(): Int {
        return defaultRetryPolicy.currentRetryCount
    }
}
