package com.selvarix.mealcompanion.role

import com.selvarix.mealcompanion.authority.ConfirmResult

/**
 * Result of routing a confirmation: either the authority's [ConfirmResult] or,
 * on a follower, the primary being unreachable.
 */
sealed interface ConfirmDispatch {
    /**
     * Holds the authority's verdict as is; transport failures never reach this case.
     */
    data class Completed(val result: ConfirmResult) : ConfirmDispatch
    data object PrimaryUnreachable : ConfirmDispatch
}
