/*
 * Holds the result of reading a media file: its validity, sizes, dimensions, mime type and
 * optional byte arrays, all starting as empty, false, zero or null.
 */
package com.velsavo.BiggerCity.utils

class ImageData {
    var validFile: Boolean = false
    var videoFilename: String = ""
    var videoSize: Long = 0
    var audioArray: ByteArray? =  null
    var audioFilename: String = ""
    var imageWidth : Int = 0
    var imageHeight : Int = 0
    var imageSize : Int = 0
    var animatedImage: Boolean = false
    var scaledImageArray: ByteArray? =  null
    var videoArray: ByteArray? = null
    var mimeType:String = ""

}
