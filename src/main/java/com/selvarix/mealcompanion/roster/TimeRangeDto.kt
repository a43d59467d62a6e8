/*
 * Serializable time range; both bounds default to null, so either end may be absent.
 */
package com.selvarix.mealcompanion.roster

import kotlinx.serialization.Serializable

@Serializable
data class TimeRangeDto(
    val fromTime: String? = null,
    val toTime: String? = null,
)
