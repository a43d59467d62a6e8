/*
 * Sends peer operations as HTTP requests to one base URL and turns the replies into domain
 * results. Each public method builds the URL with url, attaches the endpoint token and sends the
 * request on one shared client. Most methods then check the status with requireOk and map the
 * response DTO to a domain type. Every body runs inside call, so errors thrown there, including
 * bad statuses, reach the caller as a failed Result.
 */
package com.selvarix.mealcompanion.peer

import android.util.Log
import com.selvarix.mealcompanion.authority.CancelResult
import com.selvarix.mealcompanion.authority.CollectRequest
import com.selvarix.mealcompanion.authority.CollectResult
import com.selvarix.mealcompanion.authority.ConfirmResult
import com.selvarix.mealcompanion.authority.DistributionRecord
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json

/**
 * Ktor-backed transport to one peer. All calls carry the peer's access token in
 * the `X-Meal-Companion-Token` header.
 *
 * HTTP/transport failures are captured into `Result.failure(...)` (never thrown);
 * coroutine cancellation is rethrown.
 *
 * Security: when [enforceHttps] is set, construction fails fast on a non-https
 * [baseUrl]. Passing `enforceHttps = false` skips that check.
 *
 * @param endpoint the peer endpoint (baseUrl + token).
 * @param enforceHttps when true (default) the [baseUrl] MUST start with "https://";
 *   throws immediately on cleartext otherwise.
 * @param clientProvider lazily constructs the [HttpClient]; default builds a CIO
 *   client with JSON content negotiation.
 */
class KtorPeerClient(
    private val endpoint: PeerEndpoint,
    private val enforceHttps: Boolean = true,
    private val baseUrl: String = endpoint.baseUrl,
    private val clientProvider: () -> HttpClient = { defaultSecureClient() },
) : PeerClient {

    init {
        if (enforceHttps && !baseUrl.startsWith("https://")) {
            throw IllegalArgumentException("Peer transport must be HTTPS (no cleartext): $baseUrl")
        }
    }

    // The client is built on the first request, after the init check has passed, and the default
    // synchronized lazy mode builds it once per instance.
    private val client: HttpClient by lazy { clientProvider() }

    // A reachable peer answering with any status other than 200 gives Result.success(false); only
    // thrown errors give a failure.
    override suspend fun heartbeat(): Result<Boolean> = call {
        val response = client.get(url("/peer/heartbeat")) {
            header("X-Meal-Companion-Token", endpoint.token)
        }
        response.status == HttpStatusCode.OK
    }

    // The status is checked before the body is read, so an error reply is never parsed as a record
    // list.
    override suspend fun collectedSet(): Result<List<DistributionRecord>> = call {
        val response = client.get(url("/peer/collected-set")) {
            header("X-Meal-Companion-Token", endpoint.token)
        }
        requireOk(response, "collected-set")
        response.body<PeerCollectedSetResponseDto>().records.map { it.toDomain() }
    }

    override suspend fun replicate(record: DistributionRecord): Result<Unit> = call {
        val response = client.post(url("/peer/replicate")) {
            header("X-Meal-Companion-Token", endpoint.token)
            contentType(ContentType.Application.Json)
            setBody(PeerReplicateRequestDto(record.toPeerDto()))
        }
        requireOk(response, "replicate")
        Unit
    }

    override suspend fun collect(request: CollectRequest): Result<CollectResult> = call {
        val response = client.post(url("/peer/collect")) {
            header("X-Meal-Companion-Token", endpoint.token)
            contentType(ContentType.Application.Json)
            setBody(request.toPeerDto())
        }
        requireOk(response, "collect")
        response.body<PeerCollectResponseDto>().toResult()
    }

    override suspend fun cancel(receiptHash: String): Result<CancelResult> = call {
        val response = client.post(url("/peer/cancel")) {
            header("X-Meal-Companion-Token", endpoint.token)
            contentType(ContentType.Application.Json)
            setBody(PeerCancelRequestDto(receiptHash))
        }
        requireOk(response, "cancel")
        response.body<PeerCancelResponseDto>().toResult()
    }

    override suspend fun confirm(receiptHash: String): Result<ConfirmResult> = call {
        val response = client.post(url("/peer/confirm")) {
            header("X-Meal-Companion-Token", endpoint.token)
            contentType(ContentType.Application.Json)
            setBody(PeerConfirmRequestDto(receiptHash))
        }
        requireOk(response, "confirm")
        response.body<PeerConfirmResponseDto>().toResult()
    }

    private fun url(path: String): String = baseUrl + path

    // The exception is caught by call, so a 401 from collect becomes a failed Result with message
    // "Peer collect failed: HTTP 401".
    private fun requireOk(response: HttpResponse, op: String): HttpResponse {
        if (response.status != HttpStatusCode.OK) {
            throw IllegalStateException("Peer $op failed: HTTP ${response.status.value}")
        }
        return response
    }

    // Because call is inline, the block may call suspend functions of the enclosing suspend
    // method.
    private inline fun <T> call(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (t: CancellationException) {
        throw t
    } catch (t: Throwable) {
        Log.w(TAG, "Peer call failed", t)
        Result.failure(t)
    }

    companion object {
        private const val TAG = "KtorPeerClient"

        /** Default client: CIO engine + JSON that ignores unknown keys. */
        fun defaultSecureClient(): HttpClient = HttpClient(CIO) {
            // Replies with extra fields still decode into the DTOs, while a reply that lacks a
            // required field throws and ends as a failure.
            install(ContentNegotiation) {
                json(Json { ignoreUnknownKeys = true })
            }
        }
    }
}
