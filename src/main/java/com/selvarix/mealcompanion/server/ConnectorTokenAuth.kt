package com.selvarix.mealcompanion.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.request.header
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import java.security.MessageDigest

// Shared token auth for the connector route subtrees.
//
// The connector is resolved from the call. One that is unknown, or outside the `allowed` set,
// is rejected with 404. A known connector must send its token in the X-Meal-Companion-Token
// header; a missing or wrong token, or no configured token for that connector, gets 401.
const val COMPANION_TOKEN_HEADER = "X-Meal-Companion-Token"

fun Route.requireConnectorToken(
    deps: CompanionServerDeps,
    allowed: Set<ConnectorKind>,
    build: Route.() -> Unit,
): Route {
    // Only routes built inside this child selector pass through the interceptor; sibling routes
    // stay unauthenticated.
    val authed = createChild(ConnectorAuthRouteSelector())
    authed.intercept(ApplicationCallPipeline.ApplicationPhase.Plugins) {
        val kind = deps.resolveConnector(call)
        if (kind == null || kind !in allowed) {
            call.respond(HttpStatusCode.NotFound, ErrorBody("not_found"))
            // finish() stops the pipeline so the child routes never run after the error is sent.
            finish()
            return@intercept
        }
        val expected = deps.expectedTokenFor(kind)
        val provided = call.request.header(COMPANION_TOKEN_HEADER)
        // An unset or empty expected token rejects every request, so a connector with no
        // configured token can never be reached; an empty header never matches an empty
        // expectation.
        if (expected.isNullOrEmpty() || provided == null || !constantTimeEquals(provided, expected)) {
            call.respond(HttpStatusCode.Unauthorized, ErrorBody("unauthorized"))
            finish()
        }
    }
    authed.build()
    return authed
}

private fun constantTimeEquals(a: String, b: String): Boolean {
    val ab = a.toByteArray(Charsets.UTF_8)
    val bb = b.toByteArray(Charsets.UTF_8)
    // MessageDigest.isEqual compares the bytes without returning early on the first mismatch, so
    // response timing does not show how much of the token matched.
    return MessageDigest.isEqual(ab, bb)
}
