package com.selvarix.mealcompanion.sync

import android.util.Log
import com.selvarix.mealcompanion.authority.DistributionRecord
import com.selvarix.mealcompanion.authority.DistributionRecordStore

/**
 * Pulls the backend's record set for a query and clones it into the local mirror.
 *
 * Records are matched by their receiptHash, so the upsert is idempotent: running reconcile
 * twice is a no-op the second time.
 *
 * Conflict rule: a record with a pending local sync is left untouched, so incoming backend
 * truth never overwrites unsynced local work. When backend and local already agree nothing is
 * re-cloned.
 */
class ReconcileService(
    private val records: RecordsReadback,
    private val store: DistributionRecordStore,
) {
    suspend fun reconcile(query: RecordsQuery): ReconcileResult {
        // A failed fetch returns before any store call, so a failed reconcile leaves the local
        // mirror exactly as it was.
        val fetched = records.fetch(query).getOrElse { error ->
            Log.w(TAG, "Reconcile fetch failed", error)
            return ReconcileResult.Failed(error)
        }
        var updated = 0
        fetched.forEach { backend ->
            val local = store.findByReceiptHash(backend.receiptHash)
            when {
                // A receipt hash with no local row is new to this device, so the backend copy is
                // stored as already synced.
                local == null -> {
                    store.upsert(backend.copy(pendingSync = false))
                    updated++
                }
                // A record still awaiting its own sync is owned by the sync loop and is skipped.
                !local.pendingSync && local.differs(backend) -> {
                    // Backend truth fills the lifecycle, but identity fields already known
                    // locally are kept rather than overwritten.
                    store.upsert(
                        backend.copy(
                            globalEmployeeCode = local.globalEmployeeCode ?: backend.globalEmployeeCode,
                            employeeName = local.employeeName ?: backend.employeeName,
                            avatarLink = local.avatarLink ?: backend.avatarLink,
                            internalEmployeeCode = local.internalEmployeeCode ?: backend.internalEmployeeCode,
                            pendingSync = false,
                        )
                    )
                    // Only rows actually written are counted; pending or agreeing rows add
                    // nothing, so a repeat run over the same data reports 0.
                    updated++
                }
            }
        }
        // Converged(0) is still success: for example, fetching three records that all match
        // locally writes nothing and returns Converged(0).
        return ReconcileResult.Converged(updated)
    }

    /** True only when the lifecycle state actually diverges from the backend. */
    private fun DistributionRecord.differs(backend: DistributionRecord): Boolean =
        status != backend.status ||
            confirmedAt != backend.confirmedAt ||
            canceledAt != backend.canceledAt

    private companion object {
        const val TAG = "ReconcileService"
    }
}
