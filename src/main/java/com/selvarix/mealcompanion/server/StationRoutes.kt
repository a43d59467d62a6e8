/*
 * Registers GET /station inside requireConnectorToken, limited to ConnectorKind.LOCALHOST. It
 * answers with the current station's details, or 503 with station_not_ready.
 */
package com.selvarix.mealcompanion.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

fun Route.stationRoutes(deps: CompanionServerDeps, config: StationRoutesConfig) {
    requireConnectorToken(deps, setOf(ConnectorKind.LOCALHOST)) {
        get("/station") {
            // The provider is called again on every request, so the response follows whichever
            // station is current.
            val station = config.stationProvider()
            if (station == null) {
                call.response.status(HttpStatusCode.ServiceUnavailable)
                call.respond(StationErrorResponse("station_not_ready"))
                // Returning here stops the handler after the error body, so the DTO is never built
                // from null.
                return@get
            }
            call.respond(
                StationInfoDto(
                    companyId = station.companyId,
                    mealDate = station.mealDate,
                    mealShiftId = station.mealShiftId,
                    counterId = station.counterId,
                    menuItemId = station.menuItemId,
                    role = config.role(),
                    version = config.version,
                ),
            )
        }
    }
}
