package com.velsavo.BiggerCity.icelink

// PLACEHOLDER (lead's branch only; replaced by the calls helper's class)
import android.content.Context

class App {
    var sessionId = ""
    var name = ""
    var enableVideoSend = false
    var enableVideoReceive = false
    fun updateServers() {}
    fun pauseLocalVideo(): Result? = null
    fun resumeLocalVideo(): Result? = null
    class Result { fun waitForResult() {} }
    interface OnReceivedTextListener { fun onReceivedText(name: String, message: String) }
    companion object {
        private var instance: App? = null
        fun getInstance(ctx: Context): App = instance ?: App().also { instance = it }
    }
}
