/*
 * Wraps a lazily opened BcDatabase with three per-member stores: a view log returned as JSON,
 * cached text input, and cached page JSON, the last two keyed by a member pair. Every method opens
 * the database through BcDatabase.getAppDataBase when db is still null, and the opened instance is
 * then reused. Some writes launch on the injected scope without waiting, while the suspend methods
 * finish their work before returning. Reads from both caches delete the row they return, so each
 * cached value is handed out at most once. Most failures are caught and turned into empty results.
 */
package com.velsavo.BiggerCity.sqlite

import android.content.Context
import com.velsavo.BiggerCity.utils.Utilities
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BcDatabaseHelper(private val context: Context, private val coroutineScope: CoroutineScope) {
    /**
     * Null until the first call of any method sets it; public, so callers can also replace it.
     */
    var db: BcDatabase? = null

    fun updateViewLog(viewLogModel: ViewLogModel) {
        try {
            if (db == null) db = BcDatabase.getAppDataBase(context)
            // The insert runs later on coroutineScope, so this returns before the row is written.
            coroutineScope.launch { db?.viewLogDao?.insertOrUpdateViewLog(viewLogModel) }
        } catch (e: Exception) {
        }
    }

    suspend fun getViewLog(memberId: Int): JSONArray {
        val result = JSONArray()
        try {
            if (db == null) db = BcDatabase.getAppDataBase(context)
            val data = db?.viewLogDao?.getViewLog(memberId)
            // Each row becomes an object with "mid" and "uts" keys; a null result from the DAO
            // leaves the array empty.
            data?.forEach { d ->
                val object_ = JSONObject()
                try {
                    object_.put("mid", d.mid)
                } catch (ignored: JSONException) {
                }
                try {
                    object_.put("uts", d.uts)
                } catch (ignored: JSONException) {
                }
                result.put(object_)
            }
            // Drop this member's entries older than yesterday
            db?.viewLogDao?.deleteViewLog(memberId, Utilities.getUtsYesterday())
        } catch (e: Exception) {
            // Any failure, including one in the delete above, discards the rows already read.
            return JSONArray()
        }
        return result
    }

    suspend fun setCachedInput(memberId: Int, withMemberId: Int, inputString: String) {
        try {
            if (db == null) db = BcDatabase.getAppDataBase(context)
            if (inputString.isEmpty()) {
                // Empty input clears any cached entry
                val data = db?.cacheInputDao?.getInputById(memberId, withMemberId)?.first()
                    ?: return
                // The clear is awaited, as is a non-empty write, so both finish before this
                // returns.
                db?.cacheInputDao?.deleteInput(data)
            } else {
                db?.cacheInputDao?.insertOrUpdateInput(
                    CacheInputModel(memberId, withMemberId, inputString, Date().time)
                )
            }
        } catch (ignored: Exception) {
        }
    }

    suspend fun getCacheInput(memberId: Int, withMemberId: Int): String {
        return try {
            if (db == null) db = BcDatabase.getAppDataBase(context)
            // Takes only the first value the Flow emits; no row yields "".
            val data = db?.cacheInputDao?.getInputById(memberId, withMemberId)?.first()
                ?: return ""
            // Cached input is valid for one day and is consumed on read
            val result =
                if (Date().time - data.uts < (1000 * 60 * 60 * 24).toLong()) data.data else ""
            // The row is deleted even when stale, e.g. an entry 25 hours old (90,000,000 ms, above
            // 86,400,000) returns "" and is removed.
            db?.cacheInputDao?.deleteInput(data)
            result
        } catch (ignored: Exception) {
            ""
        }
    }

    /**
     * The timestamp is taken now, before the launched insert runs.
     */
    fun setCachedPage(memberId: Int, withMemberId: Int, data: String) {
        try {
            if (db == null) db = BcDatabase.getAppDataBase(context)
            val cachePageModel = CachePageModel(memberId, withMemberId, data, Date().time)
            coroutineScope.launch {
                db?.cachePageDao?.insertOrUpdatePage(cachePageModel)
            }
        } catch (ignored: Exception) {
        }
    }

    fun deleteCachedPage(memberId: Int, withMemberId: Int) {
        try {
            coroutineScope.launch {
                // Unlike the other methods, the database is opened inside the launched coroutine.
                if (db == null) db = BcDatabase.getAppDataBase(context)
                db?.cachePageDao?.deletePageById(memberId, withMemberId)
            }
        } catch (ignored: Exception) {
        }
    }

    suspend fun getCachePage(memberId: Int, withMemberId: Int): JSONArray {
        return try {
            if (db == null) db = BcDatabase.getAppDataBase(context)
            val data = db?.cachePageDao?.getPageById(memberId, withMemberId) ?: return JSONArray()
            // Cached page is valid for one hour and is consumed on read
            val result =
                if (Date().time - data.uts < (1000 * 60 * 60).toLong()) JSONArray(data.data) else JSONArray()
            db?.cachePageDao?.deletePage(data)
            result
        } catch (ignored: Exception) {
            JSONArray()
        }
    }
}
