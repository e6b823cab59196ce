/*
 * Cached row whose primary key is the mid and wmid pair.
 */
package com.velsavo.BiggerCity.sqlite

import androidx.room.Entity

@Entity(primaryKeys = ["mid", "wmid"])
data class CacheInputModel (
    val mid: Int,
    val wmid: Int,
    val data: String,
    val uts: Long
    )
