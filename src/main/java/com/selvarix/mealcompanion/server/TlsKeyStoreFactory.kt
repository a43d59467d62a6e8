/*
 * Builds an in-memory PKCS12 KeyStore from a PEM certificate and a PEM PKCS#8 private key. fromPem
 * parses the certificate, then the key, and stores both as a one-certificate chain under KEY_ALIAS
 * and KEYSTORE_PASSWORD, which callers need to read the entry back.
 */
package com.selvarix.mealcompanion.server

import android.util.Base64
import java.io.ByteArrayInputStream
import java.security.KeyFactory
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.PKCS8EncodedKeySpec

object TlsKeyStoreFactory {
    const val KEY_ALIAS = "companion-lan"
    /**
     * The getter makes a fresh CharArray on each access, so clearing one copy leaves later reads
     * intact.
     */
    val KEYSTORE_PASSWORD: CharArray get() = "meal-companion-lan".toCharArray()

    fun fromPem(certPem: String, keyPem: String): KeyStore {
        val certChain = arrayOf(parseCertificate(certPem))
        val privateKey = parsePrivateKey(keyPem)
        return KeyStore.getInstance("PKCS12").apply {
            // load(null, null) initialises an empty store; without it setKeyEntry throws
            // KeyStoreException.
            load(null, null)
            setKeyEntry(
                KEY_ALIAS,
                privateKey,
                KEYSTORE_PASSWORD,
                certChain,
            )
        }
    }

    private fun parseCertificate(certPem: String): X509Certificate {
        val der = decodePemBody(certPem, "CERTIFICATE")
        val factory = CertificateFactory.getInstance("X.509")
        return factory.generateCertificate(ByteArrayInputStream(der)) as X509Certificate
    }

    // PKCS#8 keys carry no algorithm hint here, so RSA is tried first and EC second.
    private fun parsePrivateKey(keyPem: String): PrivateKey {
        val der = decodePemBody(keyPem, "PRIVATE KEY")
        val keySpec = PKCS8EncodedKeySpec(der)
        return runCatching {
            KeyFactory.getInstance("RSA").generatePrivate(keySpec)
        }.recoverCatching {
            KeyFactory.getInstance("EC").generatePrivate(keySpec)
        }.getOrElse { throw IllegalArgumentException("Unsupported private key algorithm", it) }
    }

    private fun decodePemBody(pem: String, label: String): ByteArray {
        // Only markers for this exact label are removed, so a differently labelled PEM keeps its
        // dashed markers and fails to decode.
        val body = pem
            .replace("-----BEGIN $label-----", "")
            .replace("-----END $label-----", "")
            .replace("\\s".toRegex(), "")
        require(body.isNotEmpty()) { "Empty PEM body for $label" }
        return Base64.decode(body, Base64.DEFAULT)
    }
}
