package com.selvarix.mealcompanion.authority

/**
 * Outcome of a confirm call.
 */
sealed interface ConfirmResult {
    /** The receipt is now confirmed. */
    data class Confirmed(val record: DistributionRecord) : ConfirmResult

    /** No record exists for that receipt. */
    data object NotFound : ConfirmResult

    /** The receipt is already in a terminal state. */
    data object Terminal : ConfirmResult
}
