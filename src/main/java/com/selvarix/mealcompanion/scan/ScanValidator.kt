package com.selvarix.mealcompanion.scan

import com.selvarix.mealcompanion.common.InvalidReason

/**
 * Pure decision logic for a scan at the counter. Rules are applied in a fixed
 * order so exactly one reason is reported and the same input always produces
 * the same result.
 */
object ScanValidator {
    fun validate(employee: RosterEmployee, stationMenuItemId: Int): ValidationResult = when {
        // Order matters: the first matching rule wins, so an inactive employee who also cancelled
        // reports INVALID_OR_INACTIVE.
        employee.invalidOrInactive -> ValidationResult.invalid(InvalidReason.INVALID_OR_INACTIVE)
        employee.canceled -> ValidationResult.invalid(InvalidReason.CANCELLED)
        employee.offWork -> ValidationResult.invalid(InvalidReason.OFF_WORK)
        // A null orderedMenuItemId counts as no order even when hasOrder is set, so the dish
        // comparison below never sees null.
        !employee.hasOrder || employee.orderedMenuItemId == null ->
            ValidationResult.invalid(InvalidReason.NO_ORDER)
        employee.orderedMenuItemId != stationMenuItemId ->
            ValidationResult.invalid(InvalidReason.DISH_MISMATCH)
        else -> ValidationResult.VALID
    }
}
