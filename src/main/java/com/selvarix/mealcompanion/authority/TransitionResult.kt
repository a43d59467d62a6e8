package com.selvarix.mealcompanion.authority

/** The result of transition admission. */
enum class TransitionResult {
    /** The operation succeeded and the state transitioned. */
    ACCEPTED,
    /** The op repeated an already-applied state. */
    DUPLICATE,
    /** No transition occurred because of a conflict. */
    CONFLICT,
    /** The op is not legal. */
    REJECTED,
}
