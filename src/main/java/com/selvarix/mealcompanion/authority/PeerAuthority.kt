package com.selvarix.mealcompanion.authority

/**
 * The operational surface for collecting, confirming and canceling
 * distributions, and for reading the distribution sets.
 *
 * [distributedSet] defaults to [activeSet].
 */
interface PeerAuthority {
    /** The active distribution set. */
    fun activeSet(): List<DistributionRecord>

    /** Cancel a reservation by its receipt hash. */
    fun cancel(receiptHash: String): CancelResult

    /** Decide and record one collection. */
    fun collect(request: CollectRequest): CollectResult

    /** Mark a reservation confirmed by its receipt hash. */
    fun confirm(receiptHash: String): ConfirmResult

    /** The set handed out; by default the same as [activeSet]. */
    fun distributedSet(): List<DistributionRecord> = activeSet()
}
