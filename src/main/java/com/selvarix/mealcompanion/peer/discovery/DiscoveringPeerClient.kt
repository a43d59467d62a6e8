package com.selvarix.mealcompanion.peer.discovery

import android.util.Log
import com.selvarix.mealcompanion.authority.CancelResult
import com.selvarix.mealcompanion.authority.CollectRequest
import com.selvarix.mealcompanion.authority.CollectResult
import com.selvarix.mealcompanion.authority.ConfirmResult
import com.selvarix.mealcompanion.authority.DistributionRecord
import com.selvarix.mealcompanion.peer.PeerClient
import com.selvarix.mealcompanion.peer.PeerEndpoint
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * A self-healing [PeerClient] that discovers the organization's primary
 * *dynamically* instead of trusting one hard-coded address forever.
 *
 * It delegates to whichever discovered (or statically configured) candidate
 * answers a liveness probe ([heartbeat]). Once the selection has been dropped,
 * the next call re-probes the candidates and locks onto whichever one is
 * actually serving.
 *
 * ### Committed to the primary
 *
 * Once a primary has been selected, every call goes to that same primary. A
 * failing call returns its own [Result]; only after [MAX_CONSECUTIVE_FAILURES]
 * consecutive failures is the selection dropped ([invalidate]) so that a later
 * call re-resolves. Re-resolution (which may change the primary) happens only
 * when there is no committed primary — at startup, or after such a drop.
 */
class DiscoveringPeerClient(
    /** Supplies the candidate endpoints; a non-empty result is cached until [invalidate]. */
    private val candidateProvider: suspend () -> List<PeerEndpoint>,
    /** Builds a concrete client for a candidate. */
    private val clientFactory: (PeerEndpoint) -> PeerClient,
    /** Notified with the newly-selected primary; exceptions are logged. Defaults to a no-op. */
    private val onSelect: (PeerEndpoint) -> Unit = {},
) : PeerClient {

    private val mutex = Mutex()

    @Volatile private var selected: PeerClient? = null
    private var candidates: List<PeerEndpoint>? = null

    /** Consecutive failed calls against the committed primary; reset on any success. */
    @Volatile private var consecutiveFailures: Int = 0

    private suspend fun activeClient(): PeerClient? {
        // Lock-free fast path; the volatile write of selected makes a committed primary visible to
        // every caller.
        selected?.let { return it }
        return mutex.withLock {
            // Re-checked under the lock: coroutines that queued behind the one that resolved
            // return its selection instead of probing again.
            selected?.let { return it }
            // An empty candidate list is never cached, so each call with no primary asks the
            // provider again.
            val list = candidates ?: candidateProvider().also {
                if (it.isNotEmpty()) candidates = it
            }
            for (endpoint in list) {
                val client = clientFactory(endpoint)
                // A failed or false heartbeat skips the candidate; the first one answering true
                // wins, so list order sets priority.
                if (client.heartbeat().getOrNull() == true) {
                    Log.i(TAG, "Committed to primary ${endpoint.host}:${endpoint.port}")
                    selected = client
                    // A throwing handler must not undo the selection already made above, so its
                    // failure is only logged.
                    runCatching { onSelect(endpoint) }.onFailure {
                        Log.w(TAG, "onSelect handler threw", it)
                    }
                    return client
                }
            }
            null
        }
    }

    /**
     * Run [call] against the committed primary.
     *
     * * If a primary is committed, the call goes to it. A failed call returns its
     *   own [Result]; repeated failures drop the selection so a later call
     *   re-resolves, but this call still returns the result from the client it ran on.
     * * If no primary is committed, [activeClient] resolves one via probe; if
     *   that finds none, this fails cleanly.
     */
    private suspend fun <T> viaCommittedPrimary(call: suspend (PeerClient) -> Result<T>): Result<T> {
        val client = activeClient()
            ?: return Result.failure(
                IllegalStateException("No reachable primary among discovered/static candidates"),
            )
        val result = call(client)
        if (result.isSuccess) {
            consecutiveFailures = 0
            return result
        }
        // The increment is not atomic, so concurrent failures may be undercounted; the threshold
        // is reached later, never earlier.
        consecutiveFailures++
        if (consecutiveFailures >= MAX_CONSECUTIVE_FAILURES) {
            Log.i(TAG, "Primary unresponsive for $consecutiveFailures calls — dropping selection to re-resolve")
            // Reset before dropping, so the new primary starts with a clean count; e.g. failures
            // 1, 2, 3 drop the selection, and the fourth call re-probes.
            consecutiveFailures = 0
            invalidate()
        }
        // Returned even after invalidation, so the caller sees the failure of the client it
        // actually ran on.
        return result
    }

    /**
     * Forget the committed primary and the cached candidate list so the next call
     * re-probes from scratch.
     */
    suspend fun invalidate() {
        // Also clears the cached candidates, so the next resolution calls the provider again and
        // can pick up new endpoints.
        mutex.withLock {
            selected = null
            candidates = null
        }
        Log.i(TAG, "Peer selection invalidated — will re-resolve on next call")
    }

    override suspend fun collect(request: CollectRequest): Result<CollectResult> =
        viaCommittedPrimary { it.collect(request) }

    override suspend fun cancel(receiptHash: String): Result<CancelResult> =
        viaCommittedPrimary { it.cancel(receiptHash) }

    override suspend fun confirm(receiptHash: String): Result<ConfirmResult> =
        viaCommittedPrimary { it.confirm(receiptHash) }

    override suspend fun collectedSet(): Result<List<DistributionRecord>> =
        viaCommittedPrimary { it.collectedSet() }

    // Goes through the committed primary and counts toward failures, so heartbeat failures can
    // also drop the selection.
    override suspend fun heartbeat(): Result<Boolean> = viaCommittedPrimary { it.heartbeat() }

    override suspend fun replicate(record: DistributionRecord): Result<Unit> =
        viaCommittedPrimary { it.replicate(record) }

    private companion object {
        const val TAG = "DiscoveringPeerClient"

        /**
         * Consecutive failures on the committed primary before the selection is
         * dropped so the next call re-resolves.
         */
        const val MAX_CONSECUTIVE_FAILURES = 3
    }
}
