/*
 * Serializable response body for the station endpoint: station context fields plus role and
 * version.
 */
package com.selvarix.mealcompanion.server

import kotlinx.serialization.Serializable

@Serializable
data class StationInfoDto(
    val companyId: Int,
    val mealDate: String,
    val mealShiftId: Int,
    val counterId: Int,
    val menuItemId: Int,
    val role: String,
    val version: String,
)
