package com.selvarix.mealcompanion.sync

import com.selvarix.mealcompanion.authority.DistributionRecord

/**
 * Receives records that the backend answered with [SyncResultCode.CONFLICT], together with the
 * reported reason. This module has no UI; the sink is the seam.
 */
fun interface ConflictSink {
    /**
     * The reason is null when the backend gave none; implementations must accept that.
     */
    fun onConflict(record: DistributionRecord, reason: String?)
}
