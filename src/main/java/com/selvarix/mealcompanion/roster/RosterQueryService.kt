package com.selvarix.mealcompanion.roster

import com.selvarix.mealcompanion.scan.RosterEmployee

/**
 * The roster seam used by the scan UI.
 */
interface RosterQueryService {
    /** Resolves a raw scanned credential to a roster entry. */
    suspend fun resolve(code: String): ScanResolution

    /**
     * The locally cached roster (one entry per order/credential),
     * for the roster browser + summary.
     */
    suspend fun roster(): List<RosterEmployee>
}
