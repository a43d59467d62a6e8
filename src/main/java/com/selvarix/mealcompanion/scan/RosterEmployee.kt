/*
 * Roster record for one employee: identity codes, ordered menu item, shift ranges and status
 * flags.
 */
package com.selvarix.mealcompanion.scan

import com.selvarix.mealcompanion.roster.TimeRangeDto

/**
 * employeeId, globalEmployeeCode, offWork and hasOrder are the only non-nullable fields without
 * defaults; overtime defaults to an empty list and orderType to NORMAL_SHIFT.
 */
data class RosterEmployee(
    val employeeId: Long,
    val internalEmployeeCode: String?,
    val globalEmployeeCode: String,
    val rfidCode: String?,
    val orderedMenuItemId: Int?,
    val orderedMenuItemName: String?,
    val employeeName: String?,
    val avatarLink: String?,
    val timeShift: TimeRangeDto? = null,
    val breakTime: TimeRangeDto? = null,
    val overtime: List<TimeRangeDto> = emptyList(),
    val offWork: Boolean,
    val hasOrder: Boolean,
    val invalidOrInactive: Boolean = false,
    val canceled: Boolean = false,
    val orderType: String = "NORMAL_SHIFT",
    val qrToken: String? = null,
)
