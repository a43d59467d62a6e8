package com.selvarix.mealcompanion.common

/**
 * Why a scan is classified INVALID; each entry names one failed check, from missing order to
 * repeat collection.
 */
enum class InvalidReason {
    /** No matching un-collected order candidate. */
    NO_ORDER,

    /** The dish does not match the ordered dish. */
    DISH_MISMATCH,

    /** Scan timestamp is outside the diner's work window. */
    OFF_WORK,

    /** Invalid or inactive. */
    INVALID_OR_INACTIVE,

    /** The record has been cancelled. */
    CANCELLED,

    /** The diner has already received the meal. */
    MEAL_ALREADY_RECEIVED,
}
