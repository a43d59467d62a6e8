package com.selvarix.mealcompanion.server

import com.selvarix.mealcompanion.role.DistributionRouter
import com.selvarix.mealcompanion.scan.RosterEmployee

/**
 * Dependencies for the collect routes.
 *
 * @property router           Distribution router used by the routes.
 * @property stationProvider  Returns the current station context when called.
 * @property employeeLookup   Suspending lookup of roster employees by a numeric key;
 *                            defaults to returning an empty list.
 */
class CollectRoutesConfig(
    val router: DistributionRouter,
    val stationProvider: () -> StationContext?,
    val employeeLookup: suspend (Long) -> List<RosterEmployee> = { emptyList() },
)
