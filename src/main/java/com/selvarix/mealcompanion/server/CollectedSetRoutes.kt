package com.selvarix.mealcompanion.server

import com.selvarix.mealcompanion.authority.DistributionRecord
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import java.time.Instant

/**
 * Scope the collected set to the station, meal shift, counter and menu item
 * the user is working on. [station] null means no station is set, which
 * contributes nothing.
 */
internal fun scopeToStation(
    records: List<DistributionRecord>,
    station: StationContext?,
): List<DistributionRecord> {
    // A null station yields an empty list rather than every record, so with no station set nothing
    // is in scope.
    if (station == null) return emptyList()
    // A record is kept only when all five keys match at once: company, meal date, meal shift,
    // counter and menu item.
    return records.filter { it.isAtStation(station.companyId, station.mealDate, station.mealShiftId, station.counterId, station.menuItemId) }
}

/**
 * /collected-set route (localhost only). Returns the records from the configured provider
 * as wire DTOs, each with its live status.
 */
fun Route.collectedSetRoutes(deps: CompanionServerDeps, config: CollectedSetRoutesConfig) {
    // Localhost-only.
    requireConnectorToken(deps, setOf(ConnectorKind.LOCALHOST)) {
        get("/collected-set") {
            // The clock is read once per request, so every record's status in one response is
            // computed against the same instant.
            val now = config.now()
            // The provider is called on each request, so the response reflects its current
            // contents.
            val records = config.provider()
            call.respond(CollectedSetResponse(records.map { it.toDto(now) }))
        }
    }
}

/** Project one record to its wire DTO, computing the live status at [now]. */
private fun DistributionRecord.toDto(now: Instant): DistributedRecordDto = DistributedRecordDto(
    receiptHash = receiptHash,
    employeeId = employeeId,
    globalEmployeeCode = globalEmployeeCode,
    employeeCode = internalEmployeeCode,
    employeeName = employeeName,
    avatarLink = avatarLink,
    counterId = counterId,
    menuItemId = menuItemId,
    orderedMenuItemId = orderedMenuItemId,
    status = statusAt(now).name,
    collectedAt = collectedAt.toString(),
    confirmedAt = confirmedAt?.toString(),
    canceledAt = canceledAt?.toString(),
)
