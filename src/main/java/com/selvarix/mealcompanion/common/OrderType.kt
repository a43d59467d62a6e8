package com.selvarix.mealcompanion.common

/** Order lane. */
enum class OrderType {
    /** Normal shift meal order. */
    NORMAL_SHIFT,

    /** OT order. */
    OT,
}
