/*
 * Cached page row whose primary key is the mid and wmid pair.
 */
package com.velsavo.BiggerCity.sqlite

import androidx.room.Entity

@Entity(primaryKeys = ["mid", "wmid"])
data class CachePageModel (
    val mid: Int,
    val wmid: Int,
    val data: String,
    val uts: Long
    )
