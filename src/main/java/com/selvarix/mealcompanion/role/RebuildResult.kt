package com.selvarix.mealcompanion.role

import com.selvarix.mealcompanion.authority.DistributionRecord

/**
 * Outcome of a [PrimaryRebuildService.rebuild]. Surfaces backend unavailability to the caller
 * so a backend-blind rebuild adopts nothing as authoritative.
 */
sealed interface RebuildResult {
    /** The rebuild could not obtain the backend baseline; nothing was adopted as authoritative. */
    data class Failed(val cause: Throwable) : RebuildResult

    /** The precedence-merged authoritative set for the query (may be empty). */
    data class Rebuilt(val records: List<DistributionRecord>) : RebuildResult
}
