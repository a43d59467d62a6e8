package com.selvarix.mealcompanion.peer

import com.selvarix.mealcompanion.authority.CancelResult
import com.selvarix.mealcompanion.authority.CollectRequest
import com.selvarix.mealcompanion.authority.CollectResult
import com.selvarix.mealcompanion.authority.ConfirmResult
import com.selvarix.mealcompanion.authority.DistributionRecord

/**
 * One reachable peer authority.
 */
interface PeerNode {
    /** Replicate a record into this peer. */
    fun replicate(record: DistributionRecord)

    /** Ask this peer to collect. */
    suspend fun collect(request: CollectRequest): CollectResult

    /** Ask this peer to cancel a receipt. */
    suspend fun cancel(receiptHash: String): CancelResult

    /** Ask this peer to confirm a receipt. */
    fun confirm(receiptHash: String): ConfirmResult

    /** The peer's current collected set. */
    fun collectedSet(): List<DistributionRecord>
}
