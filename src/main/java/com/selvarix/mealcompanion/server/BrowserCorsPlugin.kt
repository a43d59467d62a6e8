package com.selvarix.mealcompanion.server

import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.request.httpMethod
import io.ktor.server.response.respond

// Headers carrying the Chrome Private Network Access opt-in (a page on a
// public origin calling a device on the local network).
private const val PNA_ALLOW_HEADER = "Access-Control-Allow-Private-Network"
private const val PNA_REQUEST_HEADER = "Access-Control-Request-Private-Network"

/**
 * Makes the companion reachable from browser callers.
 *
 * Requests without an `Origin` header (non-browser callers) pass through untouched.
 * For browser requests the request's origin is echoed back as the allowed origin,
 * a Private Network Access request is answered with the PNA allow header, and
 * OPTIONS preflights are answered directly with 200.
 */
fun Application.installBrowserCors() {
    // Setup runs before routing, so headers are added and preflights answered before any route
    // handler sees the call.
    intercept(ApplicationCallPipeline.Setup) {
        val origin = call.request.headers[HttpHeaders.Origin] ?: return@intercept

        call.response.headers.append(HttpHeaders.AccessControlAllowOrigin, origin)
        // The allowed origin differs per request, so caches must not reuse one response across
        // origins.
        call.response.headers.append(HttpHeaders.Vary, HttpHeaders.Origin)

        // With the header absent the nullable equals() gives false, so no PNA allow header is
        // sent.
        if (call.request.headers[PNA_REQUEST_HEADER].equals("true", ignoreCase = true)) {
            call.response.headers.append(PNA_ALLOW_HEADER, "true")
        }

        if (call.request.httpMethod == HttpMethod.Options) {
            call.response.headers.append(HttpHeaders.AccessControlAllowMethods, "GET, POST, OPTIONS")
            call.response.headers.append(
                HttpHeaders.AccessControlAllowHeaders,
                call.request.headers[HttpHeaders.AccessControlRequestHeaders]
                    ?: "X-Meal-Companion-Token, ${HttpHeaders.ContentType}",
            )
            // Lets the browser reuse this preflight answer for 600 seconds, i.e. 10 minutes.
            call.response.headers.append(HttpHeaders.AccessControlMaxAge, "600")
            call.respond(HttpStatusCode.OK)
            // Stops the pipeline so the OPTIONS request never reaches routing.
            finish()
        }
    }
}
