/*
 * Holds a serializable provisioning reply with the device id, two tokens, a PEM TLS certificate
 * and key, and a server time string.
 */
package com.selvarix.mealcompanion.provisioning

import kotlinx.serialization.Serializable

@Serializable
data class ProvisionResponse(
    val deviceId: String,
    val lanToken: String,
    val localToken: String,
    val tlsCertPem: String,
    val tlsKeyPem: String,
    val serverTimeUtc: String
)
