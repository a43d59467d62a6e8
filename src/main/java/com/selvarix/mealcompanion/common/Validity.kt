package com.selvarix.mealcompanion.common

/**
 * The classification of a distribution mint operation. Distinct from
 * [RecordStatus], which is the collection-slot lifecycle (`COLLECTED →
 * CONFIRMED/CANCELED`).
 */
enum class Validity {
    /**
     * Classifies a mint operation, separate from the slot lifecycle in RecordStatus.
     */
    VALID,
    INVALID,
}
