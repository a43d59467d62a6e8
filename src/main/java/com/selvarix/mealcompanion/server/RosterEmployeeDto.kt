/*
 * Describes one employee's roster entry as a serializable record: identity and RFID codes, an
 * optional ordered menu item, display details, and shift, break and overtime time ranges.
 */
package com.selvarix.mealcompanion.server

import com.selvarix.mealcompanion.roster.TimeRangeDto
import kotlinx.serialization.Serializable

/**
 * No property has a default, so under default Json settings each field, nullable ones included,
 * must be present when decoding; overtime cannot be null, only empty.
 */
@Serializable
data class RosterEmployeeDto(
    val employeeId: Long,
    val internalEmployeeCode: String?,
    val globalEmployeeCode: String,
    val rfidCode: String?,
    val orderedMenuItemId: Int?,
    val orderedMenuItemName: String?,
    val employeeName: String?,
    val avatarLink: String?,
    val timeShift: TimeRangeDto?,
    val breakTime: TimeRangeDto?,
    val overtime: List<TimeRangeDto>,
)
