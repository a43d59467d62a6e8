package com.selvarix.mealcompanion.authority

/**
 * Outcome of cancel(ID).
 *
 * `Canceled` also releases the slot via the scoped [SlotRelease].
 */
sealed interface CancelResult {
    /**
     * Only this outcome leads the coordinator to release the record's slot.
     */
    data class Canceled(val record: DistributionRecord) : CancelResult
    data class AlreadyConfirmed(val record: DistributionRecord) : CancelResult
    data class WindowExpired(val record: DistributionRecord) : CancelResult
    data object NotFound : CancelResult
}
