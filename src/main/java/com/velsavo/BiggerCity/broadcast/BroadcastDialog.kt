/*
 * A dialog that sends the system back press to its owning BroadcastFragment instead of handling it
 * itself.
 */
package com.velsavo.BiggerCity.broadcast

import android.app.Dialog
import androidx.fragment.app.FragmentActivity

class BroadcastDialog
    (private val broadcastFragment: BroadcastFragment, activity: FragmentActivity) : Dialog(activity) {

    override fun onBackPressed() {
        broadcastFragment.performBackPressed()
    }
}
