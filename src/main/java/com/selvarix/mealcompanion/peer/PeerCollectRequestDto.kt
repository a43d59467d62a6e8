/*
 * Carries one peer collect request as a serializable value: employee, company, date, shift,
 * counter and menu item, plus candidate orders.
 */
package com.selvarix.mealcompanion.peer

import kotlinx.serialization.Serializable

/**
 * The last three properties default to null, so decoding accepts input that omits them.
 */
@Serializable
data class PeerCollectRequestDto(
    val companyId: Int,
    val mealDate: String,
    val mealShiftId: Int,
    val counterId: Int,
    val menuItemId: Int,
    val employeeId: Long,
    val globalEmployeeCode: String?,
    val rfidSnapshot: String?,
    val candidates: List<PeerOrderCandidateDto>,
    val employeeName: String? = null,
    val avatarLink: String? = null,
    val internalEmployeeCode: String? = null
)
