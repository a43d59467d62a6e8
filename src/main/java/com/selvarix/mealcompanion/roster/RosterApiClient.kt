/*
 * Fetches the roster for one company, meal shift, counter, menu item and date from the backend
 * with Ktor, and returns a Result instead of throwing. Each call validates the params and builds a
 * fresh client from the factory. It then sends a GET with the internal API key header and query
 * parameters, decodes a 200 body as RosterResponseDto, and closes the client whatever the outcome.
 */
package com.selvarix.mealcompanion.roster

import android.util.Log
import com.selvarix.mealcompanion.sync.BackendCredentials
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.call.body
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

class RosterApiClient(
    private val clientFactory: () -> HttpClient = { defaultClient() },
) {

    suspend fun fetchRoster(params: RosterLoadParams): Result<RosterResponseDto> {
        // An unconfigured load, or plain HTTP to a remote host, fails before any client is built,
        // so no request is sent.
        if (!params.isConfigured) {
            return Result.failure(IllegalStateException("Roster load not configured"))
        }
        if (!BackendCredentials(params.backendBaseUrl, params.internalApiKey).isTransportSecure) {
            return Result.failure(IllegalStateException("Refusing to send API key over cleartext"))
        }

        // The client is created per call and closed in finally, so a factory that returns a shared
        // client would leave it closed for later callers.
        val client = clientFactory()
        return try {
            val statement = client.prepareRequest {
                // The path is appended as is, so a base URL ending in '/' produces
                // '//api/meal-distribution/roster'.
                url(params.backendBaseUrl + ROSTER_PATH)
                header(INTERNAL_API_KEY_HEADER, params.internalApiKey)
                parameter("companyId", params.companyId)
                parameter("mealShiftId", params.mealShiftId)
                parameter("counterId", params.counterId)
                parameter("menuItemId", params.menuItemId)
                parameter("date", params.date)
                method = HttpMethod.Get
            }
            val response: HttpResponse = statement.execute()

            // A non-OK status is reported as a failure without being logged.
            if (response.status != HttpStatusCode.OK) {
                Result.failure(IllegalStateException("Roster fetch failed: HTTP ${response.status.value}"))
            } else {
                // If decoding the body fails, it throws inside the try and ends up as a logged
                // failure.
                Result.success(response.body<RosterResponseDto>())
            }
        } catch (error: Throwable) {
            // Network, timeout and decoding exceptions are logged with their stack trace and
            // returned as the failure.
            Log.w(TAG, "Roster fetch failed", error)
            Result.failure(error)
        } finally {
            client.close()
        }
    }

    companion object {
        const val ROSTER_PATH = "/api/meal-distribution/roster"
        const val INTERNAL_API_KEY_HEADER = "X-Internal-Api-Key"

        private const val TAG = "RosterApiClient"

        internal fun defaultClient(): HttpClient {
            return HttpClient(CIO) {
                install(ContentNegotiation) {
                    json(
                        Json {
                            // Extra response fields are ignored, and nulls or unknown enum values
                            // for non-nullable fields fall back to their defaults.
                            ignoreUnknownKeys = true
                            coerceInputValues = true
                        },
                    )
                }
            }
        }
    }
}
