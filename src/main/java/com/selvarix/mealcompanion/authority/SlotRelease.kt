package com.selvarix.mealcompanion.authority

/** Release of the distribution slot at cancel time. */
fun interface SlotRelease {
    /** Returns true iff a slot was actually released. */
    suspend fun release(canceled: DistributionRecord): Boolean
}
