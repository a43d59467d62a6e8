/*
 * Serves two GET routes, both wrapped by a connector-token guard that allows only the localhost
 * connector. /roster maps the whole roster to DTOs, and /scan passes a trimmed code to
 * RosterQueryService.resolve. A resolved employee comes back as recognized with its validity, an
 * unknown code gets a 200 INVALID reply, and a station that is not ready gets a 503. Private
 * helpers turn domain types into the serializable response shapes.
 */
package com.selvarix.mealcompanion.server

import com.selvarix.mealcompanion.roster.RosterQueryService
import com.selvarix.mealcompanion.roster.ScanResolution
import com.selvarix.mealcompanion.scan.RosterEmployee
import com.selvarix.mealcompanion.scan.ValidationResult

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

/**
 * Roster + scan routes. Both localhost-only and bearer-guarded.
 */
fun Route.rosterRoutes(deps: CompanionServerDeps, service: RosterQueryService) {
    requireConnectorToken(deps, setOf(ConnectorKind.LOCALHOST)) {
        // Current roster for the operator table.
        get("/roster") {
            val items = service.roster().map { it.toDto() }
            call.respond(RosterListResponse(items))
        }

        // Scan resolution. A miss is a normal, controlled 200 outcome — NOT an error status.
        get("/scan") {
            // A missing parameter and a whitespace-only one both end up empty, so a code of "  "
            // gets the same 400 as an absent code.
            val code = call.request.queryParameters["code"]?.trim().orEmpty()
            if (code.isEmpty()) {
                call.response.status(HttpStatusCode.BadRequest)
                call.respond(ErrorResponse("missing_code"))
                // Leaving early keeps resolve from ever being called with an empty code.
                return@get
            }
            when (val outcome = service.resolve(code)) {
                is ScanResolution.Resolved -> call.respond(scanResponse(outcome.employee, outcome.validity))
                ScanResolution.NotFound -> call.respond(
                    ScanResponse(
                        recognized = false, employee = null,
                        validity = "INVALID", invalidReason = INVALID_OR_INACTIVE,
                    )
                )
                ScanResolution.StationNotReady -> {
                    // The status has to be set before respond, since respond sends the reply and
                    // would otherwise go out with the default status.
                    call.response.status(HttpStatusCode.ServiceUnavailable)
                    call.respond(ErrorResponse("station_not_ready"))
                }
            }
        }
    }
}

private const val INVALID_OR_INACTIVE = "INVALID_OR_INACTIVE"

/**
 * Enum names become the wire strings, and a null reason stays null in invalidReason.
 */
private fun scanResponse(employee: RosterEmployee, validity: ValidationResult): ScanResponse =
    ScanResponse(
        recognized = true,
        employee = employee.toDto(),
        validity = validity.validity.name,
        invalidReason = validity.reason?.name,
    )

private fun RosterEmployee.toDto(): RosterEmployeeDto = RosterEmployeeDto(
    employeeId = employeeId,
    internalEmployeeCode = internalEmployeeCode,
    globalEmployeeCode = globalEmployeeCode,
    rfidCode = rfidCode,
    orderedMenuItemId = orderedMenuItemId,
    orderedMenuItemName = orderedMenuItemName,
    employeeName = employeeName,
    avatarLink = avatarLink,
    timeShift = timeShift,
    breakTime = breakTime,
    overtime = overtime,
)
