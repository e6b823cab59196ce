package com.velsavo.BiggerCity.icelink

// PLACEHOLDER (lead's branch only; replaced by the calls helper's class)
import com.velsavo.BiggerCity.utils.BaseFragment

class CallFragment : BaseFragment() {
    fun onBackPressed() {}
    fun appEnteredForeground() {}
    fun appEnteredBackground() {}
    companion object {
        fun newInstance(memberId: Int, indexPhoto: String, username: String, isCaller: Boolean, callType: Int) = CallFragment()
    }
}
