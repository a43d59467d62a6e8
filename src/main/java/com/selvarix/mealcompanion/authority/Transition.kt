package com.selvarix.mealcompanion.authority

import com.selvarix.mealcompanion.common.RecordStatus

/**
 * The outcome of a CONFIRM or CANCEL transition.
 */
data class Transition(
    val result: TransitionResult,
    /** Why the transition did not apply; may be null. */
    val reason: TransitionReason?,
    /** The state left behind by the transition; may be null. */
    val resultingState: RecordStatus?,
)
