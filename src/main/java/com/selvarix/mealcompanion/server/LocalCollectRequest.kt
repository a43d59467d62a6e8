/*
 * Serializable request holding a required employee id and three optional nullable fields.
 */
package com.selvarix.mealcompanion.server

import kotlinx.serialization.Serializable

/**
 * Fields with null defaults may be left out of the input when decoding.
 */
@Serializable
data class LocalCollectRequest(
    val employeeId: Long,
    val globalEmployeeCode: String? = null,
    val rfidSnapshot: String? = null,
    val orderedMenuItemId: Int? = null
)
