/*
 * Exposes localhost-only HTTP endpoints that record or cancel a meal collection at a counter. The
 * collect handler needs a station context first, then reads the employee from the body, looks up
 * their roster entries, validates each against the station's menu item and sends a CollectRequest
 * to the configured router. The cancel handler passes a receipt hash straight to the router, with
 * no station check or local validation. Two private helpers turn the router's dispatch results
 * into an HTTP status and a CollectResponse body, and both use the same primary-offline message.
 */
package com.selvarix.mealcompanion.server

import com.selvarix.mealcompanion.authority.CancelResult
import com.selvarix.mealcompanion.authority.CollectRequest
import com.selvarix.mealcompanion.authority.CollectResult
import com.selvarix.mealcompanion.authority.OrderCandidate
import com.selvarix.mealcompanion.role.CancelDispatch
import com.selvarix.mealcompanion.role.CollectDispatch
import com.selvarix.mealcompanion.scan.ScanValidator
import com.selvarix.mealcompanion.scan.ValidationResult
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.post

/** Primary-tablet-offline message for the collect / cancel surfaces. */
private const val PRIMARY_OFFLINE_MESSAGE =
    "Counter offline — use the primary tablet or re-designate."

/**
 * Register `POST /collect` + `POST /cancel` inside the connector-token gate, localhost-only.
 * Auth → resolve the station context → validate locally → hand off to the configured router.
 */
fun Route.collectRoutes(
    deps: CompanionServerDeps,
    config: CollectRoutesConfig,
) {
    // Both routes sit behind the connector-token gate, which is limited to the LOCALHOST connector
    // kind.
    requireConnectorToken(deps, setOf(ConnectorKind.LOCALHOST)) {
        post("/collect") {
            // A null station context ends the call with 503 STATION_NOT_READY before the request
            // body is read.
            val station = config.stationProvider() ?: run {
                call.respond(HttpStatusCode.ServiceUnavailable, CollectResponse("STATION_NOT_READY"))
                return@post
            }
            val request = call.receive<LocalCollectRequest>()

            // Validate the looked-up roster entries locally.
            val candidates = config.employeeLookup(request.employeeId)
            // Each roster entry is kept paired with its validation result, so a failure reason can
            // still be reported when no entry passes.
            val evaluated = candidates.map { it to ScanValidator.validate(it, station.menuItemId) }
            val valid = evaluated
                .filter { it.second == ValidationResult.VALID }
                .map { it.first }
            // When no entry is valid, the reply carries the reason name of the first failing
            // entry. For example, if two entries both fail, the first one's reason is sent. If the
            // lookup returned no entries, evaluated is empty and the code falls back to NO_ORDER.
            if (valid.isEmpty()) {
                val first = evaluated.firstOrNull { it.second != ValidationResult.VALID }
                val reason = first?.second?.reason?.name ?: "NO_ORDER"
                call.respond(HttpStatusCode.NotFound, CollectResponse(reason))
                return@post
            }
            // The first valid entry supplies the name, avatar, internal code and default global
            // code, while every valid entry is sent along as an order candidate.
            val resolved = valid.first()

            // The station supplies the company, date, shift, counter and menu item scope. A
            // globalEmployeeCode given by the client takes precedence over the roster value.
            val collectRequest = CollectRequest(
                companyId = station.companyId,
                mealDate = station.mealDate,
                mealShiftId = station.mealShiftId,
                counterId = station.counterId,
                menuItemId = station.menuItemId,
                employeeId = request.employeeId,
                globalEmployeeCode = request.globalEmployeeCode ?: resolved.globalEmployeeCode,
                rfidSnapshot = request.rfidSnapshot,
                candidates = valid.map { OrderCandidate(it.orderType, it.orderedMenuItemId) },
                employeeName = resolved.employeeName,
                avatarLink = resolved.avatarLink,
                internalEmployeeCode = resolved.internalEmployeeCode,
            )
            // The router answers either PrimaryUnreachable or Completed with a CollectResult, and
            // respondCollect maps each case.
            call.respondCollect(config.router.collect(collectRequest))
        }

        post("/cancel") {
            val request = call.receive<LocalCancelRequest>()
            // Cancel trusts the receipt hash as given, and any outcome, including not found, comes
            // from the router.
            call.respondCancel(config.router.cancel(request.receiptHash))
        }
    }
}

/**
 * A successful collect uses Ktor's default 200 status. An unreachable primary gives 503 with the
 * shared offline message.
 */
private suspend fun ApplicationCall.respondCollect(dispatch: CollectDispatch) {
    when (dispatch) {
        CollectDispatch.PrimaryUnreachable -> respond(
            HttpStatusCode.ServiceUnavailable,
            CollectResponse(code = "PRIMARY_UNREACHABLE", message = PRIMARY_OFFLINE_MESSAGE),
        )

        is CollectDispatch.Completed -> when (val r = dispatch.result) {
            is CollectResult.Collected ->
                respond(CollectResponse(code = "COLLECTED", receiptHash = r.record.receiptHash))
            is CollectResult.AlreadyReceived ->
                respond(
                    HttpStatusCode.Conflict,
                    CollectResponse(code = "MEAL_ALREADY_RECEIVED", receiptHash = r.existing.receiptHash),
                )
            is CollectResult.AlreadyReceivedRemote ->
                respond(HttpStatusCode.Conflict, CollectResponse(code = "MEAL_ALREADY_RECEIVED"))
            // A remote duplicate is answered with 409 like a local one, but it has no receipt hash
            // to return.
            CollectResult.NoOrder ->
                respond(HttpStatusCode.NotFound, CollectResponse(code = "NO_ORDER"))
            // Clock skew is reported as 503, a service-side condition, rather than as a client
            // error.
            CollectResult.IneligibleClockSkew ->
                respond(HttpStatusCode.ServiceUnavailable, CollectResponse(code = "INELIGIBLE_CLOCK_SKEW"))
        }
    }
}

/**
 * WindowExpired and AlreadyConfirmed both give 409 with the stored record's receipt hash, so the
 * caller can tell which receipt blocked the cancel.
 */
private suspend fun ApplicationCall.respondCancel(dispatch: CancelDispatch) {
    when (dispatch) {
        CancelDispatch.PrimaryUnreachable -> respond(
            HttpStatusCode.ServiceUnavailable,
            CollectResponse(code = "PRIMARY_UNREACHABLE", message = PRIMARY_OFFLINE_MESSAGE),
        )

        is CancelDispatch.Completed -> when (val r = dispatch.result) {
            is CancelResult.Canceled ->
                respond(CollectResponse(code = "CANCELED", receiptHash = r.record.receiptHash))
            is CancelResult.WindowExpired ->
                respond(
                    HttpStatusCode.Conflict,
                    CollectResponse(code = "WINDOW_EXPIRED", receiptHash = r.record.receiptHash),
                )
            is CancelResult.AlreadyConfirmed ->
                respond(
                    HttpStatusCode.Conflict,
                    CollectResponse(code = "ALREADY_CONFIRMED", receiptHash = r.record.receiptHash),
                )
            CancelResult.NotFound ->
                respond(HttpStatusCode.NotFound, CollectResponse(code = "NOT_FOUND"))
        }
    }
}
