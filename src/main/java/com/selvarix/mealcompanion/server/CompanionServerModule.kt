/*
 * Builds the companion's Ktor pipeline on an Application: error logging, browser CORS and JSON
 * negotiation go in first, then one routing block mounts the routes. Health and peer routes are
 * mounted on every call, and each other group only when its argument is non-null. Every group
 * receives the same deps, so the connector and token lookups are shared.
 */
package com.selvarix.mealcompanion.server

import com.selvarix.mealcompanion.observability.LokiErrorReporter
import com.selvarix.mealcompanion.observability.installErrorLogging
import com.selvarix.mealcompanion.peer.PeerNode
import com.selvarix.mealcompanion.roster.RosterQueryService
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.routing.routing
import kotlinx.serialization.json.Json

/** Installs the companion Ktor pipeline: error logging, CORS (browser
 * access), JSON content negotiation, the health and peer routes, and each
 * optional route group only when its service or config is supplied. */
public fun Application.installCompanionServer(
    deps: CompanionServerDeps,
    rosterService: RosterQueryService? = null,
    peerNode: PeerNode? = null,
    collectConfig: CollectRoutesConfig? = null,
    collectedSetConfig: CollectedSetRoutesConfig? = null,
    stationConfig: StationRoutesConfig? = null,
    shiftConfig: ShiftRoutesConfig? = null,
    errorReporter: LokiErrorReporter? = null,
) {
    // A null reporter is passed straight through.
    installErrorLogging(errorReporter)
    installBrowserCors()
    install(ContentNegotiation) {
        // Unknown incoming keys are ignored, while nulls and default values are always written
        // into responses.
        json(Json { ignoreUnknownKeys = true; explicitNulls = true; encodeDefaults = true })
    }
    routing {
        healthRoutes(deps)
        // Mounted even when peerNode is null; the null is handed to peerRoutes as is.
        peerRoutes(deps, peerNode)
        // A null argument skips the whole group, so its paths do not exist in this application.
        if (rosterService != null) rosterRoutes(deps, rosterService)
        if (collectConfig != null) collectRoutes(deps, collectConfig)
        if (collectedSetConfig != null) collectedSetRoutes(deps, collectedSetConfig)
        if (stationConfig != null) stationRoutes(deps, stationConfig)
        if (shiftConfig != null) shiftRoutes(deps, shiftConfig)
    }
}
