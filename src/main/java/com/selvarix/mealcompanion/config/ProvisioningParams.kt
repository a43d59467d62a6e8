/*
 * Bundles first-boot backend settings with a check that they are complete.
 */
package com.selvarix.mealcompanion.config

/** First-boot provisioning parameters. */
data class ProvisioningParams(
    val backendBaseUrl: String,
    val internalApiKey: String,
    val counterId: Int,
    val mealShiftId: Int?,
) {
    /**
     * Needs a non-blank URL and key and a positive counterId, so zero fails; mealShiftId is not
     * checked.
     */
    val isConfigured: Boolean get() = backendBaseUrl.isNotBlank() && internalApiKey.isNotBlank() && counterId > 0
}
