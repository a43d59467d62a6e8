package com.selvarix.mealcompanion.peer

import com.selvarix.mealcompanion.authority.CancelResult
import com.selvarix.mealcompanion.authority.CollectRequest
import com.selvarix.mealcompanion.authority.CollectResult
import com.selvarix.mealcompanion.authority.ConfirmResult
import com.selvarix.mealcompanion.authority.DistributionRecord

/**
 * Client side of the peer protocol. Every call reports its outcome as a
 * [Result].
 */
interface PeerClient {
    /**
     * A failed Result is separate from the authority's own outcome carried inside CollectResult.
     */
    suspend fun collect(request: CollectRequest): Result<CollectResult>

    suspend fun cancel(receiptHash: String): Result<CancelResult>

    suspend fun confirm(receiptHash: String): Result<ConfirmResult>

    /**
     * Unlike on a local node, reading the set suspends and can fail.
     */
    suspend fun collectedSet(): Result<List<DistributionRecord>>

    suspend fun replicate(record: DistributionRecord): Result<Unit>

    /**
     * Liveness probe for the peer.
     */
    suspend fun heartbeat(): Result<Boolean>
}
