package com.velsavo.BiggerCity.sqlite

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = arrayOf(
    CachePageEntity::class,
    CacheInputEntity::class,
    ViewLogEntity::class
), version = 4)
abstract class BcDatabase : RoomDatabase() {

    abstract fun getCachePageDao(): CachePageDao
    abstract fun getCacheInputDao(): CacheInputDao
    abstract fun getViewLogDao(): ViewLogDao

    companion object {
        @Volatile private var INSTANCE: BcDatabase? = null

        /**
         * Uses the application context so the cached instance does not keep the caller's Activity
         * alive.
         */
        fun getAppDataBase(context: Context): BcDatabase {
            if (INSTANCE == null) {
                INSTANCE =
                    Room.databaseBuilder(context.applicationContext, BcDatabase::class.java, "BcDatabase")
                        .enableMultiInstanceInvalidation()
                        .fallbackToDestructiveMigration()
                        .build()
            }
            return INSTANCE!!
        }
        fun destroyDataBase() { INSTANCE = null }
    }
}
