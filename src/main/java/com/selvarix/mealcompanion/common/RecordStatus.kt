/*
 * Collection-slot lifecycle: COLLECTED, then either CONFIRMED or CANCELED.
 */
package com.selvarix.mealcompanion.common

enum class RecordStatus {
    COLLECTED,
    CONFIRMED,
    CANCELED,
}
