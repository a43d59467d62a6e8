/*
 * Closed set of scan outcomes: a matched employee with its validation result, no match, or station
 * not ready.
 */
package com.selvarix.mealcompanion.roster

import com.selvarix.mealcompanion.scan.RosterEmployee
import com.selvarix.mealcompanion.scan.ValidationResult

sealed interface ScanResolution {
    data class Resolved(
        val employee: RosterEmployee,
        val validity: ValidationResult,
    ) : ScanResolution

    data object NotFound : ScanResolution
    data object StationNotReady : ScanResolution
}
