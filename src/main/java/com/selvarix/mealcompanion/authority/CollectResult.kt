package com.selvarix.mealcompanion.authority

/**
 * Outcome of a collect call, covering both a fresh collection and a repeat
 * of the same scan.
 */
sealed interface CollectResult {
    /** The meal was collected and recorded. */
    data class Collected(val record: DistributionRecord) : CollectResult

    /** The same scan was presented again; it was already received. */
    data class AlreadyReceived(val existing: DistributionRecord) : CollectResult

    /**
     * The receipt was reported as already received remotely; [reason] carries
     * the remote explanation, if any.
     */
    data class AlreadyReceivedRemote(val reason: String?) : CollectResult

    /** The phone clock is skewed too far, so the collection is refused. */
    data object IneligibleClockSkew : CollectResult

    /** No order exists for this key. */
    data object NoOrder : CollectResult
}
