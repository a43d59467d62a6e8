package com.selvarix.mealcompanion.sync

import android.util.Log
import com.selvarix.mealcompanion.authority.ClaimVerdict
import com.selvarix.mealcompanion.authority.DistributionRecord
import com.selvarix.mealcompanion.authority.MealClaim
import com.selvarix.mealcompanion.authority.SlotRelease
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Claims and releases meal slots through the sync backend, which arbitrates between nodes.
 *
 *  - [ClaimVerdict.Granted]   — backend accepted the mint (or reported it as a duplicate).
 *  - [ClaimVerdict.Duplicate] — backend reported a conflict: another node holds the slot.
 *  - [ClaimVerdict.Unknown]   — no clear verdict (timeout, transport failure, missing outcome
 *    or rejection); the decision is left to the flusher.
 */
class BackendMealClaim(
    private val transport: SyncTransport,
    private val timeoutMillis: Long = DEFAULT_TIMEOUT_MILLIS,
) : MealClaim, SlotRelease {

    override suspend fun claim(mint: DistributionRecord, precursors: List<DistributionRecord>): ClaimVerdict {
        // The mint goes last, after its precursors, so the backend receives them in that order in
        // one batch.
        val batch = precursors + mint
        // A timeout and a failed Result both become null here, so either one ends as Unknown
        // rather than throwing.
        val outcomes = withTimeoutOrNull(timeoutMillis) {
            transport.sync(batch).getOrNull()
        } ?: return ClaimVerdict.Unknown

        // Decide on the mint's own outcome; no outcome for it means no verdict.
        val outcome = outcomes.firstOrNull { it.receiptHash == mint.receiptHash } ?: return ClaimVerdict.Unknown
        // The when has no else branch, so adding a SyncResultCode value makes this fail to compile
        // until it is handled.
        return when (outcome.code) {
            // DUPLICATE counts as granted because the backend already holds this same receipt.
            SyncResultCode.ACCEPTED, SyncResultCode.DUPLICATE -> ClaimVerdict.Granted
            SyncResultCode.CONFLICT -> {
                // Only the first eight characters of the receipt hash are logged.
                Log.w(TAG, "Claim denied for receipt ${mint.receiptHash.take(8)}…: ${outcome.reason ?: "no reason given"} — another node holds this slot")
                ClaimVerdict.Duplicate(outcome.reason)
            }
            // A rejection is inconclusive here: serve offline-first and let the flusher decide.
            SyncResultCode.REJECTED -> {
                Log.w(TAG, "Claim inconclusive (rejected/${outcome.reason ?: "no reason"}) for receipt ${mint.receiptHash.take(8)}… — serving offline-first, flusher will arbitrate")
                ClaimVerdict.Unknown
            }
        }
    }

    /**
     * Sends the cancelled record to the backend. Returns true only when the backend accepted it
     * (or reported it as a duplicate); any other outcome, a timeout or a transport failure
     * returns false.
     */
    override suspend fun release(canceled: DistributionRecord): Boolean {
        // Unlike claim, a cancel is sent alone with no precursors.
        val outcomes = withTimeoutOrNull(timeoutMillis) {
            transport.sync(listOf(canceled)).getOrNull()
        } ?: return false
        val outcome = outcomes.firstOrNull { it.receiptHash == canceled.receiptHash } ?: return false
        // Any code other than ACCEPTED or DUPLICATE, such as CONFLICT or REJECTED, leaves the slot
        // possibly held remotely.
        val released = outcome.code == SyncResultCode.ACCEPTED || outcome.code == SyncResultCode.DUPLICATE
        if (!released) {
            Log.w(TAG, "Cancel NOT accepted by backend for receipt ${canceled.receiptHash.take(8)}…: ${outcome.code}/${outcome.reason ?: "no reason"} — slot may still be held remotely")
        }
        return released
    }

    companion object {
        private const val TAG = "BackendMealClaim"

        /** Default time to wait for the backend before the verdict becomes inconclusive. */
        const val DEFAULT_TIMEOUT_MILLIS = 2_000L
    }
}
