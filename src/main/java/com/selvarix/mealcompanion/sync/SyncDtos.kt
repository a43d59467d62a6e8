/*
 * Converts between the local DistributionRecord and the sync wire types. Outgoing records become
 * SyncEventDto values, with the enum status sent as its name and instants sent as ISO-8601 text.
 * Incoming RecordDto values are parsed back into records, and server result strings become
 * SyncOutcome values for SyncFlusher to act on. httpFailure sorts HTTP errors into terminal and
 * transient ones, which decides whether SyncFlusher drops a batch or leaves it pending.
 */
package com.selvarix.mealcompanion.sync

import com.selvarix.mealcompanion.authority.DistributionRecord
import com.selvarix.mealcompanion.common.RecordStatus
import java.time.Instant

/**
 * Extension mapping functions converting domain objects to/from DTOs.
 */

fun DistributionRecord.toSyncEventDto(): SyncEventDto {
    return SyncEventDto(
        receiptHash = this.receiptHash,
        companyId = this.companyId,
        mealDate = this.mealDate,
        mealShiftId = this.mealShiftId,
        counterId = this.counterId,
        menuItemId = this.menuItemId,
        employeeId = this.employeeId,
        globalEmployeeCode = this.globalEmployeeCode,
        rfidSnapshot = this.rfidSnapshot,
        orderedMenuItemId = this.orderedMenuItemId,
        orderType = this.orderType,
        employeeName = this.employeeName,
        avatarLink = this.avatarLink,
        status = this.status.name,
        collectedAt = this.collectedAt.toString(),
        confirmedAt = this.confirmedAt?.toString(),
        canceledAt = this.canceledAt?.toString(),
        deviceId = this.deviceId
    )
}

/**
 * Throws when status is not an exact RecordStatus constant name (valueOf is case-sensitive) or
 * when a timestamp is not ISO-8601 instant text; null confirmedAt and canceledAt stay null.
 */
fun RecordDto.toDomain(): DistributionRecord {
    // Records built from server data get pendingSync false, the same flag SyncFlusher clears once
    // a record is acknowledged.
    return DistributionRecord(
        receiptHash = this.receiptHash,
        companyId = this.companyId,
        mealDate = this.mealDate,
        mealShiftId = this.mealShiftId,
        counterId = this.counterId,
        menuItemId = this.menuItemId,
        employeeId = this.employeeId,
        globalEmployeeCode = this.globalEmployeeCode,
        rfidSnapshot = this.rfidSnapshot,
        orderedMenuItemId = this.orderedMenuItemId,
        orderType = this.orderType,
        employeeName = this.employeeName,
        avatarLink = this.avatarLink,
        status = RecordStatus.valueOf(this.status),
        collectedAt = Instant.parse(this.collectedAt),
        confirmedAt = this.confirmedAt?.let { Instant.parse(it) },
        canceledAt = this.canceledAt?.let { Instant.parse(it) },
        deviceId = this.deviceId,
        pendingSync = false
    )
}

fun SyncResultDto.toOutcome(): SyncOutcome {
    // Matching is exact and case-sensitive, so a value such as "Accepted" makes error() throw
    // IllegalStateException instead of producing an outcome.
    val code = when (this.result) {
        "accepted" -> SyncResultCode.ACCEPTED
        "rejected" -> SyncResultCode.REJECTED
        "conflict" -> SyncResultCode.CONFLICT
        "duplicate" -> SyncResultCode.DUPLICATE
        else -> error("Unknown sync result code: ${this.result}")
    }
    // reason passes through unchanged and may be null; for conflict and rejected codes SyncFlusher
    // hands it to ConflictSink.
    return SyncOutcome(
        receiptHash = this.receiptHash,
        code = code,
        reason = this.reason
    )
}

/** Builds a transport failure for an HTTP status; 4xx errors are terminal except 408 and 429, everything else is transient. */
fun httpFailure(op: String, statusCode: Int): SyncTransportException = SyncTransportException(
    terminal = statusCode in 400..499 && statusCode != 408 && statusCode != 429,
    statusCode = statusCode,
    message = "$op failed: HTTP $statusCode"
)
