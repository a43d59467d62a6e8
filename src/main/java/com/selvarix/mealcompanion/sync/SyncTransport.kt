package com.selvarix.mealcompanion.sync

import com.selvarix.mealcompanion.authority.DistributionRecord

/**
 * Sends a batch of records and replies with their per-record outcomes.
 */
interface SyncTransport {
    /**
     * Batch-level failure arrives inside Result; per-record outcomes exist only on success.
     */
    suspend fun sync(records: List<DistributionRecord>): Result<List<SyncOutcome>>
}
