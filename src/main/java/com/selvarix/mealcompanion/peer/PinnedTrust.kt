package com.selvarix.mealcompanion.peer

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Arrays

import javax.net.ssl.X509TrustManager

/**
 * Ktor clients for talking to peers.
 *
 * The strict [client] substitutes a custom [X509TrustManager] that compares
 * the leaf certificate's encoded bytes against the primary cert PIN instead
 * of relying on the system trust store. The pin is kept in memory for the
 * lifetime of the returned client.
 */
object PinnedTrust {

    /**
     * Trust rests only on the first certificate in the presented chain matching the pinned one
     * byte for byte. Throws at construction if the PEM does not parse.
     */
    fun client(primaryCertPem: String): HttpClient {
        val trust = pinnedTrustManager(primaryCertPem)
        return HttpClient(CIO) {
            install(ContentNegotiation) {
                json(
                    Json {
                        // Lets peers add response fields without breaking decoding here.
                        ignoreUnknownKeys = true
                    }
                )
            }
            engine {
                https {
                    trustManager = trust
                }
            }
        }
    }

    /**
     * Joiner-side cert pinning.
     *
     * When there is no pin yet, the strict [client] cannot be used. Instead,
     * we accept the presented cert and hand it back via [onFirstTrust] — the
     * caller should store this PEM and use it for the strict [client] on
     * subsequent requests. After the first handshake, [tofuClient] refuses
     * any cert whose bytes differ from the one we just adopted.
     *
     * This is "trust on first use" (TOFU) rather than full pinning.
     */
    fun tofuClient(onFirstTrust: (String) -> Unit): HttpClient {
        val trust = tofuTrustManager(onFirstTrust)
        return HttpClient(CIO) {
            install(ContentNegotiation) {
                json(Json { ignoreUnknownKeys = true })
            }
            engine {
                https { trustManager = trust }
            }
        }
    }

    /**
     * The first leaf this instance sees is adopted. Every later handshake through the same client
     * must present exactly those bytes.
     */
    private fun tofuTrustManager(onFirstTrust: (String) -> Unit): X509TrustManager = object : X509TrustManager {
        @Volatile private var adopted: ByteArray? = null

        override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
            throw CertificateException("Client certificate auth is not supported by the pinned trust")
        }

        override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
            val leaf = chain?.firstOrNull()
                ?: throw CertificateException("No server certificate presented")
            val existing = adopted
            if (existing == null) {
                // Stored before the callback runs, and callback failures are swallowed, so a
                // throwing callback neither blocks this handshake nor leaves the pin unset.
                adopted = leaf.encoded
                // Surface the PEM so the caller can persist it.
                runCatching { onFirstTrust(toPem(leaf)) }
                return
            }
            // Compares full DER encodings, so a reissued certificate is refused even with the same
            // key.
            if (!Arrays.equals(leaf.encoded, existing)) {
                throw CertificateException("Primary certificate changed mid-session; refusing")
            }
        }

        // Empty because nothing is pinned up front.
        override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
    }

    /** Build a client that uses the platform's default TLS trust, with no pin. */
    fun systemClient(): HttpClient = HttpClient(CIO) {
        install(ContentNegotiation) {
            json(
                Json {
                    ignoreUnknownKeys = true
                }
            )
        }
    }

    /**
     * Base64 of the DER, wrapped at 64 characters per line. A 1000-byte cert gives 1336
     * characters: 20 full lines plus one of 56.
     */
    private fun toPem(certificate: X509Certificate): String {
        val base64 = java.util.Base64.getEncoder().encodeToString(certificate.encoded)
        val lines = base64.chunked(64).joinToString(separator = "\n")
        return "-----BEGIN CERTIFICATE-----\n$lines\n-----END CERTIFICATE-----\n"
    }

    private fun pinnedTrustManager(certPem: String): X509TrustManager {
        val factory = CertificateFactory.getInstance("X.509")
        // Parses the first certificate in the PEM. Anything unparsable throws
        // CertificateException, so client() fails before any request.
        val pinnedCert = factory.generateCertificate(certPem.toByteArray(Charsets.UTF_8).inputStream()) as X509Certificate
        val pinnedEncoded = pinnedCert.encoded
        return object : X509TrustManager {
            /**
             * Always throws, so this trust never accepts client certificates.
             */
            override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
                throw CertificateException("Client certificate auth is not supported by the pinned trust")
            }

            override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
                val leaf = chain?.firstOrNull()
                    ?: throw CertificateException("No server certificate presented")
                if (!Arrays.equals(leaf.encoded, pinnedEncoded)) {
                    throw CertificateException(
                        "Server certificate does not match the pinned primary cert"
                    )
                }
            }

            override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf(pinnedCert)
        }
    }
}
