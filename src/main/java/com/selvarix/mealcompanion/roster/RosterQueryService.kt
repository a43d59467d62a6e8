package com.selvarix.mealcompanion.roster

import com.selvarix.mealcompanion.authority.CollectedKey
import com.selvarix.mealcompanion.common.Validity
import com.selvarix.mealcompanion.scan.RosterEmployee
import com.selvarix.mealcompanion.scan.ScanValidator
import com.selvarix.mealcompanion.scan.ValidationResult

/**
 * The roster seam used by the scan UI.
 */
interface RosterQueryService {
    /** Resolves a raw scanned credential to a roster entry. */
    suspend fun resolve(code: String): ScanResolution

    /**
     * The locally cached roster (one entry per order/credential),
     * for the roster browser + summary.
     */
    suspend fun roster(): List<RosterEmployee>
}

/**
 * Pure scan-resolution decision.
 *
 * Walks [employees] in order and returns the first card that both
 * validates for the station's [stationMenuItemId] AND hasn't already been
 * received for this [companyId]/[mealShiftId]/[mealDate]/order type
 * ([CollectedKey]). If an entry was already received, that is reported;
 * otherwise falls back to the first entry's natural [ScanValidator] result
 * so the caller renders an honest denial.
 */
suspend fun resolveEntries(
    employees: List<RosterEmployee>,
    companyId: Int,
    mealShiftId: Int,
    mealDate: String,
    stationMenuItemId: Int,
    alreadyReceived: suspend (CollectedKey) -> Boolean,
): ScanResolution {
    // A single frame must never qualify or deny two entries of DIFFERENT
    // employees — always fail closed.
    if (employees.map { it.employeeId }.toSet().size > 1) return ScanResolution.NotFound

    // Holds the first entry already received, so it can be reported if no other entry validates.
    var firstReceived: RosterEmployee? = null
    for (entry in employees) {
        val key = CollectedKey(companyId, mealShiftId, entry.employeeId, mealDate, entry.orderType)
        // Received entries are skipped before validation, so an order already collected can never
        // resolve as VALID.
        if (alreadyReceived(key)) {
            if (firstReceived == null) firstReceived = entry
            continue
        }
        val result = ScanValidator.validate(entry, stationMenuItemId)
        // The first VALID entry wins; later entries are neither checked nor looked up.
        if (result.validity == Validity.VALID) return ScanResolution.Resolved(entry, result)
    }

    // An already-received entry is reported ahead of any other denial.
    return if (firstReceived != null) {
        ScanResolution.Resolved(firstReceived, ValidationResult.ALREADY_RECEIVED)
    } else {
        // No entry was received or valid, so the first entry's own validator denial is reported.
        val first = employees.first()
        ScanResolution.Resolved(first, ScanValidator.validate(first, stationMenuItemId))
    }
}
