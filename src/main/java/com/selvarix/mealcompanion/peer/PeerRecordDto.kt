/*
 * Holds one meal record, with its employee, shift, counter, item, status, epoch-millisecond
 * timestamps and sync flag, as a kotlinx-serializable value.
 */
package com.selvarix.mealcompanion.peer

import kotlinx.serialization.Serializable

/**
 * Under default settings, decoding accepts a missing orderType, employeeName, avatarLink or
 * internalEmployeeCode and uses their defaults, but every other field must be present, including
 * nullable ones without defaults.
 */
@Serializable
data class PeerRecordDto(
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
    val internalEmployeeCode: String? = null,
    val status: String,
    val collectedAtEpochMs: Long,
    val confirmedAtEpochMs: Long?,
    val canceledAtEpochMs: Long?,
    val deviceId: String,
    val pendingSync: Boolean
)
