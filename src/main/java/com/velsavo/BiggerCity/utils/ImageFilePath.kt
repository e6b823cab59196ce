/*
 * Finds a file path for a content, document or file Uri. Document Uris are split by provider. An
 * external storage id is joined to the storage root. A downloads id is either a raw path or a
 * number looked up in the public downloads table. A media id is looked up by _id in the MediaStore
 * table for its type. Every lookup goes through getDataColumn, which returns null when the query
 * fails, finds no row or has no data column.
 */
package com.velsavo.BiggerCity.utils

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

/**
 * Turns a picked media Uri into a file path: a file Uri gives its path, a document from the
 * external storage, downloads or media providers and a plain content Uri are looked up through
 * their _data column. Returns null when no path can be found.
 */
object ImageFilePath {

    fun getPath(context: Context?, uri: Uri?): String? {
        if (context == null || uri == null)
            return null

        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            when (uri.authority) {
                "com.android.externalstorage.documents" -> {
                    val split = docId.split(":")
                    // Only ids of the form primary:relative/path resolve; any other volume falls
                    // through to null.
                    if ("primary".equals(split[0], ignoreCase = true) && split.size > 1)
                        return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }
                "com.android.providers.downloads.documents" -> {
                    // A raw: id already holds the path after its four-character prefix.
                    if (docId.startsWith("raw:"))
                        return docId.substring(4)
                    // A non-numeric id cannot be appended to the downloads Uri, so it yields null.
                    val id = docId.toLongOrNull() ?: return null
                    val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id)
                    return getDataColumn(context, contentUri, null, null)
                }
                "com.android.providers.media.documents" -> {
                    val split = docId.split(":")
                    // The part before the colon picks the table; any other type ends the lookup
                    // with null.
                    val contentUri = when (split[0]) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> return null
                    }
                    // An id with no part after the colon is queried as an empty _id.
                    return getDataColumn(context, contentUri, "_id=?", arrayOf(split.getOrElse(1) { "" }))
                }
            }
            return null
        }

        // The scheme is compared in lower case; a null or other scheme gives null.
        return when (uri.scheme?.lowercase()) {
            "content" -> getDataColumn(context, uri, null, null)
            "file" -> uri.path
            else -> null
        }
    }

    private fun getDataColumn(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
        val column = MediaStore.MediaColumns.DATA
        try {
            // use closes the cursor on every path; only the first row is read.
            context.contentResolver.query(uri, arrayOf(column), selection, selectionArgs, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex(column)
                    if (index >= 0)
                        return cursor.getString(index)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
