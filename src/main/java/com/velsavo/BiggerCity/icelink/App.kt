package com.velsavo.BiggerCity.icelink

import android.annotation.SuppressLint
import android.content.Context

import com.velsavo.BiggerCity.utils.Authentication
import com.velsavo.BiggerCity.utils.Globals

/**
 * Stand-in for the IceLink call engine (local media capture, the WebRTC transport and the
 * signalling client), which cannot be had here. It keeps what the call screens set on it: the ICE
 * servers, the session, the caller's name, which media are sent and received, the camera in use
 * and whether local video is paused. No media is captured and no connection is made.
 */
class App private constructor(context: Context) {

    private val ctx: Context = context.applicationContext

    var sessionId: String = ""
    var name: String = ""

    var enableAudioSend = true
    var enableVideoSend = true
    var enableVideoReceive = true

    /**
     * The front camera is used first; the camera switch flips it.
     */
    var useFrontCamera = true

    var localVideoPaused = false
        private set

    var stunServer = Globals.TALK_SETTINGS.stunServer
        private set
    var turnServer = Globals.TALK_SETTINGS.turnsServer
        private set
    var turnUser = ""
        private set
    var turnPass = ""
        private set

    /**
     * Reads the STUN and TURN settings saved from the login response. A server that was never
     * saved falls back to the default in Globals.TALK_SETTINGS.
     */
    fun updateServers() {
        val auth = Authentication(ctx)
        val prefs = Authentication.sharedPreferences
        stunServer = auth.stunServer.orEmpty().ifEmpty { Globals.TALK_SETTINGS.stunServer }
        turnServer = prefs?.getString(Globals.PREF_KEY_TURN_SERVER, "").orEmpty()
            .ifEmpty { Globals.TALK_SETTINGS.turnsServer }
        turnUser = prefs?.getString(Globals.PREF_KEY_TURN_USER, "").orEmpty()
        turnPass = prefs?.getString(Globals.PREF_KEY_TURN_PASS, "").orEmpty()
    }

    /**
     * Returns null when no video is being sent, so there is nothing to pause.
     */
    fun pauseLocalVideo(): Result? {
        if (!enableVideoSend) return null
        localVideoPaused = true
        return Result()
    }

    /**
     * Returns null when no video is being sent, so there is nothing to resume.
     */
    fun resumeLocalVideo(): Result? {
        if (!enableVideoSend) return null
        localVideoPaused = false
        return Result()
    }

    /**
     * Takes the place of the engine's future. The change is already made when it is returned, so
     * waitForResult does not block.
     */
    class Result {
        fun waitForResult() {}
    }

    /**
     * Told of each text message that arrives on the call's data channel.
     */
    interface OnReceivedTextListener {
        fun onReceivedText(name: String, message: String)
    }

    companion object {
        // Holds the application context only, so the activity is not leaked.
        @SuppressLint("StaticFieldLeak")
        private var instance: App? = null

        @Synchronized
        fun getInstance(context: Context): App {
            if (instance == null) instance = App(context)
            return instance!!
        }
    }
}
