package com.selvarix.mealcompanion.server

import kotlinx.serialization.Serializable

/**
 * The resolved/validity projection of a barcode scan; [validity] is carried
 * as a string name.
 */
@Serializable
data class ScanResponse(
    val recognized: Boolean,
    val employee: RosterEmployeeDto?,
    val validity: String,
    val invalidReason: String?,
)
