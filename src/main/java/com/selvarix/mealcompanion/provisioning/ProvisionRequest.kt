/*
 * Holds a serializable provisioning request naming a device, company and counter; the meal shift
 * is optional and defaults to null.
 */
package com.selvarix.mealcompanion.provisioning

import kotlinx.serialization.Serializable

@Serializable
data class ProvisionRequest(
    val deviceId: String,
    val companyId: Int,
    val counterId: Int,
    val mealShiftId: Int? = null
)
