/*
 * Holds one meal collection record as a serializable data class, with identifiers and timestamps
 * kept as strings.
 */
package com.selvarix.mealcompanion.sync

import kotlinx.serialization.Serializable

/**
 * Decoding fills omitted fields from their defaults, null or NORMAL_SHIFT, but fails when a field
 * without a default, such as status or deviceId, is missing.
 */
@Serializable
data class RecordDto(
    val receiptHash: String,
    val companyId: Int,
    val mealDate: String,
    val mealShiftId: Int,
    val counterId: Int,
    val menuItemId: Int,
    val employeeId: Long,
    val globalEmployeeCode: String? = null,
    val rfidSnapshot: String? = null,
    val orderedMenuItemId: Int? = null,
    val orderType: String = "NORMAL_SHIFT",
    val employeeName: String? = null,
    val avatarLink: String? = null,
    val status: String,
    val collectedAt: String,
    val confirmedAt: String? = null,
    val canceledAt: String? = null,
    val deviceId: String,
    val syncedAt: String? = null,
    val updatedDate: String,
)
