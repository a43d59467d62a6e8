package com.selvarix.mealcompanion.service

import com.selvarix.mealcompanion.sync.BackendCredentials
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.get
import io.ktor.client.request.header
import java.util.concurrent.CancellationException

/**
 * Adapter for [RosterPreflightRules]: runs the environment check and probes
 * the roster endpoint once to feed the credential check.
 *
 * The client factory is injected so callers can substitute their own client.
 */
class RosterPreflightRunner(
    private val clientFactory: () -> HttpClient = ::defaultClient,
) {

    /**
     * Run both checks. Blank backend coordinates, or plain HTTP to a remote
     * host, skip the probe and read as a WARN on the credential side.
     */
    suspend fun run(feUrl: String?, backendBaseUrl: String, internalApiKey: String): RosterPreflightReport {
        val environment = RosterPreflightRules.environmentCheck(feUrl, backendBaseUrl)
        // Without a base URL or key a probe could not succeed, and the gap is a configuration
        // fact, hence WARN rather than UNKNOWN.
        val credential = if (backendBaseUrl.isBlank() || internalApiKey.isBlank()) {
            PreflightCheck(
                PreflightVerdict.WARN,
                "Backend coordinates missing — roster loading is not configured",
            )
        } else if (!BackendCredentials(backendBaseUrl, internalApiKey).isTransportSecure) {
            // As in the records and sync clients, the key is never sent over cleartext.
            PreflightCheck(PreflightVerdict.WARN, "Refusing to send API key over cleartext")
        } else {
            RosterPreflightRules.credentialCheck(probeStatus(backendBaseUrl, internalApiKey))
        }
        return RosterPreflightReport(environment, credential)
    }

    /**
     * Fire the one probe request and read back only the HTTP status. Any
     * failure of the request but cancellation reads as null (unreachable). The client is closed
     * on every path once created.
     */
    private suspend fun probeStatus(backendBaseUrl: String, internalApiKey: String): Int? {
        val client = clientFactory()
        return try {
            // The base URL is joined as given, so a trailing slash yields a double slash in the
            // path.
            val response = client.get(backendBaseUrl + "/api/meal-distribution/roster") {
                header("X-Internal-Api-Key", internalApiKey)
            }
            response.status.value
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (_: Throwable) {
            null
        } finally {
            // A fresh client comes from the factory on every probe, so closing here keeps each run
            // from holding connections open.
            client.close()
        }
    }

    private companion object {
        fun defaultClient(): HttpClient = HttpClient(CIO)
    }
}
