package com.selvarix.mealcompanion.server

/**
 * Resolved station-context record — company id, meal date, meal shift and
 * counter, plus the [menuItemId] the station currently serves.
 */
data class StationContext(
    val companyId: Int,
    val mealDate: String,
    val mealShiftId: Int,
    val counterId: Int,
    val menuItemId: Int
)
