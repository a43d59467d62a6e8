/*
 * Defines a serializable record of one meal event, with its receipt hash, employee, menu item,
 * status, timestamps and device.
 */
package com.selvarix.mealcompanion.sync

import kotlinx.serialization.Serializable

/**
 * Only orderType, employeeName and avatarLink have defaults, so constructor calls may omit them;
 * dates and timestamps stay plain strings, unparsed.
 */
@Serializable
data class SyncEventDto(
    val receiptHash: String,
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
    val employeeName: String? = null,
    val avatarLink: String? = null,
    val status: String,
    val collectedAt: String,
    val confirmedAt: String?,
    val canceledAt: String?,
    val deviceId: String
)
