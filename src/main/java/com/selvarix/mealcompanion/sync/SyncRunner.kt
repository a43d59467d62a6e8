package com.selvarix.mealcompanion.sync

import android.util.Log
import java.util.concurrent.CancellationException

/**
 * Maps one [SyncFlusher] pass onto a [SyncRunOutcome]: a terminal failure
 * wins over a retry, otherwise the pass succeeded.
 *
 * After the flush we run [reconcile] on EVERY pass — including RETRY ones.
 * Reconcile is best-effort: its failure is logged and never changes the
 * flush outcome.
 */
class SyncRunner(
    private val flusher: SyncFlusher,
    private val reconcile: suspend () -> Unit = {},
    /** Pending-queue depth, reported alongside the outcome. */
    private val pendingCount: () -> Int = { 0 },
    /** Reports the outcome + pending count AFTER both phases. Best-effort. */
    private val onPass: (SyncRunOutcome, Int) -> Unit = { _, _ -> },
) {
    suspend fun runOnce(): SyncRunOutcome {
        // A throw from flush is not caught, so reconcile and onPass are skipped.
        val summary = flusher.flush()
        try {
            reconcile()
        } catch (ce: CancellationException) {
            throw ce
        } catch (t: Throwable) {
            Log.w(TAG, "Reconcile pass failed", t)
        }
        // Terminal is checked first: a summary with both flags reports TERMINAL.
        val outcome = when {
            summary.terminalFailure -> SyncRunOutcome.TERMINAL
            summary.retry -> SyncRunOutcome.RETRY
            else -> SyncRunOutcome.SUCCESS
        }
        try {
            // Runs after reconcile so the count reflects it; failures never change the outcome.
            onPass(outcome, pendingCount())
        } catch (t: Throwable) {
            Log.w(TAG, "Sync status report failed", t)
        }
        return outcome
    }

    private companion object {
        const val TAG = "SyncRunner"
    }
}
