package com.selvarix.mealcompanion.sync

/** Result of one outbox flush pass. */
data class FlushSummary(
    val attempted: Int,
    val synced: Int,
    val conflicts: Int,
    val rejected: Int,
    /** True when the caller may retry the flush. */
    val retry: Boolean,
    /** True when the flush failed in a way that retrying will not fix. */
    val terminalFailure: Boolean = false,
) {
    /**
     * Work counts as attempts, so a pass with zero synced records still had work.
     */
    val hadWork: Boolean get() = attempted > 0
}
