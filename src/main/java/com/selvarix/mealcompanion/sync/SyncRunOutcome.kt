package com.selvarix.mealcompanion.sync

/**
 * How a single sync pass ended.
 */
enum class SyncRunOutcome {
    /** The flush reported neither a retry nor a terminal failure. */
    SUCCESS,

    /** Transient failure — the pass should be retried. */
    RETRY,

    /** Hard stop — retrying cannot succeed. */
    TERMINAL,
}
