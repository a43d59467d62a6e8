/*
 * Serializable request payload; companyId alone may be omitted and then defaults to null, while
 * date stays a plain string.
 */
package com.selvarix.mealcompanion.server

import kotlinx.serialization.Serializable

@Serializable
data class ShiftLoadRequest(
    val companyId: Int? = null,
    val mealShiftId: Int,
    val counterId: Int,
    val menuItemId: Int,
    val date: String
)
