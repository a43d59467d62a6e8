/*
 * Serves roster queries from a local repository. resolve() needs a stored station configuration,
 * looks up the scanned code, and passes any matches to resolveEntries along with the station's
 * company, shift, date and menu item.
 */
package com.selvarix.mealcompanion.roster

import com.selvarix.mealcompanion.authority.CollectedKey
import com.selvarix.mealcompanion.scan.RosterEmployee

class CachedRosterQueryService(
    private val repository: RosterRepository,
    private val alreadyReceived: suspend (CollectedKey) -> Boolean = { false },
) : RosterQueryService {

    override suspend fun roster(): List<RosterEmployee> = repository.all()

    override suspend fun resolve(code: String): ScanResolution {
        // The station check runs first, so an unconfigured station reports StationNotReady even
        // for an unknown code.
        val station = repository.stationConfig() ?: return ScanResolution.StationNotReady
        val entries = repository.findByScan(code)
        if (entries.isEmpty()) return ScanResolution.NotFound
        return resolveEntries(
            employees = entries,
            companyId = station.companyId,
            mealShiftId = station.mealShiftId,
            mealDate = station.mealDate,
            stationMenuItemId = station.menuItemId,
            alreadyReceived = alreadyReceived,
        )
    }
}
