package com.selvarix.mealcompanion.role

import com.selvarix.mealcompanion.authority.CancelResult

/**
 * Result of routing a cancellation: either the authority's [CancelResult] or,
 * on a follower, the primary being unreachable.
 */
sealed interface CancelDispatch {
    /**
     * Carries whatever the authority decided, including refusals; only an unreachable primary
     * bypasses it.
     */
    data class Completed(val result: CancelResult) : CancelDispatch
    data object PrimaryUnreachable : CancelDispatch
}
