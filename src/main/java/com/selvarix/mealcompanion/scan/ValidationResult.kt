/*
 * Pairs a validity flag with an optional reason, which the companion's builders leave null only
 * for a valid result.
 */
package com.selvarix.mealcompanion.scan

import com.selvarix.mealcompanion.common.InvalidReason
import com.selvarix.mealcompanion.common.Validity

/** Outcome of validating one scan. */
data class ValidationResult(
    val validity: Validity,
    val reason: InvalidReason?,
) {
    companion object {
        val VALID = ValidationResult(Validity.VALID, null)
        /**
         * ScanValidator never returns this reason.
         */
        val ALREADY_RECEIVED = invalid(InvalidReason.MEAL_ALREADY_RECEIVED)
        fun invalid(reason: InvalidReason) = ValidationResult(Validity.INVALID, reason)
    }
}
