/*
 * Fetches distribution records from the backend over a single GET and returns them as domain
 * records wrapped in a Result. Credentials are read and checked first, and only then is an HTTP
 * client built from the factory, used for the one request and closed. Missing configuration, a
 * non-secure transport, a non-200 status and thrown errors all become Result.failure, while
 * coroutine cancellation is rethrown.
 */
package com.selvarix.mealcompanion.sync

import android.util.Log
import com.selvarix.mealcompanion.authority.DistributionRecord
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import java.util.concurrent.CancellationException

/**
 * Ktor adapter for the reconcile read-back: an injectable client factory, an
 * isTransportSecure() gate (never emits the API key in the clear), and an owned-client close()
 * in a finally even on cancellation. Read-only — only a GET is ever issued.
 */
class RecordsApiClient(
    private val credentials: () -> BackendCredentials,
    private val clientFactory: () -> HttpClient = ::defaultClient,
) : RecordsReadback {

    override suspend fun fetch(query: RecordsQuery): Result<List<DistributionRecord>> {
        // Credentials are read anew on each call, so a change takes effect on the next fetch.
        val creds = credentials()
        if (!creds.isConfigured) {
            return Result.failure(IllegalStateException("Records read not configured"))
        }
        // Both checks run before any client exists, so a refusal sends nothing and leaves nothing
        // to close.
        if (!creds.isTransportSecure) {
            return Result.failure(IllegalStateException("Refusing to send API key over cleartext"))
        }
        val client = clientFactory()
        return try {
            val response = client.get("${creds.baseUrl}/api/meal-distribution/records") {
                header("X-Internal-Api-Key", creds.internalApiKey)
                parameter("companyId", query.companyId)
                parameter("mealShiftId", query.mealShiftId)
                parameter("date", query.date)
                // Optional filters are added only when non-null; otherwise the parameter is left
                // out of the request.
                query.counterId?.let { parameter("counterId", it) }
                query.updatedAfter?.let { parameter("updatedAfter", it) }
            }
            // Any status other than 200, including other 2xx codes, is reported as a failure.
            if (response.status != HttpStatusCode.OK) {
                Result.failure(httpFailure("Records fetch", response.status.value))
            } else {
                val body: RecordsResponseDto = response.body()
                Result.success(body.records.map { it.toDomain() })
            }
        } catch (cancellation: CancellationException) {
            // Rethrown so cancellation reaches the caller instead of becoming a Result.failure;
            // the finally block still closes the client.
            throw cancellation
        } catch (error: Throwable) {
            Log.w(TAG, "Records GET failed", error)
            Result.failure(error)
        } finally {
            client.close()
        }
    }

    companion object {
        private const val TAG = "RecordsApiClient"

        fun defaultClient(): HttpClient = HttpClient(CIO) {
            install(ContentNegotiation) {
                // Unknown JSON fields are ignored, so extra fields in the response do not fail
                // decoding.
                json(Json { ignoreUnknownKeys = true })
            }
        }
    }
}
