package com.selvarix.mealcompanion.sync

import com.selvarix.mealcompanion.authority.DistributionRecord

/**
 * Picks the records one flush sends: every pending record, oldest collect first, so a canceled
 * precursor reaches the backend before a newer receipt for the same slot.
 */
class SyncBatchBuilder {
    fun build(pending: List<DistributionRecord>): List<DistributionRecord> = pending.sortedBy { it.collectedAt }
}
