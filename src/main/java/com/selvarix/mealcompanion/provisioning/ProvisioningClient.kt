/*
 * Requests provisioning for a device and, on an HTTP 200 reply, stores the returned identity,
 * tokens, TLS material and a clock offset through the config repository. provision first rejects a
 * blank or non-secure configuration. It then builds a fresh client from the factory and posts a
 * JSON body with the key in a header. Once the attempt ends, it closes that client. Results come
 * back wrapped in Result, not thrown.
 */
package com.selvarix.mealcompanion.provisioning

import android.util.Log
import com.selvarix.mealcompanion.config.ConfigRepository
import com.selvarix.mealcompanion.sync.BackendCredentials
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import java.time.Instant
import kotlinx.serialization.json.Json

/**
 * Calls the provisioning endpoint and persists the result
 * (tokens, cert, timing offset, deviceId) into [configRepository]. A failure leaves the
 * existing values untouched.
 */
class ProvisioningClient(
    private val configRepository: ConfigRepository,
    private val baseUrl: String,
    private val internalApiKey: String,
    /** Creates the HTTP client used for each call. */
    private val clientFactory: () -> HttpClient = { defaultClient() },
) {

    suspend fun provision(
        deviceId: String,
        companyId: Int,
        counterId: Int,
        mealShiftId: Int?,
    ): Result<ProvisionResponse> {
        // Checked before the client is created, so a misconfigured setup never opens a connection
        // and the key is never sent over cleartext.
        if (baseUrl.isBlank() || internalApiKey.isBlank()) {
            return Result.failure(IllegalStateException("Provisioning not configured (baseUrl/apiKey unset)"))
        }
        // This rejection also returns before any client exists, so there is nothing to close.
        if (!BackendCredentials(baseUrl, internalApiKey).isTransportSecure) {
            return Result.failure(IllegalStateException("Refusing to send API key over cleartext"))
        }
        // A new client is made per call and closed in the finally block, so a custom factory must
        // not return a client it still needs afterwards.
        val client = clientFactory()
        return try {
            val resp: HttpResponse = client.post("$baseUrl/api/meal-distribution/provision") {
                contentType(ContentType.Application.Json)
                header(INTERNAL_API_KEY_HEADER, internalApiKey)
                setBody(ProvisionRequest(deviceId, companyId, counterId, mealShiftId))
            }
            // Any status other than 200, including other 2xx codes, is treated as failure and
            // nothing is saved.
            if (resp.status != HttpStatusCode.OK) {
                Result.failure(IllegalStateException("Provision failed: HTTP ${resp.status.value}"))
            } else {
                val body = resp.body<ProvisionResponse>()
                // The offset is computed while the arguments are built, so a malformed
                // serverTimeUtc throws before anything is stored. A server time 5000 ms ahead of
                // the local clock stores 5000.
                configRepository.saveProvisioning(
                    deviceId = body.deviceId,
                    localToken = body.localToken,
                    lanToken = body.lanToken,
                    tlsCertPem = body.tlsCertPem,
                    tlsKeyPem = body.tlsKeyPem,
                    timeOffsetMillis = computeOffsetMillis(body.serverTimeUtc),
                )
                Result.success(body)
            }
        } catch (t: Throwable) {
            // Network, decoding and repository errors all land here, are logged, and are returned
            // as failure.
            Log.w(TAG, "Provisioning call failed", t)
            Result.failure(t)
        } finally {
            client.close()
        }
    }

    /** offset = serverTimeUtc − local clock. */
    private fun computeOffsetMillis(serverTimeUtc: String): Long =
        Instant.parse(serverTimeUtc).toEpochMilli() - System.currentTimeMillis()

    companion object {
        const val INTERNAL_API_KEY_HEADER = "X-Internal-Api-Key"
        private const val TAG = "ProvisioningClient"

        // Unknown JSON keys are ignored, so extra response fields do not break decoding
        // ProvisionResponse.
        private fun defaultClient(): HttpClient = HttpClient(CIO) {
            install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) }
        }
    }
}
