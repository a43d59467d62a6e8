/*
 * Holds the station's configuration: company, meal shift, counter, menu item and meal date.
 */
package com.selvarix.mealcompanion.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "station_config")
data class StationConfigEntity(
    @PrimaryKey val id: Int = SINGLETON_ID,
    val companyId: Int,
    val mealShiftId: Int,
    val counterId: Int,
    val menuItemId: Int,
    val mealDate: String
) {
    /**
     * A fixed key means every saved config replaces the same row.
     */
    companion object { const val SINGLETON_ID = 0 }
}
