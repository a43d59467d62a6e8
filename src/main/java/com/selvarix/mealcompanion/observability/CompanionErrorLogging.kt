package com.selvarix.mealcompanion.observability

import android.util.Log
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.plugins.doublereceive.DoubleReceive
import io.ktor.server.plugins.statuspages.StatusPages
import io.ktor.server.request.httpMethod
import io.ktor.server.request.receiveText
import io.ktor.server.request.uri
import io.ktor.server.response.respond

/**
 * Global error handling for the Companion HTTP server.
 *
 * StatusPages catches every exception thrown by a request handler. For each one this
 * plugin logs ONE enriched line (method + uri + ip + exception + request body +
 * stack trace) to Loki and a short line to the device logcat, then returns a 500.
 *
 * The [reporter] is nullable so this can be called unconditionally; without a
 * reporter nothing is installed.
 *
 * DoubleReceive buffers the request body so it can be read here for the log line
 * AND still be received by an endpoint that needs it.
 */
fun Application.installErrorLogging(reporter: LokiErrorReporter?) {
    // A null reporter means neither DoubleReceive nor StatusPages is installed, so handler
    // exceptions fall back to the server's default handling with no Loki or logcat line.
    if (reporter == null) return
    // Must precede the body read in errorLine; without it, a body already consumed by the handler
    // cannot be received again.
    install(DoubleReceive)
    install(StatusPages) {
        exception<Throwable> { call: ApplicationCall, cause: Throwable ->
            val line = errorLine(call, cause)
            reporter.report(line)                       // -> Loki
            Log.e(TAG, "Request error ${call.request.httpMethod.value} ${call.request.uri}", cause) // -> logcat
            // Runs after both log writes, so the client only gets the 500 once logging has been
            // attempted.
            call.respond(HttpStatusCode.InternalServerError)
        }
    }
}

// Maximum number of request body characters included in the log line.
private const val MAX_BODY_CHARS = 1024

// Maximum number of stack trace characters included in the log line.
private const val MAX_STACK_CHARS = 4000

private const val TAG = "CompanionServer"

private suspend fun errorLine(call: ApplicationCall, cause: Throwable): String {
    val method = call.request.httpMethod.value
    val uri = call.request.uri
    // Any failure resolving the remote host is logged as "?" rather than aborting the error
    // report.
    val ip = runCatching { call.request.local.remoteHost }.getOrNull() ?: "?"
    // DoubleReceive so this read doesn't consume the body — raw text avoids
    // deserializing into a type we don't know here.
    val body = runCatching {
        // A failed or unreadable body becomes an empty string, so errorLine itself never throws
        // here.
        call.receiveText()
    }.getOrNull().orEmpty()
    // For example, a 3000-character body keeps its first 1024 characters plus the truncation
    // marker.
    val shownBody = if (body.length > MAX_BODY_CHARS) body.take(MAX_BODY_CHARS) + "... (truncated)" else body
    // Full stack trace, capped in size.
    val stack = Log.getStackTraceString(cause).let {
        if (it.length > MAX_STACK_CHARS) it.take(MAX_STACK_CHARS) + "..." else it
    }
    return "method=$method uri=$uri ip=$ip | ${cause.javaClass.simpleName}: ${cause.message} | body=$shownBody\n$stack"
}
