package com.selvarix.mealcompanion.observability

import android.util.Log
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Fire-and-forget push of error lines to a Loki push endpoint. Independent
 * HTTP client (its own CIO engine) so it can be unreachable / failing without
 * ever blocking the caller. A failed push is logged, tagged so it is
 * distinguishable from an app error, and dropped — never retried, never thrown.
 */
class LokiErrorReporter(
    private val pushUrl: String,
    private val env: String = "testing",
) {

    /**
     * SupervisorJob keeps one failed push from cancelling later ones; IO keeps network work off
     * the caller's thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val client = HttpClient(CIO) {
        engine {
            // Bounds each push so an unreachable endpoint holds a coroutine for at most three
            // seconds.
            requestTimeout = TIMEOUT_MS
        }
    }

    fun report(line: String) {
        // Captured before launching so the timestamp is the report time, not the send time. Loki
        // takes nanoseconds; millisecond precision only, e.g. 1700000000123 ms becomes
        // 1700000000123000000.
        val unixNano = System.currentTimeMillis() * 1_000_000L
        scope.launch {
            try {
                client.post(pushUrl) {
                    contentType(ContentType.Application.Json)
                    setBody(payload(unixNano, line))
                }
            } catch (t: Throwable) {
                // Catching Throwable also swallows cancellation from close of the scope; the push
                // is dropped and nothing reaches the caller.
                Log.w(TAG, "Loki push dropped: ${t.message}")
            }
        }
    }

    private fun payload(unixNano: Long, line: String): String = buildJsonObject {
        putJsonArray("streams") {
            add(
                buildJsonObject {
                    putJsonObject("stream") {
                        put("app", "meal-companion")
                        put("env", env)
                        put("level", "error")
                    }
                    putJsonArray("values") {
                        add(
                            buildJsonArray {
                                // Loki expects the timestamp as a decimal string, not a JSON
                                // number.
                                add(unixNano.toString())
                                add(line)
                            },
                        )
                    }
                },
            )
        }
    }.toString()

    /**
     * Only the client is closed; pushes still in flight fail and are logged as dropped.
     */
    fun close() {
        client.close()
    }

    private companion object {
        const val TAG = "LokiErrorReporter"
        const val TIMEOUT_MS = 3000L
    }
}
