package com.selvarix.mealcompanion.sync

/**
 * Outcome of syncing a single record.
 */
data class SyncOutcome(
    val receiptHash: String,
    val code: SyncResultCode,
    val reason: String?
)
