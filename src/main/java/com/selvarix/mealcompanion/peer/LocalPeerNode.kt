/*
 * Serves peer operations in-process by handing them to a counter authority and a record store
 * instead of a remote peer. Collect and cancel go first to the optional coordinator and reach the
 * authority when the coordinator is missing or returns null. Confirm and the collected set always
 * come from the authority, and replication writes only to the store.
 */
package com.selvarix.mealcompanion.peer

import com.selvarix.mealcompanion.authority.AuthorityCoordinator
import com.selvarix.mealcompanion.authority.CancelResult
import com.selvarix.mealcompanion.authority.CollectRequest
import com.selvarix.mealcompanion.authority.CollectResult
import com.selvarix.mealcompanion.authority.ConfirmResult
import com.selvarix.mealcompanion.authority.CounterAuthority
import com.selvarix.mealcompanion.authority.DistributionRecord
import com.selvarix.mealcompanion.authority.DistributionRecordStore

/**
 * In-process [PeerNode] backed directly by a [CounterAuthority] and a
 * [DistributionRecordStore].
 */
class LocalPeerNode(
    private val authority: CounterAuthority,
    private val store: DistributionRecordStore,
    /**
     * When present, [collect]/[cancel] route through this coordinator first,
     * falling back to [authority] when it returns no result.
     */
    private val coordinator: AuthorityCoordinator? = null
) : PeerNode {
    /**
     * The Elvis fallback covers both cases, so a coordinator that is present but returns null
     * still hands the request to the authority.
     */
    override suspend fun collect(request: CollectRequest): CollectResult =
        coordinator?.collect(request) ?: authority.collect(request)

    override suspend fun cancel(receiptHash: String): CancelResult =
        coordinator?.cancel(receiptHash) ?: authority.cancel(receiptHash)

    /**
     * Confirm skips the coordinator even when one is configured.
     */
    override fun confirm(receiptHash: String): ConfirmResult = authority.confirm(receiptHash)

    /**
     * The collected set comes from the authority's active set, not from the store.
     */
    override fun collectedSet(): List<DistributionRecord> = authority.activeSet()

    override fun replicate(record: DistributionRecord) {
        // This method writes the record only to the store and makes no call on the authority.
        store.upsert(record)
    }
}
