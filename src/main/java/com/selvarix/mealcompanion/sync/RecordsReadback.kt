package com.selvarix.mealcompanion.sync

import com.selvarix.mealcompanion.authority.DistributionRecord

/**
 * Read-only reconcile source, kept as a separate narrow type so that it offers no mutating
 * call. Failures are reported as a [Result.failure] so callers can render a "refresh did not
 * complete" state without a try/catch.
 */
interface RecordsReadback {
    /**
     * Returns the records matching the query; errors come back as Result.failure instead of being
     * thrown.
     */
    suspend fun fetch(query: RecordsQuery): Result<List<DistributionRecord>>
}
