/*
 * Host callbacks for opening a help URL and for closing a video, passing any reaction data and
 * whether the media changed.
 */
package com.velsavo.BiggerCity.video

import com.velsavo.BiggerCity.buzz.MediaReactionModel

interface IVideoFragContainer {
    fun openHelp(url: String)
    fun onCloseVideo(mediaReactionModel: MediaReactionModel?, mediaChanged: Boolean)
}
