/*
 * Room data access for cached page rows keyed by the mid and wmid pair. Unlike the input cache,
 * every call here is a one-shot suspend. Insert ignores an existing key, so replacing a row needs
 * updatePage.
 */
package com.velsavo.BiggerCity.sqlite

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface CachePageDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertOrUpdatePage(cacheInputInput: CachePageModel)

    @Update
    suspend fun updatePage(cacheInputInput: CachePageModel)

    @Delete
    suspend fun deletePage(cacheInputInput: CachePageModel)

    @Query("delete from CachePageModel where mid = :mid and wmid= :wmid")
    suspend fun deletePageById(mid: Int, wmid: Int)

    /**
     * Returns null when no row matches the pair.
     */
    @Query("select * from CachePageModel where mid = :mid and wmid= :wmid")
    suspend fun getPageById(mid: Int, wmid: Int): CachePageModel?

    @Query("select * from CachePageModel")
    suspend fun getAll(): List<CachePageModel>
}
