package com.selvarix.mealcompanion.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.post
import kotlin.reflect.typeOf

/**
 * REST surface for the shift-load flow.
 *
 *   POST /shift/load  — forward the request body to the loader, return the load result
 *
 * The route is authorised under [ConnectorKind.LOCALHOST] connector tokens only.
 * A failed load answers 502 with the `shift_load_failed` error code.
 */
fun Route.shiftRoutes(deps: CompanionServerDeps, config: ShiftRoutesConfig) {
    // Only requests carrying a localhost connector token reach the nested route; other connector
    // kinds are rejected before the body is read.
    requireConnectorToken(
        deps = deps,
        allowed = setOf(ConnectorKind.LOCALHOST)
    ) {
        post("/shift/load") {
            // An empty or JSON-null body yields null; throwing the transform exception routes it
            // to the same handling as a malformed body.
            val request = call.receiveNullable<ShiftLoadRequest>()
                ?: throw CannotTransformContentToTypeException(typeOf<ShiftLoadRequest>())
            config.loader(request)
                .onSuccess { result -> call.respond(ShiftLoadResponse(loaded = result)) }
                .onFailure {
                    // The status must be set before respond, which commits the response.
                    call.response.status(HttpStatusCode.BadGateway)
                    call.respond(ShiftErrorResponse(error = "shift_load_failed"))
                }
        }
    }
}
