package com.selvarix.mealcompanion.sync

/**
 * Receiver for sync-layer notifications that aren't per-receipt outcomes — transport failures
 * that affect a whole batch.
 *
 * Companion to [ConflictSink].
 */
fun interface SyncErrorSink {
    /**
     * Called when a whole sync batch failed terminally at the transport layer — records in that
     * batch are not retried.
     *
     * @param statusCode HTTP status code of the failure, or null if none is known.
     */
    fun onTerminalFailure(statusCode: Int?)
}
