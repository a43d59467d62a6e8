package com.selvarix.mealcompanion.authority

/**
 * Composes a [CounterAuthority] collect with the [MealClaim] slot write.
 *
 * The slot is claimed only AFTER the authority says Collected, and a [ClaimVerdict.Duplicate]
 * becomes revoke-and-report: the authority's collect is revoked and the result is
 * "already received".
 */
class AuthorityCoordinator(
    private val authority: CounterAuthority,
    private val claim: MealClaim,
    private val release: SlotRelease = SlotRelease { false },
    private val slotPrecursors: (DistributionRecord) -> List<DistributionRecord> = { emptyList() },
) {
    suspend fun collect(request: CollectRequest): CollectResult {
        val result = authority.collect(request)
        // Any non-Collected outcome returns untouched, so no slot is claimed unless the authority
        // recorded the collect.
        if (result !is CollectResult.Collected) return result
        val record = result.record
        val precursors = slotPrecursors(record)
        // The claim runs after the authority's collect, so a refusal has a record to revoke by its
        // receipt hash.
        val verdict = claim.claim(record, precursors)
        return when (verdict) {
            // Unknown is treated like Granted: an undecided claim never turns a collect into a
            // refusal.
            ClaimVerdict.Granted, ClaimVerdict.Unknown -> result
            is ClaimVerdict.Duplicate -> {
                // The claim was refused: undo the authority's collect and report it as
                // already received.
                authority.revoke(record.receiptHash)
                // The reason may be null; it is passed through as given.
                CollectResult.AlreadyReceivedRemote(verdict.reason)
            }
        }
    }

    suspend fun cancel(receiptHash: String): CancelResult {
        val result = authority.cancel(receiptHash)
        // Only Canceled releases a slot; the other outcomes return without touching it.
        if (result is CancelResult.Canceled) {
            // Release the slot held by the canceled record.
            release.release(result.record)
        }
        return result
    }
}
