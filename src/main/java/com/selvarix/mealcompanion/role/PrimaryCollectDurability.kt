package com.selvarix.mealcompanion.role

import android.util.Log
import com.selvarix.mealcompanion.authority.DistributionRecord
import com.selvarix.mealcompanion.peer.PeerClient
import java.util.concurrent.CancellationException

/**
 * Primary-side [CollectListener]: every Primary collect is replicated to the Followers until
 * at least [minReplicas] of them accept it, and only then does [onCollected] go on to the
 * [fastFlush] hook, which drains remaining collected rows to the backend when one is reachable.
 *
 * [minReplicas] sets the durability posture (default 1). [followers] and [fastFlush] are
 * injected so this stays transport-/orchestrator-agnostic. Failures are logged rather than
 * blocking the scanner.
 */
class PrimaryCollectDurability(
    private val followers: () -> List<PeerClient>,
    private val fastFlush: suspend () -> Unit,
    private val minReplicas: Int = 1,
) : CollectListener {

    override suspend fun onCollected(record: DistributionRecord) {
        // Replication runs before the flush, so the flush only starts after the required Follower
        // acknowledgements have been gathered or every Follower has been tried.
        replicateSynchronously(record)
        // Drain remaining backlog to the backend if reachable; a failure is only logged.
        try {
            fastFlush()
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (t: Throwable) {
            Log.w(TAG, "Fast flush failed", t)
        }
    }

    /**
     * Replicates [record] to the Followers one at a time, stopping as soon as [minReplicas] have
     * accepted it. A follower reports errors as a [Result] (never thrown), so one unreachable
     * Follower does not abort the others. When too few accept, a warning is logged; with no
     * Followers at all nothing is attempted or logged.
     */
    private suspend fun replicateSynchronously(record: DistributionRecord) {
        val targets = followers()
        if (targets.isEmpty()) return
        var acknowledged = 0
        for (follower in targets) {
            val result = follower.replicate(record)
            // A failed Result is not counted and the loop moves on to the next Follower; with
            // minReplicas 2 and three Followers where the first fails, all three are tried.
            if (result.isSuccess) {
                acknowledged++
                if (acknowledged >= minReplicas) return
            }
        }
        // With minReplicas of 0 or less, this check is always false, so nothing is logged even
        // when every Follower failed.
        if (acknowledged < minReplicas) {
            // Durability posture not met: log, but do not block the collect path.
            Log.w(TAG, "Replicated to $acknowledged/<$minReplicas> followers; durability degraded")
        }
    }

    private companion object {
        private const val TAG = "PrimaryCollectDurability"
    }
}
