package com.selvarix.mealcompanion.authority

/** Why a lifecycle transition did not apply. */
enum class TransitionReason {
    /** The operational window is no longer open. */
    WINDOW_EXPIRED,
    /** The record is already in a terminal state. */
    TERMINAL,
    /** The record is already held in an active state. */
    DUPLICATE_ACTIVE,
}
