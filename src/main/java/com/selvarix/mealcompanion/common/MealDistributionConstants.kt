package com.selvarix.mealcompanion.common

/**
 * Fixed time constants, in seconds.
 */
object MealDistributionConstants {
    /** Fixed post-scan wait before CONFIRM is enabled. */
    const val CONFIRM_DELAY_SECONDS: Long = 120

    /**
     * Fixed maximum clock skew. Same value as the confirmation delay, but a
     * distinct constant.
     */
    const val MAX_CLOCK_SKEW_SECONDS: Long = 120

    /**
     * Reconciliation window; a distinct constant from the confirmation delay
     * so retuning one never retunes the other.
     */
    const val RECONCILE_WINDOW_SECONDS: Long = 600
}
