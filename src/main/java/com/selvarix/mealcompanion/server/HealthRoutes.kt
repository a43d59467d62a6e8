/*
 * Serves GET /health inside requireConnectorToken, which is given the LOCALHOST and LAN connector
 * kinds, and answers with a fixed status, service name and version plus the preflight state read
 * from CompanionStatus.
 */
package com.selvarix.mealcompanion.server

import com.selvarix.mealcompanion.service.CompanionStatus
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.healthRoutes(deps: CompanionServerDeps) {
    requireConnectorToken(deps, setOf(ConnectorKind.LOCALHOST, ConnectorKind.LAN)) {
        get("/health") {
            // The state is read per request, so each response shows the preflight state current at
            // call time, not at route setup.
            val snapshot = CompanionStatus.state.value
            call.respond(
                HealthResponse(
                    status = "ok",
                    service = "meal-companion",
                    version = "0.1.0",
                    preflight = snapshot.preflight.name,
                    preflightDetail = snapshot.preflightDetail,
                )
            )
        }
    }
}
