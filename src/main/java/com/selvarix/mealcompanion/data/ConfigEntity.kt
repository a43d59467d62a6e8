package com.selvarix.mealcompanion.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One setting of the key/value `config` table; a null value is stored as SQL NULL. */
@Entity(tableName = "config")
data class ConfigEntity(
    @PrimaryKey val key: String,
    val value: String?,
)
