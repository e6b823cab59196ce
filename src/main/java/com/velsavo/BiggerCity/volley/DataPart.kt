package com.velsavo.BiggerCity.volley

/**
 * One file of a multipart upload: its file name, its bytes and their MIME type.
 */
class DataPart(val fileName: String, val content: ByteArray, val type: String)
