package com.velsavo.BiggerCity.utils

import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * Coroutines launched from a fragment run on the main thread and are cancelled when the fragment
 * is destroyed.
 */
open class BaseFragment : Fragment(), CoroutineScope {

    private var fragmentJob: Job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + fragmentJob

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same instance may be added again after it was destroyed.
        if (fragmentJob.isCancelled)
            fragmentJob = SupervisorJob()
    }

    override fun onDestroy() {
        super.onDestroy()
        fragmentJob.cancel()
    }
}
