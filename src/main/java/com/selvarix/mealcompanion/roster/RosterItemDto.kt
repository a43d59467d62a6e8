/*
 * Carries one serializable meal roster entry: employee codes, the ordered menu item, a validity
 * state, and shift, break and overtime time ranges.
 */
package com.selvarix.mealcompanion.roster

import kotlinx.serialization.Serializable

/**
 * Decoding requires only employeeId, globalEmployeeCode and validity; any other absent field takes
 * its default, such as null or the NORMAL_SHIFT order type.
 */
@Serializable
data class RosterItemDto(
    val employeeId: Long,
    val globalEmployeeCode: String,
    val internalEmployeeCode: String? = null,
    val rfidCode: String? = null,
    val orderedMenuItemId: Int? = null,
    val orderedMenuItemName: String? = null,
    val employeeName: String? = null,
    val avatarLink: String? = null,
    val validity: String,
    val invalidReason: String? = null,
    val timeShift: TimeRangeDto? = null,
    val breakTime: TimeRangeDto? = null,
    val overtime: List<TimeRangeDto> = emptyList(),
    val orderType: String = "NORMAL_SHIFT",
    val qrToken: String? = null
)
