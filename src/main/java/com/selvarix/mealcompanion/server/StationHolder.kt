package com.selvarix.mealcompanion.server

import kotlin.jvm.Volatile

/**
 * Single-slot holder for the terminal's current station context.
 * `null` means no station context is currently known.
 */
class StationHolder {
    /**
     * Volatile makes a replacement written by one thread visible to readers on others.
     */
    @Volatile
    var current: StationContext? = null
}
