/*
 * Defines the Room database over three cache and log entities and exposes one DAO per entity. The
 * companion lazily builds a single process-wide instance, and destroyDataBase drops that
 * reference.
 */
package com.velsavo.BiggerCity.sqlite

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = arrayOf(
    CachePageModel::class,
    CacheInputModel::class,
    ViewLogModel::class
), version = 4)
abstract class BcDatabase : RoomDatabase() {

    abstract val cachePageDao: CachePageDao
    abstract val cacheInputDao: CacheInputDao
    abstract val viewLogDao: ViewLogDao

    companion object {
        @Volatile private var INSTANCE: BcDatabase? = null

        fun getAppDataBase(context: Context): BcDatabase {
            // Locking on the companion makes check-then-build atomic, so concurrent first callers
            // share one instance.
            synchronized(this) {
                if (INSTANCE == null) {
                    // Passing applicationContext means the caller's Context is not the one Room
                    // keeps. When the version changes without a migration, destructive fallback
                    // drops and recreates the tables, which discards their rows.
                    INSTANCE =
                        Room.databaseBuilder(context.applicationContext, BcDatabase::class.java, "BcDatabase")
                            .enableMultiInstanceInvalidation()
                            .fallbackToDestructiveMigration()
                            .build()
                }
                return INSTANCE!!
            }
        }
        /**
         * Only clears the reference and does not call close. The next getAppDataBase call builds a
         * fresh instance.
         */
        fun destroyDataBase() { INSTANCE = null }
    }
}
