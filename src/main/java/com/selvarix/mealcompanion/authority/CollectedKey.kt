package com.selvarix.mealcompanion.authority

/**
 * A meal's outcome key, used to index the in-memory collected set.
 */
data class CollectedKey(
    val companyId: Int,
    val mealShiftId: Int,
    val employeeId: Long,
    val mealDate: String,
    val orderType: String = "NORMAL_SHIFT",
)
