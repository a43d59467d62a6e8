/*
 * Holds one collection attempt as an immutable value and derives from collectedAt its confirm and
 * reconcile instants, the status it shows at a given moment, its CollectedKey, and the station
 * match that store filters use.
 */
package com.selvarix.mealcompanion.authority

import com.selvarix.mealcompanion.common.MealDistributionConstants
import com.selvarix.mealcompanion.common.RecordStatus
import java.time.Duration
import java.time.Instant

/**
 * One collection attempt for an employee meal, identified by its receipt hash.
 *  - Collected at tC; auto-confirmed at tC + 2 min
 *  - Reconcile deadline at tC + 10 min
 */
data class DistributionRecord(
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
    val status: RecordStatus,
    val collectedAt: Instant,
    val confirmedAt: Instant?,     // auto-confirm time; null until finalized
    val canceledAt: Instant?,      // when canceled; null if not canceled
    val deviceId: String,
    val pendingSync: Boolean
) {
    /**
     * True only when all five station fields match; DistributionRecordStore.recordsForStation
     * filters on this, and employee, order type and status play no part.
     */
    fun isAtStation(
        companyId: Int,
        mealDate: String,
        mealShiftId: Int,
        counterId: Int,
        menuItemId: Int
    ): Boolean =
        this.companyId == companyId &&
            this.mealDate == mealDate &&
            this.mealShiftId == mealShiftId &&
            this.counterId == counterId &&
            this.menuItemId == menuItemId

    /**
     * Built from company, shift, employee, date and order type; counterId, menuItemId and
     * receiptHash are not part of it.
     */
    val key: CollectedKey
        get() = CollectedKey(companyId, mealShiftId, employeeId, mealDate, orderType)

    val confirmAt: Instant
        get() = collectedAt.plusSeconds(MealDistributionConstants.CONFIRM_DELAY_SECONDS)

    val reconcileDeadline: Instant
        get() = collectedAt.plusSeconds(MealDistributionConstants.RECONCILE_WINDOW_SECONDS)

    /**
     * Works from confirmedAt and canceledAt against now, not from the status field; checks run in
     * order, so a set canceledAt wins over any confirmation.
     */
    fun statusAt(now: Instant): RecordStatus = when {
        canceledAt != null -> RecordStatus.CANCELED
        confirmedAt != null && !now.isBefore(confirmedAt) -> RecordStatus.CONFIRMED
        // With a delay of 120 s, a record collected at 12:00:00 shows COLLECTED at 12:01:59 and
        // CONFIRMED from 12:02:00 on, even while confirmedAt is null.
        !now.isBefore(confirmAt) -> RecordStatus.CONFIRMED // lazy auto-confirm
        else -> RecordStatus.COLLECTED
    }

    /**
     * Not clamped: it turns negative once now passes confirmAt.
     */
    fun remainingCountdown(now: Instant): Duration = Duration.between(now, confirmAt)
}
