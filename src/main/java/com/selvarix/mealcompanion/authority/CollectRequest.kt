/*
 * Holds the inputs of one counter collect, which AuthorityCoordinator passes unchanged to
 * CounterAuthority.collect.
 */
package com.selvarix.mealcompanion.authority

/**
 * Equality compares all twelve fields, and the last three default to null when omitted.
 */
data class CollectRequest(
    val companyId: Int,
    val mealDate: String,
    val mealShiftId: Int,
    val counterId: Int,
    val menuItemId: Int,
    val employeeId: Long,
    val globalEmployeeCode: String?,
    val rfidSnapshot: String?,
    val candidates: List<OrderCandidate>,
    val employeeName: String? = null,
    val avatarLink: String? = null,
    val internalEmployeeCode: String? = null,
)
