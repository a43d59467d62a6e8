package com.selvarix.mealcompanion.authority

/**
 * A minimal FE order row: its order type and the ordered dish, if any.
 */
data class OrderCandidate(
    /** `NORMAL_SHIFT` or `OT`. */
    val orderType: String,
    /** The dish the order is for; may be null. */
    val orderedMenuItemId: Int?,
)
