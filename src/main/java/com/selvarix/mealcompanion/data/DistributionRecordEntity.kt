/*
 * Describes one stored meal-distribution record in Room, keyed by receiptHash, holding who
 * collected which menu item at which counter, shift and date, plus status timestamps and a
 * pendingSync flag.
 */
package com.selvarix.mealcompanion.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * orderType defaults to NORMAL_SHIFT and internalEmployeeCode to null when a caller omits them.
 */
@Entity(tableName = "distribution_record")
data class DistributionRecordEntity(
    @PrimaryKey val receiptHash: String,
    val companyId: Int,
    val mealDate: String,
    val mealShiftId: Int,
    val counterId: Int,
    val menuItemId: Int,
    val employeeId: Long,
    val globalEmployeeCode: String?,
    val rfidSnapshot: String?,
    val orderedMenuItemId: Int?,
    val orderType: String = "NORMAL_SHIFT",
    val employeeName: String?,
    val avatarLink: String?,
    val internalEmployeeCode: String? = null,
    // --- Distribution status fields ---
    val status: String,
    val collectedAtEpochMs: Long,
    val confirmedAtEpochMs: Long?,
    val canceledAtEpochMs: Long?,
    val deviceId: String,
    val pendingSync: Boolean
)
