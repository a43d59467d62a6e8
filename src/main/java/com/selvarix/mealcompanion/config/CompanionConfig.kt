package com.selvarix.mealcompanion.config

import com.selvarix.mealcompanion.common.CompanionRole

/**
 * All runtime configuration.
 *
 * [primaryCertPem] is the PRIMARY's cert PEM; null until known.
 */
data class CompanionConfig(
    val browserPort: Int,
    val lanPort: Int,
    val role: CompanionRole,
    val deviceId: String,
    val primaryIp: String?,
    val localToken: String?,
    val lanToken: String?,
    val tlsCertPem: String?,
    val tlsKeyPem: String?,
    val timeOffsetMillis: Long?,
    val feUrl: String? = null,
    /** PRIMARY cert PEM; null until known. */
    val primaryCertPem: String? = null,
) {
    /** True when both the local and the LAN token are set. */
    val isProvisioned: Boolean get() = !localToken.isNullOrEmpty() && !lanToken.isNullOrEmpty()
    /**
     * Ports used when none is configured; browser and LAN listeners need distinct ports, so the
     * defaults differ by one.
     */
    companion object {
        // Default port for the local browser listener, guarded by localToken.
        const val DEFAULT_BROWSER_PORT = 8765
        // Default port for LAN peer sync, guarded by lanToken.
        const val DEFAULT_LAN_PORT = 8766
    }
}
