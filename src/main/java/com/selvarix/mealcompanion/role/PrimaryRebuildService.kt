package com.selvarix.mealcompanion.role

import android.util.Log
import com.selvarix.mealcompanion.authority.DistributionRecord
import com.selvarix.mealcompanion.authority.DistributionRecordStore
import com.selvarix.mealcompanion.common.RecordStatus
import com.selvarix.mealcompanion.peer.PeerClient
import com.selvarix.mealcompanion.sync.RecordsQuery
import com.selvarix.mealcompanion.sync.RecordsReadback

/**
 * Primary-authoritative rebuild of the distribution records: merges the persisted local
 * records, the backend rows, and each reachable Follower's collected-set.
 *
 * An unreachable Follower contributes nothing, but a backend fetch failure stops the merge with
 * [RebuildResult.Failed] rather than adopting persisted rows as authoritative. Conflicting
 * records for the same receipt resolve by status precedence (see [precedence]).
 */
class PrimaryRebuildService(
    private val records: RecordsReadback,
    private val reachableFollowers: () -> List<PeerClient>,
    private val store: DistributionRecordStore,
) {

    /**
     * Merges records for the supplied [query] from the three sources and upserts the
     * precedence-merged result into the local [DistributionRecordStore].
     */
    suspend fun rebuild(query: RecordsQuery): RebuildResult {
        // Deterministic map keyed by receiptHash.
        val merged = mutableMapOf<String, DistributionRecord>()

        // 1. Local (Primary) store backstop.
        store.activeRecords().forEach { merge(merged, it) }

        // 2. Backend rows. A failed backend fetch is not swallowed: it returns a Failed result
        //    and nothing, including Follower collected-sets, is adopted.
        val backendRecords = records.fetch(query).getOrElse { cause ->
            Log.w(TAG, "Rebuild backend fetch failed", cause)
            // The early return happens before any Follower is queried and before any upsert, so
            // the local store stays exactly as it was.
            return RebuildResult.Failed(cause)
        }
        // Backend rows are merged after local ones, but on equal precedence the earlier record is
        // kept, so the local copy wins a tie.
        backendRecords.forEach { merge(merged, it) }

        // 3. Each reachable Follower's collected-set; an unreachable Follower is skipped.
        for (follower in reachableFollowers()) {
            // A failed Result is logged and skipped, so a Follower failure never fails the
            // rebuild.
            follower.collectedSet().onSuccess { collectedSet ->
                collectedSet.forEach { merge(merged, it) }
            }.onFailure { cause ->
                Log.w(TAG, "Follower collected-set unavailable; skipped", cause)
            }
        }

        // Persist the authoritative merged set into the local store.
        merged.values.forEach { store.upsert(it) }
        // The order follows first insertion into the map: local records first, then new receipts
        // from the backend, then new receipts from Followers.
        return RebuildResult.Rebuilt(merged.values.toList())
    }

    /**
     * Inserts [candidate] into [acc] keyed by receiptHash, or - when a record for the same
     * receipt is already present - keeps the one chosen by [freshest].
     */
    private fun merge(acc: MutableMap<String, DistributionRecord>, candidate: DistributionRecord) {
        // If one source repeats a receipt, that is resolved the same way as a clash between
        // sources.
        val prior = acc[candidate.receiptHash]
        acc[candidate.receiptHash] = if (prior == null) candidate else freshest(prior, candidate)
    }

    /** Keeps [a] unless [b] has a strictly higher status precedence. */
    private fun freshest(a: DistributionRecord, b: DistributionRecord): DistributionRecord =
        if (precedence(b.status) > precedence(a.status)) b else a

    /**
     * The when has no else branch, so adding a RecordStatus value will fail to compile until it is
     * ranked here. CANCELED outranks CONFIRMED, which outranks COLLECTED; for example, a CONFIRMED
     * record replaces a COLLECTED one for the same receipt.
     */
    private fun precedence(status: RecordStatus): Int = when (status) {
        RecordStatus.CANCELED -> 2
        RecordStatus.CONFIRMED -> 1
        RecordStatus.COLLECTED -> 0
    }

    private companion object {
        private const val TAG = "PrimaryRebuildService"
    }
}
