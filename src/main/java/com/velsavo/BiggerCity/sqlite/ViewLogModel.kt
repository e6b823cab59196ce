/*
 * Row keyed by the vid and mid pair, storing uts.
 */
package com.velsavo.BiggerCity.sqlite

import androidx.room.Entity

@Entity(primaryKeys = ["vid", "mid"])
data class ViewLogModel (
    val vid: Int,
    val uts: Long,
    val mid: Int,
    )
