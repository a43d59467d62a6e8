package com.selvarix.mealcompanion.authority

/**
 * Claims a candidate mint together with its precursor records and reports the
 * outcome as a [ClaimVerdict].
 */
interface MealClaim {
    /** Claim [mint] along with its [precursors]. */
    suspend fun claim(
        mint: DistributionRecord,
        precursors: List<DistributionRecord>,
    ): ClaimVerdict
}
