package com.selvarix.mealcompanion.authority

/**
 * The in-memory collected set: a cache of distribution records indexed both
 * by their active key and by receipt hash.
 *
 * A plain map holder with no synchronization of its own; it holds no Android
 * or coroutine state, so it is directly unit-testable.
 */
internal class CollectedSet {
    // active = not canceled, one record per key.
    private val activeByKey = HashMap<CollectedKey, DistributionRecord>()
    // every known receipt, INCLUDING canceled ones.
    private val byHash = HashMap<String, DistributionRecord>()

    /** Loads the given records; canceled ones are only indexed by hash. */
    fun seed(records: List<DistributionRecord>) {
        for (r in records) {
            byHash[r.receiptHash] = r
            // A later active record for the same key replaces an earlier one, so with duplicates
            // the last in list order wins.
            if (r.canceledAt == null) activeByKey[r.key] = r
        }
    }

    /** The ACTIVE receipt for a key, if any. */
    fun activeFor(key: CollectedKey): DistributionRecord? = activeByKey[key]

    /** Any receipt — active or canceled — by its hash. */
    fun byHash(receiptHash: String): DistributionRecord? = byHash[receiptHash]

    /** Caches a receipt as the active holder of its key. */
    fun putActive(record: DistributionRecord) {
        byHash[record.receiptHash] = record
        // Replaces any previous active holder of this key without touching its hash entry, so the
        // older receipt stays findable by hash.
        activeByKey[record.key] = record
    }

    /**
     * This exact receipt was canceled: update its hash record and evict it as
     * the active holder of its key. It stays in [byHash]. `activeByKey[key]`
     * is evicted only if it still holds THIS hash, so a newer receipt for the
     * key is never clobbered.
     */
    fun markCanceled(record: DistributionRecord) {
        // Store the canceled copy first so byHash reflects the cancellation even when the key has
        // moved on.
        byHash[record.receiptHash] = record
        // Compare by hash so a newer receipt that took over this key keeps the active slot; an
        // older canceled receipt must not evict it.
        if (activeByKey[record.key]?.receiptHash == record.receiptHash) {
            activeByKey.remove(record.key)
        }
    }

    /**
     * Removes a receipt: its hash stops being known here and, if it still held
     * its key, the active slot clears.
     */
    fun remove(record: DistributionRecord) {
        byHash.remove(record.receiptHash)
        // Same guard as in markCanceled: removing a receipt that no longer holds its key leaves
        // the key's current holder untouched.
        if (activeByKey[record.key]?.receiptHash == record.receiptHash) {
            activeByKey.remove(record.key)
        }
    }

    /** Snapshot of the active records. */
    fun activeSnapshot(): List<DistributionRecord> = activeByKey.values.toList()

    /** Snapshot of every known record, canceled ones included. */
    fun distributedSnapshot(): List<DistributionRecord> = byHash.values.toList()
}
