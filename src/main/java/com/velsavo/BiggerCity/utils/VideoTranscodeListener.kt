/*
 * Callbacks that signal a finished video upload or a video that could not be found.
 */
package com.velsavo.BiggerCity.utils

interface VideoTranscodeListener {
    fun videoUploadComplete()
    fun displayVideoNotFound()
}
