/*
 * Room data access for CacheInputModel rows keyed by the mid and wmid pair. The two reads return
 * Flows, which emit again whenever the table changes.
 */
package com.velsavo.BiggerCity.sqlite

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface CacheInputDao {

    /**
     * With IGNORE, an existing mid and wmid pair keeps its old row despite the method name, so
     * replacing an entry needs updateInput.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertOrUpdateInput(cacheInputInput: CacheInputModel)

    @Update
    suspend fun updateInput(cacheInputInput: CacheInputModel)

    @Delete
    suspend fun deleteInput(cacheInputInput: CacheInputModel)

    /**
     * Emits null while no row has this mid and wmid pair.
     */
    @Query("select * from CacheInputModel where mid = :mid and wmid= :wmid")
    fun getInputById(mid: Int, wmid: Int): Flow<CacheInputModel?>

    @Query("select * from CacheInputModel")
    fun getAll(): Flow<List<CacheInputModel>>
}
