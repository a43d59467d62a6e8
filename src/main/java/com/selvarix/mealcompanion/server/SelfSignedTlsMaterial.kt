package com.selvarix.mealcompanion.server

import io.ktor.network.tls.certificates.buildKeyStore
import java.security.Key
import java.security.cert.X509Certificate
import java.util.Base64
import javax.security.auth.x500.X500Principal

/**
 * Generates self-signed TLS material for the on-device LAN listener.
 * The cert carries a Subject CN derived from the device id and the
 * loopback/any-address/localhost domains.
 */
object SelfSignedTlsMaterial {
    /**
     * Ten years, counted as 3650 days with no leap days.
     */
    private val VALIDITY_DAYS = 365L * 10
    private const val ALIAS = "companion-lan-selfsigned"
    private const val PASSWORD = "meal-companion-lan"

    data class Material(val certPem: String, val keyPem: String)

    /**
     * Generates a self-signed cert + key pair for this device and returns
     * them PEM-encoded.
     */
    fun generate(deviceId: String): Material {
        val keyStore = buildKeyStore {
            certificate(ALIAS) {
                password = PASSWORD
                subject = X500Principal("CN=meal-companion-$deviceId, O=SelvaRix")
                domains = listOf("127.0.0.1", "0.0.0.0", "localhost")
                daysValid = VALIDITY_DAYS
            }
        }
        val cert = keyStore.getCertificate(ALIAS) as X509Certificate
        val password = PASSWORD.toCharArray()
        /**
         * Reads the key back with the same PASSWORD it was built with; any other password makes
         * key retrieval fail.
         */
        val key: Key = keyStore.getKey(ALIAS, password)
        return Material(
            certPem = pem("CERTIFICATE", cert.encoded),
            keyPem = pem("PRIVATE KEY", key.encoded),
        )
    }

    private fun pem(label: String, der: ByteArray): String {
        val b64 = Base64.getEncoder().encodeToString(der)
        // Wrap at 64 chars per line, as PEM expects.
        val chunked = b64.chunked(64).joinToString("\n")
        // Ends with a newline so concatenated PEM blocks stay on separate lines.
        return "-----BEGIN $label-----\n$chunked\n-----END $label-----\n"
    }
}
