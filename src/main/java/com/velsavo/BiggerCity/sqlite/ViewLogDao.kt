/*
 * Room data access for view log rows keyed by the vid and mid pair. Insert ignores a pair that
 * already exists, so that row's uts stays unchanged unless updateViewLog is called.
 */
package com.velsavo.BiggerCity.sqlite

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface ViewLogDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertOrUpdateViewLog(viewLog: ViewLogModel)

    @Update
    suspend fun updateViewLog(viewLog: ViewLogModel)

    @Delete
    suspend fun deleteAllViewLog(viewLog: ViewLogModel)

    /**
     * Rows come back newest first, by descending uts.
     */
    @Query("select distinct * from ViewLogModel where vid = :vid order by uts desc")
    suspend fun getViewLog(vid: Int): List<ViewLogModel>

    @Query("select distinct * from ViewLogModel")
    suspend fun getAll(): List<ViewLogModel>

    @Query("delete from ViewLogModel where vid = :vid and uts < :uts")
    suspend fun deleteViewLog(vid: Int, uts: Float)
}
