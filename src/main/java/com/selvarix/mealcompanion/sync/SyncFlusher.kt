/*
 * Pushes pending distribution records to the server, one batch per flush call. flush hands
 * store.pending() to SyncBatchBuilder and sends the resulting batch through SyncTransport. On
 * success it upserts each acknowledged record with pendingSync cleared and routes conflicts and
 * rejections to ConflictSink. A transport failure writes nothing to the store, and a terminal
 * failure is also reported to SyncErrorSink; the returned FlushSummary tells the caller whether
 * unresolved rows remain.
 */
package com.selvarix.mealcompanion.sync

import android.util.Log
import com.selvarix.mealcompanion.authority.DistributionRecord

/**
 * Reads pending records from the store, batches them, flushes them through the transport,
 * and writes each acknowledged record back to the store.
 */
class SyncFlusher(
    private val store: SyncRecordStore,
    private val transport: SyncTransport,
    private val batchBuilder: SyncBatchBuilder = SyncBatchBuilder(),
    private val conflictSink: ConflictSink = ConflictSink { _, _ -> },
    private val errorSink: SyncErrorSink = SyncErrorSink { }
) {
    private companion object {
        const val TAG = "SyncFlusher"
    }

    suspend fun flush(): FlushSummary {
        val batch = batchBuilder.build(store.pending())
        // With an empty batch the transport is never called, and the summary reports zero attempts
        // and no retry.
        if (batch.isEmpty()) {
            return FlushSummary(0, 0, 0, 0, false)
        }

        // getOrElse returns from flush inside its lambda, so the code below runs only when the
        // transport produced per-record outcomes.
        val outcomes = transport.sync(batch).getOrElse { error ->
            val transportError = error as? SyncTransportException
            val statusCode = transportError?.statusCode
            // Any error that is not a SyncTransportException, or one not marked terminal, is
            // handled as transient.
            val terminal = transportError?.terminal == true

            if (terminal) {
                Log.w(TAG, "Terminal sync failure HTTP $statusCode (${batch.size} rows not retried)")
                errorSink.onTerminalFailure(statusCode)
                // Nothing is upserted, so the records keep their pending flag, but retry is false
                // and the extra true argument marks the terminal path.
                return FlushSummary(batch.size, 0, 0, 0, false, true)
            } else {
                Log.w(TAG, "Transient sync failure; ${batch.size} rows remain pending", error)
                // For example, HTTP 503 or 429 (see httpFailure) leaves the records untouched and
                // sets retry true.
                return FlushSummary(batch.size, 0, 0, 0, true)
            }
        }

        var synced = 0
        var conflicts = 0
        var rejected = 0

        // Lets each outcome find its record by hash; if two batch records share a hash, the later
        // one wins.
        val batchByHash = batch.associateBy { it.receiptHash }
        val acknowledgedHashes = mutableSetOf<String>()

        for (outcome in outcomes) {
            // Outcomes whose hash is not in this batch are ignored and not counted.
            val record = batchByHash[outcome.receiptHash] ?: continue
            acknowledgedHashes.add(outcome.receiptHash)

            when (outcome.code) {
                // DUPLICATE is treated exactly like ACCEPTED.
                SyncResultCode.ACCEPTED, SyncResultCode.DUPLICATE -> {
                    store.upsert(record.copy(pendingSync = false))
                    synced++
                }
                SyncResultCode.CONFLICT -> {
                    // All four codes clear pendingSync, so conflicted and rejected records are not
                    // resent, and the sink is the only place their reason is kept.
                    store.upsert(record.copy(pendingSync = false))
                    conflictSink.onConflict(record, outcome.reason)
                    conflicts++
                }
                SyncResultCode.REJECTED -> {
                    store.upsert(record.copy(pendingSync = false))
                    conflictSink.onConflict(record, outcome.reason)
                    rejected++
                }
            }
        }


        // A batch record with no outcome keeps retry true; for example, 3 records with 2 outcomes
        // give attempted 3 and retry true, and the third stays pending because it was never
        // upserted.
        val unresolvedRemaining = batch.any { it.receiptHash !in acknowledgedHashes }

        return FlushSummary(
            attempted = batch.size,
            synced = synced,
            conflicts = conflicts,
            rejected = rejected,
            retry = unresolvedRemaining
        )
    }
}
