package com.selvarix.mealcompanion.role

import com.selvarix.mealcompanion.authority.DistributionRecord

/**
 * Fired after a collection handled by the local authority succeeds.
 */
fun interface CollectListener {
    /**
     * Runs only on the non-follower path, awaited before the dispatch result returns.
     */
    suspend fun onCollected(record: DistributionRecord)
}
