/*
 * A Dialog bound to an EventPublishFragment that ignores back presses while pbSending is visible
 * and otherwise passes them to the fragment.
 */
package com.velsavo.BiggerCity.events

import android.app.Dialog
import android.view.View
import androidx.fragment.app.FragmentActivity

class EventPublishDialog(private val fragment: EventPublishFragment, activity: FragmentActivity) :
    Dialog(activity) {
    override fun onBackPressed() {
        // ignore back while an upload is in progress
        if (this.fragment._binding != null) {
            if (this.fragment._binding!!.pbSending != null) {
                if (this.fragment._binding!!.pbSending.visibility == View.VISIBLE)
                    return
            }
        }
        // super is not called, so closing is left to the fragment.
        this.fragment.performBackPressed()
    }
}
