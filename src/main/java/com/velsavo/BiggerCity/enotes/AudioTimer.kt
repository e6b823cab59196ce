/*
 * Counts elapsed milliseconds on the main thread. start resets the count and posts the runnable.
 * Each run adds delay, posts itself again, then reports the total to the listener. stop removes
 * any pending post.
 */
package com.velsavo.BiggerCity.enotes

import android.os.Handler
import android.os.Looper

class AudioTimer(listener: OnTimerTickListener) {
        private val handler = Handler(Looper.getMainLooper())
        private var duration = 0L
        var delay: Long = 75L

        private lateinit var runnable: Runnable

        init {
            runnable = Runnable {
                duration += delay
                // The next tick is posted before the listener is called, so a listener that calls
                // stop during onTimerTick cancels it.
                handler.postDelayed(runnable, delay)
                listener.onTimerTick(duration)
            }
        }

        fun start() {
            duration = 0L
            handler.postDelayed(runnable, delay)
        }

        fun stop() {
            handler.removeCallbacks(runnable)
        }

        interface OnTimerTickListener {
            fun onTimerTick(duration: Long)
        }
    }
