package com.selvarix.mealcompanion.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * The companion's Room database: settings, roster, station and distribution records. The
 * implementation, CompanionDatabase_Impl, is written by hand like the DAO implementations.
 */
@Database(
    entities = [
        ConfigEntity::class,
        RosterEmployeeEntity::class,
        StationConfigEntity::class,
        DistributionRecordEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
/**
 * Any schema change here must be repeated by hand in the SQL of CompanionDatabase_Impl, together
 * with the version.
 */
abstract class CompanionDatabase : RoomDatabase() {
    abstract fun configDao(): ConfigDao
    abstract fun rosterDao(): RosterDao
    abstract fun stationConfigDao(): StationConfigDao
    abstract fun distributionRecordDao(): DistributionRecordDao

    companion object {
        /**
         * Fixed file name; changing it opens a new empty database and leaves the old file behind.
         */
        private const val NAME = "meal-companion.db"

        /** Opens the database file in [context]'s database folder; ServiceLocator keeps the one instance. */
        @Suppress("UNUSED_PARAMETER")
        fun get(context: Context, keyProvider: DatabaseKeyProvider): CompanionDatabase =
            Room.databaseBuilder(context, CompanionDatabase::class.java, NAME).build()
    }
}
