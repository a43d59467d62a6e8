package com.selvarix.mealcompanion.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ConfigDao {
    /** The stored value, or null when the key is absent or stored as null. */
    @Query("SELECT value FROM config WHERE `key` = :key")
    suspend fun get(key: String): String?

    /** REPLACE overwrites the value of a key that is already stored. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun put(entity: ConfigEntity)

    /**
     * Deleting an absent key changes nothing and does not throw; get then reads null.
     */
    @Query("DELETE FROM config WHERE `key` = :key")
    suspend fun delete(key: String)
}
