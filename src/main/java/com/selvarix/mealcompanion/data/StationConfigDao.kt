/*
 * Reads, writes and clears the single station configuration row through Room suspend calls.
 */
package com.selvarix.mealcompanion.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface StationConfigDao {
    /**
     * REPLACE makes put overwrite any row with the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun put(config: StationConfigEntity)

    /**
     * By default this reads the singleton row and returns null if none is stored.
     */
    @Query("SELECT * FROM station_config WHERE id = :id")
    suspend fun get(id: Int = StationConfigEntity.SINGLETON_ID): StationConfigEntity?

    @Query("DELETE FROM station_config")
    suspend fun clear()
}
