/*
 * Started, unbound service that stops itself ten seconds after a start command; onBind returns
 * null, so binding is refused.
 */
package com.velsavo.BiggerCity.utils

import android.app.Service
import android.content.Intent
import android.os.IBinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BcBackgroundService : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each start launches its own main-thread coroutine. The first one to finish its 10000 ms
        // delay calls stopSelf(), which ends the service even if later starts are still pending.
        CoroutineScope(Dispatchers.Main).launch {
            delay(10000)
            stopSelf()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
