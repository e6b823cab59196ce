package com.velsavo.BiggerCity.utils

import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * Coroutines launched from a fragment run on the main thread and are cancelled when the fragment
 * is destroyed.
 */
open class BaseFragment : Fragment(), CoroutineScope {

    private val fragmentJob = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + fragmentJob

    override fun onDestroy() {
        super.onDestroy()
        fragmentJob.cancel()
    }
}
