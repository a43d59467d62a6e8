package com.selvarix.mealcompanion.authority

/** The authority's verdict on a claim. [Granted]/[Unknown] proceed; [Duplicate] is a refusal. */
sealed interface ClaimVerdict {
    /** This meal was claimed. */
    data object Granted : ClaimVerdict

    /** Already claimed. Refuse. */
    data class Duplicate(val reason: String?) : ClaimVerdict

    /** Undecided; never refused on. */
    data object Unknown : ClaimVerdict
}
