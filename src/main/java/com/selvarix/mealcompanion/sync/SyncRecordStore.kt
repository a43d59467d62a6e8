package com.selvarix.mealcompanion.sync

import com.selvarix.mealcompanion.authority.DistributionRecord

/**
 * Minimal store surface [SyncFlusher] needs.
 */
interface SyncRecordStore {
    /**
     * Records still awaiting sync, read once per flush.
     */
    fun pending(): List<DistributionRecord>
    fun upsert(record: DistributionRecord)
}
