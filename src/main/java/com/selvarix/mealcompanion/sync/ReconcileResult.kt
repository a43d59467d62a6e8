package com.selvarix.mealcompanion.sync

/** Result of one reconcile pass. */
sealed interface ReconcileResult {
    /**
     * The updated count may be zero when nothing needed changing.
     */
    data class Converged(val updated: Int) : ReconcileResult
    data class Failed(val cause: Throwable) : ReconcileResult
}
