/*
 * Sends distribution records to the backend sync endpoint as one JSON POST and turns the reply
 * into per-record sync outcomes. sync checks for an empty list, then credentials, then transport
 * security before it builds a client. Each call gets its own HttpClient from clientFactory and
 * closes it afterwards. Records are mapped to event DTOs for the request body, and the response's
 * results are mapped to SyncOutcome values in the order the server returns them.
 */
package com.selvarix.mealcompanion.sync

import android.util.Log
import com.selvarix.mealcompanion.authority.DistributionRecord
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import java.util.concurrent.CancellationException

/**
 * Single-purpose client for `/api/meal-distribution/sync`. Stateless; the caller supplies
 * [BackendCredentials] in the constructor closure, which is read again on every call.
 * Every failure mode surfaces as [Result.failure].
 *
 * Cancellation is the only throwable the client propagates, via [CancellationException].
 */
class SyncApiClient(
    private val credentials: () -> BackendCredentials,
    private val clientFactory: () -> HttpClient = ::defaultClient,
) : SyncTransport {

    override suspend fun sync(records: List<DistributionRecord>): Result<List<SyncOutcome>> {
        // An empty batch succeeds without reading credentials or opening a connection.
        if (records.isEmpty()) return Result.success(emptyList())
        val creds = credentials()
        if (!creds.isConfigured) {
            return Result.failure(IllegalStateException("Sync not configured"))
        }
        // This check runs only after the configuration check, so an unconfigured setup reports
        // that error first.
        if (!creds.isTransportSecure) {
            return Result.failure(IllegalStateException("Refusing to send API key over cleartext"))
        }

        // A new client per call means nothing is pooled between syncs; the finally block is
        // responsible for closing it.
        val client = clientFactory()
        return try {
            val response = client.request {
                url("${creds.baseUrl}/api/meal-distribution/sync")
                header(INTERNAL_API_KEY_HEADER, creds.internalApiKey)
                contentType(ContentType.Application.Json)
                setBody(SyncRequestDto(events = records.map { it.toSyncEventDto() }))
                method = HttpMethod.Post
            }
            // Only exactly 200 counts as success; a 201 or 204, for example, becomes httpFailure
            // with that status code.
            if (response.status != HttpStatusCode.OK) {
                Result.failure(httpFailure("Sync", response.status.value))
            } else {
                // Decoding errors thrown here fall into the catch below and are returned as a
                // failure.
                val body: SyncResponseDto = response.body()
                Result.success(body.results.map { it.toOutcome() })
            }
        } catch (throwable: Throwable) {
            // Coroutine cancellation must propagate.
            if (throwable is CancellationException) throw throwable
            Log.w(TAG, "Sync POST failed", throwable)
            Result.failure(throwable)
        } finally {
            // Runs after success, after a caught failure and when cancellation is rethrown.
            client.close()
        }
    }

    companion object {
        private const val TAG = "SyncApiClient"
        const val INTERNAL_API_KEY_HEADER = "X-Internal-Api-Key"

        // CIO engine with JSON content negotiation; unknown response keys are ignored.
        private fun defaultClient(): HttpClient = HttpClient(CIO) {
            install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) }
        }
    }
}
