/*
 * Tracks activity lifecycle events to tell when the app enters the foreground and when it leaves
 * view entirely. The first resume after the app was not running sets refresh flags and refreshes
 * user-agent and screen values. It then starts a repeating coroutine on the main scope that calls
 * NotificationHelper.syncStats with the most recently resumed activity. When the started count no
 * longer exceeds the stopped count, the running flag clears and the coroutine is cancelled, so the
 * next resume sets everything up again.
 */
package com.velsavo.BiggerCity.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.velsavo.BiggerCity.MainActivity
import java.net.CookieHandler
import java.net.CookieManager
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MyLifecycleHandler(private val context: Context) : Application.ActivityLifecycleCallbacks {
    /**
     * These counters only grow, and the checks compare pairs of them rather than reading their
     * values. For example, after two starts and one stop, started > stopped, so the app still
     * counts as visible.
     */
    private var resumed = 0
    private var paused = 0
    private var started = 0
    private var stopped = 0

    /**
     * Set on the first resume after the app was not visible and cleared in onActivityStopped. It
     * guards the one-time setup and gates each pass of the sync loop.
     */
    private var applicationRunning = false

    private var timerFrequency: Long

    val scope: CoroutineScope
    var job: Job? = null
    /**
     * The sync loop reads this field on every cycle.
     */
    private var currentActivity: Activity? = null

    override fun onActivityResumed(activity: Activity) {
        resumed++
        currentActivity = activity

        if (!applicationRunning) {
            Globals.REFRESH_ENOTE_LIST = true
            Globals.REFRESH_ENOTE_THREAD = true
            applicationRunning = true

            val auth: Authentication = Authentication(context)
            auth.setUserAgent()
            auth.setScreenFactor()
            Utilities.setScreenFactor(context)

            //get statistics
            stopJob()
            // The first sync happens after one full delay of timerFrequency, then repeats every
            // 180000 ms (three minutes), always with the most recently resumed activity.
            job = scope.launch {
                delay(timerFrequency)
                while (true) {
                    // Copying the field into a local keeps the null check, the smart cast and the
                    // callback on the same instance, even if a later resume replaces the field.
                    val current = currentActivity
                    if (applicationRunning && current != null) {
                        NotificationHelper.syncStats(
                            current,
                            object : NotificationHelper.INotificationHelper {
                                override fun onStatsSync() {
                                    if (current is MainActivity) {
                                        current.updateNavBadges()
                                    }
                                }
                            }, false
                        )
                    }
                    delay(timerFrequency)
                }
            }

            // The init block sets this flag and only this branch clears it, so the badge-sound
            // decision runs once per handler construction, on the first foreground entry.
            if (applicationCreated) {
                applicationCreated = false
                auth.playBadgeSound = auth.badgeCount > 0
            }

            if (activity is MainActivity) {
                activity.appEnteredForeground()
            }
            //save app install date
            if (auth.appInstallUts == 0L) {
                auth.setAppInsallUts(Date().time)
            }
        }
    }

    private fun stopJob() {
        if (job != null) {
            job!!.cancel()
            job = null
        }
    }

    override fun onActivityPaused(activity: Activity) {
        paused++
        Log.w("test", "application is in foreground: " + (resumed > paused))
    }

    override fun onActivityStopped(activity: Activity) {
        stopped++
        Log.w("test", "application is visible: " + (started > stopped))
        // Here every started activity has stopped, for example 3 starts and 3 stops. When the next
        // activity starts before the previous one stops, started stays ahead and the loop keeps
        // running.
        if (started <= stopped) {
            applicationRunning = false
            stopJob()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityDestroyed(activity: Activity) {
        // The identity check clears the field only when the destroyed activity is the one stored,
        // so a newer resumed activity is not dropped.
        if (currentActivity === activity) {
            currentActivity = null
        }
    }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStarted(activity: Activity) {
        started++
    }

    companion object {
        private const val LOG_TAG = "MyLifecycleHandler"

        private const val STATUS_INACTIVE = 0
        const val STATUS_ACTIVE_FOREGROUND = 1
        const val STATUS_ACTIVE_BACKGROUND = 2

        /**
         * Living in the companion, this flag is shared by every handler instance.
         */
        private var applicationCreated = false
    }

    /**
     * scope and timerFrequency have no initializers, so they get their values here. The init block
     * also installs a process-wide default CookieManager for java.net connections.
     */
    init {
        applicationCreated = true
        CookieHandler.setDefault(CookieManager())
        scope = MainScope()
        timerFrequency = 180000
    }
}
