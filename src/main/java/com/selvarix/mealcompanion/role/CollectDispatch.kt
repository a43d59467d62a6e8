package com.selvarix.mealcompanion.role

import com.selvarix.mealcompanion.authority.CollectResult

/**
 * Result of routing a collection: either the authority's [CollectResult] or,
 * on a follower, the primary being unreachable.
 */
sealed interface CollectDispatch {
    /**
     * Wraps every authority outcome, success or refusal; unreachability is reported separately
     * below.
     */
    data class Completed(val result: CollectResult) : CollectDispatch
    data object PrimaryUnreachable : CollectDispatch
}
