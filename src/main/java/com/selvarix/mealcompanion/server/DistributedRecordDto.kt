/*
 * Holds one receipt-hash-keyed record linking an employee to a counter and menu item, with status
 * and timestamps kept as plain strings.
 */
package com.selvarix.mealcompanion.server

import kotlinx.serialization.Serializable

/**
 * The nullable fields have no defaults, so under default Json settings each key must be present
 * when decoding, even if its value is null.
 */
@Serializable
data class DistributedRecordDto(
    val receiptHash: String,
    val employeeId: Long,
    val globalEmployeeCode: String?,
    val employeeCode: String?,
    val employeeName: String?,
    val avatarLink: String?,
    val counterId: Int,
    val menuItemId: Int,
    val orderedMenuItemId: Int?,
    val status: String,
    val collectedAt: String,
    val confirmedAt: String?,
    val canceledAt: String?,
)
